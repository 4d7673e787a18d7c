/*
 * Test double for every listener the plug-in calls: each callback adds a short label to calls, so
 * a test compares one ordered list. The keyword onBidReceived also keeps the last IMABBidResponse,
 * and the view-taking onAdLoaded keeps the banner's view, for tests that go on to request with it
 * or attach it. idle drains Robolectric's main looper, where the tokens post their results.
 */
package com.inmobi.plugin.dfp;

import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the app's bid listeners and the host's mediation listeners, recording each call in order.
 */
class Recorder implements IMAudienceBidder.IMAudienceBidderBannerListener, IMAudienceBidder.IMAudienceBidderInterstitialListener,
        IMAudienceBidder.IMAudienceBidderBannerKeywordListener, IMAudienceBidder.IMAudienceBidderInterstitialKeywordListener,
        CustomEventBannerListener, CustomEventInterstitialListener {
    final List<String> calls = new ArrayList<>();
    IMAudienceBidder.IMABBidResponse response;
    View view;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void onBidReceived(PublisherAdRequest.Builder requestBuilder) {
        // Builder bids record no buyer, which sets them apart from the keyword bids' "received
        // from" entries.
        calls.add("received");
    }

    @Override
    public void onBidFailed(PublisherAdRequest.Builder requestBuilder, Error error) {
        // Both onBidFailed overloads use the same label, so a test cannot tell which kind of
        // listener failed.
        calls.add("failed " + error.getMessage());
    }

    @Override
    public void onBidReceived(IMAudienceBidder.IMABBidResponse bidResponse) {
        response = bidResponse;
        calls.add("received from " + bidResponse.getBuyerName());
    }

    @Override
    public void onBidFailed(Error error) {
        calls.add("failed " + error.getMessage());
    }

    @Override
    public void onAdLoaded(View view) {
        this.view = view;
        calls.add("loaded");
    }

    @Override
    public void onAdLoaded() {
        calls.add("loaded");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // The code is kept in the label because the tests assert on 0 and 3.
        calls.add("failed to load " + errorCode);
    }

    @Override
    public void onAdOpened() {
        calls.add("opened");
    }

    @Override
    public void onAdClicked() {
        calls.add("clicked");
    }

    @Override
    public void onAdLeftApplication() {
        calls.add("left");
    }

    @Override
    public void onAdClosed() {
        calls.add("closed");
    }
}
