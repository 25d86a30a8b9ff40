/*
 * Gson model of the nearMe list, which starts empty. Java serialization of a filled list also
 * needs GamingNearMe to be Serializable.
 */
package it.fenronor.lanottedellataranta.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GamingNearMeCollection implements Serializable{
    
	@Expose
	private List<GamingNearMe> nearMe = new ArrayList<>();

	
	/**
	 * 
	 * @return
	 *     The nearMe
	 */
	public List<GamingNearMe> getNearMe() {
		return nearMe;
	}
	
	/**
	 * 
	 * @param nearMe
	 *     The nearMe
	 */
	public void setNearMe(List<GamingNearMe> nearMe) {
		this.nearMe = nearMe;
	}
	
}
