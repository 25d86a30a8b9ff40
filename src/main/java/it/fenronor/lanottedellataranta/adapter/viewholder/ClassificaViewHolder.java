/*
 * Holds the four views of one list row (a username text, a points text, a position text and a
 * circular network avatar), looked up once by id so that binding a recycled row only sets their
 * content.
 */
package it.fenronor.lanottedellataranta.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.util.toolboxrest.CircularNetworkImageView;

public class ClassificaViewHolder extends RecyclerView.ViewHolder{

    public TextView username;
    public TextView points;
    public  TextView  position;
    public CircularNetworkImageView userImg;

    /**
     * Each lookup searches only this row's hierarchy. An id missing from the inflated layout
     * leaves its field null, and a view of another type fails with a ClassCastException at the
     * assignment.
     */
    public ClassificaViewHolder(View parent){

        super(parent);

        username = parent.findViewById(R.id.classificaUsernameTxt);
        points = parent.findViewById(R.id.classificaPunteggioTxt);
        position = parent.findViewById(R.id.classificaPosizioneTxt);
        userImg = parent.findViewById(R.id.classificaUserAvatarImg);
    }

}
