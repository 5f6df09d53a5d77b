package com.callenia.callback;

/**
 * Marks the class that carries payment results back to the game.
 */
public interface PayCallback {
}
