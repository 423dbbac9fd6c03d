package com.sylerel.GroceryShoppingCashRegister;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the AdMob ad network. No network is reached: the manager keeps whether a rewarded
 * video and an interstitial are loaded, and showing one writes a line to the log under "Ads".
 */
public class GoogleAdmobManager {

    private boolean rewardedVideoLoaded = false;
    private boolean interstitialLoaded = false;

    public GoogleAdmobManager(AppActivity activity) {
    }

    public boolean isRewardedVideoAdLoaded() {
        return rewardedVideoLoaded;
    }

    public void cacheRewardedVideoAd(Activity activity) {
        rewardedVideoLoaded = true;
    }

    public void ShowRewardedVideo(Activity activity) {
        if (rewardedVideoLoaded) {
            Log.i("Ads", "AdMob rewarded video shown");
            rewardedVideoLoaded = false;
        }
    }

    public boolean isInterstitialLoaded() {
        return interstitialLoaded;
    }

    public void CacheAdMobInterstitial(Activity activity) {
        interstitialLoaded = true;
    }

    public void showInterstitial(Activity activity) {
        if (interstitialLoaded) {
            Log.i("Ads", "AdMob interstitial shown");
            interstitialLoaded = false;
        }
    }
}
