/*
 * Connects SOTDManager to a MainActivityView. attachView subscribes to the manager's sync-state
 * and data streams: each state shows content, loading or error, and each list goes to setData.
 * detachView ends both subscriptions and drops the view. reloadData asks the manager for a network
 * refresh. The manager's streams are BehaviorSubjects, so the latest state and list are replayed
 * as soon as attachView subscribes.
 */
package com.priterex.sotd.presenter;

import com.priterex.sotd.manager.SOTDManager;
import com.priterex.sotd.model.SOTD;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class MainActivityPresenterImpl implements MainActivityPresenter{

    private SOTDManager          manager;
    private MainActivityView     view;
    private CompositeSubscription subscriptions;

    public MainActivityPresenterImpl(SOTDManager manager) {
        this.manager         = manager;
    }


    @Override
    public void attachView(MainActivityView view) {
        this.view = view;

        // A fresh composite is made on each attach, because an unsubscribed CompositeSubscription
        // immediately unsubscribes anything added to it later.
        this.subscriptions   = new CompositeSubscription();
        Subscription syncSubscription = manager.syncStateObservable().subscribe(new Action1<SOTDManager.SyncState>() {
            @Override
            public void call(SOTDManager.SyncState syncState) {
                if (MainActivityPresenterImpl.this.view == null) {
                    return;
                }
                if(syncState == SOTDManager.SyncState.SUCCESS){
                    MainActivityPresenterImpl.this.view.showContent();
                } else if(syncState == SOTDManager.SyncState.IN_FLIGHT) {
                    MainActivityPresenterImpl.this.view.showLoading();
                } else if(syncState == SOTDManager.SyncState.ERROR) {
                    MainActivityPresenterImpl.this.view.showError();
                }
            }
        });

        Subscription data = manager.getSOTDObservable().subscribe(new Action1<List<SOTD>>() {
            @Override
            public void call(List<SOTD> sotds) {
                if (MainActivityPresenterImpl.this.view == null) {
                    return;
                }
                MainActivityPresenterImpl.this.view.setData(sotds);
            }
        });

        subscriptions.add(syncSubscription);
        subscriptions.add(data);
    }

    @Override
    public void detachView() {
        // remove all managers' subscriptions
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }

        // Cleared after unsubscribing, so the null checks in the callbacks stop late events from
        // reaching a released view.
        view = null;
    }

    @Override
    public void reloadData() {
        manager.forceNetworkRefresh();
    }
}
