// Stand-in for ijkplayer's media player: the game shell only loads its native libraries, which
// this build does not have, so both calls do nothing.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }
}
