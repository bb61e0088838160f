/*
 * Collects device and build details into a string map for requests.
 */
package com.lanlatia.app.utils;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.lanlatia.app.BuildConfig;

import java.util.HashMap;
import java.util.Map;

public class DeviceUtils {

    private final Activity activity;

    public DeviceUtils(Activity activity) {
        this.activity = activity;
    }

    // A new map each call; ApiMethods posts copies of it with its own keys added.
    public Map<String, String> getDeviceInfo() {
        Map<String, String> info = new HashMap<>();
        // ANDROID_ID as the system reports it for this device.
        info.put("device_id", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        info.put("device_model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("app_version", BuildConfig.VERSION_NAME);
        return info;
    }

    /**
     * Returns "true" or "false".
     */
    public static String getValueOfBoolean(boolean value) {
        return String.valueOf(value);
    }
}
