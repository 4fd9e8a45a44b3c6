/*
 * Looks up resources in the host app's package by name at run time, and converts dp to pixels.
 */
package com.fenvevan.flowsdk.ui;

import android.content.Context;

//按名称查找资源
public class UIManager {
    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getID(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    /**
     * Multiplies dp by density and rounds: 50 dp at density 2.75 gives 137.5, which rounds to 138.
     */
    public static int dip2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Returns 0 when no resource of that name and type exists.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
