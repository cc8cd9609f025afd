/*
 * Lets the page-change animation of a ViewPager run slower or faster. It does this through
 * reflection, replacing the pager's private scroller with one that multiplies each requested
 * scroll duration by a factor. Both constructors install the replacement and reuse the pager's own
 * interpolator when it can be read. setScrollDurationFactor then sets the factor on that scroller,
 * and does nothing if the replacement could not be installed.
 */
package com.prisavan.ground.helpers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Purpose - A ViewPager whose page-change animation can be slowed down by a factor
 */
public class ViewPagerCustomDuration extends ViewPager {

    /**
     * Holds the scroller installed in the pager, or null when the reflective swap failed;
     * setScrollDurationFactor relies on that null.
     */
    private ScrollerCustomDuration mScroller;

    public ViewPagerCustomDuration(Context context) {
        super(context);
        postInitViewPager();
    }

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInitViewPager();
    }

    /** Puts our scroller in place of ViewPager's private one. */
    private void postInitViewPager() {
        Interpolator interpolator = null;
        try {
            // The field is static, so get(null) reads it without an instance. If the field is
            // missing or cannot be read, interpolator stays null.
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            interpolator = (Interpolator) interpolatorField.get(null);
        } catch (Exception e) {
            // The Scroller's default interpolator is used instead.
        }
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            ScrollerCustomDuration scroller = new ScrollerCustomDuration(getContext(), interpolator);
            // From here on, the pager drives its page animations through this scroller, so its
            // startScroll override applies to every page change.
            scrollerField.set(this, scroller);
            mScroller = scroller;
        } catch (Exception e) {
            // A failed swap leaves the pager with its usual speed, and later factor changes are
            // ignored.
            mScroller = null;
        }
    }

    /** Multiplies the scroll duration by this factor. */
    public void setScrollDurationFactor(double scrollFactor) {
        if (mScroller != null) {
            mScroller.setScrollDurationFactor(scrollFactor);
        }
    }

    private static class ScrollerCustomDuration extends Scroller {

        /**
         * A factor of 1 keeps the pager's own durations until a factor is set.
         */
        private double mScrollFactor = 1;

        ScrollerCustomDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        void setScrollDurationFactor(double scrollFactor) {
            mScrollFactor = scrollFactor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Example: a 250 ms scroll with factor 2 lasts 500 ms. The product is truncated to
            // int, so 255 ms with factor 0.5 gives 127 ms.
            super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
        }
    }
}
