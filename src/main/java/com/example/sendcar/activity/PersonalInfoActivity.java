/*
 * Edits the student's profile: nickname, sex, birthday, age and city. The nickname comes from the
 * cached "name" preference, and the other fields come from the JSON text passed in the
 * "resultContentStr" extra. Each row opens a picker that writes its choice straight into the
 * matching text view. The finish action requires all five fields to be non-blank;
 * confirmDataThread then sends them to the server as text, and on result code "0" it stores the
 * new nickname back under "name" and closes with RESULT_OK. onCreate must call initView before
 * initData and registerListener, because both use the views it looks up.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.OptionPicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.AddressPickTask;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 修改个人信息
 */
public class PersonalInfoActivity extends Activity {

    private ImageView left_btn;
    private TextView finsh_tv;
    private EditText personal_nickname;
    private RelativeLayout my_rela_2;
    private TextView personal_sex;
    private RelativeLayout my_rela_3;
    private TextView personal_brith;
    private RelativeLayout my_rela_4;
    private TextView personal_age;
    private RelativeLayout my_rela_6;
    private TextView personal_city;
    /**
     * Raw JSON from the launching screen; when it is null, initData fills nothing and only the
     * cached nickname appears.
     */
    private String resultContentStr;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activity_personal_info);

        resultContentStr = getIntent().getExtras().getString("resultContentStr");
        initView();
        initData();
        registerListener();
    }

    private void initView() {
        left_btn = (ImageView) findViewById(R.id.left_btn);
        finsh_tv = (TextView) findViewById(R.id.finsh_tv);
        personal_nickname = (EditText) findViewById(R.id.personal_nickname);
        personal_nickname.setText(CacheProcess.getCacheValueInSharedPreferences(getApplicationContext(), "name"));

        // Puts the cursor after the last character of the prefilled nickname.
        personal_nickname.setSelection(CacheProcess.getCacheValueInSharedPreferences(getApplicationContext(), "name").length());



        my_rela_2 = (RelativeLayout) findViewById(R.id.my_rela_2);
        personal_sex = (TextView) findViewById(R.id.personal_sex);

        my_rela_3 = (RelativeLayout) findViewById(R.id.my_rela_3);
        personal_brith = (TextView) findViewById(R.id.personal_brith);

        my_rela_4 = (RelativeLayout) findViewById(R.id.my_rela_4);
        personal_age = (TextView) findViewById(R.id.personal_age);

        my_rela_6 = (RelativeLayout) findViewById(R.id.my_rela_6);
        personal_city = (TextView) findViewById(R.id.personal_city);
    }

    private void registerListener() {

        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //完成
        finsh_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check reads the displayed text, so a value filled in by initData counts the
                // same as one chosen in a picker; a single blank field blocks the request.
                if (StringUtil.isBlank(personal_nickname.getText().toString())
                        || StringUtil.isBlank(personal_sex.getText().toString())
                        || StringUtil.isBlank(personal_brith.getText().toString())
                        || StringUtil.isBlank(personal_age.getText().toString())
                        || StringUtil.isBlank(personal_city.getText().toString())) {
                    UIUtils.showToast("请完善个人信息！");
                    return;
                }
                confirmDataThread(); //修改学生信息

            }
        });
        //性别
        my_rela_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen string itself, not its index, becomes the text later sent as "sex".
                OptionPicker picker = new OptionPicker(PersonalInfoActivity.this, new String[]{
                        "男", "女"
                });
                picker.setCanceledOnTouchOutside(false);
                picker.setDividerRatio(0.0F);
                picker.setDividerColor(Color.parseColor("#D8D8D8"));

                picker.setShadowColor(0xffffffff,255);
                picker.setTopLineColor(0xffffffff);
                picker.setTopBackgroundColor(Color.parseColor("#ECEDEE"));

                picker.setCancelTextColor(Color.parseColor("#0578F6"));
                picker.setSubmitTextColor(Color.parseColor("#0578F6"));

                picker.setTitleText("选择性别");
                picker.setTitleTextColor(Color.parseColor("#333333"));
                picker.setTitleTextSize(16);
                picker.setTextSize(18);
                picker.setTextColor(Color.parseColor("#333333"),Color.parseColor("#666666"));
                // The wheel always opens on the first option, whatever value is currently shown.
                picker.setSelectedIndex(0);
                picker.setCycleDisable(true);
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        personal_sex.setText(item);
                    }
                });
                picker.show();
            }
        });
        //生日
        my_rela_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePicker picker = new DatePicker(PersonalInfoActivity.this);
                picker.setCanceledOnTouchOutside(true);
                picker.setUseWeight(true);
                picker.setTopPadding(ConvertUtils.toPx(PersonalInfoActivity.this, 10));
                // Birthdays can be picked from 1 January 1990 to 11 January 2111.
                picker.setRangeEnd(2111, 1, 11);
                picker.setRangeStart(1990, 1, 1);
                picker.setResetWhileWheel(false);

                picker.setDividerColor(Color.parseColor("#D8D8D8"));

                picker.setShadowColor(0xffffffff,255);
                picker.setTopLineColor(0xffffffff);
                picker.setTopBackgroundColor(Color.parseColor("#ECEDEE"));

                picker.setCancelTextColor(Color.parseColor("#0578F6"));
                picker.setSubmitTextColor(Color.parseColor("#0578F6"));

                picker.setTitleText("选择生日");
                picker.setTitleTextColor(Color.parseColor("#333333"));
                picker.setTitleTextSize(16);
                picker.setLabelTextColor(Color.parseColor("#333333"));
                picker.setTextSize(18);
                picker.setTextColor(Color.parseColor("#333333"),Color.parseColor("#666666"));

                picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        // The picked date is stored as year-month-day text, and confirmDataThread
                        // sends that text as "brith", while initData reads "brith" as a
                        // millisecond timestamp.
                        personal_brith.setText(year + "-" + month + "-" + day);
                    }
                });
                picker.setOnWheelListener(new DatePicker.OnWheelListener() {
                    @Override
                    public void onYearWheeled(int index, String year) {
                        // Each wheel turn rebuilds the title from the turned value plus the other
                        // two current selections, giving a live preview of the date; picker is
                        // used inside this listener, so it must stay effectively final.
                        picker.setTitleText(year + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay());
                    }

                    @Override
                    public void onMonthWheeled(int index, String month) {
                        picker.setTitleText(picker.getSelectedYear() + "-" + month + "-" + picker.getSelectedDay());
                    }

                    @Override
                    public void onDayWheeled(int index, String day) {
                        picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + day);
                    }
                });
                picker.show();
            }
        });
        //年龄
        my_rela_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //单项
                OptionPicker picker = new OptionPicker(PersonalInfoActivity.this, new String[]{
                        "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"
                });
                picker.setCanceledOnTouchOutside(false);
                picker.setDividerRatio(0.0F);
                picker.setSelectedIndex(0);
                picker.setCycleDisable(true);

                picker.setDividerColor(Color.parseColor("#D8D8D8"));

                picker.setShadowColor(0xffffffff,255);
                picker.setTopLineColor(0xffffffff);
                picker.setTopBackgroundColor(Color.parseColor("#ECEDEE"));

                picker.setCancelTextColor(Color.parseColor("#0578F6"));
                picker.setSubmitTextColor(Color.parseColor("#0578F6"));

                picker.setTitleText("选择年龄");
                picker.setTitleTextColor(Color.parseColor("#333333"));
                picker.setTitleTextSize(16);
                picker.setTextSize(18);
                picker.setTextColor(Color.parseColor("#333333"),Color.parseColor("#666666"));
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        personal_age.setText(item);
                    }
                });
                picker.show();
            }
        });

        //城市
        my_rela_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressPickTask task = new AddressPickTask(PersonalInfoActivity.this);
                // With the county hidden, the callback writes only the province and city names
                // joined by one space, and county is ignored.
                task.setHideCounty(true);
                task.setCallback(new AddressPickTask.Callback() {
                    @Override
                    public void onAddressInitFailed() {
                        // Shown when the task cannot load its area data; the city text stays as it
                        // was.
                        UIUtils.showToast("数据初始化失败");
                    }

                    @Override
                    public void onAddressPicked(Province province, City city, County county) {
                        personal_city.setText(province.getAreaName() + " " + city.getAreaName());
                    }

                });
                task.execute("北京", "北京市");
            }
        });
    }

    /**
     * 时间戳转换成字符窜
     */
    public static String getDateTimeFromMillisecond(Long milliseconds) {
        // Builds a new formatter on each call in the device default time zone, so one timestamp
        // can give a different calendar day on devices set to other zones.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(milliseconds));
        return date;
    }

    private void initData() {
        if (resultContentStr != null) {
            JSONObject jsonObject = JSONObject.parseObject(resultContentStr);
            String brithTemp = jsonObject.getString("brith");
            //生日
            if (brithTemp != null) {
                // "brith" must hold decimal digits; Long.parseLong throws NumberFormatException on
                // anything else, such as an already formatted date.
                long timestamp = Long.parseLong(brithTemp);//时间戳
                personal_brith.setText(getDateTimeFromMillisecond(timestamp));
            }
            //性别
            personal_sex.setText(jsonObject.getString("sex"));
            // Missing keys come back as null, which setText shows as empty text, so the finish
            // check will then ask the user to fill them.
            personal_age.setText(jsonObject.getString("age"));
            personal_city.setText(jsonObject.getString("city"));
            personal_nickname.setText(CacheProcess.getCacheValueInSharedPreferences(getApplicationContext(), "name"));
        }


    }

    //修改信息
    private void confirmDataThread() {
        // Every field is sent as its displayed text; "address" is always sent empty, and the user
        // ID comes from the cached "loginId".
        JSONObject reqJson = new JSONObject();
        reqJson.put("funCode", "modifystuInfo");//功能码
        reqJson.put("sex", personal_sex.getText().toString());//性别
        reqJson.put("brith", personal_brith.getText().toString());//生日
        reqJson.put("age", personal_age.getText().toString());//年龄
        reqJson.put("city", personal_city.getText().toString());//城市
        reqJson.put("address", "");//地址
        reqJson.put("nickName", personal_nickname.getText().toString());//昵称
        reqJson.put("userId", CacheProcess.getCacheValueInSharedPreferences(getApplicationContext(), "loginId"));//用户ID


        Log.d("reqJson =========== ", reqJson.toString());
        // The reply arrives later through the listener; the screen and its inputs stay as they are
        // until onSuccess or onFailure runs.
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqJson.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object o) {
                String response = o.toString();
                Log.d("result =========== ", response);
                JSONObject jsonObjectr = JSONObject.parseObject(response);
                String responseCode = jsonObjectr.getString("resultCode");
                String message = jsonObjectr.getString("resultMessage");
                // Code "1" shows the server message and keeps the screen open for another try. Any
                // other code changes nothing; a failed request shows a toast.
                if ("1".equals(responseCode)) {
                    UIUtils.showToast(message);
                } else if ("0".equals(responseCode)) {
                    // The nickname is cached before the screen closes, so anything that reads
                    // "name" afterwards shows the edited value.
                    CacheProcess.setCacheValueInSharedPreferences(getApplicationContext(),"name",personal_nickname.getText().toString());
                    UIUtils.showToast(message);
                    Intent intent = new Intent();
                    // RESULT_OK carries an empty intent; no profile data goes back with it.
                    PersonalInfoActivity.this.setResult(RESULT_OK, intent);
                    PersonalInfoActivity.this.finish();
                }

            }

            @Override
            public void onFailure(Object o) {
                UIUtils.showToast("保存失败，请稍后重试！");
            }
        });
    }
}
