/*
 * Shows GamingDBMapper entries in a RecyclerView, one row per involved user. Each row shows an
 * avatar, a name, a relative time, an inbound marker and an unseen label. On each bind the ChatDao
 * is asked whether a chat relation already exists between the current user and the involved user.
 * If none exists, an add button sends a chat invite through GamingManagerSingleton, and a
 * successful invite rebinds the row so the existence check runs again. Tapping the name or the
 * avatar opens that user's diary through SocialManager.
 */
package it.fenronor.lanottedellataranta.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.adapter.viewholder.GamingBalanceViewHolder;
import it.fenronor.lanottedellataranta.cache.ImageCacheMemoryManager;
import it.fenronor.lanottedellataranta.content.dao.ChatDao;
import it.fenronor.lanottedellataranta.manager.GamingManagerSingleton;
import it.fenronor.lanottedellataranta.manager.SocialManager;
import it.fenronor.lanottedellataranta.model.GamingDBMapper;
import it.fenronor.lanottedellataranta.util.Utils;

import java.util.ArrayList;

public class GamingBalanceRecyclerAdapter extends RecyclerView.Adapter<GamingBalanceViewHolder> {

    private Context mContext;
    /**
     * Queried synchronously on every bind to decide whether the invite button is shown.
     */
    private ChatDao mChatDao;
    private ArrayList<GamingDBMapper> mGamingList;

    private ImageLoader mImageLoader =
            ImageCacheMemoryManager.getInstance().getImageLoader();

    public GamingBalanceRecyclerAdapter(ArrayList<GamingDBMapper> gamingList, ChatDao gamingDao,
                                        Context context) {
        this.mGamingList = gamingList;
        this.mChatDao = gamingDao;
        this.mContext = context;
    }

    @Override
    public GamingBalanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gaming_list_item, parent, false);
        return new GamingBalanceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GamingBalanceViewHolder h, final int position) {

        final GamingDBMapper currentElement = mGamingList.get(position);

        h.userImg.setDefaultImageResId(R.drawable.avatar_placeholder);
        h.userImg.setErrorImageResId(R.drawable.avatar_placeholder);
        h.userImg.setImageUrl(
                SocialManager.getUserAvatarURLSmall(currentElement.getUserInvolved()), mImageLoader);

        h.username.setText(currentElement.getUserInvolved());

        CharSequence time = DateUtils.getRelativeTimeSpanString(currentElement.getTimestamp(),
                System.currentTimeMillis(), 0);
        h.time.setText(time);
        // The direction marker appears only for inbound entries. GONE removes it from the layout
        // entirely.
        h.direction.setVisibility(currentElement.getInbound() ? View.VISIBLE : View.GONE);
        // The unseen label shows while getSeen is false.
        h.notificationLabel.setVisibility(currentElement.getSeen() ? View.GONE : View.VISIBLE);

        // Reset on every bind because a recycled holder may come from a row whose invite was still
        // in progress.
        h.progress.setVisibility(View.GONE);

        if (mChatDao.existsChatRelationBetweenUsers(currentElement.getCurrentUser(),
                currentElement.getUserInvolved())) {

            // INVISIBLE rather than GONE keeps the button's space, so the name and time do not
            // shift between rows.
            h.action.setVisibility(View.INVISIBLE);

        } else {

            h.action.setImageDrawable(
                    ContextCompat.getDrawable(mContext, R.drawable.icon_add_active));
            h.action.setVisibility(View.VISIBLE);

            h.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Hiding the button while the spinner shows blocks a second tap until the
                    // invite callback returns.
                    h.action.setVisibility(View.INVISIBLE);
                    h.progress.setVisibility(View.VISIBLE);
                    GamingManagerSingleton.getInstance().
                            chatInviteUser(currentElement.getUserInvolved(),
                                    new Utils.GenericBooleanCallback() {
                                        @Override
                                        public void onResult(boolean result) {

                                            // The spinner is hidden on both outcomes before the
                                            // result is examined.
                                            h.progress.setVisibility(View.GONE);

                                            if (result) {
                                                // On success the row this holder shows now is
                                                // rebound, which runs the chat-existence check again
                                                // instead of setting the button here.
                                                notifyItemChanged(h.getAdapterPosition());
                                            } else {
                                                // On failure the button comes back so the user can
                                                // retry the invite.
                                                h.action.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });
                }
            });
        }

        // Listeners are set on every bind, so each click targets the element of the row currently
        // bound, not the one from an earlier binding of this recycled holder.
        h.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SocialManager.viewDiaryByUsername(mContext, currentElement.getUserInvolved());
            }
        });
        h.userImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SocialManager.viewDiaryByUsername(mContext, currentElement.getUserInvolved());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mGamingList.size();
    }
}
