package it.fenronor.lanottedellataranta.model;

import com.google.gson.annotations.Expose;

public class Risultati {

	@Expose
	private String name;
	@Expose
	private int score;
	@Expose
	private boolean isSbloccato;
	@Expose
	private int dailyReplacement;
	@Expose
	private int overallReplacement;
	@Expose
	private int dateReplacement;

	/**
	 * 
	 * @return The name
	 */
	public String getName() {
		return name;
	}

	/**
	 * 
	 * @param name
	 *            The name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 
	 * @return The score
	 */
	public int getScore() {
		return score;
	}

	/**
	 * 
	 * @param score
	 *            The score
	 */
	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * 
	 * @return the sbloccato
	 */
	public boolean isSbloccato() {
		return isSbloccato;
	}

	/**
	 * @param isSbloccato
	 *            the isSbloccato to set
	 */
	public void setIsSbloccato(boolean isSbloccato) {
		this.isSbloccato = isSbloccato;
	}

	/**
	 * @return the DailyReplacement
	 */
	public int getDailyReplacement() {
		return dailyReplacement;
	}

	/**
	 * @param dailyReplacement
	 *            the dailyReplacement to set
	 */
	public void setDailyReplacement(int dailyReplacement) {
		this.dailyReplacement = dailyReplacement;
	}

	/**
	 * @return the OverallReplacement
	 */
	public int getOverallReplacement() {
		return overallReplacement;
	}

	/**
	 * @param overallReplacement
	 *            the overallReplacement to set
	 */
	public void setOverallReplacement(int overallReplacement) {
		this.overallReplacement = overallReplacement;
	}

	/**
	 * @return the DateReplacement
	 */
	public int getDateReplacement() {
		return dateReplacement;
	}

	/**
	 * @param dateReplacement
	 *            the dateReplacement to set
	 */
	public void setDateReplacement(int dateReplacement) {
		this.dateReplacement = dateReplacement;
	}

}
