/*
 * Reads the SDK settings from the manifest meta-data by key and turns whatever type the value was
 * stored as into its string form. An absent key or a failed package lookup gives an empty string,
 * never null. Nothing is cached, so each getter queries the package manager again.
 * MyRequestManager builds the server address and the app_id field from these values.
 */
package com.fenvevan.flowsdk.commom;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The settings a game gives the SDK, as meta-data of its manifest's application. They are read each
 * time they are asked for.
 */
public class MyCommon {
    /**
     * Meta-data names looked up under the manifest's application element; CHANNEL is read through
     * SDKDataUtil.
     */
    public static final String APP_ID = "FLOW_APP_ID";
    public static final String APP_KEY = "FLOW_APP_KEY";
    public static final String MEDIATION_APP_ID = "FLOW_MEDIATION_APP_ID";
    public static final String REWARD_OPTION = "FLOW_REWARD_OPTION";
    public static final String CHANNEL = "FLOW_CHANNEL";
    public static final String SERVER_URL = "FLOW_SERVER_URL";

    public static String getAppID(Context context) {
        return getMetaData(context, APP_ID);
    }

    public static String getAppKey(Context context) {
        return getMetaData(context, APP_KEY);
    }

    public static String getTtMediationAppId(Context context) {
        return getMetaData(context, MEDIATION_APP_ID);
    }

    /**
     * Not a meta-data value: this is the app's display label, loaded through the package manager.
     */
    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    //"true": 激励奖励由后台验证
    public static String getRewardOption(Context context) {
        // Normalises to exactly "true" or "false". A boolean true read as an Object prints as
        // "true"; a missing key, "TRUE" or "1" all give "false".
        return "true".equals(getMetaData(context, REWARD_OPTION)) ? "true" : "false";
    }

    public static String getServerUrl(Context context) {
        return getMetaData(context, SERVER_URL);
    }

    /**
     * aapt keeps a number or true/false as such, so the value is taken as an Object. A missing
     * setting is empty.
     */
    static String getMetaData(Context context, String key) {
        try {
            // Queries the app's own package with GET_META_DATA; without that flag, metaData would
            // not be filled.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // String.valueOf turns a stored Integer such as 12345 into "12345".
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On a failed lookup, the empty result below is returned.
            e.printStackTrace();
        }
        return "";
    }
}
