/*
 * Holds one chat relation as seen from the local user and converts it between three shapes: a
 * GamingChat from the server (mapperChatRelation), a ContentValues row for SQLite (asValues), and
 * back from a Cursor row (fromCursor). The column names written by asValues and read by fromCursor
 * must stay identical, with _id as the row key. A row whose _id is null reads back as null rather
 * than as a mapper. equals looks only at id, accepted and declined, so mappers that differ only in
 * timestamps, users, seen or inbound count as equal.
 */
package it.fenronor.lanottedellataranta.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * mapper to store chat relations in memory of app: it is required both have parse
 * than android sqlite db
 * 
 */
public class ChatDBMapper {

	private String id;
	private Long timestampCreate;
	private Long timestampUpdate;
	private String userInvolved;
	private String currentUser;
	/**
	 * Boxed flags may be null until set; fromCursor always fills them with true or false.
	 */
	private Boolean accepted, declined;
	private Boolean seen;
	private Boolean inbound;


	public ChatDBMapper() {
	}
	

	public ChatDBMapper(String id, Long timestampCreate, Long timestampUpdate, String userInvolved, String currentUser,
			Boolean accepted, Boolean declined, Boolean seen, Boolean inbound) {
		this.id = id;
		this.timestampCreate = timestampCreate;
		this.timestampUpdate = timestampUpdate;
		this.userInvolved = userInvolved;
		this.currentUser = currentUser;
		this.accepted = accepted;
		this.declined = declined;
		this.seen = seen;
		this.inbound = inbound;
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public Long getTimestampCreate() {
		return timestampCreate;
	}
	
	public void setTimestampCreate(Long timestamp) {
		this.timestampCreate = timestamp;
	}
	
	public Long getTimestampUpdate() {
		return timestampUpdate;
	}
	
	public void setTimestampUpdate(Long timestampUpdate) {
		this.timestampUpdate = timestampUpdate;
	}
	
	public String getUserInvolved() {
		return userInvolved;
	}
	
	public void setUserInvolved(String userInvolved) {
		this.userInvolved = userInvolved;
	}
	
	public String getCurrentUser() {
		return currentUser;
	}
	
	public void setCurrentUser(String currentUser) {
		this.currentUser = currentUser;
	}
	
	public Boolean getAccepted() {
		return accepted;
	}
	
	public void setAccepted(Boolean accepted) {
		this.accepted = accepted;
	}
	
	public Boolean getDeclined() {
		return declined;
	}
	
	public void setDeclined(Boolean declined) {
		this.declined = declined;
	}

	
	public Boolean getSeen() {
		return seen;
	}
	
	public void setSeen(Boolean seen) {
		this.seen = seen;
	}
	
	
	public Boolean getInbound() {
		return inbound;
	}
	
	public void setInbound(Boolean inbound) {
		this.inbound = inbound;
	}

	
	/**
	 * transform the mapper as ContentValues
	 * @return The Values
	 */
	public ContentValues asValues() {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("timestamp_create", timestampCreate);
		values.put("timestamp_update", timestampUpdate);
		values.put("user_involved", userInvolved);
		values.put("current_user", currentUser);
		values.put("accepted", accepted);
		values.put("declined", declined);
		values.put("seen", seen);
		values.put("inbound", inbound);
		return values;
	}
	
	/**
	 * Get the mapper from cursor of db
	 * @param cursor The cursor positioned on the row to read
	 * @return The mapper, or null if the row has no id
	 */
	public static ChatDBMapper fromCursor(Cursor cursor) {
		// A null _id marks a row that cannot be mapped, so callers must handle a null result.
		if (!cursor.isNull(cursor.getColumnIndex("_id"))) {
			String id = cursor.getString(cursor.getColumnIndex("_id"));
			Long timestampCreate = cursor.getLong(cursor.getColumnIndex("timestamp_create"));
			Long timestampUpdate = cursor.getLong(cursor.getColumnIndex("timestamp_update"));
			String userInvolved = cursor.getString(cursor.getColumnIndex("user_involved"));
			String currentUser = cursor.getString(cursor.getColumnIndex("current_user"));
			// ContentValues stores a Boolean in SQLite as 1 or 0, so the value is read back as an
			// int and only 1 becomes true.
			Boolean accepted = cursor.getInt(cursor.getColumnIndex("accepted")) == 1;
			Boolean declined = cursor.getInt(cursor.getColumnIndex("declined")) == 1;
			Boolean seen = cursor.getInt(cursor.getColumnIndex("seen")) == 1;
			Boolean inbound = cursor.getInt(cursor.getColumnIndex("inbound")) == 1;
			return new ChatDBMapper(id, timestampCreate, timestampUpdate, userInvolved, currentUser,accepted,declined,seen,inbound);
		} else {
			return null;
		}
	}
	
	/**
	 * Map the chat relation in model db object
	 * 
	 * @param parseObject The chat relation received from the server
	 * @param currentUserId The current user
	 * @return The mapped chat relation in the model
	 */
	public static ChatDBMapper mapperChatRelation(GamingChat parseObject, String currentUserId) {

		ChatDBMapper chatForCurrentRelation = new ChatDBMapper();
		chatForCurrentRelation.setId(parseObject.getId());
		chatForCurrentRelation.setTimestampCreate(parseObject.getInviteTimeStamp());
		// The update timestamp is taken from the accept time, not from a separate update field.
		chatForCurrentRelation.setTimestampUpdate(parseObject.getAcceptTimeStamp());
		chatForCurrentRelation.setAccepted(parseObject.getAccepted());
		chatForCurrentRelation.setDeclined(parseObject.getDeclined());
		// A relation freshly mapped from the server always starts unseen.
		chatForCurrentRelation.setSeen(false);
		//user source is the current so it's outbound action
		if (parseObject.getUserSource().equals(currentUserId)) {
			chatForCurrentRelation.setCurrentUser(parseObject.getUserSource());
			chatForCurrentRelation.setUserInvolved(parseObject.getUserDestination());
			chatForCurrentRelation.setInbound(false);
		} else {
			chatForCurrentRelation.setCurrentUser(parseObject.getUserDestination());
			chatForCurrentRelation.setUserInvolved(parseObject.getUserSource());
			chatForCurrentRelation.setInbound(true);
		}
		return chatForCurrentRelation;
	}
	
	@Override
	public boolean equals(Object other) {
		// Checks run as null, then type, then identity; past them the fields are compared by
		// value, and a null id or flag on the other object throws NullPointerException.
		if (other == null) {
			return false;
		}
		if (!(other instanceof ChatDBMapper)) {
			return false;
		}
		if (this == other) {
			return true;
		}
		//so here they are different objects
		return ((ChatDBMapper) other).getId().equals(this.getId()) &&
				((ChatDBMapper) other).getAccepted().equals(this.getAccepted()) &&
				((ChatDBMapper) other).getDeclined().equals(this.getDeclined());
	}

}
