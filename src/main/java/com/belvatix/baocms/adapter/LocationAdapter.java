/*
 * Lists the CityInfos names, one adapter_location row each, reusing recycled rows. The TextView is
 * looked up on each bind because no holder is cached.
 */
package com.belvatix.baocms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvatix.baocms.R;
import com.belvatix.baocms.model.CityInfos;

import java.util.List;

/**
 * 城市列表
 */
public class LocationAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	List<CityInfos> list;

	public LocationAdapter(Context context, List<CityInfos> list) {
		super();
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so no row is requested.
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
		if (convertView == null) {
			// Recycled rows skip inflation; new ones get a null parent, which drops the root
			// layout params from the XML.
			convertView = mInflater.inflate(R.layout.adapter_location, null);
		}
		((TextView) convertView.findViewById(R.id.location_name)).setText(list.get(position).getName());
		return convertView;
	}
}
