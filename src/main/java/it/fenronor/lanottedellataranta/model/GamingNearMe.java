package it.fenronor.lanottedellataranta.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of one player near the current user: username and last position [latitude, longitude].
 * Two entries are equal when they name the same user.
 */
public class GamingNearMe implements Serializable {

	@Expose
	private String username;
	@Expose
	private List<Double> location;

	public String getUsername() {
		return username;
	}

	public List<Double> getLocation() {
		return location;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof GamingNearMe && username != null && username.equals(((GamingNearMe) other).getUsername());
	}

	@Override
	public int hashCode() {
		return username == null ? 0 : username.hashCode();
	}

}
