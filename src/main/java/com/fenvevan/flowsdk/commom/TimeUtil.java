/*
 * Current Unix time in whole seconds; integer division drops the milliseconds.
 */
package com.fenvevan.flowsdk.commom;

public class TimeUtil {
    //秒
    public static long unixTime() {
        return System.currentTimeMillis() / 1000;
    }
}
