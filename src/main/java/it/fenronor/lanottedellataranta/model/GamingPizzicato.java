package it.fenronor.lanottedellataranta.model;

import com.google.gson.annotations.Expose;

/**
 * Gson model of one pinch event. GamingDBMapper copies pincher and userPinched into the current
 * and involved user fields, in an order that depends on direction.
 */
public class GamingPizzicato{
	
	@Expose
	private String pincher;
	@Expose
	private String userPinched;
	@Expose
	private String id;
	/**
	 * Boxed Long, so it stays null when the JSON has no timestamp. GamingDBMapper copies it as is.
	 */
	@Expose
	private Long timestamp;

	/**
	 * @return the timestamp
	 */
	public Long getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * 
	 * @return
	 *     The pincher
	 */
	public String getPincher() {
		return pincher;
	}
	
	/**
	 * 
	 * @param pincher
	 *     The pincher
	 */
	public void setPincher(String pincher) {
		this.pincher = pincher;
	}
	
	/**
	 * 
	 * @return
	 *     The userPinched
	 */
	public String getUserPinched() {
		return userPinched;
	}
	
	/**
	 * 
	 * @param userPinched
	 *     The userPinched
	 */
	public void setUserPinched(String userPinched) {
		this.userPinched = userPinched;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	
}
