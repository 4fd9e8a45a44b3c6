/*
 * Lazy singleton that reads the FLOW_CHANNEL manifest meta-data through MyCommon, giving an empty
 * string when the setting is absent.
 */
package com.fenvevan.flowsdk.commom;

import android.content.Context;

public class SDKDataUtil {
    private static SDKDataUtil instance;

    public static SDKDataUtil getInstance() {
        if (instance == null) {
            instance = new SDKDataUtil();
        }
        return instance;
    }

    public String getChannel(Context context) {
        return MyCommon.getMetaData(context, MyCommon.CHANNEL);
    }
}
