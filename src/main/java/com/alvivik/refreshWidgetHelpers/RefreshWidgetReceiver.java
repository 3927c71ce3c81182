/*
 * Handles the minute tick alarm set by RefreshWidgetService: when the action matches, it restarts
 * the widget's unique worker job, which redraws every widget and arms the next tick.
 */
package com.alvivik.refreshWidgetHelpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alvivik.widgetProvider.AlviVikProvider;

public class RefreshWidgetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(RefreshWidgetService.ACTION_CUSTOM_TIME_TICK.equalsIgnoreCase(intent.getAction())) {
            Log.d("ANALOG", "Job started from RefreshWidgetReceiver -> alarm tick");
            AlviVikProvider.startAnalogWorkerJob(context);
        }
    }
}
