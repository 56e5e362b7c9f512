/*
 * Lets a row slide its last child left by up to the width of the first child, uncovering that
 * child, and snaps open or shut on release. onInterceptTouchEvent records where a gesture starts
 * and takes the gesture over once sideways travel passes the touch slop. onTouchEvent then moves
 * the content's translationX and animates it to the nearer end when the finger lifts. Nothing is
 * handled with fewer than two children or while sliding is off.
 */
package com.torvotra.broker.ui.common.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 左滑露出底层按钮(如删除)的布局: 第一个子 View 为靠右的底层按钮，最后一个子 View 为上层内容。
 * setOnTouchMove(false) 时不响应滑动。
 */
public class SwipeLayout extends FrameLayout {

    private boolean touchMove = true;
    private int touchSlop;
    private float downX;
    private float startTranslation;
    /**
     * Set once sideways motion passes touchSlop; while it is true, intercepting keeps the gesture
     * from the child views.
     */
    private boolean dragging;

    public SwipeLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 是否允许滑动
     */
    public void setOnTouchMove(boolean touchMove) {
        this.touchMove = touchMove;
        if (!touchMove && getChildCount() > 1) {
            // Turning sliding off also closes a row left open, so its content doesn't stay
            // shifted.
            getContentView().setTranslationX(0);
        }
    }

    private View getContentView() {
        return getChildAt(getChildCount() - 1);
    }

    private int getMenuWidth() {
        return getChildAt(0).getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchMove || getChildCount() < 2) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startTranslation = getContentView().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance counts. With a slop of 8 px, moving 10 px sideways
                // starts a drag, while 5 px leaves the touch to the children.
                dragging = Math.abs(ev.getX() - downX) > touchSlop;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchMove || getChildCount() < 2) {
            return super.onTouchEvent(ev);
        }
        View content = getContentView();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startTranslation = content.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = startTranslation + ev.getX() - downX;
                // Clamp example: with a 120 px menu and a start of 0, moving 150 px left gives x =
                // -150, which is held at -120; moving right from closed is held at 0.
                content.setTranslationX(Math.max(-getMenuWidth(), Math.min(0, x)));
                // Keeps the parent list from taking over the gesture as a scroll in mid-swipe.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The row opens when more than half the menu is uncovered: with a 120 px menu, a
                // release at -70 snaps to -120 and a release at -50 snaps back to 0.
                boolean open = -content.getTranslationX() > getMenuWidth() / 2f;
                content.animate().translationX(open ? -getMenuWidth() : 0).setDuration(200);
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
