/*
 * Keeps the image and the button of one list row, found by id in the view given to the
 * constructor.
 */
package it.fenronor.lanottedellataranta.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import it.fenronor.lanottedellataranta.R;

public class FestivalViewHolder extends RecyclerView.ViewHolder {

    public ImageView festivalImg;
    public Button festivalButton;

    /**
     * Nothing is bound or wired here, so the image content and the button's click handling are set
     * wherever this holder is bound.
     */
    public FestivalViewHolder(View festivalView){

        super(festivalView);

        festivalImg = festivalView.findViewById(R.id.festivalImg);
        festivalButton = festivalView.findViewById(R.id.festivalButton);
    }
}
