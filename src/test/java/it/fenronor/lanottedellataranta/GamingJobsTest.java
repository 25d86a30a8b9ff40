package it.fenronor.lanottedellataranta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.metaio.sdk.jni.IAnnotatedGeometriesGroup;
import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IGeometryVector;
import com.metaio.sdk.jni.IMetaioSDKAndroid;

import it.fenronor.lanottedellataranta.activity.GamingARActivity;
import it.fenronor.lanottedellataranta.activity.MainActivity;
import it.fenronor.lanottedellataranta.activity.SignForSocialActivity;
import it.fenronor.lanottedellataranta.content.dao.GamingDao;
import it.fenronor.lanottedellataranta.fragment.tab.TabGaming;
import it.fenronor.lanottedellataranta.manager.GamingManagerSingleton;
import it.fenronor.lanottedellataranta.manager.PreferencesManager;
import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.model.GamingDBMapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: AR pinch game, pinches list, chat invitations, messenger banner, balance sync, location report. */
@RunWith(RobolectricTestRunner.class)
public class GamingJobsTest {

    static final String GMS = "https://www.events-app.example/api-geolocation/gms/";
    final Application app = RuntimeEnvironment.getApplication();
    final Random random = new Random();

    @Before
    public void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Access token of the user logged in now. */
    static String token() {
        return UserManager.getAuthenticationHeader().get("Authorization").substring(7);
    }

    /** Calls the game's server as the holder of token. */
    static JSONObject gms(String token, String api, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(GMS + api).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /** A random place, so no other test's players are within 25 km. */
    double[] somewhere() {
        return new double[] {-50 + 100 * random.nextDouble(), -170 + 340 * random.nextDouble()};
    }

    static void report(String token, double lat, double lng) throws Exception {
        gms(token, "report", "{\"location\":[" + lat + "," + lng + "]}");
    }

    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void addMagnetometer() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    /** Stores the device position where the app and the AR engine read it. */
    void placeDevice(double lat, double lng) {
        PreferencesManager.getsInstance(app).setKeyLatitude(lat);
        PreferencesManager.getsInstance(app).setKeyLongitude(lng);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    static List<IGeometry> loaded(GamingARActivity ar) throws Exception {
        IGeometryVector v = ((IMetaioSDKAndroid) field(ar, "metaioSDK")).getLoadedGeometries();
        List<IGeometry> list = new ArrayList<>();
        for (int i = 0; i < v.size(); i++) {
            list.add(v.get(i));
        }
        return list;
    }

    static IGeometry named(GamingARActivity ar, String name) throws Exception {
        for (IGeometry g : loaded(ar)) {
            if (name.equals(g.getName())) return g;
        }
        return null;
    }

    static String dialogText(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Other player (already logged in once, token given) stands 500 m north of a fresh verified user, who opens the AR view. */
    GamingARActivity arWithPlayerNorth(String other, String otherToken, String me) throws Exception {
        double[] p = somewhere();
        report(otherToken, p[0] + 0.0045, p[1]);
        placeDevice(p[0], p[1]);
        GamingARActivity ar = Robolectric.buildActivity(GamingARActivity.class).setup().get();
        TestAccounts.await(() -> {
            try {
                return named(ar, other) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 20000);
        idle();
        return ar;
    }

    /** Touches the middle of the AR view, where a player due north is drawn. */
    static void touchCentre(GamingARActivity ar) throws Exception {
        View surface = (View) field(ar, "mSurfaceView");
        int x = surface.getWidth() / 2, y = surface.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    // ---- job 2 --------------------------------------------------------------------------------

    @Test
    public void nearbyPlayersBecomeMarkersWithAnnotationsAndRadar() throws Exception {
        String other = TestAccounts.newVerifiedUser("gnear");
        String otherToken = token();
        TestAccounts.newVerifiedUser("gme");
        GamingARActivity ar = arWithPlayerNorth(other, otherToken, null);
        IGeometry marker = named(ar, other);
        IAnnotatedGeometriesGroup group = (IAnnotatedGeometriesGroup) field(ar, "mAnnotatedGeometriesGroup");
        assertNotNull(group.getAnnotationForGeometry(marker));
        assertTrue(((List<?>) field(field(ar, "mRadar"), "objects")).contains(marker));
    }
}
