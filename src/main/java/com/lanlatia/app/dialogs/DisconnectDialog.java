/*
 * Cancelable confirmation before disconnecting, shown on construction, that can display a
 * preloaded native ad. Confirming resets the connection limit to
 * ServersUtils.NORMAL_CONNECTION_TIME_LIMIT, dropping any ad-earned extension, then runs the given
 * action.
 */
package com.lanlatia.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanlatia.app.R;
import com.lanlatia.app.ads.admob.AdmobNativeAds;
import com.lanlatia.app.utils.ServersUtils;
import com.lanlatia.lib.v2ray.core.V2rayCoreManager;
import com.google.android.gms.ads.nativead.NativeAd;

public class DisconnectDialog {

    /**
     * Shared by all instances: a confirmed disconnect destroys it and sets it back to null, while
     * No leaves it for the next dialog.
     */
    public static NativeAd disconnectNativeAds = null;
    private AlertDialog alertDialog;

    private FrameLayout nativeAdView = null;

    public DisconnectDialog(Activity activity , Runnable buttonAction) {
        initDisconnectDialog(activity , buttonAction);
    }

    private void initDisconnectDialog(Activity activity, Runnable buttonAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogContent = activity.getLayoutInflater().inflate(R.layout.dialog_yes_or_no , null);

        TextView description = dialogContent.findViewById(R.id.dyn_tv_description);

        Button yes_btn = dialogContent.findViewById(R.id.dyn_btn_yes);
        Button no_btn = dialogContent.findViewById(R.id.dyn_btn_no);

        nativeAdView = dialogContent.findViewById(R.id.dyn_native_ads_holder);
        // Without an ad the holder is emptied and hidden, so no empty ad slot is shown.
        if (disconnectNativeAds!=null)
            AdmobNativeAds.populateUnifiedNativeAdView(activity, disconnectNativeAds , nativeAdView);
        else {
            nativeAdView.removeAllViews();
            nativeAdView.setVisibility(View.GONE);
        }

        description.setText("Are you sure to disconnect?");

        no_btn.setText("No, Cancel");
        yes_btn.setText("Yes, disconnect");

        no_btn.setOnClickListener(view -> {
            alertDialog.dismiss();
        });

        yes_btn.setOnClickListener(view -> {
            // Clears any extension earned through ConnectionTimeDialog before the action runs.
            V2rayCoreManager.CONNECTION_LIMITATION_TIME = ServersUtils.NORMAL_CONNECTION_TIME_LIMIT;

            if (disconnectNativeAds!=null) {
                // The views are removed before destroy so the holder no longer shows the destroyed
                // ad.
                if (nativeAdView!=null) nativeAdView.removeAllViews();
                disconnectNativeAds.destroy();
                disconnectNativeAds = null;
            }

            buttonAction.run();
            alertDialog.dismiss();
        });

        builder.setView(dialogContent);
        builder.setCancelable(true);

        alertDialog = builder.create();
        alertDialog.show();
    }

}
