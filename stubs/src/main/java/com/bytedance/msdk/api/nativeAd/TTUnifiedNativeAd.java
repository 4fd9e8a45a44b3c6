// Stand-in for the ad mediation SDK (no registry here serves it), written for flowsdk's tests and local runs.

package com.bytedance.msdk.api.nativeAd;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.StandIn;

import java.util.Collections;

public class TTUnifiedNativeAd {
    private final Activity activity;
    private final String unitId;

    public TTUnifiedNativeAd(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }

    public void loadAd(AdSlot adSlot, final TTNativeAdLoadCallback callback) {
        final AdError error = StandIn.loadError(unitId);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onAdLoadedFial(error);
                } else {
                    callback.onAdLoaded(Collections.singletonList(new TTNativeAd(activity, unitId)));
                }
            }
        });
    }
}
