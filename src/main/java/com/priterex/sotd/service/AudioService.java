/*
 * Runs sermon audio playback as a bound and started Android service: clients bind through
 * AudioBinder, register AudioListener callbacks, and call playSermon, play, pause and the seek
 * methods. One MediaPlayer is created on first use and reused across sermons, and its prepare,
 * completion, seek and error callbacks come back into this class. The class passes state changes
 * on to every listener and refreshes the media session and notification through
 * updateNotification. Audio focus gates each start, broadcasts from notification actions and
 * noisy-audio events drive play and pause, and a one-second timer posts position updates to the
 * main looper. The position is written back through the injected SOTDManager on pause, on
 * completion and when switching sermons.
 */
package com.priterex.sotd.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.crashlytics.android.Crashlytics;
import com.priterex.sotd.MainActivity;
import com.priterex.sotd.R;
import com.priterex.sotd.SOTDApplication;
import com.priterex.sotd.manager.SOTDManager;
import com.priterex.sotd.model.SOTD;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

/**
 * The class implements the player and focus listener interfaces itself, so initAMediaPlayer and
 * play can register this instance directly.
 */
public class AudioService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * Tag passed to the MediaSessionCompat constructor in onCreate.
     */
    public static final String AS_TAG = "AS";
    /**
     * Broadcast actions sent by the notification's pause and play buttons and handled by
     * mPauseReceiver and mPlayReceiver, which onCreate registers.
     */
    public static final String AS_AUDIO_SERVICE_INITIATE_PAUSE = "as_com.priterex.audioservice.AudioService.AS_AUDIO_SERVICE_INITIATE_PAUSE";
    public static final String AS_AUDIO_SERVICE_INITIATE_PLAY = "as_com.priterex.audioservice.AudioService.AS_AUDIO_SERVICE_INITIATE_PLAY";
    /**
     * startForeground and cancelNotification use the same id, so each update replaces the one
     * shown notification.
     */
    public static final int NOTIFICATION_ID = 24537;
    /**
     * Extra key that marks a start intent built by getStopServiceIntent as a request to stop the
     * service rather than a media button event.
     */
    public static final String SHOULD_STOP = "SHOULD_STOP";

    /**
     * Skip distance in milliseconds for seekBackward and seekForward.
     */
    public static final int SEEK_BACK_MILLIS = 15000;
    public static final int SEEK_FORWARD_MILLIS = 15000;

    /**
     * Filled by the object graph at the start of onCreate; persistPosition uses it, and onDestroy
     * clears it.
     */
    @Inject
    SOTDManager manager;

    /**
     * Created lazily by playSermon and reset for later sermons; null before the first sermon and
     * after onDestroy.
     */
    private MediaPlayer mCurMediaPlayer;

    //AudioFocus Variables
    private AudioFocusRequest mFocusRequest;
    public static final float DUCK_VOLUME = 0.2f;
    public static final float FULL_VOLUME = 1.0f;
    /**
     * Records that the user wants playback. play and playSermon set it; pause, onCompletion and a
     * failed data source clear it. On focus gain, playback resumes only if this or
     * mPlaybackIsDelayed is set.
     */
    private boolean mUserSetIsPlaying = false;
    /**
     * Set when a focus request returns AUDIOFOCUS_REQUEST_DELAYED, so that the later
     * AUDIOFOCUS_GAIN starts the player. Cleared by a focus loss, by that gain, or by a granted
     * request.
     */
    private boolean mPlaybackIsDelayed = false;
    public static final String WIFI_LOCK_TAG = "aswifilock";

    /**
     * Acquired once in onCreate for the whole life of the service rather than per playback, and
     * released in onDestroy.
     */
    private WifiManager.WifiLock mWifiLock;
    /**
     * Receives media buttons and transport controls through mediaSessionCallback.
     * updateNotification pushes metadata and state to it, and its token links the notification's
     * MediaStyle.
     */
    private MediaSessionCompat mMediaSession;

    /**
     * Sermon loaded in the player. It is null until playSermon runs and goes back to null if
     * setting its data source fails; updateNotification does nothing while it is null.
     */
    private SOTD currentSermon;
    /**
     * Set when a seek starts during playback so onSeekComplete can announce play again; pause
     * clears it.
     */
    private boolean mIsPlayingBeforeSeek = false;

    /**
     * Kept in insertion order, and every send and report method walks the whole list. Duplicates
     * are not rejected, so a listener added twice is called twice.
     */
    private List<AudioListener> mListeners = new ArrayList<>();
    private final IBinder audioBinder = new AudioBinder();
    /**
     * Decoded lazily by getAlbumArt, decoded again if it has been recycled, and recycled in
     * onDestroy.
     */
    private Bitmap albumArt;

    /**
     * Turns each timer tick, which arrives on the Timer's own thread, into an updateProgress call
     * on the main thread.
     */
    private Handler mProgressUpdateHandler;
    private Timer mProgressTimer;

    /**
     * Every bind gets the same AudioBinder, whose getService hands back this instance for direct
     * calls.
     */
    public IBinder onBind(Intent intent) {
        return audioBinder;
    }

    public SOTD getCurrentSermon() {
        return currentSermon;
    }

    /**
     * A local binder: clients in the same process cast it and call getService rather than going
     * through IPC.
     */
    public class AudioBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }

    /**
     * Injection comes first so manager is set before any callback can persist a position.
     * onDestroy tears down the receivers, wifi lock, session and timer created here.
     */
    @Override
    public void onCreate() {
        ((SOTDApplication) getApplication()).getObjectGraph().inject(this);

        // Pauses when audio output is about to become noisy, for example when headphones are
        // unplugged.
        registerReceiver(mNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        registerReceiver(mPauseReceiver, new IntentFilter(AudioService.AS_AUDIO_SERVICE_INITIATE_PAUSE));
        registerReceiver(mPlayReceiver, new IntentFilter(AudioService.AS_AUDIO_SERVICE_INITIATE_PLAY));

        WifiManager wim = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        mWifiLock = wim.createWifiLock(WifiManager.WIFI_MODE_FULL, WIFI_LOCK_TAG);
        mWifiLock.acquire();

        mMediaSession = new MediaSessionCompat(this, AS_TAG);
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSession.setCallback(mediaSessionCallback);

        // Start Update Progress Thread
        mProgressUpdateHandler = new Handler(getMainLooper()) {
            // Any message, whatever its content, triggers one progress update.
            public void handleMessage(Message m) {
                updateProgress();
            }
        };
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // A tick already running when onDestroy cancels the timer can still arrive after
                // the handler has been cleared; this check drops it.
                if (mProgressUpdateHandler != null) {
                    mProgressUpdateHandler.sendMessage(new Message());
                }
            }
        };
        mProgressTimer = new Timer();
        // First tick comes after 1000 ms, then one tick every 1000 ms. Listeners get position
        // updates once a second, but only while playing. onDestroy cancels the timer.
        mProgressTimer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Pushes progress, elapsed time and remaining time at once, whatever the play state, unlike
     * updateProgress. The seek buttons call it so the UI moves even while paused.
     */
    public void requestPosition() {
        reportProgressToListeners();
        reportTimeElapsedToListeners();
        reportTimeRemainingToListeners();
    }

    /**
     * pause runs while the player and manager still exist, so the position is persisted and
     * listeners hear onPaused. Only then are the listeners dropped and the player, session and
     * manager released.
     */
    @Override
    public void onDestroy() {
        cancelNotification();

        if (albumArt != null && !albumArt.isRecycled()) {
            albumArt.recycle();
        }

        unregisterReceiver(mNoisyReceiver);
        unregisterReceiver(mPauseReceiver);
        unregisterReceiver(mPlayReceiver);

        if (mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
        }

        pause();
        sendPauseToListeners();
        // After this, no send or report call reaches any former listener.
        releaseListeners();

        if (mCurMediaPlayer != null) {
            mCurMediaPlayer.release();
            mCurMediaPlayer = null;
        }

        if (mMediaSession != null) {
            mMediaSession.setActive(false);
            mMediaSession.release();
            mMediaSession = null;
        }

        mProgressTimer.cancel();
        mProgressUpdateHandler = null;
        manager = null;

        super.onDestroy();
    }

    /**
     * Start intents come from two places. The notification's cancel and delete intents carry
     * SHOULD_STOP and stop the service; media button intents are passed by MediaButtonReceiver to
     * the session callback. START_NOT_STICKY means the system does not restart a killed service
     * unless start intents are pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.hasExtra(SHOULD_STOP)) {
            cancelNotification();
            stopSelf();
            return START_NOT_STICKY;
        }
        MediaButtonReceiver.handleIntent(mMediaSession, intent);
        return START_NOT_STICKY;
    }

    // Handles updating the current position of the current media time
    public void updateProgress() {
        // Runs only while playing, so a paused or idle player sends no timer updates;
        // requestPosition covers those cases.
        if (mCurMediaPlayer != null && mCurMediaPlayer.isPlaying()) {
            reportProgressToListeners();
            reportTimeElapsedToListeners();
            reportTimeRemainingToListeners();
        }
    }

    /**
     * Seeks back to the start before reporting and persisting, so the next play begins the sermon
     * again.
     */
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.seekTo(0);
        sendCompletedToListeners();
        reportTimeElapsedToListeners();
        reportTimeRemainingToListeners();

        // Force sermon to be paused
        mUserSetIsPlaying = false;
        // The player stops on its own at completion, so the notification now shows the paused
        // state and the play action.
        updateNotification();

        persistPosition();
    }


    /**
     * Returning true marks the error as handled, so the player does not also call onCompletion.
     * Listeners are told needsToInit after the pause.
     */
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        pause();
        updateNotification();
        sendNeedsToInitToListeners();
        return true;
    }

    public void onPrepared(MediaPlayer mediaPlayer) {
        sendOnPreparedToListeners();

        // Start playing automatically after the sermon is prepared
        // We're using the audio manager to gain audio focus
        // This will cue the mediaPlayer to begin playback if audio focus is granted
        play();
        // Moves to the sermon's stored position. This seek also runs when focus was delayed, so a
        // later start begins there.
        mCurMediaPlayer.seekTo(currentSermon.getLastPosition());
    }

    /**
     * Called by AudioManager for the listener that play registers. A gain resumes only if the user
     * asked to play or a request was delayed. A permanent loss abandons focus, so play must
     * request it again. A transient loss and ducking both pause but keep mUserSetIsPlaying, so the
     * next gain resumes playback.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Without a player there is nothing to pause or resume.
        if (mCurMediaPlayer == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (mUserSetIsPlaying || mPlaybackIsDelayed) {
                    mPlaybackIsDelayed = false;
                    if (!mCurMediaPlayer.isPlaying()) {
                        mCurMediaPlayer.start();
                        sendPlayToListeners();
                        updateNotification();
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                mPlaybackIsDelayed = false;
                // Focus must be abandoned with the same API level branch that play used to request
                // it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    audioManager.abandonAudioFocusRequest(mFocusRequest);
                } else {
                    audioManager.abandonAudioFocus(this);
                }
                if (mCurMediaPlayer.isPlaying()) {
                    mCurMediaPlayer.pause();
                    sendPauseToListeners();
                    updateNotification();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mPlaybackIsDelayed = false;
                if (mCurMediaPlayer.isPlaying()) {
                    mCurMediaPlayer.pause();
                    sendPauseToListeners();
                    updateNotification();
                }
                break;
        }
    }

    /**
     * If the same sermon (ids compared ignoring case) is already loaded in a player, this only
     * resumes it. Otherwise it persists the old position, resets the shared player, sets the new
     * stream and prepares it asynchronously; onPrepared then plays and seeks.
     */
    public void playSermon(SOTD sermon) {
        if (sermon == null || sermon.getAttributes() == null) {
            return;
        }

        if (mCurMediaPlayer != null && currentSermon != null &&
                sermon.getId().equalsIgnoreCase(currentSermon.getId())) {
            play();
            return;
        }
        // Persist the current sermon's state before we go any further.
        // Pause will manually call persist
        persistPosition();

        // Listeners first see the old sermon paused, then the new one preparing.
        sendPauseToListeners();
        currentSermon = sermon;
        sendPreparingToListeners();
        mUserSetIsPlaying = true;
        if (mCurMediaPlayer == null) {
            mCurMediaPlayer = initAMediaPlayer();
        }
        // reset puts a reused player back in the idle state, which setDataSource requires.
        mCurMediaPlayer.reset();

        try {
            mCurMediaPlayer.setDataSource(getApplicationContext(),
                    Uri.parse(sermon.getAttributes().getAudioStreamUrl()));
        } catch (IOException e) {
            e.printStackTrace();
            // An idle player can't be prepared: the sermon is shown paused and unloaded, so the
            // next play loads it again.
            mUserSetIsPlaying = false;
            sendPauseToListeners();
            currentSermon = null;
            return;
        }


        // Returns at once; onPrepared or onError follows later through the player's callbacks.
        mCurMediaPlayer.prepareAsync();

        // Analytics failures are only logged, so they do not affect playback, which is already
        // preparing.
        try {
            Analytics.with(this).track("Sermon Played",
                    new Properties()
                            .putValue("title", currentSermon.getAttributes().getTitle())
                            .putValue("url", currentSermon.getAttributes().getWebUrl())
            );
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Requests focus on every call and starts the player only on an immediate grant. A delayed
     * grant sets mPlaybackIsDelayed so onAudioFocusChange starts it later. A failed request leaves
     * the player stopped with mUserSetIsPlaying still set. With no player, a grant tells listeners
     * needsToInit instead.
     */
    public void play() {
        mUserSetIsPlaying = true;
        int result = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Media usage with speech content; initAMediaPlayer sets the same attributes on the
            // player.
            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            // With setWillPauseWhenDucked, the system leaves the volume alone and sends duck
            // losses to onAudioFocusChange, which pauses.
            mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(playbackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .setWillPauseWhenDucked(true)
                    .build();
            result = audioManager.requestAudioFocus(mFocusRequest);
        } else {
            result = audioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        switch (result) {
            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                break;
            case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                mPlaybackIsDelayed = false;
                if (mCurMediaPlayer != null) {
                    mCurMediaPlayer.start();
                    sendPlayToListeners();
                    updateNotification();
                } else if (mListeners != null) {
                    sendNeedsToInitToListeners();
                }

                if (mMediaSession != null) {
                    mMediaSession.setActive(true);
                }

                updateNotification();

                break;
            case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:
                mPlaybackIsDelayed = true;
                break;
        }
    }

    /**
     * Clears both the play intent and any pending seek resume, so neither onSeekComplete nor a
     * later focus gain restarts playback. Then it persists the position. With no player, only the
     * flags, notification and listeners change.
     */
    public void pause() {
        mUserSetIsPlaying = false;
        mIsPlayingBeforeSeek = false;
        if (mCurMediaPlayer != null && mCurMediaPlayer.isPlaying()) {
            mCurMediaPlayer.pause();
        }
        updateNotification();
        sendPauseToListeners();
        persistPosition();
    }

    /**
     * Takes a percentage of the duration: 25 on a 600000 ms sermon targets 150000 ms. While
     * playing, listeners get loadingForSeek, and onSeekComplete later announces play.
     */
    public void seekTo(int percentage) {
        if (mCurMediaPlayer != null) {
            int position = (int) ((float) mCurMediaPlayer.getDuration() * percentage / 100f);
            if (mCurMediaPlayer.isPlaying()) {
                mIsPlayingBeforeSeek = true;
                updateNotification();
                sendLoadingForSeek();
            }
            mCurMediaPlayer.seekTo(position);
        }
    }

    /**
     * Jumps from the current position, so 60000 ms goes to 75000 ms. It then reports the position
     * right away, because the timer reports only while playing.
     */
    public void seekForward() {
        if (mCurMediaPlayer == null) {
            return;
        }
        if (mCurMediaPlayer.isPlaying()) {
            mIsPlayingBeforeSeek = true;
            updateNotification();
        }
        mCurMediaPlayer.seekTo(mCurMediaPlayer.getCurrentPosition() + SEEK_FORWARD_MILLIS);
        requestPosition();
    }

    /**
     * Mirror of seekForward, so 60000 ms goes to 45000 ms.
     */
    public void seekBackward() {
        if (mCurMediaPlayer == null) {
            return;
        }
        if (mCurMediaPlayer.isPlaying()) {
            mIsPlayingBeforeSeek = true;
            updateNotification();
        }
        mCurMediaPlayer.seekTo(mCurMediaPlayer.getCurrentPosition() - SEEK_BACK_MILLIS);
        requestPosition();
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * Fires for every seek, including the resume seek in onPrepared and the rewind in
     * onCompletion. Only seeks started during playback announce play and refresh the notification.
     */
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        if (mIsPlayingBeforeSeek) {
            sendPlayToListeners();
            updateNotification();
            mIsPlayingBeforeSeek = false;
        }
    }

    /**
     * Null is rejected with an unchecked exception. removeListener takes a single listener out,
     * and onDestroy drops them all.
     */
    public void addListener(AudioListener listener) {
        if (listener == null) {
            throw new RuntimeException("Cannot add a null listener");
        }
        mListeners.add(listener);
    }

    /**
     * Routes every player callback back to this service. The partial wake lock keeps the CPU
     * running during playback with the screen off.
     */
    private MediaPlayer initAMediaPlayer() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            mediaPlayer.setAudioAttributes(playbackAttributes);
        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        return mediaPlayer;
    }

    public boolean isPlaying() {
        return mCurMediaPlayer != null && mCurMediaPlayer.isPlaying();
    }

    /**
     * Media buttons go to handleActionMediaButton, and returning true marks them handled so the
     * default callback handling does not act on them too. onPlay and onPause map straight to play
     * and pause.
     */
    private MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            AudioService.this.handleActionMediaButton(mediaButtonEvent);
            return true;
        }

        @Override
        public void onPlay() {
            super.onPlay();
            AudioService.this.play();
        }

        @Override
        public void onPause() {
            super.onPause();
            AudioService.this.pause();
        }
    };

    private BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                pause();
            }
        }
    };

    private BroadcastReceiver mPlayReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioService.AS_AUDIO_SERVICE_INITIATE_PLAY)) {
                AudioService.this.play();
            }
        }
    };
    private BroadcastReceiver mPauseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioService.AS_AUDIO_SERVICE_INITIATE_PAUSE)) {
                AudioService.this.pause();
            }
        }
    };

    /**
     * Acts only on key release, so one press runs once and not on both down and up. Play/pause
     * toggles on the player's actual state, so a press while delayed focus is pending calls play
     * again.
     */
    private void handleActionMediaButton(Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent ke = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (ke.getAction() != KeyEvent.ACTION_UP) {
                return;
            }
            if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == ke.getKeyCode()) {
                if (mCurMediaPlayer != null && mCurMediaPlayer.isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
            if (KeyEvent.KEYCODE_MEDIA_PLAY == ke.getKeyCode()) {
                play();
            }
            if (KeyEvent.KEYCODE_MEDIA_PAUSE == ke.getKeyCode()) {
                pause();
            }
        }
    }

    /**
     * Required on API 26 and later before posting. Creating an existing channel id again only
     * updates its name and description, so each updateNotification call repeats it. Low importance
     * posts without sound.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void createChannel() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        String channelId = getString(R.string.notification_channel_id);
        String description = "Allows you to play and pause sermons while Sermon of the Day is running in the background";
        int importance = NotificationManager.IMPORTANCE_LOW;

        NotificationChannel channel = new NotificationChannel(channelId, "Lock screen media controls", importance);
        channel.setDescription(description);
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Rebuilds session metadata, playback state and the notification from currentSermon and the
     * player's current state. While playing, it shows a pause action and stays in the foreground.
     * Otherwise it shows play and leaves the foreground but keeps the notification visible.
     */
    private void updateNotification() {
        if (currentSermon == null) return;

        // Update the MediaSession
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, getAlbumArt());
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, getAlbumArt());
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, getString(R.string.app_name));
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentSermon.getAttributes().getTitle());
        mMediaSession.setMetadata(metadataBuilder.build());

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        // Only play/pause is offered, matching the single notification action.
        stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE);
        if (mCurMediaPlayer != null && mCurMediaPlayer.isPlaying()) {
            stateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, 0, 1.0f);
        } else {
            stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, 0, 1.0f);
        }
        mMediaSession.setPlaybackState(stateBuilder.build());
        mMediaSession.setActive(true);


        Intent openIntent = new Intent(getApplicationContext(), MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("sermon_id_extra", currentSermon.getId());
        openIntent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (pendingIntent == null) {
            return;
        }

        pendingIntent.cancel();

        // Create a new Intent
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.notification_channel_id));
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setCategory(NotificationCompat.CATEGORY_RECOMMENDATION);

        // Below API 26, the priority stands in for channel importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setPriority(NotificationCompat.PRIORITY_LOW);
        }

        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(currentSermon.getAttributes().getTitle());
        builder.setTicker(currentSermon.getAttributes().getTitle());
        builder.setSmallIcon(R.drawable.ic_notify);
        // Compact view shows action 0, the single play or pause action added below. Both cancel
        // and delete send the stop intent that onStartCommand handles.
        builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(mMediaSession.getSessionToken()).setShowActionsInCompactView(0)
                .setShowCancelButton(true)
                .setCancelButtonIntent(getStopServiceIntent()));
        builder.setLargeIcon(getAlbumArt());
        builder.setDeleteIntent(getStopServiceIntent());
        builder.setContentIntent(pIntent);

        if (mCurMediaPlayer != null && mCurMediaPlayer.isPlaying()) {
            Intent newIntent = new Intent();
            newIntent.setAction(AudioService.AS_AUDIO_SERVICE_INITIATE_PAUSE);
            PendingIntent pending = PendingIntent.getBroadcast(getApplicationContext(), 1, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.ic_pause, getString(R.string.pause), pending);
        } else {
            Intent newIntent = new Intent();
            newIntent.setAction(AudioService.AS_AUDIO_SERVICE_INITIATE_PLAY);
            PendingIntent pending = PendingIntent.getBroadcast(getApplicationContext(), 1, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.ic_play_arrow, getString(R.string.play), pending);
        }

        // Build the notification and display it
        startForeground(NOTIFICATION_ID, builder.build());
        // When not playing, this drops foreground status but keeps the notification shown, so the
        // user can still resume.
        if (!isPlaying()) {
            stopForeground(false);
        }
    }

    /**
     * The SHOULD_STOP extra is what onStartCommand checks to stop instead of handling a media
     * button.
     */
    private PendingIntent getStopServiceIntent() {
        Intent stopServiceIntent = new Intent(this, AudioService.class);
        stopServiceIntent.putExtra(AudioService.SHOULD_STOP, true);
        return PendingIntent.getService(this, 0, stopServiceIntent, 0);
    }

    private void cancelNotification() {
        NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_ID);
    }

    // SENDING NOTIFICATIONs TO LISTENERS
    private void sendPauseToListeners() {
        if (mListeners == null) {
            return;
        }
        for (AudioListener listener : mListeners) {
            listener.onPaused();
        }
    }

    private void sendPreparingToListeners() {
        if (mListeners == null) {
            return;
        }
        for (AudioListener listener : mListeners) {
            listener.preparing();
        }
    }

    private void sendLoadingForSeek() {
        if (mListeners == null) {
            return;
        }
        for (AudioListener listener : mListeners) {
            listener.loadingForSeek();
        }
    }

    public void removeListener(AudioListener audioListener) {
        if (mListeners == null) {
            return;
        }
        mListeners.remove(audioListener);
    }

    private void releaseListeners() {
        if (mListeners == null) {
            return;
        }
        while (mListeners.size() > 0) {
            mListeners.remove(0);
        }
    }

    private void reportProgressToListeners() {
        if (mCurMediaPlayer == null) {
            return;
        }
        if (mListeners == null) {
            return;
        }
        // Percentage of the duration as a float: 30000 ms of 120000 ms gives 25.0.
        float progress = (float) mCurMediaPlayer.getCurrentPosition() / (float) mCurMediaPlayer.getDuration();
        progress = progress * 100f;
        for (AudioListener listener : mListeners) {
            listener.reportProgress(progress);
        }
    }

    private void reportTimeElapsedToListeners() {
        if (mCurMediaPlayer == null) {
            return;
        }
        if (mListeners == null) {
            return;
        }
        for (AudioListener listener : mListeners) {
            // Whole seconds, truncated: 61999 ms reports 61.
            listener.reportTimeElapsed(mCurMediaPlayer.getCurrentPosition() / 1000);
        }
    }

    private void reportTimeRemainingToListeners() {
        if (mCurMediaPlayer == null) {
            return;
        }
        if (mListeners == null) {
            return;
        }
        for (AudioListener listener : mListeners) {
            // Whole seconds left, truncated: a 120000 ms duration at 30500 ms reports 89.
            listener.reportTimeRemaining((mCurMediaPlayer.getDuration() - mCurMediaPlayer.getCurrentPosition()) / 1000);
        }
    }

    private void sendCompletedToListeners() {
        if (mListeners == null) {
            return;
        }
        for (AudioListener listener : mListeners) {
            listener.onCompleted();
        }
    }

    private void sendNeedsToInitToListeners() {
        if (mListeners == null) {
            return;
        }
        for (AudioListener listener : mListeners) {
            listener.needsToInit();
        }
    }

    private void sendOnPreparedToListeners() {
        if (mListeners == null) {
            return;
        }
        for (AudioListener listener : mListeners) {
            listener.onPrepared();
        }
    }

    private void sendPlayToListeners() {
        if (mListeners == null) {
            return;
        }
        for (AudioListener listener : mListeners) {
            listener.onPlay();
        }
    }

    /**
     * Writes the duration and current position into the sermon object and hands it to the manager.
     * It does nothing without both a sermon and a player, so the first playSermon call stores
     * nothing.
     */
    private void persistPosition() {
        if (currentSermon != null && mCurMediaPlayer != null) {
            currentSermon.setLastKnownLength(mCurMediaPlayer.getDuration());
            currentSermon.setLastPosition(mCurMediaPlayer.getCurrentPosition());
            manager.silentUpdateSOTDForPositionChange(currentSermon);
        }
    }

    /**
     * One shared bitmap serves as album art, display icon and large icon, and it is decoded again
     * only if missing or recycled.
     */
    private Bitmap getAlbumArt() {
        if (albumArt == null || albumArt.isRecycled()) {
            albumArt = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.download);
        }
        return albumArt;
    }
}
