package com.talmelia.zooperutils;

import android.content.Context;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads Zooper widget templates (.zw files), which are zip archives.
 */
public class ZooperUtils {

    private static ZooperUtils instance;

    private ZooperUtils() {
    }

    /**
     * Creates the shared instance; later calls keep the first one. Nothing is read yet, so it
     * never throws at present, but callers already handle an IOException.
     */
    public static void init(Context context) throws IOException {
        getInstance();
    }

    /**
     * The instance needs no context, so it is created here too when init has not run, for
     * example after the process was restarted straight into ContributeActivity.
     */
    public static synchronized ZooperUtils getInstance() {
        if (instance == null) {
            instance = new ZooperUtils();
        }
        return instance;
    }

    /**
     * Writes the widget's preview, its first .png, .jpg or .jpeg entry (any case), into dir as
     * prev_(widget base name).png, bytes unchanged, and returns that file. For example
     * "Clock Face.zw" gives "prev_Clock Face.png". A file that is no zip archive throws a
     * ZipException, and an archive without an image throws an IOException.
     */
    public File extractImageFromWidget(File widget, File dir) throws IOException {
        ZipFile zipFile = new ZipFile(widget);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String ext = FilenameUtils.getExtension(entry.getName()).toLowerCase(Locale.ROOT);
                if (!entry.isDirectory() && (ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg"))) {
                    File preview = new File(dir, "prev_" + FilenameUtils.getBaseName(widget.getName()) + ".png");
                    InputStream inputStream = zipFile.getInputStream(entry);
                    OutputStream outputStream = new FileOutputStream(preview);
                    try {
                        IOUtils.copy(inputStream, outputStream);
                    } finally {
                        inputStream.close();
                        outputStream.close();
                    }
                    return preview;
                }
            }
        } finally {
            zipFile.close();
        }
        throw new IOException("No preview image found in widget " + widget.getName());
    }
}
