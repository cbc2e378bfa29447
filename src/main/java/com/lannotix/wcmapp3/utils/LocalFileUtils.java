/*
 * Collects the absolute paths of the regular files in one folder whose names end in a listed
 * picture or video extension, ignoring case. A null folder, a missing one or one that cannot be
 * read yields an empty array.
 */
package com.lannotix.wcmapp3.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the downloaded media in a folder of the phone, newest name last.
 */
public class LocalFileUtils {
    private static final String[] IMAGE_TYPES = {".jpg", ".jpeg", ".png"};
    private static final String[] VIDEO_TYPES = {".mp4", ".mov", ".avi", ".3gp", ".mjpg"};

    public static String[] getImagePaths(String dir) {
        return listPaths(dir, IMAGE_TYPES);
    }

    public static String[] getVideoPaths(String dir) {
        return listPaths(dir, VIDEO_TYPES);
    }

    private static String[] listPaths(String dir, String[] types) {
        List<String> paths = new ArrayList<String>();
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && hasType(file.getName(), types)) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        String[] result = paths.toArray(new String[0]);
        // Plain string order over whole paths puts uppercase before lowercase, and IMG_0002 after
        // IMG_0001.
        Arrays.sort(result);
        return result;
    }

    private static boolean hasType(String name, String[] types) {
        // Lowercasing first lets FILE.JPG match .jpg.
        String lower = name.toLowerCase();
        for (String type : types) {
            if (lower.endsWith(type)) {
                return true;
            }
        }
        return false;
    }
}
