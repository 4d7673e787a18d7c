/*
 * Checks PriceBucketFormatter's low and high buckets against fixed tables, one per format.
 * assertBuckets walks the price array, compares the entry at the same index in each expected
 * array, and labels any failure with the price. The other ladder runs for both "int" and null, so
 * those two formats must agree.
 */
package com.inmobi.plugin.dfp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PriceBucketFormatterTest {

    private static void assertBuckets(String format, double[] prices, String[] low, String[] high) {
        // The three arrays must line up by index; only the length of prices bounds the loop.
        for (int i = 0; i < prices.length; i++) {
            assertEquals("low " + prices[i], low[i], PriceBucketFormatter.getLowPriceBucket(prices[i], format));
            assertEquals("high " + prices[i], high[i], PriceBucketFormatter.getHighPriceBucket(prices[i], format));
        }
    }

    @Test
    public void bannerLadder() {
        assertBuckets("banner",
                new double[]{0, 0.05, 0.09, 0.10, 0.25, 0.95, 1.00, 1.50, 2.00, 3.99, 4.00, 50},
                new String[]{"0.05", "0.05", "0.05", "0.10", "0.20", "0.90", "1.00", "1.40", "2.00", "3.50", "4.00", "4.00"},
                new String[]{"0.05", "0.05", "0.00", "0.00", "0.25", "0.75", "1.00", "1.50", "2.00", "3.75", "4.00", "4.00"});
    }

    @Test
    public void otherLadder() {
        double[] prices = {0, 0.50, 0.60, 1.00, 4.99, 5.00, 7.80, 10.00, 13.70, 23.99, 24.00, 100};
        String[] low = {"0.50", "0.50", "0.50", "1.00", "4.50", "5.00", "7.00", "10.00", "12.00", "22.00", "24.00", "24.00"};
        String[] high = {"0.50", "0.50", "0.50", "1.00", "4.75", "5.00", "7.75", "10.00", "13.50", "23.75", "24.00", "24.00"};
        assertBuckets("int", prices, low, high);
        assertBuckets(null, prices, low, high);
    }

    @Test
    public void keepsThePointInACommaLocale() {
        // The default locale is restored in finally, so a failing assert cannot leak the German
        // locale and its decimal comma into later tests.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertBuckets("banner", new double[]{1.50}, new String[]{"1.40"}, new String[]{"1.50"});
        } finally {
            Locale.setDefault(before);
        }
    }
}
