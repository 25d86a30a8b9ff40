/*
 * Feeds a RecyclerView with post cards in one of three sections chosen at construction. In the
 * news and diary sections, adapter position 0 is a header row (a festival button or a profile
 * header), so every post sits one position lower than its list index. calculateOffsetPosition
 * supplies that shift for both binding and change notifications. Binding a post first resets its
 * buttons, then fills author, content, tag, like/dislike state and comment count. It then wires
 * every tap to a PostListener, which must be set before any row is clicked. Rows slide in once as
 * they first appear, using the screen height measured when post holders are created.
 */
package it.fenronor.lanottedellataranta.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.parse.ParseUser;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.activity.FestivalList;
import it.fenronor.lanottedellataranta.adapter.viewholder.FestivalViewHolder;
import it.fenronor.lanottedellataranta.adapter.viewholder.PostViewHolder;
import it.fenronor.lanottedellataranta.adapter.viewholder.ProfileDiaryViewHolder;
import it.fenronor.lanottedellataranta.cache.ImageCacheMemoryManager;
import it.fenronor.lanottedellataranta.content.dao.PoiDao;
import it.fenronor.lanottedellataranta.manager.SocialManager;
import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.model.ParsePost;
import it.fenronor.lanottedellataranta.model.Poi;
import it.fenronor.lanottedellataranta.model.UserProfile;
import it.fenronor.lanottedellataranta.util.AnimationHelper;
import it.fenronor.lanottedellataranta.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class SocialRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The section, fixed at construction, decides what row 0 is, how many rows there are and the
     * offset between adapter positions and list indices.
     */
    public static final int SECTION_SOCIAL = 0;
    public static final int SECTION_NEWS = 1;
    public static final int SECTION_DIARY = 2;

    private static final int VIEW_TYPE_FESTIVAL = 0;
    private static final int VIEW_TYPE_MAP = 1;
    private static final int VIEW_TYPE_RESULT = 2;
    private static final int VIEW_TYPE_POST = 3;
    /**
     * Shares the value 0 with VIEW_TYPE_FESTIVAL. The two never meet, because getItemViewType
     * returns festival only in news and profile only in diary, and onCreateViewHolder checks the
     * section before the view type.
     */
    private static final int VIEW_TYPE_USER_PROFILE = 0;

    /**
     * Number of header rows that come before the first post in the news and diary sections.
     */
    private static final int OFFSET_FESTIVAL = 1;
    private static final int OFFSET_DIARY = 1;

    /**
     * The caller's list is stored by reference, so removePost also removes the post from the
     * caller's list.
     */
    private ArrayList<ParsePost> mParsePosts;
    /**
     * Stays null until setPostListener is called; the click handlers call it without a check.
     */
    PostListener postListener;
    private Context mContext;
    private int mSectionType;
    /**
     * Whose profile the diary header shows; when it is null, bindUserProfile leaves the header as
     * inflated.
     */
    private String mUsername;

    /**
     * Highest position animated so far. Starting at -1 lets the first eligible row animate; rows
     * scrolled back to are not animated again.
     */
    private int mLastAnimatedPosition = -1;
    /**
     * Stays 0 until the first post holder is created, and is then passed to the welcome animation.
     */
    private int mScreenHeight = 0;

    private ImageLoader mImageLoader = ImageCacheMemoryManager.getInstance().getImageLoader();

    private PoiDao mPoiDao;

    public SocialRecyclerAdapter(Context context, ArrayList<ParsePost> parsePosts, int sectionType, String username){
        this.mContext = context;
        this.mParsePosts = parsePosts;
        this.mSectionType = sectionType;
        this.mUsername = username;
        this.postListener = null;
        // A single DAO opened and closed around each tag lookup in postUpdatePostContent.
        this.mPoiDao = new PoiDao(mContext);
    }

    public void setPostListener(PostListener listener){
        this.postListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // The section is checked first, then the view type, because equal view type values mean
        // different rows in different sections.
        if(mSectionType == SECTION_DIARY){
            if(viewType == VIEW_TYPE_USER_PROFILE){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_diary_layout, parent, false);
                holder = new ProfileDiaryViewHolder(view);
            }else {
                mScreenHeight = AnimationHelper.getScreenHeight(mContext);
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_card_layout, parent, false);
                // The boolean passed to PostViewHolder is true only in the news section.
                holder = new PostViewHolder(view, false);
            }
        }else if(mSectionType == SECTION_NEWS){
            if(viewType == VIEW_TYPE_FESTIVAL){
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.festival_card_layout, parent, false);
                holder = new FestivalViewHolder(view);
            }else {
                mScreenHeight = AnimationHelper.getScreenHeight(mContext);
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_card_layout, parent, false);
                holder = new PostViewHolder(view, true);
            }
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_card_layout, parent, false);
            mScreenHeight = AnimationHelper.getScreenHeight(mContext);
            holder = new PostViewHolder(view, false);
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        //Calculate the position of the post considering the offset
        int offsetPost = calculateOffsetPosition();

        // For example, in the news section position 3 gives VIEW_TYPE_POST, and the post comes
        // from list index 3 - 1 = 2.
        int viewType = getItemViewType(position);
        switch (mSectionType){

            case SECTION_SOCIAL:
                switch (viewType){
                    case VIEW_TYPE_POST:
                        // The social section has an offset of 0, so the position is the list index
                        // itself.
                        ParsePost parsePost = mParsePosts.get(position-offsetPost);
                        bindPost((PostViewHolder) vh, parsePost);
                        break;
                }
                break;
            case SECTION_NEWS:
                switch(viewType){
                    case VIEW_TYPE_FESTIVAL:
                        bindFestival((FestivalViewHolder) vh);
                        break;
                    case VIEW_TYPE_POST:
                        ParsePost parsePostFest = mParsePosts.get(position-offsetPost);
                        bindPost((PostViewHolder) vh, parsePostFest);
                        break;
                }
                break;
            case SECTION_DIARY:
                switch(viewType){
                    case VIEW_TYPE_USER_PROFILE:
                        bindUserProfile((ProfileDiaryViewHolder) vh);
                        break;
                    case VIEW_TYPE_POST:
                        ParsePost parsePostDiary = mParsePosts.get(position-offsetPost);
                        bindPost((PostViewHolder) vh, parsePostDiary);
                        break;
                }
                break;
        }

        // Called for every row type, including headers; runWelcomeAnimation filters out the
        // positions that must not move.
        runWelcomeAnimation(vh.itemView, position);
    }


    @Override
    public int getItemViewType(int position) {

        switch(mSectionType){
            case SECTION_NEWS:
                if (position==0){
                    return VIEW_TYPE_FESTIVAL;
                }else  {
                    return VIEW_TYPE_POST;
                }
            case SECTION_SOCIAL:
                return VIEW_TYPE_POST;
            case SECTION_DIARY:
                if (position==0){
                    return VIEW_TYPE_USER_PROFILE;
                }else  {
                    return VIEW_TYPE_POST;
                }
            // Any other section value is treated like the diary section: a header row at position
            // 0, then posts.
            default:
                if (position==0){
                    return VIEW_TYPE_USER_PROFILE;
                }else  {
                    return VIEW_TYPE_POST;
                }
        }
    }

    @Override
    public int getItemCount() {
        // The social section has one row per post; news and diary add one header row. An empty
        // list in news therefore still shows 1 row, the festival header.
        return mSectionType == SECTION_SOCIAL ? mParsePosts.size() : mSectionType == SECTION_NEWS ? mParsePosts.size()+1 : mParsePosts.size()+1;
    }

    public void removePost(ParsePost post)
    {
        // indexOf matches by equals and finds only the first match; a post not in the list gives
        // -1, and nothing changes.
        int position = mParsePosts.indexOf(post);
        if(position!= -1 ){
            mParsePosts.remove(position);
            // Passes the list index; the helper adds the header offset before notifying.
            notifyCurrentItemRemoved(position);
        }
    }

    private void notifyCurrentItemRemoved(int position)
    {
        int offsetPost = calculateOffsetPosition();
        notifyItemRemoved(position+offsetPost);
    }

    /**
     * Takes a list index and adds the header offset. For example, in news, index 2 notifies
     * adapter row 3. The adapter position handed to onClickLikeDislike already includes the
     * header, so it must have the offset taken off before it is passed here.
     */
    public void notifyCurrentItemChanged(int position)
    {
        int offsetPost = calculateOffsetPosition();
        notifyItemChanged(position+offsetPost);
    }

    private int calculateOffsetPosition()
    {
        // The social section and any unknown section have no header, so the offset stays 0.
        int offsetPost = 0;
        switch (mSectionType){
            case SECTION_NEWS:
                offsetPost = OFFSET_FESTIVAL;
                break;
            case SECTION_DIARY:
                offsetPost = OFFSET_DIARY;
                break;
        }
        return offsetPost;
    }

    private void runWelcomeAnimation(View view, int position){
        int offsetPosition = calculateOffsetPosition();

        // A position must be past the offset and past every earlier animated position. In news
        // (offset 1), positions 0 and 1 never animate and 2 does; in social (offset 0), only
        // position 0 is skipped.
        if (position>offsetPosition && position > mLastAnimatedPosition) {
            mLastAnimatedPosition = position;
            AnimationHelper.welcomeItemAnimation(view, mScreenHeight);
        }

    }

    /**
     * Tap callbacks for a post card. onClickLikeDislike receives action 1 from the like button and
     * 0 from the dislike button.
     */
    public static interface PostListener {
        public void onClickUsername(String username);
        public void onClickTag(ParsePost post);
        public void onClickComment(ParsePost post);
        public void onClickLikeDislike(ParsePost post, int position, int action);
        public void onCLickOptions(View anchor, ParsePost post);
    }

    private void bindPost(PostViewHolder h, ParsePost post){
        // Reset must run first. Later steps only switch icons to active when they match the
        // current user, so a recycled holder would otherwise keep the previous post's state.
        postResetIconsButtons(h, post);
        postUpdateUserInfo(h, post);
        postUpdatePostContent(h, post);
        postUpdateLikesDislikes(h, post);
        postUpdateComments(h,post);
        postClickListener(h,post);
    }

    private void postClickListener(final PostViewHolder h, final ParsePost post){
        // The like and dislike taps read the position at click time, so rows removed above since
        // the bind do not shift it. It is the adapter position and includes any header row, so it
        // is not the list index.
        h.username.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                postListener.onClickUsername(post.getUsername());
            }


        });

        h.userImg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                postListener.onClickUsername(post.getUsername());
            }

        });

        h.optionsButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                postListener.onCLickOptions(v, post);
            }

        });

        h.rowTag.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                postListener.onClickTag(post);
            }

        });

        h.likeButtonWithCount.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                postListener.onClickLikeDislike(post,h.getAdapterPosition(),1);
            }
        });

        h.dislikeButtonWithCount.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                postListener.onClickLikeDislike(post,h.getAdapterPosition(),0);
            }
        });

        h.commentButtonWithCount.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                postListener.onClickComment(post);
            }
        });
    }

    private void postUpdateUserInfo(PostViewHolder h, ParsePost post) {
        h.userImg.setVisibility(View.VISIBLE);
        h.userImg.setDefaultImageResId(R.drawable.avatar_placeholder);
        h.userImg.setErrorImageResId(R.drawable.avatar_placeholder);
        h.userImg.setImageUrl(SocialManager.getUserAvatarURLSmall(post.getUsername()), mImageLoader);

        h.username.setText(String.valueOf(post.getUsername()));
        // Relative time from the post's creation to now, with a minimum resolution of 0 ms;
        // getCreatedAt must not be null here.
        CharSequence ago =
                DateUtils.getRelativeTimeSpanString(post.getCreatedAt().getTime(),
                        System.currentTimeMillis(), 0L);
        h.time.setText(ago);
        // A position that is null or empty clears the text; otherwise it gets a ", " prefix, so
        // "X" shows as ", X".
        h.location.setText(post.getPosition()!=null&&!post.getPosition().isEmpty()?", "+ post.getPosition() : "");
    }

    private void postUpdatePostContent(PostViewHolder h, ParsePost post) {
        h.postContent.setText(post.getContent() != null && !post.getContent().isEmpty() ? post.getContent() : "");

        if (post.getImage() != null && !post.getImage().isEmpty() ) {
            h.postImg.setVisibility(View.VISIBLE);

            h.postImg.setDefaultImageResId(R.drawable.social_placeholder);
            h.postImg.setErrorImageResId(R.drawable.social_placeholder);
            // The image file name from the post is appended to a fixed base URL.
            h.postImg.setImageUrl("http://www.media-host.example:10280/media/images/xhd/" + post.getImage(), mImageLoader);
        } else {
            h.postImg.setVisibility(View.GONE);
        }

        if(post.getTag()!=null && !post.getTag().isEmpty()){
            h.rowTag.setVisibility(View.VISIBLE);
            // The tag is read as an integer POI id, and Integer.valueOf throws
            // NumberFormatException if it is not numeric. The DAO is opened and closed around this
            // single lookup.
            mPoiDao.open();
            Poi poi = mPoiDao.selectPoi(Integer.valueOf(post.getTag()));
            if(poi!=null){
                h.tag.setText(poi.getTitle());
            }else{
                // A tag with no matching POI clears the text, so a recycled row does not keep the
                // old title.
                h.tag.setText("");
            }

            mPoiDao.close();
        }else{
            h.rowTag.setVisibility(View.GONE);
        }
    }

    private void postUpdateLikesDislikes(PostViewHolder h, ParsePost post) {
        // If the list is null, nothing here runs and both buttons keep the empty text and plain
        // icons from the reset. With no current user, the icons stay plain but the counts are
        // still shown.
        if(post.getLikesDislikes() != null){
            if(ParseUser.getCurrentUser() != null)
            {
                String username = ParseUser.getCurrentUser().getUsername();
                for(int i = 0; i < post.getLikesDislikes().size(); i++)
                {
                    // Each entry maps a username to 1 (like) or 0 (dislike). The first entry that
                    // holds the current user decides which icon is active, and any other value
                    // leaves the reset icons.
                    HashMap<String, Integer> map = (HashMap<String, Integer>) post.getLikesDislikes().get(i);
                    if(map.containsKey(username))
                    {
                        if(map.get(username)==1){
                            h.likeButtonWithCount.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.icon_like_active), null, null, null);
                            h.dislikeButtonWithCount.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.icon_unlike), null, null, null);
                        }else if(map.get(username)==0){
                            h.likeButtonWithCount.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.icon_like), null, null, null);
                            h.dislikeButtonWithCount.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.icon_unlike_active), null, null, null);
                        }

                        break;
                    }
                }
            }
            // Index 0 holds the like count and index 1 the dislike count; a count of 0 shows as
            // empty text instead of "0".
            int[] likesDislikesCount = post.countLikesDislikes();
            h.likeButtonWithCount.setText(likesDislikesCount[0] == 0 ? "" : String.valueOf(likesDislikesCount[0]));
            h.dislikeButtonWithCount.setText(likesDislikesCount[1] == 0 ? "" : String.valueOf(likesDislikesCount[1]));

        }
    }

    private void postUpdateComments(PostViewHolder h, ParsePost post) {
        String commentsText = "";

        // A null or empty comment list leaves the count text empty.
        if(post.getComments() != null && post.getComments().size()!=0){
            commentsText = String.valueOf(post.getComments().size());
        }

        h.commentButtonWithCount.setText(commentsText);

        // The active comment icon is set only when the current user has commented; otherwise the
        // plain icon from the reset stays.
        if(ParseUser.getCurrentUser()!=null && post.hasUserCommented(ParseUser.getCurrentUser().getUsername())){
            h.commentButtonWithCount.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.icon_comment_active), null, null, null);
        }
    }

    private void postResetIconsButtons(PostViewHolder h, ParsePost post){
        //Set to default values
        h.likeButtonWithCount.setText("");
        h.dislikeButtonWithCount.setText("");
        // Plain icons for all three buttons, the baseline that the like/dislike and comment steps
        // may override.
        h.likeButtonWithCount.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.icon_like), null, null, null);
        h.dislikeButtonWithCount.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.icon_unlike), null, null, null);
        h.commentButtonWithCount.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.icon_comment), null, null, null);
    }

    private void bindFestival (FestivalViewHolder h){
        h.festivalButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opens the festival list screen from the adapter's context on each tap.
                mContext.startActivity(new Intent(mContext, FestivalList.class));
            }
        });
    }

    private void bindUserProfile(final ProfileDiaryViewHolder h){
        if (mUsername != null) {
            //Initializing the profile header
            h.userProfileImg.setDefaultImageResId(R.drawable.place_holder_user);
            h.userProfileImg.setErrorImageResId(R.drawable.place_holder_user);
            // The large avatar URL is built from mUsername; the user placeholder covers loading
            // and failure.
            h.userProfileImg.setImageUrl(SocialManager.getUserAvatarURLBig(mUsername), mImageLoader);
            // The profile is fetched again on every bind of the header, and the callback writes
            // into the holder that was bound once the result arrives.
            UserManager.getUserProfileByUsername(mUsername, new UserManager.UserProfileCallback() {
                @Override
                public void onResult(boolean success, UserProfile userProfile) {
                    if (success) {
                        // An empty or missing status message hides the field instead of showing
                        // blank text.
                        if (userProfile.getUserMessage() != null && !userProfile.getUserMessage().isEmpty()) {
                            h.userMessageStatus.setText(userProfile.getUserMessage());
                            h.userMessageStatus.setVisibility(View.VISIBLE);
                        } else {
                            h.userMessageStatus.setVisibility(View.GONE);
                        }
                        // Badges are set only when exactly three are unlocked; any other count
                        // leaves the badge views as they were.
                        if (userProfile.getUnlockedBadgeSet() != null && userProfile.getUnlockedBadgeSet().size() == 3) {
                            Utils.setBadgeById(mContext, (Integer) userProfile.getUnlockedBadgeSet().get(0), h.firstBadge, h.nameFirstBadge);
                            Utils.setBadgeById(mContext, (Integer) userProfile.getUnlockedBadgeSet().get(1), h.secondBadge, h.nameSecondBadge);
                            Utils.setBadgeById(mContext, (Integer) userProfile.getUnlockedBadgeSet().get(2), h.thirdBadge, h.nameThirdBadge);
                        }
                    }
                }
            });
        }
    }
}
