/*
 * Backs a RecyclerView with an in-memory list of WidgetInfo. addWidget and cleanItemData change
 * the list, getItemCount reports its size, and onBindViewHolder reads it by position to fill a
 * row's name, author and preview image. Each row created gets one click listener. At click time it
 * turns the row into an adapter position and hands that to the optional OnItemClickListener.
 */
package com.talmelia.zooperuniverse.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talmelia.zooperuniverse.R;
import com.talmelia.zooperuniverse.settings.model.WidgetInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows widgets as rows of preview, name and author. Callers add items and notify the adapter
 * themselves.
 */
public class RecyclerWidgetAdapter extends RecyclerView.Adapter<RecyclerWidgetAdapter.ViewHolder> {

    /**
     * List order is row order. Binding and getItemAtPosition index it directly, so a position
     * outside it throws IndexOutOfBoundsException.
     */
    private final List<WidgetInfo> widgets = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(Context context, View v, int position);
    }

    /**
     * Without a listener, rows ignore clicks.
     */
    public RecyclerWidgetAdapter withOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Returns the adapter so the call can be chained. A later call replaces the listener, and
        // existing rows use the new one because they read the field when clicked.
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    public void addWidget(WidgetInfo widgetInfo) {
        widgets.add(widgetInfo);
    }

    public void cleanItemData() {
        widgets.clear();
    }

    public WidgetInfo getItemAtPosition(int position) {
        return widgets.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_widget_item, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        // Set once per holder at creation, not on each bind. Recycled rows keep it, and the
        // position is looked up only when a click happens.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row that is being removed has no adapter position, so its click is dropped.
                int position = viewHolder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v.getContext(), v, position);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position comes from RecyclerView, so the list must already hold the items the
        // adapter last reported.
        WidgetInfo widgetInfo = widgets.get(position);
        holder.name.setText(widgetInfo.getWidgetName());
        holder.author.setText(widgetInfo.getAuthorName());
        // Picasso rejects an empty path, while null just clears the recycled row's image.
        String previewUrl = widgetInfo.getWidgetPreviewUrl();
        Picasso.with(holder.itemView.getContext()).load(previewUrl == null || previewUrl.trim().isEmpty() ? null : previewUrl).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return widgets.size();
    }

    /**
     * Keeps the three child views found once per inflated row, so binding does not search the row
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView image;
        final TextView name;
        final TextView author;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.widget_image);
            name = (TextView) itemView.findViewById(R.id.widget_name);
            author = (TextView) itemView.findViewById(R.id.widget_author);
        }
    }
}
