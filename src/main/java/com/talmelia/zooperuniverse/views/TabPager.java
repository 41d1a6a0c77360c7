/*
 * Supplies TabFragment's three pages. getItem creates a new fragment for a position, and the two
 * list pages differ only in the boolean given to WidgetListFragment.newInstance. getPageTitle
 * reads the matching TITLES entry, and getCount is TITLES' length. Adding a page therefore needs
 * an entry there and a case in getItem, because every position past 1 falls through to the about
 * page.
 */
package com.talmelia.zooperuniverse.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talmelia.zooperuniverse.MainActivity;
import com.talmelia.zooperuniverse.R;
import com.talmelia.zooperuniverse.fragments.AboutFragment;
import com.talmelia.zooperuniverse.fragments.WidgetListFragment;

/**
 * The pages of TabFragment in the drawer's order, so position + 1 is the drawer id for the first
 * two: 0 latest widgets, 1 featured widgets, 2 about.
 */
public class TabPager extends FragmentPagerAdapter {

    private static final int[] TITLES = {
            R.string.drawer_item_all_widgets,
            R.string.drawer_item_trending_widgets,
            R.string.drawer_item_about
    };

    final Context context;
    final MainActivity mainActivity;

    public TabPager(FragmentManager fragmentManager, Context context, MainActivity mainActivity) {
        super(fragmentManager);
        this.context = context;
        this.mainActivity = mainActivity;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return WidgetListFragment.newInstance(mainActivity, false);
            case 1:
                return WidgetListFragment.newInstance(mainActivity, true);
            default:
                return AboutFragment.newInstance(mainActivity);
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // TITLES holds string resource ids, which the stored context turns into text.
        return context.getString(TITLES[position]);
    }
}
