/*
 * Adapts one mixed list of Objects for a RecyclerView in which each element's runtime class picks
 * its row. NativeAd elements become ad rows, built and styled at bind time from NativeAdSettings.
 * EmptyItem elements become blank rows that bind nothing. Every other element is routed through
 * the overridable getItem, createViewHolder and bind hooks. In this base class those hooks return
 * ITEM, return null and do nothing, so content rows depend on a subclass. The adapter keeps the
 * caller's list reference and may replace elements in it with EmptyItem.
 */
package com.alvivik.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvivik.R;
import com.alvivik.adsHelperManagers.NativeAdsManager;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;

public class SkinElementsAdapterWithNatives extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Activity mActivity;
    /**
     * Holds the caller's list itself, so changes made by either side are seen by both. Each change
     * needs a matching notify call to refresh the view.
     */
    ArrayList<Object> mData;

    /**
     * View type codes. A subclass returning a code from getItem must avoid 1 and 2, because
     * onCreateViewHolder sends those codes to the ad and empty holders.
     */
    private final int ITEM = 0;
    private final int AD = 1;
    private final int EMPTY = 2;

    /**
     * Chooses the native_ad_item layout when true and native_ad_item_small when false, for every
     * ad row.
     */
    private boolean showBigNative;

    private NativeAdSettings mNativeAdSettings;

    public SkinElementsAdapterWithNatives(Activity activity, ArrayList<Object> data, NativeAdSettings nativeAdSettings, boolean showBigNative) {
        mActivity = activity;
        mData = data;
        this.mNativeAdSettings = nativeAdSettings;
        this.showBigNative = showBigNative;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {

        // NativeAd is tested first. A null element matches neither test and falls through to
        // getItem.
        if (mData.get(position) instanceof NativeAd) {
            return AD;
        } else if (mData.get(position) instanceof EmptyItem) {
            return EMPTY;
        } else {
            // Every object that is not an ad or a placeholder gets its type from getItem. The
            // default is ITEM.
            return getItem(position);
        }
    }

    public int getItem(int i) {
        return ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == AD) {
            // Ad rows start as an empty RelativeLayout, and the ad view is added on each bind.
            return new NativeHolder(new RelativeLayout(mActivity));
        } else if (viewType == EMPTY) {
            return new EmptyHolder(new RelativeLayout(mActivity));
        } else {
            // The base createViewHolder returns null, so content view types need a subclass
            // override.
            return createViewHolder(inflater, parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == AD) {
            NativeAd nativeAd = (NativeAd) mData.get(position);
            RelativeLayout nativeHolder = (RelativeLayout) holder.itemView;
            // Holders are recycled, so the ad view from a previous binding is cleared before the
            // new one is added.
            nativeHolder.removeAllViews();
            if (nativeAd != null) {

                LayoutInflater inflater = (LayoutInflater) mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {

                    RelativeLayout nativeAdsLayout;

                    if (showBigNative) {
                        nativeAdsLayout = (RelativeLayout) inflater.inflate(R.layout.native_ad_item, null);
                    } else {
                        nativeAdsLayout = (RelativeLayout) inflater.inflate(R.layout.native_ad_item_small, null);
                    }

                    NativeAdView adView = new NativeAdView(mActivity);

                    adView.addView(nativeAdsLayout);

                    // Views are looked up through adView, which now contains the inflated layout,
                    // so these ids must exist in both ad layouts.
                    RelativeLayout mediaContainer = adView.findViewById(R.id.mediaContainer);
                    TextView titleTextView = adView.findViewById(R.id.nativeTitle);
                    TextView ctaTextView = adView.findViewById(R.id.nativeCTA);
                    RelativeLayout adLabelContainer = adView.findViewById(R.id.nativeAdLabelContainer);
                    RelativeLayout nativeMustIncludeContainer = adView.findViewById(R.id.nativeMustIncludeContainer);

                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setShape(GradientDrawable.RECTANGLE);

                    if (mNativeAdSettings.isRadius()){
                        float r = NativeAdsManager.dipToPixels(mActivity, 5);
                        // The array holds x/y radius pairs for the top-left, top-right,
                        // bottom-right and bottom-left corners, so eight equal values round every
                        // corner by 5 dp.
                        float[] cornerRadii = {r, r, r, r, r, r, r, r};
                        gradientDrawable.setCornerRadii(cornerRadii);
                    }

                    gradientDrawable.setColor(mNativeAdSettings.getCtaBgdColor());

                    if (mNativeAdSettings.isStroke()){
                        // Draws a 3 dp border in the stroke color around the call-to-action
                        // background.
                        gradientDrawable.setStroke(NativeAdsManager.dipToPixels(mActivity, 3),  mNativeAdSettings.getCtaStrokeColor());
                    }

                    ctaTextView.setBackground(gradientDrawable);

                    ctaTextView.setTextColor(mNativeAdSettings.getCtaTextColor());
                    titleTextView.setTextColor(mNativeAdSettings.getTitleColor());
                    // Settings are read on each bind, so a change to mNativeAdSettings affects
                    // only rows bound afterwards.
                    adView.setBackgroundColor(mNativeAdSettings.getBgdColor());

                    NativeAdsManager.getInstance().prepareNativeAdView(nativeAd, adView, null, mediaContainer, titleTextView, ctaTextView, adLabelContainer, mActivity);

                    // Adds 10 dp above and below each ad row.
                    nativeHolder.setPadding(0, NativeAdsManager.dipToPixels(mActivity, 10), 0, NativeAdsManager.dipToPixels(mActivity, 10));
                    nativeHolder.addView(adView);
                }
            } else {
                setEmptyItemAtPosition(position);
            }
        } else if (getItemViewType(position) != EMPTY) {
            bind(holder, position);
        }
    }

    private void setEmptyItemAtPosition(int position) {
        // The change is posted 50 ms later on the calling thread's looper. RecyclerView rejects
        // notify calls made while it is computing a layout, as during a bind.
        new Handler().postDelayed(() -> {
            // The list may have shrunk within the delay, so an index past its end is skipped
            // rather than set.
            if (position < mData.size()) {
                mData.set(position, new EmptyItem());
                notifyItemChanged(position);
            }
        }, 50);
    }

    public void bind(RecyclerView.ViewHolder holder, final int position) {
    }

    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Marker element: any instance in the list is shown as a blank row.
     */
    public static class EmptyItem {
    }

    public class NativeHolder extends RecyclerView.ViewHolder {
        NativeHolder(View itemView) {
            super(itemView);

            // Ad rows span the full width and are as tall as the ad they hold.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public class EmptyHolder extends RecyclerView.ViewHolder {
        EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    public static class NativeAdItem {
    }

    /**
     * Styling for ad rows. By default it gives rounded corners and a stroke, a white background,
     * black title, white call-to-action text, and the parsed call-to-action background and stroke
     * colors. Colors are packed ARGB ints, as the Color constants and Color.parseColor produce.
     */
    public static class NativeAdSettings {
        boolean radius = true;
        boolean stroke = true;

        int bgdColor = Color.WHITE;
        int titleColor = Color.BLACK;
        int ctaTextColor = Color.WHITE;
        int ctaBgdColor = Color.parseColor("#69b73f");
        int ctaStrokeColor = Color.parseColor("#4fa12a");

        public boolean isRadius() {
            return radius;
        }

        public boolean isStroke() {
            return stroke;
        }

    public int getBgdColor() {
        return bgdColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getCtaTextColor() {
        return ctaTextColor;
    }

    public int getCtaBgdColor() {
        return ctaBgdColor;
    }

    public int getCtaStrokeColor() {
        return ctaStrokeColor;
    }

    public void setRadius(boolean radius) {
        this.radius = radius;
    }

    public void setStroke(boolean stroke) {
        this.stroke = stroke;
    }

        public void setBgdColor(int bgdColor) {
            this.bgdColor = bgdColor;
        }

        public void setTitleColor(int titleColor) {
            this.titleColor = titleColor;
        }

        public void setCtaTextColor(int ctaTextColor) {
            this.ctaTextColor = ctaTextColor;
        }

        public void setCtaBgdColor(int ctaBgdColor) {
            this.ctaBgdColor = ctaBgdColor;
        }

        public void setCtaStrokeColor(int ctaStrokeColor) {
            this.ctaStrokeColor = ctaStrokeColor;
        }
    }
}
