/*
 * Reports a purchase event through AnalyticsUtils, with type and event both "purchase" and every
 * other slot null; the lazy singleton holds no state.
 */
package com.fenvevan.flowsdk.analytics.mode;

import com.fenvevan.flowsdk.analytics.AnalyticsUtils;

public class TTAnalytics {
    private static TTAnalytics instance;

    public static TTAnalytics getInstance() {
        if (instance == null) {
            instance = new TTAnalytics();
        }
        return instance;
    }

    //打点: 激励视频展示
    public void onEventPurchase() {
        AnalyticsUtils.getInstance().report("purchase", null, null, null, null, "purchase", null, null);
    }
}
