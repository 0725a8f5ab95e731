/*
 * Binds a list of EleInfos records to rows of the adapter_ele layout and reuses inflated rows
 * through a ViewHolder kept in each row's tag. Money fields arrive as numeric strings in
 * hundredths and are shown as whole units by integer division. Three flags show their badge only
 * when equal to "1". Every bind sets all text and visibility, so a recycled row never keeps the
 * previous record's state.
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
import com.belvatix.baocms.model.EleInfos;
import com.belvatix.baocms.utils.Utils;

import java.util.List;

public class EleAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    List<EleInfos> list;

    public EleAdapter(Context context, List<EleInfos> list) {
        super();
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of failing.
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
        // Inflation and the view lookups happen only for a new row; a recycled row gets its holder
        // back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_ele, null);
            holder.mPics = (ImageView) convertView.findViewById(R.id.ele_pic);
            holder.mTitle = (TextView) convertView.findViewById(R.id.ele_title);
            holder.mCost = (TextView) convertView.findViewById(R.id.ele_cost);
            holder.mSubPrice = (TextView) convertView.findViewById(R.id.ele_sub_price);
            holder.mNew = (TextView) convertView.findViewById(R.id.ele_new);
            holder.mPay = (TextView) convertView.findViewById(R.id.ele_pay);
            holder.mFan = (TextView) convertView.findViewById(R.id.ele_fan);
            holder.mPrice = (TextView) convertView.findViewById(R.id.ele_price);
            holder.mEle = (TextView) convertView.findViewById(R.id.ele_fee);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Utils.displayImage("http://www.mall.example/attachs/" + list.get(position).photo, holder.mPics);
        holder.mTitle.setText(list.get(position).shop_name);
        // Integer division truncates, so "2550" shows as 25. A non-numeric string makes parseInt
        // throw NumberFormatException, and the same holds for the money fields below.
        int cost = Integer.parseInt(list.get(position).full_money) / 100;
        holder.mCost.setText("本店消费" + cost + "元立减");
        holder.mSubPrice.setText((Integer.parseInt(list.get(position).new_money) / 100) + "");
        holder.mPrice.setText((Integer.parseInt(list.get(position).since_money) / 100) + "");

        // Both branches are needed because a recycled row may still carry the other visibility
        // from an earlier record.
        if (list.get(position).is_new.equals("1")) {
            holder.mNew.setVisibility(View.VISIBLE);
        } else {
            holder.mNew.setVisibility(View.GONE);
        }
        // A logistics value of zero shows the free-delivery text; any other value shows the fee in
        // whole units, so "800" shows as 8.
        if (Integer.parseInt(list.get(position).logistics) == 0) {
            holder.mEle.setText("免配送费");
        } else {
            holder.mEle.setText("配送费：¥" + Integer.parseInt(list.get(position).logistics) / 100);
        }
        if (list.get(position).is_pay.equals("1")) {
            holder.mPay.setVisibility(View.VISIBLE);
        } else {
            holder.mPay.setVisibility(View.GONE);
        }
        if (list.get(position).is_fan.equals("1")) {
            holder.mFan.setVisibility(View.VISIBLE);
        } else {
            holder.mFan.setVisibility(View.GONE);

        }
        return convertView;
    }

    /**
     * Caches the row's child views so that findViewById runs only once per inflated row.
     */
    private final class ViewHolder {
        private ImageView mPics;
        private TextView mTitle;
        private TextView mCost;
        private TextView mSubPrice;
        private TextView mPrice;
        private TextView mPay;
        private TextView mFan;
        private TextView mEle;
        private TextView mNew;
    }
}
