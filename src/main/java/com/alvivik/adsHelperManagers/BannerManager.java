/*
 * Creates a standard-size banner AdView for the given ad unit, centres it horizontally in the
 * container, and requests an ad.
 */
package com.alvivik.adsHelperManagers;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Puts a banner with the given ad unit id into a container and loads it.
 */
public class BannerManager {

    public static void loadBanner(Activity activity, String adUnitId, RelativeLayout container) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Each call adds another AdView without removing earlier ones; AdsTest reads the banner as
        // the container's first child.
        container.addView(adView, params);

        adView.loadAd(new AdRequest.Builder().build());
    }
}
