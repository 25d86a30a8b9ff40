/*
 * Lists the current user's game chats from a local database and keeps the parent TabGaming's
 * unread badge for this tab in step. It also offers a banner that opens or installs a companion
 * messenger app. The ChatDao is opened in onCreateView and closed in onDestroyView, and every list
 * load in between reads the chats for the current Parse username. onResume picks between the chat
 * view and a sign-up child fragment by login and verification state. A swipe refresh marks all
 * listed chats as seen before reloading, while refreshView reloads without touching the seen
 * flags.
 */
package it.fenronor.lanottedellataranta.fragment.tab.sub;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.parse.ParseUser;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.adapter.GamingChatRecyclerAdapter;
import it.fenronor.lanottedellataranta.content.dao.ChatDao;
import it.fenronor.lanottedellataranta.fragment.SignForSocialFragment;
import it.fenronor.lanottedellataranta.fragment.tab.TabGaming;
import it.fenronor.lanottedellataranta.manager.ConcorsoManager;
import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.model.ChatDBMapper;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.ScaleInAnimator;

public class SubTabConnessioni extends Fragment {

    /**
     * view delle connessioni
     */
    private SwipeRefreshLayout mSwipeToRefreshChatView;
    private RecyclerView mChatRecyclerView;

    /**
     * manager necessario per la creazione dei componenti
     */
    private GamingChatRecyclerAdapter mGamingChatRecyclerAdapter;
    private LinearLayoutManager mLayoutManagerChat;

    /**
     * Dao ed array list delle chat
     */
    private ChatDao mChatDao;
    /**
     * Shared with the adapter: refreshChatList clears and refills this same instance so
     * notifyDataSetChanged shows the new rows, while populateRecyclerView replaces it along with a
     * new adapter.
     */
    private ArrayList<ChatDBMapper> mChatList = new ArrayList<>();

    /**
     * Fragment necessari per facilitare il lavoro
     */
    private SignForSocialFragment mSignForSocialFragment;

    private RelativeLayout mChatMessageContainer;
    private RelativeLayout mChatImageMessenger;
    private RelativeLayout mListTitleContainer;
    private TextView mTextInstallMessenger;
    /**
     * Result of the package lookup in onResume, read by the banner click and by the install/open
     * label.
     */
    private boolean installed = false;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sub_tab_connessioni, container, false);

        mChatDao = new ChatDao(getActivity());
        // Opened once per view and closed in onDestroyView, so DAO calls are only valid while the
        // view exists.
        mChatDao.open();


        mChatImageMessenger = v.findViewById(R.id.includeBannerMessenger);
        mChatMessageContainer = v.findViewById(R.id.chatMessageContainer);
        mListTitleContainer = v.findViewById(R.id.listTitleContainer);
        mTextInstallMessenger = v.findViewById(R.id.textInstallorNot);
        mSwipeToRefreshChatView = v.findViewById(R.id.swipeToRefreshChatView);
        mChatRecyclerView = v.findViewById(R.id.recyclerViewChat);
        mLayoutManagerChat = new LinearLayoutManager(getActivity());
        mLayoutManagerChat.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManagerChat.scrollToPosition(0);
        mChatRecyclerView.setLayoutManager(mLayoutManagerChat);
        // Hidden until populateRecyclerView finds at least one chat.
        mChatRecyclerView.setVisibility(View.GONE);

        return v;
    }

    private boolean appInstalledOrNot(String packageName) {
        PackageManager packageManager = getActivity().getPackageManager();
        boolean app_installed = false;
        try {
            // The lookup succeeds only if the package is installed; NameNotFoundException is the
            // not-installed signal, so no flag needs checking.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (UserManager.isUserLogged() && UserManager.isUserVerified()) {
            if (mSignForSocialFragment != null) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.remove(mSignForSocialFragment);
                ft.commit();
            }

            populateRecyclerView();

            mChatImageMessenger.setVisibility(View.VISIBLE);

            // Checked on each resume, so installing or removing the app while away is picked up
            // when the user returns.
            installed = appInstalledOrNot("it.fenronor.tarantamessenger");

            mChatImageMessenger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!installed) {
                        // Tries the store app's market URI first; if no activity handles it, falls
                        // back to the Play Store web page.
                        try {
                            ConcorsoManager.notifyDownloadMessenger();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "it.fenronor.tarantamessenger")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + "it.fenronor.tarantamessenger")));
                        }
                    } else {
                        // Launch intent for the installed package, started directly from this
                        // fragment.
                        Intent launchIntent = getActivity().getPackageManager()
                                .getLaunchIntentForPackage("it.fenronor.tarantamessenger");
                        startActivity(launchIntent);
                    }
                }
            });

        } else {
            createNewSignForSocialFragment();
        }

        // Runs outside the login branch, so a user who is not logged in gets the previous
        // installed value, which starts as false.
        if (installed) {
            // notifyDownloadMessenger is called on every resume where the app is found installed,
            // not only the first.
            ConcorsoManager.notifyDownloadMessenger();
            mTextInstallMessenger.setText(getActivity().getString(R.string.text_open_messenger));
        } else {
            mTextInstallMessenger.setText(getActivity().getString(R.string.text_install_messenger));
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mChatDao != null) {
            mChatDao.close();
        }
    }

    /**
     * Si occupa di popolare la RecyclerView con le chat di gioco
     */
    private void populateRecyclerView() {

        // Needs a current Parse user; every path that reaches here has checked login first.
        mChatList = mChatDao.getAllChatForUsername(ParseUser.getCurrentUser().getUsername());

        if (mChatList != null && !mChatList.isEmpty()) {

            hideListEmptyMessage();

            mGamingChatRecyclerAdapter = new GamingChatRecyclerAdapter(mChatList, getActivity());
            mChatRecyclerView.setAdapter(mGamingChatRecyclerAdapter);
            mChatRecyclerView.setItemAnimator(new ScaleInAnimator());
            mChatRecyclerView.setVisibility(View.VISIBLE);
            // Swipe is enabled only once there is at least one chat; refreshing with true marks
            // the chats as seen.
            mSwipeToRefreshChatView.setEnabled(true);
            mSwipeToRefreshChatView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshChatList(true);
                }
            });
            updateNotifications();
        } else {
            showListEmptyMessage();
        }
    }

    private void showListEmptyMessage() {
        mChatMessageContainer.setVisibility(View.VISIBLE);
        mListTitleContainer.setVisibility(View.GONE);
        // With no chats, swipe is disabled and the tab badge is reset to zero.
        mSwipeToRefreshChatView.setEnabled(false);

        ((TabGaming) getParentFragment()).setTabNotification(TabGaming.TAB_CONNESSIONI_POSITION, 0);
    }

    private void hideListEmptyMessage() {
        mChatMessageContainer.setVisibility(View.GONE);
        mListTitleContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Necessaria per creare il fragment che dice all'utente di loggarsi
     */
    private void createNewSignForSocialFragment() {
        mSwipeToRefreshChatView.setEnabled(false);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        mSignForSocialFragment = SignForSocialFragment.newInstance(
                R.drawable.social_sign_post,
                R.string.sign_title_section_gaming,
                R.string.sign_descritpion_section_gaming);
        ft.replace(R.id.fragmentConnessioniContainer, mSignForSocialFragment);
        ft.commit();
        // Clears the shared list and hides the recycler, so earlier chats are not left behind the
        // sign-up panel.
        if(mChatList!=null){
            mChatList.clear();
        }
        if(mChatRecyclerView!=null){
            mChatRecyclerView.setVisibility(View.GONE);
        }
        ((TabGaming) getParentFragment()).setTabNotification(TabGaming.TAB_CONNESSIONI_POSITION, 0);

        // Hides the banner, the empty message and the title, leaving only the sign-up panel.
        mChatImageMessenger.setVisibility(View.GONE);
        mChatMessageContainer.setVisibility(View.GONE);
        mListTitleContainer.setVisibility(View.GONE);
    }

    /**
     * Si occupa del refresh della lista di chat
     */

    private void refreshChatList(boolean updateSeenStatus) {
        // No adapter yet means no non-empty list was ever shown, so a full populate is tried
        // instead of a notify.
        if (mGamingChatRecyclerAdapter == null) {
            populateRecyclerView();
        } else {
            if (updateSeenStatus) {
                // Seen flags are written to the database before the reload, so the reloaded rows
                // carry the new state and the badge computed afterwards drops accordingly.
                updateToSeen();
            }

            // Cleared and refilled in place because the adapter holds this exact list instance.
            mChatList.clear();
            mChatList.addAll(mChatDao.getAllChatForUsername(ParseUser.getCurrentUser().getUsername()));
            if(mChatList != null && !mChatList.isEmpty()) {
                hideListEmptyMessage();
            }
            mGamingChatRecyclerAdapter.notifyDataSetChanged();
            updateNotifications();
        }
        mSwipeToRefreshChatView.setRefreshing(false);
    }

    public void refreshView() {
        // Skips the reload when the view was never created (DAO null) or no user is logged in.
        if (ParseUser.getCurrentUser() != null && mChatList != null && mChatDao != null) {
            refreshChatList(false);
        }
    }

    /**
     * Si occupa di fare l'update delle chat come viste
     */
    private void updateToSeen() {
        int countNotification = 0;
        // Updates only the stored seen flag, not the in-memory objects, which is why
        // refreshChatList reloads right after this.
        for (ChatDBMapper chat : mChatList) {
            if (!chat.getSeen()) {
                mChatDao.updateSeenStatusOfChat(chat.getId(), true);
            }
        }
        ((TabGaming) getParentFragment()).setTabNotification(TabGaming.TAB_CONNESSIONI_POSITION, countNotification);
    }

    /**
     * Si occupa di settare le notifiche sui tab
     */

    private void updateNotifications() {
        // The badge shows how many listed chats are not yet seen; for example, 3 unseen chats out
        // of 5 set 3 on the connections tab.
        int countNotification = 0;
        for (ChatDBMapper chat : mChatList) {
            if (!chat.getSeen()) {
                countNotification = countNotification + 1;
            }
        }
        ((TabGaming) getParentFragment()).setTabNotification(TabGaming.TAB_CONNESSIONI_POSITION, countNotification);
    }
}
