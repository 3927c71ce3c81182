// Stand-in for the Google Mobile Ads SDK, which does not resolve here: an ad service is not rebuilt.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
