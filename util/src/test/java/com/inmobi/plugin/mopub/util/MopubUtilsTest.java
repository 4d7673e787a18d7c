/*
 * Checks that MopubUtils.stripImabTokens drops every IMAB:price token from a comma-separated
 * keyword string and rejoins the rest with single commas, with null passing through, and that
 * getTrackingParams returns the expected pair in a map that refuses writes.
 */
package com.inmobi.plugin.mopub.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MopubUtilsTest {

    @Test
    public void stripsImabTokens() {
        assertEquals("age:30,gender:f", MopubUtils.stripImabTokens("age:30,IMAB:1.20,gender:f"));
    }

    @Test
    public void keepsSeparatorsWhereverTheTokenStands() {
        assertEquals("age:30,gender:f", MopubUtils.stripImabTokens("IMAB:1.20,age:30,gender:f"));
        assertEquals("age:30,gender:f", MopubUtils.stripImabTokens("age:30,gender:f,IMAB:12.50"));
        // Two tokens side by side still leave a single comma between age:30 and gender:f, with no
        // empty entry.
        assertEquals("age:30,gender:f", MopubUtils.stripImabTokens("age:30,IMAB:1.20,IMAB:2.00,gender:f"));
        assertEquals("", MopubUtils.stripImabTokens("IMAB:1.20"));
        assertEquals("", MopubUtils.stripImabTokens(""));
        assertNull(MopubUtils.stripImabTokens(null));
    }

    @Test(expected = UnsupportedOperationException.class)
    public void trackingParametersAreReadOnly() {
        Map<String, String> expected = new HashMap<>();
        expected.put("tp", "c_mopub");
        expected.put("tp-ver", "5.12.0");
        Map<String, String> params = MopubUtils.getTrackingParams();
        assertEquals(expected, params);
        // The test passes only if this put throws UnsupportedOperationException; a failed
        // assertEquals above throws AssertionError instead, which fails it.
        params.put("tp", "other");
    }
}
