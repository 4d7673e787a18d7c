// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves.
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;

public interface CustomEventInterstitial extends CustomEvent {
    /**
     * @param bundle the extras bundle that the request holds for this custom event class.
     */
    void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String label, MediationAdRequest mediationAdRequest, Bundle bundle);

    void showInterstitial();
}
