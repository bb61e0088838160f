/*
 * Runs one tunnel at a time through a static V2rayCore and tracks it in shared static state: the
 * connection state, the context and handler captured by startCore, and a seconds counter.
 * startCore starts the core, registers the disconnect receiver, creates the notification channel
 * and posts a one-second tick on the main looper. Each tick counts a second and stops the tunnel
 * once the limit is reached; otherwise it broadcasts the connection info and refreshes the
 * notification. stopCore undoes these steps and returns early when the state is already
 * disconnected.
 */
package com.lanlatia.lib.v2ray.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lanlatia.lib.v2ray.utils.AppConfigs;

import java.util.ArrayList;
import java.util.Locale;

import libv2ray.V2rayCore;

public class V2rayCoreManager {

    // Seconds a connection may last; the app sets it before and during a connection.
    public static int CONNECTION_LIMITATION_TIME = 3600;

    /**
     * The disconnect action is a package-scoped broadcast handled by disconnectReceiver. The
     * shared NOTIFICATION_ID lets stopCore cancel the same notification that showNotification
     * posts.
     */
    private static final String CHANNEL_ID = "bau_v2ray_channel";
    private static final String DISCONNECT_ACTION = "bau_DISCONNECT";
    private static final int NOTIFICATION_ID = 1;

    public static int iconRes;
    public static String appName;
    public static AppConfigs.V2RAY_STATES state = AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED;

    private static final V2rayCore core = new V2rayCore();
    private static Handler handler;
    private static Context context;
    private static String serverRemark;
    /**
     * Reset to 0 on each start, and shown by sendConnectionInfo as HH:MM:SS.
     */
    private static int seconds;

    // Counts elapsed seconds by ticks of the main looper.
    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            // With the default 3600, the tick that brings seconds to 3600 stops the tunnel instead
            // of broadcasting. The last connected broadcast therefore reads 00:59:59, and the
            // stop's own broadcast reports 01:00:00 as disconnected. If the limit is lowered below
            // the elapsed seconds, the tunnel stops on the next tick, because the check is >=.
            if (seconds >= CONNECTION_LIMITATION_TIME) {
                stopCore();
                return;
            }
            sendConnectionInfo();
            // The tick reposts itself; stopCore's removeCallbacks ends the chain, and the early
            // return above keeps a limit stop from reposting.
            handler.postDelayed(this, 1000);
        }
    };

    // The notification's Disconnect action lands here while the tunnel runs.
    private static final BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            stopCore();
            // Brings up the app's launch activity with a marker action the app can check. NEW_TASK
            // is needed because a receiver's context is not an activity.
            Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            launch.setAction("FROM_DISCONNECT_BTN");
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(launch);
        }
    };

    public static void startCore(Context ctx, String remark, String config, ArrayList<String> blockedApps) {
        context = ctx;
        handler = new Handler(Looper.getMainLooper());
        serverRemark = remark;
        seconds = 0;
        // CONNECTING is set before core.start. If the start fails, the state reverts to
        // DISCONNECTED and that is broadcast, with no receiver registered and no tick posted, so a
        // later stopCore returns early with nothing to undo.
        state = AppConfigs.V2RAY_STATES.V2RAY_CONNECTING;
        try {
            core.start(config, blockedApps);
        } catch (Exception e) {
            Log.e("V2rayCoreManager", "core start failed: " + e);
            state = AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED;
            sendConnectionInfo();
            return;
        }
        state = AppConfigs.V2RAY_STATES.V2RAY_CONNECTED;
        // Registered only after a successful start and unregistered in stopCore; the two must stay
        // paired, because unregistering a receiver that is not registered throws.
        ContextCompat.registerReceiver(context, disconnectReceiver, new IntentFilter(DISCONNECT_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Notification channels exist only from Android O onward; below that, NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_LOW));
        }
        sendConnectionInfo();
        // The first tick runs one second after the connected broadcast.
        handler.postDelayed(tick, 1000);
    }

    public static void stopCore() {
        if (state == AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED) {
            return;
        }
        // The tick is removed before the state changes, so no more per-second broadcasts follow
        // the final disconnected one.
        handler.removeCallbacks(tick);
        core.stop();
        state = AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED;
        context.unregisterReceiver(disconnectReceiver);
        context.getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
        sendConnectionInfo();
    }

    public static long measureDelay() {
        return core.measureDelay();
    }

    // Broadcasts the state, the elapsed time and the traffic; refreshes the notification while running.
    private static void sendConnectionInfo() {
        // For example, 3725 seconds gives h 1, m 2, s 5 and the duration 01:02:05. Hours are not
        // capped, so 100 hours prints as 100.
        int h = seconds / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
        String duration = String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        // setPackage limits the broadcast to receivers in this app.
        Intent info = new Intent("bau_CONNECTION_INFO").setPackage(context.getPackageName());
        info.putExtra("STATE", state);
        info.putExtra("DURATION", duration);
        info.putExtra("HOURS", h);
        info.putExtra("MINUTES", m);
        info.putExtra("SECONDS", s);
        info.putExtra("UPLOAD_SPEED", formatSpeed(core.queryUploadBytes()));
        info.putExtra("DOWNLOAD_SPEED", formatSpeed(core.queryDownloadBytes()));
        context.sendBroadcast(info);
        // The final disconnected broadcast skips the notification, so showNotification does not
        // repost what stopCore just cancelled.
        if (state != AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED) {
            showNotification(duration);
        }
    }

    private static void showNotification(String duration) {
        // Request code 0 with the same intent reuses one PendingIntent on every refresh. Newer
        // platform versions require a mutability flag to be given.
        PendingIntent disconnect = PendingIntent.getBroadcast(context, 0,
                new Intent(DISCONNECT_ACTION).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconRes)
                .setContentTitle(appName)
                .setContentText(serverRemark + "  " + duration)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .addAction(0, "Disconnect", disconnect);
        // Notifying with the same id replaces the notification each second, and setOnlyAlertOnce
        // keeps these refreshes from alerting again.
        context.getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Divides by 1024 and keeps one decimal in the US locale: 1536 gives 1.5 KB/s and 0 gives 0.0
     * KB/s.
     */
    private static String formatSpeed(long bytesPerSecond) {
        return String.format(Locale.US, "%.1f KB/s", bytesPerSecond / 1024.0);
    }
}
