// Stand-in for the AerServ SDK, which is not served here; written from this project's calls.
package com.aerserv.sdk;

import java.math.BigDecimal;

/**
 * The winning bid of a transaction.
 */
public class AerServTransactionInformation {
    private final String buyerName;
    private final BigDecimal buyerPrice;

    AerServTransactionInformation(String buyerName, BigDecimal buyerPrice) {
        this.buyerName = buyerName;
        this.buyerPrice = buyerPrice;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public BigDecimal getBuyerPrice() {
        return buyerPrice;
    }
}
