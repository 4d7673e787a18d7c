// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves.
package com.google.android.gms.ads.mediation;

/**
 * What the host knows of the ad request, handed to custom events; the custom events here read none
 * of it.
 */
public interface MediationAdRequest {
}
