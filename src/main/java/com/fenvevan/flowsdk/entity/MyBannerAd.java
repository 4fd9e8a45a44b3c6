/*
 * Mutable record pairing one banner view object with the identifiers and flags kept about it. It
 * has no logic of its own; callers create and update it through the setters. Every field starts as
 * null, 0 or false until set.
 */
package com.fenvevan.flowsdk.entity;

import com.bytedance.msdk.api.banner.TTBannerViewAd;

//页面banner的加载状态
public class MyBannerAd {
    private String id;
    /**
     * Numeric load state whose values are defined by the code that sets it; a new instance starts
     * at 0.
     */
    private int state;
    private String uniId;
    private String key;
    private String msg;
    private boolean showed;
    /**
     * The banner view object itself; null until setmTTBannerViewAd is called.
     */
    private TTBannerViewAd mTTBannerViewAd;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUniId() {
        return uniId;
    }

    public void setUniId(String uniId) {
        this.uniId = uniId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isShowed() {
        return showed;
    }

    public void setShowed(boolean showed) {
        this.showed = showed;
    }

    public TTBannerViewAd getmTTBannerViewAd() {
        return mTTBannerViewAd;
    }

    public void setmTTBannerViewAd(TTBannerViewAd mTTBannerViewAd) {
        this.mTTBannerViewAd = mTTBannerViewAd;
    }
}
