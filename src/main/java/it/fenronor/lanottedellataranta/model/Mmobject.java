/*
 * Maps one media row between three forms: JSON with snake_case id fields, a ContentValues for a
 * database write, and a Cursor row read back. The with methods set one field and return the same
 * instance, so a row is built by chaining them, as fromCursor does.
 */
package it.fenronor.lanottedellataranta.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

/**
 * A media object of a POI: type 0 is an image (url is its file name), others are videos. A
 * section_id above 0 ties it to one section of the POI.
 */
public class Mmobject {

    private int id;
    private String url;
    private int type;
    private String copyright;
    @SerializedName("poi_id")
    private int poiId;
    @SerializedName("section_id")
    private int sectionId;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public String getCopyright() {
        return copyright;
    }

    public int getPoiId() {
        return poiId;
    }

    /**
     * Plain setter beside withPoiId; both assign the same field, but this one does not return the
     * instance.
     */
    public void setPoiId(int poiId) {
        this.poiId = poiId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public Mmobject withId(int id) {
        this.id = id;
        return this;
    }

    public Mmobject withUrl(String url) {
        this.url = url;
        return this;
    }

    public Mmobject withType(int type) {
        this.type = type;
        return this;
    }

    public Mmobject withCopyright(String copyright) {
        this.copyright = copyright;
        return this;
    }

    public Mmobject withPoiId(int poiId) {
        this.poiId = poiId;
        return this;
    }

    public Mmobject withSectionId(int sectionId) {
        this.sectionId = sectionId;
        return this;
    }

    public ContentValues asValues() {
        ContentValues out = new ContentValues();
        // These column names must match the ones fromCursor reads; the id goes in _id.
        out.put("_id", id);
        out.put("url", url);
        out.put("type", type);
        out.put("copyright", copyright);
        out.put("poi_id", poiId);
        out.put("section_id", sectionId);
        return out;
    }

    /**
     * Null when the row's _id is NULL.
     */
    public static Mmobject fromCursor(Cursor c) {
        // A NULL _id yields null instead of an object whose id would read as 0, so callers must
        // handle null.
        if (c.isNull(c.getColumnIndex("_id"))) {
            return null;
        }
        // getColumnIndex gives -1 for a missing column and the read then fails, so the cursor must
        // include all six columns.
        return new Mmobject().withId(c.getInt(c.getColumnIndex("_id")))
                .withUrl(c.getString(c.getColumnIndex("url")))
                .withType(c.getInt(c.getColumnIndex("type")))
                .withCopyright(c.getString(c.getColumnIndex("copyright")))
                .withPoiId(c.getInt(c.getColumnIndex("poi_id")))
                .withSectionId(c.getInt(c.getColumnIndex("section_id")));
    }
}
