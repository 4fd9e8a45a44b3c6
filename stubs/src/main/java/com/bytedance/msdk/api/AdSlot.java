// Stand-in for the ad mediation SDK (no registry here serves it), written for flowsdk's tests and local runs.

package com.bytedance.msdk.api;

public class AdSlot {
    private AdSlot() {
    }

    /**
     * Setters here ignore their arguments and build() returns an empty AdSlot; the SDK's builder
     * keeps them.
     */
    public static class Builder {
        public Builder setImageAdSize(int width, int height) {
            return this;
        }

        public Builder setTTVideoOption(TTVideoOption option) {
            return this;
        }

        public Builder setRewardAmount(int amount) {
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setAdStyleType(int type) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setMediaExtra(String extra) {
            return this;
        }

        public Builder setBannerSize(int size) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
