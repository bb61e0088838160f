package com.lanlatia.app.utils;

import android.os.Bundle;

import com.lanlatia.app.MainApplication;

import org.json.JSONObject;

public final class AppConfigs {

    // The "result" object of the last app_data response.
    public static JSONObject APP_DATA;
    // Milliseconds the splash waits before the home screen.
    public static long APPLICATION_LOAD_TIME = 0;
    // Seconds a saved app_data stays usable.
    public static long SAVE_DATA_LIFE_TIME = 24 * 60 * 60;
    /**
     * Both start empty; USER_COUNTRY is compared only after NetworkUtils reports it found.
     */
    public static String USER_IP = "", USER_COUNTRY = "";

    public static void logClickEvent(String event) {
        // MainApplication must set mFirebaseAnalytics before any log call.
        MainApplication.mFirebaseAnalytics.logEvent(event, new Bundle());
    }

    public static void logAdsEvent(String type, String event) {
        Bundle bundle = new Bundle();
        bundle.putString("event", event);
        // The type becomes the event name and the outcome goes in the event parameter.
        MainApplication.mFirebaseAnalytics.logEvent(type, bundle);
    }

    public static void logConnectionEvent(String event, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        MainApplication.mFirebaseAnalytics.logEvent(event, bundle);
    }
}
