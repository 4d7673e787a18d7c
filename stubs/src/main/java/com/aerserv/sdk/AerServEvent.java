// Stand-in for the AerServ SDK, which is not served here; written from this project's calls.
package com.aerserv.sdk;

public enum AerServEvent {
    LOAD_TRANSACTION, AD_FAILED, AD_IMPRESSION, AD_CLICKED, AD_LEFT_APPLICATION, AD_DISMISSED
}
