// Stand-in for the AerServ SDK, which is not served here; written from this project's calls.
package com.aerserv.sdk.utils;

import com.amazon.device.ads.DTBAdResponse;

public final class ApsUtil {
    /**
     * @return the price of the APS response, null where it has none. The stand-in's response
     * carries one price, whatever the placement.
     */
    public static Double getPrice(String placement, DTBAdResponse response) {
        return response.getPrice();
    }
}
