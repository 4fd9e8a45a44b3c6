// Stand-in for the ad mediation SDK (no registry here serves it), written for flowsdk's tests and local runs.

package com.bytedance.msdk.api.banner;

import android.app.Activity;
import android.view.View;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.StandIn;

public class TTBannerViewAd {
    private final Activity activity;
    private final String unitId;
    private boolean allowClose;
    private TTAdBannerListener listener;
    private View view;

    public TTBannerViewAd(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }

    public void setRefreshTime(int seconds) {
    }

    public void setAllowShowCloseBtn(boolean allow) {
        allowClose = allow;
    }

    public void setTTAdBannerListener(TTAdBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdSlot adSlot, final TTAdBannerLoadCallBack callback) {
        final AdError error = StandIn.loadError(unitId);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onAdFailedToLoad(error);
                    return;
                }
                if (view == null) {
                    createView();
                }
                callback.onAdLoaded();
            }
        });
    }

    private void createView() {
        Runnable close = !allowClose ? null : new Runnable() {
            @Override
            public void run() {
                StandIn.remove(view);
                listener.onAdClosed();
            }
        };
        view = StandIn.adView(activity, unitId, new Runnable() {
            @Override
            public void run() {
                listener.onAdClicked();
            }
        }, close);
        StandIn.onAttach(view, new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
            }
        });
    }

    public View getBannerView() {
        return view;
    }

    public void destroy() {
        StandIn.remove(view);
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
