// Stand-in for the metaio SDK Vector3d.
package com.metaio.sdk.jni;

public class Vector3d {
    private float x;
    private float y;
    private float z;

    public Vector3d(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void normalize() {
        float n = (float) Math.sqrt(x * x + y * y + z * z);
        if (n > 0) {
            x /= n;
            y /= n;
            z /= n;
        }
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
