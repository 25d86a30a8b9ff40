/*
 * Turns rows of the POIS table into Poi model objects. An instance of the factory is passed to
 * SQLiteDatabase query calls, which then hand back a LocalDataCursor instead of a plain cursor.
 * Each getter looks up its column by name on the cursor's current row, and asPoiDataModel gathers
 * every getter into one Poi through chained with-calls. The cursor must already be moved onto a
 * row before any getter or the model builder is called.
 */
package it.fenronor.lanottedellataranta.content.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import it.fenronor.lanottedellataranta.model.Mmobject;
import it.fenronor.lanottedellataranta.model.Poi;

import java.util.ArrayList;
import java.util.List;

/**
 * Plugged into queryWithFactory, or any query taking a CursorFactory, so that the returned cursor
 * can be cast to LocalDataCursor.
 */
public class PoiLocalCursorFactory implements SQLiteDatabase.CursorFactory {

    /**
     * Typed view over a POI result row: every getter reads from whatever row the cursor currently
     * sits on, so the same instance yields different values as the caller moves it.
     */
    public static class LocalDataCursor extends SQLiteCursor {

        public LocalDataCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
            super(db, driver, editTable, query);
        }

        /**
         * Resolves the column index by name on every call, so the result set must contain a column
         * with this exact name.
         */
        public int getId() {
            return getInt(getColumnIndex("_id"));
        }

        public String getTitle() {
            return getString(getColumnIndex("title"));
        }

        public String getDescriptionIt() {
            return getString(getColumnIndex("description_it"));
        }

        public String getDescriptionEn() {
            return getString(getColumnIndex("description_en"));
        }

        public String getLongDescriptionIt() {
            return getString(getColumnIndex("long_description_it"));
        }

        public String getLongDescriptionEn() {
            return getString(getColumnIndex("long_description_en"));
        }

        public String getCategory() {
            return getString(getColumnIndex("category"));
        }

        /**
         * The primitive double from getDouble is boxed, so this Double is never null.
         */
        public Double getLatitudine() {
            return getDouble(getColumnIndex("lat"));
        }
        
        public Double getLongitudine() {
            return getDouble(getColumnIndex("lng"));
        }
        
        public Double getAltitude() {
            return getDouble(getColumnIndex("alt"));
        }

        /**
         * Reads the "relevance" column; the method name is kept as spelled because asPoiDataModel
         * calls it.
         */
        public int getRelavance() {
        	return getInt(getColumnIndex("relevance"));
        }

        public String getAddress() {
        	return getString(getColumnIndex("address"));
        }

        public String getFruibilityIt() {
            return getString(getColumnIndex("fruibility_it"));
        }
        
        public String getFruibilityEn() {
            return getString(getColumnIndex("fruibility_en"));
        }
        
        public String getNotes() {
        	return getString(getColumnIndex("notes"));
        }

        /**
         * Reads the "updated" column as a 32-bit int, not a long.
         */
        public int getTimestamp() {
            return getInt(getColumnIndex("updated"));
        }
        
        /**
         * Only a stored value of exactly 1 maps to true; 0, 2 or any other integer maps to false.
         */
        public boolean getOnline() {            
            int i = (getInt(getColumnIndex("online")));
            if(i==1)
            	return true;
            else
            	return false;
        }
        
        /**
         * Same mapping as getOnline: 1 gives true and any other integer gives false.
         */
        public boolean getBig() {
            int i = (getInt(getColumnIndex("big")));           
            if(i==1)
            	return true;
            else
            	return false;

        }

        public String getPicture() {
        	return getString(getColumnIndex("picture"));
        }

        public String getPlace() {
        	return getString(getColumnIndex("place"));
        }

        public int getRegion() {
            return getInt(getColumnIndex("region"));
        }

        public int getRating() {
            return getInt(getColumnIndex("rating"));
        }

        public List<Mmobject> getMmobject() {
            // Multimedia objects are not read from this cursor; always empty
            List<Mmobject> listmmobject = new ArrayList<Mmobject>();
            
            return listmmobject;
        }
        
        /**
         * Builds a fresh Poi from the current row, one column lookup per field; the multimedia
         * list comes from getMmobject and is therefore always empty.
         */
        public Poi asPoiDataModel() {
        	return new Poi()
            .withId(getId())
            .withTitle(getTitle())
            .withDescriptionIt(getDescriptionIt())
            .withDescriptionEn(getDescriptionEn())
            .withLongDescriptionIt(getLongDescriptionIt())
            .withLongDescriptionEn(getLongDescriptionEn())
            .withCategory(getCategory())
            .withLat(getLatitudine())
            .withLng(getLongitudine())
            .withAlt(getAltitude())
            .withRelevance(getRelavance())
            .withAddress(getAddress())
            .withFruibilityIt(getFruibilityIt())
            .withFruibilityEn(getFruibilityEn())
            .withNotes(getNotes())
            .withUpdated(getTimestamp())
            .withOnline(getOnline())
            .withBig(getBig())
            .withPicture(getPicture())
            .withPlace(getPlace())
            .withRating(getRating())
            .withRegion(getRegion())
            .withMmobject(getMmobject());
        }
    }

    /**
     * Called by SQLiteDatabase for each query that was given this factory.
     */
    @Override
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
        // The editTable argument is ignored and the table name "POIS" is passed to the cursor
        // instead.
        return new LocalDataCursor(db, masterQuery, "POIS", query);
    }
}
