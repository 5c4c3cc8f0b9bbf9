package com.lanlaro.utility;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager of full-screen TouchImageViews. A zoomed image pans instead of turning the page until
 * its edge is reached (ViewPager asks the page's canScrollHorizontally before taking a drag), and
 * a move with two or more fingers is a pinch, which never turns the page.
 */
public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves a multi-finger move to the TouchImageView as a pinch.
        // Single-finger moves still reach ViewPager.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getPointerCount() > 1) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
