package com.lannotix.wcmapp3.thumbnail;

import android.graphics.Bitmap;
import android.os.Handler;

import com.lannotix.wcmapp3.camera.FileManager;
import com.lannotix.wificam.customer.type.d;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads camera thumbnails one at a time in the background. Each result goes to the handler as
 * what=10 (MESSAGE_LOAD_BITMAP_SUCCESS) with a Thumbnail, or what=11 with the position.
 */
public class ThumbnailManager {
    public static final int MESSAGE_LOAD_BITMAP_SUCCESS = 10;
    public static final int MESSAGE_LOAD_BITMAP_FAILED = 11;
    private static ThumbnailManager instance;
    private ExecutorService executor;
    private final Map<Integer, Future<?>> pending = new HashMap<Integer, Future<?>>();

    public static synchronized ThumbnailManager getInstance() {
        if (instance == null) {
            instance = new ThumbnailManager();
        }
        return instance;
    }

    /** Queues the thumbnail of one file for a grid position; a position already queued is skipped. */
    public synchronized void load(final int position, final d file, final Handler handler) {
        Future<?> old = pending.get(position);
        if (old != null && !old.isDone()) {
            return;
        }
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        pending.put(position, executor.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = FileManager.getInstance().getThumbnail(file);
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                if (bitmap != null) {
                    handler.obtainMessage(MESSAGE_LOAD_BITMAP_SUCCESS, new Thumbnail(position, bitmap, file.a())).sendToTarget();
                } else {
                    handler.obtainMessage(MESSAGE_LOAD_BITMAP_FAILED, position, 0).sendToTarget();
                }
            }
        }));
    }

    /** Drops every queued load that has not run yet. */
    public synchronized void cancelAll() {
        for (Future<?> future : pending.values()) {
            future.cancel(true);
        }
        pending.clear();
    }

    /** Stops the worker; a later load starts a new one. */
    public synchronized void release() {
        cancelAll();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
