/*
 * Supplies a ViewPager with an endless carousel of advert images. getCount reports
 * Integer.MAX_VALUE pages, and each page position is folded onto the image list with a modulo. The
 * same few ImageView instances are therefore moved in and out of the pager as pages are created
 * and destroyed. Tapping an image opens one of two activities, chosen by its index, but only when
 * advert data is present.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.example.sendcar.activity.AppointmentCourseActivtiyNew;
import com.example.sendcar.activity.LessonListActivity;
import com.example.sendcar.tic.GoldMedalCocah;

import java.util.List;

/**
 *
 * 自動輪播圖的適配器
 */
public class ViewPagerAdapter extends PagerAdapter{

    /**
     * Each ImageView serves every page whose position maps to it, so a view may be requested again
     * while it is still attached.
     */
    private List<ImageView> images;
    private ViewPager viewPager;
    private JSONArray advertJsonArray;
    private Context context;

    public ViewPagerAdapter(Context context, List<ImageView> images,
                            ViewPager viewPager, JSONArray advertJsonArray) {
        this.images = images;
        this.viewPager = viewPager;
        this.advertJsonArray = advertJsonArray;
        this.context = context;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity comparison
        // is enough.
        return view == object;
    }

    /***
     * 返回要显示的条目
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // 对ViewPager页号求模取出View列表中要显示的条目
        ImageView imageView = images.get(position % images.size());
        ViewGroup viewGroup = (ViewGroup) imageView.getParent();
        if (viewGroup != null) {
            // 由于使用了Image组件的一个实例作为ViewPage的contentView，所以每次
            // 添加前都要对ImageView的父组件检查，并将它从其父组件中删除。
            viewGroup.removeView(imageView);
        }
        // addView throws IllegalStateException if the view still has a parent, which is why the
        // detach above must come first.
        viewPager.addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(advertJsonArray != null && advertJsonArray.size() > 0){

                    // With three images, position 6 gives index 0 and opens LessonListActivity,
                    // while positions 7 and 8 open AppointmentCourseActivtiyNew; the advert array
                    // is only checked for content, not read.
                    Intent intent = null;
                    // 跳转页面
                    if(position % images.size() == 0){
                        intent  = new Intent(GoldMedalCocah.getContext(), LessonListActivity.class);
                    }else {
                        intent  = new Intent(GoldMedalCocah.getContext(), AppointmentCourseActivtiyNew.class);
                    }
                    context.startActivity(intent);
                }
            }
        });

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 由于使用了Image组件的一个实例作为ViewPage的contentView，只要简单的从其父组件中将其删除
        // 即可
        viewPager.removeView(images.get(position % images.size()));
    }

    @Override
    public int getCount() {
        // 将页面的个数定义为一个足够大的数，这样就可以根据应用的需求在不同的时候设置ViewPage的当
        // 前位置。
        return Integer.MAX_VALUE;
    }

}
