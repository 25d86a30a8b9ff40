package it.fenronor.lanottedellataranta;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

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
import com.metaio.sdk.jni.IMetaioSDKCallback;
import com.metaio.sdk.jni.IRadar;
import com.metaio.sdk.jni.ImageStruct;
import com.metaio.sdk.jni.LLACoordinate;
import com.metaio.sdk.jni.Rotation;
import com.metaio.sdk.jni.SensorValues;
import com.metaio.sdk.jni.Vector3d;
import com.metaio.tools.io.AssetsManager;

import it.fenronor.lanottedellataranta.activity.POIDetailActivity;
import it.fenronor.lanottedellataranta.cache.ImageCacheDiskManager;
import it.fenronor.lanottedellataranta.content.dao.PoiDao;
import it.fenronor.lanottedellataranta.manager.ConcorsoManager;
import it.fenronor.lanottedellataranta.manager.FusedLocationManagerSingleton;
import it.fenronor.lanottedellataranta.manager.PreferencesManager;
import it.fenronor.lanottedellataranta.model.Poi;
import it.fenronor.lanottedellataranta.util.LocationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;

/** The Class LocationBasedAR. */
public class LocationBasedAR extends ARViewActivity {

	/** The m geometries. */
	private List<IGeometry> mGeometries;

	/** The m geometry poi. */
	private HashMap<IGeometry, Poi> mGeometryPoi;
	/** The m poi. */
	private List<Poi> mPoi;

	/** Geometries group. */
	private IAnnotatedGeometriesGroup mAnnotatedGeometriesGroup;
	
	/** Annotated geometries group callback. */
	private MyAnnotatedGeometriesGroupCallback mAnnotatedGeometriesGroupCallback;

	/** m Radar for points of interest. */
	private IRadar mRadar;

	/** Prefix of the POI icon names. */
	private final String POI_ICON_CATEGORY_NAME = "icon_poi_";

	/** Maximum distance in meters of the POIs shown. */
	public static final int MAX_DISTANCE_RADAR = 1500;

	/** LIMIT POI to show. */
	public static final int LIMITY_POI_NUMBER = 20;

	/** VARIABLE FOR MARKER CATEGORY. */
	public static final String CATEGORY_MUSEI = "1";
	/** The Constant CATEGORY_PALAZZI. */
	public static final String CATEGORY_PALAZZI = "2";
	/** The Constant CATEGORY_CULTO. */
	public static final String CATEGORY_CULTO = "3";
	/** The Constant CATEGORY_RURALE. */
	public static final String CATEGORY_RURALE = "4";
	/** The Constant CATEGORY_FESTIVAL. */
	public static final String CATEGORY_FESTIVAL = "5";
	/** The Constant CATEGORY_MONUMENTI. */
	public static final String CATEGORY_MONUMENTI = "6";
	/** The Constant CATEGORY_ARCHEOLOGIA. */
	public static final String CATEGORY_ARCHEOLOGIA = "7";

	/** Number of POIs found within the radar distance. */
	int limit = 0;

	/** The nuovo. */
	int nuovo = 0;

	/** tmpGeometryBallons. */
	private IGeometry tmpGeometryBallons;

	/** The sek. */
	boolean sek = true;

	/** The poi dao. */
	PoiDao poiDao;

	/** The provaLLA. */
	LLACoordinate[] provaLLA;

	/** The image loader. */
	ImageLoader mImageLoader;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.metaio.sdk.ARViewActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The LLA tracking configuration is set right after super.onCreate, before any content is
		// loaded, so geometries can be placed by latitude and longitude.
		super.onCreate(savedInstanceState);

		// Tell the metaio SDK to use custom LLA tracking configuration
		boolean result = metaioSDK.setTrackingConfiguration("LLA");

		// checking for the location sensors
		FusedLocationManagerSingleton.getInstance().checkForTheLocationSensors(
				this);

		MetaioDebug.log("Tracking data loaded: " + result);

		poiDao = new PoiDao(this);
		poiDao.open();
		Log.d("Insert: ", "Inserting ..");

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 4:
			// Closes the AR view when the started screen was cancelled
			if (resultCode == RESULT_CANCELED) {
				finish();
			}
			break;

		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.metaio.sdk.ARViewActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// The callback is unregistered before it is deleted, so the group never calls into a
		// deleted callback; both happen before super.onDestroy().
		if (mAnnotatedGeometriesGroup != null) {
			mAnnotatedGeometriesGroup.registerCallback(null);

		}

		if (mAnnotatedGeometriesGroupCallback != null) {
			mAnnotatedGeometriesGroupCallback.delete();
			mAnnotatedGeometriesGroupCallback = null;
		}

		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.metaio.sdk.ARViewActivity#onDrawFrame()
	 */
	@Override
	public void onDrawFrame() {
		// Both may still be null while the SDK is starting; the frame is then drawn without
		// re-orienting geometries.
		if (metaioSDK != null && mSensors != null) {
			// NOTE: we only do the camera rotation fusion as the rest is updated
			// by GPS. If you want to provide also the complete pose, remove
			// that and
			// instead make sure that your LLA pose is updated in
			// "loadUpdatedAnnotation" for both your POIs and ballons.
			SensorValues sensorValues = mSensors.getSensorValues();

			float heading = 0f;
			if (sensorValues.hasAttitude()) {
				float m[] = new float[9];
				sensorValues.getAttitude().getRotationMatrix(m);

				Vector3d v = new Vector3d(m[6], m[7], m[8]);
				v.normalize();

				// Heading is taken from the third row of the attitude matrix, projected on X/Y and
				// shifted by a quarter turn. Example: v = (0, 1, 0) gives atan2(1, 0) = π/2, so
				// heading = -π/2 - π/2 = -π.
				heading = (float) (-Math.atan2(v.getY(), v.getX()) - Math.PI / 2.0);
			}

			// Tilts every POI upright by π/2 about X and turns it about Z against the heading, so
			// it keeps facing the camera as the device rotates.
			Rotation rot = new Rotation((float) (Math.PI / 2.0), 0f, -heading);

			// Any exception while rotating is only logged, so super.onDrawFrame() still runs and
			// the frame is drawn.
			try {
				for (IGeometry geom : mGeometries) {
					if (geom != null) {
						geom.setRotation(rot);
					}
				}
			} catch (Exception e) {
				Log.v("lar", e.toString());
			}
		}

		super.onDrawFrame();
	}

	/**
	 * On button click.
	 * 
	 * @param v
	 *            the v
	 */
	public void onButtonClick(View v) {
		finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.metaio.sdk.ARViewActivity#getGUILayout()
	 */
	@Override
	protected int getGUILayout() {
		return R.layout.location_based_ar;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.metaio.sdk.ARViewActivity#getMetaioSDKCallbackHandler()
	 */
	@Override
	protected IMetaioSDKCallback getMetaioSDKCallbackHandler() {
		// No SDK callback handler is used by this screen.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.metaio.sdk.ARViewActivity#loadContents()
	 */
	@Override
	protected void loadContents() {

		// Create the annotated geometries group
		mAnnotatedGeometriesGroup = metaioSDK.createAnnotatedGeometriesGroup();
		mAnnotatedGeometriesGroupCallback = new MyAnnotatedGeometriesGroupCallback();
		mAnnotatedGeometriesGroup
				.registerCallback(mAnnotatedGeometriesGroupCallback);

		// Set the render distance to a high value because our geometries are
		// placed very far away
		metaioSDK.setLLAObjectRenderingLimits(50, 200);
		metaioSDK.setRendererClippingPlaneLimits(10, 220000);

		// Initialize the geometry array
		mGeometries = new ArrayList<IGeometry>();

		mGeometryPoi = new HashMap<IGeometry, Poi>();

		// The dao opened in onCreate is closed before this one replaces it.
		poiDao.close();
		poiDao = new PoiDao(this);
		poiDao.open();
		mPoi = poiDao.getPois();
		poiDao.close();

		// Create the radar
		mRadar = metaioSDK.createRadar();

		mRadar.setBackgroundTexture(AssetsManager.getAssetPathAsFile(
				getApplicationContext(), "LocationBasedAR/Assets/radar.png"));
		mRadar.setObjectsDefaultTexture(AssetsManager.getAssetPathAsFile(
				getApplicationContext(), "LocationBasedAR/Assets/yellow.png"));
		mRadar.setRelativeToScreen(IGeometry.ANCHOR_TR);

		for (Poi dataPoi : mPoi) {
			// The distance is measured from the location stored in preferences, not from the live
			// sensor, and is stored on the POI for the sort below.
			double distance = LocationUtils
					.formatDistanceInMetersBetween(new LatLng(dataPoi.getLat(),
							dataPoi.getLng()), new LatLng(PreferencesManager
							.getsInstance(this).getLatitude(),
							PreferencesManager.getsInstance(this)
									.getLongitude()));

			dataPoi.setDistance(distance);
		}

		// Ascending order by distance; the loop below relies on it to stop at the first POI out of
		// range.
		Collections.sort(mPoi, new Comparator<Poi>() {
			@Override
			public int compare(Poi lhs, Poi rhs) {
				return Double.valueOf(lhs.getDistance()).compareTo(
						rhs.getDistance());
			}
		});

		// Counts every POI inside MAX_DISTANCE_RADAR but builds geometries only for the nearest
		// LIMITY_POI_NUMBER (20). categoryAltitude must run first, because both setters read the
		// altitude it writes into the sensor location.
		for (Poi poiDate : mPoi) {

			if (poiDate.getDistance() < MAX_DISTANCE_RADAR) {
				limit++;
				if (limit <= LIMITY_POI_NUMBER) {
					categoryAltitude(poiDate);
					// Festival POIs get a balloon in addition to their normal marker.
					if (poiDate.getCategory().equals(CATEGORY_FESTIVAL)) {
						setLLACordinateBallons(poiDate);
						setLLACoordinate(poiDate);
					} else {
						setLLACoordinate(poiDate);
					}
				}
			}else{
				break;
			}
		}

		// An empty list means no POI was in range. onPostExecute runs on the UI thread, so the
		// dialog is built there whatever thread calls loadContents.
		if (mGeometries.isEmpty()) {
			new NoPoiNearbyDialogTask().execute("");
		} else {
			for (IGeometry geom : mGeometries) {
				mRadar.add(geom);
			}
		}
	}

	/**
	 * Sets the specific LLA cordinate for Ballons in altering the altitude to
	 * 50000 and load the 3D model for ballons
	 * 
	 * @param poi
	 */

	private void setLLACordinateBallons(Poi poi) {

		// The balloon sits 50000 above the category altitude. Example: a festival POI sets
		// altitude 0, so the balloon gets 0 + 50000 = 50000, well inside the 220000 far clipping
		// plane.
		LLACoordinate tmpCoordinateBallons = new LLACoordinate(Double.valueOf(
				poi.getLat()).doubleValue(), Double
				.valueOf(poi.getLng()).doubleValue(), mSensors.getLocation()
				.getAltitude() + 50000, 0);

		String pathim = AssetsManager.getAssetPath(getApplicationContext(),
				"LocationBasedAR/Assets/hotairbaloon.obj");

		if (pathim != null) {
			// Balloons go only to the radar: they are not in mGeometries or mGeometryPoi, so they
			// are not rotated per frame, get no annotation and open no popup. The field keeps only
			// the latest balloon.
			tmpGeometryBallons = metaioSDK.createGeometry(pathim);

			if (tmpGeometryBallons != null) {
				// Set geometry properties

				tmpGeometryBallons.setTranslationLLA(tmpCoordinateBallons);
				tmpGeometryBallons.setLLALimitsEnabled(true);
				tmpGeometryBallons.setScale(40);
				tmpGeometryBallons.setTranslation(new Vector3d(0.0f, 0.0f,
						(float) tmpCoordinateBallons.getAltitude()));
				/* le metto nel radar*/
				mRadar.add(tmpGeometryBallons);
				
				
			}
		} else {
			MetaioDebug.log(Log.ERROR, "Error loading geometry: " + pathim);
		}

	}

	/**
	 * Sets the specific LLA cordinate.
	 * 
	 * @param poi
	 *            the poi
	 */
	private void setLLACoordinate(Poi poi) {
		/* set the Objects Geometry */
		LLACoordinate tmpCoordinate = new LLACoordinate(Double.valueOf(
				poi.getLat()).doubleValue(), Double
				.valueOf(poi.getLng()).doubleValue(), mSensors.getLocation()
				.getAltitude(), 0);
		// set immage in the object

		IGeometry tmpGeometry = createPOIGeometry(tmpCoordinate,
				poi.getCategory());

		// We give the name of the object.
		tmpGeometry.setName(poi.getTitle());

		// The POI title is the userData handed back to loadUpdatedAnnotation and
		// onFocusStateChanged, which cast it to String.
		mAnnotatedGeometriesGroup.addGeometry(tmpGeometry, poi.getTitle());
		// mGeometries and mGeometryPoi must stay in step: touch handling looks up the POI by the
		// geometry found in this list.
		mGeometries.add(tmpGeometry);
		// Adds the geometries into the Map
		mGeometryPoi.put(tmpGeometry, poi);

	}

	/**
	 * Set the specific altitude on every category POI.
	 * 
	 * @param poi
	 *            the poi
	 */
	public void categoryAltitude(Poi poi) {

		// The altitude is written into the shared sensor location rather than returned. A category
		// outside the listed constants leaves the altitude set by the previous POI unchanged.
		switch (poi.getCategory()) {
		case CATEGORY_MUSEI:
			mSensors.getLocation().setAltitude(4000);
			break;

		case CATEGORY_PALAZZI:
			mSensors.getLocation().setAltitude(5000);
			break;

		case CATEGORY_CULTO:
			mSensors.getLocation().setAltitude(7000);
			break;

		case CATEGORY_ARCHEOLOGIA:
			mSensors.getLocation().setAltitude(0);
			break;

		case CATEGORY_RURALE:
			mSensors.getLocation().setAltitude(2000);
			break;

		case CATEGORY_FESTIVAL:
			mSensors.getLocation().setAltitude(0);
			break;
		case CATEGORY_MONUMENTI:
			mSensors.getLocation().setAltitude(6000);
			break;
		}
	}

	/**
	 * Callback that retrieves new annotations for geometries when they become
	 * visible.
	 */
	class MyAnnotatedGeometriesGroupCallback extends
			AnnotatedGeometriesGroupCallback {
		/** Geometry lock. */
		Lock geometryLock;
		/** Annotation background bitmap. */
		Bitmap mAnnotationBackground;
		/** Full star bitmap. */
		Bitmap mFullStarImage;
		/** Empty star bitmap. */
		Bitmap mEmptyStarImage;
		/** Index of the background of the annotation. */
		int mAnnotationBackgroundIndex;

		/** Image used to show anotation poi. */

		ImageStruct texture;
		/** The used texture hash. */
		String[] textureHash = new String[1];
		// This is not entirely thread-safe, but the callback implementation
		// won't change anything here.

		/** The in out cached bitmaps. */
		Bitmap[] inOutCachedBitmaps = new Bitmap[] { mAnnotationBackground,
				mEmptyStarImage, mFullStarImage };
		/** The in out cached annotation background index. */
		int[] inOutCachedAnnotationBackgroundIndex = new int[] { mAnnotationBackgroundIndex };
		/** The m paint. */
		TextPaint mPaint = new TextPaint();

		/**
		 * Instantiates a new my annotated geometries group callback.
		 */
		public MyAnnotatedGeometriesGroupCallback() {
			mPaint.setFilterBitmap(true);
			mPaint.setAntiAlias(true);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.metaio.sdk.jni.AnnotatedGeometriesGroupCallback#loadUpdatedAnnotation
		 * (com.metaio.sdk.jni.IGeometry, java.lang.Object,
		 * com.metaio.sdk.jni.IGeometry)
		 */
		@Override
		public IGeometry loadUpdatedAnnotation(IGeometry geometry,
				Object userData, IGeometry existingAnnotation) {
			// Without userData there is no title to render, so no annotation is created.
			if (userData == null)
				return null;

			else if (existingAnnotation != null)
				// We only support loading the annotation once, this image will
				// not change
				return existingAnnotation;

			else {

				if (geometry != null)
					MetaioDebug.log(Log.ERROR, "geometry: " + geometry);
				else
					MetaioDebug.log(Log.ERROR, "Error loading geometry: ");
				// The key is the geometry put into the map by setLLACoordinate.
				Poi poiDate = mGeometryPoi.get(geometry);
				String place = poiDate.getPlace();

				// The annotation shows the place on the first line and the POI title below it.
				String title = place + "\n" + userData;

				LLACoordinate location = geometry.getTranslationLLA();
				nuovo = 1;

				// Icon poi near view
				String icon = "marker_".concat(CATEGORY_FESTIVAL);
				int resourceID = getResources().getIdentifier(icon, "drawable",
						"it.fenronor.lanottedellataranta");

				// set the real position
				LLACoordinate tmpMyLocation = new LLACoordinate(
						PreferencesManager.getsInstance(LocationBasedAR.this)
								.getLatitude().doubleValue(),
						PreferencesManager.getsInstance(LocationBasedAR.this)
								.getLongitude().doubleValue(), 0, 0);

				// check if the poi is a ballons then add the icon
				Bitmap iconmarker_small;
				// Only festival POIs get a small icon in their annotation, the "marker_5" drawable
				// looked up above.
				if (poiDate.getCategory().equals(CATEGORY_FESTIVAL))
					iconmarker_small = BitmapFactory.decodeResource(
							getResources(), resourceID);
				else
					iconmarker_small = null;

				// calculate the distance between you and the Poi
				float distance = (float) (MetaioCloudUtils
						.getDistanceBetweenTwoCoordinates(location,
								tmpMyLocation));

				Bitmap iconActivityPOI = BitmapFactory.decodeResource(
						getResources(), R.drawable.cancel);

				try {
					// The in/out arrays carry the cached background and star bitmaps and the
					// background index between calls, so they are reused for every annotation.
					// textureHash[0] receives the name the texture is created under.
					texture = ARELInterpreterAndroidJava
							.getAnnotationImageForPOI(title, title, distance,
									null, iconmarker_small,
									null,
									metaioSDK.getRenderSize(),
									LocationBasedAR.this, mPaint,
									inOutCachedBitmaps,
									inOutCachedAnnotationBackgroundIndex,
									textureHash);
				} catch (Exception e) {
					e.printStackTrace();
					texture = null;
				} finally {
					if (iconActivityPOI != null)
						iconActivityPOI.recycle();
				}

				// Now we cache the bitmaps returned in the in/out parameter
				mAnnotationBackground = inOutCachedBitmaps[0];
				mEmptyStarImage = inOutCachedBitmaps[1];
				mFullStarImage = inOutCachedBitmaps[2];

				mAnnotationBackgroundIndex = inOutCachedAnnotationBackgroundIndex[0];

				// A null texture, including after an exception above, leaves the geometry without
				// an annotation.
				if (texture != null) {
					// @todo how much do we hold the geometry lock? re-check
					// below
					if (geometryLock != null)
						geometryLock.lock();

					try {
						return metaioSDK.createGeometryFromImage(
								textureHash[0], texture, true, false);
					} finally {
						if (geometryLock != null)
							geometryLock.unlock();
					}
				} else {
					return null;
				}
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.metaio.sdk.jni.AnnotatedGeometriesGroupCallback#onFocusStateChanged
		 * (com.metaio.sdk.jni.IGeometry, java.lang.Object,
		 * com.metaio.sdk.jni.EGEOMETRY_FOCUS_STATE,
		 * com.metaio.sdk.jni.EGEOMETRY_FOCUS_STATE)
		 */
		@Override
		public void onFocusStateChanged(IGeometry geometry, Object userData,
				EGEOMETRY_FOCUS_STATE oldState, EGEOMETRY_FOCUS_STATE newState) {
			MetaioDebug.log("onFocusStateChanged for " + userData
					+ ", " + oldState + "->" + newState);

		}
	}

	/**
	 * Creates the POI geometry.
	 * 
	 * @param lla
	 *            the lla
	 * @param category
	 *            the category
	 * @return the i geometry
	 */
	private IGeometry createPOIGeometry(LLACoordinate lla, String category) {
		IGeometry geometry = null;

		String categoryPOI;
		categoryPOI = "ExamplePOI_".concat(category);

		String path = AssetsManager.getAssetPath(getApplicationContext(),
				"LocationBasedAR/Assets/" + categoryPOI + ".obj");

		if (path != null) {
			geometry = metaioSDK.createGeometry(path);
			geometry.setTranslationLLA(lla);
			geometry.setScale(40);
			geometry.setLLALimitsEnabled(true);
			geometry.setTranslation(new Vector3d(0.0f, 0.0f, (float) lla
					.getAltitude()));
		} else {
			MetaioDebug.log(Log.ERROR, "Missing files for POI geometry");
		}

		return geometry;
	}

	/**
	 * Shows the "no POI nearby" dialog once the background step has finished.
	 */
	private class NoPoiNearbyDialogTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// No background work is done; the task only defers the dialog to onPostExecute.
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			openNoPoiNearbyDialog();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * This dialog will be displayed when there are no POIs around you.
	 */
	private void openNoPoiNearbyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the only way out is OK, which also closes the AR screen.
		builder.setCancelable(false);

		builder.setMessage(R.string.poi_ar_negative_nearby_body).setTitle(
				R.string.poi_ar_negative_nearby_title);

		builder.setPositiveButton(R.string.ok_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finish();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.metaio.sdk.ARViewActivity#onGeometryTouched(com.metaio.sdk.jni.IGeometry)
	 */
	@Override
	protected void onGeometryTouched(final IGeometry geometry) {

		MetaioDebug.log("Geometry selected: " + geometry);
		// Radar textures and the selection are changed on the render thread through queueEvent.
		// All radar objects go back to yellow first, so only the touched one stays red.
		mSurfaceView.queueEvent(new Runnable() {

			@Override
			public void run() {
				mRadar.setObjectsDefaultTexture(AssetsManager.getAssetPathAsFile(
						getApplicationContext(),
						"LocationBasedAR/Assets/yellow.png"));
				mRadar.setObjectTexture(geometry, AssetsManager.getAssetPathAsFile(
						getApplicationContext(), 
						"LocationBasedAR/Assets/red.png"));

				mAnnotatedGeometriesGroup.setSelectedGeometry(geometry);
			}
		});
		// POI geometries carry the POI title as their name; an empty name marks a touched
		// annotation, whose POI is found by searching for the geometry it belongs to.
		if (geometry.getName().isEmpty()) {

			for (IGeometry geom : mGeometries) {
				if (geometry.equals(mAnnotatedGeometriesGroup
						.getAnnotationForGeometry(geom))) {

					Poi poiDate = mGeometryPoi.get(geom);
					dialogopen(poiDate);
					break;
				}
			}

		} else {
			Poi poiDate = mGeometryPoi.get(geometry);
			dialogopen(poiDate);
		}
	}

	/**
	 * Opens a popup with the details of the touched POI.
	 * 
	 * @param poiPopup
	 *            the poi
	 */
	public void dialogopen(final Poi poiPopup) {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_ar_poimetaio);
		ConcorsoManager.notifyContentAr();

		mImageLoader = ImageCacheDiskManager.getInstance().getImageLoader();
		NetworkImageView top = dialog
				.findViewById(R.id.imageTopPopup);
		TextView titoloPoiPop = dialog
				.findViewById(R.id.textTitlePopup);
		titoloPoiPop.setText(poiPopup.getTitle());
		TextView bodyPopup = dialog.findViewById(R.id.textBodyPopup);

		Button exitDialog = dialog.findViewById(R.id.buttonExit);
		Button detailPoi = dialog
				.findViewById(R.id.buttonDettaglioPopup);
		exitDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();

			}
		});

		detailPoi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Intent Event on Notice button Click
				Intent poiDetail = new Intent(LocationBasedAR.this,
						POIDetailActivity.class);
				// POIDetailActivity receives only the POI id, under the key "poi_detail".
				poiDetail.putExtra("poi_detail", poiPopup.getId());
				startActivity(poiDetail);
			}
		});

		bodyPopup.setText(poiPopup.getLongDescriptionIt());

		// The picture field is used as the file name, with ".jpg" appended.
		String urlImg = "http://images.example:10280/media/images/poi_pictures/"
				+ poiPopup.getPicture() + ".jpg";

		top.setImageUrl(urlImg, mImageLoader);
		top.setErrorImageResId(R.drawable.ar_image);
		dialog.show();
	}
}
