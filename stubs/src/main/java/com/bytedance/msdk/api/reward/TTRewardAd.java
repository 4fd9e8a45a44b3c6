// Stand-in for the ad mediation SDK (no registry here serves it), written for flowsdk's tests and local runs.

package com.bytedance.msdk.api.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.StandIn;

public class TTRewardAd {
    public static final long VIDEO_MILLIS = 15000;

    private final String unitId;
    private boolean ready;
    private boolean playing;
    private View view;

    public TTRewardAd(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void loadRewardAd(AdSlot adSlot, final TTRewardedAdLoadCallback callback) {
        final AdError error = StandIn.loadError(unitId);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onRewardVideoLoadFail(error);
                    return;
                }
                ready = true;
                callback.onRewardVideoAdLoad();
                callback.onRewardVideoCached();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showRewardAd(Activity activity, final TTRewardedAdListener listener) {
        ready = false;
        playing = true;
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable complete = new Runnable() {
            @Override
            public void run() {
                playing = false;
                listener.onVideoComplete();
                listener.onRewardVerify(new RewardItem());
            }
        };
        view = StandIn.adView(activity, unitId, new Runnable() {
            @Override
            public void run() {
                listener.onRewardClick();
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (playing) {
                    playing = false;
                    handler.removeCallbacks(complete);
                    listener.onSkippedVideo();
                }
                StandIn.remove(view);
                listener.onRewardedAdClosed();
            }
        });
        StandIn.overlay(activity, view);
        listener.onRewardedAdShow();
        handler.postDelayed(complete, VIDEO_MILLIS);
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
