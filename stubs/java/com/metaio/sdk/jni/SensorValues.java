// Stand-in for the metaio SDK SensorValues: the latest device attitude, when a sensor gave one.
package com.metaio.sdk.jni;

public class SensorValues {
    private final Rotation attitude;

    public SensorValues(Rotation attitude) {
        this.attitude = attitude;
    }

    public boolean hasAttitude() {
        return attitude != null;
    }

    public Rotation getAttitude() {
        return attitude;
    }
}
