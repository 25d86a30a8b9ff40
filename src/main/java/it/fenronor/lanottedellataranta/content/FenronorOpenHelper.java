/*
 * Creates and upgrades the app's SQLite database by running SQL scripts read from raw resources,
 * one per table. Creation runs the seven create scripts in one transaction. An upgrade runs the
 * seven drop scripts in their own transaction and then calls onCreate, so the tables are rebuilt
 * empty and stored rows are lost. FenronorContentProvider builds one helper and asks it for
 * databases, and SQLiteOpenHelper then decides whether onCreate or onUpgrade runs.
 */
package it.fenronor.lanottedellataranta.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.util.Utils;

public class FenronorOpenHelper extends SQLiteOpenHelper {
    /**
     * Kept for reading the raw SQL resources when onCreate or onUpgrade runs, which happens after
     * construction.
     */
    private Context mContext;

    public FenronorOpenHelper(final Context context) {
        super(context, FenronorDB.DB_NAME, null, FenronorDB.DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // All scripts run in one transaction. If any throws, the trace is printed, the
            // transaction is never marked successful, endTransaction rolls back every table, and
            // the exception goes on to the caller, so the database is not opened without them.
            db.beginTransaction();

            // All scripts are read before any is run, so an unreadable resource fails before any
            // table is created.
            String createRegion = Utils.readTextFile(mContext, R.raw.create_region);
            String createPoi = Utils.readTextFile(mContext, R.raw.create_poi);
            String createMmobject = Utils.readTextFile(mContext, R.raw.create_mmobject);
            String createSection = Utils.readTextFile(mContext, R.raw.create_section);
            String createGaming = Utils.readTextFile(mContext, R.raw.create_gaming);
            String createChat = Utils.readTextFile(mContext, R.raw.create_chat);
            String createUsername = Utils.readTextFile(mContext, R.raw.create_username);					

            db.execSQL(createRegion);					
            db.execSQL(createPoi);
            db.execSQL(createMmobject);
            db.execSQL(createSection);
            db.execSQL(createGaming);
            db.execSQL(createChat);
            db.execSQL(createUsername);
            db.setTransactionSuccessful();
        } catch(Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            db.endTransaction();    
        }

    }

    /**
     * oldVersion and newVersion are not consulted, so any version change drops every table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.beginTransaction();

            String dropRegion = Utils.readTextFile(mContext, R.raw.drop_region);
            String dropPoi = Utils.readTextFile(mContext, R.raw.drop_poi);
            String dropMmobject = Utils.readTextFile(mContext, R.raw.drop_mmobject);
            String dropSection = Utils.readTextFile(mContext, R.raw.drop_section);
            String dropGaming = Utils.readTextFile(mContext, R.raw.drop_gaming);
            String dropChat = Utils.readTextFile(mContext, R.raw.drop_chat);
            String dropUsername = Utils.readTextFile(mContext, R.raw.drop_username);

            // As in onCreate, a failure here prints the trace, rolls back the drops and rethrows,
            // so onCreate is never reached.
            db.execSQL(dropRegion);					
            db.execSQL(dropPoi);
            db.execSQL(dropMmobject);
            db.execSQL(dropSection);
            db.execSQL(dropGaming);
            db.execSQL(dropChat);
            db.execSQL(dropUsername);
            db.setTransactionSuccessful();

        } catch(Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            db.endTransaction();	
        }
        // Runs after endTransaction, so the create scripts run in onCreate's own transaction
        // rather than in the drop transaction.
        onCreate(db);

    }
}
