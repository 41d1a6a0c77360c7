// Stand-in for Flipboard's bottomsheet library, which no reachable registry serves: a plain
// FrameLayout that shows its children as they are and only stores the sheet settings.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Layout meant to host a bottom sheet over its content. Here it never shows a sheet.
 */
public class BottomSheetLayout extends FrameLayout {

    private boolean shouldDimContentView;
    private float peekSheetTranslation;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Whether the content would be dimmed behind an open sheet.
     */
    public void setShouldDimContentView(boolean shouldDimContentView) {
        this.shouldDimContentView = shouldDimContentView;
    }

    /**
     * How far, in pixels, a peeking sheet would rise.
     */
    public void setPeekSheetTranslation(float peekSheetTranslation) {
        this.peekSheetTranslation = peekSheetTranslation;
    }
}
