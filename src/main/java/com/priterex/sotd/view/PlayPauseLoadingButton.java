/*
 * Shows one of three child views (a play icon, a pause icon or a progress bar) in a single frame
 * inflated from a layout, and turns taps into play or pause callbacks. The public setters choose
 * which child is shown, either through ViewFader cross-fades or by switching visibility at once.
 * onClick reads those same visibilities to choose the callback, so child visibility is the only
 * playback state the view keeps. A tap while only the progress bar is shown calls nothing.
 */
package com.priterex.sotd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.priterex.sotd.R;

public class PlayPauseLoadingButton extends FrameLayout implements View.OnClickListener {

    private ImageView playButton;
    private ImageView pauseButton;
    private ProgressBar loading;

    private PlayPauseLoadingViewListener listener;

    public PlayPauseLoadingButton(Context context) {
        super(context);
        init();
    }

    public PlayPauseLoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayPauseLoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this as root adds the layout's children to the frame so the lookups below
        // find them; the layout must define the play, pause and loading ids.
        inflate(getContext(), R.layout.play_pause_loading_layout, this);
        playButton = findViewById(R.id.play);
        pauseButton = findViewById(R.id.pause);
        loading = findViewById(R.id.loading);
    }

    public void setListener(PlayPauseLoadingViewListener listener) {
        this.listener = listener;
    }

    private void animateToPlaying() {
        ViewFader.fadeOutView(playButton);
        ViewFader.fadeOutView(loading);
        ViewFader.fadeInView(pauseButton);
    }

    private void animateToPaused() {
        ViewFader.fadeOutView(pauseButton);
        ViewFader.fadeOutView(loading);
        ViewFader.fadeInView(playButton);
    }

    private void animateToLoading() {
        ViewFader.fadeOutView(pauseButton);
        ViewFader.fadeOutView(playButton);
        ViewFader.fadeInView(loading);
    }

    // The state setters fade when the flag is true and switch the views at once when it is false.
    public void setPlaying(boolean playing) {
        if (playing) {
            animateToPlaying();
        } else {
            playButton.setVisibility(GONE);
            loading.setVisibility(GONE);
            // A prior fade-out leaves alpha at 0, as in setLoading.
            pauseButton.setAlpha(1f);
            pauseButton.setVisibility(VISIBLE);
        }

    }

    public void setPaused(boolean paused) {
        if (paused) {
            animateToPaused();
        } else {
            pauseButton.setVisibility(GONE);
            loading.setVisibility(GONE);
            playButton.setAlpha(1f);
            playButton.setVisibility(VISIBLE);
        }
    }

    public void setLoading(boolean isLoading) {
        if (isLoading) {
            animateToLoading();
        } else {
            pauseButton.setVisibility(GONE);
            playButton.setVisibility(GONE);
            loading.setAlpha(1f);
            loading.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Taps are handled only while the view is attached; detaching drops the registration.
        setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setOnClickListener(null);
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        // A fading-out icon stays VISIBLE until its 150 ms fade ends, so during a switch both
        // icons can be visible, and play is checked first.
        if (playButton.getVisibility() == View.VISIBLE) {
            listener.play();
        } else if (pauseButton.getVisibility() == View.VISIBLE) {
            listener.pause();
        }
    }
}
