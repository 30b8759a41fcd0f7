/*
 * Subclasses SwipeRefreshLayout and adds no behaviour; it has only the two-argument constructor,
 * the one that layout inflation calls.
 */
package com.welneria.anyfeed.things;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The main screen's pull-to-refresh, declared in activity_main.
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
