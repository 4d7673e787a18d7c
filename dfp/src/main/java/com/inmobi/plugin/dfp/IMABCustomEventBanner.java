/*
 * Serves the banner that a bid token preloaded. When DFP mediation calls requestBannerAd, the
 * bundle's placement selects and removes the BannerBidListener stored in the static pendingBanners
 * map, and the custom event's listener is attached to it. BannerBidListener reposts AerServ events
 * to the main thread and forwards the transaction price or failure to the bidder's wrapper
 * listener. It reports onAdLoaded only once both the mediation listener and the bid are in place.
 * The banner is shown when attached to a window and killed on detach.
 */
package com.inmobi.plugin.dfp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServTransactionInformation;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.inmobi.plugin.IMAudienceBidderWrapperListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class IMABCustomEventBanner implements CustomEventBanner {
    private View.OnAttachStateChangeListener attachListener;

    /**
     * Shared across instances and keyed by placement, so at most one pending banner exists per
     * placement. Entries are removed on a mediation request or an AD_FAILED event.
     */
    final static Map<String, BannerBidListener> pendingBanners = new HashMap<>();

    public IMABCustomEventBanner() {
        this.attachListener = null;
    }

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener listener, String label, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {

        if (listener == null)
            return;

        if (bundle == null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            return;
        }

        // A bundle without the placement yields null, which finds no entry unless one was stored
        // under a null key.
        String placement = bundle.getString(IMAudienceBidder.IMAB_PLACEMENT);
        BannerBidListener bidListener = pendingBanners.get(placement);
        if (bidListener != null) {
            // Removing the entry hands the banner to this request only. A second request for the
            // placement gets NO_FILL until a new bid stores another entry.
            pendingBanners.remove(placement);

            bidListener.listener = listener;
            final AerServBanner adBanner = bidListener.banner;
            if (adBanner != null) {
                // The banner was preloaded, so it is shown only when its view reaches a window. On
                // detach the listener removes itself and the banner is killed.
                this.attachListener = new View.OnAttachStateChangeListener() {
                    @Override
                    public final void onViewAttachedToWindow(View v) {
                        adBanner.show();
                    }

                    @Override
                    public final void onViewDetachedFromWindow(View v) {
                        if (v instanceof AerServBanner) {
                            AerServBanner banner = (AerServBanner) v;
                            if (attachListener != null)
                                banner.removeOnAttachStateChangeListener(attachListener);
                            attachListener = null;
                            banner.kill();
                        }
                    }
                };
                adBanner.addOnAttachStateChangeListener(attachListener);
                // If the priced transaction already arrived, onAdLoaded fires now; otherwise the
                // LOAD_TRANSACTION handler fires it later.
                bidListener.notifyLoadedIfReady();
            } else {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            }
        } else {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }

    }

    /**
     * Nothing is released here; the banner is killed only when its view is detached.
     */
    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    final static class BannerBidListener implements AerServEventListener {
        /**
         * Each handled AerServ event is reposted here so state changes and callbacks run on the
         * main thread.
         */
        private final static Handler mainHandler = new Handler(Looper.getMainLooper());

        /**
         * loaded keeps onAdLoaded to a single call, and bidReceived is set by the first priced
         * transaction.
         */
        boolean loaded;
        boolean bidReceived;
        @Nullable
        CustomEventBannerListener listener;
        @Nullable
        AerServBanner banner;
        private final IMAudienceBidderWrapperListener bidderListener;
        private final String placement;
        private final Timer timer;

        BannerBidListener(@NonNull String placement, @NonNull IMAudienceBidderWrapperListener bidderListener, @Nullable Timer timer) {
            loaded = false;
            bidReceived = false;
            listener = null;
            banner = null;

            this.bidderListener = bidderListener;
            this.placement = placement;
            this.timer = timer;
        }

        /**
         * Called from both sides, so whichever of requestBannerAd and the priced transaction comes
         * second reports the load. For example, if the transaction comes first, it sets
         * bidReceived but does nothing else because the listener is null. Then requestBannerAd
         * sets the listener and onAdLoaded fires.
         */
        final void notifyLoadedIfReady() {
            if (listener != null && banner != null && !loaded && bidReceived) {
                loaded = true;
                listener.onAdLoaded(banner);
            }
        }

        @Override
        public final void onAerServEvent(AerServEvent aerServEvent, final List<Object> list) {
            // Click, leave and close events use the listener present when the event arrived, while
            // the load and failure handlers read the field when they run.
            final CustomEventBannerListener adListener = this.listener;
            switch (aerServEvent) {
                case LOAD_TRANSACTION:
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // Cancelling stops the fallback result. If the fallback was already
                            // posted, the wrapper keeps whichever result came first.
                            if (timer != null) timer.cancel();
                            if (banner != null) {
                                AerServTransactionInformation transactionInfo = null;
                                if (list.get(0) instanceof AerServTransactionInformation)
                                    transactionInfo = (AerServTransactionInformation) list.get(0);
                                if (transactionInfo != null && transactionInfo.getBuyerPrice() != null) {
                                    bidderListener.onBidReceived(transactionInfo.getBuyerName(), transactionInfo.getBuyerPrice().doubleValue());
                                    bidReceived = true;
                                    notifyLoadedIfReady();
                                } else
                                    bidderListener.onBidFailed(new Error("Unable to retrieve transaction information for bid."));
                            } else
                                bidderListener.onBidFailed(new Error("Something went wrong with getting the bid."));
                        }
                    });
                    break;
                case AD_FAILED:
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (timer != null) timer.cancel();
                            // Dropping the entry makes later requests for this placement get
                            // NO_FILL, and the IMAB keyword is cleared.
                            pendingBanners.remove(placement);
                            bidderListener.clearIMKeyword();
                            // A mediation listener still waiting on a load gets the failure. With
                            // no listener yet, or after a load, the bid listener gets it instead,
                            // using the first event argument as the message when there is one.
                            if (listener != null && !loaded)
                                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                            else {
                                Error error = (list == null || list.isEmpty()) ? new Error("Failed to load DFP and the corresponding bid price.") : new Error(String.valueOf(list.get(0)));
                                bidderListener.onBidFailed(error);
                            }
                        }
                    });
                    break;
                case AD_CLICKED:
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (adListener != null) adListener.onAdClicked();
                        }
                    });
                    break;
                case AD_LEFT_APPLICATION:
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (adListener != null) adListener.onAdLeftApplication();
                        }
                    });
                    break;
                case AD_DISMISSED:
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (adListener != null) adListener.onAdClosed();
                        }
                    });
                    break;
            }
        }
    }
}
