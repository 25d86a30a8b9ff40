/*
 * Inserts, deletes, updates and looks up MMOBJECT rows through the inherited mDb. Rows are tied to
 * a POI by poi_id, and PoiDao uses this class to replace the objects of a POI. Reads go through
 * customQuery, which builds each cursor with MmobjectLocalCursorFactory, so the cursors returned
 * are LocalDataCursor instances. open() from DAO must run before any call.
 */
package it.fenronor.lanottedellataranta.content.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.fenronor.lanottedellataranta.model.Mmobject;

import java.util.ArrayList;

public class MmobjectDao extends DAO {

	public MmobjectDao(Context context) {
		super(context);
	}

	// _id, url, type, copyright, poi_id, section_id
	public long insert(Mmobject mmobject) {
		// Holds the new row id, or -1 when the database is closed or the insert fails.
		long date = -1;
		if (mDb.isOpen()) {
			ContentValues initialValues = mmobject.asValues();
			date = mDb.insert("MMOBJECT", "_id", initialValues);
		}
		return date;
	}

	public int deleteByPoiId(int poi_id) {
		int deleteResult = -1;
		if (mDb.isOpen()) {
			// Removes every object of one POI at once; returns the count removed, or -1 when
			// closed.
			String where = ("poi_id" + " = " + poi_id);
			deleteResult = mDb.delete("MMOBJECT", where, null);
		}
		return deleteResult;
	}

	public int deleteById(int id) {
		int deleteResult = -1;
		if (mDb.isOpen()) {
			String where = ("_id" + " = " + id);
			deleteResult = mDb.delete("MMOBJECT", where, null);
		}
		return deleteResult;
	}

	public boolean dateExists(int id) {
		boolean isPresent = false;
		if (mDb.isOpen()) {
			String where = ("_id" + " = " + id);
			Cursor cursor = customQuery(where, null);

			// True when at least one row has this _id; the cursor is closed before returning.
			isPresent = cursor.moveToNext();

			cursor.close();
		}
		return isPresent;
	}

	public Cursor selectMmobject(int id) {
		Cursor cursor = null;
		if (mDb.isOpen()) {
			String where = ("_id" + " = " + id);
			cursor = customQuery(where, null);
			// The cursor is returned already moved to its first row, if any, and the caller must
			// close it; it is null when the database is closed.
			cursor.moveToNext();
		}
		return cursor;
	}

	public ArrayList<Mmobject> getAllMMObjectsByPoiId(int poi_id) {

		ArrayList<Mmobject> mmobjectList = new ArrayList<>();

		Cursor cursor = null;
		if (mDb.isOpen()) {
			String where = ("poi_id" + " = " + poi_id);
			cursor = customQuery(where, null);
			Mmobject currentMMObject;
			// The objects are collected in the order the query returns them, skipping any that
			// fromCursor maps to null.
			while (cursor.moveToNext()) {
				currentMMObject = Mmobject.fromCursor(cursor);
				if (currentMMObject != null) {
					mmobjectList.add(currentMMObject);
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return mmobjectList;
	}

	public boolean updateMmobject(Mmobject mmobject) {
		// The id is concatenated into the clause, and there is no isOpen check; true when a row
		// was changed.
		String where = ("_id" + " = " + mmobject.getId());
		ContentValues values = mmobject.asValues();
		int isUpdate = mDb.update("MMOBJECT", values, where, null);
		return (isUpdate > 0);
	}

	public MmobjectLocalCursorFactory.LocalDataCursor customQuery(String where, String[] whereArgs) {
		MmobjectLocalCursorFactory.LocalDataCursor cursor = null;

		// A new factory is made on each call. The cast below holds because the factory's newCursor
		// always builds a LocalDataCursor. Passing distinct true drops duplicate rows, and the
		// result is null when the database is closed.
		SQLiteDatabase.CursorFactory factory = new MmobjectLocalCursorFactory();
		if (mDb.isOpen()) {

			cursor = (MmobjectLocalCursorFactory.LocalDataCursor) mDb.queryWithFactory(factory, true,
					"MMOBJECT", null, where, whereArgs, null,
					null, null, null);
		}
		return cursor;
	}

}
