/*
 * Binds a list of ArticleBean items to rows showing an image loaded by Glide, a title, a
 * description and the push time text as the bean returns it. Dividers are toggled by position so
 * the list has no line above its first row or below its last; with a single item both are hidden.
 * Views are inflated once and their child lookups cached in a ViewHolder tag for reuse.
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
import com.example.sendcar.model.ArticleBean;

import java.util.List;

/**
 * 首页教学早知道
 *
 */
public class HomeArticleadapter extends BaseAdapter {
    public static final String YEAR_MONTH_DAY_HOUR_MINUTE = "yyyy-MM-dd HH:mm";
    private List<ArticleBean> mList;
    private Context mContext;

    public HomeArticleadapter(Context mContext, List<ArticleBean> mList) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.home_article_item_layout, null);
            holder = new ViewHolder();
            holder.articleImage = convertView.findViewById(R.id.home_article_img);
            holder.articleTitle = convertView.findViewById(R.id.home_article_title);
            holder.articleDesc = convertView.findViewById(R.id.home_article_t);
            holder.articlePushTime = convertView.findViewById(R.id.home_article_time);
            holder.articleDividerTop = convertView.findViewById(R.id.divider_top);
            holder.articleDividerBottom = convertView.findViewById(R.id.divider_bottom);

            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        // Both branches set visibility because a recycled view may come from a row in the other
        // state.
        if (position == 0) holder.articleDividerTop.setVisibility(View.GONE);
        else holder.articleDividerTop.setVisibility(View.VISIBLE);

        Glide.with(mContext).load(mList.get(position).getArticleImage()).into(holder.articleImage);
        holder.articleTitle.setText(mList.get(position).getArticleTitle());
        holder.articleDesc.setText(mList.get(position).getArticleDesc());
        holder.articlePushTime.setText(mList.get(position).getArticlePushTime());

        // The bottom divider is removed only under the final row; with 4 articles, only row 3 has
        // none.
        if (position == mList.size() - 1) holder.articleDividerBottom.setVisibility(View.GONE);
        else holder.articleDividerBottom.setVisibility(View.VISIBLE);

        return convertView;
    }

    static class ViewHolder {
        TextView articleTitle, articleDesc, articlePushTime;
        ImageView articleImage;
        View articleDividerTop, articleDividerBottom;
    }

}
