// Stand-in for the ad mediation SDK (no registry here serves it), written for flowsdk's tests and local runs.

package com.bytedance.msdk.api.nativeAd;

import android.app.Activity;
import android.view.View;

import com.bytedance.msdk.api.StandIn;
import com.bytedance.msdk.api.TTDislikeCallback;

public class TTNativeAd {
    private final String unitId;
    private final View view;
    private TTNativeExpressAdListener listener;
    private TTDislikeCallback dislikeCallback;

    TTNativeAd(Activity activity, String unitId) {
        this.unitId = unitId;
        view = StandIn.adView(activity, unitId, new Runnable() {
            @Override
            public void run() {
                listener.onAdClick();
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (dislikeCallback != null) {
                    dislikeCallback.onSelected(0, "close");
                }
            }
        });
        StandIn.onAttach(view, new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
            }
        });
    }

    public void setTTNativeAdListener(TTNativeExpressAdListener listener) {
        this.listener = listener;
    }

    public void render() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                view.measure(unspecified, unspecified);
                listener.onRenderSuccess(view.getMeasuredWidth(), view.getMeasuredHeight());
            }
        });
    }

    public boolean hasDislike() {
        return true;
    }

    public void setDislikeCallback(Activity activity, TTDislikeCallback callback) {
        dislikeCallback = callback;
    }

    public View getExpressView() {
        return view;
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
