/*
 * Shows the contest ranking in a swipe-to-refresh list for logged-in, verified users, and a
 * sign-up child fragment for everyone else. Ranking data arrives asynchronously. getRakingConcorso
 * either builds the flat row list from the cached Concorso or, when none is cached, asks
 * ConcorsoManager to score the contest. An "lbmConcorso" local broadcast then stores the Concorso
 * and rebuilds the list. An "lbmLogout" broadcast clears the cached data and requests it again.
 * concorsoScore and rankingList are the state these paths share, and setting concorsoScore to null
 * is what forces a fresh request.
 */
package it.fenronor.lanottedellataranta.fragment.tab.sub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.adapter.ClassificaRecyclerAdapter;
import it.fenronor.lanottedellataranta.fragment.SignForSocialFragment;
import it.fenronor.lanottedellataranta.fragment.tab.TabChart;
import it.fenronor.lanottedellataranta.manager.ConcorsoManager;
import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.model.Concorso;
import it.fenronor.lanottedellataranta.model.Ranking;

import java.util.ArrayList;
import java.util.List;

public class SubTabClassifica extends Fragment {

    TabChart parentFragment;

    SwipeRefreshLayout mSwipeToRefreshClassificaView;
    RecyclerView mClassificaRecyclerView;
    /**
     * Last contest result received by broadcast; null means it was never loaded or was dropped by
     * a refresh, and getRakingConcorso then requests it instead of building rows.
     */
    Concorso concorsoScore;
    /**
     * Flat adapter data, rebuilt as a new list on each getRakingConcorso call: a "Podio" row, the
     * overall title, the overall entries padded to ten, the daily title, then the daily entries
     * padded to ten.
     */
    List<Ranking> rankingList;
    LinearLayoutManager mLayoutManagerClassifica;
    private ClassificaRecyclerAdapter mClassificaRecyclerAdapter;
    /**
     * Fragment necessari per facilitare il lavoro
     */
    private SignForSocialFragment mSignForSocialFragment;


    /**
     * receiver necessari per la modifica dei dati
     */
    private BroadcastReceiver mConcorsoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rows are rebuilt only on a successful result; a false or missing flag leaves the
            // current list and the cached contest untouched.
            boolean result = intent.getBooleanExtra("bundleLbmConcorsoResult", false);
            if (result) {
                concorsoScore = (Concorso) intent.getSerializableExtra("bundleLbmConcorsoContent");
                getRakingConcorso();
                populateRecyclerView();
            }
        }
    };

    private BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshView();
        }
    };


    public SubTabClassifica() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sub_tab_classifica, container, false);


        parentFragment = (TabChart) getParentFragment();


        mSwipeToRefreshClassificaView = v.findViewById(R.id.swipeToRefreshClassificaView);
        mClassificaRecyclerView = v.findViewById(R.id.recyclerViewClassifica);
        mLayoutManagerClassifica = new LinearLayoutManager(getActivity());
        mLayoutManagerClassifica.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManagerClassifica.scrollToPosition(0);
        mClassificaRecyclerView.setLayoutManager(mLayoutManagerClassifica);

        return v;
    }



    @Override
    public void onStart() {
        super.onStart();

        // Receivers listen only between onStart and onStop, so a contest result sent while the
        // tab is stopped is not received here.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mConcorsoReceiver, new IntentFilter("lbmConcorso"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLogoutReceiver, new IntentFilter("lbmLogout"));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both checks are needed: a logged-in but unverified user also gets the sign-up panel and
        // a disabled swipe gesture.
        if (UserManager.isUserLogged() && UserManager.isUserVerified()) {
            // Removes a sign-up panel left from an earlier visit without login, so it no longer
            // covers the list.
            if (mSignForSocialFragment != null) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.remove(mSignForSocialFragment);
                ft.commit();
            }
            // Reuses the existing rankingList if there is one, otherwise triggers a load.
            populateRecyclerView();
            mSwipeToRefreshClassificaView.setEnabled(true);
            mSwipeToRefreshClassificaView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshClassificaList();
                }
            });
        } else {
            mSwipeToRefreshClassificaView.setEnabled(false);
            createNewSignForSocialFragment();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors the registration in onStart; both receivers must be removed together.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mConcorsoReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLogoutReceiver);
    }

    public void refreshView() {
        // The adapter is non-null only after populateRecyclerView has run, and rankingList is then
        // non-null too, so the clear below is safe; a logout before the list was ever shown does
        // nothing.
        if (mClassificaRecyclerAdapter != null) {
            concorsoScore=null;
            rankingList.clear();
            refreshClassificaList();
            // After a logout the user is no longer logged in, so the sign-up panel replaces the
            // list.
            if (!UserManager.isUserLogged() || !UserManager.isUserVerified()) {
                createNewSignForSocialFragment();
            }
        }
    }

    private void refreshClassificaList() {
        if (mClassificaRecyclerAdapter == null) {
            populateRecyclerView();
        } else {
            // Dropping the cached contest makes getRakingConcorso send a new score request; the
            // list first shows empty and is refilled when the broadcast arrives.
            concorsoScore = null;
            getRakingConcorso();
            populateRecyclerView();
        }

        // The spinner stops at once, even though fresh data only arrives later by broadcast.
        mSwipeToRefreshClassificaView.setRefreshing(false);
    }

    private void populateRecyclerView() {
        mClassificaRecyclerView.setVisibility(View.VISIBLE);
        // Loads only when no list exists yet; an existing list, even an empty one, is reused as
        // is.
        if (rankingList==null) {
            getRakingConcorso();
        }

        // A new adapter is built on every call rather than notifying the old one of changes.
        mClassificaRecyclerAdapter = new ClassificaRecyclerAdapter(rankingList, getActivity());
        mClassificaRecyclerView.setAdapter(mClassificaRecyclerAdapter);
        mClassificaRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void createNewSignForSocialFragment() {
        // INVISIBLE keeps the list's layout space while the sign-up panel fills
        // fragmentClassificaContainer.
        mClassificaRecyclerView.setVisibility(View.INVISIBLE);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        mSignForSocialFragment = SignForSocialFragment.newInstance(
                R.drawable.concorso_sign_classifica,
                R.string.sign_title_section_classifica,
                R.string.sign_description_section_classifica);
        ft.replace(R.id.fragmentClassificaContainer, mSignForSocialFragment);
        ft.commit();
    }


    private void getRakingConcorso() {
        // Replaced first so the adapter always gets a list, empty while a request is pending,
        // never null.
        rankingList = new ArrayList<>();
        if (concorsoScore != null) {
            Ranking podio = new Ranking();
            podio.setUsername("Podio");
            rankingList.add(podio);

            Ranking overallTitle = new Ranking();
            overallTitle.setUsername(getResources().getString(R.string.title_classifica_generale));
            // For example, 3 overall entries and 10 daily entries give 23 rows: Podio at 0, the
            // overall title at 1, entries at 2 to 4, blanks at 5 to 11, the daily title at 12 and
            // daily entries at 13 to 22. Lists longer than ten are not cut.
            rankingList.add(1, overallTitle);
            rankingList.addAll(concorsoScore.getOverallRanking());
            int dimensionOverallRanking = concorsoScore.getOverallRanking().size();
            if (dimensionOverallRanking < 10) {
                // Padded to 10 rows like the daily list, so the daily title lands at the middle
                // index the adapter expects: 3 overall entries give 7 blank rows.
                for (int i = dimensionOverallRanking; i < 10; i++) {
                    Ranking fakeRanking = new Ranking();
                    rankingList.add(rankingList.size(), fakeRanking);
                }
            }
            Ranking dailyTitle = new Ranking();
            dailyTitle.setUsername(getResources().getString(R.string.title_classifica_giornaliera));
            rankingList.add(dailyTitle);
            rankingList.addAll(concorsoScore.getDailyRanking());
            int dimensionDailyRanking = concorsoScore.getDailyRanking().size();
            if (dimensionDailyRanking < 10) {
                for (int i = dimensionDailyRanking; i < 10; i++) {
                    Ranking fakeRanking = new Ranking();
                    rankingList.add(rankingList.size(), fakeRanking);
                }
            }
        } else {
            // Without verification no request is sent, so the list stays empty.
            if (UserManager.isUserVerified()) {
                ConcorsoManager concorsoManager = new ConcorsoManager();
                // Nothing is returned here; only the lbmConcorso receiver registered in onStart
                // consumes a result.
                concorsoManager.getInstance().scoreConcorso();
            }
        }
    }

}
