package com.lanlatia.app.ads;

import android.app.Activity;

import org.json.JSONObject;

public class AdsServicesWrapper {

    /**
     * One object per placement name, each {"unit_id": "..."}; kept static for getToken.
     */
    private static JSONObject AD_SERVICES_DETAILS;

    public AdsServicesWrapper(Activity activity, JSONObject ad_services_details) {
        // The last wrapper built replaces the details every getToken call reads; the activity is
        // not stored.
        AD_SERVICES_DETAILS = ad_services_details;
    }

    /**
     * Returns the placement's object, or null when it is absent or its unit_id is empty. The flag
     * is passed by every caller but has no effect here.
     */
    public static JSONObject getToken(String placement, boolean flag) {
        // Before any wrapper is built, every placement answers null.
        if (AD_SERVICES_DETAILS == null) return null;
        JSONObject token = AD_SERVICES_DETAILS.optJSONObject(placement);
        if (token == null || token.optString("unit_id").isEmpty()) return null;
        return token;
    }
}
