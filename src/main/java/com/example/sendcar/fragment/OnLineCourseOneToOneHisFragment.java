/*
 * Shows the student's finished one-to-one online classes as a paged, pull-to-refresh list, and
 * lets the student rate the teacher of a class in a bottom popup. onCreateView builds the adapter,
 * then initTeacher loads the rating tag configuration and chains into querOrederclass, which
 * fetches a page of rows into the shared list. The adapter's evaluationTeacher callback opens
 * either an editable rating popup, whose star icons rebuild the tag lists and whose submit button
 * calls saveTeacherComment, or a read-only popup filled by getTeacherComment. After a save, after
 * returning from a started activity, on resume and on being shown again, the list restarts from
 * page 1. pageNo and mRefreshMode must be set before each querOrederclass call, because the reply
 * handler reads them.
 */
package com.example.sendcar.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.activity.AppointmentCourseActivtiyNew;
import com.example.sendcar.activity.ZegoSingleRoomActivity;
import com.example.sendcar.adapter.OnLineOneToOneClassHisAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.model.ClassBean;
import com.example.sendcar.music.common.permission.MPermission;
import com.example.sendcar.music.common.permission.annotation.OnMPermissionGranted;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.DateUtil;
import com.example.sendcar.utils.DeviceUtil;
import com.example.sendcar.utils.PackageUtils;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.MyViewGroup;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.PullToRefreshLayout;
import com.example.sendcar.view.PullableListView;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已完成课程 Fragment
 */
public class OnLineCourseOneToOneHisFragment extends Fragment {
    private View rootView;
    private OnLineOneToOneClassHisAdapter adapter;
    private PullableListView listView;
    /**
     * Values of mRefreshMode. querOrederclass reads the mode to decide which indicator to finish,
     * and whether a successful reply replaces the rows (0) or is appended to them (1).
     */
    public static final int PULL_DOWN_TO_REFRESH = 0;
    public static final int PULL_UP_TO_LOAD_MORE = 1;
    private List<ClassBean> list = new ArrayList<>();
    private PullToRefreshLayout refreshLayout;
    private int mRefreshMode = PULL_DOWN_TO_REFRESH;
    /**
     * pageNo is the page that the next searchSchedule request asks for; pagNo and pagCount are
     * copied from each successful reply and compared to decide whether loading more stays enabled.
     */
    private int pagCount = 0, pagNo = 0, pageNo = 1;
    /**
     * Sent as pageSize, so each request asks for at most ten rows.
     */
    private int pagSize = 10;
    private View myView;
    private PopupWindow window;
    /**
     * Position of the row whose rating popup was opened last; getTeacherComment uses it for the
     * class text, so it must be set before that request returns.
     */
    private int index = -1;
    private ImageView smile1, smile2, smile3, smile4, smile5;
    /**
     * teacherAss, teacherAssBoolean and teacherAssId are parallel lists holding the tag label,
     * whether it is checked, and its commentConfigId, all at the same index; drawView's click
     * handler relies on them having equal length.
     */
    private List<String> teacherAss = new ArrayList<>();
    /**
     * Star rating as a string, "1" to "5"; "0" means no star picked, and the submit button refuses
     * to send in that state.
     */
    private String starNum = "0";
    /**
     * commentConfigId values of the tags currently checked, in click order; saveTeacherComment
     * sends one entry per element.
     */
    private List<String> choseList = new ArrayList<>();
    private MyViewGroup viewGroup;
    private TextView starNumScripteTv;
    private String starNumScripte = "";
    /**
     * Tag labels of an already submitted rating, shown read-only; it is cleared before each
     * getTeacherComment call because that request only appends.
     */
    private List<String> selectTeacherAss = new ArrayList<>();
    /**
     * Instance dialog closed by querOrederclass; the comment and class-room requests use the
     * static ProgressDialog.show and colse calls instead.
     */
    private ProgressDialog progressDialog;
    private List<Boolean> teacherAssBoolean = new ArrayList<>();
    private List<String> teacherAssId = new ArrayList<>();
    /**
     * One description text per star count, so star n shows element n-1; it is filled by
     * initTeacher from starNumScripteArray.
     */
    private List<String> starNumScripteList = new ArrayList<>();
    private Context context;
    private boolean isRefresh;
    /**
     * Tag configuration from saveTeacherCommentInit: element i holds key "i+1", whose value is
     * JSON array text of objects with commentConfigName and commentConfigId.
     */
    private JSONArray teacherCommentArray;

    /**
     * initView must run before registerListener and before any request, because both the adapter
     * and refreshLayout are used in the reply handlers. progressDialog is created before
     * initTeacher, since the chained querOrederclass closes it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_online_course_one_to_one_his_layout, container, false);
        context = getActivity();
        initView();
        progressDialog = new ProgressDialog(context);
        initTeacher(true);
        registerListener();
        return rootView;
    }


    /**
     * Dialog shown when no appointment can be made; it is held in a field so that the click
     * handlers, which are attached before the dialog is created, can dismiss it.
     */
    private Dialog mDownloadDialog;

    /**
     * Asks the server whether the student may book a class: on "N" it offers a customer-service
     * chat dialog, and otherwise it opens the booking screen with the returned resultContent.
     */
    private void initData() {
        JSONObject data = new JSONObject();
        data.put("funCode", "initAppointment");
        data.put("userId", CacheProcess.getCacheValueInSharedPreferences(getContext(), "loginId"));
        data.put("userName", CacheProcess.getCacheValueInSharedPreferences(getContext(), "loginName"));
        data.put("roleId", CacheProcess.getCacheValueInSharedPreferences(getContext(), "roleId"));
        // Replaces the shared progressDialog instance, so later closeProcessDialog calls in
        // querOrederclass act on this new dialog.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.showProcessDialog();
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), data.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if (progressDialog != null) {
                    progressDialog.closeProcessDialog();
                }
                Log.d("responseObj====", responseObj.toString());
                JSONObject json = JSONObject.parseObject(responseObj.toString());
                String resultCode = json.getString("resultCode");
                // Every request in this file treats resultCode "0" as success and shows
                // resultMessage otherwise, where it shows anything at all.
                if ("0".equals(resultCode)) {
                    String isAppointment = json.getString("isAppointment");

                    if ("N".equals(isAppointment)) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_select_popuwindow, null);
                        TextView tvExchanged = (TextView) view.findViewById(R.id.link_service);
                        ImageView iv_close = (ImageView) view.findViewById(R.id.close_dialog);
                        tvExchanged.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The chat screen is only opened once external storage write
                                // permission is held; without it the permission is requested with
                                // code 1, and the user has to tap again after granting.
                                if (ContextCompat.checkSelfPermission(getActivity(),
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest
                                                    .permission.WRITE_EXTERNAL_STORAGE},
                                            1);
                                } else {
                                    //开启意图
                                    HashMap<String, String> clientInfo = new HashMap<String, String>();
                                    // Name and mobile number from the local cache are passed as
                                    // client info to the chat screen built by MQIntentBuilder.
                                    clientInfo.put("name", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "name"));
                                    clientInfo.put("tel", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "mobile"));
                                    Intent intent = new MQIntentBuilder(getActivity())
                                            .setClientInfo(clientInfo)
                                            .build();

                                    startActivity(intent);
                                    mDownloadDialog.dismiss();
                                }

                            }
                        });
                        builder.setView(view);
                        mDownloadDialog = builder.create();
                        mDownloadDialog.show();
                        iv_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mDownloadDialog.dismiss();
                            }
                        });
                    } else {
                        // Request code 0 ties this launch to onActivityResult, which reloads the
                        // list from page 1 when the screen returns data.
                        Intent intent = new Intent(getActivity(), AppointmentCourseActivtiyNew.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("resultContent", json.getJSONObject("resultContent").toJSONString());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 0);
                    }

                } else {
                    Toast.makeText(getActivity(), json.getString("resultMessage"), Toast.LENGTH_SHORT).show();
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
     * Request code that routes grant results to onBasicPermissionSuccess through the
     * OnMPermissionGranted annotation.
     */
    private static final int BASIC_PERMISSION_REQUEST_CODE = 1000;

    /**
     * Request code for the class-room permission request in checkPermissioin, and checked in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ADDRESS = 100;
    private final String[] BASIC_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
    };


    /**
     * Enters the class room for a row only when storage write and read, phone state, camera and
     * audio recording are all granted; otherwise it shows a toast and requests them, and the entry
     * does not resume by itself after granting.
     */
    private void checkPermissioin(int position) {
        int writePer = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPer = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int phoneStatePer = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_PHONE_STATE);

        int cemeraPer = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA);


        int voicePer = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO);

        // All five checks must pass; a single missing permission sends control to the request
        // branch.
        if (writePer == PackageManager.PERMISSION_GRANTED &&
                readPer == PackageManager.PERMISSION_GRANTED &&
                phoneStatePer == PackageManager.PERMISSION_GRANTED &&
                cemeraPer == PackageManager.PERMISSION_GRANTED &&
                voicePer == PackageManager.PERMISSION_GRANTED) {

            initClassRoom(position);
        } else {

            Toast.makeText(getActivity(), "请到设置中打开权限！", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.RECORD_AUDIO,

                    },
                    REQUEST_CODE_ADDRESS);

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the class-room request code is handled here; when any of the first five results is
        // not granted, a "disabled" toast is shown, and the granted case does nothing further.
        if (requestCode == REQUEST_CODE_ADDRESS) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[3] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[4] == PackageManager.PERMISSION_GRANTED) {//同意权限
            } else {
                Toast.makeText(getActivity(), "权限被禁用", Toast.LENGTH_SHORT).show();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 基本权限管理
     */
    @OnMPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionSuccess() {
        // Prints the grant state of BASIC_PERMISSIONS through MPermission.
        MPermission.printMPermissionResult(false, getActivity(), BASIC_PERMISSIONS);
    }

    /**
     * Rebuilds the tag buttons from scratch, one RadioButton per label, so calling it again after
     * the labels change leaves no stale buttons. With flag false the buttons are disabled, which
     * is how submitted ratings are shown read-only.
     */
    private void drawView(MyViewGroup viewGroup, List<String> list, boolean flag) {
        viewGroup.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            // 这个布局可以用来设置RadioButton的样式
            final RadioButton radbtn = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.keep_train_evaluate_item, null);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 15dp right and bottom margins space the buttons in the wrapping MyViewGroup.
            lp.setMargins(0, 0, UIUtils.dip2px(15), UIUtils.dip2px(15));
            radbtn.setGravity(Gravity.CENTER);

            // The tag holds the label index, which the click handler uses to reach the parallel
            // lists teacherAssBoolean and teacherAssId.
            radbtn.setTag(i);
            radbtn.setText(list.get(i));
            radbtn.setEnabled(flag);
            radbtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each click toggles the state kept in teacherAssBoolean rather than the radio
                    // button's own state, since a RadioButton on its own cannot be unchecked by
                    // tapping it.
                    int index = (Integer) radbtn.getTag();
                    if (teacherAssBoolean.get(index)) {
                        radbtn.setChecked(false);
                        teacherAssBoolean.set(index, false);

                        // Removes only the first matching id from choseList; it relies on each id
                        // being added once per check.
                        for (int i = 0; i < choseList.size(); i++) {
                            if (teacherAssId.get(index).equals(choseList.get(i))) {
                                choseList.remove(i);
                                break;
                            }
                        }
                    } else {
                        radbtn.setChecked(true);
                        teacherAssBoolean.set(index, true);
                        // For example, with ids [a, b, c], tapping index 1 then index 0 leaves
                        // choseList as [b, a].
                        choseList.add(teacherAssId.get(index));
                    }
                }
            });
            viewGroup.addView(radbtn, lp);
        }
    }

    /**
     * Sets the activity window alpha with dim-behind enabled; 0.4 is used while a popup is open,
     * and every popup's dismiss listener restores it to 1.
     */
    private void darkenBackground(Float bgcolor) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgcolor;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);

    }

    /**
     * 获取上课的开始时间和结束时间
     */
    private String getClassLength(int position) {

        // Characters at indexes 10 to 18 of the booking date are taken as the start time in
        // HH:mm:ss form.
        String classStart = list.get(position).getBookDate().substring(10, 19);

        String classEnd = "";
        DateFormat df = new SimpleDateFormat("HH:mm:ss");
        try {
            Date d1 = df.parse(classStart);
            int t = Integer.valueOf(list.get(position).getMinute());
            long time = d1.getTime();
            // The end time is the start plus the class length in minutes times 60000 ms; for
            // example, 14:30:00 with 45 minutes gives 14:30:00-15:15:00. Because only HH:mm:ss is
            // formatted, a class that runs past midnight wraps, so 23:30:00 plus 60 gives
            // 00:30:00.
            time = time + t * 60 * 1000;
            classEnd = df.format(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return classStart + "-" + classEnd;
    }

    /**
     * Binds the list view to an adapter over the shared list, overriding evaluationTeacher so that
     * a tap on a row's rating control opens the matching popup.
     */
    protected void initView() {
        refreshLayout = rootView.findViewById(R.id.refresh_view);
        listView = rootView.findViewById(R.id.list_view);
        adapter = new OnLineOneToOneClassHisAdapter(context, list) {
            @Override
            protected void evaluationTeacher(final int position, View viewItem) {
                // The row view is kept as the popup anchor, and the position is kept in index for
                // getTeacherComment.
                myView = viewItem;
                index = position;
                // prepareSts "B" opens an editable rating, "A" refuses because the teacher has not
                // yet sent the practice sheet, and any other value shows the rating already
                // submitted.
                if (list.get(position).getPrepareSts().equals("B")) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_pop_teacher_assess, null);
                    window = new PopupWindow(getActivity());
                    viewGroup = (MyViewGroup) view.findViewById(R.id.view_group);

                    // The buttons are drawn from the tag lists of the last star picked or loaded,
                    // but the group is hidden below until a star is chosen, which redraws it.
                    drawView(viewGroup, teacherAss, true);

                    window.setContentView(view);
                    window.setWidth(MyViewGroup.LayoutParams.MATCH_PARENT);
                    window.setHeight(MyViewGroup.LayoutParams.WRAP_CONTENT);

                    darkenBackground(0.4f); //屏幕变暗
                    window.setOutsideTouchable(true);
                    window.setFocusable(true);
                    window.setBackgroundDrawable(null);
                    // Focusable together with outside-touchable lets a tap outside the popup
                    // dismiss it, which in turn triggers the brightness restore.
                    window.showAtLocation(myView, Gravity.BOTTOM, 0, 0);

                    TextView teacher_txt = (TextView) view.findViewById(R.id.teacher_txt);
                    TextView class_txt = (TextView) view.findViewById(R.id.class_txt);
                    teacher_txt.setText("我对老师的评价 (未评价)");
                    class_txt.setText(getClassLength(position) + "  " + list.get(position).getMusicTypeName() + "陪练课");
                    smile1 = (ImageView) view.findViewById(R.id.smile1);
                    smile2 = (ImageView) view.findViewById(R.id.smile2);
                    smile3 = (ImageView) view.findViewById(R.id.smile3);
                    smile4 = (ImageView) view.findViewById(R.id.smile4);
                    smile5 = (ImageView) view.findViewById(R.id.smile5);
                    // The description and tag group stay hidden until a smile is tapped, so no tag
                    // can be checked before a star count exists.
                    starNumScripteTv = (TextView) view.findViewById(R.id.starNumScripteTv);
                    starNumScripteTv.setVisibility(View.GONE);
                    viewGroup.setVisibility(View.GONE);

                    //设置监听事件
                    chooseStarLister();
                    // The star count and the selection are reset for each new popup, so a previous
                    // unsent rating does not carry over.
                    starNum = "0";
                    choseList.clear();
                    view.findViewById(R.id.up_load).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Submission needs a star count and at least one checked tag;
                            // otherwise it only shows a toast.
                            if ("0".equals(starNum)) {
                                UIUtils.showToast("请至少选择一个评价！");
                            } else {
                                if (choseList.size() != 0) {
                                    saveTeacherComment(position);
                                } else {
                                    Toast.makeText(getActivity(), "请至少选择一个评价内容", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });

                    view.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            window.dismiss();
                        }
                    });
                    // Restores full brightness however the popup closes: close button, outside tap
                    // or a successful save.
                    window.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            darkenBackground(1f);
                        }
                    });
                } else if (list.get(position).getPrepareSts().equals("A")) {
                    // The rating is blocked while the preparation status is "A".
                    Toast.makeText(getActivity(), "老师尚未给你发送陪练单，暂时不能评价！", Toast.LENGTH_SHORT).show();
                } else {
                    // The read-only labels are cleared first because getTeacherComment appends to
                    // selectTeacherAss.
                    selectTeacherAss.clear();
                    getTeacherComment(position);
                }
            }
        };

        listView.setAdapter(adapter);
    }

    /**
     * Wires the five smile icons: tapping smile n sets starNum to n, presses icons 1 through n,
     * shows starNumScripteList element n-1, and rebuilds the tag lists from teacherCommentArray
     * element n-1. Each tap clears choseList, so changing the star count drops any tags checked
     * before.
     */
    private void chooseStarLister() {
        smile1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                starNum = "1";
                starNumScripteTv.setVisibility(View.VISIBLE);
                viewGroup.setVisibility(View.VISIBLE);
                starNumScripteTv.setText((starNumScripteList.get(0)));
                smile1.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile2.setImageDrawable(getResources().getDrawable(R.drawable.smile_normal));
                smile3.setImageDrawable(getResources().getDrawable(R.drawable.smile_normal));
                smile4.setImageDrawable(getResources().getDrawable(R.drawable.smile_normal));
                smile5.setImageDrawable(getResources().getDrawable(R.drawable.smile_normal));
                teacherAss.clear();
                teacherAssBoolean.clear();
                teacherAssId.clear();
                // Star 1 reads element 0 under key "1"; its value is array text, so it is parsed a
                // second time into tag objects.
                JSONArray jsonObject = JSON.parseArray(teacherCommentArray.getJSONObject(0).getString("1"));
                if (jsonObject != null && jsonObject.size() > 0) {
                    for (int i = 0; i < jsonObject.size(); i++) {
                        JSONObject ob = (JSONObject) jsonObject.get(i);
                        teacherAss.add(ob.getString("commentConfigName"));
                        teacherAssBoolean.add(false);
                        teacherAssId.add(ob.getString("commentConfigId"));
                    }
                }
                choseList.clear();
                drawView(viewGroup, teacherAss, true);
            }
        });
        smile2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                starNum = "2";
                starNumScripteTv.setVisibility(View.VISIBLE);
                viewGroup.setVisibility(View.VISIBLE);
                starNumScripteTv.setText((starNumScripteList.get(1)));
                smile1.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile2.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile3.setImageDrawable(getResources().getDrawable(R.drawable.smile_normal));
                smile4.setImageDrawable(getResources().getDrawable(R.drawable.smile_normal));
                smile5.setImageDrawable(getResources().getDrawable(R.drawable.smile_normal));
                teacherAss.clear();
                teacherAssBoolean.clear();
                teacherAssId.clear();
                // Star 2 reads element 1 under key "2", so teacherCommentArray must hold at least
                // as many elements as the star tapped.
                JSONArray jsonObject = JSON.parseArray(teacherCommentArray.getJSONObject(1).getString("2"));
                if (jsonObject != null && jsonObject.size() > 0) {
                    for (int i = 0; i < jsonObject.size(); i++) {
                        JSONObject ob = (JSONObject) jsonObject.get(i);
                        teacherAss.add(ob.getString("commentConfigName"));
                        teacherAssBoolean.add(false);
                        teacherAssId.add(ob.getString("commentConfigId"));
                    }
                }
                choseList.clear();
                drawView(viewGroup, teacherAss, true);
            }
        });
        smile3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                starNum = "3";
                starNumScripteTv.setVisibility(View.VISIBLE);
                viewGroup.setVisibility(View.VISIBLE);
                starNumScripteTv.setText((starNumScripteList.get(2)));
                smile1.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile2.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile3.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile4.setImageDrawable(getResources().getDrawable(R.drawable.smile_normal));
                smile5.setImageDrawable(getResources().getDrawable(R.drawable.smile_normal));
                teacherAss.clear();
                teacherAssBoolean.clear();
                teacherAssId.clear();
                // Star 3 follows the same rule, reading element 2 under key "3".
                JSONArray jsonObject = JSON.parseArray(teacherCommentArray.getJSONObject(2).getString("3"));
                if (jsonObject != null && jsonObject.size() > 0) {
                    for (int i = 0; i < jsonObject.size(); i++) {
                        JSONObject ob = (JSONObject) jsonObject.get(i);
                        teacherAss.add(ob.getString("commentConfigName"));
                        teacherAssBoolean.add(false);
                        teacherAssId.add(ob.getString("commentConfigId"));
                    }
                }
                choseList.clear();
                drawView(viewGroup, teacherAss, true);
            }
        });
        smile4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                starNum = "4";
                starNumScripteTv.setVisibility(View.VISIBLE);
                viewGroup.setVisibility(View.VISIBLE);
                starNumScripteTv.setText((starNumScripteList.get(3)));
                smile1.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile2.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile3.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile4.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile5.setImageDrawable(getResources().getDrawable(R.drawable.smile_normal));
                teacherAss.clear();
                teacherAssBoolean.clear();
                teacherAssId.clear();
                // Star 4 reads element 3 under key "4".
                JSONArray jsonObject = JSON.parseArray(teacherCommentArray.getJSONObject(3).getString("4"));
                if (jsonObject != null && jsonObject.size() > 0) {
                    for (int i = 0; i < jsonObject.size(); i++) {
                        JSONObject ob = (JSONObject) jsonObject.get(i);
                        teacherAss.add(ob.getString("commentConfigName"));
                        teacherAssBoolean.add(false);
                        teacherAssId.add(ob.getString("commentConfigId"));
                    }
                }
                choseList.clear();
                drawView(viewGroup, teacherAss, true);
            }
        });
        smile5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                starNum = "5";
                starNumScripteTv.setVisibility(View.VISIBLE);
                viewGroup.setVisibility(View.VISIBLE);
                starNumScripteTv.setText((starNumScripteList.get(4)));
                smile1.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile2.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile3.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile4.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile5.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                teacherAss.clear();
                teacherAssBoolean.clear();
                teacherAssId.clear();
                // Star 5 reads element 4 under key "5".
                JSONArray jsonObject = JSON.parseArray(teacherCommentArray.getJSONObject(4).getString("5"));
                if (jsonObject != null && jsonObject.size() > 0) {
                    for (int i = 0; i < jsonObject.size(); i++) {
                        JSONObject ob = (JSONObject) jsonObject.get(i);
                        teacherAss.add(ob.getString("commentConfigName"));
                        teacherAssBoolean.add(false);
                        teacherAssId.add(ob.getString("commentConfigId"));
                    }
                }
                choseList.clear();
                drawView(viewGroup, teacherAss, true);
            }
        });
    }


    /**
     * Fetches a submitted rating for the row's class and shows it in a popup whose tags are
     * disabled and whose submit button is hidden; the stars come from starNum and the text from
     * starNumScripte in the reply.
     */
    private void getTeacherComment(final int position) {
        ProgressDialog.show(getActivity());
        JSONObject data = new JSONObject();
        data.put("funCode", "getTeacherComment");
        data.put("userType", "S");
        data.put("userId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginId"));
        data.put("roleId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "roleId"));
        data.put("classId", list.get(position).getClassesId());
        String params = data.toJSONString();
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), params, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();
                String re = responseObj.toString();
                Log.d("result====", re);
                JSONObject object = JSONObject.parseObject(re);
                String restltCode = object.getString("resultCode");
                String resultMsg = object.getString("resultMessage");
                if ("0".equals(restltCode)) {
                    JSONArray jsonArray = object.getJSONArray("teacherComment");
                    // teacherComment is read as an array of label strings, so each element is cast
                    // directly to String.
                    for (int i = 0; i < jsonArray.size(); i++) {
                        selectTeacherAss.add((String) jsonArray.get(i));
                    }
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_pop_teacher_assess, null);
                    window = new PopupWindow(getActivity());
                    viewGroup = (MyViewGroup) view.findViewById(R.id.view_group);

                    // flag false disables the buttons, so their click handler, which indexes the
                    // parallel tag lists, is never reached for these labels.
                    drawView(viewGroup, selectTeacherAss, false);

                    window.setContentView(view);
                    window.setWidth(MyViewGroup.LayoutParams.MATCH_PARENT);
                    window.setHeight(MyViewGroup.LayoutParams.WRAP_CONTENT);

                    darkenBackground(0.4f); //屏幕变暗
                    // Unlike the editable popup, an outside tap does not close this one; only the
                    // close button does.
                    window.setOutsideTouchable(false);
                    window.setFocusable(true);
                    window.setBackgroundDrawable(null);
                    window.showAtLocation(myView, Gravity.BOTTOM, 0, 0);

                    TextView teacher_txt = (TextView) view.findViewById(R.id.teacher_txt);
                    TextView class_txt = (TextView) view.findViewById(R.id.class_txt);
                    teacher_txt.setText("我对老师的评价 (已评价)");
                    // index is the position stored by evaluationTeacher when this request started.
                    class_txt.setText(getClassLength(index) + "  " + list.get(index).getMusicTypeName() + "陪练课");
                    smile1 = (ImageView) view.findViewById(R.id.smile1);
                    smile2 = (ImageView) view.findViewById(R.id.smile2);
                    smile3 = (ImageView) view.findViewById(R.id.smile3);
                    smile4 = (ImageView) view.findViewById(R.id.smile4);
                    smile5 = (ImageView) view.findViewById(R.id.smile5);
                    starNumScripteTv = (TextView) view.findViewById(R.id.starNumScripteTv);
                    // The reply's star count and text also overwrite the starNum and
                    // starNumScripte fields, which saveTeacherComment sends.
                    starNum = object.getString("starNum");
                    starNumScripte = object.getString("starNumScripte");
                    starNumScripteTv.setText(starNumScripte);
                    setStarNum(starNum);

                    view.findViewById(R.id.up_load).setVisibility(View.GONE);
                    view.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            window.dismiss();
                        }
                    });
                    window.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            darkenBackground(1f);
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
            }
        });
    }

    /**
     * Loads the rating tag configuration and the per-star description texts, and on success
     * continues with the first class list request. isShow controls whether the static progress
     * dialog is shown.
     */
    private void initTeacher(final boolean isShow) {
        if (isShow) {
            ProgressDialog.show(getActivity());
        }
        JSONObject data = new JSONObject();
        data.put("funCode", "saveTeacherCommentInit");
        data.put("userId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginId"));
        data.put("roleId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "roleId"));
        String params = data.toJSONString();
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), params, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The tag lists and description texts are cleared before the reply is checked, so
                // a failed reply leaves them empty.
                teacherAss.clear();
                teacherAssBoolean.clear();
                teacherAssId.clear();
                starNumScripteList.clear();
                String re = responseObj.toString();
                Log.d("result====", re);
                JSONObject object = JSONObject.parseObject(re);
                String restltCode = object.getString("resultCode");
                if ("0".equals(restltCode)) {
                    teacherCommentArray = object.getJSONArray("teacherComment");
                    // The tags for one star become the defaults drawn when the editable popup
                    // first opens.
                    JSONArray jsonObject = JSON.parseArray(teacherCommentArray.getJSONObject(0).getString("1"));
                    if (jsonObject != null && jsonObject.size() > 0) {
                        for (int i = 0; i < jsonObject.size(); i++) {
                            JSONObject ob = (JSONObject) jsonObject.get(i);
                            teacherAss.add(ob.getString("commentConfigName"));
                            teacherAssBoolean.add(false);
                            teacherAssId.add(ob.getString("commentConfigId"));
                        }
                    }
                    JSONArray starNumScripteArray = object.getJSONArray("starNumScripteArray");
                    if (starNumScripteArray != null && starNumScripteArray.size() > 0) {
                        for (int i = 0; i < starNumScripteArray.size(); i++) {
                            starNumScripteList.add(starNumScripteArray.get(i).toString());
                        }
                    }

                    // The class list is only requested after the configuration has loaded
                    // successfully; on a non-"0" result just the progress dialog is closed.
                    querOrederclass(false);
                } else {
                    ProgressDialog.colse();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
            }
        });
    }

    /**
     * Presses smile icons 1 through n for n from "1" to "5"; a blank or any other value leaves the
     * icons as the layout draws them.
     */
    private void setStarNum(String starNum) {
        if (!StringUtil.isBlank(starNum)) {
            switch (starNum) {
                case "1":
                    smile1.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    break;
                case "2":
                    smile1.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    smile2.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    break;
                case "3":
                    smile1.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    smile2.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    smile3.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    break;
                case "4":
                    smile1.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    smile2.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    smile3.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    smile4.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    break;
                case "5":
                    smile1.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    smile2.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    smile3.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    smile4.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    smile5.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    break;
            }
        }
    }

    /**
     * Submits the rating for the row's class: the checked tag ids as commentDetails, plus starNum
     * and starNumScripte. A success clears the list and reloads it through mHandler.
     */
    private void saveTeacherComment(int position) {
        ProgressDialog.show(getActivity());
        JSONObject data = new JSONObject();
        data.put("funCode", "saveTeacherComment");
        data.put("userId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginId"));
        data.put("roleId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "roleId"));
        data.put("classId", list.get(position).getClassesId());
        // This local list shadows the row list field, which is why the success handler below names
        // the field through the outer class.
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < choseList.size(); i++) {
            JSONObject object = new JSONObject();
            object.put("selectCommentConfigId", choseList.get(i));
            list.add(object);
        }
        // For example, choseList [a, b] is sent as commentDetails [{selectCommentConfigId: a},
        // {selectCommentConfigId: b}].
        data.put("commentDetails", list);
        data.put("starNum", starNum);
        data.put("starNumScripte", starNumScripte);
        String params = data.toJSONString();
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), params, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The popup is dismissed on any server reply, before the result code is checked.
                window.dismiss();

                String re = responseObj.toString();
                Log.d("result====", re);
                JSONObject object = JSONObject.parseObject(re);
                String restltCode = object.getString("resultCode");
                String resultMsg = object.getString("resultMessage");
                if ("0".equals(restltCode)) {
                    Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_SHORT).show();
                    // The rows are emptied and then reloaded from page 1 by way of the handler,
                    // in pull-down mode.
                    OnLineCourseOneToOneHisFragment.this.list.clear();
                    pageNo = 1;
                    mRefreshMode = PULL_DOWN_TO_REFRESH;
                    ProgressDialog.colse();
                    //跟新已完成订单
                    Message message = new Message();
                    message.what = 1;
                    mHandler.sendMessage(message);
                } else {
                    Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_SHORT).show();
                    ProgressDialog.colse();
                    // A rejected save also turns off loading more for the list.
                    refreshLayout.setCanLoadMore(false);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
                // A failed save closes whichever refresh indicator matches the current mode and
                // turns off loading more.
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    refreshLayout.refreshFinish(0);
                } else {
                    refreshLayout.loadmoreFinish(0);
                }
                refreshLayout.setCanLoadMore(false);
            }
        });
    }

    /**
     * Message 1 refreshes the now empty list on screen and then requests page 1, whose mode
     * saveTeacherComment has already set to pull-down.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                adapter.notifyDataSetChanged();
                querOrederclass(true);
            }

        }
    };

    /**
     * Asks the server to enter the class room for a row and, on success, opens
     * ZegoSingleRoomActivity with the row's class, teacher, student, date, room and music fields
     * plus the returned room token, room id and status.
     */
    private void initClassRoom(final int position) {

        JSONObject data = new JSONObject();
        data.put("funCode", "enterClassesRoom");
        data.put("classesId", list.get(position).getId());
        data.put("studentEnterTime", DateUtil.getCurrentDataDetail());
        data.put("userId", CacheProcess.getCacheValueInSharedPreferences(getContext(), "loginId"));
        data.put("roleName", "学生");

        StringBuilder deviceInfoBuilder = new StringBuilder();
        // Device info is sent as "android-" followed by the name, brand, version and device,
        // joined by hyphens.
        deviceInfoBuilder.append(DeviceUtil.NAME).append("-");
        deviceInfoBuilder.append(DeviceUtil.BRAND).append("-");
        deviceInfoBuilder.append(DeviceUtil.VERSION).append("-");
        deviceInfoBuilder.append(DeviceUtil.DEVICE);
        data.put("deviceInfo", "android-" + deviceInfoBuilder.toString()); //设备信息
        // The app version code is sent as a string.
        data.put("appVersion", "" + PackageUtils.getVersionCode(getActivity()));
        String params = data.toString();
        ProgressDialog.show(getActivity());
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), params, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();

                JSONObject json = JSONObject.parseObject(responseObj.toString());
                String resultCode = json.getString("resultCode");
                String resultMessage = json.getString("resultMessage");
                String roomToken = json.getString("roomToken");
                String roomUuid = json.getString("roomUuid");
                if ("0".equals(resultCode)) {

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("classesId", list.get(position).getId());
                    bundle.putString("classesType", String.valueOf(list.get(position).getMinute()));
                    bundle.putString("teacherId", list.get(position).getTeacherId());
                    bundle.putString("studentId", list.get(position).getStudentId());
                    bundle.putString("lessonDate", list.get(position).getBookDate());
                    bundle.putString("zoomId", list.get(position).getZoomId());
                    bundle.putString("musicTypeName", list.get(position).getMusicTypeName());

                    // Missing room id or token values become empty strings, so the bundle never
                    // carries null for them.
                    bundle.putString("roomUuid", roomUuid == null ? "" : roomUuid);
                    bundle.putString("roomToken", roomToken == null ? "" : roomToken);
                    bundle.putString("sts", json.getString("sts"));
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), ZegoSingleRoomActivity.class);
                    startActivityForResult(intent, 0);

                } else {
                    // A refused entry shows the message and reloads the list from page 1, with
                    // loading more enabled again.
                    Toast.makeText(getActivity(), resultMessage, Toast.LENGTH_SHORT).show();
                    pageNo = 1;
                    list.clear();
                    adapter.notifyDataSetChanged();
                    refreshLayout.setCanLoadMore(true);
                    querOrederclass(false);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
                UIUtils.showToast(reasonObj.toString());
            }
        });

    }

    /**
     * 已完成上课
     */
    private void querOrederclass(final boolean isShow) {
        // Requests one page of the student's classes with status "D,F" as a list, using the
        // current pageNo; the reply either replaces or extends the rows depending on mRefreshMode.
        JSONObject data = new JSONObject();
        data.put("funCode", "searchSchedule");
        data.put("studentId", CacheProcess.getCacheValueInSharedPreferences(context, "loginId"));
        data.put("companyId", CacheProcess.getCacheValueInSharedPreferences(context, "companyId"));
        data.put("roleId", CacheProcess.getCacheValueInSharedPreferences(context, "roleId"));
        data.put("userName", CacheProcess.getCacheValueInSharedPreferences(context, "loginName"));
        data.put("sts", "D,F");
        data.put("type", "1");
        data.put("showType", "list");
        data.put("pageSize", pagSize);
        data.put("pageNo", pageNo);
        String params = data.toJSONString();
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), params, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Both indicators are handled by mode, and the progress dialog is closed before
                // the result code is looked at, so a failed result still stops the spinners.
                progressDialog.closeProcessDialog();
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    refreshLayout.refreshFinish(0);
                } else {
                    refreshLayout.loadmoreFinish(0);
                }
                String re = responseObj.toString();
                JSONObject object = JSONObject.parseObject(re);
                String restltCode = object.getString("resultCode");
                String resultMsg = object.getString("resultMessage");
                if ("0".equals(restltCode)) {
                    // Only a pull-down reply clears the rows; a load-more reply appends to them.
                    // Callers that clear the list themselves get a fresh list in either mode.
                    if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                        list.clear();
                    }
                    // pageNo and pageCount are read with getInteger, whose values are unboxed into
                    // int fields here.
                    pagNo = object.getInteger("pageNo");
                    pagCount = object.getInteger("pageCount");
                    JSONArray jsonArray = object.getJSONArray("dataList");
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jb = jsonArray.getJSONObject(i);
                        ClassBean bean = ClassBean.parse(jb);
                        list.add(bean);
                    }
                    object.getDouble("count");

                    // An empty page turns loading more off right away; the page count check below
                    // decides again after the rows are added.
                    if (jsonArray.size() == 0) {
                        refreshLayout.setCanLoadMore(false);
                        refreshLayout.setVisibility(View.VISIBLE);
                    } else {
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();

                    // Loading more stays on only while the server reports more pages: pageCount 3
                    // with pageNo 2 enables it, while pageNo 3 disables it.
                    if (pagCount <= pagNo) {
                        refreshLayout.setCanLoadMore(false);
                    } else {
                        refreshLayout.setCanLoadMore(true);
                    }

                    // Each successful list load records an analytics event with the time, user id
                    // and app version through MobclickAgent.
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("time", DateUtil.getCurrentDataDetail());
                    map.put("userId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginId"));
                    map.put("version", DeviceUtil.getVersionName());
                    MobclickAgent.onEventObject(getActivity(), "UM_Class_List_Android", map);
                } else {
                    Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_SHORT).show();
                    refreshLayout.setCanLoadMore(false);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                progressDialog.closeProcessDialog();
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    refreshLayout.refreshFinish(0);
                } else {
                    refreshLayout.loadmoreFinish(0);
                }
                refreshLayout.setCanLoadMore(false);
                refreshLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Pull-down resets to page 1, empties the list and re-enables loading more before reloading;
     * pull-up moves to the next page and keeps the rows, so the reply is appended.
     */
    private void registerListener() {
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_DOWN_TO_REFRESH;
                pageNo = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setCanLoadMore(true);
                querOrederclass(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_UP_TO_LOAD_MORE;
                // pageNo is advanced before the request, and querOrederclass sends that value.
                pageNo++;
                querOrederclass(false);
            }
        });
    }


    /**
     * Cancels a lesson, sending the row's class id as both makeInfoId and lessonId, and then
     * reloads page 1 after any server reply.
     */
    private void cancleCurese(final int position) {
        progressDialog = new ProgressDialog(context);
        progressDialog.showProcessDialog();
        JSONObject data = new JSONObject();
        data.put("funCode", "cancelLesson");
        data.put("makeInfoId", list.get(position).getClassesId());
        data.put("lessonId", list.get(position).getClassesId());
        String params = data.toJSONString();
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), params, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {

                if (progressDialog != null) {
                    progressDialog.closeProcessDialog();
                }
                String re = responseObj.toString();
                Log.d("result====", re);
                JSONObject object = JSONObject.parseObject(re);
                String restltCode = object.getString("resultCode");
                String resultMsg = object.getString("resultMessage");
                // A successful cancel records an analytics event with the lesson id.
                if ("0".equals(restltCode)) {
                    Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_SHORT).show();
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("time", DateUtil.getCurrentDataDetail());
                    map.put("lessonId", list.get(position).getClassesId());
                    map.put("version", DeviceUtil.getVersionName());
                    MobclickAgent.onEventObject(getActivity(), "UM_Cancel_Online_Course_Android", map);
                } else {
                    Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_SHORT).show();
                }
                // pageNo is reset without clearing the list or changing mRefreshMode, so in
                // load-more mode the reply is appended to the rows already shown.
                pageNo = 1;
                querOrederclass(false);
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
     * Request code 0 covers both the booking screen and the class room; the list reloads only when
     * the returning activity sets result data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 0) {
                pageNo = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                querOrederclass(false);
            }
        }
    }

    /**
     * Every resume reloads page 1. The list is cleared here, so the reply fills an empty list even
     * when mRefreshMode is still set to load-more; after creation this runs in addition to the
     * initTeacher chain.
     */
    @Override
    public void onResume() {
        super.onResume();
        pageNo = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        querOrederclass(false);
    }

    /**
     * Reacts only to being shown again after show or hide; hiding does nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again through show or hide, the list reloads from page 1 in pull-down mode,
        // so the reply replaces the rows.
        if (!hidden) {
            pageNo = 1;
            mRefreshMode = PULL_DOWN_TO_REFRESH;
            querOrederclass(true);
        }
    }
}
