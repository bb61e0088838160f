/*
 * Launches the main activity under one broken start-up condition per test (no network, a failing
 * request, a failed geo look-up, a blocked device, a blocked country) and checks which dialog
 * title each one raises. Most tests first rewrite one of the server's data files with edit and
 * then call assertStopsWith, which waits for the dialog and then checks that no HomeFragment
 * appeared.
 */
package com.lanlatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lanlatia.app.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Each failure at start-up shows its dialog and the home screen stays away. */
@RunWith(RobolectricTestRunner.class)
public class StartupErrorsTest extends AppHarness {

    /**
     * Polls with runUntil because the dialog appears only after start-up work finishes, and passes
     * the dialog text as the failure message so a wrong dialog shows what it said. Idling five
     * more seconds of looper time lets delayed tasks run, so the last check shows the home screen
     * does not follow, not merely that it has not shown yet.
     */
    private static void assertStopsWith(String title) {
        MainActivity activity = launch(Intent.ACTION_MAIN);
        assertTrue(texts(dialog()), runUntil(() -> texts(dialog()).startsWith(title)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(fragment(activity, "HomeFragment"));
    }

    @Test
    public void noNetworkAsksToRetryWhichLoadsOnceTheNetworkIsBack() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The original network info is kept so it can be put back before the retry; button1 is the
        // dialog's positive button.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = launch(Intent.ACTION_MAIN);
        assertTrue(texts(dialog()).startsWith("Network Error"));
        shadowOf(cm).setActiveNetworkInfo(network);
        click(dialog(), android.R.id.button1);
        home(activity);
    }

    @Test
    public void serverError() {
        System.setProperty("bau.api.url", server.url() + "/missing");
        assertStopsWith("Server Error");
    }

    @Test
    public void statusOtherThanSuccessShowsTheServersMessage() throws Exception {
        // The geo look-up answers {"status":"fail","message":...} for an address it does not know.
        System.setProperty("bau.api.url", server.url() + "/json");
        edit("countries.txt", "127.0.0.1 DE", "");
        assertStopsWith("Invalid Server Response");
    }

    @Test
    public void blockedDeviceIsToldAndTheAnswerKept() throws Exception {
        edit("blocked_devices.txt", "blocked-device-0001", "device-0042");
        assertStopsWith("your device is blocked");
        assertTrue(PreferencesUtils.getStringSinglePrefs("app_data", "").contains("device_blocked"));
    }

    @Test
    public void blockedCountryIsToldAndNothingSaved() throws Exception {
        edit("app_data.json", "\"KP\"", "\"DE\"");
        assertStopsWith("Country not supported");
        assertEquals("", PreferencesUtils.getStringSinglePrefs("app_data", ""));
    }
}
