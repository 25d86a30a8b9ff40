/*
 * Pairs a POI id with a float vote for Gson, which maps poiId to the JSON key "poiid".
 */
package it.fenronor.lanottedellataranta.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserPoiRating {

	@Expose
    @SerializedName("poiid")
	private int poiId;
	@Expose
	private float vote;

	public UserPoiRating() {}
	
	public UserPoiRating(int poiId, float vote) {
		this.poiId = poiId;
		this.vote = vote;
	}

    /**
     * Stores only poiId; vote keeps its default of 0.
     */
    public UserPoiRating(String username, int poiId) {
        this.poiId = poiId;
    }

    public int getPoiId() {
		return poiId;
	}

	public void setPoiId(int poiId) {
		this.poiId = poiId;
	}

	public float getVote() {
		return vote;
	}

	public void setVote(float vote) {
		this.vote = vote;
	}

}
