/*
 * Shows the full detail page for one POI read from the local database and lets the signed-in user
 * rate it, check in near it, suggest a contribution, open it in a maps app and hear its
 * description read aloud. onCreate loads the Poi by the id passed in the intent, then binds views,
 * fills them and builds the map and section views, in an order where each step relies on the
 * fields set before it. Rating and check-in requests go through UserPoiActions, which reports back
 * asynchronously through the UserPoiActionsDelegate callbacks; those callbacks restore the button,
 * progress view and star state that the click handlers changed. The DAO is reopened and closed
 * with onStart and onStop, and the speech engine is stopped in onPause and released in onDestroy.
 */
package it.fenronor.lanottedellataranta.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.parse.ParseUser;
import com.rey.material.widget.ProgressView;

import it.fenronor.lanottedellataranta.LocationBasedAR;
import it.fenronor.lanottedellataranta.PoiSectionsInflater;
import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.UserPoiActions;
import it.fenronor.lanottedellataranta.adapter.SignForSocialAdapter;
import it.fenronor.lanottedellataranta.cache.ImageCacheDiskManager;
import it.fenronor.lanottedellataranta.content.dao.PoiDao;
import it.fenronor.lanottedellataranta.delegate.UserPoiActionsDelegate;
import it.fenronor.lanottedellataranta.manager.FusedLocationManagerSingleton;
import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.model.Poi;
import it.fenronor.lanottedellataranta.util.LocationUtils;
import it.fenronor.lanottedellataranta.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

/**
 * Acts as the click listener for the contribution, navigation and speak buttons (dispatching on
 * view id) and as the delegate that receives rating and check-in results.
 */
public class POIDetailActivity extends AppCompatActivity implements View.OnClickListener, UserPoiActionsDelegate {

    /**
     * Created in enableTextToSpeechFunction; its language is only set once the engine's
     * asynchronous onInit reports a status other than ERROR.
     */
    private TextToSpeech mTextToSpeech;
    /**
     * Built once from the Poi coordinates in onCreate and used by setupMap to centre the camera.
     */
    private LatLng currentPoiLocation;
    private Poi mPoi;
    private int mPoiId;
    private UserPoiActions mUserPoiActions;
    private Toolbar mToolbar;
    private CardView mPoiImageSlideshow;
    private ViewPager mSlideshowPager;
    private CircleIndicator mSlideshowIndicator;
    private LinearLayout mPoiDetailsLayout;
    private TextView mGeneralVote;
    private TextView mGeneralVoteLabel;
    private TextView mAddress;
    private TextView mCity;
    private TextView mCardAddress;
    private TextView mMyVote;
    private TextView mMyVoteLabel;
    private TextView mDescription;
    private TextView mTimeFruibility;
    private TextView mTag;
    private TextView mClock;
    private TextView mPoiTitle;
    private ImageView mTop;
    private Button mButtonIntorno;
    private ScrollView mScrollView;
    private ExpandableTextView mExpandableTextView;
    private Button updateMapsButton;
    private TextView updateMapsText;
    /**
     * Taken from the disk cache singleton when the field is initialised, so the top image can come
     * from the cache instead of the network.
     */
    private ImageLoader mImageLoader = ImageCacheDiskManager.getInstance().getImageLoader();
    private Button mButtonCheckin;
    private ImageButton mButtonContribution;
    private Button mButtonNavigation;
    private ImageButton mButtonSpeak;
    private ProgressView mProgress;
    private RatingBar mPoiRating;

    GoogleMap map;

    PoiDao poiDao;


    //variabile espansione
    boolean isExpanded = true;
    RelativeLayout updateRelative;

    /**
     * True after a tap on the speak button started an utterance, so the next tap stops it instead
     * of starting it again.
     */
    boolean speak = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of the calls below matters: the Poi must be loaded before getViewsFromLayout,
        // which already writes the title, and the views must be bound before any init or fill
        // method touches them.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.poi_details);

        poiDao = new PoiDao(this);
        poiDao.open();

        // Retrieve poi id from intent and retrieve poi from local database
        mPoiId = getIntent().getIntExtra("poi_detail", 0);

        // getIntExtra yields 0 when the extra is missing, so the DAO is then asked for id 0.
        mPoi = poiDao.selectPoi(mPoiId);
        currentPoiLocation = new LatLng(mPoi.getLat(), mPoi.getLng());

        // Initialize user poi actions manager
        this.mUserPoiActions = new UserPoiActions(mPoi, this);

        // Prepare layout
        getViewsFromLayout();
        // The toolbar, check-in button and stars are set up before
        // checkAvailableActionsForCurrentUser, whose results overwrite their default state.
        initToolbar();
        initCheckinButton();
        initPoiStarsRating();

        // If current user is logged fill login based views (my vote and check in) with user data
        checkAvailableActionsForCurrentUser();

        // Fill layout with Poi details
        setPoiDetails();
        // Runs after setPoiDetails, which has already filled mDescription, the text read aloud by
        // the speak button.
        enableTextToSpeechFunction();
        setupMap();
        inflateSectionsViews();

        mButtonContribution.setOnClickListener(this);
        mButtonNavigation.setOnClickListener(this);
        mButtonSpeak.setOnClickListener(this);


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with onStop so the DAO closed when the activity leaves the screen is open again
        // when it returns.
        poiDao.open();
    }


    @Override
    protected void onStop() {
        // Closed before super.onStop, mirroring onStart, where it is reopened after super.onStart.
        poiDao.close();
        super.onStop();
    }

    @Override
    protected void onPause() {
        // stop ends the current utterance; the engine stays for the return and is released in
        // onDestroy.
        if(mTextToSpeech != null) {
            mTextToSpeech.stop();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(mTextToSpeech != null) {
            mTextToSpeech.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Contribution needs a user who is both logged in and verified; otherwise the sign-in
        // activity opens in registration mode.
        if (v.getId() == mButtonContribution.getId()) {
            if (UserManager.isUserLogged() && UserManager.isUserVerified()) {
                Intent intent = new Intent(getBaseContext(), ContributionActivity.class);

                Bundle bundle = new Bundle();
                // The POI id travels as a string under "tag", for example id 42 becomes "42".
                bundle.putString("tag", String.valueOf(mPoi.getId()));
                intent.putExtras(bundle);

                startActivity(intent);
            } else {
                UserManager.startSignForSocialActivity(this, SignForSocialActivity.SIGN_REGISTRATION);
            }

        } else if (v.getId() == mButtonNavigation.getId()) {

            // Builds a geo URI with a zoom of 16; for a POI at 40.35, 18.17 titled X the query is
            // "40.35,18.17(X)" before encoding, and encoding keeps spaces or reserved characters
            // in the title inside the q parameter.
            String label = mPoi.getTitle();
            String uriBegin = "geo:" + mPoi.getLat() + "," + mPoi.getLng();
            String query = mPoi.getLat() + "," + mPoi.getLng() + "(" + label + ")";
            String encodedQuery = Uri.encode(query);
            String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
            Uri uri = Uri.parse(uriString);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
            startActivity(intent);

        } else if (v.getId() == mButtonSpeak.getId()) {

            // If the engine finished on its own, the flag is cleared so this tap starts reading
            // again instead of calling stop on silence.
            if (!mTextToSpeech.isSpeaking())
                speak = false;
            if (!speak) {

                // API 21 and later use the four-argument speak with a null utterance id; older
                // releases use the three-argument form. QUEUE_FLUSH drops anything still queued.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String toSpeak = mDescription.getText().toString();
                    mTextToSpeech.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null, null);
                    speak = true;
                } else {
                    String toSpeak = mDescription.getText().toString();
                    mTextToSpeech.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null);
                    speak = true;
                }
            } else {
                mTextToSpeech.stop();
                speak = false;
            }
        }
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        TextView titleTolbar = findViewById(R.id.text_Toolbar);
        titleTolbar.setText(mPoi.getTitle());

        // The toolbar's up arrow simply finishes this activity, returning to whatever screen
        // started it.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                POIDetailActivity.this.finish();
            }
        });
    }

    // Fills layout with data from a single Poi record retrieved from local database
    private void setPoiDetails() {

        // Requests the blurred variant of the POI picture, named from getPicture plus the
        // "_blur.jpg" suffix, through the shared Volley image loader.
        mImageLoader.get("http://media.example:10280/media/images/poi_pictures/" + mPoi.getPicture() + "_blur.jpg", new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // If request is successed set resource as top image
                Bitmap bmImg = response.getBitmap();

                // Volley's ImageLoader can call onResponse straight away with no bitmap before the
                // real load completes, so a null bitmap is skipped and the second call sets the
                // image.
                if (bmImg != null)
                    mTop.setImageBitmap(bmImg);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("POIDETAILACTIVITY", "imagine non presente nella cache");
            }
        });
        Typeface fontfamily = Typeface.createFromAsset(getAssets(), "fontawesome.ttf");
        mGeneralVote.setText(String.valueOf(mPoi.getRelevance()));
        mAddress.setText(mPoi.getAddress());
        mCity.setText(mPoi.getPlace());

        // The device language picks the text set: "it" uses the Italian fruibility and long
        // description, every other language the English ones. A null or empty fruibility shows the
        // date-not-available string, while the description is set either way.
        if (Locale.getDefault().getLanguage().equals("it")) {
            if (mPoi.getFruibilityIt() != null && !mPoi.getFruibilityIt().isEmpty()) {
                mTimeFruibility.setText(mPoi.getFruibilityIt());
                mDescription.setText(mPoi.getLongDescriptionIt());
            } else {
                mTimeFruibility.setText(getString(R.string.poi_detail_dateNotAvailable));
                mDescription.setText(mPoi.getLongDescriptionIt());
            }
        } else {
            if (mPoi.getFruibilityEn() != null && !mPoi.getFruibilityEn().isEmpty()) {
                mTimeFruibility.setText(mPoi.getFruibilityEn());
                mDescription.setText(mPoi.getLongDescriptionEn());
            } else {
                mTimeFruibility.setText(getString(R.string.poi_detail_dateNotAvailable));
                mDescription.setText(mPoi.getLongDescriptionEn());
            }
        }
        mDescription.setTextColor(Color.BLACK);


        isExpanded = false;

        // The expandable view gets a copy of the description text just set above.
        mExpandableTextView.setText(mDescription.getText());

        // The category label is looked up by building a string resource name at runtime, for
        // example category "food" becomes "category_food".
        String category = "category_".concat(mPoi.getCategory());
        int id = getResources().getIdentifier(category, "string", getPackageName());
        mCardAddress.setText(getResources().getString(id));

        // Both icon views use the font loaded from the assets, so the escaped characters render as
        // glyphs from that font.
        mClock.setTypeface(fontfamily);
        mClock.setText("\uf017");
        mTag.setTypeface(fontfamily);
        mTag.setText("\uf02b");
    }


    private void getViewsFromLayout () {
        mToolbar = findViewById(R.id.activity_Home_Toolbar);
        mPoiImageSlideshow = findViewById(R.id.poiImageSlideshow);
        mSlideshowPager = findViewById(R.id.slideshowPager);
        mSlideshowIndicator = findViewById(R.id.slideshowIndicator);
        mPoiDetailsLayout = findViewById(R.id.poiDetailsLayout);
        mButtonCheckin = findViewById(R.id.checkinBtn);
        mProgress = findViewById(R.id.checkinProgress);
        mButtonContribution = findViewById(R.id.buttonContribution);
        mButtonNavigation = findViewById(R.id.buttonNaviga);
        mPoiRating = findViewById(R.id.ratingBarPOIDet);
        mMyVoteLabel = findViewById(R.id.myVoteLabel);
        mMyVote = findViewById(R.id.myVote);
        mGeneralVoteLabel = findViewById(R.id.generalVoteLabel);
        mGeneralVote = findViewById(R.id.generalVote);
        mAddress = findViewById(R.id.textView);
        mCity = findViewById(R.id.textView2);
        mPoiTitle = findViewById(R.id.TitlePoi);
        // Writes the title while binding views, which is why mPoi has to be loaded before this
        // method runs.
        mPoiTitle.setText(mPoi.getTitle());
        mDescription = findViewById(R.id.expandable_text);
        mTimeFruibility = findViewById(R.id.textPrenotazione);
        mCardAddress = findViewById(R.id.textView6);
        mButtonSpeak = findViewById(R.id.speak);
        mTag = findViewById(R.id.textTag);
        //fontawesome
        mClock = findViewById(R.id.textClock);
        mTop = findViewById(R.id.imageView);
        mButtonIntorno = findViewById(R.id.testo_CsIntorno);
        mScrollView = findViewById(R.id.scrollo);

        //----EXPANDABLE TEXTVIEW id
        mExpandableTextView = findViewById(R.id.sample1).findViewById(R.id.expand_text_view);
    }


    // Checks if current app user is authenticated
    // If authenticated retrieve user rating and check in status for current poi and apply change to check in button
    private void checkAvailableActionsForCurrentUser() {
        // Rating is fetched asynchronously and lands in getRatingResult, while the check-in status
        // is read synchronously from a static UserPoiActions lookup and applied at once.
        if (UserManager.isUserLogged() && UserManager.isUserVerified()) {
            // Retrieves user rating, the ui is filled on getRatingResult()
            mUserPoiActions.getRatingPoi(ParseUser.getCurrentUser().getUsername());

            changeCheckinButtonStatus(UserPoiActions.getCheckInStatusForPoi(mPoi.getId()));
        }
    }

    // Initialize check in button setting its default ui apperance and its onClickListener (check state and make the appropriate action)
    private void initCheckinButton() {
        // The progress view starts hidden; it is only shown while a check-in request is in flight.
        mProgress.setVisibility(View.GONE);

        mButtonCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Check-in only requires a logged-in user, unlike contribution, which also checks
                // verification.
                if (UserManager.isUserLogged()) {
                    // Hide check in button and show progress bar (restored on checkinResult())
                    mButtonCheckin.setVisibility(View.INVISIBLE);
                    mProgress.setVisibility(View.VISIBLE);

                    // Retrieve user and current poi latlng values
                    LatLng poiLocation = new LatLng(mPoi.getLat(), mPoi.getLng());
                    // Uses the last location known to the fused location singleton; no fresh fix
                    // is requested here.
                    Location userPosition = FusedLocationManagerSingleton.getInstance().getLastLocation();

                    // Check if user position can be retrieved from the available location providers
                    if(userPosition == null) {
                        mProgress.setVisibility(View.GONE);
                        mButtonCheckin.setVisibility(View.VISIBLE);

                        // With no location available, the button is restored and the singleton is
                        // asked to check the location sensors for this activity.
                        FusedLocationManagerSingleton.getInstance().checkForTheLocationSensors(POIDetailActivity.this);
                    } else {
                        // Check if user is near the current poi (in a range of 100 meters)
                        LatLng userLocation = new LatLng(userPosition.getLatitude(), userPosition.getLongitude());
                        // Festival POIs can be checked in only when Utils.isTodayThisTappa
                        // accepts the Italian fruibility text, whatever the device language.
                        if(mPoi.getCategory().equals(LocationBasedAR.CATEGORY_FESTIVAL)) {
                            if(Utils.isTodayThisTappa(mPoi.getFruibilityIt())) {
                                checkForCheckin(poiLocation, userLocation);
                            } else {
                                mProgress.setVisibility(View.GONE);
                                mButtonCheckin.setVisibility(View.VISIBLE);
                                Snackbar.make(findViewById(android.R.id.content), R.string.poi_detail_error_tappa_nearby_checkin, Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            checkForCheckin(poiLocation, userLocation);
                        }

                    }

                } else {
                    UserManager.startSignForSocialActivity(POIDetailActivity.this, SignForSocialActivity.SIGN_REGISTRATION);
                }
            }
            });
    }

    /**
     * Checks if the user has a distance <= 100m from the current poi
     * @param poiLocation current poi location
     * @param userLocation current user location (from Fused Location service)
     */
    private void checkForCheckin(LatLng poiLocation, LatLng userLocation) {
        // The distance in metres is divided by 1000 and compared with MAX_DISTANCE_CHECKIN, so the
        // constant is read in kilometres here; for example 80 m gives 0.08.
        if(LocationUtils.formatDistanceInMetersBetween(poiLocation, userLocation) / 1000.0 <= UserPoiActions.MAX_DISTANCE_CHECKIN) {
            // The card picture name is passed with the "_card.jpg" suffix; the outcome arrives
            // later in checkinResult, which restores the button.
            mUserPoiActions.checkInPoi(mPoi.getId(), mPoi.getCategory(), mPoi.getPicture() + "_card.jpg");
        } else {
            mProgress.setVisibility(View.GONE);
            mButtonCheckin.setVisibility(View.VISIBLE);
            Snackbar.make(findViewById(android.R.id.content), R.string.poi_detail_error_nearby_checkin, Snackbar.LENGTH_LONG).show();
        }
    }

    // Initialize poi rating (stars) setting default ui apperance and its onTouchListener
    private void initPoiStarsRating() {

        // Set default stars number to the poi relevance
        mPoiRating.setRating((float) mPoi.getRelevance());
        // Both this listener and the touch listener below can send a rating; each locks the bar
        // with setIsIndicator(true) until a rating callback unlocks it.
        mPoiRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                if (fromUser) {
                    if (UserManager.isUserLogged()) {
                        mPoiRating.setIsIndicator(true);
                        mUserPoiActions.ratingPoi(rating);
                        mMyVote.setText(String.valueOf(rating));

                    } else {
                        UserManager.startSignForSocialActivity(POIDetailActivity.this, SignForSocialActivity.SIGN_REGISTRATION);
                        // Without a login the stars snap back to the POI's general relevance, so
                        // no unsent vote stays displayed.
                        mPoiRating.setRating((float) mPoi.getRelevance());
                    }
                }
            }
        });

        // Sends the rating when the finger lifts, using whatever value the bar holds at that
        // moment.
        mPoiRating.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (UserManager.isUserLogged()) {
                        mPoiRating.setIsIndicator(true);
                        mUserPoiActions.ratingPoi(mPoiRating.getRating());
                        mMyVote.setText(String.valueOf(mPoiRating.getRating()));

                    } else {
                        UserManager.startSignForSocialActivity(POIDetailActivity.this, SignForSocialActivity.SIGN_REGISTRATION);
                        mPoiRating.setRating((float) mPoi.getRelevance());
                    }
                }

                // Returning false leaves the event to the RatingBar, so the stars still move under
                // the finger.
                return false;
            }
        });

    }

    /*
    The stars color is changed doing the following steps:
        1. you retrieve the stars Drawable from the RatingBar and cast it to a LayerDrawable;
        2. you also cast the progress drawable's layers to Drawables and set their color.
    */
    private void changeStarsColorNotVoted() {
        // Assumes the progress drawable is a LayerDrawable and tints its first three layers with
        // one colour using SRC_ATOP.
        LayerDrawable stars = (LayerDrawable) mPoiRating.getProgressDrawable();

        stars.getDrawable(2).setColorFilter(this.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(this.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(this.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
    }

    private void changeStarsColorVoted() {
        LayerDrawable stars = (LayerDrawable) mPoiRating.getProgressDrawable();

        // Same layers as changeStarsColorNotVoted, tinted with the active-button colour to show
        // that the user's own vote is displayed.
        stars.getDrawable(2).setColorFilter(this.getResources().getColor(R.color.activeButton), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(this.getResources().getColor(R.color.activeButton), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(this.getResources().getColor(R.color.activeButton), PorterDuff.Mode.SRC_ATOP);
    }

    private void enableTextToSpeechFunction() {
        // The application context is passed so the engine is not tied to this activity; onInit
        // sets Italian for an "it" device language and English otherwise.
        mTextToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                if (status != TextToSpeech.ERROR) {
                    if (Locale.getDefault().getLanguage().equals("it"))
                        mTextToSpeech.setLanguage(Locale.ITALIAN);
                    else
                        mTextToSpeech.setLanguage(Locale.ENGLISH);
                }
            }
        });
    }

    private void setupMap() {

        // getMap can return null when the map is not available, in which case no marker or camera
        // setup happens.
        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
        if (map != null) {
            String categoryPOI = "marker_".concat(mPoi.getCategory());
            // The marker icon is a drawable named from the category, for example "marker_food" for
            // category "food".
            int idPOI = getResources().getIdentifier(categoryPOI, "drawable", getPackageName());
            map.addMarker(new MarkerOptions().position(new LatLng(mPoi.getLat(), mPoi.getLng())).icon(BitmapDescriptorFactory.fromResource(idPOI)));
            // The camera jumps straight to zoom 15 on the POI and then animates a zoom to 15 over
            // 2000 ms.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPoiLocation, 15));
            map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
            mScrollView.requestDisallowInterceptTouchEvent(false);
            // With rotate, scroll and zoom gestures off, the map stays fixed on the POI inside the
            // scrolling page.
            map.getUiSettings().setRotateGesturesEnabled(false);
            map.getUiSettings().setScrollGesturesEnabled(false);
            map.getUiSettings().setZoomGesturesEnabled(false);

        }
    }


        private void inflateSectionsViews () {
            // The inflater provides the slideshow fragments and also fills mPoiDetailsLayout with
            // the remaining sections.
            PoiSectionsInflater poiSectionsInflater = new PoiSectionsInflater(mPoi, this, getSupportFragmentManager(), mPoiDetailsLayout);

            List<Fragment> slideshowFragments = new ArrayList<>();
            slideshowFragments.addAll(poiSectionsInflater.getMainSlideshowFragments());

            SignForSocialAdapter adapter = new SignForSocialAdapter(getSupportFragmentManager(), slideshowFragments);
            mSlideshowPager.setAdapter(adapter);

            // The dot indicator is attached only when there is more than one page; with no pages
            // at all the slideshow card is hidden.
            if(slideshowFragments.size() > 1)
                mSlideshowIndicator.setViewPager(mSlideshowPager);

            if(slideshowFragments.isEmpty())
                mPoiImageSlideshow.setVisibility(View.GONE);

            poiSectionsInflater.inflateSectionsView();
    }


    private void changeCheckinButtonStatus(boolean status) {

    // true disables the button with the already-checked-in label; false enables it with the
    // check-in label.
    if(status) {
        mButtonCheckin.setEnabled(false);
        mButtonCheckin.setText(getResources().getString(R.string.poi_detail_already_checkin));
    } else {
        mButtonCheckin.setEnabled(true);
        mButtonCheckin.setText(getResources().getString(R.string.poi_detail_checkin));
    }

    // Always hides the progress view and shows the button again, undoing what the check-in click
    // did before its request.
    mProgress.setVisibility(View.GONE);
    mButtonCheckin.setVisibility(View.VISIBLE);

    }

    @Override
    public void setRatingResult (Boolean success){
        // If current user ratings is shown to ui and show/change stars color
        if (success) {
            // A successful rating keeps the value already written to mMyVote by the listener and
            // only switches colour, label and visibility.
            changeStarsColorVoted();
            mMyVoteLabel.setText(getResources().getString(R.string.myVote));
            mMyVote.setVisibility(View.VISIBLE);

            // Else shows that no vote exists and sets the stars to the general poi vote
        } else {
            changeStarsColorNotVoted();
            mMyVoteLabel.setText(getResources().getString(R.string.myVoteNotExist));
            mMyVote.setText("");
            mMyVote.setVisibility(View.GONE);
            // On failure the stars fall back to the POI's general relevance.
            mPoiRating.setRating((float) mPoi.getRelevance());
        }

        mMyVoteLabel.setVisibility(View.VISIBLE);
        // Either outcome unlocks the bar so the user can vote again.
        mPoiRating.setIsIndicator(false);
    }

    @Override
    public void getRatingResult(float vote) {

        // A vote of -1 or below means the user has no vote; for example 3.5 shows "3.5" and sets
        // the stars to 3.5.
        if (vote > -1) {

            changeStarsColorVoted();
            mMyVoteLabel.setText(getResources().getString(R.string.myVote));
            mMyVote.setText(String.valueOf(vote));
            mPoiRating.setRating(vote);
            mMyVote.setVisibility(View.VISIBLE);

        } else {

            changeStarsColorNotVoted();
            mMyVoteLabel.setText(getResources().getString(R.string.myVoteNotExist));
            mMyVote.setText("");
            mMyVote.setVisibility(View.GONE);
            mPoiRating.setRating((float) mPoi.getRelevance());
        }

        mMyVoteLabel.setVisibility(View.VISIBLE);
        mPoiRating.setIsIndicator(false);
    }

    @Override
    public void checkinResult(int resultCode) {
        // Only the CHECKIN_ codes are handled. Any other code changes nothing, so the progress view
        // stays visible and the check-in button stays hidden.
        switch (resultCode) {
            // A successful check-in disables the button; the already-exists and generic-error
            // codes re-enable it with the check-in label and only differ in the message shown.
            case UserPoiActions.CHECKIN_OK:
                changeCheckinButtonStatus(true);
                Snackbar.make(findViewById(android.R.id.content), R.string.poi_detail_checkin_success, Snackbar.LENGTH_LONG).show();
                break;
            case UserPoiActions.CHECKIN_ALREADY_EXIST:
                changeCheckinButtonStatus(false);
                Snackbar.make(findViewById(android.R.id.content), R.string.poi_detail_already_checkin, Snackbar.LENGTH_LONG).show();
                break;
            case UserPoiActions.CHECKIN_GENERIC_ERROR:
                changeCheckinButtonStatus(false);
                Snackbar.make(findViewById(android.R.id.content), R.string.generic_error_message, Snackbar.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data){
        // Only request code 2 with RESULT_OK refreshes the rating and check-in views for the user
        // logged in at that point; every result is still passed on to super.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            checkAvailableActionsForCurrentUser();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
