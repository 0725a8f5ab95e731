/*
 * Binds ShopInfos records to rows of the adapter_shop layout and reuses rows through a ViewHolder
 * stored in each row's tag. Each row shows the address and a photo loaded from a fixed attachment
 * base path plus the record's photo name. It also shows the shop name, a review count, and a short
 * tag badge that is hidden when the record has no tags.
 */
package com.belvatix.baocms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvatix.baocms.R;
import com.belvatix.baocms.model.ShopInfos;
import com.belvatix.baocms.utils.Utils;

import java.util.List;

public class ShopAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	List<ShopInfos> list;

	public ShopAdapter(Context context, List<ShopInfos> list) {
		super();
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so no rows are shown.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_shop, null);
			holder.mPics = (ImageView) convertView.findViewById(R.id.shop_pic);
			holder.mTitle = (TextView) convertView.findViewById(R.id.shop_title);
			holder.mAddress = (TextView) convertView.findViewById(R.id.shop_addr);
			holder.mEvl = (TextView) convertView.findViewById(R.id.shop_evl);
			holder.mTag = (TextView) convertView.findViewById(R.id.shop_tag);
			holder.mBtn = (TextView) convertView.findViewById(R.id.shop_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mAddress.setText(list.get(position).addr);
		Utils.displayImage("http://www.mall.example/attachs/" + list.get(position).photo, holder.mPics);
		holder.mTitle.setText(list.get(position).shop_name);
		// score_num is joined as it stands in front of the review suffix, with no parsing.
		holder.mEvl.setText(list.get(position).score_num + "人已评价");
		// The null check runs first so equals is never called on null. A null tag and an empty tag
		// both hide the badge.
		if (list.get(position).tags != null && !list.get(position).tags.equals("")) {
			holder.mTag.setVisibility(View.VISIBLE);
			String tags = list.get(position).tags;
			// Shows at most the first two characters, so "abcd" becomes "ab". Math.min keeps a
			// one-character tag whole instead of making substring throw.
			holder.mTag.setText(tags.substring(0, Math.min(2, tags.length())));
		} else {
			holder.mTag.setVisibility(View.GONE);
		}
		return convertView;
	}

	private final class ViewHolder {
		private ImageView mPics;
		private TextView mTitle;
		private TextView mEvl;
		private TextView mTag;
		private TextView mAddress;
		private TextView mBtn;
	}
}
