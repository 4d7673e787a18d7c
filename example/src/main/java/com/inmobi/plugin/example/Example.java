/*
 * Runs the plug-in's whole flow once as a single Robolectric test and prints every callback:
 * banner and interstitial bids, their custom events serving, clicked and closed, an APS response
 * on a banner token, and the MoPub helpers. main runs it through JUnitCore and exits with 0 on
 * success and 1 otherwise. SDK events are followed by idle because the tokens and custom events
 * deliver on the main looper. bannerListener, KeywordApp and Host turn the callbacks into printed
 * lines.
 */
package com.inmobi.plugin.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServSdk;
import com.amazon.device.ads.DTBAdResponse;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.inmobi.plugin.dfp.IMABCustomEventBanner;
import com.inmobi.plugin.dfp.IMAudienceBidder;
import com.inmobi.plugin.mopub.util.MopubUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the app and the host (the Google Mobile Ads SDK) around the plug-in, under Robolectric,
 * and prints what comes back. The AerServ stand-in's static side plays the ad server and the
 * person in front of the ads.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Bids, tokens and SDK events are all keyed by these strings, so putBid, createBidToken and
     * sendEvent must use the same one for a given ad.
     */
    private static final String BANNER = "banner-placement";
    private static final String INTERSTITIAL = "interstitial-placement";
    private static final String APS_BANNER = "aps-banner-placement";

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Example.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AerServSdk.putBid(BANNER, "banner buyer", new BigDecimal("1.50"));
        AerServSdk.putBid(INTERSTITIAL, "interstitial buyer", new BigDecimal("7.80"));
        AerServSdk.putBid(APS_BANNER, "banner buyer", new BigDecimal("0.60"));

        // The app: a banner bid onto its DFP request and an interstitial bid by keyword.
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        // Both updates only start work here; their reports are printed when idle below drains the
        // main looper.
        IMAudienceBidder.getInstance().createBidToken(activity, BANNER, builder, 320, 50, bannerListener("banner")).updateBid(1000);
        KeywordApp interstitialApp = new KeywordApp("interstitial");
        IMAudienceBidder.getInstance().createBidToken(activity, INTERSTITIAL, interstitialApp).updateBid(1000);
        idle();

        // The host: the banner custom event that the request's extras name.
        Bundle extras = builder.build().getCustomEventExtrasBundle(IMABCustomEventBanner.class);
        IMABCustomEventBanner bannerEvent = new IMABCustomEventBanner();
        ViewGroup content = activity.findViewById(android.R.id.content);
        Host bannerHost = new Host("banner", content);
        bannerEvent.requestBannerAd(activity, bannerHost, null, null, null, extras);
        // The view was attached by Host.onAdLoaded during the request, so the host hears the
        // click, the leave and the close.
        AerServSdk.sendEvent(BANNER, AerServEvent.AD_CLICKED);
        AerServSdk.sendEvent(BANNER, AerServEvent.AD_LEFT_APPLICATION);
        AerServSdk.sendEvent(BANNER, AerServEvent.AD_DISMISSED);
        idle();
        System.out.println("banner: detached from the window, then clicked again");
        // Once the banner is detached, its click is expected to print nothing, as
        // IMABCustomEventBannerTest asserts.
        content.removeAllViews();
        AerServSdk.sendEvent(BANNER, AerServEvent.AD_CLICKED);
        idle();
        System.out.print("banner, second request: ");
        // A new custom event with the same extras: the prepared banner was already served, so this
        // prints a failure with code 3.
        new IMABCustomEventBanner().requestBannerAd(activity, bannerHost, null, null, null, extras);

        // The host: the interstitial custom event that the keyword bid names.
        IMAudienceBidder.IMABBidResponse interstitialBid = interstitialApp.response;
        // The host creates the custom event from the class the bid names, then requests with the
        // bid's bundle.
        CustomEventInterstitial interstitialEvent = (CustomEventInterstitial) interstitialBid.getCustomEventClass().newInstance();
        Host interstitialHost = new Host("interstitial", null);
        interstitialEvent.requestInterstitialAd(activity, interstitialHost, null, null, interstitialBid.getCustomEventBundle());
        interstitialEvent.showInterstitial();
        idle();
        AerServSdk.sendEvent(INTERSTITIAL, AerServEvent.AD_CLICKED);
        AerServSdk.sendEvent(INTERSTITIAL, AerServEvent.AD_DISMISSED);
        idle();
        // After onDestroy the same bundle fails to load with code 3, as the interstitial test
        // expects.
        interstitialEvent.onDestroy();
        System.out.print("interstitial, after onDestroy: ");
        interstitialEvent.requestInterstitialAd(activity, interstitialHost, null, null, interstitialBid.getCustomEventBundle());

        // The app hands a banner token its APS response.
        PublisherAdRequest.Builder apsBuilder = new PublisherAdRequest.Builder();
        IMAudienceBidder.BidToken apsToken = IMAudienceBidder.getInstance().createBidToken(activity, APS_BANNER, apsBuilder, 320, 50, bannerListener("APS banner"));
        // With a negative timeout, the buckets for 2.30 are set synchronously, so the next line
        // already prints 2.00 and 2.25 before idle runs init.
        apsToken.updateBid(new DTBAdResponse(2.30), -1);
        System.out.println("APS banner: temporary targeting IMAB=" + apsBuilder.build().getCustomTargeting().get(IMAudienceBidder.IMAB_KEY));
        idle();
        // A keyword banner token for the same placement with a fresh response; with the negative
        // timeout its APS price is reported through the posted fallback.
        IMAudienceBidder.getInstance().createBidToken(activity, APS_BANNER, 320, 50, new KeywordApp("APS banner")).updateBid(new DTBAdResponse(2.30), -1);
        idle();

        // MoPub helper.
        String keywords = "age:30,IMAB:1.20,gender:f";
        System.out.println("stripImabTokens(\"" + keywords + "\") = \"" + MopubUtils.stripImabTokens(keywords) + "\"");
        System.out.println("tracking parameters: " + MopubUtils.getTrackingParams());
    }

    private static IMAudienceBidder.IMAudienceBidderBannerListener bannerListener(final String name) {
        return new IMAudienceBidder.IMAudienceBidderBannerListener() {
            @Override
            public void onBidReceived(PublisherAdRequest.Builder requestBuilder) {
                // Builds a request to read back the IMAB targeting that the token wrote into the
                // app's builder.
                System.out.println(name + " bid received: IMAB=" + requestBuilder.build().getCustomTargeting().get(IMAudienceBidder.IMAB_KEY));
            }

            @Override
            public void onBidFailed(PublisherAdRequest.Builder requestBuilder, Error error) {
                System.out.println(name + " bid failed: " + error.getMessage());
            }
        };
    }

    /**
     * The app's keyword listener: prints the bid that it would target its own request with.
     */
    private static final class KeywordApp implements IMAudienceBidder.IMAudienceBidderBannerKeywordListener, IMAudienceBidder.IMAudienceBidderInterstitialKeywordListener {
        private final String name;
        /**
         * Kept so run can later create the interstitial custom event from the bid; it stays null
         * until a bid arrives.
         */
        IMAudienceBidder.IMABBidResponse response;

        KeywordApp(String name) {
            this.name = name;
        }

        @Override
        public void onBidReceived(IMAudienceBidder.IMABBidResponse bidResponse) {
            response = bidResponse;
            System.out.println(name + " bid by keyword: keyword " + bidResponse.getKeyword() + ", highest price point " + bidResponse.getHighestPricePoint()
                    + ", buyer " + bidResponse.getBuyerName() + ", price " + bidResponse.getPrice() + ", custom event " + bidResponse.getCustomEventClass().getSimpleName());
        }

        @Override
        public void onBidFailed(Error error) {
            System.out.println(name + " bid failed: " + error.getMessage());
        }
    }

    /**
     * The host's mediation listener: prints what a custom event reports, and attaches a loaded
     * banner to the window.
     */
    private static final class Host implements CustomEventBannerListener, CustomEventInterstitialListener {
        private final String name;
        private final ViewGroup content;

        Host(String name, ViewGroup content) {
            this.name = name;
            this.content = content;
        }

        @Override
        public void onAdLoaded(View view) {
            System.out.println(name + ": loaded " + view.getClass().getSimpleName() + "; attached to the window");
            // Adding the view puts the banner in the window; the later removeAllViews detaches it
            // again.
            content.addView(view);
        }

        @Override
        public void onAdLoaded() {
            System.out.println(name + ": loaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            System.out.println(name + ": failed to load, error code " + errorCode);
        }

        @Override
        public void onAdOpened() {
            System.out.println(name + ": opened");
        }

        @Override
        public void onAdClicked() {
            System.out.println(name + ": clicked");
        }

        @Override
        public void onAdLeftApplication() {
            System.out.println(name + ": left the application");
        }

        @Override
        public void onAdClosed() {
            System.out.println(name + ": closed");
        }
    }

    /**
     * Runs the tasks queued on Robolectric's main looper, where the tokens' posted callbacks wait.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
