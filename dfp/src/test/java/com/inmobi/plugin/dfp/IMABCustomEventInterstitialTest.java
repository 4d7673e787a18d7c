/*
 * Tests IMABCustomEventInterstitial end to end. A keyword token reports its bid to app; the test
 * creates the custom event from the class in that response, requests with its bundle, and host
 * records what the custom event reports. idle drains the main looper between steps because the
 * token's callbacks are posted there.
 */
package com.inmobi.plugin.dfp;

import android.content.Context;

import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServSdk;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Arrays;

import static com.inmobi.plugin.dfp.Recorder.idle;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IMABCustomEventInterstitialTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Recorder app = new Recorder();
    private final Recorder host = new Recorder();

    @Test
    public void servesThePreparedInterstitial() throws Exception {
        AerServSdk.putBid("served interstitial", "buyer", new BigDecimal("7.80"));
        IMAudienceBidder.getInstance().createBidToken(context, "served interstitial", app).updateBid(1000);
        idle();
        // The class comes from the bid response, the way a host would create it, so this also
        // checks that the response names a custom event that can be instantiated.
        CustomEventInterstitial interstitial = (CustomEventInterstitial) app.response.getCustomEventClass().newInstance();
        interstitial.requestInterstitialAd(context, host, null, null, app.response.getCustomEventBundle());
        interstitial.showInterstitial();
        idle();
        AerServSdk.sendEvent("served interstitial", AerServEvent.AD_CLICKED);
        AerServSdk.sendEvent("served interstitial", AerServEvent.AD_DISMISSED);
        idle();
        interstitial.onDestroy();
        // After onDestroy the same bundle no longer loads; the failure code is 3.
        interstitial.requestInterstitialAd(context, host, null, null, app.response.getCustomEventBundle());

        assertEquals(Arrays.asList("loaded", "opened", "clicked", "closed", "failed to load 3"), host.calls);
    }

    @Test
    public void failsWithoutFillOrBundle() {
        // No bid was put for this placement, so app hears the load failure instead of a bid.
        IMAudienceBidder.getInstance().createBidToken(context, "unfilled interstitial", app).updateBid(1000);
        idle();
        CustomEventInterstitial interstitial = new IMABCustomEventInterstitial();
        // With no bundle the request fails with 0, and showInterstitial then reports a second
        // failure with 0 instead of showing anything.
        interstitial.requestInterstitialAd(context, host, null, null, null);
        interstitial.showInterstitial();

        assertEquals(Arrays.asList("failed Failed to load DFP and the corresponding bid price."), app.calls);
        assertEquals(Arrays.asList("failed to load 0", "failed to load 0"), host.calls);
    }
}
