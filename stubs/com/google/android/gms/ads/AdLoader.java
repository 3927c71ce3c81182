// Stand-in for the Google Mobile Ads SDK, which does not resolve here: an ad service is not rebuilt.
package com.google.android.gms.ads;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Loads native ads: each filled request hands one stand-in ad to the listener.
 */
public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAds(AdRequest request, int maxNumberOfAds) {
        for (int i = 0; i < maxNumberOfAds; i++) {
            AdRequest.answer(builder.adUnitId, () -> builder.nativeAdListener.onNativeAdLoaded(new NativeAd()), error -> {
                if (builder.adListener != null) {
                    builder.adListener.onAdFailedToLoad(error);
                }
            });
        }
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(android.content.Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
