/*
 * Drives the home screen of MainActivity under Robolectric against the server named by the
 * "api.url" system property, and checks what it shows, caches, refreshes and opens. startAndLoad
 * grants coarse location, builds the activity and returns once the takeaway list has rows. Tests
 * then read rows with rowText, find function pages with functionPage, and check launched screens
 * with assertOpens and clickRow. State outlives a single activity here: the index saved through
 * BaoCmsInfo feeds later starts, and tests that point "api.url" at a dead address put the old
 * value back before they need the server again.
 */
package com.belvatix.baocms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.baocms.activity.CloudActivity;
import com.belvatix.baocms.activity.CommonFirstActivity;
import com.belvatix.baocms.activity.CommunityActivity;
import com.belvatix.baocms.activity.EleActivity;
import com.belvatix.baocms.activity.FunctionActivity;
import com.belvatix.baocms.activity.LocationActivity;
import com.belvatix.baocms.activity.MainActivity;
import com.belvatix.baocms.activity.PanicBuyActivity;
import com.belvatix.baocms.activity.SearchActivity;
import com.belvatix.baocms.activity.ShopActivity;
import com.belvatix.baocms.activity.TuanActivity;
import com.belvatix.baocms.model.BaoCmsInfo;
import com.belvatix.baocms.model.MsgInfos;
import com.belvatix.baocms.model.TuanInfos;
import com.belvatix.baocms.widget.ViewPagerForViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs each test in a Robolectric sandbox; waitFor and stub are not declared in this class and so
 * come from AppTestBase.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    /**
     * The permission is granted before the activity is built, so the start takes the located path
     * rather than asking for permission. Rows in home_ele_lv are used as the sign that the index
     * has arrived and been rendered. It is package-private and static, so other tests in the
     * package can share it.
     */
    static MainActivity startAndLoad() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView ele = main.findViewById(R.id.home_ele_lv);
        waitFor(() -> ele.getCount() > 0);
        return main;
    }

    /**
     * Builds a fresh view for row 0 with getView(0, null, list) instead of reading a laid-out
     * child, so it works before any layout pass. It throws if the list is empty or if the row has
     * no TextView under textId.
     */
    private static String rowText(MainActivity main, int listId, int textId) {
        AdapterView<?> list = main.findViewById(listId);
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(textId)).getText().toString();
    }

    @Test
    public void firstStartLoadsTheCityIndexAndALaterStartShowsTheCache() throws Exception {
        MainActivity main = startAndLoad();
        // One point view is added per ad, so two points mean the first index carried two ads.
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.home_ad_point)).getChildCount());
        // twelve function items make two pages of ten and two
        ViewPagerForViewPager functions = main.findViewById(R.id.home_function_vp);
        assertEquals(2, functions.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.home_function_point)).getChildCount());
        assertEquals(2, ((AdapterView<?>) main.findViewById(R.id.home_cloud_gv)).getCount());
        assertEquals(2, ((AdapterView<?>) main.findViewById(R.id.home_tuan_lv)).getCount());
        assertEquals(2, ((AdapterView<?>) main.findViewById(R.id.home_shop_lv)).getCount());
        assertEquals("合肥一元云购手机", rowText(main, R.id.home_cloud_gv, R.id.cloud_title));
        assertEquals("128人次参与", rowText(main, R.id.home_cloud_gv, R.id.cloud_join));
        assertEquals("128.0", rowText(main, R.id.home_tuan_lv, R.id.tuan_price));
        assertEquals("免配送费", rowText(main, R.id.home_ele_lv, R.id.ele_fee));
        assertEquals("合肥面包坊", rowText(main, R.id.home_shop_lv, R.id.shop_title));
        // The first load has already saved the index, so the cached account holds the same cloud
        // title as the screen.
        assertEquals("合肥一元云购手机", BaoCmsInfo.getInstance().loadAccount().cloud.get(0).title);

        // a later start with the server gone shows the saved index: three ads, and 21 function items in three pages
        MsgInfos saved = BaoCmsInfo.getInstance().loadAccount();
        // Repeating ad 0 raises the cached ads from 2 to 3.
        saved.ad.add(saved.ad.get(0));
        saved.function.addAll(saved.function.subList(0, 9));
        // The renamed title tells the cached index apart from a fresh one, which has "合肥火锅双人餐"
        // first.
        saved.tuan.get(0).title = "旧团购";
        BaoCmsInfo.getInstance().saveAccount(saved);
        String api = System.getProperty("api.url");
        // Port 1 on loopback refuses connections, so this start can show only what was saved.
        System.setProperty("api.url", "http://127.0.0.1:1/");
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView tuan = later.findViewById(R.id.home_tuan_lv);
        waitFor(() -> tuan.getCount() == 2);
        assertEquals("旧团购", ((TuanInfos) tuan.getAdapter().getItem(0)).title);
        ViewPagerForViewPager ads = later.findViewById(R.id.home_ad_vp);
        ViewPagerForViewPager pages = later.findViewById(R.id.home_function_vp);
        assertEquals(3, pages.getAdapter().getCount());
        // Page fragments are looked up by tag, so the test waits until the pager has created the
        // third page.
        waitFor(() -> functionPage(later, 2) != null);
        assertEquals(10, functionPage(later, 1).getCount());
        assertEquals(1, functionPage(later, 2).getCount());
        // Both pagers are left on index 2 before the refresh, which brings back only two ads and
        // two function pages.
        ads.setCurrentItem(2);
        pages.setCurrentItem(2);

        // pull to refresh asks the server again and ends the refresh
        System.setProperty("api.url", api);
        PullToRefreshScrollView scroll = later.findViewById(R.id.scrollView);
        // Every event uses the same down and event time t. Only the coordinates change.
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 340, 0)); // below the pagers
        // With y running from 360 to 1200 in steps of 30, that is 29 move events, dragging 860
        // pixels down from the touch point at 340.
        for (int y = 360; y <= 1200; y += 30) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1200, 0));
        // The refresh is done once the first tuan row carries the server's title instead of "旧团购".
        waitFor(() -> ((TuanInfos) tuan.getAdapter().getItem(0)).title.equals("合肥火锅双人餐"));
        assertFalse(scroll.isRefreshing());
        // the fresh index has fewer ads and pages: swiping them moves the points
        assertEquals(2, pages.getAdapter().getCount());
        ads.setCurrentItem(1);
        pages.setCurrentItem(1);
        ViewGroup adPoints = later.findViewById(R.id.home_ad_point);
        ViewGroup pagePoints = later.findViewById(R.id.home_function_point);
        // Only the point for the current item is enabled. After moving to item 1, point 1 is
        // enabled and point 0 is not.
        assertTrue(adPoints.getChildAt(1).isEnabled() && !adPoints.getChildAt(0).isEnabled());
        assertTrue(pagePoints.getChildAt(1).isEnabled() && !pagePoints.getChildAt(0).isEnabled());
    }

    /**
     * Looks the page fragment up under the tag "android:switcher:<pager id>:<page>", which
     * FragmentPagerAdapter gives its fragments. The result is null until the pager has created
     * that page. It takes the AdapterView to be the first child of the fragment's root view.
     */
    private static AdapterView<?> functionPage(MainActivity main, int page) {
        android.support.v4.app.Fragment fragment = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.home_function_vp + ":" + page);
        return fragment == null ? null : (AdapterView<?>) ((ViewGroup) fragment.getView()).getChildAt(0);
    }

    @Test
    public void leavingBeforeTheIndexArrivesStillSavesIt() throws Exception {
        synchronized (stub) { // the stand-in answers only once the screen is gone
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> main.get().findViewById(R.id.home_ad_vp) != null); // the home page has asked for the index
            // The activity is torn down while this thread still holds stub's lock, so the index
            // can only come back after the screen is destroyed.
            main.pause().stop().destroy();
        }
        // The test passes only if the reply that arrives after destroy is still saved through
        // BaoCmsInfo.
        waitFor(() -> BaoCmsInfo.getInstance().isExist());
    }

    @Test
    public void withoutNetworkTheNoNetworkPanelShowsAndFreshReloads() throws Exception {
        String api = System.getProperty("api.url");
        // Port 1 on loopback refuses connections, and clearing the active network info makes the
        // connectivity service report no network.
        System.setProperty("api.url", "http://127.0.0.1:1/");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View panel = main.findViewById(R.id.no_network);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        // The content scroll view is hidden while the no-network panel shows.
        assertEquals(View.GONE, main.findViewById(R.id.scrollView).getVisibility());

        System.setProperty("api.url", api);
        // The fresh button retries the load once "api.url" points at the server again.
        main.findViewById(R.id.fresh).performClick();
        ListView ele = main.findViewById(R.id.home_ele_lv);
        waitFor(() -> ele.getCount() > 0);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.scrollView).getVisibility());
    }

    /**
     * getNextStartedActivity removes and returns the oldest intent that has not been read, so
     * calls must follow the order of the clicks. It throws a NullPointerException if nothing was
     * started. A null key skips the extra check.
     */
    private static void assertOpens(MainActivity main, Class<?> screen, String key, String value) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (key != null) {
            assertEquals(value, intent.getStringExtra(key));
        }
    }

    /**
     * performItemClick with a null view, position 0 and id 0 calls the item click listener for the
     * first row directly, with no layout or touch needed.
     */
    private static void clickRow(MainActivity main, int listId) {
        AdapterView<?> list = main.findViewById(listId);
        list.performItemClick(null, 0, 0);
    }

    @Test
    public void homeLinksOpenTheirScreens() throws Exception {
        MainActivity main = startAndLoad();
        ViewGroup ads = main.findViewById(R.id.home_ad_vp);
        // Each ad page is a child of the ad pager, and child 0 is the first ad, which links to the
        // activity page.
        ads.getChildAt(0).performClick();
        assertOpens(main, PanicBuyActivity.class, "url", "/mobile/huodong/index.html");
        ads.getChildAt(1).performClick();
        // The second ad has no link: it shows a toast and starts nothing, as the null check shows.
        assertEquals("相关活动敬请期待", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The first child of the function pager is page 0's view, and its first child is the item
        // grid. Item 0 opens FunctionActivity with the path "tuan/index".
        ViewGroup functions = main.findViewById(R.id.home_function_vp);
        ((AdapterView<?>) ((ViewGroup) functions.getChildAt(0)).getChildAt(0)).performItemClick(null, 0, 0);
        assertOpens(main, FunctionActivity.class, "url", "tuan/index");

        clickRow(main, R.id.home_cloud_gv);
        // Each row passes the id of its first item. The first takeaway row in this index carries
        // shop 103.
        assertOpens(main, CloudActivity.class, "goods_id", "101");
        clickRow(main, R.id.home_tuan_lv);
        assertOpens(main, TuanActivity.class, "tuan_id", "101");
        clickRow(main, R.id.home_shop_lv);
        assertOpens(main, ShopActivity.class, "shop_id", "101");
        clickRow(main, R.id.home_ele_lv);
        assertOpens(main, EleActivity.class, "shop_id", "103");

        // The "more" buttons, sign-in and community each open a web screen with a site path under
        // the "url" extra.
        main.findViewById(R.id.home_tuan_more).performClick();
        assertOpens(main, CommonFirstActivity.class, "url", "/mobile/tuan/index.html");
        main.findViewById(R.id.home_shop_more).performClick();
        assertOpens(main, CommonFirstActivity.class, "url", "/mobile/shop/index.html");
        main.findViewById(R.id.home_ele_more).performClick();
        assertOpens(main, CommonFirstActivity.class, "url", "/mobile/ele/index.html");
        main.findViewById(R.id.cloud_more).performClick();
        assertOpens(main, CommonFirstActivity.class, "url", "/mobile/cloud/index.html");
        main.findViewById(R.id.home_title_sign).performClick();
        assertOpens(main, CommonFirstActivity.class, "url", "/mobile/sign/signed.html");
        main.findViewById(R.id.home_myservice).performClick();
        assertOpens(main, CommunityActivity.class, "url", "/mobile/community/index.html");
        main.findViewById(R.id.home_searchbox).performClick();
        // Search and location open screens without a "url" extra, so no extra is checked.
        assertOpens(main, SearchActivity.class, null, null);
        main.findViewById(R.id.home_title_location).performClick();
        assertOpens(main, LocationActivity.class, null, null);
    }
}
