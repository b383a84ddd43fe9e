/*
 * Serves as the launch screen and as a static hub that other screens read. It restores scraping
 * settings from preferences, connects billing, counts launches for the rating prompt and logs in
 * automatically when a saved session exists. loginInstagram builds an Instagram4Android client
 * from the stored sessionid cookie on a worker thread, looks up the stored username and writes the
 * outcome to Firestore. On success it fills the static profile fields, signs in to Firebase if
 * needed, syncs the daily scrape count, opens Scrape and finishes. The billing callbacks map a
 * subscription SKU to subscriptionLevel and scrapeLimit.
 */
package com.elnelin.inscraper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.elnelin.inscraper.Scraping.ScrapingFragment;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import dev.niekirk.com.instagram4android.Instagram4Android;
import dev.niekirk.com.instagram4android.requests.InstagramSearchUsernameRequest;
import dev.niekirk.com.instagram4android.requests.payload.InstagramSearchUsernameResult;
import dev.niekirk.com.instagram4android.requests.payload.InstagramUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * These views are static so that the static loginInstagram, also called from Login, can reach
     * them. onCreate must run first to assign them.
     */
    private static Button loginButton;
    private static ProgressBar loginProgress;
    private static TextView statusText;

    public static Instagram4Android instagramClient;

    /**
     * Set to true by the SKU query whenever details for at least one product come back, whether or
     * not a purchase exists.
     */
    public static boolean subscribed;
    public static String userPk, username, fullName, profilePicUrl;
    public static long scrapedCount, lastScrapeTime;

    /**
     * Worker threads and Firebase callbacks use this to post UI updates and to start Scrape. It is
     * assigned at the end of onCreate.
     */
    public static Activity activeActivity;

    public static FirebaseAuth firebaseAuth;
    public static FirebaseFirestore firestore;

    public static SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ScrapingFragment.rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        ScrapingFragment.rewardedAd.setRewardedVideoAdListener(Scrape.scrapingFragment);
        ScrapingFragment.loadRewardedAd();

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Assigned before billing setup and the automatic login, both of which read prefs.
        prefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        // Registers this activity as the PurchasesUpdatedListener, so onPurchasesUpdated receives
        // purchases made through the launch methods below.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup marks billing ready and queries the three subscription SKUs.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingReady = true;
                    List<String> skuList = new ArrayList<>();
                    skuList.add("starter");
                    skuList.add("standard");
                    skuList.add("advanced");

                    SkuDetailsParams params = SkuDetailsParams.newBuilder()
                            .setSkusList(skuList)
                            .setType(BillingClient.SkuType.SUBS)
                            .build();
                    billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // Runs once SKU details return, when the client is connected. The
                            // Boolean result is ignored; only the static level and limit it sets
                            // matter.
                            restoreSubscription();

                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                subscribed = true;

                                // Each SKU is found by testing indexes 0, 1, then 2 and stopping
                                // at the first match. For example, [advanced, starter, standard]
                                // sets starterSku from index 1, standardSku from index 2 and
                                // advancedSku from index 0.
                                if (skuDetailsList.get(0).getSku().equals("starter")) {
                                    starterSku = skuDetailsList.get(0);
                                } else if (skuDetailsList.get(1).getSku().equals("starter")) {
                                    starterSku = skuDetailsList.get(1);
                                } else if (skuDetailsList.get(2).getSku().equals("starter")) {
                                    starterSku = skuDetailsList.get(2);
                                }
                                if (skuDetailsList.get(0).getSku().equals("standard")) {
                                    standardSku = skuDetailsList.get(0);
                                } else if (skuDetailsList.get(1).getSku().equals("standard")) {
                                    standardSku = skuDetailsList.get(1);
                                } else if (skuDetailsList.get(2).getSku().equals("standard")) {
                                    standardSku = skuDetailsList.get(2);
                                }
                                if (skuDetailsList.get(0).getSku().equals("advanced")) {
                                    advancedSku = skuDetailsList.get(0);
                                } else if (skuDetailsList.get(1).getSku().equals("advanced")) {
                                    advancedSku = skuDetailsList.get(1);
                                } else if (skuDetailsList.get(2).getSku().equals("advanced")) {
                                    advancedSku = skuDetailsList.get(2);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        // Defaults apply until the settings are first saved: mode 0, empty keyword, amount 10,
        // delay 5000, followers from 0 to 1000000, private profiles kept.
        ScrapingSettings.chosenMode = prefs.getInt("chosenMode", 0);
        ScrapingSettings.keyword = prefs.getString("keyword", "");
        ScrapingSettings.amount = prefs.getInt("amount", 10);
        ScrapingSettings.delay = prefs.getInt("delay", 5000);
        ScrapingSettings.minFollowers = prefs.getInt("minFollowers", 0);
        ScrapingSettings.maxFollowers = prefs.getInt("maxFollowers", 1000000);
        ScrapingSettings.excludePrivateProfiles = prefs.getBoolean("excludePrivateProfiles", false);

        // Firebase must be initialised before the getInstance calls, and these two statics must
        // exist before loginInstagram uses them.
        FirebaseApp.initializeApp(this);
        firebaseAuth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();

        loginButton = (Button) findViewById(R.id.loginButton);
        statusText = (TextView) findViewById(R.id.statusText);
        loginProgress = (ProgressBar) findViewById(R.id.loginProgress);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Login.class);
                startActivity(intent);
            }
        });

        // With a stored session the login starts at once; otherwise the button opens Login, which
        // calls loginInstagram itself.
        String sessionid = prefs.getString("sessionid", null);
        if (sessionid != null) {
            loginInstagram();
        }

        // The counter rises on every onCreate. The rating dialog appears on the 10th launch and
        // every later one while rateEnabled stays true; for example, a stored 9 becomes 10 and the
        // dialog shows.
        boolean rateEnabled = prefs.getBoolean("rateEnabled", true);
        // Increment launch counter
        long launch_count = prefs.getLong("sessionStarts", 0) + 1;
        prefs.edit().putLong("sessionStarts", launch_count).apply();


        // Wait at least n launches before showing dialog
        if (rateEnabled == true && launch_count >= 10) {
            RateDialogFragment dialogFragment = new RateDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), "x");
        }

        activeActivity = this;
    }

    /**
     * Must be called on the main thread, because it changes the spinner and button before starting
     * its worker thread.
     */
    public static void loginInstagram() {
        loginProgress.setVisibility(View.VISIBLE);
        loginButton.setEnabled(false);
        // Read on the calling thread, before the worker starts; Login commits this value just
        // before calling here.
        final String accountName = prefs.getString("username", null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Instagram4Android.isLoggedIn = true;

                // Rebuilds the session cookie from preferences. A missing expiry gives 0 and a
                // missing session gives the empty default.
                Cookie sessionCookie = new Cookie.Builder()
                        .name("sessionid")
                        .domain("instagram.com")
                        .expiresAt(prefs.getLong("expiresat", 0))
                        .value(prefs.getString("sessionid", ""))
                        .secure()
                        .httpOnly()
                        .build();

                Log.i("keyword", sessionCookie.name());

                instagramClient = Instagram4Android.builder().build();
                instagramClient.setup();
                // Stores the cookie under its name in the client's store, so the requests it sends
                // carry the session.
                instagramClient.cookieStore.put("sessionid", sessionCookie);

                try {
                    // sendRequest blocks on the network, which is why all of this runs on a worker
                    // thread.
                    final InstagramSearchUsernameResult userResult = instagramClient.sendRequest(new InstagramSearchUsernameRequest(accountName));
                    // A report is written for every reply, whatever its status; document() creates
                    // a new document id each time.
                    Map<String, String> log = new HashMap<String, String>();
                    log.put("type", "normal");
                    log.put("status", userResult.getStatus());
                    log.put("message", userResult.getMessage());
                    if (userResult.getUser() != null) {
                        log.put("user", userResult.getUser().getUsername());
                    }
                    firestore.collection("LoginReports").document().set(log);
                    // Only status "ok" fills the static profile fields that other screens read.
                    if (userResult.getStatus().equals("ok")) {
                        InstagramUser user = userResult.getUser();
                        userPk = String.valueOf(user.getPk());
                        username = accountName;
                        fullName = user.getFull_name();
                        profilePicUrl = user.getProfile_pic_url();

                        // An existing Firebase user skips sign-in and goes straight to the stats
                        // sync.
                        if (firebaseAuth.getCurrentUser() != null) {
                            syncStatsAndOpenScrape();
                        } else {
                            signInFirebaseUser();
                        }
                    } else {
                        // Views can't be touched from the worker thread, so each status message
                        // and the re-enabled button are posted to activeActivity.
                        if (userResult.getStatus().equals("consent_required")) {
                            activeActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    statusText.setText("Please verify your age in the offical Instagram app/browser");
                                    loginProgress.setVisibility(View.INVISIBLE);
                                    loginButton.setEnabled(true);
                                }
                            });
                        } else {
                            activeActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    statusText.setText(userResult.getMessage());
                                    loginProgress.setVisibility(View.INVISIBLE);
                                    loginButton.setEnabled(true);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    // A network failure ends here and restores the button so the user can retry.
                    e.printStackTrace();
                    activeActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            statusText.setText("Could not reach Instagram, please try again");
                            loginProgress.setVisibility(View.INVISIBLE);
                            loginButton.setEnabled(true);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Derives both email and password from userPk alone, so one Instagram account maps to one
     * Firebase user. Sign-in is tried first, and the account is created if no user results.
     */
    private static void signInFirebaseUser() {
        final String password = userPk + "rdd3" + userPk + "%&$gf" + userPk;

        firebaseAuth.signInWithEmailAndPassword(userPk + "@users.example", password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                // A failed sign-in leaves getCurrentUser null, which is treated as a new account.
                if (firebaseAuth.getCurrentUser() == null) {
                    //new account
                    firebaseAuth.createUserWithEmailAndPassword(userPk + "@users.example", password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (firebaseAuth.getCurrentUser() != null) {
                                syncStatsAndOpenScrape();
                            }
                        }
                    });
                } else {
                    //old account
                    Intent intent = new Intent(activeActivity.getApplicationContext(), Scrape.class);
                    // An account that signs in goes straight to Scrape. Only the create path and
                    // the already-signed-in path run syncStatsAndOpenScrape.
                    activeActivity.startActivity(intent);
                    activeActivity.finish();
                }
            }
        });
    }

    /**
     * Copies the Firestore counts into preferences only when both scraped and lastScrape are
     * larger than the local values. It then clears the daily count once a day has passed, and
     * opens Scrape after a successful read.
     */
    private static void syncStatsAndOpenScrape() {
        firestore.collection("users").document(userPk).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (documentSnapshot.exists() && documentSnapshot.getLong("scraped") > prefs.getLong("scraped", 0)
                        && documentSnapshot.getLong("lastScrape") > prefs.getLong("lastScrape", 0)) {
                    prefs.edit().putLong("lastScrape", documentSnapshot.getLong("lastScrape")).commit();
                    prefs.edit().putLong("scraped", documentSnapshot.getLong("scraped")).commit();
                }

                // 24 * 3600 * 1000 is 86,400,000 ms. With lastScrape = T and now = T + 90,000,000,
                // the sum T + 86,400,000 is smaller than now, so scraped resets to 0.
                if ((prefs.getLong("lastScrape", 0) + 24 * 3600 * 1000) < System.currentTimeMillis()) {
                    prefs.edit().putLong("scraped", 0).commit();
                }

                Intent intent = new Intent(activeActivity.getApplicationContext(), Scrape.class);
                activeActivity.startActivity(intent);
                activeActivity.finish();
            }
        });
    }

    /**
     * Static so other screens can start purchase flows through the launch methods below.
     */
    public static BillingClient billingClient;
    public static int subscriptionLevel;
    /**
     * The limit stays 10 without a subscription; the tiers set 100, 500 and 0.
     */
    public static int scrapeLimit = 10;
    public static SkuDetails starterSku, standardSku, advancedSku;
    /**
     * Acknowledgement results are received and ignored.
     */
    public static AcknowledgePurchaseResponseListener purchaseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        }
    };
    /**
     * Set only when setup returns OK; the empty disconnect callback does not clear it.
     */
    public static boolean billingReady;


    /**
     * Walks the stored subscriptions in order, acknowledging each one. It returns true at the
     * first SKU that is starter, standard or advanced; for example, [standard] gives level 2 and
     * limit 500. It returns false, leaving level and limit unchanged, when there is no result, no
     * list or no matching SKU.
     */
    public static Boolean restoreSubscription() {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (purchasesResult != null) {
            Log.i("keyword", "res not null");
            List<Purchase> purchases = purchasesResult.getPurchasesList();
            if (purchases != null) {
                for (int i = 0; i < purchases.size(); i++) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchases.get(i).getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, purchaseListener);
                    Log.i("keyword", "sku: " + purchases.get(i).getSku());
                    if (purchases.get(i).getSku().equals("starter")) {
                        subscriptionLevel = 1;
                        scrapeLimit = 100;
                        return true;
                    } else if (purchases.get(i).getSku().equals("standard")) {
                        subscriptionLevel = 2;
                        scrapeLimit = 500;
                        return true;
                    } else if (purchases.get(i).getSku().equals("advanced")) {
                        subscriptionLevel = 3;
                        scrapeLimit = 0;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Needs starterSku from the SKU query. The three launch methods differ only in the SkuDetails
     * they pass.
     */
    public static BillingResult launchStarterPurchase(Activity activity) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(starterSku)
                .build();
        return billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    public static BillingResult launchStandardPurchase(Activity activity) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(standardSku)
                .build();
        return billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    public static BillingResult launchAdvancedPurchase(Activity activity) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(advancedSku)
                .build();
        return billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Unlike restoreSubscription, this handles every purchase in the list, so the last known SKU
     * decides the level. Each pass refreshes both fragments' "Scraped today: n/limit" text; for
     * example, 42 scraped on standard shows 42/500.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            Log.i("keyword", "ok status");
            for (Purchase purchase : purchases) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, purchaseListener);
                Log.i("keyword", "sku: " + purchase.getSku());

                String sku = purchase.getSku();
                if (sku.equals("starter")) {
                    subscriptionLevel = 1;
                    scrapeLimit = 100;
                } else if (sku.equals("standard")) {
                    subscriptionLevel = 2;
                    scrapeLimit = 500;
                } else if (sku.equals("advanced")) {
                    subscriptionLevel = 3;
                    scrapeLimit = 0;
                }

                // Uses Scrape's static fragments, so Scrape must have created them and their
                // views.
                Scrape.upgradeFragment.statusText.setText("Scraped today: " + prefs.getLong("scraped", 0) + "/" + scrapeLimit);
                Scrape.scrapingFragment.statusText.setText("Scraped today: " + prefs.getLong("scraped", 0) + "/" + scrapeLimit);
            }
        }
    }
}
