/*
 * Carries one region between JSON, where the centre fields use snake_case names, a ContentValues
 * row for the database, and a Cursor row read back. The with setters return the same instance, so
 * fromCursor builds a region in one chain, and asValues writes the same column names that
 * fromCursor reads.
 */
package it.fenronor.lanottedellataranta.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

/**
 * A circular area (centre and radius in metres) grouping POIs.
 */
public class Region {

    private int id;
    private String name;
    @SerializedName("lat_centre")
    private double latCentre;
    @SerializedName("lng_centre")
    private double lngCentre;
    /**
     * Radius is a double, so fractional metres survive both the JSON and the database round trip.
     */
    private double radius;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLatCentre() {
        return latCentre;
    }

    public double getLngCentre() {
        return lngCentre;
    }

    public double getRadius() {
        return radius;
    }

    public Region withId(int id) {
        this.id = id;
        return this;
    }

    public Region withName(String name) {
        this.name = name;
        return this;
    }

    public Region withLatCentre(double latCentre) {
        this.latCentre = latCentre;
        return this;
    }

    public Region withLngCentre(double lngCentre) {
        this.lngCentre = lngCentre;
        return this;
    }

    public Region withRadius(double radius) {
        this.radius = radius;
        return this;
    }

    public ContentValues asValues() {
        ContentValues out = new ContentValues();
        out.put("_id", id);
        out.put("name", name);
        out.put("lat_centre", latCentre);
        out.put("lng_centre", lngCentre);
        out.put("radius", radius);
        return out;
    }

    /**
     * Null when the row's _id is NULL.
     */
    public static Region fromCursor(Cursor c) {
        // A NULL _id yields null rather than a region with id 0, so callers must check.
        if (c.isNull(c.getColumnIndex("_id"))) {
            return null;
        }
        // Every column must be present in the cursor; getColumnIndex gives -1 for a missing one
        // and the read fails.
        return new Region().withId(c.getInt(c.getColumnIndex("_id")))
                .withName(c.getString(c.getColumnIndex("name")))
                .withLatCentre(c.getDouble(c.getColumnIndex("lat_centre")))
                .withLngCentre(c.getDouble(c.getColumnIndex("lng_centre")))
                .withRadius(c.getDouble(c.getColumnIndex("radius")));
    }
}
