/*
 * Stand-in for the SlidingMenu UI library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which
 * no package registry serves. It is a small working replacement, not the library: a FrameLayout
 * holding the menu ("behind") view and, above it, the activity's content. Showing the menu slides
 * the content to the right so that only a strip of it (the behind offset) stays visible; a tap on
 * that strip, or showContent(), puts it back. Only the members the app calls are here.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** A swipe from the left margin of the content opens the menu. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** Only toggle()/showMenu() open the menu. */
    public static final int TOUCHMODE_NONE = 2;

    /** attachToActivity: only the content view slides. */
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final int touchSlop;
    private final int marginWidth;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private float fadeDegree;
    private boolean menuShowing;
    private boolean tracking;
    private float downX, downY;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behind.setVisibility(View.GONE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        marginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    /** Width of the content strip that stays visible while the menu shows. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getContext().getResources().getDimensionPixelSize(resId);
        ((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
        behind.requestLayout();
        update();
    }

    /** How much the content is dimmed while the menu shows (0 none, 1 invisible). */
    public void setFadeDegree(float degree) {
        // Dims the content here; the library darkens the menu instead.
        fadeDegree = degree;
        update();
    }

    /**
     * Moves the activity's current content above the menu and puts this view in its place; the
     * action bar stays (SLIDING_CONTENT is the only style).
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored; the library's SLIDING_WINDOW would slide the action bar too.
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (parent.getChildCount() > 0) {
            View child = parent.getChildAt(0);
            parent.removeViewAt(0);
            above.addView(child);
        }
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Replaces the content shown above the menu. */
    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    /** Inflates the menu (behind) view, replacing any previous one. */
    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        menuShowing = true;
        update();
    }

    public void showContent() {
        menuShowing = false;
        update();
    }

    /** Places the content and menu for the current state; the width may be 0 before layout. */
    private void update() {
        behind.setVisibility(menuShowing ? View.VISIBLE : View.GONE);
        // Jumps at once; the library animates the slide.
        above.setTranslationX(menuShowing ? Math.max(0, getWidth() - behindOffset) : 0);
        above.setAlpha(menuShowing ? 1 - fadeDegree : 1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (menuShowing) {
            // A touch on the visible strip of content closes the menu.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() >= above.getTranslationX()) {
                showContent();
                return true;
            }
            return false;
        }
        if (touchModeAbove == TOUCHMODE_NONE) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            tracking = downX < marginWidth;
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - downX;
            if (tracking && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                tracking = false;
                showMenu();
                return true;
            }
            break;
        default:
            tracking = false;
        }
        return false;
    }
}
