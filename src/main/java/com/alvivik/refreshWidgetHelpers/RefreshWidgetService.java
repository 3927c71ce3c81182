/*
 * Keeps one real-time alarm, aimed at the next whole minute, that broadcasts
 * ACTION_CUSTOM_TIME_TICK to RefreshWidgetReceiver. startTimeTickAlarm cancels any earlier alarm
 * first, so at most one tick is pending at a time. stopTimeTickAlarm does not rely on the stored
 * fields: it cancels through a newly built PendingIntent that matches the scheduled one.
 */
package com.alvivik.refreshWidgetHelpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class RefreshWidgetService {
    public static final String ACTION_CUSTOM_TIME_TICK = "ACTION_CUSTOM_TIME_TICK";
    private AlarmManager mAlarmManager = null;
    private PendingIntent mTimeTickAlarmPendingIntent = null;

    public void startTimeTickAlarm(Context context) {
        stopTimeTickAlarm(context);
        mTimeTickAlarmPendingIntent = createPendingIntent(context);
        int second = Calendar.getInstance().get(Calendar.SECOND);
        // Rounds up to the next minute boundary: at 10:15:42 second is 42, so the alarm is set 18
        // seconds ahead, at about 10:16:00. The milliseconds of the current second are not
        // removed.
        long startAlarmOnTick = System.currentTimeMillis() + 60 * 1000 - second * 1000;
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (mAlarmManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (mAlarmManager.canScheduleExactAlarms()) {
                    mAlarmManager.setExact(AlarmManager.RTC, startAlarmOnTick, mTimeTickAlarmPendingIntent);
                } else {
                    // Without exact-alarm permission the system may deliver the alarm anywhere in
                    // a 15-minute window after the target, so ticks can arrive late.
                    mAlarmManager.setWindow(AlarmManager.RTC, startAlarmOnTick, 15 * 60 * 1000, mTimeTickAlarmPendingIntent);
                }
            } else {
                mAlarmManager.setExact(AlarmManager.RTC, startAlarmOnTick, mTimeTickAlarmPendingIntent);
            }
        }
    }

    public void stopTimeTickAlarm(Context context) {
        mTimeTickAlarmPendingIntent = createPendingIntent(context);
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (mAlarmManager != null && mTimeTickAlarmPendingIntent != null) {
            mAlarmManager.cancel(mTimeTickAlarmPendingIntent);
        }
        mTimeTickAlarmPendingIntent = null;
        mAlarmManager = null;
    }

    /**
     * Request code 0, the same component and the same action make each call return a PendingIntent
     * that matches the scheduled one, which is what lets cancel find it.
     */
    private PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(context, RefreshWidgetReceiver.class);
        intent.setAction(ACTION_CUSTOM_TIME_TICK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        }
    }
}
