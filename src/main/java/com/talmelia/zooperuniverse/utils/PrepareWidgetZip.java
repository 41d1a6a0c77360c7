/*
 * Packages a widget file for contribution and builds an email intent that attaches the package.
 * The zip holds the widget file, an optional full preview image, a small preview extracted from
 * the widget, and a generated widgetInfo.json. Settings come from the with-methods, which must be
 * called before execute because doInBackground reads those fields. The zip is built in the app's
 * files directory and then moved into a ZooperUniverse folder on external storage. onPostExecute
 * reports the result, depending on whether that moved zip exists.
 */
package com.talmelia.zooperuniverse.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.talmelia.zooperuniverse.MainActivity;
import com.talmelia.zooperuniverse.settings.SrvConf;
import com.talmelia.zooperuniverse.settings.model.WidgetInfo;
import com.talmelia.zooperutils.ZooperUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class PrepareWidgetZip extends AsyncTask<Void,Void,Void> {

    final WidgetCreationCallback widgetCreationCallback;
    /**
     * finalZip's name is fixed at construction from the current milliseconds, as
     * Contribution_<millis>.zip.
     */
    final File widgetFile, previewFile, finalZip;
    final Context context;
    /**
     * An empty name makes doInBackground use the widget file's base name instead.
     */
    String customWidgetName = "";
    String descriptionText = "";
    /**
     * Assigned inside the if condition in doInBackground; it records whether a preview file was
     * given.
     */
    boolean withPreviewImage;
    /**
     * Both are set in doInBackground; onPostExecute rebuilds the zip path from sdCardDir.
     */
    File sdCardDir, sdCardZipFile;

    /**
     * Misc is used unless withWidgetCategory receives a category id from Material to Misc.
     */
    int widgetCategory = MainActivity.MISC_WIDGETS;

    /**
     * authorName must be set through withAuthorInfo before execute, because generateWidgetName
     * calls replace on it.
     */
    String authorName, authorEmail;
    String authorImageUrl;

    public interface WidgetCreationCallback {
        void onStartedPreparing();
        void onFinishedPreparing(boolean exists, @Nullable Intent emailIntent, File zipFile);
        void onActionFailed();
    }

    public PrepareWidgetZip(Context context, WidgetCreationCallback widgetCreationCallback, File widgetFile, File previewFile) {
        this.widgetFile = widgetFile;
        this.previewFile = previewFile;
        this.context = context;
        this.widgetCreationCallback = widgetCreationCallback;
        this.finalZip = new File(context.getFilesDir(), "Contribution_" + getCurrentTime() + ".zip");
    }

    /**
     * A null authorImage leaves authorImageUrl as it was, which is null unless it was set earlier.
     */
    public PrepareWidgetZip withAuthorInfo(String authorName, String authorEmail, @Nullable String authorImage) {
        this.authorEmail = authorEmail;
        this.authorName = authorName;
        if(authorImage != null) {
            this.authorImageUrl = authorImage;
        }
        return this;
    }

    public PrepareWidgetZip withWidgetCategory(int category) {
        // Values outside Material to Misc, such as 2 or 7, fall back to Misc.
        if(category >= MainActivity.MATERIAL_WIDGETS && category <= MainActivity.MISC_WIDGETS) {
            this.widgetCategory = category;
        } else {
            //use Misc as default
            this.widgetCategory = MainActivity.MISC_WIDGETS;
        }
        return this;
    }

    public PrepareWidgetZip withWidgetName(String widgetName) {
        this.customWidgetName = widgetName;
        return this;
    }

    public PrepareWidgetZip withDescription(String description) {
        this.descriptionText = description;
        return this;
    }

    private String getCurrentTime() {
        return "" + System.currentTimeMillis();
    }

    @Override
    public void onPreExecute() {
        widgetCreationCallback.onStartedPreparing();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The external folder is deleted and recreated, so each run leaves only the newest
            // contribution zip there.
            sdCardDir = new File(Environment.getExternalStorageDirectory(), "ZooperUniverse");
            if(sdCardDir.exists()) {
                FileUtils.deleteDirectory(sdCardDir);
            }
            FileUtils.forceMkdir(sdCardDir);

            // The working directory is named after the widget file and is recreated empty, so
            // listFiles below returns only the files written in this run.
            File workingDir = new File(context.getFilesDir(), this.widgetFile.getName());
            if(workingDir.exists()) {
                FileUtils.deleteDirectory(workingDir);
            }
            FileUtils.forceMkdir(workingDir);

            //generate the widget name
            final String widgetName = generateWidgetName(widgetFile.getName(), authorName);
            // previewBig stays "" when there is no preview file, so widgetPreviewUrlFull is
            // written as "".
            String previewBig = "";
            if(withPreviewImage = previewFile != null) {
                //generate widget preview name
                String previewName = generateWidgetName(previewFile.getName(), authorName);
                //copy preview image to working directory
                FileUtils.copyFile(previewFile, new File(workingDir,previewName));
                //generate preview image URL
                previewBig = getWidgetPreviewImageUrl(previewName);
            }
            //define small preview image
            String previewSmallName = generateWidgetName("prev_"+ FilenameUtils.getBaseName(widgetFile.getName())+".png", authorName);
            //copy the widget file to working directory
            FileUtils.copyFile(this.widgetFile, new File(workingDir, widgetName));
            //extract the preview image from widget, under the small preview's name
            FileUtils.moveFile(ZooperUtils.getInstance().extractImageFromWidget(widgetFile, new File(workingDir.getAbsolutePath())), new File(workingDir, previewSmallName));

            //create json string
            final Gson gson = new Gson();
            // The URLs append the same generated names used inside the zip, so each URL's last
            // segment matches a zip entry name.
            String previewSmall = getWidgetSmallPreviewImageUrl(previewSmallName);
            String downloadUrl = getWidgetDownloadUrl(widgetName);

            //create widget object
            WidgetInfo widgetInfo = new WidgetInfo(authorName, authorEmail, authorImageUrl, customWidgetName.isEmpty() ? FilenameUtils.getBaseName(widgetFile.getName()) : customWidgetName, previewSmall, previewBig, downloadUrl, this.widgetCategory, descriptionText);
            String json = gson.toJson(widgetInfo);
            InputStream inputStream = new ByteArrayInputStream(json.getBytes());
            // The JSON is written into the working directory so that the loop below includes it in
            // the zip.
            OutputStream outputStream = new FileOutputStream(new File(workingDir, "widgetInfo.json"));
            IOUtils.copy(inputStream, outputStream);
            outputStream.close();

            //Create zip from working dir
            FileOutputStream dest = new FileOutputStream(this.finalZip);
            File[] zips = workingDir.listFiles();
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[2048];

            // Each file becomes a top-level entry named after the text following the last "/" of
            // its path, and is copied in 2048-byte chunks.
            for (int i = 0; i < zips.length; i++) {
                FileInputStream fi = new FileInputStream(zips[i]);
                BufferedInputStream origin = new BufferedInputStream(fi, 2048);
                ZipEntry entry = new ZipEntry(zips[i].getAbsolutePath().substring(zips[i].getAbsolutePath().lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, 2048)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            // Closing finishes the zip and closes the file stream underneath, which must happen
            // before the file is moved.
            out.close();
            this.sdCardZipFile = new File(this.sdCardDir, this.finalZip.getName());
            // After the move, finalZip no longer exists in the app's files directory.
            FileUtils.moveFile(this.finalZip, this.sdCardZipFile);
        } catch (IOException e) {
            // The exception is only logged and the task is not cancelled, so onPostExecute still
            // runs and reports failure through the exists flag.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        widgetCreationCallback.onActionFailed();
    }

    @Override
    public void onPostExecute(Void v) {
        // This is the same path as sdCardZipFile, rebuilt from sdCardDir.
        File requestZip = new File(this.sdCardDir.getAbsolutePath()+"/"+finalZip.getName());
        Intent email = null;
        // The intent is created only when the zip is present; it uses ACTION_SEND with a zip MIME
        // type and the file as EXTRA_STREAM.
        if(requestZip.exists()) {
            email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"contributions@mail.example"});
            email.putExtra(Intent.EXTRA_SUBJECT, "Contribution - ZooperUniverse");
            email.setType("application/zip");
            Uri zipFile = Uri.parse("file://" + requestZip.getAbsolutePath());
            email.putExtra(Intent.EXTRA_STREAM, zipFile);
        }
        // emailIntent is null when the zip is missing, and sdCardZipFile is passed in either case.
        widgetCreationCallback.onFinishedPreparing(requestZip.exists(), email, sdCardZipFile);
    }

    /**
     * Spaces become underscores, and both parts are lowercased. The whole input name, extension
     * included, is kept, then the author, the millis, and the extension again. For example,
     * "prev_My Clock.png" with the author "Some Author" gives
     * "prev_my_clock.png_some_author_<millis>.png". Each call reads the clock separately, so names
     * made in the same run can carry different timestamps.
     */
    private String generateWidgetName(String widgetName, String author) {
        final String ext = FilenameUtils.getExtension(widgetName);
        final long currentTimestamp = System.currentTimeMillis();
        return widgetName.replace(" ", "_").toLowerCase()+"_"+author.replace(" ", "_").toLowerCase()+"_"+currentTimestamp +"."+ext;
    }

    /**
     * Each of these URL helpers only appends the given name to a server base URL from SrvConf.
     */
    private String getWidgetPreviewImageUrl(String widgetName) {
        return SrvConf.WIDGET_PREVIEW_BASE_URL+widgetName;
    }

    private String getWidgetDownloadUrl(String widgetName) {
        return SrvConf.WIDGET_DOWNLOAD_BASE_URL+widgetName;
    }

    private String getWidgetSmallPreviewImageUrl(String widgetName) {
        return SrvConf.WIDGET_PREVIEW_SMALL_BASE_URL+widgetName;
    }

}
