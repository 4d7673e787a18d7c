// Stand-in for the AerServ SDK, which is not served here; written from this project's calls.
package com.aerserv.sdk;

public class AerServInterstitial {
    private final AerServConfig config;

    /**
     * Loads the ad: the config's listener hears the outcome at once.
     */
    public AerServInterstitial(AerServConfig config) {
        this.config = config;
        AerServSdk.load(config);
    }

    public void show() {
        AerServSdk.show(config);
    }
}
