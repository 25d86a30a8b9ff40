// Stand-in for the metaio cloud plugin utilities: the distance between two coordinates.
package com.metaio.cloud.plugin.util;

import android.location.Location;

import com.metaio.sdk.jni.LLACoordinate;

public final class MetaioCloudUtils {
    public static double getDistanceBetweenTwoCoordinates(LLACoordinate a, LLACoordinate b) {
        float[] result = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), result);
        return result[0];
    }
}
