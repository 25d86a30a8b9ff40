// Stand-in for the metaio SDK engine: loads geometries from files and images, keeps annotated groups and radars, and finds the geometry under a screen point by its bearing from the device.
package com.metaio.sdk.jni;

import android.hardware.SensorManager;
import android.location.Location;

import com.metaio.sdk.SensorsComponentAndroid;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IMetaioSDKAndroid {
    /** Horizontal field of view of the camera, in degrees. */
    private static final float FIELD_OF_VIEW = 60f;

    private final List<IGeometry> geometries = new ArrayList<>();
    private final List<IAnnotatedGeometriesGroup> groups = new ArrayList<>();
    private final List<IRadar> radars = new ArrayList<>();
    private SensorsComponentAndroid sensors;
    private String trackingConfiguration;
    private float[] llaLimits = new float[2];
    private float[] clippingPlanes = new float[2];
    private Vector2di renderSize = new Vector2di(480, 800);

    public void registerSensorsComponent(SensorsComponentAndroid sensors) {
        this.sensors = sensors;
    }

    /**
     * The stub counts only "LLA" or an existing file path as success and starts no tracking,
     * unlike the SDK, which applies the configuration.
     */
    public boolean setTrackingConfiguration(String configuration) {
        trackingConfiguration = configuration;
        return "LLA".equals(configuration) || new File(configuration).isFile();
    }

    /**
     * These limits and the clipping planes are only stored and nothing here reads them, while the
     * SDK applies them when rendering.
     */
    public void setLLAObjectRenderingLimits(float near, float far) {
        llaLimits = new float[] {near, far};
    }

    public void setRendererClippingPlaneLimits(float near, float far) {
        clippingPlanes = new float[] {near, far};
    }

    public IAnnotatedGeometriesGroup createAnnotatedGeometriesGroup() {
        IAnnotatedGeometriesGroup group = new IAnnotatedGeometriesGroup();
        groups.add(group);
        return group;
    }

    public IRadar createRadar() {
        IRadar radar = new IRadar();
        radars.add(radar);
        return radar;
    }

    public IGeometry createGeometry(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        IGeometry geometry = new IGeometry(path);
        geometries.add(geometry);
        return geometry;
    }

    public IGeometry createGeometryFromImage(String path) {
        return createGeometry(path);
    }

    public IGeometry createGeometryFromImage(String name, ImageStruct image, boolean displayAsBillboard, boolean autoScale) {
        if (image == null) {
            return null;
        }
        IGeometry geometry = new IGeometry(name);
        geometries.add(geometry);
        return geometry;
    }

    public boolean unloadGeometry(IGeometry geometry) {
        return geometries.remove(geometry);
    }

    public IGeometryVector getLoadedGeometries() {
        return new IGeometryVector(geometries);
    }

    public Vector2di getRenderSize() {
        return renderSize;
    }

    public void resizeRenderer(int width, int height) {
        renderSize = new Vector2di(width, height);
    }

    /** One rendered frame: the annotated groups refresh their annotations. */
    public void render() {
        for (IAnnotatedGeometriesGroup group : new ArrayList<>(groups)) {
            group.update();
        }
    }

    /**
     * The nearest loaded geometry drawn within 48 px of the point. A geometry is drawn across the
     * width by its bearing from the device against the heading (facing north without attitude),
     * at mid height; an annotation 100 px above its geometry.
     */
    public IGeometry getGeometryFromViewportCoordinates(int x, int y, boolean useTriangleTest) {
        if (sensors == null) {
            return null;
        }
        LLACoordinate device = sensors.getLocation();
        float heading = 0;
        if (sensors.getSensorValues().hasAttitude()) {
            float[] m = new float[9];
            float[] orientation = new float[3];
            sensors.getSensorValues().getAttitude().getRotationMatrix(m);
            SensorManager.getOrientation(m, orientation);
            heading = (float) Math.toDegrees(orientation[0]);
        }
        IGeometry best = null;
        double bestDistance = 48;
        for (IGeometry g : geometries) {
            IGeometry anchor = g.annotationOf != null ? g.annotationOf : g;
            LLACoordinate lla = anchor.getTranslationLLA();
            if (lla == null) {
                continue;
            }
            float[] result = new float[2];
            Location.distanceBetween(device.getLatitude(), device.getLongitude(), lla.getLatitude(), lla.getLongitude(), result);
            float angle = ((result[1] - heading) % 360 + 540) % 360 - 180;
            double gx = renderSize.getX() / 2.0 + angle * renderSize.getX() / FIELD_OF_VIEW;
            double gy = renderSize.getY() / 2.0 - (g.annotationOf != null ? 100 : 0);
            double d = Math.hypot(gx - x, gy - y);
            if (d <= bestDistance) {
                best = g;
                bestDistance = d;
            }
        }
        return best;
    }
}
