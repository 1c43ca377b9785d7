/*
 * Owns the SOTD database file: creates the sotds, scripture reference and syndication tables, and
 * on a version change drops and recreates them. Writes go through SOTDDatabaseCRUD.updateSOTD
 * inside a transaction, either as an Observable, synchronously, or for one sermon, with failures
 * logged to Crashlytics outside the Observable path. getAllSOTDs reads a full leap year of sermons
 * by day of year. Each insert, update and read method closes the database in its finally block.
 */
package com.priterex.sotd.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.crashlytics.android.Crashlytics;
import com.priterex.sotd.data.statements.SOTDStatementMaker;
import com.priterex.sotd.data.statements.ScriptureRefStatementMaker;
import com.priterex.sotd.data.statements.SyndicationsStatementMaker;
import com.priterex.sotd.model.SOTD;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Manages table creation and upgrades for the SOTD db structure.
 */
public class SOTDSqlLiteOpenHelper extends SQLiteOpenHelper {

    public static final int DAYS_IN_LEAP_YEAR = 366;
    /**
     * Compared with a running count in getAllSOTDs: the eleventh missing day makes it emit null.
     */
    private static final int NULL_THRESHOLD = 10; // No more than 10 days may be missing
    private static final String DATABASE_NAME = "SOTD.db";
    /**
     * Raising this triggers onUpgrade, which drops all tables, so stored sermons and playback
     * positions are lost.
     */
    private static final int DATABASE_VERSION = 2;
    private SOTDStatementMaker sotdStatementMaker;
    private ScriptureRefStatementMaker scriptureRefStatementMaker;
    private SyndicationsStatementMaker syndicationsStatementMaker;
    private SOTDDatabaseCRUD sotdOps;

    public SOTDSqlLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.sotdStatementMaker = new SOTDStatementMaker();
        this.scriptureRefStatementMaker = new ScriptureRefStatementMaker();
        this.syndicationsStatementMaker = new SyndicationsStatementMaker();
        this.sotdOps = new SOTDDatabaseCRUD();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sotdStatementMaker.getTableCreateStatement());
        db.execSQL(scriptureRefStatementMaker.getTableCreateStatement());
        db.execSQL(syndicationsStatementMaker.getTableCreateStatement());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Syndications and scripture references are dropped before sotds, the reverse of creation
        // order.
        db.execSQL(syndicationsStatementMaker.getDropTableStatement());
        db.execSQL(scriptureRefStatementMaker.getDropTableStatement());
        db.execSQL(sotdStatementMaker.getDropTableStatement());
        onCreate(db);
    }

    public Observable<Boolean> insertSOTDs(final List<SOTD> sotds) {
        // Nothing runs until subscription, and each subscription repeats the whole write.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                SQLiteDatabase db = getWritableDatabase();
                db.beginTransaction();
                try {
                    for (SOTD sotd : sotds) {
                        // updateSOTD deletes any existing row with the same id and reinserts it,
                        // so the list may mix new and already stored sermons.
                        sotdOps.updateSOTD(db, sotd);
                    }
                    db.setTransactionSuccessful();
                    // Emits true once all sermons are written; on failure onError is called
                    // instead and endTransaction rolls back every sermon in the batch.
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } catch (Throwable throwable) {
                    subscriber.onError(throwable);
                } finally {
                    db.endTransaction();
                    db.close();
                }
            }
        });
    }

    public void insertSOTDsSync(List<SOTD> sotds){
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (SOTD sotd : sotds) {
                sotdOps.updateSOTD(db, sotd);
            }
            db.setTransactionSuccessful();
        } catch (Throwable throwable) {
            // Failures are only logged; the transaction is rolled back and the caller gets no
            // indication.
            Crashlytics.logException(throwable);
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public Observable<List<SOTD>> getAllSOTDs() {

        return Observable.create(new Observable.OnSubscribe<List<SOTD>>() {
            @Override
            public void call(Subscriber<? super List<SOTD>> subscriber) {
                SQLiteDatabase db = getReadableDatabase();
                try {
                    List<SOTD> sotds = new ArrayList<>();
                    SOTD test;
                    // Check for leap year from the database however this choice is made,
                    // it needs to have a SOTD last day of year to be considered O.K. to display
                    test = sotdOps.selectSOTD(db, SOTDSqlLiteOpenHelper.DAYS_IN_LEAP_YEAR);

                    // Without a sermon for day 366 the data counts as incomplete and null is
                    // emitted instead of a list.
                    if (test == null) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                        return;
                    }

                    SOTD sotd;
                    int nullCount = 0;
                    for (int i = 1; i <= SOTDSqlLiteOpenHelper.DAYS_IN_LEAP_YEAR; i++) {
                        sotd = sotdOps.selectSOTD(db, i);
                        // Missing days still add a null entry, so the list keeps one slot per day
                        // and index i minus one holds day i.
                        if (sotd == null) nullCount++;

                        // Example: ten missing days pass; the eleventh makes nullCount 11 and the
                        // read stops with null.
                        if(nullCount > NULL_THRESHOLD){
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                            return;
                        }

                        sotds.add(sotd);
                    }

                    subscriber.onNext(sotds);
                    subscriber.onCompleted();
                } catch (Throwable throwable) {
                    subscriber.onError(throwable);
                } finally {
                    db.close();
                }
            }
        });
    }

    /**
     * Writes a single sermon in its own transaction; errors are logged and not rethrown, so
     * callers never see a failure.
     */
    public void silentUpdateSOTD(SOTD sotd) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            sotdOps.updateSOTD(db, sotd);
            db.setTransactionSuccessful();
        } catch (Throwable throwable) {
            Crashlytics.logException(throwable);
        } finally {
            db.endTransaction();
            db.close();
        }
    }
}
