/*
 * Lists the current user's gaming entries from a local database and keeps the unseen count on the
 * parent TabGaming's Pizzicati tab. The DAOs are opened when the view is created and closed when
 * it is destroyed. onResume shows the list to logged-in, verified users and shows the empty state
 * to everyone else. The list instance is shared with the adapter, so refreshes change it in place.
 * Pull-to-refresh marks every entry as seen before it reloads, while refreshView from outside
 * reloads without changing seen flags. The start button uses the same sensor and login checks as
 * SubTabPizzica.
 */
package it.fenronor.lanottedellataranta.fragment.tab.sub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.parse.ParseUser;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.activity.GamingARActivity;
import it.fenronor.lanottedellataranta.activity.SignForSocialActivity;
import it.fenronor.lanottedellataranta.adapter.GamingBalanceRecyclerAdapter;
import it.fenronor.lanottedellataranta.content.dao.ChatDao;
import it.fenronor.lanottedellataranta.content.dao.GamingDao;
import it.fenronor.lanottedellataranta.fragment.tab.TabGaming;
import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.model.GamingDBMapper;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.ScaleInAnimator;

public class SubTabPizzicati extends Fragment {
    private LinearLayoutManager mLayoutManagerGaming;

    private RecyclerView mGamingRecyclerView;
    private GamingBalanceRecyclerAdapter mGamingRecyclerAdapter;

    private SwipeRefreshLayout mSwipeToRefreshGamingView;

    /**
     * The adapter holds this same instance, so clearing or refilling it changes what the
     * RecyclerView shows once it is notified.
     */
    private ArrayList<GamingDBMapper> mGamingList;

    private ChatDao mChatDao;
    private GamingDao mGamingDao;

    private RelativeLayout mGamingMessageContainer;
    private RelativeLayout mResetMessageContainer;
    private RelativeLayout mListtitleContainer;

    private Button mGamingStartButton;

    private SensorManager mSensorManager;
    private Sensor mMagnetometer;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sub_tab_pizzicati, container, false);

        mGamingDao = new GamingDao(getActivity());
        mChatDao = new ChatDao(getActivity());
        // Both DAOs stay open for the life of this view, and onDestroyView closes them, so every
        // new view opens a fresh pair.
        mGamingDao.open();
        mChatDao.open();

        /** INIZIALIZZARE I SENSORI MAGENTOMERTRO */
        mSensorManager = (SensorManager) getActivity().getSystemService(Activity.SENSOR_SERVICE);
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        //DECLARE POINTERS TO WIDGETS---------------------------------------------------------------------------
        mGamingMessageContainer = v.findViewById(R.id.gamingMessageContainer);
        mResetMessageContainer = v.findViewById(R.id.gamingResetMessage);
        mListtitleContainer = v.findViewById(R.id.listTitleContainer);


        mSwipeToRefreshGamingView = v.findViewById(R.id.swipeToRefreshGamingView);
        mGamingRecyclerView = v.findViewById(R.id.recyclerViewGaming);
        mGamingStartButton = v.findViewById(R.id.gamingStartButton);
        mGamingStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //verifica la presenza di sensori magnetrometro e se non presente errore
                if (mMagnetometer == null){
                    final Snackbar snackbarErrorSensor = Snackbar.make(getActivity().findViewById(android.R.id.content),R.string.gaming_error_device_not_supported_AR,Snackbar.LENGTH_LONG);
                    final TextView textErrorSensor = snackbarErrorSensor.getView().findViewById(R.id.snackbar_text);
                    textErrorSensor.setText(R.string.gaming_error_device_not_supported_AR);
                    textErrorSensor.setTextColor(Color.WHITE);
                    textErrorSensor.setMaxLines(5);
                    snackbarErrorSensor.show();

                } else {

                    if (UserManager.isUserLogged() && UserManager.isUserVerified()){
                        startActivity(new Intent(getActivity(), GamingARActivity.class));
                    } else {
                        UserManager.startSignForSocialActivity(getActivity(), SignForSocialActivity.SIGN_REGISTRATION);
                    }
                }
                //fine verifica magnetrometro
            }
        });
        //LAYOUT MANAGER FOR RECYCLER-------------------------------------------------------------------
        mLayoutManagerGaming = new LinearLayoutManager(getActivity());
        mLayoutManagerGaming.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManagerGaming.scrollToPosition(0);
        mGamingRecyclerView.setLayoutManager(mLayoutManagerGaming);





        return v;
    }

    @Override
    public void onResume() {
        super.onResume();


        // This runs on every resume, so a login or logout that happened while the fragment was
        // hidden shows up when it returns.
        if (UserManager.isUserLogged() && UserManager.isUserVerified()){
            populateRecyclerView();
        } else {
            showListEmptyMessage();
        }


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mGamingDao != null)
            mGamingDao.close();
        if (mChatDao != null)
            mChatDao.close();
        // Dropped with its database closed, so refreshView does nothing until a new view opens one.
        mChatDao = null;

    }


    //FUNCTIONS FOR GAMING LIST-------------------------------------------------------------------------------------------------------

    private void populateRecyclerView(){
        // Reads the current Parse user's username, so a current user is required, and the login
        // check in onResume provides one.
        mGamingList = mGamingDao.getAllGamingForUsername(ParseUser.getCurrentUser().getUsername());

        // A null result and an empty result both lead to the empty-state message.
        if (mGamingList != null && !mGamingList.isEmpty()) {

            hideListEmptyMessage();

            mGamingRecyclerAdapter = new GamingBalanceRecyclerAdapter(mGamingList, mChatDao, getActivity());
            mGamingRecyclerView.setAdapter(mGamingRecyclerAdapter);

            mGamingRecyclerView.setItemAnimator(new ScaleInAnimator());
            mGamingRecyclerView.setVisibility(View.VISIBLE);

            // Handle pull-to-refresh
            mSwipeToRefreshGamingView.setEnabled(true);
            // Pull-to-refresh is enabled only once there is something to refresh, and
            // showListEmptyMessage turns it off again.
            mSwipeToRefreshGamingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshGamingList(true);
                }
            });

            updateNotifications();
        }
        else
            showListEmptyMessage();
    }

    /**
     * updateSeenStatus is true for pull-to-refresh, which marks entries as seen, and false for
     * refreshView, which keeps the stored flags. With no adapter yet, it falls back to a full
     * populate.
     */
    private void refreshGamingList(boolean updateSeenStatus) {
        if (mGamingRecyclerAdapter == null)
            populateRecyclerView();
        else {
            // The seen flags are written to the database before the reload, so the rows read back
            // are already seen and the badge then counts zero.
            if (updateSeenStatus)
                updateToSeen();

            // The adapter's list is refilled in place rather than replaced, so
            // notifyDataSetChanged is enough. Assigning a new list would leave the adapter
            // pointing at the old one.
            mGamingList.clear();
            mGamingList.addAll(mGamingDao.getAllGamingForUsername(ParseUser.getCurrentUser().getUsername()));

            if (mGamingList != null && !mGamingList.isEmpty())
                hideListEmptyMessage();

            mGamingRecyclerAdapter.notifyDataSetChanged();

            updateNotifications();
        }

        // Stops the refresh spinner in both branches, including the first-populate path.
        mSwipeToRefreshGamingView.setRefreshing(false);
    }


    public void refreshView() {
        if (ParseUser.getCurrentUser() != null) {
            // mGamingList is non-null only after populateRecyclerView has run, and mChatDao is
            // null after onDestroyView, so this refreshes only a live, populated view.
            if (mGamingList != null && mChatDao != null){
                refreshGamingList(false);
            }
        }

    }


    /**
     * Clears the shared list, so the adapter holds nothing, and swaps the list UI for the
     * placeholder. It also sets the tab badge to zero.
     */
    private void showListEmptyMessage() {
        mGamingMessageContainer.setVisibility(View.VISIBLE);
        mListtitleContainer.setVisibility(View.GONE);


        if (mGamingList != null)
            mGamingList.clear();
        if (mGamingRecyclerView != null)
            mGamingRecyclerView.setVisibility(View.GONE);

        mResetMessageContainer.setVisibility(View.GONE);


        // Disables swiping so no refresh can start while nothing is listed.
        mSwipeToRefreshGamingView.setEnabled(false);

        ((TabGaming)getParentFragment()).setTabNotification(TabGaming.TAB_PIZZICATI_POSITION, 0);
    }

    private void hideListEmptyMessage() {
        mGamingMessageContainer.setVisibility(View.GONE);
        mListtitleContainer.setVisibility(View.VISIBLE);
        mResetMessageContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Writes seen=true to the database for each unseen id but leaves the in-memory objects
     * unchanged. countNotification is never incremented, so the tab badge is set to 0.
     */
    private void updateToSeen() {
        int countNotification = 0;

        for (GamingDBMapper gaming : mGamingList) {
            if (!gaming.getSeen()) {
                mGamingDao.updateSeenStatusOfGaming(gaming.getId(), true);
            }
        }

        ((TabGaming)getParentFragment()).setTabNotification(TabGaming.TAB_PIZZICATI_POSITION, countNotification);
    }

    /**
     * Counts the unseen entries for the tab badge. For example, five entries with two unseen set
     * the badge to 2. The parent fragment must be a TabGaming.
     */
    private void updateNotifications() {

        int countNotification = 0;

        for (GamingDBMapper gaming : mGamingList) {
            if (!gaming.getSeen()){
                countNotification++;
            }
        }

        ((TabGaming)getParentFragment()).setTabNotification(TabGaming.TAB_PIZZICATI_POSITION, countNotification);
    }
}
