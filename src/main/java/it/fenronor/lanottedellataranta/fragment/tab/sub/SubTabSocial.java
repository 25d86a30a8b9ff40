/*
 * Chooses what the social tab shows each time it resumes: the post feed when UserManager reports a
 * verified user, otherwise a sign-up prompt. Both children go into the same container, and at most
 * one of mSocialFragment and mSignForSocialFragment is non-null afterwards. The insert-post button
 * starts hidden and is shown only when the feed is installed. A click either sends the user to
 * registration or opens PostActivity through the parent fragment. refreshView and refreshPosts let
 * outside code redraw or reload the feed, and they do nothing while the prompt is shown.
 */
package it.fenronor.lanottedellataranta.fragment.tab.sub;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnykov.fab.FloatingActionButton;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.activity.PostActivity;
import it.fenronor.lanottedellataranta.activity.SignForSocialActivity;
import it.fenronor.lanottedellataranta.adapter.SocialRecyclerAdapter;
import it.fenronor.lanottedellataranta.fragment.SignForSocialFragment;
import it.fenronor.lanottedellataranta.fragment.SocialFragment;
import it.fenronor.lanottedellataranta.manager.UserManager;

public class SubTabSocial extends Fragment {

    private FloatingActionButton mInsertPostBtn;
    private SocialFragment               mSocialFragment;
    private SignForSocialFragment mSignForSocialFragment;
    private LocalBroadcastManager mLocalBroadcastManager;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sub_tab_social, container, false);

        mInsertPostBtn = v.findViewById(R.id.insertPostBtn);
        mInsertPostBtn.setVisibility(View.GONE);

        return v;
    }

    @Override public void onResume() {
        super.onResume();

        // Verification is checked again on every resume. A user who verifies elsewhere gets the
        // feed on return, and one who is no longer verified gets the prompt.
        if(UserManager.isUserVerified()) {
            if(mSocialFragment == null) {
                createNewSocialFragment();
            } else {
                // The existing feed is kept and only redrawn, so its posts are not reloaded; a
                // view made anew gets its button shown again.
                mSocialFragment.mSocialRecyclerAdapter.notifyDataSetChanged();
                showButtonInsertPost();
            }
        } else {
            // This runs on every resume while unverified, so the prompt is replaced by a new
            // instance each time.
            createNewSignForSocialFragment();
        }
    }

    /**
     * This only rebinds the adapter's current data and does not fetch posts again.
     */
    public void refreshView() {
        if(mSocialFragment!=null)
            mSocialFragment.mSocialRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike refreshView, this asks the feed to load its posts again.
     */
    public void refreshPosts() {
        if(mSocialFragment != null)
            mSocialFragment.reloadPosts();
    }

    private void createNewSocialFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        mSocialFragment = SocialFragment.newInstance(SocialRecyclerAdapter.SECTION_SOCIAL, null, 0, "createdAt");
        // replace removes whatever child was in the container, such as the prompt.
        ft.replace(R.id.fragmentSocialContainer, mSocialFragment);
        ft.commit();
        // Clearing the other reference keeps only one child tracked at a time.
        mSignForSocialFragment = null;
        // This is reached only from onResume, after onCreateView has already set mInsertPostBtn.
        showButtonInsertPost();
    }

    private void createNewSignForSocialFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ContextCompat.getDrawable(getActivity(), R.drawable.social_festival);
        mSignForSocialFragment = SignForSocialFragment.newInstance(R.drawable.social_sign_post,
            R.string.sign_title_section_social, R.string.sign_description_section_social);
        ft.replace(R.id.fragmentSocialContainer, mSignForSocialFragment);
        ft.commit();
        mSocialFragment = null;
        // This guards against a button that has not been inflated.
        if(mInsertPostBtn != null)
            mInsertPostBtn.setVisibility(View.GONE);
    }

    private void showButtonInsertPost() {
        mInsertPostBtn.setVisibility(View.VISIBLE);
        // Each call sets a new listener, which replaces the one set by an earlier call.
        mInsertPostBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                insertPostBtnClick();
            }
        });
    }

    private void insertPostBtnClick() {
        // The login state is checked again at click time, because it can change after the button
        // was shown. Either a missing login or a missing verification leads to the registration
        // screen.
        if(!UserManager.isUserLogged() || !UserManager.isUserVerified()) {
            UserManager.startSignForSocialActivity(getActivity(), SignForSocialActivity.SIGN_REGISTRATION);
        } else {
            Intent newPostIntent = new Intent(getActivity(), PostActivity.class);
            // Because the activity is started through the parent fragment with request code 1, the
            // result goes to the parent's onActivityResult, not to this fragment.
            getParentFragment().startActivityForResult(newPostIntent, 1);
        }
    }
}
