// Stand-in for the metaio SDK radar: the geometries it shows and their textures.
package com.metaio.sdk.jni;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This stub only records the objects, textures and anchor; unlike the SDK radar, nothing is drawn
 * on screen.
 */
public class IRadar {
    private final List<IGeometry> objects = new ArrayList<>();
    private final Map<IGeometry, File> textures = new HashMap<>();
    private File background;
    private File defaultTexture;
    private int anchor;

    public void setBackgroundTexture(File texture) {
        background = texture;
    }

    public void setObjectsDefaultTexture(File texture) {
        defaultTexture = texture;
        textures.clear();
    }

    public void setObjectTexture(IGeometry geometry, File texture) {
        textures.put(geometry, texture);
    }

    public void setRelativeToScreen(int anchor) {
        this.anchor = anchor;
    }

    public void add(IGeometry geometry) {
        objects.add(geometry);
    }

    public void remove(IGeometry geometry) {
        objects.remove(geometry);
        textures.remove(geometry);
    }
}
