/*
 * Caches the views of one post row: username, avatar, time, location, post text, tag text and its
 * row, a FadingNetworkImageView for the post image, an options button and three action buttons. A
 * constructor flag hides the options button for one display context.
 */
package it.fenronor.lanottedellataranta.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.util.toolboxrest.FadingNetworkImageView;

public class PostViewHolder extends RecyclerView.ViewHolder {

    public TextView username;
    public TextView time;
    public TextView location;
    public TextView postContent;
    public TextView tag;
    public ImageButton optionsButton;
    public NetworkImageView userImg;
    public FadingNetworkImageView postImg;
    public RelativeLayout rowTag;
    public Button likeButtonWithCount;
    public Button dislikeButtonWithCount;
    public Button commentButtonWithCount;

    /**
     * fromHome affects only optionsButton; every other view is resolved the same way in both
     * cases.
     */
    public PostViewHolder(View postView, boolean fromHome){

        super(postView);

        username = postView.findViewById(R.id.usernameTxt);
        time = postView.findViewById(R.id.timeTxt);
        location = postView.findViewById(R.id.locationTxt);
        postContent = postView.findViewById(R.id.postTxt);
        tag = postView.findViewById(R.id.tagTxt);
        optionsButton = postView.findViewById(R.id.optionsButton);
        userImg = postView.findViewById(R.id.userImg);
        postImg = postView.findViewById(R.id.postImg);
        rowTag = postView.findViewById(R.id.postThirdRow);
        likeButtonWithCount = postView.findViewById(R.id.likeButtonWithCount);
        dislikeButtonWithCount = postView.findViewById(R.id.dislikeButtonWithCount);
        commentButtonWithCount = postView.findViewById(R.id.commentButtonWithCount);

        if(fromHome){
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the rest of
            // the row does not shift. Nothing here sets it back to VISIBLE, so a holder built with
            // fromHome true keeps the button hidden unless a bind changes it.
            optionsButton.setVisibility(View.INVISIBLE);
        }
    }
}
