/*
 * Shows a fixed list of ImageViews as banner pages and makes each one clickable. A click looks up
 * the URL at the same index in a parallel list. An empty URL shows a short toast; any other URL
 * opens PanicBuyActivity with the URL in the "url" extra. Each page object is the ImageView
 * itself, and the add, match and remove methods below all depend on that.
 */
package com.belvatix.baocms.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvatix.baocms.activity.PanicBuyActivity;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
	private Context context;
	private List<ImageView> adList;
	/**
	 * Parallel to adList by index, so it needs at least as many entries as adList for every click
	 * to find a URL.
	 */
	private List<String> urllist;

	public BannerPagerAdapter(Context context, List<ImageView> adList, List<String> urllist) {
		super();
		this.context = context;
		this.adList = adList;
		this.urllist = urllist;
	}

	@Override
	public int getCount() {
		return adList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		container.addView(adList.get(position));
		adList.get(position).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = urllist.get(position);
				if (url.equals("")) {
					Toast.makeText(context, "相关活动敬请期待", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(context, PanicBuyActivity.class);
					intent.putExtra("url", url);
					context.startActivity(intent);
				}
			}
		});
		return adList.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the same ImageView it added to
		// the container.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
