/*
 * Stand-in for AdMob (com.google.android.gms.ads), an ad service that is not rebuilt here. There
 * is no ad to fill: a rewarded video's loadAd reports failed-to-load (no fill) to its listener and
 * isLoaded stays false, so the app goes on without an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
    /** The SDK's error code for a request that found no ad. */
    private static final int ERROR_CODE_NO_FILL = 3;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd() {
            private RewardedVideoAdListener listener;

            public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
                this.listener = listener;
            }

            public void loadAd(String adUnitId, AdRequest request) {
                if (listener != null) {
                    listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }

            public boolean isLoaded() {
                return false;
            }

            public void show() {
            }
        };
    }
}
