package com.ixviro.badgedimageviews;

public final class R {
    public static final class attr {
        /**  Sets the badge color  or transparent ("#00000000") if no color should be used (only for shape_circle & shape_rect) 
         <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
 "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
 "<code>#<i>aarrggbb</i></code>".</p>
<p>This corresponds to the global attribute
resource symbol <code>badgeColor</code>.</p>
        */
        public static final int badgeColor=0x7f01004e;
        /**  Sets the badge position 
<p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>top_left</code></td><td>0x01</td><td></td></tr>
<tr><td><code>top_right</code></td><td>0x02</td><td></td></tr>
<tr><td><code>bottom_left</code></td><td>0x04</td><td></td></tr>
<tr><td><code>bottom_right</code></td><td>0x08</td><td></td></tr>
</table>
<p>This corresponds to the global attribute
resource symbol <code>badgeGravity</code>.</p>
        */
        public static final int badgeGravity=0x7f01004b;
        /**  Sets the badge padding 
<p>This may be a dimension value, which
is a floating point number appended with a unit such as <code>14.5sp</code>.
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and
mm (millimeters).</p>
<p>This may also be a reference to a
resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.</p>
<p>This corresponds to the global attribute
resource symbol <code>badgePadding</code>.</p>
        */
        public static final int badgePadding=0x7f01004c;
        /**  Sets the badge text size and show text instead of a shape with the image (only for text) 
<p>This may be a string value, using '\\;'
to escape characters such as '\\n' or '\\uxxxx' for a unicode character.</p>
<p>May also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.</p>
<p>This corresponds to the global attribute
resource symbol <code>badgeText</code>.</p>
        */
        public static final int badgeText=0x7f01004d;
    }
    public static final class id {
        /**  Push object to the bottom of its container, not changing its size. 
<p>This corresponds to the global attribute
resource symbol <code>bottom</code>.</p>
         @see #left
         @see #right
         @see #top
        */
        public static final int bottom=0x7f0d0034;
        /**  Push object to the end of its container, not changing its size.
         This is equivalent to {@link #right} when the view direction is
         left-to-right and equivalent to {@link #left} when the view
         direction is right-to-left. 
<p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>top</code></td><td>0x01</td><td></td></tr>
<tr><td><code>bottom</code></td><td>0x02</td><td></td></tr>
<tr><td><code>left</code></td><td>0x03</td><td></td></tr>
<tr><td><code>right</code></td><td>0x04</td><td></td></tr>
<tr><td><code>center_vertical</code></td><td>0x10</td><td></td></tr>
<tr><td><code>fill_vertical</code></td><td>0x70</td><td></td></tr>
<tr><td><code>center_horizontal</code></td><td>0x11</td><td></td></tr>
<tr><td><code>fill_horizontal</code></td><td>0x07</td><td></td></tr>
<tr><td><code>center</code></td><td>0x11</td><td></td></tr>
<tr><td><code>fill</code></td><td>0x77</td><td></td></tr>
<tr><td><code>clip_vertical</code></td><td>0x80</td><td></td></tr>
<tr><td><code>clip_horizontal</code></td><td>0x08</td><td></td></tr>
<tr><td><code>start</code></td><td>0x00800003</td><td></td></tr>
<tr><td><code>end</code></td><td>0x00800005</td><td></td></tr>
</table>
         @see #left
         @see #right
         @see #bottom
        */
        public static final int end=0x7f0d0023;
        /**  Push object to the left of its container, not changing its size. 
<p>This corresponds to the global attribute
resource symbol <code>left</code>.</p>
         @see #start
         @see #end
         @see #right
        */
        public static final int left=0x7f0d0035;
        /**  Push object to the right of its container, not changing its size. 
<p>This corresponds to the global attribute
resource symbol <code>right</code>.</p>
         @see #start
         @see #end
         @see #left
        */
        public static final int right=0x7f0d0036;
        /**  Push object to the beginning of its container, not changing its size.
         This is equivalent to {@link #left} when the view direction is
         left-to-right and equivalent to {@link #right} when the view
         direction is right-to-left. 
<p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>top</code></td><td>0x01</td><td></td></tr>
<tr><td><code>bottom</code></td><td>0x02</td><td></td></tr>
<tr><td><code>left</code></td><td>0x03</td><td></td></tr>
<tr><td><code>right</code></td><td>0x04</td><td></td></tr>
<tr><td><code>center_vertical</code></td><td>0x10</td><td></td></tr>
<tr><td><code>fill_vertical</code></td><td>0x70</td><td></td></tr>
<tr><td><code>center_horizontal</code></td><td>0x11</td><td></td></tr>
<tr><td><code>fill_horizontal</code></td><td>0x07</td><td></td></tr>
<tr><td><code>center</code></td><td>0x11</td><td></td></tr>
<tr><td><code>fill</code></td><td>0x77</td><td></td></tr>
<tr><td><code>clip_vertical</code></td><td>0x80</td><td></td></tr>
<tr><td><code>clip_horizontal</code></td><td>0x08</td><td></td></tr>
<tr><td><code>start</code></td><td>0x00800003</td><td></td></tr>
<tr><td><code>end</code></td><td>0x00800005</td><td></td></tr>
</table>
         @see #left
         @see #right
         @see #top
        */
        public static final int start=0x7f0d0024;
        /**  Push object to the top of its container, not changing its size. 
<p>This corresponds to the global attribute
resource symbol <code>top</code>.</p>
         @see #bottom
         @see #left
         @see #right
        */
        public static final int top=0x7f0d0037;
    }
    public static final class string {
        public static final int app_name=0x7f060035;
    }
    public static final class styleable {
        /** Attributes that can be used with a BadgedImageView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #BadgedImageView_badgeColor badgeColor}</code></td><td> Sets the badge color  or transparent ("#00000000") if no color should be used (only for shape_circle & shape_rect)</td></tr>
           <tr><td><code>{@link #BadgedImageView_badgeGravity badgeGravity}</code></td><td> Sets the badge position</td></tr>
           <tr><td><code>{@link #BadgedImageView_badgePadding badgePadding}</code></td><td> Sets the badge padding</td></tr>
           <tr><td><code>{@link #BadgedImageView_badgeText badgeText}</code></td><td> Sets the badge text size and show text instead of a shape with the image (only for text)</td></tr>
           </table>
           @see #BadgedImageView_badgeColor
           @see #BadgedImageView_badgeGravity
           @see #BadgedImageView_badgePadding
           @see #BadgedImageView_badgeText
         */
        public static final int[] BadgedImageView = {
            0x7f01004b, 0x7f01004c, 0x7f01004d, 0x7f01004e
        };
        /**
          <p>This symbol is the offset where the <code>{@link R.attr#badgeColor}</code>
          attribute's value can be found in the {@link #BadgedImageView} array.


          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
"<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
"<code>#<i>aarrggbb</i></code>".</p>
<p>This may also be a reference to a
resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.</p>
<p>This corresponds to the global attribute
resource symbol <code>badgeColor</code>.</p>
        */
        public static final int BadgedImageView_badgeColor = 3;
        /**
          <p>This symbol is the offset where the <code>{@link R.attr#badgeGravity}</code>
          attribute's value can be found in the {@link #BadgedImageView} array.


          <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>top_left</code></td><td>0x01</td><td></td></tr>
<tr><td><code>top_right</code></td><td>0x02</td><td></td></tr>
<tr><td><code>bottom_left</code></td><td>0x04</td><td></td></tr>
<tr><td><code>bottom_right</code></td><td>0x08</td><td></td></tr>
</table>
<p>This corresponds to the global attribute
resource symbol <code>badgeGravity</code>.</p>
        */
        public static final int BadgedImageView_badgeGravity = 0;
        /**
          <p>This symbol is the offset where the <code>{@link R.attr#badgePadding}</code>
          attribute's value can be found in the {@link #BadgedImageView} array.


          <p>This may be a dimension value, which
is a floating point number appended with a unit such as <code>14.5sp</code>.
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and
mm (millimeters).</p>
<p>This corresponds to the global attribute
resource symbol <code>badgePadding</code>.</p>
        */
        public static final int BadgedImageView_badgePadding = 1;
        /**
          <p>This symbol is the offset where the <code>{@link R.attr#badgeText}</code>
          attribute's value can be found in the {@link #BadgedImageView} array.


          <p>This may be a string value, using '\\;'
to escape characters such as '\\n' or '\\uxxxx' for a unicode character.</p>
<p>This corresponds to the global attribute
resource symbol <code>badgeText</code>.</p>
        */
        public static final int BadgedImageView_badgeText = 2;
        /** Attributes that can be used with a ForegroundView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ForegroundView_android_foreground android:foreground}</code></td><td> Supply a Drawable that is to be rendered on top of all of the child</td></tr>
           <tr><td><code>{@link #ForegroundView_android_foregroundGravity android:foregroundGravity}</code></td><td> Defines the gravity (which part of the drawable to start drawing within the view) of the scrolling foreground</td></tr>
           <tr><td><code>{@link #ForegroundView_android_foregroundInsidePadding android:foregroundInsidePadding}</code></td><td> Should the scrolling foreground be drawn inside the padding region</td></tr>
           </table>
           @see #ForegroundView_android_foreground
           @see #ForegroundView_android_foregroundGravity
           @see #ForegroundView_android_foregroundInsidePadding
         */
        public static final int[] ForegroundView = {
            0x01010109, 0x01010200, 0x01160046
        };
        /**
          <p>This symbol is the offset where the <code>android:foreground</code>
          attribute's value can be found in the {@link #ForegroundView} array. This corresponds to the global attribute resource symbol <code>foreground</code>.
         @attr name android:foreground
        */
        public static final int ForegroundView_android_foreground = 0;
        /**
          <p>This symbol is the offset where the <code>android:foregroundGravity</code>
          attribute's value can be found in the {@link #ForegroundView} array. This corresponds to the global attribute resource symbol <code>foregroundGravity</code>.
         @attr name android:foregroundGravity
        */
        public static final int ForegroundView_android_foregroundGravity = 1;
        /**
          <p>This symbol is the offset where the <code>android:foregroundInsidePadding</code>
          attribute's value can be found in the {@link #ForegroundView} array. This corresponds to the global attribute resource symbol <code>foregroundInsidePadding</code>.
         @attr name android:foregroundInsidePadding
        */
        public static final int ForegroundView_android_foregroundInsidePadding = 2;
    }
}
