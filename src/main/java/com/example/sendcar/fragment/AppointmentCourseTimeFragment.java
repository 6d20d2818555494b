/*
 * Lets a student book a one-to-one music lesson and attach score images to it. onCreateView asks
 * for runtime permissions, starts the OSS client, builds the views and sends initAppointment,
 * whose reply fills three rows of single-choice radio buttons for instrument, lesson duration and
 * date. The time comes from a picker and the teacher, which is optional, comes from
 * MyTeacherListActivity. confirmAppointment checks these choices, and then appointment posts
 * saveScheduleStudent. Images come from the camera, the gallery or the score library. Local ones
 * are uploaded to OSS under a random key as soon as they are picked. Every image is tracked in
 * choseList, whose last entry is kept as an empty add tile, and also in upLoadList, musicList or
 * musiclibraryList. A reply that needs payment opens a purchase screen, and an OK result from that
 * screen posts the same booking again.
 */
package com.example.sendcar.fragment;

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
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.TimePicker;
import cn.qqtheme.framework.util.DateUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.activity.BigImageActivity;
import com.example.sendcar.activity.MusicLibraryActivity;
import com.example.sendcar.activity.MyTeacherListActivity;
import com.example.sendcar.activity.OnLineOnToOneCourseBuyActivity;
import com.example.sendcar.adapter.UploadPhotoGridViewAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.model.TeacherBean;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.tic.oss.OSSUtils;
import com.example.sendcar.tic.oss.OssService;
import com.example.sendcar.utils.BitmapUtils;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.DateUtil;
import com.example.sendcar.utils.LimitsUtil;
import com.example.sendcar.utils.SDCardUtil;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.IVDialog;
import com.example.sendcar.view.MyGridView;
import com.example.sendcar.view.MyViewGroup;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.ShapedImageView;
import com.example.sendcar.view.TakePhotoDialog;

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

public class AppointmentCourseTimeFragment extends Fragment { //预约课程

    /**
     * One RadioButton per option in each group: instruments, dates (only the entries flagged "A"),
     * and lesson durations. Each click handler reads the button's tag to find its entry.
     */
    private MyViewGroup typeViewGroup,dateViewGroup,typeTimeViewGroup;
    private TextView tvContent, btnAppointment;
    private View root_view;
    private RelativeLayout class_time_layout;
    private TextView class_time_tv;

    /**
     * Current selections. musicalInstrumentsValue, dateValue and typeValue stay null until the
     * matching button is tapped. confirmAppointment and chooseTeacher both stop with a toast while
     * any of them is null.
     */
    private String ageValue, musicalInstrumentsValue, dateValue, timeValue, studyDurationValue, typeValue;
    /**
     * dateTextValue is dateValue followed by the weekday in brackets. Only setContentValue reads
     * it, to build the summary line.
     */
    private String ageName, musicalInstrumentsName, studyDurationName, dateTextValue;

    /**
     * Arrays taken from the initAppointment reply. Their objects are changed in place: an isCheck
     * flag is set, and each date entry also stores its button under the "view" key. Because of
     * this, the arrays themselves hold the current selection.
     */
    private JSONArray musicalInstruments, dateLists, typeLists;

    private String tvContentValue;

    /**
     * Length of the chosen duration in minutes, taken from the entry's "minute" field. It stays 0
     * until a duration is tapped. praseBookDate adds it to the start time to get toTime.
     */
    private int minute;
    private MyGridView mGridView;
    private UploadPhotoGridViewAdapter adapter;
    private static final int CROP_CHOOSE = 10;
    private int successNum;  //所有上传图片中成功的图片数量
    private JSONObject resultJson;
    private OssService mService;
    private Uri fileUri;//拍照返回的Uri
    private Uri cropUri;//裁剪后的图片Uri
    private IVDialog mIVDialog;

    /**
     * Request code for the permission prompt. onRequestPermissionsResult only handles results that
     * carry it.
     */
    private int REQUEST_CODE = 1;
    /**
     * The list is passed to the adapter when the adapter is built, and every change made here is
     * followed by notifyDataSetChanged. The empty string is the add tile, and the code puts it
     * back at the end after each insert or removal.
     */
    private ArrayList<String> choseList = new ArrayList<>();//已经上传图片 + 未上传图片  + 空图片
    /**
     * Holds the local file paths of camera and gallery images. An entry leaves this list when its
     * tile is deleted or its upload fails.
     */
    private ArrayList<String> upLoadList = new ArrayList<>();//未上传图片
    /**
     * Each entry has isSelf "N", the catalogue id as musicScoreId, and the image URL under both
     * "path" and "musicImgUrl".
     */
    private ArrayList<JSONObject> musiclibraryList = new ArrayList<>();//从乐谱库选择的

    /**
     * Created with the no-argument Handler constructor, so it runs messages on the looper of the
     * thread that builds the fragment. asyncPutImage posts its failure cleanup through it, so the
     * lists and the adapter change on that thread.
     */
    private MyHandler handler = new MyHandler();

    /**
     * Dispatches on msg.what. Message 0 shows the server's reason. Message 1 turns the "photo"
     * string back into a bitmap and shows it in a full-screen dialog. Message 2 removes the entry
     * at deleteIndex and restores the add tile.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    Toast.makeText(getActivity(), resultJson.getString("reason"),
                            Toast.LENGTH_LONG).show();

                    ProgressDialog.colse();
                    "成功".equals(resultJson.getString("result"));

                    break;

                case 1:
                    ProgressDialog.colse();
                    // getPhotoThread packs the downloaded bitmap into this string with
                    // BitmapUtils.Bitmap2String, and String2Bitmap below reverses it.
                    String photo = msg.getData().getString("photo");
                    Bitmap bitmap = BitmapUtils.String2Bitmap(photo);
                    showSearch(bitmap);
                    break;
                case 2:
                    ProgressDialog.colse();

                    choseList.remove(deleteIndex);

                    // The removed entry may have been the last one, so an empty tile is appended
                    // only when the new last entry is not already empty.
                    if (!choseList.get(choseList.size() - 1).equals("")) {
                        choseList.add("");
                    }

                    adapter.notifyDataSetChanged();
                    // Reset so that a later message cannot reuse the old index.
                    deleteIndex = -1;
                    break;
            }
        }
    }

    /**
     * Index waiting to be removed by message 2 of the handler; -1 means no index is waiting.
     */
    private int deleteIndex = -1;
    /**
     * Local images from the camera or the gallery. Each entry has isSelf "Y", an empty
     * musicScoreId, the local path, and the URL the upload will have. appointment matches
     * choseList against the "path" key of these entries.
     */
    private List<JSONObject> musicList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root_view = inflater.inflate(R.layout.fragment_appointment_course_time, container, false);
        // The permission prompt is asynchronous. View setup and the data request below go ahead
        // without waiting for the user's answer.
        checkCameraAndMicPermission();
        //初始化Oss
        mService = OSSUtils.initOSS(getActivity());
        initView();
        // The three rows stay empty until the initAppointment reply arrives and initDataView draws
        // them.
        initData();
        registerListener();
        return root_view;
    }

    private void initView() {
        typeViewGroup = (MyViewGroup) root_view.findViewById(R.id.type_view_group);
        dateViewGroup = (MyViewGroup) root_view.findViewById(R.id.date_view_group);
        typeTimeViewGroup = (MyViewGroup) root_view.findViewById(R.id.type_time_view_group);
        tvContent = (TextView) root_view.findViewById(R.id.tv_content);
        btnAppointment = (TextView) root_view.findViewById(R.id.btn_appointment);
        mGridView = (MyGridView) root_view.findViewById(R.id.mGridView);
        class_time_layout = (RelativeLayout) root_view.findViewById(R.id.class_time_layout);
        class_time_tv = (TextView) root_view.findViewById(R.id.class_time_tv);

        // The grid starts with only the add tile, so it shows a single empty cell.
        choseList.clear();
        choseList.add("");
        // The adapter's hooks are overridden here. addImage opens the source chooser. deleteImage
        // removes a tile after the user confirms. showBigPhoto opens the full-size viewer.
        adapter = new UploadPhotoGridViewAdapter(getActivity(), choseList, false) {
            protected void addImage() {
                new TakePhotoDialog(getActivity(), true, new TakePhotoDialog.OnDialogClickListener() {
                    @Override
                    public void clickListener(int which, Intent intent) {
                        // which 0 is the camera, 1 is the gallery and 2 is the score library. Each
                        // one returns to onActivityResult with that same number as its request
                        // code.
                        if (which == 0) {

                            try {
                                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                // The camera writes to a fixed file in external storage, and
                                // onActivityResult case 0 later decodes that file. Without
                                // external storage only a toast is shown and nothing is started.
                                if (SDCardUtil.IsSDCardExist()) {
                                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "mosTempImg.png")));
                                } else {
                                    Toast.makeText(getActivity(), "内存卡不存在无法进行拍照", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                startActivityForResult(intent1, 0);
                            } catch (SecurityException e) {

                                // Starting the camera without its permission throws
                                // SecurityException. This dialog offers to open the app's settings
                                // through LimitsUtil.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("友情提示");
                                builder.setMessage("金牌课堂目前没有相机权限，该功能不能使用，建议开启该权限。");
                                builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LimitsUtil.simpleSetting(getActivity());
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                AlertDialog dialog = builder.create();
                                dialog.show();
                                // AlertDialog buttons exist only after show(), so the colours are
                                // set after that call.
                                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                positiveButton.setTextColor(Color.BLUE); //设置按钮字体颜色
                                negativeButton.setTextColor(Color.GRAY);
                                dialog.setCanceledOnTouchOutside(false);

                            }

                        } else if (which == 1) {
                            // A pick action limited to images. Case 1 of onActivityResult turns
                            // the returned URI into a file path.
                            Intent intents1 = new Intent(Intent.ACTION_PICK);
                            intents1.setType("image/*");
                            startActivityForResult(intents1, 1);
                        } else if (which == 2) {
                            Intent intent2 = new Intent();
                            intent2.setClass(getActivity(), MusicLibraryActivity.class);
                            intent2.putExtra("updateMusic", true);
                            // At most nine images. The size includes the placeholder, so with
                            // three images choseList has size 4 and 6 is passed.
                            intent2.putExtra("imgSize", 9 - (choseList.size() - 1));
                            startActivityForResult(intent2, 2);
                        }
                    }
                }).showDialog();
            }

            // Asks for confirmation first. On OK, the tile's entry is removed from its tracking
            // list and from choseList, and the add tile is restored.
            protected void deleteImage(final int position) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage("确定要删除此照片吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // A value containing "http" came from the score library, so its entry in
                        // musiclibraryList is dropped. Other values are local paths held in
                        // upLoadList. musicList is not touched here, but appointment only sends
                        // entries whose path is still in choseList.
                        if (choseList.get(position).contains("http")) { //代表是从谱库直接获取的乐谱

                            for (int i = 0; i < musiclibraryList.size(); i++) {
                                if (musiclibraryList.get(i).get("musicImgUrl").equals(choseList.get(position))) {
                                    musiclibraryList.remove(i);
                                }
                            }

                        } else { //代表是本地选择或拍照的图片
                            for (int j = 0; j < upLoadList.size(); j++) {
                                if (choseList.get(position).equals(upLoadList.get(j))) {
                                    upLoadList.remove(j);
                                }
                            }
                        }

                        // After the removal, if the last entry is not empty, an add tile is
                        // appended so that the grid keeps its add cell.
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

                // The buttons are coloured after show() for the same reason as in addImage.
                AlertDialog dialog = builder.create();
                dialog.show();
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                positiveButton.setTextColor(Color.BLUE); //设置按钮字体颜色
                negativeButton.setTextColor(Color.BLUE);
            }

            //查看大图
            protected void showBigPhoto(int position) {
                // The entry is either a local path or a URL, and BigImageActivity receives it
                // unchanged.
                Intent intent = new Intent();
                intent.setClass(getActivity(), BigImageActivity.class);
                intent.putExtra("imageUrl", choseList.get(position));
                startActivity(intent);
            }
        };
        mGridView.setAdapter(adapter);

        // The teacher card stays hidden until a teacher comes back from MyTeacherListActivity
        // (request 3). Until then, the choose-teacher text is shown in its place.
        teacher_info_tv = (TextView) root_view.findViewById(R.id.teacher_info_tv);
        teacher_listview_item_layout = (LinearLayout) root_view.findViewById(R.id.teacher_listview_item_layout);//老师item
        teacher_listview_item_layout.setVisibility(View.GONE);
        teaImg = (ShapedImageView) root_view.findViewById(R.id.tea_head_img);
        teacher_name = (TextView) root_view.findViewById(R.id.teacher_name);
        teacher_seniority = (TextView) root_view.findViewById(R.id.teacher_seniority);
        teacher_class_over = (TextView) root_view.findViewById(R.id.teacher_class_over);
        teacher_class_avg = (TextView) root_view.findViewById(R.id.teacher_class_avg);
        teacher_order_btn = (TextView) root_view.findViewById(R.id.teacher_order_btn);


        //选择老师
        teacher_info_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // chooseTeacher first checks the same four choices that booking needs.
                chooseTeacher();
            }
        });
    }

    /**
     * Views of the teacher card, filled in onActivityResult case 3.
     */
    private TextView teacher_class_over, teacher_class_avg, teacher_order_btn, teacher_info_tv;
    private ShapedImageView teaImg;
    private TextView teacher_name, teacher_seniority;
    private LinearLayout teacher_listview_item_layout;
    /**
     * Empty until a teacher is chosen, and any new instrument, duration or date choice clears it
     * again. appointment sends it as the only element of teacherIds, so an empty string is sent
     * when no teacher was chosen.
     */
    private String teacherId = "";

    private void registerListener() {
        btnAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All checks and the request live in confirmAppointment.
                confirmAppointment();
            }
        });


        class_time_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label under this layout is the only place the chosen time is kept between
                // picks.
                showTimeSelector();
            }
        });

    }

    private void showTimeSelector() {

        // Only the hour and the minute are picked here; the date comes from the date row.
        TimePicker picker = new TimePicker(getActivity());
        picker.setCanceledOnTouchOutside(true);
        picker.setDividerRatio(1.0f);
        picker.setDividerColor(Color.parseColor("#D8D8D8"));

        picker.setShadowColor(Color.WHITE, 255);
        //去掉头部分割线
        picker.setTopLineColor(Color.WHITE);
        picker.setTopBackgroundColor(Color.parseColor("#ECEDEE"));
        picker.setCancelTextColor(Color.parseColor("#0578F6"));
        picker.setSubmitTextColor(Color.parseColor("#0578F6"));

        //设置头部标题字体颜色
        picker.setTitleTextColor(Color.parseColor("#333333"));
        picker.setTitleTextSize(16);

        picker.setTextSize(18);

        picker.setTextColor(Color.parseColor("#333333"), Color.parseColor("#666666"));

        picker.setCycleDisable(true);

        picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {

            @Override
            public void onTimePicked(final String hour, final String minute) {

                // The label holds the hour and the minute joined by a colon. confirmAppointment
                // reads it back and appends ":00" for the seconds.
                class_time_tv.setText(hour + ":" + minute);

                timeValue = class_time_tv.getText().toString();

                // Refreshes the summary line, which needs the date, the time and the instrument.
                setContentValue();
            }

        });

        picker.show();
    }

    private void confirmAppointment() {

        // Read from the label and not from the picker callback. After a date change has cleared
        // the label, the value here is empty and the time check below fails.
        timeValue = class_time_tv.getText().toString();

        // Checks run in the order instrument, date, time, duration, and only the first missing
        // choice is reported.
        if (musicalInstrumentsValue == null) {
            Toast.makeText(getActivity(), "请选择乐器类型", Toast.LENGTH_SHORT).show();
            return;
        }

        if (dateValue == null) {
            Toast.makeText(getActivity(), "请选择上课日期", Toast.LENGTH_SHORT).show();
            return;
        }

        if (timeValue == null || "".equals(timeValue)) {
            Toast.makeText(getActivity(), "请选择上课时间", Toast.LENGTH_SHORT).show();
            return;
        }

        if (typeValue == null) {
            Toast.makeText(getActivity(), "请选择课程时长", Toast.LENGTH_SHORT).show();
            return;
        }

        //判断选择日期不能是过期的时间

        Date callTime = DateUtils.parseDate(dateValue + " " + timeValue + ":00");
        // parseDate receives dateValue, a space, the label time and ":00". A null result means the
        // text did not parse, and the user is asked to pick the time again.
        if (callTime == null) {
            Toast.makeText(getActivity(), "请选择上课时间！", Toast.LENGTH_SHORT).show();
            return;
        }

        Date thisTime = new Date();
        // The current time is formatted and parsed again, so both sides go through the same parser
        // at whole-second precision. A start in the same second as now is not before it and is
        // accepted.
        if (callTime.before(DateUtils.parseDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(thisTime)))) {
            Toast.makeText(getActivity(), "预约日期应该在现在的时间之后。看看现在几点了预约日期应该往这个时间点后面约！", Toast.LENGTH_SHORT).show();
            return;
        }


        // The trailing "" placeholder stays (it matches no image path), so a refused booking keeps
        // its add tile and its images for the next try.
        appointment();

    }

    /**
     * Builds and posts the booking. For each tile, the first matching library entry and the first
     * matching local entry are copied into musicimg, so the images go out in the order shown. The
     * add tile, and any tile whose entry is gone, match nothing and are left out.
     */
    private void appointment() {

        ArrayList<JSONObject> musicimg = new ArrayList<>();

        for (int i = 0; i < choseList.size(); i++) {

            for (int j = 0; j < musiclibraryList.size(); j++) {

                // "path" is only a local matching key. It is removed from a copy before the copy is
                // added, so the server gets isSelf, musicScoreId and musicImgUrl and the list
                // keeps the key for a later try.
                if (choseList.get(i).equals(musiclibraryList.get(j).getString("path"))) {
                    JSONObject json = (JSONObject) musiclibraryList.get(j).clone();
                    json.remove("path");
                    musicimg.add(json);
                    break;
                }
            }

            for (int j = 0; j < musicList.size(); j++) {

                if (choseList.get(i).equals(musicList.get(j).getString("path"))) {
                    JSONObject json = (JSONObject) musicList.get(j).clone();
                    json.remove("path");
                    musicimg.add(json);
                    break;
                }
            }

        }

        // Closed by both onSuccess and onFailure below.
        ProgressDialog.show(getActivity());

        JSONObject value = new JSONObject();
        value.put("funCode", "saveScheduleStudent");
        value.put("planType", "1");
        value.put("musicTypeId", musicalInstrumentsValue);
        value.put("musicTypeName", musicalInstrumentsName);

        // One teacher and one student per booking, each wrapped in an array. The student is the
        // cached loginId, which is also sent as userId.
        JSONArray teacherIds = new JSONArray();
        teacherIds.add(teacherId);
        value.put("teacherIds", teacherIds);

        JSONArray studentIds = new JSONArray();
        studentIds.add(CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginId"));
        value.put("studentIds", studentIds);
        // The duration id is sent under both courseType and minuteId.
        value.put("courseType", typeValue);
        value.put("minuteId", typeValue);

        // Kept final so the callback can pass it to the purchase screen. The same string is sent
        // as beginDate and parsed by praseBookDate.
        final String bookDate = dateValue + " " + timeValue + ":00";

        // Converts the start and the length into a single day entry with minute offsets.
        JSONArray dates = praseBookDate(bookDate, minute);

        // dateJson takes the form {"day": [ {fromTime, toTime, scheduleDate} ]}.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("day", dates);
        value.put("dateJson", jsonObject);

        value.put("operateType", "new");
        value.put("companyId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "companyId"));
        value.put("requestType", "app");
        value.put("repeatType", "3");
        value.put("userId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginId"));
        value.put("beginDate", bookDate);
        value.put("musicList", musicimg);

        Log.d("value===", value.toString());

        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), value.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();
                //判断数据是否为空
                if (!"".equals(responseObj)) {

                    JSONObject json = JSONObject.parseObject(responseObj.toString());
                    // resultCode "0" means success. Any other code only shows resultMessage and
                    // leaves the form as it is, so the user can try again.
                    if ("0".equals(json.getString("resultCode"))) {

                        boolean needPayFlag = json.getBoolean("needPayFlag"); //true代表付款   false代表不用付款

                        if (needPayFlag) {

                            String price = json.getString("price");
                            String productId = json.getString("productId");
                            String balance = json.getString("balance");

                            // The purchase screen gets the product, price and balance from the
                            // reply, plus the booking summary. It is started for request 4, and
                            // onActivityResult posts the same booking again when that screen
                            // returns OK.
                            Intent intent = new Intent(getActivity(), OnLineOnToOneCourseBuyActivity.class);
                            intent.putExtra("productId", productId);
                            intent.putExtra("price", price);
                            // The typeValue extra carries the minute count, not the duration id
                            // sent to the server.
                            intent.putExtra("typeValue", String.valueOf(minute));
                            intent.putExtra("musicTypeName", musicalInstrumentsName);
                            intent.putExtra("bookDate", bookDate);
                            intent.putExtra("balance", balance);
                            startActivityForResult(intent, 4);


                        } else {
                            // No payment is needed, so the booking is complete: the message is
                            // shown and the hosting activity closes.
                            Toast.makeText(getActivity(), json.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }


                    } else {
                        Toast.makeText(getActivity(), json.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // Only the dialog is closed; no message is shown.
                ProgressDialog.colse();
            }
        });
    }

    private String isTrial = "";
    /**
     * Fills the three rows from resultContent. It clears the instrument, date and time choices and
     * the time label, and then empties the summary.
     */
    private void initDataView(JSONObject jsonOBJ) {
        musicalInstruments = jsonOBJ.getJSONArray("MusicalInstruments");
        dateLists = jsonOBJ.getJSONArray("dateLists");
        typeLists = jsonOBJ.getJSONArray("plClassProductTypeList");

        // Read from the shared-preference cache each time a reply is drawn.
        isTrial = CacheProcess.getCacheValueInSharedPreferences(getActivity(), "isTrial");

        // Instrument and duration buttons both show each object's "value" field, and dates build
        // their own label.
        drawView(musicalInstruments, typeViewGroup, "value");
        drawClassDurationView(typeLists, typeTimeViewGroup, "value");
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
     * Sends initAppointment with the cached login id, name and role, and shows the progress dialog
     * until the reply arrives.
     */
    private void initData() {
        JSONObject value = new JSONObject();
        value.put("funCode", "initAppointment");
        value.put("userId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginId"));
        value.put("userName", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginName"));
        value.put("roleId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "roleId"));
        ProgressDialog.show(getActivity());

        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), value.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {

                ProgressDialog.colse();
                JSONObject json = JSONObject.parseObject(responseObj.toString());

                if ("0".equals(json.getString("resultCode"))) {

                    // resultContent holds the MusicalInstruments, dateLists and
                    // plClassProductTypeList arrays that initDataView reads.
                    JSONObject jsonOBJ = json.getJSONObject("resultContent");

                    initDataView(jsonOBJ);

                } else {
                    Toast.makeText(getActivity(), json.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
            }
        });


    }

    /**
     * Rebuilds the instrument row. Every entry gets a button, so each button's tag, its index in
     * jsonarr, is also its child index. A tap makes one pass over all entries: a checked entry
     * other than the tapped one is unchecked in both the JSON and the view, and the tapped entry,
     * if not yet checked, is checked and its value and id become the instrument name and id.
     */
    private void drawView(final JSONArray jsonarr, final MyViewGroup myViewGroup, final String key) {
        myViewGroup.removeAllViews();
        for (int i = 0; i < jsonarr.size(); i++) {
            // Inflated without a parent, so the margin params below apply when the button is
            // added.
            final RadioButton radbtn = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.appointment_item, null);
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins(0, 0, UIUtils.dip2px(10), UIUtils.dip2px(15f));

            radbtn.setGravity(Gravity.CENTER);
            radbtn.setTag(i);
            // An entry without isFull counts as available, and only "Y" disables the button.
            if (jsonarr.getJSONObject(i).containsKey("isFull")) {
                if ("Y".equals(jsonarr.getJSONObject(i).getString("isFull"))) {
                    radbtn.setActivated(false);
                    radbtn.setEnabled(false);
                } else {
                    radbtn.setActivated(true);
                }
            } else {
                radbtn.setActivated(true);
            }
            radbtn.setText(jsonarr.getJSONObject(i).getString(key));
            radbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With three entries where entry 0 is checked, tapping entry 2 sets isCheck
                    // false on entry 0 and unchecks child 0, leaves entry 1 alone, and checks
                    // entry 2. Tapping an already checked entry changes nothing.
                    int index = (int) radbtn.getTag();
                    for (int j = 0; j < jsonarr.size(); j++) {
                        if (jsonarr.getJSONObject(j).containsKey("isCheck")) {
                            if (jsonarr.getJSONObject(j).getBoolean("isCheck")) {
                                if (index != j) {
                                    jsonarr.getJSONObject(j).put("isCheck", false);

                                    RadioButton chlid = (RadioButton) myViewGroup.getChildAt(j);
                                    chlid.setChecked(false);
                                }
                            } else {

                                if (index == j) {
                                    jsonarr.getJSONObject(j).put("isCheck", true);
                                    radbtn.setChecked(true);
                                    musicalInstrumentsName = jsonarr.getJSONObject(j).getString("value");
                                    musicalInstrumentsValue = jsonarr.getJSONObject(j).getString("id");

                                    // The teacher was looked up with the old instrument, which
                                    // chooseTeacher sends, so the choice is cleared and the
                                    // choose-teacher text comes back.
                                    teacherId = "";
                                    teacher_info_tv.setVisibility(View.VISIBLE);
                                    teacher_listview_item_layout.setVisibility(View.GONE);

                                    setContentValue();
                                }
                            }
                        } else {
                            if (index == j) {
                                jsonarr.getJSONObject(j).put("isCheck", true);
                                radbtn.setChecked(true);

                                musicalInstrumentsName = jsonarr.getJSONObject(j).getString("value");
                                musicalInstrumentsValue = jsonarr.getJSONObject(j).getString("id");

                                teacherId = "";
                                teacher_info_tv.setVisibility(View.VISIBLE);
                                teacher_listview_item_layout.setVisibility(View.GONE);

                                setContentValue();
                            }
                        }
                    }
                }
            });
            myViewGroup.addView(radbtn, layoutParams);
        }
    }

    /**
     * Uses the same single-choice logic as drawView. A pick sets typeValue from "id" and minute
     * from "minute". It does not refresh the summary, which shows no duration.
     */
    private void drawClassDurationView(final JSONArray jsonarr, final MyViewGroup myViewGroup, final String key) {
        myViewGroup.removeAllViews();
        for (int i = 0; i < jsonarr.size(); i++) {

            final RadioButton radbtn = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.appointment_class_duration_item, null);
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins(UIUtils.dip2px(15), 0, 0, UIUtils.dip2px(15));

            radbtn.setGravity(Gravity.CENTER);
            radbtn.setTag(i);
            if (jsonarr.getJSONObject(i).containsKey("isFull")) {
                if ("Y".equals(jsonarr.getJSONObject(i).getString("isFull"))) {
                    radbtn.setActivated(false);
                    radbtn.setEnabled(false);
                } else {
                    radbtn.setActivated(true);
                }
            } else {
                radbtn.setActivated(true);
            }
            radbtn.setText(jsonarr.getJSONObject(i).getString(key));
            radbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) radbtn.getTag();
                    for (int j = 0; j < jsonarr.size(); j++) {
                        if (jsonarr.getJSONObject(j).containsKey("isCheck")) {
                            if (jsonarr.getJSONObject(j).getBoolean("isCheck")) {
                                if (index != j) {
                                    jsonarr.getJSONObject(j).put("isCheck", false);

                                    RadioButton chlid = (RadioButton) myViewGroup.getChildAt(j);
                                    chlid.setChecked(false);
                                }
                            } else {

                                if (index == j) {
                                    jsonarr.getJSONObject(j).put("isCheck", true);
                                    radbtn.setChecked(true);

                                    typeValue = jsonarr.getJSONObject(j).getString("id");
                                    // getIntValue gives 0 when the key is missing, and then
                                    // praseBookDate produces a toTime equal to fromTime.
                                    minute = jsonarr.getJSONObject(j).getIntValue("minute");

                                    // The teacher list is queried with the duration id, so a new
                                    // duration clears the chosen teacher.
                                    teacherId = "";
                                    teacher_info_tv.setVisibility(View.VISIBLE);
                                    teacher_listview_item_layout.setVisibility(View.GONE);

                                }
                            }
                        } else {
                            if (index == j) {
                                jsonarr.getJSONObject(j).put("isCheck", true);
                                radbtn.setChecked(true);

                                typeValue = jsonarr.getJSONObject(j).getString("id");
                                minute = jsonarr.getJSONObject(j).getIntValue("minute");

                                teacherId = "";
                                teacher_info_tv.setVisibility(View.VISIBLE);
                                teacher_listview_item_layout.setVisibility(View.GONE);

                            }
                        }
                    }
                }
            });
            myViewGroup.addView(radbtn, layoutParams);
        }
    }

    /**
     * Needs the date text, the time and the instrument name, and shows a blank line if any is
     * null. The parts are joined without spaces, with 的 before the instrument name and 课程 after
     * it.
     */
    private void setContentValue() {
        if (dateTextValue != null && timeValue != null && musicalInstrumentsName != null) {
            tvContentValue = dateTextValue + timeValue + "的" + musicalInstrumentsName + "课程";
            tvContent.setText(tvContentValue);
        } else {
            tvContent.setText("");
        }
    }

    /**
     * Only entries flagged "A" get a button, so each tag is the current child count and not i.
     * With flags A, B, A, the buttons get tags 0 and 1. Each entry keeps its button under "view"
     * so the click handler can uncheck it even when the indexes differ.
     */
    private void drawDateView(final JSONArray dateLists, final MyViewGroup viewGroup) {
        viewGroup.removeAllViews();
        for (int i = 0; i < dateLists.size(); i++) {
            if (!"A".equals(dateLists.getJSONObject(i).getString("flag"))) {
                continue;
            }

            final RadioButton radbtn = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.appointment_date_item, null);
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins(0, 0, UIUtils.dip2px(10), UIUtils.dip2px(15f));

            radbtn.setGravity(Gravity.CENTER);
            radbtn.setTag(viewGroup.getChildCount());
            dateLists.getJSONObject(i).put("view", radbtn);

            // A date is disabled when its entry has a key equal to its own id and that key's value
            // is "Y". Otherwise the date is available.
            if (dateLists.getJSONObject(i).containsKey(dateLists.getJSONObject(i).getString("id"))) {
                if ("Y".equals(dateLists.getJSONObject(i).getString(dateLists.getJSONObject(i).getString("id")))) {
                    radbtn.setActivated(false);
                    radbtn.setEnabled(false);
                } else {
                    radbtn.setActivated(true);
                }
            } else {
                radbtn.setActivated(true);
            }

            String week = "周" + dateLists.getJSONObject(i).getString("week");

            // The label is the weekday, a line break and the month-day, for example 周 plus the
            // week value, then a newline and "MM-dd".
            radbtn.setText(week + "\n " + DateUtil.dateStringFormatChange(dateLists.getJSONObject(i).getString("id"), "yyyy-MM-dd", "MM-dd"));
            radbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Entries are matched by text: the tapped button's label is searched for each
                    // entry's month-day, and entries not flagged "A" are skipped as they were when
                    // drawing.
                    int index = (int) radbtn.getTag();

                    RadioButton child = (RadioButton) viewGroup.getChildAt(index);

                    for (int j = 0; j < dateLists.size(); j++) {
                        if (!"A".equals(dateLists.getJSONObject(j).getString("flag"))) {
                            continue;
                        }

                        String mm = DateUtil.dateStringFormatChange(dateLists.getJSONObject(j).getString("id"), "yyyy-MM-dd", "MM-dd");

                        if (dateLists.getJSONObject(j).containsKey("isCheck")) {
                            if (dateLists.getJSONObject(j).getBoolean("isCheck")) {
                                if (!child.getText().toString().contains(mm)) {
                                    dateLists.getJSONObject(j).put("isCheck", false);

                                    RadioButton chlid = (RadioButton) dateLists.getJSONObject(j).get("view");
                                    chlid.setChecked(false);
                                }
                            } else {
                                if (child.getText().toString().contains(mm)) {
                                    dateLists.getJSONObject(j).put("isCheck", true);
                                    radbtn.setChecked(true);

                                    dateValue = dateLists.getJSONObject(j).getString("id");
                                    dateTextValue = dateValue + "（周" + dateLists.getJSONObject(j).getString("week") + ")";
                                    // A new date clears the time, so the picker must be used again
                                    // before booking or choosing a teacher.
                                    timeValue = null;
                                    class_time_tv.setText("");

                                    setContentValue();

                                    // The teacher list is queried with the start date, so the
                                    // chosen teacher is cleared.
                                    teacherId = "";
                                    teacher_info_tv.setVisibility(View.VISIBLE);
                                    teacher_listview_item_layout.setVisibility(View.GONE);

                                }
                            }
                        } else {
                            if (child.getText().toString().contains(mm)) {
                                dateLists.getJSONObject(j).put("isCheck", true);
                                radbtn.setChecked(true);

                                dateValue = dateLists.getJSONObject(j).getString("id");
                                dateTextValue = dateValue + "（周" + dateLists.getJSONObject(j).getString("week") + ")";
                                timeValue = null;
                                class_time_tv.setText("");

                                setContentValue();

                                teacherId = "";
                                teacher_info_tv.setVisibility(View.VISIBLE);
                                teacher_listview_item_layout.setVisibility(View.GONE);

                            }
                        }
                    }
                }
            });
            viewGroup.addView(radbtn, layoutParams);
        }
    }

    /**
     * Creates an empty file named type plus ".jpg" in external storage, deleting any old file with
     * that name first. It returns the file URI only when back is true. IO errors are only printed.
     */
    private Uri createCoverUri(String type, boolean back) {

        String filename = type + ".jpg";
        File file = new File(Environment.getExternalStorageDirectory(), filename);

        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri uri;
        if (back) {
            uri = Uri.fromFile(file);
        } else {
            uri = null;
        }
        return uri;
    }

    //0.拍照 1.从相册选取 2.从乐谱库添加 3.选择老师 4.购买课程后返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing. This includes the purchase screen's result (request
        // 4), so the booking is not sent again.
        if (resultCode == Activity.RESULT_OK) {

            String imagePath;
            switch (requestCode) {
                case 0:  //拍照
                    // Case 0 decodes the fixed temp file the camera wrote and saves a JPEG copy to
                    // the gallery folder. That copy is uploaded, and its path is added as a tile.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap dst = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString() + "/mosTempImg.png", options);

                    String path = saveImageToGallery(getActivity(), dst);
                    UUID uuid = UUID.randomUUID();

                    String str = uuid.toString();

                    // The object key is "android/" plus a random UUID plus ".png". musicImgUrl is
                    // the bucket URL plus this key, and asyncPutImage's failure handler finds the
                    // entry by this suffix.
                    String fileName = "android/" + str + ".png";

                    // The upload starts before the booking. Its callbacks reach the lists only
                    // through handler.post, which runs after this case has added the entry and the
                    // tile.
                    asyncPutImage(fileName, path);

                    JSONObject json = new JSONObject();
                    json.put("isSelf", "Y");
                    json.put("musicScoreId", "");
                    json.put("path", path);
                    json.put("musicImgUrl", "http://demo-bucket.oss.example/" + fileName);
                    musicList.add(json);

                    upLoadList.add(path);
                    // Replaces the add tile with the new image and appends a new add tile:
                    // ["a",""] becomes ["a","b",""].
                    choseList.remove(choseList.size() - 1);
                    choseList.add(path);
                    choseList.add("");
                    adapter.notifyDataSetChanged();

                    break;
                case 1:
                    // Turns the gallery URI into a file path according to the API level. API 26
                    // and up also accepts raw download ids.
                    imagePath = "";
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                imagePath = handImageHigh(data);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                imagePath = handImage(data);
                            } else {
                                imagePath = handImageLow(data);
                            }
                        }
                    }

                    // A null or empty path shows a toast, and no entry, tile or upload is made.
                    if (imagePath == null || "".equals(imagePath)) {
                        Toast.makeText(getActivity(), "无法读取所选图片，请重新选择", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    UUID uuid1 = UUID.randomUUID();

                    String str1 = uuid1.toString();

                    String fileName1 = "android/" + str1 + ".png";

                    asyncPutImage(fileName1, imagePath);

                    JSONObject json1 = new JSONObject();
                    json1.put("isSelf", "Y");
                    json1.put("musicScoreId", "");
                    json1.put("path", imagePath);
                    json1.put("musicImgUrl", "http://demo-bucket.oss.example/" + fileName1);
                    musicList.add(json1);

                    if (choseList.size() > 0) {
                        choseList.remove(choseList.size() - 1);
                    }
                    choseList.add(imagePath);
                    upLoadList.add(imagePath);
                    choseList.add("");
                    adapter.notifyDataSetChanged();

                    break;

                case 2: //从乐谱库选择的图片

                    // Case 2 receives library image URLs and the catalogue id. Each URL becomes a
                    // tile and a musiclibraryList entry, with no upload because the images are
                    // already remote.
                    if (data == null) return;

                    ArrayList<String> chooseImage = data.getStringArrayListExtra("chioceIamge");
                    String cataLogId = data.getStringExtra("cataLogId");

                    if (chooseImage != null && chooseImage.size() > 0) {

                        // The add tile is removed only when there are images to add, and it is
                        // appended again after the loop.
                        choseList.remove(choseList.size() - 1);

                        for (int i = 0; i < chooseImage.size(); i++) {
                            choseList.add(chooseImage.get(i));

                            JSONObject value = new JSONObject();
                            value.put("isSelf", "N");
                            value.put("musicScoreId", cataLogId);
                            value.put("path", chooseImage.get(i)); //这个是为了在onSuccess里面筛选的
                            value.put("musicImgUrl", chooseImage.get(i));

                            musiclibraryList.add(value);
                        }

                        choseList.add("");
                    }

                    adapter.notifyDataSetChanged();
                    break;

                case 3:

                    if (data != null) {
                        TeacherBean teacherBean = (TeacherBean) data.getSerializableExtra("teacherInfo");

                        if (teacherBean != null) {

                            teacher_info_tv.setVisibility(View.GONE);
                            teacher_listview_item_layout.setVisibility(View.VISIBLE);

                            teacherId = teacherBean.getTeacherId();

                            // A blank URL leaves the image view as it is.
                            if (!StringUtil.isBlank(teacherBean.getTeacherUrl())) {
                                Glide.with(getActivity()).load(teacherBean.getTeacherUrl()).into(teaImg);
                            }
                            teacher_name.setText(teacherBean.getTeacherName() + "老师");

                            if (!StringUtil.isBlank(teacherBean.getSeniority())) {
                                teacher_seniority.setText(teacherBean.getSeniority() + "教龄");
                            } else {
                                teacher_seniority.setText("");
                            }

                            teacher_class_over.setText(teacherBean.getClassOverNum());

                            if (!StringUtil.isBlank(teacherBean.getClassAvg())) {
                                teacher_class_avg.setText(teacherBean.getClassAvg());
                            } else {
                                teacher_class_avg.setText("");
                            }

                            // The card's button reopens the teacher list, running the same checks
                            // as the first choice.
                            teacher_order_btn.setText("重新预约");
                            teacher_order_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    chooseTeacher();
                                }
                            });


                        }
                    }

                    break;

                case 4:
                    // After a successful purchase, the booking is posted again. appointment
                    // rebuilds the request from the current fields.
                    appointment();
                    break;
            }
        }
    }

    /**
     * 8.0以上手机系统处理图片的方法
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private String handImageHigh(Intent data) {
        // Resolves a gallery URI to a file path. Media document ids look like "<type>:<n>", and
        // the part after ':' is the MediaStore _ID. Numeric downloads document ids are appended to
        // the public downloads URI, and "raw:<path>" ids carry the path. Plain content URIs are queried for the _data
        // column, and file URIs give their path directly. Any other URI yields null.
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(getActivity(), uri)) {//如果是document类型的URI就要通过document id来处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // For example, docId "image:42" gives id "42" and the selection "_id=42".
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                if (docId.startsWith("raw:")) {
                    // substring(4) drops the "raw:" prefix and keeps the path.
                    imagePath = docId.substring(4);
                } else {
                    try {
                        // A non-numeric id throws NumberFormatException, and the catch leaves the
                        // path null.
                        Uri downloadUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                        imagePath = getImagePath(downloadUri, null);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }

        return imagePath;
    }

    /**
     * 4.4以上手机系统处理图片的方法
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private String handImage(Intent data) {
        // Resolves the URI the same way as handImageHigh, except that downloads ids get no "raw:"
        // handling or catch.
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(getActivity(), uri)) {//如果是document类型的URI就要通过document id来处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri downloadUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = getImagePath(downloadUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }

        return imagePath;
    }

    /**
     * 4.4以下手机系统处理图片的方法
     */
    private String handImageLow(Intent data) {
        // Queries the gallery URI directly for its _data column.
        Uri uri = data.getData();
        return getImagePath(uri, null);
    }


    /**
     * Queries the URI with the optional selection and reads the _data column of the first row. No
     * rows, or a null cursor, give null. The cursor is closed whenever it is not null.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getActivity().getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Starts the system crop action on uri and writes the JPEG result to a fresh "_crop.jpg". Read
     * and write grants let the cropper open the source URI.
     */
    public void startPhotoZoom(Uri uri) {
        cropUri = createCoverUri("_crop", true);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); //注意加上这句
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("return-data", false);//设置为不返回数据
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CROP_CHOOSE);
    }

    // 100.拍照 200.从相册选取 300.从乐谱库添加
    public void onFilePickerClick(int type) {
        getFileByType(type);
    }

    /**
     * Type 100 starts the camera, 200 a content picker and 300 the score library, each with the
     * type as its request code. A missing camera permission shows the same settings dialog as
     * addImage.
     */
    private void getFileByType(int type) {

        switch (type) {
            case 100://拍照
                fileUri = createCoverUri("", false);
                Intent intents = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    intents.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    startActivityForResult(intents, 100);
                } catch (SecurityException e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("友情提示");
                    builder.setMessage("金牌课堂目前没有相机权限，该功能不能使用，建议开启该权限。");
                    builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LimitsUtil.simpleSetting(getActivity());
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                    Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    positiveButton.setTextColor(Color.BLUE); //设置按钮字体颜色
                    negativeButton.setTextColor(Color.GRAY);
                    dialog.setCanceledOnTouchOutside(false);
                }
                break;
            case 200://从相册选取
                fileUri = createCoverUri("_select", false);
                Intent intents1 = new Intent(Intent.ACTION_GET_CONTENT);
                intents1.setType("image/*");
                startActivityForResult(intents1, 200);
                break;
            case 300://从乐谱库添加
                startActivityForResult(new Intent(getActivity(), MusicLibraryActivity.class), 300);
                break;
        }


    }


    //选择老师
    private void chooseTeacher() {

        // Uses the same checks as confirmAppointment, because the teacher list is queried with the
        // chosen instrument, start time and duration.
        timeValue = class_time_tv.getText().toString();

        if (musicalInstrumentsValue == null) {
            Toast.makeText(getActivity(), "请选择乐器类型", Toast.LENGTH_SHORT).show();
            return;
        }

        if (dateValue == null) {
            Toast.makeText(getActivity(), "请选择上课日期", Toast.LENGTH_SHORT).show();
            return;
        }

        if (timeValue == null || "".equals(timeValue)) {
            Toast.makeText(getActivity(), "请选择上课时间", Toast.LENGTH_SHORT).show();
            return;
        }

        if (typeValue == null) {
            Toast.makeText(getActivity(), "请选择课程时长", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(getActivity(), MyTeacherListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("musicalInstrumentsValue", musicalInstrumentsValue);
        // The start is sent as dateValue, a space, the time and ":00", the same form that
        // appointment sends as beginDate.
        bundle.putString("date", dateValue + " " + timeValue + ":00");
        bundle.putString("typeValue", typeValue);
        bundle.putString("which", "T");
        intent.putExtras(bundle);
        startActivityForResult(intent, 3);
    }

    /* *
     * 显示图片窗口
     */
    private void showSearch(Bitmap photo) {

        // Sizes the image dialog to the full display, using the deprecated Display getWidth and
        // getHeight.
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        final IVDialog.Builder wbuilder = new IVDialog.Builder(getActivity(), photo);
        mIVDialog = wbuilder.create();
        mIVDialog.setCanceledOnTouchOutside(true);
        Window window = mIVDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = width;
        lp.height = height;
        window.setAttributes(lp);
        // The delete icon is hidden because the image is only viewed here.
        IVDialog.iv_del.setVisibility(View.GONE);
        mIVDialog.show();

        // Tapping the image closes the dialog.
        wbuilder.setOnItemListener(new IVDialog.Builder.onItemListener() {
            @Override
            public void onItem() {
                mIVDialog.dismiss();
            }
        });

    }

    //得到文件的线程
    private void getPhotoThread(final ArrayList<String> filepath, final int i) {
        // Downloads filepath.get(i) on a new thread with a five-second connect timeout. Only an
        // HTTP 200 reply sends message 1 to the handler. Other replies and errors send nothing,
        // and errors are only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(filepath.get(i));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    if (conn.getResponseCode() == 200) {
                        InputStream inputStream = conn.getInputStream();
                        Bitmap photo = BitmapFactory.decodeStream(inputStream);
                        String photostr = BitmapUtils.Bitmap2String(photo);
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle data = new Bundle();
                        data.putString("photo", photostr);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 动态权限申请
     **/
    protected void checkCameraAndMicPermission() {
        // Below API 23, permissions are granted at install time, so nothing is asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // Only the missing permissions among microphone, camera and storage are requested, all in
        // one prompt.
        List<String> permissions = new ArrayList<>();
        if (!checkPermissionAudioRecorder()) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!checkPermissionCamera()) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (!checkPermissionStorage()) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // If all three are already held, no prompt is shown.
        if (permissions.size() < 1) {
            return;
        }
        String[] params = permissions.toArray(new String[]{});
        // Fragment.requestPermissions delivers the answer to this fragment's
        // onRequestPermissionsResult, not to the activity's.
        requestPermissions(params, REQUEST_CODE);
    }

    private boolean checkPermissionAudioRecorder() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED ? true : false;
    }

    private boolean checkPermissionCamera() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED ? true : false;
    }

    private boolean checkPermissionStorage() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED ? true : false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For each denied permission a toast names it, but only when the system would still show a
        // rationale, which it stops doing after the user chooses not to be asked again. Nothing is
        // requested again.
        if (requestCode == REQUEST_CODE) {
            for (int ret = 0; ret < grantResults.length; ret++) {
                if (PackageManager.PERMISSION_GRANTED != grantResults[ret]) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[ret])) {
                        Toast.makeText(getActivity(), permissions[ret] + " 权限未申请", Toast.LENGTH_SHORT).show();
                    }
                }

            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 保存方法
     */
    public static String saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File sdCardDir = new File(Environment.getExternalStorageDirectory(), "BianMin");
        // mkdir creates only this last folder, directly inside external storage.
        if (!sdCardDir.exists()) {
            sdCardDir.mkdir();

        }
        // The name is "sign_" plus the current time in milliseconds, plus ".jpg".
        String fileName = "sign_" + System.currentTimeMillis() + ".jpg";
        File file = new File(sdCardDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Written as a JPEG at quality 100. Write errors are only printed, and the path is
            // returned anyway.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        }

        // 其次把文件插入到系统图库
        String absolutePath = file.getAbsolutePath();
        try {
            // Registers the saved image with the MediaStore gallery; a failure is only printed.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), absolutePath, fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Asks the media scanner to index the new file.
        intent.setData(Uri.fromFile(file));

        context.sendBroadcast(intent);


        // This path is what case 0 uploads and then keeps as the tile value.
        return file.toString();

    }

    /**
     * OSS上传图片
     */
    public void asyncPutImage(String objectKey, String localFile) {
        // The progress dialog is shown before the checks and closed on each early return and by
        // the callbacks. An empty key, a null path or a missing local file returns without
        // uploading.
        long startTime = System.currentTimeMillis();
        ProgressDialog.show(getActivity());
        OSSLog.logDebug("upload start");
        // An empty key or a null path closes the dialog and returns without uploading.
        if (objectKey.equals("") || localFile == null) {
            Log.w("AsyncPutImage", "ObjectNull");
            ProgressDialog.colse();
            return;
        }

        File file = new File(localFile);
        if (!file.exists()) {
            Log.w("AsyncPutImage", "FileNotExist");
            Log.w("LocalFile", localFile);
            ProgressDialog.colse();
            return;
        }
        // Captured for the failure handler, which removes the image by these values.
        final String failedPath = localFile;
        final String failedKey = objectKey;

        // 构造上传请求
        OSSLog.logDebug("create PutObjectRequest ");
        // The request names the bucket, the object key and the local file that the OSS client
        // reads.
        PutObjectRequest put = new PutObjectRequest("demo-bucket", objectKey, localFile);

        // 设置是否进行CRC64校验
        put.setCRC64(OSSRequest.CRC64Config.YES);

        OSSLog.logDebug(" asyncPutObject ");

        // 异步上传
        mService.mOss.asyncPutObject(put,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // Success only logs and closes the dialog. The entry that onActivityResult
                        // made stays as it is.
                        Log.d("PutObject", "UploadSuccess");


                        Log.d("ETag", result.getETag());
                        Log.d("RequestId", result.getRequestId());

                        ProgressDialog.colse();
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                                          ServiceException serviceException) {
                        // 请求异常
                        if (clientExcepion != null) {
                            // 客户端异常，如网络异常等
                            clientExcepion.printStackTrace();
                            String name = clientExcepion.toString();
                        }
                        if (serviceException != null) {

                            // 服务端异常
                            Log.e("ErrorCode", serviceException.getErrorCode());
                            Log.e("RequestId", serviceException.getRequestId());
                            Log.e("HostId", serviceException.getHostId());
                            Log.e("RawMessage", serviceException.getRawMessage());
                            String name = serviceException.toString();
                        }
                        // The UI work is posted to handler so that the lists and the adapter
                        // change on its thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialog.colse();
                                // Removes the first musicList entry whose URL ends with "/" plus
                                // this key, and then the path from choseList and upLoadList. As a
                                // result, a failed image is neither shown nor sent.
                                for (int i = 0; i < musicList.size(); i++) {
                                    if (musicList.get(i).getString("musicImgUrl").endsWith("/" + failedKey)) {
                                        musicList.remove(i);
                                        break;
                                    }
                                }
                                choseList.remove(failedPath);
                                upLoadList.remove(failedPath);
                                // If the list became empty or lost its trailing empty tile, an add
                                // tile is appended.
                                if (choseList.isEmpty() || !choseList.get(choseList.size() - 1).equals("")) {
                                    choseList.add("");
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                });
    }


    /**
     * Converts the start and the length to minutes since midnight. "<date> 14:30:00" with 45
     * minutes gives fromTime 870 (14*60+30) and toTime 915, with scheduleDate set to the date
     * part. There is no wrap past midnight: 23:30 plus 60 gives toTime 1470.
     */
    public JSONArray praseBookDate(String beginTime, int minute) { //将预约时间 和 时长 解析成特定的JSONArray

        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            // Parsed in the default time zone, which getHours and getMinutes also use, so the
            // offsets match the picked time.
            Date date = simpleDateFormat.parse(beginTime);

            int fromTime = date.getHours() * 60 + date.getMinutes();

            String dateTime = "yyyy-MM-dd"; //获取日期

            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(dateTime);
            String scheduleDate = simpleDateFormat1.format(date);


            json.put("fromTime", fromTime);
            json.put("toTime", fromTime + minute);
            json.put("scheduleDate", scheduleDate);

            // The object is added only after a successful parse. On a parse error the array is
            // returned empty.
            array.add(json);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return array;
    }

}
