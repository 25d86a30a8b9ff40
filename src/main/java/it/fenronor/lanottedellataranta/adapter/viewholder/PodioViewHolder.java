/*
 * Holds three name and points text pairs, numbered 1 to 3, all found in one row view, so a single
 * holder shows all three entries at once.
 */
package it.fenronor.lanottedellataranta.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.fenronor.lanottedellataranta.R;

public class PodioViewHolder extends RecyclerView.ViewHolder{

    public TextView namePodio1;
    public TextView punteggioPodio1;
    public TextView namePodio2;
    public TextView punteggioPodio2;
    public TextView namePodio3;
    public TextView punteggioPodio3;

    public PodioViewHolder(View parent){

        super(parent);

        // Each pair is read from ids ending in the same digit, so namePodio2 comes from
        // podioUsernameTxt2 and punteggioPodio2 from podioPunteggioTxt2. Keeping fields and ids
        // numbered alike is what keeps each name beside its own points.
        namePodio1 = parent.findViewById(R.id.podioUsernameTxt1);
        punteggioPodio1 = parent.findViewById(R.id.podioPunteggioTxt1);

        namePodio2 = parent.findViewById(R.id.podioUsernameTxt2);
        punteggioPodio2 = parent.findViewById(R.id.podioPunteggioTxt2);

        namePodio3 = parent.findViewById(R.id.podioUsernameTxt3);
        punteggioPodio3 = parent.findViewById(R.id.podioPunteggioTxt3);

    }

}
