package it.fenronor.lanottedellataranta.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Concorso implements Serializable{
	
	@Expose
	private List<Ranking> dailyRanking = new ArrayList<>();
	@Expose
	private List<Ranking> overallRanking = new ArrayList<>();
	@Expose
	private ScoreDetails dailyScoreDetails;
	@Expose
	private ScoreDetails overallScoreDetails;
	@Expose
	private UserDetails userDetails;
	@Expose
	private IntervalAnalyzed intervalAnalyzed;
	
	
	/**
	 * 
	 * @return
	 *     The dailyRanking
	 */
	public List<Ranking> getDailyRanking() {
		// Returns the stored list itself, so changes made by the caller change this object.
		return dailyRanking;
	}
	
	/**
	 * 
	 * @param dailyRanking
	 *     The dailyRanking
	 */
	public void setDailyRanking(List<Ranking> dailyRanking) {
		// Stores the given list as is, including null.
		this.dailyRanking = dailyRanking;
	}
	
	/**
	 * 
	 * @return
	 *     The overallRanking
	 */
	public List<Ranking> getOverallRanking() {
		return overallRanking;
	}
	
	/**
	 * 
	 * @param overallRanking
	 *     The overallRanking
	 */
	public void setOverallRanking(List<Ranking> overallRanking) {
		this.overallRanking = overallRanking;
	}
	
	/**
	 * 
	 * @return
	 *     The dailyScoreDetails
	 */
	public ScoreDetails getDailyScoreDetails() {
		return dailyScoreDetails;
	}
	
	/**
	 * 
	 * @param dailyScoreDetails
	 *     The dailyScoreDetails
	 */
	public void setDailyScoreDetails(ScoreDetails dailyScoreDetails) {
		this.dailyScoreDetails = dailyScoreDetails;
	}
	
	/**
	 * 
	 * @return
	 *     The overallScoreDetails
	 */
	public ScoreDetails getOverallScoreDetails() {
		return overallScoreDetails;
	}
	
	/**
	 * 
	 * @param overallScoreDetails
	 *     The overallScoreDetails
	 */
	public void setOverallScoreDetails(ScoreDetails overallScoreDetails) {
		this.overallScoreDetails = overallScoreDetails;
	}
	
	/**
	 * 
	 * @return
	 *     The userDetails
	 */
	public UserDetails getUserDetails() {
		return userDetails;
	}
	
	/**
	 * 
	 * @param userDetails
	 *     The userDetails
	 */
	public void setUserDetails(UserDetails userDetails) {
		this.userDetails = userDetails;
	}
	
	/**
	 * 
	 * @return
	 *     The intervalAnalyzed
	 */
	public IntervalAnalyzed getIntervalAnalyzed() {
		return intervalAnalyzed;
	}
	
	/**
	 * 
	 * @param intervalAnalyzed
	 *     The intervalAnalyzed
	 */
	public void setIntervalAnalyzed(IntervalAnalyzed intervalAnalyzed) {
		this.intervalAnalyzed = intervalAnalyzed;
	}

	/**
	 * The period the score was computed on; endInterval is in epoch seconds.
	 */
	public static class IntervalAnalyzed implements Serializable {

		@Expose
		private int endInterval;

		public int getEndInterval() {
			return endInterval;
		}
	}
}
