package com.callenia.callback;

/**
 * The game's names as BaseGameActivity.setGameInfo last set them.
 */
public class GameInfo {
    public static String game;
    public static String main;
    public static String attach;
}
