/*
 * Wraps a header row and exposes one child view, found by id, to be configured when the header is
 * bound.
 */
package it.fenronor.lanottedellataranta.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import it.fenronor.lanottedellataranta.R;

public class PoiHeaderViewHolder extends RecyclerView.ViewHolder {
    public View view ;

    public PoiHeaderViewHolder(View v) {
        super(v);
        view = v.findViewById(R.id.poiHeaderView);
    }
}
