/*
 * Exposes the USERNAME table through a content provider that accepts two URI shapes: the table URI
 * for all rows, and the table URI plus a numeric id for one row. URI_MATCHER turns each incoming
 * URI into one of two codes. For the single-row code, query, delete and update add an "_id = n"
 * filter before calling SQLiteDatabase. Writes that change rows notify observers, and returned
 * cursors watch the table URI, so open cursors learn of inserts and deletes. The helper built in
 * onCreate is shared by every call.
 */
package it.fenronor.lanottedellataranta.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import it.fenronor.lanottedellataranta.FenronorApplication;
import it.fenronor.lanottedellataranta.content.FenronorDB.UserName;

public class FenronorContentProvider extends ContentProvider {
    /**
     * URIs that match no pattern get NO_MATCH, which every switch below sends to its default
     * branch.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    // Match the whole username table
    private static final int FENRONOR_DIR_INDICATOR = 1;
    // Match a single username row
    private static final int FENRONOR_ITEM_INDICATOR = 2;

    /**
     * Created in onCreate. SQLiteOpenHelper opens or creates the database file only at the first
     * getReadableDatabase or getWritableDatabase call.
     */
    private FenronorOpenHelper dbHelper;


    @Override
    public boolean onCreate() {
        dbHelper = new FenronorOpenHelper(getContext());
        return true;
    }

    static {
        // Only the username paths are registered, so the other tables declared in FenronorDB get
        // no match here. "#" accepts a numeric segment, so username/7 matches the item code and
        // username/abc matches nothing.
        URI_MATCHER.addURI(FenronorDB.AUTHORITY, UserName.PATH,
                FENRONOR_DIR_INDICATOR);
        URI_MATCHER.addURI(FenronorDB.AUTHORITY,
                UserName.PATH + "/#", FENRONOR_ITEM_INDICATOR);
    }

    @Override
    
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An unknown URI leaves cursor null, and null is returned with no notification URI set.
        int uriMatcherCode = URI_MATCHER.match(uri);

        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (uriMatcherCode) {

        case FENRONOR_DIR_INDICATOR:
            cursor = db.query(UserName.TABLE_NAME, null, selection,
                    selectionArgs, null, null, null);
            break;

        case FENRONOR_ITEM_INDICATOR:
            // Segment 0 is the "username" path and segment 1 is the id. For example, username/7
            // gives "7" and the filter "_id = 7", and a caller selection "username = ?" turns it
            // into "_id = 7 AND (username = ? ) ".
            String id = uri.getPathSegments().get(1);
            StringBuilder sb = new StringBuilder(FenronorDB.UserName.ID)
            .append(" = ").append(id);
            if (selection != null) {
                sb.append(" AND (").append(selection).append(" ) ");
            }
            cursor = db.query(UserName.TABLE_NAME, null, sb.toString(),
                    selectionArgs, null, null, null);
            break;

        default:
            break;
        }
        
        // Registering on the table URI also catches the row URIs that insert notifies, because the
        // cursor observes descendant URIs too.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(),
                    UserName.CONTENT_URI);
        }

        return cursor;
    }

    @Override
    public String getType(final Uri uri) {
        String type;
        switch (URI_MATCHER.match(uri)) {
        case FENRONOR_DIR_INDICATOR:
            type = UserName.MIME_TYPE_DIR;
            break;

        case FENRONOR_ITEM_INDICATOR:
            type = UserName.MIME_TYPE_ITEM;
            break;

        default:
            // Unlike query, which returns null for an unknown URI, getType treats it as an error.
            throw new IllegalArgumentException("The Uri " + uri
                    + " is unknown for this ContentProvider");
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result;
        // Only the table URI is accepted, so an item URI throws just like an unknown one.
        if (URI_MATCHER.match(uri) == FENRONOR_DIR_INDICATOR) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // UserName.ID is passed as the null-column hack, which lets an empty ContentValues
            // still insert a row. SQLiteDatabase.insert returns -1 on failure, which gives a null
            // result and no notification.
            final long rowId = db.insert(UserName.TABLE_NAME, UserName.ID,
                    values);
            if (rowId > 0) {
                result = ContentUris.withAppendedId(UserName.CONTENT_URI,
                        rowId);
                getContext().getContentResolver().notifyChange(result, null);
            } else {
                result = null;
            }
        } else {
            throw new IllegalArgumentException("The Uri " + uri
                    + " is unknown for this ContentProvider");
        }
        return result;
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int result = 0;
        switch(URI_MATCHER.match(uri)) {
        case FENRONOR_DIR_INDICATOR:
            result = db.delete(UserName.TABLE_NAME, selection, selectionArgs);
            break;
        case FENRONOR_ITEM_INDICATOR:
            String id = uri.getPathSegments().get(1);
            StringBuilder sb = new StringBuilder(FenronorDB.UserName.ID)
            .append(" = ").append(id);
            if (selection != null) {
                sb.append(" AND (").append(selection).append(" ) ");
            }
            result = db.delete(UserName.TABLE_NAME, sb.toString(), selectionArgs);
            break;
        default:
            break;
        }
        // Observers are told only when at least one row was removed. A delete of zero rows, or one
        // with an unknown URI, stays silent and returns 0.
        if (result > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return result;
    }    

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int result = 0;
        switch(URI_MATCHER.match(uri)) {
        case FENRONOR_DIR_INDICATOR:
            result = db.update(UserName.TABLE_NAME, values, where, whereArgs);
            break;
        case FENRONOR_ITEM_INDICATOR:
            // Same id filter as in query. whereArgs bind only to the placeholders in the caller's
            // part of the clause.
            String id = uri.getPathSegments().get(1);
            StringBuilder sb = new StringBuilder(FenronorDB.UserName.ID)
            .append(" = ").append(id);
            if (where != null) {
                sb.append(" AND (").append(where).append(" ) ");
            }
            result = db.update(UserName.TABLE_NAME, values, sb.toString(), whereArgs);
            break;
        default:
            break;
        }
        if (result > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return result;
    }    
    
    /**
     * Goes through the application's ContentResolver, so the row reaches insert above via
     * UserName.CONTENT_URI instead of being written to the database directly. The new row's URI is
     * discarded.
     */
    public void login(String username) {
        // add a new username
        ContentValues values = new ContentValues();
        values.put(UserName.USERNAME, username);

        FenronorApplication.getAppCtx().getContentResolver().insert(FenronorDB.UserName.CONTENT_URI, values);
    }

    public void logout() {
        // The table URI with a null selection deletes every row in USERNAME.
        FenronorApplication.getAppCtx().getContentResolver().delete(FenronorDB.UserName.CONTENT_URI, null, null);
    }  
}
