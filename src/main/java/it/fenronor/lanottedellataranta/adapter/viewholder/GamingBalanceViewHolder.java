/*
 * Caches the eight child views of one row so they can be rebound many times without searching by
 * id again. They are a notification label, three texts, a circular network avatar, an image
 * button, a ProgressView from the com.rey.material library and a plain button.
 */
package it.fenronor.lanottedellataranta.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.util.toolboxrest.CircularNetworkImageView;

public class GamingBalanceViewHolder extends RecyclerView.ViewHolder{

    public TextView notificationLabel;
    public TextView username;
    public TextView time;
    public TextView direction;
    public CircularNetworkImageView userImg;
    public ImageButton action;
    public ProgressView progress;
    public Button accept;

    /**
     * The constructor only resolves views and sets no visibility, text or listeners. Any showing
     * or hiding of the label, progress view and buttons must therefore be applied at bind time,
     * and it must be done on every bind because a recycled holder keeps the previous row's state.
     */
    public GamingBalanceViewHolder(View gaming){
        super(gaming);

        notificationLabel = gaming.findViewById(R.id.gamingNewNotification);
        username = gaming.findViewById(R.id.gamingUsernameTxt);
        time = gaming.findViewById(R.id.gamingTimeTxt);
        direction = gaming.findViewById(R.id.gamingDirectionTxt);
        userImg = gaming.findViewById(R.id.gamingUserAvatarImg);
        action = gaming.findViewById(R.id.gamingButtonAction);
        progress = gaming.findViewById(R.id.progressGamingAction);
        accept = gaming.findViewById(R.id.gamingAcceptChat);
    }

}
