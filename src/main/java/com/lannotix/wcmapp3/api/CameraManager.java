package com.lannotix.wcmapp3.api;

import com.lannotix.wcmapp3.config.CameraConfig;
import com.lannotix.wificam.customer.m;
import com.lannotix.wificam.customer.type.d;
import com.lannotix.wificam.customer.type.i;

/**
 * Playback of a video on the camera's card through the session's playback client.
 */
public class CameraManager {
    private static CameraManager instance;

    public static synchronized CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    private m playback() {
        return CameraConfig.getInstance().getPlaybackSession();
    }

    public boolean startPlayback(d file) {
        return playback().start(file);
    }

    public boolean pausePlayback() {
        return playback().pause();
    }

    public boolean resumePlayback() {
        return playback().resume();
    }

    public boolean stopPlayback() {
        return playback().stop();
    }

    /** Jumps to a position in seconds. */
    public boolean seek(double seconds) {
        return playback().seek(seconds);
    }

    /** Length of the open video in hundredths of a second. */
    public int getVideoDuration() {
        return (int) Math.round(playback().getLength() * 100);
    }

    /** Format of the open video, or null while none plays. */
    public i getVideoFormat() {
        try {
            return playback().b();
        } catch (Exception e) {
            return null;
        }
    }
}
