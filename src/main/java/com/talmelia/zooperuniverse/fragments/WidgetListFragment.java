/*
 * Shows a pull-to-refresh list of widgets that a WidgetListLoader fills one item at a time, and
 * opens a details screen for a tapped widget. onCreateView builds the views and starts the first
 * load. The loader then calls onStartedLoading, onItemLoaded per widget, and either
 * onAllItemsLoaded or onFailedLoading, which drive the refresh spinner and the adapter. The
 * widgetListLoader field holds the running load; it is cleared when a load ends or the fragment is
 * destroyed, and replaced on refresh. Scrolling the list hides or shows the main activity's
 * floating button.
 */
package com.talmelia.zooperuniverse.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.talmelia.zooperuniverse.MainActivity;
import com.talmelia.zooperuniverse.R;
import com.talmelia.zooperuniverse.WidgetDetailsActivity;
import com.talmelia.zooperuniverse.settings.WidgetListLoader;
import com.talmelia.zooperuniverse.settings.model.WidgetInfo;
import com.talmelia.zooperuniverse.utils.OnRecyclerScrollListener;
import com.talmelia.zooperuniverse.views.RecyclerWidgetAdapter;

import java.util.List;

public class WidgetListFragment extends Fragment implements WidgetListLoader.WidgetLoadingCallback, SwipeRefreshLayout.OnRefreshListener, MenuSheetView.OnMenuItemClickListener, RecyclerWidgetAdapter.OnItemClickListener {

    BottomSheetLayout bottomSheetLayout;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerWidgetAdapter recyclerWidgetAdapter;
    SwipeRefreshLayout swipeRefreshLayout;

    boolean featuredList = false;
    WidgetListLoader widgetListLoader;
    MainActivity mainActivity;

    /**
     * Builder-style setters return this so newInstance can chain them; mainActivity is used by the
     * scroll listener set up in onCreateView.
     */
    public WidgetListFragment withMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        return this;
    }

    public WidgetListFragment isFeatured(boolean featured) {
        this.featuredList = featured;
        return this;
    }

    public static WidgetListFragment newInstance(MainActivity mainActivity, boolean featured) {
        return new WidgetListFragment().withMainActivity(mainActivity).isFeatured(featured);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the background work and keeps the loader's onPostExecute from
        // running after the fragment is gone.
        if(widgetListLoader != null) widgetListLoader.cancel(true);
        widgetListLoader = null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_widget_list, parent, false);

        bottomSheetLayout = (BottomSheetLayout)view.findViewById(R.id.bottomSheet);
        bottomSheetLayout.setShouldDimContentView(true);
        bottomSheetLayout.setPeekSheetTranslation(250f);

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.widgetSwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent);

        recyclerView = (RecyclerView)view.findViewById(R.id.widgetRecyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerWidgetAdapter = new RecyclerWidgetAdapter().withOnItemClickListener(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerWidgetAdapter);

        recyclerView.addOnScrollListener(new OnRecyclerScrollListener() {
            @Override
            public void onHide() {
                mainActivity.hideFab(true);
            }

            @Override
            public void onShow() {
                mainActivity.showFab(true);
            }
        });

        // Loading starts as soon as the view exists, with featuredList from isFeatured as the
        // loader's single execute argument.
        widgetListLoader = new WidgetListLoader(this);
        widgetListLoader.execute(featuredList);

        return view;
    }

    @Override
    public void onStartedLoading() {
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onFailedLoading() {
        swipeRefreshLayout.setRefreshing(false);
        widgetListLoader = null;
    }

    @Override
    public void onItemLoaded(WidgetInfo widgetInfo) {
        ((RecyclerWidgetAdapter)recyclerView.getAdapter()).addWidget(widgetInfo);
        // The insert is reported at count minus one, the last position, e.g. position 2 once the
        // count reaches 3, which matches an adapter that appends.
        recyclerView.getAdapter().notifyItemInserted(recyclerView.getAdapter().getItemCount() - 1);
    }

    @Override
    public void onAllItemsLoaded(List<WidgetInfo> widgetInfos) {
        // Clearing the field marks that no load is running, so a later refresh has nothing to
        // cancel.
        widgetListLoader = null;
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Any load still running is cancelled first so its items cannot mix into the emptied list;
        // a new loader is built because an AsyncTask can execute only once.
        if(widgetListLoader != null) widgetListLoader.cancel(true);
        ((RecyclerWidgetAdapter)recyclerView.getAdapter()).cleanItemData();
        recyclerView.getAdapter().notifyDataSetChanged();
        widgetListLoader = null;
        widgetListLoader = new WidgetListLoader(this);
        widgetListLoader.execute(featuredList);
    }

    /**
     * Bottom sheet menu clicks are not handled; returning false leaves them unconsumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return false;
    }


    @Override
    public void onItemClick(Context context, View v, int position) {
        // The tapped position picks the WidgetInfo, and the image already drawn in that row is
        // attached as its rendered preview before it goes to WidgetDetailsActivity as an extra,
        // which requires WidgetInfo to be Serializable or Parcelable.
        WidgetInfo widgetInfo = ((RecyclerWidgetAdapter)recyclerView.getAdapter()).getItemAtPosition(position);
        Intent detailsActivity = new Intent(getContext(), WidgetDetailsActivity.class);
        widgetInfo.setRenderedPreview(((ImageView)v.findViewById(R.id.widget_image)).getDrawable());
        detailsActivity.putExtra(WidgetDetailsActivity.WIDGET_OBJECT, widgetInfo);
        startActivity(detailsActivity);
    }
}
