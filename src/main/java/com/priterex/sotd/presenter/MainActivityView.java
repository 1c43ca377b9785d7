/*
 * Display callbacks a presenter drives from sync states and sermon lists.
 */
package com.priterex.sotd.presenter;

import com.priterex.sotd.model.SOTD;

import java.util.List;

public interface MainActivityView {
    void showLoading();
    void showError();
    void showContent();

    void setData(List<SOTD> sotds);
}
