package it.fenronor.lanottedellataranta.util;

import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * List animations.
 */
public class AnimationHelper {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Slides the item up into place from the bottom of the screen.
     */
    public static void welcomeItemAnimation(View view, int screenHeight) {
        view.setTranslationY(screenHeight);
        view.animate().translationY(0).setInterpolator(new DecelerateInterpolator(3f)).setDuration(700).start();
    }
}
