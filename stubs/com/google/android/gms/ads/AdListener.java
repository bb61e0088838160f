// Stand-in for the Google Mobile Ads SDK, which the Maven registry does not serve.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
