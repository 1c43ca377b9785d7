package com.priterex.sotd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.priterex.sotd.data.SOTDSqlLiteOpenHelper;
import com.priterex.sotd.model.SOTD;
import com.priterex.sotd.servicecommunication.SOTDServiceData;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import sermonapi.SermonApiStub;

/**
 * Start, first and later loads, error and retry, a sermon page, share and keeping the page shown,
 * through the app as it joins itself, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

    private SermonApiStub api;

    @Before
    public void startApi() throws Exception {
        api = SermonApiStub.start(SermonApiStub.DEFAULT_PORT, SOTDServiceData.API_KEY);
    }

    @After
    public void stopApi() {
        if (api != null) api.stop();
    }

    /**
     * A null key leaves no API running, so loads fail to connect. Any other key starts an API that
     * refuses the app's key.
     */
    private void restartApi(String key) throws Exception {
        stopApi();
        api = key == null ? null : SermonApiStub.start(SermonApiStub.DEFAULT_PORT, key);
    }

    private static String dateOf(LocalDate day) {
        // Builds the page's date text: the month in capitals, two spaces, then the day. For 7
        // March this gives "MARCH  7".
        return day.getMonth().getDisplayName(TextStyle.FULL, Locale.US).toUpperCase() + "  " + day.getDayOfMonth();
    }

    /** Stores the API's year as a first start would, then stops the API. */
    private void storeYearFromApi(String id, int position, int length) throws Exception {
        // Fetches through the same Retrofit service the app uses, and toBlocking().single() waits
        // for its one response.
        List<SOTD> year = new SOTDModule(RuntimeEnvironment.getApplication()).provideSOTDService().getSOTDResponse(0, 400).toBlocking().single().getData();
        // Gives the saved time only to the sermon with this id. An id of "" matches none, so no
        // sermon has a saved time.
        for (SOTD sotd : year) {
            if (sotd.getId().equals(id)) {
                sotd.setLastPosition(position);
                sotd.setLastKnownLength(length);
            }
        }
        // Written before the app starts, so its load finds the year already stored.
        new SOTDSqlLiteOpenHelper(RuntimeEnvironment.getApplication()).insertSOTDsSync(year);
        // Leaves no API running, so a test that passes can only have used the stored year.
        restartApi(null);
    }

    @Test
    public void firstLoadStoresTheYearAndShowsTodaysPage() throws Exception {
        Host host = Host.launch();
        assertEquals(dateOf(LocalDate.now()), host.text("date"));
        // One row per page: 366, for each day of a leap year.
        assertEquals(366, new SOTDSqlLiteOpenHelper(host.app).getAllSOTDs().toBlocking().single().size());
    }

    @Test
    public void firstLoadOfAYearWithoutJanuary1KeepsEachDayOnItsPage() throws Exception {
        ((List<?>) ReflectionHelpers.getField(api, "sermons")).remove(0);
        Host host = Host.launch();
        // Index 365 is the last of the 366 pages. Its date must still be 31 December even though
        // one sermon is missing from the API's list.
        host.activity().content.setCurrentItem(365);
        host.run(300);
        assertEquals("DECEMBER  31", host.text("date"));
    }

    @Test
    public void laterStartShowsTheStoredYearWithoutTheApi() throws Exception {
        storeYearFromApi("", 0, 0);
        Host host = Host.launch();
        assertEquals(View.VISIBLE, host.activity().content.getVisibility());
        assertEquals(dateOf(LocalDate.now()), host.text("date"));
    }

    @Test
    public void refusedOrDownApiShowsErrorAndATapReloads() throws Exception {
        // The API runs but refuses the app's key, so the launch ends on the error view.
        restartApi("another key");
        Host host = Host.launch();
        assertTrue(host.activity().error.isShown());

        // A tap on the error view retries; with the API down, the retry fails again.
        restartApi(null);
        host.tap("error");
        host.settle();
        assertTrue(host.activity().error.isShown());

        // With the right key back, the same tap loads the year and shows today's page.
        restartApi(SOTDServiceData.API_KEY);
        host.tap("error");
        host.settle();
        assertNotNull(host.page());
        assertEquals(dateOf(LocalDate.now()), host.text("date"));
    }

    @Test
    public void pageShowsDateTextsAndSavedTime() throws Exception {
        // Remaining time is 120000 − 30000 = 90000 ms, shown as "1:30". The seek bar shows 30000 /
        // 120000 = 25 %.
        storeYearFromApi("sermon-0307", 30000, 120000);
        Host host = Host.launch();
        // Page 66 is 7 March: January's 31 days and February's 29 take indices 0 to 59, so index
        // 60 is 1 March.
        host.activity().content.setCurrentItem(66);
        host.run(300);
        assertEquals("MARCH  7", host.text("date"));
        assertEquals("The Worship of God", host.text("sermon_title"));
        assertFalse(host.shows("sermon_subtitle"));
        assertEquals("James 3:1", host.text("sermon_scripture").trim());
        assertEquals("1:30", host.text("time_remaining"));
        assertEquals(25f, ((CircularSeekBar) host.view("seek_bar")).getProgress(), 0.01f);

        // Each tap moves back one page: 7 March back to 3 March after four taps.
        host.tap("play_prev");
        host.tap("play_prev");
        host.tap("play_prev");
        host.tap("play_prev");
        assertEquals("MARCH  3", host.text("date"));
        assertEquals("An Evening Study", host.text("sermon_subtitle"));
        assertEquals("Romans 16:5 Acts 24:20 Isaiah 6:27", host.text("sermon_scripture").trim());
    }

    @Test
    public void shareAndMoreMessagesStartTheirIntents() throws Exception {
        Host host = Host.launch();
        String title = host.text("sermon_title");
        host.tap("share");
        // Host.deliverIntents takes a started activity off the queue only when it is MainActivity,
        // so the share intent is still waiting here.
        Intent share = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(title) && text.contains("https://ministry.example/"));

        host.tap("more_messages");
        Intent more = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("https://ministry.example/messages", more.getDataString());
    }

    @Test
    public void pauseResumeAndRecreationKeepThePageShown() throws Exception {
        Host host = Host.launch();
        String today = host.text("date");
        // Moves away from today's page, so the checks below show whether the chosen page is kept
        // or lost.
        host.tap("play_next");
        String shown = host.text("date");
        assertFalse(shown.equals(today));

        host.controller.pause().resume();
        host.run(300);
        assertEquals(shown, host.text("date"));

        // recreate destroys the activity and builds a new one, so the shown page must come back
        // from the activity's saved state.
        host.controller.recreate();
        host.run(300);
        assertEquals(shown, host.text("date"));
    }
}
