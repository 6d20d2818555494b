/*
 * Renders one row per RLChapterBean in a chapter grid: number, title, watch count, expiry date and
 * a purchase label derived from the bean's status fields. One row, selectedItemIndex, is
 * highlighted by hiding its number, showing the play GIF and turning the title red. The index
 * starts at 0 and only changes through setSelectedItemIndex, which does not redraw, so callers
 * follow it with notifyDataSetChanged. The two abstract hooks are left for subclasses to fill.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.sendcar.R;
import com.example.sendcar.model.RLChapterBean;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * 功能：章节GridViewAdapter适配器
 *
 */
public abstract class ChapterGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<RLChapterBean> mList1;
    private int selectedItemIndex = 0;

    public ChapterGridViewAdapter(Context mContext, List<RLChapterBean> mList1) {
        this.mContext = mContext;
        this.mList1 = mList1;
    }

    public int getSelectedItemIndex() {
        return selectedItemIndex;
    }

    /**
     * No redraw happens here; the grid shows the new highlight only after notifyDataSetChanged or
     * another getView pass.
     */
    public void setSelectedItemIndex(int selectedItemIndex) {
        this.selectedItemIndex = selectedItemIndex;
    }



    @Override
    public int getCount() {
        return mList1.size();
    }

    @Override
    public Object getItem(int i) {
        return mList1.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lesson_chapter_itme, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // These lookups run on every call, for new and recycled views alike, so the holder fields
        // are always taken from the current convertView.
        holder.chapterNumTV = convertView.findViewById(R.id.chapter_num);
        holder.chapterTitleTV = convertView.findViewById(R.id.chapter_title);
        holder.chapterBuyState = convertView.findViewById(R.id.chapter_buy_state);
        holder.validityDate = convertView.findViewById(R.id.validity_date);
        holder.playImage = convertView.findViewById(R.id.play_image);
        holder.watchCount = convertView.findViewById(R.id.watch_count);
        holder.vLine = convertView.findViewById(R.id.v_line);

        holder.chapterNumTV.setText("章节" + mList1.get(position).getChapterSort());
        holder.chapterTitleTV.setText(mList1.get(position).getChapterName());

        String chapterFree = mList1.get(position).getChapterStatus();
        String buyStatus = mList1.get(position).getChapterBuy();
        // A null minute count is treated as 0 minutes; a non-numeric string makes Integer.parseInt
        // throw NumberFormatException.
        String lessonTryTime = mList1.get(position).getChapterMinute() != null ? mList1.get(position).getChapterMinute() : "0";
        int tryMinutes = Integer.parseInt(lessonTryTime);

        // Label precedence: status "F" gives free even if unbought; otherwise buy flag "Y" gives
        // bought; otherwise a positive trial length gives trial, else not bought. Example: status
        // "P", buy "N", minute "5" yields 试看.
        String buyState;
        if ("F".equals(chapterFree)) {
            buyState = "免费";
        } else if ("Y".equals(buyStatus)) {
            buyState = "已购买";
        } else {

            if (tryMinutes > 0) {
                buyState = "试看";
            } else {
                buyState = "未购买";
            }
        }

        // A null play count shows as "0次观看".
        String chapterPlayStatus = mList1.get(position).getChapterPlay() != null ? mList1.get(position).getChapterPlay() : "0";
        holder.watchCount.setText(chapterPlayStatus + "次观看");
        holder.chapterBuyState.setText(buyState);



        // Without an end time the date text is cleared and its separator line is removed from
        // layout, since a recycled view may still carry the previous row's date.
        if (mList1.get(position).getEndTime() != null) {
            holder.validityDate.setText(mList1.get(position).getEndTime() + "到期");
            holder.vLine.setVisibility(View.VISIBLE);
        } else {
            holder.validityDate.setText("");
            holder.vLine.setVisibility(View.GONE);
        }

        // Both branches set all three properties so a recycled row that was highlighted returns to
        // the normal look.
        if (position == selectedItemIndex) {
            holder.chapterNumTV.setVisibility(View.GONE);
            holder.playImage.setVisibility(View.VISIBLE);
            holder.chapterTitleTV.setTextColor(Color.parseColor("#FF0000"));
        } else {
            holder.chapterNumTV.setVisibility(View.VISIBLE);
            holder.playImage.setVisibility(View.GONE);
            holder.chapterTitleTV.setTextColor(Color.parseColor("#000000"));
        }

        return convertView;
    }

    /**
     * Hook for subclasses; not called by this adapter.
     *
     * @param position the position
     */
    protected abstract void showLessonDetail(int position);

    /**
     * Hook for subclasses; not called by this adapter.
     *
     * @param position the position
     */
    protected abstract void showLessonDetail1(int position);

    static class ViewHolder {

        TextView chapterNumTV;
        TextView chapterTitleTV;

        TextView chapterBuyState;
        TextView validityDate;
        TextView watchCount;

        GifImageView playImage;

        View vLine;

    }
}
