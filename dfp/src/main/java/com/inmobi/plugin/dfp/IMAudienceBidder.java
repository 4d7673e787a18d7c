package com.inmobi.plugin.dfp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEvent;
import com.inmobi.plugin.BidTokenInternal;
import com.inmobi.plugin.IMABBidResponseInternal;
import com.inmobi.plugin.IMAudienceBidderWrapperListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton entry point for creating bid tokens. The builder overloads write IMAB price buckets
 * onto the caller's request builder and register the extras bundle. The keyword overloads hand
 * back an IMABBidResponse instead.
 */
public class IMAudienceBidder {

    /**
     * Both the token side and the custom events read this key when they run, so it must not change
     * between token creation and the ad request.
     */
    public static String IMAB_PLACEMENT = "placement";
    /**
     * Targeting key that carries the price buckets.
     */
    public static String IMAB_KEY = "IMAB";

    /**
     * Buyer name reported when the result comes from the APS price alone, on the fallback path in
     * AerServBidToken.
     */
    static String apsName = "APS";

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, once, under
     * class-initialisation locking.
     */
    private static final class SingletonHolder {
        static final IMAudienceBidder INSTANCE = new IMAudienceBidder();
    }

    /**
     * AerServBidToken posts its fallback results here so they reach listeners on the main thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    private IMAudienceBidder() {
    }

    public static IMAudienceBidder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Create and return a BidToken used for requesting an Audience Headerbidding Ad during banner Ad request.
     *
     * @param context the current Context at the time of token creation.
     * @param width   the width of this given ad, in dp.
     * @param height  the height of this given ad, in dp.
     * @return the BidToken that can be used for requesting an ad.
     */
    @NonNull
    public BidToken createBidToken(@NonNull final Context context, final String placement, @NonNull final PublisherAdRequest.Builder requestBuilder, final int width, final int height, @NonNull final IMAudienceBidderBannerListener bannerListener) {
        // hasCallbackFired lets the first of onBidReceived or onBidFailed reach the caller; later
        // calls are ignored.
        IMAudienceBidderWrapperListener bidderListener = new IMAudienceBidderWrapperListener() {
            @Override
            public final void clearIMKeyword() {
                requestBuilder.addCustomTargeting(IMAudienceBidder.IMAB_KEY, "");
            }

            // Writes buckets from the APS price ahead of the final bid, without calling the
            // caller's listener.
            @Override
            public final void onTemporaryBid(String lowerPricePoint, String upperPricePoint) {
                List<String> priceBuckets = new ArrayList<>();
                priceBuckets.add(lowerPricePoint);
                // Example: low "1.20" with high "1.20" gives ["1.20"]; low "1.20" with high "1.50"
                // gives ["1.20", "1.50"]. A high of "0.00" is never added.
                if (!lowerPricePoint.equals(upperPricePoint) && !upperPricePoint.equals("0.00"))
                    priceBuckets.add(upperPricePoint);
                requestBuilder.addCustomTargeting(IMAudienceBidder.IMAB_KEY, priceBuckets);
            }

            @Override
            public final void onBidReceived(String buyer, Double price) {
                // "banner" selects banner bucketing here; the interstitial overloads pass "int".
                if (!hasCallbackFired) {
                    hasCallbackFired = true;
                    //Setting Price Bucket
                    String lowerPricePoint = PriceBucketFormatter.getLowPriceBucket(price, "banner");
                    String upperPricePoint = PriceBucketFormatter.getHighPriceBucket(price, "banner");
                    List<String> priceBuckets = new ArrayList<>();
                    priceBuckets.add(lowerPricePoint);
                    if (!lowerPricePoint.equals(upperPricePoint) && !upperPricePoint.equals("0.00"))
                        priceBuckets.add(upperPricePoint);
                    requestBuilder.addCustomTargeting(IMAudienceBidder.IMAB_KEY, priceBuckets);
                    bannerListener.onBidReceived(requestBuilder);
                }
            }

            @Override
            public final void onBidFailed(Error error) {
                if (!hasCallbackFired) {
                    hasCallbackFired = true;
                    bannerListener.onBidFailed(requestBuilder, error);
                }
            }
        };

        //Setting extras bundle
        Bundle bundle = new Bundle();
        // The placement in this bundle lets IMABCustomEventBanner find its pending entry. It is
        // registered under that class only, so only the banner custom event receives it.
        bundle.putString(IMAB_PLACEMENT, placement);
        requestBuilder.addCustomEventExtrasBundle(IMABCustomEventBanner.class, bundle);

        //Return Bid Token for recovering the bid once the call back is received.
        return new AerServBidToken(context, placement, width, height, bidderListener);
    }

    /**
     * Create and return a BidToken used for requesting an Audience Headerbidding Ad during banner Ad request.
     *
     * @param context the current Context at the time of token creation.
     * @param width   the width of this given ad, in dp.
     * @param height  the height of this given ad, in dp.
     * @return the BidToken that can be used for requesting an ad.
     */
    @NonNull
    public BidToken createBidToken(@NonNull final Context context, final String placement, final int width, final int height, @NonNull final IMAudienceBidderBannerKeywordListener bannerKeywordListener) {
        // Keyword variant: no builder is touched. The caller gets the buckets plus the custom
        // event class and bundle in an IMABBidResponse. clearIMKeyword and onTemporaryBid are not
        // overridden here.
        IMAudienceBidderWrapperListener bidderListener = new IMAudienceBidderWrapperListener() {
            @Override
            public void onBidReceived(String buyer, Double price) {
                if (!hasCallbackFired) {
                    hasCallbackFired = true;
                    IMABBidResponse bidResponse = new IMABBidResponse(placement, buyer, price, PriceBucketFormatter.getLowPriceBucket(price, "banner"), PriceBucketFormatter.getHighPriceBucket(price, "banner"), IMABCustomEventBanner.class);
                    bannerKeywordListener.onBidReceived(bidResponse);
                }
            }

            @Override
            public void onBidFailed(Error error) {
                if (!hasCallbackFired) {
                    hasCallbackFired = true;
                    bannerKeywordListener.onBidFailed(error);
                }
            }
        };
        //Return Bid Token for recovering the bid once the call back is received.
        return new AerServBidToken(context, placement, width, height, bidderListener);
    }

    /**
     * Create and return a BidToken used for requesting an Audience Headerbidding Ad during the interstitial Ad request.
     *
     * @param context              the current Context at the time of token creation.
     * @param requestBuilder       the builder of the ad request to dfp.
     * @param interstitialListener the Object to forward the bid result to.
     * @return the BidToken that can be used for requesting an ad.
     */
    @NonNull
    public BidToken createBidToken(@NonNull final Context context, final String placement, @NonNull final PublisherAdRequest.Builder requestBuilder, @NonNull final IMAudienceBidderInterstitialListener interstitialListener) {
        // Same wiring as the banner builder overload, but with "int" bucketing and extras for
        // IMABCustomEventInterstitial.
        IMAudienceBidderWrapperListener bidderListener = new IMAudienceBidderWrapperListener() {
            @Override
            public final void clearIMKeyword() {
                requestBuilder.addCustomTargeting(IMAudienceBidder.IMAB_KEY, "");
            }

            @Override
            public final void onTemporaryBid(String lowerPricePoint, String upperPricePoint) {
                List<String> priceBuckets = new ArrayList<>();
                priceBuckets.add(lowerPricePoint);
                if (!lowerPricePoint.equals(upperPricePoint) && !upperPricePoint.equals("0.00"))
                    priceBuckets.add(upperPricePoint);
                requestBuilder.addCustomTargeting(IMAudienceBidder.IMAB_KEY, priceBuckets);
            }

            @Override
            public final void onBidReceived(String buyer, Double price) {
                if (!hasCallbackFired) {
                    hasCallbackFired = true;
                    // Setting Price Bucket.
                    String lowerPricePoint = PriceBucketFormatter.getLowPriceBucket(price, "int");
                    String upperPricePoint = PriceBucketFormatter.getHighPriceBucket(price, "int");
                    List<String> priceBuckets = new ArrayList<>();
                    priceBuckets.add(lowerPricePoint);
                    if (!lowerPricePoint.equals(upperPricePoint) && !upperPricePoint.equals("0.00"))
                        priceBuckets.add(upperPricePoint);
                    requestBuilder.addCustomTargeting(IMAudienceBidder.IMAB_KEY, priceBuckets);
                    interstitialListener.onBidReceived(requestBuilder);
                }
            }

            @Override
            public final void onBidFailed(Error error) {
                if (!hasCallbackFired) {
                    hasCallbackFired = true;
                    interstitialListener.onBidFailed(requestBuilder, error);
                }
            }
        };

        //Setting extras bundle
        Bundle bundle = new Bundle();
        bundle.putString(IMAB_PLACEMENT, placement);
        requestBuilder.addCustomEventExtrasBundle(IMABCustomEventInterstitial.class, bundle);

        // Return Bid Token for recovering the bid once the call back is received.
        return new AerServInterstitialBidToken(context, placement, bidderListener);
    }

    /**
     * Create and return a BidToken used for requesting an Audience Headerbidding Ad during the interstitial Ad request.
     *
     * @param context the current Context at the time of token creation.
     * @return the BidToken that can be used for requesting an ad.
     */
    @NonNull
    public BidToken createBidToken(@NonNull final Context context, final String placement, @NonNull final IMAudienceBidderInterstitialKeywordListener interstitialKeywordListener) {
        // Keyword variant for interstitials, with "int" bucketing and IMABCustomEventInterstitial.
        IMAudienceBidderWrapperListener bidderListener = new IMAudienceBidderWrapperListener() {
            @Override
            public void onBidReceived(String buyer, Double price) {
                if (!hasCallbackFired) {
                    hasCallbackFired = true;
                    //create IMABBidResponse.
                    IMABBidResponse bidResponse = new IMABBidResponse(placement, buyer, price, PriceBucketFormatter.getLowPriceBucket(price, "int"), PriceBucketFormatter.getHighPriceBucket(price, "int"), IMABCustomEventInterstitial.class);
                    interstitialKeywordListener.onBidReceived(bidResponse);
                }
            }

            @Override
            public void onBidFailed(Error error) {
                if (!hasCallbackFired) {
                    hasCallbackFired = true;
                    interstitialKeywordListener.onBidFailed(error);
                }
            }
        };
        // Return Bid Token for recovering the bid once the call back is received.
        return new AerServInterstitialBidToken(context, placement, bidderListener);
    }

    public interface IMAudienceBidderBannerListener {

        /**
         * Method called by IMAudienceBidder when the system received the bid for the current object.
         *
         * @param requestBuilder the object to add the ad tag price to.
         */
        void onBidReceived(@NonNull PublisherAdRequest.Builder requestBuilder);

        /**
         * Method called by IMAudienceBidder to notify that the bid failed.
         *
         * @param requestBuilder the object to eventually add a price to
         * @param error          the reason why the bid failed.
         */
        void onBidFailed(@NonNull PublisherAdRequest.Builder requestBuilder, @NonNull Error error);

    }

    public interface IMAudienceBidderInterstitialListener {

        /**
         * Method called by IMAudienceBidder when the system received the bid for the current object.
         *
         * @param requestBuilder the object to add the ad tag price to.
         */
        void onBidReceived(@NonNull PublisherAdRequest.Builder requestBuilder);

        /**
         * Method called by IMAudienceBidder to notify that the bid failed.
         *
         * @param requestBuilder the object to eventually add a price to
         * @param error          the reason why the bid failed.
         */
        void onBidFailed(@NonNull PublisherAdRequest.Builder requestBuilder, @NonNull Error error);

    }

    public static abstract class BidToken extends BidTokenInternal {

    }

    /**
     * Bid result for keyword callers. The bundle carries the placement so the named custom event
     * can find its pending entry.
     */
    public static class IMABBidResponse extends IMABBidResponseInternal {

        @NonNull
        private final Class<? extends CustomEvent> customEventClass;
        @NonNull
        private final Bundle customEventBundle;

        /**
         * Built only by createBidToken. keyword is the low bucket and highestPricePoint the high
         * one.
         */
        private IMABBidResponse(@NonNull String placement, @NonNull String buyerName, @NonNull Double price, @NonNull String keyword, @NonNull String highestPricePoint, @NonNull Class<? extends CustomEvent> customEventClass) {
            super(placement, buyerName, price, keyword, highestPricePoint);
            this.customEventClass = customEventClass;

            this.customEventBundle = new Bundle();
            this.customEventBundle.putString(IMAB_PLACEMENT, placement);
        }


        /**
         * Return the customEventBundle
         *
         * @return customEventBundle
         */
        @NonNull
        public Bundle getCustomEventBundle() {
            return customEventBundle;
        }

        /**
         * Return the customEventClass to use
         *
         * @return customEventClass
         */
        @NonNull
        public Class<? extends CustomEvent> getCustomEventClass() {
            return customEventClass;
        }

    }


    public interface IMAudienceBidderBannerKeywordListener {

        /**
         * Method called by IMAudienceBidder when the system received the bid for the current object.
         *
         * @param bidResponse IMAudienceBidder ad tag price and custom event associated information to pass in the ad request to Dfp.
         */
        void onBidReceived(IMABBidResponse bidResponse);

        /**
         * Method called by IMAudienceBidder to notify that the bid failed.
         *
         * @param error the reason why the bid failed.
         */
        void onBidFailed(Error error);
    }

    public interface IMAudienceBidderInterstitialKeywordListener {

        /**
         * Method called by IMAudienceBidder when the system received the bid for the current object.
         *
         * @param bidResponse IMAudienceBidder ad tag price and custom event associated information to pass in the ad request to Dfp.
         */
        void onBidReceived(IMABBidResponse bidResponse);

        /**
         * Method called by IMAudienceBidder to notify that the bid failed.
         *
         * @param error the reason why the bid failed.
         */
        void onBidFailed(Error error);
    }

}
