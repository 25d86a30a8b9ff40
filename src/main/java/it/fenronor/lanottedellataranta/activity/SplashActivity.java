/*
 * Startup screen: it fills the local database with points of interest, asks the server for newer
 * data and then moves to the next screen. onCreate opens the region and POI DAOs and starts two
 * background tasks: one extracts the assets, the other loads POIs. LoadAllPois seeds an empty
 * database from a bundled JSON file, records its version and then starts PoiManager with the
 * stored version, naming this activity as its delegate. The server answer arrives in poiTaskResult
 * or poiTaskEndProgress; each one calls goAhead, which opens the main screen or the tour and
 * finishes. The DAOs stay open until onDestroy.
 */
package it.fenronor.lanottedellataranta.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.metaio.sdk.MetaioDebug;
import com.metaio.tools.io.AssetsManager;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.content.dao.PoiDao;
import it.fenronor.lanottedellataranta.content.dao.RegionDao;
import it.fenronor.lanottedellataranta.delegate.PoiDelegate;
import it.fenronor.lanottedellataranta.manager.PoiManager;
import it.fenronor.lanottedellataranta.manager.PreferencesManager;
import it.fenronor.lanottedellataranta.model.PoiWrapper;
import it.fenronor.lanottedellataranta.util.Utils;

import java.io.IOException;

/**
 * L'activity di splash.
 * 
 */
@SuppressWarnings("ConstantConditions")
public class SplashActivity extends Activity implements PoiDelegate {

    private static final String TAG_LOG = SplashActivity.class.getName();

    private PoiDao poiDAO;

    private RegionDao regionDao;

    /**
     * Written from the background task; it holds the parsed bundled data only when the database
     * was empty.
     */
    private PoiWrapper localPoiWrapper;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Log.d(TAG_LOG, "ACTIVITY_SPLASH -> ON_CREATE");
        regionDao = new RegionDao(this);
        regionDao.open();
        poiDAO = new PoiDao(this);
        poiDAO.open();
        // The activity is passed as params[0] so the task has a Context for reading the raw
        // resource and the preferences.
        new LoadAllPois().execute(this);
        // Runs alongside LoadAllPois; its outcome is only logged and has no bearing on when
        // goAhead runs.
        new AssetsExtracter().execute();
    }

    @Override
    protected void onDestroy() {
        poiDAO.close();
        regionDao.close();
        super.onDestroy();
    }

    private void goAhead() {
        // The flag is set to true by TourActivity's start button, so the tour is shown only until
        // the user has gone through it once.
        if (PreferencesManager.getsInstance(this).getFirstStartup()) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, TourActivity.class));
        }
        finish();
    }

    @Override
    public void poiTaskStartProgress() {
    }

    @Override
    public void poiTaskEndProgress(VolleyError error) {
        // Only a NoConnectionError shows a toast; any other error, or none, continues straight to
        // the next screen.
        if(error!=null) {
            if (error instanceof NoConnectionError) { // errore rete
                Toast.makeText(this, getResources().getString(R.string.check_your_connection), Toast.LENGTH_SHORT).show();
            }
        }

        goAhead();
    }

    @Override
    public void poiTaskResult(PoiWrapper listPoiWrapper) {
        Log.d(MainActivity.class.getName(),
                "Versione poi dopo RESULTMANAGER: " + listPoiWrapper.getVersion());
        // The server's version is stored first, so the next launch sends it to PoiManager.
        PreferencesManager.getsInstance(this).setVersion(String.valueOf(listPoiWrapper.getVersion()));
        Log.d("SplashActivity", "numero di poi: " + listPoiWrapper.getPois().size());
        // Empty lists are skipped, so a response with no POIs or regions leaves the local rows as
        // they are.
        if(listPoiWrapper.getPois().size() >0)
            poiDAO.updatePoiwithMmobject(listPoiWrapper.getPois());
        if (listPoiWrapper.getRegions().size() >0)
            regionDao.updateListRegion(listPoiWrapper.getRegions());
        goAhead();
    }

    /**
     * Extracts the assets in the background.
     */
    private class AssetsExtracter extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Passing false is the library's overwrite argument; an IOException makes the task
                // report false.
                AssetsManager.extractAllAssets(getApplicationContext(), false);
            } catch (IOException e) {
                MetaioDebug.printStackTrace(Log.ERROR, e);
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result)
                MetaioDebug.log(Log.VERBOSE, "OK");
            else
                MetaioDebug.log(Log.ERROR, "Error extracting assets, closing the application...");
        }

    }

    private class LoadAllPois extends AsyncTask<Activity, Void, Void> {

        @Override
        protected Void doInBackground(Activity... params) {
            // Seeding from the bundled file happens only when the POI table is empty; otherwise
            // the task goes straight to the server request.
            if (poiDAO.getPois().size() <= 0) {
                String json = Utils.readTextFile(params[0], R.raw.poifolkture);
                Gson gson = new Gson();
                localPoiWrapper = gson.fromJson(json, PoiWrapper.class);

                Log.d(TAG_LOG,
                        "Versione poi per il JSON LOCALE:"
                                + localPoiWrapper.getVersion());
                int numberPoiJson = localPoiWrapper.getPois().size();
                //inserisco le regioni nel database solo by prima volta.
                if (regionDao.getRegion().size() <= 0) {
                    regionDao.insertListRegion(localPoiWrapper.getRegions());
                } else {
                    //update della regioni
                    regionDao.updateListRegion(localPoiWrapper.getRegions());
                }

                poiDAO.insertPOIwithMmobject(localPoiWrapper.getPois());
                int numberPoiDB = poiDAO.getPois().size();
                // The version is saved only if the database holds at least as many POIs as the
                // file. For example, 120 in the JSON but 118 stored leaves the previous version,
                // so the server is not told the local data is current.
                if (numberPoiDB >= numberPoiJson) {

                    PreferencesManager.getsInstance(params[0]).setVersion(
                            String.valueOf(localPoiWrapper.getVersion()));

                }
            }
            Log.d(TAG_LOG,
                    "Versione poi per il POIMANAGER:"
                            + PreferencesManager.getsInstance(params[0]).getVersion());
            // The manager gets whatever version is stored now, bundled or from an earlier
            // download, and reports back to this activity through PoiDelegate.
            PoiManager mPoiManager = new PoiManager(PreferencesManager.getsInstance(params[0]).getVersion(), SplashActivity.this);
            mPoiManager.downloadPoi();
            return null;
        }

    }

}
