/*
 * Hosts a single FamousVideoListFragment in a ViewPager, with a radio-button tab strip and a back
 * button. initView builds the fragment list and attaches MyAdapter, which serves pages straight
 * from that list. registerListenr runs afterwards to wire the back button and keep the checked
 * radio button and the current page in step. Selecting Radiobut1 moves to page 0, and landing on
 * page 0 checks Radiobut1.
 */
package com.example.sendcar.activity;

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
import com.example.sendcar.fragment.FamousVideoListFragment;

import java.util.ArrayList;

public class FamousVideoListActivity extends AppCompatActivity {
	private FamousVideoListFragment mFamousVideoListFragment;

	/**
	 * Backs MyAdapter: a fragment's position in this list is its page index, and the list's size
	 * is the page count.
	 */
	private ArrayList<Fragment> mlist;
	private ImageView left_btn;

	private ViewPager mPager;
	private RadioGroup mGroup;
	private MyAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(this.getResources().getColor(R.color.common));
		}
		setContentView(R.layout.activity_famous_video_lsit);
		initView();
		registerListenr();
	}

	protected void initView() {
		left_btn = (ImageView)findViewById(R.id.left_btn);
		mlist = new ArrayList<Fragment>();
		mFamousVideoListFragment = new FamousVideoListFragment();
		mlist.add(mFamousVideoListFragment);
		mPager = (ViewPager) findViewById(R.id.vievpager);
		mGroup = (RadioGroup) findViewById(R.id.radiobut);
		mAdapter = new MyAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
	}

	protected void registerListenr(){
		// 点击返回按钮，关闭当前页面
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Called before the listener is attached, so this initial selection does not trigger
		// setCurrentItem.
		mGroup.check(R.id.Radiobut1);
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.Radiobut1:
						// Each new page needs a radio id case here and a matching index case in
						// onPageSelected.
						mPager.setCurrentItem(0);
						break;
				}
			}
		});

		// Swipes update the radio group. Checking the already-checked button does not fire the
		// change listener again, so the two listeners do not call each other in a loop.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
					case 0:
						mGroup.check(R.id.Radiobut1);
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for
			// the position, and the position stays below getCount().
			return mlist.get(position);
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

	}
}
