/*
 * Robolectric tests for the location-based AR screen and the AR sub-tab that starts it. Before
 * each test seedPois grants location and runs the splash activity until it starts another
 * activity, taken as the sign that the first POI sync is done. The static helpers are
 * package-visible so other test classes can reuse them; standAt must run before openAr, since it
 * sets both the last known location and the stored coordinates the screen reads. The tests reach
 * the AR activity's private geometries, annotation group and radar through reflection.
 */
package it.fenronor.lanottedellataranta;

import static it.fenronor.lanottedellataranta.TestAccounts.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.metaio.sdk.jni.IAnnotatedGeometriesGroup;
import com.metaio.sdk.jni.IGeometry;

import it.fenronor.lanottedellataranta.activity.MainActivity;
import it.fenronor.lanottedellataranta.activity.POIDetailActivity;
import it.fenronor.lanottedellataranta.activity.SplashActivity;
import it.fenronor.lanottedellataranta.fragment.tab.TabPlaces;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabAR;
import it.fenronor.lanottedellataranta.manager.PreferencesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** The AR radar of the POIs around the stored position. */
@RunWith(RobolectricTestRunner.class)
public class MapArJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startWithSyncedPois() {
        seedPois();
    }

    /** Location permission and the POIs of the first sync, as the splash screen brings them. */
    static void seedPois() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Polls for up to 30000 ms until the splash activity has started its next activity.
        await(() -> shadowOf(app).getNextStartedActivity() != null, 30000);
    }

    /** Device and stored position: the last fix and the preferences the AR screen reads. */
    static void standAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // The same coordinates go to the location manager's last known GPS location and to the
        // preferences, so both sources agree when the AR screen opens.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        PreferencesManager.getsInstance(app).setKeyLatitude(lat);
        PreferencesManager.getsInstance(app).setKeyLongitude(lng);
    }

    static LocationBasedAR openAr() {
        LocationBasedAR ar = Robolectric.buildActivity(LocationBasedAR.class).setup().get();
        // Idles the main looper so work the activity posted during setup has run before the caller
        // reads its state.
        shadowOf(Looper.getMainLooper()).idle();
        return ar;
    }

    static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same point 50 ms apart form a tap; idling afterwards runs any click
        // handling the view posted.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera view that LocationBasedAR draws its geometries on and takes touches from. */
    static View surface(LocationBasedAR ar) {
        // The surface is the first child of the content frame's first child, so a change to the
        // activity's view order breaks this lookup.
        return ((ViewGroup) ((ViewGroup) ar.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private SubTabAR openArTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the intents recorded during start-up, so a later getNextStartedActivity sees only
        // what the tab starts.
        shadowOf(app).clearNextStartedActivities();
        // The AR sub-tab is a child fragment of TabPlaces, so the search walks both fragment
        // managers and throws AssertionError when none is found.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabPlaces) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof SubTabAR) return (SubTabAR) c;
                }
            }
        }
        throw new AssertionError("no AR tab");
    }

    /**
     * Without a magnetometer the start text shows the sensor-error snackbar and starts nothing;
     * after one is added, a tab in a newly built main activity starts LocationBasedAR.
     */
    @Test
    public void arTabNeedsAMagnetometerThenOpensTheRadar() {
        SubTabAR tab = openArTab();
        tab.getView().findViewById(R.id.textInizia).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView snack = tab.getActivity().findViewById(R.id.snackbar_text);
        assertEquals(app.getString(R.string.error_ArSensor), snack.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The sensor is added before a new main activity is built, so the fresh tab sees it.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        tab = openArTab();
        tab.getView().findViewById(R.id.imagePoiNexus).performClick();
        assertEquals(LocationBasedAR.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nearbyPoisBecomeBillboardsWithAnnotationsAndRadarAndATouchOpensTheirPopup() {
        // 111 m south of the Ex Convento (16), 140 m from the Concertone (29), 170 m from the Trattoria (10)
        standAt(40.1568, 18.2907);
        LocationBasedAR ar = openAr();
        // The expected list follows the distances in the comment above, nearest first, and all
        // three need an annotation in the group.
        List<IGeometry> geometries = ReflectionHelpers.getField(ar, "mGeometries");
        List<String> names = new ArrayList<>();
        for (IGeometry g : geometries) names.add(g.getName());
        assertEquals(Arrays.asList("Ex Convento degli Agostiniani", "Concertone di Melpignano", "Trattoria della pizzica"), names);
        IAnnotatedGeometriesGroup group = ReflectionHelpers.getField(ar, "mAnnotatedGeometriesGroup");
        for (IGeometry g : geometries) assertNotNull(group.getAnnotationForGeometry(g));
        // the festival stage also gets its balloon on the radar
        List<?> radar = ReflectionHelpers.getField(ReflectionHelpers.getField(ar, "mRadar"), "objects");
        // Four radar objects: one for each of the three billboards plus the stage balloon.
        assertEquals(4, radar.size());

        // facing north, the Ex Convento is drawn mid-screen with its annotation above it
        View surface = surface(ar);
        float x = surface.getWidth() / 2f;
        float y = surface.getHeight() / 2f;
        // A positive width shows the surface has been laid out, so the centre coordinates point at
        // drawn content.
        assertTrue(x > 0);
        // 100 px above the centre hits the annotation; its popup shows the POI's title and the
        // exit button hides it.
        touch(surface, x, y - 100);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Ex Convento degli Agostiniani", text(popup, R.id.textTitlePopup));
        popup.findViewById(R.id.buttonExit).performClick();
        assertTrue(!popup.isShowing());

        // A tap on the centre hits the billboard and opens the same popup, whose detail button
        // starts POIDetailActivity with POI id 16.
        touch(surface, x, y);
        popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("Ex Convento degli Agostiniani", text(popup, R.id.textTitlePopup));
        assertTrue(text(popup, R.id.textBodyPopup).length() > 0);
        popup.findViewById(R.id.buttonDettaglioPopup).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(POIDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(16, detail.getIntExtra("poi_detail", 0));
    }

    @Test
    public void noPoiInRangeShowsTheDialogAndCloses() {
        // A position far from every seeded POI; the screen is expected to show a dialog that
        // cannot be cancelled, whose positive button finishes the activity.
        standAt(45.4642, 9.19);
        LocationBasedAR ar = openAr();
        // The dialog is polled for, up to 5000 ms, rather than read straight after openAr.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.poi_ar_negative_nearby_body), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(!shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ar.isFinishing());
    }
}
