// Stand-in for the Maps SDK Projection: Web Mercator between the camera's view and the earth.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * This stub ignores the camera's tilt and bearing, while the real projection takes both into
 * account when mapping points.
 */
public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    private double worldSize() {
        return 256 * Math.pow(2, camera.zoom);
    }

    private static double x(double lng) {
        return (lng + 180) / 360;
    }

    private static double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng location) {
        double w = worldSize();
        return new Point((int) Math.round((x(location.longitude) - x(camera.target.longitude)) * w + width / 2.0),
                (int) Math.round((y(location.latitude) - y(camera.target.latitude)) * w + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double w = worldSize();
        double px = x(camera.target.longitude) + (point.x - width / 2.0) / w;
        double py = y(camera.target.latitude) + (point.y - height / 2.0) / w;
        double lat = 90 - Math.toDegrees(2 * Math.atan(Math.exp((py - 0.5) * 2 * Math.PI)));
        return new LatLng(lat, px * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)),
                fromScreenLocation(new Point(width, 0))));
    }
}
