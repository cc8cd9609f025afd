/*
 * Lets a grid sit inside a scrolling parent by measuring it, when expanded, against a huge height
 * bound so that every row is laid out, and then pinning that height in its layout params. When not
 * expanded it measures like a plain GridView.
 */
package com.prisavan.ground.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Purpose - A GridView that, when expanded, is as tall as all its rows so it can sit inside a
 * ScrollView
 */
public class ExpandableHeightGridView extends GridView {

    private boolean mExpanded;

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * requestLayout makes the new mode take effect on the next measure pass.
     */
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mExpanded) {
            // MeasureSpec keeps the mode in the top two bits, so the size must fit the remaining
            // 30; shifting right by two gives the largest such size, and AT_MOST with it lets the
            // grid grow to the height of all its rows.
            int fullHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, fullHeightSpec);
            if (getLayoutParams() != null) {
                // Writing the measured height back keeps the full height for the parent on later
                // layouts.
                getLayoutParams().height = getMeasuredHeight();
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
