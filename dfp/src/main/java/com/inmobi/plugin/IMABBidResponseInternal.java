/*
 * Immutable holder for one bid: the constructor takes all five values, and each getter returns one
 * of them unchanged. The constructor is protected, so only this package or a subclass can create
 * instances.
 */
package com.inmobi.plugin;

import android.support.annotation.NonNull;

/**
 * The bid that a keyword caller reads to target its own request.
 */
public class IMABBidResponseInternal {
    @NonNull
    private final String placement;
    @NonNull
    private final String buyerName;
    @NonNull
    private final Double price;
    @NonNull
    private final String keyword;
    @NonNull
    private final String highestPricePoint;

    protected IMABBidResponseInternal(@NonNull String placement, @NonNull String buyerName, @NonNull Double price, @NonNull String keyword, @NonNull String highestPricePoint) {
        this.placement = placement;
        this.buyerName = buyerName;
        this.price = price;
        this.keyword = keyword;
        this.highestPricePoint = highestPricePoint;
    }

    @NonNull
    public String getPlacement() {
        return placement;
    }

    @NonNull
    public String getBuyerName() {
        return buyerName;
    }

    @NonNull
    public Double getPrice() {
        return price;
    }

    /**
     * @return the low price bucket.
     */
    @NonNull
    public String getKeyword() {
        return keyword;
    }

    /**
     * @return the high price bucket.
     */
    @NonNull
    public String getHighestPricePoint() {
        return highestPricePoint;
    }
}
