// Stand-in for the menu sheet of Flipboard's bottomsheet-commons library, which no reachable
// registry serves: only the click listener interface the app implements.
package com.flipboard.bottomsheet.commons;

import android.content.Context;
import android.view.MenuItem;
import android.widget.FrameLayout;

/**
 * A sheet showing a menu. Here it is an empty view; only its listener interface is used.
 */
public class MenuSheetView extends FrameLayout {

    public MenuSheetView(Context context) {
        super(context);
    }

    /**
     * Receives clicks on the menu's items.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }
}
