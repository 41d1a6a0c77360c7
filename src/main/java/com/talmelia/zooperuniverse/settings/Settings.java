/*
 * Keeps one process-wide Settings object that gathers device state and remote configuration. init
 * creates it once with a context and a SettingsCallback and checks the storage permission. With a
 * connected network it then starts ApplicationConfigTask; otherwise it calls onNetworkNotFound at
 * once. The task fetches the application config, the maintenance config when that config asks for
 * it, and a line-based list, and stores them on the shared instance. Back on the main thread it
 * calls back for each value that arrived. The remaining methods answer questions about
 * permissions, connectivity, installed packages and storage folders.
 */
package com.talmelia.zooperuniverse.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.gson.Gson;
import com.talmelia.zooperuniverse.logging.Logger;
import com.talmelia.zooperuniverse.settings.model.ApplicationInfo;
import com.talmelia.zooperuniverse.settings.model.MaintenanceInfo;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public final class Settings {

    public static final int STORAGE_PERMISSION_REQUEST_CODE = 42;

    /**
     * Assigned only in init while still null, so getInstance returns null before the first init.
     */
    private static Settings settings;
    private static final String LOG_TAG = "Settings";
    private static final String ZW_PRO_PKG = "org.zooper.zwpro";

    final SettingsCallback settingsCallback;
    final Context context;
    final ConnectivityManager connectivityManager;

    ApplicationInfo applicationInfo;
    MaintenanceInfo maintenanceInfo;
    List<String> blackList;

    boolean storageAccess = false;

    private Settings(Context context, SettingsCallback settingsCallback) {
        this.context = context;
        this.settingsCallback = settingsCallback;
        this.connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        checkStoragePermission();
        if(networkPresent()) {
            new ApplicationConfigTask().execute();
        } else {
            this.settingsCallback.onNetworkNotFound();
        }
    }

    /**
     * Later calls return the existing instance and ignore their arguments, so the first context
     * and callback stay in use.
     */
    public static Settings init(Context context, SettingsCallback settingsCallback) {
        if(settings == null) {
            settings = new Settings(context, settingsCallback);
        }
        return settings;
    }

    public static Settings getInstance() {
        return settings;
    }

    public int getAppVersion() {
        int ver = 0;
        try {
            ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return ver;
    }

    public void checkStoragePermission() {
        int storageAccessRequest = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is cached in storageAccess; storagePermissionGranted reads only that cache,
        // so call this again after a grant.
        storageAccess = storageAccessRequest == PackageManager.PERMISSION_GRANTED;
        Logger.log(LOG_TAG, "Storage Access: "+storageAccess);
    }

    public boolean storagePermissionGranted() {
        return this.storageAccess;
    }

    public boolean networkPresent() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if(info != null) {
            Logger.log(LOG_TAG, "networkPresent() : "+info.isConnected());
        }
        // False both with no active network and with one that is not connected; the log line is
        // written only when an active network exists.
        return info!= null && info.isConnected();
    }

    /**
     * Asks only when the permission is missing; the answer reaches the activity's
     * onRequestPermissionsResult with STORAGE_PERMISSION_REQUEST_CODE, and storageAccess is not
     * updated here.
     */
    public void requestStoragePermission(final Activity activity) {
        int check = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(check != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST_CODE);
        }
    }

    public boolean isZooperProInstalled() {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(ZW_PRO_PKG, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    public boolean zooperDirExist() {
        // Both exists and isDirectory must hold, so a plain file at this path gives false.
        File zooperDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/ZooperWidget/Templates");
        return zooperDir.exists() && zooperDir.isDirectory();
    }

    public void cleanStorage() {
        try {
            // The external folder is emptied only with write permission and only if it is a
            // directory; the private files and cache folders come next with no permission check.
            // Contents are removed but the folders stay, and the first IOException skips the
            // remaining steps.
            if(storagePermissionGranted()) {
                File extStorageDir = new File(Environment.getExternalStorageDirectory(), "ZooperUniverse");
                if(extStorageDir.exists() && extStorageDir.isDirectory()) {
                    FileUtils.cleanDirectory(extStorageDir);
                }
            }
            FileUtils.cleanDirectory(context.getFilesDir());
            FileUtils.cleanDirectory(context.getCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static class ApplicationConfigTask extends AsyncTask<Void, Void, Void> {

        public ApplicationConfigTask() {}

        @Override
        protected Void doInBackground(Void... voids) {

            OkHttpClient okHttpClient = new OkHttpClient();
            Gson gson = new Gson();

            try {

                Request appConfigRequest = new Request.Builder()
                        .url(SrvConf.APPLICATION_CONFIG_JSON)
                        .build();

                Response response = okHttpClient.newCall(appConfigRequest).execute();

                // The list request depends only on the config request succeeding, not on the
                // config parsing to a non-null object.
                if(response.isSuccessful()) {
                    ApplicationInfo applicationInfo = gson.fromJson(response.body().charStream(), ApplicationInfo.class);
                    Request maintenanceRequest;
                    if(applicationInfo != null) {
                        settings.applicationInfo = applicationInfo;
                        // Maintenance info is fetched only when the application config turns
                        // maintenance mode on; a failed response or a null parse leaves it unset.
                        if(applicationInfo.getMaintenanceMode()) {
                            maintenanceRequest = new Request.Builder()
                                    .url(SrvConf.MAINTENANCE_CONFIG_JSON)
                                    .build();
                            response = okHttpClient.newCall(maintenanceRequest).execute();
                            if(response.isSuccessful()) {
                                MaintenanceInfo maintenanceInfo = gson.fromJson(response.body().charStream(), MaintenanceInfo.class);
                                if(maintenanceInfo != null) {
                                    settings.maintenanceInfo = maintenanceInfo;
                                }
                            }
                        }
                    }

                    Request blackListRequest = new Request.Builder()
                            .url(SrvConf.BLACKLIST_CONFIG_JSON)
                            .build();
                    response = okHttpClient.newCall(blackListRequest).execute();
                    if(response.isSuccessful()) {
                        String responseString = response.body().string();
                        InputStream inputStream = new ByteArrayInputStream(responseString.getBytes());
                        // Each line of the body becomes one list entry, with its line terminator
                        // removed.
                        settings.blackList = IOUtils.readLines(inputStream);
                    }

                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void nil) {
            // Calls back only for values that were set, so a failed step just skips its callback
            // and no failure callback is made.
            if(settings.applicationInfo != null) settings.settingsCallback.onApplicationInfoReceived(settings.applicationInfo);
            if(settings.maintenanceInfo != null) settings.settingsCallback.onMaintenanceInfoReceived(settings.maintenanceInfo);
            if(settings.blackList != null) settings.settingsCallback.onBlackListInfoReceived(settings.blackList);
        }

    }

    /**
     * onNetworkNotFound is called from the constructor, synchronously inside init; the other three
     * come from onPostExecute in the order application info, maintenance info, list.
     */
    public interface SettingsCallback {
        public void onApplicationInfoReceived(ApplicationInfo applicationInfo);
        public void onMaintenanceInfoReceived(MaintenanceInfo maintenanceInfo);
        public void onBlackListInfoReceived(List<String> blackList);
        public void onNetworkNotFound();
    }

}
