/*
 * Stand-in for IabException of the in-app billing helper (com.android.vending.billing): the checked
 * error a synchronous billing query may report.
 */
package com.android.vending.billing;

public class IabException extends Exception {
    public IabException(IabResult result) {
        super(result.getMessage());
    }
}
