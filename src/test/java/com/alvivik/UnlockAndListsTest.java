/*
 * Tests the daily unlock cycle and the per-tab element lists of MainActivity. fireUnlockAlarm
 * schedules the alarm through UnlockNewSkinElementService, fires the first one and drains the main
 * looper, so the receiver's work is done before any assertion. Results are read from
 * SkinElementsManager, the default shared preferences, notification 1250 and the alarm list.
 * MainActivityTest supplies the activity start, tab pages and the closing step after each test.
 * list() forces a tall layout so every row of a tab has a bound view holder.
 */
package com.alvivik;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import com.alvivik.activities.MainActivity;
import com.alvivik.skinManagerHelper.SkinElementsManager;
import com.alvivik.unlockNewSkinElementHelpers.UnlockNewSkinElementReceiver;
import com.alvivik.unlockNewSkinElementHelpers.UnlockNewSkinElementService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnlockAndListsTest {
    private Application app;
    private ShadowAlarmManager alarms;
    private SharedPreferences prefs;

    @After
    public void close() {
        MainActivityTest.closeRunning();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Mode 0 is MODE_PRIVATE; key_CurrentTab and key_CurrentSkin are read back from this file.
        prefs = app.getSharedPreferences((String) null, 0);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> unlockAlarms() {
        return WidgetTest.alarmsFor(app, UnlockNewSkinElementReceiver.class);
    }

    /**
     * get(0) throws if startAlarm set no alarm. After firing, the list holds only what the
     * receiver set again, which the tests count.
     */
    private void fireUnlockAlarm() {
        new UnlockNewSkinElementService().startAlarm(app);
        alarms.fireAlarm(unlockAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification() {
        // Returns null when nothing was posted under id 1250, which the in-app and all-unlocked
        // cases rely on.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1250);
    }

    /** The element list of a tab, laid out tall enough to hold every row. */
    private RecyclerView list(MainActivity activity, int tab) {
        RecyclerView list = MainActivityTest.page(activity, tab).findViewById(R.id.items_recycler_view);
        // Exact specs of 320 by 5000 pixels lay out every row. A shorter list would leave later
        // positions unbound, and findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 5000);
        return list;
    }

    private View row(RecyclerView list, int position) {
        // A position that was never laid out gives a null holder and a NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theDailyAlarmUnlocksTheNextSetReArmsAndNotifies() {
        fireUnlockAlarm();

        SkinElementsManager manager = SkinElementsManager.getInstance(app);
        assertTrue(manager.isSkinUnlocked(2));
        // Set 2 is now unlocked, so the next set to unlock moves on to 3.
        assertEquals(3, manager.findNextOrderNumOfSkinToUnlock());
        assertEquals(1, unlockAlarms().size());
        // Exactly one alarm, with request code 1234, shows the receiver re-armed a single alarm
        // for the next set.
        assertEquals(1234, shadowOf(unlockAlarms().get(0).operation).getRequestCode());
        assertEquals(1, prefs.getInt(app.getString(R.string.key_CurrentTab), 0));
        // The notification carries the unlocked element's picture as its big picture.
        assertNotNull(notification().extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void withTheAppInUseTheUnlockShowsInItsListsAndADialog() {
        MainActivity activity = MainActivityTest.start(app, 1);
        // Before the alarm, row 2 (set 2, after set 1 and the ad slot) shows its locked state at
        // alpha 0.3.
        assertEquals(0.3f, row(list(activity, 1), 2).findViewById(R.id.skinImage).getAlpha(), 0f);

        fireUnlockAlarm();

        // With the activity running, the unlock is shown in place: no notification, the row turns
        // fully opaque, and a dialog opens.
        assertNull(notification());
        assertEquals(1f, row(list(activity, 1), 2).findViewById(R.id.skinImage).getAlpha(), 0f);
        assertEquals(app.getString(R.string.notification_from_skin_elements),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void withEverySetUnlockedTheAlarmChangesNothing() {
        SkinElementsManager manager = SkinElementsManager.getInstance(app);
        // Each pass unlocks the next locked set, so the loop ends with every set unlocked.
        while (manager.isThereAnyLockedSkin()) {
            manager.setOrderNumOfSkinToUnlock(manager.findNextOrderNumOfSkinToUnlock());
            manager.unlockSkin();
        }
        fireUnlockAlarm();

        // No set is left to unlock, so the receiver sets no new alarm, posts nothing and never
        // writes the current tab.
        assertTrue(unlockAlarms().isEmpty());
        assertNull(notification());
        assertFalse(prefs.contains(app.getString(R.string.key_CurrentTab)));
    }

    @Test
    public void bootReArmsTheAlarmOnlyWhileASetIsLocked() {
        // The boot broadcast is expected to re-arm the unlock alarm while set 2 is still locked.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, unlockAlarms().size());

        // The first alarm is cleared so that an empty list after the second boot shows that
        // nothing was set.
        new UnlockNewSkinElementService().stopAlarm(app);
        SkinElementsManager manager = SkinElementsManager.getInstance(app);
        // Set 1 is open from the start, so unlocking 2 up to the total leaves no set locked.
        for (int set = 2; set <= manager.getTotalNumOfSkins(); set++) {
            manager.setOrderNumOfSkinToUnlock(set);
            manager.unlockSkin();
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unlockAlarms().isEmpty());
    }

    @Test
    public void eachListHoldsEverySetWithAnAdSlotAfterTheFirst() {
        MainActivity activity = MainActivityTest.start(app, 2);
        for (int tab = 1; tab <= 3; tab++) {
            RecyclerView list = list(activity, tab);
            // 3 sets: [1, ad, 2, 3]
            assertEquals(4, list.getAdapter().getItemCount());
            // View type 1 marks the ad slot at position 1; position 2 is therefore set 2.
            assertEquals(1, list.getAdapter().getItemViewType(1));
        }
        String[] pictures = {"skin2", "skin2_hands", "brojke2"};
        for (int tab = 1; tab <= 3; tab++) {
            ImageView image = row(list(activity, tab), 2).findViewById(R.id.skinImage);
            // The names are looked up at run time and compared with the resource the row's
            // drawable was created from, so each tab is shown to bind its own picture for set 2.
            int expected = app.getResources().getIdentifier(pictures[tab - 1], "drawable", app.getPackageName());
            assertEquals(expected, shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void tappingAnUnlockedRowChoosesItAndRedrawsTheWidgetButALockedRowCantBeChosen() throws Exception {
        // Choosing a row enqueues unique work, and WorkManager.getInstance throws when it has not
        // been initialised.
        TestWorkManager.init(app);
        SkinElementsManager manager = SkinElementsManager.getInstance(app);
        // Only set 2 is unlocked, so row 2 can be chosen and row 3 (set 3) stays locked.
        manager.setOrderNumOfSkinToUnlock(2);
        manager.unlockSkin();
        MainActivity activity = MainActivityTest.start(app, 1);
        String key = app.getString(R.string.key_CurrentSkin);

        // Tapping the locked row writes no skin and queues no redraw work.
        row(list(activity, 1), 3).performClick();
        assertFalse(prefs.contains(key));
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("analog_clock_request").get().isEmpty());

        row(list(activity, 1), 2).performClick();
        // The default of 1 would make the assertion fail if the tap wrote nothing.
        assertEquals(2, prefs.getInt(key, 1));
        assertFalse(WorkManager.getInstance(app).getWorkInfosForUniqueWork("analog_clock_request").get().isEmpty());
    }
}
