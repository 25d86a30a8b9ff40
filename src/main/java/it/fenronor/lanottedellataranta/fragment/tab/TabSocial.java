/*
 * Hosts three sub-tabs (festival, social and diary) in a ViewPager with a TabLayout whose tabs use
 * custom views from TabsViewPagerAdapter. setupViewPager creates the sub-fragments, adds them to
 * the adapter in order and attaches the page listener, which refreshes the social or diary page
 * when it becomes selected. While the fragment is started, a local broadcast with action lbmLogout
 * makes it rerun onResume on the social and diary children. A result with request code 1 makes
 * those children reload their posts. Both paths find the children by their index in the child
 * fragment manager, so the order in which pages are added matters.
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

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.adapter.TabsViewPagerAdapter;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabDiary;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabFestival;
import it.fenronor.lanottedellataranta.fragment.tab.sub.SubTabSocial;

public class TabSocial extends Fragment {

    private SubTabFestival mSubTabFestival;
    private SubTabSocial mSubTabSocial;
    private SubTabDiary mSubTabDiary;

    private ViewPager mPager;
    private TabLayout mTabs;
    private TabsViewPagerAdapter mAdapter;

    /**
     * These page indexes match the order in which setupViewPager adds the fragments to the
     * adapter.
     */
    private static final int TAB_FESTIVAL_POSITION = 0;
    private static final int TAB_SOCIAL_POSITION = 1;
    private static final int TAB_DIARY_POSITION = 2;

    //Settiamo un receiver che ascolta quando l'utente si disconnette.
    private BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // Children are taken from the child fragment manager at indexes 1 and 2 rather
                // than from the fields; any exception here, such as a short list or a different
                // type at an index, is caught and ignored.
                SubTabSocial mSubTabSocial = (SubTabSocial) getChildFragmentManager().getFragments().get(1);
                if (mSubTabSocial != null) {
                    mSubTabSocial.onResume();
                }


                SubTabDiary mSubTabDiary = (SubTabDiary) getChildFragmentManager().getFragments().get(2);
                if (mSubTabDiary != null) {
                    mSubTabDiary.onResume();
                }

            } catch (Exception e) {

            }
        }

    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_social, container, false);

        mPager = v.findViewById(R.id.socialPager);
        setupViewPager(mPager);


        mTabs = v.findViewById(R.id.socialTabs);
        // setupWithViewPager creates one tab per adapter page, so the custom views can only be set
        // after it, in the loop below.
        mTabs.setupWithViewPager(mPager);

        for (int i = 0; i < mTabs.getTabCount(); i++) {
            TabLayout.Tab tab = mTabs.getTabAt(i);
            tab.setCustomView(mAdapter.getTabView(i));
        }

        // With three pages, a limit of two keeps every page alive from any position, so none of
        // the sub-fragments is destroyed when swiping.
        mPager.setOffscreenPageLimit(2);


        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered on start and removed on stop, so the broadcast is received only between
        // those two calls.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLogoutReceiver, new IntentFilter("lbmLogout"));
    }


    @Override
    public void onStop() {
        super.onStop();
        //Smette di ascoltare in background
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLogoutReceiver);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 triggers a post reload in the social and diary children, found by the
        // same indexes as in the logout receiver.
        if (requestCode == 1) {
            SubTabSocial mSubTabSocial = (SubTabSocial) getChildFragmentManager().getFragments().get(1);
            if (mSubTabSocial != null) {
                mSubTabSocial.refreshPosts();
            }


            SubTabDiary mSubTabDiary = (SubTabDiary) getChildFragmentManager().getFragments().get(2);
            if (mSubTabDiary != null) {
                mSubTabDiary.refreshPosts();
            }
        }
    }


    /**
     * Must run before setupWithViewPager in onCreateView, because the tabs are created from this
     * adapter's pages and titles.
     */
    private void setupViewPager(ViewPager viewPager) {


        mSubTabFestival = new SubTabFestival();
        mSubTabSocial = new SubTabSocial();
        mSubTabDiary = new SubTabDiary();

        mAdapter = new TabsViewPagerAdapter(getChildFragmentManager(), getActivity());
        mAdapter.addFrag(mSubTabFestival, getResources().getString(R.string.social_pager_festival));
        mAdapter.addFrag(mSubTabSocial, getResources().getString(R.string.social_pager_social));
        mAdapter.addFrag(mSubTabDiary, getResources().getString(R.string.social_pager_diary));

        viewPager.setAdapter(mAdapter);

        handlerViewPager();
    }


    /**
     * Before refreshing, the listener replaces the fields with the adapter's fragment for the
     * selected page; selecting the festival page does nothing.
     */
    private void handlerViewPager() {
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {


                switch (position) {

                    case TAB_FESTIVAL_POSITION:
                        break;
                    case TAB_SOCIAL_POSITION:
                        mSubTabSocial = (SubTabSocial) mAdapter.getFrag(position);
                        if (mSubTabSocial != null) {
                            mSubTabSocial.refreshView();
                        }

                        break;
                    case TAB_DIARY_POSITION:
                        mSubTabDiary = (SubTabDiary) mAdapter.getFrag(position);
                        if (mSubTabDiary != null) {
                            mSubTabDiary.refreshView();
                        }
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


}
