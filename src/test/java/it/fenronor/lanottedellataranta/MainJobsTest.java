/*
 * Robolectric tests for the main activity: its five tabs, the back-button sequence, the gaming
 * tab's balance refresh and the settings list for a guest and a verified user. Every test builds a
 * fresh MainActivity, and location permissions are granted before each one. Settings tests start
 * with openSettings, which selects the fifth tab, idles the main looper so the fragment has a
 * view, and keeps that view and its ListView in fields. The helpers row, rowText and click then
 * read those fields. click renders a row, performs an item click with it and returns the next
 * activity intent the shadow application recorded.
 */
package it.fenronor.lanottedellataranta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;

import it.fenronor.lanottedellataranta.activity.MainActivity;
import it.fenronor.lanottedellataranta.activity.SignForSocialActivity;
import it.fenronor.lanottedellataranta.adapter.MainTabsViewPagerAdapter;
import it.fenronor.lanottedellataranta.adapter.SettingAdapter;
import it.fenronor.lanottedellataranta.fragment.tab.TabSettings;
import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.util.widget.ViewPagerNotSwipeable;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main screen with its five tabs, Settings tab. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    /**
     * Package name of the companion messenger; the banner tests compare it with the market URI
     * when the app is absent and with the launched component's package when it is installed.
     */
    private static final String MESSENGER = "it.fenronor.tarantamessenger";
    /**
     * Robolectric's application for the running test; its shadow records started activities and
     * granted permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private View settings;
    private ListView list;

    /**
     * Grants fine and coarse location through the shadow application before each test, so the
     * permissions are in place before any activity is built.
     */
    @Before
    public void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void openSettings() {
        // setup() drives the activity through create, start and resume, so its tab strip and pager
        // exist before a tab is selected.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(4).select();
        // Idling runs the work queued by the tab selection, so the settings fragment has a view
        // before getView is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPagerNotSwipeable pager = main.findViewById(R.id.mainPager);
        // the gaming tab has a messenger banner with the same ids: look inside the settings tab
        settings = ((MainTabsViewPagerAdapter) pager.getAdapter()).getItem(4).getView();
        list = settings.findViewById(R.id.listViewSetting);
        // Drops the intents recorded while the activity was built, so click sees only what the
        // clicked row starts.
        shadowOf(app).clearNextStartedActivities();
    }

    private View row(int position) {
        // Builds a fresh row from the adapter with no recycled view, so it reflects the adapter's
        // state at call time; the logout test relies on this to see the login label return.
        return list.getAdapter().getView(position, null, list);
    }

    private String rowText(int position) {
        return ((TextView) row(position).findViewById(R.id.txt)).getText().toString();
    }

    private Intent click(int position) {
        // The position is passed as both position and id; the result is null when the row starts
        // no activity, as with logout, which opens a dialog instead.
        list.performItemClick(row(position), position, position);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Checks the five tab icons, that the fifth page is TabSettings and that the pager ignores
     * touches, then walks the back sequence from page 3: back to page 0, a toast, then finishing.
     */
    @Test
    public void mainScreenHasFiveFixedTabsAndBackGoesToPlacesThenExits() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.mainTabs);
        ViewPagerNotSwipeable pager = main.findViewById(R.id.mainPager);
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) {
            assertNotNull(((ImageView) tabs.getTabAt(i).getCustomView().findViewById(R.id.mainTabIcon)).getDrawable());
        }
        assertTrue(((MainTabsViewPagerAdapter) pager.getAdapter()).getItem(4) instanceof TabSettings);
        // ACTION_DOWN at (10, 10) returning false shows the pager does not take the gesture, so
        // pages change only through the tabs or code.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));

        // a tab's smooth scroll steps only while drawing, which does not happen here: go there at once
        pager.setCurrentItem(3, false);
        assertEquals(3, tabs.getSelectedTabPosition());
        // Page 3 recolours the tab strip purple; the cast holds only while the strip's background
        // is a ColorDrawable.
        assertEquals(main.getResources().getColor(R.color.purple), ((ColorDrawable) tabs.getBackground()).getColor());

        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        main.onBackPressed();
        // On page 0 the first back only shows the back_to_exit toast and leaves the activity
        // running; the next back finishes it.
        assertEquals(main.getString(R.string.back_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * idleFor moves the looper clock 2100 ms past the first back, so the second back is treated as
     * a first one again and the activity is not finishing.
     */
    @Test
    public void backAfterTwoSecondsAsksAgain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    /**
     * A verified user is created first; the receiver counts both lbmBalance and lbmBalanceNull, so
     * either a loaded or an empty balance passes, and the wait after selecting tab 2 lasts up to
     * 20000 ms.
     */
    @Test
    public void choosingGamingRefreshesTheBalanceOfAVerifiedUser() {
        TestAccounts.newVerifiedUser("main");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the anonymous receiver increment the count, since a captured
        // local must be effectively final.
        final int[] balances = {0};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                balances[0]++;
            }
        };
        IntentFilter filter = new IntentFilter("lbmBalance");
        filter.addAction("lbmBalanceNull");
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(2).select();
        TestAccounts.await(() -> balances[0] > 0, 20000);
    }

    @Test
    public void settingsForAGuestOfferLoginInfoShareAndContact() {
        openSettings();
        // A guest sees nine rows: the username row shows the login label, the logout row's text is
        // GONE, and a click on the username row opens social sign-in in registration mode.
        assertEquals(9, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.login_lbl), rowText(SettingAdapter.USERNAME_POSITION));
        assertEquals(View.GONE, row(SettingAdapter.LOGOUT_POSITION).findViewById(R.id.txt).getVisibility());
        Intent login = click(SettingAdapter.USERNAME_POSITION);
        assertEquals(SignForSocialActivity.class.getName(), login.getComponent().getClassName());
        // -1 as default makes a missing extra fail the comparison rather than match a real mode.
        assertEquals(SignForSocialActivity.SIGN_REGISTRATION, login.getIntExtra("signForSocialPositionBundle", -1));

        // Indexed by row position; null entries skip row 0, checked above, and row 4, while rows 1
        // to 3, 5 and 6 must start an intent whose action is android.intent.action plus the entry.
        String[] actions = {null, "Faq", "Terms", "Privacy", null, "Acknowledgement", "Project"};
        for (int i = 1; i < actions.length; i++) {
            if (actions[i] != null) {
                assertEquals("android.intent.action." + actions[i], click(i).getAction());
            }
        }
        // Share and contact start a chooser, so the checked intent is the chooser's EXTRA_INTENT;
        // the share text is the text and the URL joined by one space.
        Intent share = click(SettingAdapter.SHARE_POSITION).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(TabSettings.TEXT_SHARE + " " + TabSettings.URL_SHARE, share.getStringExtra(Intent.EXTRA_TEXT));
        Intent mail = click(SettingAdapter.CONTACT_POSITION).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@contact-app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // With the messenger absent, the banner asks to install it and a click opens the market
        // page for its package.
        assertEquals(app.getString(R.string.text_install_messenger),
                ((TextView) settings.findViewById(R.id.textInstallorNot)).getText().toString());
        settings.findViewById(R.id.includeBannerMessenger).performClick();
        assertEquals("market://details?id=" + MESSENGER, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsBannerOpensAnInstalledMessenger() {
        // The package is installed before openSettings builds the activity, so the banner reads as
        // installed and a click launches the app itself.
        GamingJobsTest.installMessenger();
        openSettings();
        assertEquals(app.getString(R.string.text_open_messenger),
                ((TextView) settings.findViewById(R.id.textInstallorNot)).getText().toString());
        settings.findViewById(R.id.includeBannerMessenger).performClick();
        assertEquals(MESSENGER, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void settingsForAVerifiedUserOpenProfileMarkShareAndLogOut() {
        String username = TestAccounts.newVerifiedUser("sett");
        openSettings();
        assertEquals(username, rowText(SettingAdapter.USERNAME_POSITION));
        // For a logged user the username row shows the username and opens the profile instead of
        // sign-in.
        assertEquals("android.intent.action.Profile", click(SettingAdapter.USERNAME_POSITION).getAction());
        click(SettingAdapter.SHARE_POSITION);
        // Clicking share also stores a shareApp date on the current user, which is what is checked
        // here rather than the chooser.
        assertNotNull(ParseUser.getCurrentUser().getDate("shareApp"));
        assertEquals(View.VISIBLE, row(SettingAdapter.LOGOUT_POSITION).findViewById(R.id.txt).getVisibility());

        // Logout asks for confirmation; the positive button logs out, and idling lets the list
        // refresh before the username row is rebuilt and shows the login label again.
        click(SettingAdapter.LOGOUT_POSITION);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserManager.isUserLogged());
        assertEquals(app.getString(R.string.login_lbl), rowText(SettingAdapter.USERNAME_POSITION));
    }
}
