/*
 * Keeps one shared list of native ads. loadNativeAds fills it as ads arrive, the element lists and
 * the help tab read it through the getters, and prepareNativeAdView binds one ad into a
 * NativeAdView. The list fills asynchronously, so right after a load it may still be empty.
 */
package com.alvivik.adsHelperManagers;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvivik.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Loads native ads when the app starts and keeps them for the element lists and the help tab.
 */
public class NativeAdsManager {
    private static final int NUMBER_OF_ADS = 5;
    private static NativeAdsManager instance;

    private final ArrayList<NativeAd> listOfNativeAds = new ArrayList<>();
    private final Random random = new Random();

    /**
     * Created on the first call and kept for the process, so UIApplication's load and every later
     * reader share one list.
     */
    public static NativeAdsManager getInstance() {
        if (instance == null) {
            instance = new NativeAdsManager();
        }
        return instance;
    }

    /**
     * A new load replaces the ads that an earlier one kept.
     */
    public void loadNativeAds(Context context) {
        listOfNativeAds.clear();
        // Each ad the loader delivers is appended as it arrives; loadAds asks for up to
        // NUMBER_OF_ADS ads.
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.native_ad_id))
                .forNativeAd(listOfNativeAds::add)
                .build();
        adLoader.loadAds(new AdRequest.Builder().build(), NUMBER_OF_ADS);
    }

    /**
     * Returns the live list itself, so callers see later arrivals and the clearing done by a new
     * load.
     */
    public ArrayList<NativeAd> getListOfNativeAds() {
        return listOfNativeAds;
    }

    public boolean areNativeAdsAvailable() {
        return !listOfNativeAds.isEmpty();
    }

    public NativeAd getRandomNativeAd() {
        if (listOfNativeAds.isEmpty()) {
            return null;
        }
        // Picks uniformly: with five ads, nextInt(5) yields an index from 0 to 4. The same ad can
        // come back on successive calls.
        return listOfNativeAds.get(random.nextInt(listOfNativeAds.size()));
    }

    /**
     * Fills the ad's views and registers them on the NativeAdView; icon may be null.
     */
    public void prepareNativeAdView(NativeAd nativeAd, NativeAdView adView, ImageView icon, RelativeLayout mediaContainer,
                                    TextView title, TextView cta, RelativeLayout adLabelContainer, Activity activity) {
        title.setText(nativeAd.getHeadline());
        adView.setHeadlineView(title);

        cta.setText(nativeAd.getCallToAction());
        adView.setCallToActionView(cta);

        MediaView mediaView = new MediaView(activity);
        // Clearing the containers first keeps a reused ad layout from stacking a second media view
        // or a second label.
        mediaContainer.removeAllViews();
        mediaContainer.addView(mediaView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.setMediaView(mediaView);

        TextView adLabel = new TextView(activity);
        adLabel.setText(R.string.ad_label);
        adLabelContainer.removeAllViews();
        adLabelContainer.addView(adLabel);

        // Set last, after the headline, call-to-action and media views are registered on the ad
        // view.
        adView.setNativeAd(nativeAd);
    }

    public static int dipToPixels(Context context, int dip) {
        // Converts using the display density and truncates the result: 10 dp at density 2.0 gives
        // 20 pixels, and 3 dp at 1.5 gives 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }
}
