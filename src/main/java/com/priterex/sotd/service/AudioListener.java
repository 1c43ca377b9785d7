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
     * Elapsed and remaining time arrive through separate callbacks, each with an int position.
     */
    void reportTimeElapsed( int position );

    void reportTimeRemaining( int position );

    void reportProgress( float parsedString );
}
