/*
 * Shows purchase orders, each a fastjson JSONObject, in a ListView-style adapter with recycled
 * ViewHolder rows. Each row shows a cover image, the product name, a formatted pay time when one
 * exists, the price, and a badge chosen by the order type. Fields are read by key on every bind,
 * and each optional view has its visibility set in both branches so that recycled rows do not keep
 * stale state.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.utils.DateUtil;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.view.ShapedImageView;

import java.util.List;

public class RLOrderListAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Orders are read in place. getCount and getView use this list directly on each call.
	 */
	private List<JSONObject> mList;
	
	public RLOrderListAdapter(Context mContext, List<JSONObject> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_rl_order_list_item, null);

			holder.item_img = (ShapedImageView) convertView.findViewById(R.id.item_img);
			holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
			holder.item_buy_time = (TextView) convertView.findViewById(R.id.item_buy_time);
			holder.item_price = (TextView) convertView.findViewById(R.id.item_price);
			holder.buy_type = (ImageView) convertView.findViewById(R.id.buy_type);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject order = mList.get(position);
		String coverImg = order.getString("coverImg");
		if (!StringUtil.isBlank(coverImg)) {
			Glide.with(mContext).load(coverImg).into(holder.item_img);
		} else {
			// A null model cancels any pending load for the recycled row and clears the image.
			Glide.with(mContext).load((String) null).into(holder.item_img);
		}
		holder.item_title.setText(order.getString("prodName"));
		// A blank payDate hides the time line. Otherwise DateUtil formats the raw value with the
		// given pattern, for example into "2xxx年MM月dd日 HH:mm:ss" form.
		if (!StringUtil.isBlank(order.getString("payDate"))) {
			holder.item_buy_time.setVisibility(View.VISIBLE);
			holder.item_buy_time.setText("购买时间：" + DateUtil.getFormatTime(order.getString("payDate"), "yyyy年MM月dd日 HH:mm:ss"));
		} else {
			holder.item_buy_time.setVisibility(View.GONE);
		}
		// The price is appended as the raw string read from the order, with no formatting.
		holder.item_price.setText("课程总价 ¥" + order.getString("price"));
		// "L" shows the lesson badge and "C" shows the chapter badge. Any other type, or none,
		// hides the badge image.
		if ("L".equals(order.getString("type"))) {
			holder.buy_type.setVisibility(View.VISIBLE);
			holder.buy_type.setImageResource(R.drawable.buy_lesson_image);
		} else if ("C".equals(order.getString("type"))) {
			holder.buy_type.setVisibility(View.VISIBLE);
			holder.buy_type.setImageResource(R.drawable.buy_chapter_image);
		} else {
			holder.buy_type.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		ShapedImageView item_img;
		ImageView buy_type;
		TextView item_title;
        TextView item_buy_time;
        TextView item_price;
	}

}
