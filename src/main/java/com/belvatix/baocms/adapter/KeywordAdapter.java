/*
 * Shows each MsgInfos keyword as one row of adapter_keyword, reusing recycled rows. There is no
 * view holder, so the TextView is looked up on every bind.
 */
package com.belvatix.baocms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvatix.baocms.R;
import com.belvatix.baocms.model.MsgInfos;

import java.util.List;

/**
 * 热门搜索关键字
 */
public class KeywordAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	List<MsgInfos> list;

	public KeywordAdapter(Context context, List<MsgInfos> list) {
		super();
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of throwing.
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
			// Only new rows are inflated, with a null parent, so the root layout params from the
			// XML are dropped.
			convertView = mInflater.inflate(R.layout.adapter_keyword, null);
		}
		((TextView) convertView.findViewById(R.id.keyword_name)).setText(list.get(position).keyword);
		return convertView;
	}
}
