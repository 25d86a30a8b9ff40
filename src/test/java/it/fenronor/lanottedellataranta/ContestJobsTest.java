/*
 * Exercises the contest sub-tabs of MainActivity against the contest server. Most tests create a
 * verified user through TestAccounts, trigger milestones with ConcorsoManager and poll score()
 * until the server reflects them, then open a chart sub-tab and compare the bound rows with the
 * server's JSON. openSubTab stores the new activity in main, which pull and the diary-intent check
 * read, so it must run first. row binds any position straight through the adapter, without
 * scrolling, so rows off screen can be read. score wraps every failure in an AssertionError, so it
 * can be used inside await lambdas.
 */
package it.fenronor.lanottedellataranta;

import static it.fenronor.lanottedellataranta.TestAccounts.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseUser;

import it.fenronor.lanottedellataranta.activity.DiaryActivity;
import it.fenronor.lanottedellataranta.activity.MainActivity;
import it.fenronor.lanottedellataranta.adapter.ClassificaRecyclerAdapter;
import it.fenronor.lanottedellataranta.fragment.SignForSocialFragment;
import it.fenronor.lanottedellataranta.fragment.tab.TabChart;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabClassifica;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabPremi;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabRisultati;
import it.fenronor.lanottedellataranta.manager.ConcorsoManager;
import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.model.Ranking;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Contest: results, ranking, prizes and milestones, through TabChart in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ContestJobsTest {

    /**
     * Set by each openSubTab call and null before it.
     */
    private MainActivity main;

    @Test
    public void resultsShowTheServersFiguresAndRefresh() throws Exception {
        String me = TestAccounts.newVerifiedUser("ctres");
        ConcorsoManager.notifyShareApp();
        // Waits until the server has counted the share, at 20 points.
        await(() -> score().optJSONObject("userDetails").optInt("overallScore") == 20, 20000);

        RecyclerView list = openSubTab(1, SubTabRisultati.class).getView().findViewById(R.id.recyclerViewRisultati);
        // Once loaded, the results list holds 50 rows; the test waits for that count before
        // reading any row.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 50, 20000);
        JSONObject s = score();
        JSONObject user = s.getJSONObject("userDetails");
        // Row 0 is the personal summary: name, score and the two ranking placements.
        View personal = row(list, 0);
        assertEquals(me, text(personal, R.id.textNameUser));
        assertEquals("20", text(personal, R.id.textPunteggio));
        assertEquals(String.valueOf(user.getInt("overallRankingPlacement")), text(personal, R.id.textPositionGenerale));
        assertEquals(String.valueOf(user.getInt("dailyRankingPlacement")), text(personal, R.id.textPositionGiornaliera));
        // Only the prefix is checked, since the rest of the label depends on the current time.
        assertTrue(text(personal, R.id.textLabelAggiornamento).startsWith("Prossimo aggiornamento: "));
        assertEquals("Risultati complessivi", text(row(list, 1), R.id.listClassificaTitle));
        assertEquals("Contributi inviati", text(row(list, 2), R.id.label_total_point));
        assertEquals("0", text(row(list, 2), R.id.total_point));
        // Row 11 counts unlocked badges, which is one after the single share.
        assertEquals("Badge sbloccati", text(row(list, 11), R.id.label_total_point));
        assertEquals("1", text(row(list, 11), R.id.total_point));
        // Row 14 is the badge header, as unlocked over total.
        assertEquals("Badge sbloccati 1/35", text(row(list, 14), R.id.listClassificaTitle));
        // The row for the share badge sits 27 rows below the badge header.
        View shareBadge = row(list, 14 + 27);
        assertEquals("Ambasciatore", text(shareBadge, R.id.textBadgeName));
        assertEquals("+20 punti", text(shareBadge, R.id.textPoint));
        assertEquals(View.VISIBLE, shareBadge.findViewById(R.id.imageAdded).getVisibility());
        // Row 15 shows a badge that is still locked, so its added mark is INVISIBLE.
        assertEquals(View.INVISIBLE, row(list, 15).findViewById(R.id.imageAdded).getVisibility());

        // a new milestone, then pull to refresh: the server is asked again and the rows follow
        ConcorsoManager.notifySharePost();
        await(() -> score().optJSONObject("userDetails").optInt("overallScore") == 40, 20000);
        pull(main.findViewById(R.id.swipeToRefreshRisultatiView));
        // The wait checks both the count and the new score, because the adapter is refilled after
        // the server answers.
        await(() -> list.getAdapter().getItemCount() == 50 && "40".equals(text(row(list, 0), R.id.textPunteggio)), 20000);
        assertEquals("Badge sbloccati 2/35", text(row(list, 14), R.id.listClassificaTitle));
    }

    @Test
    public void unverifiedUserSeesTheSignUpPrompt() {
        SubTabRisultati tab = openSubTab(1, SubTabRisultati.class);
        Fragment prompt = tab.getChildFragmentManager().findFragmentById(R.id.fragmentRisultatiContainer);
        assertTrue(prompt instanceof SignForSocialFragment);
        assertEquals(View.INVISIBLE, tab.getView().findViewById(R.id.recyclerViewRisultati).getVisibility());
    }

    @Test
    public void rankingShowsPodiumAndBothListsAndOpensDiaries() throws Exception {
        // A first account scores today, so the daily ranking holds at least one name besides the
        // user created next.
        TestAccounts.newVerifiedUser("ctrankb");
        ConcorsoManager.notifyDownloadMessenger();
        await(() -> score().optJSONObject("userDetails").optInt("dailyScore") == 20, 20000);
        String me = TestAccounts.newVerifiedUser("ctrank");
        ConcorsoManager.notifyDownloadMessenger();
        await(() -> score().optJSONObject("userDetails").optInt("dailyScore") == 20, 20000);

        SubTabClassifica tab = openSubTab(2, SubTabClassifica.class);
        RecyclerView list = tab.getView().findViewById(R.id.recyclerViewClassifica);
        // 23 rows: podium (1), general title (1), ten general rows, daily title (1), ten daily
        // rows.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 23, 20000);
        JSONObject s = score();
        JSONArray overall = s.getJSONArray("overallRanking"), daily = s.getJSONArray("dailyRanking");
        View podium = row(list, 0);
        int[] names = {R.id.podioUsernameTxt1, R.id.podioUsernameTxt2, R.id.podioUsernameTxt3};
        for (int i = 0; i < 3; i++) {
            // Podium places beyond the length of the general ranking are expected to show empty
            // text.
            assertEquals(i < overall.length() ? overall.getJSONObject(i).getString("username") : "", text(podium, names[i]));
        }
        assertEquals("Classifica generale", text(row(list, 1), R.id.listClassificaTitle));
        assertEquals("Classifica giornaliera", text(row(list, 12), R.id.listClassificaTitle));
        for (int i = 0; i < 10; i++) {
            // General rows sit at positions 2 to 11 and daily rows at 13 to 22; both are always
            // ten long, whatever the server returns.
            checkRankingRow(row(list, 2 + i), i, overall);
            checkRankingRow(row(list, 13 + i), i, daily);
        }
        // an avatar of another user opens that user's diary
        int other = -1;
        // Picks the first daily entry that is not the current user; its row is at 13 plus its
        // index.
        for (int i = 0; i < daily.length() && other < 0; i++) {
            if (!daily.getJSONObject(i).getString("username").equals(me)) other = i;
        }
        assertTrue("someone else scored today", other >= 0);
        row(list, 13 + other).findViewById(R.id.classificaUserAvatarImg).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DiaryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(daily.getJSONObject(other).getString("username"), next.getStringExtra("usernameBundle"));

        // pull to refresh shows the new figures
        ConcorsoManager.notifyShareApp();
        await(() -> score().optJSONObject("userDetails").optInt("dailyScore") == 40, 20000);
        pull(main.findViewById(R.id.swipeToRefreshClassificaView));
        // The whole daily block is compared as one string, so the wait ends only when all ten rows
        // match a fresh server answer.
        await(() -> list.getAdapter().getItemCount() == 23
                && shown(list, 13).equals(expected(score().optJSONArray("dailyRanking"))), 20000);
    }

    @Test
    public void ownAndEmptyRankingRowsOpenNothing() throws Exception {
        String me = TestAccounts.newVerifiedUser("ctown");
        android.content.Context themed = new android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        List<Ranking> rows = new ArrayList<>();
        // By index, 2 is the current user, 3 and 6 have a null username, and 5 is someone else,
        // whose avatar is expected to be clickable.
        for (String name : Arrays.asList("Podio", "t", me, null, "t2", "ctother", null)) {
            Ranking r = new Ranking();
            r.setUsername(name);
            rows.add(r);
        }
        RecyclerView rv = new RecyclerView(themed);
        rv.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(themed));
        rv.setAdapter(new ClassificaRecyclerAdapter(rows, themed));
        View own = row(rv, 2), empty = row(rv, 3);
        assertFalse(own.findViewById(R.id.classificaUserAvatarImg).hasOnClickListeners());
        assertFalse(empty.findViewById(R.id.classificaUserAvatarImg).hasOnClickListeners());
        // A row with a null username shows "..." and hides its score.
        assertEquals("...", text(empty, R.id.classificaUsernameTxt));
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.classificaPunteggioTxt).getVisibility());
        // nor does a holder that showed another user's row before
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, ClassificaRecyclerAdapter.VIEW_TYPE_RANKING);
        for (int position : new int[] {2, 3}) {
            rv.getAdapter().bindViewHolder(h, 5);
            assertTrue(h.itemView.findViewById(R.id.classificaUserAvatarImg).hasOnClickListeners());
            rv.getAdapter().bindViewHolder(h, position);
            assertFalse(h.itemView.findViewById(R.id.classificaUserAvatarImg).hasOnClickListeners());
        }
    }

    @Test
    public void prizesShowOneOfThePrizePictures() {
        SubTabPremi tab = openSubTab(0, SubTabPremi.class);
        ImageView image = tab.getView().findViewById(R.id.imageBackstage);
        // Any of the listed drawables passes, since the fragment may pick a different picture on
        // each run.
        int shown = shadowOf(image.getDrawable()).getCreatedFromResId();
        assertTrue(Arrays.asList(R.drawable.img_backstage_prize_1, R.drawable.img_backstage_prize_2, R.drawable.img_backstage_prize_3,
                R.drawable.img_backstage_prize_4, R.drawable.img_backstage_prize_5, R.drawable.img_backstage_prize_6,
                R.drawable.img_backstage_prize_7, R.drawable.img_backstage_prize_9, R.drawable.img_backstage_prize_10).contains(shown));
    }

    @Test
    public void milestonesAreDatedOnceAndCounted() throws Exception {
        // seedPois, standAt, surface, openAr and touch come from MapArJobsTest.
        MapArJobsTest.seedPois();
        TestAccounts.newVerifiedUser("ctmile");
        ConcorsoManager.notifyShareApp();
        ConcorsoManager.notifySharePost();
        ConcorsoManager.notifyFirstTour();
        ConcorsoManager.notifyDownloadMessenger();
        // AR content: a touch on the POI ahead in the AR view opens its popup
        MapArJobsTest.standAt(40.1568, 18.2907);
        View surface = MapArJobsTest.surface(MapArJobsTest.openAr());
        MapArJobsTest.touch(surface, surface.getWidth() / 2f, surface.getHeight() / 2f);
        // Five milestones at 20 points each give 100, both overall and daily, with five badges
        // unlocked.
        await(() -> score().optJSONObject("userDetails").optInt("unlockedBadgeCount") == 5, 20000);
        JSONObject user = score().getJSONObject("userDetails");
        // The whole array is compared as a string, so both its order and its contents must match.
        assertEquals("[27,28,29,30,31]", user.getJSONArray("unlockedBadge").toString());
        assertEquals(100, user.getInt("overallScore"));
        assertEquals(100, user.getInt("dailyScore"));

        // a second share keeps the first date, here and on the server
        Date first = ParseUser.getCurrentUser().getDate("shareApp");
        ConcorsoManager.notifyShareApp();
        // assertSame checks identity: the second share leaves the stored Date object untouched
        // instead of writing a new one.
        assertSame(first, ParseUser.getCurrentUser().getDate("shareApp"));
        // Reads the current user back from Parse's REST API, authenticated by the user's session
        // token.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.parse.com/1/users/me").openConnection();
        c.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        c.setRequestProperty("X-Parse-Client-Key", "YOUR_PARSE_CLIENT_KEY");
        c.setRequestProperty("X-Parse-Session-Token", ParseUser.getCurrentUser().getSessionToken());
        try (java.io.InputStream in = c.getInputStream()) {
            JSONObject stored = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            // The server returns the date as an object with an "iso" string; both sides are
            // compared in epoch milliseconds.
            assertEquals(first.getTime(), java.time.Instant.parse(stored.getJSONObject("shareApp").getString("iso")).toEpochMilli());
        }
    }

    // ---- helpers ----

    /** Starts MainActivity, shows the chart tab's page at position and returns its fragment. */
    private <T extends Fragment> T openSubTab(int position, Class<T> type) {
        // Every call builds a new MainActivity and replaces main.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabChart chart = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabChart) chart = (TabChart) f;
        }
        ((ViewPager) chart.getView().findViewById(R.id.chartPager)).setCurrentItem(position, false);
        // Idling the main looper lets the ViewPager create the page's fragment before the child
        // fragments are searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : chart.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static void checkRankingRow(View row, int i, JSONArray ranking) throws Exception {
        // The position text is the 1-based index followed by a degree sign, so i = 0 reads "1°".
        assertEquals((i + 1) + "\u00b0", text(row, R.id.classificaPosizioneTxt));
        // Positions past the end of the server's list show "...", and their score is not checked.
        if (i < ranking.length()) {
            assertEquals(ranking.getJSONObject(i).getString("username"), text(row, R.id.classificaUsernameTxt));
            assertEquals(String.valueOf(ranking.getJSONObject(i).getInt("score")), text(row, R.id.classificaPunteggioTxt));
        } else {
            assertEquals("...", text(row, R.id.classificaUsernameTxt));
        }
    }

    private static String shown(RecyclerView list, int from) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            View r = row(list, from + i);
            b.append(text(r, R.id.classificaUsernameTxt)).append(':').append(text(r, R.id.classificaPunteggioTxt)).append(',');
        }
        return b.toString();
    }

    private static String expected(JSONArray ranking) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            JSONObject r = ranking.optJSONObject(i);
            // Missing entries become "...:0", which is what shown reads from an empty row.
            b.append(r != null ? r.optString("username") + ":" + r.optInt("score") : "...:0").append(',');
        }
        return b.toString();
    }

    /** Binds the row at position as the RecyclerView would and returns its view. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.getAdapter();
        // A fresh holder is created for every call, so each returned view belongs to that position
        // alone.
        RecyclerView.ViewHolder holder = a.createViewHolder(list, a.getItemViewType(position));
        a.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** What a pull-down gesture does: SwipeRefreshLayout calls its refresh listener. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // The listener sits in a private field, so it is read by reflection and called as a
        // pull-down gesture would call it; isEnabled confirms that refreshing is allowed at this
        // moment.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        assertTrue(swipe.isEnabled());
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    /** The score the contest server answers for the logged user. */
    private static JSONObject score() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://www.api-host.example/api-users/users/score").openConnection();
            // Authenticates with the access token that UserManager has stored for the logged user.
            c.setRequestProperty("Authorization", "Bearer " + UserManager.retrieveStoredAccessToken());
            try (java.io.InputStream in = c.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            }
        } catch (Exception e) {
            // Wrapping every failure in an AssertionError lets score run inside await lambdas
            // without handling checked exceptions.
            throw new AssertionError(e);
        }
    }
}
