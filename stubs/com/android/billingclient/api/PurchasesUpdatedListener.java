/* Stand-in for Google Play Billing (billing service, not rebuilt here): see BillingClient and the README. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
