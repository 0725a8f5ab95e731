/*
 * Splits a shared function list into fragment pages of up to ten entries each. The page count
 * comes from the constructor and is stored in a static field, so every instance shares it. getItem
 * slices Global.function directly each time a page is built.
 */
package com.belvatix.baocms.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belvatix.baocms.fragment.FunctionFragment;
import com.belvatix.baocms.model.FunctionInfos;
import com.belvatix.baocms.utils.Global;

import java.util.ArrayList;
import java.util.List;

public class FunctionPagerAdapter extends FragmentPagerAdapter {
    private static int TCOUNT;

    public FunctionPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        TCOUNT = count;
    }

    @Override
    public int getCount() {
        return TCOUNT;
    }

    @Override
    public Fragment getItem(int i) {
        // Any remainder adds a page: 20 items gives 2 pages, 21 gives 3.
        int mPageCount = Global.function.size() / 10;
        if (Global.function.size() % 10 > 0)
            mPageCount++;
        List<FunctionInfos> functions = new ArrayList<FunctionInfos>();
        // Each page before the last takes exactly ten entries and the last takes the rest. With 23
        // entries, page 2 gets indices 20 to 22.
        if (i < mPageCount - 1) {
            for (int j = i * 10; j < (i + 1) * 10; j++) {
                functions.add(Global.function.get(j));
            }
        } else {
            for (int j = i * 10; j < Global.function.size(); j++) {
                functions.add(Global.function.get(j));
            }
        }
        return new FunctionFragment(functions);
    }
}
