/*
 * Binds each group-class bean in the list to a recycled item_more_classroom row. Glide loads the
 * cover image, and the title, duration (classesType shown as minutes) and student count are
 * written as text. Subclasses supply evaluationTeacher, which each row's enter_room button calls
 * with that row's position and the tapped view. The adapter keeps the caller's list object itself,
 * so a change to that list shows only after notifyDataSetChanged.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.model.MoreClassroomBean;

import java.util.List;

/**
 * 多人教室列表: one row per group class; its "进入教室" button hands the row to evaluationTeacher.
 */
public abstract class MoreClassroomAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Read on every getCount and getView; a null list makes both throw.
     */
    private List<MoreClassroomBean.ManyPersonClassesListBean> mList;

    public MoreClassroomAdapter(Context context, List<MoreClassroomBean.ManyPersonClassesListBean> list) {
        mContext = context;
        mList = list;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is, so every field below is rewritten; otherwise text
            // or an image from its previous position would remain.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_more_classroom, null);
        }
        MoreClassroomBean.ManyPersonClassesListBean bean = mList.get(position);
        Glide.with(mContext).load(bean.getMusicImgUrl()).into((ImageView) convertView.findViewById(R.id.music_img));
        ((TextView) convertView.findViewById(R.id.classes_title)).setText(bean.getClassesTitle());
        ((TextView) convertView.findViewById(R.id.class_minute)).setText("时长：" + bean.getClassesType() + "分钟");
        ((TextView) convertView.findViewById(R.id.person_count)).setText("学员：" + bean.getStudentCount() + "人");
        // The listener is set again on every bind because a recycled row would otherwise keep the
        // handler, and the captured position, of the row it last showed.
        convertView.findViewById(R.id.enter_room).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluationTeacher(position, v);
            }
        });
        return convertView;
    }

    /** Called with the row position when its "进入教室" button is tapped. */
    protected abstract void evaluationTeacher(int position, View view);
}
