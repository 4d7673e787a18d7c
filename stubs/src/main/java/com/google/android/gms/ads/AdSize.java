// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves.
package com.google.android.gms.ads;

/**
 * The size that the host hands a banner custom event; the custom event here does not read it.
 */
public final class AdSize {
}
