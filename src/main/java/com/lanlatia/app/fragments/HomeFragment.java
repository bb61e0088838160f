/*
 * Runs the home screen of a V2Ray-based VPN client. It starts and stops the tunnel through
 * V2rayController, mirrors its progress in the UI, and places ad requests at the connect,
 * disconnect and server-list points. A tap on the connection button goes to prepareConnection,
 * then the system VPN consent check, then startConnection. Progress comes back through a broadcast
 * receiver, which updates counters and the countdown and, on CONNECTED, runs testConnection, then
 * loadAfterConnectAds, which finally calls setFragmentState(VPN_CONNECTED). The static state
 * fields and the instance flags isStopConnectionRequested, isConnectionTestFinished and
 * isAfterConnectAdsLoaded stop repeated broadcasts from redoing work that is already done.
 */
package com.lanlatia.app.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.lanlatia.app.BuildConfig;
import com.lanlatia.app.MainApplication;
import com.lanlatia.app.R;
import com.lanlatia.app.ads.AdsServicesWrapper;
import com.lanlatia.app.ads.admob.AdmobInterstitialAds;
import com.lanlatia.app.ads.admob.AdmobNativeAds;
import com.lanlatia.app.ads.admob.AdmobWrapper;
import com.lanlatia.app.ads.custom.CustomBanner;
import com.lanlatia.app.api.network.HttpRequestWrapper;
import com.lanlatia.app.api.network.NetworkUtils;
import com.lanlatia.app.dialogs.ConnectionTimeDialog;
import com.lanlatia.app.dialogs.DisconnectDialog;
import com.lanlatia.app.dialogs.GoogleReviewDialog;
import com.lanlatia.app.dialogs.ProcessDialog;
import com.lanlatia.app.dialogs.UpdateDialog;
import com.lanlatia.app.interfaces.ChangeFragmentListener;
import com.lanlatia.app.utils.AppConfigs;
import com.lanlatia.app.utils.BlockedAppsUtils;
import com.lanlatia.app.utils.CryptoUtils;
import com.lanlatia.app.utils.ServersUtils;
import com.lanlatia.lib.v2ray.V2rayController;
import com.lanlatia.lib.v2ray.core.V2rayCoreManager;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class HomeFragment extends Fragment
{
    /**
     * Root of the inflated layout. Every findViewById in this class goes through it, so
     * initVariables can only run after onCreateView has assigned it.
     */
    private View HomeFragmentView;
    public static final String FRAGMENT_NAME = "HomeFragment";
    /**
     * Static, so the drawer reference is shared by every instance and is replaced each time
     * initVariables runs.
     */
    public static DrawerLayout drawer;

    /**
     * State codes are distinct ints so that setFragmentState can switch on them and the click
     * handlers can compare them directly.
     */
    public static final int VPN_DISCONNECTED = 100;
    public static final int VPN_CONNECTED = 101;
    public static final int VPN_CONNECTING = 102;
    /**
     * Current state as read by the click handlers. Because it is static it outlives a fragment
     * instance, until initVariables overwrites it from V2rayController's reported state.
     */
    public static int VPN_CONNECTION_STATE = VPN_DISCONNECTED;
    /**
     * State for which the one-time transition work last ran. setFragmentState compares against it,
     * so the connect dialog and log, the time-limit reset and the flag reset run once per
     * transition and not on every broadcast.
     */
    public static int LAST_VPN_CONNECTION_STATE = VPN_DISCONNECTED;

    private TextView tvServerName;
    private LinearLayout llConnectionStatus;
    private TextView tvConnectionToggle, tvTimerLimit;
    private TextView tvConnectionDuration;
    private TextView tvDownload, tvUpload;
    private ImageView ivIconMenu, ivServerFlag;
    private ImageView ivConnectingRing;

    private ImageView ivConnection;

    /**
     * Hour, minute and second digits of the remaining-time countdown, filled by the broadcast
     * receiver while connected and reset to 00 on disconnect.
     */
    TextView tv_connect_time_hour, tv_connect_time_min, tv_connect_time_sec;

    View timer_layout, share_btn_view, share_btn_click;

    private RotateAnimation rotateAnimation;

    private AdmobNativeAds homeNativeAd, disconnectNativeAd;
    /**
     * These tokens are only checked for null when the connection first reaches CONNECTED, to
     * choose which ConnectionTimeDialog variant appears.
     */
    private JSONObject rewardedInterstitialAdsToken, timeInterstitialAdsToken;


    private ChangeFragmentListener changeFragmentListener;

    /**
     * Set when the user cancels while connecting. The receiver then answers any later CONNECTED
     * broadcast with another stop instead of a connection test, and ignores CONNECTING broadcasts.
     */
    private boolean isStopConnectionRequested = false;


    // dialogs
    private ProcessDialog processDialog;

    /**
     * Registered at the end of initVariables on the activity and unregistered in onDestroy on the
     * same activity.
     */
    private BroadcastReceiver mainBroadcastReceiver;

    // vpn connection permission request
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Handles the result of the system VPN consent screen launched by
                // prepareConnection. Even on approval no connection starts here: the UI goes back
                // to disconnected and the user must tap the button again.
                if (result.getResultCode() == android.app.Activity.RESULT_OK) {
                    Toast.makeText(requireContext(), "Permission granted please click again on connection button", Toast.LENGTH_SHORT).show();
                    setFragmentState(VPN_DISCONNECTED, "Tap To Connect");
                } else {
                    Toast.makeText(requireContext(), "Permission not granted.", Toast.LENGTH_LONG).show();
                    setFragmentState(VPN_DISCONNECTED, "Permission Error");
                }
            }
    );

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        HomeFragmentView = inflater.inflate(R.layout.fragment_home, container, false);
        // Binds views, listeners, ads and the receiver, and restores the UI from the live tunnel
        // state.
        initVariables();
        return HomeFragmentView;
    }

    @SuppressLint("SetTextI18n, ClickableViewAccessibility")
    private void initVariables() {
        // for change fragment
        changeFragmentListener = (ChangeFragmentListener) requireActivity();

        // left menu
        drawer = HomeFragmentView.findViewById(R.id.drawer_layout);
        // Created with a null toolbar and only added as a drawer listener; opening and closing are
        // driven by the click handlers in initLeftNavigationMenuViews.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(requireActivity(), drawer, null, R.string.left_navigation_drawer_open, R.string.left_navigation_drawer_close);
        drawer.addDrawerListener(toggle);

        // ads
        rewardedInterstitialAdsToken = AdsServicesWrapper.getToken("boost_speed_ads", false);
        // When both tokens are non-null, the rewarded token wins in setFragmentState and the time
        // token is never used.
        timeInterstitialAdsToken = AdsServicesWrapper.getToken("full_add_time_reward", false);

        // Share button at the top. It sends the same plain-text intent as the floating and drawer
        // share buttons; only the logged event name differs.
        HomeFragmentView.findViewById(R.id.ic_share).setOnClickListener((event ) -> {
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Download " + getResources().getString(R.string.app_name) + " : " + UpdateDialog.UPDATE_LINK);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
                AppConfigs.logClickEvent("SHARE_UP_BTN");
            } catch (Exception e){
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }
        });


        // Drawer item handlers need drawer, so this call must stay after drawer is assigned.
        initLeftNavigationMenuViews();

        // homePart views
        ivConnectingRing = HomeFragmentView.findViewById(R.id.fh_iv_connecting_ring);
        ivConnection = HomeFragmentView.findViewById(R.id.fh_iv_connection);
        tvUpload = HomeFragmentView.findViewById(R.id.fh_tv_upload);
        tvDownload = HomeFragmentView.findViewById(R.id.fh_tv_download);
        tvConnectionToggle = HomeFragmentView.findViewById(R.id.fh_tv_connection_toggle);
        tvConnectionDuration = HomeFragmentView.findViewById(R.id.fh_tv_connection_duration);
        tvServerName = HomeFragmentView.findViewById(R.id.fh_tv_server_name);
        tvTimerLimit = HomeFragmentView.findViewById(R.id.fh_tv_timer_end);
        ivServerFlag = HomeFragmentView.findViewById(R.id.fh_iv_server_flag);
        ivIconMenu =  HomeFragmentView.findViewById(R.id.fh_ib_drawer);


        timer_layout = HomeFragmentView.findViewById(R.id.timer_layout);
        tv_connect_time_hour = HomeFragmentView.findViewById(R.id.tv_connect_time_hour);
        tv_connect_time_min = HomeFragmentView.findViewById(R.id.tv_connect_time_min);
        tv_connect_time_sec = HomeFragmentView.findViewById(R.id.tv_connect_time_sec);

        // The countdown stays hidden until setFragmentState shows it for VPN_CONNECTED.
        timer_layout.setVisibility(View.GONE);

        share_btn_view = HomeFragmentView.findViewById(R.id.share_btn_view);
        share_btn_click = HomeFragmentView.findViewById(R.id.share_btn_click);


        // The pulse runs on the share view continuously, while its clickable overlay stays hidden
        // until the connection reaches CONNECTED.
        Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse2);
        share_btn_view.startAnimation(myAnim);

        share_btn_click.setVisibility(View.GONE);

        share_btn_click.setOnClickListener(v -> {
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Download " + getResources().getString(R.string.app_name) + " : " + UpdateDialog.UPDATE_LINK);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
                AppConfigs.logClickEvent("SHARE_HOME_BTN");
            } catch (Exception e){
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }
        });
        // Hidden in both the connecting and disconnected states by setFragmentState.
        llConnectionStatus = HomeFragmentView.findViewById(R.id.fh_ll_connection_status);

        // define rotate animation
        rotateAnimation = new RotateAnimation(0.0f, 358.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn of the connecting ring every 2000 ms, repeated without end until cancelled
        // in the CONNECTED or DISCONNECTED branch.
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // check vpn connection status
        switch (V2rayController.getConnectionState().toString()){
            // Restores the UI when the fragment is recreated while a tunnel already runs. Setting
            // both flags stops later CONNECTED broadcasts from rerunning the delay test and the
            // after-connect ads. Setting LAST first makes setFragmentState skip the connect dialog
            // and log.
            case "V2RAY_CONNECTED":
                // vpn is started
                isAfterConnectAdsLoaded = true;
                isConnectionTestFinished = true;
                LAST_VPN_CONNECTION_STATE = VPN_CONNECTED;
                setFragmentState(VPN_CONNECTED, "Connection Secure");
                break;
            case "V2RAY_CONNECTING":
                // vpn is starting
                setFragmentState(VPN_CONNECTING, "Connecting...");
                break;
            case "V2RAY_DISCONNECTED":
                // vpn not started or stopped
                setFragmentState(VPN_DISCONNECTED, "Not Connected");
                break;
            // Any other reported state leaves the layout as inflated.
            default:
                break;
        }

        // Acts by the current state: connected leads to the disconnect ads and dialog, connecting
        // leads to a cancel confirmation, and anything else starts a connection.
        ivConnection.setOnClickListener((v ) -> {
            if (VPN_CONNECTION_STATE == VPN_CONNECTED) {
                loadBeforeDisconnectAds();
            } else if (VPN_CONNECTION_STATE == VPN_CONNECTING) {
                // The flag is set before stopping, so a CONNECTED broadcast that is already on its
                // way triggers another stop instead of a test.
                new DisconnectDialog(requireActivity(), () -> {
                    isStopConnectionRequested = true;
                    stopConnection();
                }) ;
            } else {
                try {
                    // If AdmobWrapper holds a before-connect interstitial, it is shown and
                    // prepareConnection is not called from this branch.
                    if (AdmobWrapper.interstitialAdBFC != null) {
                        AdmobWrapper.interstitialAdBFC.show(requireActivity());
                    } else {
                        isStopConnectionRequested = false;
                        prepareConnection();
                    }
                } catch (Exception e) {
                    isStopConnectionRequested = false;
                    prepareConnection();
                }
            }
        });

        // on servers list click
        HomeFragmentView.findViewById(R.id.fh_ll_servers_list).setOnClickListener((event ) -> {
            // While connected, opening the server list waits for the main_open_servers_list
            // interstitial; otherwise it navigates at once.
            if (VPN_CONNECTION_STATE == VPN_CONNECTED) {
                processDialog.show(2);
                new AdmobInterstitialAds(requireContext(), requireActivity(), "main_open_servers_list", false, new AdmobInterstitialAds.InterstitialAdListener() {
                    @Override
                    public void onInterstitialAdLoaded(boolean isFullscreenAds, InterstitialAd interstitialAd) {
                        processDialog.dismiss();
                        if (isFullscreenAds) {
                            interstitialAd.show(requireActivity());
                        } else {
                            // No fullscreen ad means navigate now. With a fullscreen ad,
                            // navigation waits for onInterstitialAdShowDone.
                            changeFragmentListener.changeFragment(HomeFragment.this, new ServersFragment(), "ServersFragment", false);
                        }
                    }

                    @Override
                    public void onInterstitialAdShowDone() {
                        processDialog.dismiss();
                        changeFragmentListener.changeFragment(HomeFragment.this, new ServersFragment(), "ServersFragment", false);
                    }
                });
            } else {
                changeFragmentListener.changeFragment(this, new ServersFragment(), "ServersFragment", false);
            }
            // Logged on both branches, before any navigation completes.
            AppConfigs.logClickEvent("SERVER_LIST");
        });

        // Fills the server name and flag from ServersUtils.SELECTED_SERVER.
        updateServerInfo();
        // when the selected server changes on the servers page
        ServersFragment.setChangeServerListener(() -> {
            updateServerInfo();
            // vpn is started
            if (VPN_CONNECTION_STATE != VPN_DISCONNECTED) {
                stopConnection();
                try {
                    // The no-argument Handler binds to the calling thread's Looper and throws if
                    // that thread has none; that exception is swallowed here.
                    new Handler().postDelayed(() -> setFragmentState(VPN_DISCONNECTED, "Not Connected"), 200);
                } catch (Exception ignored) {}
            }
        });



        // Assigned here, after the servers-list listener that uses it, which is fine because that
        // listener can only fire after initVariables returns.
        processDialog = new ProcessDialog(requireActivity());
        // top ads native
        homeNativeAd  = new AdmobNativeAds(requireActivity(), requireContext(), "home_native_ads", true, (nativeAdLoad, nativeAd) -> {
            if(nativeAdLoad) {
                homeNativeAd.populateUnifiedNativeAdView(nativeAd, HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
            }
        });
        // custom banner
        new CustomBanner(requireActivity(), HomeFragmentView.findViewById(R.id.fh_custom_banner_ads));

        // review dialog
        new GoogleReviewDialog(requireContext(), requireActivity());

        // Each broadcast carries the duration, the speeds and a STATE value, plus HOURS, MINUTES
        // and SECONDS for the countdown. A missing extra throws, and the whole update is dropped
        // by the catch.
        mainBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    tvConnectionDuration.setText(intent.getExtras().getString("DURATION"));
                    tvUpload.setText(intent.getExtras().getString("UPLOAD_SPEED"));
                    tvDownload.setText(intent.getExtras().getString("DOWNLOAD_SPEED"));
                    switch (intent.getExtras().getSerializable("STATE").toString()) {
                        case "V2RAY_CONNECTED":
                            // Every CONNECTED broadcast lands here. A cancelled connection is
                            // stopped again; otherwise the delay test runs on a new thread,
                            // because testConnection waits on a callback and posts its UI work
                            // itself.
                            if (isStopConnectionRequested) {
                                stopConnection();
                            } else {
                                new Thread(() -> testConnection()).start();
                            }
                            // The countdown only updates once setFragmentState has recorded
                            // CONNECTED, which happens after the test and the after-connect ads.
                            if(LAST_VPN_CONNECTION_STATE == VPN_CONNECTED){

                                // CONNECTION_LIMITATION_TIME is split as seconds into hours and
                                // leftover minutes. For example, 3600 gives h=1 and m=0.
                                int h = V2rayCoreManager.CONNECTION_LIMITATION_TIME / 3600;
                                int m = (V2rayCoreManager.CONNECTION_LIMITATION_TIME % 3600) / 60;

                                // Remaining time is the limit minus the elapsed time, with seconds
                                // borrowing from minutes and minutes from hours. With a 3600 limit
                                // and 0:00:10 elapsed, hh=1, mm=-1 and ss=49; the minute borrow
                                // gives mm=59 and hh=0, which displays 00:59:49.
                                int hh = h - Integer.parseInt(intent.getExtras().getSerializable("HOURS").toString());
                                int mm = (m-1) - Integer.parseInt(intent.getExtras().getSerializable("MINUTES").toString());
                                int ss = 59 - Integer.parseInt(intent.getExtras().getSerializable("SECONDS").toString());
                                if (ss<0){
                                    ss = 60+ss; mm--;
                                }
                                if (mm<0) {
                                    mm= 60+mm; hh--;
                                }
                                tv_connect_time_hour.setText(String.format("%02d", hh));
                                    tv_connect_time_min.setText(String.format("%02d", mm));
                                    tv_connect_time_sec.setText(String.format("%02d", ss));

                            }
                            break;
                        case "V2RAY_CONNECTING":
                            // After a cancel, a late CONNECTING broadcast must not redraw the
                            // spinner over the disconnected UI.
                            if (isStopConnectionRequested)
                                return;
                            setFragmentState(VPN_CONNECTING, "Connecting...");
                            break;
                        // setFragmentState also clears the test and ads flags here, so the next
                        // connection tests and loads ads again.
                        case "V2RAY_DISCONNECTED":
                            setFragmentState(VPN_DISCONNECTED, "Not Connected");
                            break;
                        default:
                            break;
                    }
                } catch (Exception ignored) {}
            }
        };

        // RECEIVER_NOT_EXPORTED stops other apps from delivering this action to the receiver.
        // Registration is on the activity, matching the unregister call in onDestroy.
        ContextCompat.registerReceiver(requireActivity(), mainBroadcastReceiver, new IntentFilter("bau_CONNECTION_INFO"), ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    /**
     * Wires the drawer's menu button, close button and items. Relies on drawer already being
     * assigned.
     */
    private void initLeftNavigationMenuViews() {

        // activate left navigation on press menu button
        HomeFragmentView.findViewById(R.id.fh_ib_drawer).setOnClickListener((event ) -> {
            // The menu button toggles the left drawer.
            if (drawer.isDrawerOpen(Gravity.LEFT)) drawer.closeDrawer(Gravity.LEFT);
            else drawer.openDrawer(Gravity.LEFT);
        });

        // The close icon acts only when the drawer is open.
        HomeFragmentView.findViewById(R.id.cnl_iv_close).setOnClickListener((event)
                -> {if (drawer.isDrawerOpen(Gravity.LEFT)) drawer.closeDrawer(Gravity.LEFT); });

        // The drawer closes first, so it is already shut when the share sheet returns.
        HomeFragmentView.findViewById(R.id.cnl_ll_share).setOnClickListener((event)
                -> {drawer.closeDrawer(Gravity.LEFT);
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Download " + getResources().getString(R.string.app_name) + " : " + UpdateDialog.UPDATE_LINK);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
                AppConfigs.logClickEvent("SHARE_SIDE_BAR");
            } catch (Exception e){
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }
        });
        // Opens the store page for this application id. With no app to handle the market scheme,
        // startActivity throws and the toast shows instead.
        HomeFragmentView.findViewById(R.id.cnl_ll_rate_us).setOnClickListener((event ) -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)));
                AppConfigs.logClickEvent("RATE_US_SIDE_BAR");
            }
            catch (Exception e){
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }
        });

        // The URL comes from the remote APP_DATA JSON; a missing key throws JSONException, which
        // is caught and shown as a toast.
        HomeFragmentView.findViewById(R.id.cnl_ll_privacy_policies).setOnClickListener((event ) -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(AppConfigs.APP_DATA.getString("privacy_policies_url")));
                startActivity(intent);
            } catch (Exception e){
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }
        });
    }

    /**
     * Shows connecting, stops any previous tunnel so a reconnect starts clean, checks the network,
     * then either starts directly or asks for VPN consent.
     */
    @SuppressLint("SetTextI18n")
    private void prepareConnection(){

        // check for internet connection
        setFragmentState(VPN_CONNECTING, "Checking Network...");
        // This stop also destroys the native ads, which loadAfterConnectAds reloads after the
        // connection succeeds.
        stopConnection();
        if (NetworkUtils.isNetworkConnected(requireContext())){
            // VpnService.prepare returns null when consent is already held; otherwise it returns
            // the system consent intent.
            Intent vpn = VpnService.prepare(requireContext());
            if (vpn == null) {
                startConnection();
            } else {
                // After the consent dialog, control continues in the activityResultLauncher
                // callback, not in this method.
                activityResultLauncher.launch(vpn);
            }
        } else {
            // With no network, the tunnel is never started and the UI returns to disconnected.
            Toast.makeText(requireContext(), "no internet access", Toast.LENGTH_SHORT).show();
            setFragmentState(VPN_DISCONNECTED, "No Internet");
        }
    }

    /**
     * Builds the excluded-app list from local preferences and the remote list, decodes the
     * selected server's config and hands both to V2rayController.
     */
    private void startConnection() {
        try {
            // Entries are read by the string keys "0" to size-1. For example, three entries stored
            // under 0, 1 and 2 give three package names; a missing index adds the text "null" from
            // String.valueOf.
            SharedPreferences sharedPreferences = requireContext().getSharedPreferences("blockedAppList", Context.MODE_PRIVATE);
            ArrayList<String> blockedApps_list = new ArrayList<>();
            try {
                Map<String, ?> keys = sharedPreferences.getAll();
                for (int i = 0; i < keys.size() ; i++) {
                    blockedApps_list.add(String.valueOf(keys.get(String.valueOf(i))));
                }
                // Remote entries follow the local ones; duplicates are kept as they are.
                blockedApps_list.addAll(BlockedAppsUtils.REMOTE_BLOCKED_APPS);
            } catch (Exception e) {
                // A failure here leaves whatever was collected so far, and the connection still
                // starts.
                Log.e("Blocked_Apps_Exception",e.toString());
            }

            // The server config is stored Base64-encoded in SELECTED_SERVER and is decoded before
            // it is passed on.
            String serverConfigAfterDecode = CryptoUtils.Base64Decode(ServersUtils.SELECTED_SERVER.getString("vpn_server_config"));

            // Passes the application context, not the fragment's. Any exception in this method is
            // swallowed, so the UI keeps the connecting state that prepareConnection set.
            V2rayController.StartV2ray(requireContext().getApplicationContext(),
                    ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"),
                    serverConfigAfterDecode, blockedApps_list);

        } catch (Exception ignored) {
        }
    }

    /**
     * Stops the tunnel and releases the native ads. It is called before every start, on cancel, on
     * server change and from the disconnect dialog.
     */
    private void stopConnection() {
        // stop connection
        try {
            // requireContext throws IllegalStateException when the fragment is detached instead of
            // returning null, so the catch below covers the detached case by stopping through
            // MainApplication.appContext.
            if (requireContext() != null && requireContext().getApplicationContext() != null && isAdded()) {
                V2rayController.StopV2ray(requireContext().getApplicationContext());
            }
        } catch (Exception e){
            V2rayController.StopV2ray(MainApplication.appContext);
        }

        // The home ad is released through the same holder view it was populated into.
        if (homeNativeAd != null){
            homeNativeAd.destroy(HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
        }
        // The disconnect ad shared through DisconnectDialog's static field is destroyed and
        // nulled, so the dialog cannot show a released ad.
        if (disconnectNativeAd != null) {
            disconnectNativeAd.destroy();
            if (DisconnectDialog.disconnectNativeAds != null) {
                DisconnectDialog.disconnectNativeAds.destroy();
                DisconnectDialog.disconnectNativeAds = null;
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        // Refreshes the server label and flag after returning from the server list.
        updateServerInfo();
        super.onResume();
    }

    /**
     * isConnectionUnderTest drops CONNECTED broadcasts that arrive while a test is running.
     * isConnectionTestFinished skips the test after it has passed once, until a disconnect resets
     * it.
     */
    private boolean isConnectionUnderTest = false, isConnectionTestFinished = false;
    /**
     * Called on a worker thread from the receiver. It either measures the server delay or goes
     * straight to the after-connect ads, always reaching the UI through runOnUiThread or
     * setFragmentState.
     */
    private void testConnection() {
        try {
            // Without auto-selection there is no delay test, and the ads load at once.
            if (ServersUtils.AUTO_SELECT_SERVER_ON_TIMEOUT) {
                if (isConnectionUnderTest){
                    return;
                }
                if (!isConnectionTestFinished) {
                    isConnectionUnderTest = true;
                    setFragmentState(VPN_CONNECTING, "Testing Connection...");
                    // The callback decides the outcome: a delay string containing "-1" counts as
                    // failure, so the tunnel is stopped and another server is tried; any other
                    // value, including null, proceeds to the ads.
                    V2rayController.getConnectedV2rayServerDelay(requireContext(), delay -> {
                        // A cancel during the test ends it without switching servers or showing
                        // ads.
                        if (isStopConnectionRequested) {
                            isConnectionUnderTest = false;
                            isConnectionTestFinished = true;
                            return;
                        }
                        if (delay != null && delay.contains("-1")) {
                            stopConnection();
                            changeServerAndReconnect();
                        } else {
                            loadAfterConnectAds();
                        }
                        isConnectionUnderTest = false;
                        isConnectionTestFinished = true;
                    });
                } else {
                    // When the test already passed, loadAfterConnectAds returns straight to
                    // CONNECTED if its ads are also done.
                    requireActivity().runOnUiThread(this::loadAfterConnectAds);
                }
            } else {
                requireActivity().runOnUiThread(this::loadAfterConnectAds);
            }
        } catch (Exception e){
            // Any failure, such as a detached fragment, shows a toast and stops the tunnel.
            requireActivity().runOnUiThread(()  -> {
                Toast.makeText(requireContext(), "Could`nt check connection!", Toast.LENGTH_SHORT).show();
                stopConnection();
            });
        }
    }

    /**
     * Picks another server, refreshes its label now and again after 200 ms, and calls
     * prepareConnection after 1200 ms; that method stops the tunnel again before starting the new
     * one.
     */
    private void changeServerAndReconnect() {
        try {
            Toast.makeText(requireContext(), "Changing server...", Toast.LENGTH_LONG).show();
            setFragmentState(VPN_CONNECTING, "Changing Server..");
            ServersUtils.ChangeSelectedServer();
            updateServerInfo();
            new Handler().postDelayed(this::updateServerInfo, 200);
            new Handler().postDelayed(this::prepareConnection, 1200);
        } catch (Exception e){
            stopConnection();
            Toast.makeText(requireContext(), "Internet or server error.", Toast.LENGTH_LONG).show();
        }
    }

    private void updateServerInfo() {
        // Starts the retry count at zero.
        updateServerInfo(0);
    }
    /**
     * Retries at once and without delay. Attempts run with tryCount 0, 1, 2 and 3, so there are at
     * most four before giving up silently.
     */
    private void updateServerInfo(final int tryCount){
        try {
            tvServerName.setText(ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"));
            // The app icon is shown as a placeholder until the remote flag image loads.
            ivServerFlag.setImageResource(R.drawable.ic_icon);
            HttpRequestWrapper.LoadImageFromURL(requireActivity(), ServersUtils.SELECTED_SERVER.getString("vpn_server_flag"), ivServerFlag);
        } catch (Exception e){
            if (tryCount <= 2){
                updateServerInfo(tryCount + 1);
            }
        }
    }

    /**
     * The state field is written at once on the caller's thread, so the click handlers see it even
     * when the UI update below is skipped because requireActivity throws on a detached fragment.
     */
    private void setFragmentState(int state, String status) {
        VPN_CONNECTION_STATE = state;
        try {
            requireActivity().runOnUiThread(() -> {
                switch (state) {
                    case VPN_CONNECTED:

                        // The ring animation stops when connected.
                        try {
                            if (rotateAnimation != null) {
                                rotateAnimation.cancel();
                                ivConnectingRing.clearAnimation();
                            }
                        } catch (Exception ignored) {
                        }
                        ivConnection.setImageResource(R.drawable.btn_connected);
                        ivConnectingRing.setVisibility(View.GONE);
                        tvConnectionToggle.setVisibility(View.GONE);
                        share_btn_click.setVisibility(View.VISIBLE);
                        timer_layout.setVisibility(View.VISIBLE);

                        // Runs once per connection: the time dialog uses variant 0 with a rewarded
                        // token, variant 1 with a time token, and no dialog when both are null;
                        // then the connected event is logged.
                        if (LAST_VPN_CONNECTION_STATE != VPN_CONNECTED) {
                            LAST_VPN_CONNECTION_STATE = VPN_CONNECTED;
                            try {
                                if (rewardedInterstitialAdsToken != null) {
                                    new ConnectionTimeDialog(requireActivity(), 0, () -> {});

                                } else if (timeInterstitialAdsToken != null) {
                                    new ConnectionTimeDialog(requireActivity(), 1, () -> {});
                                }
                            } catch (Exception e) {
                                Log.e("ConnectionTimeDialog",e.toString());
                            }

                            // log connected status
                            AppConfigs.logConnectionEvent("VPN_CONNECTED", BuildConfig.APPLICATION_ID);
                        }
                        break;
                    case VPN_CONNECTING:
                        // Each new connecting phase resets the time limit to the normal value,
                        // which also drives the countdown.
                        if (LAST_VPN_CONNECTION_STATE != VPN_CONNECTING) {
                            LAST_VPN_CONNECTION_STATE = VPN_CONNECTING;
                            V2rayCoreManager.CONNECTION_LIMITATION_TIME = ServersUtils.NORMAL_CONNECTION_TIME_LIMIT;
                        }

                        // Because of the visibility check, repeated CONNECTING broadcasts do not
                        // restart the rotation or reset the views.
                        if (ivConnectingRing.getVisibility() != View.VISIBLE) {
                            ivConnection.setImageResource(R.drawable.btn_connecting);
                            tvConnectionToggle.setVisibility(View.VISIBLE);
                            ivConnectingRing.setVisibility(View.VISIBLE);
                            llConnectionStatus.setVisibility(View.GONE);

                            share_btn_click.setVisibility(View.GONE);
                            timer_layout.setVisibility(View.GONE);
                            ivConnectingRing.startAnimation(rotateAnimation);
                        }
                        break;
                    case VPN_DISCONNECTED:
                        // Clearing these flags makes the next connection run the delay test and
                        // the after-connect ads again.
                        if (LAST_VPN_CONNECTION_STATE != VPN_DISCONNECTED) {
                            LAST_VPN_CONNECTION_STATE = VPN_DISCONNECTED;
                            isAfterConnectAdsLoaded = false;
                            isConnectionTestFinished = false;
                        }

                        // The ring animation is stopped before it is hidden, so the connecting
                        // ring no longer spins.
                        if (rotateAnimation != null) {
                            rotateAnimation.cancel();
                            ivConnectingRing.clearAnimation();
                        }
                        ivConnection.setImageResource(R.drawable.btn_disconnect);
                        ivConnectingRing.setVisibility(View.GONE);
                        tvConnectionToggle.setVisibility(View.GONE);
                        llConnectionStatus.setVisibility(View.GONE);
                        share_btn_click.setVisibility(View.GONE);
                        timer_layout.setVisibility(View.GONE);


                        // The countdown is shown as 00:00:00 while disconnected.
                        tv_connect_time_hour.setText(String.format("%02d", 0));
                        tv_connect_time_min.setText(String.format("%02d", 0));
                        tv_connect_time_sec.setText(String.format("%02d", 0));

                        break;
                }
            });
        } catch (Exception ignored) {}
    }

    /**
     * isAfterConnectAdsOnRun stops a second load while one is pending. isAfterConnectAdsLoaded
     * lets later calls jump straight to CONNECTED.
     */
    private boolean isAfterConnectAdsOnRun = false, isAfterConnectAdsLoaded = false;
    // load interstitial after connect
    private void loadAfterConnectAds() {
        // A detached fragment cannot use requireActivity, so nothing is loaded.
        if (!isAdded()) {
            return;
        }
        // The ads were already handled for this connection, so only the UI state is set.
        if (isAfterConnectAdsLoaded) {
            setFragmentState(VPN_CONNECTED, "Connection Secure");
            return;
        }
        if (!isAfterConnectAdsOnRun) {
            Log.e("loadAfterConnectAds", "step 1");
            isAfterConnectAdsOnRun = true;
            // top home ads native
            homeNativeAd  = new AdmobNativeAds(requireActivity(), requireContext(), "home_native_ads", true, (nativeAdLoad, nativeAd) -> {
                if(nativeAdLoad) {
                    homeNativeAd.populateUnifiedNativeAdView(nativeAd, HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
                }
            });

            // disconnect dialog native ads
            disconnectNativeAd = new AdmobNativeAds(requireActivity(), requireContext(), "disconnect_dialog_native_ads", false, (nativeAdLoad, nativeAds) -> {
                if (nativeAdLoad) {
                    DisconnectDialog.disconnectNativeAds = nativeAds;
                }
            });

            // The UI reaches CONNECTED only after this interstitial finishes or turns out not to
            // be fullscreen, so until then the button keeps showing connecting.
            new AdmobInterstitialAds(requireContext(), requireActivity(), "main_after_connect", false, new AdmobInterstitialAds.InterstitialAdListener() {
                @Override
                public void onInterstitialAdLoaded(boolean isFullscreenAds, InterstitialAd interstitialAd) {
                    // show interstitial if loaded
                    if (isFullscreenAds && isAdded()) {
                        if (requireActivity() != null) {
                            interstitialAd.show(requireActivity());
                        } else {
                            interstitialAd.show(getActivity());

                        }
                    } else {
                        isAfterConnectAdsOnRun = false;
                        isAfterConnectAdsLoaded = true;
                        setFragmentState(VPN_CONNECTED, "Connection Secure");
                    }
                }

                @Override
                public void onInterstitialAdShowDone() {
                    isAfterConnectAdsOnRun = false;
                    isAfterConnectAdsLoaded = true;
                    setFragmentState(VPN_CONNECTED, "Connection Secure");
                }
            });
        }
    }

    /**
     * Disconnect path: shows the progress dialog, reloads the home native ad, then loads the
     * main_before_disconnect interstitial. DisconnectDialog, whose confirm action calls
     * stopConnection, opens after the ad or at once when no fullscreen ad came.
     */
    private void loadBeforeDisconnectAds() {
        processDialog.show(1);

        // top home ads native
        homeNativeAd  = new AdmobNativeAds(requireActivity(), requireContext(), "home_native_ads", true, (nativeAdLoad, nativeAd) -> {
            if(nativeAdLoad) {
                homeNativeAd.populateUnifiedNativeAdView(nativeAd, HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
            }
        });

        new AdmobInterstitialAds(requireContext(), requireActivity(), "main_before_disconnect", false, new AdmobInterstitialAds.InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoaded(boolean isFullscreenAds, InterstitialAd interstitialAd) {
                processDialog.dismiss();
                // With a fullscreen ad, the dialog waits for onInterstitialAdShowDone.
                if (isFullscreenAds) {
                    interstitialAd.show(requireActivity());
                } else {
                    new DisconnectDialog(requireActivity(), () -> stopConnection());
                }
            }

            @Override
            public void onInterstitialAdShowDone() {
                processDialog.dismiss();
                new DisconnectDialog(requireActivity(), () -> stopConnection());
            }
        });
    }



    @Override
    public void onDestroy() {
        // Unregisters from the activity the receiver was registered on; after this, broadcasts no
        // longer touch this fragment's views.
        requireActivity().unregisterReceiver(mainBroadcastReceiver);
        // Releases the ads the same way stopConnection does, so nothing stays loaded after the
        // fragment goes away.
        if (homeNativeAd != null){
            homeNativeAd.destroy(HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
        }
        if (disconnectNativeAd != null) {
            disconnectNativeAd.destroy();
            if (DisconnectDialog.disconnectNativeAds != null) {
                DisconnectDialog.disconnectNativeAds.destroy();
                DisconnectDialog.disconnectNativeAds = null;
            }
        }
        super.onDestroy();
    }

}
