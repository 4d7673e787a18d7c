// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves.
package com.google.android.gms.ads.mediation.customevent;

/**
 * A class that the host makes by name from the request's extras and drives through its life.
 */
public interface CustomEvent {
    void onDestroy();

    void onPause();

    void onResume();
}
