package com.callenia.callback;

/**
 * Lifecycle callbacks JniUtil hands to each registered payment; each does nothing unless
 * overridden.
 */
public interface GameLifecycle {
    default void onPrepare() {
    }

    default void onReset() {
    }

    default void onRelease() {
    }
}
