/*
 * Persists app settings and session values in one private SharedPreferences file, with a typed
 * getter and setter for each key. Instances come from the synchronized getsInstance singleton,
 * though the public constructor can create more that read the same file. Every write goes through
 * commit(), so it reaches storage synchronously on the calling thread before returning. Getters
 * supply fixed defaults when a key is absent: null for strings, true for geofencing, false for
 * first start-up, and zero for grades and coordinates.
 */
package it.fenronor.lanottedellataranta.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {

	private static final String PREF_FENRONOR = "it.fenronor.lanottedellataranta.PREF_FENRONOR";
	private static final String KEY_VERSION = "it.fenronor.lanottedellataranta.VERSION";
	private static final String KEY_GEOFENCE_ENABLED = "it.fenronor.lanottedellataranta.GEOFENCE";
	private static final String KEY_LATITUDE = "it.fenronor.lanottedellataranta.LATITUDE";
	private static final String KEY_LONGITUDE = "it.fenronor.lanottedellataranta.LONGITUDE";
	private static final String KEY_ACCESS_TOKEN = "it.fenronor.lanottedellataranta.ACESS_TOKEN";
	private static final String KEY_REFRESH_TOKEN = "it.fenronor.lanottedellataranta.REFRESH_TOKEN";
	
	private final static String KEY_GRADE_CATEGORY_1 = "it.fenronor.lanottedellataranta.GRADE_CATEGORY_1";
	private final static String KEY_GRADE_CATEGORY_2 = "it.fenronor.lanottedellataranta..GRADE_CATEGORY_2";
	private final static String KEY_GRADE_CATEGORY_3 = "it.fenronor.lanottedellataranta..GRADE_CATEGORY_3";
	private final static String KEY_GRADE_CATEGORY_4 = "it.fenronor.lanottedellataranta..GRADE_CATEGORY_4";
	private final static String KEY_GRADE_CATEGORY_5 = "it.fenronor.lanottedellataranta..GRADE_CATEGORY_5";
	private final static String KEY_GRADE_CATEGORY_6 = "it.fenronor.lanottedellataranta..GRADE_CATEGORY_6";
	private final static String KEY_GRADE_CATEGORY_7 = "it.fenronor.lanottedellataranta..GRADE_CATEGORY_7";
	
	private final static String KEY_STARTUP = "it.fenronor.lanottedellataranta.STARTUP";

	/**
	 * Handle to the named preferences file; only this handle is kept, not the Context passed in.
	 */
	private final SharedPreferences mPref;
	private static PreferencesManager sInstance;

	public PreferencesManager(Context context) {
		mPref = context.getSharedPreferences(PREF_FENRONOR, Context.MODE_PRIVATE);
	}

	/**
	 * Creates the shared instance on the first call, and later calls ignore their context
	 * argument. synchronized keeps two threads from each building an instance.
	 */
	public static synchronized PreferencesManager getsInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PreferencesManager(context);
		}
		return sInstance;
	}
	
	/**
	 * Removes every key in the file, tokens, version and grades alike, and returns commit()'s
	 * result so callers can tell whether the write succeeded.
	 */
	public boolean clear() {
		return mPref.edit().clear().commit();
	}
	
	/**
	 * The key constants are private, so callers must pass the full literal key name.
	 */
	public void remove(String key) {
		mPref.edit().remove(key).commit();
	}

	// VERSION HANDLER
	
	public void setVersion(String version) {
		mPref.edit().putString(KEY_VERSION, version).commit();
	}

	public String getVersion() {
		return mPref.getString(KEY_VERSION, null);
	}
	
	// LONGTITUDE/LATITUDE HANDLER
	
	public void setKeyLatitude(double latitude) {
		// SharedPreferences has no double type, so the value is stored as its 64 raw IEEE bits in
		// a long, which round-trips the double exactly.
		mPref.edit().putLong(KEY_LATITUDE, Double.doubleToRawLongBits(latitude))
				.commit();
	}

	public Double getLatitude() {
		// An unset key yields long 0, whose bit pattern decodes to 0.0, so a missing coordinate
		// reads as zero, never null, even though the return type is boxed.
		return Double.longBitsToDouble(mPref.getLong(KEY_LATITUDE, 0));
	}

	public void setKeyLongitude(double longitude) {
		mPref.edit()
				.putLong(KEY_LONGITUDE, Double.doubleToRawLongBits(longitude))
				.commit();
	}

	public Double getLongitude() {
		return Double.longBitsToDouble(mPref.getLong(KEY_LONGITUDE,0));
	}
	
	// GEOFANCE HANDLER
	
	public void setKeyGeofenceEnabled(boolean geofanceEnable) {
		mPref.edit().putBoolean(KEY_GEOFENCE_ENABLED, geofanceEnable).commit();
	}

	public boolean getGeofenceEnabled() {
		// Defaults to true, so geofencing counts as enabled until it is explicitly turned off.
		return mPref.getBoolean(KEY_GEOFENCE_ENABLED, true);
	}
	
	// GRADE HANDLER
	
	public void setGradeCategory1(float gradeCategory1) {
		mPref.edit().putFloat(KEY_GRADE_CATEGORY_1, gradeCategory1).commit();
	}

	public float getGradeCategory1() {
		// Each of the seven grade getters returns 0f when its category was never stored.
		return mPref.getFloat(KEY_GRADE_CATEGORY_1, 0f);
	}
	
	public void setGradeCategory2(float gradeCategory2) {
		mPref.edit().putFloat(KEY_GRADE_CATEGORY_2, gradeCategory2).commit();
	}

	public float getGradeCategory2() {
		return mPref.getFloat(KEY_GRADE_CATEGORY_2, 0f);
	}
	
	public void setGradeCategory3(float gradeCategory3) {
		mPref.edit().putFloat(KEY_GRADE_CATEGORY_3, gradeCategory3).commit();
	}

	public float getGradeCategory3() {
		return mPref.getFloat(KEY_GRADE_CATEGORY_3, 0f);
	}
	
	public void setGradeCategory4(float gradeCategory4) {
		mPref.edit().putFloat(KEY_GRADE_CATEGORY_4, gradeCategory4).commit();
	}

	public float getGradeCategory4() {
		return mPref.getFloat(KEY_GRADE_CATEGORY_4, 0f);
	}
	
	public void setGradeCategory5(float gradeCategory5) {
		mPref.edit().putFloat(KEY_GRADE_CATEGORY_5, gradeCategory5).commit();
	}

	public float getGradeCategory5() {
		return mPref.getFloat(KEY_GRADE_CATEGORY_5, 0f);
	}
	
	public void setGradeCategory6(float gradeCategory6) {
		mPref.edit().putFloat(KEY_GRADE_CATEGORY_6, gradeCategory6).commit();
	}

	public float getGradeCategory6() {
		return mPref.getFloat(KEY_GRADE_CATEGORY_6, 0f);
	}
	
	public void setGradeCategory7(float gradeCategory7) {
		mPref.edit().putFloat(KEY_GRADE_CATEGORY_7, gradeCategory7).commit();
	}

	public float getGradeCategory7() {
		return mPref.getFloat(KEY_GRADE_CATEGORY_7, 0f);
	}
	
	// START-UP HANDLER
	
	public void setFirstStartup(boolean isStarted) {
		mPref.edit().putBoolean(KEY_STARTUP, isStarted).commit();
	}

	public boolean getFirstStartup() {
		// False until setFirstStartup(true) is called, and false again after clear().
		return mPref.getBoolean(KEY_STARTUP, false);
	}
	
	// PARSE SOCIAL TOKEN HANDLER
	
	public void setAccessToken(String accessToken, String refreshToken) {
		// Both tokens are written in one editor and one commit, so they are stored together or not
		// at all.
		mPref.edit()
				.putString(KEY_ACCESS_TOKEN, accessToken)
				.putString(KEY_REFRESH_TOKEN, refreshToken).commit();
	}
	
	public String getAccessToken() {
		return mPref.getString(KEY_ACCESS_TOKEN, null);
	}

	public String getRefreshToken() {
		return mPref.getString(KEY_REFRESH_TOKEN, null);
	}
	
	/**
	 * Drops only the two tokens and leaves version, location, geofence, grade and start-up values
	 * in place, unlike clear().
	 */
	public void removeUserPreferences() {
		mPref.edit()
		.remove(KEY_ACCESS_TOKEN)
		.remove(KEY_REFRESH_TOKEN).commit();
	}
	
}
