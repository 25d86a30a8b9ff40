package it.fenronor.lanottedellataranta.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DSSTour {

	/**
	 * JSON key is "id". Renaming the field keeps the wire name.
	 */
	@SerializedName("id")
	@Expose
	private Integer idTour;
	/**
	 * JSON key is the lowercase "tourname", while the accessors are named TourName.
	 */
	@Expose
	private String tourname;
	/**
	 * Starts empty, so a tour without poiid gives an empty list.
	 */
	@Expose
	private List<Integer> poiid = new ArrayList<>();

	/**
	 * 
	 * @return The tourname
	 */
	public String getTourName() {
		return tourname;
	}

	/**
	 * 
	 * @param tourname
	 *            The tourname
	 */
	public void setTourName(String tourname) {
		this.tourname = tourname;
	}

	/**
	 * 
	 * @return The poiid
	 */
	public List<Integer> getPoiid() {
		return poiid;
	}

	/**
	 * 
	 * @param poiid
	 *            The poiid
	 */
	public void setPoiid(List<Integer> poiid) {
		this.poiid = poiid;
	}

	/**
	 * 
	 * @return The idTour
	 */
	public Integer getIdTour() {
		return idTour;
	}

	/**
	 * 
	 * @param idTour
	 *            The idTour
	 */
	public void setIdTour(Integer idTour) {
		this.idTour = idTour;
	}

}
