/*
 * Lets a student book a one-to-one lesson and attach pictures of sheet music to the booking. At
 * creation it loads instruments, course lengths and dates from the server. Picking an instrument
 * and a length unlocks the teacher list (request 3), which redraws the date row from that
 * teacher's dates; picking a date loads the teacher's open hours into timeList, which the time
 * picker checks against. Pictures come from the camera, the gallery or the music library into
 * choseList, which always ends with a "" add tile; own pictures are uploaded to OSS and recorded
 * in musicList, library picks in musiclibraryList. Confirming validates every choice and posts the
 * booking; if the server asks for payment, the buy screen (request 4) is opened and the booking is
 * posted again when it returns OK.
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

/**
 * 预约老师课程
 */
public class AppointmentCourseTeacherFragment extends Fragment {
    /**
     * Inflated once in onCreateView; every view lookup in initView goes through it, so initView
     * must run after the inflate.
     */
    private View root_view;

    /**
     * Init
     */
    private MyViewGroup typeViewGroup;
    /**
     * Cleared and redrawn both by initDataView (all dates from the server) and by searchDataThread
     * (only the chosen teacher's dates).
     */
    private MyViewGroup dateViewGroup;
    private MyViewGroup typeTimeViewGroup;
    /**
     * Made visible only when a teacher comes back from the teacher list with a non-empty date
     * list.
     */
    private LinearLayout teacher_choose_bottom;
    //时间选择
    private RelativeLayout class_time_layout;
    /**
     * Its text, "HH:mm" or empty, is the source of timeValue; chooseTeacher and confirmAppointment
     * read it again rather than trusting the field.
     */
    private TextView class_time_tv;

    //Bottom view
    private TextView tvContent;
    /**
     * Tapping it runs confirmAppointment, which validates the choices before anything is sent.
     */
    private TextView btnAppointment;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * 数据项
     */
    private String musicalInstrumentsName, musicalInstrumentsValue;//乐器种类
    private String ageName, ageValue;//自学人群
    private String studyDurationName, studyDurationValue;//课程时长
    /**
     * The summary sentence built by setContentValue from date text, time and instrument name.
     */
    private String tvContentValue;
    /**
     * Start time as "HH:mm"; set to null whenever a new date is tapped or the date row is redrawn,
     * so a time can't outlive its date.
     */
    private String timeValue;
    /**
     * "yyyy-MM-dd" value of the tapped date's dateTimeId; the hours query and the booking's start
     * time are both built from it.
     */
    private String dateValue;
    /**
     * Date plus weekday label, used only in the summary text.
     */
    private String dateTextValue;
    /**
     * Id of the chosen course-length item; sent as both courseType and minuteId, and its absence
     * blocks both the teacher list and the booking.
     */
    private String typeValue;
    /**
     * Lesson length in minutes from the chosen course-length item; praseBookDate adds it to the
     * start minute to get the end minute.
     */
    private int minute;
    private boolean isAfter;
    /**
     * Read by MyHandler for message 0, which takes its "reason" and "result" fields.
     */
    private JSONObject resultJson;

    /**
     * 主体
     */
    private ShapedImageView teaImg;
    private TextView teacher_info_tv;
    private TextView teacher_name;
    private TextView teacher_class_avg;
    private TextView teacher_order_btn;
    private TextView teacher_seniority;
    private TextView teacher_class_over;
    /**
     * Card for the chosen teacher; hidden at start and whenever the instrument or course length
     * changes, shown after the teacher list returns a teacher.
     */
    private LinearLayout teacher_listview_item_layout;
    /**
     * 选择图片
     */
    private MyGridView mGridView;
    /**
     * Built on choseList itself, so every change to choseList has to be followed by
     * notifyDataSetChanged for the grid to match.
     */
    private UploadPhotoGridViewAdapter adapter;
    private IVDialog mIVDialog;
    /**
     * Request code for the runtime permission request only; onRequestPermissionsResult checks it,
     * and it is unrelated to the activity request codes 0 to 4.
     */
    private int REQUEST_CODE = 1;
    /**
     * Grid entries in display order: local file paths, library paths and, last, the "" placeholder
     * that the grid shows as the add tile.
     */
    private ArrayList<String> choseList = new ArrayList<String>();// 选择要上传的图片
    /**
     * Local paths of camera and gallery pictures; deleteImage removes the matching path so it
     * stays in step with choseList.
     */
    private ArrayList<String> upLoadList = new ArrayList<String>();
    /**
     * Library picks, each with "isSelf" "N", the catalog id, and the same returned string under
     * both "path" and "musicImgUrl".
     */
    private ArrayList<JSONObject> musiclibraryList = new ArrayList<JSONObject>();
    /**
     * Created with the fragment on the main thread, so the download thread and the OSS failure
     * callback use it to run their UI and list changes there.
     */
    private MyHandler handler = new MyHandler();
    /**
     * Index that message 2 removes from choseList; -1 means none is pending.
     */
    private int deleteIndex = -1;
    /**
     * Own pictures with "isSelf" "Y", the local "path" and the OSS URL they will have once
     * uploaded; an entry is dropped when its upload fails.
     */
    private List<JSONObject> musicList = new ArrayList<JSONObject>();
    /**
     * Data
     */
    private JSONArray musicalInstruments;
    /**
     * Date items; each one also gets its RadioButton under "view" and its selection under
     * "isCheck" when drawn.
     */
    private JSONArray dateLists;
    private JSONArray typeLists;
    /**
     * Id of the chosen teacher; emptied when the instrument or course length changes, because the
     * teacher list is filtered by both.
     */
    private String teacherId = "";

    /***OSS服务**/
    private OssService mService;
    private int successNum;

    /**
     * Read from the cache each time the options are loaded.
     */
    private String isTrial = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs the setup in order: permissions, the OSS client that asyncPutImage needs, views,
        // then the options request, whose callback draws into those views, then the click
        // listeners.
        super.onCreate(savedInstanceState);
        root_view = inflater.inflate(R.layout.fragment_appointment_course_teacher, container, false);
        checkCameraAndMicPermission();
        mService = OSSUtils.initOSS(getActivity());
        initView();
        initDataThread();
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
        // Starting with only the placeholder makes an empty grid still show the add tile.
        choseList.clear();
        choseList.add("");

        adapter = new UploadPhotoGridViewAdapter(getActivity(), choseList, false) {
            @Override
            protected void addImage() {
                new TakePhotoDialog(getActivity(), true, new TakePhotoDialog.OnDialogClickListener() {
                    @Override
                    public void clickListener(int position, Intent data) {
                        // Dialog positions: 0 camera, 1 gallery, 2 music library; each result
                        // returns to onActivityResult under the same number as its request code.
                        if (position == 0) {//拍照
                            try {
                                Intent openCameraIntent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // Without external storage there is nowhere for the camera to
                                // write its file, so the camera is not started.
                                if (!SDCardUtil.IsSDCardExist()) {
                                    Toast.makeText(getActivity(), "内存卡不存在无法进行拍照", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The camera writes to one fixed file in the external storage
                                // root, which onActivityResult case 0 decodes; each new shot
                                // overwrites the last one.
                                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(Environment
                                                .getExternalStorageDirectory(), "mosTempImg.png")));
                                startActivityForResult(openCameraIntent, 0);
                            } catch (SecurityException se) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("友情提示");
                                builder.setMessage("金牌课堂目前没有相机权限，该功能不能使用，建议开启该权限。");
                                builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LimitsUtil.simpleSetting(getActivity());
                                    }
                                })
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                AlertDialog dialog = builder.create();
                                dialog.show();
                                // The buttons exist only once the dialog is shown, which is why
                                // they are fetched and coloured after show.
                                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                Button nagetiveButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                positiveButton.setTextColor(Color.BLUE);
                                nagetiveButton.setTextColor(Color.GRAY);
                                dialog.setCanceledOnTouchOutside(false);
                            }
                        } else if (position == 1) {//相册
                            // The picked image's Uri is turned into a file path by one of the
                            // handImage methods in case 1.
                            Intent jimpIntent = new Intent(Intent.ACTION_PICK);
                            jimpIntent.setType("image/*");
                            startActivityForResult(jimpIntent, 1);
                        } else if (position == 2) {//乐谱库
                            Intent iSearch = new Intent();
                            iSearch.setClass(getActivity(),
                                    MusicLibraryActivity.class);
                            iSearch.putExtra("updateMusic", true);
                            // choseList.size() includes the placeholder. With two pictures it is
                            // 3, so 7 is passed as the remaining count.
                            iSearch.putExtra("imgSize", 9 - (choseList.size() - 1));
                            startActivityForResult(iSearch, 2);
                        }
                    }
                }).showDialog();
            }

            @Override
            protected void deleteImage(final int position) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage("确定要删除此照片吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Entries with "http" are treated as library picks and matched by their
                        // URL; other entries are local paths matched in upLoadList. musicList
                        // keeps its entry, but appointment only sends entries whose path is still
                        // in choseList.
                        if (choseList.get(position).contains("http")) {
                            for (int i = 0; i < musiclibraryList.size(); i++) {
                                if (musiclibraryList.get(i).get("musicImgUrl").
                                        equals(choseList.get(position))) {
                                    musiclibraryList.remove(i);
                                }
                            }
                        } else {
                            for (int i = 0; i < upLoadList.size(); i++) {
                                if (choseList.get(position).equals(upLoadList.get(i))) {
                                    upLoadList.remove(i);
                                }

                            }
                        }
                        // The removal shifts later entries down one place; if the last entry is no
                        // longer "", a fresh placeholder is added so the add tile comes back.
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
                AlertDialog dialog = builder.create();
                dialog.show();
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button nagetiveButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                positiveButton.setTextColor(Color.BLUE);
                nagetiveButton.setTextColor(Color.BLUE);
            }

            @Override
            protected void showBigPhoto(int position) {
                // Remote pictures are downloaded on a worker thread and shown by MyHandler; the
                // progress dialog opened here is closed there or in the thread's finally block.
                if (choseList.get(position).contains("http")) {//网络图片，开启线程下载后显示
                    ProgressDialog.show(getActivity());
                    getPhotoThread(choseList, position);
                } else {
                    // Local pictures are decoded straight from their file path on this thread.
                    Bitmap bitmap = BitmapFactory.decodeFile(choseList
                            .get(position));
                    showSearch(bitmap);//图片大图显示
                }
            }
        };
        mGridView.setAdapter(adapter);

        teacher_info_tv = (TextView) root_view.findViewById(R.id.teacher_info_tv);
        teacher_choose_bottom = (LinearLayout) root_view.findViewById(R.id.teacher_choose_bottom);
        teacher_listview_item_layout = (LinearLayout) root_view.findViewById(R.id.teacher_listview_item_layout);
        // The teacher card stays hidden until a teacher comes back from the teacher list.
        teacher_listview_item_layout.setVisibility(View.GONE);
        teaImg = (ShapedImageView) root_view.findViewById(R.id.tea_head_img);
        teacher_name = (TextView) root_view.findViewById(R.id.teacher_name);
        teacher_seniority = (TextView) root_view.findViewById(R.id.teacher_seniority);
        teacher_class_over = (TextView) root_view.findViewById(R.id.teacher_class_over);
        teacher_class_avg = (TextView) root_view.findViewById(R.id.teacher_class_avg);
        teacher_order_btn = (TextView) root_view.findViewById(R.id.teacher_order_btn);

        teacher_info_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseTeacher();
            }
        });
    }

    /**
     * Instrument and course length are required first because the teacher list is filtered by
     * them; the list returns its choice under request code 3.
     */
    private void chooseTeacher() {
        timeValue = class_time_tv.getText().toString();
        if (musicalInstrumentsValue == null) {
            Toast.makeText(getActivity(), "请选择乐器类型", Toast.LENGTH_SHORT).show();
            return;
        }
        if (typeValue == null) {
            Toast.makeText(getActivity(), "请选择课程时长", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getActivity(), MyTeacherListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("musicalInstrumentsValue", musicalInstrumentsValue);
        // The date is sent empty, so the list is not filtered by date; dates come back from the
        // teacher with the chosen one.
        bundle.putString("date", "");
        bundle.putString("typeValue", typeValue);
        bundle.putString("which", "TE");
        intent.putExtras(bundle);
        startActivityForResult(intent, 3);
    }

    private void registerListener() {

        btnAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmAppointment();
            }
        });
        class_time_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeSelector();
            }
        });

    }

    private void showTimeSelector() {
        // Hours are loaded per date, so a date must be chosen before the picker can be checked
        // against them.
        if (dateValue == null || "".equals(dateValue)) {
            Toast.makeText(getActivity(), "请先选择上课日期！", Toast.LENGTH_SHORT).show();
            return;
        }
        // timeList is null until the first hours response and empty when the teacher has no hours
        // that day; in both cases the picker is not opened.
        if (timeList == null || timeList.size() == 0) {
            Toast.makeText(getActivity(), "老师还未设置本日的上课时间，暂无时间可选！", Toast.LENGTH_SHORT).show();
            return;
        }
        TimePicker picker = new TimePicker(getActivity());
        picker.setCanceledOnTouchOutside(true);
        picker.setDividerRatio(1.0F);
        //使用java代码直接定制外观，打造自己的样式
        picker.setDividerColor(Color.parseColor("#D8D8D8"));   //设置分割线的颜色
        picker.setShadowColor(Color.WHITE, 255);
        picker.setTopLineColor(Color.WHITE);
        picker.setTopBackgroundColor(Color.parseColor("#ECEDEE"));
        picker.setCancelTextColor(Color.parseColor("#0578F6"));
        picker.setSubmitTextColor(Color.parseColor("#0578F6"));
        picker.setTitleTextColor(Color.parseColor("#333333"));
        picker.setTitleTextSize(16);
        picker.setTextSize(18);
        picker.setTextColor(Color.parseColor("#333333"), Color.parseColor("#666666"));
        // With cycling off, scrolling stops at the ends of the hour and minute wheels instead of
        // wrapping around.
        picker.setCycleDisable(true);
        picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
            @Override
            public void onTimePicked(String hour, String minute) {
                // Only the hour is checked; timeList holds zero-padded hours such as "09", so the
                // match depends on the picker giving the hour in the same two-digit form. Any
                // minute within an open hour is accepted.
                if (timeList == null || !timeList.contains(hour)) {
                    Toast.makeText(getActivity(), "老师本日该时段未开放，请重新选择上课时间！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The picked time goes through the label, so timeValue and the label hold the same
                // "HH:mm" text.
                class_time_tv.setText(hour + ":" + minute);
                timeValue = class_time_tv.getText().toString();
                setContentValue();
            }
        });
        picker.show();
    }

    /**
     * Checks run in the order the screen presents them, and the first missing choice is the only
     * one reported.
     */
    private void confirmAppointment() {
        timeValue = class_time_tv.getText().toString();
        if (musicalInstrumentsValue == null) {
            Toast.makeText(getActivity(), "请选择乐器类型", Toast.LENGTH_SHORT).show();
            return;
        }
        if (typeValue == null) {
            Toast.makeText(getActivity(), "请选择课程时长", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(teacherId)) {
            Toast.makeText(getActivity(), "请选择教师", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only null is checked for the date; the empty check on timeValue below catches the case
        // where the time label was cleared.
        if (dateValue == null) {
            Toast.makeText(getActivity(), "请选择上课日期", Toast.LENGTH_SHORT).show();
            return;
        }
        if (timeValue == null || "".equals(timeValue)) {
            Toast.makeText(getActivity(), "请选择上课时间", Toast.LENGTH_SHORT).show();
            return;
        }
        // Now is formatted to whole seconds and parsed again so both sides use the same parser;
        // for example, a 14:00 start chosen at 14:30 the same day is refused.
        Date cruDate = DateUtils.parseDate(dateValue + " " + timeValue + ":00");
        Date nowDate = new Date();
        String curStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(nowDate);
        //预约时间不能在当前时间之前
        if (cruDate.before(DateUtils.parseDate(curStamp))) {
            Toast.makeText(getActivity(), "预约日期应该在现在的时间之后。看看现在几点了预约日期应该往这个时间点后面约！", Toast.LENGTH_SHORT).show();
            return;
        }

        //计算预约时间与当前时间相差的小时数
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long nh = 1000 * 60 * 60;//一小时的毫秒数
        String yu_date = dateValue + " " + timeValue + ":00";

        try {
            Date curDate = simpleDate.parse(yu_date);
            Date now = new Date();
            long diff = curDate.getTime() - now.getTime();
            long hour = diff / nh;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // choseList always ends with the "" placeholder that the grid shows as the add tile. It
        // stays (it matches no picture path), so a refused booking keeps the tile and its pictures.
        appointment();
    }

    /**
     * Builds the list of chosen pictures by walking choseList in grid order and looking each entry
     * up by "path", first in the library picks and then in the own pictures; the "" placeholder
     * matches nothing, so only real pictures are sent.
     */
    private void appointment() {
        List<JSONObject> musicLists = new ArrayList<JSONObject>();
        for (int i = 0; i < choseList.size(); i++) {
            for (int j = 0; j < musiclibraryList.size(); j++) {
                if (choseList.get(i).equals(musiclibraryList.get(j).getString("path"))) {
                    // "path" is removed from a copy, so a later call still matches the entry
                    // held in musiclibraryList by path.
                    JSONObject jsonObject = (JSONObject) musiclibraryList.get(j).clone();
                    jsonObject.remove("path");//删除字段
                    musicLists.add(jsonObject);
                    break;
                }
            }
            // Own pictures whose upload failed have already been dropped from musicList by the OSS
            // failure callback, so they are not sent.
            for (int j = 0; j < musicList.size(); j++) {
                if (choseList.get(i).equals(musicList.get(j).getString("path"))) {
                    JSONObject jsonObject = (JSONObject) musicList.get(j).clone();
                    jsonObject.remove("path");//本地路径不上传到服务器
                    musicLists.add(jsonObject);
                    break;
                }
            }
        }

        // Closed in both the success and the failure callback.
        ProgressDialog.show(getActivity());
        JSONObject params = new JSONObject();
        params.put("funCode", "saveScheduleStudent");
        params.put("planType", "1");
        params.put("musicTypeId", musicalInstrumentsValue);
        params.put("musicTypeName", musicalInstrumentsName);
        //老师列表
        JSONArray teacherIdsArray = new JSONArray();//教师列表
        // The request takes lists of teachers and students; a booking here has exactly one of
        // each.
        teacherIdsArray.add(teacherId);
        params.put("teacherIds", teacherIdsArray);
        //学生
        JSONArray studentIdsArray = new JSONArray();
        // The logged-in user's id from the cache is sent both as the only student and as userId.
        String userId = CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginId");
        studentIdsArray.add(userId);
        params.put("studentIds", studentIdsArray);
        //教程时长
        params.put("courseType", typeValue);
        params.put("minuteId", typeValue);

        // Start time as "yyyy-MM-dd HH:mm:00", reused for beginDate and for the buy screen.
        final String bookDate = dateValue + " " + timeValue + ":00";//约课日期格式
        // One {fromTime, toTime, scheduleDate} slot in minutes of the day, or an empty array if
        // the text can't be parsed.
        JSONArray dayArry = praseBookDate(bookDate, minute);
        JSONObject dateJson = new JSONObject();
        dateJson.put("day", dayArry);
        params.put("dateJson", dateJson);
        //固定值
        params.put("operateType", "new");
        params.put("companyId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "companyId"));
        params.put("requestType", "app");
        params.put("repeatType", "3");
        params.put("userId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginId"));

        params.put("beginDate", bookDate);
        params.put("musicList", musicLists);
        Log.d("value===", params.toString());
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), params.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();
                // An empty response body is ignored, and the progress dialog is already closed.
                if (!"".equals(responseObj)) {
                    JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                    if ("0".equals(jsonObject.getString("resultCode"))) {
                        // When payment is needed, the buy screen is opened under request code 4;
                        // case 4 of onActivityResult posts this same booking again once it returns
                        // OK.
                        if (jsonObject.getBoolean("needPayFlag")) {//需要支付
                            String price = jsonObject.getString("price");
                            String productId = jsonObject.getString("productId");
                            String balance = jsonObject.getString("balance");
                            Intent intent = new Intent(getActivity(), OnLineOnToOneCourseBuyActivity.class);
                            intent.putExtra("productId", productId);
                            intent.putExtra("price", price);
                            // The lesson length in minutes goes to the buy screen as text under
                            // "typeValue", not the course-length id.
                            intent.putExtra("typeValue", String.valueOf(minute));
                            intent.putExtra("musicTypeName", musicalInstrumentsName);
                            intent.putExtra("bookDate", bookDate);
                            intent.putExtra("balance", balance);
                            intent.putExtra("teacherName", teacher_name.getText().toString());
                            startActivityForResult(intent, 4);
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                            // A booking that needs no payment ends the host activity after its
                            // message is shown.
                            getActivity().finish();
                        }
                    } else {
                        // A non-zero resultCode only shows the server message; all choices stay so
                        // the user can change them and retry.
                        Toast.makeText(getActivity(), jsonObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
            }
        });


    }

    private void initDataView(JSONObject resultObject) {
        // The three lists drive the instrument, course-length and date rows; each row is cleared
        // and redrawn from them.
        musicalInstruments = resultObject.getJSONArray("MusicalInstruments");
        dateLists = resultObject.getJSONArray("dateLists");
        typeLists = resultObject.getJSONArray("plClassProductTypeList");

        isTrial = CacheProcess.getCacheValueInSharedPreferences(getActivity(), "isTrial");
        drawView(musicalInstruments, typeViewGroup, "value");
        drawClassDurationView(typeLists, typeTimeViewGroup, "value");
        drawDateView(dateLists, dateViewGroup);
        // Every choice is reset so no value picked before the reload can reach a booking; the
        // empty label also empties the summary through setContentValue.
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
     * Sends the cached user id, name and role, and fills the screen through initDataView when
     * resultCode is "0".
     */
    private void initDataThread() {
        JSONObject params = new JSONObject();
        params.put("funCode", "initAppointment");
        params.put("userId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginId"));
        params.put("userName", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginName"));
        params.put("roleId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "roleId"));
        ProgressDialog.show(getActivity());
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), params.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                if ("0".equals(jsonObject.getString("resultCode"))) {
                    JSONObject resultObject = jsonObject.getJSONObject("resultContent");
                    initDataView(resultObject);
                } else {
                    Toast.makeText(getActivity(), jsonObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
            }
        });
    }

    private void drawView(final JSONArray lists, final MyViewGroup myViewGroup, String key) {
        // Clearing first keeps each button's child index equal to its list index, which the click
        // handler relies on.
        myViewGroup.removeAllViews();
        for (int i = 0; i < lists.size(); i++) {
            final RadioButton radbtn = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.appointment_item, null);
            ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            margin.setMargins(0, 0, UIUtils.dip2px(10.0F), UIUtils.dip2px(15.0F));
            radbtn.setGravity(Gravity.CENTER);
            // The tag is the list index; the click handler uses it both to find the item in lists
            // and its button in myViewGroup.
            radbtn.setTag(i);
            // An "isFull" value of "Y" disables the button; a missing flag or any other value
            // leaves it active.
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
            radbtn.setText(lists.getJSONObject(i).getString(key));
            // 注册事件
            radbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 根据每个radiobutton的tag找到他们的parent，找出parent中对应tag的checkbox，如果改变，其他的都改变
                    int tag = (int) radbtn.getTag();
                    for (int j = 0; j < lists.size(); j++) {
                        if (lists.getJSONObject(j).containsKey("isCheck") && lists.getJSONObject(j).getBoolean("isCheck")) {
                            if (tag != j) {
                                lists.getJSONObject(j).put("isCheck", false);
                                ((RadioButton) myViewGroup.getChildAt(j)).setChecked(false);
                            }
                        } else {
                            if (tag == j) {
                                lists.getJSONObject(j).put("isCheck", true);
                                radbtn.setChecked(true);
                                // The button shows the "value" field, and the same field is used
                                // as the instrument name in the summary and the booking.
                                musicalInstrumentsName = lists.getJSONObject(j).getString("value");
                                musicalInstrumentsValue = lists.getJSONObject(j).getString("id");
                                // A new instrument clears the chosen teacher and brings back the
                                // teacher prompt, because the teacher list is filtered by
                                // instrument.
                                teacherId = "";

                                teacher_info_tv.setVisibility(View.VISIBLE);
                                teacher_listview_item_layout.setVisibility(View.GONE);
                                setContentValue();
                            }
                        }
                    }
                }
            });

            myViewGroup.addView(radbtn, margin);
        }
    }

    /**
     * Same single-choice pattern as drawView, for course lengths; it sets typeValue and minute,
     * and does not refresh the summary because that text has no length in it.
     */
    private void drawClassDurationView(final JSONArray lists, final MyViewGroup myViewGroup, String key) {
        myViewGroup.removeAllViews();
        for (int i = 0; i < lists.size(); i++) {
            final RadioButton radbtn = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.appointment_class_duration_item, null);
            ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            margin.setMargins(UIUtils.dip2px(15.0F), 0, 0, UIUtils.dip2px(15.0F));
            radbtn.setGravity(Gravity.CENTER);
            radbtn.setTag(i);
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
            radbtn.setText(lists.getJSONObject(i).getString(key));
            // 注册事件
            radbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 根据每个radiobutton的tag找到他们的parent，找出parent中对应tag的checkbox，如果改变，其他的都改变
                    int tag = (int) radbtn.getTag();
                    for (int j = 0; j < lists.size(); j++) {
                        if (lists.getJSONObject(j).containsKey("isCheck") && lists.getJSONObject(j).getBoolean("isCheck")) {
                            if (tag != j) {
                                lists.getJSONObject(j).put("isCheck", false);
                                ((RadioButton) myViewGroup.getChildAt(j)).setChecked(false);
                            }
                        } else {
                            if (tag == j) {
                                lists.getJSONObject(j).put("isCheck", true);
                                radbtn.setChecked(true);
                                typeValue = lists.getJSONObject(j).getString("id");
                                // fastjson's getIntValue gives 0 when "minute" is missing, which
                                // would make the slot start and end at the same minute.
                                minute = lists.getJSONObject(j).getIntValue("minute");
                                // A new course length also clears the chosen teacher, because the
                                // teacher list is filtered by it.
                                teacherId = "";
                                teacher_info_tv.setVisibility(View.VISIBLE);
                                teacher_listview_item_layout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });

            myViewGroup.addView(radbtn, margin);
        }
    }

    /**
     * The summary needs date text, time and instrument name; until all three are set the label is
     * empty. With date text "yyyy-MM-dd（周X)", time "14:00" and an instrument, it reads date, then
     * time, then instrument.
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
     * Single-choice row for dates. Each item keeps its own button under "view", so it can be
     * unchecked without child-index lookups.
     */
    private void drawDateView(final JSONArray lists, final MyViewGroup myViewGroup) {
        myViewGroup.removeAllViews();
        for (int i = 0; i < lists.size(); i++) {
            final RadioButton radbtn = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.appointment_date_item, null);

            ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            margin.setMargins(24, 10, 24, 10);
            radbtn.setGravity(Gravity.CENTER);
            // The group is cleared first, so the child count here equals i and the tag is the
            // item's index.
            radbtn.setTag(myViewGroup.getChildCount());
            lists.getJSONObject(i).put("view", radbtn);//存放对应的view
            // The disabled flag is read from the key named by the item's own "id" value: "Y" there
            // disables the button, a missing key leaves it active.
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
            String weekName = "周" + lists.getJSONObject(i).getString("week");
            // The label is "周" plus the week field, a line break, then the date in "MM-dd" form,
            // which the click handler searches for.
            radbtn.setText(weekName + "\n " + DateUtil.dateStringFormatChange(lists.getJSONObject(i).getString("dateTimeId"), "yyyy-MM-dd", "MM-dd"));
            // 注册事件
            radbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 根据每个radiobutton的tag找到他们的parent，找出parent中对应tag的checkbox，如果改变，其他的都改变
                    int tag = (int) radbtn.getTag();
                    RadioButton rbtn = (RadioButton) myViewGroup.getChildAt(tag);

                    for (int j = 0; j < lists.size(); j++) {
                        String yMd1 = DateUtil.dateStringFormatChange(lists.getJSONObject(j).getString("dateTimeId"), "yyyy-MM-dd", "MM-dd");
                        if (lists.getJSONObject(j).containsKey("isCheck") && lists.getJSONObject(j).getBoolean("isCheck")) {
                            if (!rbtn.getText().toString().contains(yMd1)) {
                                lists.getJSONObject(j).put("isCheck", false);
                                ((RadioButton) lists.getJSONObject(j).get("view")).setChecked(false);
                            }
                        } else {
                            if (rbtn.getText().toString().contains(yMd1)) {
                                lists.getJSONObject(j).put("isCheck", true);
                                radbtn.setChecked(true);

                                // A new date clears the picked time and fetches that day's open
                                // hours, so the time picker is checked against the right day.
                                dateValue = lists.getJSONObject(j).getString("dateTimeId");
                                dateTextValue = lists.getJSONObject(j).getString("dateTimeId") + "（周" + lists.getJSONObject(j).getString("week") + ")";
                                timeValue = null;
                                class_time_tv.setText("");
                                setContentValue();
                                getTimeByDate(dateValue);
                            }
                        }
                    }
                }
            });
            myViewGroup.addView(radbtn, margin);
        }
    }

    /**
     * Zero-padded open hours for the chosen date; null until the first successful hours response
     * and replaced by each later one.
     */
    List<String> timeList;

    /**
     * Asks for the chosen teacher's open hours on the given date; on resultCode "0" it replaces
     * timeList, which stays empty if "lists" is missing or empty.
     */
    private void getTimeByDate(String id) {
        JSONObject params = new JSONObject();
        params.put("funCode", "findTeacherArrangeNow");
        params.put("teacherId", teacherId);
        params.put("roleId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "roleId"));
        params.put("dateTimeId", id);
        params.toString();
        ProgressDialog.show(getActivity());
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), params.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                if ("0".equals(jsonObject.getString("resultCode"))) {
                    timeList = new ArrayList<String>();
                    JSONArray hours = jsonObject.getJSONArray("lists");
                    if (hours != null && hours.size() > 0) {
                        for (int i = 0; i < hours.size(); i++) {
                            // Hours come as numbers and are padded to two digits, so 9 becomes
                            // "09" and 14 stays "14".
                            int itemTime = Integer.parseInt(hours.get(i).toString());
                            String time = "";
                            if (itemTime < 10) {
                                time = "0" + String.valueOf(itemTime);
                            } else {
                                time = String.valueOf(itemTime);
                            }
                            timeList.add(time);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), jsonObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
            }
        });
    }

    /**
     * Reached through onFilePickerClick: 100 opens the camera, 200 the content picker and 300 the
     * music library, each under its own request code.
     */
    private void getFileByType(int type) {
        switch (type) {
            case 100:// 相机
                fileUri = createCoverUri("", false);
                try {
                    Intent intent1 = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    startActivityForResult(intent1, 100);
                } catch (SecurityException se) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("友情提示");
                    builder.setMessage("金牌课堂目前没有相机权限，该功能不能使用，建议开启该权限。");
                    builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LimitsUtil.simpleSetting(getActivity());
                        }
                    })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button nagetiveButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    positiveButton.setTextColor(Color.BLUE);
                    nagetiveButton.setTextColor(Color.GRAY);
                    dialog.setCanceledOnTouchOutside(false);
                }
                break;
            case 200:// 相册
                fileUri = createCoverUri("_select", false);
                Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
                intent2.setType("image/*");
                startActivityForResult(intent2, 200);
                break;
            case 300:// 所有图片
                Intent iSearch = new Intent();
                iSearch.setClass(getActivity(),
                        MusicLibraryActivity.class);
                startActivityForResult(iSearch, 300);
                break;
            default:
                break;
        }
    }

    private Uri fileUri;
    private Uri cropUri;

    /**
     * Deletes any file named type + ".jpg" in the external storage root and creates it again
     * empty; it returns that file's Uri only when create is true, otherwise null.
     */
    private Uri createCoverUri(String type, boolean create) {
        String fileName = type + ".jpg";
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (create) {
            return Uri.fromFile(file);
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled; a cancelled picker or screen leaves every list and choice
        // as it was.
        if (resultCode == Activity.RESULT_OK) {//判断是否成功
            switch (requestCode) {
                case 0: {
                    // Case 0 decodes the camera's fixed output file and saves it again as a new
                    // gallery JPEG, so each shot gets its own lasting path.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap =
                            BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString()
                                    + "/mosTempImg.png", options);
                    //保存到本地图库并获得路径
                    String filePath = saveImageToGallery(this.getActivity(), bitmap);

                    // A random UUID under "android/" gives each upload its own object key, so
                    // pictures don't overwrite each other.
                    String musicImg = UUID.randomUUID().toString();
                    String objectKey = "android/" + musicImg + ".png";
                    //要上传的照片内容，具体路径
                    String musicPath = filePath;
                    // The upload runs in the background; the entry below is added at once with the
                    // URL the object will have, and the failure callback removes it if the upload
                    // fails.
                    asyncPutImage(objectKey, musicPath);

                    JSONObject jsonOb = new JSONObject();
                    jsonOb.put("isSelf", "Y");
                    jsonOb.put("musicScoreId", "");
                    jsonOb.put("path", filePath);
                    //上传后照片在OSS上的地址
                    String getPhotoName = "http://example-bucket.oss.example" + "/" + objectKey;
                    jsonOb.put("musicImgUrl", getPhotoName);
                    musicList.add(jsonOb);

                    upLoadList.add(filePath);

                    // Swaps the placeholder for the new path and appends it again, so ["a", ""]
                    // becomes ["a", path, ""] and the add tile stays last.
                    choseList.remove(choseList.size() - 1);
                    choseList.add(filePath); //添加到集合最后，用于展示照片
                    choseList.add("");
                    adapter.notifyDataSetChanged();
                    break;
                }
                case 1: {
                    String musicFilePath = "";
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            // The way a gallery Uri maps to a file path depends on the platform
                            // level: 26 and up, 19 to 25, and below 19 each use their own
                            // resolver.
                            if (Build.VERSION.SDK_INT >= 26) {
                                musicFilePath = handImageHigh(data);
                            } else if (Build.VERSION.SDK_INT >= 19) {
                                musicFilePath = handImage(data);
                            } else {
                                musicFilePath = handImageLow(data);
                            }
                        }
                    }

                    // No resolvable file path means nothing can be uploaded, so the pick is
                    // dropped with a message.
                    if (musicFilePath == null || "".equals(musicFilePath)) {
                        Toast.makeText(getActivity(), "无法读取所选图片，请重新选择", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Same upload and bookkeeping as the camera case: a random key, an immediate
                    // musicList entry with the future URL, then the path before a fresh
                    // placeholder.
                    String musicName = UUID.randomUUID().toString();
                    String objectKey = "android/" + musicName + ".png";
                    //要上传的照片内容，具体路径
                    String musicPathReal = musicFilePath;
                    asyncPutImage(objectKey, musicPathReal);

                    JSONObject musicJson = new JSONObject();
                    musicJson.put("isSelf", "Y");
                    musicJson.put("musicScoreId", "");
                    musicJson.put("path", musicFilePath);
                    String getPhotoUrl = "http://example-bucket.oss.example" + "/" + objectKey;
                    musicJson.put("musicImgUrl", getPhotoUrl);
                    musicList.add(musicJson);

                    if (choseList.size() > 0) {
                        choseList.remove(choseList.size() - 1);
                    }

                    choseList.add(musicFilePath);
                    upLoadList.add(musicFilePath);
                    choseList.add("");
                    adapter.notifyDataSetChanged();
                    break;
                }
                case 2: {
                    if (data == null) {
                        return;
                    }
                    // The library screen returns the picked entries and one catalog id shared by
                    // all of them.
                    ArrayList<String> filePaths = data.getStringArrayListExtra("chioceIamge");
                    String id = data.getStringExtra("cataLogId");

                    // The placeholder is removed only when something was picked; new entries go
                    // after the existing pictures and a fresh placeholder is appended.
                    if (filePaths != null && filePaths.size() > 0) {
                        choseList.remove(choseList.size() - 1);
                        for (int i = 0; i < filePaths.size(); i++) {
                            choseList.add(filePaths.get(i));
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("isSelf", "N");
                            jsonObject.put("musicScoreId", id);
                            jsonObject.put("path", filePaths.get(i));
                            // The returned string is stored as both "path" and "musicImgUrl",
                            // which lets appointment and deleteImage each find it by their own
                            // field.
                            jsonObject.put("musicImgUrl", filePaths.get(i));
                            musiclibraryList.add(jsonObject);
                        }
                        choseList.add("");
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
                case 3:
                    // The teacher list returns the teacher object and that teacher's dates as a
                    // JSON string; searchDataThread redraws the date row from it.
                    if (data != null) {
                        TeacherBean teacher = (TeacherBean) data
                                .getSerializableExtra("teacherInfo");
                        String dateList = data.getStringExtra("dateList");
                        if (teacher != null) {
                            teacher_info_tv.setVisibility(View.GONE);
                            teacherId = teacher.getTeacherId();
                            //老师框
                            teacher_listview_item_layout.setVisibility(View.VISIBLE);
                            if (!StringUtil.isBlank(teacher.getTeacherUrl())) {
                                Glide.with(getActivity()).load(teacher.getTeacherUrl()).into(teaImg);
                            }

                            // "老师" is appended to the teacher's name, and this label text is also
                            // what the buy screen receives as teacherName.
                            teacher_name.setText(teacher.getTeacherName() + "老师");
                            if (!StringUtil.isBlank(teacher.getSeniority())) {
                                teacher_seniority.setText(teacher.getSeniority() + "教龄");
                            } else {
                                teacher_seniority.setText("");
                            }

                            teacher_class_over.setText(teacher.getClassOverNum());
                            if (!StringUtil.isBlank(teacher.getClassAvg())) {
                                teacher_class_avg.setText(teacher.getClassAvg());
                            } else {
                                teacher_class_avg.setText("");
                            }

                            // After a teacher is chosen, the card's button reopens the teacher
                            // list through the same checks as the prompt.
                            teacher_order_btn.setText("重新预约");
                            teacher_order_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    chooseTeacher();
                                }
                            });
                            searchDataThread(dateList);
                        }
                    }
                    break;
                case 4:
                    // Returning OK from the buy screen posts the booking again with the choices
                    // the screen still holds.
                    appointment();
                    break;
                default:
                    break;


            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private String handImageHigh(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(getActivity(), uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id has the form "type:number"; for example "image:42" gives id
                // "42" and the selection "_id=42".
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Numeric download document ids are appended to the public downloads URI. Ids of
                // the form "raw:<path>" already carry the file path.
                if (docId.startsWith("raw:")) {
                    imagePath = docId.substring(4);
                } else {
                    try {
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                        imagePath = getImagePath(contentUri, null);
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

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private String handImage(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(getActivity(), uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = getImagePath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }
        return imagePath;
    }

    /**
     * Below platform level 19 the picker returns a plain content Uri, which is queried as it is.
     */
    private String handImageLow(Intent data) {
        Uri uri = data.getData();
        String imagePath = getImagePath(uri, null);
        return imagePath;
    }

    /**
     * Reads the DATA column of the first matching row; null when the query gives no cursor or no
     * rows. The cursor is closed in both cases.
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
     * 预约老师返回重新查看今天之后的课程时间
     *
     * @param dateListStr 老师可上课日期列表的JSON字符串
     */
    private void searchDataThread(String dateListStr) {
        if ((dateListStr == null) || ("".equals(dateListStr))) {
            Toast.makeText(getActivity(), "老师未设置自己的上课时间，您可以先选时间然后联系管理员为您分配心仪的老师！", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONArray dateList = JSONArray.parseArray(dateListStr);
        teacher_choose_bottom.setVisibility(View.VISIBLE);//显示详细日期
        dateViewGroup.removeAllViews();
        dateTextValue = null;
        dateValue = null;
        timeValue = null;
        class_time_tv.setText("");
        drawDateView(dateList, dateViewGroup);
    }

    /**
     * Public entry to getFileByType for the host screen.
     */
    public void onFilePickerClick(int fileType) {
        getFileByType(fileType);
    }

    /**
     * Shows a picture in a dialog sized to the whole display. The delete icon is hidden through
     * IVDialog's static iv_del, and tapping the picture closes the dialog.
     */
    private void showSearch(Bitmap bitmap) {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        IVDialog.Builder builder = new IVDialog.Builder(getActivity(), bitmap);
        mIVDialog = builder.create();
        mIVDialog.setCanceledOnTouchOutside(true);
        //获取对话框当前的参数值
        Window window = mIVDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = width; // 宽度
        lp.height = height; // 高度
        window.setAttributes(lp);

        IVDialog.iv_del.setVisibility(View.GONE);
        mIVDialog.show();
        builder.setOnItemListener(new IVDialog.Builder.onItemListener() {
            @Override
            public void onItem() {
                mIVDialog.dismiss();
            }
        });
    }

    /**
     * 获取图片的网络Bitmap开启新线程
     * 从网络获取Bitmap并显示
     */
    private void getPhotoThread(final ArrayList<String> url_two, final int position) {

        // The download runs off the main thread. The bitmap goes back as a string in a Bundle, and
        // MyHandler's message 1 decodes it and shows it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                // Set only after message 1 has been sent; without it, a non-200 reply or an
                // exception would leave the progress dialog open, since only message 1 closes it.
                boolean sent = false;
                try {
                    URL url = new URL(url_two.get(position));
                    connection = (HttpURLConnection) url.openConnection();
                    //设置连接超时为5秒
                    connection.setConnectTimeout(5000);
                    //设置请求类型为Get类型
                    connection.setRequestMethod("GET");
                    //判断请求Url是否成功
                    if (connection.getResponseCode() == 200) {
                        inputStream = connection.getInputStream();
                        //获取返回值
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        String string = BitmapUtils.Bitmap2String(bitmap);
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("photo", string);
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
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // Closing the dialog is posted through the handler because it is UI work and
                    // this block runs on the worker thread.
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
     * Below platform level 23 permissions are granted at install, so nothing is asked. Otherwise
     * every missing permission among audio, camera and storage is requested in one dialog under
     * REQUEST_CODE.
     */
    protected void checkCameraAndMicPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> permissionNeeded = new ArrayList<String>();

        // if not granted permission
        if (!checkPermissionAudioRecorder())
            permissionNeeded.add(Manifest.permission.RECORD_AUDIO);
        if (!checkPermissionCamera())
            permissionNeeded.add(Manifest.permission.CAMERA);
        if (!checkPermissionStorage())
            permissionNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No missing permission means no dialog.
        if (permissionNeeded.size() < 1)
            return;
        String[] array = new String[permissionNeeded.size()];
        permissionNeeded.toArray(array);
        // Showing the permission request dialog
        requestPermissions(array, REQUEST_CODE);
    }

    private boolean checkPermissionAudioRecorder() {
        int perm = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkPermissionCamera() {
        int perm = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkPermissionStorage() {
        int perm = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A message is shown only for denied permissions the system still allows asking for again;
        // ones denied for good, or granted, give no message.
        if (requestCode == REQUEST_CODE) {
            for (int i = 0; i < grantResults.length; i++) {
                if ((grantResults[i] != PackageManager.PERMISSION_GRANTED)
                        && (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i]))) {
                    Toast.makeText(getActivity(), permissions[i] + " 权限未申请", Toast.LENGTH_SHORT).show();
                }
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * save pictures to gallery
     *
     * @param context
     * @param bmp
     */
    public static String saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "BianMin");
        if (!appDir.exists()) {
            // mkdir creates only the last folder level, which is enough because the parent is the
            // external storage root.
            appDir.mkdir();
        }
        String fileName = "sign_" + System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String path = file.getAbsolutePath();
        // 其次把文件插入到系统图库
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    path, fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
        return file.toString();
    }


    /**
     * 网络异步上传照片
     */
    public void asyncPutImage(String localFile, String localFile2) {

        String objectKey = localFile;
        String localFilePath = localFile2;

        long start = System.currentTimeMillis();

        // The progress dialog opened here is closed by the two upload callbacks or before an
        // early return.
        ProgressDialog.show(getActivity());
        OSSLog.logDebug("upload start");

        // An empty key or a missing file ends the upload before any request is made.
        if (objectKey.equals("")) {
            Log.w("AsyncPutImage", "ObjectNull");
            ProgressDialog.colse();
            return;
        }

        File file = new File(localFilePath);
        if (!file.exists()) {
            Log.w("AsyncPutImage", "FileNotExist");
            Log.w("LocalFile", localFilePath);
            ProgressDialog.colse();
            return;
        }

        // 构造上传请求
        OSSLog.logDebug("create PutObjectRequest ");

        // The object is stored in the fixed bucket under objectKey, which matches the URL that
        // onActivityResult put in musicList.
        PutObjectRequest put = new PutObjectRequest("example-bucket", objectKey, localFilePath);

        // 计算CRC校验码
        put.setCRC64(OSSRequest.CRC64Config.YES);

        //调用接口执行上传任务
        OSSLog.logDebug(" asyncPutObject ");
        mService.mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                ProgressDialog.colse();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                ProgressDialog.colse();
                // For the key "android/abc.png" this is "/android/abc.png", which is the ending of
                // the URL built for that picture.
                final String failedKey = "/" + request.getObjectKey();
                // musicList is changed on the handler's thread, the same thread that reads it in
                // appointment and adds to it in onActivityResult.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Going backwards keeps the indexes of entries not yet visited correct
                        // after a removal.
                        for (int i = musicList.size() - 1; i >= 0; i--) {
                            String imgUrl = musicList.get(i).getString("musicImgUrl");
                            if (imgUrl != null && imgUrl.endsWith(failedKey)) {
                                musicList.remove(i);
                            }
                        }
                    }
                });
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
            }
        });

    }


    /**
     * Runs on the main thread. Message 0 shows resultJson's reason, message 1 shows a picture sent
     * by getPhotoThread, and message 2 removes the grid entry at deleteIndex.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(getActivity(), resultJson.getString("reason"), Toast.LENGTH_LONG).show();
                    ProgressDialog.show(getActivity());
                    String result = resultJson.getString("result");
                    "成功".equals(result);
                    break;
                case 1:
                    // Closes the dialog opened in showBigPhoto before the picture is shown.
                    ProgressDialog.colse();
                    Bundle bundle = msg.getData();
                    String photoResult = bundle.getString("photo");
                    Bitmap photo = BitmapUtils.String2Bitmap(photoResult);
                    showSearch(photo);
                    break;
                case 2:
                    ProgressDialog.show(getActivity());
                    // Same placeholder rule as deleteImage: after the removal, "" is added back if
                    // the list no longer ends with it, then deleteIndex is reset to -1.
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

    /**
     * 将预约开始时间转换为上课时间段
     */
    public JSONArray praseBookDate(String startDate, int minute) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        Date classDate = null;
        try {
            classDate = format.parse(startDate);
            // 上课开始时间的当日分钟数
            int classTimes = classDate.getHours() * 60 + classDate.getMinutes();
            // date
            String dateStr = format1.format(classDate);
            jsonObject.put("fromTime", classTimes);
            // No wrap is applied, so a slot running past midnight has a toTime above 1440.
            jsonObject.put("toTime", classTimes + minute);
            jsonObject.put("scheduleDate", dateStr);
            jsonArray.add(jsonObject);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
}
