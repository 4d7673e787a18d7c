/*
 * Runs one banner header bid for a placement. updateBid checks the context and placement, clears
 * the targeting keyword, posts a provisional price from any APS response, arms an optional
 * fallback and calls initSDK. onInitSuccess then builds a preloaded AerServBanner and pairs it
 * with a BannerBidListener. It stores that listener in IMABCustomEventBanner.pendingBanners under
 * the placement, where the mediation custom event finds it. The context is held weakly and is
 * rechecked at each step.
 */
package com.inmobi.plugin.dfp;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.utils.ApsUtil;
import com.inmobi.plugin.IMAudienceBidderWrapperListener;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

final class AerServBidToken extends IMAudienceBidder.BidToken {

    @NonNull
    private final WeakReference<Context> contextRef;
    @NonNull
    private final IMAudienceBidderWrapperListener listener;
    private final String placement;

    private final int height;
    private final int width;

    AerServBidToken(@NonNull final Context context, final String placement, final int width, final int height, @NonNull final IMAudienceBidderWrapperListener listener) {
        this.listener = listener;
        this.height = height;
        this.placement = placement;
        this.contextRef = new WeakReference<>(context);
        this.width = width;
    }

    /**
     * timeout is in milliseconds. Above zero, the fallback result comes after the timeout unless a
     * transaction, or the loss of the context, cancels the timer first. Below zero, it is posted at
     * once. At zero there is no fallback, and only the AerServ events report.
     */
    public final void updateBid(long timeout) {
        listener.resetState();
        Context context = contextRef.get();
        if (context == null) {
            emitError("Context has been de-referenced and became null.");
            return;
        }

        if (TextUtils.isEmpty(placement)) {
            emitError("Cannot update PublisherAdRequest custom targeting keywords with a empty or null placement.");
            return;
        }

        // For the request-builder wrappers in IMAudienceBidder, this sets the IMAB targeting key
        // to an empty string before any new price is written.
        listener.clearIMKeyword();

        // price stays null when there is no APS response or ApsUtil finds no price for the
        // placement. It is final so the timer task and the posted runnables can capture it.
        final Double price = (dtbAdResponse == null) ? null : ApsUtil.getPrice(this.placement, dtbAdResponse);
        if (price != null) {
            // The low and high banner buckets are written at once as a provisional price, before
            // AerServ reports any transaction.
            listener.onTemporaryBid(PriceBucketFormatter.getLowPriceBucket(price, "banner"), PriceBucketFormatter.getHighPriceBucket(price, "banner"));
        }

        // timer stays null unless timeout is positive. It is passed to initSDK, and the timer that
        // reaches onInitSuccess goes to the BannerBidListener, which cancels it on its first
        // transaction or failure event.
        Timer timer = null;
        if (timeout > 0) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public final void run() {
                    // Timer runs its task on a background thread, so the result is posted to the
                    // main thread, where the AerServ handlers also post theirs. The
                    // IMAudienceBidder wrappers act only on the first result.
                    IMAudienceBidder.getInstance().mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (price != null)
                                listener.onBidReceived(IMAudienceBidder.apsName, price);
                            else
                                emitError("No ad filled with IMAudienceBidder.");
                        }
                    });
                }
            };
            timer.schedule(task, timeout);
        } else if (timeout < 0) {
            IMAudienceBidder.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (price != null)
                        listener.onBidReceived(IMAudienceBidder.apsName, price);
                    else
                        emitError("No ad filled with IMAudienceBidder.");
                }
            });
        }

        initSDK(context, placement, (price != null), timer);
    }

    @Override
    protected final void onInitSuccess(boolean gotApsResponse, @Nullable Timer timer) {
        Context context = contextRef.get();
        if (context == null) {
            // No event listener will cancel the timer, so it is cancelled here.
            if (timer != null) timer.cancel();
            emitError("Context has been de-referenced and became null.");
            return;
        }

        final IMABCustomEventBanner.BannerBidListener bidListener = new IMABCustomEventBanner.BannerBidListener(placement, listener, timer);
        AerServBanner banner = new AerServBanner(context);

        Resources resource = context.getResources();
        // applyDimension multiplies dp by the display density and the cast truncates, so at
        // density 2.0 a 320 by 50 dp banner becomes 640 by 100 px.
        int heightInPixels = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                height,
                resource.getDisplayMetrics()
        );
        int widthInPixels = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                width,
                resource.getDisplayMetrics()
        );
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthInPixels, heightInPixels);
        banner.setLayoutParams(layoutParams);

        bidListener.banner = banner;

        // A later call for the same placement replaces this entry, and requestBannerAd removes it
        // when the mediation request arrives.
        IMABCustomEventBanner.pendingBanners.put(placement, bidListener);

        // Preloading loads the ad without showing it. IMABCustomEventBanner calls show() once the
        // banner view is attached to a window.
        AerServConfig config = new AerServConfig(context, placement).setPreload(true).setEventListener(bidListener)
                .setRefreshInterval(0);
        if (gotApsResponse) {
            // The APS response is passed on once and then cleared, so the next updateBid finds no
            // price unless it is set again.
            config.setAPSAdResponses(Collections.singletonList(dtbAdResponse));
            dtbAdResponse = null;
        }
        banner.configure(config);
    }

    @NonNull
    @Override
    protected final IMAudienceBidderWrapperListener getBidderListener() {
        return listener;
    }
}
