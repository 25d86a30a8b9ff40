// Stand-in for the metaio SDK LLACoordinate: latitude, longitude, altitude and accuracy.
package com.metaio.sdk.jni;

public class LLACoordinate {
    private final double latitude;
    private final double longitude;
    private double altitude;
    private final double accuracy;

    public LLACoordinate(double latitude, double longitude, double altitude, double accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }
}
