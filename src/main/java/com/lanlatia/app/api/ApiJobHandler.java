/*
 * Loads the app's remote configuration, either by a POST through ApiMethods or from the copy
 * cached in preferences, then applies it. parse_app_data stores the "result" object in the shared
 * AppConfigs.APP_DATA and builds the ad, update, blocked-app, server, dialog and blocked-country
 * helpers from its sections. The response is cached, AdMob initialized and the listener notified
 * only after the country check reports not blocked. Each failure ends in a non-cancelable error
 * dialog whose Retry calls getAppData again, and initialize must run first because ApiMethods
 * copies the device info it captures.
 */
package com.lanlatia.app.api;

import android.app.Activity;
import android.content.Context;

import com.lanlatia.app.ads.AdsServicesWrapper;
import com.lanlatia.app.ads.admob.AdmobWrapper;
import com.lanlatia.app.ads.custom.CustomDialog;
import com.lanlatia.app.api.network.NetworkUtils;
import com.lanlatia.app.dialogs.UpdateDialog;
import com.lanlatia.app.utils.AppConfigs;
import com.lanlatia.app.utils.BlockedAppsUtils;
import com.lanlatia.app.utils.BlockedCountriesUtils;
import com.lanlatia.app.utils.PreferencesUtils;
import com.lanlatia.app.utils.ServersUtils;

import org.json.JSONObject;

public final class ApiJobHandler {

    public static void initialize(Activity activity) {
        ApiMethods.initialize(activity);
    }

    /**
     * With no connection the error dialog appears at once, and each Retry re-enters this method,
     * so the user loops until a load succeeds or they pick Exit.
     */
    public static void getAppData(Activity activity , Context c , APIJobListener listener) {
        if (NetworkUtils.isNetworkConnected(activity)) {
            ApiMethods.getAppData(activity, httpResponseWrapper -> {
                // This flag only means the body parsed as a JSON object; the "status" field is
                // judged inside parse_app_data.
                if (httpResponseWrapper.isAPIResponseSuccess()){
                    try {
                        // The exception parse_app_data throws for an unknown status or a missing
                        // key also lands in the catch below.
                        parse_app_data(activity, c, httpResponseWrapper.getJSONResponse() , listener);
                    } catch (Exception e) {
                        setEvent(activity , "Network_Exception" , e.toString());
                        NetworkUtils.showNetworkError(activity, "Invalid Server Response", "Application can`t validate server responses, retry later.", e.toString(), false, () -> getAppData(activity, c , listener));
                    }
                } else {
                    if (activity!=null && !activity.isFinishing()){
                        NetworkUtils.showNetworkError(activity, "Server Error", "Application can`t connect to server, please retry.", httpResponseWrapper.getHTTPResponse(), false, () -> getAppData(activity, c , listener));
                        setEvent(activity , "Network_Exception" , httpResponseWrapper.getHTTPResponse());
                    }
                }
            });
        } else {
            NetworkUtils.showNetworkError(activity, "Network Error", "No internet connection , please check your connection and retry.", "NETWORK_ERROR", false, () -> getAppData(activity, c , listener));
        }
    }

    public static void getAppDataFromSave(Activity activity, Context c , APIJobListener listener){
        try {
            // The default "{}" has no "status" key, so with nothing cached getString throws and
            // the catch offers a network retry instead.
            parse_app_data(activity, c, new JSONObject(PreferencesUtils.getStringSinglePrefs("app_data" , "{}")) , listener);
        } catch (Exception e) {
            NetworkUtils.showNetworkError(activity, "Invalid Server Response", "Application can`t validate server responses, retry later.", e.toString(), false, () -> getAppData(activity, c , listener));
        }
    }

    private static void parse_app_data(Activity activity , Context c ,  JSONObject app_data, APIJobListener listener) throws Exception {
        if (app_data.getString("status").equals("success")) {

            // A missing "result", "app_load_timeout" or section key makes the getters below throw
            // JSONException, which the callers turn into the "Invalid Server Response" dialog.
            AppConfigs.APP_DATA = app_data.getJSONObject("result");
            AppConfigs.APPLICATION_LOAD_TIME = AppConfigs.APP_DATA.getLong("app_load_timeout");
            new AdsServicesWrapper(activity, AppConfigs.APP_DATA.getJSONObject("ad_services_details"));
            new UpdateDialog(activity, AppConfigs.APP_DATA);
            new BlockedAppsUtils(activity, AppConfigs.APP_DATA.getJSONArray("blocked_apps_details"));

            // equals is called on the constant, so a launch intent without an action takes the
            // else branch instead of throwing.
            if ("FROM_DISCONNECT_BTN".equals(activity.getIntent().getAction()))
                new ServersUtils(false);
            else
                new ServersUtils(true);

            new CustomDialog(activity);

            // The callback decides whether loading continues: on a blocked result nothing is
            // cached and the listener is never called from here.
            new BlockedCountriesUtils(activity, AppConfigs.APP_DATA.getJSONObject("blocked_countries_details"), isBlocked -> {
                if (!isBlocked) {
                    PreferencesUtils.setStringSinglePref("app_data", app_data.toString());
                    // Stored in whole seconds, so 1234567 ms is saved as "1234".
                    PreferencesUtils.setStringSinglePref("app_data_save_time", String.valueOf(System.currentTimeMillis()/1000));
                    // OnJobDone waits for AdMob initialization to report completion, so it runs
                    // only after both the country check and ad setup.
                    AdmobWrapper.initAdmobWrapper(activity, c, () -> {
                        listener.OnJobDone();
                    });
                }
            });

        } else if (app_data.getString("status").equals("device_blocked")){
            // The blocked response is cached too, so a later getAppDataFromSave reaches this same
            // branch without contacting the server.
            PreferencesUtils.setStringSinglePref("app_data" , app_data.toString());
            PreferencesUtils.setStringSinglePref("app_data_save_time", String.valueOf(System.currentTimeMillis()/1000));
            // With a null retry action, Retry only dismisses the dialog and runs nothing.
            NetworkUtils.showNetworkError(activity, "your device is blocked", "Your device has been permanently blocked due to suspicious activity. Contact support for more information.", app_data.getString("message"), false, null);
        } else {
            // Any other status becomes an exception carrying the server's "message", which the
            // caller's catch shows in its error dialog.
            throw new Exception(app_data.getString("message"));
        }
    }

    private static boolean isSaveDataOk(){
        try {
            long save_data_time = Long.parseLong(PreferencesUtils.getStringSinglePrefs("app_data_save_time" , "100000"));
            long now_time = System.currentTimeMillis() / 1000;
            if (now_time - save_data_time < AppConfigs.SAVE_DATA_LIFE_TIME)
                return true;
        } catch (Exception ignored) { }
        return false;
    }

    public static void setConnectionStatus(Activity activity, String status, String status_level, String server_id, String server_ip, String server_location, boolean boosted){}
    public static void setEvent(Activity activity, String event, String event_value){}

}
