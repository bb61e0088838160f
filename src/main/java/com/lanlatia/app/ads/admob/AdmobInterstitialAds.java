/*
 * Loads one interstitial ad for a named placement and reports the outcome through
 * InterstitialAdListener. The constructor looks up the placement's unit id through
 * AdsServicesWrapper.getToken. With no usable id it posts a failure to the main looper; otherwise
 * it starts an asynchronous InterstitialAd.load. A loaded ad gets a dismissal callback before it
 * is handed to the listener, so the caller can show it and later hear onInterstitialAdShowDone.
 */
package com.lanlatia.app.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.lanlatia.app.ads.AdsServicesWrapper;
import com.lanlatia.app.utils.AppConfigs;

import org.json.JSONObject;

public class AdmobInterstitialAds {

    public interface InterstitialAdListener {
        void onInterstitialAdLoaded(boolean isLoaded, InterstitialAd interstitialAd);
        void onInterstitialAdShowDone();
    }

    /**
     * The result always reaches the listener after this constructor has returned (callers read
     * the field they store the new object in).
     */
    public AdmobInterstitialAds(Context context, Activity activity, String placement, boolean flag, InterstitialAdListener listener) {
        JSONObject token = AdsServicesWrapper.getToken(placement, flag);
        if (token == null) {
            // Posted to the main looper rather than called here, so a missing unit id reaches the
            // listener on a deferred path like a real load result.
            new Handler(Looper.getMainLooper()).post(() -> listener.onInterstitialAdLoaded(false, null));
            return;
        }
        InterstitialAd.load(context, token.optString("unit_id"), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // Attached before the listener sees the ad, so a caller that shows it at once
                // still gets the dismissal report.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        listener.onInterstitialAdShowDone();
                    }
                });
                listener.onInterstitialAdLoaded(true, interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // The placement name becomes the analytics event name, with LOAD_FAILED as its
                // event parameter.
                AppConfigs.logAdsEvent(placement, "LOAD_FAILED");
                listener.onInterstitialAdLoaded(false, null);
            }
        });
    }
}
