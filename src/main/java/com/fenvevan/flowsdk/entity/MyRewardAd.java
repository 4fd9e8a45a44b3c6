/*
 * Mutable record for one rewarded video: its identifiers, load and playback states, load time,
 * shown flag, and the reward fields sent for server verification. AdUtils.rewardAdVerify reads id,
 * uniId, options, runion, rcode and recpm from it to build the verification form. Every field
 * starts as null, 0 or false until a setter fills it.
 */
package com.fenvevan.flowsdk.entity;

import com.bytedance.msdk.api.reward.TTRewardAd;

//激励视频的加载和播放状态
public class MyRewardAd {
    private String id;
    /**
     * Load state, separate from videoState; both start at 0, with values defined by the code that
     * sets them.
     */
    private int state;
    private String uniId;
    private String key;
    private String pname;
    private String msg;
    private boolean showed;
    /**
     * A plain long with no unit fixed here; 0 until setLoadTime is called.
     */
    private long loadTime;
    private int videoState;
    /**
     * Sent unchanged as the form field options; while null it is left out of the request, because
     * MyRequestManager skips null values.
     */
    private String options;
    /**
     * runion, rcode and recpm go out under those same form names; each is left out while null.
     */
    private String runion;
    private String rcode;
    private String recpm;
    /**
     * The reward ad object itself; null until set.
     */
    private TTRewardAd rewardAd;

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

    public void setPname(String pname) {
        this.pname = pname;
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

    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public int getVideoState() {
        return videoState;
    }

    public void setVideoState(int videoState) {
        this.videoState = videoState;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getRunion() {
        return runion;
    }

    public void setRunion(String runion) {
        this.runion = runion;
    }

    public String getRcode() {
        return rcode;
    }

    public void setRcode(String rcode) {
        this.rcode = rcode;
    }

    public String getRecpm() {
        return recpm;
    }

    public void setRecpm(String recpm) {
        this.recpm = recpm;
    }

    public TTRewardAd getRewardAd() {
        return rewardAd;
    }

    public void setRewardAd(TTRewardAd rewardAd) {
        this.rewardAd = rewardAd;
    }
}
