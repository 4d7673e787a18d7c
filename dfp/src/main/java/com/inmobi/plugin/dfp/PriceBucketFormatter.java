/*
 * Maps a price to low and high bucket strings, using one ladder of ranges when the format is
 * "banner" and another for any other format, null included, since the literal's equals handles
 * null. Each method picks a bucket value by range and then formats it to two decimals; both are
 * stateless and independent.
 */
package com.inmobi.plugin.dfp;

import android.support.annotation.NonNull;

import java.util.Formatter;
import java.util.Locale;

public final class PriceBucketFormatter {
    // Rounds the price down to a coarse bucket, formatted with two decimals.
    @NonNull
    public static String getLowPriceBucket(double price, final String priceFormat) {
        double lowPrice;
        if ("banner".equals(priceFormat)) {
            if (price < 0.10D) {
                lowPrice = 0.05D;
            } else if (price >= 0.10D && price < 1.0D) {
                // Works in whole cents, dropping to a 0.10 step, e.g. 0.37 gives 37, minus 7 is
                // 30, so 0.30.
                int priceInt = (int) (price * 100.0D);
                lowPrice = (priceInt - priceInt % 10) / 100.0D;
            } else if (price >= 1.0D && price < 2.0D) {
                int priceInt = (int) (price * 100.0D);
                // Steps of 0.20, e.g. 1.57 gives 157, minus 17 is 140, so 1.40.
                lowPrice = (priceInt - priceInt % 20) / 100.0D;
            } else if (price >= 2.0D && price < 4.0D) {
                int priceInt = (int) (price * 100.0D);
                lowPrice = (priceInt - priceInt % 50) / 100.0D;
            } else {
                // Any banner price of 4.0 or more, and NaN, which fails every range test, shares
                // the 4.00 bucket.
                lowPrice = 4.0D;
            }
        } else if (price < 1.0D) {
            lowPrice = 0.5D;
        } else if (price >= 1.0D && price < 5.0D) {
            int priceInt = (int) (price * 100.0D);
            // Steps of 0.50, e.g. 3.80 gives 380, minus 30 is 350, so 3.50.
            lowPrice = (priceInt - priceInt % 50) / 100.0D;
        } else if (price >= 5.0D && price < 10.0D) {
            lowPrice = (int) price;
        } else if (price >= 10.0D && price < 24.0D) {
            int priceInt = (int) price;
            // Even whole dollars, e.g. 15.7 gives 15, minus 1 is 14, so 14.00.
            lowPrice = priceInt - priceInt % 2;
        } else {
            lowPrice = 24.0D;
        }

        // Locale.US keeps the decimal separator a point whatever the device's locale.
        final Formatter formatter = new Formatter(Locale.US);
        final String lowPriceBucket = formatter.format("%.2f", lowPrice).toString();
        // The bucket string is already built, so closing only releases the formatter.
        formatter.close();

        return lowPriceBucket;
    }

    // Rounds the price down to a 0.25 step bucket, formatted with two decimals.
    @NonNull
    public static String getHighPriceBucket(double price, final String priceFormat) {
        double highPrice;
        if ("banner".equals(priceFormat)) {
            if (price <= 0.05D) {
                highPrice = 0.05D;
            } else if (price > 0.05D && price < 4.0D) {
                int priceInt = (int) (price * 100.0D);
                // Steps of 0.25, e.g. 1.37 gives 137, minus 12 is 125, so 1.25.
                highPrice = (priceInt - priceInt % 25) / 100.0D;
            } else {
                highPrice = 4.0D;
            }
        } else if (price <= 0.5D) {
            highPrice = 0.5D;
        } else if (price > 0.5D && price < 24.0D) {
            int priceInt = (int) (price * 100.0D);
            highPrice = (priceInt - priceInt % 25) / 100.0D;
        } else {
            // Prices of 24.0 and above are capped at 24.00.
            highPrice = 24.0D;
        }

        final Formatter formatter = new Formatter(Locale.US);
        final String highPriceBucket = formatter.format("%.2f", highPrice).toString();
        formatter.close();

        return highPriceBucket;
    }
}
