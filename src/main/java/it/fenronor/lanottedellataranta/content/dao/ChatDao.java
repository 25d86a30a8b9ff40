/*
 * Reads and writes rows of the CHAT table through the database handle inherited from DAO, keyed by
 * the _id column and scoped to an owner through current_user. open() from DAO must run before any
 * call, because every method uses mDb. Most methods check isOpen and fall back to a default (-1,
 * false, an empty list or an empty mapper). The three update methods call mDb directly.
 * insertAllChat is the batch path: for each incoming chat it checks existsChatRelation, then
 * compares against the stored copy through getChatById and ChatDBMapper.equals, updating changed
 * rows and inserting missing ones.
 */
package it.fenronor.lanottedellataranta.content.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import it.fenronor.lanottedellataranta.model.ChatDBMapper;

import java.util.ArrayList;

/**
 * Chat DB Transactions
 */
public class ChatDao extends DAO {

    /**
     * Only passes the context to DAO, which builds the open helper; no database is opened here.
     */
    public ChatDao(Context context) {
        super(context);

    }

    /**
     * Insert Chat
     */
    public long insertChat(ChatDBMapper chatMapper) {
        // Holds the row id returned by insert; -1 is also what SQLiteDatabase.insert returns on
        // failure, so a closed database and a rejected insert look the same to the caller.
        long date = -1;
        if (mDb.isOpen()) {
            ContentValues initialValues = chatMapper.asValues();
            // "_id" is the nullColumnHack, used by SQLite only when the mapper supplies no values
            // at all.
            date = mDb.insert("CHAT", "_id", initialValues);
        }
        return date;
    }

    /**
     * Insert All Pinch Chat
     */
    public void insertAllChat(ArrayList<ChatDBMapper> chatMapperList) {
        if (mDb.isOpen()) {
            for (ChatDBMapper chatMapper : chatMapperList) {
                // An existing chat costs two lookups (existence, then the stored copy) and is
                // updated only if equals reports a difference. If the same id appears twice in the
                // list, the second one finds the row written for the first.
                if (existsChatRelation(chatMapper.getId())) {
                    if (hasChatRelationChanged(chatMapper)) {
                        updateChat(chatMapper);
                    }
                    continue;
                }
                insertChat(chatMapper);
            }
        }
    }

    /**
     * Delete Chat
     */
    public int deleteById(int id) {
        int deleteResult = -1;
        if (mDb.isOpen()) {
            // The int id is written into the clause as a number; the result is the count of
            // deleted rows, 0 when nothing matches, or -1 when the database is closed.
            String where = ("_id" + " = " + id);
            deleteResult = mDb.delete("CHAT", where, null);
        }
        return deleteResult;
    }

    /**
     * Get Chat object by Chat id
     */
    public ChatDBMapper getChatById(String chatId) {
        // Starting from a new mapper means a closed database yields an empty ChatDBMapper rather
        // than null.
        ChatDBMapper chatMapper = new ChatDBMapper();
        Cursor chatCursor = null;
        if (mDb.isOpen()) {
            chatCursor = mDb.query("CHAT", null, "_id = ?", new String[]{String.valueOf(chatId)}, null, null, null);
            // The result of moveToFirst is not checked, so when no row has this id, fromCursor
            // receives a cursor with no current row.
            chatCursor.moveToFirst();
            chatMapper = ChatDBMapper.fromCursor(chatCursor);
        }
        // Closing after the isOpen block releases the cursor on every path; it is still null only
        // when the database was closed.
        if (chatCursor != null) {
            chatCursor.close();
        }
        return chatMapper;
    }

    /**
     * Get All Chat For Current Fenronor Username
     */
    public ArrayList<ChatDBMapper> getAllChatForUsername(String currentUser) {

        ArrayList<ChatDBMapper> chatMapperArrayList = new ArrayList<>();

        Cursor chatCursor = null;
        if (mDb.isOpen()) {
            // For a String argument, String.valueOf(null) gives "null", so a null user matches the
            // literal text "null". Sorting by timestamp_update DESC puts the most recently updated
            // chat first.
            chatCursor = mDb.query("CHAT", null, "current_user = ?", new String[]{String.valueOf(currentUser)}, null, null, "timestamp_update DESC");
            ChatDBMapper chatMapper;
            // Starting before the first row, moveToNext visits each row once. Rows that fromCursor
            // maps to null are left out of the list.
            while (chatCursor.moveToNext()) {
                chatMapper = ChatDBMapper.fromCursor(chatCursor);
                if (chatMapper != null) {
                    chatMapperArrayList.add(chatMapper);
                }
            }
        }
        if (chatCursor != null) {
            chatCursor.close();
        }
        return chatMapperArrayList;
    }

    /**
     * Check for a Chat relation By User
     */
    public boolean existsChatRelationBetweenUsers(String currentUser, String userInvolved) {
        boolean exist = false;
        Cursor cursor = null;
        if (mDb.isOpen()) {
            String where = ("current_user = ? AND user_involved = ?");
            String[] whereArgs = {String.valueOf(currentUser), String.valueOf(userInvolved)};
            // All columns are fetched only so the rows can be counted; one or more matching pairs
            // gives true.
            cursor = mDb.query("CHAT", null, where, whereArgs, null, null, null);
            if (cursor.getCount() > 0) {
                exist = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return exist;
    }

    /**
     * Used by insertAllChat to choose between update and insert; true when at least one CHAT row
     * has this _id.
     */
    public boolean existsChatRelation(String chatId) {
        boolean exist = false;
        Cursor cursor = null;
        if (mDb.isOpen()) {
            String where = ("_id = ?");
            cursor = mDb.query("CHAT", null, where, new String[]{String.valueOf(chatId)}, null, null, null);
            if (cursor.getCount() > 0) {
                exist = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return exist;
    }

    /**
     * Update Chat object
     */
    public boolean updateChat(ChatDBMapper chatMapper) {
        // Rewrites every column that asValues supplies on the row with the mapper's id; true when
        // at least one row was affected.
        String where = ("_id = ?");
        ContentValues values = chatMapper.asValues();
        int isUpdate = mDb.update("CHAT", values, where, new String[]{String.valueOf(chatMapper.getId())});
        return (isUpdate > 0);
    }

    /**
     * Update chat and turn accept to true
     */
    public boolean updateChatForAcceptedRequest(String chatId) {
        String where = ("_id = ?");
        ContentValues values = new ContentValues();
        // Setting both flags in one update leaves the row accepted and not declined, whatever it
        // held before; false when no row has chatId.
        values.put("accepted", true);
        values.put("declined", false);
        int isUpdate = mDb.update("CHAT", values, where, new String[]{String.valueOf(chatId)});
        return (isUpdate > 0);
    }

    /**
     * Change seen status of Chat
     */
    public boolean updateSeenStatusOfChat(String chatId, boolean seen) {
        String where = ("_id = ?");
        ContentValues values = new ContentValues();
        // The boolean is stored through ContentValues, which SQLite keeps as 1 or 0.
        values.put("seen", seen);
        int isUpdate = mDb.update("CHAT", values, where, new String[]{String.valueOf(chatId)});
        return (isUpdate > 0);
    }

    /**
     * True only when a stored copy was read and differs from the incoming one, so what counts as a
     * change is whatever ChatDBMapper.equals compares.
     */
    private boolean hasChatRelationChanged(ChatDBMapper newChatMapper) {
        ChatDBMapper oldChatMapper = getChatById(newChatMapper.getId());
        return oldChatMapper != null && !oldChatMapper.equals(newChatMapper);
    }


}
