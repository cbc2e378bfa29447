package com.lannotix.wcmapp3.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lannotix.wcmapp3.config.CameraConfig;
import com.lannotix.wificam.customer.FileClient;
import com.lannotix.wificam.customer.type.d;

import java.util.List;

/**
 * Files on the camera's card: list, thumbnails, full images, download, delete.
 */
public class FileManager {
    private static FileManager instance;
    private volatile boolean downloading;

    public static synchronized FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    private FileClient client() {
        return CameraConfig.getInstance().getSession().getFileClient();
    }

    /** Every file on the card, newest first. */
    public List<d> getFileList() {
        return client().listFiles();
    }

    public Bitmap getThumbnail(d file) {
        return client().getThumbnail(file);
    }

    public byte[] getFullImage(d file) {
        return client().getFullImage(file);
    }

    /** The image decoded, scaled down until it is at most maxSide pixels on its longer side. */
    public Bitmap getFullImageBitmap(d file, int maxSide) {
        byte[] data = getFullImage(file);
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        while ((longer + options.inSampleSize - 1) / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** Copies the file to localPath; blocks until done, failed or cancelled. */
    public boolean downloadFile(d file, String localPath) {
        downloading = true;
        try {
            return client().downloadFile(file, localPath);
        } finally {
            downloading = false;
        }
    }

    public boolean isDownloading() {
        return downloading;
    }

    /** Stops the running download; its partial file is removed. */
    public boolean cancelDownload() {
        return client().cancelDownload();
    }

    public boolean deleteFile(d file) {
        return client().deleteFile(file);
    }
}
