package com.talmelia.zooperuniverse.settings;

import android.graphics.Bitmap;

import com.talmelia.zooperuniverse.MainActivity;

/**
 * Small static helpers for category names and preview images.
 */
public class Utils {

    /**
     * Returns the drawer's name of a category id, 3 to 6. Any other id returns "Unknown".
     */
    public static String getNameForCategoryId(int categoryId) {
        switch (categoryId) {
            case MainActivity.MATERIAL_WIDGETS:
                return "Material";
            case MainActivity.MINIMAL_WIDGETS:
                return "Minimal";
            case MainActivity.RETRO_WIDGETS:
                return "Retro";
            case MainActivity.MISC_WIDGETS:
                return "Misc";
            default:
                return "Unknown";
        }
    }

    /**
     * Returns a mutable ARGB_8888 copy in which every pixel of colour from is colour to. The
     * source bitmap is left untouched. A null source, such as a failed decode, gives null.
     */
    public static Bitmap replaceBackgroundColor(Bitmap source, int from, int to) {
        if (source == null) {
            return null;
        }
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        result.setHasAlpha(true);
        int[] pixels = new int[result.getWidth() * result.getHeight()];
        result.getPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == from) {
                pixels[i] = to;
            }
        }
        result.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        return result;
    }
}
