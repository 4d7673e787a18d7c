// Stand-in for the AerServ SDK, which is not served here; written from this project's calls.
package com.aerserv.sdk;

import java.util.List;

public interface AerServEventListener {
    /**
     * @param args for LOAD_TRANSACTION one AerServTransactionInformation, for AD_FAILED a message;
     *             empty for the others.
     */
    void onAerServEvent(AerServEvent event, List<Object> args);
}
