/*
 * Reads and writes the REGIONS table through the inherited mDb handle. Reads go through
 * customQuery, which runs a DISTINCT select over all columns and returns a
 * RegionLocalCursorFactory cursor; the other read methods build on it. Most methods first check
 * that mDb is open and return a default (-1, false, null or nothing) when it is not. Row filters
 * are built by string concatenation on the integer _id, so "_id = 7" for id 7.
 */
package it.fenronor.lanottedellataranta.content.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.fenronor.lanottedellataranta.model.Region;

import java.util.ArrayList;
import java.util.List;

public class RegionDao extends DAO {
    
    /**
     * Table that every query, insert, update and delete in this class targets.
     */
    private final static String TABLE_NAME = "REGIONS";
    /**
     * Primary key column; it is used both in where clauses and as the null-column hack for
     * inserts.
     */
    private final static String MIRROR_ID = "_id";

    public RegionDao(Context context) {
        super(context);
    }
    
    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 on failure; it also stays -1
     * when the database is closed.
     */
    public long insert(Region region) {
        long date = -1;
        
        if (mDb.isOpen()) {
            final ContentValues values = region.asValues();
            date = mDb.insert(TABLE_NAME, MIRROR_ID, values);
        }
        
        return date;
    }
    
    /**
     * Returns the number of rows removed, 0 if no region has this id, or -1 when the database is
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
     * True when the query yields at least one row; the cursor is closed before returning.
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
     * Returns a cursor already moved onto the first matching row, so the caller reads from it
     * directly and must close it. Returns null when the database is closed.
     */
    public Cursor selectRegion(int id) {
        Cursor cursor = null;
        
        if (mDb.isOpen()) {
            final String where = MIRROR_ID + " = " + id;
            cursor = customQuery(where, null);
            cursor.moveToNext();
        }
        
        return cursor;
    }
    
    /**
     * Matches the row by region.getId() and overwrites it with asValues(); true only when at least
     * one row changed. There is no isOpen check here.
     */
    public boolean updateRegion(Region region) {
        final String where = MIRROR_ID + " = " + region.getId();

        ContentValues values = region.asValues();

        int isUpdate = mDb.update(TABLE_NAME, values, where, null);

        return (isUpdate > 0);
    }
    
    /**
     * Inserts each region one at a time with no transaction, and the row id returned by each
     * insert is discarded.
     */
    public void insertListRegion(List<Region> listRegion) {
        if (mDb.isOpen() && (! listRegion.isEmpty())) {
            for (Region region : listRegion) {
                this.insert(region);
            }
        }
    }
    
    /**
     * Runs SELECT DISTINCT over all columns of REGIONS with the given filter. A null where selects
     * every row. Returns null when the database is closed; the caller owns and must close the
     * cursor.
     */
    public RegionLocalCursorFactory.LocalDataCursor customQuery(final String where, final String[] whereArgs) {
        RegionLocalCursorFactory.LocalDataCursor cursor = null;
        final SQLiteDatabase.CursorFactory cursorFactory = new RegionLocalCursorFactory();
        
        if (mDb.isOpen()) {
            cursor = (RegionLocalCursorFactory.LocalDataCursor) mDb.queryWithFactory(cursorFactory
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

    /**
     * Updates each region by id; regions without a matching row are skipped without notice because
     * the boolean results are ignored.
     */
    public void updateListRegion(List<Region> listRegion) {
        if (mDb.isOpen() && (! listRegion.isEmpty())) {
            for (Region region : listRegion) {
                this.updateRegion(region);
            }
        }
    }

    /**
     * Reads every row of REGIONS and keeps only the non-null results of Region.fromCursor, closing
     * the cursor afterwards.
     */
    public List<Region> getRegion() {
        List<Region> listRegion = new ArrayList<Region>();

        Cursor cursor = customQuery(null, null);

        while(cursor.moveToNext()) {
            Region currentRegion = Region.fromCursor(cursor);

            if (currentRegion != null) {
                listRegion.add(currentRegion);
            }
        }
        cursor.close();

        return listRegion;
    }
}
