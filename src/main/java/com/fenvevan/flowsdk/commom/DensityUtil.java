/*
 * Converts pixels to dp by dividing by the display density and rounding, so 300 px at density 2.0
 * gives 150.
 */
package com.fenvevan.flowsdk.commom;

import android.content.Context;

public class DensityUtil {
    public static int px2dip(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
