/*
 * Renders teacher rows from TeacherBean objects, each with an avatar, name, teaching years,
 * finished-class count and average, plus a button to book the teacher. Blank fields are written as
 * empty text, and a blank avatar URL restores the default avatar, so a recycled row does not keep
 * the previous teacher's text. A tap on the book button opens a confirm dialog whose positive
 * button calls intoVedio with the row's position; a subclass implements intoVedio.
 */
package com.example.sendcar.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.model.TeacherBean;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.view.ShapedImageView;

import java.util.List;

public abstract class MyTeacherListViewAdapter extends BaseAdapter {
    private Context context = null;

    /**
     * Public so that code outside the adapter can read teachers by position, since getItem returns
     * only the index.
     */
    public  List<TeacherBean> list = null;
    public MyTeacherListViewAdapter(Context context, List<TeacherBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns the position itself, boxed as an Integer, rather than the TeacherBean.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The lookups and the first default avatar happen once per inflated row; the holder tag
        // carries them to later binds.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.teacher_listview_item_layout,null);
            holder = new ViewHolder();
            holder.tea_head_img = (ShapedImageView)convertView.findViewById(R.id.tea_head_img);
            // The default avatar is set on inflation and again when a bound teacher has no URL.
            holder.tea_head_img.setImageDrawable(context.getResources().getDrawable(R.drawable.teacher_avatar));
            holder.teacher_name = (TextView)convertView.findViewById(R.id.teacher_name);
            holder.teacher_seniority = (TextView)convertView.findViewById(R.id.teacher_seniority);
            holder.teacher_class_over = (TextView)convertView.findViewById(R.id.teacher_class_over);
            holder.teacher_class_avg = (TextView)convertView.findViewById(R.id.teacher_class_avg);
            holder.teacher_order_btn = (TextView) convertView.findViewById(R.id.teacher_order_btn);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Skips binding when the list is empty; when entries are present, position is assumed to
        // be in range.
        if (list.size()>0) {
            if (!StringUtil.isBlank(list.get(position).getTeacherUrl())) {
                Glide.with(context).load(list.get(position).getTeacherUrl()).into(holder.tea_head_img);
            }else {
                // Cancels any load still running for the previous teacher on this recycled view,
                // so that load cannot overwrite the default avatar set next.
                Glide.clear(holder.tea_head_img);
                holder.tea_head_img.setImageDrawable(context.getResources().getDrawable(R.drawable.teacher_avatar));
            }
            if (!StringUtil.isBlank(list.get(position).getTeacherName())) {
                // Suffixes are added only to non-blank values: name X becomes X老师 and seniority 5
                // becomes 5教龄, while blank values clear the text.
                holder.teacher_name.setText(list.get(position).getTeacherName()+"老师");
            }else {
                holder.teacher_name.setText("");
            }
            if (!StringUtil.isBlank(list.get(position).getSeniority())) {
                holder.teacher_seniority.setText(list.get(position).getSeniority()+"教龄");
            }else{
                holder.teacher_seniority.setText("");
            }
            if (!StringUtil.isBlank(list.get(position).getClassOverNum())) {
                holder.teacher_class_over.setText(list.get(position).getClassOverNum());
            }else {
                holder.teacher_class_over.setText("");
            }
            if (!StringUtil.isBlank(list.get(position).getClassAvg())) {
                holder.teacher_class_avg.setText(list.get(position).getClassAvg());
            }else{
                holder.teacher_class_avg.setText("");
            }
            // Set again on each bind, so the dialog confirms the teacher at the row's current
            // position.
            holder.teacher_order_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("提示");
                    builder.setMessage("是否确认预约该老师！");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                        	// intoVedio runs before the dialog is dismissed; the negative button
                        	// only dismisses.
                        	intoVedio(position);
                            di.dismiss();
                        }

                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            di.dismiss();
                        }

                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // The buttons are fetched after show(), once the dialog has created them, and
                    // both labels are tinted blue.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
                }
            });
        }

        return convertView;
    }

    class ViewHolder{
        ShapedImageView tea_head_img;
        TextView teacher_name;
        TextView teacher_seniority;
        TextView teacher_class_over;
        TextView teacher_class_avg;
        TextView teacher_order_btn;
    }
	/**
	 * Receives the confirmed teacher's index into list.
	 */
	protected abstract void intoVedio(int position);
}
