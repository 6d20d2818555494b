/*
 * Fills one course_package_detail_item row for each map in the list. Fixed string keys such as
 * musicTypeName, courseName, allCount, alreadyCount and surplusCount are read into seven text
 * views. Views are cached in a ViewHolder kept as the row tag, and every field is rewritten on
 * each bind so a recycled row never keeps old values.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.sendcar.R;

import java.util.List;
import java.util.Map;

public class StudentCourseListAdapter extends BaseAdapter {
	public static final String YEAR_MONTH_DAY_HOUR_MINUTE = "yyyy-MM-dd HH:mm";
	private Context mContext;
	/**
	 * Each map is one course entry keyed by field name. The values are already strings and are
	 * shown as given, with no parsing or arithmetic.
	 */
	private List<Map<String, String>> mList;

	public StudentCourseListAdapter(Context mContext, List<Map<String, String>> mList) {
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

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.course_package_detail_item, null);
			viewHolder = new ViewHolder();
			viewHolder.music_type_name_tv = (TextView) convertView.findViewById(R.id.music_type_name);
			viewHolder.course_name_tv = (TextView) convertView.findViewById(R.id.course_name);
			viewHolder.all_class_count_tv = (TextView) convertView.findViewById(R.id.all_class_count);
			viewHolder.already_count_tv = (TextView) convertView.findViewById(R.id.already_used);
			viewHolder.surplus_count_tv = (TextView) convertView.findViewById(R.id.surplus_count);
			viewHolder.type_tv = (TextView) convertView.findViewById(R.id.type);
			viewHolder.minute_name_tv = (TextView) convertView.findViewById(R.id.minute_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A missing key or a null value shows as empty text, which also clears a recycled row.
		viewHolder.music_type_name_tv.setText(mList.get(position).get("musicTypeName") == null ? "" : mList.get(position).get("musicTypeName"));
		viewHolder.course_name_tv.setText(mList.get(position).get("courseName") == null ? "" : mList.get(position).get("courseName"));
		viewHolder.all_class_count_tv.setText(mList.get(position).get("allCount") == null ? "" : mList.get(position).get("allCount"));
		viewHolder.already_count_tv.setText(mList.get(position).get("alreadyCount") == null ? "" : mList.get(position).get("alreadyCount"));
		viewHolder.surplus_count_tv.setText(mList.get(position).get("surplusCount") == null ? "" : mList.get(position).get("surplusCount"));
		viewHolder.type_tv.setText(mList.get(position).get("type") == null ? "" : mList.get(position).get("type"));
		// The minutes suffix is added only when a value exists. Example: "45" shows as 45 followed
		// by the suffix, while a null value shows nothing rather than the suffix alone.
		viewHolder.minute_name_tv.setText(mList.get(position).get("minute") == null ? "" : mList.get(position).get("minute")+"分钟");
		return convertView;
	}

	/**
	 * Cached text views for one inflated row, stored as the row's tag and fetched again when the
	 * row is recycled.
	 */
	static class ViewHolder {
		TextView music_type_name_tv;
		TextView course_name_tv;
		TextView all_class_count_tv;
		TextView already_count_tv;
		TextView surplus_count_tv;
		TextView type_tv;
		TextView minute_name_tv;
		
	}
}
