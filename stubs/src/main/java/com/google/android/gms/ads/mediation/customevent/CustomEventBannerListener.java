// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves.
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener extends CustomEventListener {
    /**
     * @param view the banner that the host places in its ad view.
     */
    void onAdLoaded(View view);

    void onAdLeftApplication();
}
