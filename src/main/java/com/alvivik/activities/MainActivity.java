/*
 * Runs the tabbed main screen. onCreate builds the pager, reopens the stored tab and registers two
 * local-broadcast receivers. It then asks for notification permission and loads an app-open ad,
 * which it shows as soon as the ad arrives. The receivers stay registered from onCreate until
 * onDestroy, so broadcasts reach the activity even while it is paused; the static active flag is
 * true only between onResume and onPause. SectionsPagerAdapter builds the tabs and hands each
 * element list the preference key it edits.
 */
package com.alvivik.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.alvivik.R;
import com.alvivik.UIApplication;
import com.alvivik.adsHelperManagers.AppOpenManager;
import com.alvivik.fragments.AlarmSectionFragment;
import com.alvivik.fragments.HelpFragment;
import com.alvivik.fragments.SkinElementsSectionFragment;

/**
 * The launcher screen: a pager of the Alarm, Skins, Hands, Digits and Help tabs.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Request code for starting the tutorial for a result; MainActivityTest expects the help tab
     * to start TutorialActivity with it.
     */
    public static int expReqCode = 7;
    /**
     * Static so code without a reference to the activity can ask whether one is in front; only
     * onResume and onPause write it.
     */
    private static boolean activeInstance = false;

    public ViewPager mViewPager;
    private AppOpenManager appOpenManager;

    /**
     * Asks every element list fragment that the fragment manager holds to refresh its layout; the
     * alarm and help fragments are passed over.
     */
    private final BroadcastReceiver refreshUnlockedItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SkinElementsSectionFragment) {
                    ((SkinElementsSectionFragment) fragment).refreshLayout();
                }
            }
        }
    };

    /**
     * Builds the dialog on this activity's window, which is why the receiver is dropped in
     * onDestroy.
     */
    private final BroadcastReceiver newDailySkinDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle(R.string.notification_from_skin_elements)
                    .setMessage(R.string.notification_main_text)
                    .setPositiveButton(android.R.string.ok, null)
                    .setIcon(R.drawable.ic_launcher)
                    .show();
        }
    };

    /**
     * True while a MainActivity is resumed, so the unlock receiver talks to it instead of posting
     * a notification.
     */
    public static boolean isThereActiveInstance() {
        return activeInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));

        PagerTabStrip pagerTitleStrip = findViewById(R.id.pager_title_strip);
        pagerTitleStrip.setTabIndicatorColor(getResources().getColor(R.color.tab_indicator_color));
        pagerTitleStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        // Reads the tab saved under key_CurrentTab from the same unnamed preferences file the
        // adapters use; with nothing saved it opens position 1, the Skins tab.
        mViewPager.setCurrentItem(getSharedPreferences((String) null, MODE_PRIVATE).getInt(getString(R.string.key_CurrentTab), 1));

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // Both registrations are paired with the unregister calls in onDestroy, so moving one side
        // means moving the other.
        broadcastManager.registerReceiver(refreshUnlockedItemReceiver, new IntentFilter("ACTION_REFRESH_UNLOCKED_ITEM"));
        broadcastManager.registerReceiver(newDailySkinDialogReceiver, new IntentFilter("ACTION_SHOW_NEW_DAILY_SKIN_AVAILABLE_DIALOG"));

        // MainActivityTest expects this to request POST_NOTIFICATIONS with request code 500.
        AppOpenManager.askForNotificationPermission(this);

        appOpenManager = ((UIApplication) getApplication()).getAppOpenManager();
        // The ad is shown on this activity the moment it loads; the other four outcomes do
        // nothing, so a failed load or show leaves the screen as it is.
        appOpenManager.loadAppOpen(new AppOpenManager.AppOpenInterface() {
            @Override
            public void appOpenLoaded() {
                appOpenManager.showAppOpen(MainActivity.this);
            }

            @Override
            public void appOpenShowed() {
            }

            @Override
            public void appOpenDismissed() {
            }

            @Override
            public void appOpenFailedToLoad() {
            }

            @Override
            public void appOpenFailedToShow() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        activeInstance = true;
    }

    @Override
    protected void onPause() {
        activeInstance = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(refreshUnlockedItemReceiver);
        broadcastManager.unregisterReceiver(newDailySkinDialogReceiver);
        super.onDestroy();
    }

    /**
     * Positions 0 and 4 are the alarm and help fragments, and 1 to 3 are element lists; titles and
     * itemKeys are parallel by position.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {
        private final int[] titles = {R.string.tab_alarm, R.string.tab_skins, R.string.tab_hands, R.string.tab_digits, R.string.tab_help};
        /**
         * getItem returns before reaching getString at positions 0 and 4, so their zeros are never
         * looked up. For example, position 2 gives a list editing key_CurrentHands.
         */
        private final int[] itemKeys = {0, R.string.key_CurrentSkin, R.string.key_CurrentHands, R.string.key_CurrentDigits, 0};

        SectionsPagerAdapter(FragmentManager fm) {
            // With this behaviour only the page on screen is resumed; the neighbours the pager
            // keeps are held at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new AlarmSectionFragment();
            } else if (position == titles.length - 1) {
                return new HelpFragment();
            }
            SkinElementsSectionFragment fragment = new SkinElementsSectionFragment();
            fragment.itemKey = getString(itemKeys[position]);
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }
    }
}
