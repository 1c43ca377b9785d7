/*
 * Shows one sermon's date, titles and scripture and controls its playback through a shared
 * AudioService. The sermon travels as Gson JSON in the fragment arguments and is decoded in
 * onCreate; onCreateView binds the views and fills the text, and onViewCreated hooks up the play
 * button and seek bar. onAttach starts and binds the service, and once onServiceConnected stores
 * it the fragment registers itself as an AudioListener. The service holds one current sermon at a
 * time, so most controls and the state and progress callbacks first check forCurrent, which is
 * true only when that sermon has this fragment's id.
 */
package com.priterex.sotd.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priterex.sotd.MainActivity;
import com.priterex.sotd.R;
import com.priterex.sotd.model.SOTD;
import com.priterex.sotd.model.Syndication;
import com.priterex.sotd.service.AudioListener;
import com.priterex.sotd.service.AudioService;
import com.priterex.sotd.view.PlayPauseLoadingButton;
import com.priterex.sotd.view.PlayPauseLoadingViewListener;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Locale;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class SermonFragment extends Fragment implements PlayPauseLoadingViewListener, CircularSeekBar.OnCircularSeekBarChangeListener, ServiceConnection, AudioListener {

    private static final String ARG_SERMON = "arg_sermon";

    @Bind(R.id.date)
    TextView date;
    @Bind(R.id.sermon_title)
    TextView sermonTitle;
    @Bind(R.id.sermon_subtitle)
    TextView sermonSubtitle;
    @Bind(R.id.sermon_scripture)
    TextView sermonScripture;
    @Bind(R.id.play_pause)
    PlayPauseLoadingButton playPauseLoadingButton;
    @Bind(R.id.skip_back)
    ImageView skipBack;
    @Bind(R.id.skip_forward)
    ImageView skipForward;
    @Bind(R.id.seek_bar)
    CircularSeekBar seekBar;
    @Bind(R.id.time_remaining)
    TextView timeRemain;

    /**
     * Decoded once in onCreate; stays null without arguments, in which case the text views keep
     * their layout contents.
     */
    private SOTD sermon;
    /**
     * Set in onServiceConnected and cleared on disconnect or detach; while null, no playback call
     * reaches the service.
     */
    private AudioService mAudioService;

    public SermonFragment() {
        // Required empty public constructor
        setRetainInstance(false);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SermonFragment.
     */
    public static SermonFragment newInstance(SOTD sotd) {
        // The sermon is stored as a JSON string because the arguments Bundle is kept by the
        // framework and handed back when the fragment is recreated, where onCreate decodes it
        // again.
        SermonFragment fragment = new SermonFragment();
        Gson g = new Gson();
        String serialized = g.toJson(sotd, SOTD.class);
        Bundle args = new Bundle();
        args.putString(ARG_SERMON, serialized);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String serialized = getArguments().getString(ARG_SERMON);
            Gson g = new Gson();
            sermon = g.fromJson(serialized, SOTD.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sermon, container, false);
        // Binding must come before the setup calls, which write into the bound TextViews.
        ButterKnife.bind(this, view);

        if (sermon == null) return view;

        setupDateSection();
        setupTitleSection();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listeners are set here because the fields are bound only once onCreateView has run.
        playPauseLoadingButton.setListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        setSeekbarToCurrent();
    }

    private void setSeekbarToCurrent() {
        // Without a known length there is no fraction to show, so the bar resets and the time text
        // is left unchanged.
        if (sermon == null || sermon.getLastKnownLength() <= 0) {
            seekBar.setProgress(0);
            return;
        }

        // Progress is a percentage: position 30000 of length 120000 gives 25, and (120000 - 30000)
        // / 1000 = 90 is shown as 1:30.
        seekBar.setProgress(((float) sermon.getLastPosition() / (float) sermon.getLastKnownLength()) * 100f);
        setTimeTextOnView(timeRemain, (sermon.getLastKnownLength() - sermon.getLastPosition()) / 1000);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Intent i = new Intent(getActivity(), AudioService.class);
        // Starting the service before binding keeps it running after this fragment unbinds, so
        // playback can continue past the fragment.
        getActivity().startService(i);
        getActivity().bindService(i, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDetach() {
        // Unbinds whether or not a connection was made, and clears the reference so forCurrent
        // turns false.
        if (mAudioService != null) {
            mAudioService.removeListener(this);
            mAudioService = null;
        }
        getActivity().unbindService(this);
        super.onDetach();
    }

    private void setupTitleSection() {
        if (sermon == null || sermon.getAttributes() == null) return;
        sermonTitle.setText(sermon.getAttributes().getTitle());

        // TextUtils.isEmpty also treats null as empty, so a missing subtitle removes the view from
        // the layout instead of leaving a blank line.
        if (!TextUtils.isEmpty(sermon.getAttributes().getSubtitle())) {
            sermonSubtitle.setText(sermon.getAttributes().getSubtitle());
            sermonSubtitle.setVisibility(View.VISIBLE);
        } else {
            sermonSubtitle.setVisibility(View.GONE);
        }

        if (sermon.getAttributes().getScriptureReferences() == null) return;
        // Each reference is followed by a space, so John 3:16 and Rom 8:28 show as "John 3:16 Rom
        // 8:28 " with a trailing space.
        String scripture = "";
        for (String ref : sermon.getAttributes().getScriptureReferences()) {
            scripture += ref + " ";
        }
        sermonScripture.setText(scripture);
    }

    private void setupDateSection() {
        if (sermon == null || sermon.getMeta() == null || sermon.getMeta().getSyndications() == null
                || sermon.getMeta().getSyndications().isEmpty())
            return;
        // Only the first syndication sets the date.
        Syndication s = sermon.getMeta().getSyndications().get(0);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MONTH, s.getMonth() - 1);
        c.set(Calendar.DAY_OF_MONTH, s.getDay());
        // With the fixed leap year 2016, a day of 29 in month 2 stays in February when the date is
        // formatted.
        c.set(Calendar.YEAR, 2016);
        // For month 3 and day 7 this yields "March", then "March  7" with two spaces, shown as
        // "MARCH  7".
        String theDate = String.format(Locale.US, "%tB", c);
        theDate += "  " + s.getDay();
        date.setText(theDate.toUpperCase());
    }

    @OnClick(R.id.play_prev)
    public void playPrev(View v) {
        // Pauses only when this fragment's sermon is the loaded one; the cast below requires the
        // host activity to be MainActivity.
        if (forCurrent()) mAudioService.pause();

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.playPrevious();
    }

    @OnClick(R.id.play_next)
    public void playNext(View v) {
        if (forCurrent()) mAudioService.pause();

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.playNext();
    }

    @OnClick(R.id.skip_back)
    public void skipBack(View v) {
        if (!forCurrent()) return;

        mAudioService.seekBackward();
    }

    @OnClick(R.id.skip_forward)
    public void skipForward(View v) {
        if (!forCurrent()) return;

        mAudioService.seekForward();
    }


    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
        // A drag by the user on a sermon that is not loaded snaps the bar back to its saved
        // position, because there is nothing to seek in.
        if (!forCurrent() && fromUser) {
            setSeekbarToCurrent();
        }
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {
        //do nothing
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
        if (!forCurrent()) return;

        // The bar's float progress is truncated before it is sent, so 42.7 becomes 42.
        mAudioService.seekTo((int) seekBar.getProgress());
    }

    @OnClick(R.id.share)
    public void share(View v) {
        if (sermon == null || sermon.getAttributes() == null) return;
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // The share_string resource is formatted with the title first and the web URL second.
        share.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_string), sermon.getAttributes().getTitle(), sermon.getAttributes().getWebUrl()));
        share.setType("text/plain");
        startActivity(share);
    }

    @OnClick(R.id.more_messages)
    public void moreMessages(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ministry.example/messages"));
        startActivity(browserIntent);
    }

    @Override
    public void play() {
        // Without a connection to the service there is nothing to play or pause with.
        if (sermon == null || mAudioService == null) return;
        mAudioService.playSermon(sermon);
    }

    @Override
    public void pause() {
        if (mAudioService == null) return;
        mAudioService.pause();
    }

    private void showPlaying(boolean animate) {
        playPauseLoadingButton.setPlaying(animate);

    }

    private void showPaused(boolean animate) {
        playPauseLoadingButton.setPaused(animate);
    }

    private void showPausedLoaded(boolean animate) {
        playPauseLoadingButton.setPaused(animate);
    }

    private void showLoading() {
        playPauseLoadingButton.setLoading(false);
    }

    private void showLoadingForSeek() {
        playPauseLoadingButton.setLoading(false);
    }

    @Override
    public void onCompleted() {
        // The service reports on whatever sermon it holds, so each callback checks forCurrent
        // before it touches this fragment's views.
        if (!forCurrent()) return;

        playPauseLoadingButton.setPaused(true);
    }

    @Override
    public void onPrepared() {
        if (!forCurrent()) return;

        showPlaying(true);
    }

    @Override
    public void onPaused() {
        if (!forCurrent()) return;

        showPausedLoaded(true);
    }

    @Override
    public void onPlay() {
        if (!forCurrent()) return;

        showPlaying(true);
    }

    @Override
    public void needsToInit() {
        if (!forCurrent()) return;
    }

    @Override
    public void reportProgress(float progress) {
        if (!forCurrent()) return;

        seekBar.setProgress(progress);
    }

    @Override
    public void reportTimeElapsed(int seconds) {
        if (!forCurrent()) return;
    }

    @Override
    public void reportTimeRemaining(int seconds) {
        if (!forCurrent()) return;

        setTimeTextOnView(timeRemain, seconds);
    }

    private void setTimeTextOnView(TextView view, int seconds) {
        // 125 seconds gives 2 minutes and a remainder of 5, which is padded to "2:05"; the minutes
        // are never padded.
        String minutes = String.valueOf(seconds / 60);
        String remainingSeconds = String.valueOf(seconds % 60);
        view.setText(minutes + ":" + (remainingSeconds.length() < 2 ? "0" + remainingSeconds : remainingSeconds));
    }

    @Override
    public void preparing() {
        if (!forCurrent()) return;

        showLoading();
    }

    @Override
    public void loadingForSeek() {
        if (!forCurrent()) return;

        showLoadingForSeek();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mAudioService = ((AudioService.AudioBinder) service).getService();
        mAudioService.addListener(this);

        // Without animation, the button is set to match the service: playing or paused for the
        // loaded sermon, plain paused for any other; requestPosition is called only for the loaded
        // sermon.
        if (forCurrent() && mAudioService.isPlaying()) {
            showPlaying(false);
            mAudioService.requestPosition();
        } else if (forCurrent()) {
            showPausedLoaded(false);
            mAudioService.requestPosition();
        } else {
            showPaused(false);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mAudioService.removeListener(this);
        mAudioService = null;
    }

    private boolean forCurrent() {
        // The checks run left to right, so no null is dereferenced before it is tested; ids match
        // regardless of letter case.
        return mAudioService != null && mAudioService.getCurrentSermon() != null && sermon != null && mAudioService.getCurrentSermon().getId().equalsIgnoreCase(sermon.getId());
    }
}
