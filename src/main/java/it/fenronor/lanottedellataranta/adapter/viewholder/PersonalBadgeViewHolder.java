/*
 * Holds the five views of one badge row, two images and three texts, all looked up once from the
 * row passed in.
 */
package it.fenronor.lanottedellataranta.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.fenronor.lanottedellataranta.R;

public class PersonalBadgeViewHolder extends RecyclerView.ViewHolder{


    public ImageView imageBadge;
    public TextView textBadgeName;
    public TextView textBadgeDescription;
    public ImageView imageAdded;
    public TextView textPoint;

    /**
     * The row is handed to the superclass first, which stores it as itemView. The lookups that
     * follow search only inside that row, so ids must belong to its layout.
     */
    public PersonalBadgeViewHolder(View parent) {

        super(parent);

        imageBadge = parent.findViewById(R.id.imageBadge);
        textBadgeName = parent.findViewById(R.id.textBadgeName);
        textBadgeDescription = parent.findViewById(R.id.textBadgeDescription);
        imageAdded = parent.findViewById(R.id.imageAdded);
        textPoint = parent.findViewById(R.id.textPoint);
    }

}
