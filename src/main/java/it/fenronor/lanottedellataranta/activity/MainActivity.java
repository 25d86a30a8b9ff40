/*
 * Hosts five tab fragments in a non-swipeable ViewPager linked to a TabLayout with custom tab
 * views, and checks the location sensors once at creation. The position constants, the order of
 * the addFrag calls and the order of the transition colors must agree, because the page listener
 * indexes the colors by page position and onPageSelected and onBackPressed compare against the
 * constants. While a page scrolls, the tab bar's background blends between neighbouring page
 * colors. Entering the gaming tab as a verified user refreshes the gaming balance, and Back
 * returns to the places tab first, then exits only on a second press within two seconds.
 */
package it.fenronor.lanottedellataranta.activity;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.adapter.MainTabsViewPagerAdapter;
import it.fenronor.lanottedellataranta.fragment.tab.TabChart;
import it.fenronor.lanottedellataranta.fragment.tab.TabGaming;
import it.fenronor.lanottedellataranta.fragment.tab.TabPlaces;
import it.fenronor.lanottedellataranta.fragment.tab.TabSettings;
import it.fenronor.lanottedellataranta.fragment.tab.TabSocial;
import it.fenronor.lanottedellataranta.manager.FusedLocationManagerSingleton;
import it.fenronor.lanottedellataranta.manager.GamingManagerSingleton;
import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.util.widget.ViewPagerNotSwipeable;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {


    MainTabsViewPagerAdapter adapter;
    ViewPagerNotSwipeable pager;
    TabLayout tabs;
    /**
     * One color per page, in page order; five entries match the five tabs.
     */
    ArrayList<Integer> mTabsTransitionsColors = new ArrayList<>();
    ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    private static final int TAB_PLACES_POSITION = 0;
    private static final int TAB_SOCIAL_POSITION = 1;
    private static final int TAB_GAMING_POSITION = 2;
    private static final int TAB_CHART_POSITION = 3;
    private static final int TAB_SETTING_POSITION = 4;

    /**
     * True only during the 2000 ms after a first back press on the places tab.
     */
    private boolean doubleTapGesture = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Colors of the viewpager. Put it in resources or shared pref for save it
        mTabsTransitionsColors.add(getResources().getColor(R.color.orange));
        mTabsTransitionsColors.add(getResources().getColor(R.color.blue));
        mTabsTransitionsColors.add(getResources().getColor(R.color.red));
        mTabsTransitionsColors.add(getResources().getColor(R.color.purple));
        mTabsTransitionsColors.add(getResources().getColor(R.color.bluesetting));

        //Setting the view pager
        pager = findViewById(R.id.mainPager);
        // Must run before the tab loop and the listener below, because it creates the adapter they
        // both read.
        setupViewPager(pager);

        /*
        Setting the tabs and view pager listener for changing the tab color
         */
        tabs = findViewById(R.id.mainTabs);
        tabs.setupWithViewPager(pager);

        //Setting the custom tabs view
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            // The tab count comes from the adapter once setupWithViewPager runs, so i goes from 0
            // to 4.
            tab.setCustomView(adapter.getTabView(i));
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //fading colors for swipe
                if (position < (adapter.getCount() - 1) && position < (mTabsTransitionsColors.size() - 1)) {
                    // Example: position 1 with offset 0.25 gives a color a quarter of the way from
                    // the color at index 1 toward the one at index 2.
                    tabs.setBackgroundColor((Integer) argbEvaluator.evaluate(positionOffset, mTabsTransitionsColors.get(position), mTabsTransitionsColors.get(position + 1)));
                } else {
                    //if position is the last or greater then size it put the last background
                    tabs.setBackgroundColor(mTabsTransitionsColors.get(mTabsTransitionsColors.size() - 1));
                }

            }

            @Override
            public void onPageSelected(int position) {
                // The refresh happens only when the gaming tab becomes the selected page, and only
                // for a verified user.
                if(UserManager.isUserVerified() && position == TAB_GAMING_POSITION ) {
                    GamingManagerSingleton.getInstance().refreshGamingBalance();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        FusedLocationManagerSingleton.getInstance().checkForTheLocationSensors(this);

    }


    private void setupViewPager(ViewPager viewPager) {
        adapter = new MainTabsViewPagerAdapter(getSupportFragmentManager(), this);
        adapter.addFrag(new TabPlaces(), R.drawable.icon_tab1);
        adapter.addFrag(new TabSocial(), R.drawable.icon_tab2);
        adapter.addFrag(new TabGaming(), R.drawable.icon_tab3);
        adapter.addFrag(new TabChart(), R.drawable.icon_tab4);
        adapter.addFrag(new TabSettings(), R.drawable.icon_tab5);
        viewPager.setAdapter(adapter);
        // A limit of 4 with five pages keeps every tab's fragment alive, so switching tabs never
        // recreates them.
        viewPager.setOffscreenPageLimit(4);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass; this activity adds no handling of its own.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (pager.getCurrentItem() != TAB_PLACES_POSITION) {
            // Because the tabs are linked to the pager, selecting the tab also moves the pager to
            // page 0.
            tabs.getTabAt(TAB_PLACES_POSITION).select();
        } else {
            if (doubleTapGesture) {
                super.onBackPressed();
            } else {
                doubleTapGesture = true;
                Toast.makeText(this, getResources().getString(R.string.back_to_exit), Toast.LENGTH_SHORT).show();
                // The Handler posts to the thread running onBackPressed, the main thread, and
                // clears the flag after 2000 ms; a second press before then reaches
                // super.onBackPressed and closes the activity.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleTapGesture = false;
                    }
                }, 2000);
            }
        }
    }


}
