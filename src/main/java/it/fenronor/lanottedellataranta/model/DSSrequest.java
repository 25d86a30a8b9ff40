package it.fenronor.lanottedellataranta.model;

import com.google.gson.annotations.Expose;

/**
 * Values are sent as plain strings. This class doesn't check the format of the date or the
 * interval.
 */
public class DSSrequest {

	@Expose
	private String city;
	@Expose
	private String dateOfVisit;
	@Expose
	private String intervallOfVisit;
	
	/**
	 * 
	 * @return
	 *     The city
	 */
	public String getCity() {
		return city;
	}
	
	/**
	 * 
	 * @param city
	 *     The city
	 */
	public void setCity(String city) {
		this.city = city;
	}
	
	/**
	 * 
	 * @return
	 *     The dateOfVisit
	 */
	public String getDateOfVisit() {
		return dateOfVisit;
	}
	
	/**
	 * 
	 * @param dateOfVisit
	 *     The dateOfVisit
	 */
	public void setDateOfVisit(String dateOfVisit) {
		this.dateOfVisit = dateOfVisit;
	}
	
	/**
	 * 
	 * @return
	 *     The intervallOfVisit
	 */
	public String getIntervallOfVisit() {
		return intervallOfVisit;
	}
	
	/**
	 * 
	 * @param intervallOfVisit
	 *     The intervallOfVisit
	 */
	public void setIntervallOfVisit(String intervallOfVisit) {
		this.intervallOfVisit = intervallOfVisit;
	}
	
}
