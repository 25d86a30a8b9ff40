package it.fenronor.lanottedellataranta.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.parse.ParseUser;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.adapter.CommentAdapter;
import it.fenronor.lanottedellataranta.model.Comment;
import it.fenronor.lanottedellataranta.model.ParsePost;

import java.util.ArrayList;
import java.util.Date;

/**
 * Full-screen popup with a post's comments and counts. A new comment goes to the
 * SendCommentListener and is also added to the local list.
 */
public class PopupComments extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    private TextView mCountComment;
    private TextView mCountLike;
    private TextView mCountDislike;
    private EditText mUserCommentEditText;
    private ImageView mSendComment;
    private ListView mListView;
    private ParsePost mPost;
    private ArrayList<Comment> mListComment;
    private CommentAdapter mCommentAdapter;
    private SendCommentListener mSendCommentListener;
    private TextView mEmptyText;

    /**
     * Interface used to send the comments send by the user to the parent
     * fragment or activity
     */
    public interface SendCommentListener {
        void sendComment(Comment comment, ParsePost post);
    }

    public PopupComments(Context context, ParsePost post, SendCommentListener sendCommentListener) {
        super(context);
        mContext = context;
        mPost = post;
        mSendCommentListener = sendCommentListener;
        // Inflated without a root, so the layout's own size attributes are not applied; width and
        // height are set right after to fill the screen.
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.social_comments_dialog, null, false));
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // The popup must be focusable for the EditText inside it to receive keyboard input.
        setFocusable(true);
        View inflatedView = getContentView();
        mEmptyText = inflatedView.findViewById(R.id.commentEmptyText);
        mCountLike = inflatedView.findViewById(R.id.likeTxt);
        mCountDislike = inflatedView.findViewById(R.id.unlikeTxt);
        mCountComment = inflatedView.findViewById(R.id.commentTxt);
        mUserCommentEditText = inflatedView.findViewById(R.id.userCommentEditTxt);
        mSendComment = inflatedView.findViewById(R.id.sendUserCommentImg);
        mListView = inflatedView.findViewById(R.id.commentsListView);
        mSendComment.setOnClickListener(this);
        // create new arraylist of comments
        mListComment = new ArrayList<>();
        // count the total number of comments
        String countComment;
        if (mPost.getComments() == null || mPost.getComments().size() == 0)
            countComment = String.valueOf(0);
        else
            countComment = String.valueOf(post.getComments().size());
        mCountComment.setText(countComment);
        // count the total likes and dislikes
        int[] countLikesDislikes = mPost.countLikesDislikes();
        // Index 0 is shown as the like count and index 1 as the dislike count.
        mCountLike.setText(String.valueOf(countLikesDislikes[0]));
        mCountDislike.setText(String.valueOf(countLikesDislikes[1]));
        // if there is some comment or not...
        if (mPost.getComments() != null) {
            if (mPost.getComments().isEmpty())
                mEmptyText.setVisibility(View.VISIBLE);
            else
                mEmptyText.setVisibility(View.GONE);
            // parse every array list received from parse
            for (ArrayList parseC : mPost.getComments()) {
                // Each stored comment is a raw list. Index 0 is used where the username goes and
                // index 1 where the text goes, so both must be present and non-null. Indexes 2 (a
                // Date) and 3 are optional and skipped when absent or null.
                Comment comment = new Comment.CommentBuilder(parseC.get(0).toString(), parseC.get(1).toString());
                if (parseC.size() > 2 && parseC.get(2) != null)
                    comment.setDate((Date) parseC.get(2));
                if (parseC.size() > 3 && parseC.get(3) != null)
                    comment.setIpAddress(parseC.get(3).toString());
                // add every comment to our list when ready
                mListComment.add(comment);
            }
        }
        // create the new comment adapter and set it to the listview
        mCommentAdapter = new CommentAdapter(mContext, mListComment);
        mListView.setAdapter(mCommentAdapter);
    }

    /**
     * Show the popup menu on the specified anchor view
     *
     * @param anchor View on which the popup menu should be displayed
     */
    public void show(View anchor) {
        // On older Android versions an outside tap only dismisses the popup when a background is
        // set.
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.social_comments_dialog_background));
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.PopupAnimation);
        // The anchor only supplies the window. The popup is placed at the bottom of the screen,
        // 100 pixels up.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 100);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mSendComment.getId()) {
            String userComment = mUserCommentEditText.getText().toString();
            // Whitespace-only input is ignored, so nothing is sent and the field keeps its
            // content.
            if (!userComment.isEmpty() && userComment.trim().length() > 0) {
                // create new comment
                Comment newUserComment = new Comment.CommentBuilder(
                        ParseUser.getCurrentUser().getUsername(),
                        userComment
                ).date(new Date());
                // send the comment to the parent activity or fragment and
                // send to the server
                mSendCommentListener.sendComment(newUserComment, mPost);
                // reset the comment text and focus
                mUserCommentEditText.setText("");
                // The listener is called before the local list changes, so the comment appears
                // here whatever the listener does with it.
                mUserCommentEditText.clearFocus();
                // add it to the list of comments
                mListComment.add(newUserComment);
                // and notify the adapter
                mCommentAdapter.notifyDataSetChanged();
                // place the listview at the bottom
                mListView.setSelection(mListView.getCount() - 1);
                // count the comments
                mCountComment.setText(String.valueOf(mListComment.size()));
                // and remove and no comment string
                mEmptyText.setVisibility(View.GONE);
            }
        }
    }
}
