// Stand-in for the AerServ SDK, which is not served here; written from this project's calls.
package com.aerserv.sdk;

import android.content.Context;
import android.view.View;

public class AerServBanner extends View {
    private AerServConfig config;

    public AerServBanner(Context context) {
        super(context);
    }

    /**
     * Loads the ad: the config's listener hears the outcome at once.
     */
    public void configure(AerServConfig config) {
        this.config = config;
        AerServSdk.load(config);
    }

    public void show() {
        AerServSdk.show(config);
    }

    public void kill() {
        config.shown = false;
    }
}
