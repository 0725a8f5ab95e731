/*
 * Starts MainActivity with a network-provider fix set under coarse location, and waits until the
 * tuan list has rows. It then prints what the home screen shows: the API address, the city title,
 * the tab labels, the number of ads and function pages, and every row title of the cloud, tuan,
 * shop and takeaway lists. It asserts nothing and calls stub.stop() after printing.
 */
package com.belvatix.baocms;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.baocms.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: runs the app's launcher against the stand-in API and prints what the home screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppTestBase {

    @Test
    public void run() throws Exception {
        // the device's last known location: Nanjing Xinjiekou
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(32.0418);
        location.setLongitude(118.7846);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Printing waits for tuan rows, so every list printed below has come from the loaded
        // index.
        waitFor(() -> ((ListView) main.findViewById(R.id.home_tuan_lv)).getCount() > 0);
        System.out.println("API: " + stub.url());
        System.out.println("城市: " + ((TextView) main.findViewById(R.id.home_title_location_tv)).getText());
        ViewGroup tabs = main.findViewById(R.id.main_tab);
        StringBuilder tabNames = new StringBuilder();
        // The tab labels are joined with a space after each one, including the last.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabNames.append(((TextView) tabs.getChildAt(i)).getText()).append(' ');
        }
        System.out.println("标签: " + tabNames);
        // The number of ads and of function pages is read from the point indicators, one point per
        // ad or page.
        System.out.println("广告: " + ((ViewGroup) main.findViewById(R.id.home_ad_point)).getChildCount()
                + " 张, 功能区: " + ((ViewGroup) main.findViewById(R.id.home_function_point)).getChildCount() + " 页");
        print(main, "云购", R.id.home_cloud_gv, R.id.cloud_title);
        print(main, "团购", R.id.home_tuan_lv, R.id.tuan_title);
        print(main, "商户", R.id.home_shop_lv, R.id.shop_title);
        print(main, "外卖", R.id.home_ele_lv, R.id.ele_title);
        stub.stop();
    }

    /**
     * Renders every row with getView(i, null, list), so all rows print, not only those laid out on
     * screen.
     */
    private static void print(MainActivity main, String name, int listId, int titleId) {
        android.widget.AbsListView list = main.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(name + ": " + ((TextView) row.findViewById(titleId)).getText());
        }
    }
}
