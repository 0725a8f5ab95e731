/*
 * Tests the city screen and the search screen under Robolectric against `stub`. The city tests
 * check that the list loads, that its names come in the order given by CityInfos' collation, and
 * that choosing a city from the list or from a hot city label stores it in Global and in the
 * cookie strings. They also check that the home screen reloads its deals for that city. The search
 * test checks that keyword clicks and typed text open CommonFirstActivity with a url built from
 * the keyword and the selected type.
 */
package com.belvatix.baocms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.baocms.activity.CommonFirstActivity;
import com.belvatix.baocms.activity.LocationActivity;
import com.belvatix.baocms.activity.MainActivity;
import com.belvatix.baocms.activity.SearchActivity;
import com.belvatix.baocms.dialog.TypeDialog;
import com.belvatix.baocms.model.CityInfos;
import com.belvatix.baocms.model.TuanInfos;
import com.belvatix.baocms.utils.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CityAndSearchTest extends AppTestBase {

    /**
     * Returns once the list adapter holds at least one city, since the list is filled from an HTTP
     * answer.
     */
    private static LocationActivity openCityScreen() throws Exception {
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class).setup().get();
        ListView cities = location.findViewById(R.id.location_city_lv);
        waitFor(() -> cities.getCount() > 0);
        return location;
    }

    @Test
    public void theChosenCityFromTheSortedListReloadsHome() throws Exception {
        // Grants coarse location before MainActivity starts, so home loads with location access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView tuan = main.get().findViewById(R.id.home_tuan_lv);
        waitFor(() -> tuan.getCount() > 0);
        // Home is paused here so that the resume at the end can be checked for the reload.
        main.pause();

        LocationActivity location = openCityScreen();
        // the loading dialog goes two seconds after the list came
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("合肥", ((TextView) location.findViewById(R.id.city_first)).getText().toString());
        assertEquals("杭州", ((TextView) location.findViewById(R.id.city_four)).getText().toString());
        ListView cities = location.findViewById(R.id.location_city_lv);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < cities.getCount(); i++) {
            names.append(((CityInfos) cities.getAdapter().getItem(i)).getName()).append(' ');
        }
        assertEquals("杭州 合肥 南京 上海 ", names.toString()); // open cities only, in pinyin order

        // Position 3 in the sorted list is 上海, so city id 3 is expected.
        cities.performItemClick(null, 3, 3);
        waitFor(location::isFinishing);
        assertEquals("3", Global.city_id);
        // The choice is also merged into the cookie string that ApiModule sends with every
        // request.
        assertTrue(BaoCMSApplication.cookieStore.contains("city_id=3"));

        main.resume();
        // Once the reload has happened, the first deal's title starts with the new city's name.
        waitFor(() -> ((TuanInfos) tuan.getAdapter().getItem(0)).title.startsWith("上海"));
        assertEquals("上海", ((TextView) main.get().findViewById(R.id.home_title_location_tv)).getText().toString());
    }

    @Test
    public void aHotCityChangesTheCity() throws Exception {
        LocationActivity location = openCityScreen();
        // The second hot city label is expected to hold 南京, with id 2.
        location.findViewById(R.id.city_second).performClick();
        waitFor(location::isFinishing);
        assertEquals("南京", Global.city_name);
        assertTrue(Global.LOCATION_REFRESH);
        assertTrue(Global.Dingwei_Cookie.contains("city_id=2"));
    }

    @Test
    public void searchOpensTheKeywordOrTheTypedTextForThePickedType() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        android.widget.GridView keywords = search.findViewById(R.id.search_keyword);
        // The stub's answer is expected to hold eight keywords.
        waitFor(() -> keywords.getCount() == 8);
        keywords.performItemClick(null, 2, 2); // 酒店, type 2
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(CommonFirstActivity.class.getName(), intent.getComponent().getClassName());
        // The url follows the form /mobile/<section>/index/keyword/<keyword>.html, where the
        // section follows the keyword's type.
        assertEquals("/mobile/tuan/index/keyword/酒店.html", intent.getStringExtra("url"));
        keywords.performItemClick(null, 7, 7); // 蛋糕, type 3
        assertEquals("/mobile/life/index/keyword/蛋糕.html", shadowOf(search).getNextStartedActivity().getStringExtra("url"));

        TextView type = search.findViewById(R.id.search_business);
        assertEquals("商家", type.getText().toString());
        // Opens a TypeDialog; picking 生活 changes the label and closes the dialog.
        type.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TypeDialog);
        dialog.findViewById(R.id.type_life).performClick();
        assertEquals("生活", type.getText().toString());
        assertFalse(dialog.isShowing());

        ((EditText) search.findViewById(R.id.search_search)).setText("蛋糕");
        // Typed text is searched under the type picked in the dialog, so it goes to the life
        // section.
        search.findViewById(R.id.search_searchbtn).performClick();
        assertEquals("/mobile/life/index/keyword/蛋糕.html",
                shadowOf(search).getNextStartedActivity().getStringExtra("url"));
    }
}
