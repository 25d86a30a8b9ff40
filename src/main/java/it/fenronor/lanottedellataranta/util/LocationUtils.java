package it.fenronor.lanottedellataranta.util;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * Distances between map points.
 */
public class LocationUtils {

    /**
     * Distance in metres between two points on the WGS84 ellipsoid.
     */
    public static double formatDistanceInMetersBetween(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }
}
