/*
 * Turns rows of the REGIONS table into Region model objects. RegionDao passes this factory to
 * queryWithFactory, so its queries return LocalDataCursor. Each getter reads one named column from
 * the current row, and asRegionDataModel combines them into a Region.
 */
package it.fenronor.lanottedellataranta.content.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import it.fenronor.lanottedellataranta.model.Region;

public class RegionLocalCursorFactory implements SQLiteDatabase.CursorFactory {

    /**
     * Each getter resolves its column by name on every call and reads from the row the cursor
     * currently sits on.
     */
    public static class LocalDataCursor extends SQLiteCursor {

        public LocalDataCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
            super(db, driver, editTable, query);
        }

        public int getId() {
            return getInt(getColumnIndex("_id"));
        }

        public double getLatCentre() {
            return getDouble(getColumnIndex("lat_centre"));
        }

        public double getLngCentre() {
            return getDouble(getColumnIndex("lng_centre"));
        }
        
        public double getRadius() {
            return getDouble(getColumnIndex("radius"));
        }

        /**
         * The cursor must already be positioned on a row; the builder makes one column lookup per
         * field.
         */
        public Region asRegionDataModel() {
            return new Region()
                    .withId(getId())
                    .withLatCentre(getLatCentre())
                    .withLngCentre(getLngCentre())
                    .withRadius(getRadius())
            ;
        }
    }

    @Override
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
        // The editTable argument is ignored and "REGIONS" is passed to the cursor instead.
        return new LocalDataCursor(db, masterQuery, "REGIONS", query);
    }
}
