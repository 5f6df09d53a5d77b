package com.callenia.callback;

/**
 * Marks the activity that hosts the game.
 */
public interface GameHost {
}
