/*
 * Stand-in for the old AdMob AdView (an ad service is not rebuilt here): a view that takes no
 * room, shows nothing and loads no ad.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        // Ad attributes in the layout are ignored, unlike AdMob's.
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
