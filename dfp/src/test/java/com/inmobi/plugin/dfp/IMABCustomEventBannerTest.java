/*
 * Tests IMABCustomEventBanner under Robolectric. bidFor puts a bid into the SDK, runs a banner
 * token with a 1000 ms timeout and returns the custom-event extras it wrote into the shared
 * builder. request passes those extras to a new custom event that reports to host, and person
 * sends SDK events and then drains the main looper. host records every mediation call in order, so
 * each test asserts the whole list.
 */
package com.inmobi.plugin.dfp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServSdk;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import static com.inmobi.plugin.dfp.Recorder.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IMABCustomEventBannerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
    private final Recorder host = new Recorder();

    private Bundle bidFor(String placement) {
        AerServSdk.putBid(placement, "buyer", new BigDecimal("1.50"));
        // A separate Recorder takes the bid callbacks, so host.calls holds only what the custom
        // event reports.
        IMAudienceBidder.getInstance().createBidToken(activity, placement, builder, 320, 50, new Recorder()).updateBid(1000);
        return builder.build().getCustomEventExtrasBundle(IMABCustomEventBanner.class);
    }

    private void request(Bundle extras) {
        new IMABCustomEventBanner().requestBannerAd(activity, host, null, null, null, extras);
    }

    private void person(String placement, AerServEvent... events) {
        for (AerServEvent event : events)
            AerServSdk.sendEvent(placement, event);
        idle();
    }

    @Test
    public void servesThePreparedBanner() {
        Bundle extras = bidFor("served banner");
        idle();
        request(extras);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(host.view);
        person("served banner", AerServEvent.AD_CLICKED, AerServEvent.AD_LEFT_APPLICATION, AerServEvent.AD_DISMISSED);
        // After the view is removed from the window, a click no longer reaches the host, so the
        // expected list ends at closed.
        content.removeView(host.view);
        person("served banner", AerServEvent.AD_CLICKED);

        assertEquals(Arrays.asList("loaded", "clicked", "left", "closed"), host.calls);
    }

    @Test
    public void loadsOnlyOnceTheBidHasArrived() {
        Bundle extras = bidFor("request first");
        // Runs the SDK's init, which prepares the banner; its transaction is still queued.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The request is made while the transaction is still queued, so nothing is reported until
        // idle runs it.
        request(extras);
        assertEquals(Collections.emptyList(), host.calls);
        idle();
        assertEquals(Collections.singletonList("loaded"), host.calls);
    }

    @Test
    public void failsWithoutABundleAnUnknownPlacementOrASecondRequest() {
        Bundle extras = bidFor("twice");
        idle();
        request(extras);
        // Reusing the same extras fails with code 3, a null bundle fails with 0, and an unknown
        // placement fails with 3, as the expected list shows.
        request(extras);
        request(null);
        Bundle unknown = new Bundle();
        unknown.putString(IMAudienceBidder.IMAB_PLACEMENT, "unknown");
        request(unknown);

        assertEquals(Arrays.asList("loaded", "failed to load 3", "failed to load 0", "failed to load 3"), host.calls);
    }
}
