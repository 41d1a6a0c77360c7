/*
 * Downloads the widget list as text holding one JSON object per line. It keeps only widgets whose
 * author email equals the filter from setAuthorFilter and reports them to a
 * ProfileLoadingCallback. Each match is published as soon as it is parsed, so onItemLoaded arrives
 * on the main thread once per widget, and the full list follows in onAllItemsLoaded. A failed HTTP
 * response or an IOException cancels the task, which ends it with onFailedLoading instead.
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

public class ProfileListLoader extends AsyncTask<Boolean, WidgetInfo, Void> {

    private static String WIDGET_LIST_URL;
    final ProfileLoadingCallback profileLoadingCallback;
    final List<WidgetInfo> widgetInfoList;
    String authorEmail = "";

    public ProfileListLoader(ProfileLoadingCallback loadingCallback) {
        this.profileLoadingCallback = loadingCallback;
        this.widgetInfoList = new ArrayList<WidgetInfo>();
    }

    public ProfileListLoader setAuthorFilter(String authorFilter) {
        authorEmail = authorFilter;
        return this;
    }

    @Override
    public void onPreExecute() {
        profileLoadingCallback.onStartedLoading();
    }

    @Override
    protected Void doInBackground(Boolean... booleans) {
        OkHttpClient okHttpClient = new OkHttpClient();
        Gson gson = new Gson();
        WIDGET_LIST_URL = SrvConf.JSON_WIDGET_LIST_URL;

        try {

            Request request = new Request.Builder()
                    .url(WIDGET_LIST_URL)
                    .build();
            Response response = okHttpClient.newCall(request).execute();

            // cancel(false) does not stop this method, so the isCancelled check below is what
            // skips reading the body after a failed response.
            if(!response.isSuccessful()) {
                Log.e("ProfileListLoader", "Unable to load list: " + response);
                okHttpClient.cancel(null);
                cancel(false);
            }

            if(!isCancelled()) {

                String responseString = response.body().string();
                // The body is split into lines, and each line is parsed as one WidgetInfo; a line
                // that Gson maps to null is skipped.
                InputStream inputStream = new ByteArrayInputStream(responseString.getBytes());
                List<String> lines = IOUtils.readLines(inputStream);
                for(String single : lines) {
                    WidgetInfo widgetInfo = gson.fromJson(single, WidgetInfo.class);
                    // A match is published for immediate display and also kept for the list handed
                    // to onAllItemsLoaded.
                    if(widgetInfo != null) if(widgetInfo.getAuthorEmail().equals(authorEmail)) {
                        publishProgress(widgetInfo);
                        widgetInfoList.add(widgetInfo);
                    }
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
            cancel(false);
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(WidgetInfo... values) {
        profileLoadingCallback.onItemLoaded(values[0]);
    }

    /**
     * AsyncTask runs this instead of onPostExecute once the task is cancelled, so a run ends in
     * one of onFailedLoading or onAllItemsLoaded.
     */
    @Override
    protected void onCancelled() {
        profileLoadingCallback.onFailedLoading();
    }

    @Override
    public void onPostExecute(Void aVoid) {
        profileLoadingCallback.onAllItemsLoaded(widgetInfoList);
    }

    public interface ProfileLoadingCallback {
        public void onStartedLoading();
        public void onFailedLoading();
        public void onItemLoaded(WidgetInfo widgetInfo);
        public void onAllItemsLoaded(List<WidgetInfo> list);
    }


}
