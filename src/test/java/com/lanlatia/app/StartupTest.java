/*
 * Runs the app's start-up against the harness's server and checks what the loaded data produces:
 * the home screen's server name and flag, the saved app data, the update and custom dialogs, the
 * banner and their links, a contact request, and that closing early leaves no pending work.
 * Several tests change app_data.json through edit before or between launches to switch parts of
 * the data off.
 */
package com.lanlatia.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatia.app.api.ApiMethods;
import com.lanlatia.app.utils.PreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppHarness {

    @Test
    public void startsToTheHomeScreenWithTheServerData() {
        View home = home(launch(Intent.ACTION_MAIN));
        assertEquals("Germany", ((TextView) home.findViewById(R.id.fh_tv_server_name)).getText().toString());
        ImageView flag = home.findViewById(R.id.fh_iv_server_flag);
        // The flag image arrives after the home screen shows, so runUntil polls until the view
        // holds the loaded bitmap.
        assertTrue(runUntil(() -> flag.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) flag.getDrawable()).getBitmap().getWidth() == 16));
        assertTrue(PreferencesUtils.getStringSinglePrefs("app_data", "").contains("Netherlands"));
        // The review flow was asked of Play, which is absent here.
        assertTrue(ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(log -> log.msg.contains("requestInAppReview")));
        // A launch whose intent has no action starts the same way.
        home(launch(null));
    }

    @Test
    public void closingBeforeTheHomeScreenShowsEndsItsLoad() throws Exception {
        // With the timeout raised to 30000 ms the load is still pending when the activity is
        // destroyed; idling 40 seconds passes that timeout, and a next task time of zero means the
        // main looper holds no task, so destroying the activity ended the load.
        edit("app_data.json", "\"app_load_timeout\": 1000", "\"app_load_timeout\": 30000");
        start(Intent.ACTION_MAIN).pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void updateCustomDialogAndBannerShowFromTheDataAndOpenTheirLinks() throws Exception {
        MainActivity activity = launch(Intent.ACTION_MAIN);
        // The custom dialog shows over the update dialog.
        assertTrue(runUntil(() -> dialog().findViewById(R.id.dc_btn_click) != null));
        click(dialog(), R.id.dc_btn_click);
        // getNextStartedActivity takes the intent that the click started, so each link check
        // consumes its own intent.
        assertEquals("https://example.org/news", shadowOf(activity).getNextStartedActivity().getDataString());
        // Index 0 is the first dialog shown, the update dialog lying under the custom one.
        View update = ShadowDialog.getShownDialogs().get(0).getWindow().getDecorView();
        assertTrue(texts(update).contains("Version: Bau-3"));
        click(update, R.id.du_update_now);
        assertEquals("https://example.org/download", shadowOf(activity).getNextStartedActivity().getDataString());

        View home = home(activity);
        View banner = home.findViewById(R.id.fh_custom_banner_ads);
        assertEquals(View.VISIBLE, banner.getVisibility());
        click(home, R.id.fh_custom_banner_ads);
        assertEquals("https://example.org/offer", shadowOf(activity).getNextStartedActivity().getDataString());

        // Inactive parts and an update that is not newer show nothing.
        edit("app_data.json", "\"version_code\": 3", "\"version_code\": 2");
        edit("app_data.json", "\"active\": true", "\"active\": false");
        View again = home(launch(Intent.ACTION_MAIN));
        assertEquals(View.GONE, again.findViewById(R.id.fh_custom_banner_ads).getVisibility());
        assertEquals(null, dialog().findViewById(R.id.du_update_now));
    }

    @Test
    public void contactReachesTheServer() throws Exception {
        MainActivity activity = launch(Intent.ACTION_MAIN);
        // The one-element array lets the callback, which runs later, hand its result back to the
        // test; the stub server answers success only when both the description and email fields
        // are non-empty.
        JSONObject[] answer = new JSONObject[1];
        ApiMethods.setUserContact(activity, true, false, false, false, false, "slow", "me@example.org", r -> answer[0] = r.getJSONResponse());
        assertTrue(runUntil(() -> answer[0] != null));
        assertEquals("success", answer[0].getString("status"));
    }
}
