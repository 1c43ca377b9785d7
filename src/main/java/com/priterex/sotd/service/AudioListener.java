package com.priterex.sotd.service;

/**
 * Allows you to listen for MediaPlayer events
 */
public interface AudioListener {
    void onPrepared();

    void onPlay();

    void onPaused();

    void onCompleted();

    void preparing();

    void loadingForSeek();

    void needsToInit();

    /**
     * Elapsed and remaining time arrive through separate callbacks, each in whole seconds.
     */
    void reportTimeElapsed( int seconds );

    void reportTimeRemaining( int seconds );

    void reportProgress( float progress );
}
