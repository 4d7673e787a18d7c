/*
 * Cleans ad keyword strings by removing IMAB tokens in two regex passes, and supplies a fixed set
 * of tracking parameters.
 */
package com.inmobi.plugin.mopub.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MopubUtils {
    // Removes "IMAB:<number>" entries from a comma-separated list, keeping the separators consistent.
    @Nullable
    public static String stripImabTokens(@Nullable String keywords) {
        // A null or empty input is returned unchanged.
        if (!TextUtils.isEmpty(keywords)) {
            // The first pass collapses a run of comma-wrapped tokens into one comma, so
            // "a,IMAB:1.25,IMAB:3.50,b" becomes "a,b".
            Matcher matcher = Pattern.compile(",(IMAB:[0-9]+.[0-9]{2},)+").matcher(keywords);
            if (matcher.find()) {
                keywords = matcher.replaceAll(",");
            }
            // The second pass removes any remaining token at either end together with its
            // adjoining comma, so "IMAB:1.25,a" becomes "a".
            Matcher matcherSecond = Pattern.compile(",?IMAB:[0-9]+.[0-9]{2},?").matcher(keywords);
            if (matcherSecond.find()) {
                keywords = matcherSecond.replaceAll("");
            }
        }
        return keywords;
    }

    @NonNull
    public static Map<String, String> getTrackingParams() {
        Map<String, String> trackingMap = new HashMap<>();
        trackingMap.put("tp", "c_mopub");
        trackingMap.put("tp-ver", "5.12.0");
        // Returned read-only, so callers cannot alter the shared parameters.
        return Collections.unmodifiableMap(trackingMap);
    }


}
