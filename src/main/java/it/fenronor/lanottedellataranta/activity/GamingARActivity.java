/*
 * Runs a location-based augmented reality game screen in which nearby players show up as image
 * markers placed at their latitude and longitude. Once the AR content loads, the activity asks
 * GamingManagerSingleton for nearby users and gets the answer back through a local broadcast. Each
 * user then becomes a marker with an annotation and a radar dot. Touching a marker opens a dialog
 * that can send a pinch to that user, and the pinch result, also broadcast, removes the marker.
 * SDK objects are changed through mSurfaceView.queueEvent, while mMapGeometryUser tracks which
 * marker belongs to which user. When it empties, a new search is offered.
 */
package it.fenronor.lanottedellataranta.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.maps.model.LatLng;
import com.metaio.cloud.plugin.util.MetaioCloudUtils;
import com.metaio.sdk.ARELInterpreterAndroidJava;
import com.metaio.sdk.ARViewActivity;
import com.metaio.sdk.MetaioDebug;
import com.metaio.sdk.jni.AnnotatedGeometriesGroupCallback;
import com.metaio.sdk.jni.EGEOMETRY_FOCUS_STATE;
import com.metaio.sdk.jni.IAnnotatedGeometriesGroup;
import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IGeometryVector;
import com.metaio.sdk.jni.IMetaioSDKCallback;
import com.metaio.sdk.jni.IRadar;
import com.metaio.sdk.jni.ImageStruct;
import com.metaio.sdk.jni.LLACoordinate;
import com.metaio.sdk.jni.Rotation;
import com.metaio.sdk.jni.SensorValues;
import com.metaio.sdk.jni.Vector3d;
import com.metaio.tools.io.AssetsManager;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.cache.ImageCacheDiskManager;
import it.fenronor.lanottedellataranta.manager.FusedLocationManagerSingleton;
import it.fenronor.lanottedellataranta.manager.GamingManagerSingleton;
import it.fenronor.lanottedellataranta.manager.PreferencesManager;
import it.fenronor.lanottedellataranta.manager.SocialManager;
import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.model.GamingFindNearbyConfiguration;
import it.fenronor.lanottedellataranta.model.GamingNearMe;
import it.fenronor.lanottedellataranta.model.GamingNearMeCollection;
import it.fenronor.lanottedellataranta.model.GamingPizzicaBalance;
import it.fenronor.lanottedellataranta.model.GamingPizzicato;
import it.fenronor.lanottedellataranta.model.UserProfile;
import it.fenronor.lanottedellataranta.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;

/**
 * Activity di gestione della Realtà Aumentata per il Gaming
 */
public class GamingARActivity extends ARViewActivity {

    /**
     * Most users a single nearby search may return; passed into GamingFindNearbyConfiguration by
     * searchUsersNearby.
     */
    private final static int MAX_NEARBY_USERS = 50;

    /**
     * Near value handed to setLLAObjectRenderingLimits in loadContents; markers from
     * createUserGeometry have LLA limits enabled, so these limits govern how they are drawn.
     */
    private final static int NEAR_LIMIT_METERS = 50;

    /**
     * Far value for the same setLLAObjectRenderingLimits call, paired with NEAR_LIMIT_METERS.
     */
    private final static int FAR_LIMIT_METERS = 200;

    /**
     * Lower distance bound of every nearby search configuration built in searchUsersNearby.
     */
    private final static float MIN_NEARBY_DISTANCE = 0.1f;

    /**
     * Upper distance bound of every nearby search configuration built in searchUsersNearby.
     */
    private final static float MAX_NEARBY_DISTANCE = 25;

    /**
     * 22 * 10000 = 220000 millimetres, that is 220 metres, used as the far renderer clipping
     * plane.
     */
    private final static int FAR_CLIPPING_PLANE_MILLIMETERS = 22 * 10000;

    // Small value supports close-up view
    private final static int NEAR_CLIPPING_PLANE_MILLIMETERS = 10;

    /**
     * Tracking configuration applied in onCreate, before loadContents creates any geometry.
     */
    private final static String TRACKING_CONFIG_VALUE = "LLA";

    /**
     * Holds the user markers and builds one annotation per marker through
     * MyAnnotatedGeometriesGroupCallback; each marker's userData is its username.
     */
    private IAnnotatedGeometriesGroup mAnnotatedGeometriesGroup;

    /**
     * Kept in a field so onDestroy can detach it from the group and delete it.
     */
    private MyAnnotatedGeometriesGroupCallback mAnnotatedGeometriesGroupCallback;

    /**
     * Created lazily on the render thread by createRadar; it stays null until the first search
     * succeeds.
     */
    private IRadar mRadar;

    /**
     * Marker of the pinch in flight, set when the user confirms in openUserDialog and removed by
     * actionsOnSuccessPinchResult once the result arrives.
     */
    private IGeometry mCurrentGeometry;

    /**
     * Dialog of the pinch in flight, stored next to mCurrentGeometry so the pinch result can close
     * it.
     */
    private Dialog mCurrentDialog;

    /**
     * Asset path of the user marker image, resolved in loadContents; createUserGeometry returns
     * null while it is unset.
     */
    private String mImageMarkerPath;

    /**
     * Keeps every distinct user reported by the current nearby search.
     */
    private ArrayList<GamingNearMe> mUsers;
    /**
     * Volley image loader backed by the disk cache, used to fetch the avatar in openUserDialog.
     */
    private ImageLoader mImageLoader = ImageCacheDiskManager.getInstance().getImageLoader();

    /**
     * Maps each user marker to its user. Touch handling and balance updates look users up here,
     * and removeUserGeometry offers a new search as soon as it becomes empty.
     */
    private ConcurrentHashMap<IGeometry, GamingNearMe> mMapGeometryUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tracking configuration goes on metaioSDK right after super.onCreate, before the base
        // class calls loadContents.
        metaioSDK.setTrackingConfiguration(TRACKING_CONFIG_VALUE);
        FusedLocationManagerSingleton.getInstance().checkForTheLocationSensors(this);
    }

    /**
     * Blocking progress shown while a pinch request is pending; mPinchUserReceiver dismisses it
     * whatever the result.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Called by ARViewActivity once the SDK can take content. The maps, the user list and the
     * annotation group must exist before searchUsersNearby runs, because it clears mUsers and may
     * call removeUserGeometry, which uses both the map and the group.
     */
    @Override
    protected void loadContents() {
        mImageMarkerPath = AssetsManager.getAssetPath(getApplicationContext(), "LocationBasedAR/Assets/ar_marker_user.png");
        mMapGeometryUser = new ConcurrentHashMap<>();
        mUsers = new ArrayList<>();
        mAnnotatedGeometriesGroup = metaioSDK.createAnnotatedGeometriesGroup();
        mAnnotatedGeometriesGroupCallback = new MyAnnotatedGeometriesGroupCallback();
        // Registering the callback lets the group ask for annotation images whenever a marker is
        // added.
        mAnnotatedGeometriesGroup.registerCallback(mAnnotatedGeometriesGroupCallback);
        metaioSDK.setLLAObjectRenderingLimits(NEAR_LIMIT_METERS,
                FAR_LIMIT_METERS);
        metaioSDK.setRendererClippingPlaneLimits(NEAR_CLIPPING_PLANE_MILLIMETERS,
                FAR_CLIPPING_PLANE_MILLIMETERS);
        // Kept last so every field the search path relies on is already set.
        searchUsersNearby();

    }

    @Override
    protected void onDestroy() {
        // The callback is detached from the group first, so the group holds no reference to it
        // when its native object is deleted just after.
        if (mAnnotatedGeometriesGroup != null) {
            mAnnotatedGeometriesGroup.registerCallback(null);
        }

        if (mAnnotatedGeometriesGroupCallback != null) {
            mAnnotatedGeometriesGroupCallback.delete();
            mAnnotatedGeometriesGroupCallback = null;
        }
        super.onDestroy();
    }

    /**
     * Returning null means no SDK callback handler; touches and frames come through the overrides
     * below.
     */
    @Override
    protected IMetaioSDKCallback getMetaioSDKCallbackHandler() {
        return null;
    }

    /**
     * The touched geometry may be a user marker, which createGeometries names after the username,
     * or an annotation built by the group callback, which carries an empty name. The radar update
     * is queued on the render thread. It resets every dot to yellow and marks the touched geometry
     * red.
     */
    @Override
    protected void onGeometryTouched(final IGeometry geometry) {
        // Update marker radar icons
        mSurfaceView.queueEvent(new Runnable() {
            public void run() {
                mRadar.setObjectsDefaultTexture(AssetsManager.getAssetPathAsFile(GamingARActivity.this.getApplicationContext(),
                        "LocationBasedAR/Assets/yellow.png"));
                mRadar.setObjectTexture(geometry, AssetsManager.getAssetPathAsFile(GamingARActivity.this.getApplicationContext(),
                        "LocationBasedAR/Assets/red.png"));
                mAnnotatedGeometriesGroup.setSelectedGeometry(geometry);
            }
        });

        // An empty name means an annotation was touched. Its marker is found by scanning all
        // loaded geometries for the one whose annotation equals the touched geometry, and only the
        // first match opens the dialog.
        if (geometry.getName().isEmpty()) {
            IGeometryVector allGeometries = metaioSDK.getLoadedGeometries();
            for (int i = 0; i < allGeometries.size(); i++) {
                if (geometry.equals(mAnnotatedGeometriesGroup.getAnnotationForGeometry(allGeometries.get(i)))) {
                    GamingNearMe user = mMapGeometryUser.get(allGeometries.get(i));
                    openUserDialog(user, allGeometries.get(i));
                    break;
                }
            }
        } else {
            // A named geometry is a marker itself, so the map lookup uses it directly.
            GamingNearMe user = mMapGeometryUser.get(geometry);
            openUserDialog(user, geometry);
        }
    }

    /**
     * Turns every loaded geometry to follow the device heading before the base class renders the
     * frame.
     */
    @Override
    public void onDrawFrame() {
        if (metaioSDK != null && mSensors != null) {
            SensorValues sensorValues = mSensors.getSensorValues();
            float heading = 0;

            if (sensorValues.hasAttitude()) {
                // The last row of the 3x3 attitude rotation matrix, m[6..8], gives the vector
                // whose x and y fix the heading.
                float m[] = new float[9];
                sensorValues.getAttitude().getRotationMatrix(m);
                Vector3d v = new Vector3d(m[6], m[7], m[8]);
                v.normalize();

                // heading = -atan2(y, x) - π/2. For v = (1, 0) it is 0 - π/2 = -π/2, and for v =
                // (0, 1) it is -π/2 - π/2 = -π. Without attitude data the heading stays 0.
                heading = (float) (-Math.atan2(v.getY(), v.getX()) - Math.PI / 2.0);
            }

            // Each geometry is tilted by π/2 on the first axis and turned by -heading on the
            // third. For a heading of -π/2 that is a turn of π/2.
            Rotation rot = new Rotation((float) (Math.PI / 2.0), 0, -heading);
            try {
                IGeometryVector allGeometries = metaioSDK.getLoadedGeometries();
                for (int i = 0; i < allGeometries.size(); i++) {
                    if (allGeometries.get(i) != null) {
                        allGeometries.get(i).setRotation(rot);
                    }
                }
            } catch (Exception e) {
                // Any failure while rotating is only logged, so super.onDrawFrame still runs and
                // the frame is drawn.
                Log.v("lar", e.toString());
            }
        }

        super.onDrawFrame();
    }

    /**
     * Chiamato quando viene cliccato uno dei pulsanti
     */
    public void onButtonClick(View v) {
        finish();
    }

    @Override
    protected int getGUILayout() {
        return R.layout.location_based_ar;
    }

    @Override
    public void onStart() {
        // The three receivers are registered here and removed in onStop, so broadcasts are handled
        // only while the activity is started. Results that arrive while it is stopped are lost.
        super.onStart();

        //Update Balance
        LocalBroadcastManager.getInstance(this).registerReceiver(mBalanceReceiver, new IntentFilter("lbmBalance"));

        //Search users nearby
        LocalBroadcastManager.getInstance(this).registerReceiver(mUsersNearbyReceiver, new IntentFilter("lbmNearby"));

        //Pinch user
        LocalBroadcastManager.getInstance(this).registerReceiver(mPinchUserReceiver, new IntentFilter("lbmPinch"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBalanceReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUsersNearbyReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPinchUserReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result for request code 4 closes the AR screen; other codes and results are
        // ignored.
        if (requestCode == 4) {

            if (resultCode == RESULT_CANCELED) {
                finish();
            }

        }
    }

    /**
     * Handles the balance update. For every pinch received in balance.getPizzicatoDa(), it removes
     * each marker whose username equals the pincher and shows a snackbar. A null balance, a null
     * list or an empty list does nothing.
     */
    private BroadcastReceiver mBalanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean result = intent.getBooleanExtra("bundleLbmBalanceResult", false);
            if (result) {
                GamingPizzicaBalance balance = (GamingPizzicaBalance) intent.getSerializableExtra("bundleLbmBalanceContent");
                if (balance != null && balance.getPizzicatoDa() != null && !balance.getPizzicatoDa().isEmpty()) {

                    for (GamingPizzicato pizzicato : balance.getPizzicatoDa()) {

                        // iterate over a copy, removeUserGeometry modifies the map
                        for (Map.Entry<IGeometry, GamingNearMe> entry : new HashMap<>(mMapGeometryUser).entrySet()) {
                            // Removal happens on the live map at once, so a pincher listed twice
                            // finds no marker the second time. Removing the last marker also opens
                            // the new search dialog through removeUserGeometry.
                            if (entry.getValue().getUsername().equals(pizzicato.getPincher())) {
                                // remove the user
                                removeUserGeometry(entry.getKey());
                                // and show a message
                                Snackbar.make(findViewById(android.R.id.content),
                                        pizzicato.getPincher() + " " + getResources().getString(R.string.gaming_ar_you_pinched_rt),
                                        Snackbar.LENGTH_LONG)
                                        .setAction(R.string.BTN_OK, null)
                                        .setActionTextColor(getResources().getColor(R.color.white))
                                        .show();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles the nearby search result. A missing code defaults to ERROR_GENERIC, both error codes
     * offer a retry, and any other code is ignored.
     */
    private BroadcastReceiver mUsersNearbyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int codeNearbyResult = intent.getIntExtra("bundleLbmNearbyResult", GamingManagerSingleton.ERROR_GENERIC);
            switch (codeNearbyResult) {
                case GamingManagerSingleton.ERROR_GENERIC:
                    GamingARActivity.this.openSearchErrorDialog();
                    break;
                case GamingManagerSingleton.ERROR_TOKEN_EXPIRED:
                    GamingARActivity.this.openSearchErrorDialog();
                    break;
                case GamingManagerSingleton.NOT_ERROR:
                    GamingNearMeCollection usersNearby = (GamingNearMeCollection) intent.getSerializableExtra("bundleLbmNearbyContent");
                    // Only a non-empty list builds markers; a null or empty list opens a dialog
                    // whose only button closes the screen.
                    if (usersNearby.getNearMe() != null && !usersNearby.getNearMe().isEmpty()) {

                        for (GamingNearMe user : usersNearby.getNearMe()) {
                            // Duplicates are skipped by the list's contains check. Because
                            // searchUsersNearby clears mUsers first, the list holds only users of
                            // the latest search.
                            if (!mUsers.contains(user)) mUsers.add(user);
                        }

                        // Both steps are queued on the render thread in this order, so the radar
                        // is filled after the new geometries are loaded and picks them all up.
                        createGeometries();
                        createRadar();
                    } else {
                        GamingARActivity.this.openNoNewUsersDialog();
                    }
                    break;
            }

        }
    };

    private BroadcastReceiver mPinchUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing result code defaults to ERROR_GENERIC. Success, already pinched, inbound
            // and self pinches all close the dialog and remove the pending marker, while generic
            // and token errors leave the marker in place. A null username shows only a generic
            // error toast.
            int codePinchResult = intent.getIntExtra("bundleLbmPinchResult", GamingManagerSingleton.ERROR_GENERIC);
            String usernamePinched = intent.getStringExtra("bundleLbmPinchContent");
            if (usernamePinched != null) {
                switch (codePinchResult) {
                    case GamingManagerSingleton.NOT_ERROR:
                        actionsOnSuccessPinchResult();
                        Toast.makeText(getBaseContext(),
                                getResources().getString(R.string.gaming_ar_you_pincher) + " " + usernamePinched + "!",
                                Toast.LENGTH_LONG).show();
                        break;
                    case GamingManagerSingleton.ERROR_TOKEN_EXPIRED:
                    case GamingManagerSingleton.ERROR_GENERIC:
                        Toast.makeText(getBaseContext(),
                                getResources().getString(R.string.gaming_ar_error) + " " + usernamePinched + "!",
                                Toast.LENGTH_LONG).show();
                        break;
                    case GamingManagerSingleton.GAMING_PINCH_ERROR_ALREADY_PINCHED:
                        actionsOnSuccessPinchResult();
                        Toast.makeText(getBaseContext(),
                                getResources().getString(R.string.gaming_ar_you_already_pincher) + " " + usernamePinched + "!",
                                Toast.LENGTH_LONG).show();
                        break;
                    case GamingManagerSingleton.GAMING_PINCH_ERROR_INBOUND:
                        actionsOnSuccessPinchResult();
                        Toast.makeText(getBaseContext(),
                                usernamePinched + " " + getResources().getString(R.string.gaming_ar_you_pinched) + "!",
                                Toast.LENGTH_LONG).show();
                        break;
                    case GamingManagerSingleton.GAMING_PINCH_ERROR_SELF:
                        actionsOnSuccessPinchResult();
                        Toast.makeText(getBaseContext(),
                                "XD perchè ti vuoi pizzicare da solo?",
                                Toast.LENGTH_LONG).show();
                        Toast.makeText(getBaseContext(),
                                getResources().getString(R.string.gaming_ar_error) + " " + usernamePinched + "!",
                                Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            } else {
                Toast.makeText(getBaseContext(),
                        getResources().getString(R.string.gaming_ar_error) + "!",
                        Toast.LENGTH_LONG).show();
            }

            // Runs after every branch, so the blocking progress from openUserDialog never outlives
            // the result.
            if (mProgressDialog != null) mProgressDialog.dismiss();

        }
    };

    /**
     * Callback to receive update form the model
     */
    class MyAnnotatedGeometriesGroupCallback extends AnnotatedGeometriesGroupCallback {
        Lock geometryLock;

        /**
         * The three bitmaps and the index cache annotation drawing state; after each
         * getAnnotationImageForPOI call they are refreshed from the in/out arrays below.
         */
        Bitmap mAnnotationBackground;

        Bitmap mEmptyStarImage;

        Bitmap mFullStarImage;

        int mAnnotationBackgroundIndex;

        ImageStruct texture;

        /**
         * Single-slot out parameter; after the image is built its element names the texture given
         * to createGeometryFromImage.
         */
        String[] textureHash = new String[1];

        /**
         * In/out array passed to getAnnotationImageForPOI. It is filled from the fields when the
         * callback is created, then read back into the fields after every call.
         */
        Bitmap[] inOutCachedBitmaps = {
                mAnnotationBackground, mEmptyStarImage, mFullStarImage
        };

        int[] inOutCachedAnnotationBackgroundIndex = {
                mAnnotationBackgroundIndex
        };

        TextPaint mPaint;

        public MyAnnotatedGeometriesGroupCallback() {
            // Filtering and anti-aliasing are set once, since the same paint draws every
            // annotation.
            mPaint = new TextPaint();
            mPaint.setFilterBitmap(true);
            mPaint.setAntiAlias(true);
        }

        @Override
        public void onFocusStateChanged(IGeometry geometry, Object userData, EGEOMETRY_FOCUS_STATE oldState, EGEOMETRY_FOCUS_STATE newState) {
        }

        /**
         * Returns the annotation for a marker. No userData means no annotation, and an existing
         * annotation is reused as it is. Otherwise it renders an image with the username as title
         * and the distance from the stored location, then turns that image into a geometry.
         */
        @Override
        public IGeometry loadUpdatedAnnotation(IGeometry geometry, Object userData, IGeometry existingAnnotation) {
            // userData is a String with POI details here, but it could be any object
            if (userData == null) {
                return null;
            } else {
                if (existingAnnotation != null) {
                    // keep the annotation already created
                    return existingAnnotation;
                }
            }

            if (geometry != null) {
                MetaioDebug.log(Log.ERROR, "geometry: " + geometry);
            } else {
                MetaioDebug.log(Log.ERROR, "Error loading geometry: ");
            }

            // userData is the username given to addGeometry in createGeometries.
            String title = (String) userData;
            LLACoordinate location = geometry.getTranslationLLA();
            // The reference point is the location stored in preferences, with altitude and
            // accuracy 0, not a live fix.
            LLACoordinate myLocation = new LLACoordinate(PreferencesManager.getsInstance(GamingARActivity.this).getLatitude(), PreferencesManager.getsInstance(GamingARActivity.this)
                    .getLongitude(), 0, 0);
            float distance = (float) MetaioCloudUtils.getDistanceBetweenTwoCoordinates(location, myLocation);
            Bitmap thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.cancel);
            try {
                texture = ARELInterpreterAndroidJava.getAnnotationImageForPOI(title, title, distance, null, null, null, metaioSDK
                                .getRenderSize(), GamingARActivity.this, mPaint, inOutCachedBitmaps, inOutCachedAnnotationBackgroundIndex,
                        textureHash);
            } catch (Exception e) {
                // A failed render leaves texture null, so the method returns null and no
                // annotation is shown for this marker.
                e.printStackTrace();
                texture = null;
            } finally {
                if (thumbnail != null) {
                    thumbnail.recycle();
                }
            }
            mAnnotationBackground = inOutCachedBitmaps[0];
            mEmptyStarImage = inOutCachedBitmaps[1];
            mFullStarImage = inOutCachedBitmaps[2];
            mAnnotationBackgroundIndex = inOutCachedAnnotationBackgroundIndex[0];
            if (texture != null) {
                IGeometry metaioAnnotation = null;
                if (geometryLock != null) {
                    geometryLock.lock();
                }
                try {
                    // The texture name from textureHash and the rendered image together produce
                    // the annotation geometry.
                    metaioAnnotation = metaioSDK.createGeometryFromImage(textureHash[0], texture, true, false);
                } finally {
                    if (geometryLock != null) {
                        geometryLock.unlock();
                    }
                }
                return metaioAnnotation;
            }
            return null;
        }
    }

    /**
     * Applied for every pinch result that should take the target off screen. Removing the marker
     * may open the new search dialog if it was the last one.
     */
    private void actionsOnSuccessPinchResult() {
        if (mCurrentDialog != null) mCurrentDialog.dismiss();
        if (mCurrentGeometry != null) removeUserGeometry(mCurrentGeometry);
    }

    /**
     * Unloads every loaded geometry, annotations included, and forgets the users shown, then asks
     * for nearby users. The answer arrives through the "lbmNearby" broadcast. mMapGeometryUser and
     * the annotation group must already exist.
     */
    private void searchUsersNearby() {
        // Every loaded geometry is removed, annotations included; on the call from loadContents
        // nothing is loaded yet, so the loop does nothing.
        IGeometryVector allGeometries = metaioSDK.getLoadedGeometries();
        for (int i = 0; i < allGeometries.size(); i++) {
            removeUserGeometry(allGeometries.get(i));
        }
        mUsers.clear();

        // The search is centred on the location stored in preferences.
        LatLng currentUserLocation = new LatLng(PreferencesManager.getsInstance(this).getLatitude(),
                PreferencesManager.getsInstance(this).getLongitude());
        GamingFindNearbyConfiguration config = new GamingFindNearbyConfiguration(currentUserLocation.latitude, currentUserLocation.longitude, MAX_NEARBY_USERS, MIN_NEARBY_DISTANCE, MAX_NEARBY_DISTANCE);
        // The answer comes back through the "lbmNearby" broadcast handled by mUsersNearbyReceiver.
        GamingManagerSingleton.getInstance().findUsersNearby(config);

        Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.gaming_ar_search_nearby_wait),
                Snackbar.LENGTH_LONG).show();
    }

    private void createGeometries() {

        // Geometries are created on the render thread. mMapGeometryUser is filled there too, keyed
        // by the new geometry, so it is a concurrent map; the users are copied on this thread.
        final ArrayList<GamingNearMe> users = new ArrayList<>(mUsers);
        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Add a geometry for each user nearby
                for (GamingNearMe userNearMe : users) {
                    // getLocation holds the latitude at index 0 and the longitude at index 1;
                    // altitude and accuracy are set to 0.
                    double userLatitude = userNearMe.getLocation().get(0);
                    double userLongitude = userNearMe.getLocation().get(1);
                    LLACoordinate tmpUserCoordinate = new LLACoordinate(userLatitude, userLongitude, 0, 0);
                    IGeometry tmpUserGeometry = createUserGeometry(tmpUserCoordinate);

                    // A user whose marker could not be created is skipped and gets no map entry,
                    // so it can never be touched.
                    if (tmpUserGeometry != null) {
                        // The name lets onGeometryTouched find the user directly, and the same
                        // username is the userData from which the annotation title is built.
                        tmpUserGeometry.setName(userNearMe.getUsername());

                        mAnnotatedGeometriesGroup.addGeometry(tmpUserGeometry, userNearMe.getUsername());
                        mMapGeometryUser.put(tmpUserGeometry, userNearMe);
                    }
                }

            }
        });
    }

    /**
     * Builds a marker from the image at mImageMarkerPath placed at the given coordinate. It
     * returns null when the path is unset or the image yields no geometry.
     */
    private IGeometry createUserGeometry(LLACoordinate lla) {
        if (mImageMarkerPath != null) {
            IGeometry geometry = metaioSDK.createGeometryFromImage(mImageMarkerPath);
            if (geometry != null) {
                geometry.setTranslationLLA(lla);
                // Visibility depends on LLA limits
                geometry.setLLALimitsEnabled(true);
                // Scaled by 200.
                geometry.setScale(200);
                return geometry;
            }
        }
        return null;
    }

    /**
     * SDK cleanup is queued on the render thread, while the map entry is removed at once on the
     * calling thread. That lets the emptiness check below see the removal before the render work
     * runs.
     */
    private void removeUserGeometry(final IGeometry geo) {

        mSurfaceView.queueEvent(new Runnable() {
            public void run() {
                //Unload annotation
                metaioSDK.unloadGeometry(mAnnotatedGeometriesGroup.getAnnotationForGeometry(geo));
                //Remove from fap
                mAnnotatedGeometriesGroup.removeGeometry(geo);
                //Unload geometry
                metaioSDK.unloadGeometry(geo);
                //Remove from radar
                mRadar.remove(geo);
            }
        });
        //Remove from model
        mMapGeometryUser.remove(geo);
        // For example, removing the last of one marker takes the map from 1 entry to 0 and opens
        // the dialog offering a new search.
        if (mMapGeometryUser.isEmpty())
            openSearchNewUsersNearbyDialog();
    }

    /**
     * The first call creates the radar anchored top-right; each call adds every geometry loaded at
     * that moment.
     */
    private void createRadar() {
        mSurfaceView.queueEvent(new Runnable() {
            public void run() {
                // The radar is created only once; its textures and top-right anchor are reapplied
                // on every call.
                if (mRadar == null) mRadar = metaioSDK.createRadar();
                mRadar.setBackgroundTexture(AssetsManager
                        .getAssetPathAsFile(
                                GamingARActivity.this.getApplicationContext(),
                                "LocationBasedAR/Assets/radar.png"));
                mRadar.setObjectsDefaultTexture(AssetsManager
                        .getAssetPathAsFile(
                                GamingARActivity.this.getApplicationContext(),
                                "LocationBasedAR/Assets/yellow.png"));
                mRadar.setRelativeToScreen(IGeometry.ANCHOR_TR);

                // Add all loaded geometries to the radar
                IGeometryVector allGeometries = metaioSDK.getLoadedGeometries();
                for (int i = 0; i < allGeometries.size(); i++) {
                    mRadar.add(allGeometries.get(i));
                }
            }
        });
    }

    /**
     * Shows the pinch dialog for one user, which a touch outside cannot close. Confirming sends
     * the pinch, records the dialog and marker for mPinchUserReceiver, and shows the progress
     * dialog that blocks input until the result arrives.
     */
    public void openUserDialog(final GamingNearMe user, final IGeometry geometry) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.popup_ar_gaming);

        NetworkImageView avatarImg = dialog.findViewById(R.id.gamingARUserAvatarImg);
        TextView usernameTxt = dialog.findViewById(R.id.gamingARUsernameTxt);
        TextView usernameDescriptionTxt = dialog.findViewById(R.id.gamingARUserDescriptionTxt);
        TextView answerTxt = dialog.findViewById(R.id.gamingARAnswerTxt);
        ImageButton cancelPinchButton = dialog.findViewById(R.id.gamingARButtonNo);
        ImageButton confirmPinchButton = dialog.findViewById(R.id.gamingARButtonYes);
        ImageView firstBadge = dialog.findViewById(R.id.gamingFirstBadge);
        ImageView secondBadge = dialog.findViewById(R.id.gamingSecondBadge);
        ImageView thirdBadge = dialog.findViewById(R.id.gamingThirdBadge);
        TextView nameFirstBadge = dialog.findViewById(R.id.gamingFirstBadgeName);
        TextView nameSecondBadge = dialog.findViewById(R.id.gamingSecondBadgeName);
        TextView nameThirdBadge = dialog.findViewById(R.id.gamingThirdBadgeName);

        // The placeholder is shown both while the avatar loads and when loading fails.
        avatarImg.setDefaultImageResId(R.drawable.place_holder_user);
        avatarImg.setErrorImageResId(R.drawable.place_holder_user);
        avatarImg.setImageUrl(SocialManager.getUserAvatarURLBig(user.getUsername()), mImageLoader);

        usernameTxt.setText(user.getUsername());
        answerTxt.setText(getResources().getString(R.string.gaming_ar_answer) + " " + user.getUsername() + "?");
        cancelPinchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        confirmPinchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GamingManagerSingleton.getInstance().pinchUser(user.getUsername());
                mCurrentDialog = dialog;
                mCurrentGeometry = geometry;
                mProgressDialog = new ProgressDialog(GamingARActivity.this);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setMessage(getString(R.string.wait_send_post));
                mProgressDialog.show();

            }
        });

        // The profile loads asynchronously, after the dialog may already be visible. Its message
        // fills the description, and badges are shown only when exactly three are unlocked; with
        // any other count the badge views keep their layout content.
        UserManager.getUserProfileByUsername(user.getUsername(), new UserManager.UserProfileCallback() {
            @Override
            public void onResult(boolean result, UserProfile userProfile) {
                if (result) {
                    usernameDescriptionTxt.setText(userProfile.getUserMessage());
                    if (userProfile.getUnlockedBadgeSet() != null && userProfile.getUnlockedBadgeSet().size() == 3) {

                        Utils.setBadgeById(GamingARActivity.this, userProfile.getUnlockedBadgeSet().get(0),
                                firstBadge, nameFirstBadge);
                        Utils.setBadgeById(GamingARActivity.this, userProfile.getUnlockedBadgeSet().get(1),
                                secondBadge, nameSecondBadge);
                        Utils.setBadgeById(GamingARActivity.this, userProfile.getUnlockedBadgeSet().get(2),
                                thirdBadge, nameThirdBadge);
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Shown when a search returns no users; it cannot be cancelled, and its only button closes the
     * screen.
     */
    private void openNoNewUsersDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.gaming_ar_negative_nearby_description)
                .setTitle(R.string.gaming_ar_negative_nearby_title);
        builder.setPositiveButton(R.string.ok_button,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) dialog.dismiss();
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Shown when the last marker is removed. OK starts a new search, which clears the screen and
     * the user list, and Cancel closes the screen.
     */
    private void openSearchNewUsersNearbyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.gaming_ar_search_nearby_description)
                .setTitle(R.string.gaming_ar_search_nearby_title);
        builder.setPositiveButton(R.string.ok_button,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                searchUsersNearby();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel_button,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shown when the search fails or the token has expired. OK retries the search and Cancel
     * closes the screen.
     */
    private void openSearchErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.gaming_ar_search_error_nearby_description)
                .setTitle(R.string.gaming_ar_search_error_nearby_title);
        builder.setPositiveButton(R.string.ok_button,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                searchUsersNearby();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel_button,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
