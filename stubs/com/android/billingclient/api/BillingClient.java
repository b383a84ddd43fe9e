/*
 * Stand-in for Google Play Billing (com.android.billingclient), a billing service that is not
 * rebuilt here. It connects at once, gives SkuDetails for the requested SKUs from a small
 * catalogue and answers unpaid: there are no purchases, and a launched billing flow ends without
 * one. Only a test's own call to recordPurchase records a purchase. Callbacks arrive on the main
 * thread, as the real client delivers them.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    /** The store's subscriptions: SKU, price text, ISO 4217 currency code. */
    private static final String[][] CATALOGUE = {
            {"starter", "€2.99", "EUR"},
            {"standard", "€4.99", "EUR"},
            {"advanced", "€9.99", "EUR"},
    };

    private static final List<Purchase> purchases = new ArrayList<>();
    private static BillingClient latestClient;
    private static String lastFlowSku;

    private final PurchasesUpdatedListener listener;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            latestClient = new BillingClient(listener);
            return latestClient;
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainThread.post(new Runnable() {
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            for (String[] item : CATALOGUE) {
                if (item[0].equals(sku) && SkuType.SUBS.equals(params.type)) {
                    details.add(new SkuDetails(item[0], item[1], item[2]));
                }
            }
        }
        mainThread.post(new Runnable() {
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (purchases) {
            return new Purchase.PurchasesResult(new ArrayList<>(purchases));
        }
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        mainThread.post(new Runnable() {
            public void run() {
                ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    /** Unpaid: the flow opens and ends without a purchase, reported to the listener as canceled. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        lastFlowSku = params.skuDetails.getSku();
        report(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        return new BillingResult(BillingResponseCode.OK);
    }

    private void report(final BillingResult result, final List<Purchase> updated) {
        mainThread.post(new Runnable() {
            public void run() {
                listener.onPurchasesUpdated(result, updated);
            }
        });
    }

    /**
     * For tests only: records a completed purchase of sku, owned from now on, and reports it to
     * the latest client's listener as the store does when a purchase completes.
     */
    public static Purchase recordPurchase(String sku) {
        Purchase purchase = new Purchase(sku, "token-" + sku + "-" + System.nanoTime());
        synchronized (purchases) {
            purchases.add(purchase);
        }
        if (latestClient != null) {
            List<Purchase> updated = new ArrayList<>();
            updated.add(purchase);
            latestClient.report(new BillingResult(BillingResponseCode.OK), updated);
        }
        return purchase;
    }

    /** For tests only: the SKU of the latest billing flow launched. */
    public static String lastFlowSku() {
        return lastFlowSku;
    }

    /** For tests only: no purchases, no client and no flow launched yet. */
    public static void reset() {
        synchronized (purchases) {
            purchases.clear();
        }
        latestClient = null;
        lastFlowSku = null;
    }
}
