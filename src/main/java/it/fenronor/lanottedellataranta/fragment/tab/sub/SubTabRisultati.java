/*
 * Shows the user's contest results as one flat list in a RecyclerView, and shows a sign-in panel
 * to users who are not logged in and verified. Results arrive as a Concorso in an "lbmConcorso"
 * local broadcast. The receiver stores it, rebuilds the rows and sets a new adapter.
 * creteListRisultati builds a fresh list from the stored score each time. When there is no score
 * it builds an empty list and, for verified users, asks ConcorsoManager for scores. A logout
 * broadcast and pull-to-refresh both discard the stored score, which leads to a new request.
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
import it.fenronor.lanottedellataranta.adapter.RisultatiRecyclerAdapter;
import it.fenronor.lanottedellataranta.fragment.SignForSocialFragment;
import it.fenronor.lanottedellataranta.manager.ConcorsoManager;
import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.model.Concorso;
import it.fenronor.lanottedellataranta.model.Risultati;
import it.fenronor.lanottedellataranta.model.ScoreDetails;
import it.fenronor.lanottedellataranta.model.UserDetails;

import java.util.ArrayList;
import java.util.List;

public class SubTabRisultati extends Fragment {

    LinearLayoutManager mLayoutManagerRisultati;
    RecyclerView mRisultatiRecyclerView;
    SwipeRefreshLayout mSwipeToRefreshRisultatiView;
    /**
     * Replaced by a new ArrayList on every creteListRisultati call, which is why
     * populateRecyclerView builds a new adapter each time instead of notifying the old one.
     */
    List<Risultati> mListRisutati;
    /**
     * Null until a successful broadcast arrives, and set back to null by each refresh.
     */
    Concorso concorsoScore;

    private RisultatiRecyclerAdapter mRisultatiRecyclerAdapter;
    private SignForSocialFragment mSignForSocialFragment;

    private BroadcastReceiver mConcorsoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing or false result flag is ignored, and the rows already shown stay as they
            // are.
            boolean result = intent.getBooleanExtra("bundleLbmConcorsoResult", false);
            if(result)
            {
                // The extra must hold a Concorso. The rows are rebuilt from it, and then a new
                // adapter replaces the old one.
                concorsoScore = (Concorso)intent.getSerializableExtra("bundleLbmConcorsoContent");
                creteListRisultati();
                populateRecyclerView();

            }
        }
    };

    private BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A logout clears the results and, for a user who is no longer logged in and verified,
            // puts the sign-in panel back.
            refreshView();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sub_tab_risultati, container, false);
        mSwipeToRefreshRisultatiView = v.findViewById(R.id.swipeToRefreshRisultatiView);
        mRisultatiRecyclerView = v.findViewById(R.id.recyclerViewRisultati);

        mLayoutManagerRisultati = new LinearLayoutManager(getActivity());
        mLayoutManagerRisultati.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManagerRisultati.scrollToPosition(0);

        mRisultatiRecyclerView.setLayoutManager(mLayoutManagerRisultati);


        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The receivers are registered here and removed in onStop, so a broadcast sent while the
        // fragment is stopped reaches neither of them.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mConcorsoReceiver, new IntentFilter("lbmConcorso"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLogoutReceiver, new IntentFilter("lbmLogout"));
    }

    @Override
    public void onResume() {
        super.onResume();

        if (UserManager.isUserLogged() && UserManager.isUserVerified()){
            // Removes a sign-in panel left over from an earlier resume while the user was logged
            // out.
            if (mSignForSocialFragment != null) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.remove(mSignForSocialFragment);
                ft.commit();
            }

            // The list is built only if none exists yet, but a new adapter is set on every resume.
            populateRecyclerView();
            mSwipeToRefreshRisultatiView.setEnabled(true);
            mSwipeToRefreshRisultatiView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshRisultatiList();
                }
            });

        } else {
            // With the swipe disabled and the panel placed over the container, a logged-out user
            // cannot trigger a score request here.
            mSwipeToRefreshRisultatiView.setEnabled(false);
            createNewSignForSocialFragment();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mConcorsoReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLogoutReceiver);
    }


    private void createNewSignForSocialFragment() {
        // INVISIBLE hides the list but keeps its layout space while the sign-in panel is shown.
        mRisultatiRecyclerView.setVisibility(View.INVISIBLE);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        mSignForSocialFragment = SignForSocialFragment.newInstance(R.drawable.concorso_sign_risultati, R.string.sign_title_section_risultati, R.string.sign_description_section_risultati);
        // replace swaps out whatever fragment is already in the container, so repeated logged-out
        // resumes do not stack panels.
        ft.replace(R.id.fragmentRisultatiContainer, mSignForSocialFragment);
        ft.commit();
    }



    /**
     * Does nothing until an adapter exists, that is until the list has been shown at least once.
     */
    public void refreshView() {
        if (mRisultatiRecyclerAdapter != null) {
            concorsoScore = null;
            // Empties the list the current adapter holds, before refreshRisultatiList replaces it.
            mListRisutati.clear();

            refreshRisultatiList();

            // Runs after the refresh, so a user who has just logged out ends with an empty list
            // under the sign-in panel.
            if (!UserManager.isUserLogged() || !UserManager.isUserVerified())
                createNewSignForSocialFragment();
        }
    }

    /**
     * Dropping the stored score makes creteListRisultati build an empty list and request a new
     * score. The spinner stops at once and does not wait for the broadcast.
     */
    private void refreshRisultatiList() {
        if (mRisultatiRecyclerAdapter == null)
            populateRecyclerView();
        else {
            concorsoScore = null;
            creteListRisultati();
            populateRecyclerView();

        }
        mSwipeToRefreshRisultatiView.setRefreshing(false);
    }


    /**
     * Makes the list visible and always creates a new adapter, because mListRisutati may now be a
     * different instance.
     */
    private void populateRecyclerView() {
        mRisultatiRecyclerView.setVisibility(View.VISIBLE);
        if(mListRisutati == null){
            creteListRisultati();
        }
        mRisultatiRecyclerAdapter = new RisultatiRecyclerAdapter(mListRisutati, getActivity());
        mRisultatiRecyclerView.setAdapter(mRisultatiRecyclerAdapter);
        mRisultatiRecyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * Both getters dereference concorsoScore, so they are called only inside the non-null branch
     * of creteListRisultati.
     */
    private ScoreDetails getOverallScoreDetails(){
        return concorsoScore.getOverallScoreDetails();
    }

    private UserDetails getUserDetails(){
        return concorsoScore.getUserDetails();
    }

    /**
     * With a score, builds 50 rows. Row 0 is the user summary and row 1 a section title. Rows 2 to
     * 13 hold twelve counters, row 14 is the badge header, and rows 15 to 49 hold one badge each.
     * Without a score, the list stays empty.
     */
    private void creteListRisultati() {
        mListRisutati = new ArrayList<>();
        if(concorsoScore != null) {

            UserDetails userDetails = getUserDetails();
            ScoreDetails overallScoreDetails = getOverallScoreDetails();

            Risultati risultati = new Risultati();
            // Row 0 holds the username, overall score, daily and overall placements, and the end
            // of the analysed interval.
            risultati.setName(userDetails.getUsername());
            risultati.setScore(userDetails.getOverallScore());
            risultati.setDailyReplacement(userDetails.getDailyRankingPlacement());
            risultati.setOverallReplacement(userDetails.getOverallRankingPlacement());
            risultati.setDateReplacement(concorsoScore.getIntervalAnalyzed().getEndInterval());
            mListRisutati.add(risultati);

            // This row has only a name, so it acts as a section heading above the counters.
            Risultati risultati1 = new Risultati();
            risultati1.setName(getResources().getString(R.string.string_title_risultati_complessivi));
            mListRisutati.add(risultati1);

            // Rows 2 to 13 are label and score pairs. All but the unlocked-badge row read from the
            // overall score details, and that row reads from the user details.
            Risultati risultati2 = new Risultati();
            risultati2.setName(getResources().getString(R.string.string_contributi_inviati));
            risultati2.setScore(getOverallScoreDetails().getPost());
            mListRisutati.add(risultati2);

            Risultati risultati3 = new Risultati();
            risultati3.setName(getResources().getString(R.string.string_like_received));
            risultati3.setScore(getOverallScoreDetails().getLikeReceived());
            mListRisutati.add(risultati3);

            Risultati risultati4 = new Risultati();
            risultati4.setName(getResources().getString(R.string.string_like_send));
            risultati4.setScore(getOverallScoreDetails().getLikeSent());
            mListRisutati.add(risultati4);

            Risultati risultati5 = new Risultati();
            risultati5.setName(getResources().getString(R.string.string_dislike_send));
            risultati5.setScore(getOverallScoreDetails().getDislikeSent());
            mListRisutati.add(risultati5);

            Risultati risultati6 = new Risultati();
            risultati6.setName(getResources().getString(R.string.string_pinch_sent));
            risultati6.setScore(getOverallScoreDetails().getPinchSent());
            mListRisutati.add(risultati6);

            Risultati risultati7 = new Risultati();
            risultati7.setName(getResources().getString(R.string.string_chat_sent));
            risultati7.setScore(getOverallScoreDetails().getChatReqSent());
            mListRisutati.add(risultati7);

            Risultati risultati8 = new Risultati();
            risultati8.setName(getResources().getString(R.string.string_chat_received));
            risultati8.setScore(getOverallScoreDetails().getChatReqReceived());
            mListRisutati.add(risultati8);

            Risultati risultati9 = new Risultati();
            risultati9.setName(getResources().getString(R.string.string_festival_visited));
            risultati9.setScore(getOverallScoreDetails().getCheckInFestival());
            mListRisutati.add(risultati9);

            Risultati risultati10 = new Risultati();
            risultati10.setName(getResources().getString(R.string.string_poi_visited));
            risultati10.setScore(getOverallScoreDetails().getCheckInPoi());
            mListRisutati.add(risultati10);

            Risultati risultati11 = new Risultati();
            risultati11.setName(getResources().getString(R.string.string_badge_unlocked));
            risultati11.setScore(getUserDetails().getUnlockedBadgeCount());
            mListRisutati.add(risultati11);

            Risultati risultati12 = new Risultati();
            risultati12.setName(getResources().getString(R.string.string_dislike_received));
            risultati12.setScore(getOverallScoreDetails().getDislikeReceived());
            mListRisutati.add(risultati12);

            Risultati risultati13 = new Risultati();
            risultati13.setName(getResources().getString(R.string.string_pinch_received));
            risultati13.setScore(getOverallScoreDetails().getPinchReceived());
            mListRisutati.add(risultati13);


            Risultati risultati14 = new Risultati();
            // The count comes from getUnlockedBadgeCount and the total is fixed at 35. For
            // example, a count of 4 gives the title followed by " 4/35".
            risultati14.setName(getResources().getString(R.string.string_title_badge_sbloccati) +" "+ getUserDetails().getUnlockedBadgeCount()+"/"+35);
            mListRisutati.add(risultati14);

            List<Integer> listBadge =  getUserDetails().getUnlockedBadge();

            // Badge numbers run from 1 to 35. i is boxed to Integer, so contains compares by
            // value. For example, if the unlocked list is [2, 5], only the rows for badges 2 and 5
            // are flagged as unlocked.
            for(int i=1; i<=35; i++){
                Risultati risultati15 = new Risultati();
                if (listBadge.contains(i)){
                    risultati15.setScore(i);
                    risultati15.setIsSbloccato(true);
                    mListRisutati.add(risultati15);
                }
                else{
                    risultati15.setScore(i);
                    risultati15.setIsSbloccato(false);
                    mListRisutati.add(risultati15);
                }

            }






        }else
        {
            // With no score, the list stays empty. For verified users a score request is started,
            // and the rows appear once the receiver gets a successful lbmConcorso broadcast.
            if (UserManager.isUserVerified()) {
                new ConcorsoManager();
                ConcorsoManager.getInstance().scoreConcorso();
            }
        }


    }
}
