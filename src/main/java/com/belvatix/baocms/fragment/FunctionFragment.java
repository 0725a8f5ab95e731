/*
 * Shows one page of the home function grid. The FunctionInfos list given to the constructor
 * becomes icon-and-title cells, and tapping a cell opens FunctionActivity with that item's url.
 */
package com.belvatix.baocms.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvatix.baocms.R;
import com.belvatix.baocms.activity.FunctionActivity;
import com.belvatix.baocms.model.FunctionInfos;
import com.belvatix.baocms.utils.Api;
import com.belvatix.baocms.utils.Utils;

import java.util.List;

/**
 * 首页功能区的一页
 */
public class FunctionFragment extends Fragment {

	private List<FunctionInfos> functions;

	public FunctionFragment(List<FunctionInfos> functions) {
		// Kept by reference and used directly by getCount, so it must be non-null.
		this.functions = functions;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GridView view = (GridView) inflater.inflate(R.layout.fragment_function, null);
		view.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return functions.size();
			}

			@Override
			public Object getItem(int position) {
				return functions.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled cells skip inflation, but both child views are looked up again on every
				// bind.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.adapter_function, null);
				}
				// The icon address is Api.PIC_URL followed by the item's photo path.
				Utils.displayImage(Api.PIC_URL + functions.get(position).photo,
						(ImageView) convertView.findViewById(R.id.function_pic));
				((TextView) convertView.findViewById(R.id.function_title)).setText(functions.get(position).title);
				return convertView;
			}
		});
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent();
				i.setClass(getActivity(), FunctionActivity.class);
				// The tapped item's url is passed on as is.
				i.putExtra("url", functions.get(position).url);
				startActivity(i);
			}
		});
		return view;
	}
}
