/*
 * Loads a native ad for a named placement, reports it through NativeAdsListener, and binds a
 * loaded ad into a FrameLayout. The constructor gets the unit id from AdsServicesWrapper.getToken.
 * Without an id it posts a failure to the main looper. Otherwise it builds an AdLoader: its
 * native-ad callback stores the ad in this instance, and its failure callback logs LOAD_FAILED
 * under the placement name. The populate methods inflate container_admob_native_ads and fill it.
 * The destroy methods release the stored ad, and one of them also empties a holder view.
 */
package com.lanlatia.app.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanlatia.app.R;
import com.lanlatia.app.ads.AdsServicesWrapper;
import com.lanlatia.app.utils.AppConfigs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.json.JSONObject;

public class AdmobNativeAds {

    public interface NativeAdsListener {
        void onNativeAdLoaded(boolean isLoaded, NativeAd nativeAd);
    }

    /**
     * Kept only for the instance overload of populateUnifiedNativeAdView, which forwards it to the
     * static one.
     */
    private final Activity activity;
    /**
     * Set only by a successful load; destroy reads it, so a failed or skipped load leaves it null.
     */
    private NativeAd nativeAd;

    /**
     * The result always reaches the listener after this constructor has returned (HomeFragment's
     * callback reads the field it stores the new object in).
     */
    public AdmobNativeAds(Activity activity, Context context, String placement, boolean flag, NativeAdsListener listener) {
        this.activity = activity;
        JSONObject token = AdsServicesWrapper.getToken(placement, flag);
        if (token == null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onNativeAdLoaded(false, null));
            return;
        }
        new AdLoader.Builder(context, token.optString("unit_id"))
                .forNativeAd(ad -> {
                    // Stored before the listener runs, so a destroy call made from inside the
                    // callback already sees the ad.
                    nativeAd = ad;
                    listener.onNativeAdLoaded(true, ad);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        AppConfigs.logAdsEvent(placement, "LOAD_FAILED");
                        listener.onNativeAdLoaded(false, null);
                    }
                })
                .build().loadAd(new AdRequest.Builder().build());
    }

    public void populateUnifiedNativeAdView(NativeAd nativeAd, FrameLayout holder) {
        populateUnifiedNativeAdView(activity, nativeAd, holder);
    }

    /**
     * Binds the ad into a new container_admob_native_ads view and puts it alone into the holder.
     */
    public static void populateUnifiedNativeAdView(Activity activity, NativeAd nativeAd, FrameLayout holder) {
        NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.container_admob_native_ads, null);
        ((TextView) adView.findViewById(R.id.ad_headline)).setText(nativeAd.getHeadline());
        ((TextView) adView.findViewById(R.id.ad_body)).setText(nativeAd.getBody());
        ((Button) adView.findViewById(R.id.ad_call_to_action)).setText(nativeAd.getCallToAction());
        // Associates the ad with this view only after its headline, body and button text are in
        // place.
        adView.setNativeAd(nativeAd);

        holder.removeAllViews();
        holder.addView(adView);
        holder.setVisibility(View.VISIBLE);
    }

    public void destroy() {
        // Nothing is held until a load succeeds.
        if (nativeAd != null) nativeAd.destroy();
    }

    public void destroy(View holder) {
        // The holder is cast to ViewGroup, so it must be one; the FrameLayout passed to
        // populateUnifiedNativeAdView qualifies.
        destroy();
        ((ViewGroup) holder).removeAllViews();
    }
}
