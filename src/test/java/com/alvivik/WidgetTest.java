/*
 * Tests the clock widget end to end. Placing an AlviVikProvider widget must draw the clock bitmap,
 * open MainActivity on tap, and set one alarm to RefreshWidgetReceiver for the start of the next
 * minute. Firing that alarm must redraw and set the next one, and a time change must redraw only
 * while a widget is placed. Disabling the provider must clear the tick and cancel the unique work
 * "analog_clock_request". setUp installs the synchronous WorkManager first, so enqueued redraw
 * work runs within each broadcast or fired alarm.
 */
package com.alvivik;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.alvivik.activities.MainActivity;
import com.alvivik.helpers.UniversalHelper;
import com.alvivik.refreshWidgetHelpers.RefreshWidgetReceiver;
import com.alvivik.widgetProvider.AlviVikProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Application app;
    private ShadowAppWidgetManager widgets;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestWorkManager.init(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    /** The alarms set for the given receiver. */
    static List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(Application app, Class<?> receiver) {
        // Matches each alarm by the class name of the explicit component in its saved intent;
        // every scheduled alarm must name a component, since getComponent() is dereferenced.
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .filter(a -> receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                .collect(Collectors.toList());
    }

    private List<ShadowAlarmManager.ScheduledAlarm> ticks() {
        return alarmsFor(app, RefreshWidgetReceiver.class);
    }

    private ImageView widgetImage(int widgetId) {
        return widgets.getViewFor(widgetId).findViewById(R.id.widgetImage);
    }

    private int placeWidget() {
        // createWidget runs the provider's update, and idling runs what it posted before the
        // caller inspects the views.
        int widgetId = widgets.createWidget(AlviVikProvider.class, R.layout.layout_widget);
        shadowOf(Looper.getMainLooper()).idle();
        return widgetId;
    }

    @Test
    public void placingAWidgetDrawsTheClockOpensTheAppOnTapAndSetsTheNextMinuteTick() {
        int widgetId = placeWidget();

        BitmapDrawable drawn = (BitmapDrawable) widgetImage(widgetId).getDrawable();
        int skinWidth = BitmapFactory.decodeResource(app.getResources(), R.drawable.skin1).getWidth();
        // The drawn width is the skin's width times the scale, truncated; for example, 400 pixels
        // at a scale of 1.5 gives 600.
        assertEquals((int) (skinWidth * UniversalHelper.getScale()), drawn.getBitmap().getWidth());

        widgets.getViewFor(widgetId).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        List<ShadowAlarmManager.ScheduledAlarm> ticks = ticks();
        assertEquals(1, ticks.size());
        long now = System.currentTimeMillis();
        // Trigger time must fall in the first second of the next whole minute: at now = 125,400
        // ms, minute 2, the tick lies in 180,000 to 181,000 ms.
        assertEquals(now / 60000 + 1, ticks.get(0).triggerAtTime / 60000);
        assertTrue(ticks.get(0).triggerAtTime % 60000 < 1000);
    }

    @Test
    public void aTickRedrawsAndSetsTheNextTick() {
        int widgetId = placeWidget();
        // Clearing the image means a non-null drawable afterwards can only come from a redraw.
        widgetImage(widgetId).setImageDrawable(null);

        alarms.fireAlarm(ticks().get(0));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(widgetImage(widgetId).getDrawable());
        // The fired tick is gone, so a count of one is the newly set next tick.
        assertEquals(1, ticks().size());
    }

    @Test
    public void aClockChangeRedrawsOnlyWhileAWidgetIsPlaced() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // With no widget placed, the time change queues no work under that name.
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("analog_clock_request").get().isEmpty());

        int widgetId = placeWidget();
        widgetImage(widgetId).setImageDrawable(null);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(widgetImage(widgetId).getDrawable());
    }

    @Test
    public void removingTheLastWidgetStopsTheTickAndTheWork() throws Exception {
        placeWidget();

        // Sent directly, as the system does when the last widget is removed.
        new AlviVikProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));

        assertTrue(ticks().isEmpty());
        // Passes on an empty list as well; any entry that exists must be cancelled.
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosForUniqueWork("analog_clock_request").get()) {
            assertEquals(WorkInfo.State.CANCELLED, info.getState());
        }
    }
}
