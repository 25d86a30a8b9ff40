/*
 * Lists the festival points of interest stored in the local database. In onCreate it opens a
 * PoiDao, selects the points in the festival category and closes the DAO. It then sorts the points
 * by getFruibilityIt and hands them to a PopulateListFestivalAdapter in a vertical RecyclerView.
 * The toolbar's up arrow closes the screen.
 */
package it.fenronor.lanottedellataranta.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import it.fenronor.lanottedellataranta.LocationBasedAR;
import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.adapter.PopulateListFestivalAdapter;
import it.fenronor.lanottedellataranta.content.dao.PoiDao;
import it.fenronor.lanottedellataranta.model.Poi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FestivalList extends AppCompatActivity{

    private List<Poi> mPoi = new ArrayList<>();
    PoiDao poiDao;
    String[] listCategory;
    RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_tappe);
        final Toolbar mToolbar = findViewById(R.id.activityLista_Home_Toolbar);
         recyclerView = findViewById(R.id.listaTappe);

        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        poiDao = new PoiDao(this);
        poiDao.open();

        // The query takes an array of categories; here the array holds only the festival one.
        listCategory = new String[] {LocationBasedAR.CATEGORY_FESTIVAL};
        mPoi = poiDao.selectPoiOnCategories(listCategory);
        // The DAO is closed as soon as its one query is done, because the list is all the screen
        // needs from it.
        poiDao.close();

        Collections.sort(mPoi, new Comparator<Poi>() {
            @Override
            public int compare(Poi lhs, Poi rhs) {
                // Sorts in ascending compareTo order of the getFruibilityIt values.
                return lhs.getFruibilityIt().compareTo(rhs.getFruibilityIt());
            }
        });



        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        layoutManager.scrollToPosition(0);

        recyclerView.setLayoutManager(layoutManager);

        PopulateListFestivalAdapter aItems = new PopulateListFestivalAdapter(mPoi, this);

        //Set the Adapter for the festival list
        recyclerView.setAdapter(aItems);

    }
}
