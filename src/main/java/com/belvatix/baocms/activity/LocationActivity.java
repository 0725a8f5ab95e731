/*
 * Lets the user switch city. It fetches the city list, keeps the entries whose is_open is "1" and
 * fills up to four shortcut buttons with the first of them in server order. It then sorts the list
 * and shows it through LocationAdapter. Tapping an open list row or a filled shortcut sends a
 * changecity request. On success, that request updates Global.city_id and Global.city_name, sets
 * Global.LOCATION_REFRESH, stores a new cookie in both BaoCMSApplication.cookieStore and
 * Global.Dingwei_Cookie, and closes the screen.
 */
package com.belvatix.baocms.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.baocms.BaoCMSApplication;
import com.belvatix.baocms.R;
import com.belvatix.baocms.adapter.LocationAdapter;
import com.belvatix.baocms.model.BaoRepo;
import com.belvatix.baocms.model.CityInfos;
import com.belvatix.baocms.model.JHRepo;
import com.belvatix.baocms.model.MsgInfos;
import com.belvatix.baocms.utils.ApiModule;
import com.belvatix.baocms.utils.Global;
import com.belvatix.baocms.utils.Utils;
import com.belvatix.baocms.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LocationActivity extends Activity implements View.OnClickListener {
    ListView mCityLv;
    TextView mCityTv;
    TextView mFirstCity;
    TextView mSecondCity;
    TextView mThirdCity;
    TextView mFourCity;
    LinearLayout mHotCityLl;
    HashMap<String, Integer> states = new HashMap<String, Integer>();
    /**
     * The full server list, including closed cities; hotCityId searches it by name to find a
     * shortcut button's id.
     */
    List<MsgInfos> msg = new ArrayList<MsgInfos>();
    /**
     * Holds only open cities; it is filled in server order, used for the buttons, then sorted in
     * place for the list.
     */
    ArrayList<CityInfos> citys = new ArrayList<CityInfos>();
    List<String> pinyin = new ArrayList<String>();
    private ImageView mBackIv;
    private TextView mTitleTv;
    private TextView mHotCityTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        mCityLv = (ListView) findViewById(R.id.location_city_lv);
        mCityTv = (TextView) findViewById(R.id.location_city);
        mFirstCity = (TextView) findViewById(R.id.city_first);
        mSecondCity = (TextView) findViewById(R.id.city_second);
        mThirdCity = (TextView) findViewById(R.id.city_third);
        mFourCity = (TextView) findViewById(R.id.city_four);
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mHotCityTv = (TextView) findViewById(R.id.hot_city_tip);
        mHotCityLl = (LinearLayout) findViewById(R.id.hot_city_ll);
        mTitleTv.setText("城市切换");
        // Shows the city currently stored in Global.city_name before any request is made.
        mCityTv.setText(Global.city_name);
        mBackIv.setOnClickListener(this);
        requestCity();
    }

    private void requestCity() {
        ProgressHUD.showLoadingMessage(LocationActivity.this, "正在加载...", false);
        ApiModule.apiService().requestKeyword("index", "city", "appv2", new Callback<BaoRepo>() {
            @Override
            public void success(BaoRepo jhRepo, Response response) {
                if (BaoCMSApplication.cookieStore == null) {
                    BaoCMSApplication.cookieStore = Utils.getCookieString(response);
                }
                if (jhRepo.ret == 0) {
                    // Replaces the empty initial list with the server's list, which later drives
                    // both the is_open filter and the id lookups.
                    msg = jhRepo.msg;
                    for (int i = 0; i < msg.size(); i++) {
                        if (msg.get(i).is_open.equals("1")) {
                            citys.add(new CityInfos(msg.get(i).name));
                        }
                    }

                    // With no open cities the whole shortcut section is hidden. With one to three,
                    // the unused buttons are hidden; e.g. two cities fill the first and second
                    // buttons and hide the third and fourth. With four or more, only the first
                    // four are shown. Only filled buttons get a click listener.
                    if (citys.size() == 0) {
                        mHotCityTv.setVisibility(View.GONE);
                        mHotCityLl.setVisibility(View.GONE);
                    } else if (citys.size() == 1) {
                        mFirstCity.setText(citys.get(0).getName());
                        Log.e("---city---",citys.get(0).getName());
                        mFirstCity.setBackgroundResource(R.drawable.bg_edit_white);
                        mFirstCity.setOnClickListener(LocationActivity.this);
                        mSecondCity.setVisibility(View.GONE);
                        mThirdCity.setVisibility(View.GONE);
                        mFourCity.setVisibility(View.GONE);
                    } else if (citys.size() == 2) {
                        mFirstCity.setText(citys.get(0).getName());
                        mFirstCity.setBackgroundResource(R.drawable.bg_edit_white);
                        mFirstCity.setOnClickListener(LocationActivity.this);
                        mSecondCity.setText(citys.get(1).getName());
                        mSecondCity.setBackgroundResource(R.drawable.bg_edit_white);
                        mSecondCity.setOnClickListener(LocationActivity.this);
                        mThirdCity.setVisibility(View.GONE);
                        mFourCity.setVisibility(View.GONE);
                    } else if (citys.size() == 3) {
                        mFirstCity.setText(citys.get(0).getName());
                        mFirstCity.setBackgroundResource(R.drawable.bg_edit_white);
                        mFirstCity.setOnClickListener(LocationActivity.this);
                        mSecondCity.setText(citys.get(1).getName());
                        mSecondCity.setBackgroundResource(R.drawable.bg_edit_white);
                        mSecondCity.setOnClickListener(LocationActivity.this);
                        mThirdCity.setText(citys.get(2).getName());
                        mThirdCity.setBackgroundResource(R.drawable.bg_edit_white);
                        mThirdCity.setOnClickListener(LocationActivity.this);
                        mFourCity.setVisibility(View.GONE);
                    } else if (citys.size() >= 4) {
                        mFirstCity.setText(citys.get(0).getName());
                        Log.e("---city---",citys.get(0).getName());
                        mFirstCity.setBackgroundResource(R.drawable.bg_edit_white);
                        mFirstCity.setOnClickListener(LocationActivity.this);
                        mSecondCity.setText(citys.get(1).getName());
                        mSecondCity.setBackgroundResource(R.drawable.bg_edit_white);
                        mSecondCity.setOnClickListener(LocationActivity.this);
                        mThirdCity.setText(citys.get(2).getName());
                        mThirdCity.setBackgroundResource(R.drawable.bg_edit_white);
                        mThirdCity.setOnClickListener(LocationActivity.this);
                        mFourCity.setText(citys.get(3).getName());
                        mFourCity.setBackgroundResource(R.drawable.bg_edit_white);
                        mFourCity.setOnClickListener(LocationActivity.this);
                    }

                    // The sort uses CityInfos' natural ordering and runs after the buttons are
                    // filled, so the buttons keep server order while the list below is sorted.
                    Collections.sort(citys);
                    // Each city name is matched against every server entry to copy is_open and
                    // city_id onto it. With duplicate names the last matching entry wins, so a
                    // name listed once open and later closed ends up with is_open "0".
                    for (int i = 0; i < citys.size(); i++) {
                        for (int j = 0; j < msg.size(); j++) {
                            if (citys.get(i).getName().equals(msg.get(j).name)) {
                                citys.get(i).setIs_open(msg.get(j).is_open);
                                citys.get(i).setCity_id(msg.get(j).city_id);
                            }
                        }
                    }
                    LocationAdapter locationAdapter = new LocationAdapter(LocationActivity.this, citys);
                    mCityLv.setAdapter(locationAdapter);
                    mCityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Rows whose copied is_open is not "1" ignore taps.
                            if (citys.get(position).getIs_open().equals("1")) {
                                requestChangeCity(citys.get(position).getCity_id());
                            }
                        }
                    });
                    // Utils.delay(2000) is called on success, on a non-zero ret and on failure
                    // alike.
                    Utils.delay(2000);
                } else {
                    Utils.delay(2000);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Utils.delay(2000);
            }
        });
    }
    private void requestChangeCity(String city_id) {
        ApiModule.apiService().requestIndex("index", "changecity", "appv2", city_id, new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {
                // Unlike the other requests, this one overwrites the cookie store on every
                // response, even one whose ret is not 0.
                BaoCMSApplication.cookieStore = null;
                BaoCMSApplication.cookieStore = Utils.getCookieString(response);
                if (jhRepo.ret == 0) {
                    // These globals are what other screens read after this one closes;
                    // FunctionActivity, for example, falls back to Global.Dingwei_Cookie.
                    Global.city_id = jhRepo.msg.city_id;
                    Global.LOCATION_REFRESH = true;
                    Global.city_name = jhRepo.msg.name;
                    // On success, the cookie taken from the response is replaced again by the
                    // value Utils.ChangeCity builds from the new city id.
                    BaoCMSApplication.cookieStore = Utils.ChangeCity(jhRepo.msg.city_id);
                    Global.Dingwei_Cookie = BaoCMSApplication.cookieStore;
                    // The screen closes only when ret is 0; otherwise it stays open with no
                    // message.
                    finish();

                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    // 热门城市按钮上那个城市的id
    private String hotCityId(TextView cityTv) {
        // Returns the id of the first server entry whose name equals the button's text, or null
        // when none matches, and that null is passed straight to requestChangeCity.
        for (int i = 0; i < msg.size(); i++) {
            if (msg.get(i).name.equals(cityTv.getText().toString())) {
                return msg.get(i).city_id;
            }
        }
        return null;
    }

    public static int ChangeAscii(String str) {
        int result = 0;
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            result = chars[i];
        }
        return result;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            // All four shortcut buttons share this path and differ only in which button's text is
            // looked up.
            case R.id.city_first:
                requestChangeCity(hotCityId(mFirstCity));
                break;
            case R.id.city_second:
                requestChangeCity(hotCityId(mSecondCity));
                break;
            case R.id.city_third:
                requestChangeCity(hotCityId(mThirdCity));
                break;
            case R.id.city_four:
                requestChangeCity(hotCityId(mFourCity));
                break;
        }
    }
}
