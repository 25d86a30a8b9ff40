package it.fenronor.lanottedellataranta.content.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import it.fenronor.lanottedellataranta.model.Section;

public class SectionLocalCursorFactory implements SQLiteDatabase.CursorFactory {

    /**
     * Every getter resolves its column by name on each call, so the query must include these
     * columns, and it reads whatever row the cursor is on.
     */
    public static class LocalDataCursor extends SQLiteCursor {

        public LocalDataCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
            super(db, driver, editTable, query);
        }

        public int getId() {
            return getInt(getColumnIndex("_id"));
        }

        public String getTitleIt() {
            return getString(getColumnIndex("title_it"));
        }
        
        public String getTitleEn() {
            return getString(getColumnIndex("title_en"));
        }
        
        public String getDescriptionIt() {
            return getString(getColumnIndex("description_it"));
        }
        
        public String getDescriptionEn() {
            return getString(getColumnIndex("description_en"));
        }
        
        public String getCopyrightIt() {
            return getString(getColumnIndex("copyright_it"));
        }
        
        public String getCopyrightEn() {
            return getString(getColumnIndex("copyright_en"));
        }
        
        /**
         * Links the section to its POI; SectionDao filters and deletes on this same column.
         */
        public int getPoiId() {
            return getInt(getColumnIndex("poi_id"));
        }
        
        /**
         * Builds a new Section from the current row; the cursor must already be positioned on a
         * valid row.
         */
        public Section asSectionDataModel() {
            return new Section()
                    .withId(getId())
                    .withTitleIt(getTitleIt())
                    .withTitleEn(getTitleEn())
                    .withDescriptionIt(getDescriptionIt())
                    .withDescriptionEn(getDescriptionEn())
                    .withCopyrightIt(getCopyrightIt())
                    .withCopyrightEn(getCopyrightEn())
                    .withPoiId(getPoiId())
            ;
        }
    }

    @Override
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
        // The editTable argument is ignored and "SECTIONS" is passed to the cursor instead.
        return new LocalDataCursor(db, masterQuery, "SECTIONS", query);
    }
}
