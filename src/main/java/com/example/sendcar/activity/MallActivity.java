/*
 * Shows a mall screen whose ViewPager holds a single IntegralMallFragment supplied through
 * MyAdapter. A back button and a "purchased" link that opens the order list sit around it. A
 * result with request code 1 and result code 3 rebuilds the fragment list, adapter and listeners
 * from scratch.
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
import android.widget.TextView;

import com.example.sendcar.R;
import com.example.sendcar.fragment.IntegralMallFragment;

import java.util.ArrayList;

public class MallActivity extends AppCompatActivity {

    private MyAdapter mAdapter;
    private ImageView left_btn;
    private IntegralMallFragment mIntegralMallFragment;
    private ArrayList<Fragment> mlist;
    private ViewPager mPager;
    private TextView mPurchased;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activit_mall_layout);
        initView();
        registerListenr();
    }

    protected void initView() {
        left_btn = (ImageView) findViewById(R.id.left_btn);
        // The adapter reads this list by position, so it must be filled before setAdapter is
        // called.
        mlist = new ArrayList<Fragment>();
        mIntegralMallFragment = new IntegralMallFragment();
        mlist.add(mIntegralMallFragment);
        mPager = (ViewPager) findViewById(R.id.vievpager);
        mPurchased = (TextView) findViewById(R.id.purchased);
        mAdapter = new MyAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
    }

    protected void registerListenr() {
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mPurchased.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MallActivity.this, MyOrderListActivity.class));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Calling initView again creates a new fragment, list and adapter, replacing the ones the
        // pager showed.
        if (requestCode == 1 && resultCode == 3) {
            initView();
            registerListenr();
        }
    }

    /**
     * Pages come straight from mlist, so the page count always equals the list size, which is one
     * here.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public int getCount() {
            return mlist.size();
        }
    }
}
