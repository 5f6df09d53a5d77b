package org.cocos2dx.lib;

/**
 * The game's callbacks for the sport plugin's results, implemented in native code.
 */
public class LarryBirdHelper {
    public static native void larryBirdCallBack(int code, String message, boolean restart);

    public static native void larryBirdAbnormalExitCallBack(int code, String ip, int port, int serverId, int subType, int gameId);
}
