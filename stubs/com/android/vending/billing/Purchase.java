/*
 * Stand-in for Purchase of the in-app billing helper (com.android.vending.billing): one purchase
 * record with its product id, the store's signed JSON and its signature. The billing stand-in
 * never completes a purchase, so none is ever made.
 */
package com.android.vending.billing;

public class Purchase {
    private final String mSku;
    private final String mOriginalJson;
    private final String mSignature;

    Purchase(String sku, String originalJson, String signature) {
        mSku = sku;
        mOriginalJson = originalJson;
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
