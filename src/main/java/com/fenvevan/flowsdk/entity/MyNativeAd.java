/*
 * Mutable record for one native ad: its identifiers, two state numbers, the x and y where it is to
 * be placed, and the game callback to answer. Callers create it and update it through the setters;
 * there is no logic here. All fields start as null, 0 or false until set.
 */
package com.fenvevan.flowsdk.entity;

import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.fenvevan.flowsdk.api.WSDKCallback;

//信息流广告的加载状态和展示位置
public class MyNativeAd {
    private String id;
    /**
     * Load state; it has a setter but no getter here. Its values are defined by the code that sets
     * it.
     */
    private int state;
    /**
     * A second state number, independent of state; it starts at 0.
     */
    private int nativeState;
    private String uniId;
    private String key;
    private String msg;
    private boolean showed;
    /**
     * Placement coordinates stored exactly as given; any unit conversion happens in the code that
     * sets or reads them.
     */
    private int x;
    private int y;
    /**
     * The game's callback for this ad, held so it can be answered later from wherever this record
     * is read.
     */
    private WSDKCallback callback;
    /**
     * The native ad object itself; null until set.
     */
    private TTNativeAd mTTAdNative;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getNativeState() {
        return nativeState;
    }

    public void setNativeState(int nativeState) {
        this.nativeState = nativeState;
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

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public WSDKCallback getCallback() {
        return callback;
    }

    public void setCallback(WSDKCallback callback) {
        this.callback = callback;
    }

    public TTNativeAd getmTTAdNative() {
        return mTTAdNative;
    }

    public void setmTTAdNative(TTNativeAd mTTAdNative) {
        this.mTTAdNative = mTTAdNative;
    }
}
