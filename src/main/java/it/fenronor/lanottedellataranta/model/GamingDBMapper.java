package it.fenronor.lanottedellataranta.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * mapper to store pinch relations in memory of app: it is required both have parse
 * than android sqlite db
 * 
 */
public class GamingDBMapper {

	private String id;
	private Long timestamp;
	private String userInvolved;
	private String currentUser;
	private Boolean seen;
	private Boolean inbound;


	public GamingDBMapper() {
	}

	public GamingDBMapper(String id, Long timestamp, String userInvolved, String currentUser, Boolean seen, Boolean inbound) {
		this.id = id;
		this.timestamp = timestamp;
		this.userInvolved = userInvolved;
		this.currentUser = currentUser;
		this.seen = seen;
		this.inbound = inbound;
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public Long getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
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
		// Keys must match those read in fromCursor. Booleans go in as Boolean and are read back as
		// 1 for true.
		values.put("_id", id);
		values.put("timestamp", timestamp);
		values.put("user_involved", userInvolved);
		values.put("current_user", currentUser);
		values.put("seen", seen);
		values.put("inbound", inbound);
		return values;
	}
	
	/**
	 * Get the mapper from cursor of db
	 * @param cursor The cursor positioned on the row to read
	 * @return The mapper, or null if the row has no id
	 */
	public static GamingDBMapper fromCursor(Cursor cursor) {
		// A null _id gives null, not a mapper, so callers must check for null.
		if (!cursor.isNull(cursor.getColumnIndex("_id"))) {
			String id = cursor.getString(cursor.getColumnIndex("_id"));
			Long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
			String userInvolved = cursor.getString(cursor.getColumnIndex("user_involved"));
			String currentUser = cursor.getString(cursor.getColumnIndex("current_user"));
			// Only a stored 1 reads back as true. Every other value gives false.
			Boolean seen = cursor.getInt(cursor.getColumnIndex("seen")) == 1;
			Boolean inbound = cursor.getInt(cursor.getColumnIndex("inbound")) == 1;
			return new GamingDBMapper(id, timestamp, userInvolved, currentUser,seen,inbound);
		} else {
			return null;
		}
	}
	
	/**
	 * Map the pinch event in model db object
	 * 
	 * @param parseObject The pinch event received from the server
	 * @return The mapped pinch event in the model
	 */
	public static GamingDBMapper mapperPizzicato(GamingPizzicato parseObject) {

		// The pincher becomes the current user and the pinched user the one involved. This is
		// stored as outbound and unseen.
		GamingDBMapper gamingForCurrentPizzicato = new GamingDBMapper();
		gamingForCurrentPizzicato.setId(parseObject.getId());
		gamingForCurrentPizzicato.setTimestamp(parseObject.getTimestamp());
		//pizzicato is the outbound action
		gamingForCurrentPizzicato.setCurrentUser(parseObject.getPincher());
		gamingForCurrentPizzicato.setUserInvolved(parseObject.getUserPinched());
		gamingForCurrentPizzicato.setInbound(false);
		gamingForCurrentPizzicato.setSeen(false);
		return gamingForCurrentPizzicato;
	}
	
	/**
	 * Mirror of mapperPizzicato: the pinched user becomes the current user and the pincher the one
	 * involved. This is stored as inbound and unseen. Both methods copy the server id unchanged,
	 * so one event mapped both ways gives two objects with the same _id.
	 */
	public static GamingDBMapper mapperPizzicatoDa(GamingPizzicato parseObject) {
		GamingDBMapper gamingForCurrentPizzicatoDa = new GamingDBMapper();
		gamingForCurrentPizzicatoDa.setId(parseObject.getId());
		gamingForCurrentPizzicatoDa.setTimestamp(parseObject.getTimestamp());
		//pizzicato_da is the inbound action
		gamingForCurrentPizzicatoDa.setCurrentUser(parseObject.getUserPinched());
		gamingForCurrentPizzicatoDa.setUserInvolved(parseObject.getPincher());
		gamingForCurrentPizzicatoDa.setInbound(true);
		gamingForCurrentPizzicatoDa.setSeen(false);
		return gamingForCurrentPizzicatoDa;
	}

}
