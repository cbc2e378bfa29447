// Stand-in for the vendor camera's image pipeline: makes JPEG frames from a folder image or a drawn frame.
package com.lannotix.wificam.customer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class FrameMaker {
    private String sourcePath;
    private long sourceStamp;
    private Bitmap source;

    /** Sets the image frames are cut from; null draws a plain frame. */
    synchronized void setSource(File image) {
        if (image == null) {
            source = null;
            sourcePath = null;
            return;
        }
        if (image.getPath().equals(sourcePath) && image.lastModified() == sourceStamp && source != null) {
            return;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= 1280) {
            options.inSampleSize *= 2;
        }
        source = BitmapFactory.decodeFile(image.getPath(), options);
        sourcePath = image.getPath();
        sourceStamp = image.lastModified();
    }

    /** Draws one frame of width x height; zoomTenths crops the source (10 = none). */
    synchronized Bitmap makeBitmap(int width, int height, int zoomTenths, String label) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        if (source != null && source.getWidth() > 0 && source.getHeight() > 0) {
            int zoom = Math.max(10, zoomTenths);
            int cropW = source.getWidth() * 10 / zoom;
            int cropH = source.getHeight() * 10 / zoom;
            int left = (source.getWidth() - cropW) / 2;
            int top = (source.getHeight() - cropH) / 2;
            canvas.drawBitmap(source, new Rect(left, top, left + cropW, top + cropH), new Rect(0, 0, width, height), null);
        } else {
            canvas.drawColor(Color.rgb(30, 60, 90));
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(Math.max(12, height / 15f));
        String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
        canvas.drawText(label == null ? time : label + "  " + time, height / 20f, height - height / 20f, paint);
        return frame;
    }

    /** One JPEG frame. */
    byte[] makeJpeg(int width, int height, int zoomTenths, String label, int quality) {
        return compress(makeBitmap(width, height, zoomTenths, label), quality);
    }

    static byte[] compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(1, Math.min(100, quality)), out);
        return out.toByteArray();
    }
}
