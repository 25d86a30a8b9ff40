// Stand-in for the metaio AREL interpreter's annotation image: a card with the title, the description, the distance and an optional icon.
package com.metaio.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;

import com.metaio.sdk.jni.ImageStruct;
import com.metaio.sdk.jni.Vector2di;

public final class ARELInterpreterAndroidJava {
    /**
     * This stub ignores the description, thumbnail, activity icon, context and both cache arrays;
     * it draws only the icon, the title lines and the distance, and writes only outTextureHash[0].
     */
    public static ImageStruct getAnnotationImageForPOI(String title, String description, float distance, Bitmap thumbnail,
            Bitmap icon, Bitmap activityIcon, Vector2di renderSize, Context context, TextPaint paint,
            Bitmap[] inOutCachedBitmaps, int[] inOutCachedAnnotationBackgroundIndex, String[] outTextureHash) {
        int width = Math.max(128, renderSize.getX() / 2);
        Bitmap image = Bitmap.createBitmap(width, width / 3, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.argb(200, 255, 255, 255));
        float x = 8;
        if (icon != null) {
            canvas.drawBitmap(icon, x, 8, paint);
            x += icon.getWidth() + 8;
        }
        paint.setColor(Color.BLACK);
        paint.setTextSize(width / 16f);
        float y = paint.getTextSize() + 4;
        for (String line : title.split("\n")) {
            canvas.drawText(line, x, y, paint);
            y += paint.getTextSize() + 4;
        }
        String meters = distance < 1000 ? Math.round(distance) + " m" : String.format("%.1f km", distance / 1000);
        canvas.drawText(meters, x, y, paint);
        outTextureHash[0] = "annotation-" + (title + "|" + description + "|" + meters).hashCode();
        return new ImageStruct(image);
    }
}
