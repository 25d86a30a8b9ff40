/*
 * Holds one user's profile summary as received through Gson: username, daily and overall scores,
 * their ranking placements, and unlocked badges. It has only plain getters and setters; nothing is
 * computed or checked here.
 */
package it.fenronor.lanottedellataranta.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class UserDetails {

	@Expose
	private String username;
	@Expose
	private int dailyScore;
	@Expose
	private int overallScore;
	@Expose
	private int dailyRankingPlacement;
	@Expose
	private int overallRankingPlacement;
	/**
	 * Kept as its own field: nothing here ties it to the size of unlockedBadge, so the two can
	 * differ if the source data disagrees.
	 */
	@Expose
	private int unlockedBadgeCount;
	/**
	 * Starts empty; getUnlockedBadge returns this list itself, so changes made through the result
	 * change this object, and setUnlockedBadge replaces the reference, null included.
	 */
	@Expose
	private List<Integer> unlockedBadge = new ArrayList<Integer>();

    /**
     * 
     * @return The username
     */
    public String getUsername() {
        return username;
    }

    /**
     * 
     * @param name
     *     The username
     */
    public void setUsername(String name) {
        this.username = name;
    }

    /**
     * 
     * @return The dailyScore
     */
    public int getDailyScore() {
        return dailyScore;
    }

    /**
     * 
     * @param score
     *     The dailyScore
     */
    public void setDailyScore(int score) {
        this.dailyScore = score;
    }
    
    
    /**
     * 
     * @return The overallScore
     */
    public int getOverallScore() {
        return overallScore;
    }

    /**
     * 
     * @param score
     *     The overallScore
     */
    public void setOverallScore(int score) {
        this.overallScore = score;
    }
    
    /**
     * 
     * @return The dailyRankingPlacement
     */
    public int getDailyRankingPlacement() {
        return dailyRankingPlacement;
    }

    /**
     * 
     * @param rankingPlacement
     *     The dailyRankingPlacement
     */
    public void setDailyRankingPlacement(int rankingPlacement) {
        this.dailyRankingPlacement = rankingPlacement;
    }
    

    /**
     * 
     * @return The overallRankingPlacement
     */
    public int getOverallRankingPlacement() {
        return overallRankingPlacement;
    }

    /**
     * 
     * @param rankingPlacement
     *     The overallRankingPlacement
     */
    public void setOverallRankingPlacement(int rankingPlacement) {
        this.overallRankingPlacement = rankingPlacement;
    }
    
    /**
     * 
     * @return The unlockedBadgeCount
     */
    public int getUnlockedBadgeCount() {
        return unlockedBadgeCount;
    }

    /**
     * 
     * @param unlockedBadgeCount
     *     The unlockedBadgeCount
     */
    public void setUnlockedBadgeCount(int unlockedBadgeCount) {
        this.unlockedBadgeCount = unlockedBadgeCount;
    }
    
    /**
     * 
     * @return The unlockedBadge
     */
    public List<Integer> getUnlockedBadge() {
        return unlockedBadge;
    }

    /**
     * 
     * @param unlockedBadge
     *     The unlockedBadge
     */
    public void setUnlockedBadge(List<Integer> unlockedBadge) {
        this.unlockedBadge = unlockedBadge;
    }
}
