package com.norveto.zone.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Short prompt sounds of the flight screens, by index: 0-14 follow the screens' alert tables,
 * 7 also marks the shutter, 8 a record start/stop and 9 low power.
 */
public class Sound {

    private static final int[] TONES = {
            ToneGenerator.TONE_PROP_BEEP, ToneGenerator.TONE_PROP_BEEP2, ToneGenerator.TONE_PROP_NACK,
            ToneGenerator.TONE_PROP_PROMPT, ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD,
            ToneGenerator.TONE_CDMA_ALERT_AUTOREDIAL_LITE, ToneGenerator.TONE_CDMA_ABBR_ALERT,
            ToneGenerator.TONE_PROP_ACK, ToneGenerator.TONE_CDMA_PIP, ToneGenerator.TONE_SUP_ERROR,
            ToneGenerator.TONE_CDMA_CONFIRM, ToneGenerator.TONE_SUP_CONGESTION_ABBREV,
            ToneGenerator.TONE_CDMA_SOFT_ERROR_LITE, ToneGenerator.TONE_CDMA_ALERT_INCALL_LITE,
            ToneGenerator.TONE_SUP_RADIO_NOTAVAIL};
    private static final int TONE_MS = 300;

    private ToneGenerator mTone;

    public Sound(Context context) {
    }

    /**
     * Plays sound index at volume (0 silent, 1 full), repeated loop more times; an unknown index
     * plays nothing.
     */
    public void play(int index, int volume, int loop) {
        if (index < 0 || index >= TONES.length || volume <= 0) {
            return;
        }
        try {
            if (mTone == null) {
                mTone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            }
            mTone.startTone(TONES[index], TONE_MS * (loop + 1));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
