/*
 * Builds a lesson-booking form. It gets the option lists (age, study duration, instrument and
 * dates) from the launching Intent or from the server, and draws each list as a row of radio
 * buttons. The user also picks a time and up to nine score images from the camera, the gallery or
 * MusicLibraryActivity. choseList drives the image grid and ends with "" as the add cell.
 * upLoadList holds local files to upload, and musiclibraryList holds library picks. On submit,
 * confirmAppointment checks the picks and uploads each local file to OSS; once every upload has
 * succeeded, or at once when there are none, appointment() posts makeLesson. MyHandler brings
 * background image downloads back to the UI thread.
 */
package com.example.sendcar.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.TimePicker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.example.sendcar.R;
import com.example.sendcar.adapter.UploadPhotoGridViewAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.tic.oss.OSSUtils;
import com.example.sendcar.tic.oss.OssService;
import com.example.sendcar.utils.BitmapUtils;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.DateUtil;
import com.example.sendcar.utils.LimitsUtil;
import com.example.sendcar.utils.SDCardUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.IVDialog;
import com.example.sendcar.view.MyGridView;
import com.example.sendcar.view.MyViewGroup;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.TakePhotoDialog;
import com.example.sendcar.view.TitleBarView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * @packageName com.example.sendcar.activity
 * @ClassName: AppointmentCourseActivtiy
 */
public class AppointmentCourseActivtiy extends Activity {
    /**
     * Title bar. Its left button closes the screen. Its right button resets the image grid to a
     * single add cell and reloads the options through initData.
     */
    private TitleBarView title;
    /**
     * OSS service built by OSSUtils.initOSS in onCreate; asyncPutImage uploads through its mOss
     * client, so it must exist before any submit.
     */
    private OssService mService;
    private JSONArray timeLists;
    /**
     * Containers filled by drawView (age, duration, instrument) and drawDateView (dates); each
     * draw removes the previous children before adding buttons.
     */
    private MyViewGroup ageViewGroup;
    private MyViewGroup durationViewGroup;
    private MyViewGroup typeViewGroup;
    private MyViewGroup dateViewGroup;
    /**
     * Summary line written by setContentValue; it stays empty until a date, a time and an
     * instrument have all been chosen.
     */
    private TextView tvContent;
    private TextView btnAppointment;
    /**
     * Option arrays from the init data. drawView and drawDateView store the "isCheck" flag in
     * these same JSON objects, and for dates also the button under "view", so the selection state
     * lives in the arrays.
     */
    private JSONArray ageList;
    private JSONArray studyDuration;
    private JSONArray dateLists;
    private JSONArray musicalInstruments;
    /**
     * Display text ("value") of the chosen option in each group, sent as ageGroup, studyDuration
     * and musicTypeName.
     */
    private String ageName;
    private String studyDurationName;
    private String musicalInstrumentsName;
    /**
     * Server "id" of the chosen option in each group. Null means nothing is picked, and
     * confirmAppointment refuses to submit while any of these is null.
     */
    private String ageValue;
    private String studyDurationValue;
    private String musicalInstrumentsValue;
    /**
     * Chosen date as yyyy-MM-dd, copied from the "id" of the clicked date item; the time is
     * appended to it when the request is built.
     */
    private String dateValue;
    private String tvContentValue;
    /**
     * Initial form data passed as the Intent extra "resultContent"; when present it replaces the
     * initAppointment request.
     */
    private JSONObject resultObject;
    private List<RadioButton> dateViewLayoutList;
    /**
     * Date with its weekday label; used only to build the summary text.
     */
    private String dateTextValue;
    /**
     * Chosen start time as hour:minute from the picker; cleared whenever a different date is
     * picked, so a time always belongs to the current date.
     */
    private String timeValue;
    private int oneClassNumber;
    private String halfClassNumber;
    /**
     * Response read by MyHandler case 0 for its "reason" and "result" fields.
     */
    private JSONObject resultJson;
    private boolean isAfter;
    /**
     * Blocking busy dialog. initData and confirmAppointment each replace it with a new instance,
     * and the matching callbacks close it, so the latest request owns it.
     */
    private ProgressDialog progressDialog;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Request code of the runtime permission request; onRequestPermissionsResult acts only on this
     * code.
     */
    private int REQUEST_CODE = 1;
    /**
     * Request code of the crop activity; onActivityResult ignores results that carry this code.
     */
    private static final int CROP_CHOOSE = 10;
    /**
     * Grid data: local file paths and http URLs of the chosen images, followed by "" as the add
     * cell when there is room. A size above 9 therefore means nine images plus the add cell.
     */
    private ArrayList<String> choseList = new ArrayList<>();
    //GridView适配器
    private UploadPhotoGridViewAdapter adapter;
    //自定义GridView
    private MyGridView mGridView;
    /**
     * Local image paths still to upload. Each one becomes an OSS object on submit, and the upload
     * callbacks compare successNum with this list's size.
     */
    private ArrayList<String> upLoadList = new ArrayList<>();
    /**
     * Library scores picked in MusicLibraryActivity, as JSON with isSelf "N", musicScoreId (the
     * catalog id) and musicImgUrl. The "path" key equals the URL so that appointment() can match
     * it against choseList.
     */
    private ArrayList<JSONObject> musiclibraryList = new ArrayList<>();

    /**
     * Full-screen preview dialog, kept in a field so the builder's item callback can dismiss it.
     */
    private IVDialog mIVDialog;
    /**
     * 通过Handler刷新UI
     */
    private MyHandler handler = new MyHandler();
    /**
     * Row that opens the time picker; class_time_tv shows the picked time and is cleared on date
     * change and on reload.
     */
    private RelativeLayout class_time_layout;
    private TextView class_time_tv;
    /**
     * Number of finished OSS uploads for the current submit. It is reset to 0 in
     * confirmAppointment and incremented inside a block synchronized on the activity.
     */
    private int successNum;
    private int deleteIndex = -1;
    /**
     * Records for local uploads: isSelf "Y", an empty musicScoreId, the local "path" for matching,
     * and the OSS URL that the upload will create.
     */
    private List<JSONObject> musicList = new ArrayList<>();
    /**
     * Fixed "type" value sent with every makeLesson request.
     */
    private String typeValue = "50";



    /**
     * 自定义handler
     */
    private class MyHandler extends Handler {

        /**
         * The handler is created in a field initializer while the activity is being built, so it
         * runs on the main looper. That is why the worker thread in getPhotoThread posts here
         * instead of touching views itself.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows the server's "reason". When "result" equals the success text, it
                // broadcasts "refresh_chu" on the CART_BROADCAST action, both through
                // LocalBroadcastManager and system-wide, and then closes the screen.
                case 0:
                    Toast.makeText(AppointmentCourseActivtiy.this
                            , resultJson.getString("reason"), Toast.LENGTH_LONG).show();
                    if (progressDialog != null) {
                        progressDialog.closeProcessDialog();
                    }
                    if ("成功".equals(resultJson.getString("result"))) {
                        Intent intent = new Intent("android.intent.action.CART_BROADCAST");
                        intent.putExtra("data", "refresh_chu");
                        LocalBroadcastManager.getInstance(AppointmentCourseActivtiy.this).sendBroadcast(intent);
                        sendBroadcast(intent);//它是可以跨进程的
                        finish();
                    }
                    break;
                case 1:
                    if (progressDialog!=null) {
                        progressDialog.closeProcessDialog();
                    }
                    // Decodes the string made by BitmapUtils.Bitmap2String in getPhotoThread back
                    // into a Bitmap for the preview dialog.
                    Bitmap bitmap = BitmapUtils.String2Bitmap(msg.getData().getString("photo"));
                    showSearch(bitmap);
                    break;

                case 2:
                    if (progressDialog != null) {
                        progressDialog.closeProcessDialog();
                    }
                    // Removes the entry at deleteIndex, then adds the add cell back if the last
                    // entry is now an image, and resets deleteIndex to -1.
                    choseList.remove(deleteIndex);
                    if (!choseList.get(choseList.size() - 1).equals("")) {
                        choseList.add("");
                    }
                    adapter.notifyDataSetChanged();
                    deleteIndex = -1;
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters here. The layout must be set before initView looks up views, and initView
        // must run before initDataView or initData, because they draw into its view groups and
        // write class_time_tv.
        super.onCreate(savedInstanceState);

        // Colouring the status bar needs API 21 or higher.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        this.setContentView(R.layout.activity_appointment_course);
        //6.0以上需要动态申请权限
        if (Build.VERSION.SDK_INT > 22) {
            checkCameraAndMicPermission();
        }
        title = findViewById(R.id.title1);
        title.setTitleBackgroundColor(getResources().getColor(R.color.common));
        title.setTitleBar("预约课程", 0, 8, 8, false);
        //设置字的颜色
        title.setTitleTextColor(Color.parseColor("#333333"));
        //给左侧设置图标
        title.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
        //返回关闭按钮
        title.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //初始化阿里云参数
        mService = OSSUtils.initOSS(this);
        //View初始化
        initView();

        // With an extras bundle, the form is drawn from the "resultContent" JSON and no request is
        // sent; without extras, initData fetches the options from the server.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String value = bundle.getString("resultContent");
            resultObject = JSONObject.parseObject(value);
            initDataView(resultObject);
        } else {
            //数据初始化
            initData();
        }

        //点击事件的监听
        registerListener();
    }

    /**
     * 控件的初始化
     */
    private void initView() {
        //提示框的初始化
        progressDialog = new ProgressDialog(getApplicationContext());

        ageViewGroup = findViewById(R.id.age_view_group);
        durationViewGroup = findViewById(R.id.duration_view_group);
        typeViewGroup = findViewById(R.id.type_view_group);
        dateViewGroup = findViewById(R.id.date_view_group);
        tvContent = findViewById(R.id.tv_content);
        btnAppointment = findViewById(R.id.btn_appointment);
        mGridView = (MyGridView) findViewById(R.id.mGridView);
        class_time_layout = (RelativeLayout) findViewById(R.id.class_time_layout);
        class_time_tv = (TextView) findViewById(R.id.class_time_tv);

        // Seeds the grid with a lone add cell. The add, delete and reset paths later put a
        // trailing "" back whenever they leave room for more images.
        choseList.add("");

        // Anonymous adapter subclass that supplies the grid's three actions: adding an image,
        // deleting one after confirmation, and showing one full screen.
        adapter = new UploadPhotoGridViewAdapter(this, choseList, false) {

            @Override
            protected void addImage() {
                // choseList includes the add cell, so a size above 9 means nine images are already
                // chosen and the picker is not opened.
                if (choseList.size() > 9) {
                    Toast.makeText(AppointmentCourseActivtiy.this, "预上传乐谱已有9张，无法在增加！", Toast.LENGTH_SHORT).show();
                } else {

                    new TakePhotoDialog(AppointmentCourseActivtiy.this, true, new TakePhotoDialog.OnDialogClickListener() {
                        //点击dialog的按钮时，会回调此方法
                        @Override
                        public void clickListener(int buttonTag, Intent data) {

                            // buttonTag 0 is the camera, 1 the gallery and 2 the score library.
                            // Their results return to onActivityResult under request codes 0, 1
                            // and 2. Each branch checks the limit again before launching.
                            if (buttonTag == 0) {
                                if (choseList.size() < 10) {
                                    try {
                                        // The camera writes to a fixed mosTempImg.png in the root
                                        // of external storage, which onActivityResult case 0
                                        // decodes. Without external storage, the capture is
                                        // cancelled with a toast.
                                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                        if (SDCardUtil.IsSDCardExist()) {
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "mosTempImg.png")));
                                        } else {
                                            Toast.makeText(AppointmentCourseActivtiy.this, "内存卡不存在无法进行拍照", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        startActivityForResult(intent, 0);
                                    } catch (SecurityException e) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(AppointmentCourseActivtiy.this);
                                        builder.setTitle("友情提示");
                                        builder.setMessage("示例APP端目前没有相机权限，该功能不能使用，建议开启该权限。");
                                        builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                LimitsUtil.simpleSetting(AppointmentCourseActivtiy.this);
                                            }
                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        AlertDialog dialog1 = builder.create();
                                        dialog1.show();
                                        // 获取Dialog按钮对象并设置
                                        Button button = dialog1.getButton(AlertDialog.BUTTON_POSITIVE);
                                        Button button1 = dialog1.getButton(AlertDialog.BUTTON_NEGATIVE);
                                        button.setTextColor(Color.BLUE);
                                        button1.setTextColor(Color.GRAY);
                                        dialog1.setCanceledOnTouchOutside(false);
                                    }
                                } else {
                                    Toast.makeText(AppointmentCourseActivtiy.this, "预上传乐谱已有9张，无法在增加！", Toast.LENGTH_SHORT).show();
                                }

                            } else if (buttonTag == 1) {
                                if (choseList.size() < 10) {
                                    Intent intent = new Intent(Intent.ACTION_PICK);
                                    intent.setType("image/*");// 相片类型
                                    startActivityForResult(intent, 1);
                                } else {
                                    Toast.makeText(AppointmentCourseActivtiy.this, "预上传乐谱已有9张，无法在增加！", Toast.LENGTH_SHORT).show();
                                }

                            } else if (buttonTag == 2) {
                                if (choseList.size() < 10) {
                                    Intent intent = new Intent();
                                    intent.setClass(AppointmentCourseActivtiy.this, MusicLibraryActivity.class);
                                    // Starts the library with the "updateMusic" flag. The chosen
                                    // URLs come back in "chioceIamge" and the catalog id in
                                    // "cataLogId", and onActivityResult case 2 reads both.
                                    intent.putExtra("updateMusic", true);
                                    startActivityForResult(intent, 2);
                                } else {
                                    Toast.makeText(AppointmentCourseActivtiy.this, "预上传乐谱已有9张，无法在增加！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }).showDialog();
                }
            }

            // Confirms before removing an image. For an http entry it drops the head of
            // musiclibraryList when that record's musicImgUrl matches. For a local entry it drops
            // the head of upLoadList when the path matches.
            @Override
            protected void deleteImage(int position) {
                //弹出dialog 设置确定和取消
                AlertDialog.Builder builder = new AlertDialog.Builder(AppointmentCourseActivtiy.this);
                builder.setTitle("提示");
                builder.setMessage("确定要删除此照片吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (choseList.get(position).contains("http")) {
                            if (musiclibraryList.size() > 0) {
                                if ((musiclibraryList.get(0)).get("musicImgUrl").equals(choseList.get(position))) {
                                    musiclibraryList.remove(0);
                                }
                            }
                        } else {
                            if (upLoadList.size() > 0 && choseList.get(position).equals(upLoadList.get(0))) {
                                upLoadList.remove(0);
                            }
                        }
                        // After removal, the add cell comes back when the last entry is an image.
                        // For example, nine images with no add cell become eight images plus "".
                        choseList.remove(position);
                        if (!choseList.get(choseList.size() - 1).equals("")) {
                            choseList.add("");
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog1 = builder.create();
                dialog1.show();
                // 获取Dialog按钮对象并设置
                Button button = dialog1.getButton(AlertDialog.BUTTON_POSITIVE);
                Button button1 = dialog1.getButton(AlertDialog.BUTTON_NEGATIVE);
                button.setTextColor(Color.BLUE);
                button1.setTextColor(Color.BLUE);
            }

            // http entries are downloaded on a worker thread behind the busy dialog and shown
            // through MyHandler case 1; local paths are decoded and shown straight away.
            @Override
            protected void showBigPhoto(int position) {
                //展示大图
                if (choseList.get(position).contains("http")) {
                    ProgressDialog.show(AppointmentCourseActivtiy.this);
                    getPhotoThread(choseList, position);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(choseList.get(position));
                    showSearch(bitmap);
                }
            }
        };
        mGridView.setAdapter(adapter);
    }

    /**
     * The reset clears the grid to a single add cell and refetches the options; initDataView then
     * clears every pick and the time label.
     */
    private void registerListener() {
        title.getTitleRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choseList.clear();
                choseList.add("");
                adapter.notifyDataSetChanged();
                initData();
            }
        });
        btnAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmAppointment();
            }
        });

        //设置上课时间，点击弹出cn.qqtheme.framework.picker.TimePicker时间选择器
        class_time_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeSelector();
            }
        });
    }

        /**
         * 选择上课时间，对课程时间开始的HH:mm进行拼接
         */
    private void showTimeSelector() {
        // Shows the picker; the picked strings are joined as hour:minute, e.g. "14" and "05" give
        // "14:05". confirmAppointment and appointment append ":00" for the seconds.
        TimePicker picker = new TimePicker(this);
        picker.setCanceledOnTouchOutside(true);
        //设置分隔线之间的比率
        picker.setDividerRatio(1.0F);
        //设置分隔线的颜色
        picker.setDividerColor(Color.parseColor("#D8D8D8"));
        //设置阴影的颜色和透明度
        picker.setShadowColor(Color.WHITE,255);
        picker.setTopLineColor(Color.WHITE);
        //设置头部的背景颜色
        picker.setTopBackgroundColor(Color.parseColor("#ECEDEE"));
        //设置取消字样的颜色
        picker.setCancelTextColor(Color.parseColor("#0578F6"));
        //设置确定字样的颜色
        picker.setSubmitTextColor(Color.parseColor("#0578F6"));
        //设置头部标题字体的颜色
        picker.setTitleTextColor(Color.parseColor("#333333"));
        picker.setTitleTextSize(16);
        //设置整体内容字体大小
        picker.setTextSize(18);
        picker.setTextColor(Color.parseColor("#333333"),Color.parseColor("#666666"));
        //极端之间是否能够接触
        picker.setCycleDisable(true);

        picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
            //回调的内部类
            @Override
            public void onTimePicked(String hour, String minute) {
                // timeValue is read back from the label, so the stored time always matches the
                // text shown.
                class_time_tv.setText(hour + ":" + minute);
                timeValue = class_time_tv.getText().toString();
                setContentValue();
            }
        });
        picker.show();
    }

    /**
     * 校验所选内容，上传本地乐谱图片后提交预约
     * 传值：musicTypeId  musicTypeName musicId  musicImgUrl
     * goToClassDate(yyyy-MM-dd hh:mm:ss )
     */
    private void confirmAppointment() {
        // Checks age, duration, instrument, date and time in that order and stops at the first one
        // missing, with a toast. Nothing is uploaded and no busy dialog appears until all five are
        // set.
        JSONObject value = new JSONObject();
        if (ageValue == null) {
            Toast.makeText(AppointmentCourseActivtiy.this, "请选择孩子年龄", Toast.LENGTH_SHORT).show();
            return;
        }
        if (studyDurationValue == null) {
            Toast.makeText(AppointmentCourseActivtiy.this, "请选择孩子学习时长", Toast.LENGTH_SHORT).show();
            return;
        }
        if (musicalInstrumentsValue == null) {
            Toast.makeText(AppointmentCourseActivtiy.this, "请选择乐器类型", Toast.LENGTH_SHORT).show();
            return;
        }
        if (dateValue == null) {
            Toast.makeText(AppointmentCourseActivtiy.this, "请选择上课日期", Toast.LENGTH_SHORT).show();
            return;
        }
        if (timeValue == null) {
            Toast.makeText(AppointmentCourseActivtiy.this, "请选择上课时间", Toast.LENGTH_SHORT).show();
            return;
        }

        // Joins the date and time as yyyy-MM-dd HH:mm:ss. A parse failure is only logged and the
        // submit goes on.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date des1 = null;  //上课时间
        Date now = new Date();  //当前时间
        try {
            des1 = simpleDateFormat.parse(dateValue + " " + timeValue + ":00");
            long diff = des1.getTime() - now.getTime();
            long hour = diff / 1000 / 60 / 60;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //最后选择的那个“+”号去掉
        if (choseList.size() > 0 && "".equals(choseList.get(choseList.size() - 1))) {
            // Drop the "+" cell so choseList holds only real entries when appointment() matches
            // them. A full grid, or a retry after a refusal, has no "+" cell left to drop.
            choseList.remove(choseList.size() - 1);
        }
        // A new busy dialog is created for each submit; appointment() and upload failures close
        // it.
        progressDialog = new ProgressDialog(AppointmentCourseActivtiy.this);
        progressDialog.showProcessDialog();

        // successNum restarts at 0 so that the upload count covers only this submit.
        successNum = 0;
        // With no local files there is nothing to wait for, so the request is sent at once and the
        // loop below runs zero times.
        if (upLoadList.size() == 0) {
             appointment();
        }
        // Each local file gets a random key under android/ with a .png suffix, such as
        // android/<uuid>.png. The musicList record for it stores the local path for matching and
        // the OSS URL that this key will have.
        for (int i = 0; i < upLoadList.size(); i++) {
            String uuid = UUID.randomUUID().toString();
            asyncPutImage("android/" + uuid + ".png", upLoadList.get(i));
            JSONObject musicJson = new JSONObject();
            musicJson.put("isSelf", "Y");
            musicJson.put("musicScoreId", "");
            musicJson.put("path", upLoadList.get(i));
            musicJson.put("musicImgUrl", "http://example-bucket.oss.example/android/"
                    + uuid + ".png");
            musicList.add(musicJson);
        }
    }
    /**
     * 描述:提交预约
     */
    private void appointment() {
        // Builds the score list in grid order. Each choseList entry is matched by "path", first
        // against library records and then against upload records, and only the first match in
        // each list is taken. The add cell was removed earlier, so it matches nothing.
        ArrayList<JSONObject> list = new ArrayList<>();
        for (int i = 0;i<choseList.size();i++){

            for (int j = 0;j<musiclibraryList.size();j++){
                if (choseList.get(i).equals(musiclibraryList.get(j).getString("path"))){
                    JSONObject musicJson = (JSONObject) musiclibraryList.get(j).clone();
                    // "path" is only used for matching and is removed before sending, from a copy,
                    // so a retry still matches the stored record.
                    musicJson.remove("path");
                    list.add(musicJson);
                    break;
                }
            }
            for (int j = 0;j<musicList.size();j++){
                if (choseList.get(i).equals(musicList.get(j).getString("path"))){
                    JSONObject musicJson = musicList.get(j);
                    musicJson.remove("path");
                    list.add(musicJson);
                    break;
                }
            }
        }

        // User fields come from SharedPreferences through CacheProcess. goToClassDate adds
        // seconds: date D with time "14:05" becomes "D 14:05:00".
        JSONObject param = new JSONObject();
        param.put("funCode", "makeLesson");
        param.put("userId", CacheProcess.getCacheValueInSharedPreferences(AppointmentCourseActivtiy.this, "loginId"));
        param.put("userName", CacheProcess.getCacheValueInSharedPreferences(AppointmentCourseActivtiy.this, "name"));
        param.put("phoneNum", CacheProcess.getCacheValueInSharedPreferences(AppointmentCourseActivtiy.this, "loginName"));
        param.put("roleId", CacheProcess.getCacheValueInSharedPreferences(AppointmentCourseActivtiy.this, "roleId"));

        param.put("ageGroup", ageName);
        param.put("type", typeValue);
        param.put("ageGroupId", ageValue);
        param.put("studyDuration", studyDurationName);
        param.put("studyDurationId", studyDurationValue);
        param.put("musicTypeName", musicalInstrumentsName);
        param.put("musicTypeId", musicalInstrumentsValue);
        param.put("goToClassDate", dateValue + " " + timeValue + ":00");
        param.put("musicList", list);
        Log.d("value===", param.toString());
        // On resultCode "0" the screen shows the server message, returns RESULT_OK to the caller
        // and closes. Any other code only shows the message, leaving the form as it is so the user
        // can submit again.
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(),
                param.toString(), new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        progressDialog.closeProcessDialog();
                        JSONObject response = JSONObject.parseObject(responseObj.toString());
                        if ("0".equals(response.getString("resultCode"))) {
                            Toast.makeText(AppointmentCourseActivtiy.this, response.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(AppointmentCourseActivtiy.this, response.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        progressDialog.closeProcessDialog();
                        Toast.makeText(AppointmentCourseActivtiy.this, reasonObj.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Redraws the age, duration, instrument and date groups from the response. It then clears
     * every chosen name, id, date and time and the time label, so ids from an earlier load cannot
     * be submitted.
     */
    private void initDataView(JSONObject response) {
        Log.d("================", "initDataView: " + response.toJSONString());
        ageList = response.getJSONArray("ageList");
        studyDuration = response.getJSONArray("studyDuration");
        musicalInstruments = response.getJSONArray("MusicalInstruments");
        dateLists = response.getJSONArray("dateLists");
        oneClassNumber = response.getIntValue("oneClassNumber");
        halfClassNumber = response.getString("halfClassNumber");
        drawView(ageList, ageViewGroup, "value", "age");
        drawView(studyDuration, durationViewGroup, "value", "studyDuration");
        drawView(musicalInstruments, typeViewGroup, "value", "musicalInstruments");
        drawDateView(dateLists, dateViewGroup);
        ageName = null;
        ageValue = null;
        studyDurationName = null;
        studyDurationValue = null;
        musicalInstrumentsName = null;
        musicalInstrumentsValue = null;
        dateTextValue = null;
        dateValue = null;
        timeValue = null;
        class_time_tv.setText("");
        setContentValue();
    }

    /**
     * 请求预约页面的初始化数据
     * 参数为 funCode: initAppointment , userId, userName, roleId
     */
    private void initData() {
        // Requests the form options with funCode initAppointment. On resultCode "0" the
        // "resultContent" object is drawn by initDataView; otherwise the message is shown. A
        // network failure only closes the busy dialog.
        JSONObject param = new JSONObject();
        param.put("funCode", "initAppointment");
        param.put("userId", CacheProcess.getCacheValueInSharedPreferences(AppointmentCourseActivtiy.this, "loginId"));
        param.put("userName", CacheProcess.getCacheValueInSharedPreferences(AppointmentCourseActivtiy.this, "loginName"));
        param.put("roleId", CacheProcess.getCacheValueInSharedPreferences(AppointmentCourseActivtiy.this, "roleId"));
        progressDialog = new ProgressDialog(AppointmentCourseActivtiy.this);
        progressDialog.showProcessDialog();
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(),
                param.toString(), new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        if (progressDialog != null) {
                            progressDialog.closeProcessDialog();
                        }
                        JSONObject response = JSONObject.parseObject(responseObj.toString());
                        if ("0".equals(response.getString("resultCode"))) {
                            initDataView(response.getJSONObject("resultContent"));
                        } else {
                            Toast.makeText(AppointmentCourseActivtiy.this, response.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        if (progressDialog != null) {
                            progressDialog.closeProcessDialog();
                        }
                    }
                });
    }


    /**
     * 绘制自定义样式VIewGroup
     *
     * @param lists       原始数据
     * @param viewGroup   自定义VIewGroup
     * @param nameKey     JSONObject中Key值
     * @param type        类型：age、studyDuration、musicalInstruments
     */
    private void drawView(final JSONArray lists, final MyViewGroup viewGroup, String nameKey, final String type) {
        // Removes the old buttons first, so a reload replaces the group instead of adding to it.
        viewGroup.removeAllViews();

        // Each item gets a button whose tag is its index in lists. Since every item is added, that
        // index is also its child index in viewGroup, which the click handler relies on for
        // getChildAt.
        for (int i = 0; i < lists.size(); i++) {
            final RadioButton radbtn = (RadioButton) LayoutInflater.from(AppointmentCourseActivtiy.this)
                    .inflate(R.layout.appointment_item, null);

            MyViewGroup.MarginLayoutParams mp = new MyViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mp.setMargins(0, 0, UIUtils.dip2px(10), UIUtils.dip2px(15));
            radbtn.setGravity(Gravity.CENTER);

            radbtn.setTag(i);
            // An item with isFull "Y" is shown inactive and cannot be clicked. Any other value, or
            // no isFull key at all, leaves it selectable.
            if (lists.getJSONObject(i).containsKey("isFull")) {
                if ("Y".equals(lists.getJSONObject(i).getString("isFull"))) {
                    radbtn.setActivated(false);
                    radbtn.setEnabled(false);
                } else {
                    radbtn.setActivated(true);
                }
            } else {
                radbtn.setActivated(true);
            }
            radbtn.setText(lists.getJSONObject(i).getString(nameKey));

            // Single choice kept in the JSON. The item checked before, if it is not the one
            // clicked, is set to false and its button unchecked. The clicked item, if not already
            // checked, is marked and its "value" and "id" are stored by type. Clicking the checked
            // item again changes nothing.
            radbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) radbtn.getTag();
                    for (int i = 0; i < lists.size(); i++) {

                        if (lists.getJSONObject(i).containsKey("isCheck")
                                && lists.getJSONObject(i).getBoolean("isCheck")) {
                            if (index != i){
                                lists.getJSONObject(i).put("isCheck", false);
                                ((RadioButton) viewGroup.getChildAt(i)).setChecked(false);
                            }

                        } else {
                            if (index == i) {
                                lists.getJSONObject(i).put("isCheck", true);
                                radbtn.setChecked(true);
                                // Only the instrument group refreshes the summary, because the
                                // summary shows the instrument name but neither age nor duration.
                                switch (type) {
                                    case "age": {
                                        ageName = lists.getJSONObject(i).getString("value");
                                        ageValue = lists.getJSONObject(i).getString("id");
                                        break;
                                    }
                                    case "studyDuration": {
                                        studyDurationName = lists.getJSONObject(i).getString("value");
                                        studyDurationValue = lists.getJSONObject(i).getString("id");
                                        break;
                                    }
                                    case "musicalInstruments": {
                                        musicalInstrumentsName = lists.getJSONObject(i).getString("value");
                                        musicalInstrumentsValue = lists.getJSONObject(i).getString("id");
                                        setContentValue();
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            });
            viewGroup.addView(radbtn, mp);
        }
    }

    private void setContentValue() {
        if (dateTextValue != null && timeValue != null && musicalInstrumentsName != null) {
            tvContentValue = dateTextValue + timeValue + "的" + musicalInstrumentsName + "陪练课";
            tvContent.setText(tvContentValue);
        } else {
            tvContent.setText("");
        }
    }

    /**
     * Only items with flag "A" get a button, so a button's index can differ from its item's index
     * in lists. The tag is the child count at insertion, and each item keeps its own button under
     * "view" so it can be unchecked later.
     */
    private void drawDateView(final JSONArray lists, final MyViewGroup viewGroup) {
        viewGroup.removeAllViews();
        for (int i = 0; i < lists.size(); i++) {
            if ("A".equals(lists.getJSONObject(i).getString("flag"))) {
                final RadioButton radbtn = (RadioButton) LayoutInflater.from(AppointmentCourseActivtiy.this)
                        .inflate(R.layout.appointment_date_item, null);

                MyViewGroup.MarginLayoutParams mp = new MyViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mp.setMargins(0, 0, UIUtils.dip2px(10), UIUtils.dip2px(15));
                radbtn.setGravity(Gravity.CENTER);

                radbtn.setTag(viewGroup.getChildCount());
                lists.getJSONObject(i).put("view", radbtn);
                // An item is blocked when it holds a key equal to its own date id whose value is
                // "Y"; otherwise it stays selectable.
                if (lists.getJSONObject(i).containsKey(lists.getJSONObject(i).getString("id"))) {
                    if ("Y".equals(lists.getJSONObject(i).getString(lists.getJSONObject(i).getString("id")))) {
                        radbtn.setActivated(false);
                        radbtn.setEnabled(false);
                    } else {
                        radbtn.setActivated(true);
                    }
                } else {
                    radbtn.setActivated(true);
                }

                String weekStr = "周" + lists.getJSONObject(i).getString("week");
                // Button text is the weekday on one line and the date reformatted from yyyy-MM-dd
                // to MM-dd on the next.
                radbtn.setText(weekStr + "\n " + DateUtil.dateStringFormatChange(lists.getJSONObject(i).getString("id"), "yyyy-MM-dd", "MM-dd"));

                radbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selection is matched by text rather than by index. Items whose MM-dd
                        // appears in the clicked button's label become checked, and any other
                        // checked "A" item is unchecked through its stored "view" button.
                        int index = (int) radbtn.getTag();


                        RadioButton childAt1 = (RadioButton) viewGroup.getChildAt(index);
                        for (int i = 0; i < lists.size(); i++) {
                            String date = DateUtil.dateStringFormatChange(lists.getJSONObject(i).getString("id"), "yyyy-MM-dd", "MM-dd");
                            if ("A".equals(lists.getJSONObject(i).getString("flag"))) {
                                if (lists.getJSONObject(i).containsKey("isCheck") && lists.getJSONObject(i).getBoolean("isCheck")) {
                                    if (!childAt1.getText().toString().contains(date)) {
                                        lists.getJSONObject(i).put("isCheck", false);
                                        RadioButton childAt = (RadioButton) lists.getJSONObject(i).get("view");
                                        childAt.setChecked(false);

                                    }
                                } else {
                                    if (childAt1.getText().toString().contains(date)) {
                                        // Picking a date clears timeValue and the label, so
                                        // confirmAppointment refuses to submit until a time is
                                        // picked again for the new date.
                                        lists.getJSONObject(i).put("isCheck", true);
                                        radbtn.setChecked(true);
                                        dateValue = lists.getJSONObject(i).getString("id");
                                        // For date D and week W, the label becomes D + "（周" + W +
                                        // ")", which feeds the summary line.
                                        dateTextValue = dateValue + "（周" + lists.getJSONObject(i).getString("week") + ")";
                                        timeValue = null;
                                        //当点击日期时，将时间清空
                                        class_time_tv.setText("");
                                        setContentValue();
                                    }
                                }
                            }
                        }
                    }
                });
                viewGroup.addView(radbtn, mp);
            }
        }
    }

    /**
     * Maps 100, 200 and 300 to launching the camera, the gallery and the library. Case 200 uses
     * request code 1, so the gallery result is handled by onActivityResult case 1. It is reached
     * through onFilePickerClick.
     */
    private void getFileByType(int requestCode) {
        switch (requestCode) {
            case 100:
                try {
                    fileUri = createCoverUri("", false);
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    startActivityForResult(intent, 100);
                } catch (SecurityException e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AppointmentCourseActivtiy.this);
                    builder.setTitle("友情提示");
                    builder.setMessage("示例APP目前没有相机权限，该功能不能使用，建议开启该权限。");
                    builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LimitsUtil.simpleSetting(AppointmentCourseActivtiy.this);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog dialog1 = builder.create();
                    dialog1.show();
                    // 获取Dialog按钮对象并设置
                    Button button = dialog1.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button button1 = dialog1.getButton(AlertDialog.BUTTON_NEGATIVE);
                    button.setTextColor(Color.BLUE);
                    button1.setTextColor(Color.GRAY);
                    dialog1.setCanceledOnTouchOutside(false);
                }
                break;

            case 200:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");// 相片类型
                startActivityForResult(intent, 1);
                break;
            case 300:
                Intent intent1 = new Intent(AppointmentCourseActivtiy.this, MusicLibraryActivity.class);
                startActivityForResult(intent1, 300);
                break;
        }


    }

    /**
     * Deletes and recreates <type>.jpg in the root of external storage, so the target starts
     * empty; type "_crop" gives "_crop.jpg". The Uri is returned only when useNewFile is true,
     * otherwise null. IO errors are only logged.
     */
    private Uri createCoverUri(String type, boolean useNewFile) {
        File file = null;
        String account = type;
        String fileAddress = account + ".jpg";
        file = new File(Environment.getExternalStorageDirectory(), fileAddress);
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return useNewFile ? Uri.fromFile(file) : null;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * 系统调取相机
     */
    private Uri fileUri;
    /**
     * Output target of the crop intent, set in startPhotoZoom just before the crop activity
     * starts.
     */
    private Uri cropUri;

    /**
     * Acts only on RESULT_OK and skips crop results (CROP_CHOOSE). Code 0 is the camera capture, 1
     * the gallery pick, 2 the score library, and 100 a capture from getFileByType, which goes on
     * to cropping.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String saveFile = "";
        if (resultCode == AppointmentCourseActivtiy.this.RESULT_OK && requestCode != CROP_CHOOSE) {
            switch (requestCode) {
                case 100:
                    startPhotoZoom(fileUri);
                    break;
                case 0:
                    // Decodes the fixed camera temp file and copies it into the gallery folder.
                    // The copy's path, not the temp file, is what enters choseList and upLoadList.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bm = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString() + "/mosTempImg.png", options);

                    saveFile = saveImageToGallery(AppointmentCourseActivtiy.this, bm);
                    // Replaces the add cell with the new image and adds a new add cell only while
                    // there are fewer than nine entries. For example, eight images plus "" become
                    // nine images with no add cell.
                    if (choseList.size() < 10) {
                        upLoadList.add(saveFile);
                        choseList.remove(choseList.size() - 1);
                        choseList.add(saveFile);
                        if (choseList.size() < 9) {
                            choseList.add("");
                        }
                        adapter.notifyDataSetChanged();

                    }
                    break;
                case 1:
                    String imagePath = "";
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            // Path lookup depends on the API level. From O, download ids may be
                            // "raw:" paths and non-numeric ids are tolerated. From 4.4, document
                            // ids are resolved by provider. Older systems query the returned Uri
                            // directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                imagePath = handImageHigh(data);
                            } // 4.4以上系统使用这个方法处理图片
                            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                imagePath = handImage(data);
                            } else {
                                imagePath = handImageLow(data);
                            }
                        }

                    }
                    // "" when no data came back, or null when the Uri could not be resolved.
                    if (imagePath == null || "".equals(imagePath)) {
                        Toast.makeText(AppointmentCourseActivtiy.this, "无法读取所选图片，请重新选择", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Drops the trailing add cell before appending the picked path, then always
                    // adds a fresh add cell after it.
                    if (choseList.size() > 0) {
                        //最后选择的那个“+”号去掉
                        choseList.remove(choseList.size() - 1);
                    }
                    choseList.add(imagePath);
                    upLoadList.add(imagePath);
                    choseList.add("");
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    // With no result Intent there is nothing to add, so the grid is left
                    // untouched.
                    if (data == null) {
                        return;
                    }
                    // Each returned URL becomes a grid entry and a library record whose path and
                    // musicImgUrl both equal the URL; this lets appointment() match it and
                    // deleteImage compare it. The add cell is restored after the loop.
                    if (choseList.size() < 10) {
                        ArrayList<String> urlList = data.getStringArrayListExtra("chioceIamge");
                        String catalogId = data.getStringExtra("cataLogId");
                        if (urlList != null && urlList.size() > 0) {
                            //最后选择的那个“+”号去掉
                            choseList.remove(choseList.size() - 1);
                            for (int i = 0; i < urlList.size(); i++) {
                                choseList.add(urlList.get(i));
                                JSONObject object = new JSONObject();
                                object.put("isSelf", "N");
                                object.put("musicScoreId", catalogId);
                                object.put("path", urlList.get(i));
                                object.put("musicImgUrl", urlList.get(i));
                                musiclibraryList.add(object);
                            }
                            choseList.add("");
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;

            }
        }

    }

    /**
     * Turns the picked Uri into a file path, or returns null when no case applies or the lookup
     * finds no row; onActivityResult then shows the unreadable-image toast.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private String handImageHigh(Intent data) {
        //4.4之后系统用此方法选择图片
        String imagePath = null;
        Uri uri = data.getData();
        // Document Uris are resolved by provider. Media documents carry ids like "image:<n>",
        // whose numeric part selects the MediaStore row. Downloads documents carry a plain number
        // that is appended to the public downloads Uri, or "raw:<path>", which already carries the
        // file path. Any other provider gives null.
        if (DocumentsContract.isDocumentUri(AppointmentCourseActivtiy.this, uri)) {
            //如果是docunment类型的Uri，则通过docunmentid处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                //解析出数字格式的ID
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                if (docId.startsWith("raw:")) {
                    // Drops the four-character "raw:" prefix, so "raw:/a/b.jpg" gives "/a/b.jpg".
                    imagePath = docId.substring(4);
                } else {
                    try {
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                Long.valueOf(docId));
                        imagePath = getImagePath(contentUri, null);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            //如果是content 类型的Uri，则使用普通方式处理
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            //如果是file类型的Uri，直接获取图片路径即可
            imagePath = uri.getPath();
        }
        return imagePath;
    }

    /**
     * Same lookup as handImageHigh, but without the "raw:" branch or the number check, so a
     * downloads document id must be numeric here.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private String handImage(Intent data) {
        //4.4之后系统用此方法选择图片
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(AppointmentCourseActivtiy.this, uri)) {
            //如果是docunment类型的Uri，则通过docunmentid处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                //解析出数字格式的ID
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.valueOf(docId));
                imagePath = getImagePath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            //如果是content 类型的Uri，则使用普通方式处理
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            //如果是file类型的Uri，直接获取图片路径即可
            imagePath = uri.getPath();
        }
        return imagePath;
    }


    /**
     * Below 4.4 the returned Uri is queried directly for its data column.
     */
    private String handImageLow(Intent data) {
        return getImagePath(data.getData(), null);
    }

    /**
     * Returns the MediaStore DATA column of the first row. The result is null when the query gives
     * no cursor or no rows, and a returned cursor is always closed.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        //通过Uri和selection来获取真实的图片路径
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Starts the system crop action on the photo. It writes a JPEG to the freshly recreated
     * "_crop.jpg" and grants read and write access to the Uris. The result arrives under
     * CROP_CHOOSE.
     */
    public void startPhotoZoom(Uri uri) {
        cropUri = createCoverUri("_crop", true);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CROP_CHOOSE);

    }

    /**
     * Public entry point that passes the 100, 200 or 300 codes on to getFileByType.
     */
    public void onFilePickerClick(int requestCode) {
        getFileByType(requestCode);
    }

    /**
     * Shows the bitmap in an IVDialog centred and sized to the full screen, with its delete icon
     * hidden. It closes on an outside touch or through the builder's item callback.
     */
    private void showSearch(Bitmap bitmap) {
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = m.getDefaultDisplay().getWidth(); // 屏幕宽度（像素）
        int height = m.getDefaultDisplay().getHeight(); // 屏幕高度（像素）
        IVDialog.Builder builder = new IVDialog.Builder(this, bitmap);

        mIVDialog = builder.create();
        mIVDialog.setCanceledOnTouchOutside(true); // 点击Dialog外部时关闭
        Window window = mIVDialog.getWindow();
        window.setGravity(Gravity.CENTER); // 居中显示
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        p.x = 0; // 新位置x坐标
        p.y = 0; // 新位置y坐标
        p.width = width; // 宽度
        p.height = height; // 高度
        window.setAttributes(p);
        mIVDialog.iv_del.setVisibility(View.GONE);
        mIVDialog.show();
        builder.setOnItemListener(new IVDialog.Builder.onItemListener() {
            @Override
            public void onItem() {
                mIVDialog.dismiss();
            }
        });

    }

    /**
     * The download runs on a new thread because network access is not allowed on the main thread.
     * The image reaches the UI only through the handler. Only a 200 response posts a message;
     * other codes and IO errors are logged and close the progress dialog.
     */
    private void getPhotoThread(final ArrayList<String> list, final int position) {
        //在子线程中下载图片，结果交给handler显示
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                HttpURLConnection conn = null;
                InputStream inputStream = null;
                boolean sent = false;
                try {
                    url = new URL(list.get(position));
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);

                    conn.setRequestMethod("GET");
                    if (conn.getResponseCode() == 200) {
                        //把输入流转换成图片
                        inputStream = conn.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        // The bitmap travels as a string in the Message bundle under "photo" and
                        // is decoded again in MyHandler case 1 on the main thread.
                        String photo = BitmapUtils.Bitmap2String(bitmap);
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("photo", photo);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        sent = true;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The stream is closed before the connection is dropped, and both run on every
                    // outcome, including exceptions.
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (!sent) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialog.colse();
                            }
                        });
                    }
                }
            }
        }).start();
    }


    /**
     * Collects whichever of audio, camera and storage are not yet granted and asks for them in one
     * request under REQUEST_CODE. No request is made when all three are granted.
     */
    protected void checkCameraAndMicPermission() {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }

        List<String> missingPermission = new ArrayList<String>();
        if (!checkPermissionAudioRecorder()) {
            missingPermission.add(Manifest.permission.RECORD_AUDIO);
        }

        if (!checkPermissionCamera()) {
            missingPermission.add(Manifest.permission.CAMERA);
        }
        if (!checkPermissionStorage()) {
            missingPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (missingPermission.size() < 1) {
            return;
        }
        // 请求权限
        ActivityCompat.requestPermissions(AppointmentCourseActivtiy.this, missingPermission.toArray(new String[missingPermission.size()]),
                REQUEST_CODE);
    }

    /**
     * Each of these three checks returns true only when its permission is currently granted.
     */
    private boolean checkPermissionAudioRecorder() {
        int requestPermission = ContextCompat.checkSelfPermission(AppointmentCourseActivtiy.this, Manifest.permission.RECORD_AUDIO);
        if (requestPermission != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    private boolean checkPermissionCamera() {
        int requestPermission = ContextCompat.checkSelfPermission(AppointmentCourseActivtiy.this, Manifest.permission.CAMERA);
        if (requestPermission != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    private boolean checkPermissionStorage() {
        int requestPermission = ContextCompat.checkSelfPermission(AppointmentCourseActivtiy.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (requestPermission != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * For each denied permission that still has a rationale to show, a toast names it; a denied
     * permission without a rationale gets no toast. Results under other request codes are not
     * passed to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            int len = grantResults.length;
            for (int i = 0; i < len; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.shouldShowRequestPermissionRationale(AppointmentCourseActivtiy.this, permissions[i])) {
                    Toast.makeText(AppointmentCourseActivtiy.this, permissions[i] + " 权限未申请", Toast.LENGTH_SHORT).show();
                }
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * 保存图片到本地后通知刷新相册
     *
     * @param context
     * @param bmp
     * @return
     */
    public static String saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片在SD卡中的一个BianMin文件夹
        File appDir = new File(Environment.getExternalStorageDirectory(), "BianMin");
        // mkdir creates only the last level, so the BianMin folder sits directly under external
        // storage.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = "sign_" + System.currentTimeMillis() + ".jpg";//图片以毫秒命名，不会重复
        File file = new File(appDir, fileName);

        try {
            // Writes the bitmap as JPEG at quality 100. Write errors are only logged, and the path
            // is still returned.
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 其次把文件插入到系统图库
        String savedImageURL = file.getAbsolutePath();
        try {
            // Registers the saved file with MediaStore under its file name; a missing file is only
            // logged.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), savedImageURL, fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // 最后通知s图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
      // Returns the absolute path of the saved file, which becomes both the grid entry and the
      // upload source.
      return   file.toString();
    }

    /**
     * 异步上传
     *
     * @param objectKey
     * @param picUrl
     */
    public void asyncPutImage(String objectKey, String picUrl) {

        // An empty key or a missing local file ends the method with only a log line, and no upload
        // or callback follows.
        long beginTime = System.currentTimeMillis();
        OSSLog.logDebug("upload start");

        if (objectKey.equals("")) {
            Log.w("AsyncPutImage", "ObjectNull");
            return;
        }

        File file = new File(picUrl);
        if (!file.exists()) {
            Log.w("AsyncPutImage", "FileNotExist");
            Log.w("LocalFile", picUrl);
            return;
        }
        OSSLog.logDebug("create PutObjectRequest ");
        PutObjectRequest put = new PutObjectRequest("example-bucket", objectKey, picUrl);

        // 使用CRC64校验，可以查看数据在传输过程中是否出现丢失的情况
        put.setCRC64(OSSRequest.CRC64Config.YES);

        OSSLog.logDebug(" asyncPutObject ");
        mService.mOss.asyncPutObject(put,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // Counts successes under the activity lock, and only the completion that
                        // makes the count equal upLoadList.size() submits; with three files, the
                        // third success calls appointment().
                        synchronized (AppointmentCourseActivtiy.this) {
                            successNum ++ ;
                            if (successNum == upLoadList.size()){
                                appointment();
                            }
                        }

                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        // 请求异常
                        if (clientExcepion != null) {
                            // 本地异常如网络异常等
                            clientExcepion.printStackTrace();
                            clientExcepion.toString();

                        }
                        if (serviceException != null) {
                            // 服务异常
                            Log.e("ErrorCode", serviceException.getErrorCode());
                            Log.e("RequestId", serviceException.getRequestId());
                            Log.e("HostId", serviceException.getHostId());
                            Log.e("RawMessage", serviceException.getRawMessage());
                            serviceException.toString();
                        }
                        // A failure does not raise successNum, so the count cannot reach
                        // upLoadList.size() and appointment() is not sent for this submit.
                        // runOnUiThread moves the dialog close and the toast onto the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.closeProcessDialog();
                                Toast.makeText(AppointmentCourseActivtiy.this, "图片上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });


    }
}
