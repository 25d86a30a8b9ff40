/*
 * Drives the app under Robolectric against local stub servers: each test seeds or alters server
 * state through the /test endpoints with call(), runs the app's own code (splash sync, UserManager
 * login and registration, UserPoiActions), then checks the outcome in the local PoiDao store, in
 * preferences, in ParseUser, or by reading Parse records with parseAsMaster(). Both helpers go
 * through http(), which turns any connection or JSON failure into an AssertionError naming the
 * URL. App callbacks arrive asynchronously, so results are captured in one-element arrays (lambdas
 * can only write through effectively final references) and polled with TestAccounts.await under a
 * timeout.
 */
package it.fenronor.lanottedellataranta;

import static it.fenronor.lanottedellataranta.TestAccounts.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.parse.ParseInstallation;
import com.parse.ParseUser;

import it.fenronor.lanottedellataranta.activity.SignForSocialActivity;
import it.fenronor.lanottedellataranta.activity.SplashActivity;
import it.fenronor.lanottedellataranta.activity.TourActivity;
import it.fenronor.lanottedellataranta.content.dao.PoiDao;
import it.fenronor.lanottedellataranta.delegate.UserPoiActionsDelegate;
import it.fenronor.lanottedellataranta.manager.PreferencesManager;
import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.model.Poi;
import it.fenronor.lanottedellataranta.model.UserProfile;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app against the servers of stubs/ (POI sync, Parse, login chain, tokens, votes). */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * Every helper request goes to this loopback base, so the stub servers must already listen on
     * this port when the tests run.
     */
    private static final String STUB = "http://127.0.0.1:10280";

    /**
     * Robolectric's application, shared by the DAO, the preferences and the shadow that records
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashSyncStoresNewerPoisAndVersionThenDropsARemovedPoi() throws Exception {
        // Random id in 100000..899999, so repeated runs against the same long-lived stub server
        // are unlikely to reuse an earlier test POI.
        int id = 100000 + new Random().nextInt(800000);
        // The stub answers with the data version that first contains this POI; after sync the
        // stored version must have reached it.
        int published = call("POST", "/test/poi", testPoi(id)).getInt("version");

        // runSplash returns only once the splash has moved on to the tour, so the sync has
        // finished writing to the local store.
        runSplash();
        PoiDao dao = new PoiDao(app);
        dao.open();
        assertTrue("newer POI from the server", dao.dateExists(id));
        assertEquals("Test POI " + id, dao.selectPoi(id).getTitle());
        assertTrue("POI of the server's next version after the bundled file", dao.dateExists(901));
        // Compared with >= rather than ==, because earlier tests on the same server may already
        // have published later versions.
        assertTrue(Integer.parseInt(storedVersion()) >= published);

        // Setting online to false publishes a newer version that withdraws the POI; the next sync
        // must delete it locally while POI 901 stays.
        int removed = call("POST", "/test/poi", new JSONObject().put("id", id).put("online", false)).getInt("version");
        runSplash();
        assertFalse("removed POI is gone", dao.dateExists(id));
        assertTrue(dao.dateExists(901));
        assertTrue(Integer.parseInt(storedVersion()) >= removed);
        dao.close();
    }

    @Test
    public void parseInstallationIsSavedOnTheServerAtStart() throws Exception {
        // Filtering on this instance's installation id means only the record saved by this app
        // start can match.
        String installationId = ParseInstallation.getCurrentInstallation().getInstallationId();
        // The where clause is a JSON object, URL-encoded into the query string as the Parse REST
        // API expects.
        final String where = "/1/classes/_Installation?where="
                + URLEncoder.encode(new JSONObject().put("installationId", installationId).toString(), "UTF-8");
        final JSONArray[] found = {null};
        // The installation is saved in the background after start, so this polls for up to 20 s;
        // exactly one match is required, so a duplicate save also fails.
        await(() -> {
            found[0] = parseAsMaster(where).optJSONArray("results");
            return found[0] != null && found[0].length() == 1;
        }, 20000);
        assertEquals("android", found[0].getJSONObject(0).getString("deviceType"));
    }

    @Test
    public void loginChainOfARegisteredUserEndsWithTheCurrentParseUser() throws Exception {
        String username = TestAccounts.newUnverifiedUser("srv");
        // With no current user beforehand, the user checked below can only come from this login.
        assertNull(ParseUser.getCurrentUser());

        assertEquals(UserManager.LOGIN_SUCCESSFUL, TestAccounts.login(username, TestAccounts.PASSWORD));

        ParseUser user = ParseUser.getCurrentUser();
        assertEquals(username, user.getUsername());
        assertTrue(user.isAuthenticated());
        assertTrue(UserManager.isUserLogged());
        // The master-key read confirms that the server stored the email TestAccounts derives from
        // the username.
        JSONObject onServer = parseAsMaster("/1/users/" + user.getObjectId());
        assertEquals(TestAccounts.email(username), onServer.getString("email"));
        assertNotNull(UserManager.retrieveStoredAccessToken());
    }

    @Test
    public void registrationAndLoginRefusalsGiveTheAppsCodes() throws Exception {
        // taken already exists, while fresh is a base-36 nanosecond name not yet registered, so
        // each case below clashes in exactly one field.
        String taken = TestAccounts.newUnverifiedUser("srvtaken");
        String fresh = "srvf" + Long.toString(System.nanoTime(), 36);

        // Username taken with a free email, then email taken with a free username, then a
        // malformed address, then a five-character password; each must map to its own app code.
        assertEquals(UserManager.USER_ACCESS_USERNAME_EXIST_ERROR,
                register(new UserProfile("A", "B", TestAccounts.email(fresh), "pass1234", taken)));
        assertEquals(UserManager.USER_ACCESS_MAIL_EXIST_ERROR,
                register(new UserProfile("A", "B", TestAccounts.email(taken), "pass1234", fresh)));
        assertEquals(UserManager.USER_ACCESS_MAIL_NOT_VALID_ERROR,
                register(new UserProfile("A", "B", "no-mail", "pass1234", fresh)));
        assertEquals(UserManager.USER_ACCESS_PASSWORD_ERROR,
                register(new UserProfile("A", "B", TestAccounts.email(fresh), "short", fresh)));
        // A wrong password must give the credentials code and leave no Parse user behind.
        assertEquals(UserManager.LOGIN_WRONG_CREDENDTIALS, TestAccounts.login(taken, "wrong999"));
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void expiredTokenIsRefreshedAndARejectedRefreshLogsOut() throws Exception {
        String username = TestAccounts.newUnverifiedUser("srvtok");
        TestAccounts.login(username, TestAccounts.PASSWORD);
        final String first = UserManager.retrieveStoredAccessToken();

        // The stub marks this access token as expired, so the next profile request has to go
        // through a token refresh.
        call("POST", "/test/expire-token", new JSONObject().put("token", first));
        final Object[] profile = {null};
        // The first request answers false even though it triggers the refresh; the wait ends only
        // after the callback has fired and the stored token has changed.
        UserManager.getCurrentUserProfile((ok, p) -> profile[0] = ok);
        await(() -> profile[0] != null && !first.equals(UserManager.retrieveStoredAccessToken()), 20000);
        assertEquals(false, profile[0]);
        profile[0] = null;
        // After the refresh a second request must succeed; "failed" stands for a false answer so
        // the wait still ends and the assertion reports it.
        UserManager.getCurrentUserProfile((ok, p) -> profile[0] = ok ? p.getLoginName() : "failed");
        await(() -> profile[0] != null, 20000);
        assertEquals(username, profile[0]);

        // Keeps the current access token but pairs it with a refresh token the server will reject.
        PreferencesManager.getsInstance(app).setAccessToken(UserManager.retrieveStoredAccessToken(), "not-a-refresh-token");
        // Expiring by username, then requesting the profile, forces a refresh that fails; the app
        // must then open SignForSocialActivity and clear the Parse user.
        call("POST", "/test/expire-token", new JSONObject().put("username", username));
        UserManager.getCurrentUserProfile((ok, p) -> { });
        await(() -> shadowOf(app).peekNextStartedActivity() != null, 20000);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SignForSocialActivity.class.getName(), next.getComponent().getClassName());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void aVoteIsStoredAndBecomesThePoisRatingAtTheNextSync() throws Exception {
        int id = 100000 + new Random().nextInt(800000);
        call("POST", "/test/poi", testPoi(id));
        runSplash();
        String username = TestAccounts.newUnverifiedUser("srvvote");
        TestAccounts.login(username, TestAccounts.PASSWORD);
        Poi poi = storedPoi(id);

        // Slot 0 holds setRatingResult, slot 1 the first getRatingResult and slot 2 the second.
        final Object[] result = {null, null, null};
        UserPoiActions actions = new UserPoiActions(poi, new UserPoiActionsDelegate() {
            public void checkinResult(int statusCode) { }
            public void setRatingResult(Boolean ok) { result[0] = ok; }
            public void getRatingResult(float rating) {
                // getRatingResult fires for both queries, so the first answer fills slot 1 and any
                // later one fills slot 2.
                if (result[1] == null) result[1] = rating; else result[2] = rating;
            }
        });
        actions.ratingPoi(4f);
        await(() -> result[0] != null, 20000);
        assertEquals(true, result[0]);
        actions.getRatingPoi(username);
        await(() -> result[1] != null, 20000);
        assertEquals(4f, (Float) result[1], 0f);
        // A user who has never voted must get -1.
        actions.getRatingPoi("nobody" + id);
        await(() -> result[2] != null, 20000);
        assertEquals(-1f, (Float) result[2], 0f);

        runSplash();
        // With this the only vote, the next sync must bring the POI back with a rating of exactly
        // 4.
        assertEquals(4f, storedPoi(id).getRating(), 0f);
    }

    // --- helpers ---

    /** Runs SplashActivity until it moves on (the tour, as the first start flag is unset). */
    private void runSplash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Allows 30 s because the splash runs the network sync before it starts the next activity.
        await(() -> shadowOf(app).peekNextStartedActivity() != null, 30000);
        assertEquals(TourActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens a DAO of its own and closes it after the single read.
     */
    private Poi storedPoi(int id) {
        PoiDao dao = new PoiDao(app);
        dao.open();
        Poi poi = dao.selectPoi(id);
        dao.close();
        return poi;
    }

    private String storedVersion() {
        return PreferencesManager.getsInstance(app).getVersion();
    }

    private int register(UserProfile profile) throws Exception {
        // MIN_VALUE means no answer yet, so this relies on no registration code having that value.
        final int[] code = {Integer.MIN_VALUE};
        UserManager manager = new UserManager.UserManagerBuilder().registrationConfig(profile);
        manager.setRegistrationListener(c -> code[0] = c);
        manager.registrationUser();
        await(() -> code[0] != Integer.MIN_VALUE, 20000);
        return code[0];
    }

    private static JSONObject testPoi(int id) throws Exception {
        // The title is derived from the id so the sync test can check it; online true makes the
        // stub publish the POI.
        return new JSONObject().put("id", id).put("title", "Test POI " + id).put("category", "3")
                .put("lat", 40.2).put("lng", 18.2).put("alt", 0).put("relevance", 1).put("address", "Via Test")
                .put("place", "Lecce").put("region", 2).put("rating", 0).put("updated", 1).put("online", true)
                .put("big", false).put("picture", "poi_1").put("description_it", "Prova").put("description_en", "Test")
                .put("section", new JSONArray()).put("mmobject", new JSONArray());
    }

    /**
     * Calls the stub's control endpoints without any headers.
     */
    private static JSONObject call(String method, String path, JSONObject body) {
        return http(method, STUB + path, body, null);
    }

    /**
     * Reads from the stub's Parse REST API with master-key headers, so the tests can read
     * installation and user records directly.
     */
    private static JSONObject parseAsMaster(String path) {
        return http("GET", STUB + path, null, new String[] {"X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID",
                "X-Parse-Master-Key", "stub-master-key"});
    }

    private static JSONObject http(String method, String url, JSONObject body, String[] headers) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            // headers is a flat array of name/value pairs, walked two entries at a time; null
            // means no extra headers.
            for (int i = 0; headers != null && i < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Status codes of 400 and above are read from the error stream, so a JSON error reply
            // is returned to the caller rather than thrown.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Connection, I/O and JSON failures all become a test failure that carries the URL.
            throw new AssertionError(url, e);
        }
    }
}
