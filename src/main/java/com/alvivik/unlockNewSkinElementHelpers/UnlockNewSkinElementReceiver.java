/*
 * Unlocks skins one at a time, in response to two broadcasts. After boot it re-arms the unlock
 * alarm if any skin is still locked. On the "Clocky" alarm it unlocks the next skin through the
 * shared SkinElementsManager and re-arms the alarm if more skins remain locked. It then tells a
 * running MainActivity through local broadcasts, or posts a notification that shows the new skin.
 */
package com.alvivik.unlockNewSkinElementHelpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Icon;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvivik.R;
import com.alvivik.activities.MainActivity;
import com.alvivik.skinManagerHelper.SkinElementsManager;

public class UnlockNewSkinElementReceiver extends BroadcastReceiver {

   /**
    * Composited preview of the unlocked skin. It is reassigned on each showNotification call and
    * passed to the big-picture style.
    */
   public Bitmap notificationImage;
    private static final String NOTIFICATIONS_CHANNEL_ID_NEW_SKINS = "com.AlviVikNew";

    @Override
    public void onReceive(Context context, Intent intent) {

        SkinElementsManager mgr = SkinElementsManager.getInstance(context);
        // A null intent or action becomes the empty string, so the equalsIgnoreCase checks below
        // match nothing instead of failing.
        String intentAction = intent != null ? intent.getAction() : null;
        if (intentAction==null) intentAction="";

        // Alarms set through AlarmManager do not survive a reboot, so the unlock alarm is
        // scheduled again here, but only while something is still locked.
        if (intentAction.equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
            if (mgr.isThereAnyLockedSkin()) {
                restartAlarm(context);
            }
        } else if (intentAction.equalsIgnoreCase("Clocky")) {
            int orderNum = mgr.findNextOrderNumOfSkinToUnlock();
            // Only a positive order number is acted on. Zero or less changes nothing and schedules
            // no alarm.
            if (orderNum > 0) {
                mgr.setOrderNumOfSkinToUnlock(orderNum);
                mgr.unlockSkin();
                if (mgr.isThereAnyLockedSkin()) { //schedule the next unlock
                    restartAlarm(context);
                }
                // Writes 1 under the current-tab key in the private preferences with the default
                // (null) name. AlviVikWorker reads the skin choices from this same file.
                context.getSharedPreferences((String) null, Context.MODE_PRIVATE).edit().putInt(context.getString(R.string.key_CurrentTab), 1).apply();
                // A running activity gets two local broadcasts instead of a notification. These
                // broadcasts reach only receivers registered inside this process.
                if (MainActivity.isThereActiveInstance()) {
                    //notify app if it is used
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_REFRESH_UNLOCKED_ITEM"));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_SHOW_NEW_DAILY_SKIN_AVAILABLE_DIALOG"));
                } else {
                    showNotification(context, orderNum);
                }
            }
        }
    }

    /**
     * Cancelling first and then starting leaves exactly one pending unlock alarm, timed from now.
     */
    private void restartAlarm(Context context) {
        UnlockNewSkinElementService alarms = new UnlockNewSkinElementService();
        alarms.stopAlarm(context);
        alarms.startAlarm(context);
    }

    private void showNotification(Context context, int orderNum) {
        Intent appIntent = new Intent(context, MainActivity.class);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_UPDATE_CURRENT reuses the single PendingIntent for request code 0. The launch flags
        // open MainActivity in a new task and clear any existing one.
        PendingIntent contentIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        String title = context.getString(R.string.notification_from_skin_elements);

        // Drawables are looked up by name from the order number: order 3 gives skin3, skin3_hands
        // and brojke3. All three must exist, because the decoded bitmaps are used without a null
        // check.
        int skinId = context.getResources().getIdentifier("skin" + orderNum, "drawable", context.getPackageName());
        int handsId = context.getResources().getIdentifier("skin" + orderNum + "_hands", "drawable", context.getPackageName());
        int digitsId = context.getResources().getIdentifier("brojke" + orderNum, "drawable", context.getPackageName());

        Bitmap skinBitmap = BitmapFactory.decodeResource(context.getResources(), skinId);
        Bitmap handsBitmap = BitmapFactory.decodeResource(context.getResources(), handsId);
        Bitmap digitsBitmap = BitmapFactory.decodeResource(context.getResources(), digitsId);

        // Combine the bitmaps To use on Notification
        notificationImage = Bitmap.createBitmap(skinBitmap.getWidth(), skinBitmap.getHeight(), skinBitmap.getConfig());
        // The composite takes the skin's size and config. The hands and then the digits are drawn
        // over it at the origin, so later layers cover earlier ones.
        Canvas canvas = new Canvas(notificationImage);
        canvas.drawBitmap(skinBitmap, 0, 0, null);
        canvas.drawBitmap(handsBitmap, 0, 0, null);
        canvas.drawBitmap(digitsBitmap, 0, 0, null);
        // Once drawn into notificationImage, the three source bitmaps are no longer needed, so
        // their memory is freed at once.
        skinBitmap.recycle(); handsBitmap.recycle(); digitsBitmap.recycle();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                Icon icon = Icon.createWithResource(context, R.drawable.ic_launcher);
                Notification.Action.Builder actionBuilder = new Notification.Action.Builder(icon, context.getString(R.string.notification_icon_text), contentIntent);
                Notification.Builder builder = new Notification.Builder(context, NOTIFICATIONS_CHANNEL_ID_NEW_SKINS)
                        .setContentTitle(title)
                        .setContentText(context.getString(R.string.notification_main_text))
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setStyle(new Notification.BigPictureStyle().bigPicture(notificationImage))
                        .addAction(actionBuilder.build());

                // Creating a channel that already exists leaves it as it is, so repeating this for
                // each notification changes nothing. High importance lets the notification appear
                // as a heads-up.
                NotificationChannel notificationChannelNewSkins = new NotificationChannel(NOTIFICATIONS_CHANNEL_ID_NEW_SKINS, context.getString(R.string.notifications_channel_name_new_skins), NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannelNewSkins);
                // The fixed id 1250 means a new unlock replaces any earlier unlock notification
                // still on screen.
                notificationManager.notify(1250, builder.build());
            } else {
                // Before Android 8 there are no channels, so the compat builder is used without
                // one and asks for the system's default sound, vibration and lights.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(context.getString(R.string.notification_main_text))
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(notificationImage))
                        .setContentIntent(contentIntent)
                        .addAction(R.drawable.ic_launcher, context.getString(R.string.notification_icon_text), contentIntent);
                notificationManager.notify(1250, builder.build());
            }
        }
    }
}
