/*
 * Draws the analog clock face into a bitmap, pushes it into every placed widget, and then arms the
 * next minute tick. update walks the widget ids from AlviVikProvider and builds a fresh bitmap for
 * each one through updateWidgetBitmap. That method reads the chosen skin, hands and digits from
 * private preferences and combines them with the current time. The widgetBitmap field carries each
 * bitmap from the builder to the loop.
 */
package com.alvivik.widgetProvider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.alvivik.R;
import com.alvivik.activities.MainActivity;
import com.alvivik.helpers.UniversalHelper;
import com.alvivik.refreshWidgetHelpers.RefreshWidgetService;

import java.util.Calendar;

public class AlviVikWorker extends Worker {
  /**
   * This bitmap belongs to one worker run, valid only between updateWidgetBitmap and the recycle
   * in the loop below.
   */
  Bitmap widgetBitmap;

  public AlviVikWorker(@NonNull Context context, @NonNull WorkerParameters params) {
    super(context, params);
  }

  @NonNull
  @Override
  public Result doWork() {
    // Always reports success, so WorkManager does not retry. The next redraw comes from the tick
    // alarm or from the daily period.
    update(getApplicationContext());
    return Result.success();
  }

  private void update(Context context) {

    int[] appWidgetIds = AlviVikProvider.getAllWidgetIds(context);

    // With no widgets the loop does nothing and no tick alarm is set, which ends the minute loop.
    for (int appWidgetId : appWidgetIds) {
      updateWidgetBitmap(context);

      final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
      views.setImageViewBitmap(R.id.widgetImage, widgetBitmap);

      //open the app when the widget is clicked
      final Intent onClick = new Intent(Intent.ACTION_MAIN)
              .addCategory(Intent.CATEGORY_INFO)
              .setComponent(new ComponentName(getApplicationContext(), MainActivity.class));

      // Request code 0 and the same intent give every widget the same click PendingIntent, which
      // opens MainActivity.
      final PendingIntent pendingIntent = PendingIntent.getActivity(context,
              0, onClick, PendingIntent.FLAG_IMMUTABLE);
      views.setOnClickPendingIntent(R.id.widget_home,  pendingIntent);


      AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId,
              views);

      // The bitmap is recycled only after updateAppWidget has received the views. It is then
      // cleared so the next pass does not start with a stale bitmap.
      widgetBitmap.recycle();
      widgetBitmap = null;
    }

    if (appWidgetIds.length>0) {
      RefreshWidgetService refreshWidgetService = new RefreshWidgetService();
      refreshWidgetService.startTimeTickAlarm(context);
    }

  }

  private void updateWidgetBitmap(Context context) {
    UniversalHelper.init(context);

    SharedPreferences settings = context.getSharedPreferences((String) null, Context.MODE_PRIVATE);
    // Any missing preference value falls back to element 1.
    int skin = settings.getInt(context.getString(R.string.key_CurrentSkin), 1);
    int hands = settings.getInt(context.getString(R.string.key_CurrentHands), 1);
    int numbers = settings.getInt(context.getString(R.string.key_CurrentDigits), 1);

    // The hour and minute hands come from separate drawables, named by the hands number with an a
    // or b suffix.
    int skinId = context.getResources().getIdentifier("skin" + skin, "drawable", context.getPackageName()),
            numbersId = context.getResources().getIdentifier("brojke" + numbers, "drawable", context.getPackageName()),
            handHourId = context.getResources().getIdentifier("skin" + hands + "a", "drawable", context.getPackageName()),
            handMinuteId = context.getResources().getIdentifier("skin" + hands + "b", "drawable", context.getPackageName());

    Calendar cal = Calendar.getInstance();
    int mMinutes = cal.get(Calendar.MINUTE);
    // Example at 3:30: partOfHour is 0.5 and _hours is 3.5, so the hour hand turns 105 degrees and
    // the minute hand 180. Seconds are ignored, so the minute hand moves once a minute.
    float partOfHour = (((float)mMinutes)/60.0f);

    // Calendar.HOUR uses the 12-hour scale, 0 to 11, which matches the division by 12 below.
    int mHours = cal.get(Calendar.HOUR);

    float _hours = partOfHour + (float)mHours;
    float _minutes = partOfHour;

    float degreesHours = _hours/12.0f*360.0f;
    float degreesMinutes = _minutes*360.0f;

    Bitmap backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), skinId);
    Bitmap digitsBitmap = BitmapFactory.decodeResource(context.getResources(), numbersId);
    Bitmap bitmapHour = BitmapFactory.decodeResource(context.getResources(), handHourId);
    Bitmap bitmapMinute = BitmapFactory.decodeResource(context.getResources(), handMinuteId);

    // The output is the background's size multiplied by UniversalHelper.getScale, truncated to
    // whole pixels.
    widgetBitmap = Bitmap.createBitmap((int)(backgroundBitmap.getWidth() * UniversalHelper.getScale()),(int) (backgroundBitmap.getHeight() * UniversalHelper.getScale()), backgroundBitmap.getConfig());

    Canvas canvas = new Canvas(widgetBitmap);
    Paint p = new Paint();
    // Filtering smooths the bitmaps as they are scaled and rotated.
    p.setFilterBitmap(true);

    Matrix m = new Matrix();
    m.setScale(UniversalHelper.getScale(), UniversalHelper.getScale()); //CHANGE SIZE BASED ON THE SCREEN SIZE
    canvas.drawBitmap(backgroundBitmap, m, p);
    canvas.drawBitmap(digitsBitmap, m ,p);

    //Draw hours
    Matrix hoursMatrix = new Matrix();
    // Each hand is rotated about its own centre, then moved so that centre sits at the centre of
    // the unscaled face, and only then scaled. This keeps its position and size in step with the
    // face at any scale.
    hoursMatrix.postRotate(degreesHours, bitmapHour.getWidth() / 2, bitmapHour.getHeight() / 2);
    hoursMatrix.postTranslate((widgetBitmap.getWidth()/UniversalHelper.getScale() - bitmapHour.getWidth()) / 2, (widgetBitmap.getHeight()/UniversalHelper.getScale() - bitmapHour.getHeight()) / 2);
    hoursMatrix.postScale(UniversalHelper.getScale(), UniversalHelper.getScale());
    canvas.drawBitmap(bitmapHour, hoursMatrix, p);

    //Draw minutes
    Matrix minutesMatrix = new Matrix();
    minutesMatrix.postRotate(degreesMinutes, bitmapMinute.getWidth() / 2, bitmapMinute.getHeight() / 2);
    minutesMatrix.postTranslate((widgetBitmap.getWidth()/UniversalHelper.getScale() - bitmapMinute.getWidth()) / 2, (widgetBitmap.getHeight()/UniversalHelper.getScale() - bitmapMinute.getHeight()) / 2);
    minutesMatrix.postScale(UniversalHelper.getScale(), UniversalHelper.getScale());
    canvas.drawBitmap(bitmapMinute, minutesMatrix, p);

    // Free memory
    backgroundBitmap.recycle();
    digitsBitmap.recycle();
    bitmapMinute.recycle();
    bitmapHour.recycle();

    if (UniversalHelper.isSmallScreen()) {
      //resize
      int resizeHeight = widgetBitmap.getHeight() / 2;
      int resizeWidth = widgetBitmap.getWidth() * resizeHeight / widgetBitmap.getHeight();
      widgetBitmap = Bitmap.createScaledBitmap(widgetBitmap,resizeWidth, resizeHeight, true);
    }


  }

}
