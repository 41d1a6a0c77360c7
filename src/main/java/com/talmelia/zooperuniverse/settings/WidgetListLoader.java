/*
 * Downloads a widget list in the background and passes each entry to a caller-supplied callback on
 * the UI thread. The response is read as one JSON object per line, and each line is parsed with
 * Gson into a WidgetInfo. An optional category filter decides which entries are kept. Each kept
 * entry is published as it is parsed, and the whole list is delivered at the end. A failed request
 * or an IOException cancels the task, so the callback gets onFailedLoading instead of
 * onAllItemsLoaded.
 */
package com.talmelia.zooperuniverse.settings;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.talmelia.zooperuniverse.settings.model.WidgetInfo;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class WidgetListLoader extends AsyncTask<Boolean, WidgetInfo, Void> {

    /**
     * Static, so it is shared by every instance; each doInBackground run reassigns it from its
     * Boolean argument.
     */
    private static String WIDGET_LIST_URL;
    /**
     * -1 means no filtering; any other value keeps only widgets whose category equals it.
     */
    int categoryId = -1;
    /**
     * Filled on the background thread and handed whole to onAllItemsLoaded after the task
     * finishes.
     */
    final List<WidgetInfo> widgetInfoList;
    final WidgetLoadingCallback widgetLoadingCallback;

    public interface WidgetLoadingCallback {
        void onStartedLoading();

        void onItemLoaded(WidgetInfo widgetInfo);

        void onAllItemsLoaded(List<WidgetInfo> widgetInfoList);

        void onFailedLoading();
    }

    public WidgetListLoader(WidgetLoadingCallback widgetLoadingCallback) {
        this.widgetLoadingCallback = widgetLoadingCallback;
        this.widgetInfoList = new ArrayList<>();
    }

    /**
     * Must be called before execute to take effect; returns this for chaining.
     */
    public WidgetListLoader setCategoryFilter(int categoryFilterId) {
        this.categoryId = categoryFilterId;
        return this;
    }

    @Override
    public void onPreExecute() {
        widgetLoadingCallback.onStartedLoading();
    }

    @Override
    protected Void doInBackground(Boolean... params) {
        OkHttpClient okHttpClient = new OkHttpClient();
        Gson gson = new Gson();

        // execute must be given one Boolean, since params[0] is read: true selects the featured
        // list, false the full list.
        WIDGET_LIST_URL = params[0] ? SrvConf.JSON_FEATURED_WIDGET_LIST_URL : SrvConf.JSON_WIDGET_LIST_URL;

        try {
            Request request = new Request.Builder()
                    .url(WIDGET_LIST_URL)
                    .build();

            Response response = okHttpClient.newCall(request).execute();
            // A non-success status cancels the task, so the isCancelled check below skips parsing
            // and AsyncTask later runs onCancelled rather than onPostExecute.
            if(!response.isSuccessful()) {
                Log.e("WidgetListLoader", "Unable to load list: "+response);
                okHttpClient.cancel(null);
                cancel(false);
            }
            if(!isCancelled()) {
                // The whole body is read into memory and then split into lines, and each line is
                // parsed as a separate JSON object.
                String responseBody = response.body().string();
                InputStream inputStream = new ByteArrayInputStream(responseBody.getBytes());
                List<String> lines = IOUtils.readLines(inputStream);
                for(String s : lines) {
                    WidgetInfo widgetInfo = gson.fromJson(s, WidgetInfo.class);
                    // Lines that Gson turns into null, such as blank lines, are skipped.
                    if(widgetInfo != null) {
                        // For example, with categoryId 3 a widget whose getWidgetCategory()
                        // returns 1 is dropped, while with -1 it is kept.
                        if(categoryId == -1) {
                            // Each kept item is published before it is added, so the UI receives
                            // items one by one as they are parsed.
                            publishProgress(widgetInfo);
                            widgetInfoList.add(widgetInfo);
                        } else {
                            if(categoryId == widgetInfo.getWidgetCategory()) {
                                publishProgress(widgetInfo);
                                widgetInfoList.add(widgetInfo);
                            }
                        }
                    }
                }
            }
        } catch(IOException io) {
            io.printStackTrace();
            // An IOException ends the task through the same cancel path as a bad status code.
            cancel(false);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(WidgetInfo... widgetInfos) {
        // publishProgress is always called with a single item, so only index 0 is read.
        widgetLoadingCallback.onItemLoaded(widgetInfos[0]);
    }

    @Override
    protected void onCancelled() {
        widgetLoadingCallback.onFailedLoading();
    }

    @Override
    public void onPostExecute(Void v) {
        // AsyncTask runs this only when the task was not cancelled.
        widgetLoadingCallback.onAllItemsLoaded(widgetInfoList);
    }

}
