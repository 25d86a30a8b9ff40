// Stand-in for the metaio SDK IGeometry: a model, image or annotation placed in the scene; keeps what is set on it.
package com.metaio.sdk.jni;

/**
 * Setters only store values and nothing draws them, unlike the SDK, which places and renders the
 * geometry in the scene.
 */
public class IGeometry {
    public static final int ANCHOR_TR = 9;

    private final String source;
    private String name = "";
    private LLACoordinate translationLLA;
    private Vector3d translation;
    private Rotation rotation;
    private float scale = 1;
    private boolean llaLimitsEnabled;
    IGeometry annotationOf;

    IGeometry(String source) {
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LLACoordinate getTranslationLLA() {
        return translationLLA;
    }

    public void setTranslationLLA(LLACoordinate translationLLA) {
        this.translationLLA = translationLLA;
    }

    public void setTranslation(Vector3d translation) {
        this.translation = translation;
    }

    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setLLALimitsEnabled(boolean enabled) {
        llaLimitsEnabled = enabled;
    }

    @Override
    public String toString() {
        return "IGeometry[" + source + "]";
    }
}
