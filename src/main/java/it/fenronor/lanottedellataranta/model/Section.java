/*
 * Holds one titled text section of a point of interest, in Italian and English, linked to its POI
 * through poi_id. It moves between Gson JSON, a SQLite row through asValues and the static
 * fromCursor, which share the same column names, and display text through the getLocalized
 * methods. Each with* method changes this object and returns it for chaining.
 */
package it.fenronor.lanottedellataranta.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class Section {

    @Expose
    private int id;
    @Expose
    @SerializedName("title_it")
    private String titleIt;
    @Expose
    @SerializedName("title_en")
    private String titleEn;
    @Expose
    @SerializedName("description_it")
    private String descriptionIt;
    @Expose
    @SerializedName("description_en")
    private String descriptionEn;
    @Expose
    @SerializedName("copyright_it")
    private String copyrightIt;
    @Expose
    @SerializedName("copyright_en")
    private String copyrightEn;
    /**
     * Holds the id of the Poi this section belongs to; Gson maps it to the JSON key poi_id, and
     * asValues stores it under a column of the same name.
     */
    @Expose
    @SerializedName("poi_id")
    private int poi_id;

    /**
     *No args constructor for use in serialization
     * 
     */
    public Section() {
    }

    /**
     * 
     * @param poi_id
     * @param copyrightIt
     * @param copyrightEn
     * @param titleIt
     * @param id
     * @param descriptionIt
     * @param descriptionEn
     * @param titleEn
     */
    public Section(int id, String titleIt, String titleEn, String descriptionIt, String descriptionEn, String copyrightIt, String copyrightEn, int poi_id) {
        this.id = id;
        this.titleIt = titleIt;
        this.titleEn = titleEn;
        this.descriptionIt = descriptionIt;
        this.descriptionEn = descriptionEn;
        this.copyrightIt = copyrightIt;
        this.copyrightEn = copyrightEn;
        this.poi_id = poi_id;
    }

    /**
     * 
     * @return
     *     The id
     */
    public int getId() {
        return id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(int id) {
        this.id = id;
    }

    public Section withId(int id) {
        this.id = id;
        return this;
    }

    /**
     * 
     * @return
     *     The titleIt
     */
    public String getTitleIt() {
        return titleIt;
    }

    /**
     * 
     * @param titleIt
     *     The title_it
     */
    public void setTitleIt(String titleIt) {
        this.titleIt = titleIt;
    }

    public Section withTitleIt(String titleIt) {
        this.titleIt = titleIt;
        return this;
    }

    /**
     * 
     * @return
     *     The titleEn
     */
    public String getTitleEn() {
        return titleEn;
    }

    /**
     * 
     * @param titleEn
     *     The title_en
     */
    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public Section withTitleEn(String titleEn) {
        this.titleEn = titleEn;
        return this;
    }

    /**
     * 
     * @return
     *     The descriptionIt
     */
    public String getDescriptionIt() {
        return descriptionIt;
    }

    /**
     * 
     * @param descriptionIt
     *     The description_it
     */
    public void setDescriptionIt(String descriptionIt) {
        this.descriptionIt = descriptionIt;
    }

    public Section withDescriptionIt(String descriptionIt) {
        this.descriptionIt = descriptionIt;
        return this;
    }

    /**
     * 
     * @return
     *     The descriptionEn
     */
    public String getDescriptionEn() {
        return descriptionEn;
    }

    /**
     * 
     * @param descriptionEn
     *     The description_en
     */
    public void setDescriptionEn(String descriptionEn) {
        this.descriptionEn = descriptionEn;
    }

    public Section withDescriptionEn(String descriptionEn) {
        this.descriptionEn = descriptionEn;
        return this;
    }

    /**
     * 
     * @return
     *     The copyrightIt
     */
    public String getCopyrightIt() {
        return copyrightIt;
    }

    /**
     * 
     * @param copyrightIt
     *     The copyright_it
     */
    public void setCopyrightIt(String copyrightIt) {
        this.copyrightIt = copyrightIt;
    }

    public Section withCopyrightIt(String copyrightIt) {
        this.copyrightIt = copyrightIt;
        return this;
    }

    /**
     * 
     * @return
     *     The copyrightEn
     */
    public String getCopyrightEn() {
        return copyrightEn;
    }

    /**
     * 
     * @param copyrightEn
     *     The copyright_en
     */
    public void setCopyrightEn(String copyrightEn) {
        this.copyrightEn = copyrightEn;
    }

    public Section withCopyrightEn(String copyrightEn) {
        this.copyrightEn = copyrightEn;
        return this;
    }

    /**
     * 
     * @return
     *     The poi_id
     */
    public int getPoiId() {
        return poi_id;
    }

    /**
     * 
     * @param poi_id
     *     The poi_id
     */
    public void setPoiId(int poi_id) {
        this.poi_id = poi_id;
    }

    /**
     * Picks the Italian title when the English one is null or empty, and otherwise picks by
     * locale: with titleIt "Castello" and titleEn "Castle", Locale.ITALY gives "Castello" and
     * Locale.US gives "Castle"; with titleEn "" both give "Castello". The Italian value is
     * returned as is, even when null.
     */
    public String getLocalizedTitle(Locale locale){
        if(getTitleEn() != null && !getTitleEn().isEmpty()){
            // equals compares language and country, so only it_IT matches; plain Italian with no
            // country, or Italian for Switzerland, gets the English text.
            if(locale.equals(Locale.ITALY)){
                return getTitleIt();
            }else{
                return getTitleEn();
            }
        }else {
            return getTitleIt();
        }
    }

    /**
     * Applies the same rule as getLocalizedTitle to the two descriptions.
     */
    public String getLocalizedDescription(Locale locale){
        if(getDescriptionEn() != null && !getDescriptionEn().isEmpty()){
            if(locale.equals(Locale.ITALY)){
                return getDescriptionIt();
            }else{
                return getDescriptionEn();
            }
        }else {
            return getDescriptionIt();
        }
    }

    public String getLocalizedCopyright(Locale locale){
        if(getCopyrightEn() != null && !getCopyrightEn().isEmpty()){
            if(locale.equals(Locale.ITALY)){
                return getCopyrightIt();
            }else{
                return getCopyrightEn();
            }
        }else {
            return getCopyrightIt();
        }
    }

    public Section withPoiId(int poi_id) {
        this.poi_id = poi_id;
        return this;
    }

    /**
     * Writes the keys fromCursor reads back, with id under _id and the owning POI under poi_id, so
     * a stored section keeps its link to its POI.
     */
    public ContentValues asValues() {
        ContentValues out = new ContentValues();

        out.put("_id", this.getId());
        out.put("title_it", this.getTitleIt());
        out.put("title_en", this.getTitleEn());
        out.put("description_it", this.getDescriptionIt());
        out.put("description_en", this.getDescriptionEn());
        out.put("copyright_it", this.getCopyrightIt());
        out.put("copyright_en", this.getCopyrightEn());
        out.put("poi_id", this.getPoiId());
        
        return out;
    }

    /**
     * Unlike Poi.fromCursor this method is static; it reads the current row without moving the
     * cursor and returns null when _id is null, so callers must check the result.
     */
    public static Section fromCursor(Cursor myCursor) {

        Section out = null;

        if(!myCursor.isNull(myCursor.getColumnIndex("_id"))) {
            int id = myCursor.getInt(myCursor.getColumnIndex("_id"));
            String title_it = myCursor.getString(myCursor.getColumnIndex("title_it"));
            String title_en = myCursor.getString(myCursor.getColumnIndex("title_en"));
            String description_it = myCursor.getString(myCursor.getColumnIndex("description_it"));
            String description_en = myCursor.getString(myCursor.getColumnIndex("description_en"));
            String copyright_it = myCursor.getString(myCursor.getColumnIndex("copyright_it"));
            String copyright_en = myCursor.getString(myCursor.getColumnIndex("copyright_en"));
            int poi_id = myCursor.getInt(myCursor.getColumnIndex("poi_id"));

            out = new Section(id, title_it, title_en, description_it, description_en,
                    copyright_it, copyright_en, poi_id);
        }

        return out;
    }

}
