/*
 * Binds TuanInfos group-buy records to rows of the adapter_tuan layout. A ViewHolder in each row's
 * tag means the view lookups run once per inflated row. Each bind sets the photo, title, sold
 * count, end date, current price, struck-through original price and the num field. Prices are
 * stored as numeric strings in hundredths and shown as decimal units.
 */
package com.belvatix.baocms.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvatix.baocms.R;
import com.belvatix.baocms.model.TuanInfos;
import com.belvatix.baocms.utils.Utils;

import java.util.List;

public class TuanAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	List<TuanInfos> list;

	public TuanAdapter(Context context, List<TuanInfos> list) {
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
			convertView = mInflater.inflate(R.layout.adapter_tuan, null);
			holder.mPics = (ImageView) convertView.findViewById(R.id.tuan_pic);
			holder.mTitle = (TextView) convertView.findViewById(R.id.tuan_title);
			holder.mSales = (TextView) convertView.findViewById(R.id.tuan_sale);
			holder.mPrice = (TextView) convertView.findViewById(R.id.tuan_price);
			holder.mOldPrice = (TextView) convertView.findViewById(R.id.tuan_old_price);
			holder.mTips = (TextView) convertView.findViewById(R.id.tuan_status_tip);
			holder.mTxt = (TextView) convertView.findViewById(R.id.tuan_status_txt);
			holder.mNum = (TextView) convertView.findViewById(R.id.tuan_status_num);
			holder.mTuan = (TextView) convertView.findViewById(R.id.tuan_end);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The image address is a fixed attachment base path with the record's photo name appended.
		Utils.displayImage("http://www.mall.example/attachs/" + list.get(position).photo, holder.mPics);
		holder.mTitle.setText(list.get(position).title);
		holder.mSales.setText("已售" + list.get(position).sold_num + "份");
		holder.mTuan.setText("截止：" + list.get(position).end_date);
		// The price is parsed as a float, rounded to whole hundredths, then divided by 100f, so
		// "1999.6" rounds to 2000 and shows 20.0. A non-numeric string makes parseFloat throw
		// NumberFormatException.
		holder.mPrice.setText(Math.round(Float.parseFloat(list.get(position).tuan_price)) / 100f + "");
		holder.mOldPrice.setText("¥" + Math.round(Float.parseFloat(list.get(position).price)) / 100f);
		// Draws a line through the original price. It is set on every bind, so recycled rows keep
		// the strike-through too.
		holder.mOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.mNum.setText(list.get(position).num);
		return convertView;
	}

	private final class ViewHolder {
		private ImageView mPics;
		private TextView mTitle;
		private TextView mSales;
		private TextView mPrice;
		private TextView mOldPrice;
		private TextView mTuan;
		private TextView mTips;
		private TextView mTxt;
		private TextView mNum;
	}
}
