/*
 * Robolectric tests for the places features: the nearby list with its search and category filter,
 * the festival stages list, and the POI detail screen with its sections, text to speech, vote,
 * check-in and contribution buttons. Before each test the POI store is filled by running the
 * splash screen, so every test reads the same seeded POIs through PoiDao. Most tests build an
 * activity or the list page, drive it through real clicks, direct listener calls or simulated GPS
 * fixes, then assert on bound views, the queue of started intents, the text-to-speech shadow or
 * the Parse backend. A test that needs a position must call fix before it opens the screen that
 * reads it.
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
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.webkit.WebView;

import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.rey.material.widget.CheckBox;

import it.fenronor.lanottedellataranta.activity.ContributionActivity;
import it.fenronor.lanottedellataranta.activity.FestivalList;
import it.fenronor.lanottedellataranta.activity.MainActivity;
import it.fenronor.lanottedellataranta.activity.POIDetailActivity;
import it.fenronor.lanottedellataranta.activity.SplashActivity;
import it.fenronor.lanottedellataranta.activity.SignForSocialActivity;
import it.fenronor.lanottedellataranta.content.dao.MmobjectDao;
import it.fenronor.lanottedellataranta.content.dao.SectionDao;
import it.fenronor.lanottedellataranta.fragment.YouTubeVideoFragment;
import it.fenronor.lanottedellataranta.model.Mmobject;
import it.fenronor.lanottedellataranta.model.Section;
import it.fenronor.lanottedellataranta.adapter.viewholder.PoiViewHolder;
import it.fenronor.lanottedellataranta.content.dao.PoiDao;
import it.fenronor.lanottedellataranta.dialog.CustomDialog;
import it.fenronor.lanottedellataranta.fragment.tab.TabPlaces;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabsList;
import it.fenronor.lanottedellataranta.manager.FusedLocationManagerSingleton;
import it.fenronor.lanottedellataranta.model.Poi;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowViewGroup;

/** Nearby list, search, category filter, POI detail, rating, check-in, festival stages. */
@RunWith(RobolectricTestRunner.class)
public class PlacesJobsTest {

    /**
     * The application under test, shared by every helper to grant permissions, read the queue of
     * started activities and reach system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Before each test, location permissions are granted, the location singleton is reset, and the
     * splash is run until it starts its next activity. That start is then dropped from the queue,
     * so getNextStartedActivity in a test returns only intents the test itself caused.
     */
    @Before
    public void seedAndForgetTheLastFix() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The singleton's static instance is cleared by reflection so each test builds a fresh
        // one, with no fix or listener left from an earlier test; set takes null as receiver
        // because the field is static.
        Field f = FusedLocationManagerSingleton.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        // the splash fills the POI store from the bundled seed and the sync
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Polls until the splash has queued its next activity, bounded by the 20000 limit given to
        // the shared helper, which is taken as the sign that the seed and sync are done.
        TestAccounts.await(() -> shadowOf(app).getNextStartedActivity() != null, 20000);
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * Runs the tasks already queued on the main looper without moving the clock, so posted clicks,
     * adapter updates and location callbacks take effect before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down and up on the view, then the click it posts. */
    static void tap(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        // Both events share the downTime t, and the point (1, 1) lies inside any laid-out view, so
        // the view sees one press; metaState 0 means no modifier keys.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The UP comes 10 ms after the DOWN, far below the long-press timeout, so the view treats
        // it as a click and posts it; idle then runs that posted click.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /**
     * Delivers a GPS position stamped with the current wall time to the listeners registered with
     * the LocationManager, after moving the clock past the app's request interval.
     */
    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // the app asks for a fix at most every 10 s
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        // Elapsed realtime is read after the clock has moved on, so the fix carries the advanced
        // time rather than one 11 seconds old.
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        // The shadow hands the location to registered listeners, and idle then runs their
        // main-thread callbacks.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(l);
        idle();
    }

    /**
     * Reads one POI straight from the local store, opening and closing the DAO around the single
     * select, so assertions compare views with stored values.
     */
    private static Poi poi(int id) {
        PoiDao dao = new PoiDao(RuntimeEnvironment.getApplication());
        dao.open();
        Poi p = dao.selectPoi(id);
        dao.close();
        return p;
    }

    /** MainActivity on its places tab, the list page selected; returns that page. */
    private SubTabsList openList() {
        // setup takes MainActivity through create, start and resume. The loop keeps the last
        // TabPlaces among the fragments, and a missing one would fail with a NullPointerException
        // on the next line.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        TabPlaces places = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabPlaces) places = (TabPlaces) f;
        }
        ((TabLayout) places.getView().findViewById(R.id.placesTabs)).getTabAt(1).select();
        // Selecting the tab at index 1 lets the pager attach that page, and idle completes the
        // fragment transaction before the child fragment at index 1 is read as the list page.
        idle();
        return (SubTabsList) places.getChildFragmentManager().getFragments().get(1);
    }

    /**
     * Measures and lays out the list at an exact 480 by 20000 size so its rows are bound and
     * findViewHolderForAdapterPosition returns holders instead of null for rows outside the
     * laid-out area. It is called again after each data change so the new rows are bound.
     */
    private static RecyclerView recycler(SubTabsList list) {
        RecyclerView r = list.getView().findViewById(R.id.lista);
        r.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 480, 20000);
        return r;
    }

    /** Titles of the cards shown (the header row left out). */
    private static List<String> titles(RecyclerView r) {
        List<String> t = new ArrayList<>();
        // Position 0 is the header row, so the loop starts at 1; with an item count of 5 the
        // result holds the four card titles.
        for (int i = 1; i < r.getAdapter().getItemCount(); i++) {
            t.add(((PoiViewHolder) r.findViewHolderForAdapterPosition(i)).vTitle.getText().toString());
        }
        return t;
    }

    /**
     * The POI id travels in the int extra "poi_detail", which the detail activity is built with;
     * idle lets its queued loading finish.
     */
    private POIDetailActivity detail(int poiId) {
        Intent i = new Intent(app, POIDetailActivity.class).putExtra("poi_detail", poiId);
        POIDetailActivity a = Robolectric.buildActivity(POIDetailActivity.class, i).setup().get();
        idle();
        return a;
    }

    /** The slideshow pager of a section view, next to its indicator. */
    private static ViewPager pager(View section) {
        // The slideshow pager is taken as the first child of the same parent that holds the
        // section's indicator.
        return (ViewPager) ((ViewGroup) section.findViewById(R.id.slideshowIndicator).getParent()).getChildAt(0);
    }

    /**
     * Reads the text of a TextView found by id in the given activity; a view of another type would
     * fail the cast.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * With the default English configuration, POI 1's English fields fill the detail. It has one
     * picture and one section whose image is shown; the navigate button starts a geo view intent
     * and the speak button sends the long description to the speech engine.
     */
    @Test
    public void poiDetailShowsThePoiItsPicturesAndSectionsAndNavigatesAndReadsAloud() {
        POIDetailActivity a = detail(1);
        Poi p = poi(1);
        assertEquals("Basilica di Santa Croce", text(a, R.id.TitlePoi));
        assertEquals("Basilica di Santa Croce", text(a, R.id.text_Toolbar));
        assertEquals(p.getAddress(), text(a, R.id.textView));
        assertEquals("Lecce", text(a, R.id.textView2));
        assertEquals(app.getString(R.string.category_1), text(a, R.id.textView6));
        assertEquals(p.getLongDescriptionEn(), text(a, R.id.expandable_text));
        assertEquals(p.getFruibilityEn(), text(a, R.id.textPrenotazione));
        assertEquals(1, ((ViewPager) a.findViewById(R.id.slideshowPager)).getAdapter().getCount());
        LinearLayout sections = a.findViewById(R.id.poiDetailsLayout);
        assertEquals(1, sections.getChildCount());
        assertEquals("History", ((TextView) sections.getChildAt(0).findViewById(R.id.poiSectionTitle)).getText().toString());
        assertEquals(View.VISIBLE, sections.getChildAt(0).findViewById(R.id.poiSectionImage).getVisibility());

        a.findViewById(R.id.buttonNaviga).performClick();
        Intent nav = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        // The geo URI begins with the stored latitude and longitude joined by a comma, so the
        // check compares only that prefix.
        assertTrue(nav.getData().toString().startsWith("geo:" + p.getLat() + "," + p.getLng()));

        a.findViewById(R.id.speak).performClick();
        assertEquals(p.getLongDescriptionEn(), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    /**
     * A pause and resume before speaking checks that the speech engine still works after the
     * activity comes back, and destroying the activity must shut that engine down.
     */
    @Test
    public void poiDetailReadsAloudAfterAPauseAndReleasesTheEngineAtTheEnd() {
        ActivityController<POIDetailActivity> c = Robolectric.buildActivity(POIDetailActivity.class,
                new Intent(app, POIDetailActivity.class).putExtra("poi_detail", 1)).setup();
        c.pause().resume();
        c.get().findViewById(R.id.speak).performClick();
        // The shadow keeps the last TextToSpeech instance created, here the one the activity built
        // or rebuilt on resume.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertFalse(shadowOf(tts).isShutdown());
        assertEquals(poi(1).getLongDescriptionEn(), shadowOf(tts).getLastSpokenText());
        // The full pause, stop, destroy sequence is what must release the engine; before it the
        // shutdown flag is checked as false.
        c.pause().stop().destroy();
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void poiDetailShowsEachSectionSlideshowInItsOwnPager() {
        SectionDao sections = new SectionDao(app);
        sections.open();
        // Two extra sections for POI 3, each with four more arguments after the titles and
        // descriptions and the POI id last.
        sections.insert(new Section(9101, "A", "A", "a", "a", "c", "c", 3));
        sections.insert(new Section(9102, "B", "B", "b", "b", "c", "c", 3));
        sections.close();
        MmobjectDao media = new MmobjectDao(app);
        media.open();
        for (int i = 0; i < 4; i++) {
            // i / 2 puts s0 and s1 (i = 0, 1) in section 9101 and s2 and s3 (i = 2, 3) in section
            // 9102, all of type 0.
            media.insert(new Mmobject().withId(9111 + i).withUrl("s" + i).withType(0).withCopyright("f").withPoiId(3).withSectionId(9101 + i / 2));
        }
        media.close();
        LinearLayout layout = detail(3).findViewById(R.id.poiDetailsLayout);
        int slideshows = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View section = layout.getChildAt(i);
            // Only section views with a slideshow indicator are counted and checked, so sections
            // without pictures are skipped.
            if (section.findViewById(R.id.slideshowIndicator) == null) continue;
            slideshows++;
            // section A shows s0 and s1, section B s2 and s3, each in its own pager
            String own = "A".equals(((TextView) section.findViewById(R.id.poiSectionTitle)).getText().toString()) ? "[01]" : "[23]";
            ViewPager pager = pager(section);
            assertEquals(2, pager.getChildCount());
            for (int p = 0; p < 2; p++) {
                // The image URL is read from the view's field mUrl through the shared helper, and
                // the pattern requires it to end with "/s" plus one of this section's two digits
                // and ".jpg".
                String url = (String) GamingJobsTest.field(pager.getChildAt(p).findViewById(R.id.slideshowImage), "mUrl");
                assertTrue(url, url.matches(".*/s" + own + "\\.jpg"));
            }
        }
        // Exactly two sections carry a slideshow, which rules out one shared pager holding all
        // four images.
        assertEquals(2, slideshows);
    }

    @Test
    public void festivalStagesListsCategoryFiveInDateOrderAndOpensTheDetail() {
        // The implicit action must resolve through the manifest to FestivalList before the list is
        // built from that same intent.
        Intent action = new Intent("android.intent.action.TappeLista");
        assertEquals(FestivalList.class.getName(),
                app.getPackageManager().resolveActivity(action, 0).activityInfo.name);
        FestivalList list = Robolectric.buildActivity(FestivalList.class, action).setup().get();
        RecyclerView r = list.findViewById(R.id.listaTappe);
        r.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 480, 20000);
        // This list has no header: its seven rows sit at positions 0 to 6, all bound thanks to the
        // tall layout.
        assertEquals(7, r.getAdapter().getItemCount());
        PoiViewHolder first = (PoiViewHolder) r.findViewHolderForAdapterPosition(0);
        PoiViewHolder last = (PoiViewHolder) r.findViewHolderForAdapterPosition(6);
        assertEquals("Festival itinerante - Calimera", first.vTitle.getText().toString());
        assertEquals("Concertone di Melpignano", last.vTitle.getText().toString());
        assertEquals(app.getString(R.string.category_5), first.vTextCategoria.getText().toString());

        // A click on the first card starts the detail for POI id 20, and a click on the last one
        // for POI id 29.
        first.mCardView.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(POIDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(20, next.getIntExtra("poi_detail", 0));
        // each later click opens its detail too, and a touch opens it once
        last.mCardView.performClick();
        assertEquals(29, shadowOf(app).getNextStartedActivity().getIntExtra("poi_detail", 0));
        // A real touch on the card must start the detail once, so after that intent the queue has
        // to be empty.
        tap(last.mCardView);
        assertEquals(29, shadowOf(app).getNextStartedActivity().getIntExtra("poi_detail", 0));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Without a fix the distance labels stay invisible and the towns are already in alphabetical
     * order. After a fix and a refresh, the cards are ordered by distance and the nearest one
     * opens its own detail.
     */
    @Test
    public void nearbyListIsByPlaceWithoutFixByDistanceAfterPullToRefreshAndTapOpensDetail() throws Exception {
        SubTabsList list = openList();
        RecyclerView r = recycler(list);
        List<String> places = new ArrayList<>();
        for (int i = 1; i < r.getAdapter().getItemCount(); i++) {
            PoiViewHolder h = (PoiViewHolder) r.findViewHolderForAdapterPosition(i);
            places.add(h.vPaese.getText().toString());
            // Position 0 is the header, so the loop reads only cards.
            assertEquals(View.INVISIBLE, h.vdistanceText.getVisibility());
        }
        List<String> sorted = new ArrayList<>(places);
        java.util.Collections.sort(sorted);
        // Sorting a copy of the towns and comparing it with the shown order proves the list is
        // sorted by town name.
        assertEquals(sorted, places);

        // a fix at Melpignano, then the pull to refresh
        fix(40.1558, 18.2917);
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection and
        // called directly, standing in for the pull gesture.
        Field l = SwipeRefreshLayout.class.getDeclaredField("mListener");
        l.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) l.get(list.getView().findViewById(R.id.swipeToRefreshPois))).onRefresh();
        idle();
        r = recycler(list);
        // The item count is the same number of cards as before plus the header row, so the refresh
        // reorders rather than drops POIs.
        assertEquals(places.size() + 1, r.getAdapter().getItemCount());
        List<String> t = titles(r);
        assertEquals("Concertone di Melpignano", t.get(0));
        assertEquals("Trattoria della pizzica", t.get(1));
        assertEquals("Ex Convento degli Agostiniani", t.get(2));
        PoiViewHolder first = (PoiViewHolder) r.findViewHolderForAdapterPosition(1);
        // Distances are shown with two decimals and the "Km" suffix; the first card sits at the
        // fix itself, 0.00 km away.
        assertEquals("0.00Km", first.vdistanceText.getText().toString());
        assertEquals("0.14Km", ((PoiViewHolder) r.findViewHolderForAdapterPosition(2)).vdistanceText.getText().toString());

        first.mCardView.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(POIDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(29, next.getIntExtra("poi_detail", 0));
    }

    /**
     * A query of three or more letters filters by name, town or address, with the closest match
     * first. Shortening the query to two letters brings back the full list; the fix is set before
     * the list opens so it is already known.
     */
    @Test
    public void searchFromThreeLettersSortsByStoredPositionAndShorterQueryShowsAllAgain() {
        fix(40.1754, 18.1717);
        SubTabsList list = openList();
        int all = recycler(list).getAdapter().getItemCount();
        SearchView search = list.getView().findViewById(R.id.searchView1);
        // Opening the search card hides the settings icon, which is checked as GONE.
        list.getView().findViewById(R.id.listSearchCard).performClick();
        assertEquals(View.GONE, list.getView().findViewById(R.id.imageSett).getVisibility());

        // setQuery with submit false fires only the text-change listener, and idle lets the
        // filtered list be posted.
        search.setQuery("Galat", false);
        idle();
        RecyclerView r = recycler(list);
        List<String> t = titles(r);
        assertEquals(4, t.size());
        assertEquals("Pasticciotto di Galatina", t.get(0));
        for (int i = 1; i < r.getAdapter().getItemCount(); i++) {
            assertEquals("Galatina", ((PoiViewHolder) r.findViewHolderForAdapterPosition(i)).vPaese.getText().toString());
        }
        // by address too
        search.setQuery("Umberto", false);
        idle();
        assertEquals("Basilica di Santa Croce", titles(recycler(list)).get(0));

        // Two letters fall below the three-letter threshold, so the count returns to the value
        // read before searching.
        search.setQuery("Ga", false);
        idle();
        assertEquals(all, recycler(list).getAdapter().getItemCount());
    }

    /** Robolectric's own TabHost shadow keeps tabs in a list and finds no TabWidget in a dialog; run the real ones. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /**
     * Same reason as the TabHost shadow above: with no shadowed methods, TabSpec runs its real
     * code.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * The real TabHost classes run here so the dialog's tabs work. The dialog opens on its first
     * tab, and after five categories are unticked and confirmed, the list holds as many cards as
     * the DAO returns for categories 5 and 1.
     */
    @Test
    @Config(shadows = {RealTabHost.class, RealTabSpec.class})
    public void categoryFilterOpensOnItsTabAndTheListShowsOnlyTheTickedCategories() {
        SubTabsList list = openList();
        list.getView().findViewById(R.id.imageSett).performClick();
        idle();
        // The dialog is looked up by its tag in the list fragment's manager, where the settings
        // click must have added it.
        CustomDialog dialog = (CustomDialog) list.getFragmentManager().findFragmentByTag("category_dialog");
        assertNotNull(dialog);
        assertEquals(0, dialog.tabs.getCurrentTab());
        android.app.Dialog d = dialog.getDialog();
        // every category is ticked at first; keep only festival and museums
        for (int id : new int[] {R.id.checkBoxPalazzi, R.id.checkBoxArcheologia, R.id.checkBoxCulto,
                R.id.checkBoxMonumenti, R.id.checkBoxRurale}) {
            CheckBox box = d.findViewById(id);
            assertTrue(box.isChecked());
            box.setChecked(false);
        }
        // The OK text view confirms the choice, and idle lets the list rebuild with the filter.
        d.findViewById(R.id.textOk).performClick();
        idle();

        RecyclerView r = recycler(list);
        PoiDao dao = new PoiDao(app);
        dao.open();
        // The expected count comes from the same DAO query the filter should match; the extra one
        // in the assertion below is the header.
        int expected = dao.selectPoiOnCategories(new String[] {"5", "1"}).size();
        dao.close();
        assertEquals(expected + 1, r.getAdapter().getItemCount());
        for (int i = 1; i < r.getAdapter().getItemCount(); i++) {
            String c = ((PoiViewHolder) r.findViewHolderForAdapterPosition(i)).vTextCategoria.getText().toString();
            assertTrue(c, c.equals(app.getString(R.string.category_5)) || c.equals(app.getString(R.string.category_1)));
        }
    }

    /**
     * With the Italian locale the detail shows Italian texts and builds one view per section. The
     * sections are a text-only one with no image, a gallery whose pager has the two type-0 media,
     * and a video section whose type-1 YouTube link is loaded as an embed URL in a fragment.
     */
    @Test
    @Config(qualifiers = "it-rIT")
    public void poiDetailBuildsTextSlideshowAndVideoSectionsInItalian() {
        SectionDao sections = new SectionDao(app);
        sections.open();
        sections.insert(new Section(9001, "Testo", "Text", "Solo testo", "Text only", "c1", "c1", 2));
        sections.insert(new Section(9002, "Galleria", "Gallery", "Due foto", "Two photos", "c2", "c2", 2));
        sections.insert(new Section(9003, "Video", "Video", "Un video", "A video", "c3", "c3", 2));
        sections.close();
        MmobjectDao media = new MmobjectDao(app);
        media.open();
        media.insert(new Mmobject().withId(9011).withUrl("g_1").withType(0).withCopyright("f").withPoiId(2).withSectionId(9002));
        media.insert(new Mmobject().withId(9012).withUrl("g_2").withType(0).withCopyright("f").withPoiId(2).withSectionId(9002));
        // Type 1 marks the video medium; its watch URL carries the video code used in the embed
        // address checked below.
        media.insert(new Mmobject().withId(9013).withUrl("https://www.youtube.com/watch?v=abc123").withType(1)
                .withCopyright("yt").withPoiId(2).withSectionId(9003));
        media.close();

        POIDetailActivity a = detail(2);
        assertEquals(poi(2).getLongDescriptionIt(), text(a, R.id.expandable_text));
        LinearLayout layout = a.findViewById(R.id.poiDetailsLayout);
        // Four section views: the three inserted here plus the POI's own "Storia" section.
        assertEquals(4, layout.getChildCount());
        // Views are keyed by their shown title, so two sections with the same title would leave
        // only the last one in the map.
        java.util.Map<String, View> byTitle = new java.util.HashMap<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            byTitle.put(((TextView) v.findViewById(R.id.poiSectionTitle)).getText().toString(), v);
        }
        assertEquals(View.VISIBLE, byTitle.get("Storia").findViewById(R.id.poiSectionImage).getVisibility());
        assertEquals(View.GONE, byTitle.get("Testo").findViewById(R.id.poiSectionImage).getVisibility());
        assertEquals("Solo testo", ((TextView) byTitle.get("Testo").findViewById(R.id.poiSectionDescription)).getText().toString());
        assertEquals(2, pager(byTitle.get("Galleria")).getAdapter().getCount());
        YouTubeVideoFragment video = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof YouTubeVideoFragment) video = (YouTubeVideoFragment) f;
        }
        // A fragment's getId is the id of the container it was added to, so the video fragment
        // sits in a view whose id is the media id 9013.
        assertEquals(9013, video.getId());
        // The watch URL "v=abc123" becomes ".../embed/abc123" in the WebView the fragment returns
        // as its view.
        assertEquals("https://www.youtube.com/embed/abc123", shadowOf((WebView) video.getView()).getLastLoadedUrl());
    }

    /**
     * A signed-in user first sees the no-vote label, then posts a vote of 4 that is shown, fetched
     * again on a later opening and set on the bar. The contribution button starts
     * ContributionActivity with the POI id, and a new splash sync brings the POI a rating above
     * zero.
     */
    @Test
    public void loggedUserVoteIsPostedShownFetchedAgainAndSyncedAsRating() {
        TestAccounts.newVerifiedUser("plvote");
        POIDetailActivity a = detail(4);
        TextView label = a.findViewById(R.id.myVoteLabel);
        TextView mine = a.findViewById(R.id.myVote);
        TestAccounts.await(() -> label.getVisibility() == View.VISIBLE, 20000);
        assertEquals(app.getString(R.string.myVoteNotExist), label.getText().toString());

        RatingBar bar = a.findViewById(R.id.ratingBarPOIDet);
        bar.setRating(4f);
        // setRating alone reports fromUser as false, so the listener is called directly with true
        // to stand in for the user's touch.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4f, true);
        TestAccounts.await(() -> mine.getVisibility() == View.VISIBLE, 20000);
        assertEquals(app.getString(R.string.myVote), label.getText().toString());
        assertEquals("4.0", mine.getText().toString());

        // the next opening fetches the stored vote
        POIDetailActivity again = detail(4);
        // A second detail for the same POI must fetch the stored vote from the backend, shown as
        // "4.0".
        TextView mine2 = again.findViewById(R.id.myVote);
        TestAccounts.await(() -> mine2.getVisibility() == View.VISIBLE, 20000);
        assertEquals("4.0", mine2.getText().toString());
        assertEquals(4f, ((RatingBar) again.findViewById(R.id.ratingBarPOIDet)).getRating(), 0.01);

        // a verified user contributes on the POI
        shadowOf(app).clearNextStartedActivities();
        // The queue is cleared just before this click, so the next intent is the one the
        // contribution button started.
        again.findViewById(R.id.buttonContribution).performClick();
        Intent contribution = shadowOf(app).getNextStartedActivity();
        assertEquals(ContributionActivity.class.getName(), contribution.getComponent().getClassName());
        // The "tag" string extra carries the POI id, "4" for POI 4.
        assertEquals("4", contribution.getStringExtra("tag"));

        // the votes make the POI's rating, which the next sync brings
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The new splash is awaited the same way as in the setup, and its sync updates the stored
        // rating read by poi(4).
        TestAccounts.await(() -> shadowOf(app).getNextStartedActivity() != null, 20000);
        assertTrue(poi(4).getRating() > 0);
    }

    /**
     * Checking in at a fix 0.001 degrees from the Melpignano one disables the button, changes its
     * label and shows a success message. The backend then holds one Post tagged with the POI id
     * and one checkInPoi entry for the user, and in the list only the first card shows the check
     * mark.
     */
    @Test
    public void checkInNearThePoiSavesPostAndUserEntryAndTheListMarksIt() throws Exception {
        String user = TestAccounts.newVerifiedUser("plcheck");
        fix(40.1568, 18.2927);
        POIDetailActivity a = detail(10);
        Button checkin = a.findViewById(R.id.checkinBtn);
        assertEquals(app.getString(R.string.poi_detail_checkin), checkin.getText().toString());
        checkin.performClick();
        // The check-in finishes asynchronously; the disabled button is the sign it is done,
        // bounded by the 30000 limit.
        TestAccounts.await(() -> !checkin.isEnabled(), 30000);
        assertEquals(app.getString(R.string.poi_detail_already_checkin), checkin.getText().toString());
        assertTrue(AccountJobsTest.shows(a, app.getString(R.string.poi_detail_checkin_success)));

        ParseQuery<com.parse.ParseObject> posts = ParseQuery.getQuery("Post");
        posts.whereEqualTo("userName", user).whereEqualTo("tag", "10");
        // count and getFirst run synchronously against the backend and can throw ParseException,
        // hence the throws clause.
        assertEquals(1, posts.count());
        List<java.util.Map> entries = ParseUser.getQuery().whereEqualTo("username", user).getFirst().getList("checkInPoi");
        assertEquals(1, entries.size());
        // idPoi is stored as a number and read through Number, while the category is stored as the
        // string "4".
        assertEquals(10, ((Number) entries.get(0).get("idPoi")).intValue());
        assertEquals("4", entries.get(0).get("idPoiCategory"));

        // A fresh list page is built after the check-in, so its cards are bound with the saved
        // entry.
        RecyclerView r = recycler(openList());
        assertEquals(View.VISIBLE, ((PoiViewHolder) r.findViewHolderForAdapterPosition(1)).mCheckImage.getVisibility());
        assertEquals("Trattoria della pizzica", ((PoiViewHolder) r.findViewHolderForAdapterPosition(1)).vTitle.getText().toString());
        assertEquals(View.INVISIBLE, ((PoiViewHolder) r.findViewHolderForAdapterPosition(2)).mCheckImage.getVisibility());
    }

    /**
     * A check-in far from POI 10 is refused with the nearby error and the button stays enabled. At
     * stage 29 it is refused with the stage error even at the spot, while stage 20, re-dated to
     * today and checked in at its own coordinates, is accepted.
     */
    @Test
    public void checkInIsRefusedFarAwayAndOnAnotherDayOfAStageButTakenOnItsDay() {
        TestAccounts.newVerifiedUser("plfar");
        fix(40.3529, 18.1743);
        POIDetailActivity a = detail(10);
        a.findViewById(R.id.checkinBtn).performClick();
        assertTrue(AccountJobsTest.shows(a, app.getString(R.string.poi_detail_error_nearby_checkin)));
        assertTrue(a.findViewById(R.id.checkinBtn).isEnabled());

        fix(40.1558, 18.2917);
        // The same fix gave 0.00Km for this stage in the list test, so distance is not what is
        // refused here.
        POIDetailActivity stage = detail(29);
        stage.findViewById(R.id.checkinBtn).performClick();
        assertTrue(AccountJobsTest.shows(stage, app.getString(R.string.poi_detail_error_tappa_nearby_checkin)));

        // a stage dated today can be checked in
        PoiDao dao = new PoiDao(app);
        dao.open();
        Poi today = dao.selectPoi(20);
        // Today's date in day/month/year form, followed by " ore 21:30", is written into the
        // Italian availability text, which the stage check appears to read for its day.
        today.setFruibilityIt(new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date()) + " ore 21:30");
        dao.updatePoi(today);
        dao.close();
        fix(today.getLat(), today.getLng());
        POIDetailActivity tappa = detail(20);
        Button checkin = tappa.findViewById(R.id.checkinBtn);
        checkin.performClick();
        // The progress view turning GONE marks the end of the check-in attempt, after which the
        // label must show it as done.
        TestAccounts.await(() -> tappa.findViewById(R.id.checkinProgress).getVisibility() == View.GONE, 30000);
        assertEquals(app.getString(R.string.poi_detail_already_checkin), checkin.getText().toString());
    }

    /**
     * No account is created in this test. A vote is put back to the stored relevance, and vote,
     * check-in and contribution each start the sign-in hub in registration mode.
     */
    @Test
    public void guestIsSentToTheSignInHubToVoteCheckInAndContribute() {
        POIDetailActivity a = detail(4);
        RatingBar bar = a.findViewById(R.id.ratingBarPOIDet);
        bar.setRating(2f);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 2f, true);
        // The bar shows the stored relevance again instead of the 2 just given.
        assertEquals((float) poi(4).getRelevance(), bar.getRating(), 0.01);
        a.findViewById(R.id.checkinBtn).performClick();
        a.findViewById(R.id.buttonContribution).performClick();
        // Three intents are popped in order, one per action, each naming SignForSocialActivity
        // with the SIGN_REGISTRATION position extra.
        for (int i = 0; i < 3; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(SignForSocialActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(SignForSocialActivity.SIGN_REGISTRATION, next.getIntExtra("signForSocialPositionBundle", 0));
        }
    }
}
