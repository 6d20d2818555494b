/*
 * Lists recharge voucher options, showing each option's displayed and credited amounts. The row
 * whose position was last passed to setSelectOption is highlighted. Row clicks are not handled
 * here: each row forwards its position and view to the abstract evaluationTeacher, which a
 * subclass implements to react to a choice.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.sendcar.R;
import com.example.sendcar.model.FindRechargeBean;

import java.util.List;

/**
 * 代金卷充值页面适配器
 */
public abstract class VoucherCenterAdapter extends BaseAdapter {

    private Context mContext;
    private List<FindRechargeBean.ResultContentBean> mList;
    /**
     * Position of the highlighted row. The starting value -1 matches no position, so no row is
     * highlighted at first. setSelectOption only stores the value, so rows show the change the
     * next time getView runs for them.
     */
    private int clickTemp = -1;

    //标识选择的item
    public void setSelectOption(int position) {
        this.clickTemp = position;
    }

    public VoucherCenterAdapter(Context mContext, List<FindRechargeBean.ResultContentBean> mList) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Views are inflated and looked up once per new row and cached in a ViewHolder tag;
            // recycled rows reuse that holder.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_voucher_center, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_price1 = ((TextView) convertView.findViewById(R.id.tv_price1));
            viewHolder.tv_price2 = ((TextView) convertView.findViewById(R.id.tv_price2));
            viewHolder.linear = ((LinearLayout) convertView.findViewById(R.id.linear));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches set a background because a recycled row may still carry the highlight it
        // had at another position.
        if (clickTemp == position) {
            viewHolder.linear.setBackgroundResource(R.drawable.paylist_item_pressed_bg);
        } else {
            viewHolder.linear.setBackgroundResource(R.drawable.paylist_item_unpressed_bg);
        }

        // For an item with display money 100 and actual money 105, the row reads "100元" and
        // "到账105元".
        viewHolder.tv_price1.setText(mList.get(position).getDisplayMoney() + "元");
        viewHolder.tv_price2.setText("到账"+mList.get(position).getActualMoney() + "元");
        // A new listener is attached on every bind so that a recycled row reports its current
        // position, not the one it was created for.
        viewHolder.linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluationTeacher(position, v);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView tv_price1;
        TextView tv_price2;
        LinearLayout linear;
    }

    protected abstract void evaluationTeacher(int position, View v);
}
