/*
 * Hosts the gaming screen: a pager with three sub-tabs (pizzica, pizzicati, connections), whose
 * tabs have tagged custom views that can show a numeric badge. Two local broadcasts,
 * "lbmBalanceNull" and "lbmLogout", make the second and third sub-tabs redraw; the receivers are
 * active only between onStart and onStop. Selecting the second or third page also asks that page
 * to refresh. The order in onCreateView matters: the adapter is filled, then the tabs are bound,
 * then the tagged tab views are installed, and only after that can setTabNotification find a
 * badge.
 */
package it.fenronor.lanottedellataranta.fragment.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.adapter.TabsViewPagerAdapter;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabConnessioni;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabPizzica;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabPizzicati;

public class TabGaming extends Fragment {

    TabsViewPagerAdapter gamingAdapter;
    ViewPager gamingPager;
    TabLayout gamingTabs;

    /**
     * Cleared to false each time the view is created.
     */
    private boolean mTrashNotifications;
    /**
     * Both receivers go through refreshChildsViews. This one prints any failure; the logout
     * receiver drops failures silently.
     */
    private BroadcastReceiver mGamingBalanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                refreshChildsViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                refreshChildsViews();
            } catch (Exception e) {
                //No action is needed
            }
        }
    };

    private SubTabPizzica mSubTabPizzica;
    private SubTabPizzicati mSubTabPizzicati;
    private SubTabConnessioni mSubTabConnessioni;

    /**
     * Each tag marks one tab's custom view so that setTabNotification can find it with
     * findViewWithTag.
     */
    private static final String TAB_PIZZICA_VIEW = "tabPizzicaView";
    private static final String TAB_PIZZICATI_VIEW = "tabPizzicatiView";
    private static final String TAB_CONNESSIONI_VIEW = "tabConnessioniView";

    /**
     * Public so that callers of setTabNotification can name a tab; the values match the order of
     * the addFrag calls.
     */
    public static final int TAB_PIZZICA_POSITION = 0;
    public static final int TAB_PIZZICATI_POSITION = 1;
    public static final int TAB_CONNESSIONI_POSITION = 2;

    public TabGaming() {
        // Costruttore vuoto richiesto dall'infrastruttura di gestione dei fragment
    }

    /**
     * Re-reads the second and third pages from the adapter and calls their onResume directly to
     * force a redraw; the first page is not touched. The casts depend on positions 1 and 2 holding
     * these types, and any failure goes back to the calling receiver.
     */
    private void refreshChildsViews() throws Exception {

        mSubTabPizzicati = (SubTabPizzicati) gamingAdapter.getFrag(TAB_PIZZICATI_POSITION);
        if (mSubTabPizzicati != null)
            mSubTabPizzicati.onResume();

        mSubTabConnessioni = (SubTabConnessioni) gamingAdapter.getFrag(TAB_CONNESSIONI_POSITION);
        if (mSubTabConnessioni != null)
            mSubTabConnessioni.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_gaming, container, false);

        gamingPager = v.findViewById(R.id.gamingPager);
        // This must run before setupWithViewPager, which builds its tabs from the adapter.
        setupViewPager(gamingPager);

        gamingTabs = v.findViewById(R.id.gamingTabs);
        gamingTabs.setupWithViewPager(gamingPager);

        // With three pages, a limit of 2 keeps every page alive whichever one is selected, so the
        // fragments fetched by position stay created.
        gamingPager.setOffscreenPageLimit(2);
        initTabsViews();
        handlerViewPager();

        mTrashNotifications = false;

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Receivers are added on every start and removed in onStop, so broadcasts reach this
        // fragment only while it is started.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mGamingBalanceReceiver, new IntentFilter("lbmBalanceNull"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLogoutReceiver, new IntentFilter("lbmLogout"));
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mGamingBalanceReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLogoutReceiver);

    }

    private void initTabsViews() {

        // Tab i gets a custom view tagged by selectTagForCurrentPosition(i); for example, i = 1
        // gets "tabPizzicatiView", the tag that setTabNotification later searches for.
        for (int i = 0; i < gamingTabs.getTabCount(); i++) {
            TabLayout.Tab tab = gamingTabs.getTabAt(i);
            String tag = selectTagForCurrentPosition(i);
            tab.setCustomView(gamingAdapter.getTabViewWithTag(i, tag));
        }

    } //Init tab views

    /**
     * Sets the count badge in a tab's subTabNotification text view, and does nothing while
     * gamingTabs is still null, that is, before onCreateView. For example, (1, 3) shows "3" on the
     * second tab, while (1, 0) or a negative count hides the badge and clears its text.
     */
    public void setTabNotification(int position, int notification) {

        if (gamingTabs != null) {

            String tag = selectTagForCurrentPosition(position);
            // The lookup depends on initTabsViews having already installed the tagged views.
            TextView notificationTextView = gamingTabs.findViewWithTag(tag).findViewById(R.id.subTabNotification);

            if(notification > 0) {
                notificationTextView.setVisibility(View.VISIBLE);
                notificationTextView.setText(String.valueOf(notification));
            } else {
                notificationTextView.setVisibility(View.GONE);
                notificationTextView.setText("");
            }
        }
    } //tab Notification

    /**
     * Maps positions 0, 1 and 2 to their tags; any other position returns null.
     */
    private String selectTagForCurrentPosition(int position) {

        String tag = null;

        switch (position) {
            case TAB_PIZZICA_POSITION:
                tag = TAB_PIZZICA_VIEW;
                break;
            case TAB_PIZZICATI_POSITION:
                tag = TAB_PIZZICATI_VIEW;
                break;
            case TAB_CONNESSIONI_POSITION:
                tag = TAB_CONNESSIONI_VIEW;
                break;
        }
        return tag;

    } //Select tag for current position

    private void setupViewPager(ViewPager viewPager) {

        // Uses the child fragment manager, so the sub-tabs live and die with this fragment's view.
        gamingAdapter = new TabsViewPagerAdapter(getChildFragmentManager(), getActivity());

        mSubTabPizzica = new SubTabPizzica();
        mSubTabPizzicati = new SubTabPizzicati();
        mSubTabConnessioni = new SubTabConnessioni();

        gamingAdapter.addFrag(mSubTabPizzica, getResources().getString(R.string.tab_pizzica));
        gamingAdapter.addFrag(mSubTabPizzicati, getResources().getString(R.string.tab_pizzicati));
        gamingAdapter.addFrag(mSubTabConnessioni, getResources().getString(R.string.tab_connections));
        viewPager.setAdapter(gamingAdapter);

    } //Setup viewPager


    private void handlerViewPager(){
        gamingPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Selecting the second or third page calls refreshView on that page's fragment,
            // skipped when the adapter returns null; the first page needs nothing.
            @Override
            public void onPageSelected(int position) {

                switch (position){
                    case TAB_PIZZICA_POSITION:
                        //No need to do anything
                        break;
                    case TAB_PIZZICATI_POSITION:
                        mSubTabPizzicati = (SubTabPizzicati) gamingAdapter.getFrag(position);
                        if (mSubTabPizzicati != null)
                            mSubTabPizzicati.refreshView();
                        break;

                    case TAB_CONNESSIONI_POSITION:
                        mSubTabConnessioni = (SubTabConnessioni) gamingAdapter.getFrag(position);
                        if (mSubTabConnessioni != null)
                            mSubTabConnessioni.refreshView();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


}
