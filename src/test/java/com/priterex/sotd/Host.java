package com.priterex.sotd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.priterex.sotd.fragment.SermonFragment;
import com.priterex.sotd.service.AudioService;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's part, played as Android would under Robolectric, for the start command (Device)
 * and the tests: it creates AudioService and hands its binder to bindService (Robolectric binds
 * nothing by itself, and only to a binder that exists already, so the service is created before
 * the activity starts), delivers startService intents to onStartCommand and the notification's
 * intents for MainActivity to onNewIntent, gives the media player every stream (a minute long,
 * prepared in half a second), starts MainActivity with the launcher's intent, runs the app's clock
 * beside the real one, plays the user outside the app (notification, headset keys, another app
 * taking audio focus, headphones unplugged), taps views and prints the screen. The app's own code
 * does the rest.
 */
public class Host {

    private static final long STEP_MILLIS = 50;
    public static final int STREAM_MILLIS = 60000;

    private int startId;

    public final Application app = RuntimeEnvironment.getApplication();
    public final ServiceController<AudioService> service;
    public final ActivityController<MainActivity> controller;

    private Host() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(STREAM_MILLIS, 500));
        service = Robolectric.buildService(AudioService.class).create();
        ShadowMediaKeyRouting.session = (MediaSession) ((MediaSessionCompat)
                ReflectionHelpers.getField(service.get(), "mMediaSession")).getMediaSession();
        // Android calls onServiceDisconnected only when the service's process dies, not on unbind.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.get().onBind(new Intent(app, AudioService.class)));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** Starts the app as the launcher does. */
    public static Host start() {
        return new Host();
    }

    /** Starts the app as the launcher does and runs it until it stops loading (10 s at most). */
    public static Host launch() {
        Host host = start();
        host.settle();
        return host;
    }

    public MainActivity activity() {
        return controller.get();
    }

    /** Lets the app's clock and the real one run for the given time. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += STEP_MILLIS) {
            try {
                Thread.sleep(STEP_MILLIS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
            deliverIntents();
        }
    }

    private void deliverIntents() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.get().onStartCommand(intent, 0, ++startId);
        }
        Intent next = shadowOf(app).peekNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
            // Android pauses a resumed activity before it delivers a new intent, then resumes it.
            controller.pause().newIntent(shadowOf(app).getNextStartedActivity()).resume();
        }
    }

    public Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(AudioService.NOTIFICATION_ID);
    }

    /** play and pause fire the notification's action, open its content, dismiss its delete intent. */
    public void notification(String what) throws PendingIntent.CanceledException {
        Notification notification = notification();
        if (notification == null) throw new IllegalStateException("no notification shows");
        if (what.equals("open")) notification.contentIntent.send();
        else if (what.equals("dismiss")) notification.deleteIntent.send();
        else if (notification.actions[0].title.toString().equalsIgnoreCase(what)) notification.actions[0].actionIntent.send();
        else throw new IllegalStateException("the notification has no " + what + " action");
        run(300);
    }

    /** A headset key pressed and released. */
    public void key(int keyCode) {
        keyEvent(KeyEvent.ACTION_DOWN, keyCode);
        keyEvent(KeyEvent.ACTION_UP, keyCode);
        run(200);
    }

    /** One key event of a headset, broadcast to the manifest's MediaButtonReceiver. */
    public void keyEvent(int action, int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName());
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
        new MediaButtonReceiver().onReceive(app, intent);
        run(100);
    }

    /** Another app takes audio focus (a loss) or gives it back (a gain) while the app holds a request. */
    public void focus(int change) {
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        ShadowAudioManager.AudioFocusRequest request = audio.getLastAudioFocusRequest();
        if (request == null || request.audioFocusRequest == audio.getLastAbandonedAudioFocusRequest()) {
            throw new IllegalStateException("the app holds no audio focus request");
        }
        request.listener.onAudioFocusChange(change);
        run(300);
    }

    public void unplug() {
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        run(300);
    }

    public void settle() {
        run(STEP_MILLIS);
        for (int i = 0; i < 200 && activity().loading.getVisibility() == View.VISIBLE; i++) {
            run(STEP_MILLIS);
        }
    }

    /** The visible page of the pager, or null while it shows none. */
    public View page() {
        ViewPager pager = activity().content;
        if (pager.getAdapter() == null || pager.getVisibility() != View.VISIBLE) return null;
        return fragment(pager.getCurrentItem()).getView();
    }

    /** The pager's fragment for a page it holds. */
    public SermonFragment fragment(int page) {
        ViewPager pager = activity().content;
        return (SermonFragment) pager.getAdapter().instantiateItem(pager, page);
    }

    /** A view of the visible page by its id name, else one of the activity. */
    public View view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View page = page();
        View view = page == null ? null : page.findViewById(id);
        return view != null ? view : activity().findViewById(id);
    }

    public void tap(String idName) {
        View view = view(idName);
        if (view == null) throw new IllegalArgumentException("no view " + idName + " on the screen");
        view.performClick();
        run(300);
    }

    public String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    public boolean shows(String idName) {
        View view = view(idName);
        return view != null && view.isShown();
    }

    public String screen() {
        StringBuilder s = new StringBuilder();
        MainActivity activity = activity();
        if (activity.loading.getVisibility() == View.VISIBLE) s.append("[loading]\n");
        if (activity.error.getVisibility() == View.VISIBLE) s.append("[error] ").append(activity.error.getText()).append('\n');
        if (page() != null) {
            s.append("page ").append(activity.content.getCurrentItem() + 1).append(" of 366\n");
            s.append("  date: ").append(text("date")).append('\n');
            s.append("  title: ").append(text("sermon_title")).append('\n');
            if (shows("sermon_subtitle")) s.append("  subtitle: ").append(text("sermon_subtitle")).append('\n');
            s.append("  scripture: ").append(text("sermon_scripture").trim()).append('\n');
            s.append("  time remaining: ").append(text("time_remaining")).append('\n');
            View button = view("play_pause");
            for (String state : new String[] {"play", "pause", "loading"}) {
                int id = app.getResources().getIdentifier(state, "id", app.getPackageName());
                if (button.findViewById(id).getVisibility() == View.VISIBLE) s.append("  button: ").append(state).append('\n');
            }
        }
        Notification notification = notification();
        if (notification != null) {
            s.append("notification: ").append(notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT));
            if (notification.actions != null) s.append(" [").append(notification.actions[0].title).append(']');
            s.append('\n');
        }
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            s.append("started: ").append(started.getAction());
            if (started.getData() != null) s.append(' ').append(started.getData());
            if (started.hasExtra(Intent.EXTRA_TEXT)) s.append(" \"").append(started.getStringExtra(Intent.EXTRA_TEXT)).append('"');
            s.append('\n');
        }
        return s.toString();
    }
}
