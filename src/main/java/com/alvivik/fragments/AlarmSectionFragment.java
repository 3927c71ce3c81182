/*
 * A tab with a time picker and a label field. Its button sends the chosen hour, minute and text to
 * a clock app as a set-alarm intent, and its arrow button moves the main ViewPager one page to the
 * right. Before the view is returned, the label's text size is scaled against the screen width
 * using the measured size of the picker container.
 */
package com.alvivik.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alvivik.R;
import com.alvivik.activities.MainActivity;
import com.alvivik.helpers.UniversalHelper;

import java.util.Calendar;

public class AlarmSectionFragment extends Fragment {

    private TimePicker tp;
    private EditText alarmEditText;
    private LinearLayout alarmContainer;

    public AlarmSectionFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_alarm, container, false);

        tp = rootView.findViewById(R.id.alarmTimePicker);
        // Shows the picker in the device's 12- or 24-hour format.
        tp.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        tp.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));

        alarmEditText = rootView.findViewById(R.id.alarmEditText);
        // measure(0, 0) measures with an unspecified spec, so the measured sizes are natural sizes
        // taken before layout; findNewScale depends on the container's measured width and height.
        alarmEditText.measure(0, 0);

        alarmContainer = rootView.findViewById(R.id.alarmTimePickerContainer);
        alarmContainer.measure(0, 0);

        tp.measure(0, 0);

        float newScale = findNewScale();

        // getTextSize returns pixels, while setTextSize(float) reads its argument as sp, so the
        // scaled pixel size is divided by UniversalHelper.getScale() first.
        float oldTextSize = alarmEditText.getTextSize();
        float newSize = oldTextSize * newScale;
        alarmEditText.setTextSize(newSize / UniversalHelper.getScale());

        View alarmButton = rootView.findViewById(R.id.alarmBtn);
        alarmButton.setOnClickListener(view -> setAlarm(tp.getCurrentHour(), tp.getCurrentMinute(), alarmEditText.getText().toString()));

        View.OnClickListener moveRight = view -> moveToRightTab();
        rootView.findViewById(R.id.goRightButton).setOnClickListener(moveRight);

        return rootView;
    }

    private void moveToRightTab() {
        if (getActivity() != null) {
            ViewPager mViewPager = ((MainActivity) getActivity()).mViewPager;
            int nextItem = mViewPager.getCurrentItem() + 1;
            // Clamps to the last page so tapping on the final tab keeps it selected.
            if (mViewPager.getAdapter() != null && nextItem >= mViewPager.getAdapter().getCount()) {
                nextItem = mViewPager.getAdapter().getCount() - 1;
            }
            mViewPager.setCurrentItem(nextItem, true);
        }
    }

    private float findNewScale() {
        // Example: a 400 x 200 px container with screenWidth 1080 gives ratios 2 and 0.5 and
        // heightFactor 540. Both factors are then 2.7, so 2.16 is returned. A 200 x 400 container
        // gives factors 5.4 and 1.35, so 1.08 is returned. A zero measured size makes these float
        // divisions yield Infinity or NaN rather than throwing.
        float timePickerScaleW = (float) alarmContainer.getMeasuredWidth() / (float) alarmContainer.getMeasuredHeight();
        float timePickerScaleH = (float) alarmContainer.getMeasuredHeight() / (float) alarmContainer.getMeasuredWidth();
        float heightFactor = UniversalHelper.screenWidth / Math.max(timePickerScaleW, timePickerScaleH);
        float maxWidthFactor = (float) UniversalHelper.screenWidth / (float) alarmContainer.getMeasuredWidth();
        float maxHeightFactor = heightFactor / (float) alarmContainer.getMeasuredHeight();
        return Math.min(maxWidthFactor * 0.8f, maxHeightFactor * 0.8f);
    }

    void setAlarm(int mHour, int mMinute, String alarmText) {
        // The hour is 0–23 as read from the picker, and the minutes are 0–59.
        Intent setAlarmIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
        setAlarmIntent.putExtra(AlarmClock.EXTRA_MESSAGE, alarmText);
        setAlarmIntent.putExtra(AlarmClock.EXTRA_HOUR, mHour);
        setAlarmIntent.putExtra(AlarmClock.EXTRA_MINUTES, mMinute);
        try {
            startActivity(setAlarmIntent);
        } catch (ActivityNotFoundException ignored) {
            // No clock app takes set-alarm requests, so the tap does nothing.
        }
    }
}
