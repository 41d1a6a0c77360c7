/*
 * Describes one widget: its author, its name, its preview and download URLs, its category and an
 * optional description. Instances are built by Gson from the widget list feed in WidgetListLoader.
 * PrepareWidgetZip builds one with the full constructor and writes it out as widgetInfo.json. A
 * rendered preview Drawable can be cached on the object, but it is never part of the serialized
 * form.
 */
package com.talmelia.zooperuniverse.settings.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class WidgetInfo implements Serializable {

    private String authorName, authorEmail;
    private String widgetName;
    private String widgetPreviewUrl, widgetPreviewUrlFull;
    private String widgetDownloadUrl;
    private String authorImageUrl;
    private int widgetCategory;
    private String widgetDetailsDescription;
    /**
     * transient keeps the Drawable out of Java serialization and out of Gson's default output and
     * input, so it is only an in-memory cache.
     */
    private transient Drawable renderedPreview;

    /**
     * A no-argument constructor that Gson can use when it parses feed lines.
     */
    public WidgetInfo() {

    }

    /**
     * The parameter order differs from the field order: authorImageUrl comes third, and the small
     * preview, the full preview and the download URL come after widgetName.
     */
    public WidgetInfo(String authorName, String authorEmail, String authorImageUrl, String widgetName, String widgetPreviewUrl, String widgetPreviewUrlFull, String widgetDownloadUrl, int widgetCategory, String widgetDetailsDescription) {
        this.authorName = authorName;
        this.authorEmail = authorEmail;
        this.widgetName = widgetName;
        this.widgetPreviewUrl = widgetPreviewUrl;
        this.widgetDownloadUrl = widgetDownloadUrl;
        this.widgetCategory = widgetCategory;
        this.widgetDetailsDescription = widgetDetailsDescription;
        this.authorImageUrl = authorImageUrl;
        this.widgetPreviewUrlFull = widgetPreviewUrlFull;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getWidgetName() {
        return widgetName;
    }

    public String getWidgetPreviewUrl() {
        return widgetPreviewUrl;
    }

    public String getWidgetDownloadUrl() {
        return widgetDownloadUrl;
    }

    public String getWidgetDetailsDescription() {
        return widgetDetailsDescription;
    }

    public String getAuthorEmail() {
        return authorEmail;
    }

    public String getAuthorImageUrl() {
        return authorImageUrl;
    }

    public int getWidgetCategory() {
        return widgetCategory;
    }

    public String getWidgetPreviewUrlFull() {
        return widgetPreviewUrlFull;
    }

    /**
     * Returns false for both a null and an empty description; PrepareWidgetZip writes "" when
     * withDescription was never called.
     */
    public boolean hasWidgetDetailsDescription() {
        return widgetDetailsDescription != null && !widgetDetailsDescription.isEmpty();
    }

    public void setRenderedPreview(Drawable renderedPreview) {
        this.renderedPreview = renderedPreview;
    }

    public Drawable getRenderedPreview() {
        return renderedPreview;
    }

}
