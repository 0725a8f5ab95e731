/*
 * Hosts the tab pages in a ViewPager, with a bottom bar whose children map one-to-one to pages by
 * index. It restores Global.token from a saved account. It then tries a location lookup: the last
 * known fix goes to the server, and on success Global gets the city id and name and a city cookie
 * that web screens use as Dingwei_Cookie. The pager adapter is set only through showPages, once
 * the lookup ends or permission is missing. That call is guarded, so a second call does nothing.
 */
package com.belvatix.baocms.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.belvatix.baocms.BaoCMSApplication;
import com.belvatix.baocms.R;
import com.belvatix.baocms.adapter.MainPagerAdapter;
import com.belvatix.baocms.model.JHRepo;
import com.belvatix.baocms.model.UserInfos;
import com.belvatix.baocms.utils.ApiModule;
import com.belvatix.baocms.utils.Global;
import com.belvatix.baocms.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 主页面：首页、提醒、收藏、我的
 */
public class MainActivity extends FragmentActivity {

    ViewPager mViewPager;
    LinearLayout mTabLl; // 底部标签栏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mViewPager = (ViewPager) findViewById(R.id.main_vp);
        mTabLl = (LinearLayout) findViewById(R.id.main_tab);

        // Without a saved account, Global.token keeps whatever value it already had.
        if (UserInfos.getInstance().isExist()) {
            Global.token = UserInfos.getInstance().loadAccount().token;
        }

        for (int i = 0; i < mTabLl.getChildCount(); i++) {
            // Child i selects page i, so the bar's child order must match the adapter's page
            // order.
            final int position = i;
            mTabLl.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
        }
        // The first tab is marked by hand because onPageSelected does not fire for the initial
        // page 0.
        mTabLl.getChildAt(0).setSelected(true);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Exactly the child at the new position ends up selected.
                for (int i = 0; i < mTabLl.getChildCount(); i++) {
                    mTabLl.getChildAt(i).setSelected(i == position);
                }
            }
        });

        // Only coarse location is checked; when it is granted, pages wait for the lookup to
        // finish.
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            requestDingwei();
        } else {
            // Pages are shown right away here. If the grant arrives later, the lookup still
            // updates Global, but its showPages call finds the adapter already set.
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            showPages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, coarse location given the request order, decides whether the
        // lookup runs.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestDingwei();
        }
    }

    // 首页在定位之后显示，这样首页加载的就是定位的城市；
    // 放到第一次布局之后，首页里功能区的ViewPager才不会在外层的事务里加载它的页面
    private void showPages() {
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                // The null check makes repeated calls harmless; a limit of 3 keeps up to three
                // pages on each side of the current one created.
                if (mViewPager.getAdapter() == null) {
                    mViewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
                    mViewPager.setOffscreenPageLimit(3);
                }
            }
        });
    }

    // 定位：最近一次的位置交给服务器，得到所在城市
    private void requestDingwei() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = null;
        // Enabled providers are tried in list order, and the first non-null last-known fix wins;
        // later ones are skipped.
        for (String provider : locationManager.getProviders(true)) {
            if (location == null) {
                location = locationManager.getLastKnownLocation(provider);
            }
        }
        // With no cached fix, pages show without a located city.
        if (location == null) {
            showPages();
            return;
        }
        ApiModule.apiService().requestDingwei("index", "dingwei", "appv2",
                String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        // The response cookie is stored before checking ret; on ret 0 it is
                        // replaced by the ChangeCity result.
                        BaoCMSApplication.cookieStore = Utils.getCookieString(response);
                        if (jhRepo.ret == 0) {
                            Global.city_id = jhRepo.msg.city_id;
                            Global.LOCATION_REFRESH = true;
                            Global.city_name = jhRepo.msg.name;
                            // The city cookie also becomes Dingwei_Cookie, the fallback that web
                            // screens sync when no account cookie applies.
                            BaoCMSApplication.cookieStore = Utils.ChangeCity(jhRepo.msg.city_id);
                            Global.Dingwei_Cookie = BaoCMSApplication.cookieStore;
                        }
                        // Pages show after both success and failure, so the UI never stays blank
                        // waiting on the network.
                        showPages();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showPages();
                    }
                });
    }
}
