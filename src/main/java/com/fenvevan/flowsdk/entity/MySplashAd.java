/*
 * Mutable record for one splash ad: its identifiers, load state, message, two flags and the splash
 * ad object. Callers fill and update it through the setters; there is no logic here. codeId and
 * key can be set but have no getters in this class.
 */
package com.fenvevan.flowsdk.entity;

import com.bytedance.msdk.api.splash.TTSplashAd;

//开屏广告的加载状态
public class MySplashAd {
    private String id;
    /**
     * Load state whose values are defined by the code that sets it; starts at 0.
     */
    private int state;
    private String uniId;
    private String codeId;
    private String key;
    private String msg;
    private boolean showed;
    /**
     * Boolean flag, false until setGtdBd(true); nothing here reads it except isGtdBd.
     */
    private boolean gtdBd;
    /**
     * The splash ad object itself; null until set.
     */
    private TTSplashAd myTTSplashAd;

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

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public void setKey(String key) {
        this.key = key;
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

    public boolean isGtdBd() {
        return gtdBd;
    }

    public void setGtdBd(boolean gtdBd) {
        this.gtdBd = gtdBd;
    }

    public TTSplashAd getMyTTSplashAd() {
        return myTTSplashAd;
    }

    public void setMyTTSplashAd(TTSplashAd myTTSplashAd) {
        this.myTTSplashAd = myTTSplashAd;
    }
}
