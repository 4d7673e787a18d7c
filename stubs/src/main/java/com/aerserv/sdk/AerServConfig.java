// Stand-in for the AerServ SDK, which is not served here; written from this project's calls.
package com.aerserv.sdk;

import android.content.Context;

import com.amazon.device.ads.DTBAdResponse;

import java.util.List;

/**
 * What one banner or interstitial is configured with.
 */
public class AerServConfig {
    final String placement;
    AerServEventListener eventListener;
    /**
     * Whether the ad is on screen, where a person's actions reach it.
     */
    boolean shown;
    private List<DTBAdResponse> apsAdResponses;

    public AerServConfig(Context context, String placement) {
        this.placement = placement;
    }

    /**
     * The stand-in's ads always load when they are configured or built.
     */
    public AerServConfig setPreload(boolean preload) {
        return this;
    }

    public AerServConfig setEventListener(AerServEventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    /**
     * The stand-in's banners never refresh.
     */
    public AerServConfig setRefreshInterval(int seconds) {
        return this;
    }

    public void setAPSAdResponses(List<DTBAdResponse> apsAdResponses) {
        this.apsAdResponses = apsAdResponses;
    }

    public List<DTBAdResponse> getAPSAdResponses() {
        return apsAdResponses;
    }
}
