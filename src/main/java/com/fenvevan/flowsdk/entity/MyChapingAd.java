/*
 * Mutable record pairing one interstitial ad object with its identifiers, load state, message and
 * shown flag. Callers fill and update it through the setters; every field starts as null, 0 or
 * false.
 */
package com.fenvevan.flowsdk.entity;

import com.bytedance.msdk.api.interstitial.TTInterstitialAd;

//插屏广告的加载状态
public class MyChapingAd {
    private String id;
    /**
     * Numeric load state whose values are defined by the code that sets it; starts at 0.
     */
    private int state;
    private String uniId;
    private String msg;
    private boolean showed;
    /**
     * The interstitial object itself; null until set.
     */
    private TTInterstitialAd myInterstitialAd;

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

    public String getMsg() {
        return msg;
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

    public TTInterstitialAd getMyInterstitialAd() {
        return myInterstitialAd;
    }

    public void setMyInterstitialAd(TTInterstitialAd myInterstitialAd) {
        this.myInterstitialAd = myInterstitialAd;
    }
}
