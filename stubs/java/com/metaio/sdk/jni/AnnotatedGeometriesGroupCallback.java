// Stand-in for the metaio SDK annotation callback: the app makes the annotation of each geometry.
package com.metaio.sdk.jni;

public class AnnotatedGeometriesGroupCallback {
    public IGeometry loadUpdatedAnnotation(IGeometry geometry, Object userData, IGeometry existingAnnotation) {
        return null;
    }

    public void onFocusStateChanged(IGeometry geometry, Object userData, EGEOMETRY_FOCUS_STATE oldState, EGEOMETRY_FOCUS_STATE newState) {
    }

    public void delete() {
    }
}
