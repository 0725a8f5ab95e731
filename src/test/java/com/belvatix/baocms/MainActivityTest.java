/*
 * Checks the MainActivity shell under Robolectric: the four-tab pager with its tab bar, and how
 * the start picks a city from the device location. locateInShanghai grants coarse location and
 * simulates a GPS fix before the activity is built, so the fix is already there at start. Results
 * are read from rendered views and from static state, namely Global.city_id, Global.Dingwei_Cookie
 * and BaoCMSApplication.cookieStore. The last test starts twice, so the index saved by the first
 * start is in place for the second.
 */
package com.belvatix.baocms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.baocms.activity.MainActivity;
import com.belvatix.baocms.fragment.AlarmFragment;
import com.belvatix.baocms.fragment.HomeFragment;
import com.belvatix.baocms.fragment.LoveFragment;
import com.belvatix.baocms.fragment.MineFragment;
import com.belvatix.baocms.model.TuanInfos;
import com.belvatix.baocms.utils.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsFourTabsThatTheTabBarSwitches() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.main_vp);
        ViewGroup tabs = main.findViewById(R.id.main_tab);
        // The pager adapter is set after start, so the test waits for it before counting pages.
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(4, pager.getAdapter().getCount());
        // The adapter's items in order are home, alarm, love and mine fragments.
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof HomeFragment);
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1) instanceof AlarmFragment);
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(2) instanceof LoveFragment);
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(3) instanceof MineFragment);
        assertEquals("首页", ((TextView) tabs.getChildAt(0)).getText().toString());
        // The home tab, labelled "首页", starts selected.
        assertTrue(tabs.getChildAt(0).isSelected());

        // Clicking a tab moves the pager to that position and moves the selection from the old tab
        // to the new one.
        tabs.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(3).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());

        pager.setCurrentItem(1); // a swipe
        // The selection follows pager changes that come from outside the tab bar, not only from
        // clicks.
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(3).isSelected());
    }

    /**
     * Grants coarse location and feeds a GPS fix at latitude 31.1 and longitude 121.3.
     * Robolectric's simulateLocation stores it as the provider's last known location and passes it
     * to any registered listeners.
     */
    private static void locateInShanghai() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location shanghai = new Location(LocationManager.GPS_PROVIDER);
        shanghai.setLatitude(31.1);
        shanghai.setLongitude(121.3);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(shanghai);
    }

    @Test
    public void startWithAKnownLocationShowsTheNearestCity() throws Exception {
        locateInShanghai();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView tuan = main.findViewById(R.id.home_tuan_lv);
        waitFor(() -> tuan.getCount() > 0);
        // The located start sets city id "3" and the title "上海", and the tuan rows come back for
        // that city.
        assertEquals("3", Global.city_id);
        assertEquals("上海", ((TextView) main.findViewById(R.id.home_title_location_tv)).getText().toString());
        assertTrue(((TuanInfos) tuan.getAdapter().getItem(0)).title.startsWith("上海"));
        // The city cookie "city_id=3" lands in the application cookie store, and
        // Global.Dingwei_Cookie ends up equal to that whole store.
        assertTrue(BaoCMSApplication.cookieStore.contains("city_id=3"));
        assertEquals(BaoCMSApplication.cookieStore, Global.Dingwei_Cookie);
    }

    @Test
    public void startWithoutLocationPermissionAsksForItAndStillLoadsHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView tuan = main.findViewById(R.id.home_tuan_lv);
        waitFor(() -> tuan.getCount() > 0);
        // Without the grant the activity asks for coarse location, yet the home index still loads
        // and no city id is set.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(null, Global.city_id);
    }

    @Test
    public void locatedStartAfterAStartWithoutLocationShowsTheLocatedCity() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView firstTuan = first.findViewById(R.id.home_tuan_lv);
        waitFor(() -> firstTuan.getCount() > 0); // the index of no city is saved

        locateInShanghai();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView tuan = main.findViewById(R.id.home_tuan_lv);
        // The second start may first show the saved index for no city, so the wait is for a
        // Shanghai title and not just for any rows.
        waitFor(() -> tuan.getCount() > 0 && ((TuanInfos) tuan.getAdapter().getItem(0)).title.startsWith("上海"));
        assertEquals("上海", ((TextView) main.findViewById(R.id.home_title_location_tv)).getText().toString());
    }
}
