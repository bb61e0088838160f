/*
 * Sets up process-wide static state when the app starts: the application context, a BauUtils
 * instance, the Firebase Analytics instance, the preferences context, and the V2Ray controller
 * with an icon and display name. Other classes read these static fields, which are filled before
 * any activity is created.
 */
package com.lanlatia.app;

import android.app.Application;
import android.content.Context;

import com.lanlatia.app.utils.BauUtils;
import com.lanlatia.app.utils.PreferencesUtils;
import com.lanlatia.lib.v2ray.V2rayController;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MainApplication extends Application {
    public static Context appContext;
    public static FirebaseAnalytics mFirebaseAnalytics;
    public static BauUtils jniUtils;

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;
        jniUtils = new BauUtils();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainApplication.this);
        PreferencesUtils.setPreferenceContext(MainApplication.this);
        V2rayController.init(MainApplication.this, R.drawable.ic_icon, "Bau VPN");
    }
}
