package com.alvivik.skinManagerHelper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which element sets (a skin, its hands and its digits) are unlocked. Set 1 is unlocked from the
 * start and the rest unlock one a day, in order. The state lives in the app's preferences, so
 * every instance and the widget see the same.
 */
public class SkinElementsManager {
    private static final String KEY_UNLOCKED_SKIN = "key_UnlockedSkin";

    private final Context mContext;
    private int orderNumOfSkinToUnlock = 0;

    private SkinElementsManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static SkinElementsManager getInstance(Context context) {
        return new SkinElementsManager(context);
    }

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences((String) null, Context.MODE_PRIVATE);
    }

    /**
     * Counts the sets that the drawables hold: skin1, skin2, ... while present.
     */
    public int getTotalNumOfSkins() {
        int count = 0;
        while (mContext.getResources().getIdentifier("skin" + (count + 1), "drawable", mContext.getPackageName()) != 0) {
            count++;
        }
        return count;
    }

    public boolean isSkinUnlocked(int orderNum) {
        return orderNum == 1 || getPrefs().getBoolean(KEY_UNLOCKED_SKIN + orderNum, false);
    }

    public boolean isThereAnyLockedSkin() {
        return findNextOrderNumOfSkinToUnlock() > 0;
    }

    /**
     * The lowest locked set number, or 0 when every set is unlocked.
     */
    public int findNextOrderNumOfSkinToUnlock() {
        int total = getTotalNumOfSkins();
        for (int orderNum = 1; orderNum <= total; orderNum++) {
            if (!isSkinUnlocked(orderNum)) {
                return orderNum;
            }
        }
        return 0;
    }

    public void setOrderNumOfSkinToUnlock(int orderNum) {
        orderNumOfSkinToUnlock = orderNum;
    }

    public void unlockSkin() {
        if (orderNumOfSkinToUnlock > 0) {
            getPrefs().edit().putBoolean(KEY_UNLOCKED_SKIN + orderNumOfSkinToUnlock, true).apply();
        }
    }
}
