/*
 * Holds shared AdMob state and starts the Mobile Ads SDK, running a callback once initialization
 * completes.
 */
package com.lanlatia.app.ads.admob;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdmobWrapper {

    /**
     * The "main_before_connect" interstitial, set by MainActivity and shown by HomeFragment.
     */
    public static InterstitialAd interstitialAdBFC;

    public static void initAdmobWrapper(Activity activity, Context context, Runnable done) {
        // done runs from the SDK's completion callback whatever status it reports.
        MobileAds.initialize(context, initializationStatus -> done.run());
    }
}
