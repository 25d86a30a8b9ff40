/*
 * Lets the user write a text post, optionally with one cropped camera photo and a city name from
 * the last known location, and hands it to SocialManager for insertion. onCreate wires the views
 * and, when the launching intent carries a "tag" extra, shows the matching Poi title and later
 * attaches that tag to the post. The photo path runs from onClick to onLaunchCamera, then through
 * onActivityResult, which starts the crop, to handleCropResult, which stores the bitmap in
 * mBitmapPost and shows a preview. doSendPost fills the shared mParsePost and either inserts it at
 * once or first uploads the resized photo and stores the returned filename. The SocialDelegate
 * callback notifyInsertedPost then finishes with RESULT_OK or shows a Snackbar, and it dismisses
 * the progress dialog that doSendPost opened.
 */
package it.fenronor.lanottedellataranta.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.parse.ParseUser;
import com.soundcloud.android.crop.Crop;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.content.dao.PoiDao;
import it.fenronor.lanottedellataranta.delegate.SocialDelegate;
import it.fenronor.lanottedellataranta.manager.FusedLocationManagerSingleton;
import it.fenronor.lanottedellataranta.manager.SocialManager;
import it.fenronor.lanottedellataranta.model.ParsePost;
import it.fenronor.lanottedellataranta.model.Poi;
import it.fenronor.lanottedellataranta.util.Utils;
import it.fenronor.lanottedellataranta.util.camera.CameraHelper;
import it.fenronor.lanottedellataranta.util.camera.PhotoCropHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This activity handles the new post insert
 *
 */
public class PostActivity extends AppCompatActivity implements SocialDelegate, View.OnClickListener {

    /**
     * Request code that links the camera intent started in onLaunchCamera to its result in
     * onActivityResult, where it is told apart from Crop.REQUEST_CROP.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1034;

    private Toolbar mToolbar;
    private RelativeLayout mTag;
    private RelativeLayout mPositionContainer;
    private RelativeLayout mPhotoContainer;
    private TextView mTagText;
    private TextView mUserPositionTxt;
    private TextView mTermsText;
    private TextView mAlertIcon;
    private ImageButton mTakePicture;
    private ImageButton mTakeGeolocation;
    private ImageView mRemovePreviewImage;
    private EditText mUserPost;
    private PhotoCropHelper mPhotoCropHelper;
    private String mPhotoFileName;
    private ImageView mPreviewCapturedImage;
    private ProgressDialog mProgressDialog;
    private SocialManager mSocialManager;
    /**
     * Last locality the geocoder resolved; doSendPost reads the position from mUserPositionTxt,
     * not from this field.
     */
    private String mLocationCity;
    /**
     * One post object for the whole life of the activity; doSendPost sets its fields in place, so
     * values set by an earlier failed attempt, such as position, tag or image filename, stay set
     * on a later send.
     */
    private ParsePost mParsePost;
    /**
     * Photo to attach, or null when there is none; handleCropResult sets it, the remove button
     * clears it, and doSendPost's null check on it picks between a direct insert and an upload
     * first.
     */
    private Bitmap mBitmapPost = null;
    /**
     * Value of the "tag" intent extra, or null when absent; onCreate parses it as an integer Poi
     * id and doSendPost sends it unchanged as the post's tag.
     */
    private String mContributionTag;
    private Typeface mFontFamily;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        mToolbar = findViewById(R.id.newPostToolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toolbar navigation returns RESULT_CANCELED to the caller instead of doing a
                // plain back.
                resultActivityCanceled();
            }
        });
        mTag = findViewById(R.id.tagRow);
        mTagText = findViewById(R.id.tagTxt);

        //check if is in the post under tag context
        Bundle extras = getIntent().getExtras();
        // With no extras at all the tag row is hidden; with extras but no "tag" key, the row keeps
        // whatever visibility the layout gives it.
        if (extras != null) {
            mContributionTag = extras.getString("tag");
            if (mContributionTag != null) {

                //select the tag and set the title
                PoiDao poiDao = new PoiDao(this);
                poiDao.open();
                // The tag must be a decimal Poi id, or Integer.valueOf throws
                // NumberFormatException; the DAO is opened just before this lookup and closed
                // right after it.
                Poi mPoi = poiDao.selectPoi(Integer.valueOf(mContributionTag));
                mTag.setVisibility(View.VISIBLE);
                mTagText.setText(mPoi.getTitle());
                poiDao.close();
            }
        } else {
            mTag.setVisibility(View.GONE);
        }

        //create the font family for icons fonts
        mFontFamily = Typeface.createFromAsset(getAssets(), "fontawesome.ttf");

        // get the text that the user is trying to post
        mUserPost = findViewById(R.id.userPost);

        // get social manager for start social intents
        mSocialManager = new SocialManager(this);

        //take picture button
        mTakePicture = findViewById(R.id.takePicture);
        //take geolocation button
        mTakeGeolocation = findViewById(R.id.takeGeolocation);
        //text for the terms on content remove
        mAlertIcon = findViewById(R.id.alertIcon);
        mTermsText = findViewById(R.id.postTermsText);
        mAlertIcon.setTypeface(mFontFamily);
        // The legal_advice string is parsed as HTML so that its markup renders as styled text.
        mTermsText.setText(Html.fromHtml(getString(R.string.legal_advice)));
        // This code point shows as an icon only because mAlertIcon uses the fontawesome typeface
        // set above.
        mAlertIcon.setText("\uf071 ");

        //preview row text to hide or show
        mPreviewCapturedImage = findViewById(R.id.previewCapturedImage);
        mRemovePreviewImage = findViewById(R.id.removePreviewImage);

        //set the on click listener
        mTakePicture.setOnClickListener(this);
        mTakeGeolocation.setOnClickListener(this);
        mRemovePreviewImage.setOnClickListener(this);
        mTermsText.setOnClickListener(this);

        //all the rows below the text of the post
        mPositionContainer = findViewById(R.id.userPositionContainer);
        mPhotoContainer = findViewById(R.id.previewImageContainer);

        // Both optional rows start hidden; onClick and handleCropResult reveal them, and
        // doSendPost sends the position only while its row is visible.
        mPositionContainer.setVisibility(View.GONE);
        mPhotoContainer.setVisibility(View.GONE);

        //the position text view
        mUserPositionTxt = findViewById(R.id.userPositionTxt);

        //create the post
        mParsePost = new ParsePost();

        // Built with this activity so it can supply the camera intent and later start the crop
        // that returns under Crop.REQUEST_CROP.
        mPhotoCropHelper = new PhotoCropHelper(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_post, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean success = false;
        // Only the send item is handled here and consumed; every other item goes to the
        // superclass, since up navigation is handled by the toolbar listener.
        switch (item.getItemId()) {
            case R.id.actionSendPost:
                doSendPost();
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }

        return success;
    }

    /**
     * Validates the post text and sends the post, with or without photo.
     */
    private void doSendPost() {

        //validate post text
        String content = mUserPost.getText().toString();
        // Text made only of whitespace fails the trim check, for example "   " trims to length 0,
        // and then nothing happens: no dialog and no message.
        if (!content.isEmpty() && content.trim().length() > 0) {

            mProgressDialog = new ProgressDialog(this);
            // The dialog cannot be dismissed by the user, so it blocks a second send until
            // notifyInsertedPost or one of the upload failure branches dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setMessage(getString(R.string.wait_send_post));
            mProgressDialog.show();

            // The author name comes from the Parse user who is logged in.
            mParsePost.setUsername(ParseUser.getCurrentUser().getUsername());
            mParsePost.setContent(content);
            mParsePost.setOnline(true);

            //check if the position is present
            if (mPositionContainer.getVisibility() == View.VISIBLE && (mUserPositionTxt.getText() != null && !mUserPositionTxt.getText().toString().isEmpty())) {
                String position = mUserPositionTxt.getText().toString();
                mParsePost.setPosition(position);
            }

            //check if is a contribution post and so on
            if (mContributionTag != null && !mContributionTag.isEmpty()) {
                mParsePost.setTag(mContributionTag);
            }

            //if bitmap post is empty make the insert without image
            if (mBitmapPost == null) {

                // insert the post
                mSocialManager.insertNewPost(mParsePost);

            } else {

                // In this branch the insert waits until the upload callback has returned a
                // filename.
                doSendPostWithPhoto();
            }
        }
    }

    private void doSendPostWithPhoto() {

        // The resized bitmap replaces mBitmapPost, so any later send starts from the resized copy.
        mBitmapPost = CameraHelper.getResizedSquaredPhotoBitmap(mBitmapPost);
        // Every failure branch below dismisses the dialog and shows upload_image_error, but leaves
        // the activity open with the photo attached so that the user can try to send again.
        Utils.uploadPhoto(mBitmapPost, null, new Utils.GenericJSONObjectCallback() {
            @Override
            public void onResult(boolean success, JSONObject object) {
                if (success) {
                    try {
                        // The expected reply shape is {"data":{"image_filename":...}}; a missing
                        // key throws JSONException and is handled as a failure.
                        String filename = object.getJSONObject("data")
                                .getString("image_filename");
                        // A null or empty filename counts as a failed upload, and the post is not
                        // inserted.
                        if (!(filename == null || filename.isEmpty())) {

                            mParsePost.setImage(filename);

                            // insert the post
                            mSocialManager.insertNewPost(mParsePost);

                        } else {
                            mProgressDialog.dismiss();
                            Toast.makeText(PostActivity.this.getBaseContext(), getResources().getString(R.string.upload_image_error), Toast.LENGTH_SHORT).show();
                            Crashlytics.log("Error upload photo true");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mProgressDialog.dismiss();
                        Toast.makeText(PostActivity.this.getBaseContext(), getResources().getString(R.string.upload_image_error), Toast.LENGTH_SHORT).show();
                    }

                } else {

                    mProgressDialog.dismiss();
                    Toast.makeText(PostActivity.this.getBaseContext(), getResources().getString(R.string.upload_image_error), Toast.LENGTH_SHORT).show();
                    Crashlytics.log("Error upload image false");
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera result of RESULT_OK starts the crop; a cancelled capture does nothing.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                mPhotoCropHelper.beginCrop();
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            // RESULT_ERROR is passed on so its message can be shown; a cancelled crop is ignored
            // and no photo is attached.
            if (resultCode == RESULT_OK || resultCode == Crop.RESULT_ERROR) {
                handleCropResult(resultCode, data);
            }
        }
    }

    /**
     * Returns RESULT_OK to the caller and closes the activity
     *
     */
    private void resultActivityOK() {


        // The returned intent carries no extras; the caller gets only the result code.
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void resultActivityCanceled() {

        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    public void onLaunchCamera() {

        Intent intent = mPhotoCropHelper.getIntentForCamera();
        // The result comes back through onActivityResult under
        // CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE.
        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Called after a successful or failed crop. A successful crop's file is decoded, then rotated
     * from its path; a null rotation result keeps the unrotated bitmap. A failed crop shows its error.
     */
    private void handleCropResult(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {

            // The cropped file is decoded from the path of the output Uri that Crop returned.
            mBitmapPost = BitmapFactory.decodeFile(Crop.getOutput(result).getPath());
            Bitmap rotateImage = CameraHelper.rotateImage(mBitmapPost, Crop.getOutput(result).getPath());
            if (rotateImage != null) {
                mBitmapPost = rotateImage;
            }
            mPreviewCapturedImage.setImageBitmap(mBitmapPost);

            mPhotoContainer.setVisibility(View.VISIBLE);
            // The camera button is disabled while a photo is attached, so at most one photo goes
            // with a post; the remove button turns it back on.
            mTakePicture.setClickable(false);

        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mTakePicture.getId()) {
            onLaunchCamera();
        } else if (v.getId() == mTakeGeolocation.getId()) {

            //detect for services
            FusedLocationManagerSingleton.getInstance().checkForTheLocationSensors(this);
            //get the current location
            Location currentLocation = FusedLocationManagerSingleton.getInstance().getLastLocation();
            if (currentLocation != null) {
                Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
                try {
                    //try to get the address
                    mLocationCity = geocoder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1).get(0).getLocality();
                    mUserPositionTxt.setText(mLocationCity);
                } catch (IOException | NullPointerException | IndexOutOfBoundsException e) {
                    //do nothing
                }
            }
            // The row toggles whether or not the lookup worked; a second tap hides it, and
            // doSendPost then leaves the position out even though the text stays in the view.
            mPositionContainer.setVisibility(mPositionContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

        } else if (v.getId() == mRemovePreviewImage.getId()) {

            // Clearing the bitmap makes doSendPost take the no-photo path again.
            mBitmapPost = null;
            mPreviewCapturedImage.setImageBitmap(null);
            mPhotoContainer.setVisibility(View.GONE);
            mTakePicture.setClickable(true);

        } else if (v.getId() == mTermsText.getId()) {
            // Starts an activity by a custom action string, so it opens whatever component
            // declares that action.
            startActivity(new Intent("android.intent.action.Terms"));
        }
    }

    /**
     * This screen only inserts posts, so the list, like, flag and offline callbacks of
     * SocialDelegate do nothing here.
     */
    @Override
    public void notifyListPost(ArrayList<ParsePost> result, int swipe) {
        //do nothing
    }

    @Override
    public void notifyInsertedPost(Boolean result) {

        if (result) {

            // On success the activity finishes with RESULT_OK; the dialog is still dismissed
            // below.
            resultActivityOK();

        } else {

            // The keyboard is hidden so the Snackbar is not covered, and the typed text stays in
            // place for another try.
            Utils.hideSoftKeyboard(this);
            Snackbar.make(findViewById(android.R.id.content), R.string.generic_error_message, Snackbar.LENGTH_LONG).show();
        }

        //dismiss dialog
        mProgressDialog.dismiss();
    }

    @Override
    public void notifyLikeDislike(Boolean result, int like, ParsePost post) {
        //do nothing
    }

    @Override
    public void notifyPostFlagged(Boolean flag) {
        //do nothing
    }

    @Override
    public void notifyPostOffline(Boolean offline) {
        //do nothing
    }

}
