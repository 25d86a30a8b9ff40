/*
 * Turns a decision-tree result into a list of points of interest with heading rows. onCreate reads
 * the DSSresponse extra and loads the suggested points by id. It sets each point's distance in
 * metres from the location stored in preferences, sorts nearest first and puts a heading naming
 * the nearest point's place on top; when there are no points, a single "no result" heading takes
 * its place. If the response also holds points for another city, a heading for that city and those
 * points, sorted the same way, are appended. When the result is not a guide, a menu lets the user
 * save the first list as a tour, and leaving an unsaved result asks for confirmation.
 */
package it.fenronor.lanottedellataranta.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.adapter.PopulateListGuidaTerritorioAdapter;
import it.fenronor.lanottedellataranta.content.dao.PoiDao;
import it.fenronor.lanottedellataranta.manager.ConcorsoManager;
import it.fenronor.lanottedellataranta.manager.DSSManager;
import it.fenronor.lanottedellataranta.manager.PreferencesManager;
import it.fenronor.lanottedellataranta.model.DSSTour;
import it.fenronor.lanottedellataranta.model.DSSresponse;
import it.fenronor.lanottedellataranta.model.Poi;
import it.fenronor.lanottedellataranta.util.LocationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Activity che mostra in lista il risultato della Guida, proveniente dall'albero di decisione
 * (DSS)
 */

public class GuidaTerritorioActivity extends AppCompatActivity{

    /**
     * The rows given to the adapter: heading rows that carry only a title, mixed with real points.
     */
    protected List<Poi> mPoi = new ArrayList<>();
    /**
     * Points for the suggested other city, merged into mPoi after their heading.
     */
    protected List<Poi> mPoi2 = new ArrayList<>();
    PoiDao poiDao;
    String[] listCategory;
    String altraCitta;
    RecyclerView recyclerView;
    DSSresponse dssResponse;
    /**
     * Ids of the first list; a saved tour stores these, not the other city's ids.
     */
    List<Integer> listaPoi = new ArrayList<>();
    List<Integer> altriPoi = new ArrayList<>();
    boolean isGuide;

    //differenziazione per generare i due diversi tipi di intent da visualizzare dall'adapter
    private boolean mItemActivity = false;

    /**
     * True only when the first list has points and their distances were computed; the adapter
     * receives it.
     */
    public boolean gpsActiveforList = false;
    // boolean var per il salvataggio del Tour
    private boolean isSave = false;



    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guida_territorio);

        Toolbar mToolbar = findViewById(R.id.activityGuida_Territorio_Toolbar);

        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow goes through onBackPressed, so it also asks for confirmation before
                // leaving an unsaved result.
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.listaPoiGuida);

        poiDao = new PoiDao(this);
        poiDao.open();

        dssResponse = (DSSresponse) getIntent().getSerializableExtra("dssResponse");

        isGuide = dssResponse.isGuida();


        listaPoi = dssResponse.getPois();



        if(listaPoi.size()!=0) {
            mPoi = poiDao.selectPoiOnId(listaPoi);
            gpsActiveforList = true;

            for (final Poi dataPoi : mPoi) {

                // The distance is measured from the last position saved in preferences, not from a
                // new GPS reading.
                double position = LocationUtils.formatDistanceInMetersBetween(new LatLng(dataPoi.getLat(), dataPoi.getLng()),
                        new LatLng(PreferencesManager.getsInstance(this).getLatitude(), PreferencesManager.getsInstance(this).getLongitude()));


                dataPoi.setDistance(position);
            }
            // Nearest first, by the distance in metres.
            Collections.sort(mPoi, new Comparator<Poi>() {
                @Override
                public int compare(Poi lhs, Poi rhs) {
                    return Double.valueOf(lhs.getDistance()).compareTo(Double.valueOf(rhs.getDistance()));
                }
            });

            // After sorting, index 0 is the nearest point, so the heading names its place and is
            // inserted above it: points 300 m and 1200 m away end up as heading, 300 m, 1200 m.
            Poi titlePoi = new Poi().withTitle(getString(R.string.label_prima_guida) + mPoi.get(0).getPlace());

            mPoi.add(0,titlePoi);
        }
            else {
                // With no points, the list starts with this one heading and gpsActiveforList stays
                // false.
                Poi titlePoi = new Poi().withTitle(getString(R.string.label_prima_guida_not_result)+dssResponse.getStringPaese());

                mPoi.add(titlePoi);
            }




         altriPoi = dssResponse.getPoistwin();
         if(altriPoi.size()!=0){
             // The other-city heading is added before its points are loaded and appended, so it
             // sits right above them.
             altraCitta = dssResponse.getSuggestedCity();
             Poi PoiAltraCitta = new Poi().withTitle(getString(R.string.label_seconda_guida) + altraCitta);
             mPoi.add(PoiAltraCitta);
             mPoi2 = poiDao.selectPoiOnId(altriPoi);



                 for (final Poi dataPoi : mPoi2) {

                     double position = LocationUtils.formatDistanceInMetersBetween(new LatLng(dataPoi.getLat(), dataPoi.getLng()),
                             new LatLng(PreferencesManager.getsInstance(this).getLatitude(), PreferencesManager.getsInstance(this).getLongitude()));


                     dataPoi.setDistance(position);
                 }

             Collections.sort(mPoi2 , new Comparator<Poi>() {
                 @Override
                 public int compare(Poi lhs, Poi rhs) {
                     return Double.valueOf(lhs.getDistance()).compareTo(Double.valueOf(rhs.getDistance()));
                 }
             });

             mPoi.addAll(mPoi2);

         }
        // Closed only after both id queries, which share this DAO.
        poiDao.close();


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        layoutManager.scrollToPosition(0);

        recyclerView.setLayoutManager(layoutManager);

        PopulateListGuidaTerritorioAdapter aItems = new PopulateListGuidaTerritorioAdapter( mItemActivity,gpsActiveforList, mPoi, this);

        //Set the Adapter for the guide list
        recyclerView.setAdapter(aItems);


    }

    // Creo il menu e lo espando (solo se il risultato non è una guida)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // A guide result gets no menu, so it can never be saved, and going back always asks for
        // confirmation.
        if (!isGuide) {
            getMenuInflater().inflate(R.menu.menu_guida, menu);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mItemActivity = false;
    }

    // Gestione delle voci del menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            //implementation of saving the tour
            case R.id.actionSaveTour:
                DSSTour tour = new DSSTour();
                // The tour is named with getStringPaeseData from the response and stores the ids
                // in listaPoi.
                tour.setTourName(dssResponse.getStringPaeseData());
                tour.setPoiid(listaPoi);
                DSSManager.getInstance().insertTour(tour);
                ConcorsoManager.notifyFirstTour();

                // Disabling the item stops the same tour from being saved twice; isSave then lets
                // back leave without the dialog.
                item.setEnabled(false);
                isSave = true;
                // isSave is true here, which marks the menu item as handled.
                return isSave;
        }
        return super.onOptionsItemSelected(item);
    }

    // Implement backpressed in case of saving tour
    @Override
    public void onBackPressed() {
        // Choosing no just closes the dialog and keeps the screen; yes calls the superclass back
        // handling to leave.
        if (!isSave) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.alert_dialog_backpressed_title))
                    .setMessage(getString(R.string.alert_dialog_back_pressed_message))
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            GuidaTerritorioActivity.super.onBackPressed();
                        }
                    })
                    .create()
                    .show();
        } else super.onBackPressed();
    }
}
