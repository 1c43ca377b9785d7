package com.priterex.sotd;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's media player reports a seek's target as its position while the seek is under way;
 * Robolectric's keeps the old position until the seek completes. Named in robolectric.properties.
 */
@Implements(MediaPlayer.class)
public class ShadowSeekingMediaPlayer extends ShadowMediaPlayer {

    @Override
    @Implementation
    protected int getCurrentPosition() {
        int position = super.getCurrentPosition();
        return getPendingSeek() >= 0 ? getPendingSeek() : position;
    }
}
