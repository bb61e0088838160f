/*
 * Copies the server's blocked package names from a JSON array into a static list.
 */
package com.lanlatia.app.utils;

import android.app.Activity;

import org.json.JSONArray;

import java.util.ArrayList;

public class BlockedAppsUtils {

    // Package names the server keeps out of the tunnel.
    public static ArrayList<String> REMOTE_BLOCKED_APPS = new ArrayList<>();

    public BlockedAppsUtils(Activity activity, JSONArray blockedApps) {
        ArrayList<String> apps = new ArrayList<>();
        for (int i = 0; i < blockedApps.length(); i++) {
            apps.add(blockedApps.optString(i));
        }
        // Replaced as a whole, so earlier entries never linger; non-string items are kept as their
        // string form.
        REMOTE_BLOCKED_APPS = apps;
    }
}
