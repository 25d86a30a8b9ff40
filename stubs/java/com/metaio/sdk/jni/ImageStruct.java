// Stand-in for the metaio SDK ImageStruct: an image handed to the renderer.
package com.metaio.sdk.jni;

import android.graphics.Bitmap;

public class ImageStruct {
    private final Bitmap bitmap;

    public ImageStruct(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
