/*
 * Both touch hooks return false. The pager neither takes a drag away from its children nor handles
 * one itself, so pages change only through setCurrentItem.
 */
package it.fenronor.lanottedellataranta.util.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores swipes: pages change only through code (the tabs).
 */
public class ViewPagerNotSwipeable extends ViewPager {

    public ViewPagerNotSwipeable(Context context) {
        super(context);
    }

    public ViewPagerNotSwipeable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting lets the page's own views still receive taps and scrolls.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Not consuming means a drag that reaches the pager itself never moves it.
        return false;
    }
}
