package com.priterex.sotd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsLoadingThenShowsTheErrorWhileNoApiAnswers() throws Exception {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_endpoint)).getPort();
        MainActivity activity;
        // A socket that takes the request and never answers keeps the app loading.
        try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(activity.getApplication() instanceof SOTDApplication);
            assertEquals(View.VISIBLE, activity.loading.getVisibility());
            assertEquals(View.GONE, activity.error.getVisibility());
        }

        long end = System.currentTimeMillis() + 10000;
        while (activity.error.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, activity.error.getVisibility());
        assertEquals(View.GONE, activity.loading.getVisibility());
        assertEquals(View.GONE, activity.content.getVisibility());
    }
}
