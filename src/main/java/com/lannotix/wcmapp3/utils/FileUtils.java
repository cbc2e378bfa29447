package com.lannotix.wcmapp3.utils;

import java.io.File;

/**
 * Small file helpers for the camera file screens.
 */
public class FileUtils {
    public boolean isImage(String name) {
        String lower = name == null ? "" : name.toLowerCase();
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
    }

    /** Removes a file if it is there; true when it is gone. */
    public boolean deleteFile(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}
