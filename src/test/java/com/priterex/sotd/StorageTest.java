/*
 * Builds SOTD objects in memory and writes them through SOTDDatabaseCRUD or SOTDSqlLiteOpenHelper,
 * then reads them back. selectSOTD looks a sermon up by day of the year counted from 1 in a leap
 * year (Feb 29 is 60). getAllSOTDs gives a 366-entry list indexed from 0, or null when too much of
 * the year is missing. The last test fetches pages through the app's SOTDService from SOTDModule,
 * first with the correct key and then with another, to check paging and the refusal.
 */
package com.priterex.sotd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.priterex.sotd.data.SOTDDatabaseCRUD;
import com.priterex.sotd.data.SOTDSqlLiteOpenHelper;
import com.priterex.sotd.model.Attributes;
import com.priterex.sotd.model.Meta;
import com.priterex.sotd.model.SOTD;
import com.priterex.sotd.model.Syndication;
import com.priterex.sotd.servicecommunication.SOTDService;
import com.priterex.sotd.servicecommunication.SOTDServiceData;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.RetrofitError;
import sermonapi.SermonApiStub;

/** The rules that loading rests on: SQLite storage, the day-of-year mapping, the API's paging. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private final SOTDSqlLiteOpenHelper helper = new SOTDSqlLiteOpenHelper(RuntimeEnvironment.getApplication());
    private final SOTDDatabaseCRUD crud = new SOTDDatabaseCRUD();

    /**
     * Gives a sermon one syndication for month and day, a title, its references and an id of the
     * form "s<month>-<day>", e.g. sermon(2, 29, ...) has id "s2-29"; the subtitle is left unset.
     */
    static SOTD sermon(int month, int day, String title, String... references) {
        Syndication syndication = new Syndication();
        syndication.setMonth(month);
        syndication.setDay(day);
        Meta meta = new Meta();
        meta.setSyndications(Collections.singletonList(syndication));
        Attributes attributes = new Attributes();
        attributes.setTitle(title);
        attributes.setScriptureReferences(Arrays.asList(references));
        SOTD sotd = new SOTD();
        sotd.setId("s" + month + "-" + day);
        sotd.setMeta(meta);
        sotd.setAttributes(attributes);
        return sotd;
    }

    /** A leap year of sermons, leaving out the given days of the year. */
    private List<SOTD> yearWithout(int... missingDays) {
        List<SOTD> year = new ArrayList<>();
        // 2024 is a leap year, so the loop runs 366 days; missingDays are compared with the day of
        // the year, so yearWithout(60) leaves out Feb 29.
        for (LocalDate d = LocalDate.of(2024, 1, 1); d.getYear() == 2024; d = d.plusDays(1)) {
            int dayOfYear = d.getDayOfYear();
            if (Arrays.stream(missingDays).noneMatch(missing -> missing == dayOfYear)) {
                year.add(sermon(d.getMonthValue(), d.getDayOfMonth(), "Day " + d.getDayOfYear(), "Psalm 1:1"));
            }
        }
        return year;
    }

    @Test
    public void sermonRoundTripsThroughSQLiteAndUpdatesInPlace() {
        SQLiteDatabase db = helper.getWritableDatabase();
        SOTD sotd = sermon(2, 29, "The Lord's Day", "John 3:16", "Romans 8:28", "Psalm 23:1");
        crud.updateSOTD(db, sotd);
        // Written twice: the counts below show that the second write replaced the row, its three
        // references and its syndication instead of adding copies.
        crud.updateSOTD(db, sotd);

        // 60 is Feb 29, since 31 days of January plus 29.
        SOTD read = crud.selectSOTD(db, 60);
        assertEquals("The Lord's Day", read.getAttributes().getTitle());
        // A subtitle never set comes back as null rather than as an empty string.
        assertNull(read.getAttributes().getSubtitle());
        assertEquals(Arrays.asList("John 3:16", "Romans 8:28", "Psalm 23:1"), read.getAttributes().getScriptureReferences());
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "sotds"));
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "scripturerefs"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "syndications"));
    }

    @Test
    public void anUpdateWithPositionZeroKeepsTheStoredPosition() {
        SQLiteDatabase db = helper.getWritableDatabase();
        SOTD played = sermon(3, 1, "Played");
        played.setLastPosition(5000);
        played.setLastKnownLength(60000);
        crud.updateSOTD(db, played);
        // The second write carries position and length 0 because they were never set; the stored
        // 5000 and 60000 survive while the title is replaced, so a refresh of sermon data does not
        // wipe a saved position.
        crud.updateSOTD(db, sermon(3, 1, "Refreshed"));

        SOTD read = crud.selectSOTD(db, 61);
        assertEquals("Refreshed", read.getAttributes().getTitle());
        assertEquals(5000, read.getLastPosition());
        assertEquals(60000, read.getLastKnownLength());

        played.setLastPosition(7000);
        // A non-zero position does overwrite the stored one.
        crud.updateSOTD(db, played);
        assertEquals(7000, crud.selectSOTD(db, 61).getLastPosition());
    }

    @Test
    public void daysOfTheLeapYearMapToTheirDates() {
        helper.insertSOTDsSync(yearWithout());
        List<SOTD> all = helper.getAllSOTDs().toBlocking().single();
        assertEquals(366, all.size());
        // List index is the day of the year minus one: 59 is Feb 29, 60 is Mar 1 and 365 is Dec
        // 31.
        assertEquals("s2-29", all.get(59).getId());
        assertEquals("s3-1", all.get(60).getId());
        assertEquals("s12-31", all.get(365).getId());
    }

    @Test
    public void getAllAnswersNullWithMoreThanTenDaysMissingOrWithoutDay366() {
        // Eleven missing days (Jan 1 to Jan 11) give null.
        helper.insertSOTDsSync(yearWithout(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11));
        assertNull(helper.getAllSOTDs().toBlocking().single());

        // Adding Jan 11 leaves ten days missing, and the list is returned with null in their
        // places: index 9 is Jan 10, index 10 is Jan 11.
        helper.insertSOTDsSync(Collections.singletonList(sermon(1, 11, "Day 11")));
        List<SOTD> all = helper.getAllSOTDs().toBlocking().single();
        assertEquals(366, all.size());
        assertNull(all.get(9));
        assertEquals("s1-11", all.get(10).getId());

        // With Dec 31, day 366, deleted, null comes back again.
        crud.deleteSOTD(helper.getWritableDatabase(), sermon(12, 31, "Day 366"));
        assertNull(helper.getAllSOTDs().toBlocking().single());
    }

    @Test
    public void apiPagesTheYearAndRefusesAWrongKey() throws Exception {
        SOTDService service = new SOTDModule(RuntimeEnvironment.getApplication()).provideSOTDService();
        SermonApiStub api = SermonApiStub.start(SermonApiStub.DEFAULT_PORT, SOTDServiceData.API_KEY);
        try {
            // Pages count from 0, so page 1 of size 100 holds sermons 100 to 199 of the API's
            // list.
            List<SOTD> page = service.getSOTDResponse(1, 100).toBlocking().single().getData();
            assertEquals(100, page.size());
            assertEquals("sermon-0410", page.get(0).getId());
            // Page 3 starts at 300 and ends at min(400, 366) = 366, giving 66 sermons.
            assertEquals(66, service.getSOTDResponse(3, 100).toBlocking().single().getData().size());
        } finally {
            api.stop();
        }
        // The server is restarted on the same port with a key the app does not send, so every
        // request gets 401.
        api = SermonApiStub.start(SermonApiStub.DEFAULT_PORT, "another key");
        try {
            service.getSOTDResponse(0, 400).toBlocking().single();
        } catch (RetrofitError e) {
            assertEquals(401, e.getResponse().getStatus());
            // The return runs only after finally has stopped the server; reaching the throw below
            // means the request was not refused.
            return;
        } finally {
            api.stop();
        }
        throw new AssertionError("a wrong key was not refused");
    }
}
