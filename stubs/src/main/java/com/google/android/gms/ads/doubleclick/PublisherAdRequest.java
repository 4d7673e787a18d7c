// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.customevent.CustomEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A DFP ad request: the custom targeting sent to the ad server and the extras bundle that the host
 * hands to each custom event class.
 */
public final class PublisherAdRequest {
    private final Bundle customTargeting;
    private final Map<Class<? extends CustomEvent>, Bundle> customEventExtras;

    private PublisherAdRequest(Builder builder) {
        customTargeting = new Bundle(builder.customTargeting);
        customEventExtras = new HashMap<>(builder.customEventExtras);
    }

    /**
     * @return each key with its value: a String, or an ArrayList of Strings.
     */
    public Bundle getCustomTargeting() {
        return customTargeting;
    }

    public Bundle getCustomEventExtrasBundle(Class<? extends CustomEvent> customEventClass) {
        return customEventExtras.get(customEventClass);
    }

    public static final class Builder {
        private final Bundle customTargeting = new Bundle();
        private final Map<Class<? extends CustomEvent>, Bundle> customEventExtras = new HashMap<>();

        /**
         * Replaces any earlier value of the key.
         */
        public Builder addCustomTargeting(String key, String value) {
            customTargeting.putString(key, value);
            return this;
        }

        /**
         * Replaces any earlier value of the key.
         */
        public Builder addCustomTargeting(String key, List<String> values) {
            customTargeting.putStringArrayList(key, new ArrayList<>(values));
            return this;
        }

        public Builder addCustomEventExtrasBundle(Class<? extends CustomEvent> customEventClass, Bundle customEventExtras) {
            this.customEventExtras.put(customEventClass, customEventExtras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
