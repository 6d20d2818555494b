/*
 * Hosts two appointment fragments, one by time and one by teacher, in the single container
 * R.id.layout and switches between them from a radio group. initData creates the fragment manager
 * and one instance of each fragment. initView checks the first button and shows the time fragment.
 * registerListener then swaps the container's content on later selections, reusing the same two
 * instances each time.
 */
package com.example.sendcar.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.sendcar.R;
import com.example.sendcar.fragment.AppointmentCourseTeacherFragment;
import com.example.sendcar.fragment.AppointmentCourseTimeFragment;
import com.example.sendcar.view.TitleBarView;

public class AppointmentCourseActivtiyNew extends FragmentActivity {
    private RadioButton radioBut_home;
    private RadioButton radioBut_order;
    private RadioGroup rgp;
    private FragmentManager fm;
    private FragmentTransaction  ft;
    private Fragment timeFragment;
    private Fragment teacherFragment;

    private TitleBarView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //5.0修改状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activity_appointment_course_new);
        title = findViewById(R.id.title1);
        title.setTitleBackgroundColor(getResources().getColor(R.color.common));
        title.setTitleBar("预约课程", 0, View.GONE, View.GONE, false);
        title.setTitleTextColor(Color.parseColor("#333333"));
        title.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
        title.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // initData must run first, because initView uses fm and timeFragment, which are created
        // there.
        initData();
		initView();
        registerListener();

    }
    private void initData() {
        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        timeFragment = new AppointmentCourseTimeFragment();
        teacherFragment = new AppointmentCourseTeacherFragment();
    }

    private void initView() {
        rgp=(RadioGroup)this.findViewById(R.id.radioGroup);
		// This check runs before registerListener adds the listener, so it does not swap
		// fragments; the first fragment is placed explicitly below.
		rgp.check(R.id.radioBut_home);
		radioBut_home=(RadioButton)findViewById(R.id.radioBut_home);
		radioBut_order=(RadioButton)findViewById(R.id.radioBut_setting);
        FragmentTransaction  ft = fm.beginTransaction();
        ft.replace(R.id.layout,timeFragment);
        ft.commit();
    }

    private void registerListener() {
        rgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case opens a new transaction, because a committed transaction cannot be
                // used again; replace removes whatever fragment the container held. An id not
                // listed here changes nothing.
                switch(checkedId){
                    case R.id.radioBut_home:
                        FragmentTransaction  ft = fm.beginTransaction();
                        ft.replace(R.id.layout,timeFragment);
                        ft.commit();
                        break;
                    case R.id.radioBut_other:
                        FragmentTransaction  ft3 = fm.beginTransaction();
                        ft3.replace(R.id.layout,teacherFragment);
                        ft3.commit();
                        break;
                }
            }
        });
    }
}
