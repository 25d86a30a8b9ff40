/*
 * Pairs a category id with the grade the user gave it, as one entry of the preferences list; the
 * id is read and written under the JSON key id.
 */
package it.fenronor.lanottedellataranta.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * UserDSSPreference: the grade given by the user to a category
 */
public class DSSPreference {
    
    @Expose
    @SerializedName("id")
    private int catetgoryId;
    @Expose
    private float grade;
    
    public DSSPreference(int id, float rating) {
    	this.catetgoryId = id;
		this.grade = rating;
	}
    
    public int getCatetgoryId() {
		return catetgoryId;
	}
    
    public void setCatetgoryId(int catetgoryId) {
		this.catetgoryId = catetgoryId;
	}
    
    public float getGrade() {
		return grade;
	}
    
    public void setGrade(float grade) {
		this.grade = grade;
	}
   
}
