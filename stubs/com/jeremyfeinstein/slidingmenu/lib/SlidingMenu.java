/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which no
 * package registry serves. It keeps the library's name and only the members the app calls: the
 * menu lies behind the content, and showing it slides the content right so that behindOffset
 * pixels of it stay in view. In margin touch mode a swipe from the left edge drags the menu open;
 * while it is open, a tap on the visible content closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

    public static final int TOUCHMODE_MARGIN = 0;

    private static final int ANIMATION_MILLIS = 250;
    /** Width of the left edge, in dp, where a swipe starts in margin touch mode. */
    private static final int MARGIN_DP = 48;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final int touchSlop;

    private int behindOffset;
    private float fadeDegree;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private boolean menuShowing;

    private float downX;
    private boolean tracking;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        behind.setVisibility(INVISIBLE);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Sets the view shown behind the content. */
    public void setMenu(View menu) {
        behind.removeAllViews();
        behind.addView(menu, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the view that slides over the menu. */
    public void setContent(View content) {
        above.removeAllViews();
        above.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** How much of the content, in pixels, stays in view while the menu is open. */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
        behind.setPadding(0, 0, offset, 0);
        if (menuShowing) {
            above.setTranslationX(openPosition());
        }
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getContext().getResources().getDimensionPixelSize(resId));
    }

    /** How far the menu is faded while it is closed: 0 never fades it, 1 fades it out fully. */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /** There is no secondary menu here, so it is never showing. */
    public boolean isSecondaryMenuShowing() {
        return false;
    }

    public void showMenu(boolean animate) {
        menuShowing = true;
        moveContent(openPosition(), animate);
    }

    /** With no secondary menu set, the content is what shows, as in the library's left mode. */
    public void showSecondaryMenu(boolean animate) {
        showContent(animate);
    }

    public void showContent(boolean animate) {
        menuShowing = false;
        moveContent(0, animate);
    }

    private int openPosition() {
        return Math.max(getWidth() - behindOffset, 0);
    }

    private void moveContent(final float x, boolean animate) {
        behind.setVisibility(VISIBLE);
        above.animate().cancel();
        if (animate) {
            above.animate().translationX(x).setDuration(ANIMATION_MILLIS)
                    .setUpdateListener(animation -> applyFade())
                    .withEndAction(this::settle).start();
        } else {
            above.setTranslationX(x);
            settle();
        }
    }

    /** Hides the menu once the content covers it again. */
    private void settle() {
        applyFade();
        if (!menuShowing) {
            behind.setVisibility(INVISIBLE);
        }
    }

    private void applyFade() {
        int open = openPosition();
        float fraction = open == 0 ? 0 : above.getTranslationX() / open;
        behind.setAlpha(1 - fadeDegree * (1 - fraction));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        above.setTranslationX(menuShowing ? openPosition() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragging = false;
                // An open menu takes every tap on the content that is still in view.
                if (menuShowing) {
                    tracking = false;
                    return downX >= above.getTranslationX();
                }
                tracking = touchModeAbove == TOUCHMODE_MARGIN
                        && downX <= MARGIN_DP * getResources().getDisplayMetrics().density;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return tracking || menuShowing;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev)) {
                    float x = Math.min(Math.max(ev.getX() - downX, 0), openPosition());
                    above.setTranslationX(x);
                    applyFade();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    if (above.getTranslationX() > openPosition() / 2f) {
                        showMenu(true);
                    } else {
                        showContent(true);
                    }
                } else if (menuShowing) {
                    showContent(true);
                }
                dragging = false;
                tracking = false;
                return true;
            default:
                return true;
        }
    }

    /** Turns an edge touch into a drag once it has moved right past the touch slop. */
    private boolean startDrag(MotionEvent ev) {
        if (tracking && !dragging && ev.getX() - downX > touchSlop) {
            dragging = true;
            behind.setVisibility(VISIBLE);
        }
        return dragging;
    }
}
