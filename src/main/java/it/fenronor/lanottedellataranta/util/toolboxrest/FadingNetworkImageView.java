/*
 * Fades in each newly set picture. Every non-null bitmap is set and then the whole view's alpha is
 * set to 0 and animated to 1 over 250 ms. A null bitmap is set without any animation.
 */
package it.fenronor.lanottedellataranta.util.toolboxrest;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that fades the loaded picture in.
 */
public class FadingNetworkImageView extends NetworkImageView {

    private static final int FADE_IN_TIME_MS = 250;

    public FadingNetworkImageView(Context context) {
        super(context);
    }

    public FadingNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadingNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm != null) {
            // Alpha is reset to 0 on every new bitmap, so each arrival restarts the fade even if
            // an earlier one is still running.
            setAlpha(0f);
            animate().alpha(1f).setDuration(FADE_IN_TIME_MS).start();
        }
    }
}
