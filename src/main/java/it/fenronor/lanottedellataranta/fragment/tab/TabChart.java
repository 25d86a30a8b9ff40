/*
 * Builds the chart screen: a pager with three child fragments (prizes, results, ranking), one tab
 * each. For a verified user only, it also asks ConcorsoManager to score the contest each time the
 * view is created. setupViewPager fills the adapter that onCreateView hands to the TabLayout, and
 * then each tab is given the adapter's own tab view.
 */
package it.fenronor.lanottedellataranta.fragment.tab;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.adapter.TabsViewPagerAdapter;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabClassifica;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabPremi;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabRisultati;
import it.fenronor.lanottedellataranta.manager.ConcorsoManager;
import it.fenronor.lanottedellataranta.manager.UserManager;

public class TabChart extends Fragment {

    /**
     * These positions follow the order of the addFrag calls in setupViewPager, so reordering those
     * calls changes which page each constant refers to.
     */
    private static final int TAB_PREMI_POSITION = 0;
    private static final int TAB_RISULTATI_POSITION = 1;
    private static final int TAB_CLASSIFICA_POSITION = 2;

    TabsViewPagerAdapter chartAdapter;
    ViewPager chartPager;
    TabLayout chartTabs;

    private SubTabPremi mSubTabPremi;
    private SubTabRisultati mSubTabRisultati;
    private SubTabClassifica mSubTabClassifica;

    public TabChart() {
        // Costruttore vuoto richiesto dall'infrastruttura di gestione dei fragment
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.tab_chart, container, false);

        if(UserManager.isUserVerified()) {
            // A ConcorsoManager is constructed before getInstance() is asked for the one that runs
            // scoreConcorso; neither step happens for an unverified user.
            new ConcorsoManager();
            ConcorsoManager.getInstance().scoreConcorso();
        }

        chartPager = v.findViewById(R.id.chartPager);
        // The adapter has to be on the pager before setupWithViewPager, so that the TabLayout can
        // build one tab per page from it.
        setupViewPager(chartPager);
        chartTabs = v.findViewById(R.id.chartTabs);
        chartTabs.setupWithViewPager(chartPager);
        // This runs after setupWithViewPager because the tabs it walks exist only once the layout
        // has read the adapter; tab i gets getTabView(i) in place of its default title.
        for( int i = 0; i < chartTabs.getTabCount(); i++) {
            TabLayout.Tab tab = chartTabs.getTabAt(i);
            tab.setCustomView(chartAdapter.getTabView(i));
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setupViewPager(ViewPager viewPager) {

        // New sub-tab instances are made every time the view is created, so each new view gets a
        // fresh set.
        mSubTabPremi = new SubTabPremi();
        mSubTabRisultati = new SubTabRisultati();
        mSubTabClassifica = new SubTabClassifica();

        // The child fragment manager ties the sub-tabs' lifecycle to this fragment rather than to
        // the activity.
        chartAdapter = new TabsViewPagerAdapter(getChildFragmentManager(), getActivity());
        chartAdapter.addFrag(mSubTabPremi, getResources().getString(R.string.tab_premi));
        chartAdapter.addFrag(mSubTabRisultati, getResources().getString(R.string.tab_risultati));
        chartAdapter.addFrag(mSubTabClassifica, getResources().getString(R.string.tab_classifica));

        viewPager.setAdapter(chartAdapter);
    }

    private void handlerViewPager(){
        chartPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position){
                    case TAB_PREMI_POSITION:
                    case TAB_RISULTATI_POSITION:
                    case TAB_CLASSIFICA_POSITION:
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
