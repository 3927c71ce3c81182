/*
 * Robolectric tests of the ad paths: a banner in the tutorial screen, native ads in the element
 * lists and the help tab, the app-open ad's load and show state, and a failed load when every
 * string resource is empty. Tests that open MainActivity go through MainActivityTest.start, so the
 * After hook closes that shared activity.
 */
package com.alvivik;

import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvivik.activities.MainActivity;
import com.alvivik.activities.TutorialActivity;
import com.alvivik.adsHelperManagers.AppOpenManager;
import com.alvivik.fragments.SkinElementsSectionFragment;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final UIApplication app = (UIApplication) RuntimeEnvironment.getApplication();

    @After
    public void close() {
        MainActivityTest.closeRunning();
    }

    private void idle() {
        // Runs queued main-thread work, so ad loads and the callbacks they post finish before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks a bound native ad by its expected headline text and by the title and call-to-action
     * colours taken from the app's colour resources.
     */
    private void assertNativeAdShown(View ad) {
        TextView title = ad.findViewById(R.id.nativeTitle);
        assertEquals("Stand-in ad", title.getText().toString());
        assertEquals(app.getColor(R.color.nativeTitleColor), title.getCurrentTextColor());
        assertEquals(app.getColor(R.color.nativeCtaTextColor), ((TextView) ad.findViewById(R.id.nativeCTA)).getCurrentTextColor());
    }

    @Test
    public void theTutorialBannerHoldsALoadedAdView() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        idle();
        AdView banner = (AdView) ((RelativeLayout) activity.findViewById(R.id.bannerR)).getChildAt(0);
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void theElementListsAndTheHelpTabShowNativeAds() {
        MainActivity activity = MainActivityTest.start(app, 1);
        RecyclerView list = MainActivityTest.page(activity, 1).findViewById(R.id.items_recycler_view);
        // On the Skins tab, adapter position 1 is expected to hold a native ad, and the fragment's
        // nativeAdAdded flag must be set.
        assertNativeAdShown(list.findViewHolderForAdapterPosition(1).itemView);
        assertTrue(((SkinElementsSectionFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1")).nativeAdAdded());

        // Jumping without animation and then idling lets the pager build the help page before its
        // ad holder is read.
        activity.mViewPager.setCurrentItem(4, false);
        idle();
        assertNativeAdShown(MainActivityTest.page(activity, 4).findViewById(R.id.nativeAdHolder));
    }

    @Test
    public void anAppOpenAdIsAvailableOnceLoadedAndGoneOnceShown() {
        AppOpenManager manager = app.getAppOpenManager();
        // An array, so the anonymous callback can write to it; it records isShowingAd as seen
        // during the show callback.
        boolean[] showingWhileShown = {false};
        manager.loadAppOpen(new AppOpenManager.AppOpenInterface() {
            public void appOpenLoaded() {
            }

            public void appOpenShowed() {
                showingWhileShown[0] = AppOpenManager.isShowingAd;
            }

            public void appOpenDismissed() {
            }

            public void appOpenFailedToLoad() {
            }

            public void appOpenFailedToShow() {
            }
        });
        idle();
        assertTrue(manager.isAdAvailable());

        // The activity is built but never created. After the call the test expects the ad to be
        // used up and the showing flag to be false again.
        manager.showAppOpen(Robolectric.buildActivity(MainActivity.class).get());
        assertTrue(showingWhileShown[0]);
        assertFalse(manager.isAdAvailable());
        assertFalse(AppOpenManager.isShowingAd);
    }

    @Test
    public void anEmptyAdUnitIdFailsToLoad() {
        Resources resources = app.getResources();
        UIApplication noAdUnit = new UIApplication() {
            @Override
            public Resources getResources() {
                // Every string lookup returns an empty string, so the manager is built with an
                // empty ad unit id; loadAppOpen is then given a null callback.
                return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return "";
                    }
                };
            }
        };
        AppOpenManager manager = new AppOpenManager(noAdUnit);
        manager.loadAppOpen(null);
        idle();
        assertTrue(manager.isFailedToLoad);
        assertFalse(manager.isAdAvailable());
    }
}
