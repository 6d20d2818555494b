/*
 * Lists offline course bookings, one ClassBean per row, in cells inflated from
 * off_line_course_item and reused through a ViewHolder tag. Each bind fills in course type,
 * duration in minutes, booking date, teacher name and the shop and classroom text, and loads the
 * teacher photo with Glide. Every row gets the same background and white text. A subclass must
 * supply intoClassRoom and cancleClass, both keyed by row index. checkUpToClass decides from a
 * lesson date string whether the start is less than fifteen minutes away.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.model.ClassBean;
import com.example.sendcar.model.OrderClassBean;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class OffLineCourseListAdapter extends BaseAdapter {

	/**
	 * The pattern checkUpToClass uses to parse lesson dates: four-digit year, month, day, then a
	 * 24-hour hour and minute. Strings in any other layout fail to parse.
	 */
	public static final String YEAR_MONTH_DAY_HOUR_MINUTE = "yyyy-MM-dd HH:mm";
	private Context mContext;
	private List<ClassBean> mList;

	public OffLineCourseListAdapter(Context context, List<ClassBean> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return this.mList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.off_line_course_item, null);
			holder = new ViewHolder();
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.class_type = (TextView) convertView.findViewById(R.id.class_type);
			holder.teacher_tv = (TextView) convertView.findViewById(R.id.teacher_tv);
			holder.class_duration_tv = (TextView) convertView.findViewById(R.id.class_duration_tv);
			holder.class_time = (TextView) convertView.findViewById(R.id.class_time);
			holder.school = (TextView) convertView.findViewById(R.id.school);
			holder.class_room = (TextView) convertView.findViewById(R.id.classroom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The label prefix and the minute suffix are fixed in code; only the values come from the
		// bean.
		holder.class_type.setText("课程类型："+mList.get(position).getMusicTypeName());
		holder.class_duration_tv.setText("时长："+mList.get(position).getMinute()+"分钟");
		holder.class_time.setText(mList.get(position).getBookDate());
		// Background and text colours are set on every bind, so a recycled cell never keeps
		// styling from an earlier row.
		holder.layout.setBackgroundResource(R.drawable.home_class_item_bg);
		Glide.with(mContext)
			 .load(mList.get(position).getTeacherPhoto())
			 .into(holder.avatar);
		holder.class_type.setTextColor(Color.parseColor("#FFFFFF"));
	
		holder.teacher_tv.setVisibility(View.VISIBLE);
		holder.teacher_tv.setText(mList.get(position).getTeacherName()+"老师"+" | ");
		holder.teacher_tv.setTextColor(Color.parseColor("#FFFFFF"));
		holder.class_duration_tv.setTextColor(Color.parseColor("#FFFFFF"));
		holder.class_time.setText(mList.get(position).getBookDate());
		// Shop name and classroom name are joined with a hyphen into the single school field.
		holder.school.setText(mList.get(position).getShopName()+"-"+mList.get(position).getClassRoomName());
		return convertView;
	}


	static class ViewHolder {
		ImageView avatar;
		TextView class_type;
		TextView teacher_tv;
		TextView class_duration_tv;
		TextView class_time;
		LinearLayout layout;
		TextView school;
		TextView class_room;
	}

	/**
	 * Returns true when the lesson starts less than 15 minutes from now, and also once it has
	 * begun, because dis is then negative. For a lesson at 10:00 checked at 9:50, dis is 600000
	 * ms, below 900000, so the result is true; checked at 9:30, dis is 1800000 ms and the result
	 * is false.
	 */
	private boolean checkUpToClass(OrderClassBean bean) {
		String class_date = bean.getLessonDate();
		DateFormat dateFormat = new SimpleDateFormat(YEAR_MONTH_DAY_HOUR_MINUTE);
		try {
			Date classDate = dateFormat.parse(class_date);
			Date currentDate = new Date();
			long dis = classDate.getTime()-currentDate.getTime();
			// 15 minutes × 60 s × 1000 ms = 900000 ms. The product fits in an int before it is
			// widened to long.
			long min = 15*60*1000;
			if(dis<min) {
				return true;
			}else {
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Hooks the subclass supplies, each given a row index into mList.
	 */
	protected abstract void intoClassRoom(int position);

	protected abstract void cancleClass(int position);

}
