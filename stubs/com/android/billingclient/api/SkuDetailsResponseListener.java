/* Stand-in for Google Play Billing (billing service, not rebuilt here): see BillingClient and the README. */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
