/*
 * Shows one booked lesson, received as a serialized OrderClassBean under the "classBean" extra,
 * and guards the join button. onCreate must call initViews before initData, because initData
 * writes into the text views that initViews looks up, and the join listener reads the classBean
 * that initData stores. A tap on join first turns away lessons with status "A", for which no
 * teacher has been assigned yet. It then turns away taps made more than five minutes before the
 * start, using checkUpToClass. Only when both checks pass does the screen end with RESULT_OK.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.sendcar.R;
import com.example.sendcar.model.OrderClassBean;
import com.example.sendcar.view.TitleBarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 预约课程内容activity
 */
public class OrderClassContentActivity extends Activity {


    /**
     * Set once in initData from the launching intent, and read again by the join listener on every
     * tap.
     */
    private OrderClassBean classBean;

    private TextView classtype;//课程名字
    private TextView up_to_class_time;//上课时间

    /**
     * Pattern used to parse the lesson date; a date string that does not match it makes
     * checkUpToClass refuse entry.
     */
    public static final String YEAR_MONTH_DAY_HOUR_MINUTE = "yyyy-MM-dd HH:mm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activit_order_class_content);

        //设置标题
        TitleBarView barView = (TitleBarView) findViewById(R.id.title1);
        barView.setTitleBar("", View.VISIBLE, View.GONE, View.GONE, false);
        barView.setTitleBackgroundColor(getResources().getColor(R.color.common));
        barView.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.back));
        barView.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        initViews();
        initData();
        registerListener();
    }


    private void initViews() {
        classtype = (TextView) findViewById(R.id.class_type_txt);
        up_to_class_time = (TextView) findViewById(R.id.up_to_class_time);//上课时间
    }

    private void registerListener() {
        View join_class_btn = findViewById(R.id.join_class_btn);
        join_class_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否已排课
                if (classBean.getClassesSts().equals("A")) {
                    //如果还未排课

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(OrderClassContentActivity.this);
                    builder1.setTitle("提示");
                    builder1.setMessage("正在给您分配老师，请耐心等待！");
                    builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    final AlertDialog dialog = builder1.create();
                    dialog.show();
                    // getButton is only dependable once the dialog has been shown, so the blue
                    // text colour is applied after show(); the empty click handler lets the button
                    // just dismiss the dialog.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);

                    return;
                }

                // Reached only for lessons whose status is not "A".
                boolean isNear = checkUpToClass();
                //判断用户上课时间
                if (!isNear) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(OrderClassContentActivity.this);
                    builder1.setTitle("提示");
                    builder1.setMessage("上课前5分钟后才允许进入教室，请在规定时间内进入教室");
                    builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    final AlertDialog dialog = builder1.create();
                    dialog.show();
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);

                    return;
                }
                // The booked-lessons list that opened this screen enters the room (enterClassesRoom).
                setResult(RESULT_OK, getIntent());
                // Passing back the original intent gives the caller the same classBean extra it
                // sent, so it knows which lesson to open.
                finish();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // Callers must supply this extra, because every later step dereferences classBean.
        classBean = (OrderClassBean) intent.getSerializableExtra("classBean");

        classtype.setText(classBean.getMusicTypeName());
        up_to_class_time.setText(classBean.getLessonDate());
        // As on the list's row, only online lessons (types 1 and 2) offer 进入教室.
        if (!"1".equals(classBean.getType()) && !"2".equals(classBean.getType())) {
            // With the button gone its listener can never fire, so the status and time checks only
            // ever run for types 1 and 2.
            findViewById(R.id.join_class_btn).setVisibility(View.GONE);
        }
    }


    /**
     * 判断用户事件与上课时间,只有在规定情况下才能进入教室
     */
    private boolean checkUpToClass() {
        String upClassTime = classBean.getLessonDate();
        // A new formatter is built on each call and uses the device default time zone, so the
        // lesson date is read as local time.
        SimpleDateFormat df = new SimpleDateFormat(YEAR_MONTH_DAY_HOUR_MINUTE);
        try {
            Date upClassTimeDate = df.parse(upClassTime);
            Date currentDate = new Date();
            //判断用户当前时间如果距离上课时间5分钟内才允许跳转互动教室
            if ((upClassTimeDate.getTime() - currentDate.getTime()) < 5 * 60 * 1000) {
                return true;
            }

        } catch (ParseException e) {
            // A malformed date only logs the stack trace and falls through to false, so the user
            // sees the "too early" dialog.
            e.printStackTrace();
        }
        return false;
    }
}
