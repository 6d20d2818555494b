/*
 * Lists orders in three swipeable pages, one fragment per order state, with three text tabs above
 * the pager. A tab click and a swipe both end in the same styling: the chosen tab gets the
 * yuan_yello_bg drawable and #333333 text, and the other two get a white background and #999999
 * text. Clicks also move the pager, while swipes only restyle the tabs through onPageSelected. The
 * fragment list mlist is shared state: the inner adapter reads it by position, so the list order
 * must match the tab order 0, 1, 2. A result for request code 1 with result code 3 rebuilds the
 * pager and selects the first tab.
 */
package com.example.sendcar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.sendcar.R;
import com.example.sendcar.fragment.AlreadyReceiveSendGoodsFragment;
import com.example.sendcar.fragment.AlreadySendGoodsFragment;
import com.example.sendcar.fragment.WaitSendGoodsFragment;
import com.example.sendcar.view.TitleBarView;

import java.util.ArrayList;

/**
 * 订单列表
 * */
public class MyOrderListActivity extends FragmentActivity{

	private ViewPager mPager;
	private MyAdapter mAdapter;
	/**
	 * Fragment instances in page order. getItem and getCount read this list, and each run of
	 * initView replaces it with fresh instances.
	 */
	private ArrayList<Fragment> mlist;
	private TextView text1,text2,text3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window =getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.common));
		}
		setContentView(R.layout.activit_myorder_list_layout);
		TitleBarView titleBarView = (TitleBarView)findViewById(R.id.title1);
		titleBarView.setTitleBackgroundColor(getResources().getColor(R.color.common));
		titleBarView.setTitleBar("订单列表", View.VISIBLE, View.GONE, View.GONE, false);
		titleBarView  .setTitleTextColor(Color.parseColor("#000000"));
		titleBarView.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
		titleBarView.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MyOrderListActivity.this.onBackPressed();
			}
		});
		
		// registerListenr attaches a listener to mPager and to the three tabs, so initView has to
		// have found those views first.
		initView();
		registerListenr();
	}
	protected void initView() {
		text1=(TextView) findViewById(R.id.text1);
		text2=(TextView) findViewById(R.id.text2);
		text3=(TextView) findViewById(R.id.text3);
		//初始化数据
		mlist=new ArrayList<Fragment>();
		mlist.add(new WaitSendGoodsFragment());//待发货
		mlist.add(new AlreadySendGoodsFragment());//已发货
		mlist.add(new AlreadyReceiveSendGoodsFragment());//已签收
		mPager =(ViewPager) findViewById(R.id.vievpager);
		// The adapter hosts the pages through the support fragment manager, and its page count
		// comes from mlist, which is 3 here.
		mAdapter=new MyAdapter(this.getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
	}
	
	protected void registerListenr() {
		 // Each tab's click handler styles all three tabs, not just the clicked one, so the
		 // previous highlight is cleared wherever it was. For example, tapping the second tab
		 // shows page 1 with only text2 highlighted.
		 findViewById(R.id.text1).setOnClickListener(new View.OnClickListener(){
			 @Override  
			 public void onClick(View v) { 
				text1.setBackground(getResources().getDrawable(R.drawable.yuan_yello_bg));
				text1.setTextColor(Color.parseColor("#333333"));
				text2.setBackgroundColor(Color.parseColor("#FFFFFF"));
				text2.setTextColor(Color.parseColor("#999999"));
				text3.setBackgroundColor(Color.parseColor("#FFFFFF"));
				text3.setTextColor(Color.parseColor("#999999"));
				// When the page actually changes, setCurrentItem also triggers onPageSelected,
				// which applies the same styling again.
				mPager.setCurrentItem(0);
			 }  
		 }); 
		
		 findViewById(R.id.text2).setOnClickListener(new View.OnClickListener(){
			 @Override  
			 public void onClick(View v) { 
				text1.setBackgroundColor(Color.parseColor("#FFFFFF"));
				text1.setTextColor(Color.parseColor("#999999"));
				text2.setBackground(getResources().getDrawable(R.drawable.yuan_yello_bg));
				text2.setTextColor(Color.parseColor("#333333"));
				text3.setBackgroundColor(Color.parseColor("#FFFFFF"));
				text3.setTextColor(Color.parseColor("#999999"));
				mPager.setCurrentItem(1);
			 }  
		 }); 
		 
		 
		 findViewById(R.id.text3).setOnClickListener(new View.OnClickListener(){
			 @Override  
			 public void onClick(View v) { 
					text1.setBackgroundColor(Color.parseColor("#FFFFFF"));
					text1.setTextColor(Color.parseColor("#999999"));
					text2.setBackgroundColor(Color.parseColor("#FFFFFF"));
					text2.setTextColor(Color.parseColor("#999999"));
					text3.setBackground(getResources().getDrawable(R.drawable.yuan_yello_bg));
					text3.setTextColor(Color.parseColor("#333333"));
					mPager.setCurrentItem(2);
			 }  
		 }); 
		 
		 // setOnPageChangeListener keeps a single listener, so running registerListenr again
		 // replaces this one rather than adding a second.
		 mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){  
			    //state滑动中的状态 有三种状态（0，1，2） 1：正在滑动    2：滑动完毕   0：什么都没做  
			    @Override  
			    public void onPageScrollStateChanged(int arg0) {  
			   
			    }  
			   
			    //positionOffset：当前页面偏移的百分比    positionOffsetPixels（）：当前页面偏移的像素位置  
			    @Override  
			    public void onPageScrolled(int arg0, float arg1, int arg2) {  
			   
			    }  
			   
			    //新的页面被选中时调用  
			    @Override  
			    public void onPageSelected(int arg0) {  
			        // Mirrors the click handlers so that a swipe highlights the same tab a click
			        // would. Only positions 0 to 2 arrive, because the adapter's count is the
			        // three-item mlist.
			        switch (arg0) {  
			        case 0:  
							text1.setBackground(getResources().getDrawable(R.drawable.yuan_yello_bg));
							text1.setTextColor(Color.parseColor("#333333"));
							text2.setBackgroundColor(Color.parseColor("#FFFFFF"));
							text2.setTextColor(Color.parseColor("#999999"));
							text3.setBackgroundColor(Color.parseColor("#FFFFFF"));
							text3.setTextColor(Color.parseColor("#999999"));
			            break;  
			        case 1: 
							text1.setBackgroundColor(Color.parseColor("#FFFFFF"));
							text1.setTextColor(Color.parseColor("#999999"));
							text2.setBackground(getResources().getDrawable(R.drawable.yuan_yello_bg));
							text2.setTextColor(Color.parseColor("#333333"));
							text3.setBackgroundColor(Color.parseColor("#FFFFFF"));
							text3.setTextColor(Color.parseColor("#999999"));
			            break;
			        case 2: 
							text1.setBackgroundColor(Color.parseColor("#FFFFFF"));
							text1.setTextColor(Color.parseColor("#999999"));
							text2.setBackgroundColor(Color.parseColor("#FFFFFF"));
							text2.setTextColor(Color.parseColor("#999999"));
							text3.setBackground(getResources().getDrawable(R.drawable.yuan_yello_bg));
							text3.setTextColor(Color.parseColor("#333333"));
			            break;  
			             
			        }  
			    }         
			}); 
	}
	 /**
	  * Inner (non-static) class so that getItem can read the activity's mlist; position n returns
	  * the fragment at index n.
	  */
	 class MyAdapter extends FragmentPagerAdapter{

		 public MyAdapter(FragmentManager fragmentManager) {
				super(fragmentManager);
			}
		@Override
		public Fragment getItem(int arg0) {
			return mlist.get(arg0);
		}

		@Override
		public int getCount() {
			return mlist.size();
		}
		
	}
	 @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // Only requestCode 1 together with resultCode 3 causes a refresh. Every other combination
		 // goes to super and is otherwise ignored.
		 switch (requestCode) {
		case 1:
			switch (resultCode) {
			case 3:
				//重新初始化界面
				initView();
			    registerListenr();
			    text1.performClick();
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}
}
