/*
 * Runs the jobs of the social area end to end under Robolectric: posts are seeded directly into
 * the Parse class "Post" over REST with storePost/parse, then MainActivity's social tab is opened
 * and its three pager pages (festival, community, diary) are reached through their nested
 * SocialFragment adapters and RecyclerView rows. User actions (clicks, popup menu choices,
 * activity results) are driven through Robolectric shadows, and outcomes are checked both on
 * screen and by reading the post back from the server. The local await keeps advancing the main
 * looper's clock while it polls, because network callbacks and layout are both posted there. Each
 * test instance draws its own run suffix, so content left by earlier runs on the same server is
 * not matched.
 */
package it.fenronor.lanottedellataranta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.parse.ParseUser;

import it.fenronor.lanottedellataranta.activity.ContributionActivity;
import it.fenronor.lanottedellataranta.activity.DiaryActivity;
import it.fenronor.lanottedellataranta.activity.FestivalList;
import it.fenronor.lanottedellataranta.activity.MainActivity;
import it.fenronor.lanottedellataranta.activity.PostActivity;
import it.fenronor.lanottedellataranta.activity.SignForSocialActivity;
import it.fenronor.lanottedellataranta.adapter.SocialRecyclerAdapter;
import it.fenronor.lanottedellataranta.content.dao.PoiDao;
import it.fenronor.lanottedellataranta.fragment.SignForSocialFragment;
import it.fenronor.lanottedellataranta.fragment.SocialFragment;
import it.fenronor.lanottedellataranta.fragment.tab.TabSocial;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabDiary;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabFestival;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabSocial;
import it.fenronor.lanottedellataranta.manager.FusedLocationManagerSingleton;
import it.fenronor.lanottedellataranta.model.ParsePost;
import it.fenronor.lanottedellataranta.model.Poi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the social area, through the screens against the stub servers (Parse class "Post"). */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Base-36 milliseconds plus a random number up to 99999; appended to post contents and user
     * names so queries by content and ordering checks only see this run's posts.
     */
    private final String run = Long.toString(System.currentTimeMillis(), 36) + new Random().nextInt(100000);
    /**
     * Set by openSocialTab; tests that start PostActivity from the main screen use it to capture
     * and deliver activity results.
     */
    private MainActivity main;

    @Before
    public void grantPermissions() {
        // Granted before each test, so code that checks location and network-state permissions
        // finds them already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE);
    }

    // ---- helpers ----

    /** Stores an online post on the Parse server through its REST API; answers its objectId. */
    private static String storePost(String user, String content, String tag) throws Exception {
        // Every seeded post is online; tag is only set when given, and the tests pass a local POI
        // id there.
        JSONObject o = new JSONObject().put("userName", user).put("content", content).put("online", true);
        if (tag != null) o.put("tag", tag);
        // The REST create reply carries the new post's objectId, which tests use to read the post
        // back.
        String id = parse("POST", "classes/Post", o, null).getString("objectId");
        // A short pause spaces successive posts apart in time before the next one is stored.
        Thread.sleep(5);
        return id;
    }

    private static JSONObject parse(String method, String path, JSONObject body, String session) throws Exception {
        // Only the input stream is read, so an error status throws; inside await lambdas that
        // exception simply counts as not yet.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.parse.com/1/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        c.setRequestProperty("X-Parse-Client-Key", "YOUR_PARSE_CLIENT_KEY");
        // The session token is only sent for user-scoped reads such as users/me.
        if (session != null) c.setRequestProperty("X-Parse-Session-Token", session);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static JSONObject serverPost(String id) throws Exception {
        return parse("GET", "classes/Post/" + id, null, null);
    }

    private static JSONObject serverPostByContent(String content) throws Exception {
        // Filters by exact content; since contents carry the run suffix, a match can only be a
        // post made by this run.
        JSONArray r = parse("GET", "classes/Post?where=" + URLEncoder.encode(
                new JSONObject().put("content", content).toString(), "UTF-8"), null, null).getJSONArray("results");
        // Returns the first match, or null when none was found.
        return r.length() == 0 ? null : r.getJSONObject(0);
    }

    /** Runs the main looper (and its clock) until cond holds. */
    private static void await(Callable<Boolean> cond) {
        // 30-second deadline for every wait in this class.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                // An exception from the condition (a missing view, a failed server read) is
                // treated as not yet and retried.
                if (cond.call()) return;
            } catch (Exception ignored) {
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Advances the main looper's clock by 20 ms so posted and delayed runnables run, then
            // really sleeps so background network threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Searches only the given manager's current fragments, not nested ones; answers the first
     * instance of cls or null.
     */
    private static <T extends Fragment> T child(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        return null;
    }

    private TabSocial openSocialTab() {
        // Builds a fresh MainActivity on each call and selects tab index 1; idling 100 ms lets the
        // tab's fragment transaction commit before TabSocial is looked up.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return child(main.getSupportFragmentManager(), TabSocial.class);
    }

    /** The SocialFragment of a TabSocial page (0 festival, 1 social, 2 diary) once it holds posts. */
    private static SocialFragment feed(TabSocial tab, Class<? extends Fragment> page, int minRows) {
        // Festival and diary pages put a header row at position 0, so callers pass one more row
        // than the number of posts they expect there.
        final Fragment sub = child(tab.getChildFragmentManager(), page);
        await(() -> {
            SocialFragment f = child(sub.getChildFragmentManager(), SocialFragment.class);
            return f != null && f.mSocialRecyclerAdapter != null && f.mSocialRecyclerAdapter.getItemCount() >= minRows;
        });
        // Looked up again because the fragment found inside the lambda cannot be handed out of it.
        return child(sub.getChildFragmentManager(), SocialFragment.class);
    }

    private static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.recyclerViewPosts);
    }

    /** The row shown at an adapter position, scrolled into view. */
    private static View row(Fragment f, int position) {
        RecyclerView rv = list(f);
        // Scrolls first, then waits until a holder is bound at that position and no layout pass is
        // pending, so the returned view shows current data.
        rv.scrollToPosition(position);
        try {
            await(() -> rv.findViewHolderForAdapterPosition(position) != null && !rv.isLayoutRequested());
        } catch (AssertionError e) {
            // The timeout message adds the item count, layout state, size and attachment, which
            // show why the row never appeared.
            throw new AssertionError("no row " + position + " of " + rv.getAdapter().getItemCount() + ", layout requested "
                    + rv.isLayoutRequested() + ", size " + rv.getWidth() + "x" + rv.getHeight() + ", attached " + rv.isAttachedToWindow());
        }
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        // The id must name a TextView (or subclass) in v, otherwise the cast throws.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void awaitText(Fragment f, int position, int id, String expected) {
        try {
            // Fetches the row again on each poll, since rows may be rebound to new holders while
            // the wait lasts.
            await(() -> expected.equals(text(row(f, position), id)));
        } catch (AssertionError e) {
            // Re-reads the row to report the text actually shown; this call can itself time out
            // when the row never appears.
            throw new AssertionError("row " + position + ": expected " + expected + " but was " + text(row(f, position), id));
        }
    }

    private static void writeJpeg(File f) throws Exception {
        // Creates the parent directories first, since camera and crop output paths may point into
        // folders that do not exist yet.
        f.getParentFile().mkdirs();
        // A 64×64 bitmap compressed to JPEG at quality 90 gives a real image file wherever the app
        // expects a camera or crop result.
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF6A1B9A);
        try (OutputStream os = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
    }

    /** A POI in the app's local store, as the POI sync leaves it; answers its id. */
    private int storePoi(String title) {
        // Inserts straight into PoiDao without a sync; only the fields the post tag and
        // contribution screens display are set, with an id in 700000..899999.
        Poi poi = new Poi();
        poi.setId(700000 + new Random().nextInt(200000));
        poi.setTitle(title);
        poi.setCategory("1");
        poi.setPlace("Lecce");
        poi.setAddress("Piazza Duomo");
        poi.setOnline(true);
        poi.setLat(40.35);
        poi.setLng(18.17);
        PoiDao dao = new PoiDao(app);
        dao.open();
        dao.insert(poi);
        dao.close();
        return poi.getId();
    }

    private static PopupMenu options(View card) {
        // Clicking the card's options button shows a PopupMenu, and the shadow answers the most
        // recently shown one.
        card.findViewById(R.id.optionsButton).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void choose(PopupMenu menu, int itemId) {
        // Calls the menu's listener directly with the item; an id that is not in the menu passes
        // null.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    // ---- jobs ----

    @Test
    public void festivalPageShowsTheFestivalCardAndTheStaffPosts() throws Exception {
        String content = "Staff news " + run;
        storePost("staffaccount", content, null);
        // Only the staff post should appear on the festival page; the other user's post must be
        // filtered out.
        storePost("someoneelse" + run, "not news " + run, null);
        TabSocial tab = openSocialTab();
        SocialFragment news = feed(tab, SubTabFestival.class, 2);

        // Position 0 holds the festival card, so posts start at position 1.
        awaitText(news, 1, R.id.postTxt, content);
        assertEquals("staffaccount", text(row(news, 1), R.id.usernameTxt));
        // Staff posts hide the options button.
        assertEquals(View.INVISIBLE, row(news, 1).findViewById(R.id.optionsButton).getVisibility());
        // Every post row, from 1 to the end, must belong to the staff account.
        for (int i = 1; i < news.mSocialRecyclerAdapter.getItemCount(); i++) {
            assertEquals("staffaccount", text(row(news, i), R.id.usernameTxt));
        }

        // Clears earlier starts so the next started activity can only come from the festival
        // button.
        shadowOf(app).clearNextStartedActivities();
        row(news, 0).findViewById(R.id.festivalButton).performClick();
        assertEquals(FestivalList.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void communityFeedPagesByTenAndRefreshes() throws Exception {
        // The community feed only loads for a signed-in user, so a verified account is logged in
        // first.
        TestAccounts.newVerifiedUser("socfeed");
        String author = "author" + run;
        // Twelve posts stored in order, so #12 is the newest and two posts are left beyond a page
        // of ten.
        for (int i = 1; i <= 12; i++) storePost(author, "feed " + run + " #" + i, null);
        TabSocial tab = openSocialTab();
        SubTabSocial sub = child(tab.getChildFragmentManager(), SubTabSocial.class);
        assertEquals(View.VISIBLE, sub.getView().findViewById(R.id.insertPostBtn).getVisibility());
        SocialFragment feed = feed(tab, SubTabSocial.class, 10);

        assertEquals(10, feed.mSocialRecyclerAdapter.getItemCount());
        // Newest first: row i shows #(12 - i), for example row 0 shows #12 and row 9 shows #3.
        for (int i = 0; i < 10; i++) awaitText(feed, i, R.id.postTxt, "feed " + run + " #" + (12 - i));

        // the end of the list asks for the next page, which continues after the last post
        await(() -> {
            // Scrolls to the last row on each poll, because the next page is requested when the
            // end of the list is reached.
            list(feed).scrollToPosition(feed.mSocialRecyclerAdapter.getItemCount() - 1);
            return feed.mSocialRecyclerAdapter.getItemCount() > 10;
        });
        // The second page continues after #3 with the two oldest posts.
        awaitText(feed, 10, R.id.postTxt, "feed " + run + " #2");
        awaitText(feed, 11, R.id.postTxt, "feed " + run + " #1");

        // pull to refresh brings a new first page
        storePost(author, "fresh " + run, null);
        SwipeRefreshLayout swipe = feed.getView().findViewById(R.id.pullToRefreshRecyclerView);
        // SwipeRefreshLayout offers no public way to trigger a refresh, so its private listener
        // field is read by reflection and called as a user's pull would.
        java.lang.reflect.Field l = SwipeRefreshLayout.class.getDeclaredField("mListener");
        l.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) l.get(swipe)).onRefresh();
        awaitText(feed, 0, R.id.postTxt, "fresh " + run);
        // A refresh replaces the list with a new first page of ten instead of appending to the
        // thirteen rows already loaded.
        assertEquals(10, feed.mSocialRecyclerAdapter.getItemCount());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void ownDiaryShowsProfileHeaderAndOwnPosts() throws Exception {
        String username = "sd" + run;
        // Profile fields, including the message and badges 1 to 3, are given at creation so the
        // diary header can be checked against them.
        JSONObject user = new JSONObject().put("loginName", username).put("email", TestAccounts.email(username))
                .put("password", TestAccounts.PASSWORD).put("firstName", "Ada").put("lastName", "Diario")
                .put("userMessage", "Ballo tutta la notte").put("unlockedBadgeSet", new JSONArray("[1,2,3]"));
        // The account is created directly on the users backend, with 201 required as the created
        // status.
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.app-backend.example/api-users/users/create").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(user.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(201, c.getResponseCode());
        // Logs in, confirms the address through the mailed link, then logs in again with the
        // account now verified.
        TestAccounts.login(username, TestAccounts.PASSWORD);
        TestAccounts.followMailLink(TestAccounts.email(username));
        TestAccounts.login(username, TestAccounts.PASSWORD);
        storePost(username, "my first night " + run, null);
        storePost("author" + run, "not mine " + run, null);

        TabSocial tab = openSocialTab();
        SocialFragment diary = feed(tab, SubTabDiary.class, 2);
        // Exactly the header plus the single own post; the other author's post must not appear.
        assertEquals(2, diary.mSocialRecyclerAdapter.getItemCount());
        awaitText(diary, 0, R.id.userDescription, "Ballo tutta la notte");
        View header = row(diary, 0);
        // Badge ids 1, 2 and 3 from unlockedBadgeSet map to the badge_1..badge_3 strings in the
        // first, second and third slots.
        assertEquals(app.getString(R.string.badge_1), text(header, R.id.gamingFirstBadgeName));
        assertEquals(app.getString(R.string.badge_2), text(header, R.id.gamingSecondBadgeName));
        assertEquals(app.getString(R.string.badge_3), text(header, R.id.gamingThirdBadgeName));
        assertEquals("my first night " + run, text(row(diary, 1), R.id.postTxt));
        // The diary page of a signed-in user shows its own insert button.
        assertEquals(View.VISIBLE, child(tab.getChildFragmentManager(), SubTabDiary.class).getView()
                .findViewById(R.id.insertUserPostBtn).getVisibility());
    }

    @Test
    public void tappingAnAuthorOpensTheirDiary() throws Exception {
        TestAccounts.newVerifiedUser("socother");
        String other = "other" + run;
        // Two posts by the other user with an unrelated post between them, so the diary must pick
        // out that author's posts only.
        storePost(other, "older by other " + run, null);
        storePost("author" + run, "by someone else " + run, null);
        storePost(other, "newest by other " + run, null);
        SocialFragment feed = feed(openSocialTab(), SubTabSocial.class, 3);
        awaitText(feed, 0, R.id.postTxt, "newest by other " + run);

        shadowOf(app).clearNextStartedActivities();
        // Tapping the author's name starts DiaryActivity with the username in the "usernameBundle"
        // extra.
        row(feed, 0).findViewById(R.id.usernameTxt).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DiaryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(other, next.getStringExtra("usernameBundle"));

        // Builds the diary from that same intent; the toolbar title is the author's name.
        DiaryActivity diaryActivity = Robolectric.buildActivity(DiaryActivity.class, next).setup().get();
        assertEquals(other, ((TextView) diaryActivity.findViewById(R.id.titleOfToolbar)).getText().toString());
        SocialFragment diary = child(diaryActivity.getSupportFragmentManager(), SocialFragment.class);
        // Three rows: the header plus the author's two posts, newest first.
        await(() -> diary.mSocialRecyclerAdapter.getItemCount() == 3);
        awaitText(diary, 1, R.id.postTxt, "newest by other " + run);
        awaitText(diary, 2, R.id.postTxt, "older by other " + run);
    }

    @Test
    public void newPostWithPhotoIsSavedAndShownFirst() throws Exception {
        String username = TestAccounts.newVerifiedUser("socpost");
        storePost("author" + run, "before " + run, null);
        TabSocial tab = openSocialTab();
        SubTabSocial sub = child(tab.getChildFragmentManager(), SubTabSocial.class);
        SocialFragment feed = feed(tab, SubTabSocial.class, 1);
        // Clears earlier starts so the next activity-for-result is the one started by the insert
        // button.
        shadowOf(main).clearNextStartedActivities();
        sub.getView().findViewById(R.id.insertPostBtn).performClick();
        ShadowActivity.IntentForResult start = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PostActivity.class.getName(), start.intent.getComponent().getClassName());

        PostActivity post = Robolectric.buildActivity(PostActivity.class, start.intent).setup().get();
        // text is required: blank text sends nothing
        ((EditText) post.findViewById(R.id.userPost)).setText("   ");
        post.onOptionsItemSelected(new RoboMenuItem(R.id.actionSendPost));
        assertFalse(post.isFinishing());

        post.findViewById(R.id.takePicture).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(post).getNextStartedActivityForResult();
        // Acts as the camera app: writes a JPEG where EXTRA_OUTPUT points, then returns RESULT_OK.
        writeJpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(post).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // After the camera result the app starts a crop with its own output URI, which is filled
        // and answered in the same way.
        Intent crop = shadowOf(post).getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(out.getPath()));
        shadowOf(post).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        assertEquals(View.VISIBLE, post.findViewById(R.id.previewImageContainer).getVisibility());

        String content = "my photo " + run;
        ((EditText) post.findViewById(R.id.userPost)).setText(content);
        post.onOptionsItemSelected(new RoboMenuItem(R.id.actionSendPost));
        // The activity finishes only after the save, and it must finish with RESULT_OK.
        await(post::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());

        JSONObject saved = serverPostByContent(content);
        assertEquals(username, saved.getString("userName"));
        assertTrue(saved.getBoolean("online"));
        // The saved post names its image, which must then be served at the media host's xhd path
        // with status 200.
        String image = saved.getString("image");
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.media-host.example:10280/media/images/xhd/" + image).openConnection();
        assertEquals(200, c.getResponseCode());

        // Delivering the result to MainActivity for the original request makes the feed reload,
        // with the new post first and its image visible.
        shadowOf(main).receiveResult(start.intent, Activity.RESULT_OK, new Intent());
        awaitText(feed, 0, R.id.postTxt, content);
        assertEquals(View.VISIBLE, row(feed, 0).findViewById(R.id.postImg).getVisibility());
    }

    @Test
    public void likeDislikeAndWithdrawAreSaved() throws Exception {
        String username = TestAccounts.newVerifiedUser("soclike");
        String id = storePost("author" + run, "vote me " + run, null);
        SocialFragment feed = feed(openSocialTab(), SubTabSocial.class, 1);
        awaitText(feed, 0, R.id.postTxt, "vote me " + run);

        row(feed, 0).findViewById(R.id.likeButtonWithCount).performClick();
        // likesDislikes holds one object mapping usernames to a vote code: 1 for like, 0 for
        // dislike, and 2 once a vote is withdrawn.
        await(() -> serverPost(id).getJSONArray("likesDislikes").getJSONObject(0).getInt(username) == 1);
        awaitText(feed, 0, R.id.likeButtonWithCount, "1");

        row(feed, 0).findViewById(R.id.dislikeButtonWithCount).performClick();
        await(() -> serverPost(id).getJSONArray("likesDislikes").getJSONObject(0).getInt(username) == 0);
        awaitText(feed, 0, R.id.dislikeButtonWithCount, "1");
        // A zero count shows as empty text rather than "0"; switching to dislike removes the like.
        assertEquals("", text(row(feed, 0), R.id.likeButtonWithCount));

        // the same vote again withdraws it
        row(feed, 0).findViewById(R.id.dislikeButtonWithCount).performClick();
        await(() -> serverPost(id).getJSONArray("likesDislikes").getJSONObject(0).getInt(username) == 2);
        awaitText(feed, 0, R.id.dislikeButtonWithCount, "");
        // The array still has a single entry, so the user's vote is updated in place rather than
        // appended.
        assertEquals(1, serverPost(id).getJSONArray("likesDislikes").length());
    }

    @Test
    public void commentIsSavedAndShownInPopupAndCard() throws Exception {
        String username = TestAccounts.newVerifiedUser("soccomm");
        String id = storePost("author" + run, "comment me " + run, null);
        TabSocial tab = openSocialTab();
        SocialFragment feed = feed(tab, SubTabSocial.class, 1);
        awaitText(feed, 0, R.id.postTxt, "comment me " + run);

        row(feed, 0).findViewById(R.id.commentButtonWithCount).performClick();
        // Robolectric's shadow returns the comments popup that was just opened; its empty-state
        // text shows before the first comment.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View content = popup.getContentView();
        assertEquals(View.VISIBLE, content.findViewById(R.id.commentEmptyText).getVisibility());
        ((EditText) content.findViewById(R.id.userCommentEditTxt)).setText("Che notte!");
        content.findViewById(R.id.sendUserCommentImg).performClick();

        ListView comments = content.findViewById(R.id.commentsListView);
        // The popup list and its count label update at once, without waiting for the server.
        assertEquals(1, comments.getAdapter().getCount());
        View item = comments.getAdapter().getView(0, null, comments);
        assertEquals(username, text(item, R.id.commentUsernameTxt));
        assertEquals("Che notte!", text(item, R.id.commentTxt));
        assertEquals("1", text(content, R.id.commentTxt));

        await(() -> serverPost(id).getJSONArray("comments").length() == 1);
        // Each saved comment is a two-element array of username and text.
        JSONArray saved = serverPost(id).getJSONArray("comments").getJSONArray(0);
        assertEquals(username, saved.getString(0));
        assertEquals("Che notte!", saved.getString(1));

        // the card shows the count once the social page is shown again
        ViewPager pager = tab.getView().findViewById(R.id.socialPager);
        // Moving the pager away and back rebinds the card, which only then shows the new comment
        // count.
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        awaitText(feed, 0, R.id.commentButtonWithCount, "1");
    }

    @Test
    public void postOptionsFlagShareAndDelete() throws Exception {
        String username = TestAccounts.newVerifiedUser("socopt");
        String mine = storePost(username, "mine " + run, null);
        String theirs = storePost("author" + run, "theirs " + run, null);
        TabSocial tab = openSocialTab();
        SocialFragment feed = feed(tab, SubTabSocial.class, 2);
        // The diary is loaded too, so the delete below can be checked on both pages; it starts
        // with the header plus the own post.
        SocialFragment diary = feed(tab, SubTabDiary.class, 2);
        awaitText(feed, 0, R.id.postTxt, "theirs " + run);

        PopupMenu menu = options(row(feed, 0));
        // Delete is only offered on the user's own posts.
        assertNull(menu.getMenu().findItem(R.id.actionDelete));
        // Counted before flagging, so the wait below detects a new toast rather than an old one.
        int toasts = ShadowToast.shownToastCount();
        choose(menu, R.id.actionFlagContent);
        // The flagged array records the username of the user who flagged the post.
        await(() -> serverPost(theirs).getJSONArray("flagged").getString(0).equals(username));
        // the toast comes with the save's callback on the main thread, which can follow the server
        await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(app.getString(R.string.post_flagged), ShadowToast.getTextOfLatestToast());

        shadowOf(app).clearNextStartedActivities();
        choose(options(row(feed, 0)), R.id.actionShare);
        // Sharing opens a chooser that wraps an ACTION_SEND carrying a web link with the post's
        // id.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://www.webapp.example/web-app/app/post?id=" + theirs, send.getStringExtra(Intent.EXTRA_TEXT));
        String session = ParseUser.getCurrentUser().getSessionToken();
        // Sharing also sets sharePost on the user record, read back through users/me with the
        // current session token.
        await(() -> parse("GET", "users/me", null, session).has("sharePost"));

        awaitText(feed, 1, R.id.postTxt, "mine " + run);
        menu = options(row(feed, 1));
        // Flagging is not offered on the user's own posts.
        assertNull(menu.getMenu().findItem(R.id.actionFlagContent));
        int rows = feed.mSocialRecyclerAdapter.getItemCount();
        choose(menu, R.id.actionDelete);
        // The feed loses exactly one row and the diary falls to its header alone; on the server
        // the post is only set offline, not removed.
        await(() -> feed.mSocialRecyclerAdapter.getItemCount() == rows - 1);
        assertFalse(text(row(feed, 1), R.id.postTxt).equals("mine " + run));
        assertEquals(1, diary.mSocialRecyclerAdapter.getItemCount());
        await(() -> !serverPost(mine).getBoolean("online"));
    }

    @Test
    public void aVoteBelowADeletedPostSendsTheRowsPositionNow() throws Exception {
        String username = TestAccounts.newVerifiedUser("socpos");
        storePost("author" + run, "older " + run, null);
        storePost(username, "mine " + run, null);
        SocialFragment feed = feed(openSocialTab(), SubTabSocial.class, 2);
        awaitText(feed, 0, R.id.postTxt, "mine " + run);
        awaitText(feed, 1, R.id.postTxt, "older " + run);
        // Deleting row 0 moves the older post up from position 1 to position 0.
        int rows = feed.mSocialRecyclerAdapter.getItemCount();
        choose(options(row(feed, 0)), R.id.actionDelete);
        await(() -> feed.mSocialRecyclerAdapter.getItemCount() == rows - 1);

        // -1 means not sent; the listener stores the position passed for each action index (0 and
        // 1 here).
        final int[] sent = {-1, -1};
        feed.mSocialRecyclerAdapter.setPostListener(new SocialRecyclerAdapter.PostListener() {
            public void onClickUsername(String name) { }
            public void onClickTag(ParsePost post) { }
            public void onClickComment(ParsePost post) { }
            // An action index outside 0..1 would throw, so only these two votes can be recorded.
            public void onClickLikeDislike(ParsePost post, int position, int action) { sent[action] = position; }
            public void onCLickOptions(View anchor, ParsePost post) { }
        });
        assertEquals("older " + run, text(row(feed, 0), R.id.postTxt));
        row(feed, 0).findViewById(R.id.likeButtonWithCount).performClick();
        row(feed, 0).findViewById(R.id.dislikeButtonWithCount).performClick();
        // Both votes must report the row's current position 0, not the position 1 it had before
        // the delete.
        assertEquals(0, sent[1]);
        assertEquals(0, sent[0]);
    }

    @Test
    public void poiContributionsListAndPostWithTheTag() throws Exception {
        TestAccounts.newVerifiedUser("soccontr");
        int poiId = storePoi("Piazza " + run);
        // A post's tag is the POI id as a string; the contributions screen lists only posts with
        // this tag.
        String tag = String.valueOf(poiId);
        storePost("author" + run, "first at the square " + run, tag);
        storePost("author" + run, "elsewhere " + run, null);

        // ContributionActivity takes the tag from its "tag" extra.
        Intent open = new Intent(app, ContributionActivity.class).putExtra("tag", tag);
        ContributionActivity contributions = Robolectric.buildActivity(ContributionActivity.class, open).setup().get();
        SocialFragment list = child(contributions.getSupportFragmentManager(), SocialFragment.class);
        await(() -> list.mSocialRecyclerAdapter.getItemCount() == 1);
        awaitText(list, 0, R.id.postTxt, "first at the square " + run);
        // The tag row shows the POI's title looked up in the local store, not the raw id.
        assertEquals("Piazza " + run, text(row(list, 0), R.id.tagTxt));

        contributions.findViewById(R.id.insertContributionBtn).performClick();
        ShadowActivity.IntentForResult start = shadowOf(contributions).getNextStartedActivityForResult();
        // The insert button passes the same tag on to PostActivity, which shows the POI title and
        // saves the tag with the post.
        assertEquals(tag, start.intent.getStringExtra("tag"));
        PostActivity post = Robolectric.buildActivity(PostActivity.class, start.intent).setup().get();
        assertEquals("Piazza " + run, ((TextView) post.findViewById(R.id.tagTxt)).getText().toString());
        ((EditText) post.findViewById(R.id.userPost)).setText("my contribution " + run);
        post.onOptionsItemSelected(new RoboMenuItem(R.id.actionSendPost));
        await(post::isFinishing);
        assertEquals(tag, serverPostByContent("my contribution " + run).getString("tag"));

        // Returning RESULT_OK to the contributions screen reloads the list, with the new post
        // first of two.
        shadowOf(contributions).receiveResult(start.intent, Activity.RESULT_OK, new Intent());
        await(() -> list.mSocialRecyclerAdapter.getItemCount() == 2);
        awaitText(list, 0, R.id.postTxt, "my contribution " + run);
    }

    // a fix with no address found for it
    @Test
    public void positionButtonWithNoAddressForTheFixShowsTheEmptyPositionRow() {
        // The location is pushed into the singleton before PostActivity starts, as if it had come
        // from GPS.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(0);
        fix.setLongitude(-30);
        FusedLocationManagerSingleton.getInstance().onLocationChanged(fix);
        PostActivity post = Robolectric.buildActivity(PostActivity.class).setup().get();
        // With no address for the location, the position row still shows but with empty text.
        post.findViewById(R.id.takeGeolocation).performClick();
        assertEquals(View.VISIBLE, post.findViewById(R.id.userPositionContainer).getVisibility());
        assertEquals("", ((TextView) post.findViewById(R.id.userPositionTxt)).getText().toString());
    }

    // ---- rules ----

    @Test
    public void ownNameOpensNoDiaryAndTagsOpenContributionsOnlyFromTheFeed() throws Exception {
        String username = TestAccounts.newVerifiedUser("socrule");
        int poiId = storePoi("Chiostro " + run);
        storePost(username, "tagged by me " + run, String.valueOf(poiId));
        SocialFragment feed = feed(openSocialTab(), SubTabSocial.class, 1);
        awaitText(feed, 0, R.id.postTxt, "tagged by me " + run);

        shadowOf(app).clearNextStartedActivities();
        row(feed, 0).findViewById(R.id.usernameTxt).performClick();
        // Tapping one's own name starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // In the feed, the tag row opens the contributions of the tagged POI.
        row(feed, 0).findViewById(R.id.postThirdRow).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ContributionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(poiId), next.getStringExtra("tag"));

        ContributionActivity contributions = Robolectric.buildActivity(ContributionActivity.class, next).setup().get();
        SocialFragment list = child(contributions.getSupportFragmentManager(), SocialFragment.class);
        awaitText(list, 0, R.id.tagTxt, "Chiostro " + run);
        // On the contributions screen the same tag row starts nothing.
        row(list, 0).findViewById(R.id.postThirdRow).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The pager detaches and reattaches the pages, their views are made anew. */
    @Test
    public void insertButtonsShowAgainWhenThePagesViewsAreRecreated() throws Exception {
        TestAccounts.newVerifiedUser("socbtn");
        FragmentManager fm = openSocialTab().getChildFragmentManager();
        SubTabSocial social = child(fm, SubTabSocial.class);
        SubTabDiary diaryTab = child(fm, SubTabDiary.class);
        // Detaching and reattaching with commitNow destroys and recreates both pages' views at
        // once; the idle runs anything posted on the way.
        fm.beginTransaction().detach(social).detach(diaryTab).commitNow();
        fm.beginTransaction().attach(social).attach(diaryTab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, social.getView().findViewById(R.id.insertPostBtn).getVisibility());
        assertEquals(View.VISIBLE, diaryTab.getView().findViewById(R.id.insertUserPostBtn).getVisibility());
    }

    @Test
    public void guestsGetSignPromptsAndVotingAsksToSignIn() throws Exception {
        storePost("staffaccount", "Staff for guests " + run, null);
        TabSocial tab = openSocialTab();
        SubTabSocial social = child(tab.getChildFragmentManager(), SubTabSocial.class);
        SubTabDiary diaryTab = child(tab.getChildFragmentManager(), SubTabDiary.class);
        // For guests the community and diary pages hold a sign-in prompt instead of a feed, and
        // both insert buttons are gone.
        assertNotNull(child(social.getChildFragmentManager(), SignForSocialFragment.class));
        assertNotNull(child(diaryTab.getChildFragmentManager(), SignForSocialFragment.class));
        assertNull(child(social.getChildFragmentManager(), SocialFragment.class));
        assertEquals(View.GONE, social.getView().findViewById(R.id.insertPostBtn).getVisibility());
        assertEquals(View.GONE, diaryTab.getView().findViewById(R.id.insertUserPostBtn).getVisibility());

        // The festival page still loads staff posts for guests.
        SocialFragment news = feed(tab, SubTabFestival.class, 2);
        awaitText(news, 1, R.id.postTxt, "Staff for guests " + run);
        shadowOf(app).clearNextStartedActivities();
        // Voting as a guest opens SignForSocialActivity instead of sending a vote.
        row(news, 1).findViewById(R.id.likeButtonWithCount).performClick();
        assertEquals(SignForSocialActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
