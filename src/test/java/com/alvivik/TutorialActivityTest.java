/*
 * Drives TutorialActivity under Robolectric and checks four behaviours: which pager page it opens
 * on for the device maker, that its exit control finishes it, what OK on the no-widget notice
 * leads to, and when the exact-alarm settings screen is opened. After OK, the activity may request
 * notifications with code 705 or skip the request. A grant schedules an alarm aimed at
 * UnlockNewSkinElementReceiver once per install. Every test builds a fresh activity through
 * start() and counts those alarms through WidgetTest's shared filter.
 */
package com.alvivik;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.viewpager.widget.ViewPager;

import com.alvivik.activities.TutorialActivity;
import com.alvivik.unlockNewSkinElementHelpers.UnlockNewSkinElementReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * setup() runs the activity up to resumed, and idling the main looper then runs whatever those
     * callbacks posted, so the notice dialog exists before a caller looks for it.
     */
    private TutorialActivity start() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Widened to long so that assertEquals with an int literal picks the long overload and
     * compares counts directly.
     */
    private long unlockAlarms() {
        return WidgetTest.alarmsFor(app, UnlockNewSkinElementReceiver.class).size();
    }

    /** Taps OK on the no-widget notice, then answers the notification request with a grant. */
    private TutorialActivity acceptNoticeAndGrant() {
        TutorialActivity activity = start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the request but answers nothing, so the test reads it back here and
        // delivers the result itself below.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(705, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);

        // The grant is put in place before the callback runs, so any permission check inside
        // onRequestPermissionsResult sees it as granted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(705, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        return activity;
    }

    @Test
    public void opensOnThePageOfTheDeviceMaker() {
        // The maker is read when the activity is built, so each start() below sees the value set
        // just before it: a known maker opens page 1, an unrecognised one opens page 0.
        ShadowBuild.setManufacturer("HTC");
        assertEquals(1, ((ViewPager) start().findViewById(R.id.pagerExp)).getCurrentItem());

        ShadowBuild.setManufacturer("unknown");
        assertEquals(0, ((ViewPager) start().findViewById(R.id.pagerExp)).getCurrentItem());
    }

    @Test
    public void exitActsAsBack() {
        TutorialActivity activity = start();
        activity.findViewById(R.id.exit_explanations).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theNoticeAsksForNotificationsAndAGrantStartsTheUnlockAlarmOncePerInstall() {
        // With exact alarms allowed, the grant path needs no settings screen, so only the unlock
        // alarm is left to check.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        acceptNoticeAndGrant();
        assertEquals(1, unlockAlarms());

        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        // Every scheduled alarm is cancelled, so any alarm counted afterwards must come from the
        // second run.
        shadowOf(alarmManager).getScheduledAlarms().forEach(a -> alarmManager.cancel(a.operation));
        // Without this denial the second run would find the earlier grant and make no request, and
        // the assertions on code 705 would fail.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        acceptNoticeAndGrant();
        // Zero, not one: a second grant on the same install must not schedule the unlock alarm
        // again, even though the first alarm is gone.
        assertEquals(0, unlockAlarms());
    }

    @Test
    public void theNoticeGoesOnWithoutARequestWhenDeniedBeforeOrAlreadyGranted() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        TutorialActivity activity = start();
        // A rationale flag of true stands for an earlier denial, so OK goes straight on with no
        // request and, lacking exact-alarm access, opens its settings screen.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(0, unlockAlarms());

        // This time the permission is already granted when a new activity starts, so OK again
        // makes no request but still schedules the unlock alarm.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity = start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(1, unlockAlarms());
    }

    @Test
    public void withoutExactAlarmAccessItsSettingsScreenIsAskedFor() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        TutorialActivity activity = acceptNoticeAndGrant();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
