// Stand-in for the ad mediation SDK (no registry here serves it), written for flowsdk's tests and local runs.

package com.bytedance.msdk.api;

import android.content.Context;

public class TTMediationAdSdk {
    private static TTAdConfig config;

    public static void initialize(Context context, TTAdConfig config) {
        TTMediationAdSdk.config = config;
    }

    public static void requestPermissionIfNecessary(Context context) {
    }

    public static TTAdConfig getConfig() {
        return config;
    }
}
