/*
 * Sets the app up when its process starts: records screen metrics in UniversalHelper, creates the
 * single AppOpenManager that activities fetch through getAppOpenManager, and begins loading native
 * ads into NativeAdsManager.
 */
package com.alvivik;

import android.app.Application;

import com.alvivik.adsHelperManagers.AppOpenManager;
import com.alvivik.adsHelperManagers.NativeAdsManager;
import com.alvivik.helpers.UniversalHelper;

public class UIApplication extends Application {

    private AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        UniversalHelper.init(this);
        appOpenManager = new AppOpenManager(this);
        NativeAdsManager.getInstance().loadNativeAds(this);
    }

    public AppOpenManager getAppOpenManager() {
        return appOpenManager;
    }
}
