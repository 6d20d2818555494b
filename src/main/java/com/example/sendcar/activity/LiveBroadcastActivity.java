/*
 * Hosts two fragment pages in a ViewPager and keeps them in step with a two-button RadioGroup.
 * mlist starts with only the live page; the second fragment is created and added the first time
 * its radio button is checked, and MyAdapter reads mlist directly. viewFlag records which tab is
 * selected, so the right button opens the matching search screen.
 */
package com.example.sendcar.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.example.sendcar.R;
import com.example.sendcar.fragment.AttentionFragment;
import com.example.sendcar.fragment.LivingFragment;

import java.util.ArrayList;

public class LiveBroadcastActivity extends AppCompatActivity {
    private ImageView left_btn,right_btn;
    private RadioGroup radio_group;
    private ViewPager mPager;
    /**
     * Backing list for MyAdapter; a fragment's index here is its page index.
     */
    private ArrayList<Fragment> mlist;
    private LivingFragment livingFragment;//直播中
    private AttentionFragment attentionFragment;//已关注
    private MyAdapter mAdapter;
    /**
     * "Y" while the first tab is selected and "N" for the second, starting at "Y" to match page 0.
     */
    private String viewFlag = "Y";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activity_live_broadcast);
        initView();
        initData();
        initListener();
    }

    private void initView(){
        left_btn = (ImageView)findViewById(R.id.left_btn);
        radio_group = (RadioGroup)findViewById(R.id.radio_group);
        right_btn = (ImageView) findViewById(R.id.right_btn);
        mPager = (ViewPager) findViewById(R.id.view_pager);
    }

    private void initData(){
        mlist = new ArrayList<Fragment>();
        livingFragment = new LivingFragment();
        mlist.add(livingFragment);
        mAdapter = new MyAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
    }

    private void initListener(){
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch(checkedId) {
                    case R.id.Radiobut1:
                        viewFlag = "Y";
                        mPager.setCurrentItem(0);

                        break;

                    case R.id.Radiobut2:
                        viewFlag = "N";
                        // attentionFragment is null until first needed, so contains is false only
                        // on the first check. Adding it and notifying raises getCount to 2 before
                        // setCurrentItem(1), because without that page 1 would not exist. Later
                        // checks reuse the same fragment.
                        if(!mlist.contains(attentionFragment)){
                            attentionFragment = new AttentionFragment();
                            mlist.add(attentionFragment);
                            mAdapter.notifyDataSetChanged();
                        }
                        mPager.setCurrentItem(1);
                        break;

                }
            }
        });

        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                if("Y".equals(viewFlag)){
                    intent = new Intent(LiveBroadcastActivity.this,LiveBroadcastSearchActivity.class);
                }else{
                    intent = new Intent(LiveBroadcastActivity.this,LiveBroadcastSearchNoLiveActivity.class);
                }
                startActivity(intent);
            }
        });
        //设置ViewPager变化监听
        //页面的变化，绑定底部的单选框
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) { //页面滑动时回调

            }
            @Override
            public void onPageSelected(int i) {    //成功选中一个页面时回调
                switch (i) {
                    case 0:
                        radio_group.check(R.id.Radiobut1);//绑定viewpager滚动，选择器也改变
                        break;
                    case 1:
                        radio_group.check(R.id.Radiobut2);//绑定viewpager滚动，选择器也改变
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {    //滑动状态改变监听（静止-->滑动，滑动-->静止）

            }
        });
    }

    class MyAdapter extends FragmentPagerAdapter{
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the instances held in mlist, so the pager shows the same fragment objects
            // this activity created.
            return mlist.get(i);
        }

        @Override
        public int getCount() {
            return mlist.size();
        }
    }
}
