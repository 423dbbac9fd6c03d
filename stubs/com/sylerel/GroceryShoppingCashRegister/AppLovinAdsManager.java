package com.sylerel.GroceryShoppingCashRegister;

import android.util.Log;

/**
 * Stand-in for the AppLovin ad network. No network is reached: the manager keeps whether a
 * rewarded video and an interstitial are loaded, and showing one writes a line to the log under
 * "Ads".
 */
public class AppLovinAdsManager {

    private boolean rewardVideoReady = false;
    private boolean interstitialLoaded = false;

    public AppLovinAdsManager(AppActivity activity) {
    }

    public boolean isApplovinRewardVideoReady() {
        return rewardVideoReady;
    }

    public void CacheApplovinRewardVideo() {
        rewardVideoReady = true;
    }

    public void displayApplovinRewardVideo() {
        if (rewardVideoReady) {
            Log.i("Ads", "AppLovin rewarded video shown");
            rewardVideoReady = false;
        }
    }

    public boolean isApplovinInterstitialLoaded() {
        return interstitialLoaded;
    }

    public void cacheApplovinInterstitial() {
        interstitialLoaded = true;
    }

    public void showApplovinInterstitial() {
        if (interstitialLoaded) {
            Log.i("Ads", "AppLovin interstitial shown");
            interstitialLoaded = false;
        }
    }
}
