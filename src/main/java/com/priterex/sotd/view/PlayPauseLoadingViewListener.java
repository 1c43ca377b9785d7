/*
 * Callbacks a play/pause button sends when its visible icon is tapped.
 */
package com.priterex.sotd.view;

public interface PlayPauseLoadingViewListener {
    void pause();

    void play();
}
