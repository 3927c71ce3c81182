package com.alvivik.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen facts read once from the display, and small helpers shared by the screens and the widget.
 */
public class UniversalHelper {

    public static int screenWidth;
    private static float scale = 1f;
    private static boolean smallScreen = false;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        scale = metrics.density;
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        smallScreen = screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    /**
     * The display density: pixels per dp.
     */
    public static float getScale() {
        return scale;
    }

    public static boolean isSmallScreen() {
        return smallScreen;
    }

    public static void hideSystemUI(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * The largest text size in pixels, at most maxSize, at which text is no wider than maxWidth.
     */
    public static float findMaxFontSizeToFitWidth(String text, int maxWidth, int maxSize, TextPaint paint) {
        TextPaint measurePaint = new TextPaint(paint);
        float size = maxSize;
        measurePaint.setTextSize(size);
        while (size > 1 && measurePaint.measureText(text) > maxWidth) {
            size--;
            measurePaint.setTextSize(size);
        }
        return size;
    }
}
