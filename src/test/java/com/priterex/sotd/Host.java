package com.priterex.sotd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.priterex.sotd.service.AudioService;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The device's part, played as Android would under Robolectric, for the start command (Device)
 * and the tests: it creates AudioService and hands its binder to bindService (Robolectric binds
 * nothing by itself), starts MainActivity with the launcher's intent, runs the app's clock beside
 * the real one, taps views and prints the screen. The app's own code does the rest.
 */
public class Host {

    private static final long STEP_MILLIS = 50;

    public final Application app = RuntimeEnvironment.getApplication();
    public final ServiceController<AudioService> service;
    public ActivityController<MainActivity> controller;

    private Host() {
        service = Robolectric.buildService(AudioService.class).create();
        // Android calls onServiceDisconnected only when the service's process dies, not on unbind.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.get().onBind(new Intent(app, AudioService.class)));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** Starts the app as the launcher does and runs it until it stops loading (10 s at most). */
    public static Host launch() {
        Host host = new Host();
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
        }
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
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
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
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            s.append("started: ").append(started.getAction());
            if (started.getData() != null) s.append(' ').append(started.getData());
            if (started.hasExtra(Intent.EXTRA_TEXT)) s.append(" \"").append(started.getStringExtra(Intent.EXTRA_TEXT)).append('"');
            s.append('\n');
        }
        return s.toString();
    }
}
