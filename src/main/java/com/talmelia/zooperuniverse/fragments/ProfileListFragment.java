/*
 * Lists every widget by the author of a given WidgetInfo. The WidgetInfo is stored in the fragment
 * arguments, and onCreateView starts a ProfileListLoader filtered by that author's email. Loaded
 * items are appended to a RecyclerWidgetAdapter one at a time, and swipe-to-refresh cancels,
 * clears and reloads. Tapping an item opens WidgetDetailsActivity and attaches the drawable
 * already shown in the row, so the details screen can display it without downloading it again.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talmelia.zooperuniverse.R;
import com.talmelia.zooperuniverse.WidgetDetailsActivity;
import com.talmelia.zooperuniverse.settings.ProfileListLoader;
import com.talmelia.zooperuniverse.settings.model.WidgetInfo;
import com.talmelia.zooperuniverse.views.RecyclerWidgetAdapter;

import java.util.List;

public class ProfileListFragment extends Fragment implements ProfileListLoader.ProfileLoadingCallback, SwipeRefreshLayout.OnRefreshListener, RecyclerWidgetAdapter.OnItemClickListener {

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerWidgetAdapter recyclerWidgetAdapter;

    WidgetInfo widgetInfo;

    ProfileListLoader profileListLoader;

    /**
     * The WidgetInfo also goes into the arguments, so a fragment that the system recreates gets it
     * back in onCreateView.
     */
    public ProfileListFragment withWidgetInfo(WidgetInfo widgetInfo) {
        this.widgetInfo = widgetInfo;
        Bundle bundle = new Bundle();
        bundle.putSerializable(WidgetDetailsActivity.WIDGET_OBJECT, widgetInfo);
        setArguments(bundle);
        return this;
    }

    public static ProfileListFragment newInstance(WidgetInfo widgetInfo) {
        return new ProfileListFragment().withWidgetInfo(widgetInfo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any author load still running is stopped when the fragment is destroyed.
        if (profileListLoader != null) profileListLoader.cancel(true);
        profileListLoader = null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        View returnView = layoutInflater.inflate(R.layout.fragment_widget_list, parent, false);

        swipeRefreshLayout = (SwipeRefreshLayout) returnView.findViewById(R.id.widgetSwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent);

        recyclerView = (RecyclerView) returnView.findViewById(R.id.widgetRecyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        // This fragment is registered as the adapter's click listener, so row taps arrive in
        // onItemClick.
        recyclerWidgetAdapter = new RecyclerWidgetAdapter().withOnItemClickListener(this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerWidgetAdapter);

        // The list is filtered by the author's email.
        widgetInfo = (WidgetInfo) getArguments().getSerializable(WidgetDetailsActivity.WIDGET_OBJECT);
        // The author's email is the only filter, so every widget by that author is listed,
        // including the one that opened this screen.
        profileListLoader = new ProfileListLoader(this).setAuthorFilter(widgetInfo.getAuthorEmail());
        profileListLoader.execute();

        return returnView;
    }

    @Override
    public void onStartedLoading() {
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onFailedLoading() {
        swipeRefreshLayout.setRefreshing(false);
        // Clearing the field marks that no load is running, so onRefresh and onDestroy skip the
        // cancel.
        profileListLoader = null;
    }

    @Override
    public void onItemLoaded(WidgetInfo widgetInfo) {
        ((RecyclerWidgetAdapter) recyclerView.getAdapter()).addWidget(widgetInfo);
        // Because each item is appended, its position is count − 1; the fifth item, for example,
        // is inserted at position 4.
        recyclerView.getAdapter().notifyItemInserted(recyclerView.getAdapter().getItemCount() - 1);
    }

    @Override
    public void onAllItemsLoaded(List<WidgetInfo> widgetInfos) {
        // Unlike CategoryFragment, this screen has no empty-list layout, so an empty result only
        // stops the spinner.
        profileListLoader = null;
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // The running load is cancelled first so only one loader feeds the cleared adapter.
        if(profileListLoader != null) profileListLoader.cancel(true);
        ((RecyclerWidgetAdapter) recyclerView.getAdapter()).cleanItemData();
        recyclerView.getAdapter().notifyDataSetChanged();
        profileListLoader = null;
        // The reload uses the widgetInfo field assigned in onCreateView, so it works only after
        // the view has been created.
        profileListLoader = new ProfileListLoader(this).setAuthorFilter(widgetInfo.getAuthorEmail());
        profileListLoader.execute();
    }

    @Override
    public void onItemClick(Context context, View v, int position) {
        // This local variable is the tapped item, not the author's widgetInfo field.
        WidgetInfo widgetInfo = ((RecyclerWidgetAdapter) recyclerView.getAdapter()).getItemAtPosition(position);
        Intent detailsActivity = new Intent(getContext(), WidgetDetailsActivity.class);
        ImageView previewImageView = (ImageView) v.findViewById(R.id.widget_image);
        // The drawable currently shown in the row travels with the WidgetInfo.
        // WidgetDetailsActivity shows it when the full preview URL is null or empty.
        widgetInfo.setRenderedPreview(previewImageView.getDrawable());
        detailsActivity.putExtra(WidgetDetailsActivity.WIDGET_OBJECT, widgetInfo);
        startActivity(detailsActivity);
    }
}
