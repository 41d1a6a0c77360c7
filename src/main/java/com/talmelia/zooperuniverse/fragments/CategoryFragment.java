/*
 * Lists the widgets of one category. The category ID is read from the arguments, and a
 * WidgetListLoader filtered by that ID feeds items one by one through the WidgetLoadingCallback
 * methods into a RecyclerWidgetAdapter. The widgetListLoader field is non-null only while a load
 * is in progress: the finishing callbacks clear it, while onRefresh and onDestroy cancel it. The
 * swipe spinner follows the loader's start and end, and scrolling hides or shows the host
 * MainActivity's floating button.
 */
package com.talmelia.zooperuniverse.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talmelia.zooperuniverse.MainActivity;
import com.talmelia.zooperuniverse.R;
import com.talmelia.zooperuniverse.settings.WidgetListLoader;
import com.talmelia.zooperuniverse.settings.model.WidgetInfo;
import com.talmelia.zooperuniverse.utils.OnRecyclerScrollListener;
import com.talmelia.zooperuniverse.views.RecyclerWidgetAdapter;

import java.util.List;

public class CategoryFragment extends Fragment implements WidgetListLoader.WidgetLoadingCallback, SwipeRefreshLayout.OnRefreshListener {

    public static final String CATEGORY_ID = "com.talmelia.zooperuniverse.fragments.categoryID";

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerWidgetAdapter recyclerWidgetAdapter;
    RelativeLayout emptyCategoryLayout;

    WidgetListLoader widgetListLoader;
    /**
     * This default holds only until onCreate overwrites it with the argument value.
     */
    int categoryID = MainActivity.MISC_WIDGETS;

    public static CategoryFragment newInstance(int category) {
        CategoryFragment categoryFragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORY_ID, category);
        categoryFragment.setArguments(bundle);
        return categoryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // newInstance always puts CATEGORY_ID into the arguments, so a fragment built that way has
        // a non-null arguments Bundle here.
        this.categoryID = getArguments().getInt(CATEGORY_ID);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any load still running is stopped when the fragment is destroyed.
        if (widgetListLoader != null) widgetListLoader.cancel(true);
        widgetListLoader = null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View returnView = layoutInflater.inflate(R.layout.fragment_category, viewGroup, false);

        swipeRefreshLayout = (SwipeRefreshLayout) returnView.findViewById(R.id.categorySwipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent);

        recyclerView = (RecyclerView) returnView.findViewById(R.id.categoryRecycler);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerWidgetAdapter = new RecyclerWidgetAdapter();

        // Fixed size tells RecyclerView that its own bounds do not change as items are added,
        // which matters because widgets arrive one at a time.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerWidgetAdapter);

        // The host activity must be a MainActivity, because both handlers cast getActivity() to
        // it.
        recyclerView.addOnScrollListener(new OnRecyclerScrollListener() {
            @Override
            public void onHide() {
                ((MainActivity) getActivity()).hideFab(true);
            }

            @Override
            public void onShow() {
                ((MainActivity) getActivity()).showFab(true);
            }
        });

        emptyCategoryLayout = (RelativeLayout) returnView.findViewById(R.id.emptyCategoryLayout);

        // A load starts each time the view is created, and the category filter is applied before
        // execute.
        widgetListLoader = new WidgetListLoader(this).setCategoryFilter(categoryID);
        widgetListLoader.execute(false);

        return returnView;
    }

    @Override
    public void onStartedLoading() {
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onFailedLoading() {
        swipeRefreshLayout.setRefreshing(false);
        // Clearing the field marks that no load is running, so onRefresh and onDestroy have
        // nothing to cancel.
        widgetListLoader = null;
    }

    @Override
    public void onItemLoaded(WidgetInfo widgetInfo) {
        ((RecyclerWidgetAdapter) recyclerView.getAdapter()).addWidget(widgetInfo);
        // The widget was just appended, so the new item sits at count − 1; for example, the third
        // widget gives a count of 3 and inserts position 2.
        recyclerView.getAdapter().notifyItemInserted(recyclerView.getAdapter().getItemCount() - 1);
    }

    @Override
    public void onAllItemsLoaded(List<WidgetInfo> widgetInfos) {
        widgetListLoader = null;
        swipeRefreshLayout.setRefreshing(false);
        // An empty result reveals the empty-category layout, and a filled one hides it again.
        emptyCategoryLayout.setVisibility(widgetInfos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRefresh() {
        // The old run is cancelled before the list is cleared, so two loaders never feed the
        // adapter at the same time.
        if (widgetListLoader != null) widgetListLoader.cancel(true);
        ((RecyclerWidgetAdapter) recyclerView.getAdapter()).cleanItemData();
        // A full refresh after clearing resets the positions, so the following notifyItemInserted
        // calls count up from 0 again.
        recyclerView.getAdapter().notifyDataSetChanged();
        widgetListLoader = null;
        widgetListLoader = new WidgetListLoader(this).setCategoryFilter(categoryID);
        widgetListLoader.execute(false);
    }
}
