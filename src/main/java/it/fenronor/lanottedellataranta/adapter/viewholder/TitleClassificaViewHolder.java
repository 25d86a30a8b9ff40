/*
 * Holds the single title text of a title row, looked up once by id so that binding only needs to
 * set its text.
 */
package it.fenronor.lanottedellataranta.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.fenronor.lanottedellataranta.R;

public class TitleClassificaViewHolder extends RecyclerView.ViewHolder{

    public TextView titleClassifica;

    public TitleClassificaViewHolder(View parent) {

        super(parent);

        titleClassifica = parent.findViewById(R.id.listClassificaTitle);
    }

}
