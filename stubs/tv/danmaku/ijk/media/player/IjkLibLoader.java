// Stand-in for ijkplayer's IjkLibLoader (native library loader hook).
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
