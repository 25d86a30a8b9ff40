package it.fenronor.lanottedellataranta.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson model. Java serialization of an instance also needs its fields to be Serializable, which
 * the Integer lists and strings are.
 */
public class DSSresponse implements Serializable{
    
	@Expose
	private List<Integer> pois = new ArrayList<Integer>();
	@Expose
	private String suggestedCity;
	@Expose
	private String stringPaese;
	@Expose
	private String stringPaeseData;
	/**
	 * JSON key is "isGuida". When the key is absent it stays false, the primitive default.
	 */
	@Expose
	private boolean isGuida;
	/**
	 * Both lists start empty, so a response missing either key gives an empty list.
	 */
	@Expose
	private List<Integer> poistwin = new ArrayList<Integer>();
	
	
	/**
	 * 
	 * @return
	 *     The pois
	 */
	public List<Integer> getPois() {
		return pois;
	}
	
	/**
	 * 
	 * @param pois
	 *     The pois
	 */
	public void setPois(List<Integer> pois) {
		this.pois = pois;
	}
	
	/**
	 * 
	 * @return
	 *     The suggestedCity
	 */
	public String getSuggestedCity() {
		return suggestedCity;
	}
	
	/**
	 * 
	 * @param suggestedCity
	 *     The suggestedCity
	 */
	public void setSuggestedCity(String suggestedCity) {
		this.suggestedCity = suggestedCity;
	}
	
	/**
	 * 
	 * @return
	 *     The poistwin
	 */
	public List<Integer> getPoistwin() {
		return poistwin;
	}
	
	/**
	 * 
	 * @param poistwin
	 *     The poistwin
	 */
	public void setPoistwin(List<Integer> poistwin) {
		this.poistwin = poistwin;
	}

	/**
	 * @return the stringPaeseData
	 */
	public String getStringPaeseData() {
		return stringPaeseData;
	}

	/**
	 * @param stringPaeseData the stringPaeseData to set
	 */
	public void setStringPaeseData(String stringPaeseData) {
		this.stringPaeseData = stringPaeseData;
	}

	
	/**
	 * @return the isGuida flag
	 */
	public boolean isGuida() {
		return isGuida;
	}

	/**
	 * @param isGuida the isGuida flag to set
	 */
	public void setIsGuida(boolean isGuida) {
		this.isGuida = isGuida;
	}
	
	/**
	 * @return the stringPaese
	 */
	public String getStringPaese() {
		return stringPaese;
	}

	/**
	 * @param stringPaese the stringPaese to set
	 */
	public void setStringPaese(String stringPaese) {
		this.stringPaese = stringPaese;
	}

}
