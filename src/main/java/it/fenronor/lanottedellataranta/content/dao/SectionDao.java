/*
 * Reads and writes the SECTIONS table through the inherited mDb handle. Each section row points to
 * a POI through its poi_id column, so rows can be deleted or listed either by their own _id or by
 * that POI. Reads go through customQuery, which returns a SectionLocalCursorFactory cursor. Most
 * methods return a default (-1, false, null or an empty list) when mDb is not open. Filters are
 * concatenated from integers, so poi_id 12 gives "poi_id = 12".
 */
package it.fenronor.lanottedellataranta.content.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.fenronor.lanottedellataranta.model.Section;

import java.util.ArrayList;

public class SectionDao extends DAO {
    
    private final static String TABLE_NAME = "SECTIONS";
    private final static String MIRROR_ID = "_id";
    
    public SectionDao(Context context) {
        super(context);
    }
    
    /**
     * Returns the new row id, or -1 when the insert fails or the database is closed.
     */
    public long insert(Section section) {
        long date = -1;
        
        if (mDb.isOpen()) {
            final ContentValues values = section.asValues();
            date = mDb.insert(TABLE_NAME, MIRROR_ID, values);
        }
        
        return date;
    }
    
    /**
     * Deletes every section linked to the given POI and returns how many rows went, or -1 when the
     * database is closed.
     */
    public int deleteByPoiId(int poi_id) {
        int deleteResult = -1;
        
        if (mDb.isOpen()) {
            final String where = "poi_id = " + poi_id; 
            deleteResult = mDb.delete(TABLE_NAME, where, null);
        }
        
        return deleteResult;    
    }
    
    /**
     * Removes at most the rows whose _id matches, returning the count, or -1 when the database is
     * closed.
     */
    public int deleteById(int id) {
        int deleteResult = -1;
        
        if (mDb.isOpen()) {
            final String where = MIRROR_ID + " = " + id; 
            deleteResult = mDb.delete(TABLE_NAME, where, null);
        }
        
        return deleteResult;    
    }

    /**
     * True when at least one row has this id; the cursor is closed before returning.
     */
    public boolean dateExists(int id) {
        boolean isPresent = false;
        
        if (mDb.isOpen()) {
            final String where = MIRROR_ID + " = " + id;
            final Cursor cursor = customQuery(where, null);
            isPresent = cursor.moveToNext();
            cursor.close();
        }
        
        return isPresent;
    }

    /**
     * The returned cursor is already on its first row, or past the end when nothing matched; the
     * caller must close it. Returns null when the database is closed.
     */
    public Cursor selectSection(int id) {
        Cursor cursor = null;
        
        if (mDb.isOpen()) {
            final String where = MIRROR_ID + " = " + id;
            cursor = customQuery(where, null);
            cursor.moveToNext();
        }
        
        return cursor;
    }
    
    /**
     * Collects the non-null results of Section.fromCursor for every section of the POI. The result
     * is an empty list when the database is closed or nothing matches.
     */
    public ArrayList<Section> getAllSectionsByPoiId(int poi_id) {
        ArrayList<Section> sections = new ArrayList<Section>();
        Cursor cursor = null;
        
        if (mDb.isOpen()) {
            final String where = "poi_id = " + poi_id;
            cursor = customQuery(where, null);

            while (cursor.moveToNext()) {
                Section currentSection = Section.fromCursor(cursor);

                if (currentSection != null) {
                    sections.add(currentSection);
                }
            }
        }
        
        // The cursor stays null when the database was closed, so it is only closed when a query
        // actually ran.
        if (cursor != null) {
            cursor.close();
        }
        
        return sections;
    }
    
    /**
     * Overwrites the row matching section.getId() with asValues(); true only when at least one row
     * changed. There is no isOpen check here.
     */
    public boolean updateSection(Section section) {
        final String where = MIRROR_ID + " = " + section.getId();
        ContentValues values = section.asValues();
        
        int isUpdate = mDb.update(TABLE_NAME, values, where, null);

        return (isUpdate > 0);
    }
    
    /**
     * Runs SELECT DISTINCT over all columns of SECTIONS with the given filter. A null where
     * returns every row. Returns null when the database is closed, and the caller must close the
     * cursor.
     */
    public SectionLocalCursorFactory.LocalDataCursor customQuery(final String where, final String[] whereArgs) {
        SectionLocalCursorFactory.LocalDataCursor cursor = null;
        final SQLiteDatabase.CursorFactory cursorFactory = new SectionLocalCursorFactory();
        
        if (mDb.isOpen()) {
            cursor = (SectionLocalCursorFactory.LocalDataCursor) mDb.queryWithFactory(cursorFactory
                                              , true
                                              , TABLE_NAME
                                              , null
                                              , where
                                              , whereArgs
                                              , null
                                              , null
                                              , null
                                              , null
                );
        }
        
        return cursor;
    }
}
