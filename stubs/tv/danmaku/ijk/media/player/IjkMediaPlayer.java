// Stand-in for ijkplayer's IjkMediaPlayer (native FFmpeg player): keeps source, options and state; no decoder, so it draws nothing.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3, STARTED = 4, ERROR = 5, END = 6;

    private final Handler handler;
    private final Map<String, Object> options = new HashMap<String, Object>();
    private String dataSource;
    private Surface surface;
    private int state = IDLE;
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** No native libraries to load here. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    /** Native profiler: nothing to start here. */
    public static void native_profileBegin(String libName) {
    }

    public void setOption(int category, String name, String value) {
        // Options are only stored, unlike ijkplayer, which hands them to its native player.
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (state != IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        dataSource = path;
        state = INITIALIZED;
    }

    /** Reports on the player's looper: prepared for a URL or an existing file, else an I/O error. */
    @Override
    public void prepareAsync() throws IllegalStateException {
        if (state != INITIALIZED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = PREPARING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != PREPARING) {
                    return;
                }
                // Unlike ijkplayer, which opens and probes the stream natively, this only checks
                // that the path holds "://" or names an existing file, and never connects to a
                // URL.
                if (!dataSource.contains("://") && !new File(dataSource).isFile()) {
                    state = ERROR;
                    if (onErrorListener != null) {
                        onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_IO, 0);
                    }
                    return;
                }
                state = PREPARED;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void start() throws IllegalStateException {
        if (state != PREPARED && state != STARTED) {
            throw new IllegalStateException("start in state " + state);
        }
        // Only the state changes: unlike ijkplayer, nothing is decoded or drawn to the surface.
        state = STARTED;
    }

    @Override
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        state = IDLE;
        dataSource = null;
        options.clear();
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        state = END;
        surface = null;
        onPreparedListener = null;
        onErrorListener = null;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }
}
