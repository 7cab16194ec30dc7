/*
 * Manages one app-open ad for the app. The constructor registers for activity callbacks and for
 * the process lifecycle, so onStart runs when the app comes to the foreground and tries to show an
 * ad. The last started or resumed activity is kept to show the ad in. loadAd requests an ad unless
 * an unexpired one is held, and its callback stores the ad with its load time. Dismissing the ad
 * clears it and starts the next load, and a failed show attempt also triggers a load.
 */
package net.ralnovik.backbutton.adfancy;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import net.ralnovik.backbutton.app.SpriteApp;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Static, so shared by all instances; it turns true only when the ad is actually on screen and
     * false on dismissal.
     */
    private static boolean isShowingAd = false;
    private final SpriteApp app;
    private AppOpenAd appOpenAd = null;
    private Activity currentActivity = null;
    /**
     * elapsedRealtime of the last successful load, so device clock changes do not affect expiry.
     */
    private long loadTime = 0;

    public AppOpenManager(SpriteApp app) {
        // Register to the lifecycle observer.
        this.app = app;
        app.registerActivityLifecycleCallbacks(this);
        // ProcessLifecycleOwner sends ON_START when the app as a whole enters the foreground, not
        // once per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        Log.d("AppOpenManager", "App Open Manager init.");
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    private boolean isLoadTimeValid() {
        // A loaded ad is only used within four hours after loading.
        long dateDifference = SystemClock.elapsedRealtime() - loadTime;
        // 4 hours is 4 * 3,600,000 = 14,400,000 ms; an ad held longer counts as unavailable.
        long numMilliSecondsPerHour = 3600000;
        return dateDifference < (numMilliSecondsPerHour * 4);
    }

    public void loadAd() {
        // Do not load ad if there is an unused ad.
        Log.d("AppOpenManager", "try to fetch ad.");

        // Keeps a valid held ad instead of replacing it; an expired ad falls through and is
        // reloaded.
        if (isAdAvailable()) {
            Log.d("AppOpenManager", "ad is available, return");

            return;
        }

        AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Called when an app open ad has failed to load.
                Log.d("AppOpenManager", "on Ad Failed to Load" + adError.toString());

            }

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                // Called when an app open ad has loaded.
                Log.d("AppOpenManager", "on ad loaded.");

                // The stored ad makes isAdAvailable true until the four-hour window passes.
                appOpenAd = ad;
                loadTime = SystemClock.elapsedRealtime();
            }
        };
        AdRequest request = createAdRequest();
        AppOpenAd.load(
                app, /*AdUnitId=*/"YOUR_APP_OPEN_AD_UNIT_ID", request,
                1, loadCallback);
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null && isLoadTimeValid();
    }

    /**
     * Show the ad if one isn't already showing.
     */
    public void showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;
                            // Clearing the ad first lets loadAd pass its availability check and
                            // request a fresh one.
                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // A failed show leaves this false and keeps the ad, so the next
                            // foreground attempt can try it again.
                            isShowingAd = true;
                        }

                    };
            // The ad is shown in whichever activity was last started or resumed.
            appOpenAd.show(currentActivity, fullScreenContentCallback);
        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            // While an ad is showing, the held ad is still valid, so this call returns without
            // loading.
            loadAd();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any destroyed activity clears the reference, and a later start or resume sets it again.
        currentActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d("AppOpenManager", "OnStart");
    }
}
