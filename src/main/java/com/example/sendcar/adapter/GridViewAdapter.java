/*
 * Shows a grid of images loaded by Glide from path strings, each with a check mark whose state is
 * kept in isCheck at the same index. Tapping the image toggles that row, adds or removes its path
 * in choiceImagePath and reports the whole selection through the abstract ImagePath callback. Once
 * count paths are chosen, further taps on unchecked rows are ignored without feedback, while
 * checked rows can still be cleared.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.sendcar.R;

import java.util.ArrayList;

/**
 * 功能：GridViewAdapter适配器
 *  
 */
public abstract class GridViewAdapter extends BaseAdapter {
    /**
     * 上下文
     */
    private Context context;
    /**
     * 图片路径
     */
    private ArrayList<String> list;
    /**
     * 这个数组 用于记录图片勾选状态(选中 / 未选中) 长度与图片个数相等
     */
    private ArrayList<Boolean> isCheck;
    /**
     * 被选择的图片路径
     */
    private ArrayList<String> choiceImagePath = new ArrayList<String>();

    /**
     * 最多可以选几张图片
     */
    private int count;

    /**
     * count is the selection limit; with 0 nothing can be picked. isCheck is filled here to the
     * list's size, one false per path.
     */
    public GridViewAdapter(Context context, ArrayList<String> list,
                           int count) {
        this.context = context;
        this.list = list;
        this.count = count;
        isCheck = new ArrayList<Boolean>();
        for (int i = 0; i < list.size(); i++) {
            isCheck.add(false);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        String path = list.get(position);
        final ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.switcher_grid_group_item, null);

            viewHolder.mImageView = (ImageView) view
                    .findViewById(R.id.mImageView);
            viewHolder.mCheckBox = (ImageView) view
                    .findViewById(R.id.mCheckBox);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The listener is replaced on every bind so a recycled cell acts on its current position,
        // not the one it first showed.
        viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // 判断状态 是否已选中 (默认 未选中)
                if (isCheck.get(position)) {
                    viewHolder.mCheckBox
                            .setImageResource(R.drawable.ic_photo_normal);

                    isCheck.set(position, false);
                    // remove(Object) deletes the first equal path, so a path listed twice loses
                    // one entry per uncheck.
                    choiceImagePath
                            .remove(list.get(position).toString());
                    ImagePath(choiceImagePath);
                } else {
                    // With count 3 and three picks, tapping a fourth image returns here with no
                    // change, no toast and no callback.
                    if (choiceImagePath.size() >= count) {
                        return;
                    }
                    viewHolder.mCheckBox
                            .setImageResource(R.drawable.ic_photo_check);

                    isCheck.set(position, true);
                    choiceImagePath
                            .add(list.get(position).toString());
                    ImagePath(choiceImagePath);
                }
            }
        });

        Glide.with(context).load(path).into(viewHolder.mImageView);

        // Restores the mark from isCheck, since a recycled cell may still show another row's
        // state.
        if (isCheck.get(position)) {
            viewHolder.mCheckBox.setImageResource(R.drawable.ic_photo_check);
        } else {
            viewHolder.mCheckBox.setImageResource(R.drawable.ic_photo_normal);
        }

        return view;
    }

    public class ViewHolder {
        private ImageView mImageView;
        private ImageView mCheckBox;
    }

    /**
     * 选择的图片路径变化时回调.
     */
    protected abstract void ImagePath(ArrayList<String> list);
}
