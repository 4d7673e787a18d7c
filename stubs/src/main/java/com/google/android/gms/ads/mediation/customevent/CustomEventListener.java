// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves.
package com.google.android.gms.ads.mediation.customevent;

/**
 * The host's side of a custom event: what the custom event reports back.
 */
public interface CustomEventListener {
    /**
     * @param errorCode one of the AdRequest.ERROR_CODE_ values.
     */
    void onAdFailedToLoad(int errorCode);

    void onAdClicked();

    void onAdClosed();
}
