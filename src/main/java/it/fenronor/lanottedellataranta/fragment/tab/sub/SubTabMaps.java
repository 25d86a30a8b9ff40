/*
 * Shows points of interest on an embedded Google map inside a parent TabPlaces fragment, together
 * with a search box, a slide-up POI popup and a sliding bottom info panel. onCreateView wires the
 * views, fetches a localized info message with Volley and, when Play services are available, sets
 * up the map, a cluster manager and the click and camera listeners. Each camera change calls
 * populateMap, which reads the POI list from the parent and redraws markers only when the zoom
 * enters a band other than the one recorded in markerState; setting markerState to -1 forces the
 * next redraw. Selection is shared through currentClickPoi, markerCurrent, slider (true while the
 * popup is hidden) and mappacliccata (1 after a tap on the bare map, 0 after choosing a marker or
 * a suggestion), which hideSlideUp reads to decide whether to open or close the popup. onResume,
 * onDestroy and onLowMemory pass their lifecycle calls on to the MapView once it exists.
 */
package it.fenronor.lanottedellataranta.fragment.tab.sub;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.melnykov.fab.FloatingActionButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import it.fenronor.lanottedellataranta.LocationBasedAR;
import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.VolleySingleton;
import it.fenronor.lanottedellataranta.activity.POIDetailActivity;
import it.fenronor.lanottedellataranta.activity.SignForSocialActivity;
import it.fenronor.lanottedellataranta.adapter.SuggestionsAdapter;
import it.fenronor.lanottedellataranta.content.dao.PoiLocalCursorFactory;
import it.fenronor.lanottedellataranta.dialog.CustomDialog;
import it.fenronor.lanottedellataranta.fragment.tab.TabPlaces;
import it.fenronor.lanottedellataranta.manager.FusedLocationManagerSingleton;
import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.model.Poi;
import it.fenronor.lanottedellataranta.util.LocationUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be a child of TabPlaces, because onCreateView casts getParentFragment to that type and
 * throws ClassCastException otherwise; the parent supplies the POI list, the suggestion cursors
 * and the GPS flag.
 */
public class SubTabMaps extends Fragment {

    /**
     * Alpha of the search card while the search box is open (fully opaque) and while it is closed
     * (slightly see-through); the click, close and focus listeners switch between the two.
     */
    private static final float SEARCH_MAX_ALPHA = 1.0f;
    private static final float SEARCH_MIN_ALPHA = 0.8f;
    // Initial camera position
    private static Double latitudine;
    /**
     * Static, so shared by every instance of this fragment; onCreateView assigns both coordinates
     * before the first camera move uses them at zoom 9.
     */
    private static Double longitudine;
    // Marker States
    private static final int MARKER_STATE_FESTIVAL = 0;
    /**
     * Values stored in markerState by populateMap, one for each zoom band; -1 matches none of them
     * and is used to force the next band redraw.
     */
    private static final int MARKER_STATE_FESTIVAL_DATE = 1;
    private static final int MARKER_STATE_FESTIVAL_POINT = 2;
    /**
     * Bands as tested in populateMap: FESTIVAL up to zoom 9, FESTIVAL_DATE above 10 and below 15,
     * FESTIVAL_POINT from 15 to below 16, CATEGORY from 16 up. A zoom above 9 and up to 10, such
     * as 9.5, matches no band, so the markers already drawn stay on the map.
     */
    private static final int MARKER_STATE_CATEGORY = 3;
    // The map!
    GoogleMap map;
    // View R.id.map containing the map
    MapView mapView;


    FloatingActionButton buttonGPS;
    /**
     * Marker chosen by the last marker click; onMarkerClick moves and re-icons it when another
     * marker is picked, and the two higher bands of populateMap reset it to null because map.clear
     * removes the marker it refers to.
     */
    private Marker markerCurrent;

    CameraUpdate camera;

    /**
     * Holds the non-festival POIs in the two lowest zoom bands so nearby ones merge into one
     * marker; populateMap empties it every time it redraws a band.
     */
    private ClusterManager<Poi> mClusterManager;
    TextView iconRightMelpignano;
    TextView iconRightGuida;
    TextView textRat;

    Button updateMapsButton;

    TextView updateMaps;

    /**
     * Band currently drawn by populateMap, one of the MARKER_STATE values or -1;
     * onSuggestionClick, showDialog and showDialogBottom set -1 so the next camera change redraws
     * whatever band it lands in.
     */
    public int markerState;
    private CardView mSearchCard;
    RelativeLayout mPanelBottom;
    RelativeLayout mPanelBottomNotTransparent;
    FloatingActionButton imagepuls;

    SuggestionsAdapter suggestionsAdapter;

    /**
     * Y coordinate of the last ACTION_DOWN on the popup, kept between touch events so ACTION_UP
     * can measure the swipe.
     */
    private float mYInit;
    CardView cardFestivalMelpignano;
    CardView cardGuida;
    CardView tappaFestival;
    TextView mInfoText;

    RatingBar ratingPopupSmall;
    RelativeLayout slideLayout;

    SearchView search;

    /**
     * Circle showing the user's location accuracy.
     */
    private Circle mUserMarkerCircle;

    private boolean mMapViewExpanded = false;

    TextView iconRight;

    CameraUpdate cameraUpdate;

    Typeface fontfamily;

    private ImageView mImageHearts;

    private ImageView mImageWalk;

    SlidingUpPanelLayout slide;

    /**
     * Created from the first fix seen on a marker click and then updated in place with the newer
     * latitude and longitude.
     */
    Location myLocation;

    /**
     * Query text copied each time the search field gains or loses focus.
     */
    String textQuery;

    /**
     * Set to 1 by a tap or long press on the bare map and to 0 by a marker click or suggestion
     * pick; both hideSlideUp variants read it to tell these cases apart.
     */
    int mappacliccata = 0;

    /**
     * true while the POI popup is hidden, false while it shows; visiblePopup and invisiblePopup
     * keep it in step with the views, and onResume resets it.
     */
    boolean slider = true;
    boolean backPopup = false;

    /**
     * Set when the popup's button opens the detail activity, so onResume can keep slider false
     * when the user comes back.
     */
    boolean activity_Popup = false;

    /**
     * POI chosen by marker click or suggestion, null until the first choice; every band of
     * populateMap draws it with a selected icon, matched by id.
     */
    private Poi currentClickPoi;

    /**
     * Replaced by the parent's list on each populateMap call; onMarkerClick searches it by exact
     * coordinates to find the clicked POI.
     */
    private List<Poi> mPoi = new ArrayList<>();
    /**
     * true while the bottom panel is slid up; toggled only through visiblePanelBottom and
     * hidePanelBottom.
     */
    private boolean isPanelVisible = false;

    private TabPlaces parentFragment;

    /**
     * The JSON served here must hold a "message" array of objects with "lang" and "text" keys, as
     * read in onResponse.
     */
    private static String URL_INFO = "http://www.info-service.example/appinfo.json";
    private static int TIMEOUT = 10000;


    SlidingUpPanelLayout slidepanel;

    /**
     * Builds the screen in one pass: view lookups and icon fonts, search wiring, the info request,
     * map setup chosen by the Play services status, and last the Back-key handler on the root
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the maps layout
        final View v = inflater.inflate(R.layout.sub_tab_maps, container, false);

        // Starts with nothing selected, so the first populateMap draws every POI with its normal
        // icon.
        currentClickPoi = null;

        parentFragment = (TabPlaces) getParentFragment();

        // Camera centre for the first moveCamera; at zoom 9 it falls in the FESTIVAL band, so the
        // first redraw uses small festival icons and clusters.
        latitudine = 40.1545452;
        longitudine = 18.1965314;
        // -1 matches no band, so the first camera change inside any band redraws the markers.
        markerState = -1;
        final ImageView imagesett = v.findViewById(R.id.imageSettMap);

        // The settings icon opens the category dialog, which also resets markerState so the map is
        // redrawn afterwards.
        imagesett.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDialog();
            }
        });


        mSearchCard = v.findViewById(R.id.mapSearchCard);
        cardFestivalMelpignano = v.findViewById(R.id.card_viewTappaMelpignano);
        cardGuida = v.findViewById(R.id.card_viewGuida);
        tappaFestival = v.findViewById(R.id.card_viewTappa);

        imagepuls = v.findViewById(R.id.imagepuls);
        mImageHearts = v.findViewById(R.id.imageHeart);
        slideLayout = v.findViewById(R.id.relativeid);
        mImageWalk = v.findViewById(R.id.imagepeople);
        iconRight = v.findViewById(R.id.rightPanel);
        iconRightMelpignano = v.findViewById(R.id.rightPanelMelpignano);
        iconRightGuida = v.findViewById(R.id.rightPanelGuida);

        mPanelBottom = v.findViewById(R.id.panelBottomMaps);

        mInfoText = v.findViewById(R.id.textTappe);

        mPanelBottomNotTransparent = v.findViewById(R.id.relativomappa);

        // Icon font read from the assets folder; the three right-hand labels below show a glyph
        // from it.
        fontfamily = Typeface.createFromAsset(v.getContext().getAssets(), "fontawesome.ttf");

        iconRight.setTypeface(fontfamily);
        iconRight.setText("\uf054");

        iconRightMelpignano.setTypeface(fontfamily);
        iconRightMelpignano.setText("\uf054");

        iconRightGuida.setTypeface(fontfamily);
        iconRightGuida.setText("\uf054");

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        search = v.findViewById(R.id.searchViewMap);
        // Binds the search box to the searchable configuration of the hosting activity.
        search.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        search.setQueryHint(getActivity().getResources().getString(R.string.text_search_hint));

        ratingPopupSmall = v.findViewById(R.id.ratingBarsmall);
        textRat = v.findViewById(R.id.textRating);

        // Starts with no cursor; onQueryTextChange supplies one once the query reaches three
        // characters.
        suggestionsAdapter = new SuggestionsAdapter(getActivity(), null);
        search.setSuggestionsAdapter(suggestionsAdapter);

        // GET request with no body; Volley delivers both callbacks on the main thread, so the text
        // view can be updated directly.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, URL_INFO, null, new Response.Listener<JSONObject>() {


                    @Override
                    public void onResponse(JSONObject response) {
                        // The raw response is shown first and stays on screen if parsing fails or
                        // no entry matches the device language.
                        mInfoText.setText("Response: " + response.toString());

                        try {
                            // Throws JSONException when the key is missing or not an array, which
                            // the catch below logs.
                            JSONArray arrMessageInfo = response.getJSONArray("message");

                            for (int i = 0; i < arrMessageInfo.length(); i++) {
                                JSONObject itemInfo = (JSONObject) arrMessageInfo.get(i);
                                // controllo dei tag italiani e inglesi


                                String locale = Locale.getDefault().getLanguage();

                                // Devices set to Italian take the "it" entry, any other language
                                // takes "en"; when several entries match, the last one wins
                                // because each match overwrites the text.
                                if (locale.equals("it")) {
                                    if (itemInfo.getString("lang").equals("it")) {
                                        mInfoText.setText(itemInfo.getString("text"));
                                    }
                                } else {
                                    if (itemInfo.getString("lang").equals("en")) {
                                        mInfoText.setText(itemInfo.getString("text"));

                                    }
                                }

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                }, new Response.ErrorListener() {

                    @Override

                    public void onErrorResponse(VolleyError error) {

                    }

                });
        // Queued on the shared Volley queue; the view is returned without waiting for the
        // response.
        VolleySingleton.getInstance().getRequestQueue().add(jsObjRequest);


        // Tapping anywhere on the card expands the search box, hides the settings icon and makes
        // the card opaque.
        mSearchCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagesett.setVisibility(View.GONE);
                search.setMaxWidth(16777215);
                mSearchCard.setAlpha(SEARCH_MAX_ALPHA);
                // Opening the field programmatically lets a tap on the card work like a tap on the
                // search icon.
                search.setIconified(false);
            }
        });

        // Opens the stops list through a custom intent action, which the app must declare for
        // startActivity to succeed.
        tappaFestival.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent("android.intent.action.TappeLista"));
            }
        });

        // Toggles the bottom info panel; when it opens, the info text starts scrolling.
        mImageHearts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPanelVisible) {
                    hidePanelBottom();

                } else {
                    visiblePanelBottom();

                    // A marquee only scrolls while the TextView is selected, so both calls are
                    // needed.
                    mInfoText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    mInfoText.setSelected(true);
                }
            }
        });

        cardFestivalMelpignano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent poiDetail = new Intent(getActivity(), POIDetailActivity.class);
                // Opens the detail screen for one fixed POI id.
                poiDetail.putExtra("poi_detail", 29);
                v.getContext().startActivity(poiDetail);
            }
        });

        cardGuida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The guide card leads to the dialog only for logged-in, verified users, as
                // checked in showDialogBottom.
                showDialogBottom();
            }
        });

        search.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // slider false means the popup is open, so it is closed before the search box
                // takes over the screen.
                if (!slider) {

                    invisiblePopup();
                }


                imagesett.setVisibility(View.GONE);
                search.setMaxWidth(16777215);
                mSearchCard.setAlpha(SEARCH_MAX_ALPHA);
            }
        });

        // Returning false lets SearchView run its default close behaviour after the card is dimmed
        // again.
        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                imagesett.setVisibility(View.VISIBLE);
                mSearchCard.setAlpha(SEARCH_MIN_ALPHA);
                return false;
            }
        });

        // Losing focus collapses the search box back to its icon and restores the settings icon
        // and the dimmed card.
        search.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                textQuery = search.getQuery().toString();
                if (!hasFocus) {
                    search.onActionViewCollapsed();
                    imagesett.setVisibility(View.VISIBLE);
                    mSearchCard.setAlpha(SEARCH_MIN_ALPHA);

                }

            }
        });

        search.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning true marks the highlight as handled, so moving over a suggestion does
                // not rewrite the query text.
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // The adapter item is the cursor moved to the clicked row; it must be the local
                // cursor type returned by parentFragment.onPoiSuggestions for this cast and the
                // getters below.
                PoiLocalCursorFactory.LocalDataCursor cursor = (PoiLocalCursorFactory.LocalDataCursor) search.getSuggestionsAdapter().getItem(position);
                currentClickPoi = new Poi().fromCursor(cursor);
                double latitude = cursor.getLatitudine();
                double longitude = cursor.getLongitudine();
                // Shows the chosen title without submitting it, so onQueryTextSubmit does not run.
                search.setQuery(cursor.getTitle(), false);
                // Forces populateMap to redraw after the camera move below, so the chosen POI
                // appears with its selected icon.
                markerState = -1;

                LatLng currentPoi = new LatLng(latitude, longitude);

                //indica che non ho cliccato la mappa
                mappacliccata = 0;


                // With mappacliccata 0 this fills the popup with the chosen POI and opens it if it
                // was hidden.
                hideSlideUp(v, mapView, currentClickPoi);

                // Zoom 18 lies in the CATEGORY band, so the redraw shows the category icons around
                // the chosen POI.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentPoi, 18.0f));
                ratingPopupSmall.setRating(currentClickPoi.getRating());
                textRat.setText(String.valueOf(currentClickPoi.getRating()));
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard using the token of the view that currently holds focus.
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.SHOW_FORCED);
                cursor.close();

                // Returning true marks the click as handled, so the SearchView runs no default
                // action on the cursor closed above.
                return true;
            }
        });


        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.SHOW_FORCED);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Queries shorter than three characters leave the previous suggestions in place;
                // "ab" does nothing, "abc" asks the parent for matches.
                if (s.length() >= 3) {

                    Cursor cursor = parentFragment.onPoiSuggestions(s);

                    if (search.getSuggestionsAdapter() == null) {
                        search.setSuggestionsAdapter(new SuggestionsAdapter(getActivity().getBaseContext(), cursor));
                    } else {
                        // CursorAdapter.changeCursor closes the previous cursor, so only the
                        // newest result stays open.
                        search.getSuggestionsAdapter().changeCursor(cursor);
                    }


                }
                return true;
            }
        });


        try {
            // Any failure is only logged; the status switch below still decides whether the map is
            // created.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            Log.e("Address Map", "Could not initialize google play", e);
        }

        updateMaps = v.findViewById(R.id.updateMaps);
        // SUCCESS creates the map, SERVICE_MISSING shows a toast, SERVICE_VERSION_UPDATE_REQUIRED
        // shows the update message and button, and any other status shows its numeric code in a
        // toast.
        switch (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()))
        {
            case ConnectionResult.SUCCESS:
                mapView = v.findViewById(R.id.map);

                // Restores the MapView from the bundle saved under "mapViewSaveState" when the
                // fragment is recreated, or starts fresh with null.
                Bundle bundle = null;
                if (savedInstanceState != null) {
                    bundle = savedInstanceState.getBundle("mapViewSaveState");
                }

                mapView.onCreate(bundle);


                // Set listener on user gps button click
                buttonGPS = v.findViewById(R.id.buttonGPS);
                buttonGPS.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Does nothing when the location manager has no fix yet.
                        Location userLocation = FusedLocationManagerSingleton.getInstance().getLastLocation();
                        if (userLocation != null)
                        {
                            // Removes the previous accuracy circle so at most one is drawn by this
                            // button.
                            if (mUserMarkerCircle != null) {
                                mUserMarkerCircle.remove();
                            }
                            // Zoom 15 falls in the FESTIVAL_POINT band, so the redraw triggered by
                            // this move shows point icons.
                            CameraPosition position = new CameraPosition.Builder()
                                    .target(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()))
                                    .zoom(15)
                                    .build();

                            map.animateCamera(CameraUpdateFactory.newCameraPosition(position));
                            // Radius is the fix accuracy in metres, so a fix accurate to 30 m
                            // gives a 30 m circle; the fill uses alpha 30 of 255, about 12 percent
                            // opacity. A later band change in populateMap clears the map and
                            // removes this circle too.
                            mUserMarkerCircle = map.addCircle(new CircleOptions()
                                            .center(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()))
                                            .radius(userLocation.getAccuracy())
                                            .strokeColor(Color.argb(255, 0, 153, 255))
                                            .fillColor(Color.argb(30, 0, 153, 255))
                                            .strokeWidth(2)
                            );
                        }
                    }
                });

                // Check if we were successful in obtaining the map.
                if(isMapSetted()){

                    // map is assigned only on this path, so populateMap finds it null when Play
                    // services were not available.
                    map = mapView.getMap();


                    mClusterManager = new ClusterManager<Poi>(getActivity(), map);
                    // Marker icons for items and clusters come from PoiItemRenderer below.
                    mClusterManager.setRenderer(new PoiItemRenderer(getActivity().getApplicationContext(),map,mClusterManager));

                    // Fix search view on top
                    float pxTopMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
                    // Top padding moves the map controls and the camera centre below the search
                    // card; 64 dp is 128 px on a screen of density 2.0, and the card height is
                    // added on top.
                    map.setPadding(0, mSearchCard.getHeight() + Math.round(pxTopMargin), 0, 0);

                    // Remove native button, we created a custom one
                    map.getUiSettings().setMyLocationButtonEnabled(false);
                    // Move the camera instantly to the initial position with a zoom of 9.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudine, longitudine), 9));

                    // A long press behaves like a plain map tap: it closes an open popup and opens
                    // nothing.
                    map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                        @Override
                        public void onMapLongClick(LatLng latLng) {
                            mappacliccata = 1;
                            hideSlideUp(v, mapView);

                        }
                    });

                    map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {

                            // When another marker is clicked, the previously selected POI gets its
                            // normal icon back; the positions are compared exactly.
                            if(currentClickPoi != null){
                                if(!marker.getPosition().equals(currentClickPoi.getPosition()))
                                {
                                    int id;
                                    String drawableSelected;

                                    if(currentClickPoi.getCategory().equals(LocationBasedAR.CATEGORY_FESTIVAL)){
                                        // Festival icons are named from the category plus the
                                        // first two characters of getFruibilityIt, so category "c"
                                        // with fruibility "xy…" gives "marker_c_xy"; the
                                        // fruibility must have at least two characters or
                                        // substring throws.
                                        drawableSelected = "marker_".concat(currentClickPoi.getCategory()) + "_".concat(currentClickPoi.getFruibilityIt().substring(0,2));
                                       }
                                    else if(currentClickPoi.getBig()){
                                        drawableSelected = "marker_".concat(currentClickPoi.getCategory()) + "_audio";
                                    }
                                    else{
                                        drawableSelected = "marker_".concat(currentClickPoi.getCategory()) ;
                                    }
                                    // getIdentifier returns 0 when no drawable has that name.
                                    id = getActivity().getResources().getIdentifier(drawableSelected, "drawable", getActivity().getPackageName());

                                    // The icon is restored in the category band (zoom 16 or more),
                                    // where the camera move to zoom 18 redraws nothing. At lower
                                    // zoom the next band redraw repaints the icons.
                                    if (map.getCameraPosition().zoom >= 16.0f) {
                                        // markerCurrent is moved and re-iconed when it still
                                        // refers to a marker; otherwise a new marker with the
                                        // normal icon is added at the old POI.
                                        if (markerCurrent != null) {
                                            markerCurrent.setPosition(currentClickPoi.getPosition());
                                            markerCurrent.setIcon(BitmapDescriptorFactory.fromResource(id));
                                        } else {
                                            map.addMarker(new MarkerOptions()
                                                    .position(currentClickPoi.getPosition())
                                                    .icon(BitmapDescriptorFactory.fromResource(id)));
                                        }
                                    }

                                }
                            }

                            for (Poi poiD : mPoi) {
                                // This branch does not depend on poiD: it fires when the clicked
                                // marker sits on the POI already selected. Once visiblePopup sets
                                // slider false, the remaining iterations skip it, so the popup is
                                // reopened once.
                                if (currentClickPoi != null
                                        && marker.getPosition().latitude == currentClickPoi.getLat() && marker.getPosition().longitude == currentClickPoi.getLng()) {
                                    if(slider == true)
                                    {
                                        // Refills the popup for the selected POI; slider true
                                        // means it is currently hidden.
                                        hideSlideUp(v,mapView,currentClickPoi);
                                        //controlla lo zoom come quando clicco marker
                                        //visible of slider + map move
                                        CameraPosition updateposition = new CameraPosition.Builder()
                                                .target(new LatLng(currentClickPoi.getLat()-0.00025, currentClickPoi.getLng()))
                                                .zoom(18)
                                                .build();
                                        map.animateCamera(CameraUpdateFactory.newCameraPosition(updateposition));
                                        // Called again because hideSlideUp skips opening the popup
                                        // when mappacliccata is still 1 from an earlier map tap.
                                        visiblePopup();
                                    }


                                }
                                else if (marker.getPosition().latitude == poiD.getLat() && marker.getPosition().longitude == poiD.getLng()) {

                                    // A newly clicked POI, found by exact coordinates: festival
                                    // POIs keep their own icon, others switch to the selected
                                    // icon, with the audio variant when getBig is true.
                                    String drawableSelected;
                                    int id;

                                    if(poiD.getCategory().equals(LocationBasedAR.CATEGORY_FESTIVAL)){
                                        drawableSelected = "marker_".concat(poiD.getCategory()) + "_".concat(poiD.getFruibilityIt().substring(0,2));
                                        id = getActivity().getResources().getIdentifier(drawableSelected, "drawable", getActivity().getPackageName());
                                        marker.setIcon(BitmapDescriptorFactory.fromResource(id));
                                    }
                                    else if(poiD.getBig()){
                                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_selected_audio));
                                       }
                                    else{
                                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_selected));
                                    }

                                    // Stored before hideSlideUp and the camera move, so the next
                                    // click can restore this marker's icon.
                                    currentClickPoi = poiD;
                                    markerCurrent = marker;


                                    //indica che ho cliccato un marker
                                    mappacliccata = 0;

                                    hideSlideUp(v, mapView, poiD);

                                    CameraPosition position = new CameraPosition.Builder()
                                            .target(new LatLng(poiD.getLat()-0.00025, poiD.getLng()))
                                            .zoom(18)
                                            .build();

                                    map.animateCamera(CameraUpdateFactory.newCameraPosition(position));

                                    ratingPopupSmall.setRating(poiD.getRating());
                                    textRat.setText(String.valueOf(poiD.getRating()));

                                    // The distance label lives in the popup inside the root view,
                                    // looked up on each click.
                                    TextView distanzaPoi = v.findViewById(R.id.textDistancePop);

                                    Location userLocation = FusedLocationManagerSingleton.getInstance().getLastLocation();

                                    if (userLocation != null) {
                                        // myLocation is copied from the first fix and then only
                                        // its latitude and longitude are updated.
                                        if (myLocation == null) {
                                            myLocation = new Location(userLocation);
                                        } else {
                                            myLocation.setLatitude(userLocation.getLatitude());
                                            myLocation.setLongitude(userLocation.getLongitude());
                                        }
                                        // The result is treated as metres and shown in kilometres
                                        // with two decimals: 1234.5 m gives 1.2345 km, displayed
                                        // as "1.23Km".
                                        double distance = LocationUtils.formatDistanceInMetersBetween(new LatLng(poiD.getLat(), poiD.getLng()),
                                                new LatLng(userLocation.getLatitude(), userLocation.getLongitude()));
                                        DecimalFormat form = new DecimalFormat("0.00");
                                        // Setting Decimal Format
                                        distanzaPoi.setText(form.format(distance / 1000) + "Km");

                                    } else {
                                        // Without a fix the distance from the previous POI is
                                        // blanked out.
                                        distanzaPoi.setText("");
                                    }
                                }
                            }
                            // Returning true consumes the click, so the map does not add its own
                            // camera move or info window on top of the handling above.
                            return true;
                        }
                    });
                    // Set listener on map click
                    map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng point) {
                            // Flag 1 tells hideSlideUp this was a tap on the bare map, so an open
                            // popup closes and a hidden one stays hidden.
                            mappacliccata = 1;
                            hideSlideUp(v,mapView);
                        }
                    });

                    // Runs after every camera move, including the animated moves started by the
                    // click handlers above.
                    map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition)
                        {
                            // Below zoom 17 the clusters are recomputed for the new zoom;
                            // populateMap then redraws markers only if the band changed.
                            if(map.getCameraPosition().zoom < 17.0f)
                            {
                                mClusterManager.cluster();
                            }


                           populateMap();
                        }
                    });


                }

                break;
            case ConnectionResult.SERVICE_MISSING:
                // Play services are absent, so no map is created and the lifecycle forwarding
                // stays inactive.
                Toast.makeText(getActivity(), "SERVICE MISSING", Toast.LENGTH_SHORT)
                        .show();
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:


                // Shows the update message and button in place of the map.
                updateMaps.setVisibility(View.VISIBLE);

                updateMapsButton = v.findViewById(R.id.buttunUpdateMaps);
                updateMapsButton.setVisibility(View.VISIBLE);

                updateMapsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Opens the Play services page in the store app, falling back to the
                            // web page when no app handles market links.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.google.android.gms")));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
                        }
                    }
                });

                break;
            // Any other status is shown as its raw numeric code.
            default: Toast.makeText(getActivity(), String.valueOf(GooglePlayServicesUtil
                    .isGooglePlayServicesAvailable(getActivity())), Toast.LENGTH_SHORT)
                    .show();
        }


        // Make the view focusable so it receives key events
        v.setFocusableInTouchMode(true);
        // The root view needs focus for its key listener to receive the Back key.
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handle the back button!
                if(event.getAction() != KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {

                    // Acts on the release of Back: an open popup is closed first, and only when it
                    // is already hidden is Back passed on to the activity.
                    if(slider == false ){
                        invisiblePopup();
                        backPopup = true;

                    }
                    else
                    {
                        slider = true;
                        getActivity().onBackPressed();
                    }

                    return true;
                }
                return true;
            }
        });

        return v;}

    /**
     * Handles a tap without a chosen POI. With the popup hidden it opens only when mappacliccata
     * is not 1, sliding the bottom panel down first; with the popup shown it closes it and resumes
     * the MapView, whatever the flag.
     */
    public void hideSlideUp(View rootView, final com.google.android.gms.maps.MapView mappaview){

        if(slider == true){
            //visibility of slider or map move.
            if(mappacliccata != 1){
                if(isPanelVisible == true){
                    hidePanelBottom();
                }
                visiblePopup();

                slideLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mappaview.onPause();
                        mappaview.onResume();
                    }
                });

                backPopup = true;

            }
        }
        else{
            //invisibility of slider + map move.
            invisiblePopup();


            // Resuming the MapView after the popup closes keeps the map active beneath it.
            mappaview.onResume();

            backPopup = true;
        }

    }

    /**
     * Fills the popup with title, category label and address of the given POI, then opens or
     * closes it from slider and mappacliccata. With the popup hidden it opens unless the flag is
     * 1; with it shown, a flag of 1 closes it and a flag of 0 leaves it open with the new details.
     */
    public void hideSlideUp(View rootView,final com.google.android.gms.maps.MapView mappaview,final Poi poiDatePopup){

        TextView nomePosto = rootView.findViewById(R.id.textSpec);
        // Swipe down on the popup closes it
        slideLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mYInit =  event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float finalY = event.getY();
                        if (mYInit + 100 < finalY) {
                            invisiblePopup();
                        }
                        break;
                }
                return true;
            }
        });

        nomePosto.setText(poiDatePopup.getTitle());
        TextView mix = rootView.findViewById(R.id.textCategoria);

        // The label comes from a string resource named "category_" plus the category; when none
        // exists getIdentifier gives 0 and getString throws Resources.NotFoundException.
        String category = "category_".concat(poiDatePopup.getCategory());
        int id = getActivity().getResources().getIdentifier(category, "string", getActivity().getPackageName());
        mix.setText(getActivity().getResources().getString(id));

        TextView locazione = rootView.findViewById(R.id.textAdressPopup);
        // Address and place are joined with a comma, for example "Main Street 1, Town".
        String locationIntoPopup = poiDatePopup.getAddress() + ", " + poiDatePopup.getPlace();
        locazione.setText(locationIntoPopup);


        // Replaced on each call so the button opens the POI currently shown; activity_Popup lets
        // onResume keep the popup state when the user returns.
        imagepuls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity_Popup = true;
                Intent poiDetail = new Intent(v.getContext(), POIDetailActivity.class);
                poiDetail.putExtra("poi_detail", poiDatePopup.getId());
                v.getContext().startActivity(poiDetail);
            }
        });

        if(slider == true){

            // The bottom panel is slid down before the popup opens, so both are not raised at
            // once.
            if(isPanelVisible == true){
                hidePanelBottom();

            }
            if(mappacliccata != 1){
                visiblePopup();

                slideLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mappaview.onPause();
                        mappaview.onResume();
                    }
                });
            }
        }
        else if(mappacliccata != 0){
            // Only reached while the popup is open and the last tap was on the bare map.
            invisiblePopup();
            mappaview.onResume();
        }


    }

    // Shows the bottom popup
    public void visiblePopup(){

        // The walking icon shows only while the parent reports GPS as active.
        if(parentFragment.gpsActiveforList == true){
            mImageWalk.setVisibility(View.VISIBLE);
        }
        else{
            mImageWalk.setVisibility(View.INVISIBLE);
        }


        // Popup and its button run the same opening animation before they are made visible.
        Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        slideLayout.startAnimation(slide);
        imagepuls.startAnimation(slide);


        slideLayout.setVisibility(View.VISIBLE);
        imagepuls.setVisibility(View.VISIBLE);


        // Marks the popup as shown; the click, back and search handlers test this flag instead of
        // the views.
        slider = false;


    }

    // Hides the bottom popup
    public void invisiblePopup(){

        // Both views animate closed while being set INVISIBLE at once, so they stay laid out and
        // keep their place.
        Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_close);
        slideLayout.startAnimation(slide);
        imagepuls.startAnimation(slide);
        slideLayout.setVisibility(View.INVISIBLE);
        imagepuls.setVisibility(View.INVISIBLE);


        // Marks the popup as hidden, which lets the next marker click or suggestion open it again.
        slider = true;
    }

    public void visiblePanelBottom(){
        // Slides the panel up by its opaque part's height minus one pixel: a 200 px part moves it
        // to -199, easing out with factor 2.
        mPanelBottom.animate().translationY(-mPanelBottomNotTransparent.getHeight()+1).setInterpolator(new DecelerateInterpolator(2));
        isPanelVisible = true;
    }

    public void hidePanelBottom(){
        // Back to its layout position, easing in with factor 2.
        mPanelBottom.animate().translationY(0).setInterpolator(new AccelerateInterpolator(2));
        isPanelVisible = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if(isMapSetted()){
            // The MapView has to receive the fragment's resume for the map to draw and update.
            mapView.onResume();
        }

        // Returning from the detail activity opened by the popup keeps slider false; any other
        // resume marks the popup hidden.
        if(activity_Popup == true){
            slider = false;
            activity_Popup = false;
        }
        else{
            slider = true;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(isMapSetted()){
            // Forwarded only when the MapView was created, which happens only on the SUCCESS path.
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(isMapSetted()){
            // Lets the MapView release its caches under memory pressure, only when it exists.
            mapView.onLowMemory();
        }
    }



    private Boolean isMapSetted()
    {
        // true once onCreateView has found the MapView, which happens only when Play services
        // reported SUCCESS.
        return mapView!=null ?true:false;
    }


    public void populateMap()
    {

        // The list is fetched from the parent on every call, so changes made there show up at the
        // next band redraw.
        mPoi = parentFragment.getPoisList();
        if(map!= null)
        {
            // The current zoom picks the band; each branch also requires markerState to differ, so
            // staying inside one band redraws nothing.
            float zoomCurrent = map.getCameraPosition().zoom;

            // FESTIVAL band, zoom 9 and below.
            if(zoomCurrent <=9.0f && markerState != MARKER_STATE_FESTIVAL)
            {
                markerState = MARKER_STATE_FESTIVAL;

                // map.clear removes every marker and shape, including markerCurrent and the
                // accuracy circle, so the cluster manager is emptied too before the band is
                // rebuilt.
                map.clear();
                mClusterManager.clearItems();

                String category;
                int id;
                for (Poi poiDate : mPoi)
                {

                    if(currentClickPoi != null) {
                        // The selected POI is matched by id and drawn as its own marker, never
                        // clustered.
                        if (poiDate.getId() == currentClickPoi.getId()) {
                            if(poiDate.getCategory().equals(LocationBasedAR.CATEGORY_FESTIVAL))
                            {
                                // A selected festival keeps its full-size festival icon; other
                                // selected POIs use marker_selected, or marker_selected_audio when
                                // getBig is true.
                                category = "marker_".concat(poiDate.getCategory()) + "_".concat(poiDate.getFruibilityIt().substring(0, 2));
                                id = getActivity().getResources().getIdentifier(category, "drawable", getActivity().getPackageName());
                                map.addMarker(new MarkerOptions()
                                        .position(new LatLng(poiDate.getLat(),poiDate.getLng()))
                                        .icon(BitmapDescriptorFactory.fromResource(id)));

                            }
                            else
                            {
                                if(currentClickPoi.getBig()) {
                                    map.addMarker(new MarkerOptions()
                                            .position(new LatLng(currentClickPoi.getLat(), currentClickPoi.getLng()))
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_selected_audio)));
                                }
                                else{
                                    map.addMarker(new MarkerOptions()
                                            .position(new LatLng(currentClickPoi.getLat(), currentClickPoi.getLng()))
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_selected)));
                                }
                            }


                        } else {

                            if(poiDate.getCategory().equals(LocationBasedAR.CATEGORY_FESTIVAL)){
                                // Unselected festivals use the "_small" variant in this band only,
                                // such as "marker_c_xy_small" for category "c" and fruibility
                                // "xy…".
                                category =  "marker_".concat(poiDate.getCategory()) + "_".concat(poiDate.getFruibilityIt().substring(0,2)) + "_small";
                                id = getActivity().getResources().getIdentifier(category, "drawable", getActivity().getPackageName());
                                map.addMarker(new MarkerOptions()
                                        .position(new LatLng(poiDate.getLat(),poiDate.getLng()))
                                        .icon(BitmapDescriptorFactory.fromResource(id)));

                            }
                            else{
                                // Non-festival POIs go to the cluster manager, which draws them
                                // through PoiItemRenderer.
                                mClusterManager.addItem(poiDate);
                            }

                        }

                    }
                    else{

                        if(poiDate.getCategory().equals(LocationBasedAR.CATEGORY_FESTIVAL)){
                            category =  "marker_".concat(poiDate.getCategory()) + "_".concat(poiDate.getFruibilityIt().substring(0,2)) + "_small";
                            id = getActivity().getResources().getIdentifier(category, "drawable", getActivity().getPackageName());
                            map.addMarker(new MarkerOptions()
                                    .position(new LatLng(poiDate.getLat(),poiDate.getLng()))
                                    .icon(BitmapDescriptorFactory.fromResource(id)));

                        }
                        else{
                            mClusterManager.addItem(poiDate);
                        }

                    }
                }

                // Clusters the items added above; the cluster manager shows none of them until
                // this runs.
                mClusterManager.cluster();


            }
            else if(zoomCurrent > 10.0f && zoomCurrent < 15.0f && markerState != MARKER_STATE_FESTIVAL_DATE) {
                // Seconda fase - Allestimento date
                markerState = MARKER_STATE_FESTIVAL_DATE;

                // FESTIVAL_DATE band, above zoom 10 and below 15: same drawing as the FESTIVAL
                // band except that unselected festivals use full-size icons.
                map.clear();
                mClusterManager.clearItems();


                String category;
                int id;
                for (Poi poiDate : mPoi)
                {
                    if(currentClickPoi != null) {
                        if (poiDate.getId() == currentClickPoi.getId()) {
                            if(poiDate.getCategory().equals(LocationBasedAR.CATEGORY_FESTIVAL))
                            {
                                category = "marker_".concat(poiDate.getCategory()) + "_".concat(poiDate.getFruibilityIt().substring(0, 2));
                                id = getActivity().getResources().getIdentifier(category, "drawable", getActivity().getPackageName());
                                map.addMarker(new MarkerOptions()
                                        .position(new LatLng(poiDate.getLat(),poiDate.getLng()))
                                        .icon(BitmapDescriptorFactory.fromResource(id)));

                            }
                            else
                            {
                                if(currentClickPoi.getBig()) {
                                    map.addMarker(new MarkerOptions()
                                            .position(new LatLng(currentClickPoi.getLat(), currentClickPoi.getLng()))
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_selected_audio)));
                                }
                                else{
                                    map.addMarker(new MarkerOptions()
                                            .position(new LatLng(currentClickPoi.getLat(), currentClickPoi.getLng()))
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_selected)));
                                }
                            }


                        } else {

                            if(poiDate.getCategory().equals(LocationBasedAR.CATEGORY_FESTIVAL)){
                                // Full-size festival icon, without the "_small" suffix.
                                category = "marker_".concat(poiDate.getCategory()) + "_".concat(poiDate.getFruibilityIt().substring(0, 2));
                                id = getActivity().getResources().getIdentifier(category, "drawable", getActivity().getPackageName());
                                map.addMarker(new MarkerOptions()
                                        .position(new LatLng(poiDate.getLat(),poiDate.getLng()))
                                        .icon(BitmapDescriptorFactory.fromResource(id)));
                            }
                            else{
                                // Non-festival POIs are still clustered in this band.
                                mClusterManager.addItem(poiDate);
                            }

                        }

                    }
                    else{

                        if(poiDate.getCategory().equals(LocationBasedAR.CATEGORY_FESTIVAL)){
                            category = "marker_".concat(poiDate.getCategory()) + "_".concat(poiDate.getFruibilityIt().substring(0,2));
                            id = getActivity().getResources().getIdentifier(category, "drawable", getActivity().getPackageName());
                            map.addMarker(new MarkerOptions()
                                    .position(new LatLng(poiDate.getLat(),poiDate.getLng()))
                                    .icon(BitmapDescriptorFactory.fromResource(id)));

                        }
                        else{
                            mClusterManager.addItem(poiDate);
                        }

                    }
                }

                // Re-cluster after the rebuilt item set.
                mClusterManager.cluster();

            }
            else if (zoomCurrent >= 15.0 && zoomCurrent < 16.0f && markerState != MARKER_STATE_FESTIVAL_POINT) {
                // Terza fase - Allestimento poi
                markerState = MARKER_STATE_FESTIVAL_POINT;
                // FESTIVAL_POINT band, zoom 15 to below 16: the cluster manager stays empty, so
                // every POI becomes its own marker; markerCurrent is reset because clear removes
                // its marker.
                markerCurrent = null;
                mClusterManager.clearItems();
                map.clear();
                for (Poi poiDate : mPoi)
                {

                    String category;
                    int id;
                    if(currentClickPoi != null) {
                        if (poiDate.getId() == currentClickPoi.getId()) {
                            if(poiDate.getCategory().equals(LocationBasedAR.CATEGORY_FESTIVAL))
                            {
                                category = "marker_".concat(poiDate.getCategory()) + "_".concat(poiDate.getFruibilityIt().substring(0, 2));
                                id = getActivity().getResources().getIdentifier(category, "drawable", getActivity().getPackageName());
                                map.addMarker(new MarkerOptions()
                                        .position(new LatLng(poiDate.getLat(),poiDate.getLng()))
                                        .icon(BitmapDescriptorFactory.fromResource(id)));

                            }
                            else
                            {
                                if(currentClickPoi.getBig()) {
                                    map.addMarker(new MarkerOptions()
                                            .position(new LatLng(currentClickPoi.getLat(), currentClickPoi.getLng()))
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_selected_audio)));
                                }
                                else{
                                    map.addMarker(new MarkerOptions()
                                            .position(new LatLng(currentClickPoi.getLat(), currentClickPoi.getLng()))
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_selected)));
                                }
                            }


                        } else {

                            if(poiDate.getCategory().equals(LocationBasedAR.CATEGORY_FESTIVAL)){
                                category = "marker_".concat(poiDate.getCategory()) + "_".concat(poiDate.getFruibilityIt().substring(0, 2));
                                id = getActivity().getResources().getIdentifier(category, "drawable", getActivity().getPackageName());
                                map.addMarker(new MarkerOptions()
                                        .position(new LatLng(poiDate.getLat(),poiDate.getLng()))
                                        .icon(BitmapDescriptorFactory.fromResource(id)));
                            }
                            else{
                                // Unselected non-festival POIs get point icons named
                                // "marker_point_" plus the category, the same icons
                                // PoiItemRenderer uses for single items.
                                category = "marker_point_".concat(poiDate.getCategory());
                                id = getActivity().getResources().getIdentifier(category, "drawable", getActivity().getPackageName());
                                map.addMarker(new MarkerOptions()
                                        .position(new LatLng(poiDate.getLat(),poiDate.getLng()))
                                        .icon(BitmapDescriptorFactory.fromResource(id)));
                            }

                        }

                    }
                    else{

                        if(poiDate.getCategory().equals(LocationBasedAR.CATEGORY_FESTIVAL)){
                            category = "marker_".concat(poiDate.getCategory()) + "_".concat(poiDate.getFruibilityIt().substring(0,2));
                            id = getActivity().getResources().getIdentifier(category, "drawable", getActivity().getPackageName());
                            map.addMarker(new MarkerOptions()
                                    .position(new LatLng(poiDate.getLat(),poiDate.getLng()))
                                    .icon(BitmapDescriptorFactory.fromResource(id)));

                        }
                        else
                        {
                            category = "marker_point_".concat(poiDate.getCategory());
                            id = getActivity().getResources().getIdentifier(category, "drawable", getActivity().getPackageName());
                            map.addMarker(new MarkerOptions()
                                    .position(new LatLng(poiDate.getLat(),poiDate.getLng()))
                                    .icon(BitmapDescriptorFactory.fromResource(id)));
                        }

                    }
                }

            }
            else if(zoomCurrent >= 16.0f && markerState != MARKER_STATE_CATEGORY) {
                // Quarta fase - Allestimento poi con le categorie
                markerState = MARKER_STATE_CATEGORY;
                // CATEGORY band, zoom 16 and above; markerCurrent is reset because clear removes
                // its marker.
                markerCurrent = null;
                // Category band, zoom 16 and above. Nothing is clustered here either.
                mClusterManager.clearItems();
                map.clear();

                String category;
                int id;
                for (Poi poiDate : mPoi) {
                    if (currentClickPoi != null) {
                        if (poiDate.getId() == currentClickPoi.getId()) {
                            if (poiDate.getCategory().equals(LocationBasedAR.CATEGORY_FESTIVAL)) {
                                category = "marker_".concat(poiDate.getCategory()) + "_".concat(poiDate.getFruibilityIt().substring(0, 2));
                                id = getActivity().getResources().getIdentifier(category, "drawable", getActivity().getPackageName());
                                map.addMarker(new MarkerOptions()
                                        .position(new LatLng(poiDate.getLat(), poiDate.getLng()))
                                        .icon(BitmapDescriptorFactory.fromResource(id)));

                            } else {
                                if(currentClickPoi.getBig()) {
                                    map.addMarker(new MarkerOptions()
                                            .position(new LatLng(currentClickPoi.getLat(), currentClickPoi.getLng()))
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_selected_audio)));
                                }
                                else{
                                    map.addMarker(new MarkerOptions()
                                            .position(new LatLng(currentClickPoi.getLat(), currentClickPoi.getLng()))
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_selected)));
                                }

                            }


                        } else {

                            if (poiDate.getCategory().equals(LocationBasedAR.CATEGORY_FESTIVAL)) {

                                category = "marker_".concat(poiDate.getCategory()) + "_".concat(poiDate.getFruibilityIt().substring(0, 2));
                                id = getActivity().getResources().getIdentifier(category, "drawable", getActivity().getPackageName());
                                map.addMarker(new MarkerOptions()
                                        .position(new LatLng(poiDate.getLat(), poiDate.getLng()))
                                        .icon(BitmapDescriptorFactory.fromResource(id)));

                            } else {

                                // POIs with getBig true use the "_audio" variant, so category "c"
                                // gives "marker_c_audio", otherwise "marker_c".
                                if(poiDate.getBig()){
                                    category = "marker_".concat(poiDate.getCategory()) + "_audio";
                                }
                                else{
                                    category = "marker_".concat(poiDate.getCategory());
                                }

                                id = getActivity().getResources().getIdentifier(category, "drawable", getActivity().getPackageName());
                                map.addMarker(new MarkerOptions()
                                        .position(new LatLng(poiDate.getLat(),poiDate.getLng()))
                                        .icon(BitmapDescriptorFactory.fromResource(id)));

                            }

                        }

                    } else {

                        if (poiDate.getCategory().equals(LocationBasedAR.CATEGORY_FESTIVAL)) {
                            category = "marker_".concat(poiDate.getCategory()) + "_".concat(poiDate.getFruibilityIt().substring(0, 2));
                            id = getActivity().getResources().getIdentifier(category, "drawable", getActivity().getPackageName());
                            map.addMarker(new MarkerOptions()
                                    .position(new LatLng(poiDate.getLat(),poiDate.getLng()))
                                    .icon(BitmapDescriptorFactory.fromResource(id)));
                        } else {

                            if(poiDate.getBig()){
                                category = "marker_".concat(poiDate.getCategory()) + "_audio";
                            }
                            else{
                                category = "marker_".concat(poiDate.getCategory());
                            }

                            id = getActivity().getResources().getIdentifier(category, "drawable", getActivity().getPackageName());
                            map.addMarker(new MarkerOptions()
                                    .position(new LatLng(poiDate.getLat(),poiDate.getLng()))
                                    .icon(BitmapDescriptorFactory.fromResource(id)));
                        }

                    }
                }

            }
        }
        else{
            // Without a map the update message is shown instead.
            updateMaps.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Shows the category dialog with this fragment as its target, then sets markerState to -1 so
     * the next camera change redraws the map.
     */
    private void showDialog() {

        FragmentManager fm = getActivity().getSupportFragmentManager();
        CustomDialog categoryDialog = new CustomDialog();
        categoryDialog.setTargetFragment(this, 0);
        categoryDialog.show(fm, "category_dialog");

        markerState=-1;

    }

    private void showDialogBottom() {

        // Only users who are both logged in and verified get the dialog, opened with "isDss" set
        // to true.
        if(UserManager.isUserLogged()==true && UserManager.isUserVerified()==true)
        {
          FragmentManager fm = getActivity().getSupportFragmentManager();
          CustomDialog categoryDialog = new CustomDialog();
          Bundle bundle = new Bundle();
          bundle.putBoolean("isDss", true);
          categoryDialog.setArguments(bundle);
          categoryDialog.setTargetFragment(this, 0);
          categoryDialog.show(fm, "category_dialog");
        } else {
            // Otherwise starts social sign-in on its registration page.
            UserManager.startSignForSocialActivity(getActivity(), SignForSocialActivity.SIGN_REGISTRATION);
        }


       // Set on both paths, so the next camera change redraws the current band.
       markerState=-1;

    }

    /**
     * Draws the cluster manager's markers: single POIs with category point icons and groups with
     * one shared cluster icon.
     */
    private class PoiItemRenderer extends DefaultClusterRenderer<Poi>
    {
        public PoiItemRenderer(Context context, GoogleMap map, ClusterManager<Poi> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(Poi poiItem, MarkerOptions markerOptions)
        {
            String category;
            int id;
            // Same naming as the FESTIVAL_POINT band, "marker_point_" plus the category, so
            // clustered and unclustered points look alike.
            category = "marker_point_".concat(poiItem.getCategory());
            id = getActivity().getResources().getIdentifier(category, "drawable", getActivity().getPackageName());
            markerOptions.icon(BitmapDescriptorFactory.fromResource(id));
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<Poi> cluster, MarkerOptions markerOptions) {
            List<Poi> poiList = new ArrayList<>(Math.min(2, cluster.getSize()));
            for (Poi p : cluster.getItems())
            {
                if (poiList.size() == 2)
                {
                    break;
                }
                poiList.add(p);
            }

            // Every cluster gets the same icon whatever its size.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_cluster));
        }

        /**
         * Two or more POIs close enough to be grouped already render as one cluster marker; a lone
         * POI gets its own item marker.
         */
        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster)
        {
            // Render as a cluster when it contains more than one item
            return cluster.getSize() > 1;
        }
    }

}
