/*
 * Lets a list inside a bottom sheet scroll on its own. On both the intercept pass and the touch
 * pass it asks its parents not to take the gesture, but only while the list still has room to
 * scroll up or down; once it can scroll neither way, the sheet's normal dragging applies again.
 */
package com.prisavan.ground.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * Purpose - A ListView for a BottomSheetDialog: while it can scroll, it keeps touch scrolling
 * for itself instead of letting the sheet take it
 */
public class BottomSheetListView extends ListView {

    public BottomSheetListView(Context context) {
        super(context);
    }

    public BottomSheetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        keepTouchIfScrollable();
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        keepTouchIfScrollable();
        return super.onTouchEvent(ev);
    }

    private void keepTouchIfScrollable() {
        // Direction 1 means down and -1 means up. A list whose rows all fit makes no request, so
        // dragging it moves the sheet instead.
        if (getParent() != null && (canScrollVertically(1) || canScrollVertically(-1))) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
}
