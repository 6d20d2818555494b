/*
 * Shows a grid of images loaded by Glide from path strings, each with a check mark whose state
 * lives in isCheck at the same index as its path. Tapping the check mark toggles that row and adds
 * or removes its path in choiceImagePath, refusing new picks with a toast once count picks exist.
 * After each change the whole selection list goes to the subclass through ImagePath. Tapping the
 * image itself calls showBigPhoto with the row position, so the subclass supplies both reactions.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.sendcar.R;

import java.util.ArrayList;

/**
 * 功能：所有的音乐View适配器
 *
 */
public abstract class AllMusicGridViewAdapter extends BaseAdapter {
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
    private ArrayList<String> choiceImagePath = new ArrayList<>();

    private int selectPic = -1;
    /**
     * 最多可以选几张图片
     */
    private int count;

    /**
     * Every row starts unchecked. Without a given limit any of the rows may be chosen.
     */
    public AllMusicGridViewAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
        this.count = list.size();
        isCheck = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            isCheck.add(false);
        }
    }

    /**
     * Caps the number of picks at count; with count 0 every tap on an unchecked row only shows the
     * limit toast, because an empty selection already equals the limit.
     */
    public AllMusicGridViewAdapter(Context context, ArrayList<String> list, int count) {
        this.context = context;
        this.list = list;
        this.count = count;
        isCheck = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            isCheck.add(false);
        }
    }

    /**
     * Stores the index and asks the attached grid to redraw, which reruns getView for the visible
     * rows.
     */
    public void setNotifyDataChange(int selectPic) {
        this.selectPic = selectPic;
        super.notifyDataSetChanged();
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

    /**
     * The grid reuses cells, so every bound value and both listeners are set again here for the
     * current position; otherwise a recycled cell would keep the previous row's check image or
     * click target.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        String path = list.get(position);
        final ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.activity_gridview_item, null);

            viewHolder.mImageView = view.findViewById(R.id.mImageView);
            viewHolder.mCheckBox = view.findViewById(R.id.mCheckBox);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Selection rule, for count 2: with 0 or 1 picks any tap toggles the row; with 2 picks a
        // tap on a checked row unchecks it and frees a slot, while a tap on an unchecked row shows
        // the limit toast and changes nothing.
        viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //默认可以多选
                if (choiceImagePath.size() < count) {
                    //判断状态 是否已选中 (默认 未选中)
                    if (isCheck.get(position)) {
                        viewHolder.mCheckBox.setImageResource(R.drawable.ic_photo_normal);

                        isCheck.set(position, false);
                        // List.remove(Object) drops the first equal path, so if two rows share a
                        // path, unchecking either removes just one entry.
                        choiceImagePath.remove((list.get(position)).toString());
                        // Passes the adapter's own choiceImagePath object rather than a copy, so a
                        // receiver keeping the reference also sees later picks.
                        ImagePath(choiceImagePath);
                    } else {
                        viewHolder.mCheckBox.setImageResource(R.drawable.ic_photo_check);

                        isCheck.set(position, true);
                        choiceImagePath.add((list.get(position)).toString());
                        ImagePath(choiceImagePath);
                    }
                } else if (choiceImagePath.size() == count) {
                    if (!isCheck.get(position)) {
                        Toast.makeText(context, "最多选取" + count + "张图片", Toast.LENGTH_SHORT).show();
                        isCheck.set(position, false);
                        viewHolder.mCheckBox.setImageResource(R.drawable.ic_photo_normal);
                    } else {
                        viewHolder.mCheckBox.setImageResource(R.drawable.ic_photo_normal);
                        isCheck.set(position, false);
                        choiceImagePath.remove((list.get(position)).toString());
                        ImagePath(choiceImagePath);
                    }
                } else {
                    Toast.makeText(context, "最多选取" + count + "张图片", Toast.LENGTH_SHORT).show();
                    isCheck.set(position, false);
                    viewHolder.mCheckBox.setImageResource(R.drawable.ic_photo_normal);
                }
            }
        });

        Glide.with(context).load(path).into(viewHolder.mImageView);

        // The mark is restored from isCheck after loading the image, since a recycled cell may
        // still show another row's state.
        if (isCheck.get(position)) {
            viewHolder.mCheckBox.setImageResource(R.drawable.ic_photo_check);
        } else {
            viewHolder.mCheckBox.setImageResource(R.drawable.ic_photo_normal);
        }

        // Re-bound on every call so the big-photo request always carries this row's position.
        viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBigPhoto(position);
            }
        });

        return view;
    }

    public class ViewHolder {
        private ImageView mImageView;
        private ImageView mCheckBox;
    }

    /**
     * Called when the image at the given position is clicked.
     *
     * @param position the position
     */
    protected abstract void showBigPhoto(int position);

    /**
     * Receives the currently selected image paths.
     */
    protected abstract void ImagePath(ArrayList<String> list);
}
