/*
 * Lists booked classes from OrderClassBean records, showing the teacher, class type with music
 * type, a time slot computed from the lesson start and length, and when the teacher and the
 * student entered. The bean's prepareSts chooses the controls. "B" shows the result button and a
 * prompt to rate the teacher, and "C" shows the result button and a prompt to view the rating. A
 * null, empty, "A" or any other value shows only the status text. The result button opens
 * ViewSprContentActivity with the bean as the "bean" extra, and the rating area passes the
 * position and view to the subclass's evaluationTeacher.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.activity.ViewSprContentActivity;
import com.example.sendcar.model.OrderClassBean;
import com.example.sendcar.view.ShapedImageView;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class KeepTrainAdapter extends BaseAdapter {

    private Context mContext;
    private List<OrderClassBean> mList;

    public KeepTrainAdapter(Context context, List<OrderClassBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the bean itself, while getItemId is just the position.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_keep_train, null);
            holder = new ViewHolder();
            holder.teacher_avatar = (ShapedImageView) convertView.findViewById(R.id.avatar_img);
            holder.teacher_name = (TextView) convertView.findViewById(R.id.teacher_name);
            holder.class_length = (TextView) convertView.findViewById(R.id.class_length);
            holder.class_sts = (TextView) convertView.findViewById(R.id.class_sts);
            holder.class_result_btn = (TextView) convertView.findViewById(R.id.class_result_btn);
            holder.class_time = (TextView) convertView.findViewById(R.id.class_time);
            holder.teacher_into_time = (TextView) convertView.findViewById(R.id.teacher_into_time);
            holder.student_into_time = (TextView) convertView.findViewById(R.id.student_into_time);
            holder.evaluate_teacher_layout = (LinearLayout) convertView.findViewById(R.id.evaluate_teacher_layout);
            holder.teacher_assess = (TextView) convertView.findViewById(R.id.teacher_assess);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Loaded on every bind without a blank check, so whatever getTeacherImg returns goes
        // straight to Glide.
        Glide.with(mContext).load(mList.get(position).getTeacherImg()).into(holder.teacher_avatar);
        holder.teacher_name.setText(mList.get(position).getLastName() + "老师");
        // Joins classesType and the music type name with "· ", e.g. "25" and "X" give "25· X".
        holder.class_length.setText(mList.get(position).getClassesType() + "· " + mList.get(position).getMusicTypeName());
        holder.class_time.setText("预约时间段：" + getClassLength(position));
        holder.teacher_into_time.setText("老师进入课堂时间：" + mList.get(position).getTeacherIntoDate());
        holder.student_into_time.setText("学生进入课堂时间：" + mList.get(position).getStudentIntoDate());

        // The three checks send null, empty and "A" to the same branch as the final else below,
        // which shows only the status text.
        if (mList.get(position).getPrepareSts() != null && !mList.get(position).getPrepareSts().equals("A")
                && !"".equals(mList.get(position).getPrepareSts())) {

            if (mList.get(position).getPrepareSts().equals("B")) {
                holder.class_sts.setVisibility(View.GONE);
                holder.class_result_btn.setVisibility(View.VISIBLE);
                holder.teacher_assess.setText("请对老师评价");
                holder.evaluate_teacher_layout.setVisibility(View.VISIBLE);
            } else if (mList.get(position).getPrepareSts().equals("C")) {
                holder.class_sts.setVisibility(View.GONE);
                holder.class_result_btn.setVisibility(View.VISIBLE);
                holder.teacher_assess.setText("查看对老师评价");
                holder.evaluate_teacher_layout.setVisibility(View.VISIBLE);
            } else {
                // Any other state uses the same layout as "A", and it is set explicitly because a
                // recycled row may have shown B or C controls.
                holder.class_sts.setVisibility(View.VISIBLE);
                holder.class_result_btn.setVisibility(View.GONE);
                holder.evaluate_teacher_layout.setVisibility(View.GONE);
            }

        } else {
            holder.class_sts.setVisibility(View.VISIBLE);
            holder.class_result_btn.setVisibility(View.GONE);
            holder.evaluate_teacher_layout.setVisibility(View.GONE);
        }

        // Both listeners are set again on every bind so the captured position matches this row and
        // not the recycled view's earlier one.
        holder.class_result_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ViewSprContentActivity.class);
                // The cast requires OrderClassBean to implement Serializable; otherwise it throws
                // ClassCastException when tapped.
                intent.putExtra("bean", (Serializable) mList.get(position));
                mContext.startActivity(intent);

            }
        });
        holder.evaluate_teacher_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	evaluationTeacher(position, v);
            }

        });
        return convertView;
    }

    /**
     * Called from the rating area, which is visible only for the "B" and "C" states.
     */
    protected abstract void evaluationTeacher(final int position, View v);

    /**
     * 按课堂开始时间和时长（分钟）计算预约时间段
     */
    private String getClassLength(int position) {
        // Takes characters 10 to 18 of the lesson date, so a date shorter than 19 characters
        // throws StringIndexOutOfBoundsException. An unparseable time returns this empty string.
        String timeStr = "";
        String classTime = "";
        String classType = "";
       
        	//截取时间
            timeStr = mList.get(position).getLessonDate().substring(10, 19);
            DateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            Date d1 = null;
            try {
                // Parses into a time of day, and the format below uses the same formatter and time
                // zone, so adding minutes and formatting again gives a clock time.
                d1 = sdf.parse(timeStr);
                classType = mList.get(position).getClassesType();
                // classesType must be an integer count of minutes. A non-numeric value throws
                // NumberFormatException, which this catch does not handle, so it leaves getView.
                int c = Integer.valueOf(classType);
                // With timeStr "14:30:00" and classType "50", 50 × 60 × 1000 = 3,000,000 ms is
                // added, giving "14:30:00-15:20:00". A slot past midnight wraps, e.g. 23:40:00
                // plus 50 minutes ends at 00:30:00.
                classTime = timeStr + "-" + sdf.format(d1.getTime() + c * 60 * 1000);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        return classTime;
    }

    /**
     * 通过 Holder 来 管理（关联）控件
     */
    static class ViewHolder {
        ShapedImageView teacher_avatar;//老师头像
        TextView teacher_name;//老师名称
        TextView class_length;//课堂时长
        TextView class_time;//预约时间段
        TextView class_sts;//未付款
        /**
         * Tappable rating area, visible only in the "B" and "C" states, whose clicks go to
         * evaluationTeacher.
         */
        LinearLayout evaluate_teacher_layout;
        TextView class_result_btn;//课堂状态
        TextView teacher_assess;//对老师评价
        TextView teacher_into_time;//老师进入课堂时间
        TextView student_into_time;//学生进入课堂时间
    }
}
