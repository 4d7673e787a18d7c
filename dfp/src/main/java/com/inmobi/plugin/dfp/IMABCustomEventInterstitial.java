/*
 * Lets DFP mediation load and show an interstitial whose bid has already run.
 * requestInterstitialAd and showInterstitial find the InterstitialBidListener for the bundle's
 * placement in the static pendingInterstitials map, and onDestroy removes it.
 * InterstitialBidListener turns AerServ events into main-thread calls. It forwards the transaction
 * price or failure to the bidder's wrapper listener, and impressions, clicks and dismissals to the
 * mediation listener. onAdLoaded needs both an attached listener and a received bid. Unlike the
 * banner path, a request leaves the entry in place so showInterstitial can still find it.
 */
package com.inmobi.plugin.dfp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;
import com.aerserv.sdk.AerServTransactionInformation;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventListener;
import com.inmobi.plugin.IMAudienceBidderWrapperListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class IMABCustomEventInterstitial implements CustomEventInterstitial {
    /**
     * Kept so showInterstitial can report failures to the same listener the request used.
     */
    private CustomEventListener listener = null;
    /**
     * Saved from the bundle for showInterstitial and onDestroy; it is null when the bundle lacks
     * it.
     */
    @Nullable
    private String placement = null;

    /**
     * Shared across instances and keyed by placement. This class removes an entry on onDestroy or
     * on an AD_FAILED event.
     */
    final static Map<String, InterstitialBidListener> pendingInterstitials = new HashMap<>();

    public IMABCustomEventInterstitial() {

    }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String label, MediationAdRequest mediationAdRequest, Bundle bundle) {
        // With no listener there is nothing to report to, so the request is dropped.
        if (customEventInterstitialListener == null)
            return;

        this.listener = customEventInterstitialListener;

        if (bundle == null) {
            customEventInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            return;
        }

        this.placement = bundle.getString(IMAudienceBidder.IMAB_PLACEMENT);
        InterstitialBidListener bidListener = pendingInterstitials.get(this.placement);
        if (bidListener != null) {
            // The entry is shared, so a later request for the same placement replaces this
            // listener, is told of the load again and receives the events from then on.
            bidListener.listener = customEventInterstitialListener;
            bidListener.loaded = false;

            // The load is reported only once the bid has also been received.
            bidListener.notifyLoadedIfReady();
        } else {
            customEventInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    @Override
    public void showInterstitial() {
        // Before any request there is no listener to report to, so nothing happens.
        if (listener == null) return;

        if (pendingInterstitials.containsKey(this.placement)) {
            InterstitialBidListener bidListener = pendingInterstitials.get(this.placement);
            // An entry whose interstitial was never set counts as a failed load.
            if (bidListener != null && bidListener.interstitial != null)
                bidListener.interstitial.show();
            else
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
        } else {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the entry for this placement even if another instance shares it, so later shows
        // for that placement report a failed load.
        pendingInterstitials.remove(this.placement);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    final static class InterstitialBidListener implements AerServEventListener {
        /**
         * Each handled event is reposted here so state changes and callbacks run on the main
         * thread.
         */
        private final static Handler mainHandler = new Handler(Looper.getMainLooper());

        boolean loaded;
        boolean bidReceived;
        @Nullable
        AerServInterstitial interstitial;
        @Nullable
        CustomEventInterstitialListener listener;
        private final IMAudienceBidderWrapperListener bidderListener;
        private final String placement;
        private final Timer timer;

        InterstitialBidListener(@NonNull String placement, @NonNull IMAudienceBidderWrapperListener bidderListener, @Nullable Timer timer) {
            loaded = false;
            bidReceived = false;

            interstitial = null;
            listener = null;
            this.bidderListener = bidderListener;

            this.timer = timer;
            this.placement = placement;
        }

        /**
         * Unlike the banner version, it needs no ad object, only a listener and a priced
         * transaction. The load is reported once per listener attachment.
         */
        public final void notifyLoadedIfReady() {
            if (listener != null && !loaded && bidReceived) {
                loaded = true;
                listener.onAdLoaded();
            }
        }

        @Override
        public final void onAerServEvent(AerServEvent aerServEvent, final List<Object> list) {
            // Impression, click and dismiss events use the listener present when the event
            // arrived, while the load and failure handlers read the field when they run.
            final CustomEventInterstitialListener adListener = this.listener;

            switch (aerServEvent) {
                case LOAD_TRANSACTION:
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // Stops a pending fallback result. If one was already posted, the
                            // wrapper keeps whichever result came first.
                            if (timer != null) timer.cancel();
                            if (interstitial != null) {
                                AerServTransactionInformation transactionInfo = null;
                                // Only a first argument of type AerServTransactionInformation with
                                // a buyer price counts as a bid; anything else is reported as a
                                // bid failure.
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
                case AD_FAILED: {
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (timer != null) timer.cancel();
                            // After this, requests and shows for the placement fail until a new
                            // entry is stored.
                            pendingInterstitials.remove(placement);
                            // Whenever a mediation listener is attached it gets the failure,
                            // loaded or not; the bid listener hears of it only when none is
                            // attached.
                            if (listener != null)
                                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                            else
                                bidderListener.onBidFailed(new Error("Failed to load DFP and the corresponding bid price."));
                        }
                    });
                    break;
                }
                case AD_IMPRESSION:
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // An AerServ impression is reported to mediation as the ad opening.
                            if (adListener != null) adListener.onAdOpened();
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
