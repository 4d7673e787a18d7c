/*
 * Builds an interstitial bid. updateBid checks the context and placement, clears old targeting,
 * turns any APS price into temporary buckets, sets up a fallback report by the sign of the
 * timeout, and then starts the SDK. After init, onInitSuccess registers an InterstitialBidListener
 * under the placement in IMABCustomEventInterstitial.pendingInterstitials and builds a preloading
 * AerServInterstitial whose events go to that listener, together with the timer. The inherited
 * dtbAdResponse is read in updateBid and used up in onInitSuccess, so for one update the two must
 * run in that order.
 */
package com.inmobi.plugin.dfp;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServInterstitial;
import com.aerserv.sdk.utils.ApsUtil;
import com.inmobi.plugin.IMAudienceBidderWrapperListener;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the context only weakly; once it has been collected, updateBid and onInitSuccess report an
 * error and stop.
 */
final class AerServInterstitialBidToken extends IMAudienceBidder.BidToken {
    /**
     * May be null or empty; updateBid rejects both before it touches targeting or calls the SDK.
     */
    private final String placement;
    @NonNull
    private final IMAudienceBidderWrapperListener bidderListener;
    /**
     * Held weakly so the token does not keep a Context alive; each use reads it again and stops on
     * null.
     */
    @NonNull
    private final WeakReference<Context> contextRef;

    AerServInterstitialBidToken(@NonNull final Context context, String placement,
                                @NonNull final IMAudienceBidderWrapperListener bidderListener) {
        this.bidderListener = bidderListener;
        this.placement = placement;
        contextRef = new WeakReference<>(context);
    }

    @Override
    public final void updateBid(long timeout) {
        // Reset before the checks, so the early error returns below also count as this update's
        // single report.
        bidderListener.resetState();
        final Context context = contextRef.get();
        if (context == null) {
            emitError("Context has been de-referenced and became null.");
            return;
        }

        if (TextUtils.isEmpty(placement)) {
            emitError("Cannot update PublisherAdRequest custom targeting keywords with a empty or null placement.");
            return;
        }

        // Old IMAB targeting is cleared before the APS buckets or the final bid can set new
        // values.
        bidderListener.clearIMKeyword();

        boolean gotApsResponse = false;
        // Read once here; the delayed or posted callbacks report this same value, and null means
        // no APS price, which is reported as no fill.
        final Double price = dtbAdResponse == null ? null : ApsUtil.getPrice(placement, dtbAdResponse);
        // Only a non-null price sets gotApsResponse, and that flag later decides whether
        // onInitSuccess attaches the response to the config.
        if (price != null) {
            gotApsResponse = true;

            // "int" is not "banner", so the 24.00-capped buckets apply: a price of 7.80 gives
            // "7.00" low and "7.75" high.
            final String lowPriceBucket = PriceBucketFormatter.getLowPriceBucket(price, "int");
            final String highPriceBucket = PriceBucketFormatter.getHighPriceBucket(price, "int");

            // Reported synchronously, ahead of the final bid delivered below.
            bidderListener.onTemporaryBid(lowPriceBucket, highPriceBucket);
        }

        // Stays null unless timeout is positive; a zero timeout neither schedules nor posts a
        // result here.
        Timer timer = null;

        // A positive timeout reports the bid after the delay, a negative one right away on the main thread.
        if (timeout > 0) {
            // A new Timer for each update; it goes through initSDK to the InterstitialBidListener,
            // and cancelling it drops the delayed report.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    // The TimerTask runs on the Timer's own thread, so the result goes through
                    // mainHandler before reaching the listener.
                    IMAudienceBidder.getInstance().mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // price is the final local read at the top of this update, so a later
                            // update cannot change what this task reports.
                            if (price != null) {
                                bidderListener.onBidReceived(IMAudienceBidder.apsName, price);
                            } else {
                                emitError("No ad filled with IMAudienceBidder.");
                            }
                        }
                    });
                }
            }, timeout);
        } else if (timeout < 0) {
            // Posted rather than called, so the listener is not called from inside updateBid.
            IMAudienceBidder.getInstance().mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (price != null) {
                        bidderListener.onBidReceived(IMAudienceBidder.apsName, price);
                    } else {
                        emitError("No ad filled with IMAudienceBidder.");
                    }
                }
            });
        }

        // Runs for every timeout, including zero.
        initSDK(context, placement, gotApsResponse, timer);
    }

    @Override
    protected final void onInitSuccess(boolean gotApsResponse, @Nullable Timer timer) {
        // The context may have been collected while the SDK was initializing.
        final Context context = contextRef.get();
        if (context == null) {
            // No event listener will cancel the timer, so it is cancelled here.
            if (timer != null) timer.cancel();
            emitError("Context has been de-referenced and became null.");
            return;
        }

        // Built fresh on each init with the placement, the wrapper listener and this update's
        // timer.
        final IMABCustomEventInterstitial.InterstitialBidListener interstitialBidListener =
                new IMABCustomEventInterstitial.InterstitialBidListener(
                        placement, bidderListener, timer);

        // Registered under the placement before the AerServInterstitial is built.
        IMABCustomEventInterstitial.pendingInterstitials.put(placement, interstitialBidListener);

        // The config's event listener is the same object just put in pendingInterstitials, so SDK
        // events for this placement reach the listener that the custom event looks up.
        final AerServConfig aerServConfig = new AerServConfig(context, placement).setPreload(true)
                .setEventListener(interstitialBidListener);

        // The response is attached only when updateBid got a price from it; a response that gave
        // no price stays in the field for the next update.
        if (gotApsResponse) {
            aerServConfig.setAPSAdResponses(Collections.singletonList(dtbAdResponse));
            // Cleared after being attached once, so a later updateBid finds no response and
            // reports no price.
            dtbAdResponse = null;
        }

        // Stored on the listener, the one object kept in pendingInterstitials, so a lookup by
        // placement returns both the listener and the ad.
        interstitialBidListener.interstitial = new AerServInterstitial(aerServConfig);

        IMABCustomEventInterstitial.pendingInterstitials.put(placement, interstitialBidListener);
    }

    @NonNull
    @Override
    protected final IMAudienceBidderWrapperListener getBidderListener() {
        return bidderListener;
    }
}
