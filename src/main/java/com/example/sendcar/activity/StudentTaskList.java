/*
 * Shows two task fragments in a ViewPager: uncompleted tasks on page 0 and completed tasks on page
 * 1. A RadioGroup acts as the tab bar. The radio listener moves the pager, and the page listener
 * checks the matching button, so each keeps the other in step. When request 1 comes back with
 * result 3, both steps of the setup run again.
 */
package com.example.sendcar.activity;

import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.example.sendcar.R;
import com.example.sendcar.fragment.AlreadCompleteTaskFragment;
import com.example.sendcar.fragment.UnCompleteTaskFragment;

import java.util.ArrayList;

public class StudentTaskList extends FragmentActivity {

    private ViewPager mPager;

    /**
     * Holds the fragments by page index; MyAdapter serves pages straight from this list.
     */
    private ArrayList<Fragment> mlist;
    private MyAdapter mAdapter;
    private RadioGroup mGroup;
    private ImageView left_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activit_task_list_layout);
        initView();
        registerListenr();
    }



    /**
     * Creates a new fragment list and a new adapter on every call, so calling it again replaces
     * the pager's pages rather than adding to them.
     */
    protected  void initView(){
        left_btn = (ImageView) this.findViewById(R.id.left_btn);
        mlist = new ArrayList<Fragment>();
        mlist.add(new UnCompleteTaskFragment());
        mlist.add(new AlreadCompleteTaskFragment());
        mPager = (ViewPager) this.findViewById(R.id.vievpager);
        mGroup = (RadioGroup) this.findViewById(R.id.radiobut);
        mAdapter = new MyAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);

    }

    /**
     * getCount follows mlist, so the number of pages equals the number of fragments added in
     * initView.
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

    /**
     * Also runs again after initView in onActivityResult, so it must be called after mGroup and
     * mPager exist.
     */
    protected  void registerListenr(){
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //设置要默认选中的内容
        mGroup.check(R.id.Radiobut1);

        // Radiobut1 is checked before this listener is attached, so that initial check does not
        // move the pager.
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.Radiobut1:
                        // 选择第一个标题
                        mPager.setCurrentItem(0);
                        break;
                    case R.id.Radiobut2:
                        // 选择第二个标题
                        mPager.setCurrentItem(1);
                        break;

                    default:
                        break;
                }
            }
        });



        // viewpager设置选中的标题状态
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // A swipe checks the matching button; its checked-change listener then asks for the
            // page that is already showing.
            @Override
            public void onPageSelected(int position) {
                // 将页码和position位置相对应
                switch (position) {
                    case 0:
                        mGroup.check(R.id.Radiobut1);
                        break;
                    case 1:
                        mGroup.check(R.id.Radiobut2);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }




    // Rebuild the pages when request 1 returns result 3
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Rebuilding creates new fragments and a new adapter, then re-checks the first tab and
        // attaches the listeners again.
        if(requestCode==1&&resultCode==3){
            initView();
            registerListenr();

        }
    }

}
