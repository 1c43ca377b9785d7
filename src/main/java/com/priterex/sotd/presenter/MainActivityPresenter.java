/*
 * Contract for the main screen's presenter: attach a view, detach it, reload data.
 */
package com.priterex.sotd.presenter;

public interface MainActivityPresenter {

    void attachView(MainActivityView view);
    void detachView();

    void reloadData();
}
