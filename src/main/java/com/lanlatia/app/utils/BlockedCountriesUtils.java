/*
 * Decides whether the user's country is in a server-supplied block list and reports the answer
 * asynchronously.
 */
package com.lanlatia.app.utils;

import android.app.Activity;

import com.lanlatia.app.api.network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockedCountriesUtils {

    /**
     * Looks the user's country up; a listed country shows a non-cancelable error and answers
     * true. A failed look-up counts as not blocked.
     */
    public BlockedCountriesUtils(Activity activity, JSONObject details, BlockedCountriesListener listener) throws JSONException {
        // Read before the look-up starts, so a missing countries array throws from the constructor
        // and the listener is never called.
        JSONArray countries = details.getJSONArray("countries");
        NetworkUtils.setUserCountry(activity, isFound -> {
            boolean isBlocked = false;
            if (isFound) {
                for (int i = 0; i < countries.length(); i++) {
                    // Exact, case-sensitive match against the value the look-up stored in
                    // USER_COUNTRY.
                    if (countries.optString(i).equals(AppConfigs.USER_COUNTRY)) {
                        isBlocked = true;
                        break;
                    }
                }
            }
            if (isBlocked) {
                // The error is shown before the listener hears true.
                NetworkUtils.showNetworkError(activity, "Country not supported", "This application is not available in your country.", AppConfigs.USER_COUNTRY, false, null);
            }
            listener.OnBlockedCountriesResult(isBlocked);
        });
    }

    public interface BlockedCountriesListener {
        void OnBlockedCountriesResult(boolean isBlocked);
    }
}
