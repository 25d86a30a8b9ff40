/*
 * Holds one point of interest with Italian and English texts, coordinates, display flags and a
 * rating, and moves it between three forms: Gson JSON through the @Expose and @SerializedName
 * fields, a SQLite row through asValues and fromCursor, and a map marker through getPosition.
 * asValues writes the same column names that fromCursor reads, so a Poi written and read back
 * keeps every scalar field. distance, section and mmobject pass through neither method. Each with*
 * setter changes this object and returns it, not a copy, so several calls can be chained on one
 * instance.
 */
package it.fenronor.lanottedellataranta.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing ClusterItem lets the maps utility clustering code group Poi markers by the position
 * getPosition returns.
 */
public class Poi implements ClusterItem {

	private double distance;

	/**
	 * Written under the column name _id by asValues; fromCursor treats a null _id as no row at
	 * all.
	 */
	@Expose
	private int id;
	@Expose
	private String title;
	@Expose
	@SerializedName("description_it")
	private String descriptionIt;
	@Expose
	@SerializedName("description_en")
	private String descriptionEn;
	@Expose
	@SerializedName("long_description_it")
	private String longDescriptionIt;
	@Expose
	@SerializedName("long_description_en")
	private String longDescriptionEn;
	@Expose
	private String category;
	@Expose
	private double lat;
	@Expose
	private double lng;
	@Expose
	private double alt;
	@Expose
	private double relevance;
	@Expose
	private String address;
	@Expose
	@SerializedName("fruibility_it")
	private String fruibilityIt;
	@Expose
	@SerializedName("fruibility_en")
	private String fruibilityEn;
	@Expose
	private String notes;
	@Expose
	private int updated;
	@Expose
	private boolean online;
	@Expose
	private boolean big;
	@Expose
	private String picture;
	@Expose
	private String place;
	@Expose
	private int region;
	@Expose
	private float rating;

	/**
	 * Starts as an empty list; neither the full constructor nor fromCursor fills it, so a Poi read
	 * from the database has no sections until setSection or withSection replaces the list.
	 */
	@Expose
	private List<Section> section = new ArrayList<Section>();
	/**
	 * Behaves like section: empty after fromCursor and left out of asValues.
	 */
	@Expose
	private List<Mmobject> mmobject = new ArrayList<Mmobject>();

	/**
	 * No args constructor for use in serialization
	 * 
	 */
	public Poi() {
	}

	/**
	 * lat, lng, alt, online and big are unboxed on assignment, so a null for any of them throws
	 * NullPointerException.
	 */
	public Poi(int id, String title, String descriptionIt,
			String descriptionEn, String longDescriptionIt,
			String longDescriptionEn, String category, Double lat, Double lng, Double alt,
			double relevance, String address, String fruibilityIt,
			String fruibilityEn, String notes, int updated, Boolean online,
			Boolean big, String picture, String place, int region, float rating) {
		// This constructor sets neither distance nor the two lists, so distance stays 0.0 and
		// section and mmobject keep their empty lists.
		this.id = id;
		this.title = title;
		this.descriptionIt = descriptionIt;
		this.descriptionEn = descriptionEn;
		this.longDescriptionIt = longDescriptionIt;
		this.longDescriptionEn = longDescriptionEn;
		this.category = category;
		this.lat = lat;
		this.lng = lng;
		this.alt = alt;
		this.relevance = relevance;
		this.address = address;
		this.fruibilityIt = fruibilityIt;
		this.fruibilityEn = fruibilityEn;
		this.notes = notes;
		this.updated = updated;
		this.online = online;
		this.big = big;
		this.picture = picture;
		this.place = place;
		this.region = region;
		this.rating = rating;
	}

	/**
	 * 
	 * @return The id
	 */
	public int getId() {
		return id;
	}

	/**
	 * 
	 * @param id
	 *            The id
	 */
	public void setId(int id) {
		this.id = id;
	}

	public Poi withId(int id) {
		this.id = id;
		return this;
	}

	/**
	 * 
	 * @return The title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 
	 * @param title
	 *            The title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public Poi withTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * 
	 * @return The descriptionIt
	 */
	public String getDescriptionIt() {
		return descriptionIt;
	}

	/**
	 * 
	 * @param descriptionIt
	 *            The description_it
	 */
	public void setDescriptionIt(String descriptionIt) {
		this.descriptionIt = descriptionIt;
	}

	public Poi withDescriptionIt(String descriptionIt) {
		this.descriptionIt = descriptionIt;
		return this;
	}

	/**
	 * 
	 * @return The descriptionEn
	 */
	public String getDescriptionEn() {
		return descriptionEn;
	}

	/**
	 * 
	 * @param descriptionEn
	 *            The description_en
	 */
	public void setDescriptionEn(String descriptionEn) {
		this.descriptionEn = descriptionEn;
	}

	public Poi withDescriptionEn(String descriptionEn) {
		this.descriptionEn = descriptionEn;
		return this;
	}

	/**
	 * 
	 * @return The longDescriptionIt
	 */
	public String getLongDescriptionIt() {
		return longDescriptionIt;
	}

	/**
	 * 
	 * @param longDescriptionIt
	 *            The long_description_it
	 */
	public void setLongDescriptionIt(String longDescriptionIt) {
		this.longDescriptionIt = longDescriptionIt;
	}

	public Poi withLongDescriptionIt(String longDescriptionIt) {
		this.longDescriptionIt = longDescriptionIt;
		return this;
	}

	/**
	 * 
	 * @return The longDescriptionEn
	 */
	public String getLongDescriptionEn() {
		return longDescriptionEn;
	}

	/**
	 * 
	 * @param longDescriptionEn
	 *            The long_description_en
	 */
	public void setLongDescriptionEn(String longDescriptionEn) {
		this.longDescriptionEn = longDescriptionEn;
	}

	public Poi withLongDescriptionEn(String longDescriptionEn) {
		this.longDescriptionEn = longDescriptionEn;
		return this;
	}

	/**
	 * 
	 * @return The category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * 
	 * @param category
	 *            The category
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	public Poi withCategory(String category) {
		this.category = category;
		return this;
	}

	/**
	 * 
	 * @return The lat
	 */
	public double getLat() {
		return lat;
	}

	/**
	 * 
	 * @param lat
	 *            The lat
	 */
	public void setLat(double lat) {
		this.lat = lat;
	}

	public Poi withLat(double lat) {
		this.lat = lat;
		return this;
	}

	/**
	 * 
	 * @return The lng
	 */
	public double getLng() {
		return lng;
	}

	/**
	 * 
	 * @param lng
	 *            The lng
	 */
	public void setLng(double lng) {
		this.lng = lng;
	}

	public Poi withLng(double lng) {
		this.lng = lng;
		return this;
	}

	/**
	 * 
	 * @return The alt
	 */
	public double getAlt() {
		return alt;
	}

	/**
	 * 
	 * @param alt
	 *            The alt
	 */
	public void setAlt(double alt) {
		this.alt = alt;
	}

	public Poi withAlt(double alt) {
		this.alt = alt;
		return this;
	}

	/**
	 * 
	 * @return The relevance
	 */
	public double getRelevance() {
		return relevance;
	}

	/**
	 * 
	 * @param relevance
	 *            The relevance
	 */
	public void setRelevance(double relevance) {
		this.relevance = relevance;
	}

	public Poi withRelevance(double relevance) {
		this.relevance = relevance;
		return this;
	}

	/**
	 * 
	 * @return The address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * 
	 * @param address
	 *            The address
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	public Poi withAddress(String address) {
		this.address = address;
		return this;
	}

	/**
	 * 
	 * @return The fruibilityIt
	 */
	public String getFruibilityIt() {
		return fruibilityIt;
	}

	/**
	 * 
	 * @param fruibilityIt
	 *            The fruibility_it
	 */
	public void setFruibilityIt(String fruibilityIt) {
		this.fruibilityIt = fruibilityIt;
	}

	public Poi withFruibilityIt(String fruibilityIt) {
		this.fruibilityIt = fruibilityIt;
		return this;
	}

	/**
	 * 
	 * @return The fruibilityEn
	 */
	public String getFruibilityEn() {
		return fruibilityEn;
	}

	/**
	 * 
	 * @param fruibilityEn
	 *            The fruibility_en
	 */
	public void setFruibilityEn(String fruibilityEn) {
		this.fruibilityEn = fruibilityEn;
	}

	public Poi withFruibilityEn(String fruibilityEn) {
		this.fruibilityEn = fruibilityEn;
		return this;
	}

	/**
	 * 
	 * @return The notes
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * 
	 * @param notes
	 *            The notes
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}

	public Poi withNotes(String notes) {
		this.notes = notes;
		return this;
	}

	/**
	 * 
	 * @return The updated
	 */
	public int getUpdated() {
		return updated;
	}

	/**
	 * 
	 * @param updated
	 *            The updated
	 */
	public void setUpdated(int updated) {
		this.updated = updated;
	}

	public Poi withUpdated(int updated) {
		this.updated = updated;
		return this;
	}

	/**
	 * 
	 * @return The online
	 */
	public boolean getOnline() {
		return online;
	}

	/**
	 * 
	 * @param online
	 *            The online
	 */
	public void setOnline(boolean online) {
		this.online = online;
	}

	public Poi withOnline(boolean online) {
		this.online = online;
		return this;
	}

	/**
	 * 
	 * @return The big
	 */
	public boolean getBig() {
		return big;
	}

	/**
	 * 
	 * @param big
	 *            The big
	 */
	public void setBig(boolean big) {
		this.big = big;
	}

	public Poi withBig(boolean big) {
		this.big = big;
		return this;
	}

	/**
	 * 
	 * @return The picture
	 */
	public String getPicture() {
		return picture;
	}

	/**
	 * 
	 * @param picture
	 *            The picture
	 */
	public void setPicture(String picture) {
		this.picture = picture;
	}

	public Poi withPicture(String picture) {
		this.picture = picture;
		return this;
	}

	/**
	 * 
	 * @return The place
	 */
	public String getPlace() {
		return place;
	}

	/**
	 * 
	 * @param place
	 *            The place
	 */
	public void setPlace(String place) {
		this.place = place;
	}

	public Poi withPlace(String place) {
		this.place = place;
		return this;
	}

	/**
	 * 
	 * @return The region
	 */
	public int getRegion() {
		return region;
	}

	/**
	 * 
	 * @param region
	 *            The region
	 */
	public void setRegion(int region) {
		this.region = region;
	}

	public Poi withRegion(int region) {
		this.region = region;
		return this;
	}

	/**
	 * 
	 * @return The rating
	 */
	public float getRating() {
		return rating;
	}

	/**
	 * 
	 * @param rating
	 *            The rating
	 */
	public void setRating(float rating) {
		this.rating = rating;
	}

	public Poi withRating(float rating) {
		this.rating = rating;
		return this;
	}

	/**
	 * 
	 * @param distance
	 *            the distance
	 */
	public void setDistance(double distance) {
		// Nothing in this class computes the distance; the value stored here is the only source
		// getDistance returns.
		this.distance = distance;
	}

	/**
	 * 
	 * @return the distance
	 */
	public double getDistance() {
		return distance;
	}

	/**
	 * 
	 * @return the section
	 */
	public List<Section> getSection() {
		return section;
	}

	/**
	 * 
	 * @param section
	 *            the section to set
	 */
	public void setSection(List<Section> section) {
		// Stores the given list reference itself; passing null makes getSection return null
		// instead of an empty list.
		this.section = section;
	}
	
	public Poi withSection(List<Section> section) {
		this.section = section;
		return this;
	}

	/**
	 * 
	 * @return the mmobject
	 */
	public List<Mmobject> getMmobject() {
		return mmobject;
	}

	/**
	 * 
	 * @param mmobject
	 *            the mmobject to set
	 */
	public void setMmobject(List<Mmobject> mmobject) {
		this.mmobject = mmobject;
	}

	public Poi withMmobject(List<Mmobject> mmobject) {
		this.mmobject = mmobject;
		return this;
	}
	
	/**
	 * Builds one row keyed by the column names fromCursor reads, with id stored under _id; null
	 * strings go in as null values. online and big are put as Boolean values, while fromCursor
	 * reads them back as integers and counts only 1 as true.
	 */
	public ContentValues asValues() {
		ContentValues out = new ContentValues(); 
		
		out.put("_id", this.getId());
		out.put("title", this.getTitle());
		out.put("description_it", this.getDescriptionIt());
		out.put("description_en", this.getDescriptionEn());
		out.put("long_description_it", this.getLongDescriptionIt());
		out.put("long_description_en", this.getLongDescriptionEn());
		out.put("category", this.getCategory());
		out.put("lat", this.getLat());
		out.put("lng", this.getLng());
		out.put("alt", this.getAlt());
		out.put("relevance", this.getRelevance());
		out.put("address", this.getAddress());
		out.put("fruibility_it", this.getFruibilityIt());
		out.put("fruibility_en", this.getFruibilityEn());
		out.put("notes", this.getNotes());
		out.put("updated", this.getUpdated());
		out.put("online", this.getOnline());
		out.put("big", this.getBig());
		out.put("picture", this.getPicture());
		out.put("place", this.getPlace());
		out.put("region", this.getRegion());
		// rating is put as a Float and read back with getFloat, so it keeps float precision rather
		// than the double used for relevance.
		out.put("rating", this.getRating());
		
		return out;
	}
	
	/**
	 * Reads the cursor's current row into a new Poi and ignores the fields of the instance it is
	 * called on, so any Poi, even one from the no-args constructor, can serve as the receiver. The
	 * cursor must already sit on a row, since this method never moves it; the result is null when
	 * _id is null, so callers must check it.
	 */
	public Poi fromCursor(Cursor myCursor) {

		Poi out = null;

		if(!myCursor.isNull(myCursor.getColumnIndex("_id"))) {
			int id = myCursor.getInt(myCursor.getColumnIndex("_id"));
			String title = myCursor.getString(myCursor.getColumnIndex("title"));
			String descriptionIt = myCursor.getString(myCursor.getColumnIndex("description_it"));
			String descriptionEn = myCursor.getString(myCursor.getColumnIndex("description_en"));
			String longDescriptionIt = myCursor.getString(myCursor.getColumnIndex("long_description_it"));
			String longDescriptionEn = myCursor.getString(myCursor.getColumnIndex("long_description_en"));
			String category = myCursor.getString(myCursor.getColumnIndex("category"));
			// getDouble returns a primitive, so these boxed values are never null and the unboxing
			// in the constructor cannot throw on this path.
			Double lat = myCursor.getDouble(myCursor.getColumnIndex("lat"));
			Double lng = myCursor.getDouble(myCursor.getColumnIndex("lng"));
			Double alt = myCursor.getDouble(myCursor.getColumnIndex("alt"));
			double relevance = myCursor.getDouble(myCursor.getColumnIndex("relevance"));
			String address = myCursor.getString(myCursor.getColumnIndex("address"));
			String fruibilityIt = myCursor.getString(myCursor.getColumnIndex("fruibility_it"));
			String fruibilityEn = myCursor.getString(myCursor.getColumnIndex("fruibility_en"));
			String notes = myCursor.getString(myCursor.getColumnIndex("notes"));
			int updated = myCursor.getInt(myCursor.getColumnIndex("updated"));
			// Only exactly 1 maps to true: a stored 1 gives true, while 0, 2 or -1 all give false.
			boolean bOnline = false;
			if (myCursor.getInt(myCursor.getColumnIndex("online")) == 1) {
				bOnline = true;
			}
			Boolean online = bOnline;
			boolean bBig = false;
			if (myCursor.getInt(myCursor.getColumnIndex("big")) == 1) {
				bBig = true;
			}
			Boolean big = bBig;
			String picture = myCursor.getString(myCursor.getColumnIndex("picture"));
			String place = myCursor.getString(myCursor.getColumnIndex("place"));
			int region = myCursor.getInt(myCursor.getColumnIndex("region"));
			float rating = myCursor.getFloat(myCursor.getColumnIndex("rating"));
			
			// The arguments follow the constructor's parameter order; swapping two same-typed
			// neighbours such as lat and lng, or fruibilityIt and fruibilityEn, would still
			// compile.
			out = new Poi(
					id,
					title,
					descriptionIt,
					descriptionEn,
					longDescriptionIt,
					longDescriptionEn,
					category,
					lat,
					lng,
					alt,
					relevance,
					address,
					fruibilityIt,
					fruibilityEn,
					notes,
					updated,
					online,
					big,
					picture,
					place,
					region,
					rating);
		}

		return out;
	}

	@Override
	public LatLng getPosition() {
		// Builds a new LatLng on each call from the current lat and lng, so later setLat or setLng
		// calls are seen; LatLng clamps latitude to -90..90 and wraps longitude, e.g. lng 190
		// becomes -170.
		return new LatLng(lat, lng);
	}
	
}
