/*
 * Binds a user summary row: a circular network avatar plus five text views declared together on
 * one line, all resolved once when the holder is created.
 */
package it.fenronor.lanottedellataranta.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.util.toolboxrest.CircularNetworkImageView;

public class PersonalGamingViewHolder extends RecyclerView.ViewHolder {


    public CircularNetworkImageView userImg;
    public TextView username,point, dailyPosition,dataAggiornamento,overallPosition;


    public PersonalGamingViewHolder(View parent){
        super(parent);

        // This uses the same avatar id as ClassificaViewHolder. Any layout given to either holder
        // must define a CircularNetworkImageView with that id, or the field is null or the cast
        // fails.
        userImg = parent.findViewById(R.id.classificaUserAvatarImg);
        username = parent.findViewById(R.id.textNameUser);
        point = parent.findViewById(R.id.textPunteggio);
        dailyPosition = parent.findViewById(R.id.textPositionGiornaliera);
        dataAggiornamento = parent.findViewById(R.id.textLabelAggiornamento);
        overallPosition = parent.findViewById(R.id.textPositionGenerale);
    }
}
