/*
 * Adapts a list of Comment objects to list rows, each showing an avatar, a username, the comment
 * text and a relative time. It uses the view holder pattern. The first inflation of a row looks up
 * the four child views once and stores them in a ViewHolder set as the view's tag. Recycled
 * convertViews reuse that holder and only have their contents rebound.
 */
package it.fenronor.lanottedellataranta.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.cache.ImageCacheMemoryManager;
import it.fenronor.lanottedellataranta.manager.SocialManager;
import it.fenronor.lanottedellataranta.model.Comment;
import it.fenronor.lanottedellataranta.util.toolboxrest.CircularNetworkImageView;

import java.util.ArrayList;

public class CommentAdapter extends ArrayAdapter<Comment> {

    private ImageLoader mImageLoader =
            ImageCacheMemoryManager.getInstance().getImageLoader();

    public CommentAdapter(Context context, ArrayList<Comment> comments) {
        // Resource id 0 is passed because getView inflates the row layout itself, so
        // ArrayAdapter's default inflation is never used.
        super(context, 0, comments);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Comment oComment = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.social_comments_list_item, parent, false);
            viewHolder.userImage = convertView.findViewById(R.id.commentUserAvatarImg);
            viewHolder.username = convertView.findViewById(R.id.commentUsernameTxt);
            viewHolder.content = convertView.findViewById(R.id.commentTxt);
            viewHolder.time = convertView.findViewById(R.id.timeTxt);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder that was set as its tag when it was first
            // inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.userImage.setImageUrl(
                SocialManager.getUserAvatarURLSmall(oComment.getUsername()), mImageLoader);
        viewHolder.userImage.setDefaultImageResId(R.drawable.avatar_placeholder);
        viewHolder.userImage.setErrorImageResId(R.drawable.avatar_placeholder);
        viewHolder.username.setText(oComment.getUsername());
        viewHolder.content.setText(oComment.getContent());

        // A null date clears the text, so a recycled row never keeps the previous comment's time.
        if (oComment.getDate() != null) {
            // Formats the gap between the comment date and now, for example a comment made 90
            // seconds ago becomes "1 minute ago".
            CharSequence time = DateUtils.getRelativeTimeSpanString(oComment.getDate().getTime(),
                    System.currentTimeMillis(), 0);
            viewHolder.time.setText(time);
        } else {
            viewHolder.time.setText("");
        }

        return convertView;
    }

    private static class ViewHolder {
        CircularNetworkImageView userImage;
        TextView username;
        TextView content;
        TextView time;
    }
}
