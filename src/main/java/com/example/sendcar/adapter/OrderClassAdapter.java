/*
 * Binds a list of booked classes to rows and turns each row's clicks into dialogs, a screen
 * launch, or calls to two abstract hooks that a subclass must supply. getView fills a row from the
 * ClassBean at that position, then sets visibility and colors in two passes: first by class type,
 * then by status. The status pass runs second, so it decides the join button's final state. The
 * join handler checks the booked time through checkUpToClass before it offers intoClassRoom, and
 * the cancel button goes straight to cancleClass.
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

/**
 * The adapter keeps the list it was given rather than a copy, so changes the caller makes to that
 * list appear after notifyDataSetChanged.
 */
public abstract class OrderClassAdapter extends BaseAdapter {

	private Context mContext;
	private List<ClassBean> mList;

	public OrderClassAdapter(Context context, List<ClassBean> list) {
		this.mContext =context;
		this.mList = list;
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
		// The row index doubles as the id, so an id follows the position and not the class once
		// the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call, so no state from a
		// recycled row carries over, and any view this method does not touch keeps its layout
		// default.
		convertView= LayoutInflater.from(mContext).inflate(R.layout.order_class_item, null);
		LinearLayout layout= (LinearLayout) convertView.findViewById(R.id.layout);
		ImageView avatar= (ImageView) convertView.findViewById(R.id.avatar);
		TextView class_type= (TextView) convertView.findViewById(R.id.class_type);
		TextView teacher_tv= (TextView) convertView.findViewById(R.id.teacher_tv);
		TextView class_duration_tv= (TextView) convertView.findViewById(R.id.class_duration_tv);
		LinearLayout add_course_layout= (LinearLayout) convertView.findViewById(R.id.add_course_layout);
		TextView add_course_tv= (TextView) convertView.findViewById(R.id.add_course_tv);
		ImageView add_course_image= (ImageView) convertView.findViewById(R.id.add_course_image);
		TextView tip_tv= (TextView) convertView.findViewById(R.id.tip_tv);
		TextView class_time= (TextView) convertView.findViewById(R.id.class_time);
		TextView cancelBtn= (TextView) convertView.findViewById(R.id.cancel_class);
		TextView joinBtn= (TextView) convertView.findViewById(R.id.join_class);

		//线下布局
		LinearLayout school_area= (LinearLayout) convertView.findViewById(R.id.school_area);
		LinearLayout class_room= (LinearLayout) convertView.findViewById(R.id.class_room);
		TextView school_area_name= (TextView) convertView.findViewById(R.id.school);
		TextView class_room_name= (TextView) convertView.findViewById(R.id.classroom);

		TextView type_name= (TextView) convertView.findViewById(R.id.type_name);
		//1:线上1对1，2：线上多人，3：线下课
		String type=mList.get(position).getType();
		String classType="线下课";
		if("1".equals(type)){
			classType="线上一对一";
			school_area.setVisibility(View.GONE);
			class_room.setVisibility(View.GONE);
			joinBtn.setVisibility(View.VISIBLE);
			add_course_layout.setVisibility(View.VISIBLE);
		}else if("2".equals(type)){
			classType="线上多人";
			school_area.setVisibility(View.GONE);
			class_room.setVisibility(View.GONE);
			joinBtn.setVisibility(View.VISIBLE);
			add_course_layout.setVisibility(View.VISIBLE);
		}else{//除线上以外，其他都按线下的方式来显示
			String schoolAreaName = mList.get(position).getShopName();
			String roomName = mList.get(position).getClassRoomName();
			school_area.setVisibility(View.VISIBLE);
			class_room.setVisibility(View.VISIBLE);
			school_area_name.setText(schoolAreaName);
			class_room_name.setText(roomName);
			joinBtn.setVisibility(View.GONE);
			add_course_layout.setVisibility(View.GONE);
		}

		//设置添加课程按钮的可见性
		if(mList.get(position).getSts().equals("A") || mList.get(position).getSts().equals("B") || mList.get(position).getSts().equals("C")){
			add_course_tv.setVisibility(View.VISIBLE);
		}

		class_type.setText("课程类型："+mList.get(position).getMusicTypeName());
		class_duration_tv.setText("时长："+mList.get(position).getMinute()+"分钟");
		type_name.setText(" | 类型："+classType);
		class_time.setText(mList.get(position).getBookDate());


		// Status A overrides the type branch: it gets the plain background, the default avatar,
		// dark text, the tip and the cancel button, and join is hidden for every type.
		if(mList.get(position).getSts().equals("A")){
			layout.setBackgroundResource(R.drawable.home_class_item_un_bg);
			avatar.setImageResource(R.drawable.teacher_avatar);
			class_type.setTextColor(Color.parseColor("#333333"));
			teacher_tv.setVisibility(View.GONE);
			teacher_tv.setTextColor(Color.parseColor("#333333"));
			class_duration_tv.setTextColor(Color.parseColor("#333333"));
			type_name.setTextColor(Color.parseColor("#333333"));
			add_course_tv.setTextColor(Color.parseColor("#333333"));
			add_course_image.setImageResource(R.drawable.music_next);
			tip_tv.setVisibility(View.VISIBLE);
			tip_tv.setText("正在为您安排老师。。。");
			tip_tv.setTextColor(Color.parseColor("#333333"));
			cancelBtn.setVisibility(View.VISIBLE);
			joinBtn.setVisibility(View.GONE);
		}else{
			layout.setBackgroundResource(R.drawable.home_class_item_bg);
			// Any status other than A loads the teacher's photo and name and switches the text to
			// white.
			Glide.with(mContext).load(mList.get(position).getTeacherPhoto()).into(avatar);
			class_type.setTextColor(Color.parseColor("#FFFFFF"));
			teacher_tv.setVisibility(View.VISIBLE);
			teacher_tv.setText(mList.get(position).getTeacherName()+"老师 | ");
			teacher_tv.setTextColor(Color.parseColor("#FFFFFF"));
			class_duration_tv.setTextColor(Color.parseColor("#FFFFFF"));
			type_name.setTextColor(Color.parseColor("#FFFFFF"));
			add_course_tv.setTextColor(Color.parseColor("#FFFFFF"));
			add_course_image.setImageResource(R.drawable.music_next_white);
			tip_tv.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
			// Join is shown again for every type except "3", even for types the first branch
			// treated as offline; for example, type "4" with status B had join hidden above and
			// has it shown here.
			if(!"3".equals(type)) {
				joinBtn.setVisibility(View.VISIBLE);
			}
		}
				
		// The listeners capture position and read mList only when clicked, so they act on whatever
		// item is at that index at click time.
		add_course_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mContext != null){
					Intent addInt=new Intent(mContext, EditCourseActivity.class);
					// EditCourseActivity receives the class id under the "classId" extra.
					addInt.putExtra("classId",mList.get(position).getId());
					mContext.startActivity(addInt);
				}
			}
		});
		
		joinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status A never reaches the time check; the user sees only a notice to wait for a
				// teacher.
				if(mList.get(position).getSts().equals("A")){
					AlertDialog.Builder builder =new AlertDialog.Builder(mContext);
					builder.setTitle("提示");
					builder.setMessage("正在给您分配老师，请耐心等待！");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					
					AlertDialog dialog = builder.create();
					dialog.show();
					//设置按钮颜色
					Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
					// getButton returns the button only after show() has built the dialog, so the
					// coloring has to come after show().
					buttonPositive.setTextColor(Color.BLUE); 
				}else{
					// 判断是否上课前15分钟
					if(checkUpToClass(mList.get(position))) { // 满足条件
						// Reached when checkUpToClass returns true; the user must confirm before
						// intoClassRoom runs.
						AlertDialog.Builder builder =new AlertDialog.Builder(mContext);
						builder.setTitle("提示");
						builder.setMessage("确认进入课堂！");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Receives the row position captured when the row was bound, and
								// runs before the dialog is dismissed.
								intoClassRoom(position);
								dialog.dismiss();
							}
						});

						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						AlertDialog dialog = builder.create();
						dialog.show();
						//设置按钮颜色
						Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
						Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
						btnPositive.setTextColor(Color.BLUE);
						btnNegative.setTextColor(Color.BLUE);
					} else {
						// Also shown when bookDate fails to parse, because checkUpToClass then
						// returns false.
						AlertDialog.Builder builder =new AlertDialog.Builder(mContext);
						builder.setTitle("提示");
						builder.setMessage("上课前15分钟才允许进入教室，请在规定时间内进入教室");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						AlertDialog dialog = builder.create();
						dialog.show();
						//设置按钮颜色
						Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
						buttonPositive.setTextColor(Color.BLUE);
					}
				}
			}
		});
		
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling is handed to the subclass with no confirmation dialog here.
				cancleClass(position);
			}
		});
		return convertView;
	}

	/**
	 * Minute-precision pattern that bookDate must match; SimpleDateFormat built from it parses in
	 * the device's default locale and time zone.
	 */
	public static final String YEAR_MONTH_DAY_HOUR_MINUTE = "yyyy-MM-dd HH:mm";
	/**
	 * 判断相隔时间
	 */
	private boolean checkUpToClass(ClassBean bean) {
		// Starts false, so a ParseException leaves the result false and only prints the stack
		// trace.
		boolean isLimited = false;
		String startTime = bean.getBookDate();
		DateFormat format = new SimpleDateFormat(YEAR_MONTH_DAY_HOUR_MINUTE);
		Date begin;
		try {

			begin = format.parse(startTime);
			Date nowDate = new Date();
			// Milliseconds from now until the booked start; the value is negative once the start
			// has passed.
			long between = (begin.getTime() - nowDate.getTime());

			// Anything under 900000 ms (15 minutes) gives true, classes already started included:
			// 10 minutes ahead is 600000, true; 30 minutes ahead is 1800000, false; 20 minutes
			// late is -1200000, true.
			if(between < 15 * 60 * 1000) {
				isLimited = true;
			}else {
				isLimited = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isLimited;
	}

	/**
	 * Called with the row position when the cancel button is clicked; the subclass performs the
	 * cancellation.
	 */
	protected abstract void cancleClass(int position);

	/**
	 * Called with the row position after the user confirms in the join dialog.
	 */
	protected abstract void intoClassRoom(int position);


	static class ViewHolder{
		LinearLayout layout;
		ImageView avatar;
		TextView class_type;
		TextView teacher_tv;
		TextView class_duration_tv;
		LinearLayout add_course_layout;
		TextView add_course_tv;
		ImageView add_course_image;
		TextView tip_tv;
		TextView class_time;
		TextView cancleBtn;
		TextView joinBtn;
		//线下布局
		LinearLayout school_area;
		LinearLayout class_room;
		TextView school_area_name;
		TextView class_room_name;
		TextView type_name;
	}
	
}
