/*
 * Runs a capture-then-crop flow. getIntentForCamera picks a timestamped file name and builds a
 * camera intent that writes the photo into a "Notte della Taranta" folder under the public
 * Pictures directory. beginCrop later opens a square crop of that same file and saves the result
 * beside it with a "_cropped" suffix. The name and folder are kept in fields between the two
 * calls, so getIntentForCamera or setPhotoFileName must run before beginCrop.
 */
package it.fenronor.lanottedellataranta.util.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoCropHelper {
    // directory where taken and cropped photos are stored
    private File mMediaStorageDir;

    /**
     * Base name without extension: "NdT_" followed by a yyyyMMdd_HHmmss timestamp, or whatever
     * setPhotoFileName supplied.
     */
    private String mPhotoFileName;

    private Activity mActivity;

    public PhotoCropHelper(Activity activity) {
        mActivity = activity;
    }

    public String getPhotoFileName() {
        return mPhotoFileName;
    }

    public void setPhotoFileName(String photoFileName) {
        this.mPhotoFileName = photoFileName;
    }

    public File getMediaStorageDir() {
        return mMediaStorageDir;
    }

    public void setMediaStorageDir(File mediaStorageDir) {
        mMediaStorageDir = mediaStorageDir;
    }


    public Intent getIntentForCamera(){
        String timeStamp =
                new SimpleDateFormat("yyyyMMdd_HHmmss",
                        Locale.US).format(new Date());
        mPhotoFileName = CameraHelper.PREFIX_PHOTO + timeStamp;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                getPhotoFileUri(mPhotoFileName
                        + CameraHelper.PHOTO_TYPE_EXTENSION));
        return intent;
    }

    private Uri getPhotoFileUri(String fileName) {
        // Reassigns mMediaStorageDir on every call. If mkdirs fails, the failure is only logged
        // and the Uri is still returned.
        mMediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Notte della Taranta");

        // Create the storage directory if it does not exist
        if (!mMediaStorageDir.exists() && !mMediaStorageDir.mkdirs()) {
            Log.d("Camera Crop App", "get camera photo failed to create directory");
        }

        // Return the file target for the photo based on filename
        return Uri.fromFile(new File(mMediaStorageDir.getPath() + File.separator
                + fileName));
    }


    //////// CROP /////
    public void beginCrop() {

        Uri source = getPhotoFileUri(mPhotoFileName
                + CameraHelper.PHOTO_TYPE_EXTENSION);

        // Relies on the getPhotoFileUri call just above having set mMediaStorageDir, so these two
        // statements must keep this order.
        Uri destination = Uri.fromFile(new File(mMediaStorageDir.getPath()
                + File.separator + mPhotoFileName + CameraHelper.SUFFIX_CROPPED
                + CameraHelper.PHOTO_TYPE_EXTENSION));

        // The crop screen is launched from mActivity with a source and destination that differ
        // only by the "_cropped" suffix.
        Crop.of(source, destination).asSquare().start(mActivity);
    }
}
