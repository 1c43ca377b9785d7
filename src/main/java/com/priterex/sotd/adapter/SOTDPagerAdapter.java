/*
 * Feeds a sermon list to a FragmentStatePagerAdapter, building a SermonFragment for each page from
 * the list entry at the same position.
 */
package com.priterex.sotd.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.priterex.sotd.data.SOTDSqlLiteOpenHelper;
import com.priterex.sotd.fragment.SermonFragment;
import com.priterex.sotd.model.SOTD;

import java.util.List;

/**
 * Pager Adapter for displaying {@link com.priterex.sotd.model.SOTD}s
 */
public class SOTDPagerAdapter extends FragmentStatePagerAdapter {

    private List<SOTD> sermons;

    public SOTDPagerAdapter(FragmentManager fm , List<SOTD> sermons) {
        super(fm);
        this.sermons = sermons;
    }

    @Override
    public Fragment getItem(int position) {
        return SermonFragment.newInstance(sermons.get(position));
    }

    @Override
    public int getCount() {
        // The count is 366 regardless of the list size, so getItem expects sermons to hold at
        // least that many entries.
        return SOTDSqlLiteOpenHelper.DAYS_IN_LEAP_YEAR;
    }

    public List<SOTD> getSermons() {
        return sermons;
    }
}
