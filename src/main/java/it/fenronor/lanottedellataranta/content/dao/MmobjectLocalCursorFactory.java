/*
 * A cursor factory that makes SQLite queries return LocalDataCursor, a SQLiteCursor with typed
 * getters for the MMOBJECT columns and a converter to Mmobject. Each getter reads the current row
 * by column name, so the cursor must sit on a row and the query must include that column.
 */
package it.fenronor.lanottedellataranta.content.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import it.fenronor.lanottedellataranta.model.Mmobject;

public class MmobjectLocalCursorFactory implements SQLiteDatabase.CursorFactory {

	@Override
	public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery,
			String editTable, SQLiteQuery query) {
		// The editTable passed in is ignored; every cursor is bound to "MMOBJECT".
		return new LocalDataCursor(db, masterQuery, "MMOBJECT",
				query);
	}

	public static class LocalDataCursor extends SQLiteCursor {

		public LocalDataCursor(SQLiteDatabase db,
				SQLiteCursorDriver editDriver, String editTable,
				SQLiteQuery query) {
			super(db, editDriver, editTable, query);
		}

		public int getId() {
			// The index is looked up by name on every call; a column absent from the result gives
			// index -1.
			return getInt(getColumnIndex("_id"));
		}

		public String getUrl() {
			return getString(getColumnIndex("url"));
		}

		public int getType() {
			return getInt(getColumnIndex("type"));
		}

		public String getCopyright() {
			return getString(getColumnIndex("copyright"));
		}

		public int getPoiId() {
			return getInt(getColumnIndex("poi_id"));
		}

		public int getSectionId() {
			return getInt(getColumnIndex("section_id"));
		}

		public Mmobject asMmobjectDataModel() {
			// Reads all six columns of the current row and chains them onto a new Mmobject through
			// its with methods.
			return new Mmobject().withId(getId())
					.withUrl(getUrl()).withType(getType())
					.withCopyright(getCopyright()).withPoiId(getPoiId())
					.withSectionId(getSectionId());
		}

	}
}
