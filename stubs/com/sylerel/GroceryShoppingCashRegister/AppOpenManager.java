package com.sylerel.GroceryShoppingCashRegister;

/** Stand-in for the AdMob app-open ad: no network is reached, and no ad is shown. */
public class AppOpenManager {

    public AppOpenManager(AppActivity activity) {
    }
}
