/*
 * Holds one title text view, found by the id listTitlePaese2 in the row view passed to the
 * constructor.
 */
package it.fenronor.lanottedellataranta.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.fenronor.lanottedellataranta.R;

public class TitleViewHolder extends RecyclerView.ViewHolder{

    public TextView titleGuida;

    public TitleViewHolder(View parent) {

        super(parent);

        titleGuida = parent.findViewById(R.id.listTitlePaese2);
    }

}
