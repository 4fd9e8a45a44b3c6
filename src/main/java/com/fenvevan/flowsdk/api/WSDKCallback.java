/*
 * Game-supplied result callback; in AdUtils, flag 1 means success and 0 means failure.
 */
package com.fenvevan.flowsdk.api;

import org.json.JSONObject;

//游戏传入的回调
public interface WSDKCallback {
    void onFinished(int flag, JSONObject result);
}
