/* Stand-in for Google Play Billing (billing service, not rebuilt here): see BillingClient and the README. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
