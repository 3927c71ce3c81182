/*
 * Loads and shows a Google Mobile Ads app-open ad, and keeps a reference to the activity that is
 * currently started or resumed. The constructor registers the manager for activity lifecycle
 * callbacks and as an observer of the process lifecycle. loadAppOpen requests a new ad only when
 * no usable ad is held. On success it stores the ad and its load time, and attaches a full-screen
 * callback that clears the ad and updates the static isShowingAd flag. Callers learn each outcome
 * through AppOpenInterface. showAppOpen shows the stored ad only if it is under four hours old and
 * no ad is already on screen.
 */
package com.alvivik.adsHelperManagers;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.alvivik.R;
import com.alvivik.UIApplication;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Null until a load succeeds. It is set back to null when the ad is dismissed, fails to show,
     * or starts showing, so isAdAvailable is false while an ad is displayed and the next
     * loadAppOpen call loads again.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final UIApplication myApplication;
    private FullScreenContentCallback fullScreenContentCallback;

    /**
     * Static, so it is shared by every instance. It is set true only in
     * onAdShowedFullScreenContent and set false on dismissal, on failure to show, or on failure to
     * load; showAppOpen checks it so a second ad is not shown over the first.
     */
    public static boolean isShowingAd;
    /**
     * Wall-clock milliseconds of the last successful load, read only by
     * wasLoadTimeLessThanNHoursAgo.
     */
    private long loadTime = 0;

    private Activity currentActivity;

    /**
     * True after the latest load attempt failed, and reset to false by the next successful load.
     */
    public boolean isFailedToLoad = false;

    public AppOpenManager(UIApplication myApplication) {
        this.myApplication = myApplication;
        // Registering here makes onActivityStarted, onActivityResumed and onActivityDestroyed keep
        // currentActivity up to date for the whole application.
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public static void askForNotificationPermission(Activity activity) {
        // The request is made only on API 33 and above, only while the permission is not granted,
        // and only when the system does not advise showing a rationale first. 500 is the request
        // code that comes back in the activity's permission result callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED &&
                !activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.POST_NOTIFICATIONS}, 500);
        }
    }

    public void showAppOpen(Activity activity) {
        // Does nothing when the ad is missing or stale, or when another ad is showing.
        if (isAdAvailable() && !isShowingAd) {
            appOpenAd.show(activity);
        }
    }

    public void loadAppOpen(AppOpenInterface mAppOpenInterface) {
        if (!isAdAvailable()) {
            // The callback keeps mAppOpenInterface, and every notification is guarded by a null
            // check, so a null listener is allowed.
            loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    isFailedToLoad = false;
                    appOpenAd = ad;
                    // Recorded so that isAdAvailable can reject the ad once it is four hours old.
                    loadTime = (new Date()).getTime();
                    if (mAppOpenInterface != null) {
                        mAppOpenInterface.appOpenLoaded();
                    }
                    fullScreenContentCallback = new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            if (mAppOpenInterface != null) {
                                mAppOpenInterface.appOpenDismissed();
                            }
                            appOpenAd = null;
                            isShowingAd = false;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            isShowingAd = false;
                            appOpenAd = null;
                            if (mAppOpenInterface != null) {
                                mAppOpenInterface.appOpenFailedToShow();
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                            // Clearing the ad as soon as it shows stops the same ad object from
                            // being shown twice.
                            appOpenAd = null;
                            if (mAppOpenInterface != null) {
                                mAppOpenInterface.appOpenShowed();
                            }
                        }
                    };
                    appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    isFailedToLoad = true;
                    isShowingAd = false;
                    if (mAppOpenInterface != null) {
                        mAppOpenInterface.appOpenFailedToLoad();
                    }
                }
            };

            AdRequest request = getAdRequest();
            // The ad unit id comes from the string resource app_open. The result arrives later
            // through loadCallback.
            AppOpenAd.load(
                    myApplication,
                    myApplication.getString(R.string.app_open),
                    request,
                    loadCallback);
        }
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    public boolean isAdAvailable() {
        // A strict four-hour window: an ad loaded at time T is usable at T + 3h59m and unusable at
        // exactly T + 4h.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        // One hour in milliseconds; with numHours = 4 the limit is 14,400,000 ms.
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // This clears the reference whichever activity is destroyed, even when it is not the one
        // stored.
        currentActivity = null;
    }

    public interface AppOpenInterface {
        void appOpenLoaded();

        void appOpenShowed();

        void appOpenDismissed();

        void appOpenFailedToLoad();

        void appOpenFailedToShow();
    }
}
