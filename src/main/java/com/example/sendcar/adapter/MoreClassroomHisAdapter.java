/*
 * Reuses the group-class row binding of MoreClassroomAdapter for a history list, and hides each
 * row's enter_room button after the parent has bound it so its inherited click handler can't be
 * reached.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.example.sendcar.R;
import com.example.sendcar.model.MoreClassroomBean;

import java.util.List;

/**
 * 多人课程历史: the group-class rows without the enter button.
 */
public class MoreClassroomHisAdapter extends MoreClassroomAdapter {

    public MoreClassroomHisAdapter(Context context, List<MoreClassroomBean.ManyPersonClassesListBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.findViewById(R.id.enter_room).setVisibility(View.GONE);
        return view;
    }

    /**
     * Left empty: the button is hidden, so no tap arrives here.
     */
    @Override
    protected void evaluationTeacher(int position, View view) {
    }
}
