/*
 * Shared JUnit base for the Robolectric tests. Before each test it copies the stub data to a
 * temporary directory, serves it through ApiStubServer and sets the API and geo URLs as system
 * properties. After each test it stops the tunnel, resets HomeFragment's static connection states
 * and stops the server. The static helpers launch MainActivity, run the main looper until a
 * condition holds, and find fragments, dialogs and view texts; tests chain them as launch, home,
 * connect.
 */
package com.lanlatia.app;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanlatia.app.ads.admob.AdmobWrapper;
import com.lanlatia.app.fragments.HomeFragment;
import com.lanlatia.lib.v2ray.V2rayController;
import com.lanlatia.stubs.ApiStubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** What the host does for the start and the tests: the API stand-in, the launch, the looper. */
public class AppHarness {

    @Before
    public void setUp() throws IOException {
        startServer();
        // A null prepare result makes Robolectric report the VPN permission as already granted, so
        // connecting shows no consent screen.
        ShadowVpnService.setPrepareResult(null);
    }

    @After
    public void tearDown() {
        stopServer();
    }

    /**
     * These are static so the static helpers and AppStart, which does not extend this class, share
     * them; data points to a new directory on each startServer.
     */
    public static ApiStubServer server;
    public static Path data;

    /** Serves a copy of stubs/data (so a test may edit it) and points the app at it. */
    public static void startServer() throws IOException {
        data = Files.createTempDirectory("bau-data");
        // stubs/data is resolved against the working directory the tests run from.
        try (Stream<Path> files = Files.walk(Paths.get("stubs/data"))) {
            for (Path f : (Iterable<Path>) files::iterator) {
                // Relativizing and resolving keeps the copy's tree the same as the source's.
                // Files.walk yields each directory before its contents, so createDirectories runs
                // before the files inside it are copied; the root maps to data itself, which
                // already exists.
                Path to = data.resolve(Paths.get("stubs/data").relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(to);
                else Files.copy(f, to);
            }
        }
        server = new ApiStubServer(data);
        server.start();
        System.setProperty("bau.api.url", server.url() + "/api");
        System.setProperty("bau.geo.url", server.url() + "/json");
    }

    public static void stopServer() {
        // StopV2ray returns at once when no tunnel runs, so tearing down after a test that never
        // connected does nothing here.
        V2rayController.StopV2ray(RuntimeEnvironment.getApplication());
        // HomeFragment's states are static and outlive the activity, so they are reset for the
        // next test.
        HomeFragment.VPN_CONNECTION_STATE = HomeFragment.LAST_VPN_CONNECTION_STATE = HomeFragment.VPN_DISCONNECTED;
        server.stop();
    }

    /**
     * Replaces every occurrence of from in one file of the per-test copy; edits never reach
     * stubs/data or other tests.
     */
    public static void edit(String file, String from, String to) throws IOException {
        Path p = data.resolve(file);
        Files.writeString(p, Files.readString(p).replace(from, to));
    }

    public static MainActivity launch(String action) {
        return start(action).get();
    }

    /** A device has an ANDROID_ID; Robolectric's has none until it is set. */
    public static ActivityController<MainActivity> start(String action) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-0042");
        // setup drives the activity through create, start, post-create and resume, and makes its
        // window visible.
        return Robolectric.buildActivity(MainActivity.class, new Intent(action)).setup();
    }

    /** Runs the main looper, with its clock, until the condition holds (ten seconds at most). */
    public static boolean runUntil(BooleanSupplier condition) {
        // Each round advances the looper clock 100 ms and sleeps 25 ms of real time, so 400 rounds
        // span 40 s of looper time and at least 10 s of wall time. The real sleep lets worker
        // threads, such as the delay measurement, make progress between rounds. The final value is
        // returned rather than thrown, so callers decide whether to assert it.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return condition.getAsBoolean();
    }

    /** Launches as the launcher does and waits for the home screen; returns its view. */
    public static View home(MainActivity activity) {
        // On failure, the message carries the newest dialog's texts to show what is on screen
        // instead of the home screen.
        if (!runUntil(() -> fragment(activity, "HomeFragment") != null))
            throw new AssertionError("the home screen did not show: " + texts(dialog()));
        return fragment(activity, "HomeFragment").getView();
    }

    /** Taps connect twice (the first tap shows the before-connect ad) and waits for the connected screen. */
    public static void connect(View home) {
        // The second tap comes only after interstitialAdBFC is null. Neither wait's result is
        // checked here, so callers assert the state they need.
        click(home, R.id.fh_iv_connection);
        runUntil(() -> AdmobWrapper.interstitialAdBFC == null);
        click(home, R.id.fh_iv_connection);
        runUntil(() -> HomeFragment.LAST_VPN_CONNECTION_STATE == HomeFragment.VPN_CONNECTED);
    }

    /**
     * SO_REUSEADDR lets a later test bind the same port while an earlier socket lingers; only the
     * loopback address is bound.
     */
    public static ServerSocket listen(int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress("127.0.0.1", port));
        return socket;
    }

    /** The newest dialog's window. */
    public static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // With no dialog shown, a fresh detached View is returned, so findViewById gives null and
        // texts gives an empty string instead of failing.
        return d == null ? new View(RuntimeEnvironment.getApplication()) : d.getWindow().getDecorView();
    }

    public static Fragment fragment(MainActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that exists but is hidden or detached counts as absent, so waits on it end
        // only once it shows.
        return f != null && f.isVisible() ? f : null;
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling runs the work the click posted at the current clock without advancing time;
        // delayed work still needs runUntil.
        shadowOf(getMainLooper()).idle();
    }

    /** The texts of the shown views, one a line. */
    public static String texts(View view) {
        // Hidden subtrees and empty texts are skipped, and children are walked depth-first in
        // order: a visible layout holding a title and a button yields "Title\nButton\n".
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
