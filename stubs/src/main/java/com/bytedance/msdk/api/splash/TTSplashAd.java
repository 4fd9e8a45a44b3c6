// Stand-in for the ad mediation SDK (no registry here serves it), written for flowsdk's tests and local runs.

package com.bytedance.msdk.api.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.StandIn;

public class TTSplashAd {
    private final String unitId;
    private String ritId;
    private TTSplashAdListener listener;
    private View view;

    public TTSplashAd(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void loadAd(AdSlot adSlot, PangleNetworkRequestInfo info, final TTSplashAdLoadCallback callback, int timeoutMs) {
        ritId = info != null ? info.getCodeId() : unitId;
        final AdError error = StandIn.loadError(unitId);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onSplashAdLoadFail(error);
                } else {
                    callback.onSplashAdLoadSuccess();
                }
            }
        });
    }

    public void setTTAdSplashListener(TTSplashAdListener listener) {
        this.listener = listener;
    }

    public void showAd(ViewGroup container) {
        view = StandIn.adView(container.getContext(), unitId, new Runnable() {
            @Override
            public void run() {
                listener.onAdClicked();
            }
        }, new Runnable() {
            @Override
            public void run() {
                StandIn.remove(view);
                listener.onAdDismiss();
            }
        });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShow();
    }

    public String getAdNetworkRitId() {
        return ritId;
    }

    public int getAdNetworkPlatformId() {
        return StandIn.PLATFORM_ID;
    }

    public String getPreEcpm() {
        return StandIn.PRE_ECPM;
    }

    public void destroy() {
        StandIn.remove(view);
    }
}
