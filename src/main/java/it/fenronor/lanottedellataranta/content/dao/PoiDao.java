/*
 * Manages the POIS table and, through MmobjectDao and SectionDao, the sections and multimedia
 * objects stored per POI under poi_id. Most reads go through customQuery, which returns distinct
 * rows as PoiLocalCursorFactory cursors. Queries include lookups by id, region, category or list
 * of ids, and a full-text MATCH over title, place and address with prefix wildcards. The two batch
 * methods open their own child DAOs from the saved context and close them at the end; this DAO's
 * own database must already be open. updatePoiwithMmobject synchronises: offline POIs are deleted
 * with their children, and the rest are updated or inserted with their children rewritten.
 */
package it.fenronor.lanottedellataranta.content.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import it.fenronor.lanottedellataranta.model.Mmobject;
import it.fenronor.lanottedellataranta.model.Poi;
import it.fenronor.lanottedellataranta.model.Section;

import java.util.ArrayList;
import java.util.List;

public class PoiDao extends DAO {

	/**
	 * Kept because the batch methods build MmobjectDao and SectionDao from it; DAO keeps its own
	 * copy private.
	 */
	private Context context;

	public PoiDao(Context context) {
		super(context);
		this.context = context;
	}

	// Aggiunge al database un elemento poi
	public long insert(Poi poi) {
		// The new row id, or -1 when the database is closed or the insert fails.
		long date = -1;
		if (mDb.isOpen()) {
			ContentValues initialValues = poi.asValues();
			date = mDb.insert("POIS", "_id", initialValues);
		}
		return date;
	}

	// Rimuove dal database un elemento poi
	public int deleteById(int id) {
		int deleteResult = -1;
		if (mDb.isOpen()) {
			String where = ("_id" + " = " + id);
			deleteResult = mDb.delete("POIS", where, null);
		}
		return deleteResult;
	}

	// Verifica se il poi esiste all'interno del database
	public boolean dateExists(int id) {
		boolean isPresent = false;
		if (mDb.isOpen()) {
			String where = ("_id" + " = " + id);
			Cursor cursor = customQuery(where, null);

			// True when at least one POI row has this _id.
			isPresent = cursor.moveToNext();

			cursor.close();
		}
		return isPresent;
	}

	// Seleziona il poi con l'id uguale a "id"
	public Poi selectPoi(int id) {
		Poi poi = null;
		Cursor cursor = null;
		if (mDb.isOpen()) {
			String where = ("_id" + " = " + id);
			cursor = customQuery(where, null);
		}
		// Returns null when no POI has this id; otherwise the first row is mapped by
		// Poi.fromCursor.
		poi = (cursor.moveToNext()) ? new Poi().fromCursor(cursor) : poi;
		cursor.close();
		return poi;
	}

	// Seleziona i poi contenenti il parametro region uguale a "id"
	public Cursor selectRegionPoi(int id) {
		Cursor cursor = null;
		if (mDb.isOpen()) {
			String where = ("region" + " = " + id);
			cursor = customQuery(where, null);
			// The region id is concatenated into the clause. The cursor comes back moved to its
			// first row, if any, and the caller must close it.
			cursor.moveToNext();
		}
		return cursor;
	}

	// Seleziona il massimo valore di update tra tutti i poi
	public int selectMaxUpdate() {
		// max_update coorisponde al parametro last_updated
		int i = 0;
		Cursor cursor;
		// The unaliased expression becomes the result column's name, so the same text, space
		// included, is passed to getColumnIndex; 0 is returned when the database is closed or no
		// row is read.
		String[] columns = { "MAX (last_updated)" };
		if (mDb.isOpen()) {
			cursor = mDb.query("POIS", columns, null, null, null, null,
					null);
			if (cursor.moveToFirst()) {
				i = cursor.getInt(cursor.getColumnIndex("MAX (last_updated)"));
			}
			cursor.close();
		}
		return i;
	}

	// Aggiorna poi
	public boolean updatePoi(Poi poi) {
		// Writes all columns from asValues onto the row with the POI's id; there is no isOpen
		// check.
		String where = ("_id" + " = " + poi.getId());
		ContentValues values = poi.asValues();

		int isUpdate = mDb.update("POIS", values, where, null);
		return (isUpdate > 0);
	}

	// Rende una lista di poi
	public List<Poi> getPois() {
		List<Poi> listOfPois = new ArrayList<>();

		// Ritorna un cursore con il risultato della query
		Cursor cursor = customQuery(null, null);

		Poi poiHelper;
		while (cursor.moveToNext()) {
			poiHelper = new Poi().fromCursor(cursor);
			if (poiHelper != null) {
				listOfPois.add(poiHelper);
			}
		}
		cursor.close();
		return listOfPois;
	}

	public PoiLocalCursorFactory.LocalDataCursor customQuery(String where, String[] whereArgs) {
		PoiLocalCursorFactory.LocalDataCursor cursor = null;

		SQLiteDatabase.CursorFactory factory = new PoiLocalCursorFactory();
		if (mDb.isOpen()) {
			cursor = (PoiLocalCursorFactory.LocalDataCursor) mDb.queryWithFactory(factory, true, "POIS", null, where,
					whereArgs, null, null, null, null);
		}
		return cursor;
	}

	public void insertPOIwithMmobject(List<Poi> poilist) {

		// Both child DAOs are opened before the loop and closed after it, even when the list is
		// empty or this database is closed.
		MmobjectDao mmobjectDao = new MmobjectDao(context);
		mmobjectDao.open();

		SectionDao sectionDao = new SectionDao(context);
		sectionDao.open();

		if (mDb.isOpen()) {
			if (!poilist.isEmpty()) {
				for (Poi poi : poilist) {

					// Children are written only when the POI insert returns a row id. Each child
					// is given poi.getId() as poi_id, not the id returned by insert.
					long id = insert(poi);
					if (id != -1) {
						List<Section> sectionLista = poi.getSection();
						if (!sectionLista.isEmpty()) {
							for (Section section : sectionLista) {
								section.setPoiId(poi.getId());
								sectionDao.insert(section);
							}
						}
						List<Mmobject> mmobjectLista = poi.getMmobject();
						if (!mmobjectLista.isEmpty()) {
							for (Mmobject mmobject : mmobjectLista) {
								mmobject.setPoiId(poi.getId());
								mmobjectDao.insert(mmobject);
							}
						}
					}
				}
			}
		}
		mmobjectDao.close();
		sectionDao.close();

	}

	public void updatePoiwithMmobject(List<Poi> listPoiFenronor) {

		MmobjectDao mmobjectDao = new MmobjectDao(context);
		mmobjectDao.open();

		SectionDao sectionDao = new SectionDao(context);
		sectionDao.open();

		if (mDb.isOpen()) {
			if (!listPoiFenronor.isEmpty()) {

				for (Poi poi : listPoiFenronor) {

					// For a POI marked offline, its objects and sections are removed by poi_id
					// first, then the POI row itself.
					if (!poi.getOnline()) {

						// Nel caso in cui sia online false cancello i poi dal
						// db
						mmobjectDao.deleteByPoiId(poi.getId());
						sectionDao.deleteByPoiId(poi.getId());
						deleteById(poi.getId());

					} else {

						// Se poi esiste gia
						if (dateExists(poi.getId())) {
							// Aggiorno il poi esistente
							if (updatePoi(poi)) {
								// elimino le vecchie sezioni e i vecchi mmobject
								// e li aggiorno
								mmobjectDao.deleteByPoiId(poi.getId());
								sectionDao.deleteByPoiId(poi.getId());
								List<Section> sectionLista = poi.getSection();
								if (!sectionLista.isEmpty()) {
									for (Section section : sectionLista) {
										section.setPoiId(poi.getId());
										if (sectionDao
												.dateExists(section.getId())) {
											sectionDao.updateSection(section);
										} else {
											sectionDao.insert(section);
										}
									}
								}
								List<Mmobject> mmobjectLista = poi
										.getMmobject();
								if (!mmobjectLista.isEmpty()) {
									for (Mmobject mmobject : mmobjectLista) {
										mmobject.setPoiId(poi.getId());
										if (mmobjectDao.dateExists(mmobject
												.getId())) {
											mmobjectDao
													.updateMmobject(mmobject);
										} else {
											mmobjectDao.insert(mmobject);
										}
									}
								}
							}
						} else {
							// inserisco poi nel db
							if (insert(poi) != -1) {
								List<Section> sectionLista = poi.getSection();
								if (!sectionLista.isEmpty()) {
									for (Section section : sectionLista) {
										section.setPoiId(poi.getId());
										if (sectionDao
												.dateExists(section.getId())) {
											sectionDao.updateSection(section);
										} else {
											sectionDao.insert(section);
										}
									}
								}
								List<Mmobject> mmobjectLista = poi
										.getMmobject();
								if (!mmobjectLista.isEmpty()) {
									for (Mmobject mmobject : mmobjectLista) {
										mmobject.setPoiId(poi.getId());
										if (mmobjectDao.dateExists(mmobject
												.getId())) {
											mmobjectDao
													.updateMmobject(mmobject);
										} else {
											mmobjectDao.insert(mmobject);
										}
									}
								}
							}
						}
					}
				}
			} else {
				// Reached only when the database is open and the list is empty.
				Log.d("POIDAO", "Lista poi vuota");
			}
		}
		sectionDao.close();
		mmobjectDao.close();

	}

	public List<Poi> selectPoiOnCategories(String[] listCategories) {

		List<Poi> listOfPois = new ArrayList<>();
		String where;
		String[] whereArgs = listCategories;

		if (listCategories != null) {

			where = ("category" + " = ?");

			// One placeholder is added per category, with the array itself as the bind arguments.
			// For example, {"a","b","c"} gives "category = ? OR category = ? OR category = ?". A
			// null array returns an empty list.
			if (listCategories.length > 1) {
				for (int i = 1; i < listCategories.length; i++) {
					where = where.concat(" OR category = ?");
				}
			}
			// ritorna un cursore con il risultato della query
			Cursor cursor = customQuery(where, whereArgs);

			Poi poiHelper;
			while (cursor.moveToNext()) {
				poiHelper = new Poi().fromCursor(cursor);
				if (poiHelper != null) {
					listOfPois.add(poiHelper);
				}
			}
			cursor.close();
		}
		return listOfPois;
	}

	public List<Poi> queryFulltextTerms(String query) {
		assert !TextUtils.isEmpty(query) : "query must not be an empty string!";

		List<Poi> listOfPois = new ArrayList<>();

		// Applying MATCH to the table name searches its full-text index; the bound string limits
		// the match to the title, place and address columns.
		String where = "POIS" + " MATCH ?";

		// For the query "via roma", the bound string becomes "title:via* roma* OR place:via* roma*
		// OR address:via* roma*".
		String[] whereArgs = { "title:" + appendWildcard(query) + " OR "
				+ "place:" + appendWildcard(query) + " OR " + "address:"
				+ appendWildcard(query) };

		// Ritorna un cursore con il risultato della query
		Cursor cursor = customQuery(where, whereArgs);

		Poi poiHelper;
		while (cursor.moveToNext()) {
			poiHelper = new Poi().fromCursor(cursor);
			if (poiHelper != null) {
				listOfPois.add(poiHelper);
			}
		}
		cursor.close();
		return listOfPois;
	}

	private String appendWildcard(String query) {
		if (!TextUtils.isEmpty(query)) {
			StringBuilder builder = new StringBuilder();
			String wildcard = "*";

			// The query is split on spaces, each piece gets "*" plus a space, and trim removes the
			// final space. A null or empty query is returned unchanged.
			String[] splits = TextUtils.split(query, " ");
			for (String split : splits) {
				builder.append(split).append(wildcard).append(" ");
			}
			query = builder.toString().trim();
		}
		return query;
	}

	public Cursor suggetionsFulltextTerms(String query) {
		assert !TextUtils.isEmpty(query) : "query must not be an empty string!";

		String where = "POIS" + " MATCH ?";

		String[] whereArgs = { "title:" + appendWildcard(query) + " OR "
				+ "place:" + appendWildcard(query) + " OR " + "address:"
				+ appendWildcard(query) };

		// Unlike queryFulltextTerms, this returns the open cursor, which the caller must close.
		return customQuery(where, whereArgs);
	}

	public List<Poi> selectPoiOnId(List<Integer> listId) {

		List<Poi> listOfPois = new ArrayList<>();
		String where;

		if (listId != null) {

			where = ("_id" + " = " + String.valueOf(listId.get(0)));

			if (listId.size() > 1) {
				for (int i = 1; i < listId.size(); i++) {
					where = where.concat(" OR " + "_id" + " = "
							+ String.valueOf(listId.get(i)));
				}
			}
			// ritorna un cursore con il risultato della query
			Cursor cursor = customQuery(where, null);

			Poi poiHelper;
			while (cursor.moveToNext()) {
				poiHelper = new Poi().fromCursor(cursor);
				if (poiHelper != null) {
					listOfPois.add(poiHelper);
				}
			}
			cursor.close();
		}
		return listOfPois;
	}

	public List<String> selectPlace() {

		List<String> place = new ArrayList<>();

		String[] columns = { "place" };

		// Passing distinct true returns each place once; null places are skipped. There is no
		// isOpen check.
		Cursor c = mDb.query(true, "POIS", columns, null, null, null,
				null, null, null);
		String valorecolonna;
		while (c.moveToNext()) {
			valorecolonna = c.getString(c.getColumnIndex("place"));
			if (valorecolonna != null) {
				place.add(valorecolonna);
			}
		}
		c.close();
		return place;
	}

}
