/*
 * Hosts either the user's diary feed or a sign-up panel in fragmentDiaryContainer, chosen on each
 * resume by verification state, plus a floating button for new posts. Each create method nulls the
 * other fragment field, so at most one of the two is set. The button is shown only alongside the
 * feed. Parent tabs call refreshView to redraw the existing posts and refreshPosts to reload them.
 */
package it.fenronor.lanottedellataranta.fragment.tab.sub;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnykov.fab.FloatingActionButton;
import com.parse.ParseUser;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.activity.PostActivity;
import it.fenronor.lanottedellataranta.activity.SignForSocialActivity;
import it.fenronor.lanottedellataranta.adapter.SocialRecyclerAdapter;
import it.fenronor.lanottedellataranta.fragment.SignForSocialFragment;
import it.fenronor.lanottedellataranta.fragment.SocialFragment;
import it.fenronor.lanottedellataranta.manager.UserManager;

public class SubTabDiary extends Fragment {
    private FloatingActionButton mInsertPostBtn;

    private SocialFragment mSocialFragment;
    private SignForSocialFragment mSignForSocialFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sub_tab_diary, container, false);
        mInsertPostBtn = v.findViewById(R.id.insertUserPostBtn);
        // Stays hidden until showButtonInsertPost shows it.
        mInsertPostBtn.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only verification is checked here, whereas the post button also requires login.
        if (UserManager.isUserVerified()) {
            refreshSocialFragment();
        } else {
            createNewSignForSocialFragment();
        }
    }

    /**
     * Si occupa di fare il refresh di diario semplicemente notificando che sono cambiati i dati
     * da mostrare
     */
    public void refreshView() {
        if (mSocialFragment != null) {
            // Reaches into the child's adapter field directly and only redraws the current data,
            // with no reload.
            mSocialFragment.mSocialRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Si occupa di fare il refresh della lista dei post di social fragment
     */
    public void refreshPosts() {
        if (mSocialFragment != null) {
            mSocialFragment.reloadPosts();
        }
    }


    private void refreshSocialFragment() {
        if (mSocialFragment != null) {
            // A feed built for a different username is replaced, for example after switching
            // accounts; a null username keeps the existing feed.
            if (mSocialFragment.getUsername() != null &&
                    !mSocialFragment.getUsername().equals(ParseUser.getCurrentUser().getUsername())) {
                createNewSocialFragment();
            } else {
                mSocialFragment.mSocialRecyclerAdapter.notifyDataSetChanged();
                showButtonInsertPost();
            }
        } else {
            createNewSocialFragment();
        }
    }

    private void createNewSocialFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Reads the current Parse user's username, so this path needs a logged-in user.
        mSocialFragment = SocialFragment.newInstance(
                SocialRecyclerAdapter.SECTION_DIARY,
                ParseUser.getCurrentUser().getUsername(),
                0,
                "updatedAt");
        ft.replace(R.id.fragmentDiaryContainer, mSocialFragment);
        ft.commit();
        mSignForSocialFragment = null;
        showButtonInsertPost();
    }


    /**
     * Necessaria per creare il fragment che dice all'utente di loggarsi
     */
    private void createNewSignForSocialFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        mSignForSocialFragment = SignForSocialFragment.newInstance(
                R.drawable.social_sign_diary,
                R.string.sign_title_section_diary,
                R.string.sign_description_section_diary);
        ft.replace(R.id.fragmentDiaryContainer, mSignForSocialFragment);
        ft.commit();
        mSocialFragment = null;
        // Hides the post button so it never shows over the sign-up panel.
        if (mInsertPostBtn != null) {
            mInsertPostBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Mostra il tasto per inserire i post
     */

    private void showButtonInsertPost() {
        // The listener is set again on each call; each set replaces the previous one.
        mInsertPostBtn.setVisibility(View.VISIBLE);
        mInsertPostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertPostBtnClick();
            }
        });
    }

    /**
     * si occupa di fare partire l'inserimento del post
     */

    private void insertPostBtnClick() {
        if (UserManager.isUserLogged() && UserManager.isUserVerified()) {
            /* Lancio l'activity per il nuovo post */
            Intent newPostIntent = new Intent(getActivity(), PostActivity.class);
            // Started through the parent fragment with request code 1, so the result is delivered
            // to the parent's onActivityResult, not to this fragment.
            this.getParentFragment().startActivityForResult(newPostIntent, 1);
        } else {
            // start select auth mode panel
            UserManager.startSignForSocialActivity(getActivity(), SignForSocialActivity.SIGN_REGISTRATION);
        }
    }
}
