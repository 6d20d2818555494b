/*
 * Lists online one-to-one class bookings, one ClassBean per row, in cells reused through a
 * ViewHolder tag. Each cell is styled by its sts status. Status A means no teacher is assigned
 * yet: the row gets the un_bg background, a placeholder avatar and a cancel button. Any other
 * status shows the teacher photo and name in white with a join button. Join runs a guarded flow:
 * status A gets only a waiting notice; otherwise checkUpToClass compares bookDate with the clock
 * and either asks to confirm entry, which calls intoClassRoom, or explains the 15-minute rule.
 * Cancel goes straight to cancleClass, and the add-course text opens EditCourseActivity with the
 * class id.
 */
package com.example.sendcar.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.activity.EditCourseActivity;
import com.example.sendcar.model.ClassBean;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class OnLineOneToOneClassAdapter extends BaseAdapter {

	/**
	 * The pattern bookDate must follow for checkUpToClass to parse it; any other layout is treated
	 * as not yet open.
	 */
	public static final String YEAR_MONTH_DAY_HOUR_MINUTE = "yyyy-MM-dd HH:mm";
	private Context mContext;
	/**
	 * Kept by reference; every click handler reads its row from this list again when it fires.
	 */
	private List<ClassBean> mList;

	public OnLineOneToOneClassAdapter(Context context, List<ClassBean> list) {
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
		// Child views are looked up once per inflated cell and then come back from the tag when
		// the cell is recycled.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.on_line_one_to_one_class_item, null);
			holder = new ViewHolder();
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.class_type = (TextView) convertView.findViewById(R.id.class_type);
			holder.teacher_tv = (TextView) convertView.findViewById(R.id.teacher_tv);
			holder.class_duration_tv = (TextView) convertView.findViewById(R.id.class_duration_tv);
			holder.add_course_layout = (LinearLayout) convertView.findViewById(R.id.add_course_layout);
			holder.add_course_tv = (TextView) convertView.findViewById(R.id.add_course_tv);
			holder.add_course_image = (ImageView) convertView.findViewById(R.id.add_course_image);
			holder.tip_tv = (TextView) convertView.findViewById(R.id.tip_tv);
			holder.class_time = (TextView) convertView.findViewById(R.id.class_time);
			holder.type_name = (TextView) convertView.findViewById(R.id.type_name);
			holder.cancleBtn = (TextView) convertView.findViewById(R.id.cancel_class);
			holder.joinBtn = (TextView) convertView.findViewById(R.id.join_class);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// equals is called on getSts(), so each bean needs a non-null status. Statuses A, B and C
		// make the add-course text visible.
		if(mList.get(position).getSts().equals("A")||mList.get(position).getSts().equals("B")||mList.get(position).getSts().equals("C")) {
			holder.add_course_tv.setVisibility(View.VISIBLE);
		}
		holder.class_type.setText("课程类型："+mList.get(position).getMusicTypeName());
		holder.class_duration_tv.setText("时长："+mList.get(position).getMinute()+"分钟");
		holder.class_time.setText(mList.get(position).getBookDate());

		// Both branches set the same set of style properties, so a recycled cell that last showed
		// the other status is fully repainted.
		if (mList.get(position).getSts().equals("A")) {
			holder.layout
					.setBackgroundResource(R.drawable.home_class_item_un_bg);
			Glide.with(mContext)
				 .load(R.drawable.teacher_avatar)
				 .into(holder.avatar);
			holder.class_type.setTextColor(Color.parseColor("#333333"));
			holder.teacher_tv.setVisibility(View.GONE);
			holder.teacher_tv.setTextColor(Color.parseColor("#333333"));
			holder.class_duration_tv.setTextColor(Color.parseColor("#333333"));
			holder.add_course_tv.setTextColor(Color.parseColor("#333333"));
			holder.type_name.setTextColor(Color.parseColor("#333333"));
			holder.add_course_image.setImageResource(R.drawable.music_next);
			holder.tip_tv.setText("正在安排老师...");
			holder.tip_tv.setTextColor(Color.parseColor("#333333"));
			// This branch uses size 18 and the other uses 14. setTextSize with a bare float takes
			// scaled pixels.
			holder.tip_tv.setTextSize(18);
			// Cancel is offered only while a teacher is still being assigned; join only once one
			// is assigned.
			holder.cancleBtn.setVisibility(View.VISIBLE);
			holder.joinBtn.setVisibility(View.GONE);
		} else {
			holder.layout.setBackgroundResource(R.drawable.home_class_item_bg);
			Glide.with(mContext)
				 .load(mList.get(position).getTeacherPhoto())
				 .into(holder.avatar);
			holder.class_type.setTextColor(Color.parseColor("#FFFFFF"));
			holder.teacher_tv.setVisibility(View.VISIBLE);
			holder.teacher_tv.setText(mList.get(position).getTeacherName()+"老师"+" | ");
			holder.teacher_tv.setTextColor(Color.parseColor("#FFFFFF"));
			holder.class_duration_tv.setTextColor(Color.parseColor("#FFFFFF"));
			holder.add_course_tv.setTextColor(Color.parseColor("#FFFFFF"));
			holder.type_name.setTextColor(Color.parseColor("#FFFFFF"));
			holder.add_course_image
					.setImageResource(R.drawable.music_next_white);
			holder.tip_tv.setText("已分配老师");
			holder.tip_tv.setTextColor(Color.parseColor("#FFFFFF"));
			holder.tip_tv.setTextSize(14);
			holder.cancleBtn.setVisibility(View.GONE);
			holder.joinBtn.setVisibility(View.VISIBLE);
		}
		// Listeners are bound again on every bind so they act on the row the cell shows now.
		holder.add_course_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mContext != null) {
					Intent intent = new Intent(mContext, EditCourseActivity.class);
					intent.putExtra("classId", mList.get(position).getId());
					mContext.startActivity(intent);
				}
			}
		});

		holder.joinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status is read again at click time, and a status A row only gets an
				// informational dialog with a single dismiss button.
				if (mList.get(position).getSts().equals("A")) {
					AlertDialog.Builder tipPop = new AlertDialog.Builder(
							mContext);
					tipPop.setTitle("提示");
					tipPop.setMessage("正在给您分配老师，请耐心等待！");
					tipPop.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alertDialog = tipPop.create();
					alertDialog.show();
					// getButton only returns a button after show() has built the dialog's views,
					// which is why the colour is set after showing.
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
							.setTextColor(Color.BLUE);
				} else {
					// Entry is allowed when the class starts in under 15 minutes or has already
					// begun.
					boolean canIntoClassRoom = checkUpToClass(mList
							.get(position));
					if (canIntoClassRoom) {
						AlertDialog.Builder tipPop = new AlertDialog.Builder(
								mContext);
						tipPop.setTitle("提示");
						tipPop.setMessage("确认进入课堂！");
						tipPop.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The subclass hook runs inside the confirm callback,
										// before the dialog is dismissed.
										intoClassRoom(position);
										dialog.dismiss();
									}
								});
						tipPop.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						AlertDialog alertDialog = tipPop.create();
						alertDialog.show();
						Button positive = alertDialog
								.getButton(DialogInterface.BUTTON_POSITIVE);
						Button negative = alertDialog
								.getButton(DialogInterface.BUTTON_NEGATIVE);
						positive.setTextColor(Color.BLUE);
						negative.setTextColor(Color.BLUE);
					} else {
						AlertDialog.Builder tipPop = new AlertDialog.Builder(
								mContext);
						tipPop.setTitle("提示");
						// Shown when the class is more than 15 minutes away or bookDate could not
						// be parsed.
						tipPop.setMessage("上课前15分钟才允许进入教室，请在规定时间内进入教室");
						tipPop.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
						AlertDialog alertDialog = tipPop.create();
						alertDialog.show();
						alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
								.setTextColor(Color.BLUE);

					}
				}
			}
		});
		holder.cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No confirmation is shown here; the subclass decides how cancelling works.
				cancleClass(position);
			}
		});
		return convertView;
	}


	static class ViewHolder {
		ImageView avatar;
		TextView class_type;
		TextView teacher_tv;
		TextView class_duration_tv;
		LinearLayout add_course_layout;
		TextView tip_tv;
		LinearLayout layout;
		ImageView add_course_image;
		TextView add_course_tv;
		TextView class_time;
		TextView type_name;
		TextView joinBtn;
		TextView cancleBtn;
	}

	/**
	 * Subtracts now from the parsed bookDate and returns true when the gap is under 900000 ms, so
	 * negative gaps for classes already under way also pass. A class at 20:00 checked at 19:50
	 * gives 600000 ms, which is true; checked at 19:40 it gives 1200000 ms, which is false.
	 */
	private boolean checkUpToClass(ClassBean bean) {
		String class_date = bean.getBookDate();
		DateFormat dateFormat = new SimpleDateFormat(YEAR_MONTH_DAY_HOUR_MINUTE);
		try {
			Date classDate = dateFormat.parse(class_date);
			Date currentDate = new Date();
			long dis = classDate.getTime()-currentDate.getTime();
			// 15 × 60 × 1000 = 900000 ms, the entry window before the start time.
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
	 * Hooks the subclass supplies; position indexes mList.
	 */
	protected abstract void intoClassRoom(int position);

	protected abstract void cancleClass(int position);

}
