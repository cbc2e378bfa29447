// Stand-in for the vendor camera SDK's file client (list, thumbnail, full image, chunked download, delete).
package com.lannotix.wificam.customer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.lannotix.wificam.customer.type.ICatchFileType;
import com.lannotix.wificam.customer.type.d;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FileClient {
    public static final int THUMBNAIL_WIDTH = 160;
    public static final int THUMBNAIL_HEIGHT = 120;
    private static final int CHUNK = 64 * 1024;

    private final CameraSession session;
    private volatile boolean cancelled;
    private volatile long downloadedBytes;

    FileClient(CameraSession session) {
        this.session = session;
    }

    /** Every file on the card, newest first. */
    public List<d> listFiles() {
        VirtualCamera camera = session.getCamera();
        return camera == null ? new ArrayList<d>() : camera.listFiles();
    }

    public List<d> listFiles(ICatchFileType type) {
        List<d> list = new ArrayList<>();
        for (d file : listFiles()) {
            if (type == ICatchFileType.ICH_TYPE_ALL || file.e() == type) {
                list.add(file);
            }
        }
        return list;
    }

    /** A small bitmap of the file (a frame of the scene for a video the platform cannot read). */
    public Bitmap getThumbnail(d file) {
        VirtualCamera camera = session.getCamera();
        File local = camera == null ? null : camera.fileOf(file);
        if (local == null) {
            return null;
        }
        Bitmap full = null;
        if (file.e() == ICatchFileType.ICH_TYPE_IMAGE) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(local.getPath(), bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / (options.inSampleSize * 2) >= THUMBNAIL_WIDTH * 2) {
                options.inSampleSize *= 2;
            }
            full = BitmapFactory.decodeFile(local.getPath(), options);
        } else {
            byte[] frame = local.getName().toUpperCase().endsWith(".MJPG") ? MjpgFile.firstFrame(local) : null;
            if (frame != null) {
                full = BitmapFactory.decodeByteArray(frame, 0, frame.length);
            }
            if (full == null) {
                // When an MJPG first frame cannot be read, this stub draws a synthetic frame
                // labelled with the file's name and the current time instead of returning a
                // thumbnail read from the camera.
                full = camera.frameMaker.makeBitmap(THUMBNAIL_WIDTH * 2, THUMBNAIL_HEIGHT * 2, 10, file.c());
            }
        }
        return full == null ? null : ThumbnailUtils.extractThumbnail(full, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
    }

    /** The whole file's bytes (for an image, its JPEG). */
    public byte[] getFullImage(d file) {
        VirtualCamera camera = session.getCamera();
        File local = camera == null ? null : camera.fileOf(file);
        if (local == null) {
            return null;
        }
        try {
            return Files.readAllBytes(local.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies the file to localPath in 64 KB chunks; getDownloadedBytes() tells the progress. */
    public boolean downloadFile(d file, String localPath) {
        VirtualCamera camera = session.getCamera();
        File local = camera == null ? null : camera.fileOf(file);
        if (local == null || localPath == null) {
            return false;
        }
        cancelled = false;
        downloadedBytes = 0;
        File target = new File(localPath);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        byte[] chunk = new byte[CHUNK];
        try (InputStream in = new FileInputStream(local); OutputStream out = new FileOutputStream(target)) {
            int read;
            while ((read = in.read(chunk)) > 0) {
                if (cancelled || session.getCamera() == null) {
                    break;
                }
                out.write(chunk, 0, read);
                out.flush();
                downloadedBytes += read;
            }
        } catch (IOException e) {
            target.delete();
            return false;
        }
        if (cancelled || downloadedBytes != local.length()) {
            target.delete();
            return false;
        }
        return true;
    }

    /** Stops the running download; its partial file is removed. */
    public boolean cancelDownload() {
        cancelled = true;
        return true;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public boolean deleteFile(d file) {
        VirtualCamera camera = session.getCamera();
        return camera != null && camera.delete(file);
    }
}
