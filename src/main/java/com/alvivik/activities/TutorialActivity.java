/*
 * Runs the how-to-add-a-widget tutorial screen: a pager of instruction pages whose starting page
 * depends on the device maker, an optional banner, and a title sized to the screen width. When no
 * AlviVikProvider widget is placed yet, it shows a non-cancelable notice. Confirming the notice on
 * API 33 and up goes through the notification-permission check, and below that it goes straight to
 * activation; both paths end with the exact-alarm check. onRequestPermissionsResult resumes that
 * chain after the system prompt. activateDailyNotifications starts the alarm only once per
 * preference flag.
 */
package com.alvivik.activities;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.alvivik.R;
import com.alvivik.adapters.TutorialPagerAdapter;
import com.alvivik.adsHelperManagers.BannerManager;
import com.alvivik.helpers.UniversalHelper;
import com.alvivik.unlockNewSkinElementHelpers.UnlockNewSkinElementService;
import com.alvivik.widgetProvider.AlviVikProvider;

public class TutorialActivity extends FragmentActivity {
    TutorialPagerAdapter mTutorialPagerAdapter;
    ViewPager mViewPager;
    private boolean areAddedWidgets = false;
    AlertDialog.Builder dialogBuilder;
    Dialog dialog;
    boolean isPaused = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // The banner is loaded only when this resource flag is enabled, so builds can switch it
        // off without code changes.
        if (getResources().getBoolean(R.bool.bannerHowToAddAWidgetScreenEnabled)) {
            BannerManager.loadBanner(this, getString(R.string.adMob_banner_id), findViewById(R.id.bannerR));
        }

        adjustTitleSize();
        updateTabs();
        // The widget check runs on every onCreate, so a recreated activity counts the widgets
        // again and builds a fresh dialog, because the builder and dialog fields start null.
        showNoWidgetAlert();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;

        // Re-applied on every resume, so the hidden system UI also holds after returning from the
        // permission prompt or the exact-alarm settings screen this activity can open.
        UniversalHelper.hideSystemUI(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        isPaused = true;

        // A dialog dismissed here is not shown again by onResume. It only reappears if
        // showNoWidgetAlert runs again, which in the code shown happens only from onCreate.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void adjustTitleSize() {
        TextView tvTitle = findViewById(R.id.title_explanations);
        String title = tvTitle.getText().toString();
        TextPaint tp = tvTitle.getPaint();
        float titleSize = UniversalHelper.findMaxFontSizeToFitWidth(title, UniversalHelper.screenWidth, UniversalHelper.screenWidth, tp);
        // setTextSize(float) reads its value in scaled pixels, so the helper's size is divided by
        // UniversalHelper.getScale() before it is applied.
        tvTitle.setTextSize(titleSize / UniversalHelper.getScale());
    }

    private void updateTabs() {
        // Initialize Pager
        mTutorialPagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager(), this);
        mViewPager = findViewById(R.id.pagerExp);
        mViewPager.setAdapter(mTutorialPagerAdapter);

        PagerTabStrip pagerTitleStrip = findViewById(R.id.pager_title_strip_exp);
        pagerTitleStrip.setTabIndicatorColor(getResources().getColor(R.color.tab_indicator_color));
        pagerTitleStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        pagerTitleStrip.setNonPrimaryAlpha(0.5f);

        // The match ignores case, so "HUAWEI" opens page 3. Sony opens page 2, HTC page 1, and any
        // other maker page 0.
        if (Build.MANUFACTURER.equalsIgnoreCase("htc")) {
            mViewPager.setCurrentItem(1);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            mViewPager.setCurrentItem(3);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("sony")) {
            mViewPager.setCurrentItem(2);
        } else {
            mViewPager.setCurrentItem(0);
        }

        // The exit button behaves exactly like the system back action.
        findViewById(R.id.exit_explanations).setOnClickListener(v -> onBackPressed());
    }

    /**
     * Prompts only when no AlviVikProvider instance exists. The builder and dialog are
     * built once per activity instance and reused afterwards.
     */
    private void showNoWidgetAlert() {
        ComponentName widget = new ComponentName(this, AlviVikProvider.class);
        int[] appWidgetIds = AppWidgetManager.getInstance(this).getAppWidgetIds(widget);
        int widgetCount = appWidgetIds.length;
        if (widgetCount < 1) {
            if (dialogBuilder == null) {
                dialogBuilder = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.alert_title_notice))
                        .setMessage(getString(R.string.alert_message_add_widget))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                UniversalHelper.hideSystemUI(TutorialActivity.this);

                                // POST_NOTIFICATIONS became a runtime permission in API 33. Below
                                // that, notifications need no prompt, so activation runs directly.
                                if (Build.VERSION.SDK_INT >= 33) {
                                    checkNotificationPermissionForAndroid13();
                                } else {
                                    activateDailyNotifications();
                                    checkSetExactPermission();
                                }

                            }
                        })
                        .setCancelable(false)
                        .setIcon(R.drawable.ic_launcher);

                dialog = dialogBuilder.create();
            }

            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }

            dialogBuilder.setCancelable(false);
        }
    }

    /**
     * Asks for POST_NOTIFICATIONS only if it is not yet granted and no rationale is due. When it is
     * granted already, activation and the exact-alarm check follow at once; when a rationale is due,
     * only the check follows, as after a denial in onRequestPermissionsResult.
     */
    private void checkNotificationPermissionForAndroid13() {

        // Below TIRAMISU the method does nothing, not even the exact-alarm check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {

                // shouldShowRequestPermissionRationale is false both before the first request and
                // after a permanent denial. In the second case the system answers at once with a
                // denial, which still reaches onRequestPermissionsResult.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    // Request code 705 must match the check in onRequestPermissionsResult, or the
                    // result is ignored.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 705);
                } else {
                    checkSetExactPermission();
                }
            } else {
                activateDailyNotifications();
                checkSetExactPermission();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            if (requestCode == 705) {

                // The live permission state is read instead of grantResults, which also covers an
                // interrupted request where grantResults comes back empty.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    activateDailyNotifications();
                }

                // The exact-alarm check follows whether notifications were granted or denied.
                checkSetExactPermission();
            }
        }
    }

    private void activateDailyNotifications() {
        String firstTimeAddedWidgetKey = getString(R.string.key_FirstTimeRun);

        SharedPreferences prefs = this.getSharedPreferences((String) null, Context.MODE_PRIVATE);
        // The default is true, so the first confirmation on a fresh install starts the alarm and
        // writes false. Later confirmations find false and do nothing. Any other reader of this
        // flag must use the same null-named preference file.
        boolean firstTimeAddedWidget = prefs.getBoolean(firstTimeAddedWidgetKey, true);

        if (firstTimeAddedWidget) {
            UnlockNewSkinElementService unlockNewSkinElementService = new UnlockNewSkinElementService();
            unlockNewSkinElementService.startAlarm(this);
            // The flag is cleared only after startAlarm returns, so if startAlarm throws, the next
            // confirmation tries again.
            prefs.edit().putBoolean(firstTimeAddedWidgetKey, false).apply();
        }
    }

    private void checkSetExactPermission() {
        // canScheduleExactAlarms exists only from API 31 (S). On older versions no exact-alarm
        // check or settings screen is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // When exact alarms are not allowed, the system settings page for this app's
            // exact-alarm access is opened. On return, the code shown does not check the result
            // again.
            if (!alarmManager.canScheduleExactAlarms()) {
                Intent alarmIntent = new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                startActivity(alarmIntent);
            }
        }
    }
}
