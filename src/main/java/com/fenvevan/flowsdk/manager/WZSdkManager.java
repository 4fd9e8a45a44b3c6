/*
 * Process-wide holder for the SDK start time and a mutable map of game-supplied data, plus a
 * Base64 helper for request text.
 */
package com.fenvevan.flowsdk.manager;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class WZSdkManager {
    //SDK 启动时间
    public static long startTime = System.currentTimeMillis();

    private static WZSdkManager instance;

    //游戏传入的数据, 如 uid
    private final Map<String, Object> data = new HashMap<>();

    public static WZSdkManager getInstance() {
        if (instance == null) {
            instance = new WZSdkManager();
        }
        return instance;
    }

    /**
     * Returns the live map itself, so a caller's put is seen by every later reader.
     */
    public Map<String, Object> getData() {
        return data;
    }

    //请求数据编码
    public String getEnCode(Context context, String str) {
        // Plain Base64 of the UTF-8 bytes with no line breaks, so "ab" becomes "YWI=".
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
