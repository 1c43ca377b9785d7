package com.priterex.sotd.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.Pair;

import com.priterex.sotd.data.statements.SOTDStatementMaker;
import com.priterex.sotd.data.statements.ScriptureRefStatementMaker;
import com.priterex.sotd.data.statements.SyndicationsStatementMaker;
import com.priterex.sotd.model.Attributes;
import com.priterex.sotd.model.Meta;
import com.priterex.sotd.model.SOTD;
import com.priterex.sotd.model.Syndication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Inserts, updates, deletes and selects SOTDs together with their syndications and scripture references.
 */
public class SOTDDatabaseCRUD {

    private SOTDStatementMaker sotdStatementMaker = new SOTDStatementMaker();
    private ScriptureRefStatementMaker scriptureRefStatementMaker = new ScriptureRefStatementMaker();
    private SyndicationsStatementMaker syndicationsStatementMaker = new SyndicationsStatementMaker();

    /**
     * Inserts the sermon row, then its syndications and scripture rows keyed by the new local_id.
     * The caller must remove any row with the same id first, and the meta, attributes and their
     * lists must be non-null.
     */
    public void insertSOTD(SQLiteDatabase db, SOTD sotd) {
        if (sotd == null) return;
        db.execSQL(sotdStatementMaker.getInsertStatement(sotd, null));

        Cursor cursor = db.query("sotds",
                new String[]{"local_id"},
                "id = ?",
                new String[]{String.valueOf(sotd.getId())}, null, null, null);

        int sotdLocalId;
        // If the insert left no row with this id, getInt throws. If there are duplicates, the
        // first local_id returned is used.
        cursor.moveToNext();
        sotdLocalId = cursor.getInt(0);
        cursor.close();

        // Now that we know the sotd sqllite local id, use it to insert its syndications
        for (Syndication syndication : sotd.getMeta().getSyndications()) {
            db.execSQL(syndicationsStatementMaker.getInsertStatement(syndication, sotdLocalId));
        }

        // Also need to insert its scriptures
        for (String scripture : sotd.getAttributes().getScriptureReferences()) {
            db.execSQL(scriptureRefStatementMaker.getInsertStatement(scripture, sotdLocalId));
        }
    }

    /**
     * An update carries over the stored playback position, then deletes and reinserts, so local_id
     * changes on every update.
     */
    public void updateSOTD(SQLiteDatabase db, SOTD sotd) {
        if (sotd == null) return;

        // If we are updating an SOTD with a position that is set probably because of a stream play progress,
        // verify that the position is not 0. If so, set it to the old position as long as we found the old SOTD.
        if (sotd.getMeta() != null && sotd.getMeta().getSyndications() != null
                && sotd.getMeta().getSyndications().size() > 0) {

            // Get the first syndication dates. (Does not matter)
            Syndication syndication = sotd.getMeta().getSyndications().get(0);

            // Create a Leap year (2008) and assign the syndication dates
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 2008);
            calendar.set(Calendar.DAY_OF_MONTH, syndication.getDay());
            // Syndication months start at 1 and Calendar months at 0. Example: day 1, month 3
            // gives Calendar month 2, day of year 61 in 2008.
            calendar.set(Calendar.MONTH, syndication.getMonth() - 1);

            // Use the Leap year to get the day of year of the New SOTD
            SOTD oldSotd = selectSOTD(db, calendar.get(Calendar.DAY_OF_YEAR));

            // No SOTD has been inserted before, no need for verifying the position
            // Do we have a last position of 0?
            if (oldSotd != null && sotd.getLastPosition() == 0) {
                // Length and position are copied together so they stay consistent with each other.
                sotd.setLastKnownLength(oldSotd.getLastKnownLength());
                sotd.setLastPosition(oldSotd.getLastPosition());
            }
        }

        // Delete must come first, because insertSOTD reads back the local_id by id and uses the
        // first match.
        deleteSOTD(db, sotd);
        insertSOTD(db, sotd);
    }

    public void deleteSOTD(SQLiteDatabase db, SOTD sotd) {
        if (sotd == null) return;

        //Delete from Sotd
        Cursor cursor = db.query("sotds",
                new String[]{"local_id"},
                "id = ?",
                new String[]{String.valueOf(sotd.getId())}, null, null, null);

        // Sotd row local id
        int sotdLocalId;

        // With no match nothing is deleted. With duplicates only the first row and its children
        // are removed.
        if (cursor.getCount() > 0) {

            // If we found this sotd with the given id
            cursor.moveToNext();
            sotdLocalId = cursor.getInt(0);
            cursor.close();

            // Delete the matching sotd row
            db.delete("sotds",
                    "local_id = " + String.valueOf(sotdLocalId),
                    null);

            // Delete the sotd's syndications
            db.delete("syndications",
                    "sotd_id = " + String.valueOf(sotdLocalId),
                    null);

            // Also delete its scriptures
            db.delete("scripturerefs",
                    "sotd_id = " + String.valueOf(sotdLocalId),
                    null);
        } else {
            cursor.close();
        }
    }

    /**
     * dayOfYear runs from 1 to 366. Example: 60 is Feb 29 and 61 is March 1. Returns null when no
     * syndication falls on that date or its sermon row is missing.
     */
    public SOTD selectSOTD(SQLiteDatabase db, int dayOfYear) {
        // 2008 is a leap year, so every day of year from 1 to 366 maps to a date
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 2008);
        calendar.set(Calendar.DAY_OF_YEAR, dayOfYear);

        // Select syndication. The day and month of this syndication will then tell us which sermon to select
        Cursor syndicationCursor = db.rawQuery(syndicationsStatementMaker.getSelectStatement(new Pair<>(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1)), null);

        // Syndications List that we will populate
        List<Syndication> syndications = new ArrayList<>();

        // Sotd local Id that we will load
        int sotdLocalId = -1;

        // Stop if no syndications match the given day of the month and month
        if (syndicationCursor.getCount() < 1) {
            syndicationCursor.close();
            return null;
        } else {
            for (int i = 0; i < syndicationCursor.getCount(); i++) {
                syndicationCursor.moveToNext();
                Syndication syndication = new Syndication();
                // Get the matching sotd local id
                sotdLocalId = syndicationCursor.getInt(1);
                syndication.setSyndicatedTo(syndicationCursor.getString(2));
                syndication.setDay(syndicationCursor.getInt(3));
                syndication.setMonth(syndicationCursor.getInt(4));
                syndications.add(syndication);
            }
        }

        syndicationCursor.close();

        Cursor scriptureCursor = db.rawQuery(scriptureRefStatementMaker.getSelectStatement(sotdLocalId), null);
        List<String> scriptures = new ArrayList<>();
        if (scriptureCursor.getCount() > 0) {
            for (int i = 0; i < scriptureCursor.getCount(); i++) {
                scriptureCursor.moveToNext();
                // Column indexes are positional and must match the column order produced by the
                // statement makers.
                scriptures.add(scriptureCursor.getString(2));
            }
        }
        scriptureCursor.close();

        // Now we have syndication local id, get the matching sotd out of sotds table
        Cursor sotdCursor = db.rawQuery(sotdStatementMaker.getSelectStatement(sotdLocalId), null);

        // Should not be the case but make sure sotd is found
        if (sotdCursor.getCount() < 1) {
            sotdCursor.close();
            return null;
        } else {
            // Fill sotd fields
            if (sotdCursor.getCount() > 0) {
                sotdCursor.moveToNext();
                SOTD sotd = new SOTD();

                // Indexes 0 to 7 must follow the column order of the sotds select statement.
                sotd.setId(sotdCursor.getString(0));
                sotd.setType(sotdCursor.getString(1));
                sotd.setLastPosition(sotdCursor.getInt(6));
                sotd.setLastKnownLength(sotdCursor.getInt(7));

                Attributes attributes = new Attributes();
                attributes.setTitle(sotdCursor.getString(2));
                attributes.setSubtitle(sotdCursor.getString(3));
                attributes.setWebUrl(sotdCursor.getString(4));
                attributes.setAudioStreamUrl(sotdCursor.getString(5));
                attributes.setScriptureReferences(scriptures);
                sotd.setAttributes(attributes);

                Meta meta = new Meta();
                meta.setSyndications(syndications);
                sotd.setMeta(meta);
                sotdCursor.close();
                return sotd;
            }
        }

        return null;
    }
}
