/*
 * Keeps the clock current by restarting one unique WorkManager job, whose worker redraws every
 * widget and arms the minute tick alarm. The job is restarted on widget updates, on time or
 * time-zone changes and on each tick. When the last widget is removed, both the job and the alarm
 * are cancelled.
 */
package com.alvivik.widgetProvider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.alvivik.refreshWidgetHelpers.RefreshWidgetService;

import java.util.concurrent.TimeUnit;

public class AlviVikProvider extends AppWidgetProvider {
    private static final String ANALOG_CLOCK_WORK = "analog_clock_request";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // A clock or zone change makes the drawn hands wrong at once, but the job is restarted
        // only when at least one widget is placed.
        if ((Intent.ACTION_TIME_CHANGED.equalsIgnoreCase(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equalsIgnoreCase(intent.getAction())) &&
                getAllWidgetIds(context).length > 0) {
            startAnalogWorkerJob(context);
        }
    }
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d("ANALOG", "Job started from onUpdate()");
        startAnalogWorkerJob(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // onDisabled runs after the last instance is removed. Cancelling both the alarm and the
        // unique work stops the redraw loop.
        RefreshWidgetService service = new RefreshWidgetService();
        service.stopTimeTickAlarm(context);
        WorkManager mWorkManager = WorkManager.getInstance(context);
        mWorkManager.cancelUniqueWork(ANALOG_CLOCK_WORK);
    }

    public static void startAnalogWorkerJob(Context context){
        PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(AlviVikWorker.class, 1, TimeUnit.DAYS).build();

        WorkManager mWorkManager = WorkManager.getInstance(context);
        // CANCEL_AND_REENQUEUE replaces any existing job, so each call makes the worker run again
        // soon and restarts the daily period. The one-day interval still gives a redraw each day
        // even if no tick arrives.
        mWorkManager.enqueueUniquePeriodicWork(ANALOG_CLOCK_WORK, ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, workRequest);
    }

    public static int[] getAllWidgetIds(Context context) {
        ComponentName thisWidget = new ComponentName(context, AlviVikProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        return manager.getAppWidgetIds(thisWidget);
    }

}
