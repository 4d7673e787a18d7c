// Stand-in for the APS SDK's DTBAdResponse, which no registry here serves.
package com.amazon.device.ads;

/**
 * The response that the app got from APS for a slot and hands to a bid token.
 */
public class DTBAdResponse {
    private final Double price;

    /**
     * @param price the price that APS bid, or null where it bid none.
     */
    public DTBAdResponse(Double price) {
        this.price = price;
    }

    public Double getPrice() {
        return price;
    }
}
