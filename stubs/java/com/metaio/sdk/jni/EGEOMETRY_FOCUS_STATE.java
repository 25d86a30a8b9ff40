// Stand-in for the metaio SDK geometry focus states.
package com.metaio.sdk.jni;

public enum EGEOMETRY_FOCUS_STATE {
    EGFS_UNFOCUSED, EGFS_SELECTED
}
