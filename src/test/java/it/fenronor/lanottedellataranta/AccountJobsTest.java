/*
 * Runs the account screens as real activities under Robolectric, from sign-in hub, registration
 * and login through profile editing, status change, avatar upload, token refresh and logout. Each
 * test typically creates a fresh user through TestAccounts, drives views by id and waits for
 * asynchronous network results with TestAccounts.await, which re-checks a condition until it holds
 * or the timeout passes. Shared state checked across steps is the current ParseUser, the tokens
 * kept by UserManager and PreferencesManager, the username row in the content provider, and the
 * shared Volley queue. Started activities are read back from Robolectric's recorded intents and
 * fed by hand into the next activity.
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

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.parse.ParseUser;
import com.soundcloud.android.crop.Crop;

import it.fenronor.lanottedellataranta.activity.ChangeStatusActivity;
import it.fenronor.lanottedellataranta.activity.LoginActivity;
import it.fenronor.lanottedellataranta.activity.MainActivity;
import it.fenronor.lanottedellataranta.activity.ProfileActivity;
import it.fenronor.lanottedellataranta.activity.RegistrationActivity;
import it.fenronor.lanottedellataranta.activity.SignForSocialActivity;
import it.fenronor.lanottedellataranta.activity.TermsActivity;
import it.fenronor.lanottedellataranta.cache.BitmapLruImageCache;
import it.fenronor.lanottedellataranta.cache.ImageCacheMemoryManager;
import it.fenronor.lanottedellataranta.content.FenronorDB;
import it.fenronor.lanottedellataranta.fragment.SignForSocialFragment;
import it.fenronor.lanottedellataranta.fragment.tab.TabChart;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabRisultati;
import it.fenronor.lanottedellataranta.manager.PreferencesManager;
import it.fenronor.lanottedellataranta.manager.SocialManager;
import it.fenronor.lanottedellataranta.manager.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the account area, through the screens against the stub servers. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The Robolectric application, used for resources, the content provider and recorded started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs the lifecycle through create, start and resume and makes the activity visible,
     * so its views exist and are attached before the test touches them.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Whether a TextView under the activity's window (snackbars included) shows this text. */
    static boolean shows(Activity a, String text) {
        // Idling the main looper first lets posted UI work, such as a snackbar shown through a
        // Handler, appear before the search.
        shadowOf(Looper.getMainLooper()).idle();
        return shows(a.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first walk over the view tree; a TextView matches only if its whole text equals the
     * target, and the first hit ends the search.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static String providerUsername(Context c) {
        // Returns the first row's username, or null when the cursor is null or empty; the tests
        // use null to mean no one is signed in.
        try (Cursor cursor = c.getContentResolver().query(FenronorDB.UserName.CONTENT_URI, null, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(FenronorDB.UserName.USERNAME)) : null;
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The registration fields sit inside TextInputLayout wrappers, so the text goes to the wrapped
     * EditText.
     */
    private static void typeTil(Activity a, int id, String text) {
        ((TextInputLayout) a.findViewById(id)).getEditText().setText(text);
    }

    private String message(int index) {
        // The index is one of UserManager's error constants, which index into this string array;
        // the profile test uses 0 for an empty required field.
        return app.getResources().getStringArray(R.array.user_access_error_message)[index];
    }

    private static String started(Activity a) {
        // Pops the next recorded intent, so two calls in a row look at two different starts; null
        // when nothing else was started.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void signInHubOpensAtItsPageAndLeadsToRegistrationOrLogin() {
        Activity caller = start(TermsActivity.class, new Intent());
        // The hub is started from a real caller, then built from the intent that caller started,
        // so its extras arrive as in the app.
        UserManager.startSignForSocialActivity(caller, SignForSocialActivity.SIGN_CONTEST);
        SignForSocialActivity hub = start(SignForSocialActivity.class, shadowOf(caller).getNextStartedActivity());
        ViewPager pager = hub.findViewById(R.id.signPager);
        // Five pages and five indicator dots, with the requested SIGN_CONTEST position selected
        // and the fourth title of the array on screen.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(SignForSocialActivity.SIGN_CONTEST, pager.getCurrentItem());
        assertEquals(5, ((ViewGroup) hub.findViewById(R.id.signCircleViewPagerIndicator)).getChildCount());
        assertTrue(shows(hub, app.getResources().getStringArray(R.array.title_sign_for_social_array)[3]));

        hub.findViewById(R.id.signupBtn).performClick();
        assertEquals(RegistrationActivity.class.getName(), started(hub));
        // Choosing registration also closes the hub.
        assertTrue(hub.isFinishing());

        // Position 0 opens the first page, where the login button is then tried.
        UserManager.startSignForSocialActivity(caller, 0);
        hub = start(SignForSocialActivity.class, shadowOf(caller).getNextStartedActivity());
        assertEquals(0, ((ViewPager) hub.findViewById(R.id.signPager)).getCurrentItem());
        hub.findViewById(R.id.signinBtn).performClick();
        assertEquals(LoginActivity.class.getName(), started(hub));

        // the same two buttons on the prompt a tab shows to a signed-out user (results of the chart tab)
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabChart chart = null;
        // TabChart is found among MainActivity's fragments; the loop keeps the last match.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabChart) chart = (TabChart) f;
        }
        ((ViewPager) chart.getView().findViewById(R.id.chartPager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment prompt = null;
        for (Fragment f : chart.getChildFragmentManager().getFragments()) {
            // For a signed-out user the results tab fills its container with the sign-in prompt
            // fragment.
            if (f instanceof SubTabRisultati) prompt = f.getChildFragmentManager().findFragmentById(R.id.fragmentRisultatiContainer);
        }
        assertTrue(prompt instanceof SignForSocialFragment);
        // Drains intents that MainActivity already started during setup, so started(main)
        // afterwards sees only what the buttons start.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        prompt.getView().findViewById(R.id.registerBtn).performClick();
        assertEquals(RegistrationActivity.class.getName(), started(main));
        prompt.getView().findViewById(R.id.loginBtn).performClick();
        assertEquals(LoginActivity.class.getName(), started(main));
    }

    @Test
    public void registrationCreatesTheUserAndReportsTakenNames() {
        // A user made only to collide with: its username and mail are reused to provoke both
        // "exists" errors.
        String taken = TestAccounts.newUnverifiedUser("acr");
        // Base-36 current milliseconds give a short suffix that differs between runs.
        String username = "acr" + Long.toString(System.currentTimeMillis(), 36);

        RegistrationActivity form = start(RegistrationActivity.class, new Intent());
        form.findViewById(R.id.registrationTermsText).performClick();
        assertEquals(TermsActivity.class.getName(), started(form));
        typeTil(form, R.id.registrationNameTIL, "Maria");
        typeTil(form, R.id.registrationSurnameTIL, "Rossi");
        typeTil(form, R.id.registrationMailTIL, TestAccounts.email(taken));
        typeTil(form, R.id.registrationPasswordTIL, "pizzica1");
        typeTil(form, R.id.registrationUsernameTIL, taken);
        ((CheckBox) form.findViewById(R.id.registrationAcceptTermsCheckbox)).setChecked(true);
        // With both the username and the mail taken, the username error is the one expected first.
        form.findViewById(R.id.registrationBtn).performClick();
        await(() -> shows(form, message(UserManager.USER_ACCESS_USERNAME_EXIST_ERROR)), 20000);
        // After a refused registration the submit button is visible again, so the form can be
        // resent.
        assertEquals(View.VISIBLE, form.findViewById(R.id.registrationBtn).getVisibility());

        typeTil(form, R.id.registrationUsernameTIL, username);
        form.findViewById(R.id.registrationBtn).performClick();
        await(() -> shows(form, message(UserManager.USER_ACCESS_MAIL_EXIST_ERROR)), 20000);

        // A mail built from the new username is free, so this third attempt succeeds.
        typeTil(form, R.id.registrationMailTIL, TestAccounts.email(username));
        form.findViewById(R.id.registrationBtn).performClick();
        // Success ends the form with RESULT_OK and a success toast.
        await(form::isFinishing, 20000);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(app.getString(R.string.registration_success), ShadowToast.getTextOfLatestToast());
        // the new user can log in (its mail is not verified yet)
        assertEquals(UserManager.LOGIN_SUCCESSFUL, TestAccounts.login(username, "pizzica1"));
        assertEquals(username, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void loginChecksFieldsCredentialsAndMailVerification() {
        String username = TestAccounts.newUnverifiedUser("acl");
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.recoveryPassword).performClick();
        // Password recovery leaves the app: a VIEW intent whose URL holds "passwordRecovery".
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("passwordRecovery"));

        login.findViewById(R.id.loginBtn).performClick();
        // Submitting with empty fields shows the mandatory-field message without calling the
        // server.
        assertTrue(shows(login, app.getString(R.string.mandatory_empty_field)));

        type(login, R.id.loginUsernameTxt, username);
        type(login, R.id.loginPasswordTxt, "wrong123");
        login.findViewById(R.id.loginBtn).performClick();
        await(() -> shows(login, message(UserManager.USER_ACCESS_BAD_CREDENTIALS)), 20000);
        // A failed login stores no username in the provider.
        assertNull(providerUsername(app));

        type(login, R.id.loginPasswordTxt, TestAccounts.PASSWORD);
        login.findViewById(R.id.loginBtn).performClick();
        // Correct credentials for an unverified mail end in a dialog rather than a session; this
        // server round trip gets a longer 30 s wait.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.register_verify_registration),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // While the mail is unverified no session exists and no access token is stored.
        assertFalse(UserManager.isUserLogged());
        assertNull(UserManager.retrieveStoredAccessToken());
        // Confirming the dialog closes the login screen.
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());

        // Following the mail link verifies the account; a fresh login screen then succeeds.
        TestAccounts.followMailLink(TestAccounts.email(username));
        LoginActivity again = start(LoginActivity.class, new Intent());
        type(again, R.id.loginUsernameTxt, username);
        type(again, R.id.loginPasswordTxt, TestAccounts.PASSWORD);
        again.findViewById(R.id.loginBtn).performClick();
        await(again::isFinishing, 30000);
        // A verified login returns RESULT_OK, writes the username to the provider and stores both
        // tokens.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(UserManager.isUserVerified());
        assertEquals(username, providerUsername(app));
        assertNotNull(UserManager.retrieveStoredAccessToken());
        assertNotNull(UserManager.retrieveStoredRefreshToken());
    }

    private ProfileActivity openProfile() {
        // The profile screen is reached through the implicit action resolved by the package
        // manager, as the app would start it; the test asserts later that it resolves to
        // ProfileActivity.
        Intent intent = new Intent("android.intent.action.Profile");
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ProfileActivity profile = start(ProfileActivity.class, intent);
        EditText name = profile.findViewById(R.id.editName);
        // The profile fills in asynchronously; a non-empty name field marks the load as done.
        await(() -> name.getText().length() > 0, 20000);
        return profile;
    }

    @Test
    public void profileLoadsValidatesSavesAndReloads() {
        String username = TestAccounts.newVerifiedUser("acp");
        ProfileActivity profile = openProfile();
        assertEquals(ProfileActivity.class.getName(), profile.getComponentName().getClassName());
        // TestAccounts' verified users start with first name "Test" and country "Italia", as
        // asserted here.
        assertEquals("Test", ((EditText) profile.findViewById(R.id.editName)).getText().toString());
        assertEquals(TestAccounts.email(username), ((EditText) profile.findViewById(R.id.editEMail)).getText().toString());
        Spinner country = profile.findViewById(R.id.editCountrySpin);
        assertEquals("Italia", country.getSelectedItem());

        type(profile, R.id.editName, "");
        // Saving is triggered through the options menu item, not a button.
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.actionSaveProfile));
        // An emptied name is refused with the first message of the array.
        assertTrue(shows(profile, message(0)));

        type(profile, R.id.editName, "Giulia");
        type(profile, R.id.editTelephoneNumber, "+39 0832 123456");
        type(profile, R.id.editBirthdate, "07/03/1990");
        for (int i = 0; i < country.getCount(); i++) {
            // Selects "Francia" by scanning the spinner's items, since its position is not fixed
            // here.
            if ("Francia".equals(country.getItemAtPosition(i))) country.setSelection(i);
        }
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.actionSaveProfile));
        await(() -> shows(profile, app.getString(R.string.profile_update_success)), 20000);

        // A freshly opened screen reads the profile again, so these checks prove the server kept
        // the new values.
        ProfileActivity reloaded = openProfile();
        assertEquals("Giulia", ((EditText) reloaded.findViewById(R.id.editName)).getText().toString());
        assertEquals("+39 0832 123456", ((EditText) reloaded.findViewById(R.id.editTelephoneNumber)).getText().toString());
        assertEquals("07/03/1990", ((EditText) reloaded.findViewById(R.id.editBirthdate)).getText().toString());
        assertEquals("Francia", ((Spinner) reloaded.findViewById(R.id.editCountrySpin)).getSelectedItem());

        // opening the birthdate picker and confirming keeps the date
        reloaded.findViewById(R.id.editBirthdate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Confirming the picker without changing anything must leave the birthdate text as it was.
        picker.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07/03/1990", ((EditText) reloaded.findViewById(R.id.editBirthdate)).getText().toString());
    }

    @Test
    public void changedStatusReturnsToTheProfile() {
        TestAccounts.newVerifiedUser("acs");
        ProfileActivity profile = openProfile();
        // The status button starts ChangeStatusActivity for a result.
        profile.findViewById(R.id.editStateBtn).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ChangeStatusActivity.class.getName(), forResult.intent.getComponent().getClassName());

        ChangeStatusActivity status = start(ChangeStatusActivity.class, forResult.intent);
        EditText edit = status.findViewById(R.id.changeStatusEdit);
        int max = app.getResources().getInteger(R.integer.max_lenght_status);
        // Builds a string of exactly the maximum length: max NUL characters turned into 'a'. The
        // error must already show at that length.
        edit.setText(new String(new char[max]).replace('\0', 'a'));
        assertEquals(View.VISIBLE, status.findViewById(R.id.changeStatusError).getVisibility());
        edit.setText("Balliamo la pizzica");
        // A short status hides the error with INVISIBLE, so the layout keeps its space.
        assertEquals(View.INVISIBLE, status.findViewById(R.id.changeStatusError).getVisibility());
        status.findViewById(R.id.sendStatusOK).performClick();
        assertTrue(status.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(status).getResultCode());

        // The status screen's result intent is handed back to the profile by hand, as the two
        // activities are built separately.
        shadowOf(profile).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(status).getResultIntent());
        assertEquals("Balliamo la pizzica", ((TextView) profile.findViewById(R.id.editStatusText)).getText().toString());
        // The new status is saved with the profile and must still be there after a reload.
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.actionSaveProfile));
        await(() -> shows(profile, app.getString(R.string.profile_update_success)), 20000);
        assertEquals("Balliamo la pizzica", ((TextView) openProfile().findViewById(R.id.editStatusText)).getText().toString());
    }

    @Test
    public void avatarIsTakenCroppedAndUploaded() throws Exception {
        String username = TestAccounts.newVerifiedUser("aca");
        BitmapLruImageCache cache = ImageCacheMemoryManager.getInstance().getImageCache();
        // Seeds the memory cache with a 4×4 bitmap under a key shaped like Volley ImageLoader's:
        // the small avatar URL prefixed with width, height and scale-type markers. This gives the
        // upload an old avatar entry to remove.
        cache.putBitmap("#W0#H0#S7" + SocialManager.getUserAvatarURLSmall(username), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        ProfileActivity profile = openProfile();

        profile.findViewById(R.id.modifyUserProfilePictureBtn).performClick();
        // The camera is asked to write to the file in EXTRA_OUTPUT; the test writes a JPEG there
        // and returns RESULT_OK with no data, as a camera app would.
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writeJpeg(photo, 0xFF2E7D32);
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // The next start is the crop library's activity, given the photo as data; the test writes
        // the cropped output and returns its Uri.
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        assertEquals(photo.getPath(), crop.getData().getPath());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(out.getPath()), 0xFFC62828);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));

        // Waits until no cache key names this user's .jpg, meaning the seeded avatar entry has
        // been dropped after the upload.
        await(() -> cache.snapshot().isEmpty() || !cache.snapshot().keySet().toString().contains("/" + username + ".jpg"), 20000);
        // Both image sizes must then be served with a non-empty body.
        for (String size : new String[]{"md", "xhd"}) {
            HttpURLConnection c = (HttpURLConnection) new URL(
                    "http://www.media.example:10280/media/images/" + size + "/" + username + ".jpg").openConnection();
            assertEquals(200, c.getResponseCode());
            assertTrue(c.getInputStream().readAllBytes().length > 0);
        }
    }

    private static void writeJpeg(File f, int color) throws Exception {
        f.getParentFile().mkdirs();
        // A 64×64 image filled with one colour and saved as a JPEG at quality 90; the two calls
        // use different colours.
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (OutputStream os = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
    }

    private static void post(String path, String json) throws Exception {
        // Sends JSON to the local test server's control paths and requires a 200 answer.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:10280" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void expiredTokenIsRefreshedAndARefusedRefreshLeadsToTheHub() throws Exception {
        String username = TestAccounts.newVerifiedUser("act");
        String access = UserManager.retrieveStoredAccessToken();
        // The server is told to treat the stored access token as expired, so the next authorised
        // calls get 401.
        post("/test/expire-token", "{\"token\":\"" + access + "\"}");
        // Tracks requests from queued to finished. The listener can be called from several
        // threads, hence the concurrent set.
        Set<Request<?>> inFlight = ConcurrentHashMap.newKeySet();
        VolleySingleton.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) inFlight.add(request);
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.remove(request);
        });
        // the main screen's first calls get 401 together, and each refreshes with the stored refresh token
        Robolectric.buildActivity(MainActivity.class).setup();
        // Done when no request is in flight and the stored access token has changed, meaning the
        // refresh succeeded.
        await(() -> inFlight.isEmpty() && !access.equals(UserManager.retrieveStoredAccessToken()), 20000);
        assertTrue(UserManager.isUserLogged());
        // A successful refresh must not have sent the user to the sign-in hub.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(app, SignForSocialActivity.class), i.getComponent());
        }
        final String[] name = {null};
        // null means still waiting and "" means failure, so the wait ends either way and the
        // assertion tells them apart.
        UserManager.getCurrentUserProfile((success, p) -> name[0] = success ? p.getLoginName() : "");
        await(() -> name[0] != null, 20000);
        assertEquals(username, name[0]);

        // Stores tokens the server will refuse, so the next refresh fails.
        UserManager.secureStoreAccessToken("expired", "refused");
        UserManager.refreshAccessToken();
        await(() -> !UserManager.isUserLogged(), 20000);
        // A refused refresh logs the user out and opens the hub at position 0. It carries
        // FLAG_ACTIVITY_NEW_TASK because it is started from the application context, not an
        // Activity.
        Intent hub = shadowOf(app).getNextStartedActivity();
        assertEquals(SignForSocialActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals(0, hub.getIntExtra("signForSocialPositionBundle", -1));
        assertTrue((hub.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void logoutClearsTheSessionAndTellsTheScreens() {
        String username = TestAccounts.newVerifiedUser("aco");
        assertEquals(username, providerUsername(app));
        // Counts broadcasts with the "lbmLogout" action; exactly one is expected.
        final int[] received = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0]++;
            }
        }, new IntentFilter("lbmLogout"));
        Request<String> gaming = new StringRequest("http://127.0.0.1:10280/health", r -> { }, e -> { });
        // Only the request tagged "gamingTagRequest" is expected to be cancelled by logout; the
        // untagged one must stay active.
        gaming.setTag("gamingTagRequest");
        Request<String> other = new StringRequest("http://127.0.0.1:10280/health", r -> { }, e -> { });
        VolleySingleton.getInstance().getRequestQueue().add(gaming);
        VolleySingleton.getInstance().getRequestQueue().add(other);

        UserManager.logout();
        // Idling delivers the local broadcast, which LocalBroadcastManager dispatches through the
        // main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // Logout clears the current ParseUser, both stored tokens and the provider's username.
        assertNull(ParseUser.getCurrentUser());
        assertFalse(UserManager.isUserLogged());
        assertNull(PreferencesManager.getsInstance(app).getAccessToken());
        assertNull(PreferencesManager.getsInstance(app).getRefreshToken());
        assertNull(providerUsername(app));
        assertTrue(gaming.isCanceled());
        assertFalse(other.isCanceled());
        assertEquals(1, received[0]);
    }
}
