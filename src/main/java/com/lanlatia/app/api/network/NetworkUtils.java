/*
 * Network helpers: a blocking error dialog with Retry and Exit, a toast, a connectivity check, and
 * a lookup that fills AppConfigs.USER_IP and AppConfigs.USER_COUNTRY from a geolocation JSON
 * reply.
 */
package com.lanlatia.app.api.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.lanlatia.app.utils.AppConfigs;

public final class NetworkUtils {

    /**
     * Exit finishes the activity, a Cancel button exists only when cancelable is true, and a null
     * retryButtonAction makes Retry just close the dialog.
     */
    public static void showNetworkError(Activity activity, String error_title, String error_msg, String technical_msg, boolean cancelable, Runnable retryButtonAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(error_title);
        builder.setMessage(error_msg);
        builder.setCancelable(cancelable);
        builder.setPositiveButton("Retry", (dialogInterface, i) -> {
            if (retryButtonAction != null) retryButtonAction.run();
        });
        builder.setNegativeButton("Exit", (dialogInterface, i) -> {
            dialogInterface.dismiss();
            activity.finish();
        });
        if (cancelable) {
            builder.setNeutralButton("Cancel", (dialogInterface, i) -> dialogInterface.dismiss());
        }
        builder.create().show();
    }

    public static void showToastError(Activity activity, String error_title, String error_msg) {
        // Only error_title is displayed, as a long toast.
        Toast.makeText(activity, error_title, Toast.LENGTH_LONG).show();
    }

    public static boolean isNetworkConnected(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // True when an active network is connected or connecting; no active network gives false.
        return !(ni == null || !ni.isConnectedOrConnecting());
    }

    public static void setUserCountry(Activity activity, GETUserCountryListener listener) {
        // The "bau.geo.url" system property, when set, replaces the built-in lookup address.
        HttpRequestWrapper.GETRequest(activity, System.getProperty("bau.geo.url", "http://ip-api.com/json") , httpResponseWrapper -> {
            if (httpResponseWrapper.isAPIResponseSuccess()){
                try {
                    // "query" is read into USER_IP before "countryCode", so if only the latter is
                    // missing USER_IP keeps the new value while the catch resets USER_COUNTRY to
                    // "".
                    AppConfigs.USER_IP = httpResponseWrapper.getJSONResponse().getString("query");
                    AppConfigs.USER_COUNTRY = httpResponseWrapper.getJSONResponse().getString("countryCode");
                    listener.OnUserCountryResult(true);
                } catch (Exception e){
                    AppConfigs.USER_COUNTRY = "";
                    listener.OnUserCountryResult(false);
                }
            } else {
                listener.OnUserCountryResult(false);
            }
        });
    }

    public interface GETUserCountryListener {
        public void OnUserCountryResult(boolean isFound);
    }

}
