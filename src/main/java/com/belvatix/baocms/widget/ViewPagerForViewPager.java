/*
 * On every intercept check, this pager tells its parent not to intercept, so horizontal swipes
 * move this inner pager instead of the outer one.
 */
package com.belvatix.baocms.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 嵌套在别的ViewPager里，自己处理左右滑动
 */
public class ViewPagerForViewPager extends ViewPager {

    public ViewPagerForViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Repeated on each event because a parent clears the disallow flag whenever a new gesture
        // begins.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }
}
