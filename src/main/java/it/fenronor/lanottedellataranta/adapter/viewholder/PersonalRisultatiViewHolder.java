/*
 * Holds a single totals row: one text view for the points value and one for its label, both found
 * by id in the row given to the constructor.
 */
package it.fenronor.lanottedellataranta.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.fenronor.lanottedellataranta.R;

public class PersonalRisultatiViewHolder extends RecyclerView.ViewHolder{


    public TextView punteggio;
    public TextView label;

    public PersonalRisultatiViewHolder(View parent) {

        super(parent);

        punteggio = parent.findViewById(R.id.total_point);
        label = parent.findViewById(R.id.label_total_point);

    }

}
