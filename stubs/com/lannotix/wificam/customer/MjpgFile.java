// Stand-in for the vendor camera's MJPG recording format: back-to-back JPEG frames in one file.
package com.lannotix.wificam.customer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class MjpgFile {
    private MjpgFile() {
    }

    /** Start and end offsets of each JPEG (FFD8 .. FFD9) in the file. */
    static List<int[]> frameOffsets(File file) {
        List<int[]> frames = new ArrayList<>();
        byte[] data;
        try {
            data = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return frames;
        }
        int start = -1;
        for (int n = 0; n + 1 < data.length; n++) {
            if ((data[n] & 0xff) == 0xFF) {
                int next = data[n + 1] & 0xff;
                if (next == 0xD8 && start < 0) {
                    start = n;
                } else if (next == 0xD9 && start >= 0) {
                    frames.add(new int[]{start, n + 2});
                    start = -1;
                }
            }
        }
        return frames;
    }

    static byte[] readFrame(File file, int[] offsets) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] frame = new byte[offsets[1] - offsets[0]];
            in.seek(offsets[0]);
            in.readFully(frame);
            return frame;
        } catch (IOException e) {
            return null;
        }
    }

    static byte[] firstFrame(File file) {
        try {
            byte[] head = new byte[(int) Math.min(file.length(), 4 << 20)];
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                in.readFully(head);
            }
            for (int n = 2; n + 1 < head.length; n++) {
                if ((head[n] & 0xff) == 0xFF && (head[n + 1] & 0xff) == 0xD9) {
                    return Arrays.copyOf(head, n + 2);
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }
}
