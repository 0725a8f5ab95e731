/*
 * Binds a list of CloudInfos into adapter_cloud rows, each showing a picture, a title and a
 * participation count. Each row's views are looked up once on inflation, cached in a ViewHolder
 * stored as the row's tag, and reused whenever the list recycles that row.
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
import com.belvatix.baocms.model.CloudInfos;
import com.belvatix.baocms.utils.Api;
import com.belvatix.baocms.utils.Utils;

import java.util.List;

/**
 * 云购
 */
public class CloudAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Held by reference, so later changes to the caller's list show after the adapter is notified.
	 */
	List<CloudInfos> list;

	public CloudAdapter(Context context, List<CloudInfos> list) {
		super();
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never reached.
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
			// Inflated with a null parent, so the layout params on the row's root in the XML are
			// not applied.
			convertView = mInflater.inflate(R.layout.adapter_cloud, null);
			holder.mPics = (ImageView) convertView.findViewById(R.id.cloud_pic);
			holder.mTitle = (TextView) convertView.findViewById(R.id.cloud_title);
			holder.mJoin = (TextView) convertView.findViewById(R.id.cloud_join);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// photo is treated as a path appended to Api.PIC_URL.
		Utils.displayImage(Api.PIC_URL + list.get(position).photo, holder.mPics);
		holder.mTitle.setText(list.get(position).title);
		// The count is followed by a fixed suffix, so join 12 shows "12人次参与".
		holder.mJoin.setText(list.get(position).join + "人次参与");
		return convertView;
	}

	private final class ViewHolder {
		private ImageView mPics;
		private TextView mTitle;
		private TextView mJoin;
	}
}
