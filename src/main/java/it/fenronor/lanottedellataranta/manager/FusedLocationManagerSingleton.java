/*
 * Keeps one process-wide listener that subscribes to every enabled framework location provider.
 * checkForTheLocationSensors is the activity entry point: it asks for permission, prompts for the
 * location settings, or starts updates. Each fix, live or last known, goes through
 * onLocationChanged, which stores it, writes the coordinates to the preferences and reports it to
 * the gaming manager for a logged-in user.
 */
package it.fenronor.lanottedellataranta.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import it.fenronor.lanottedellataranta.FenronorApplication;
import it.fenronor.lanottedellataranta.R;

/**
 * Follows the user's position with the framework location providers while the app is visible.
 * Each fix is kept, saved in the preferences and reported to the gaming server for a logged user.
 */
public class FusedLocationManagerSingleton implements LocationListener {

    private static final String TAG = "FusedLocation";
    /**
     * These are the minimum time in milliseconds and the minimum movement in metres between
     * updates, passed to each provider subscription.
     */
    private static final long UPDATE_INTERVAL_MS = 10000;
    private static final float UPDATE_DISTANCE_M = 10;
    /**
     * Request code handed to requestPermissions, so the activity's permission result callback can
     * match it.
     */
    public static final int REQUEST_LOCATION_PERMISSION = 1001;

    private static FusedLocationManagerSingleton sInstance;

    private Location mLastLocation;

    public static synchronized FusedLocationManagerSingleton getInstance() {
        if (sInstance == null) {
            sInstance = new FusedLocationManagerSingleton();
        }
        return sInstance;
    }

    private LocationManager getLocationManager() {
        return (LocationManager) FenronorApplication.getAppCtx().getSystemService(Context.LOCATION_SERVICE);
    }

    public void startLocationUpdates() {
        LocationManager lm = getLocationManager();
        try {
            // Only providers enabled right now are subscribed, so a provider turned on later is
            // not picked up until this runs again.
            for (String provider : lm.getProviders(true)) {
                // Callbacks arrive on the main looper, so onLocationChanged runs on the main
                // thread even when this method is called from elsewhere.
                lm.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, UPDATE_DISTANCE_M, this, Looper.getMainLooper());
                Location known = lm.getLastKnownLocation(provider);
                // A cached fix only seeds the position while nothing is known yet. Once one
                // provider supplies it, the other providers' cached fixes are ignored.
                if (mLastLocation == null && known != null) {
                    onLocationChanged(known);
                }
            }
        } catch (SecurityException e) {
            // Thrown when permission is missing, and the loop ends at the first provider that
            // fails. No updates run until this is called again with permission granted.
            Log.w(TAG, "no location permission yet");
        }
    }

    public void stopLocationUpdates() {
        // Removes this listener from every provider it was registered with, in one call.
        getLocationManager().removeUpdates(this);
    }

    /**
     * The last fix, or null while the position is unknown.
     */
    public Location getLastLocation() {
        return mLastLocation;
    }

    /**
     * Asks for the location permission when missing, or offers the location settings when every
     * provider is off; otherwise makes sure updates run.
     */
    public void checkForTheLocationSensors(final Activity activity) {
        // Only the fine permission is checked, though both are requested. The answer arrives in
        // the activity's permission callback, so updates do not start here on this path.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            return;
        }
        LocationManager lm = getLocationManager();
        // The dialog appears only when both the GPS and network providers are off; another enabled
        // provider alone does not count.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.core_location_off_title)
                    .setMessage(R.string.core_location_off_message)
                    .setPositiveButton(R.string.core_location_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            startLocationUpdates();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is stored first, so getLastLocation reflects it before the preferences and the
        // server report are touched.
        mLastLocation = location;
        PreferencesManager prefs = PreferencesManager.getsInstance(FenronorApplication.getAppCtx());
        prefs.setKeyLatitude(location.getLatitude());
        prefs.setKeyLongitude(location.getLongitude());
        // Reporting is skipped when no user is logged in; the fix is still kept locally.
        if (UserManager.isUserLogged()) {
            GamingManagerSingleton.getInstance().reportUserLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
