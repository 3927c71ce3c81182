/*
 * Drives MainActivity through Robolectric. start stores a tab in the preferences, builds and
 * resumes the activity, and keeps its controller in a static field. page finds a tab's fragment
 * view by the pager's tag, and click taps a view on the current page and idles the looper. The
 * tests cover the tab titles and starting tab, the arrow buttons, the alarm intent, the tutorial
 * request, and the fallbacks for the store and privacy links.
 */
package com.alvivik;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import com.alvivik.activities.MainActivity;
import com.alvivik.activities.TutorialActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Static so AdsTest can reuse start and close the same activity.
     */
    private static ActivityController<MainActivity> running;

    static MainActivity start(Application app, int tab) {
        // Written before setup so onCreate reads this tab; apply updates the in-memory preferences
        // at once, which is all onCreate needs.
        app.getSharedPreferences((String) null, 0).edit().putInt(app.getString(R.string.key_CurrentTab), tab).apply();
        running = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return running.get();
    }

    /** Closes the activity that start opened, so that no later test sees it still in use. */
    @After
    public void close() {
        closeRunning();
    }

    static void closeRunning() {
        if (running != null) {
            // Stepping down to destroy runs onDestroy, which unregisters the activity's broadcast
            // receivers before the next test.
            running.pause().stop().destroy();
            running = null;
        }
    }

    /** The view of the pager's page at position; the pager keeps the pages beside the current one. */
    static View page(MainActivity activity, int position) {
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>; a page
        // that has not been built has no fragment, and the getView call then throws.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private void click(MainActivity activity, int id) {
        page(activity, activity.mViewPager.getCurrentItem()).findViewById(id).performClick();
        // Idling after the tap lets page changes and started activities settle before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsWithItsFiveTabsOnTheStoredTabAndAsksForNotifications() {
        MainActivity activity = start(app, 3);

        String[] titles = new String[activity.mViewPager.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = activity.mViewPager.getAdapter().getPageTitle(i).toString();
        }
        assertArrayEquals(new String[]{"Alarm", "Skins", "Hands", "Digits", "Help"}, titles);
        // The tab that start stored, 3, is the one on screen.
        assertEquals(3, activity.mViewPager.getCurrentItem());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(500, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
    }

    @Test
    public void nextAndPreviousButtonsMoveThePager() {
        MainActivity activity = start(app, 0);
        click(activity, R.id.goRightButton);
        assertEquals(1, activity.mViewPager.getCurrentItem());
        click(activity, R.id.goRightButton);
        assertEquals(2, activity.mViewPager.getCurrentItem());
        click(activity, R.id.goLeftButton);
        assertEquals(1, activity.mViewPager.getCurrentItem());

        // From the last tab, 4, the left button is expected to step back to 3.
        activity.mViewPager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, R.id.goLeftButton);
        assertEquals(3, activity.mViewPager.getCurrentItem());
    }

    @Test
    public void setAlarmHandsTheTimeAndLabelToTheClockApp() {
        MainActivity activity = start(app, 0);
        TimePicker picker = page(activity, 0).findViewById(R.id.alarmTimePicker);
        picker.setHour(6);
        picker.setMinute(45);
        ((EditText) page(activity, 0).findViewById(R.id.alarmEditText)).setText("Wake up");

        click(activity, R.id.alarmBtn);

        // The time and label entered on the alarm page are expected in a set-alarm intent: hour 6,
        // minute 45 and message Wake up.
        Intent alarm = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.getAction());
        assertEquals(6, alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(45, alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        assertEquals("Wake up", alarm.getStringExtra(AlarmClock.EXTRA_MESSAGE));
    }

    @Test
    public void helpOpensTheTutorialForItsRequestCode() {
        MainActivity activity = start(app, 4);
        click(activity, R.id.help_button);

        ShadowActivity.IntentForResult tutorial = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TutorialActivity.class.getName(), tutorial.intent.getComponent().getClassName());
        assertEquals(MainActivity.expReqCode, tutorial.requestCode);
    }

    @Test
    public void moreAppsFallsBackToTheWebAndToastsWhenNothingOpensIt() {
        MainActivity activity = start(app, 4);
        // With activity checking on, starting an intent that nothing resolves throws, so the first
        // tap is expected to show the gp_error toast.
        shadowOf(app).checkActivities(true);

        click(activity, R.id.more_apps_button);
        assertEquals(app.getString(R.string.gp_error), ShadowToast.getTextOfLatestToast());

        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName browser = new ComponentName("com.browser", "com.browser.Browser");
        // Registers a browser for http view intents; the second tap is then expected to open the
        // store search URL built from the more_apps string.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        click(activity, R.id.more_apps_button);
        Uri opened = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("http://play.google.com/store/search?q=pub:" + app.getString(R.string.more_apps), opened.toString());
    }

    @Test
    public void privacyPolicyOpensItsUrlOrToasts() {
        MainActivity activity = start(app, 4);
        // Without activity checking the URL intent starts. With checking turned on and no handler,
        // the same tap shows the privacy_policy_error toast.
        click(activity, R.id.privacy_policy_button);
        assertEquals(app.getString(R.string.privacyPolicyUrl), shadowOf(activity).getNextStartedActivity().getData().toString());

        shadowOf(app).checkActivities(true);
        click(activity, R.id.privacy_policy_button);
        assertEquals(app.getString(R.string.privacy_policy_error), ShadowToast.getTextOfLatestToast());
    }
}
