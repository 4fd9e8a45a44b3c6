// Stand-in for the ad mediation SDK (no registry here serves it), written for flowsdk's tests and local runs.

package com.bytedance.msdk.adapter.pangle;

public class PangleNetworkRequestInfo {
    private final String codeId;

    /**
     * Drops appId, which the SDK keeps.
     */
    public PangleNetworkRequestInfo(String appId, String codeId) {
        this.codeId = codeId;
    }

    public String getCodeId() {
        return codeId;
    }
}
