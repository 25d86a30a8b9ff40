/*
 * Lists chat requests (ChatDBMapper) in a RecyclerView, reusing the gaming row layout and
 * GamingBalanceViewHolder. Each bind first resets the accept button, progress spinner and action
 * icon to a base state. It then picks the action icon from the request's direction and its
 * accepted and declined flags. Only inbound requests that are neither accepted nor declined get an
 * enabled accept button. That button calls respondChatRequest with true, and on success it marks
 * the element accepted and asks for the row to be rebound.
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
import it.fenronor.lanottedellataranta.manager.GamingManagerSingleton;
import it.fenronor.lanottedellataranta.manager.SocialManager;
import it.fenronor.lanottedellataranta.model.ChatDBMapper;
import it.fenronor.lanottedellataranta.util.Utils;

import java.util.ArrayList;

public class GamingChatRecyclerAdapter extends RecyclerView.Adapter<GamingBalanceViewHolder> {

    private Context mContext;
    private ArrayList<ChatDBMapper> mChatList;

    private ImageLoader mImageLoader =
            ImageCacheMemoryManager.getInstance().getImageLoader();

    public GamingChatRecyclerAdapter(ArrayList<ChatDBMapper> chatList, Context context) {

        this.mChatList = chatList;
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

        final ChatDBMapper currentElement = mChatList.get(position);

        h.userImg.setDefaultImageResId(R.drawable.avatar_placeholder);
        h.userImg.setErrorImageResId(R.drawable.avatar_placeholder);
        h.userImg.setImageUrl(
                SocialManager.getUserAvatarURLSmall(currentElement.getUserInvolved()), mImageLoader);

        h.username.setText(currentElement.getUserInvolved());
        CharSequence time = DateUtils.getRelativeTimeSpanString(currentElement.getTimestampUpdate(),
                System.currentTimeMillis(), 0);
        h.time.setText(time);
        h.notificationLabel.setVisibility(currentElement.getSeen() ? View.GONE : View.VISIBLE);

        h.accept.setVisibility(View.GONE); // non accetta subito ma valuta lo stato qui sotto
        h.progress.setVisibility(View.GONE);
        h.action.setVisibility(View.VISIBLE);

        // The action view stays disabled in every case, so it only shows an icon. The accept
        // button is re-enabled below only for pending inbound rows, which keeps a recycled holder
        // from carrying over a clickable button.
        h.action.setEnabled(false);
        h.accept.setEnabled(false);

        int actionDrawable;

        // Icon choice: inbound accepted shows added, inbound declined shows pending, and inbound
        // undecided shows the accept button. Outbound accepted shows added, and any other outbound
        // state shows pending.
        if (currentElement.getInbound()) {

            if (currentElement.getAccepted()) {
                actionDrawable = R.drawable.icon_added;
            } else if (currentElement.getDeclined()) {
                actionDrawable = R.drawable.icon_pending;
            } else {
                // Assigned even though the action view is hidden, because the setImageDrawable
                // call after this block needs a value on every path.
                actionDrawable = R.drawable.icon_addchat_active;

                h.action.setVisibility(View.INVISIBLE);
                h.accept.setVisibility(View.VISIBLE);
                h.accept.setEnabled(true);

                h.accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        h.accept.setVisibility(View.INVISIBLE);
                        h.progress.setVisibility(View.VISIBLE);

                        // The request id identifies the chat request, and true means it is being
                        // accepted.
                        GamingManagerSingleton.getInstance().respondChatRequest(currentElement.getId(), true,
                                new Utils.GenericBooleanCallback() {
                            @Override
                            public void onResult(boolean result) {
                                if (result) {
                                    // The requested rebind reads getAccepted, so the flag set
                                    // below makes it show the added icon instead of the accept
                                    // button. The direct icon change covers this holder until
                                    // then. The rebind is for the row the holder shows now, so a
                                    // holder recycled meanwhile gets its own row back.
                                    notifyItemChanged(h.getAdapterPosition());

                                    h.action.setVisibility(View.VISIBLE);
                                    h.action.setImageDrawable(
                                            ContextCompat.getDrawable(mContext, R.drawable.icon_added));

                                    currentElement.setAccepted(true);
                                } else {
                                    // On failure the accept button returns so the user can try
                                    // again.
                                    h.accept.setVisibility(View.VISIBLE);
                                }
                                // Runs on both outcomes, so the spinner never stays visible after
                                // a response.
                                h.progress.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
        } else {
            if (currentElement.getAccepted()) {
                actionDrawable = R.drawable.icon_added;
            } else if (currentElement.getDeclined()) {
                actionDrawable = R.drawable.icon_pending;
            } else {
                actionDrawable = R.drawable.icon_pending;
            }
        }

        // Applied after all branches. In the pending inbound case it sets an icon on the hidden
        // action view.
        h.action.setImageDrawable(ContextCompat.getDrawable(mContext, actionDrawable));

        h.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SocialManager.viewDiaryByUsername(mContext, currentElement.getUserInvolved());
            }
        });
        // Set on every bind, so a click opens the diary of the element currently bound to this
        // holder.
        h.userImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SocialManager.viewDiaryByUsername(mContext, currentElement.getUserInvolved());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mChatList.size();
    }
}
