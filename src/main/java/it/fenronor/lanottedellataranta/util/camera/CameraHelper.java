/*
 * Prepares camera photos for upload. It turns a decoded bitmap upright using the orientation
 * stored in the photo file's EXIF data, scales wide images down to a fixed square, and encodes a
 * bitmap as Base64 JPEG text. The three static methods share no state, so a caller chains them in
 * whatever order it needs.
 */
package it.fenronor.lanottedellataranta.util.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class CameraHelper {
    public static final String PHOTO_TYPE_EXTENSION = ".jpg";
    public static final String PREFIX_PHOTO = "NdT_";
    public static final String SUFFIX_CROPPED = "_cropped";

    /**
     * JPEG quality on the 0 to 100 scale, used by convertBitmapToBase64; lower values give smaller
     * output.
     */
    private static final int QUALITY_PHOTO_COMPRESSION = 60;
    private static final int MAX_SQUARED_SIDE_IMAGE = 1440;

    /**
     * The orientation comes from the file at src, not from the bitmap, so src must be the file the
     * bitmap was decoded from. Any failure, including an unreadable path, is logged and gives
     * null.
     */
    public static Bitmap rotateImage(Bitmap bitmap, String src) {
        try {
            ExifInterface exif = new ExifInterface(src);

            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int rotationTimes = 0;
            // Only the three pure rotations are handled. A normal, flipped, transposed or missing
            // tag leaves rotationTimes at 0, so the copy is made with a 0 degree turn. Example:
            // ORIENTATION_ROTATE_270 gives 3, so 90 * 3 = 270 degrees.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationTimes = 1;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationTimes = 2;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationTimes = 3;
                    break;
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(90 * rotationTimes);
            return Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            Log.e("rotation", "error");
            return null;
        }
    }

    public static Bitmap getResizedSquaredPhotoBitmap(Bitmap bitmap) {
        // Only the width is tested, and a scaled result is always 1440 by 1440 whatever its
        // aspect. For example, 3000x2000 becomes 1440x1440, while 1000x2000 is returned unchanged.
        if (bitmap.getWidth() > MAX_SQUARED_SIDE_IMAGE) {
            bitmap = Bitmap.createScaledBitmap(bitmap,
                    MAX_SQUARED_SIDE_IMAGE,
                    MAX_SQUARED_SIDE_IMAGE, true);
        }
        return bitmap;
    }

    public static String convertBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,
                QUALITY_PHOTO_COMPRESSION, baos);
        byte[] bytePhoto = baos.toByteArray();
        // With DEFAULT flags the encoded text contains line breaks.
        return Base64.encodeToString(bytePhoto, Base64.DEFAULT);
    }
}
