/*
 * Read-only Gson model whose fields are all boxed types, so a field missing from the server's JSON
 * stays null instead of defaulting to 0 or false. The @Expose marks only matter when the Gson
 * instance is built to honour them.
 */
package it.fenronor.lanottedellataranta.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Gson model of one chat relation between two players, as the game's server sends it.
 */
public class GamingChat implements Serializable {

	@Expose
	private String id;
	@Expose
	private String userSource;
	@Expose
	private String userDestination;
	@Expose
	private Long inviteTimeStamp;
	@Expose
	private Long acceptTimeStamp;
	@Expose
	private Boolean accepted;
	@Expose
	private Boolean declined;

	public String getId() {
		return id;
	}

	public String getUserSource() {
		return userSource;
	}

	public String getUserDestination() {
		return userDestination;
	}

	public Long getInviteTimeStamp() {
		return inviteTimeStamp;
	}

	public Long getAcceptTimeStamp() {
		return acceptTimeStamp;
	}

	public Boolean getAccepted() {
		return accepted;
	}

	public Boolean getDeclined() {
		return declined;
	}

}
