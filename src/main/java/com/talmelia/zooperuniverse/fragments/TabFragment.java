/*
 * Hosts a ViewPager of pages supplied by TabPager, links it to the activity's TabLayout and passes
 * the scrolled page to the activity's navigation drawer selection. The page to open first arrives
 * as a one-based identifier through newInstance. It is stored as a zero-based index and applied at
 * the end of onCreateView.
 */
package com.talmelia.zooperuniverse.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmelia.zooperuniverse.MainActivity;
import com.talmelia.zooperuniverse.R;
import com.talmelia.zooperuniverse.views.TabPager;

public class TabFragment extends Fragment {

    ViewPager viewPager;
    int selected = 0;

    public TabFragment setSelection(int id) {
        // Identifiers are one-based and pager positions zero-based, so identifier 3 opens page
        // index 2.
        this.selected = id-1;
        return this;
    }

    public static TabFragment newInstance(int identifier) {
        return new TabFragment().setSelection(identifier);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstance) {
        View tabView = layoutInflater.inflate(R.layout.fragment_tab, viewGroup, false);
        viewPager = (ViewPager)tabView.findViewById(R.id.viewPager);
        viewPager.setAdapter(new TabPager(getChildFragmentManager(), getContext(), (MainActivity)getActivity()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Called repeatedly while a page moves, with position as the first visible page,
            // zero-based; adding one maps page 0 back to identifier 1.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                ((MainActivity)getActivity()).getNavigationDrawer().setSelection(position+1, false);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The TabLayout is found in the hosting activity's views, not in this fragment's layout,
        // so the activity must already hold it when this runs.
        TabLayout tabLayout = (TabLayout)getActivity().findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(selected);
        return tabView;
    }
}
