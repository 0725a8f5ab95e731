/*
 * Supplies the four main tabs. Positions 0 to 3 map to new Home, Alarm, Love and Mine fragments,
 * and any other position yields null.
 */
package com.belvatix.baocms.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belvatix.baocms.fragment.AlarmFragment;
import com.belvatix.baocms.fragment.HomeFragment;
import com.belvatix.baocms.fragment.LoveFragment;
import com.belvatix.baocms.fragment.MineFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Fixed at four to match the four branches in getItem.
     */
    private static int TCOUNT = 4;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return TCOUNT;
    }

    @Override
    public Fragment getItem(int i) {
        return i == 0 ? new HomeFragment() : i == 1 ? new AlarmFragment() : i == 2 ? new LoveFragment() : i == 3 ? new MineFragment() : null;
    }
}
