/*
 * Drives the connection flow on the home screen end to end under Robolectric, with a local
 * ServerSocket on port 10891 or 10892 as the reachable endpoint. It checks the outcome through
 * V2rayController, the connection button's drawable, HomeFragment's static states, the
 * notification and the dialogs. The tests cover the duration and countdown, cancelling while
 * connecting, the time limit and raising it through the time dialog's ad, moving on from an
 * unreachable server, a config the core rejects, and the notification's disconnect action. Each
 * test starts from AppHarness's fresh stub data and server.
 */
package com.lanlatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatia.app.ads.admob.AdmobWrapper;
import com.lanlatia.app.fragments.HomeFragment;
import com.lanlatia.app.utils.ServersUtils;
import com.lanlatia.lib.v2ray.V2rayController;
import com.lanlatia.lib.v2ray.core.V2rayCoreManager;
import com.lanlatia.lib.v2ray.utils.AppConfigs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest extends AppHarness {

    private static String text(View home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Identifies the button's state by the drawable resource it was created from, such as
     * btn_connected or btn_disconnect.
     */
    private static int button(View home) {
        return shadowOf(((ImageView) home.findViewById(R.id.fh_iv_connection)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Both the core state and the button are checked, so a wait on this ends only once the UI has
     * caught up with the core.
     */
    private static boolean disconnected(View home) {
        return V2rayController.getConnectionState() == AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED && button(home) == R.drawable.btn_disconnect;
    }

    @Test
    public void connectsAndCountsTheDurationAndTheTimeLeft() throws Exception {
        // The socket is bound for the whole test and closes with the try block.
        try (ServerSocket vpn = listen(10891)) {
            View home = home(launch(Intent.ACTION_MAIN));
            connect(home);
            // The duration reaches 00:00:03 after three one-second ticks of the core's timer.
            assertTrue(runUntil(() -> text(home, R.id.fh_tv_connection_duration).equals("00:00:03")));
            assertEquals(R.drawable.btn_connected, button(home));
            assertEquals(View.VISIBLE, home.findViewById(R.id.timer_layout).getVisibility());
            // One hour allowed, three seconds gone, and the countdown ends a second early.
            assertEquals("00:59:56", text(home, R.id.tv_connect_time_hour) + ":" + text(home, R.id.tv_connect_time_min) + ":" + text(home, R.id.tv_connect_time_sec));
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = shadowOf(nm).getAllNotifications().get(0);
            // The notification text is the server remark followed by the duration, so the selected
            // server's remark comes first.
            assertTrue(shadowOf(notification).getContentText().toString().startsWith("Germany"));
            // The time dialog shows once connected.
            assertTrue(dialog().findViewById(R.id.dct_btn_click) != null);
        }
    }

    @Test
    public void cancelWhileConnectingAndDisconnectThroughTheDialog() throws Exception {
        try (ServerSocket vpn = listen(10891)) {
            View home = home(launch(Intent.ACTION_MAIN));
            click(home, R.id.fh_iv_connection);
            // This wait is not asserted; the next tap starts connecting.
            runUntil(() -> AdmobWrapper.interstitialAdBFC == null);
            // The tap on a connecting tunnel asks first.
            home.findViewById(R.id.fh_iv_connection).performClick();
            // performClick without idling leaves the state at CONNECTING, so the next tap lands on
            // a connecting tunnel.
            assertEquals(HomeFragment.VPN_CONNECTING, HomeFragment.VPN_CONNECTION_STATE);
            home.findViewById(R.id.fh_iv_connection).performClick();
            click(dialog(), R.id.dyn_btn_yes);
            assertTrue(runUntil(() -> disconnected(home)));

            // A single tap is enough this time, unlike the two taps in connect.
            home.findViewById(R.id.fh_iv_connection).performClick();
            assertTrue(runUntil(() -> HomeFragment.LAST_VPN_CONNECTION_STATE == HomeFragment.VPN_CONNECTED));
            // Disconnect: the before-disconnect ad, then the dialog with the loaded native ad.
            click(home, R.id.fh_iv_connection);
            assertTrue(runUntil(() -> dialog().findViewById(R.id.dyn_btn_yes) != null));
            // The stub's native ad text shows that the loaded ad was placed in the dialog's
            // holder.
            assertEquals(View.VISIBLE, dialog().findViewById(R.id.dyn_native_ads_holder).getVisibility());
            assertTrue(texts(dialog()).contains("test-disconnect_dialog_native_ads"));
            click(dialog(), R.id.dyn_btn_yes);
            assertTrue(runUntil(() -> disconnected(home)));
        }
    }

    @Test
    public void aConnectionCancelledWhileItIsTestedConnectsAgain() throws Exception {
        try (ServerSocket vpn = new ServerSocket()) {
            // With a backlog of 1 and no accept, the queue fills quickly. The loop adds sockets
            // until a connect times out after 200 ms or eight are queued.
            vpn.bind(new InetSocketAddress("127.0.0.1", 10891), 1);
            // With its accept queue full, the server keeps the delay test waiting for its timeout.
            List<Socket> queued = new ArrayList<>();
            try {
                while (queued.size() < 8) {
                    queued.add(new Socket());
                    queued.get(queued.size() - 1).connect(vpn.getLocalSocketAddress(), 200);
                }
            } catch (SocketTimeoutException full) {
            }
            View home = home(launch(Intent.ACTION_MAIN));
            click(home, R.id.fh_iv_connection);
            runUntil(() -> AdmobWrapper.interstitialAdBFC == null);
            click(home, R.id.fh_iv_connection);
            assertTrue(runUntil(() -> V2rayController.getConnectionState() == AppConfigs.V2RAY_STATES.V2RAY_CONNECTED));
            // Once the connected broadcast is handled, the delay test is under way: cancel only then.
            assertTrue(runUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream).anyMatch(f -> f.getMethodName().equals("measureDelay"))));
            click(home, R.id.fh_iv_connection);
            click(dialog(), R.id.dyn_btn_yes);
            assertTrue(runUntil(() -> disconnected(home)));
            // The delay test times out after the cancel; the next connection skips it for its ads.
            long timedOut = System.currentTimeMillis() + 4000;
            // Waits four seconds of wall time while still running the looper, which fits within
            // runUntil's rounds; the result is not needed.
            runUntil(() -> System.currentTimeMillis() > timedOut);
            click(home, R.id.fh_iv_connection);
            assertTrue(runUntil(() -> HomeFragment.LAST_VPN_CONNECTION_STATE == HomeFragment.VPN_CONNECTED));
            // Closing the queued sockets frees the backlog they were holding.
            for (Socket socket : queued) socket.close();
        }
    }

    @Test
    public void theTimeLimitStopsTheTunnelAndTheTimeDialogsAdRaisesIt() throws Exception {
        try (ServerSocket vpn = listen(10891)) {
            View home = home(launch(Intent.ACTION_MAIN));
            connect(home);
            // Tapping the time dialog's button leads to the limit reaching 7200 seconds, two
            // hours, which is what the test waits for.
            click(dialog(), R.id.dct_btn_click);
            assertTrue(runUntil(() -> V2rayCoreManager.CONNECTION_LIMITATION_TIME == 7200));
            assertTrue(ServersUtils.IS_ADS_LOADED);

            // With the limit below the seconds already counted, the next tick's seconds >= limit
            // check stops the tunnel.
            V2rayCoreManager.CONNECTION_LIMITATION_TIME = 5;
            assertTrue(runUntil(() -> disconnected(home)));
        }
    }

    @Test
    public void whenNoRewardedAdLoadsTheTimeDialogFallsBackToTheInterstitial() throws Exception {
        try (ServerSocket vpn = listen(10891)) {
            View home = home(launch(Intent.ACTION_MAIN));
            connect(home);
            // An empty unit id for boost_speed_ads is set in the loaded app data after launch, so
            // the rewarded ad cannot load; the limit must still reach 7200.
            com.lanlatia.app.utils.AppConfigs.APP_DATA.getJSONObject("ad_services_details").getJSONObject("boost_speed_ads").put("unit_id", "");
            click(dialog(), R.id.dct_btn_click);
            assertTrue(runUntil(() -> V2rayCoreManager.CONNECTION_LIMITATION_TIME == 7200));
        }
    }

    @Test
    public void anUnreachableServerIsSwitchedForTheNext() throws Exception {
        // Only 10892 listens here, unlike the tests that bind 10891, and the app is expected to
        // end up connected on the next server, Netherlands.
        try (ServerSocket vpn = listen(10892)) {
            View home = home(launch(Intent.ACTION_MAIN));
            connect(home);
            // The wait's result is ignored, so the two asserts below report which part failed.
            runUntil(() -> text(home, R.id.fh_tv_server_name).equals("Netherlands") && V2rayController.getConnectionState() == AppConfigs.V2RAY_STATES.V2RAY_CONNECTED);
            assertEquals("Netherlands", text(home, R.id.fh_tv_server_name));
            assertEquals(AppConfigs.V2RAY_STATES.V2RAY_CONNECTED, V2rayController.getConnectionState());
        }
    }

    @Test
    public void aConfigTheCoreCannotReadLeavesItDisconnected() throws Exception {
        JSONObject data = new JSONObject(Files.readString(AppHarness.data.resolve("app_data.json")));
        // The first server's config is replaced with a value the core cannot read; the edit goes
        // to the per-test copy before launch, so the app loads it.
        data.getJSONObject("servers_details").getJSONArray("servers").getJSONObject(0).put("vpn_server_config", "bm8gY29uZmln");
        Files.writeString(AppHarness.data.resolve("app_data.json"), data.toString());
        View home = home(launch(Intent.ACTION_MAIN));
        click(home, R.id.fh_iv_connection);
        runUntil(() -> AdmobWrapper.interstitialAdBFC == null);
        click(home, R.id.fh_iv_connection);
        // startCore's failure path sets DISCONNECTED and broadcasts it, and the button must then
        // show the disconnected drawable.
        assertTrue(runUntil(() -> disconnected(home)));
    }

    @Test
    public void theNotificationsDisconnectReopensTheAppFromItsSavedData() throws Exception {
        try (ServerSocket vpn = listen(10891)) {
            MainActivity activity = launch(Intent.ACTION_MAIN);
            connect(home(activity));
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // Sends the PendingIntent of the Disconnect action, which disconnectReceiver handles.
            shadowOf(nm).getAllNotifications().get(0).actions[0].actionIntent.send();
            runUntil(() -> V2rayController.getConnectionState() == AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED);
            // The receiver stopped the core, which cancelled the notification, and then started
            // the launch intent marked FROM_DISCONNECT_BTN.
            Intent reopen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("FROM_DISCONNECT_BTN", reopen.getAction());
            assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

            // The saved data serves without the API server.
            server.stop();
            // Building an activity from the captured intent replays the reopen path while the stub
            // server is down.
            View home = home(Robolectric.buildActivity(MainActivity.class, reopen).setup().get());
            assertEquals("Germany", text(home, R.id.fh_tv_server_name));
        }
    }
}
