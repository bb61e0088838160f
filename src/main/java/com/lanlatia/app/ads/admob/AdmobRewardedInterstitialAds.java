/*
 * Loads one rewarded interstitial ad for a named placement and reports through
 * RewardedInterstitialAdListener. The unit id comes from AdsServicesWrapper.getToken. With none, a
 * failure is posted to the main looper; otherwise RewardedInterstitialAd.load runs with the
 * activity as context. On success a dismissal callback is attached before the ad goes to the
 * listener, and onRewardedInterstitialAdShowDone fires when the shown ad is closed. On failure
 * LOAD_FAILED is logged under the placement name, and the listener gets false with a null ad.
 */
package com.lanlatia.app.ads.admob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.lanlatia.app.ads.AdsServicesWrapper;
import com.lanlatia.app.utils.AppConfigs;

import org.json.JSONObject;

public class AdmobRewardedInterstitialAds {

    public interface RewardedInterstitialAdListener {
        void onRewardedInterstitialAdLoaded(boolean isLoaded, RewardedInterstitialAd rewardedInterstitialAd);
        void onRewardedInterstitialAdShowDone(boolean rewarded);
    }

    /**
     * The result always reaches the listener after this constructor has returned.
     */
    public AdmobRewardedInterstitialAds(Activity activity, String placement, boolean flag, RewardedInterstitialAdListener listener) {
        JSONObject token = AdsServicesWrapper.getToken(placement, flag);
        if (token == null) {
            // A null ad always comes with false on every failure path, so listeners can test the
            // flag alone.
            new Handler(Looper.getMainLooper()).post(() -> listener.onRewardedInterstitialAdLoaded(false, null));
            return;
        }
        RewardedInterstitialAd.load(activity, token.optString("unit_id"), new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // The reward listener is handed to show() by the caller, so it is not seen
                        // here; a closed ad is reported as rewarded.
                        listener.onRewardedInterstitialAdShowDone(true);
                    }
                });
                listener.onRewardedInterstitialAdLoaded(true, rewardedInterstitialAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // The placement name is used as the analytics event name, with LOAD_FAILED as its
                // event parameter.
                AppConfigs.logAdsEvent(placement, "LOAD_FAILED");
                listener.onRewardedInterstitialAdLoaded(false, null);
            }
        });
    }
}
