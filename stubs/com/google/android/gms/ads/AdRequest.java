// Stand-in for the Google Mobile Ads SDK, which does not resolve here: an ad service is not rebuilt.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    /**
     * The stand-in's one rule: a request with an empty ad unit id fails, any other is filled. The
     * answer comes later on the main thread, as the service's would.
     */
    public static void answer(String adUnitId, Runnable onFilled, Consumer<LoadAdError> onFailed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                onFailed.accept(new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Empty ad unit id"));
            } else {
                onFilled.run();
            }
        });
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
