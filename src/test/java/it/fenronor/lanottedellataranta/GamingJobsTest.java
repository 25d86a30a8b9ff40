/*
 * Robolectric tests for the gaming features, driven against live backend services: helpers create
 * extra players over HTTP and file their positions and pinches on the game server, then the tests
 * drive the app's activities and fragments and check views, dialogs, toasts, local broadcasts and
 * the local database. Network work finishes off the main thread, so most checks poll with
 * TestAccounts.await and then run the main looper with idle() before reading views. Each test
 * makes fresh accounts and a random map position so tests do not see each other's players or
 * pinches. TOKENS is shared static state that maps each helper-made player to its access token.
 */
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
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import com.parse.ParseUser;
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
import it.fenronor.lanottedellataranta.activity.DiaryActivity;
import it.fenronor.lanottedellataranta.activity.LoginActivity;
import it.fenronor.lanottedellataranta.adapter.viewholder.GamingBalanceViewHolder;
import it.fenronor.lanottedellataranta.content.dao.ChatDao;
import it.fenronor.lanottedellataranta.content.dao.GamingDao;
import it.fenronor.lanottedellataranta.fragment.SignForSocialFragment;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabConnessioni;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabPizzica;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabPizzicati;
import it.fenronor.lanottedellataranta.model.ChatDBMapper;
import it.fenronor.lanottedellataranta.model.GamingFindNearbyConfiguration;
import it.fenronor.lanottedellataranta.model.GamingNearMe;
import it.fenronor.lanottedellataranta.model.GamingNearMeCollection;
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
import java.util.HashMap;
import java.util.Map;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** AR pinch game, pinches list, chat invitations, messenger banner, balance sync, location report. */
@RunWith(RobolectricTestRunner.class)
public class GamingJobsTest {

    /**
     * Base address of the game server; gms() appends an API name such as report, pizzica,
     * chat_request, find_near or pizzica_balance.
     */
    static final String GMS = "https://www.events-app.example/api-geolocation/gms/";
    /**
     * Base address of the user service, used for account creation, password login and the
     * test-only token expiry call.
     */
    static final String USERS = "https://www.app-backend.example/";
    /**
     * Static, so it lives across every test in the run; keys are the unique names from player(),
     * so entries never collide.
     */
    static final Map<String, String> TOKENS = new HashMap<>();
    final Application app = RuntimeEnvironment.getApplication();
    final Random random = new Random();

    @Before
    public void grantLocation() {
        // Runs before each test so the location-dependent code in the main screen and the AR view
        // is not blocked by a permission check.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Access token of the user logged in now. */
    static String token() {
        // Drops the first seven characters of the header, the length of the "Bearer " scheme
        // prefix that post() also uses, leaving the raw token to pass to gms() or compare before
        // and after a renewal.
        return UserManager.getAuthenticationHeader().get("Authorization").substring(7);
    }

    /**
     * Sends body as a POST and returns the whole response text; an error status makes
     * getInputStream throw, so a refused call fails the test instead of returning an error page.
     */
    static String post(String url, String type, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Account creation and password login pass null here, since the caller has no token yet.
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\A" delimiter matches only at the start of input, so next() returns the entire
            // stream as one token; an empty response body makes next() throw.
            return s.useDelimiter("\\A").next();
        }
    }

    /** Calls the game's server as the holder of token. */
    static JSONObject gms(String token, String api, String body) throws Exception {
        // Every game call sends JSON and expects a JSON object back; tests read its "error"
        // member, where 0 means the server accepted the call.
        return new JSONObject(post(GMS + api, "application/json", body, token));
    }

    /** Another player, with a profile (extra JSON members) and a session token (in TOKENS) but no app session. */
    static String player(String prefix, String extra) throws Exception {
        // Makes a name unique per run: the prefix, the current time in base 36, then a random
        // number below 36 squared, which is at most two base-36 digits.
        String u = prefix + Long.toString(System.currentTimeMillis(), 36) + Integer.toString(new Random().nextInt(1296), 36);
        // extra is spliced inside the JSON object just before the closing brace, so it must be
        // empty or begin with a comma, as in ",\"userMessage\":\"Pizzicami!\"".
        post(USERS + "api-users/users/create", "application/json", "{\"loginName\":\"" + u + "\",\"email\":\"" + u
                + "@example.com\",\"password\":\"pass1234\",\"firstName\":\"G\",\"lastName\":\"P\"" + extra + "}", null);
        // Logs the new account in with the password grant and keeps only its access_token; the app
        // itself never holds this session.
        TOKENS.put(u, new JSONObject(post(USERS + "api-login/oauth/token", "application/x-www-form-urlencoded",
                "grant_type=password&username=" + u + "&password=pass1234", null)).getString("access_token"));
        return u;
    }

    /** A random place, so no other test's players are within 25 km. */
    double[] somewhere() {
        // Latitude falls in [-50, 50) and longitude in [-170, 170), away from the poles and the
        // date line, so offsets of a few hundredths of a degree stay valid coordinates.
        return new double[] {-50 + 100 * random.nextDouble(), -170 + 340 * random.nextDouble()};
    }

    static void report(String token, double lat, double lng) throws Exception {
        // Files the holder's position on the game server as a [latitude, longitude] array; later
        // find_near searches by other players use it.
        gms(token, "report", "{\"location\":[" + lat + "," + lng + "]}");
    }

    /**
     * Reads a private field by name, searching the object's class first and then each superclass,
     * so fields declared on a parent activity or view are found too.
     */
    static Object field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (ReflectiveOperationException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the field, so a renamed field fails the
        // test with its name as the message.
        throw new AssertionError(name);
    }

    static void idle() {
        // Runs every task queued on the main looper, such as posted callbacks and broadcast
        // deliveries, so views reflect finished background work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void addMagnetometer() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Tests that reach the AR view call this first; startWithoutAMagnetometerShowsTheSnackbar
        // leaves it out to take the unsupported-device path.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    /** Stores the device position where the app and the AR engine read it. */
    void placeDevice(double lat, double lng) {
        // The position goes both to preferences and to the GPS last-known location, so code
        // reading either source sees the same place.
        PreferencesManager.getsInstance(app).setKeyLatitude(lat);
        PreferencesManager.getsInstance(app).setKeyLongitude(lng);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // A current timestamp keeps the fix from looking stale to code that checks its age.
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    static List<IGeometry> loaded(GamingARActivity ar) {
        // Asks the AR engine held in the private metaioSDK field for every geometry it has loaded.
        IGeometryVector v = ((IMetaioSDKAndroid) field(ar, "metaioSDK")).getLoadedGeometries();
        List<IGeometry> list = new ArrayList<>();
        // Copies the native vector into a Java list so callers can loop over it or stream it.
        for (int i = 0; i < v.size(); i++) {
            list.add(v.get(i));
        }
        return list;
    }

    static IGeometry named(GamingARActivity ar, String name) {
        for (IGeometry g : loaded(ar)) {
            // Markers are named after the player's username; the first match wins and null means
            // no marker, which tests poll for.
            if (name.equals(g.getName())) return g;
        }
        return null;
    }

    static String dialogText(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The other player stands 500 m north of this device, which opens the AR view. */
    GamingARActivity arWithPlayerNorth(String other, String otherToken) throws Exception {
        // Each call picks a fresh random place, so players left by earlier tests are out of range.
        double[] p = somewhere();
        // 0.0045 degrees of latitude, at about 111 km per degree, is roughly 500 m; the player
        // reports before the activity starts so its first search finds them.
        report(otherToken, p[0] + 0.0045, p[1]);
        placeDevice(p[0], p[1]);
        GamingARActivity ar = Robolectric.buildActivity(GamingARActivity.class).setup().get();
        // Waits up to 20 s for the marker, since the nearby search runs over the network.
        TestAccounts.await(() -> named(ar, other) != null, 20000);
        idle();
        return ar;
    }

    /** Touches the middle of the AR view, where a player due north is drawn. */
    static void touchCentre(GamingARActivity ar) {
        // The private mSurfaceView must already have been laid out, or its width and height are
        // zero and the touch lands at the corner.
        View surface = (View) field(ar, "mSurfaceView");
        int x = surface.getWidth() / 2, y = surface.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 10 ms apart make a tap rather than a drag.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static String snackbar(View root) {
        List<View> found = new ArrayList<>();
        // Gathers every view with the snackbar text id anywhere in the tree, since a snackbar may
        // be attached under any parent.
        collect(root, R.id.snackbar_text, found);
        StringBuilder b = new StringBuilder();
        // Joins all snackbar texts with newlines, so callers check with contains() and more than
        // one visible snackbar still matches.
        for (View v : found) b.append(((TextView) v).getText()).append('\n');
        return b.toString();
    }

    static void collect(View v, int id, List<View> out) {
        // Depth-first walk that checks the view itself before its children, so matches come out in
        // tree order.
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    static MainActivity main() {
        // setup() drives the activity through create, start and resume; idle() then runs work
        // those callbacks posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    static TabGaming gaming(MainActivity main) {
        // Searches only the activity's top-level fragments; the sub-tabs live in TabGaming's child
        // fragment manager.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabGaming) return (TabGaming) f;
        }
        throw new AssertionError("no gaming tab");
    }

    static <T extends Fragment> T sub(MainActivity main, Class<T> cls) {
        // Returns the first child fragment of TabGaming with the given class, so each sub-tab type
        // is expected only once.
        for (Fragment f : gaming(main).getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Opens the Gaming tab of the main screen (which syncs the balance) and then one of its sub-tabs. */
    static void openGaming(MainActivity main, int subTab) {
        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(2).select();
        // Index 2 of the main tab bar is the gaming tab; idle() lets its view and sub-tab pager
        // attach before the sub-tab lookup below.
        idle();
        ((TabLayout) gaming(main).getView().findViewById(R.id.gamingTabs)).getTabAt(subTab).select();
        // The sub-tab index comes from TabGaming's position constants.
        idle();
    }

    static TextView badge(MainActivity main, String tag) {
        // Finds the sub-tab's custom tab view by its tag, then the counter TextView inside it;
        // tests read its text or visibility.
        return gaming(main).getView().findViewById(R.id.gamingTabs).findViewWithTag(tag).findViewById(R.id.subTabNotification);
    }

    static GamingBalanceViewHolder row(RecyclerView rv, int i) {
        // Idles first so pending adapter changes are applied before the list is laid out.
        idle();
        // RecyclerView binds holders only during layout, so it is measured and laid out at 480 by
        // 2000 pixels, tall enough for every row these tests make.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        // Returns null when the position has no bound holder after that layout.
        return (GamingBalanceViewHolder) rv.findViewHolderForAdapterPosition(i);
    }

    static int iconOf(GamingBalanceViewHolder h) {
        // Compares icons by the drawable resource id Robolectric recorded, since drawables cannot
        // be compared by content.
        return shadowOf(h.action.getDrawable()).getCreatedFromResId();
    }

    static ArrayList<GamingDBMapper> pinches(String user) {
        GamingDao dao = new GamingDao(RuntimeEnvironment.getApplication());
        // The DAO is opened for the single query and closed in finally, so a failed query does not
        // leave the database open.
        dao.open();
        try {
            // Rows for the given user; tests check count, getUserInvolved, getInbound and getSeen.
            return dao.getAllGamingForUsername(user);
        } finally {
            dao.close();
        }
    }

    static ArrayList<ChatDBMapper> chats(String user) {
        ChatDao dao = new ChatDao(RuntimeEnvironment.getApplication());
        dao.open();
        try {
            // Same open, query and close pattern as pinches(), over the chat table.
            return dao.getAllChatForUsername(user);
        } finally {
            dao.close();
        }
    }

    /** Collects the extras of the local broadcasts with these actions. */
    static List<Intent> listen(String... actions) {
        // The receiver appends each whole intent, so callers read both the action and the extras.
        final List<Intent> got = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String a : actions) filter.addAction(a);
        // Delivery goes through LocalBroadcastManager, so the list fills as broadcasts arrive and
        // callers poll its size with await.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, filter);
        return got;
    }

    static void installMessenger() {
        String pkg = "it.fenronor.tarantamessenger";
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Installs the messenger package in the shadow package manager.
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".MainActivity";
        // Resolves a launcher intent for the package to an activity, so a launch of the installed
        // package can be found.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    // ---- start the game ----------------------------------------------------------------------

    @Test
    public void startWithoutAMagnetometerShowsTheSnackbar() {
        // No magnetometer is added here, so the device has no magnetic field sensor.
        MainActivity main = main();
        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(2).select();
        idle();
        // Clicks the start button on the pinch sub-tab without selecting that sub-tab first; it is
        // taken from the child fragments already made.
        sub(main, SubTabPizzica.class).getView().findViewById(R.id.gamingStartButtonPizzica).performClick();
        idle();
        assertTrue(snackbar(main.getWindow().getDecorView()).contains(app.getString(R.string.gaming_error_device_not_supported_AR)));
        // A null next started activity shows the start button opened nothing, neither the AR view
        // nor a sign-in screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void startSendsAnUnverifiedUserToSignInAndAVerifiedOneToTheGame() {
        // With a magnetometer, start moves past the sensor check to the account check.
        addMagnetometer();
        String unverified = TestAccounts.newUnverifiedUser("gunv");
        TestAccounts.login(unverified, TestAccounts.PASSWORD);
        assertFalse(UserManager.isUserVerified());
        MainActivity main = main();
        // Clears activities started while the main screen opened, so the next read sees only the
        // start button's.
        shadowOf(app).clearNextStartedActivities();
        View start = sub(main, SubTabPizzica.class).getView().findViewById(R.id.gamingStartButtonPizzica);
        start.performClick();
        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertEquals(SignForSocialActivity.class.getName(), signIn.getComponent().getClassName());
        // The sign-in screen must open on its registration page, passed under the
        // "signForSocialPositionBundle" extra; -1 is only the missing-extra default.
        assertEquals(SignForSocialActivity.SIGN_REGISTRATION, signIn.getIntExtra("signForSocialPositionBundle", -1));

        // The test expects this call to leave a verified user logged in, so the same screen now
        // starts the game.
        TestAccounts.newVerifiedUser("gver");
        // Uses the start button on the pinches-list sub-tab this time; both start buttons go
        // through the same checks.
        sub(main, SubTabPizzicati.class).getView().findViewById(R.id.gamingStartButton).performClick();
        assertEquals(GamingARActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- nearby players -----------------------------------------------------------------------

    @Test
    public void nearbyPlayersBecomeMarkersWithAnnotationsAndRadar() throws Exception {
        // Empty extra, so the player has only the base profile.
        String other = player("gnear", "");
        String otherToken = TOKENS.get(other);
        TestAccounts.newVerifiedUser("gme");
        GamingARActivity ar = arWithPlayerNorth(other, otherToken);
        IGeometry marker = named(ar, other);
        // The annotation group and radar are read from private fields because the activity exposes
        // neither.
        IAnnotatedGeometriesGroup group = (IAnnotatedGeometriesGroup) field(ar, "mAnnotatedGeometriesGroup");
        assertNotNull(group.getAnnotationForGeometry(marker));
        // The radar keeps its markers in a private objects list; the marker must be in it as well
        // as in the annotation group.
        assertTrue(((List<?>) field(field(ar, "mRadar"), "objects")).contains(marker));
    }

    @Test
    public void aFailedSearchOffersARetryAndNoPlayersGiveTheNoUsersDialog() throws Exception {
        // A lone user at a random place, so the retried search later finds no one.
        String me = TestAccounts.newVerifiedUser("galone");
        // Kept so the renewal after the 401 can be detected as a change of token.
        String old = token();
        // Test-only call that expires the user's session on the server, so the AR view's first
        // nearby search gets a 401.
        post(USERS + "test/expire-token", "application/json", "{\"username\":\"" + me + "\"}", null);
        double[] p = somewhere();
        placeDevice(p[0], p[1]);
        // Built after the device is placed, since setup() starts the nearby search.
        GamingARActivity ar = Robolectric.buildActivity(GamingARActivity.class).setup().get();
        String retry = app.getString(R.string.gaming_ar_search_error_nearby_description);
        // The retry dialog is the AlertDialog whose message matches the nearby error text; polling
        // covers the network round trip.
        TestAccounts.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && retry.equals(dialogText(ShadowDialog.getLatestDialog(), android.R.id.message)), 20000);
        // the 401 also renewed the session
        TestAccounts.await(() -> !old.equals(token()), 20000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the retry with the renewed token, an empty result shows the no-users message.
        String none = app.getString(R.string.gaming_ar_negative_nearby_description);
        TestAccounts.await(() -> none.equals(dialogText(ShadowDialog.getLatestDialog(), android.R.id.message)), 20000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the no-users dialog ends the AR activity.
        assertTrue(ar.isFinishing());
    }

    /** The only player shown pinches me; the new search then offered is started. */
    void pinchedThenSearchAgain(String pincherToken, String me) throws Exception {
        // Done on the server as the pincher, so the app learns of it only through the balance
        // refresh that follows.
        gms(pincherToken, "pizzica", "{\"userPinched\":\"" + me + "\"}");
        // Fetches the balance, which carries the inbound pinch into the app.
        GamingManagerSingleton.getInstance().refreshGamingBalance();
        String again = app.getString(R.string.gaming_ar_search_nearby_description);
        // Once the only player shown is gone, the AR view asks whether to search again; the
        // positive button starts that search.
        TestAccounts.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && again.equals(dialogText(ShadowDialog.getLatestDialog(), android.R.id.message)), 20000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aNewSearchShowsOnlyThePlayersItFinds() throws Exception {
        String first = player("gfirst", "");
        String firstToken = TOKENS.get(first);
        String me = TestAccounts.newVerifiedUser("gagain");
        // Puts the device 500 m south of first and opens the AR view with first's marker loaded.
        GamingARActivity ar = arWithPlayerNorth(first, firstToken);
        // Read back from preferences, since arWithPlayerNorth chose the random place.
        double lat = PreferencesManager.getsInstance(app).getLatitude(), lng = PreferencesManager.getsInstance(app).getLongitude();
        // the first player walks away, a second one comes near
        report(firstToken, lat - 1, lng);
        String second = player("gsecond", "");
        // About 500 m north of the device, so the next search finds second.
        report(TOKENS.get(second), lat + 0.0045, lng);
        pinchedThenSearchAgain(firstToken, me);
        TestAccounts.await(() -> named(ar, second) != null, 20000);
        idle();
        // Checked after second appears, so it fails if the new search kept the old marker.
        assertNull(named(ar, first));
    }

    @Test
    public void afterAPauseAndReturnASearchShowsEachPlayerOnce() throws Exception {
        String other = player("gonce", "");
        String otherToken = TOKENS.get(other);
        String me = TestAccounts.newVerifiedUser("gpaused");
        double[] p = somewhere();
        // The other player is placed 500 m north before the activity starts, as in
        // arWithPlayerNorth.
        report(otherToken, p[0] + 0.0045, p[1]);
        placeDevice(p[0], p[1]);
        // Kept as a controller rather than via arWithPlayerNorth so the test can pause and resume
        // the same activity.
        ActivityController<GamingARActivity> c = Robolectric.buildActivity(GamingARActivity.class).setup();
        GamingARActivity ar = c.get();
        TestAccounts.await(() -> named(ar, other) != null, 20000);
        // A pause and resume before the second search; the count below shows the marker is not
        // loaded twice afterwards.
        c.pause().resume();
        pinchedThenSearchAgain(otherToken, me);
        TestAccounts.await(() -> named(ar, other) != null, 20000);
        idle();
        // Exactly one loaded geometry may carry the player's name.
        assertEquals(1, loaded(ar).stream().filter(g -> other.equals(g.getName())).count());
    }

    // ---- pinch --------------------------------------------------------------------------------

    @Test
    public void touchingAPlayerOpensThePopupAndYesPinchesAndStoresIt() throws Exception {
        // The extra members give the player a profile message and three unlocked badges for the
        // popup to show.
        String other = player("gpinched", ",\"userMessage\":\"Pizzicami!\",\"unlockedBadgeSet\":[1,2,3]");
        String otherToken = TOKENS.get(other);
        String me = TestAccounts.newVerifiedUser("gpincher");
        GamingARActivity ar = arWithPlayerNorth(other, otherToken);

        // The player stands due north, so the marker is drawn at the centre of the view.
        touchCentre(ar);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(other, dialogText(popup, R.id.gamingARUsernameTxt));
        // The question line is the answer text, a space, the username and a question mark.
        assertEquals(app.getString(R.string.gaming_ar_answer) + " " + other + "?", dialogText(popup, R.id.gamingARAnswerTxt));
        // The profile message arrives after the popup opens, so it is polled.
        TestAccounts.await(() -> "Pizzicami!".equals(dialogText(popup, R.id.gamingARUserDescriptionTxt)), 20000);
        assertNotNull(((ImageView) popup.findViewById(R.id.gamingARUserAvatarImg)).getDrawable());
        // The third badge slot shows badge 3's drawable, matching the unlocked set [1,2,3].
        assertEquals(R.drawable.badge_3, shadowOf(((ImageView) popup.findViewById(R.id.gamingThirdBadge)).getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.badge_1), dialogText(popup, R.id.gamingFirstBadgeName));

        // Yes sends the pinch; its success toast is the answer text ", the username and an
        // exclamation mark.
        popup.findViewById(R.id.gamingARButtonYes).performClick();
        String done = app.getString(R.string.gaming_ar_you_pincher) + " " + other + "!";
        TestAccounts.await(() -> done.equals(ShadowToast.getTextOfLatestToast()), 20000);
        idle();
        // A successful pinch closes the popup and takes the marker off the view.
        assertFalse(popup.isShowing());
        assertNull(named(ar, other));
        ArrayList<GamingDBMapper> stored = pinches(me);
        // One stored row, outbound, naming the pinched player.
        assertEquals(1, stored.size());
        assertEquals(other, stored.get(0).getUserInvolved());
        assertFalse(stored.get(0).getInbound());
    }

    // ---- being pinched ------------------------------------------------------------------------

    @Test
    public void beingPinchedRemovesThePinchersMarkerAndShowsTheSnackbar() throws Exception {
        String other = player("gpinch", "");
        String otherToken = TOKENS.get(other);
        String me = TestAccounts.newVerifiedUser("gvictim");
        GamingARActivity ar = arWithPlayerNorth(other, otherToken);
        // Error 0 confirms the server accepted the pinch before the app is asked to notice it.
        assertEquals(0, gms(otherToken, "pizzica", "{\"userPinched\":\"" + me + "\"}").getInt("error"));

        GamingManagerSingleton.getInstance().refreshGamingBalance();
        // The refresh brings the inbound pinch; the pincher's marker must then leave the view.
        TestAccounts.await(() -> named(ar, other) == null, 20000);
        idle();
        // The snackbar reads the pincher's name, a space and the pinched-you text.
        assertTrue(snackbar(ar.getWindow().getDecorView()).contains(other + " " + app.getString(R.string.gaming_ar_you_pinched_rt)));
    }

    // ---- pinches list -------------------------------------------------------------------------

    @Test
    public void pinchesListShowsTodaysPinchesCountsUnseenMarksThemSeenAndOpensTheDiary() throws Exception {
        String in = player("gfrom", "");
        String inToken = TOKENS.get(in);
        String out = player("gto", "");
        String me = TestAccounts.newVerifiedUser("glist");
        // My outbound pinch goes first, through the server, with the app's own token.
        assertEquals(0, gms(token(), "pizzica", "{\"userPinched\":\"" + out + "\"}").getInt("error"));
        // The inbound pinch comes second, so it is the newer one and lists first.
        assertEquals(0, gms(inToken, "pizzica", "{\"userPinched\":\"" + me + "\"}").getInt("error"));

        MainActivity main = main();
        // Opening the pinch sub-tab first also opens the gaming tab, which syncs the balance into
        // the database; the list is read only after both rows are stored.
        openGaming(main, TabGaming.TAB_PIZZICA_POSITION);
        TestAccounts.await(() -> pinches(me).size() == 2, 20000);
        openGaming(main, TabGaming.TAB_PIZZICATI_POSITION);
        SubTabPizzicati list = sub(main, SubTabPizzicati.class);
        RecyclerView rv = list.getView().findViewById(R.id.recyclerViewGaming);
        assertEquals(2, rv.getAdapter().getItemCount());
        GamingBalanceViewHolder newest = row(rv, 0);
        assertEquals(in, newest.username.getText().toString());
        // Direction marker is visible on the inbound row and gone on the outbound row.
        assertEquals(View.VISIBLE, newest.direction.getVisibility());
        assertEquals(out, row(rv, 1).username.getText().toString());
        assertEquals(View.GONE, row(rv, 1).direction.getVisibility());
        // Both pinches are unseen, so the sub-tab badge counts two.
        assertEquals("2", badge(main, "tabPizzicatiView").getText().toString());

        SwipeRefreshLayout swipe = list.getView().findViewById(R.id.swipeToRefreshGamingView);
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener")).onRefresh();
        assertEquals(View.GONE, badge(main, "tabPizzicatiView").getVisibility());
        // A refresh marks every stored pinch as seen, so the badge hides and row labels clear.
        for (GamingDBMapper g : pinches(me)) assertTrue(g.getSeen());
        assertEquals(View.GONE, row(rv, 0).notificationLabel.getVisibility());

        shadowOf(app).clearNextStartedActivities();
        row(rv, 0).username.performClick();
        Intent diary = shadowOf(app).getNextStartedActivity();
        assertEquals(DiaryActivity.class.getName(), diary.getComponent().getClassName());
        // The diary opens for the row's user, named in the "usernameBundle" extra.
        assertEquals(in, diary.getStringExtra("usernameBundle"));
    }

    /** The refresh hook reached after the page's view (and its DAOs) went. */
    @Test
    public void refreshHookAfterThePinchesViewIsDestroyedKeepsTheBadge() throws Exception {
        String in = player("gdv", "");
        String me = TestAccounts.newVerifiedUser("gdview");
        assertEquals(0, gms(TOKENS.get(in), "pizzica", "{\"userPinched\":\"" + me + "\"}").getInt("error"));
        MainActivity main = main();
        openGaming(main, TabGaming.TAB_PIZZICA_POSITION);
        TestAccounts.await(() -> pinches(me).size() == 1, 20000);
        openGaming(main, TabGaming.TAB_PIZZICATI_POSITION);
        SubTabPizzicati list = sub(main, SubTabPizzicati.class);
        assertEquals("1", badge(main, "tabPizzicatiView").getText().toString());
        // Detaching the fragment destroys its view, and with it the DAOs that view used.
        list.getFragmentManager().beginTransaction().detach(list).commitNow();
        // Called directly after the view is gone; the badge must keep its count of one.
        list.refreshView();
        assertEquals("1", badge(main, "tabPizzicatiView").getText().toString());
    }

    // ---- chat invitation ----------------------------------------------------------------------

    @Test
    public void inviteButtonSendsTheChatRequestStoresItAndShowsPending() throws Exception {
        String other = player("gfriend", "");
        String me = TestAccounts.newVerifiedUser("ginviter");
        // An outbound pinch allows inviting that player to chat.
        assertEquals(0, gms(token(), "pizzica", "{\"userPinched\":\"" + other + "\"}").getInt("error"));
        MainActivity main = main();
        openGaming(main, TabGaming.TAB_PIZZICA_POSITION);
        TestAccounts.await(() -> pinches(me).size() == 1, 20000);
        openGaming(main, TabGaming.TAB_PIZZICATI_POSITION);
        RecyclerView rv = sub(main, SubTabPizzicati.class).getView().findViewById(R.id.recyclerViewGaming);
        GamingBalanceViewHolder h = row(rv, 0);
        assertEquals(View.VISIBLE, h.action.getVisibility());
        // The active add icon marks a row whose player can be invited.
        assertEquals(R.drawable.icon_add_active, iconOf(h));

        h.action.performClick();
        // The invite goes through the network, so the stored chat row is polled.
        TestAccounts.await(() -> chats(me).size() == 1, 20000);
        assertEquals(other, chats(me).get(0).getUserInvolved());
        assertFalse(chats(me).get(0).getInbound());
        // After the invite the add button becomes invisible, not gone, so the row layout keeps its
        // space.
        assertEquals(View.INVISIBLE, row(rv, 0).action.getVisibility());

        openGaming(main, TabGaming.TAB_CONNESSIONI_POSITION);
        RecyclerView chatList = sub(main, SubTabConnessioni.class).getView().findViewById(R.id.recyclerViewChat);
        // The invite shows in the connections list with the pending icon.
        assertEquals(R.drawable.icon_pending, iconOf(row(chatList, 0)));
    }

    // ---- connections --------------------------------------------------------------------------

    @Test
    public void connectionsListNewestFirstAndAcceptingAnInviteShowsItAdded() throws Exception {
        String inviter = player("ginv", "");
        String inviterToken = TOKENS.get(inviter);
        String invited = player("gtoinv", "");
        String me = TestAccounts.newVerifiedUser("gconn");
        String myToken = token();
        gms(myToken, "pizzica", "{\"userPinched\":\"" + invited + "\"}");
        // My invite to invited needs the pinch sent just before it.
        assertEquals(0, gms(myToken, "chat_request", "{\"userDestination\":\"" + invited + "\"}").getInt("error"));
        // A short pause so the invite from inviter gets a later time and lists first.
        Thread.sleep(5);
        gms(inviterToken, "pizzica", "{\"userPinched\":\"" + me + "\"}");
        assertEquals(0, gms(inviterToken, "chat_request", "{\"userDestination\":\"" + me + "\"}").getInt("error"));

        MainActivity main = main();
        openGaming(main, TabGaming.TAB_PIZZICA_POSITION);
        // Both chat rows must be stored before the connections list is read.
        TestAccounts.await(() -> chats(me).size() == 2, 20000);
        openGaming(main, TabGaming.TAB_CONNESSIONI_POSITION);
        RecyclerView rv = sub(main, SubTabConnessioni.class).getView().findViewById(R.id.recyclerViewChat);
        GamingBalanceViewHolder first = row(rv, 0);
        assertEquals(inviter, first.username.getText().toString());
        // An inbound invite shows the accept button; my own outbound invite shows pending.
        assertEquals(View.VISIBLE, first.accept.getVisibility());
        assertEquals(invited, row(rv, 1).username.getText().toString());
        assertEquals(R.drawable.icon_pending, iconOf(row(rv, 1)));
        // Both invites count toward the connections badge.
        assertEquals("2", badge(main, "tabConnessioniView").getText().toString());

        first.accept.performClick();
        // The stored row turns accepted once the server answers.
        TestAccounts.await(() -> chats(me).get(0).getAccepted(), 20000);
        GamingBalanceViewHolder accepted = row(rv, 0);
        assertEquals(View.VISIBLE, accepted.action.getVisibility());
        assertEquals(R.drawable.icon_added, iconOf(accepted));
        // The inviter's balance from a last_update of "0" must list the relation as accepted on
        // the server too.
        assertTrue(gms(inviterToken, "pizzica_balance", "{\"last_update\":\"0\"}")
                .getJSONObject("result").getJSONArray("chatRelations").getJSONObject(0).getBoolean("accepted"));
    }

    @Test
    public void anAcceptAnsweredAfterItsHolderShowsAnotherRowLeavesThatRowAlone() throws Exception {
        // Two players share the prefix "gtoinv", but player() still gives them different names.
        String inviter = player("ginv", ""), invited = player("gtoinv", ""), invited2 = player("gtoinv", "");
        String me = TestAccounts.newVerifiedUser("gconnscroll");
        String myToken = token();
        // Invites go out a few milliseconds apart, so invited2's is newer than invited's.
        for (String u : new String[] {invited, invited2}) {
            gms(myToken, "pizzica", "{\"userPinched\":\"" + u + "\"}");
            assertEquals(0, gms(myToken, "chat_request", "{\"userDestination\":\"" + u + "\"}").getInt("error"));
            Thread.sleep(5);
        }
        // The inviter's invite is made last, so it is the newest and sits at position 0.
        gms(TOKENS.get(inviter), "pizzica", "{\"userPinched\":\"" + me + "\"}");
        assertEquals(0, gms(TOKENS.get(inviter), "chat_request", "{\"userDestination\":\"" + me + "\"}").getInt("error"));
        MainActivity main = main();
        openGaming(main, TabGaming.TAB_PIZZICA_POSITION);
        TestAccounts.await(() -> chats(me).size() == 3, 20000);
        openGaming(main, TabGaming.TAB_CONNESSIONI_POSITION);
        RecyclerView rv = sub(main, SubTabConnessioni.class).getView().findViewById(R.id.recyclerViewChat);
        GamingBalanceViewHolder first = row(rv, 0);
        assertEquals(inviter, first.username.getText().toString());

        // the accept is sent, then the list, one row tall and without a view cache, scrolls down
        // until the first row's holder shows the oldest invite
        first.accept.performClick();
        // Row height taken from the holder's first layout.
        int height = first.itemView.getHeight();
        Runnable oneRowTall = () -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, height);
        };
        // With no view cache a row scrolled off is recycled at once, so the first holder is
        // rebound to another position.
        rv.setItemViewCacheSize(0);
        // Scrolling one position at a time with a one-row viewport moves the holder for position 0
        // on until it shows position 2, the oldest invite.
        for (int i = 0; i <= 2; i++) {
            rv.scrollToPosition(i);
            oneRowTall.run();
        }
        // Confirms the holder the accept was clicked on now shows another row.
        assertTrue(first == rv.findViewHolderForAdapterPosition(2));
        TestAccounts.await(() -> chats(me).get(0).getAccepted(), 20000);
        oneRowTall.run();
        // The answer must leave position 2, the oldest invite, pending, not turn it to added.
        assertEquals(R.drawable.icon_pending, iconOf((GamingBalanceViewHolder) rv.findViewHolderForAdapterPosition(2)));
        rv.scrollToPosition(0);
        // Rebinding position 0 shows the accepted invite with the added icon.
        assertEquals(R.drawable.icon_added, iconOf(row(rv, 0)));
    }

    @Test
    public void connectionsAskAGuestToSignIn() {
        MainActivity main = main();
        SubTabConnessioni connections = sub(main, SubTabConnessioni.class);
        // With no user logged in, the connections container holds the sign-in fragment and the
        // messenger banner is hidden.
        assertTrue(connections.getChildFragmentManager().findFragmentById(R.id.fragmentConnessioniContainer) instanceof SignForSocialFragment);
        assertEquals(View.GONE, connections.getView().findViewById(R.id.includeBannerMessenger).getVisibility());
    }

    // ---- messenger banner ---------------------------------------------------------------------

    @Test
    public void messengerBannerOpensTheStoreOrTheAppAndMarksTheMilestone() {
        TestAccounts.newVerifiedUser("gmsg");
        MainActivity main = main();
        View tab = sub(main, SubTabConnessioni.class).getView();
        // With the messenger not installed, the banner offers to install it.
        assertEquals(app.getString(R.string.text_install_messenger), ((TextView) tab.findViewById(R.id.textInstallorNot)).getText().toString());
        shadowOf(app).clearNextStartedActivities();
        tab.findViewById(R.id.includeBannerMessenger).performClick();
        // The click opens the store page of the messenger by its package id.
        assertEquals("market://details?id=it.fenronor.tarantamessenger", shadowOf(app).getNextStartedActivity().getDataString());
        // The click also stores the date on the user's "downloadMessenger" field.
        assertNotNull(ParseUser.getCurrentUser().getDate("downloadMessenger"));

        installMessenger();
        // onResume is called by hand so the sub-tab checks the package again.
        sub(main, SubTabConnessioni.class).onResume();
        assertEquals(app.getString(R.string.text_open_messenger), ((TextView) tab.findViewById(R.id.textInstallorNot)).getText().toString());
        tab.findViewById(R.id.includeBannerMessenger).performClick();
        // Now the banner launches the installed messenger package.
        assertEquals("it.fenronor.tarantamessenger", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    // ---- balance sync after login -------------------------------------------------------------

    @Test
    public void loginSyncsNewPinchesAndChatsIntoTheDatabaseAndTheLists() throws Exception {
        String other = player("gsync", "");
        String otherToken = TOKENS.get(other);
        String me = TestAccounts.newVerifiedUser("gsyncme");
        // The pinch and the invite below happen while this device has no session, so only the next
        // login can bring them in.
        UserManager.logout();
        gms(otherToken, "pizzica", "{\"userPinched\":\"" + me + "\"}");
        gms(otherToken, "chat_request", "{\"userDestination\":\"" + me + "\"}");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginUsernameTxt)).setText(me);
        ((EditText) login.findViewById(R.id.loginPasswordTxt)).setText(TestAccounts.PASSWORD);
        // Logging in through the login screen must sync the balance into the database on its own.
        login.findViewById(R.id.loginBtn).performClick();
        // A longer 30 s limit, as the login and the sync both go over the network.
        TestAccounts.await(() -> pinches(me).size() == 1 && chats(me).size() == 1, 30000);
        assertTrue(pinches(me).get(0).getInbound());
        assertTrue(chats(me).get(0).getInbound());

        MainActivity main = main();
        // A main screen opened after the sync shows the stored rows in both lists.
        RecyclerView pinched = sub(main, SubTabPizzicati.class).getView().findViewById(R.id.recyclerViewGaming);
        assertEquals(other, row(pinched, 0).username.getText().toString());
        RecyclerView connections = sub(main, SubTabConnessioni.class).getView().findViewById(R.id.recyclerViewChat);
        assertEquals(other, row(connections, 0).username.getText().toString());
    }

    // ---- location report ----------------------------------------------------------------------

    @Test
    public void eachLocationFixIsReportedSoOtherPlayersFindThisOne() throws Exception {
        String other = player("gseeker", "");
        String otherToken = TOKENS.get(other);
        String me = TestAccounts.newVerifiedUser("gwalker");
        // The main screen is opened so its location listening is running before the fix arrives.
        main();
        double[] p = somewhere();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(p[0]);
        fix.setLongitude(p[1]);
        fix.setTime(System.currentTimeMillis());
        // Feeds a fix through the shadow location manager, as a GPS update would arrive.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        // The other player searches from 0.01 degrees north, about 1.1 km, with a 0.1 to 25 km
        // range and up to 50 users.
        String query = "{\"location\":[" + (p[0] + 0.01) + "," + p[1] + "],\"maxUsers\":\"50\",\"minDistance\":\"0.1\",\"maxDistance\":\"25.0\"}";
        TestAccounts.await(() -> {
            try {
                // Polls until the reported position puts this user in the other player's results.
                return gms(otherToken, "find_near", query).toString().contains("\"" + me + "\"");
            } catch (Exception e) {
                // Checked exceptions are rethrown unchecked, since the polled lambda cannot throw
                // them, so a failed call fails the test.
                throw new AssertionError(e);
            }
        }, 20000);
    }

    // ---- rules the jobs rest on ---------------------------------------------------------------

    @Test
    public void pinchesAreRefusedTwiceADayBackAndToOneselfAndOnlySuccessIsStored() throws Exception {
        String pincher = player("gback", "");
        String pincherToken = TOKENS.get(pincher);
        String target = player("gtarget", "");
        String me = TestAccounts.newVerifiedUser("grule");
        // The pincher pinches me first, so a pinch back is an inbound case.
        gms(pincherToken, "pizzica", "{\"userPinched\":\"" + me + "\"}");
        List<Intent> got = listen("lbmPinch");
        GamingManagerSingleton gms = GamingManagerSingleton.getInstance();
        // In order: a first pinch, a second one the same day, a pinch back and a pinch at oneself.
        String[] names = {target, target, pincher, me};
        int[] codes = {GamingManagerSingleton.NOT_ERROR, GamingManagerSingleton.GAMING_PINCH_ERROR_ALREADY_PINCHED,
                GamingManagerSingleton.GAMING_PINCH_ERROR_INBOUND, GamingManagerSingleton.GAMING_PINCH_ERROR_SELF};
        for (int i = 0; i < names.length; i++) {
            gms.pinchUser(names[i]);
            final int n = i + 1;
            // Each pinch must bring exactly one result broadcast before the next pinch is sent.
            TestAccounts.await(() -> got.size() == n, 20000);
            assertEquals(names[i], got.get(i).getStringExtra("bundleLbmPinchContent"));
            assertEquals(codes[i], got.get(i).getIntExtra("bundleLbmPinchResult", -1));
        }
        // One stored row: the pinch of target; the refused attempts store nothing.
        assertEquals(1, pinches(me).size());
    }

    @Test
    public void chatInvitesNeedAPinchAnotherUserAndNoEarlierInvite() throws Exception {
        String other = player("gchat", "");
        String me = TestAccounts.newVerifiedUser("gchatme");
        List<Intent> got = listen("lbmInviteChat");
        final List<Boolean> results = new ArrayList<>();
        // A null entry marks the step where a pinch is sent before the invite; it is then replaced
        // with the other player's name.
        String[] names = {other, me, null, other};
        // In order: no pinch yet, oneself, a valid invite, and a second invite to the same player.
        int[] codes = {GamingManagerSingleton.GAMING_CHAT_ERROR_PINCH_NOT_FOUND, GamingManagerSingleton.GAMING_CHAT_ERROR_SELF,
                GamingManagerSingleton.NOT_ERROR, GamingManagerSingleton.GAMING_CHAT_ERROR_ALREADY_INVITED};
        for (int i = 0; i < names.length; i++) {
            if (names[i] == null) {
                // Pinched through the server with the app's own token, so the invite that follows
                // is allowed.
                gms(token(), "pizzica", "{\"userPinched\":\"" + other + "\"}");
                names[i] = other;
            }
            GamingManagerSingleton.getInstance().chatInviteUser(names[i], results::add);
            final int n = i + 1;
            TestAccounts.await(() -> got.size() == n, 20000);
            assertEquals(codes[i], got.get(i).getIntExtra("bundleLbmInviteChatResult", -1));
            // The callback is checked for every invite, refused ones included.
            assertTrue(results.get(i));
            // Only the valid invite, the third, stores a chat row; the refused ones store none.
            assertEquals(i < 2 ? 0 : 1, chats(me).size());
        }
    }

    @Test
    public void nearbySearchKeepsToTheDistanceRangeAndTheMostUsersAsked() throws Exception {
        double[] p = somewhere();
        String tooClose = player("gclose", ""), near = player("gnear1", ""), farther = player("gnear2", "");
        // About 33 m north, under the 0.1 km minimum distance of every search below.
        report(TOKENS.get(tooClose), p[0] + 0.0003, p[1]);
        // About 1 km north, inside every range below.
        report(TOKENS.get(near), p[0] + 0.009, p[1]);
        // About 2 km north, inside 25 km but beyond 1.5 km.
        report(TOKENS.get(farther), p[0] + 0.018, p[1]);
        TestAccounts.newVerifiedUser("gsearch");
        List<Intent> got = listen("lbmNearby");
        // Each row is maximum users, minimum km and maximum km; the second row cuts the radius to
        // 1.5 km and the third allows one user.
        float[][] asks = {{50, 0.1f, 25}, {50, 0.1f, 1.5f}, {1, 0.1f, 25}};
        // The full range gives near then farther; a 1.5 km radius drops farther; a one-user limit
        // keeps only the nearest.
        String[] expected = {near + "," + farther, near, near};
        for (int i = 0; i < asks.length; i++) {
            GamingManagerSingleton.getInstance().findUsersNearby(new GamingFindNearbyConfiguration(p[0], p[1], (int) asks[i][0], asks[i][1], asks[i][2]));
            final int n = i + 1;
            TestAccounts.await(() -> got.size() == n, 20000);
            StringBuilder names = new StringBuilder();
            // Names are joined with commas in the order the result lists them, so the order is
            // checked too.
            for (GamingNearMe u : ((GamingNearMeCollection) got.get(i).getSerializableExtra("bundleLbmNearbyContent")).getNearMe()) {
                names.append(names.length() > 0 ? "," : "").append(u.getUsername());
            }
            assertEquals(expected[i], names.toString());
        }
        // The too-close player stays out even of the widest search.
        assertFalse(expected[0].contains(tooClose));
    }

    @Test
    public void balanceAsksOnlyForChangesAfterTheNewestStoredPinch() throws Exception {
        String other = player("gbal", "");
        String otherToken = TOKENS.get(other);
        String me = TestAccounts.newVerifiedUser("gbalme");
        // One inbound pinch waits on the server before the first refresh.
        gms(otherToken, "pizzica", "{\"userPinched\":\"" + me + "\"}");
        List<Intent> got = listen("lbmBalance", "lbmBalanceNull");
        // The first refresh stores the pinch and broadcasts "lbmBalance".
        GamingManagerSingleton.getInstance().refreshGamingBalance();
        TestAccounts.await(() -> got.size() == 1, 20000);
        assertEquals("lbmBalance", got.get(0).getAction());
        // The second refresh asks only for changes after the stored pinch; with none, it
        // broadcasts "lbmBalanceNull".
        GamingManagerSingleton.getInstance().refreshGamingBalance();
        TestAccounts.await(() -> got.size() == 2, 20000);
        assertEquals("lbmBalanceNull", got.get(1).getAction());
        // The pinch is stored once, not again by the second refresh.
        assertEquals(1, pinches(me).size());
        assertEquals(other, pinches(me).get(0).getUserInvolved());
    }
}
