/*
 * Scroll listener that calls onHide once the list has moved more than 50 pixels downward while the
 * header is shown. It calls onShow after more than 50 pixels of upward movement, or whenever the
 * first item is visible. headerVisible stops each callback from firing twice in a row.
 */
package it.fenronor.lanottedellataranta.util.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class RecyclerViewMagicScroll extends RecyclerView.OnScrollListener {
    private static final int THRESHOLD = 50;
    private int scrollShift = 0;
    private boolean headerVisible = true;

    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
        super.onScrolled(rv, dx, dy);

        // The cast throws for any layout manager that is not a LinearLayoutManager.
        LinearLayoutManager llm = (LinearLayoutManager) rv.getLayoutManager();

        int firstVisibleItem = llm.findFirstVisibleItemPosition();

        if (firstVisibleItem == 0) {
            // show header
            if (!headerVisible) {
                onShow();
                headerVisible = true;
            }
        } else {
            // hide
            if (scrollShift > THRESHOLD && headerVisible) {
                onHide();
                headerVisible = false;
                scrollShift = 0;
            }

            // show
            if (scrollShift < -THRESHOLD && !headerVisible) {
                onShow();
                headerVisible = true;
                scrollShift = 0;
            }

            // accumulate scroll in the direction that can toggle the header
            if ((headerVisible && dy > 0) || (!headerVisible && dy < 0)) {
                scrollShift += dy;
            }
        }
    }

    public abstract void onHide();

    public abstract void onShow();

}
