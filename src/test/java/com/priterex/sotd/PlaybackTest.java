/*
 * Each test starts the local sermon API on SermonApiStub.DEFAULT_PORT with the app's own key,
 * launches the app through Host and keeps the AudioService it exposes; the API is stopped again
 * after the test. Tests act through Host by view name (tap, text, view, fragment), by notification
 * action, media key, focus change or unplug, and move time forward with host.run. They then check
 * the service's isPlaying, the pager's page, the button word read from host.screen() and the
 * remaining time shown on the page. The numbers asserted fit a stream of about 60 seconds: a
 * rewound sermon shows 60 remaining.
 */
package com.priterex.sotd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.priterex.sotd.adapter.SOTDPagerAdapter;
import com.priterex.sotd.data.SOTDSqlLiteOpenHelper;
import com.priterex.sotd.fragment.SermonFragment;
import com.priterex.sotd.model.SOTD;
import com.priterex.sotd.service.AudioService;
import com.priterex.sotd.servicecommunication.SOTDServiceData;
import com.priterex.sotd.view.PlayPauseLoadingButton;

import java.io.IOException;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import sermonapi.SermonApiStub;

/**
 * Paging, playback, seeking, the notification, media keys, interruptions and saved positions,
 * through the app as it joins itself, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private SermonApiStub api;
    private Host host;
    private AudioService service;

    @Before
    public void launch() throws Exception {
        // The API is started before Host.launch because StartTest shows that with no answer the
        // app ends on its error view, with no pager to drive.
        api = SermonApiStub.start(SermonApiStub.DEFAULT_PORT, SOTDServiceData.API_KEY);
        host = Host.launch();
        // Taken once after launch; every assertion on isPlaying or the current sermon reads this
        // same instance.
        service = host.service.get();
    }

    @After
    public void stopApi() {
        // Stopping frees the fixed port, so the next test's start can bind it again instead of
        // failing on an address already in use.
        api.stop();
    }

    private void play() {
        host.tap("play_pause");
        // The 1500 ms covers loading and the start of playback; asserting here makes a test fail
        // at the step that did not start rather than at a later check.
        host.run(1500);
        assertTrue(service.isPlaying());
    }

    /** The remaining time shown on the visible page, in seconds. */
    private int remaining() {
        // Parses "m:ss" into seconds: "0:58" gives 0*60+58 = 58 and "1:00" gives 60; text with no
        // colon throws instead of returning a value.
        String[] parts = host.text("time_remaining").split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private int page() {
        // Pager index, which these tests treat as a day of the year from 0: setCurrentItem(365)
        // reaches the last page.
        return host.activity().content.getCurrentItem();
    }

    private String button() {
        // (?s) lets . match line breaks, and the greedy .* before "button: " makes the whole dump
        // collapse to the word after its last occurrence, e.g. "...button: pause\n..." gives
        // "pause". If the dump has no "button: ", it comes back unchanged and the assertion fails
        // on the whole text.
        return host.screen().replaceAll("(?s).*button: (\\w+).*", "$1");
    }

    @Test
    public void previousAndNextMoveThePagerPausingThePlayingSermon() {
        int today = page();
        play();
        host.tap("play_next");
        assertEquals(today + 1, page());
        // Moving to another page pauses the sermon that was playing, even though the page that was
        // left remains in the adapter.
        assertFalse(service.isPlaying());
        host.tap("play_prev");
        assertEquals(today, page());

        // The edges: next on the last page (365) and previous on the first (0) leave the pager
        // where it is.
        host.activity().content.setCurrentItem(365);
        host.tap("play_next");
        assertEquals(365, page());
        host.activity().content.setCurrentItem(0);
        host.tap("play_prev");
        assertEquals(0, page());
    }

    @Test
    public void playShowsLoadingThenPauseFollowsProgressAndPauseSaves() {
        // Read before the tap so that it can be checked that the service plays the sermon of the
        // visible page.
        String title = host.text("sermon_title");
        host.tap("play_pause");
        // Checked before any time runs, so the loading state is what a tap shows at once.
        assertEquals("loading", button());
        host.run(2600);
        assertEquals("pause", button());
        // 2600 ms after the tap, part of it spent loading, leaves about 58 of the 60 seconds; the
        // delta of 1 accepts 57 to 59.
        assertEquals(58, remaining(), 1);
        assertTrue(((CircularSeekBar) host.view("seek_bar")).getProgress() > 2);
        // The Analytics class here logs each track call under the tag "Analytics", so the first
        // entry shows that playback sent its event first.
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("Sermon Played"));
        assertEquals(title, service.getCurrentSermon().getAttributes().getTitle());
        // The neighbouring page still shows 0:00, so progress is drawn only on the page whose
        // sermon plays.
        assertEquals("0:00", ((TextView) host.fragment(page() + 1).getView().findViewById(R.id.time_remaining)).getText());

        host.tap("play_pause");
        assertEquals("play", button());
        assertFalse(service.isPlaying());
        // The remaining time is unchanged after 1200 ms while paused, so the position stays where
        // pause left it.
        host.run(1200);
        assertEquals(58, remaining(), 1);
    }

    private static void assertShows(View icon) {
        // Visible and fully opaque, i.e. any fade between icons has finished.
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(1f, icon.getAlpha(), 0.01f);
    }

    @Test
    public void theButtonShowsItsIconAfterAQuickToggleOrAnInstantChange() {
        PlayPauseLoadingButton button = (PlayPauseLoadingButton) host.view("play_pause");
        View playIcon = button.findViewById(R.id.play);
        View pauseIcon = button.findViewById(R.id.pause);
        // Playing then paused within the same moment: after 300 ms the play icon is the one fully
        // shown.
        button.setPlaying(true);
        button.setPaused(true);
        host.run(300);
        assertShows(playIcon);

        button.setPlaying(true);
        host.run(300);
        button.setPaused(false);
        // Asserted with no time run after setPaused(false), so this change must take effect at
        // once rather than through a fade.
        assertShows(playIcon);

        button.setPlaying(true);
        host.run(300);
        button.setPaused(true);
        host.run(300);
        button.setPlaying(false);
        // After playing, paused and then setPlaying(false), the pause icon ends fully shown.
        assertShows(pauseIcon);
    }

    @Test
    public void playAndPauseWithoutAConnectionOrAStreamLeaveTheSermonPaused() {
        SOTD sermon = ((SOTDPagerAdapter) host.activity().content.getAdapter()).getSermons().get(page());
        // Robolectric's ShadowMediaPlayer makes setDataSource throw the given IOException for this
        // URI, so the visible sermon's stream cannot be opened.
        ShadowMediaPlayer.addException(DataSource.toDataSource(host.app,
                Uri.parse(sermon.getAttributes().getAudioStreamUrl())), new IOException("unreachable"));
        host.tap("play_pause");
        // A failed open leaves the button on play rather than stuck on loading.
        assertEquals("play", button());
        assertFalse(service.isPlaying());

        host.tap("play_next");
        SermonFragment next = host.fragment(page());
        // Called directly to put the next page's fragment into the state after losing the service;
        // a tap and a pause in that state must still leave the sermon paused.
        next.onServiceDisconnected(null);
        host.tap("play_pause");
        next.pause();
        assertEquals("play", button());
        assertFalse(service.isPlaying());
    }

    @Test
    public void skipsAndTheSeekBarMoveOnlyThePlayingSermon() {
        play();
        int before = remaining();
        host.tap("skip_forward");
        host.run(1000);
        // The numbers fit 15-second skips with one second played after each tap: R, then R−15−1 =
        // R−16, then R−16+15−1 = R−2, within 2 of the asserted R−3.
        assertEquals(before - 16, remaining(), 2);
        host.tap("skip_back");
        host.run(1000);
        assertEquals(before - 3, remaining(), 2);

        CircularSeekBar bar = (CircularSeekBar) host.view("seek_bar");
        bar.setProgress(50);
        // setProgress alone does not seek; the seek happens only when the fragment is told that
        // tracking stopped.
        host.fragment(page()).onStopTrackingTouch(bar);
        host.run(1000);
        // Half of 60 seconds is 30, less the second played after the seek gives 29.
        assertEquals(29, remaining(), 1);

        SermonFragment other = host.fragment(page() + 1);
        CircularSeekBar otherBar = (CircularSeekBar) other.getView().findViewById(R.id.seek_bar);
        otherBar.setProgress(80);
        other.onProgressChanged(otherBar, 80, true);
        other.onStopTrackingTouch(otherBar);
        // A seek on a page whose sermon is not playing snaps that bar back to 0 and leaves
        // playback alone: after another second the playing sermon shows 28.
        assertEquals(0, otherBar.getProgress(), 0.01f);
        host.run(1000);
        assertEquals(28, remaining(), 1);
    }

    @Test
    public void notificationShowsTheSermonControlsItOpensItAndDismissStops() throws Exception {
        int playing = page();
        play();
        // "android.text" is the key of Notification.EXTRA_TEXT, so the notification's text line
        // must be the playing sermon's title.
        assertEquals(service.getCurrentSermon().getAttributes().getTitle(),
                host.notification().extras.getCharSequence("android.text").toString());
        host.notification("pause");
        assertFalse(service.isPlaying());
        host.notification("play");
        assertTrue(service.isPlaying());

        // Moving three pages away first shows that "open" returns the pager to the playing
        // sermon's page rather than keeping the current one.
        host.activity().content.setCurrentItem(playing - 3);
        host.notification("open");
        assertEquals(playing, page());

        host.notification("pause");
        host.notification("dismiss");
        // Dismissing a paused notification removes it and makes the service stop itself.
        assertNull(host.notification());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // java.util.Timer names its thread "Timer-" followed by a number; comparing counts before
        // and after destroy shows that destroy ends exactly one timer, whatever other timers are
        // alive.
        long timers = timerThreads();
        host.service.destroy();
        host.run(300);
        assertEquals(timers - 1, timerThreads());
    }

    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void mediaKeysActOnKeyUpAndPlayPauseToggles() {
        play();
        host.keyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
        // A key-down alone must not act: after 300 ms the sermon still plays.
        host.run(300);
        assertTrue(service.isPlaying());

        // A whole press, in contrast to the down event alone, pauses; PLAY and PLAY_PAUSE are then
        // checked the same way, PLAY_PAUSE flipping the state each time.
        host.key(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(service.isPlaying());
        host.key(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(service.isPlaying());
        host.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(service.isPlaying());
        host.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(service.isPlaying());
    }

    @Test
    public void focusChangesPauseAndResumeWhatTheUserLeftPlaying() {
        play();
        // A transient loss, even one that would allow ducking, pauses, and the gain that follows
        // resumes because the user had left the sermon playing.
        host.focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertFalse(service.isPlaying());
        host.focus(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());
        assertEquals("pause", button());

        host.tap("play_pause");
        // After the user paused, a gain of focus must not restart playback.
        host.focus(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(service.isPlaying());

        play();
        host.focus(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.isPlaying());
        assertEquals("play", button());
        ShadowAudioManager audio = shadowOf(host.app.getSystemService(AudioManager.class));
        // A permanent loss pauses and gives up focus: the request abandoned last is the one that
        // was requested last.
        assertEquals(audio.getLastAudioFocusRequest().audioFocusRequest, audio.getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void unpluggingPausesAndTheEndRewindsShowingPaused() {
        play();
        host.unplug();
        assertFalse(service.isPlaying());
        assertEquals("play", button());

        play();
        CircularSeekBar bar = (CircularSeekBar) host.view("seek_bar");
        // 98 percent of 60 seconds is 58.8, so about 1.2 seconds remain and the 2500 ms run plays
        // through to the end.
        bar.setProgress(98);
        host.fragment(page()).onStopTrackingTouch(bar);
        host.run(2500);
        assertFalse(service.isPlaying());
        assertEquals("play", button());
        // At the end the sermon is rewound: the full 60 seconds show again and play() starts from
        // the beginning, reaching 58.
        assertEquals(60, remaining());
        play();
        assertEquals(58, remaining(), 1);
    }

    @Test
    public void positionsAreSavedShownAndResumed() {
        // The id is kept so the stored row can be found after the pager has moved on.
        String id = ((SOTDPagerAdapter) host.activity().content.getAdapter()).getSermons().get(page()).getId();
        play();
        // 1500 ms in play() plus 2000 ms is 3500 ms of clock, some of it spent loading, so the
        // position saved on leaving the page lands near 3300 (3000 to 3600 are accepted).
        host.run(2000);
        host.tap("play_next");
        SOTD stored = null;
        // Read through a new helper straight from SQLite, so the check does not rest on any copy
        // the app keeps in memory.
        for (SOTD sotd : new SOTDSqlLiteOpenHelper(host.app).getAllSOTDs().toBlocking().single()) {
            if (sotd.getId().equals(id)) stored = sotd;
        }
        assertEquals(Host.STREAM_MILLIS, stored.getLastKnownLength());
        assertEquals(3300, stored.getLastPosition(), 300);
        SOTD inMemory = ((SOTDPagerAdapter) host.activity().content.getAdapter()).getSermons().get(page() - 1);
        // The adapter's own copy of the sermon left behind carries the same position as the stored
        // row.
        assertEquals(stored.getLastPosition(), inMemory.getLastPosition());

        // Playing on the next page first means play_prev leaves a playing sermon, pausing and
        // saving it.
        play();
        host.tap("play_prev");
        // Moving five pages away and back checks that the saved position is still shown after the
        // page is left and shown again: about 3.3 seconds into 60 leaves 56, and play() then takes
        // it to about 55.
        host.activity().content.setCurrentItem(page() + 5);
        host.activity().content.setCurrentItem(page() - 5);
        host.run(300);
        assertEquals(56, remaining(), 1);
        play();
        assertEquals(55, remaining(), 1);
    }
}
