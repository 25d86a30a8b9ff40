/*
 * Robolectric tests of the guided-tour flows: each test registers a new verified user through
 * TestAccounts, drives the app's dialog, activities or DSSManager, and then checks the result
 * against direct HTTP calls to the DSS server that carry the same stored token. The @Before step
 * runs the splash so the local POI store is filled before any test reads it. openDssDialog sets
 * the shared field main, which awaitStarted then reads, so a test must open the dialog before it
 * waits for the guide. Expected guide rows come from byDistance and are compared with titles,
 * which binds every adapter row itself.
 */
package it.fenronor.lanottedellataranta;

import static it.fenronor.lanottedellataranta.TestAccounts.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.rey.material.widget.Slider;

import it.fenronor.lanottedellataranta.activity.GuidaTerritorioActivity;
import it.fenronor.lanottedellataranta.activity.MainActivity;
import it.fenronor.lanottedellataranta.activity.POIDetailActivity;
import it.fenronor.lanottedellataranta.activity.PrefereceDssActivity;
import it.fenronor.lanottedellataranta.activity.SplashActivity;
import it.fenronor.lanottedellataranta.adapter.viewholder.PoiViewHolder;
import it.fenronor.lanottedellataranta.content.dao.PoiDao;
import it.fenronor.lanottedellataranta.dialog.CustomDialog;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabMaps;
import it.fenronor.lanottedellataranta.manager.DSSManager;
import it.fenronor.lanottedellataranta.manager.PreferencesManager;
import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.model.DSSPreference;
import it.fenronor.lanottedellataranta.model.DSSPreferenceCollection;
import it.fenronor.lanottedellataranta.model.DSSTour;
import it.fenronor.lanottedellataranta.model.DSSresponse;
import it.fenronor.lanottedellataranta.model.Poi;
import it.fenronor.lanottedellataranta.util.LocationUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Guided tours: route, save, saved tours and interests, against the DSS server of stubs/. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlacesJobsTest.RealTabHost.class, PlacesJobsTest.RealTabSpec.class})
public class ToursJobsTest {

    private Application app;
    // Null until openDssDialog sets it; awaitStarted(main) would fail on a null activity.
    private MainActivity main;

    @Before
    public void seedPois() {
        app = RuntimeEnvironment.getApplication();
        // the splash fills the POI store the dialog and the guide read
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waiting for the splash's next started activity marks the end of its work; reading that
        // intent also takes it off the application's queue, so later started-activity checks do
        // not see it.
        await(() -> shadowOf(app).getNextStartedActivity() != null, 30000);
    }

    @Test
    public void guidedRouteFromTheMapCardListsThePoisByDistance() throws Exception {
        TestAccounts.newVerifiedUser("tgroute");
        CustomDialog dialog = openDssDialog();
        choose((Spinner) dialog.getDialog().findViewById(R.id.spinnerPaese), "Gallipoli");
        Spinner time = dialog.getDialog().findViewById(R.id.spinnerTempoVisita);
        // Position 1 is asserted to be the "4" hours entry, the same interval sent in the direct
        // server request below.
        time.setSelection(1);
        assertTrue(time.getSelectedItem().toString().startsWith("4"));
        // The date is read from the dialog field so the direct request asks the server for exactly
        // the route the app asked for.
        String date = ((TextView) dialog.getDialog().findViewById(R.id.dateMyGuideEdtTxt)).getText().toString();
        dialog.getDialog().findViewById(R.id.textDSSOk).performClick();

        Intent next = awaitStarted(main);
        DSSresponse route = (DSSresponse) next.getSerializableExtra("dssResponse");
        JSONObject server = call("POST", "dss", "{\"city\":\"Gallipoli\",\"dateOfVisit\":\"" + date + "\",\"intervallOfVisit\":\"4\"}");
        // Comparing the JSON strings of the two lists checks order as well as content.
        assertEquals(server.getJSONArray("pois").toString(), new JSONArray(route.getPois()).toString());
        assertEquals(server.getJSONArray("poistwin").toString(), new JSONArray(route.getPoistwin()).toString());
        // A non-empty twin list keeps the second section of the expected rows from being trivially
        // empty.
        assertFalse(route.getPoistwin().isEmpty());
        assertEquals("Gallipoli-" + date, route.getStringPaeseData());

        GuidaTerritorioActivity guide = Robolectric.buildActivity(GuidaTerritorioActivity.class, next).setup().get();
        List<String> rows = titles(guide);
        List<String> expected = new ArrayList<>();
        expected.add("Il tuo itinerario a Gallipoli");
        // Expected layout: header row, route POIs nearest first, suggestion header, then the twin
        // town's POIs nearest first.
        expected.addAll(byDistance(route.getPois()));
        expected.add("Ti suggeriamo anche " + route.getSuggestedCity());
        expected.addAll(byDistance(route.getPoistwin()));
        assertEquals(expected, rows);
        assertNotNull(toolbar(guide).getMenu().findItem(R.id.actionSaveTour));
    }

    @Test
    public void savingARouteStoresTheTourAndMarksTheFirstTour() throws Exception {
        TestAccounts.newVerifiedUser("tgsave");
        // routeIntent skips the dialog and builds the guide intent straight from DSSManager's
        // answer.
        GuidaTerritorioActivity guide = Robolectric.buildActivity(GuidaTerritorioActivity.class, routeIntent("Lecce", "2")).setup().get();
        shadowOf(guide).clickMenuItem(R.id.actionSaveTour);
        await(() -> "Tour salvato".equals(ShadowToast.getTextOfLatestToast()), 20000);

        JSONArray tours = call("GET", "tour/list", null).getJSONArray("listtour");
        // The user is new, so exactly one saved tour proves the menu action stored it.
        assertEquals(1, tours.length());
        // The tour is named city-date, the same form getStringPaeseData has in the route test.
        assertEquals("Lecce-2026-08-20", tours.getJSONObject(0).getString("tourname"));
        assertEquals(call("POST", "dss", "{\"city\":\"Lecce\",\"dateOfVisit\":\"2026-08-20\",\"intervallOfVisit\":\"2\"}")
                .getJSONArray("pois").toString(), tours.getJSONObject(0).getJSONArray("poiid").toString());
        assertNotNull(com.parse.ParseUser.getCurrentUser().getDate("firstTour"));
        // The full https path makes call use this URL as given; polling continues until the
        // unlocked badges are exactly the one in the list.
        await(() -> call("GET", "https://www.api-host.example/api-users/users/score", null)
                .optJSONObject("userDetails").optJSONArray("unlockedBadge").toString().equals("[29]"), 20000);

        // saved: back leaves at once
        guide.onBackPressed();
        // Once saved, back finishes the guide at once, unlike the unsaved guide in
        // savedToursOpenAsAGuide, which asks first.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void eachClickOnAGuideCardOpensItsDetailAndATouchOpensItOnce() throws Exception {
        TestAccounts.newVerifiedUser("tgclick");
        GuidaTerritorioActivity guide = Robolectric.buildActivity(GuidaTerritorioActivity.class, routeIntent("Lecce", "2")).setup().get();
        RecyclerView list = guide.findViewById(R.id.listaPoiGuida);
        // Measuring and laying out a very tall list creates view holders for every row, so
        // position 1 is found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        // Position 0 is the section header row, so position 1 is the first POI card.
        View card = ((PoiViewHolder) list.findViewHolderForAdapterPosition(1)).mCardView;
        // Clearing leaves only the intents the clicks below start.
        shadowOf(app).clearNextStartedActivities();
        // Each click must start its own detail activity: two clicks give two queued intents, one
        // checked per pass.
        for (int i = 0; i < 2; i++) {
            card.performClick();
            assertEquals(POIDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        PlacesJobsTest.tap(card);
        // The tap must start exactly one activity: one intent is queued and then none.
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void savedToursOpenAsAGuide() throws Exception {
        TestAccounts.newVerifiedUser("tgtours");
        for (List<Integer> ids : Arrays.asList(Arrays.asList(1, 4), Arrays.asList(13, 18, 8))) {
            DSSTour tour = new DSSTour();
            tour.setTourName("Lecce " + ids.size());
            tour.setPoiid(ids);
            DSSManager.getInstance().insertTour(tour);
            // Resetting before each wait keeps the second wait from passing on the first tour's
            // toast.
            ShadowToast.reset();
            await(() -> "Tour salvato".equals(ShadowToast.getTextOfLatestToast()), 20000);
        }
        CustomDialog dialog = openDssDialog();
        Spinner guides = dialog.getDialog().findViewById(R.id.spinnerGuida);
        long now = SystemClock.uptimeMillis();
        // A touch down on the spinner makes it load the saved tours; the wait expects three
        // entries once both tours are in.
        guides.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        await(() -> guides.getAdapter().getCount() == 3, 20000);
        // Index 2 holds the second inserted tour, labelled with its number and name.
        assertEquals("2. Lecce 3", guides.getAdapter().getItem(2));
        // Choosing an entry starts the guide, with no OK click needed.
        guides.setSelection(2);

        Intent next = awaitStarted(main);
        DSSresponse tour = (DSSresponse) next.getSerializableExtra("dssResponse");
        assertTrue(tour.isGuida());
        GuidaTerritorioActivity guide = Robolectric.buildActivity(GuidaTerritorioActivity.class, next).setup().get();
        List<String> expected = new ArrayList<>(byDistance(Arrays.asList(13, 18, 8)));
        // The header names the place of the nearest POI; its id is the part after '#' in the
        // "title#id" row.
        expected.add(0, "Il tuo itinerario a " + poi(Integer.parseInt(expected.get(0).split("#")[1])).getPlace());
        assertEquals(expected, titles(guide));
        // a guide is not saved again, and leaving it asks first
        assertNull(toolbar(guide).getMenu().findItem(R.id.actionSaveTour));
        guide.onBackPressed();
        // Back on such a guide does not finish it but shows the confirmation dialog checked below.
        assertFalse(guide.isFinishing());
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("Non hai salvato questo itinerario. Vuoi uscire lo stesso?",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void interestsAreSavedAndComeBack() throws Exception {
        TestAccounts.newVerifiedUser("tgint");
        PrefereceDssActivity prefs = Robolectric.buildActivity(PrefereceDssActivity.class).setup().get();
        int[] sliders = {R.id.slider_category_1, R.id.slider_category_2, R.id.slider_category_3, R.id.slider_category_4,
                R.id.slider_category_5, R.id.slider_category_6, R.id.slider_category_7};
        for (int i = 0; i < 7; i++) {
            ((Slider) prefs.findViewById(sliders[i])).setPosition(i == 1 ? 1f : i == 2 ? 0.5f : 0f, false);
        }
        assertEquals("Moltissimo", ((TextView) prefs.findViewById(R.id.textView_category2)).getText().toString());
        assertEquals("Abbastanza", ((TextView) prefs.findViewById(R.id.textView_category3)).getText().toString());
        prefs.findViewById(R.id.textDssSalva).performClick();
        await(() -> "Interessi salvati".equals(ShadowToast.getTextOfLatestToast()), 20000);
        // The saved grade of category 2 is also kept in the local preferences.
        assertEquals(1f, PreferencesManager.getsInstance(app).getGradeCategory2(), 0.001);

        // the server's route now takes palazzi first, then places of worship, and nothing else
        JSONArray ids = call("POST", "dss", "{\"city\":\"Lecce\",\"dateOfVisit\":\"2026-08-20\",\"intervallOfVisit\":\"6\"}")
                .getJSONArray("pois");
        List<String> categories = new ArrayList<>();
        // Categories are compared as strings; with the single-digit ids these tests check, string
        // order matches numeric order.
        for (int i = 0; i < ids.length(); i++) categories.add(poi(ids.getInt(i)).getCategory());
        List<String> sorted = new ArrayList<>(categories);
        java.util.Collections.sort(sorted);
        assertEquals("2", categories.get(0));
        // Equality with the sorted copy means the categories never decrease along the route, so
        // all category 2 places precede category 3 ones.
        assertEquals(sorted, categories);
        assertTrue(Arrays.asList("2", "3").containsAll(categories));

        // A new activity reads the grades back, proving they persisted beyond the first screen.
        PrefereceDssActivity again = Robolectric.buildActivity(PrefereceDssActivity.class).setup().get();
        assertEquals(1f, ((Slider) again.findViewById(R.id.slider_category_2)).getPosition(), 0.001);
        assertEquals("Moltissimo", ((TextView) again.findViewById(R.id.textView_category2)).getText().toString());
        assertEquals("Per niente", ((TextView) again.findViewById(R.id.textView_category1)).getText().toString());
    }

    @Test
    public void aTownWithoutFittingPlacesIsNamedInTheEmptyGuide() throws Exception {
        TestAccounts.newVerifiedUser("tgnone");
        DSSPreferenceCollection none = new DSSPreferenceCollection();
        List<DSSPreference> grades = new ArrayList<>();
        // All seven categories graded 0 leave no place that fits.
        for (int i = 1; i <= 7; i++) grades.add(new DSSPreference(i, 0f));
        none.setDssPreferenceCollection(grades);
        // Saved through DSSManager directly, so the preference screen is not needed.
        DSSManager.getInstance().upadateInterest(none);
        await(() -> "Interessi salvati".equals(ShadowToast.getTextOfLatestToast()), 20000);

        CustomDialog dialog = openDssDialog();
        choose((Spinner) dialog.getDialog().findViewById(R.id.spinnerPaese), "Otranto");
        dialog.getDialog().findViewById(R.id.textDSSOk).performClick();
        Intent next = awaitStarted(main);
        GuidaTerritorioActivity guide = Robolectric.buildActivity(GuidaTerritorioActivity.class, next).setup().get();
        // An empty route shows one row naming the town and no POI rows.
        assertEquals(Arrays.asList("Nessun luogo trovato per Otranto"), titles(guide));
    }

    // ---- helpers ----

    /** MainActivity, the map's "Guida" card: the dialog opens on its DSS tab. */
    private CustomDialog openDssDialog() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SubTabMaps maps = null;
        // SubTabMaps sits in the child fragment manager of a top-level fragment, so both levels
        // are scanned; a later match replaces an earlier one.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof SubTabMaps) maps = (SubTabMaps) c;
            }
        }
        maps.getView().findViewById(R.id.card_viewGuida).performClick();
        // Idling lets the dialog fragment's transaction commit so the tag lookup finds it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CustomDialog dialog = (CustomDialog) maps.getFragmentManager().findFragmentByTag("category_dialog");
        // Tab index 1 is the DSS tab the card should open.
        assertEquals(1, dialog.tabs.getCurrentTab());
        return dialog;
    }

    /** The intent CustomDialog starts the guide with, for a route the app asks DSSManager for. */
    private Intent routeIntent(String city, String hours) {
        final DSSresponse[] got = {null};
        it.fenronor.lanottedellataranta.model.DSSrequest request = new it.fenronor.lanottedellataranta.model.DSSrequest();
        request.setCity(city);
        request.setDateOfVisit("2026-08-20");
        request.setIntervallOfVisit(hours);
        // Only the result callback matters here; the progress and tour-list callbacks are left
        // empty.
        DSSManager.getInstance().calculateDss(request, new it.fenronor.lanottedellataranta.delegate.DSSdelegate() {
            public void getResultDss(DSSresponse r) { got[0] = r; }
            public void dssTaskStartProgress() { }
            public void dssTaskEndProgress() { }
            public void getDssListaTour(it.fenronor.lanottedellataranta.model.DSSListaTour l) { }
        });
        await(() -> got[0] != null, 20000);
        // The response goes under the "dssResponse" extra, the same key the dialog's intent
        // carries in the other tests.
        return new Intent(app, GuidaTerritorioActivity.class).putExtra("dssResponse", got[0]);
    }

    private static void choose(Spinner spinner, String value) {
        // Each matching index is selected in turn, so with duplicates the last one wins; the
        // assertion fails when the value is absent.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (value.equals(spinner.getAdapter().getItem(i))) spinner.setSelection(i);
        }
        assertEquals(value, spinner.getSelectedItem());
    }

    private Intent awaitStarted(MainActivity from) {
        final Intent[] next = {null};
        // Each poll takes one started intent off the queue; intents with no component or for
        // another activity are dropped until one for the guide arrives.
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null
                && GuidaTerritorioActivity.class.getName().equals(next[0].getComponent().getClassName()), 20000);
        return next[0];
    }

    private Poi poi(int id) {
        PoiDao dao = new PoiDao(app);
        dao.open();
        // The first POI the DAO returns for this id.
        return dao.selectPoiOnId(Arrays.asList(id)).get(0);
    }

    /** "title#id" of these POIs, nearest first from the stored location, as the guide sorts them. */
    private List<String> byDistance(List<Integer> ids) {
        PoiDao dao = new PoiDao(app);
        dao.open();
        List<Poi> pois = dao.selectPoiOnId(ids);
        // Distances are measured from the location stored in the preferences, the same reference
        // the guide uses.
        LatLng here = new LatLng(PreferencesManager.getsInstance(app).getLatitude(), PreferencesManager.getsInstance(app).getLongitude());
        // List.sort is stable, so POIs at equal distance keep the DAO's order.
        pois.sort((a, b) -> Double.compare(LocationUtils.formatDistanceInMetersBetween(new LatLng(a.getLat(), a.getLng()), here),
                LocationUtils.formatDistanceInMetersBetween(new LatLng(b.getLat(), b.getLng()), here)));
        List<String> out = new ArrayList<>();
        for (Poi p : pois) out.add(p.getTitle() + "#" + p.getId());
        return out;
    }

    /** Section titles as shown, POI rows as "title#id". */
    private static List<String> titles(GuidaTerritorioActivity guide) throws Exception {
        RecyclerView list = guide.findViewById(R.id.listaPoiGuida);
        // The adapter's private list gives the row count and each row's POI id, which the views do
        // not show.
        java.lang.reflect.Field f = it.fenronor.lanottedellataranta.adapter.PopulateListGuidaTerritorioAdapter.class.getDeclaredField("poiList");
        f.setAccessible(true);
        @SuppressWarnings("unchecked") List<Poi> items = (List<Poi>) f.get(list.getAdapter());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // Each position is bound into a fresh holder of its own view type, so rows are read
            // whether or not they are on screen.
            RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(h, i);
            TextView title = h.itemView.findViewById(R.id.listTitlePaese2);
            // Rows with the header title view are section headers and show only their text; other
            // rows are POI cards reported as "title#id".
            out.add(title != null ? title.getText().toString()
                    : ((TextView) h.itemView.findViewById(R.id.textTitle)).getText() + "#" + items.get(i).getId());
        }
        return out;
    }

    private static Toolbar toolbar(GuidaTerritorioActivity guide) {
        // Idling first runs any pending main-looper work before the toolbar menu is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return guide.findViewById(R.id.activityGuida_Territorio_Toolbar);
    }

    /** The DSS server (or the given https URL) with the logged user's token. */
    private static JSONObject call(String method, String path, String body) {
        try {
            // A path that does not start with "https:" is appended to the DSS POI base address.
            URL url = new URL(path.startsWith("https:") ? path : "https://www.poi-service.example/api-poidss/poi/" + path);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod(method);
            // The token is the one stored by the last login, so the server answers for the user
            // the test made.
            c.setRequestProperty("Authorization", "Bearer " + UserManager.retrieveStoredAccessToken());
            // A body is sent as JSON only when one is given; a GET passes null.
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            // HttpURLConnection throws an IOException for an error status here, so any failed
            // call, like any parse error, ends as an AssertionError.
            try (java.io.InputStream in = c.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
