// Stand-in for the metaio SDK annotated geometries group: geometries with user data, their annotations from the callback, and the selection.
package com.metaio.sdk.jni;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike the SDK group, nothing is drawn here. Focus changes only through setSelectedGeometry, and
 * update asks the callback for every geometry, synchronously, on each render.
 */
public class IAnnotatedGeometriesGroup {
    private final Map<IGeometry, Object> userData = new LinkedHashMap<>();
    private final Map<IGeometry, IGeometry> annotations = new LinkedHashMap<>();
    private AnnotatedGeometriesGroupCallback callback;
    private IGeometry selected;

    public void registerCallback(AnnotatedGeometriesGroupCallback callback) {
        this.callback = callback;
    }

    public void addGeometry(IGeometry geometry, Object data) {
        userData.put(geometry, data);
    }

    public void removeGeometry(IGeometry geometry) {
        userData.remove(geometry);
        annotations.remove(geometry);
    }

    public IGeometry getAnnotationForGeometry(IGeometry geometry) {
        return annotations.get(geometry);
    }

    public void setSelectedGeometry(IGeometry geometry) {
        if (selected == geometry) {
            return;
        }
        IGeometry old = selected;
        selected = geometry;
        if (callback != null) {
            if (old != null) {
                callback.onFocusStateChanged(old, userData.get(old), EGEOMETRY_FOCUS_STATE.EGFS_SELECTED, EGEOMETRY_FOCUS_STATE.EGFS_UNFOCUSED);
            }
            if (geometry != null) {
                callback.onFocusStateChanged(geometry, userData.get(geometry), EGEOMETRY_FOCUS_STATE.EGFS_UNFOCUSED, EGEOMETRY_FOCUS_STATE.EGFS_SELECTED);
            }
        }
    }

    /** One frame: asks the callback for the annotation of every geometry of the group. */
    void update() {
        if (callback == null) {
            return;
        }
        for (Map.Entry<IGeometry, Object> e : userData.entrySet()) {
            IGeometry annotation = callback.loadUpdatedAnnotation(e.getKey(), e.getValue(), annotations.get(e.getKey()));
            if (annotation != null) {
                annotation.annotationOf = e.getKey();
                annotations.put(e.getKey(), annotation);
            } else {
                annotations.remove(e.getKey());
            }
        }
    }
}
