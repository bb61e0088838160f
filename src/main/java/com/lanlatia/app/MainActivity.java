/*
 * Drives startup and fragment navigation for the app's single fragment container. onCreate spins
 * the splash image and loads app data through ApiJobHandler, then onApiJobFinished requests two
 * interstitial ads. The first ad's result or dismissal triggers a delayed add of HomeFragment as
 * the main fragment; the second ad is only stored in AdmobWrapper. Every fragment change is added
 * to the back stack, and back navigation pops entries until the main fragment's tag is on top,
 * where an ExitDialog opens instead.
 */
package com.lanlatia.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanlatia.app.ads.admob.AdmobInterstitialAds;
import com.lanlatia.app.ads.admob.AdmobWrapper;
import com.lanlatia.app.api.ApiJobHandler;
import com.lanlatia.app.dialogs.ExitDialog;
import com.lanlatia.app.fragments.HomeFragment;
import com.lanlatia.app.fragments.LogFragment;
import com.lanlatia.app.interfaces.ChangeFragmentListener;
import com.lanlatia.lib.v2ray.V2rayController;
import com.lanlatia.lib.v2ray.utils.AppConfigs;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.Objects;

public class MainActivity extends AppCompatActivity implements ChangeFragmentListener {

    /**
     * Set in initVariables; changeFragment and backFragment do nothing while it is still null.
     */
    private FragmentManager fragmentManager;
    /**
     * Tag of the fragment that back navigation must not pop. It stays empty until a fragment is
     * added with setAsMain true, so before then any top entry is popped.
     */
    private String MainFragmentName = "";
    private RotateAnimation rotateAnimation;
    private ImageView yin_yang;


    @Override
    public void changeFragment(Fragment hideFragment, Fragment showFragment, String tag, boolean setAsMain) {
        if (fragmentManager != null) {
            if (setAsMain) {
                MainFragmentName = tag;
            }
            if (hideFragment != null) {
                fragmentManager.beginTransaction().add(R.id.am_fragment_container, showFragment, tag).addToBackStack(tag).hide(hideFragment).commit();
            } else {
                fragmentManager.beginTransaction().add(R.id.am_fragment_container, showFragment, tag).addToBackStack(tag).commit();
            }
        }
    }

    @Override
    public void backFragment() {
        if (fragmentManager != null) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                String currentFragmentName = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
                // With a back stack of [home] and MainFragmentName "home", the exit dialog opens
                // instead of popping and leaving the container empty.
                if (!Objects.equals(currentFragmentName, MainFragmentName)) {
                    fragmentManager.popBackStackImmediate();
                } else {
                    new ExitDialog(MainActivity.this);
                }
            } else {
                new ExitDialog(MainActivity.this);
            }
        }
    }


    @Override
    public void onBackPressed() {
        try {
            // On the home fragment an open left drawer is closed first. Any exception, such as a
            // null fragmentManager, falls back to backFragment, which checks for null itself.
            if (fragmentManager.getBackStackEntryCount() >= 1) {
                String currentFragmentName = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
                if (Objects.equals(currentFragmentName, HomeFragment.FRAGMENT_NAME)) {
                    if (HomeFragment.drawer != null && HomeFragment.drawer.isDrawerOpen(Gravity.LEFT)) {
                        HomeFragment.drawer.closeDrawer(Gravity.LEFT);
                    } else {
                        backFragment();
                    }
                } else {
                    backFragment();
                }
            } else {
                backFragment();
            }
        } catch (Exception e) {
            backFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initVariables();


        yin_yang = findViewById(R.id.yin_yang);
        // Rotates about the image centre. One run plus 33 repeats of 700 ms each gives about 23.8
        // seconds of spinning.
        rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(700);
        rotateAnimation.setRepeatCount(33);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        yin_yang.setAnimation(rotateAnimation);


    }

    private void initVariables() {

        fragmentManager = getSupportFragmentManager();
        ApiJobHandler.initialize(MainActivity.this);

        LogFragment.setLog("APP_OPEN", "---------");

        // Launches with the disconnect action, and launches while V2Ray is already connected,
        // reuse saved data; any other launch fetches fresh data.
        if ("FROM_DISCONNECT_BTN".equals(getIntent().getAction())) {
            ApiJobHandler.getAppDataFromSave(MainActivity.this, MainActivity.this, this::onApiJobFinished);
        } else {
            if (V2rayController.getConnectionState() == AppConfigs.V2RAY_STATES.V2RAY_CONNECTED) {
                //User Connected and re run app
                ApiJobHandler.getAppDataFromSave(MainActivity.this, MainActivity.this, this::onApiJobFinished);
            } else {
                ApiJobHandler.getAppData(MainActivity.this, MainActivity.this, this::onApiJobFinished);
            }
        }
    }


    /**
     * Both ad requests start together, but only the first one drives navigation. HomeFragment
     * loads whether that ad fails to load or is shown and dismissed.
     */
    private void onApiJobFinished() {

        new AdmobInterstitialAds(MainActivity.this, MainActivity.this, "after_splash_ads", true, new AdmobInterstitialAds.InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoaded(boolean isLoaded, InterstitialAd interstitialAd) {
                if (isLoaded) {
                    interstitialAd.show(MainActivity.this);
                } else {
                    loadHomeFragment();
                }
            }

            @Override
            public void onInterstitialAdShowDone() {
                loadHomeFragment();
            }
        });


        new AdmobInterstitialAds(MainActivity.this, MainActivity.this, "main_before_connect", true, new AdmobInterstitialAds.InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoaded(boolean isLoaded, InterstitialAd interstitialAd) {
                if (isLoaded) {
                    // Stored in a shared static field and cleared once shown, so a used ad is not
                    // kept for later.
                    AdmobWrapper.interstitialAdBFC = interstitialAd;
                } else {
                    AdmobWrapper.interstitialAdBFC = null;
                }
            }

            @Override
            public void onInterstitialAdShowDone() {
                AdmobWrapper.interstitialAdBFC = null;
            }
        });

    }

    private void loadHomeFragment() {

        //----Time Out

        new Handler().postDelayed(() -> {
            try {
                changeFragment(null, new HomeFragment(), HomeFragment.FRAGMENT_NAME, true);
            } catch (Exception e) {
                // A failed transaction is retried with the same delay until the activity is
                // destroyed.
                if (!isDestroyed()) loadHomeFragment();
            }
        }, com.lanlatia.app.utils.AppConfigs.APPLICATION_LOAD_TIME);


    }


}
