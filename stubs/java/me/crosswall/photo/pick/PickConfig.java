// Stand-in for the crosswall photo picker library, which no reachable registry serves: the
// builder starts PickerActivity, a small picker for the pictures on the device, and the result
// comes back to the calling activity's onActivityResult.
package me.crosswall.photo.pick;

import android.app.Activity;
import android.content.Intent;

/**
 * Settings and request code of the photo picker.
 */
public class PickConfig {

    /** Pick exactly one photo. */
    public static final int MODE_SINGLE_PICK = 1;

    /** Request code that PickerActivity's result comes back with. */
    public static final int PICK_REQUEST_CODE = 10607;

    /** Result extra: ArrayList<String> with the absolute paths of the picked files. */
    public static final String EXTRA_STRING_ARRAY_LIST = "extra_string_array_list";

    static final String EXTRA_SPAN_COUNT = "me.crosswall.photo.pick.SPAN_COUNT";
    static final String EXTRA_TOOLBAR_COLOR = "me.crosswall.photo.pick.TOOLBAR_COLOR";

    private PickConfig() {
    }

    /**
     * Collects the picker settings; build() opens the picker.
     */
    public static class Builder {

        private final Activity activity;
        private int spanCount = 4;
        private int toolbarColor;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The picker always picks one photo, so the mode is not kept.
         */
        public Builder pickMode(int pickMode) {
            return this;
        }

        /**
         * Number of grid columns.
         */
        public Builder spanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        /**
         * Colour resource id of the picker's header.
         */
        public Builder toolbarColor(int toolbarColor) {
            this.toolbarColor = toolbarColor;
            return this;
        }

        /**
         * Starts PickerActivity for a result with PICK_REQUEST_CODE.
         */
        public void build() {
            Intent intent = new Intent(activity, PickerActivity.class);
            intent.putExtra(EXTRA_SPAN_COUNT, spanCount);
            intent.putExtra(EXTRA_TOOLBAR_COLOR, toolbarColor);
            activity.startActivityForResult(intent, PICK_REQUEST_CODE);
        }
    }
}
