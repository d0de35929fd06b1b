// Stand-in for the third-party ad SDK (not rebuilt): callback of a placeholder ad slot.
package com.demo.kuky.thirdadpart;

public abstract class AdCallback {
    /**
     * Called after the user closed the ad.
     */
    public void onAdClosed() {
    }
}
