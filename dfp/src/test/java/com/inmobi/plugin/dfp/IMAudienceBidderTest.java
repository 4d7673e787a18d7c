/*
 * Tests IMAudienceBidder's four kinds of token and the APS path under Robolectric. Tokens given
 * the shared builder write IMAB targeting and custom-event extras into it, which imab and
 * extrasPlacement read back by building a request. Keyword tokens instead hand app an
 * IMABBidResponse, which assertBidResponse checks. AerServSdk.putBid sets the bid for a placement,
 * and idle drains the main looper so init and the transaction finish before the asserts.
 */
package com.inmobi.plugin.dfp;

import android.content.Context;
import android.os.Bundle;

import com.aerserv.sdk.AerServSdk;
import com.amazon.device.ads.DTBAdResponse;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import static com.inmobi.plugin.dfp.Recorder.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IMAudienceBidderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final IMAudienceBidder bidder = IMAudienceBidder.getInstance();
    private final PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
    private final Recorder app = new Recorder();

    private Object imab() {
        // Builds a fresh request each time, so it returns the builder's targeting at that moment:
        // a two-element list of low and high buckets, or an empty string once cleared.
        return builder.build().getCustomTargeting().get(IMAudienceBidder.IMAB_KEY);
    }

    private String extrasPlacement(Class<? extends CustomEvent> customEvent) {
        return builder.build().getCustomEventExtrasBundle(customEvent).getString(IMAudienceBidder.IMAB_PLACEMENT);
    }

    @Test
    public void bannerBidOntoRequest() {
        AerServSdk.putBid("banner", "buyer", new BigDecimal("1.50"));
        bidder.createBidToken(context, "banner", builder, 320, 50, app).updateBid(1000);
        idle();
        assertTrue(IMABCustomEventBanner.pendingBanners.containsKey("banner"));

        // Through the banner ladder, 1.50 gives 1.40 low and 1.50 high, the same as in
        // PriceBucketFormatterTest.
        assertEquals(Arrays.asList("1.40", "1.50"), imab());
        assertEquals("banner", extrasPlacement(IMABCustomEventBanner.class));
        assertEquals(Collections.singletonList("received"), app.calls);
    }

    @Test
    public void bannerBidFailsWithoutFillOrPlacement() {
        bidder.createBidToken(context, "unfilled", builder, 320, 50, app).updateBid(1000);
        idle();
        // No idle: the empty placement is rejected synchronously and appears as the second entry
        // in app.calls.
        bidder.createBidToken(context, "", builder, 320, 50, app).updateBid(1000);

        assertEquals(Arrays.asList("failed No bid for placement unfilled.",
                "failed Cannot update PublisherAdRequest custom targeting keywords with a empty or null placement."), app.calls);
        // After the failed updates the IMAB key holds an empty string; it is not removed.
        assertEquals("", imab());
    }

    @Test
    public void bannerBidByKeyword() {
        AerServSdk.putBid("banner keyword", "buyer", new BigDecimal("1.50"));
        bidder.createBidToken(context, "banner keyword", 320, 50, app).updateBid(1000);
        idle();

        assertEquals(Collections.singletonList("received from buyer"), app.calls);
        assertBidResponse("1.40", "1.50", 1.5, IMABCustomEventBanner.class, "banner keyword");
    }

    @Test
    public void interstitialBidOntoRequest() {
        AerServSdk.putBid("interstitial", "buyer", new BigDecimal("7.80"));
        bidder.createBidToken(context, "interstitial", builder, app).updateBid(1000);
        idle();

        // Unlike the banner case these buckets come from the other ladder, which
        // PriceBucketFormatterTest checks with the same 7.80.
        assertEquals(Arrays.asList("7.00", "7.75"), imab());
        assertEquals("interstitial", extrasPlacement(IMABCustomEventInterstitial.class));
        assertEquals(Collections.singletonList("received"), app.calls);
        assertTrue(IMABCustomEventInterstitial.pendingInterstitials.containsKey("interstitial"));
    }

    @Test
    public void interstitialBidByKeyword() {
        AerServSdk.putBid("interstitial keyword", "buyer", new BigDecimal("7.80"));
        bidder.createBidToken(context, "interstitial keyword", app).updateBid(1000);
        idle();

        assertEquals(Collections.singletonList("received from buyer"), app.calls);
        assertBidResponse("7.00", "7.75", 7.8, IMABCustomEventInterstitial.class, "interstitial keyword");
    }

    private void assertBidResponse(String keyword, String highestPricePoint, double price, Class<?> customEvent, String placement) {
        assertEquals(keyword, app.response.getKeyword());
        assertEquals(highestPricePoint, app.response.getHighestPricePoint());
        assertEquals("buyer", app.response.getBuyerName());
        // A zero delta: the bid of 1.50 or 7.80 must come through as exactly that double.
        assertEquals(price, app.response.getPrice(), 0);
        assertEquals(customEvent, app.response.getCustomEventClass());
        Bundle bundle = app.response.getCustomEventBundle();
        assertEquals(placement, bundle.getString(IMAudienceBidder.IMAB_PLACEMENT));
    }

    @Test
    public void apsPriceOnBidToken() {
        AerServSdk.putBid("aps", "buyer", new BigDecimal("1.00"));
        DTBAdResponse aps = new DTBAdResponse(2.30);
        IMAudienceBidder.BidToken token = bidder.createBidToken(context, "aps", builder, 320, 50, app);
        // With a negative timeout the temporary buckets are set before updateBid returns, so imab
        // is checked before idle; 2.30 gives 2.00 low and 2.25 high.
        token.updateBid(aps, -1);
        assertEquals(Arrays.asList("2.00", "2.25"), imab());
        idle();
        // After idle, init has run and attached this exact response object to the placement's
        // config.
        assertEquals(Collections.singletonList(aps), AerServSdk.getConfig("aps").getAPSAdResponses());
        // Still the APS buckets: the 1.00 bid from the transaction that follows does not overwrite
        // them, and app has heard only one report.
        assertEquals(Arrays.asList("2.00", "2.25"), imab());

        // The response was used up: the next update has no price to fall back on.
        token.updateBid(-1);
        idle();
        // This update's config carries no APS responses, and the posted fallback has no price, so
        // app gets the no-fill error.
        assertNull(AerServSdk.getConfig("aps").getAPSAdResponses());
        assertEquals(Arrays.asList("received", "failed No ad filled with IMAudienceBidder."), app.calls);
    }

    @Test
    public void apsFallbackFollowsTheTimeoutAndReportsOncePerUpdate() throws InterruptedException {
        AerServSdk.putBid("fallback", "buyer", new BigDecimal("1.00"));
        // One keyword banner token serves four updates, each with a fresh response, to show that
        // every update reports exactly once.
        IMAudienceBidder.BidToken token = bidder.createBidToken(context, "fallback", 320, 50, app);
        // Zero: no fallback, the transaction reports.
        token.updateBid(new DTBAdResponse(2.30), 0);
        idle();
        // Negative: the APS price at once, ahead of the transaction.
        token.updateBid(new DTBAdResponse(2.30), -1);
        idle();
        // Positive, the transaction not in time.
        token.updateBid(new DTBAdResponse(2.30), 50);
        // The 50 ms timer fires on its own thread during the sleep and posts its report, which
        // idle then delivers.
        Thread.sleep(500);
        idle();
        // Positive, the transaction in time.
        token.updateBid(new DTBAdResponse(2.30), 60000);
        idle();

        assertEquals(Arrays.asList("received from buyer", "received from APS", "received from APS", "received from buyer"), app.calls);
    }
}
