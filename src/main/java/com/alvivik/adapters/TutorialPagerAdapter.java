/*
 * Pages the tutorial texts, one page for each entry of the titles array. Each page is a
 * TutorialPageFragment that shows the text at the same index of the texts array, passed to it in
 * its arguments.
 */
package com.alvivik.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alvivik.R;

/**
 * The how-to-add-a-widget pages: 0 most makers, 1 HTC, 2 Sony, 3 Huawei.
 */
public class TutorialPagerAdapter extends FragmentPagerAdapter {
    private final String[] titles;
    private final String[] texts;

    public TutorialPagerAdapter(FragmentManager fm, Context context) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        titles = context.getResources().getStringArray(R.array.tutorial_titles);
        texts = context.getResources().getStringArray(R.array.tutorial_texts);
    }

    /**
     * texts must have at least as many entries as titles, because getCount comes from titles while
     * this method indexes texts.
     */
    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putString(TutorialPageFragment.ARG_TEXT, texts[position]);
        Fragment page = new TutorialPageFragment();
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * Public and static with only the default constructor, so the framework can recreate it and
     * hand back the arguments that hold its text.
     */
    public static class TutorialPageFragment extends Fragment {
        static final String ARG_TEXT = "text";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView page = (TextView) inflater.inflate(R.layout.tutorial_page, container, false);
            // requireArguments throws for a page built without arguments, so pages should come
            // from getItem.
            page.setText(requireArguments().getString(ARG_TEXT));
            return page;
        }
    }
}
