// Stand-in for the metaio SDK Vector2di: the render size in pixels.
package com.metaio.sdk.jni;

public class Vector2di {
    private final int x;
    private final int y;

    public Vector2di(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
