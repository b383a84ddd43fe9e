/* Stand-in for AdMob rewarded video (an ad service, not rebuilt here): no ad ever fills. See MobileAds and the README. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
