package com.priterex.sotd.manager;

import com.crashlytics.android.Crashlytics;
import com.priterex.sotd.data.SOTDSqlLiteOpenHelper;
import com.priterex.sotd.model.SOTD;
import com.priterex.sotd.model.SOTDResponse;
import com.priterex.sotd.model.Syndication;
import com.priterex.sotd.servicecommunication.SOTDService;

import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * Keeps a year of sermons in memory. It loads them from the database first and falls back to the
 * network when the database holds fewer than 366. State and data are published separately through
 * subjects.
 */
public class SOTDManager {


    //region Members

    private SOTDSqlLiteOpenHelper sql;
    private SOTDService           service;

    // maintain the observables internally using subjects.
    private BehaviorSubject<SyncState>          syncStateSubject;
    private BehaviorSubject<List<SOTD>>         dataSubject;

    /**
     * Null until the first load finishes. After a network merge it holds a null entry for each day
     * without a sermon.
     */
    private List<SOTD> sermonData;

    //endregion

    //region Public API

    /**
     * You will get the latest syncState messages,
     * either SUCCESS, ERROR, or IN_FLIGHT
     * */
    public Observable<SyncState> syncStateObservable() {
        return syncStateSubject;
    }

    /**
     * You will get the latest data that we are dealing with.
     * Be sure to check the progress as well, as if SUCCESS is
     * in there, it is loaded and can be grabbed from the Manager
     * */
    public Observable<List<SOTD>> getSOTDObservable() {
        return dataSubject;
    }

    /**
     * This will tell the manager that a specific sermon locally has
     * changed its tracked point. this will be saved to the local database
     * and to the sermons held in memory.
     * */
    public void silentUpdateSOTDForPositionChange(final SOTD sermon) {
        // Runs on the io scheduler. It writes the position to the database, then copies it onto
        // every in-memory sermon whose id matches, ignoring case. Nothing is emitted, so only
        // errors reach the callbacks.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                sql.silentUpdateSOTD(sermon);
                // Null entries are the slots left for days without a sermon.
                for (SOTD sotd : sermonData) {
                    if (sotd == null) {
                        continue;
                    }
                    if (sotd.getId().equalsIgnoreCase(sermon.getId())) {
                        sotd.setLastKnownLength(sermon.getLastKnownLength());
                        sotd.setLastPosition(sermon.getLastPosition());
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Crashlytics.logException(throwable);
            }
        });
    }



    //endregion

    //region Private Initialization
    /**
     * Creates the Manager for automatically updating the sermons given
     * the database information
     * */
    public SOTDManager(SOTDService service, SOTDSqlLiteOpenHelper sql) {
        this.sql       = sql;
        this.service   = service;
        // the subjects that publish internal information.
        this.syncStateSubject  = BehaviorSubject.create();
        this.dataSubject       = BehaviorSubject.create();

        // logic to start loading the data.
        getData();
    }

    /**
     * Called only from the constructor, where sermonData is still null, so it always goes to the
     * database.
     */
    private void getData() {
        // if we have gotten the data already, then we are good to go, just need to distribute it
        if (sermonData != null) {
            dataSubject.onNext(sermonData);
            syncStateSubject.onNext(SyncState.SUCCESS);
        } else {
            // otherwise, let's try and get data from the database
            getFromDatabase();
        }
    }

    private void getFromDatabase() {
        sql.getAllSOTDs().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                syncStateSubject.onNext(SyncState.IN_FLIGHT);
            }
        }).subscribe(new Action1<List<SOTD>>() {
            @Override
            public void call(List<SOTD> data) {
                sermonData = data;
                // SUCCESS is sent before the list is published. The list goes out in onCompleted,
                // or a network refresh starts there instead.
                syncStateSubject.onNext(SyncState.SUCCESS);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Crashlytics.logException(throwable);
                syncStateSubject.onNext(SyncState.ERROR);
            }
        }, new Action0() {
            @Override
            public void call() {
                // One sermon per day of a leap year. Any fewer means the stored set is
                // incomplete, so the whole set is fetched again.
                if (sermonData == null || sermonData.size() < SOTDSqlLiteOpenHelper.DAYS_IN_LEAP_YEAR) {
                    forceNetworkRefresh();
                } else {
                    dataSubject.onNext(sermonData);
                }
            }
        });
    }

    public void forceNetworkRefresh() {
        // Page 0 with size 400 asks for everything in one request, since 400 covers all 366 days.
        service.getSOTDResponse(0, 400).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                syncStateSubject.onNext(SyncState.IN_FLIGHT);
            }
        }).subscribe(new Action1<SOTDResponse>() {
            @Override
            public void call(SOTDResponse data) {
                sermonData = data.getData();

                // take the data from the network, and insert it into the database for later retrieval.
                insertAllSermons();

                syncStateSubject.onNext(SyncState.SUCCESS);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Crashlytics.logException(throwable);
                syncStateSubject.onNext(SyncState.ERROR);
            }
        }, new Action0() {
            @Override
            public void call() {
                // now we need to merge the network's Sermons with the Database's
                mergeNetworkWithDatabase();

            }
        });
    }

    /**
     * Reloads all sermons from the database after a network refresh,
     * fills in the days that have no sermon and publishes the result.
     */
    private void mergeNetworkWithDatabase() {
        // get all of the sermons and fill in the days that have none.
        sql.getAllSOTDs().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                syncStateSubject.onNext(SyncState.IN_FLIGHT);
            }
        }).subscribe(new Action1<List<SOTD>>() {
            @Override
            public void call(List<SOTD> data) {
                sermonData = data;
                // A null result skips filling, and null is then published as the data.
                if (sermonData != null) {
                    sermonData = fillMissingDaysInList(sermonData);
                }
                syncStateSubject.onNext(SyncState.SUCCESS);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Crashlytics.logException(throwable);
                syncStateSubject.onNext(SyncState.ERROR);
            }
        }, new Action0() {
            @Override
            public void call() {
                dataSubject.onNext(sermonData);
            }
        });
    }

    /**
     * For each day 1 to 366 with no matching sermon, inserts null at index day - 1 unless that
     * index holds null already (the database's list keeps a null for each missing day), mutating
     * and returning the same list, which must accept add. Indexes line up with days only if the
     * list is ordered by date. Example: with no sermon for day 60, null goes in at index 59 and
     * later entries shift right by one.
     */
    private List<SOTD> fillMissingDaysInList(List<SOTD> data) {
        for (int i = 0; i < SOTDSqlLiteOpenHelper.DAYS_IN_LEAP_YEAR; i++) {
            SOTD day = findSermonForDay(i + 1, data);
            if (day == null && data.get(i) != null) {
                data.add(i, null);
            }
        }
        return data;
    }

    /**
     * Only a sermon's first syndication is compared. Syndication months are one-based while
     * Calendar.MONTH is zero-based, hence the minus one. A sermon without syndications is skipped.
     */
    private SOTD findSermonForDay(int doy, List<SOTD> sermons) {
        // 2008 is a leap year, so every one of the 366 days maps to a date
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 2008);
        c.set(Calendar.DAY_OF_YEAR, doy);
        for (SOTD sotd : sermons) {
            if (sotd == null) {
                continue;
            }
            if (sotd.getMeta() != null && sotd.getMeta().getSyndications() != null && sotd.getMeta().getSyndications().size() >= 1) {
                Syndication synd = sotd.getMeta().getSyndications().get(0);
                if (synd.getDay() == c.get(Calendar.DAY_OF_MONTH) && (synd.getMonth() - 1) == c.get(Calendar.MONTH)) {
                    return sotd;
                }
            } else {
                continue;
            }
        }
        return null;
    }

    /**
     * Insert all of the sermons into the database.
     */
    private void insertAllSermons() {
        sql.insertSOTDsSync(sermonData);
    }

    public enum SyncState {
        IN_FLIGHT,
        SUCCESS,
        ERROR
    }

    //endregion

}
