/*
 * Paints an optional text badge and then an optional foreground drawable on top of the normal
 * ImageView image. Every constructor ends in init, which reads the badge and foreground attributes
 * once. onDraw then works out the badge box and the foreground bounds again on each frame from the
 * current view size, so they follow resizes without extra hooks. The overrides after onDraw
 * connect the foreground to the view's drawable handling: verifyDrawable lets its invalidations
 * redraw the view, and state, jump and hotspot changes are passed on to it.
 */
package com.ixviro.badgedimageviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;

/**
 * An ImageView that draws badgeText on a rounded badgeColor box in one corner, inset by
 * badgePadding, and draws android:foreground over everything at android:foregroundGravity.
 * Without badge text no badge is drawn.
 */
public class BadgedImageView extends ImageView {

    /**
     * The badgeGravity values of attrs.xml.
     */
    private static final int TOP_LEFT = 1, TOP_RIGHT = 2, BOTTOM_LEFT = 4, BOTTOM_RIGHT = 8;

    /**
     * Null or empty makes onDraw skip the badge entirely; only the foreground can still draw.
     */
    private String badgeText;
    /**
     * onDraw tests only the right and bottom bits. A value with neither bit set, TOP_LEFT
     * included, puts the badge top left.
     */
    private int badgeGravity;
    /**
     * Pixel gap between the badge box and each of the two view edges it sits against.
     */
    private int badgePadding;
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw, so onDraw does not allocate a rectangle per frame.
     */
    private final RectF badgeRect = new RectF();

    private Drawable foreground;
    private int foregroundGravity;
    /**
     * Scratch rectangles filled in onDraw as the input and output of Gravity.apply.
     */
    private final Rect viewBounds = new Rect();
    private final Rect foregroundBounds = new Rect();

    public BadgedImageView(Context context) {
        this(context, null);
    }

    public BadgedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BadgedImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Defaults: no text, bottom_right, no padding and a half-transparent black box. The badge
     * text is white at 12sp; the foreground fills the view unless a gravity is given.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Each getter's second argument is the value used when neither the XML nor the style sets
        // the attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BadgedImageView, defStyleAttr, defStyleRes);
        badgeText = a.getString(R.styleable.BadgedImageView_badgeText);
        badgeGravity = a.getInt(R.styleable.BadgedImageView_badgeGravity, BOTTOM_RIGHT);
        badgePadding = a.getDimensionPixelSize(R.styleable.BadgedImageView_badgePadding, 0);
        badgePaint.setColor(a.getColor(R.styleable.BadgedImageView_badgeColor, 0x80000000));
        // The recycled array must not be read again; the variable is reused for the second
        // styleable below.
        a.recycle();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));

        a = context.obtainStyledAttributes(attrs, R.styleable.ForegroundView, defStyleAttr, defStyleRes);
        foreground = a.getDrawable(R.styleable.ForegroundView_android_foreground);
        foregroundGravity = a.getInt(R.styleable.ForegroundView_android_foregroundGravity, Gravity.FILL);
        a.recycle();
        // From Android 6.0 on, View reads android:foreground itself; it is cleared so the
        // foreground is drawn once, by this class, on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setForeground(null);
        }
        if (foreground != null) {
            // The callback lets an animated or stateful foreground invalidate this view, which
            // redraws only because verifyDrawable accepts it.
            foreground.setCallback(this);
            // Leads through drawableStateChanged, so a stateful foreground gets the view's current
            // state at once.
            refreshDrawableState();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, so the badge covers the image and the foreground covers both.
        super.onDraw(canvas);
        if (badgeText != null && !badgeText.isEmpty()) {
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float textHeight = fontMetrics.descent - fontMetrics.ascent;
            // The inset scales with the text. If the metrics give a height of 28px, the inset is
            // 7, the box is 42px tall and 14px wider than the text, with 7px corner radii.
            float inset = textHeight / 4f;
            float width = textPaint.measureText(badgeText) + 2 * inset;
            float height = textHeight + 2 * inset;
            // Example: view width 200, padding 8 and box width 60 with a right-hand gravity give
            // left = 132; otherwise left = 8.
            float left = (badgeGravity & (TOP_RIGHT | BOTTOM_RIGHT)) != 0 ? getWidth() - badgePadding - width : badgePadding;
            float top = (badgeGravity & (BOTTOM_LEFT | BOTTOM_RIGHT)) != 0 ? getHeight() - badgePadding - height : badgePadding;
            badgeRect.set(left, top, left + width, top + height);
            canvas.drawRoundRect(badgeRect, inset, inset, badgePaint);
            // Ascent is negative, so subtracting it moves the baseline down. With top 10, inset 7
            // and ascent -22 the baseline is at 39.
            canvas.drawText(badgeText, left + inset, top + inset - fontMetrics.ascent, textPaint);
        }
        if (foreground != null) {
            // A drawable without an intrinsic size, such as a colour, takes the view's size.
            int width = foreground.getIntrinsicWidth() > 0 ? foreground.getIntrinsicWidth() : getWidth();
            int height = foreground.getIntrinsicHeight() > 0 ? foreground.getIntrinsicHeight() : getHeight();
            viewBounds.set(0, 0, getWidth(), getHeight());
            // With the FILL default the result is the whole view whatever the size. With CENTER, a
            // 48x48 drawable in a 200x100 view gets (76, 26, 124, 74).
            Gravity.apply(foregroundGravity, width, height, viewBounds, foregroundBounds);
            foreground.setBounds(foregroundBounds);
            foreground.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this, invalidateSelf calls from the foreground would not redraw the view.
        return super.verifyDrawable(who) || who == foreground;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only a stateful drawable reacts to a state, so others are not sent one.
        if (foreground != null && foreground.isStateful()) {
            foreground.setState(getDrawableState());
        }
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foreground != null) {
            foreground.jumpToCurrentState();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (foreground != null) {
            // Moves the ripple origin of a ripple foreground to the touch point. setHotspot exists
            // from API 21, hence the TargetApi.
            foreground.setHotspot(x, y);
        }
    }
}
