/*
 * Keeps an image view's height at half its width, so a background preview has the widget's shape.
 */
package com.brinedor.weather.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height is its measured width times RATIO (the widget's 2:1 shape).
 */
public class RatioImageView extends ImageView {

    private static final float RATIO = 0.5f;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measurement fixes the width first, and the height it chose is then
        // replaced: a width of 400 px gives a height of 200 px, with any fraction cut off.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, (int) (width * RATIO));
    }
}
