/*
 * Shows a pager of sermons, one page per day of a leap year, and switches between the loading,
 * error and content views when the presenter calls it. onCreate binds the views, injects the
 * presenter and records which sermon id to open from saved state or the launching intent;
 * onNewIntent and onPause also update that id. The presenter is attached in onResume and detached
 * in onPause. setData installs the adapter, moves to today's page, then to the recorded sermon if
 * one matches.
 */
package com.priterex.sotd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priterex.sotd.adapter.SOTDPagerAdapter;
import com.priterex.sotd.model.DateHelper;
import com.priterex.sotd.model.SOTD;
import com.priterex.sotd.presenter.MainActivityPresenter;
import com.priterex.sotd.presenter.MainActivityView;

import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity implements MainActivityView {

    @Bind(R.id.loading)
    ProgressBar loading;
    @Bind(R.id.error)
    Button error;
    @Bind(R.id.content)
    ViewPager content;

    @Inject
    MainActivityPresenter presenter;

    /**
     * Sermon id to jump to on the next setData call; null or empty means stay on today's page.
     */
    private String pageToLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        ((SOTDApplication) getApplication()).getObjectGraph().inject(this);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("sermon_id_extra"))
                pageToLoad = savedInstanceState.getString("sermon_id_extra");
        }

        // Checked after saved state, so an id in the launching intent takes precedence over the
        // restored one.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("sermon_id_extra")) {
                pageToLoad = getIntent().getExtras().getString("sermon_id_extra");
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("sermon_id_extra")) {
                // Only stores the id; the pager does not move until setData runs again.
                pageToLoad = intent.getExtras().getString("sermon_id_extra");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (content != null && content.getAdapter() != null &&
                ((SOTDPagerAdapter) content.getAdapter()).getSermons() != null &&
                ((SOTDPagerAdapter) content.getAdapter()).getSermons().size() >= content.getCurrentItem()) {
            SOTD sotd = ((SOTDPagerAdapter) content.getAdapter()).getSermons().get(content.getCurrentItem());
            if (sotd != null)
                outState.putString("sermon_id_extra", sotd.getId());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        presenter.attachView(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Remembers the sermon currently shown, so a later setData call after resuming reopens it
        // rather than today's page.
        if (content != null && content.getAdapter() != null &&
                ((SOTDPagerAdapter) content.getAdapter()).getSermons() != null &&
                ((SOTDPagerAdapter) content.getAdapter()).getSermons().size() >= content.getCurrentItem()) {
            SOTD sotd = ((SOTDPagerAdapter) content.getAdapter()).getSermons().get(content.getCurrentItem());
            if (sotd != null)
                pageToLoad = sotd.getId();
        }

        presenter.detachView();
    }

    @Override
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
        error.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        content.setVisibility(View.VISIBLE);
        error.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        error.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
    }

    @OnClick(R.id.error)
    public void errorClickedSoReload(View view) {
        presenter.reloadData();
    }

    @Override
    public void setData(List<SOTD> data) {
        // The adapter's page count is fixed at a leap year's days, so a page index is the
        // leap-year day number minus one.
        content.setAdapter(new SOTDPagerAdapter(getSupportFragmentManager(), data));

        Calendar today = Calendar.getInstance();
        Calendar february28 = Calendar.getInstance();
        february28.set(Calendar.MONTH, Calendar.FEBRUARY);
        february28.set(Calendar.DAY_OF_MONTH, 28);

        // Pages cover a leap year, so after Feb 28 of a common year the day of year is shifted by one
        if (!DateHelper.isLeapYear(today.get(Calendar.YEAR)) && today.after(february28)) {
            // For example, on 1 March of a common year DAY_OF_YEAR is 60; in a leap year 1 March
            // is day 61, page 60, so no minus one here. On 28 February itself, february28 was
            // created after today with the same clock, so today is not after it and the else
            // branch gives page 58.
            content.setCurrentItem(today.get(Calendar.DAY_OF_YEAR));
        } else {
            content.setCurrentItem(today.get(Calendar.DAY_OF_YEAR) - 1);
        }
        // A matching id overrides today's page; ids compare ignoring case, and null entries in
        // data are skipped.
        if (!TextUtils.isEmpty(pageToLoad)) {
            for (SOTD sotd : data) {
                if (sotd != null && sotd.getId().equalsIgnoreCase(pageToLoad)) {
                    content.setCurrentItem(data.indexOf(sotd));
                    content.animate();
                    break;
                }
            }
        }
    }

    public void playNext() {
        // Stops at the last page, so playNext on the final day does nothing.
        if (content.getCurrentItem() < content.getAdapter().getCount() - 1) {
            content.setCurrentItem(content.getCurrentItem() + 1);
            content.animate();
        }
    }

    public void playPrevious() {
        if (content.getCurrentItem() > 0) {
            content.setCurrentItem(content.getCurrentItem() - 1);
            content.animate();
        }
    }
}
