// Stand-in for the AerServ SDK, which is not served here; written from this project's calls.
package com.aerserv.sdk;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's init, and the static side that plays what the ad server and a person would do: the
 * example and the tests put bids here and send a person's actions to the ad on screen.
 */
public final class AerServSdk {
    private static final Map<String, AerServTransactionInformation> bids = new HashMap<>();
    /**
     * The latest ad loaded for each placement.
     */
    private static final Map<String, AerServConfig> ads = new HashMap<>();

    private AerServSdk() {
    }

    /**
     * The stand-in has nothing to set up.
     */
    public static void init(Context context, String placement) {
    }

    /**
     * The bid that the ad server answers every later load of the placement with.
     */
    public static void putBid(String placement, String buyerName, BigDecimal price) {
        bids.put(placement, new AerServTransactionInformation(buyerName, price));
    }

    /**
     * @return the config of the latest ad loaded for the placement, or null.
     */
    public static AerServConfig getConfig(String placement) {
        return ads.get(placement);
    }

    /**
     * A person's action (AD_CLICKED, AD_LEFT_APPLICATION, AD_DISMISSED) on the placement's latest
     * ad; it reaches the ad only while it is on screen.
     */
    public static void sendEvent(String placement, AerServEvent event) {
        AerServConfig config = ads.get(placement);
        if (config != null && config.shown)
            send(config, event);
    }

    static void load(AerServConfig config) {
        ads.put(config.placement, config);
        AerServTransactionInformation bid = bids.get(config.placement);
        if (bid != null)
            send(config, AerServEvent.LOAD_TRANSACTION, bid);
        else
            send(config, AerServEvent.AD_FAILED, "No bid for placement " + config.placement + ".");
    }

    static void show(AerServConfig config) {
        config.shown = true;
        send(config, AerServEvent.AD_IMPRESSION);
    }

    private static void send(AerServConfig config, AerServEvent event, Object... args) {
        if (config.eventListener != null)
            config.eventListener.onAerServEvent(event, new ArrayList<>(Arrays.asList(args)));
    }
}
