// Stand-in for the Google Mobile Ads SDK, which does not resolve here: an ad service is not rebuilt.
package com.google.android.gms.ads.nativead;

/**
 * A filled native ad: plain stand-in words as headline and call to action.
 */
public class NativeAd {
    public NativeAd() {
    }

    public String getHeadline() {
        return "Stand-in ad";
    }

    public String getCallToAction() {
        return "Open";
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
