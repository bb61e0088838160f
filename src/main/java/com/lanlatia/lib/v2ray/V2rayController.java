package com.lanlatia.lib.v2ray;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanlatia.lib.v2ray.core.V2rayCoreManager;
import com.lanlatia.lib.v2ray.utils.AppConfigs;

import java.util.ArrayList;

public class V2rayController {

    public interface LatencyDelayListener {
        void OnResultDelay(String delay);
    }

    // Icon and name shown in the connection notification.
    public static void init(Context context, int iconRes, String appName) {
        V2rayCoreManager.iconRes = iconRes;
        V2rayCoreManager.appName = appName;
    }

    public static AppConfigs.V2RAY_STATES getConnectionState() {
        return V2rayCoreManager.state;
    }

    public static void StartV2ray(Context context, String remark, String config, ArrayList<String> blockedApps) {
        // A failed start does not throw here. The state ends V2RAY_DISCONNECTED and a broadcast
        // reports it.
        V2rayCoreManager.startCore(context, remark, config, blockedApps);
    }

    // Does nothing when the tunnel is already stopped.
    public static void StopV2ray(Context context) {
        V2rayCoreManager.stopCore();
    }

    // Measures on a worker thread; the listener gets the ms (or "-1") on the main thread.
    public static void getConnectedV2rayServerDelay(Context context, LatencyDelayListener listener) {
        // The measurement waits on the server, up to the core's timeout, so it runs off the main
        // thread. Posting back lets the listener touch views.
        new Thread(() -> {
            String delay = String.valueOf(V2rayCoreManager.measureDelay());
            new Handler(Looper.getMainLooper()).post(() -> listener.OnResultDelay(delay));
        }).start();
    }
}
