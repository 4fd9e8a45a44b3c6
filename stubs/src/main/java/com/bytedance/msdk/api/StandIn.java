// Stand-in for the ad mediation SDK (no registry here serves it), written for flowsdk's tests and local runs.

package com.bytedance.msdk.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

// What the stand-in ad kinds share: load checks, main-looper posts and the ad view.
public final class StandIn {
    public static final int NOT_INITIALIZED_CODE = 1001;
    public static final String NOT_INITIALIZED = "sdk not initialized";
    public static final int EMPTY_UNIT_ID_CODE = 1002;
    public static final String EMPTY_UNIT_ID = "ad unit id is empty";
    public static final int PLATFORM_ID = 1;
    public static final String PRE_ECPM = "1500";

    private StandIn() {
    }

    // The error a load of this unit gets, or null when it may load.
    public static AdError loadError(String unitId) {
        if (TTMediationAdSdk.getConfig() == null) {
            return new AdError(NOT_INITIALIZED_CODE, NOT_INITIALIZED);
        }
        if (unitId == null || unitId.isEmpty()) {
            return new AdError(EMPTY_UNIT_ID_CODE, EMPTY_UNIT_ID);
        }
        return null;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // A FrameLayout that says it is an ad and names its unit; onClose == null means no close control.
    public static FrameLayout adView(Context context, String unitId, final Runnable onClick, final Runnable onClose) {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(Color.rgb(255, 224, 178));
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        TextView label = new TextView(context);
        label.setText("广告 " + unitId);
        label.setGravity(Gravity.CENTER);
        label.setPadding(48, 48, 48, 48);
        frame.addView(label, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        if (onClose != null) {
            TextView close = new TextView(context);
            close.setText("X");
            close.setContentDescription("close");
            close.setPadding(24, 24, 24, 24);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClose.run();
                }
            });
            frame.addView(close, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        return frame;
    }

    // Puts the view over the whole activity.
    public static void overlay(Activity activity, View view) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void remove(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    // Runs onShow each time the view gets attached to a window.
    public static void onAttach(View view, final Runnable onShow) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onShow.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
