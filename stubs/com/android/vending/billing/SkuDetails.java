/*
 * Stand-in for SkuDetails of the in-app billing helper (com.android.vending.billing): a product's
 * store price.
 */
package com.android.vending.billing;

public class SkuDetails {
    private final String mPrice;

    SkuDetails(String price) {
        mPrice = price;
    }

    public String getPrice() {
        return mPrice;
    }
}
