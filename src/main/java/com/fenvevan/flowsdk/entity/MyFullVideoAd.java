/*
 * Mutable record pairing one full-screen video ad object with its identifiers, load state and
 * playback state. It holds no logic; callers update every field through the setters, and each
 * starts as null, 0 or false.
 */
package com.fenvevan.flowsdk.entity;

import com.bytedance.msdk.api.fullVideo.TTFullVideoAd;

//全屏视频的加载和播放状态
public class MyFullVideoAd {
    private String id;
    /**
     * Load state, kept separate from videoState below; both start at 0, and their values are
     * defined by the code that sets them.
     */
    private int state;
    private String uniId;
    private String msg;
    private boolean showed;
    /**
     * A second, independent state number for playback; changing one state never changes the other.
     */
    private int videoState;
    /**
     * The video ad object itself; null until set.
     */
    private TTFullVideoAd fullVideoAd;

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

    public int getVideoState() {
        return videoState;
    }

    public void setVideoState(int videoState) {
        this.videoState = videoState;
    }

    public TTFullVideoAd getFullVideoAd() {
        return fullVideoAd;
    }

    public void setFullVideoAd(TTFullVideoAd fullVideoAd) {
        this.fullVideoAd = fullVideoAd;
    }
}
