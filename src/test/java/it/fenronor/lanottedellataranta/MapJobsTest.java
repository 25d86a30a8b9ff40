/*
 * Robolectric tests for the POI map sub-tab, with its search suggestions, info popup, cards and
 * info panel, and for the small map on the POI detail screen. Before each test the splash activity
 * runs until it starts another activity, so the local POI data is in place. openMap then builds
 * MainActivity, finds the SubTabMaps child of TabPlaces and keeps it and its GoogleMap in fields
 * for the helpers. Markers and circles are read by reflection from the map's fields, and iconOf
 * reduces a marker's icon to a drawable resource name. Tests that change the default locale rely
 * on restoreLocale to put it back.
 */
package it.fenronor.lanottedellataranta;

import static it.fenronor.lanottedellataranta.TestAccounts.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import it.fenronor.lanottedellataranta.activity.MainActivity;
import it.fenronor.lanottedellataranta.activity.POIDetailActivity;
import it.fenronor.lanottedellataranta.activity.SignForSocialActivity;
import it.fenronor.lanottedellataranta.activity.SplashActivity;
import it.fenronor.lanottedellataranta.content.dao.PoiDao;
import it.fenronor.lanottedellataranta.dialog.CustomDialog;
import it.fenronor.lanottedellataranta.fragment.tab.TabPlaces;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabMaps;
import it.fenronor.lanottedellataranta.model.Poi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The map of POIs, its search, its info panel, and the detail's map. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken when the test instance is built, before any test changes it, so restoreLocale can put
     * it back.
     */
    private final Locale locale = Locale.getDefault();
    private MainActivity main;
    private SubTabMaps maps;
    private GoogleMap map;

    @Before
    public void seedPois() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> shadowOf(app).getNextStartedActivity() != null, 30000);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private void openMap() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabPlaces) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    // Assigns rather than returns, so the last SubTabMaps found in TabPlaces'
                    // child fragments is kept.
                    if (c instanceof SubTabMaps) maps = (SubTabMaps) c;
                }
            }
        }
        map = mapView().getMap();
        // Clears the intents recorded while the activity started, so nextStarted returns only what
        // the map starts.
        shadowOf(app).clearNextStartedActivities();
    }

    private MapView mapView() {
        return maps.getView().findViewById(R.id.map);
    }

    private static Poi poi(int id) {
        // Reads the POI straight from the local database filled by the splash sync, opening and
        // closing the DAO around the single select.
        PoiDao dao = new PoiDao(RuntimeEnvironment.getApplication());
        dao.open();
        Poi p = dao.selectPoi(id);
        dao.close();
        return p;
    }

    private static List<Marker> markers(GoogleMap map) {
        // Copies the map's marker list, so callers iterate a snapshot while markers are added or
        // removed.
        return new ArrayList<>(ReflectionHelpers.<List<Marker>>getField(map, "markers"));
    }

    private String iconOf(Marker m) {
        Object icon = ReflectionHelpers.getField(m, "icon");
        int res = ReflectionHelpers.getField(icon, "resourceId");
        // A marker icon set from a resource carries its id; a zero id means the icon came from a
        // bitmap and is reported as "bitmap".
        return res == 0 ? "bitmap" : app.getResources().getResourceEntryName(res);
    }

    /**
     * Returns the icon of the first marker standing exactly at the point, or null when none does;
     * LatLng equality is exact, so coordinates must match to the last digit.
     */
    private String iconAt(double lat, double lng) {
        for (Marker m : markers(map)) {
            if (m.getPosition().equals(new LatLng(lat, lng))) return iconOf(m);
        }
        return null;
    }

    private void zoom(LatLng target, float zoom) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
        // Idles after moving the camera so the marker redraw for the new zoom has run before icons
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap on the map view at the marker's place. */
    private void tap(MapView view, LatLng where) {
        // Converts the position to pixels through the current projection, so the camera must
        // already be where the test wants it.
        Point p = view.getMap().getProjection().toScreenLocation(where);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) maps.getView().findViewById(id)).getText().toString();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void mapDrawsTheBandsOpensThePopupAndItsDetailAndCentresOnTheFix() {
        openMap();
        // zoom 9: festival stages with their day, every other POI clustered by android-maps-utils
        await(() -> markers(map).stream().anyMatch(m -> iconOf(m).equals("marker_cluster")), 10000);
        // At zoom 9 stage markers use the small day icons; at 15.5 the same stage gets the full
        // icon and other POIs their category point icons.
        assertEquals("marker_5_22_small", iconAt(40.1558, 18.2917));
        assertEquals("marker_5_05_small", iconAt(40.2497, 18.28));

        LatLng convento = new LatLng(40.1578, 18.2907);
        zoom(convento, 15.5f);
        assertEquals("marker_point_7", iconAt(40.1578, 18.2907));
        assertEquals("marker_point_4", iconAt(40.1568, 18.2927));
        assertEquals("marker_5_22", iconAt(40.1558, 18.2917));

        // At 16.5 over a second area, the expected icons include an audio variant and another
        // category icon.
        zoom(new LatLng(40.3529, 18.1743), 16.5f);
        assertEquals("marker_1_audio", iconAt(40.3529, 18.1743));
        assertEquals("marker_6", iconAt(40.3539, 18.1783));

        // a tap on the marker opens the popup and selects it
        zoom(convento, 16.5f);
        // android-maps-utils renders on its own threads: markers of a pass begun before the band
        // redraw can still stand at the point until its next pass removes them
        await(() -> markers(map).stream().filter(m -> m.getPosition().equals(convento)).count() == 1, 10000);
        tap(mapView(), convento);
        // The tap shows the info panel filled from POI 16, zooms the camera to 18 and switches
        // that marker's icon to marker_selected.
        assertEquals(View.VISIBLE, maps.getView().findViewById(R.id.relativeid).getVisibility());
        assertEquals("Ex Convento degli Agostiniani", text(R.id.textSpec));
        assertEquals(app.getString(R.string.category_7), text(R.id.textCategoria));
        assertEquals("Piazza San Giorgio, Melpignano, Melpignano", text(R.id.textAdressPopup));
        // The rating is compared with the POI read from the database, so the test does not depend
        // on its value.
        assertEquals(String.valueOf(poi(16).getRating()), text(R.id.textRating));
        assertEquals(18f, map.getCameraPosition().zoom, 0f);
        assertEquals("marker_selected", iconAt(40.1578, 18.2907));
        // The arrow image starts POIDetailActivity with POI id 16 in poi_detail.
        maps.getView().findViewById(R.id.imagepuls).performClick();
        Intent detail = nextStarted();
        assertEquals(POIDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(16, detail.getIntExtra("poi_detail", 0));

        // GPS button: camera on the last fix, with its accuracy as a circle
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.16);
        fix.setLongitude(18.29);
        fix.setAccuracy(35);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation delivers the location to registered listeners, and idling lets them
        // handle it before the GPS button is pressed.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        View gps = maps.getView().findViewById(R.id.buttonGPS);
        gps.performClick();
        gps.performClick();
        // one circle only (the second tap replaces the first), until the band redraw clears the map
        List<Circle> circles = ReflectionHelpers.getField(map, "circles");
        assertEquals(1, circles.size());
        // The circle's radius is the location's 35 m accuracy and its centre is the location
        // itself.
        Object options = ReflectionHelpers.getField(circles.get(0), "options");
        assertEquals(35.0, (double) ReflectionHelpers.getField(options, "radius"), 0.01);
        assertEquals(new LatLng(40.16, 18.29), ReflectionHelpers.getField(options, "center"));
        // The circles are read before this idle because the band redraw clears the map; after it
        // the camera stands on the location at zoom 15.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(40.16, 18.29), map.getCameraPosition().target);
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void datesBandKeepsItsMarkersInTheGapAndTheMapTapOrBackClosesThePopup() {
        openMap();
        LatLng melpignano = new LatLng(40.1558, 18.2917);
        // At zoom 12 the stage keeps its full icon; then the wait lasts until clustering has
        // produced a cluster marker.
        zoom(melpignano, 12);
        assertEquals("marker_5_22", iconAt(40.1558, 18.2917));
        await(() -> markers(map).stream().anyMatch(m -> iconOf(m).equals("marker_cluster")), 10000);
        // between 9 and 10 no band matches: nothing is redrawn
        zoom(melpignano, 9.5f);
        assertEquals("marker_5_22", iconAt(40.1558, 18.2917));
        // At zoom 9 the small-icon band applies again and the stage switches to its small day
        // icon.
        zoom(melpignano, 9);
        assertEquals("marker_5_22_small", iconAt(40.1558, 18.2917));

        LatLng convento = new LatLng(40.1578, 18.2907);
        zoom(convento, 16.5f);
        View popup = maps.getView().findViewById(R.id.relativeid);
        tap(mapView(), convento);
        assertEquals(View.VISIBLE, popup.getVisibility());
        // a tap on the map away from the markers closes it
        tap(mapView(), map.getProjection().fromScreenLocation(new Point(5, 5)));
        assertEquals(View.INVISIBLE, popup.getVisibility());
        // the selected marker tapped again reopens it; back closes it
        tap(mapView(), convento);
        assertEquals(View.VISIBLE, popup.getVisibility());
        // A back key event on the fragment's view closes the popup and leaves the activity
        // running.
        maps.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.INVISIBLE, popup.getVisibility());
        assertFalse(main.isFinishing());
    }

    /**
     * With the RealTabHost and RealTabSpec shadows from PlacesJobsTest and a verified user, the
     * guide card opens the category dialog with isDss, its second tab current and the map fragment
     * as target, and starts no activity.
     */
    @Test
    @Config(shadows = {PlacesJobsTest.RealTabHost.class, PlacesJobsTest.RealTabSpec.class})
    public void guideCardOpensTheDssDialogForAVerifiedUser() {
        TestAccounts.newVerifiedUser("mapdss");
        openMap();
        maps.getView().findViewById(R.id.card_viewGuida).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CustomDialog dialog = (CustomDialog) maps.getFragmentManager().findFragmentByTag("category_dialog");
        assertTrue(dialog.getArguments().getBoolean("isDss"));
        assertEquals(1, dialog.tabs.getCurrentTab());
        assertEquals(maps, dialog.getTargetFragment());
        assertEquals(null, nextStarted());
    }

    @Test
    public void cardsOpenTheStagesMelpignanoAndTheSignInForTheGuide() {
        openMap();
        // The stage card starts the TappeLista action and the Melpignano card starts the detail of
        // POI 29.
        maps.getView().findViewById(R.id.card_viewTappa).performClick();
        assertEquals("android.intent.action.TappeLista", nextStarted().getAction());
        maps.getView().findViewById(R.id.card_viewTappaMelpignano).performClick();
        Intent melpignano = nextStarted();
        assertEquals(POIDetailActivity.class.getName(), melpignano.getComponent().getClassName());
        assertEquals(29, melpignano.getIntExtra("poi_detail", 0));
        // the guide needs a verified user: nobody is logged in, so the social sign-in opens
        maps.getView().findViewById(R.id.card_viewGuida).performClick();
        assertEquals(SignForSocialActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The map's search view, opened with its text field focused. */
    private SearchView openSearch() {
        openMap();
        SearchView search = maps.getView().findViewById(R.id.searchViewMap);
        // setIconified(false) expands the search view; focusing the field and setting it as the
        // shadow activity's current focus puts it in the state of a user typing.
        search.setIconified(false);
        View field = search.findViewById(R.id.search_src_text);
        field.requestFocus();
        shadowOf(main).setCurrentFocus(field);
        return search;
    }

    @Test
    public void searchSuggestsFromThreeLettersAndTheChoiceMovesTheCameraAndOpensThePopup() {
        SearchView search = openSearch();
        AutoCompleteTextView field = search.findViewById(R.id.search_src_text);
        search.setQuery("Me", false);
        // Two letters leave the suggestions adapter without a cursor; five letters fill it.
        assertEquals(null, search.getSuggestionsAdapter().getCursor());
        search.setQuery("Melpi", false);
        // Rows are rendered through the adapter to read their titles, and the Concertone row's
        // position is kept for the click.
        android.support.v4.widget.CursorAdapter adapter = search.getSuggestionsAdapter();
        List<String> titles = new ArrayList<>();
        int concertone = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            String title = ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
            titles.add(title);
            if (title.equals("Concertone di Melpignano")) concertone = i;
        }
        // The titles list is the failure message, so a missing suggestion shows what was offered.
        assertTrue(titles.toString(), titles.contains("Trattoria della pizzica"));
        assertTrue(concertone >= 0);

        // a tap on the suggestion row of the drop-down
        AdapterView.OnItemClickListener click = field.getOnItemClickListener();
        // The listener is called directly with null views; from the checks that follow, only the
        // position selects the POI.
        click.onItemClick(null, null, concertone, concertone);
        shadowOf(Looper.getMainLooper()).idle();
        // The choice centres the camera on the stage at zoom 18, opens its popup and keeps its
        // stage icon.
        assertEquals(new LatLng(40.1558, 18.2917), map.getCameraPosition().target);
        assertEquals(18f, map.getCameraPosition().zoom, 0f);
        assertEquals(View.VISIBLE, maps.getView().findViewById(R.id.relativeid).getVisibility());
        assertEquals("Concertone di Melpignano", text(R.id.textSpec));
        assertEquals("marker_5_22", iconAt(40.1558, 18.2917));
    }

    /** The query already equals the chosen suggestion's title. */
    @Test
    public void aSuggestionTitledAsTheWholeQueryMovesTheCameraToo() {
        SearchView search = openSearch();
        AutoCompleteTextView field = search.findViewById(R.id.search_src_text);
        // Passing false fills the field without submitting, so the suggestions are filtered by the
        // full title.
        search.setQuery("Concertone di Melpignano", false);
        android.support.v4.widget.CursorAdapter adapter = search.getSuggestionsAdapter();
        int row = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, null);
            if (((TextView) v.findViewById(android.R.id.text1)).getText().toString().equals("Concertone di Melpignano")) row = i;
        }
        assertTrue(row >= 0);
        field.getOnItemClickListener().onItemClick(null, null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(40.1558, 18.2917), map.getCameraPosition().target);
        assertEquals("Concertone di Melpignano", text(R.id.textSpec));
        // the listener handled the click and closed its cursor: the SearchView runs no default action on it
        assertEquals(0, ShadowLog.getLogsForTag("SearchView").size());
    }

    @Test
    public void heartShowsTheInfoTextInTheDeviceLanguage() {
        // The locale is switched before openMap builds the screen; the panel text loads later,
        // hence the wait for a non-empty text.
        Locale.setDefault(Locale.ENGLISH);
        openMap();
        await(() -> !text(R.id.textTappe).isEmpty(), 10000);
        maps.getView().findViewById(R.id.imageHeart).performClick();
        // The heart toggles the private isPanelVisible flag, read here by reflection, on the first
        // press and off on the second.
        assertTrue((boolean) ReflectionHelpers.getField(maps, "isPanelVisible"));
        assertEquals("La Notte della Taranta festival: stages all over Salento in August.", text(R.id.textTappe));
        maps.getView().findViewById(R.id.imageHeart).performClick();
        assertFalse((boolean) ReflectionHelpers.getField(maps, "isPanelVisible"));

        // A second MainActivity built after switching to Italian shows the Italian version of the
        // same text.
        Locale.setDefault(Locale.ITALIAN);
        openMap();
        await(() -> !text(R.id.textTappe).isEmpty(), 10000);
        assertEquals("Il Festival de La Notte della Taranta: tappe in tutto il Salento ad agosto.", text(R.id.textTappe));
    }

    @Test
    public void detailShowsTheStaticMapWithThePoiMarker() {
        // The detail screen is started with POI id 29; its map sits in a framework MapFragment, so
        // it is found through getFragmentManager and not the support manager.
        POIDetailActivity detail = Robolectric.buildActivity(POIDetailActivity.class,
                new Intent(app, POIDetailActivity.class).putExtra("poi_detail", 29)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap detailMap = ((com.google.android.gms.maps.MapFragment) detail.getFragmentManager().findFragmentById(R.id.map)).getMap();
        List<Marker> shown = markers(detailMap);
        // The small map holds one marker at POI 29 with the plain stage icon, at zoom 15, with
        // scroll gestures disabled and the camera on the POI.
        assertEquals(1, shown.size());
        assertEquals(new LatLng(40.1558, 18.2917), shown.get(0).getPosition());
        assertEquals("marker_5", iconOf(shown.get(0)));
        assertEquals(15f, detailMap.getCameraPosition().zoom, 0f);
        assertFalse((boolean) ReflectionHelpers.getField(detailMap.getUiSettings(), "scrollGesturesEnabled"));
        assertEquals(new LatLng(40.1558, 18.2917), detailMap.getCameraPosition().target);
    }
}
