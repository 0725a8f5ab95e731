/*
 * Builds the home screen: an ad banner with page dots, a paged function area and four lists whose
 * taps open detail screens. The index data comes from a saved copy or from the server through
 * requestIndex. Both paths fill the shared fields ad, cloud, tuan, shop, ele and Global.function,
 * then call getTreatment, which rebuilds every pager, dot row and adapter from them.
 * Pull-to-refresh, the retry button and onResume after a city change all fetch again. A successful
 * fetch saves the payload, so the next creation of the view can reuse it.
 */
package com.belvatix.baocms.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvatix.baocms.BaoCMSApplication;
import com.belvatix.baocms.R;
import com.belvatix.baocms.activity.CloudActivity;
import com.belvatix.baocms.activity.CommonFirstActivity;
import com.belvatix.baocms.activity.CommunityActivity;
import com.belvatix.baocms.activity.EleActivity;
import com.belvatix.baocms.activity.LocationActivity;
import com.belvatix.baocms.activity.SearchActivity;
import com.belvatix.baocms.activity.ShopActivity;
import com.belvatix.baocms.activity.TuanActivity;
import com.belvatix.baocms.adapter.BannerPagerAdapter;
import com.belvatix.baocms.adapter.CloudAdapter;
import com.belvatix.baocms.adapter.EleAdapter;
import com.belvatix.baocms.adapter.FunctionPagerAdapter;
import com.belvatix.baocms.adapter.ShopAdapter;
import com.belvatix.baocms.adapter.TuanAdapter;
import com.belvatix.baocms.model.ADInfos;
import com.belvatix.baocms.model.BaoCmsInfo;
import com.belvatix.baocms.model.CloudInfos;
import com.belvatix.baocms.model.EleInfos;
import com.belvatix.baocms.model.JHRepo;
import com.belvatix.baocms.model.ShopInfos;
import com.belvatix.baocms.model.TuanInfos;
import com.belvatix.baocms.model.UserInfos;
import com.belvatix.baocms.notification.BaoCmsService;
import com.belvatix.baocms.utils.ApiModule;
import com.belvatix.baocms.utils.Global;
import com.belvatix.baocms.utils.Utils;
import com.belvatix.baocms.widget.GridViewForScrollView;
import com.belvatix.baocms.widget.ListViewForScrollView;
import com.belvatix.baocms.widget.ProgressHUD;
import com.belvatix.baocms.widget.ViewPagerForViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

	ImageView mSearchboxIv;
	LinearLayout mServiceLl;
	PullToRefreshScrollView mScrollView;
	ViewPagerForViewPager mAdViewPager; // 广告轮播
	/**
	 * Replaced as a whole by cacheIndex or requestIndex; getTreatment reads it to build one banner
	 * page and one dot per entry.
	 */
	private List<ADInfos> ad = new ArrayList<ADInfos>();

	ViewPagerForViewPager mFunctionViewPager;
	ImageView mArrowdownIv;
	LinearLayout mAdPointLl, mFunctionLl; // 广告小点点
	TextView mLocationTv;
	LinearLayout mLocationLl, mSignLl; // 切换城市，签到
	GridViewForScrollView mCloudGv; // 云购
	ListViewForScrollView mTuanLv, mShopLv, mEleLv; // 团购，商户，外卖
	TextView fresh, mCloudMoreTv;
	/**
	 * The item-click listeners index these lists by the tapped position. They must be the same
	 * lists that getTreatment last handed to the adapters, or a tap could open the wrong item.
	 */
	private List<CloudInfos> cloud = new ArrayList<CloudInfos>();
	private List<TuanInfos> tuan = new ArrayList<TuanInfos>();
	private List<ShopInfos> shop = new ArrayList<ShopInfos>();
	private List<EleInfos> ele = new ArrayList<EleInfos>();

	CloudAdapter cloudAdapter;
	TuanAdapter tuanAdapter;
	ShopAdapter shopAdapter;
	EleAdapter eleAdapter;
	FunctionPagerAdapter functionPagerAdapter;

	/**
	 * Index of the currently enabled dot in the function row (lastPos) and the ad row
	 * (lastPosition). getTreatment resets both to 0 when it rebuilds the dots.
	 */
	protected int lastPos, lastPosition;
	LinearLayout mTuanLl, mShopLl, mEleLl;// 更多

	RelativeLayout no_network;

	/**
	 * Link URLs kept parallel to the banner images, so that image i and URL i describe the same
	 * ad.
	 */
	private List<String> urllist = new ArrayList<String>();
	/**
	 * Makes cacheIndex start the notification service at most once for this fragment instance.
	 */
	boolean isFirst = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		//没有网络界面
		no_network=(RelativeLayout)view.findViewById(R.id.no_network);
		fresh=(TextView)view.findViewById(R.id.fresh);
		fresh.setOnClickListener(this);
		// Hidden at start; only the failure callback shows it, and only when the device has no
		// network.
		no_network.setVisibility(View.GONE);
		
		
		mScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.scrollView);
		mAdViewPager = (ViewPagerForViewPager) view
				.findViewById(R.id.home_ad_vp);
		mServiceLl = (LinearLayout) view.findViewById(R.id.home_myservice);
		mFunctionViewPager = (ViewPagerForViewPager) view
				.findViewById(R.id.home_function_vp);
		mArrowdownIv = (ImageView) view.findViewById(R.id.home_arrow_down);
		mLocationTv = (TextView) view.findViewById(R.id.home_title_location_tv);
		mLocationLl = (LinearLayout) view.findViewById(R.id.home_title_location);
		mSignLl = (LinearLayout) view.findViewById(R.id.home_title_sign);
		mAdPointLl = (LinearLayout) view.findViewById(R.id.home_ad_point);
		mFunctionLl=(LinearLayout) view.findViewById(R.id.home_function_point);
		mCloudGv = (GridViewForScrollView) view.findViewById(R.id.home_cloud_gv);
		mTuanLv = (ListViewForScrollView) view.findViewById(R.id.home_tuan_lv);
		mShopLv = (ListViewForScrollView) view.findViewById(R.id.home_shop_lv);
		mEleLv = (ListViewForScrollView) view.findViewById(R.id.home_ele_lv);

		mTuanLl = (LinearLayout) view.findViewById(R.id.home_tuan_more);
		mShopLl = (LinearLayout) view.findViewById(R.id.home_shop_more);
		mEleLl = (LinearLayout) view.findViewById(R.id.home_ele_more);

		mSearchboxIv = (ImageView) view.findViewById(R.id.home_searchbox);
		mCloudMoreTv = (TextView) view.findViewById(R.id.cloud_more);

		// 刷新城市名字
		mLocationTv.setText(Global.city_name);

		mTuanLl.setOnClickListener(this);
		mShopLl.setOnClickListener(this);
		mEleLl.setOnClickListener(this);
		mSearchboxIv.setOnClickListener(this);
		mLocationLl.setOnClickListener(this);
		mSignLl.setOnClickListener(this);
		mServiceLl.setOnClickListener(this);
		mCloudMoreTv.setOnClickListener(this);

		//广告viewpager小点
		mAdViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
			                           int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				// Dot i matches ad page i because getTreatment adds exactly one dot per ad.
				mAdPointLl.getChildAt(position)
						.setEnabled(true);
				mAdPointLl.getChildAt(lastPosition).setEnabled(
						false);
				lastPosition = position;
			}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});

		// Reuses the saved data when the chosen city is unset or equals the saved city, and
		// fetches otherwise. For example, with a saved city of "5", a chosen city of "5" shows the
		// cache, while "7" starts a request.
		if (BaoCmsInfo.getInstance().isExist()) {
			if (Global.city_id == null) {
				cacheIndex(); //显示本地缓存
			} else if (Global.city_id.equals(BaoCmsInfo.getInstance().loadAccount().city_id)) {
				Log.e("city_id",BaoCmsInfo.getInstance().loadAccount().city_id);
				cacheIndex();//显示本地缓存
			} else {
				requestIndex(false);
			}
		} else {
			requestIndex(false);
		}

		//下拉刷新
		mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The refresh passes false, so a successful refresh does not touch the no-network views.
		// The spinner stops through onRefreshComplete in getTreatment or in a failure path.
		mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// 下拉刷新
				String label = DateUtils.formatDateTime(
						HomeFragment.this.getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 显示最后更新的时间
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				requestIndex(false); //重新请求首页信息
			}
		});

		//云购
		mCloudGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight into cloud, the list that currently backs the grid
				// adapter.
				String goods_id = cloud.get(position).goods_id;
				Intent i = new Intent();
				i.setClass(HomeFragment.this.getActivity(), CloudActivity.class);
				i.putExtra("goods_id", goods_id);
				startActivity(i);
			}
		});

		//团购
		mTuanLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String tuan_id = tuan.get(position).tuan_id;
				Intent i = new Intent();
				i.setClass(HomeFragment.this.getActivity(), TuanActivity.class);
				i.putExtra("tuan_id", tuan_id);
				startActivity(i);
			}
		});

		//商户
		mShopLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String shop_id = shop.get(position).shop_id;
				Intent i = new Intent();
				i.setClass(HomeFragment.this.getActivity(), ShopActivity.class);
				i.putExtra("shop_id", shop_id);
				startActivity(i);
			}
		});

		//外卖
		mEleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String shop_id = ele.get(position).shop_id;
				Intent i = new Intent();
				i.setClass(HomeFragment.this.getActivity(), EleActivity.class);
				i.putExtra("shop_id", shop_id);
				startActivity(i);
			}
		});

	}

	//获取本地缓存
	private void cacheIndex() {

		// Restores the lists and the shared Global.function from the object that requestIndex
		// saved after its last successful fetch.
		ad = BaoCmsInfo.getInstance().loadAccount().ad;
		cloud = BaoCmsInfo.getInstance().loadAccount().cloud;
		tuan = BaoCmsInfo.getInstance().loadAccount().tuan;
		shop = BaoCmsInfo.getInstance().loadAccount().shop;
		ele = BaoCmsInfo.getInstance().loadAccount().ele;
		Global.function = BaoCmsInfo.getInstance().loadAccount().function;

		// Only this cached-data path starts the service, and only when a stored user has push
		// turned on.
		if (isFirst) {
			isFirst = false;
			if (UserInfos.getInstance().isExist()
					&& UserInfos.getInstance().loadAccount().isPush) {
				Log.e("++++isPush++++",
						"isPush=="
								+ UserInfos.getInstance().loadAccount().isPush);
				Intent i = new Intent();
				i.setClass(getActivity(), BaoCmsService.class);
				getActivity().startService(i);
			}
		}

		getTreatment(); //处理数据

	}

	//请求首页信息接口
	private void requestIndex(final boolean isFresh) {

		// A modal loading indicator; each branch of the callback dismisses it.
		ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据...", false);
		ApiModule.apiService().requestIndex("index", "index", "appv2",
				Global.city_id,
				new Callback<JHRepo>() {
					@Override
					public void success(JHRepo jhRepo, Response response) {

						// 保存cookie
						if (BaoCMSApplication.cookieStore == null) {
							BaoCMSApplication.cookieStore = Utils
									.getCookieString(response);
						}

						// ret 0 means success. On any other value the current lists and UI stay as
						// they are; only the indicators are stopped.
						if (jhRepo.ret == 0) {
							ProgressHUD.dismiss();

							ad = jhRepo.msg.ad;
							cloud = jhRepo.msg.cloud;
							tuan = jhRepo.msg.tuan;
							shop = jhRepo.msg.shop;
							ele = jhRepo.msg.ele;
							Global.function = jhRepo.msg.function;
							// Stamps the current city into the payload before saving, so that
							// initView can later compare it against Global.city_id.
							jhRepo.msg.city_id = Global.city_id;
							// True only from the retry button, which brings the content back after
							// a failure hid it.
							if(isFresh){
								mScrollView.setVisibility(View.VISIBLE);
								no_network.setVisibility(View.GONE);
							}
							
							BaoCmsInfo.getInstance().saveAccount(jhRepo.msg);
							// The payload is saved even when the fragment is detached; only the UI
							// rebuild is skipped.
							if (getActivity() != null) { //页面已经关闭就不再处理
								getTreatment(); //处理数据
							}

						} else {
							ProgressHUD.dismiss();
							mScrollView.onRefreshComplete();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						ProgressHUD.dismiss();
						mScrollView.onRefreshComplete();
						// A failure while the device is online leaves the current content on
						// screen.
						if (getActivity() != null && !Utils.isHasNet(HomeFragment.this.getActivity())) {
							mScrollView.setVisibility(View.GONE);							
							no_network.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	//数据处理
	private void getTreatment(){

		// 广告图片数组
		ArrayList<ImageView> list = new ArrayList<ImageView>();
		// url地址数组
		urllist = new ArrayList<String>();

		// If ad is null, no images or dots are made and the banner gets empty lists.
		if (ad != null) {

			mAdPointLl.removeAllViews(); //清除广告小点点
			lastPosition = 0;

			for (int i = 0; i < ad.size(); i++) {
				String weburl = ad.get(i).link_url;
				ImageView imageView = new ImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.FIT_XY); // 拉伸充满
				// The image URL is the site's attachment path followed by the ad's photo field.
				Utils.displayImage("http://www.portal.example/attachs/" + ad.get(i).photo, imageView);

				// 填充广告图片数组
				list.add(imageView);
				// 填充url地址数组
				urllist.add(weburl);

				// 添加广告小点点
				ImageView point = new ImageView(getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.rightMargin = 20;
				point.setLayoutParams(params);
				point.setBackgroundResource(R.drawable.point_bg);
				// Only the first dot starts enabled, matching page 0 shown after the adapter is
				// set.
				if (i == 0) {
					point.setEnabled(true);
				} else {
					point.setEnabled(false);
				}
				mAdPointLl.addView(point);
				
			}

		}

		//广告更新
		mAdViewPager.setAdapter(new BannerPagerAdapter(getActivity(), list, urllist));

		//功能区两页之间的小点点
		int n = Global.function.size() / 10;
		int m = Global.function.size() % 10;
		if (m > 0) {
			n = n + 1;
		}

		// Old dots are removed before new ones are added, so the dot count always equals n.
		mFunctionLl.removeAllViews(); //清除功能区小点点
		lastPos = 0;
		for (int i = 0; i < n; i++) {
            // 添加功能区小点点
            ImageView point = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 20;
            point.setLayoutParams(params);
            point.setBackgroundResource(R.drawable.point_bg);
            if (i == 0) {
                point.setEnabled(true);
            } else {
                point.setEnabled(false);
            }
            mFunctionLl.addView(point);
        }


		//功能区更新
		functionPagerAdapter = new FunctionPagerAdapter(getFragmentManager(),n);
		mFunctionViewPager.setAdapter(functionPagerAdapter);
		// A limit of n-1 keeps every function page alive; for example, 3 pages give a limit of 2.
		mFunctionViewPager.setOffscreenPageLimit(n-1);

		//功能切换viewpager小点
		mFunctionViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mFunctionLl.getChildAt(position)
						.setEnabled(true);
				mFunctionLl.getChildAt(lastPos).setEnabled(false);
				lastPos = position;
			}
		});

		// 云购
		cloudAdapter = new CloudAdapter(getActivity(), cloud);
		mCloudGv.setAdapter(cloudAdapter);

		// 团购
		tuanAdapter = new TuanAdapter(getActivity(), tuan);
		mTuanLv.setAdapter(tuanAdapter);

		// 商户
		shopAdapter = new ShopAdapter(getActivity(), shop);
		mShopLv.setAdapter(shopAdapter);

		// 外卖
		eleAdapter = new EleAdapter(getActivity(), ele);
		mEleLv.setAdapter(eleAdapter);

		// Ends the pull-to-refresh spinner on both the cache path and the network path.
		mScrollView.onRefreshComplete();

	}

    @Override
    public void onResume() {
        super.onResume();
		// Clearing the flag before fetching means each city change causes one reload.
		if (Global.LOCATION_REFRESH) {

			Global.LOCATION_REFRESH = false;

			// 刷新城市名字
			mLocationTv.setText(Global.city_name);
			requestIndex(false);
		}

	}

	@Override
	public void onClick(View v) {
		// One intent is shared by all cases; each case sets its own target, and the "url" extras
		// are paths relative to the site.
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.fresh:
			// true makes a successful fetch restore the scroll view and hide the no-network view.
			requestIndex(true);
			break;
		case R.id.home_title_location:
			i.setClass(getActivity(),LocationActivity.class);
			startActivity(i);
			break;
		case R.id.home_searchbox:
			i.setClass(getActivity(),SearchActivity.class);
			startActivity(i);
			break;
		case R.id.home_title_sign:
			i.setClass(getActivity(),CommonFirstActivity.class);
		i.putExtra("url", "/mobile/sign/signed.html");
			startActivity(i);
			break;
		case R.id.home_myservice:
			i.setClass(getActivity(),CommunityActivity.class);
			i.putExtra("url", "/mobile/community/index.html");
			startActivity(i);
			break;
		case R.id.home_tuan_more://团购更多
			i.setClass(getActivity(),CommonFirstActivity.class);
			i.putExtra("url", "/mobile/tuan/index.html");
			startActivity(i);
			break;
		case R.id.home_shop_more://商户更多
			i.setClass(getActivity(),CommonFirstActivity.class);
			i.putExtra("url", "/mobile/shop/index.html");
			startActivity(i);
			break;
		case R.id.home_ele_more://外卖更多
			i.setClass(getActivity(),CommonFirstActivity.class);
			i.putExtra("url", "/mobile/ele/index.html");
			startActivity(i);
			break;
		case R.id.cloud_more://云购更多
			i.setClass(getActivity(),CommonFirstActivity.class);
			i.putExtra("url", "/mobile/cloud/index.html");
			startActivity(i);
			break;
		
		}
	}

}
