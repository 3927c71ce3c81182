/*
 * Binds each element row to a square drawable chosen by its number and itemKey, marks the stored
 * choice and fades locked numbers. A tap on an unlocked row stores its number under itemKey,
 * redraws every row and starts the widget's drawing job.
 */
package com.alvivik.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvivik.R;
import com.alvivik.helpers.UniversalHelper;
import com.alvivik.skinManagerHelper.SkinElementsManager;
import com.alvivik.widgetProvider.AlviVikProvider;

import java.util.ArrayList;

/**
 * Rows of skins, hands or digits, by itemKey. The chosen row has a coloured background and locked
 * rows are faded; tapping an unlocked row chooses it and redraws the widget.
 */
public class SkinsAdapter extends SkinElementsAdapterWithNatives {

    /**
     * The preference key of the chosen element: key_CurrentSkin, key_CurrentHands or
     * key_CurrentDigits.
     */
    public String itemKey;

    public SkinsAdapter(Activity activity, ArrayList<Object> data, NativeAdSettings nativeAdSettings, boolean showBigNative) {
        super(activity, data, nativeAdSettings, showBigNative);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new SkinHolder(inflater.inflate(R.layout.item_skin, parent, false));
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, final int position) {
        // The row's data is an Integer element number, unboxed here.
        int number = (int) mData.get(position);
        ImageView image = ((SkinHolder) holder).image;

        // Square, 3/5 of the screen width, the size that scrollToSelectedItem centres on.
        int size = 3 * UniversalHelper.screenWidth / 5;
        // On a screen 1080 pixels wide, 3 * 1080 / 5 gives 648 pixels; multiplying before dividing
        // keeps the integer division from losing more than the final remainder.
        image.getLayoutParams().width = size;
        image.getLayoutParams().height = size;

        String name;
        // The drawable name follows itemKey: number 3 gives skin3_hands for hands, brojke3 for
        // digits, and skin3 for skins or any other key.
        if (mActivity.getString(R.string.key_CurrentHands).equals(itemKey)) {
            name = "skin" + number + "_hands";
        } else if (mActivity.getString(R.string.key_CurrentDigits).equals(itemKey)) {
            name = "brojke" + number;
        } else {
            name = "skin" + number;
        }
        image.setImageResource(mActivity.getResources().getIdentifier(name, "drawable", mActivity.getPackageName()));

        SharedPreferences prefs = mActivity.getSharedPreferences((String) null, Context.MODE_PRIVATE);
        // With nothing stored the choice defaults to 1, the set that isSkinUnlocked treats as
        // unlocked from the start.
        boolean chosen = prefs.getInt(itemKey, 1) == number;
        // The lock is looked up by number alone, so a skin, its hands and its digits share one
        // state.
        boolean unlocked = SkinElementsManager.getInstance(mActivity).isSkinUnlocked(number);

        holder.itemView.setBackgroundColor(chosen ? mActivity.getResources().getColor(R.color.chosen_item_color) : Color.TRANSPARENT);
        image.setAlpha(unlocked ? 1f : 0.3f);

        // unlocked and number are captured at bind time, so a row unlocked later stays untappable
        // until it is bound again.
        holder.itemView.setOnClickListener(v -> {
            // A locked row can't be chosen.
            if (unlocked) {
                prefs.edit().putInt(itemKey, number).apply();
                // Rebinding every row moves the coloured background from the old choice to the new
                // one.
                notifyDataSetChanged();
                AlviVikProvider.startAnalogWorkerJob(mActivity);
            }
        });
    }

    static class SkinHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        SkinHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.skinImage);
        }
    }
}
