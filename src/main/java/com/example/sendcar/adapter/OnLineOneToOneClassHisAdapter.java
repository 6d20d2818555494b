/*
 * Lists finished online one-to-one classes, one ClassBean per row. Every row is drawn in the same
 * ended-class style: teacher photo and name, course type, duration and booking date. What a row
 * offers depends on prepareSts. Null hides both class_sts and the join text; A shows class_sts; B
 * shows the join text; any other value shows the join text and switches the evaluation label to
 * viewing your own evaluation. The join text opens ViewSprContentActivity with the whole bean as a
 * Serializable extra. The add-course layout passes the row and the tapped view to the
 * evaluationTeacher hook a subclass supplies.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.example.sendcar.activity.ViewSprContentActivity;
import com.example.sendcar.model.ClassBean;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class OnLineOneToOneClassHisAdapter extends BaseAdapter {

	/**
	 * The pattern checkUpToClass parses bookDate with.
	 */
	public static final String YEAR_MONTH_DAY_HOUR_MINUTE = "yyyy-MM-dd HH:mm";
	private Context mContext;
	private List<ClassBean> mList;

	public OnLineOneToOneClassHisAdapter(Context context, List<ClassBean> list) {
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
		// A fresh cell looks up its child views once; recycled cells reuse them from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.on_line_one_to_one_class_his_item, null);
			holder = new ViewHolder();
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.class_type = (TextView) convertView.findViewById(R.id.class_type);
			holder.teacher_tv = (TextView) convertView.findViewById(R.id.teacher_tv);
			holder.class_duration_tv = (TextView) convertView.findViewById(R.id.class_duration_tv);
			holder.tip_tv = (TextView) convertView.findViewById(R.id.tip_tv);
			holder.class_time = (TextView) convertView.findViewById(R.id.class_time);
			holder.type_name = (TextView) convertView.findViewById(R.id.type_name);
			holder.joinBtn = (TextView) convertView.findViewById(R.id.join_class);
			holder.class_sts = (TextView) convertView.findViewById(R.id.class_sts);
			holder.add_course_layout = (LinearLayout) convertView.findViewById(R.id.add_course_layout);
			holder.add_course_tv = (TextView) convertView.findViewById(R.id.add_course_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.class_type.setText("课程类型："+mList.get(position).getMusicTypeName());
		holder.class_duration_tv.setText("时长："+mList.get(position).getMinute()+"分钟");
		holder.class_time.setText(mList.get(position).getBookDate());
		// The same background, white text and tip are applied on every bind, so recycled cells
		// need no per-status reset for these.
		holder.layout.setBackgroundResource(R.drawable.home_class_item_bg);
		Glide.with(mContext)
			 .load(mList.get(position).getTeacherPhoto())
			 .into(holder.avatar);
		holder.class_type.setTextColor(Color.parseColor("#FFFFFF"));
		holder.teacher_tv.setVisibility(View.VISIBLE);
		holder.teacher_tv.setText(mList.get(position).getTeacherName()+"老师"+" | ");
		holder.teacher_tv.setTextColor(Color.parseColor("#FFFFFF"));
		holder.class_duration_tv.setTextColor(Color.parseColor("#FFFFFF"));
		holder.type_name.setTextColor(Color.parseColor("#FFFFFF"));
		holder.tip_tv.setText("课程已结束");
		holder.tip_tv.setTextColor(Color.parseColor("#FFFFFF"));
		holder.tip_tv.setTextSize(14);
		// Null is checked first because equals is then called on the value. Every branch sets
		// class_sts, joinBtn and the label together, so a recycled cell never keeps a previous
		// row's state.
		if(mList.get(position).getPrepareSts()!=null) {
			if(mList.get(position).getPrepareSts().equals("A")) {
				holder.class_sts.setVisibility(View.VISIBLE);
				holder.joinBtn.setVisibility(View.GONE);
				holder.add_course_tv.setText("评价老师");
			}else {
				if(mList.get(position).getPrepareSts().equals("B")) {
					holder.class_sts.setVisibility(View.GONE);
					holder.joinBtn.setVisibility(View.VISIBLE);
					holder.add_course_tv.setText("评价老师");
				}else {
					holder.class_sts.setVisibility(View.GONE);
					holder.joinBtn.setVisibility(View.VISIBLE);
					// Any prepareSts other than A or B ends up here, and the label changes to
					// viewing your own evaluation of the teacher.
					holder.add_course_tv.setText("查看我对老师的评价");
				}
			}
		}else {
			holder.class_sts.setVisibility(View.GONE);
			holder.joinBtn.setVisibility(View.GONE);
			holder.add_course_tv.setText("评价老师");
		}
		holder.joinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext,ViewSprContentActivity.class);
				// The whole bean goes under the key "bean". The cast throws ClassCastException at
				// click time unless ClassBean implements Serializable.
				intent.putExtra("bean", (Serializable)mList.get(position));
				mContext.startActivity(intent);
			}
		});
		// The listener sits on the whole layout rather than just add_course_tv, so the full area
		// around the label is clickable.
		holder.add_course_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					evaluationTeacher(position,v);
			}
		});
		return convertView;
	}


	static class ViewHolder {
		ImageView avatar;
		TextView class_type;
		TextView teacher_tv;
		TextView class_duration_tv;
		TextView tip_tv;
		LinearLayout layout;
		LinearLayout add_course_layout;
		TextView add_course_tv;
		TextView class_time;
		TextView type_name;
		TextView joinBtn;
		TextView class_sts;
	}

	/**
	 * Returns true when bookDate is less than 900000 ms (15 minutes) ahead of now or already past,
	 * and false when it is further ahead or cannot be parsed.
	 */
	private boolean checkUpToClass(ClassBean bean) {
		String class_date = bean.getBookDate();
		DateFormat dateFormat = new SimpleDateFormat(YEAR_MONTH_DAY_HOUR_MINUTE);
		try {
			Date classDate = dateFormat.parse(class_date);
			Date currentDate = new Date();
			long dis = classDate.getTime()-currentDate.getTime();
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
	 * The subclass gets both the row index and the view that was tapped.
	 */
	protected abstract void evaluationTeacher(int position,View v);

}
