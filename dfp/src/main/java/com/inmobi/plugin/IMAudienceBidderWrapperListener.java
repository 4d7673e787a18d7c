/*
 * Callback base that the tokens report to. resetState clears hasCallbackFired at the start of each
 * update. The two default no-op hooks let listeners without targeting ignore keyword clearing and
 * temporary buckets, while onBidReceived and onBidFailed must be supplied.
 */
package com.inmobi.plugin;

/**
 * What a bid token reports to. IMAudienceBidder's listeners extend it and hand the result on to the
 * caller's listener, once per updateBid.
 */
public abstract class IMAudienceBidderWrapperListener {
    /**
     * Set by the first onBidReceived or onBidFailed after resetState.
     */
    protected boolean hasCallbackFired;

    /**
     * Called at the start of every updateBid, so that each update reports once.
     */
    public void resetState() {
        hasCallbackFired = false;
    }

    /**
     * Clears the IMAB targeting; the keyword listeners have none.
     */
    public void clearIMKeyword() {
    }

    /**
     * Buckets from the APS price, set ahead of the final bid; the keyword listeners have none.
     */
    public void onTemporaryBid(String lowerPricePoint, String upperPricePoint) {
    }

    public abstract void onBidReceived(String buyer, Double price);

    public abstract void onBidFailed(Error error);
}
