package com.alvivik.unlockNewSkinElementHelpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Calendar;

public class UnlockNewSkinElementService {

    public void startAlarm(Context context) {

        // Calculate the time of the next unlock
        Calendar calendarPlusMinute = Calendar.getInstance();
        // The hour is read one minute ahead of now.
        int minutes = 1;
        calendarPlusMinute.add(Calendar.MINUTE, minutes);

        // Let's assume user activates certain widget version early in the morning
        // Now we have three parts of the day and domino effect will depend on this initial condition
        int hoursOfDayNow = calendarPlusMinute.get(Calendar.HOUR_OF_DAY);
        // The delay depends on the hour of day. Before 10:00 it is 34h (08:00 leads to 18:00 next
        // day). Before 20:00 it is 24h (15:00 leads to 15:00 next day). Otherwise it is 14h (22:00
        // leads to 12:00 next day).
        int hoursPassed_ExtraTime = hoursOfDayNow < 10 ? 34 : hoursOfDayNow < 20 ? 24: 14;
        long alarmTime = SystemClock.elapsedRealtime() + hoursPassed_ExtraTime * 60*60*1000;

        Intent alarmIntent = new Intent(context, UnlockNewSkinElementReceiver.class);
        alarmIntent.setAction("Clocky");
        // Request code 1234 and action "Clocky" must match stopAlarm and the receiver's action
        // check, or cancel and delivery stop matching.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 1234, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This is an inexact alarm, measured from boot, that wakes the device. Wall-clock or
        // time-zone changes do not move it.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, alarmPendingIntent);

    }

    public void stopAlarm(Context context) {

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, UnlockNewSkinElementReceiver.class);
        alarmIntent.setAction("Clocky");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1234, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        manager.cancel(pendingIntent);
    }

}
