/*
 * Bottom sheet offering more connection time for watching an ad. Its button calls showAds, which
 * closes the sheet, shows a BoostTimeDialog as a loading indicator, and requests a rewarded
 * interstitial for ad_type 0 or a plain interstitial for any other value. The load callback closes
 * the indicator; an earned reward or a completed show raises
 * V2rayCoreManager.CONNECTION_LIMITATION_TIME to ServersUtils.SUPER_CONNECTION_TIME_LIMIT and sets
 * ServersUtils.IS_ADS_LOADED. A failed rewarded load falls back to the interstitial path.
 */
package com.lanlatia.app.dialogs;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatia.app.R;
import com.lanlatia.app.ads.admob.AdmobInterstitialAds;
import com.lanlatia.app.ads.admob.AdmobRewardedInterstitialAds;
import com.lanlatia.app.interfaces.SetTimerListener;
import com.lanlatia.app.utils.AppConfigs;
import com.lanlatia.app.utils.ServersUtils;
import com.lanlatia.lib.v2ray.core.V2rayCoreManager;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONException;

public class ConnectionTimeDialog {

    private BottomSheetDialog alertDialog;

    public ConnectionTimeDialog(Activity activity , int ad_type , SetTimerListener listener ) {

        alertDialog = new BottomSheetDialog(activity , R.style.BottomSheetDialog);
        View dialogContent = activity.getLayoutInflater().inflate(R.layout.dialog_connection_time , null);

        TextView description = dialogContent.findViewById(R.id.dct_description);

        Button ok = dialogContent.findViewById(R.id.dct_btn_click);
        View btn_view = dialogContent.findViewById(R.id.dct_btn_view);

        // Starts the pulse animation on the button's backdrop as soon as the sheet is built.
        btn_view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pulse));
        try {
            // Integer division turns seconds into whole hours: 7200 gives "+2 hours", and 5400
            // rounds down to "+1 hours"; if formatting fails, the catch keeps the layout's button
            // text.
            ok.setText(String.format("Watch AD for +%d hours", ServersUtils.SUPER_CONNECTION_TIME_LIMIT / 3600));
        } catch (Exception ignored){ }

        description.setText(ServersUtils.NORMAL_CONNECTION_TIME_EN_DIALOG);

        alertDialog.setContentView(dialogContent);

        ok.setOnClickListener(view -> {
            AppConfigs.logClickEvent("ADD_TIME_OK");
            showAds(activity , ad_type , listener);
        });

        dialogContent.findViewById(R.id.dct_cancel).setOnClickListener(view -> {
            alertDialog.dismiss();
            AppConfigs.logClickEvent("ADD_TIME_CANCEL_BTN");
        });

        dialogContent.findViewById(R.id.close_btn).setOnClickListener(view -> {
            alertDialog.dismiss();
            AppConfigs.logClickEvent("ADD_TIME_CLOSE_IMG");
        });

        // Non-cancelable, so only the two close controls or the ad button close it.
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    private void showAds(Activity activity , int ad_type , SetTimerListener listener) {

        // Built before the ad request so both load callbacks can close it; a missing server IP
        // aborts with a RuntimeException.
        BoostTimeDialog boostTimeDialog;
        try {
            boostTimeDialog = new BoostTimeDialog(activity);
        } catch (JSONException x){
            throw new RuntimeException(x);
        }

        if (ad_type == 0){
            new AdmobRewardedInterstitialAds(activity, "boost_speed_ads", false, new AdmobRewardedInterstitialAds.RewardedInterstitialAdListener() {
                @Override
                public void onRewardedInterstitialAdLoaded(boolean success, RewardedInterstitialAd rewardedInterstitialAd) {
                    boostTimeDialog.dismiss();
                    if (success) {
                        // The timer and limit change happen in the reward callback, so closing the
                        // ad without earning the reward grants nothing.
                        rewardedInterstitialAd.show(activity, rewardItem -> {
                            Toast.makeText(activity, "Connection time increased.", Toast.LENGTH_LONG).show();
                            listener.setTimer();
                            V2rayCoreManager.CONNECTION_LIMITATION_TIME = ServersUtils.SUPER_CONNECTION_TIME_LIMIT;
                            ServersUtils.IS_ADS_LOADED = true;
                            AppConfigs.logAdsEvent("REWARDED_TIME", "REWARDED_TIME_EARNED");
                        });
                    } else {
                        // Fall back to a full-screen interstitial
                        showAds(activity , 1, listener);
                        AppConfigs.logAdsEvent("REWARDED_TIME", "REWARDED_TIME_FAILED");
                    }
                }

                @Override
                public void onRewardedInterstitialAdShowDone(boolean rewarded) {

                }
            });
        } else {
            new AdmobInterstitialAds(activity, activity, "full_add_time_reward", false, new AdmobInterstitialAds.InterstitialAdListener() {
                @Override
                public void onInterstitialAdLoaded(boolean success, InterstitialAd interstitialAd) {
                    boostTimeDialog.dismiss();
                    if (success){
                        // The extension is granted later, in onInterstitialAdShowDone, without the
                        // listener.setTimer call the rewarded path makes.
                        interstitialAd.show(activity);
                    } else {
                        Toast.makeText(activity, "Sorry, Can`t increase connection time", Toast.LENGTH_LONG).show();
                        // On a failed load the limit is left as it was and IS_ADS_LOADED is
                        // cleared.
                        ServersUtils.IS_ADS_LOADED = false;
                        AppConfigs.logAdsEvent("REWARDED_TIME_FULL", "REWARDED_TIME_FULL_FAILED");
                    }
                }

                @Override
                public void onInterstitialAdShowDone() {
                    Toast.makeText(activity, "Connection time increased.", Toast.LENGTH_LONG).show();
                    V2rayCoreManager.CONNECTION_LIMITATION_TIME = ServersUtils.SUPER_CONNECTION_TIME_LIMIT;
                    ServersUtils.IS_ADS_LOADED = true;
                    AppConfigs.logAdsEvent("REWARDED_TIME_FULL", "REWARDED_TIME_FULL_EARNED");
                }
            });
        }

        // The sheet closes right after the request starts; the indicator stays up until a load
        // callback dismisses it.
        alertDialog.dismiss();
        boostTimeDialog.show();

    }
}
