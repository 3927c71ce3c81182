/*
 * The help tab. Its buttons open the tutorial activity, search this publisher's apps in the Play
 * Store app with a web fallback, open the privacy policy URL, and move the main ViewPager one page
 * left. Any failure to launch shows a toast. When native ads are enabled, onCreateView puts one ad
 * from NativeAdsManager into the nativeAdHolder, with colours, corner radius and stroke taken from
 * resources. removeNativeAds hides that holder. The flags mNativeAdsEnabled and mShownNativeAd let
 * the owning activity decide whether to fill or clear it.
 */
package com.alvivik.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alvivik.R;
import com.alvivik.activities.MainActivity;
import com.alvivik.activities.TutorialActivity;
import com.alvivik.adsHelperManagers.NativeAdsManager;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

@SuppressWarnings("FieldCanBeLocal")
public class HelpFragment extends Fragment {

    /**
     * Set in onCreateView and read by removeNativeAds and updateNativeAdLayout to find
     * nativeAdHolder. It is null before the first view is created.
     */
    private View rootView;

    /**
     * Read only in onCreateView, so changing it affects the next view that is created, not the
     * current one.
     */
    private boolean mNativeAdsEnabled = true;
    private boolean mShownNativeAd = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_help, container, false);

        rootView.findViewById(R.id.help_button).setOnClickListener(v -> {
            if (getActivity() != null) {
                Intent tutorialIntent = new Intent(getActivity(), TutorialActivity.class);
                try {
                    // Started through the activity so that the result comes back to MainActivity
                    // with expReqCode. Any exception, not only a missing activity, shows the error
                    // toast.
                    getActivity().startActivityForResult(tutorialIntent, MainActivity.expReqCode);
                } catch (Exception e) {
                    Toast.makeText(getContext(), getContext().getString(R.string.how_to_add_widget_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        rootView.findViewById(R.id.more_apps_button).setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://search?q=pub:" + getContext().getString(R.string.more_apps)));
            try {
                getContext().startActivity(i);
            } catch (ActivityNotFoundException anfe) {
                try {
                    i.setData(Uri.parse("http://play.google.com/store/search?q=pub:" + getContext().getString(R.string.more_apps)));
                    getContext().startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(getContext(), getContext().getString(R.string.gp_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        rootView.findViewById(R.id.privacy_policy_button).setOnClickListener(v -> {
            String privacyPolicyUrl = getString(R.string.privacyPolicyUrl);
            // An empty resource string makes the button do nothing.
            if (privacyPolicyUrl != null && privacyPolicyUrl.length() > 0) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl)));
                } catch (Exception e) {
                    Toast.makeText(getContext(), getContext().getString(R.string.privacy_policy_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        View.OnClickListener moveLeft = v -> moveToLeftTab();
        rootView.findViewById(R.id.goLeftButton).setOnClickListener(moveLeft);

        // Reset because a freshly inflated view has no ad in it yet.
        mShownNativeAd = false;

        if (mNativeAdsEnabled) {
            if (getActivity() != null) {
                // A null ad from NativeAdsManager makes updateNativeAdLayout hide the holder.
                updateNativeAdLayout(NativeAdsManager.getInstance().getRandomNativeAd());
            }
        }

        return rootView;
    }

    private void moveToLeftTab() {
        if (getActivity() != null) {
            ViewPager mViewPager = ((MainActivity) getActivity()).mViewPager;
            int nextItem = mViewPager.getCurrentItem() - 1;
            // Clamps at the first page.
            if (nextItem < 0) {
                nextItem = 0;
            }
            mViewPager.setCurrentItem(nextItem, true);
        }
    }

    public void removeNativeAds() {
        // Leaves the view alone when rootView is null or the layout has no holder, but still
        // resets the flag.
        if (rootView != null && rootView.findViewById(R.id.nativeAdHolder) != null) {
            rootView.findViewById(R.id.nativeAdHolder).setVisibility(View.GONE);
        }

        mShownNativeAd = false;
    }

    public void updateNativeAdLayout(NativeAd ad) {
        // Precondition: onCreateView has run, because rootView is dereferenced here without a null
        // check.
        RelativeLayout adsLayout = rootView.findViewById(R.id.nativeAdHolder);

        if (getActivity() != null) {
            // Clears any earlier ad view so that the holder holds at most one ad.
            adsLayout.removeAllViews();

            if (ad == null)
                removeNativeAds();
            else {
                LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (null != inflater) {
                    mShownNativeAd = true;

                    View adItemView = inflater.inflate(R.layout.native_ad_item, null);
                    // The inflated item is wrapped in a NativeAdView, and its child views are
                    // passed to NativeAdsManager.prepareNativeAdView to be bound to the ad.
                    NativeAdView adView = new NativeAdView(getActivity());
                    adView.addView(adItemView);

                    RelativeLayout mediaContainer = adView.findViewById(R.id.mediaContainer);
                    TextView title = adView.findViewById(R.id.nativeTitle);
                    TextView cta = adView.findViewById(R.id.nativeCTA);
                    RelativeLayout adsLabelContainer = adView.findViewById(R.id.nativeAdLabelContainer);
                    RelativeLayout mustIncludeContainer = adView.findViewById(R.id.nativeMustIncludeContainer);

                    GradientDrawable gradientDrawableCTA = new GradientDrawable();
                    gradientDrawableCTA.setShape(GradientDrawable.RECTANGLE);
                    boolean cta_radius = getResources().getBoolean(R.bool.nativeCtaRadius);
                    if (cta_radius) {
                        float radius = NativeAdsManager.dipToPixels(getContext(), 5);
                        // Eight values are x/y radius pairs for the four corners, each 5 dp
                        // converted to pixels.
                        gradientDrawableCTA.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
                    }
                    gradientDrawableCTA.setColor(ContextCompat.getColor(getActivity(), R.color.nativeCtaBgdColor));

                    boolean cta_stroke = getResources().getBoolean(R.bool.nativeCtaStroke);
                    if (cta_stroke) {
                        int strokeWidth = NativeAdsManager.dipToPixels(getContext(), 3);
                        int strokeColor = ContextCompat.getColor(getActivity(), R.color.nativeCtaStrokeColor);
                        gradientDrawableCTA.setStroke(strokeWidth, strokeColor);
                    }
                    cta.setBackground(gradientDrawableCTA);
                    cta.setTextColor(ContextCompat.getColor(getActivity(), R.color.nativeCtaTextColor));
                    title.setTextColor(ContextCompat.getColor(getActivity(), R.color.nativeTitleColor));

                    adView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.nativeBgdColor));

                    NativeAdsManager.getInstance().prepareNativeAdView(ad, adView, null, mediaContainer, title, cta, adsLabelContainer, getActivity());

                    // Made visible again in case an earlier removeNativeAds call set it to GONE.
                    adsLayout.setVisibility(View.VISIBLE);
                    adsLayout.addView(adView);
                }
            }
        }
    }

    public boolean areNativeAdsEnabled() {
        return mNativeAdsEnabled;
    }

    public void setNativeAdsEnabled(boolean nativeAdsEnabled) {
        this.mNativeAdsEnabled = nativeAdsEnabled;
    }

    public boolean isShownNativeAd() {
        return mShownNativeAd;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
