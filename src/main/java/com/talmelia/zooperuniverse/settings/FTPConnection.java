/*
 * Uploads one local file by FTP into the server's pending contributions folder, off the main
 * thread. Callers fill a Builder with the file and an optional FileUploadCallback and call
 * execute, which runs an FTPTask. The task reports the start, then in the background builds an
 * FTPConnection, calls upload and then disconnect. On the main thread it reports success or
 * failure from the uploaded flag. With no file set, upload only tests the login.
 */
package com.talmelia.zooperuniverse.settings;

import android.os.AsyncTask;

import com.talmelia.zooperuniverse.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FTPConnection {

    private static final String FTP_HOST = "ftp.zooper-host.example";
    private static final String FTP_USERNAME = "FTP_USERNAME_PLACEHOLDER";
    private static final String FTP_PASSWORD = "FTP_PASSWORD_PLACEHOLDER";

    private static final String FTP_APP_FOLDER = "public_html/zooper-universe";
    private static final String FTP_WIDGETS_FOLDER = "/00widgets/";
    private static final String FTP_PREVIEWS_FOLDER = "/00preview_images/";
    private static final String FTP_PENDING_CONTRIBS_FOLDER = "/00pending_contribs/";

    final FTPClient ftp;
    final File uploadFile;
    final FileUploadCallback fileUploadCallback;

    private FTPConnection(Builder b) throws IOException {
        this.uploadFile = b.widgetFile;
        this.fileUploadCallback = b.fileUploadCallback;
        this.ftp = new FTPClient();
    }

    /**
     * Gives true when login succeeds, the reply is a positive completion, and either no file was
     * given or storeFile succeeds; an IOException raised before result is set is printed and
     * leaves false.
     */
    public boolean upload() {

        boolean result = false;

        try {
            ftp.connect(FTP_HOST);
            if(ftp.login(FTP_USERNAME, FTP_PASSWORD)) {

                int reply = ftp.getReplyCode();
                if(!FTPReply.isPositiveCompletion(reply)) {
                    ftp.disconnect();
                } else if(uploadFile == null) {
                    result = true;
                } else {

                    // The remote path joins the app folder, the pending folder and the local name,
                    // so a.zip is stored as public_html/zooper-universe/00pending_contribs/a.zip.
                    String FTP_FILE_URL = FTP_APP_FOLDER+FTP_PENDING_CONTRIBS_FOLDER+uploadFile.getName();
                    // Binary type sends the bytes unchanged, and passive mode has the client open
                    // the data connection.
                    ftp.setFileType(FTP.BINARY_FILE_TYPE);
                    ftp.enterLocalPassiveMode();

                    InputStream inputStream = new FileInputStream(uploadFile);
                    result = ftp.storeFile(FTP_FILE_URL, inputStream);
                    inputStream.close();

                }

            } else {
                ftp.logout();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Acts only when a control connection is open, so it can follow upload whatever upload
     * returned.
     */
    public void disconnect() {
        if (ftp.isConnected()) {
            try {
                ftp.logout();
                ftp.disconnect();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    private static class FTPTask extends AsyncTask<Void, Void, Void> {

        final Builder builder;
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
         * visible on the main thread.
         */
        boolean uploaded;

        FTPTask(Builder builder) {
            this.builder = builder;
        }

        @Override
        public void onPreExecute() {
            if(builder.fileUploadCallback != null) builder.fileUploadCallback.startedUploading();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                FTPConnection ftpConnection = new FTPConnection(builder);
                Logger.log("FTPConnection", "Connected successfully!");
                if(uploaded = ftpConnection.upload()) {
                    Logger.log("FTPConnection", "Upload Success");
                } else {
                    Logger.log("FTPConnection", "Upload Failed");
                }
                ftpConnection.disconnect();
            } catch (IOException e) {
                Logger.log("FTPConnection", "Connection failed!");
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void nil) {
            if(builder.fileUploadCallback != null) {
                if(uploaded) {
                    builder.fileUploadCallback.finishedUploading();
                } else {
                    builder.fileUploadCallback.failedUploading();
                }
            }
        }

    }

    /**
     * Methods are called on the main thread: startedUploading before the transfer, then one of
     * finishedUploading or failedUploading.
     */
    public interface FileUploadCallback {
        public void startedUploading();
        public void finishedUploading();
        public void failedUploading();
    }

    public static class Builder {

        File widgetFile;
        FileUploadCallback fileUploadCallback;

        public Builder uploadFile(File file) {
            this.widgetFile = file;
            return this;
        }

        public Builder withUploadCallback(FileUploadCallback fileUploadCallback) {
            this.fileUploadCallback = fileUploadCallback;
            return this;
        }

        public Builder() {
            this.widgetFile = null;
            this.fileUploadCallback = null;
        }

        /**
         * Each call starts a new FTPTask, and the task reads this builder's fields when it runs
         * instead of copying them here.
         */
        public void execute() {
            new FTPTask(this).execute();
        }

    }

}
