/*
 * Tests navigation from the home screen under Robolectric: picking a server from the searched
 * servers list, picking one while connected, the outgoing intents of the drawer and share buttons,
 * and the order in which back closes the drawer, pops the servers list and asks to exit. It builds
 * on AppHarness for the stub server, the launch and the looper. It checks the chosen server both
 * in the home screen's name and in the saved preference.
 */
package com.lanlatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlatia.app.fragments.HomeFragment;
import com.lanlatia.app.utils.PreferencesUtils;
import com.lanlatia.lib.v2ray.V2rayController;
import com.lanlatia.lib.v2ray.utils.AppConfigs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppHarness {

    /** Opens the servers list from home, searches it and picks the one row left. */
    private static void pickNetherlands(MainActivity activity, View home) {
        click(home, R.id.fh_ll_servers_list);
        assertTrue(runUntil(() -> fragment(activity, "ServersFragment") != null));
        View servers = fragment(activity, "ServersFragment").getView();
        RecyclerView list = servers.findViewById(R.id.server_recycler_view);
        // The stub data lists two servers, and the search should narrow them to one.
        assertEquals(2, list.getAdapter().getItemCount());
        ((EditText) servers.findViewById(R.id.servers_et_search)).setText("nether");
        // Waits for the RecyclerView's laid-out children, not only the adapter count, so the click
        // below lands on the single row shown.
        runUntil(() -> list.getChildCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
    }

    /** The drawer slides in computeScroll, which Robolectric's frames do not draw. */
    private static boolean drawerOpen(boolean open) {
        return runUntil(() -> {
            // Stepping computeScroll in each round moves the slide along with the looper clock
            // until the drawer reaches the wanted state.
            HomeFragment.drawer.computeScroll();
            return HomeFragment.drawer.isDrawerOpen(Gravity.LEFT) == open;
        });
    }

    private static String serverName(View home) {
        return ((TextView) home.findViewById(R.id.fh_tv_server_name)).getText().toString();
    }

    @Test
    public void pickingAServerFromTheSearchedListSelectsItAndGoesBack() {
        MainActivity activity = launch(Intent.ACTION_MAIN);
        View home = home(activity);
        pickNetherlands(activity, home);
        assertTrue(runUntil(() -> fragment(activity, "HomeFragment") != null));
        assertEquals("Netherlands", serverName(home));
        // The pick is saved, so a later load with selectFirst false restores it; "2" is the
        // Netherlands entry's vpn_server_id in the stub data.
        assertEquals("2", PreferencesUtils.getStringSinglePrefs("selected_server_id", ""));
    }

    @Test
    public void pickingWhileConnectedAsksThenStopsTheOldConnection() throws Exception {
        try (ServerSocket vpn = listen(10891)) {
            MainActivity activity = launch(Intent.ACTION_MAIN);
            View home = home(activity);
            connect(home);
            // The list opens after the servers-list ad.
            pickNetherlands(activity, home);
            // Until the change is confirmed, the home screen still shows the connected server.
            assertEquals("Germany", serverName(home));
            click(dialog(), R.id.dyn_btn_yes);
            // Yes stops the old connection, and only then does the home screen show Netherlands as
            // disconnected.
            assertTrue(runUntil(() -> HomeFragment.VPN_CONNECTION_STATE == HomeFragment.VPN_DISCONNECTED));
            assertEquals("Netherlands", serverName(home));
            assertEquals(AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED, V2rayController.getConnectionState());
        }
    }

    @Test
    public void drawerAndShareButtonsOpenTheirLinks() {
        MainActivity activity = launch(Intent.ACTION_MAIN);
        View home = home(activity);
        click(home, R.id.fh_ib_drawer);
        assertTrue(drawerOpen(true));
        // Each getNextStartedActivity call consumes one started intent, so every click is checked
        // against its own intent.
        click(home, R.id.cnl_ll_rate_us);
        assertEquals("market://details?id=bau.moho.freevpn", shadowOf(activity).getNextStartedActivity().getDataString());
        click(home, R.id.cnl_ll_privacy_policies);
        assertEquals("https://example.org/privacy", shadowOf(activity).getNextStartedActivity().getDataString());
        // All three buttons must send the same ACTION_SEND text.
        for (int share : new int[]{R.id.cnl_ll_share, R.id.ic_share, R.id.share_btn_click}) {
            click(home, share);
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("Download Bau VPN : https://example.org/download", sent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void backClosesTheDrawerPopsTheServersListThenAsksToExit() {
        MainActivity activity = launch(Intent.ACTION_MAIN);
        View home = home(activity);
        click(home, R.id.fh_ib_drawer);
        drawerOpen(true);
        // Back acts in order; the first press only closes the open drawer and leaves the fragment
        // stack untouched.
        activity.onBackPressed();
        assertTrue(drawerOpen(false));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ServersFragment"));

        click(home, R.id.fh_ll_servers_list);
        // While the servers list shows, back pops it instead of opening the exit dialog.
        activity.onBackPressed();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ServersFragment"));

        // With only the home screen left, back opens the exit dialog, and its yes finishes the
        // activity.
        activity.onBackPressed();
        assertTrue(texts(dialog()).contains("exit"));
        click(dialog(), R.id.dyn_btn_yes);
        assertTrue(activity.isFinishing());
    }
}
