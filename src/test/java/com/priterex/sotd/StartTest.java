/*
 * Starts the app while a local socket that accepts requests but never replies holds the API
 * endpoint's port, and checks that the loading view shows and the error view is hidden. Once the
 * socket is closed and the host settles, the error view shows and the loading and content views
 * are both hidden.
 */
package com.priterex.sotd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsLoadingThenShowsTheErrorWhileNoApiAnswers() throws Exception {
        // The port is taken from the app's own api_endpoint string, so the silent socket receives
        // the app's real request.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_endpoint)).getPort();
        Host host;
        // A socket that takes the request and never answers keeps the app loading.
        try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            host = Host.start();
            assertTrue(host.activity().getApplication() instanceof SOTDApplication);
            assertEquals(View.VISIBLE, host.activity().loading.getVisibility());
            assertEquals(View.GONE, host.activity().error.getVisibility());
        }

        // The try block has closed the socket by now; settling lets the pending request fail.
        host.settle();
        MainActivity activity = host.activity();
        assertEquals(View.VISIBLE, activity.error.getVisibility());
        assertEquals(View.GONE, activity.loading.getVisibility());
        assertEquals(View.GONE, activity.content.getVisibility());
    }
}
