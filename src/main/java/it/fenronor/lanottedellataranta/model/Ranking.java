package it.fenronor.lanottedellataranta.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One row of a contest ranking: a username and its score.
 */
public class Ranking implements Serializable {

	@Expose
	private String username;
	@Expose
	private int score;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getScore() {
		return score;
	}
}
