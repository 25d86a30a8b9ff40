/*
 * Stores and reads GAMING rows through the inherited mDb, with each row tied to an owning user by
 * current_user. open() from DAO must run first. Inserts do not check whether a row already exists.
 * getLastTimestampGaming returns the newest timestamp stored for a user. getAllGamingForUsername
 * returns only rows stamped at or after local midnight of the current day, newest first. Updates
 * are keyed on _id, like deleteByPinchId.
 */
package it.fenronor.lanottedellataranta.content.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import it.fenronor.lanottedellataranta.model.GamingDBMapper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Gaming DB Transactions
 */
public class GamingDao extends DAO {

    /**
     * Only hands the context to DAO; callers open the database afterwards.
     */
    public GamingDao(Context context) {
        super(context);

    }

    /**
     * Insert Gaming
     */
    public long insertGaming(GamingDBMapper gamingMapper) {
        long date = -1;
        if (mDb.isOpen()) {
            ContentValues initialValues = gamingMapper.asValues();
            date = mDb.insert("GAMING", "_id", initialValues);
        }
        return date;
    }

    /**
     * Insert All Pinch Gaming
     */
    public long insertAllGaming(ArrayList<GamingDBMapper> gamingMapperList) {
        // Each insert overwrites date, so the result is the row id of the last element only. It is
        // -1 when the list is empty, the database is closed, or that last insert failed; earlier
        // failures are not reported.
        long date = -1;
        if (mDb.isOpen()) {
            for (GamingDBMapper gamingMapper : gamingMapperList) {
                ContentValues initialValues = gamingMapper.asValues();
                date = mDb.insert("GAMING", "_id", initialValues);
            }
        }
        return date;
    }


    /**
     * Retrieve last arrived Gaming message
     * timestamp information
     *
     * @return long timestamp
     */
    public long getLastTimestampGaming(String currentFenronorUsername) {
        // Stays 0 when the database is closed or no result row is read.
        long timestamp = 0;
        Cursor cursor;
        if (mDb.isOpen()) {
            // The aggregate is aliased to timestamp so that getColumnIndex can look it up by that
            // name. MAX gives a single row covering every matching message.
            String[] columns = {"MAX(timestamp) as timestamp"};
            String where = ("current_user = ?");
            cursor = mDb.query("GAMING", columns, where, new String[]{String.valueOf(currentFenronorUsername)}, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                if (cursor.getCount() > 0) {
                    timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    cursor.close();
                }
            }
        }
        return timestamp;
    }

    /**
     * Delete Gaming
     */
    public int deleteByPinchId(int id) {
        int deleteResult = -1;
        if (mDb.isOpen()) {
            // Despite the parameter name, rows are matched on _id; the int is concatenated into
            // the clause, and the method returns the count deleted or -1 when closed.
            String where = ("_id" + " = " + id);
            deleteResult = mDb.delete("GAMING", where, null);
        }
        return deleteResult;
    }

    /**
     * Get today's Gaming For Current Fenronor Username
     */
    public ArrayList<GamingDBMapper> getAllGamingForUsername(String currentFenronorUsername) {

        // Zeroing hour, minute, second and millisecond of the current local time gives the start
        // of today in the device time zone. For example, at 15:42 it yields 00:00:00.000 of the
        // same day, in epoch milliseconds.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long todayMidnightTimestamp = cal.getTimeInMillis();

        ArrayList<GamingDBMapper> gamingMapperArrayList = new ArrayList<>();

        Cursor cursor = null;
        if (mDb.isOpen()) {
            // The midnight value is written in as a numeric literal while the username is bound to
            // ?. The cut-off only means "today" if timestamp is stored in epoch milliseconds.
            String where = ("current_user = ? AND timestamp >= " + todayMidnightTimestamp);
            cursor = mDb.query("GAMING", null, where, new String[]{String.valueOf(currentFenronorUsername)}, null, null, "timestamp DESC");
            GamingDBMapper gamingMapperHelper;
            // Each row is mapped in DESC order; rows that fromCursor maps to null are dropped.
            while (cursor.moveToNext()) {
                gamingMapperHelper = GamingDBMapper.fromCursor(cursor);
                if (gamingMapperHelper != null) {
                    gamingMapperArrayList.add(gamingMapperHelper);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return gamingMapperArrayList;
    }

    /**
     * Writes all columns that asValues supplies onto the row with the mapper's id; true when a row
     * was affected.
     */
    public boolean updateGaming(GamingDBMapper gamingMapper) {
        String where = ("_id = ?");
        ContentValues values = gamingMapper.asValues();
        int isUpdate = mDb.update("GAMING", values, where, new String[]{String.valueOf(gamingMapper.getId())});
        return (isUpdate > 0);
    }


    /**
     * Change seen status of Gaming
     */
    public boolean updateSeenStatusOfGaming(String pinchId, boolean seen) {
        String where = ("_id = ?");
        ContentValues values = new ContentValues();
        // Stored through ContentValues as 1 or 0; returns false when no row has this id.
        values.put("seen", seen);
        int isUpdate = mDb.update("GAMING", values, where, new String[]{String.valueOf(pinchId)});
        return (isUpdate > 0);
    }


}
