package com.syvitia.crm.common.utils;

import android.content.res.Resources;

/**
 * Converts dp to pixels with the screen's density; needs no Context, so static fields can use it.
 */
public class DensityUtils {
    /**
     * Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which gives 5 px.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
