/*
 * Subclass of BadgedImageView that forces a square size; the constructors only forward to the
 * parent, and all the change is in onMeasure.
 */
package com.ixviro.badgedimageviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

public class BadgedSquareImageView extends BadgedImageView {

    public BadgedSquareImageView(Context context) {
        super(context);
    }

    public BadgedSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgedSquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BadgedSquareImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measures first, then the smaller side is used for both, so a 300x200 result
        // becomes 200x200 and the view never grows past either measured side.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        int finalDimen = Math.min(w, h);
        setMeasuredDimension(finalDimen, finalDimen);
    }
}
