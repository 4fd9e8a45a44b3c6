// Stand-in for the ad mediation SDK (no registry here serves it), written for flowsdk's tests and local runs.

package com.bytedance.msdk.api;

public class UserInfoForSegment {
    public void setSubChannel(String subChannel) {
    }
}
