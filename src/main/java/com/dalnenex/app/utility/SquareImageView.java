/*
 * An ImageView that measures itself square, taking its height from its measured width. The three
 * constructors only pass their arguments on, so it can be created from code or inflated from XML
 * layouts.
 */
package com.dalnenex.app.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measure must run first so that getMeasuredWidth holds the width that the
        // height is then set to.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // height follows the measured width to keep the view square
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
