/*
 * Shows a pageable list of posts for one section, optionally narrowed to one user's diary or one
 * tag, and routes taps on posts to the social actions. onCreate reads the arguments and creates a
 * SocialManager with this fragment as its delegate. onCreateView asks for the first page and
 * builds the RecyclerView over mListParsePosts. The manager answers through the notify callbacks,
 * which change that shared list and refresh the adapter. Scrolling asks for the next page, gated
 * by mRecyclerLoadingPosts so that only one page request is pending at a time. While the fragment
 * is resumed, a local broadcast can remove a post from the adapter.
 */
package it.fenronor.lanottedellataranta.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseUser;
import com.rey.material.widget.ProgressView;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.activity.ContributionActivity;
import it.fenronor.lanottedellataranta.activity.SignForSocialActivity;
import it.fenronor.lanottedellataranta.adapter.SocialRecyclerAdapter;
import it.fenronor.lanottedellataranta.delegate.SocialDelegate;
import it.fenronor.lanottedellataranta.dialog.PopupComments;
import it.fenronor.lanottedellataranta.manager.ConcorsoManager;
import it.fenronor.lanottedellataranta.manager.SocialManager;
import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.model.Comment;
import it.fenronor.lanottedellataranta.model.ParsePost;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.ScaleInAnimator;

public class SocialFragment extends Fragment implements SocialDelegate, SocialRecyclerAdapter.PostListener, PopupComments.SendCommentListener {

    // View UI.
    private RecyclerView mRecyclerPosts;
    /**
     * Public, and also reached from the mPostOffline receiver, so it must exist before onResume
     * registers that receiver.
     */
    public SocialRecyclerAdapter mSocialRecyclerAdapter;
    private LinearLayoutManager mLayoutManagerPosts;
    private SwipeRefreshLayout mPullToRefreshRecyclerView;
    private TextView mPostEmptyList;
    private ProgressView mPostProgress;

    // View variables.
    private String mUsername;
    /**
     * Passed unchanged to every page request and to calculateDateOfLastPost, so the next-page
     * cursor follows the same sort direction.
     */
    private String mSortingPosts;
    /**
     * Defaults to 0 when the argument is missing, and is compared with the SocialRecyclerAdapter
     * section constants.
     */
    private int mSection;
    /**
     * Stays 0 when newInstance got no positive tag; onClickTag opens ContributionActivity only in
     * that case.
     */
    private int mTag;
    /**
     * Set to SIGN_REGISTRATION in onCreate and passed to every sign-in redirect.
     */
    private int mSignForSocialSection;

    // Managers.
    private SocialManager mSocial;
    private Typeface mFontFamily;

    //Variable for endless scrolling Posts.
    private final Integer NUMBER_OF_POSTS = 10;
    /**
     * Refreshed on each scroll event by manageEndlessScrolling from the layout manager.
     */
    private int mVisiblePostsCount;
    private int mTotalPostsCount;
    private int mPastVisiblesPosts;
    private int previousTotal = 0;
    /**
     * True means another page may be requested. It is cleared when a page request goes out or the
     * manager reports no more posts, and set again when a list arrives.
     */
    private boolean mRecyclerLoadingPosts = true;
    private int visibleThreshold = 5;

    //Post data.
    private ArrayList<ParsePost> mListParsePosts;
    //BroadcastReceivers.
    private BroadcastReceiver mPostOffline = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The post arrives as a Serializable extra under this key; removal is left to the
            // adapter.
            ParsePost post = (ParsePost) intent.getSerializableExtra("bundleLbmPostOfflinePost");
            mSocialRecyclerAdapter.removePost(post);
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; the
     * state comes from the arguments Bundle.
     */
    public SocialFragment() {
    }

    /**
     * Creates a SocialFragment with its arguments.
     *
     * @param sectionType   Number related to the current section.
     * @param username      Username of the diary to show.
     * @param tag           Tag identifier.
     * @param sortingPost   Sorting direction.
     * @return              SocialFragment instance.
     */
    public static SocialFragment newInstance(int sectionType, String username, int tag, String sortingPost) {
        SocialFragment fragment = new SocialFragment();
        Bundle args = new Bundle();
        args.putInt("section", sectionType);
        // A tag is stored only when positive and a username only when non-empty, so onCreate
        // leaves mTag at 0 and mUsername null. For example, newInstance(s, "", 0, sort) stores
        // only the section and the sort.
        if (tag > 0)
            args.putInt("tag", tag);
        if (username != null && !username.isEmpty())
            args.putString("usernameBundle", username);
        args.putString("sortingPostBundle", sortingPost);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
         * Initialization of variables.
         */
        mSocial = new SocialManager(this);
        // The font is loaded from the app assets by file name; the file must exist there or
        // createFromAsset throws.
        mFontFamily = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome.ttf");
        mSection = getArguments().getInt("section", 0);
        mSortingPosts = getArguments().getString("sortingPostBundle");

        if (getArguments().containsKey("tag"))
            mTag = getArguments().getInt("tag");
        if (getArguments().containsKey("usernameBundle"))
            mUsername = getArguments().getString("usernameBundle");

        // Every login or verification redirect from this fragment opens the registration part of
        // SignForSocialActivity.
        mSignForSocialSection = SignForSocialActivity.SIGN_REGISTRATION;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_social, container, false);

        // Requests Posts
        mSocial.getPostsForCurrentSection(mSection, mUsername, mTag, NUMBER_OF_POSTS, mSortingPosts);

        /**
         * Initialization of view variables.
         */

        // Layout and adapter for RecyclerView that present Posts nad PullToRefreshRecyclerView.
        mPullToRefreshRecyclerView = v.findViewById(R.id.pullToRefreshRecyclerView);
        mPostEmptyList = v.findViewById(R.id.postEmptyList);
        mPostProgress = v.findViewById(R.id.postProgress);
        mRecyclerPosts = v.findViewById(R.id.recyclerViewPosts);
        // Vertical list that starts at the top. findFirstVisibleItemPosition in
        // manageEndlessScrolling relies on this being a LinearLayoutManager.
        mLayoutManagerPosts = new LinearLayoutManager(getActivity());
        mLayoutManagerPosts.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManagerPosts.scrollToPosition(0);
        mRecyclerPosts.setLayoutManager(mLayoutManagerPosts);
        // The adapter keeps this same list instance. The notify callbacks change it in place and
        // then call notifyDataSetChanged, so swapping in a new list would leave the adapter
        // showing the old one.
        mListParsePosts = new ArrayList<>();
        mSocialRecyclerAdapter = new SocialRecyclerAdapter(getActivity(), mListParsePosts, mSection, mUsername);
        mRecyclerPosts.setAdapter(mSocialRecyclerAdapter);
        mRecyclerPosts.setItemAnimator(new ScaleInAnimator());
        // Taps on options, tags, comments, likes and usernames come back to the interface methods
        // at the end of this class.
        mSocialRecyclerAdapter.setPostListener(this);

        // PullToLoad Posts.
        mPullToRefreshRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh asks for the first page again. notifyListPost then replaces the
                // list and stops the spinner.
                mSocial.getPostsForCurrentSection(mSection, mUsername, mTag, NUMBER_OF_POSTS, mSortingPosts);
            }
        });

        mRecyclerPosts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll step. The loading flag keeps it from sending more than one
                // page request at a time.
                manageEndlessScrolling();
            }
        });

        // Hide the empty list message for sections 1 and 2.
        if (mSection == SocialRecyclerAdapter.SECTION_DIARY || mSection == SocialRecyclerAdapter.SECTION_NEWS)
            mPostEmptyList.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered in onPause to match the registration in onResume, so broadcasts reach the
        // list only while it is visible.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPostOffline);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPostOffline,
                new IntentFilter("lbmPostOffline"));
    }

    /**
     * Manages endless scrolling for Posts.
     * This methods accounts for current visible items, total Posts count and past visible Posts to
     * determine if it's done scrolling.
     **/

    private void manageEndlessScrolling() {
        // With 4 rows on screen, first visible position 6 and 10 items in all, 4 + 6 >= 10 means
        // the end is reached and the next page is requested.
        mVisiblePostsCount = mLayoutManagerPosts.getChildCount();
        mTotalPostsCount = mLayoutManagerPosts.getItemCount();
        mPastVisiblesPosts = mLayoutManagerPosts.findFirstVisibleItemPosition();

        if (mRecyclerLoadingPosts) {
            // The size check stops a request before the first page has arrived, when both counts
            // are still 0.
            if (((mVisiblePostsCount + mPastVisiblesPosts) >= mTotalPostsCount) && mListParsePosts.size() > 0) {
                // The cursor is the date of the last loaded post, worked out from the list and the
                // sort direction, so the next page continues after it.
                mSocial.getMorePostsForCurrentSection(mSection, mUsername, mTag, mSocial.calculateDateOfLastPost(mListParsePosts, mSortingPosts), NUMBER_OF_POSTS, mSortingPosts);
                mRecyclerLoadingPosts = false;
            }
        }
    }

    /**
     * Shows popup options defined by different conditions.
     * If username post is equal to logged user will need to show ActionDelete option.
     *
     * @param v         View of the card clicked.
     * @param parsePost ParsePost object.
     */
    private void popupOptionsPost(View v, final ParsePost parsePost) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        // The owner of the post gets the menu with delete; others get the flag/share menu. This
        // needs a current ParseUser, which onCLickOptions checks before it calls here.
        if (parsePost.getUsername().equals(ParseUser.getCurrentUser().getUsername())) {
            popupMenu.getMenuInflater().inflate(R.menu.menu_user_post_options, popupMenu.getMenu());
        } else {
            popupMenu.getMenuInflater().inflate(R.menu.menu_post_options, popupMenu.getMenu());
        }
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.actionFlagContent:
                        mSocial.flagPost(parsePost);
                        break;
                    case R.id.actionShare:
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        // The share text is a web link built from the post objectId.
                        String shareBody = "http://www.webapp.example/web-app/app/post?id=" + parsePost.getObjectId();
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, "Share via"));
                        ConcorsoManager.notifySharePost();
                        break;
                    case R.id.actionDelete:
                        // Other listeners are notified of the removal before the delete request is
                        // sent.
                        SocialManager.notifyPostRemoved(parsePost);
                        mSocial.deletePost(parsePost);
                        break;
                }
                // Returning false marks the click as not consumed.
                return false;
            }
        });
    }

    public String getUsername() {
        return mUsername;
    }

    /**
     * Same first-page request as in onCreateView and pull-to-refresh, for callers outside the
     * fragment.
     */
    public void reloadPosts() {
        mSocial.getPostsForCurrentSection(mSection, mUsername, mTag, NUMBER_OF_POSTS, mSortingPosts);
    }

    /*
     * Callback methods.
     */
    @Override
    public void notifyListPost(ArrayList<ParsePost> morePosts, int action) {
        switch (action) {
            // A new list replaces the current contents and allows paging again.
            case SocialManager.ACTION_NEW_LIST:
                mListParsePosts.clear();
                mListParsePosts.addAll(morePosts);
                mRecyclerLoadingPosts = true;
                mSocialRecyclerAdapter.notifyDataSetChanged();
                // The empty-list message shows only in the social section; diary and news keep it
                // hidden, as in onCreateView.
                if ((morePosts == null || morePosts.isEmpty()) && mSection == SocialRecyclerAdapter.SECTION_SOCIAL)
                    mPostEmptyList.setVisibility(View.VISIBLE);
                else
                    mPostEmptyList.setVisibility(View.GONE);
                break;
            case SocialManager.ACTION_UPDATE_LIST:
                // A further page is added at the end of the list.
                mListParsePosts.addAll(morePosts);
                mRecyclerLoadingPosts = true;
                mSocialRecyclerAdapter.notifyDataSetChanged();
                break;
            case SocialManager.ACTION_NO_MORE_POST_LIST:
                // Paging stays off until a new full list resets the flag, for example after a
                // pull-to-refresh.
                mRecyclerLoadingPosts = false;
                break;
        }
        // Whatever the action, the refresh spinner and the progress view are hidden once any
        // answer arrives.
        mPullToRefreshRecyclerView.setRefreshing(false);
        mPostProgress.setVisibility(View.GONE);
    }

    @Override
    public void notifyInsertedPost(Boolean result) {
        if (result) {
            // Redraws the whole list, since only a success flag comes back.
            mSocialRecyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyPostFlagged(Boolean result) {
        if (result)
            Toast.makeText(getActivity(), getResources().getString(R.string.post_flagged), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getActivity(), getResources().getString(R.string.generic_error_message), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyPostOffline(Boolean result) {
        if (result) {
        }
    }

    @Override
    public void notifyLikeDislike(Boolean result, int action, ParsePost updatedPost) {
        // Update only current post objects which are changed
        int index = mListParsePosts.indexOf(updatedPost);
        // The row is found through ParsePost equality and only that item is redrawn.
        mSocialRecyclerAdapter.notifyCurrentItemChanged(index);
    }


    /*
     * Interface methods
     */
    @Override
    public void onCLickOptions(View v, ParsePost parsePost) {
        // Options need a logged-in and verified user; otherwise the user is sent to sign in.
        if (UserManager.isUserLogged() && UserManager.isUserVerified())
            popupOptionsPost(v, parsePost);
        else
            UserManager.startSignForSocialActivity(getActivity(), mSignForSocialSection);
    }

    @Override
    public void onClickTag(ParsePost parsePost) {
        // Tag taps open ContributionActivity only when this list is not already filtered by a tag.
        if (mTag == 0) {
            Intent intent = new Intent(getActivity(), ContributionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("tag", parsePost.getTag());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onClickComment(ParsePost parsePost) {
        if (UserManager.isUserLogged() && UserManager.isUserVerified()) {
            PopupComments popupComments = new PopupComments(getActivity(), parsePost, this);
            // The popup is anchored to this fragment's root view and sends the new comment back
            // through sendComment.
            popupComments.show(getView());
        } else
            UserManager.startSignForSocialActivity(getActivity(), mSignForSocialSection);

    }

    @Override
    public void onClickLikeDislike(ParsePost parsePost, int position, int action) {
        if (UserManager.isUserLogged() && UserManager.isUserVerified()) {
            mSocial.likeDislikePost(parsePost, action);
        } else
            UserManager.startSignForSocialActivity(getActivity(), mSignForSocialSection);
    }

    @Override
    public void onClickUsername(String username) {
        if (UserManager.isUserVerified()) {
            // A diary opens only from a list that is not a user's diary, and never for the current
            // user's own name or "StaffAccount".
            if ((mUsername == null || mUsername.isEmpty()) && (!username.equals(ParseUser.getCurrentUser().getUsername()) && !username.equals("StaffAccount"))
                    && !username.equals(ParseUser.getCurrentUser().getUsername()) && !username.equals("StaffAccount"))
                SocialManager.viewDiaryByUsername(getActivity(), username);
        } else if (username != null && !username.equals("StaffAccount"))
            UserManager.startSignForSocialActivity(getActivity(), mSignForSocialSection);
    }

    @Override
    public void sendComment(Comment comment, ParsePost post) {
        mSocial.insertNewComment(comment, post);
        // The post's row is redrawn right away, on the same call path as the comment insert.
        mSocialRecyclerAdapter.notifyCurrentItemChanged(mListParsePosts.indexOf(post));
    }
}
