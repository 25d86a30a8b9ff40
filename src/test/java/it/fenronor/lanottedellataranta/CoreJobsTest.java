/*
 * Checks app start-up, the splash screen's POI store and routing, a database upgrade and the tour.
 * The location test grants permissions, sets up TourActivity, feeds fixes through the shadow
 * LocationManager and idles the main looper so the callbacks run; it then stops the activity and
 * checks that a later fix is ignored. The splash tests rely on awaitNextActivity, because the
 * splash starts its next screen only after its background work ends. The DAO checks open and close
 * each store around their queries.
 */
package it.fenronor.lanottedellataranta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.android.volley.NoConnectionError;
import com.parse.ParseInstallation;

import it.fenronor.lanottedellataranta.activity.MainActivity;
import it.fenronor.lanottedellataranta.activity.SplashActivity;
import it.fenronor.lanottedellataranta.activity.TourActivity;
import it.fenronor.lanottedellataranta.cache.ImageCacheDiskManager;
import it.fenronor.lanottedellataranta.cache.ImageCacheMemoryManager;
import it.fenronor.lanottedellataranta.content.FenronorDB;
import it.fenronor.lanottedellataranta.content.FenronorOpenHelper;
import it.fenronor.lanottedellataranta.content.dao.MmobjectDao;
import it.fenronor.lanottedellataranta.content.dao.PoiDao;
import it.fenronor.lanottedellataranta.content.dao.RegionDao;
import it.fenronor.lanottedellataranta.content.dao.SectionDao;
import it.fenronor.lanottedellataranta.manager.FusedLocationManagerSingleton;
import it.fenronor.lanottedellataranta.manager.PreferencesManager;
import it.fenronor.lanottedellataranta.model.Poi;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.relex.circleindicator.CircleIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** App start, splash with the POI store, first-start tour. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent awaitNextActivity() {
        final Intent[] next = {null};
        // Polls because the splash starts its next activity only after its store work finishes.
        TestAccounts.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 20000);
        return next[0];
    }

    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The fix is stamped with the current time.
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void appStartBuildsCachesParseAndFollowsLocationWhileVisible() {
        assertSame(app, FenronorApplication.getAppCtx());
        assertSame(app, FenronorApplication.getInstance());
        assertNotNull(ImageCacheDiskManager.getInstance().getImageLoader());
        assertNotNull(ImageCacheMemoryManager.getInstance().getImageLoader());
        assertNotNull(ImageCacheMemoryManager.getInstance().getImageCache());
        assertNotNull(ParseInstallation.getCurrentInstallation());

        // The permissions are granted before TourActivity is set up.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
        ActivityController<TourActivity> tour = Robolectric.buildActivity(TourActivity.class).setup();
        shadowOf(lm).simulateLocation(fix(40.1558, 18.2917));
        // Idling the looper delivers the simulated fix to the listeners.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40.1558, FusedLocationManagerSingleton.getInstance().getLastLocation().getLatitude(), 1e-6);
        // The fix is also persisted in the preferences, latitude and longitude.
        assertEquals(40.1558, PreferencesManager.getsInstance(app).getLatitude(), 1e-6);
        assertEquals(18.2917, PreferencesManager.getsInstance(app).getLongitude(), 1e-6);

        // no activity visible: updates are off and later fixes are not taken
        tour.pause().stop();
        shadowOf(lm).simulateLocation(fix(41.0, 17.0));
        shadowOf(Looper.getMainLooper()).idle();
        // After pause and stop, the fix at 41.0 / 17.0 is not taken, and the last location keeps
        // 40.1558.
        assertEquals(40.1558, FusedLocationManagerSingleton.getInstance().getLastLocation().getLatitude(), 1e-6);
    }

    @Test
    public void splashSeedsTheStoreAndOpensTheTourOnFirstStart() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = awaitNextActivity();
        assertEquals(TourActivity.class.getName(), next.getComponent().getClassName());

        PoiDao poiDao = new PoiDao(app);
        poiDao.open();
        List<Poi> pois = poiDao.getPois();
        Set<String> categories = new HashSet<>();
        for (Poi p : pois) {
            categories.add(p.getCategory());
        }
        // The seeded store must hold at least 25 POIs in exactly 7 distinct categories.
        assertTrue(pois.size() >= 25);
        assertEquals(7, categories.size());
        Poi melpignano = poiDao.selectPoi(29);
        assertEquals("5", melpignano.getCategory());
        assertEquals("Melpignano", melpignano.getPlace());
        // The full-text query matches on the prefix "Melpi" alone.
        assertFalse(poiDao.queryFulltextTerms("Melpi").isEmpty());
        poiDao.close();

        SectionDao sectionDao = new SectionDao(app);
        sectionDao.open();
        assertFalse(sectionDao.getAllSectionsByPoiId(29).isEmpty());
        sectionDao.close();
        MmobjectDao mmobjectDao = new MmobjectDao(app);
        mmobjectDao.open();
        // POI 29 has exactly two entries in MmobjectDao.
        assertEquals(2, mmobjectDao.getAllMMObjectsByPoiId(29).size());
        mmobjectDao.close();
        RegionDao regionDao = new RegionDao(app);
        regionDao.open();
        assertEquals(2, regionDao.getRegion().size());
        regionDao.close();
        // the sync server's newer data came after the bundled version 1
        assertTrue(Integer.parseInt(PreferencesManager.getsInstance(app).getVersion()) > 1);
    }

    @Test
    public void upgradeDropsAndRebuildsEveryTable() {
        FenronorOpenHelper helper = new FenronorOpenHelper(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("_id", 1);
        db.insert("REGIONS", null, row);
        db.insert("SECTIONS", null, row);
        db.insert("POIS", null, row);
        // Upgrading to the next version must leave all three tables present and empty, so the rows
        // inserted above are gone.
        helper.onUpgrade(db, FenronorDB.DB_VERSION, FenronorDB.DB_VERSION + 1);
        for (String table : new String[] {"REGIONS", "SECTIONS", "POIS"}) {
            assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table));
        }
        helper.close();
    }

    @Test
    public void splashOpensMainOnceTheTourWasSeen() {
        // Clicking the tour's start button sets this flag to true, so setting it here makes the
        // splash skip the tour.
        PreferencesManager.getsInstance(app).setFirstStartup(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), awaitNextActivity().getComponent().getClassName());
    }

    @Test
    public void splashWithoutNetworkSaysSoAndGoesOn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The error callback is called directly with Volley's NoConnectionError; the splash then
        // shows a toast, opens the tour and finishes.
        splash.poiTaskEndProgress(new NoConnectionError());
        assertEquals(app.getString(R.string.check_your_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(TourActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tourShowsFivePagesAndStartOpensMain() {
        TourActivity tour = Robolectric.buildActivity(TourActivity.class).setup().get();
        ViewPager pager = tour.findViewById(R.id.tourPager);
        assertEquals(5, pager.getAdapter().getCount());
        // The indicator holds one child per pager page.
        assertEquals(5, ((CircleIndicator) tour.findViewById(R.id.tourCircleViewPagerIndicator)).getChildCount());

        tour.findViewById(R.id.tourStartApp).performClick();
        assertTrue(PreferencesManager.getsInstance(app).getFirstStartup());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tour.isFinishing());
    }
}
