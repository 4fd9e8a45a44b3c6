// Stand-in for the ad mediation SDK (no registry here serves it), written for flowsdk's tests and local runs.

package com.bytedance.msdk.api.interstitial;

import android.app.Activity;
import android.view.View;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.StandIn;

public class TTInterstitialAd {
    private final String unitId;
    private TTInterstitialAdListener listener;
    private View view;

    public TTInterstitialAd(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void loadAd(AdSlot adSlot, final TTInterstitialAdLoadCallback callback) {
        final AdError error = StandIn.loadError(unitId);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onInterstitialLoadFail(error);
                } else {
                    callback.onInterstitialLoad();
                }
            }
        });
    }

    public void setTTAdInterstitialListener(TTInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        view = StandIn.adView(activity, unitId, new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdClick();
            }
        }, new Runnable() {
            @Override
            public void run() {
                StandIn.remove(view);
                listener.onInterstitialClosed();
            }
        });
        StandIn.overlay(activity, view);
        listener.onInterstitialShow();
    }

    public String getAdNetworkRitId() {
        return unitId;
    }

    public int getAdNetworkPlatformId() {
        return StandIn.PLATFORM_ID;
    }

    public String getPreEcpm() {
        return StandIn.PRE_ECPM;
    }
}
