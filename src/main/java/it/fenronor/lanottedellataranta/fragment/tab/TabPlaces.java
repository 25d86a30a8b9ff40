/*
 * Serves points of interest to three sub-tabs (map, list, AR). It loads them from PoiDao, filters
 * them by category or by full-text search, and orders them by distance or by place name. The DAO
 * is opened in onCreateView and closed in onDestroyView, so every method that queries it needs a
 * live view. A category change reloads mListPoi and pushes a refresh into the map and list
 * children, while search results go to the separate poisSearchList. The sub-tabs call back into
 * getPoisList, getListCategory and the other public methods.
 */
package it.fenronor.lanottedellataranta.fragment.tab;

import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;

import it.fenronor.lanottedellataranta.LocationBasedAR;
import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.adapter.TabsViewPagerAdapter;
import it.fenronor.lanottedellataranta.content.dao.PoiDao;
import it.fenronor.lanottedellataranta.delegate.PoiCategoryDelegate;
import it.fenronor.lanottedellataranta.delegate.PoiSearchDelegate;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabAR;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabMaps;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabsList;
import it.fenronor.lanottedellataranta.manager.FusedLocationManagerSingleton;
import it.fenronor.lanottedellataranta.manager.PreferencesManager;
import it.fenronor.lanottedellataranta.model.Poi;
import it.fenronor.lanottedellataranta.util.LocationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TabPlaces extends Fragment implements PoiCategoryDelegate, PoiSearchDelegate {

    FragmentManager fragmentManager;
    TabsViewPagerAdapter mAdapter;
    PoiDao poiDao;
    ViewPager mPager;
    TabLayout mTabs;
    boolean isGPSEnabled = false;
    /**
     * Set to true by orderByDistance and to false by orderByPlace, so it records how mListPoi is
     * currently ordered.
     */
    public boolean gpsActiveforList;
    /**
     * Replaced by the category filters and sorted in place by the order methods; callers of
     * getPoisList receive this same list object.
     */
    private List<Poi> mListPoi = new ArrayList<>();
    private List<Poi> poisSearchList = new ArrayList<>();
    /**
     * The default filter is seven category ids as strings. It stays until onPoiCategoryList
     * receives a non-empty list and is applied again when a search is cleared.
     */
    String[] mListCategory = {String.valueOf(5),
            String.valueOf(1),
            String.valueOf(2),
            String.valueOf(6),
            String.valueOf(3),
            String.valueOf(4),
            String.valueOf(7)
    };

    public TabPlaces() {
        // Costruttore vuoto richiesto dall'infrastruttura di gestione dei fragment
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tab_places, container, false);

        poiDao = new PoiDao(getActivity());
        // Opened here and closed in onDestroyView, so the query methods below work only while the
        // view exists.
        poiDao.open();
        mListPoi = poiDao.getPois();

        mPager = v.findViewById(R.id.placesPager);
        setupViewPager(mPager);

        mTabs = v.findViewById(R.id.placesTabs);
        mTabs.setupWithViewPager(mPager);
        for( int i = 0; i < mTabs.getTabCount(); i++) {
            TabLayout.Tab tab = mTabs.getTabAt(i);
            tab.setCustomView(mAdapter.getTabView(i));
        }
        // With three pages, a limit of 2 keeps all of them alive, so the map and list fragments
        // that onPoiCategoryList looks up stay created.
        mPager.setOffscreenPageLimit(2);

        // Stored so that onPoiCategoryList can reach the child fragments.
        fragmentManager = getChildFragmentManager();
        return v;
    }
    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    public void onPause() {
        super.onPause();

    }
    @Override
    public void onDestroyView() {
        poiDao.close();
        super.onDestroyView();
    }
    private void setupViewPager(ViewPager viewPager) {
        mAdapter = new TabsViewPagerAdapter(getChildFragmentManager(), getActivity());
        mAdapter.addFrag(new SubTabMaps(), getResources().getString(R.string.tab_mappa));
        mAdapter.addFrag(new SubTabsList(), getResources().getString(R.string.tab_intorno_a_me));
        mAdapter.addFrag(new SubTabAR(), getResources().getString(R.string.tab_radar));

        viewPager.setAdapter(mAdapter);
    }

    @Override
    public void onPoiCategoryList(String[] listCategory) {
        if (listCategory.length > 0){

            mListCategory= listCategory;

            mListPoi = poiDao.selectPoiOnCategories(listCategory);

            SubTabsList listFragment = ((SubTabsList) fragmentManager.getFragments().get(1));
            if(listFragment!= null){
                listFragment.populateList();
            }
            SubTabMaps mapFragment = ((SubTabMaps) fragmentManager.getFragments().get(0));
            if (mapFragment != null){
                mapFragment.markerState = -1;
                mapFragment.populateMap();
            }

        }else{

            mListPoi = poiDao.getPois();
        }
    }

    /**
     * With a last known fix, each POI gets its distance to that fix and the list is sorted nearest
     * first; for example, 1200 m and 300 m end up as 300 then 1200. With no fix, the list is
     * sorted by place name. Either way the shared list is returned, sorted in place.
     */
    public List<Poi> getPoisList(){
        Location lastLocation = FusedLocationManagerSingleton.getInstance().getLastLocation();

        if (lastLocation != null){
            for (Poi dataPoi : mListPoi){
                dataPoi.setDistance(LocationUtils.formatDistanceInMetersBetween(
                        new LatLng(dataPoi.getLat(), dataPoi.getLng()),
                        new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())));
            }
            orderByDistance();

        } else {
            orderByPlace();
        }
        return mListPoi;
    }

    public String[] getListCategory(){

        return mListCategory;
    }

    @Override
    public void onPoiSearchList(String query) {
        if (query != null && poiDao != null){

            poisSearchList = poiDao.queryFulltextTerms(query);
            populateChildFragmentsWithPois();

        }else{
            onPoiCategoryList(mListCategory);
        }
    }

    /**
     * Distances here are measured from the latitude and longitude stored in PreferencesManager,
     * not from the live fix that getPoisList uses; results are sorted nearest first and the shared
     * search list is returned.
     */
    public List<Poi>populateChildFragmentsWithPois(){


        for (Poi dataPoi : poisSearchList){
            dataPoi.setDistance(LocationUtils.formatDistanceInMetersBetween(
                    new LatLng(dataPoi.getLat(), dataPoi.getLng()),
                    new LatLng(PreferencesManager.getsInstance(getActivity()).getLatitude(),
                            PreferencesManager.getsInstance(getActivity()).getLongitude())));
        }

        Collections.sort(poisSearchList, new Comparator<Poi>() {
            @Override
            public int compare(Poi lhs, Poi rhs) {
                return Double.valueOf(lhs.getDistance()).compareTo(Double.valueOf(rhs.getDistance()));
            }
        });

        return poisSearchList;
    }

    /**
     * Returns null for a null query; otherwise returns the DAO's suggestion cursor.
     */
    public Cursor onPoiSuggestions(String query) {
        Cursor cursor = null;
        if (query != null){
            cursor = poiDao.suggetionsFulltextTerms(query);
        }
        return cursor;
    }

    /**
     * Queries the festival category directly and leaves mListPoi and mListCategory unchanged.
     */
    public List<Poi>festivalList(){
        String[] listCategory = {
                LocationBasedAR.CATEGORY_FESTIVAL};

        return poiDao.selectPoiOnCategories(listCategory);
    }

    public void orderByDistance(){

        gpsActiveforList = true;
        Collections.sort(mListPoi, new Comparator<Poi>() {
            @Override
            public int compare(Poi lhs, Poi rhs) {
                return Double.valueOf(lhs.getDistance()).compareTo(Double.valueOf(rhs.getDistance()));
            }
        });
    }

    public void orderByPlace(){

        gpsActiveforList = false;
        Collections.sort(mListPoi, new Comparator<Poi>() {
            @Override
            public int compare(Poi lhs, Poi rhs) {
                return lhs.getPlace().compareTo(rhs.getPlace());
            }
        });
    }

    /**
     * Sorts by the distances already stored on each POI, without recomputing them or touching
     * gpsActiveforList; Collections.sort is stable, so POIs with equal distances keep their order.
     */
    public List<Poi> orderListForMetaio(){

        Collections.sort(mListPoi, new Comparator<Poi>() {
            @Override
            public int compare(Poi lhs, Poi rhs) {
                return Double.valueOf(lhs.getDistance()).compareTo(Double.valueOf(rhs.getDistance()));
            }
        });
        return mListPoi;
    }

    /**
     * Depends on onCreateView having set mTabs; selects the map page.
     */
    public void selectFirstTab(){
        mTabs.getTabAt(0).select();
    }
}
