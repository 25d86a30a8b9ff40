package it.fenronor.lanottedellataranta.content.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import it.fenronor.lanottedellataranta.content.FenronorOpenHelper;

/**
 * Base for the table DAOs. mDb is null until open() is called, so every subclass method needs
 * open() first; close() releases it.
 */
public class DAO {

	private static final String TAG_LOG = DAO.class.getName();
	private static final int DB_VERSION = 1;

	protected SQLiteDatabase mDb;

	private Context mContext;
	private FenronorOpenHelper mDbOpenHelper;

	public DAO(Context context) {
		mContext = context;
		mDbOpenHelper = new FenronorOpenHelper(mContext);
	}

	/**
	 * Allocates a new DAO bound to the application context.
	 * 
	 * @param context any context of the application
	 * @return a new DAO object
	 */
	public static synchronized DAO get(Context context) {
		// Uses the application context so the DAO does not keep an Activity alive. Each call
		// returns a new instance, not a shared one.
		return new DAO(context.getApplicationContext());
	}

	/**
	 * Opens a writable database for transactions.
	 * 
	 * @throws SQLException
	 */
	public void open() throws SQLException {
		mDb = mDbOpenHelper.getWritableDatabase();
	}

	/**
	 * Closes an open database.
	 */
	public void close() {

		// Can be called before open() or more than once without effect.
		if (mDb != null && mDb.isOpen()) {
			mDb.close();
		}
	}
}
