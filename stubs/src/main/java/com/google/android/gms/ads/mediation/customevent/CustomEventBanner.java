// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves.
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;

public interface CustomEventBanner extends CustomEvent {
    /**
     * @param bundle the extras bundle that the request holds for this custom event class.
     */
    void requestBannerAd(Context context, CustomEventBannerListener listener, String label, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle);
}
