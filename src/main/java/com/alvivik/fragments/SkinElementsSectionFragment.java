/*
 * A tab listing numbered skins from SkinElementsManager in a vertical RecyclerView through
 * SkinsAdapter. Placeholder items are placed at list index 1 and every fourth index after it.
 * setData builds that list, and updateNativeAds replaces the placeholders with NativeAd objects
 * when ads are available. On first display the list scrolls to the skin stored under itemKey in
 * SharedPreferences. After an onPause, the first visible row is remembered and restored instead.
 * Arrow buttons move the main ViewPager to a neighbouring page. itemKey must be set before
 * onCreateView runs.
 */
package com.alvivik.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvivik.R;
import com.alvivik.activities.MainActivity;
import com.alvivik.adapters.SkinElementsAdapterWithNatives;
import com.alvivik.adapters.SkinsAdapter;
import com.alvivik.adsHelperManagers.NativeAdsManager;
import com.alvivik.helpers.UniversalHelper;
import com.alvivik.skinManagerHelper.SkinElementsManager;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;

public class SkinElementsSectionFragment extends Fragment {

    private boolean mShownNativeAd = false;
    private boolean mNativeAdsEnabled = true;

    private SkinElementsManager skinElementsManager;
    private RecyclerView mItemsRecyclerView;
    private SkinsAdapter mSkinsAdapter;

    /**
     * The selected skin number, starting at 1, read from preferences under itemKey.
     */
    private int currentItem = 1;
    /**
     * Stays -1 until onPause records a position, and -1 selects scrollToSelectedItem.
     */
    private int firstVisibleItemIndex = -1;

    /**
     * List indexes in mData that hold an EmptyItem placeholder or, once filled, a NativeAd.
     */
    private ArrayList<Integer> nativePositions = new ArrayList<>();

    /**
     * Holds Integer skin numbers, EmptyItem placeholders and NativeAd entries. It is handed to
     * SkinsAdapter and later edited in place by updateNativeAds.
     */
    private ArrayList<Object> mData = new ArrayList<>();

    public String itemKey;

    public SkinElementsSectionFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_items_list, container, false);

        View btn = rootView.findViewById(R.id.goLeftButton);

        if (btn != null)
            btn.setOnClickListener(view -> moveToNeighbourTab(false));

        btn = rootView.findViewById(R.id.goRightButton);

        if (btn != null)
            btn.setOnClickListener(view -> moveToNeighbourTab(true));

        if (getActivity() != null)
            currentItem = getActivity().getSharedPreferences((String) null, Context.MODE_PRIVATE).getInt(itemKey, 1);
        else
            currentItem = 1;

        skinElementsManager = SkinElementsManager.getInstance(getActivity());


        mItemsRecyclerView = rootView.findViewById(R.id.items_recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mItemsRecyclerView.setLayoutManager(linearLayoutManager);

        mShownNativeAd = false;

        setData();

        SkinElementsAdapterWithNatives.NativeAdSettings settings = new SkinElementsAdapterWithNatives.NativeAdSettings();
        settings.setBgdColor(getResources().getColor(R.color.nativeBgdColor));
        settings.setTitleColor(getResources().getColor(R.color.nativeTitleColor));
        settings.setCtaTextColor(getResources().getColor(R.color.nativeCtaTextColor));
        settings.setRadius(getResources().getBoolean(R.bool.nativeCtaRadius));
        settings.setCtaBgdColor(getResources().getColor(R.color.nativeCtaBgdColor));
        settings.setStroke(getResources().getBoolean(R.bool.nativeCtaStroke));
        settings.setCtaStrokeColor(getResources().getColor(R.color.nativeCtaStrokeColor));
        mSkinsAdapter = new SkinsAdapter(getActivity(), mData, settings, true);
        mSkinsAdapter.itemKey = itemKey;

        mItemsRecyclerView.setAdapter(mSkinsAdapter);

        // Restores the exact scroll after a pause; on the first view it centres the selected skin
        // instead.
        if (firstVisibleItemIndex >= 0)
            scrollToLastSavedPosition();
        else
            scrollToSelectedItem();

        return rootView;
    }

    private void setData() {

        int numOfSkins = skinElementsManager.getTotalNumOfSkins();

        nativePositions.clear();
        mData.clear();

        // one native slot after every three skins, within the final list size
        int nativePosition = 1;
        // The final list length: one slot at index 1 plus one per further four indexes. For 7
        // skins this is 6/3 + 1 + 7 = 10, and the loop yields slots 1, 5 and 9. With 0 skins,
        // (-1)/3 truncates to 0, the total is 1, and there are no slots.
        int totalItems = (numOfSkins - 1) / 3 + 1 + numOfSkins;

        while (nativePosition < totalItems) {
            nativePositions.add(nativePosition);
            nativePosition += 3;
            // Together with the line above, advances by 4, so each slot is followed by three
            // skins.
            nativePosition++;
        }

        for (int i = 0; i < numOfSkins; i++) {
            mData.add(i + 1);
        }

        for (Integer integer : nativePositions) {
            // Insertion must go in ascending order because each slot index is a final position
            // that already counts the earlier insertions. For 7 skins, [1..7] becomes
            // [1,E,2,3,4,E,5,6,7,E], where inserting at 9 appends at the end.
            mData.add(integer, new SkinElementsAdapterWithNatives.EmptyItem());
        }

        if (mNativeAdsEnabled) {
            // Slots are filled at creation only if ads are ready then; otherwise they stay
            // EmptyItem until updateNativeAds is called.
            if (getActivity() != null && NativeAdsManager.getInstance().areNativeAdsAvailable()) {
                updateNativeAds(NativeAdsManager.getInstance().getListOfNativeAds());
            }
        }
    }

    /**
     * True only when the number of NativeAd entries equals the number of slots.
     */
    public boolean nativeAdAdded() {
        int counter = 0;

        // updateNativeAds fills at most ads.size() slots, so this is false whenever fewer ads than
        // slots were supplied.
        for (int i = 0; i < mData.size(); i++) {
            Object dataObject = mData.get(i);

            if (dataObject instanceof NativeAd) {
                counter++;
            }
        }

        return counter == nativePositions.size();
    }


    public void updateNativeAds(ArrayList<NativeAd> ads) {
        for (int i = 0; i < nativePositions.size(); i++) {
            // Ad i goes into slot i. Slots beyond the list size or without a matching ad keep
            // their current entry, and extra ads are ignored.
            if (mData.size() > nativePositions.get(i)) //prevent App crash
                if (i < ads.size())
                    mData.set(nativePositions.get(i), ads.get(i));
        }

        // Set even if no slot received an ad.
        mShownNativeAd = true;

        refreshLayout();
    }

    public void refreshLayout() {
        if (mSkinsAdapter != null)
            mSkinsAdapter.notifyDataSetChanged();
    }

    private void moveToNeighbourTab(boolean isNext) {
        if (getActivity() != null) {
            ViewPager mViewPager = ((MainActivity) getActivity()).mViewPager;
            int nextItem = mViewPager.getCurrentItem();

            if (isNext)
                nextItem++;
            else
                nextItem--;

            // Clamps to the last page going right and to 0 going left.
            if (mViewPager.getAdapter() != null && nextItem >= mViewPager.getAdapter().getCount())
                nextItem = mViewPager.getAdapter().getCount() - 1;
            else if (nextItem < 0)
                nextItem = 0;

            mViewPager.setCurrentItem(nextItem, true);
        }
    }

    @Override
    public void onPause() {
        if (mItemsRecyclerView != null) {
            // findFirstVisibleItemPosition returns -1 when no row is visible, which leaves
            // firstVisibleItemIndex negative so the next view centres the selected skin.
            firstVisibleItemIndex = ((LinearLayoutManager) mItemsRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }

        super.onPause();
    }

    private void scrollToSelectedItem() {
        // The 50 ms delay gives the RecyclerView time to get a height before it is used in the
        // scroll offset. The offset, half the list height minus half of 3 × screenWidth / 5,
        // centres a row of that height.
        mItemsRecyclerView.postDelayed(() -> {

            // Finds the list index of the selected skin number, which is shifted by the slots
            // before it. For example, skin 5 sits at index 6 in [1,E,2,3,4,E,5,…]. If the number
            // is not found, currentItem itself is used as the index.
            int index = currentItem;

            for (int i = 0; i < mData.size(); i++) {
                Object dataItem = mData.get(i);

                if (dataItem instanceof Integer) {
                    int number = (int) dataItem;

                    if (number == currentItem) {
                        index = i;
                        break;
                    }
                }
            }

            ((LinearLayoutManager) mItemsRecyclerView.getLayoutManager()).scrollToPositionWithOffset(index, (mItemsRecyclerView.getHeight() / 2) - (3 * UniversalHelper.screenWidth / 5) / 2);

        }, 50);
    }

    private void scrollToLastSavedPosition() {
        if (firstVisibleItemIndex >= 0) {
            // Scrolls that row to the top of the list without animation.
            mItemsRecyclerView.getLayoutManager().scrollToPosition(firstVisibleItemIndex);
        }
    }

    public boolean areNativeAdsEnabled() {
        return mNativeAdsEnabled;
    }

    public void setNativeAdsEnabled(boolean nativeAdsEnabled) {
        this.mNativeAdsEnabled = nativeAdsEnabled;
    }

    public boolean isShownNativeAd() {
        return mShownNativeAd;
    }
}
