/*
 * Shows the user's booked lessons in a paged pull-to-refresh list and runs the list's actions
 * against one request URL, with each request named by its funCode field. querOrederclass is the
 * only loader. Callers that want a fresh list reset pageNo and clear the shared list first, and
 * load-more only advances pageNo; every reply appends its rows to the same list the adapter
 * renders. The adapter's row callbacks lead to cancleCurese, after a confirm dialog, or to
 * initClassRoom, after checkPermissioin has checked five runtime permissions. The list reloads on
 * resume, when the fragment is shown again, on a request-code-0 result, and after a cancel or a
 * refused room entry.
 */
package com.example.sendcar.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.activity.AppointmentCourseActivtiyNew;
import com.example.sendcar.activity.OrderClassContentActivity;
import com.example.sendcar.activity.ZegoSingleRoomActivity;
import com.example.sendcar.adapter.OrderClassAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.model.ClassBean;
import com.example.sendcar.model.OrderClassBean;
import com.example.sendcar.music.common.permission.MPermission;
import com.example.sendcar.music.common.permission.annotation.OnMPermissionGranted;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.DateUtil;
import com.example.sendcar.utils.DeviceUtil;
import com.example.sendcar.utils.PackageUtils;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.PullToRefreshLayout;
import com.example.sendcar.view.PullableListView;
import com.example.sendcar.view.TitleBarView;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Its state lives in instance fields shared by the UI listeners and the async reply callbacks, so
 * every callback reads pageNo, mRefreshMode and list as they are when the reply arrives, not as
 * they were when the request was sent.
 */
public class OrderClassFragment extends Fragment {
    /**
     * Appears only in the OnMPermissionGranted annotation below, so MPermission routes a grant for
     * request code 1000 to onBasicPermissionSuccess.
     */
    private static final int BASIC_PERMISSION_REQUEST_CODE = 1000;
    /**
     * The two values of mRefreshMode: pull-down clears list before a reply's rows are added, and
     * load-more appends them after the rows already there.
     */
    public static final int PULL_DOWN_TO_REFRESH = 0;
    public static final int PULL_UP_TO_LOAD_MORE = 1;
    private View rootView;
    private OrderClassAdapter adapter;
    private Context context;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    /**
     * The adapter is built on this same instance and the field is never reassigned, so every clear
     * or add here must be followed by adapter.notifyDataSetChanged to reach the screen.
     */
    private List<ClassBean> list = new ArrayList<>();
    /**
     * initData, cancleCurese and the empty-view retry each replace this with a new instance, and
     * querOrederclass shows and closes whichever instance is current at that moment.
     */
    private ProgressDialog progressDialog;
    private TitleBarView title;
    private int mRefreshMode = PULL_DOWN_TO_REFRESH;
    /**
     * pagCount and pagNo are copied from each successful list reply and only compared with each
     * other to decide whether load-more stays enabled.
     */
    private int pagCount = 0;
    private int pagNo = 0;
    /**
     * The 1-based page sent as pNo; load-more adds one, and every other reload sets it back to 1.
     */
    private int pageNo = 1;
    /**
     * Sent as pageSize, so each page asks for up to ten lessons.
     */
    private int pagSize = 10;
    private RelativeLayout buy_courser_layout;
    /**
     * Kept in a field so the dialog's own link and close-icon listeners, set up before and after
     * it is created, can dismiss it.
     */
    private Dialog mDownloadDialog;
    /**
     * The request code for the five permissions asked for by checkPermissioin;
     * onRequestPermissionsResult only inspects results carrying it.
     */
    private final int REQUEST_CODE_ADDRESS = 100;
    /**
     * Only passed to MPermission.printMPermissionResult in onBasicPermissionSuccess.
     */
    private final String[] BASIC_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
    };
    private TextView reserve_btn;
    private boolean isRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_class_layout, container, false);
        context = getActivity();
        title = (TitleBarView) rootView.findViewById(R.id.title1);
        title.setTitleBackgroundColor(getResources().getColor(R.color.common));
        title.setTitleBar("已约课程",0,8,0,8,false);
        title.getTitleTextView().setTextColor(Color.BLACK);
        title.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.title_left_btn_back_img));
        title.setTitleRightText("预约课程");
        title.getTitleRightTextView().setTextColor(Color.DKGRAY);
        // The title's right-hand text does the same as reserve_btn: it runs initData to open the
        // booking flow.
        rootView.findViewById(R.id.titlebar_textview_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initData();
            }
        });
        initView();
        progressDialog = new ProgressDialog(context);
        // The first load shows the progress dialog; onResume follows creation in the fragment
        // lifecycle and starts a second page-1 load without one.
        querOrederclass(true);
        registerListener();


        return rootView;

    }

    /**
     * Sends initAppointment with the cached login id, login name and role id, and the reply picks
     * one of two paths: isAppointment "N" opens a dialog whose link leads to customer service, and
     * any other value opens AppointmentCourseActivtiyNew with the reply's resultContent.
     */
    private void initData() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("funCode", "initAppointment");
        jsonObject.put("userId", CacheProcess.getCacheValueInSharedPreferences(getContext(), "loginId"));
        jsonObject.put("userName", CacheProcess.getCacheValueInSharedPreferences(getContext(), "loginName"));
        jsonObject.put("roleId", CacheProcess.getCacheValueInSharedPreferences(getContext(), "roleId"));
        progressDialog = new ProgressDialog(getContext());
        progressDialog.showProcessDialog();
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), jsonObject.toString(),
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        if (progressDialog != null) {
                            progressDialog.closeProcessDialog();
                        }
                        Log.d("responseObj====", responseObj.toString());
                        JSONObject jsonObject1 = JSONObject.parseObject(responseObj.toString());
                        String resultCode = jsonObject1.getString("resultCode");
                        // resultCode is compared as the string "0", so a missing or non-zero code
                        // falls to the toast of resultMessage.
                        if ("0".equals(resultCode)) {
                            if ("N".equals(jsonObject1.getString("isAppointment"))) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_select_popuwindow, null);
                                TextView link_service = (TextView) view.findViewById(R.id.link_service);
                                ImageView dialog = (ImageView) view.findViewById(R.id.close_dialog);
                                link_service.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Without write-storage permission the click only asks for
                                        // it through the activity with request code 1, and nothing
                                        // here opens the chat after the grant, so the user taps
                                        // the link again.
                                        if (ContextCompat.checkSelfPermission(getActivity(),
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(getActivity(),
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    1);
                                        } else {
                                            // The cached name and mobile number are handed to
                                            // MQIntentBuilder as the client's name and tel for the
                                            // customer-service chat screen.
                                            HashMap<String, String> clientInfo = new HashMap<>();
                                            clientInfo.put("name", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "name"));
                                            clientInfo.put("tel", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "mobile"));
                                            Intent intent = new MQIntentBuilder(getActivity()).setClientInfo(clientInfo).build();
                                            startActivity(intent);
                                            // The dialog is dismissed only when the chat actually
                                            // starts; after a permission request it stays open.
                                            mDownloadDialog.dismiss();
                                        }
                                    }
                                });
                                builder.setView(view);
                                // The dialog is built from the inflated view, so both listeners on
                                // that view keep working after create() and show().
                                mDownloadDialog = builder.create();
                                mDownloadDialog.show();

                                dialog.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mDownloadDialog.dismiss();
                                    }
                                });
                            } else {
                                Intent intent = new Intent(getActivity(), AppointmentCourseActivtiyNew.class);
                                Bundle bundle = new Bundle();
                                // The booking screen receives the whole resultContent object as
                                // JSON text under the key resultContent.
                                bundle.putString("resultContent", jsonObject1.getJSONObject("resultContent").toJSONString());
                                intent.putExtras(bundle);
                                // Request code 0 makes onActivityResult reload the list, but only
                                // when the booking screen returns a result Intent, because a null
                                // one returns early there.
                                startActivityForResult(intent, 0);

                            }
                        } else {
                            Toast.makeText(getActivity(), jsonObject1.getString("resultMessage"), Toast.LENGTH_SHORT).show();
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


    //检查权限
    private void checkPermissioin(int position) {
        int permissionResult_write = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionResult_read = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionResult_phone_state = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_PHONE_STATE);
        int permissionResult_camera = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA);
        int permissionResult_audio = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.RECORD_AUDIO);
        if (permissionResult_write == PackageManager.PERMISSION_GRANTED &&
                permissionResult_read == PackageManager.PERMISSION_GRANTED &&
                permissionResult_phone_state == PackageManager.PERMISSION_GRANTED &&
                permissionResult_camera == PackageManager.PERMISSION_GRANTED &&
                permissionResult_audio == PackageManager.PERMISSION_GRANTED) {
            initClassRoom(position);
        } else {
            Toast.makeText(getActivity(), "请到设置中打开权限！", Toast.LENGTH_SHORT).show();
            // The fragment's own requestPermissions is used here, unlike the activity-level
            // requests for code 1, so the answer reaches this fragment's
            // onRequestPermissionsResult with code 100.
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO},
                    REQUEST_CODE_ADDRESS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The indices 0 to 4 follow the order of the array requested in checkPermissioin, and a
        // shorter result array, such as the empty one from an interrupted request, skips the
        // check; any single denial shows one toast.
        if (requestCode == REQUEST_CODE_ADDRESS && grantResults.length >= 5) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[1] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[2] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[3] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[4] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "权限被禁用", Toast.LENGTH_SHORT).show();
            }
        }
        // The super call runs for every request code, including ones this fragment does not
        // handle.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @OnMPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionSuccess() {
        MPermission.printMPermissionResult(false, getActivity(), BASIC_PERMISSIONS);
    }

    protected void initView() {
        // Sets up the list views, the adapter with its two row actions, the row tap, and the
        // empty-state contact link.
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
        listView = (PullableListView) rootView.findViewById(R.id.list_view);
        // The anonymous adapter subclass supplies the two row-button actions, so the adapter calls
        // back into this fragment with the row's position.
        adapter = new OrderClassAdapter(context, list) {
            @Override
            protected void cancleClass(final int position) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage("确定要取消预约吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        cancleCurese(position);
                        dialogInterface.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // The dialog's buttons exist only after show(), so the text colours are set after
                // it.
                Button buttonPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button buttonNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                buttonPositive.setTextColor(Color.BLUE);
                buttonNegative.setTextColor(Color.BLUE);

            }

            @Override
            protected void intoClassRoom(final int position) {
                // The room is entered only through the permission gate in checkPermissioin.
                checkPermissioin(position);

            }
        };
        listView.setAdapter(adapter);
        // A tapped lesson opens its booked-lesson detail; its 进入教室 comes back on request code 1
        // with the row's position and enters the room as the row's own button does.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen gets only four fields of the row (status, music type name,
                // booking date and type) plus the position.
                OrderClassBean bean = new OrderClassBean();
                bean.setClassesSts(list.get(position).getSts());
                bean.setMusicTypeName(list.get(position).getMusicTypeName());
                bean.setLessonDate(list.get(position).getBookDate());
                bean.setType(list.get(position).getType());
                startActivityForResult(new Intent(getActivity(), OrderClassContentActivity.class).putExtra("classBean", bean).putExtra("position", position), 1);
            }
        });
        // Shown in place of the list when the user has no lessons at all; see the classNum check
        // in querOrederclass.
        buy_courser_layout = (RelativeLayout) rootView.findViewById(R.id.buy_courser_layout);
        TextView link_service = (TextView) rootView.findViewById(R.id.link_service);
        // This empty-state link opens the same customer-service chat as the link in initData's
        // dialog, with the same permission check and request code 1, but has no dialog to dismiss.
        link_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                } else {
                    HashMap<String, String> clientInfo = new HashMap<>();
                    clientInfo.put("name", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "name"));
                    clientInfo.put("tel", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "mobile"));
                    HashMap<String, String> clientInfo1 = new HashMap<>();
                    clientInfo1.put("name", "new name");
                    Intent intent = new MQIntentBuilder(getActivity())
                            .setClientInfo(clientInfo)
                            .build();
                    startActivity(intent);
                }
            }
        });

        // The click listener for this button is set in registerListener, which needs the view
        // found here.
        reserve_btn = (TextView) rootView.findViewById(R.id.reserve_btn);
    }

    /**
     * Sends enterClassesRoom for the row's classesId with the current time, user id, the fixed
     * role name 学生, a device string and the app version code. Success opens
     * ZegoSingleRoomActivity, and any other result code reloads the list from page 1.
     */
    private void initClassRoom(final int position) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("funCode", "enterClassesRoom");
        // The row is kept here, so the reply still finds it after onResume has reloaded the list
        // (as it does when the detail screen comes back).
        final ClassBean row = list.get(position);
        jsonObject.put("classesId", row.getClassesId());
        String studentEnterTime = DateUtil.getCurrentDataDetail();
        jsonObject.put("studentEnterTime", studentEnterTime);
        jsonObject.put("userId", CacheProcess.getCacheValueInSharedPreferences(getContext(), "loginId"));
        jsonObject.put("roleName", "学生");
        // The four DeviceUtil values are joined by hyphens and prefixed with "android-"; values a,
        // b, c and d give "android-a-b-c-d".
        String s = DeviceUtil.NAME + "-" + DeviceUtil.BRAND + "-" + DeviceUtil.VERSION + "-" + DeviceUtil.DEVICE;
        jsonObject.put("deviceInfo", "android" + "-" + s);
        // The version code is turned into a string by concatenation with "", so a code of 12 is
        // sent as "12".
        jsonObject.put("appVersion", "" + PackageUtils.getVersionCode(getActivity()));
        String string = jsonObject.toString();
        // This request uses the static ProgressDialog.show and colse pair instead of the
        // progressDialog field, and both callbacks close it.
        ProgressDialog.show(getActivity());
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), jsonObject.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                String resultCode = jsonObject.getString("resultCode");
                String resultMessage = jsonObject.getString("resultMessage");
                String roomToken = jsonObject.getString("roomToken");
                String roomUuid = jsonObject.getString("roomUuid");
                if ("0".equals(resultCode)) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("classesId", row.getClassesId());
                    // classesType carries the row's minute value as a string, so a value of 30 is
                    // sent as "30".
                    bundle.putString("classesType", String.valueOf(row.getMinute()));
                    bundle.putString("teacherId", row.getTeacherId());
                    bundle.putString("studentId", row.getStudentId());
                    bundle.putString("lessonDate", row.getBookDate());
                    bundle.putString("zoomId", row.getZoomId());
                    bundle.putString("musicTypeName", row.getMusicTypeName());
                    // A missing roomUuid or roomToken becomes an empty string, so the room screen
                    // always finds a non-null value under these keys.
                    bundle.putString("roomUuid", roomUuid == null ? "" : roomUuid);
                    bundle.putString("roomToken", roomToken == null ? "" : roomToken);
                    // sts comes from this reply, not from the row, so the room screen gets the
                    // status as the server reports it at entry time.
                    bundle.putString("sts", jsonObject.getString("sts"));
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), ZegoSingleRoomActivity.class);
                    // Request code 0 makes the list reload when the room screen returns with a
                    // result Intent.
                    startActivityForResult(intent, 0);

                } else {
                    // A refused entry shows the server's message and rebuilds the list from page 1
                    // with load-more re-enabled, leaving mRefreshMode as it is.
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
                // A network failure closes the spinner and toasts the failure object's text, and
                // leaves the list as it is.
                ProgressDialog.colse();
                UIUtils.showToast(reasonObj.toString());
            }
        });
    }

    /**
     * Requests page pageNo as appointmentSuccessList for the cached user; dailogState true shows
     * the progress dialog first. It does not reset pageNo or clear list itself, so callers do that
     * before a fresh load.
     */
    private void querOrederclass(boolean dailogState) {
        if (dailogState) {
            progressDialog.showProcessDialog();
        }
        JSONObject orderClassJson = new JSONObject();
        orderClassJson.put("funCode", "appointmentSuccessList");
        orderClassJson.put("userId", CacheProcess.getCacheValueInSharedPreferences(context, "loginId"));
        orderClassJson.put("roleId", CacheProcess.getCacheValueInSharedPreferences(context, "roleId"));
        orderClassJson.put("userName", CacheProcess.getCacheValueInSharedPreferences(context, "loginName"));
        orderClassJson.put("pageSize", pagSize);
        orderClassJson.put("pNo", pageNo);
        String queryOrederclassUrl = orderClassJson.toJSONString();
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), queryOrederclassUrl, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The dialog is closed on every reply, whether or not this call showed it.
                progressDialog.closeProcessDialog();
                // mRefreshMode is set by the pull listener and onActivityResult, and starts at pull-down. Reloads
                // started elsewhere reuse whichever gesture came last, and that decides which
                // finish call runs and whether the list is cleared below.
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    refreshLayout.refreshFinish(0);
                } else {
                    refreshLayout.loadmoreFinish(0);
                }
                JSONObject result = JSONObject.parseObject(responseObj.toString());
                String resultCode = result.getString("resultCode");
                if ("0".equals(resultCode)) {
                    //返回成功
                    if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                        list.clear();
                    }
                    // The paging counters are read from the top level of the reply, while the rows
                    // sit under resultContent.classesContent.classesList.
                    pagNo = result.getInteger("pagNo");
                    pagCount = result.getInteger("pagCount");
                    JSONObject resultContent = result.getJSONObject("resultContent");
                    JSONObject classesContent = resultContent.getJSONObject("classesContent");
                    JSONArray classesList = classesContent.getJSONArray("classesList");
                    // Each row is parsed by ClassBean.parse and appended in the order the server
                    // sends them.
                    for (int i = 0; i < classesList.size(); i++) {
                        ClassBean classBean = ClassBean.parse(classesList.getJSONObject(i));
                        list.add(classBean);
                    }
                    double classNum = result.getDouble("classNum");
                    // Both conditions must hold to switch to the buy-courses layout and hide the
                    // title's right text: classNum 0 with an empty page does, but classNum 3 with
                    // an empty page keeps the title text and goes on to the empty view below.
                    if (classNum == 0 && classesList.size() == 0) {
                        buy_courser_layout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                        title.getTitleRightTextView().setVisibility(View.GONE);
                    } else {
                        buy_courser_layout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        title.getTitleRightTextView().setVisibility(View.VISIBLE);
                    }
                    // Any empty page, including one reached by load-more, shows empty_view, hides
                    // the refresh layout and turns load-more off.
                    if (classesList.size() == 0) {
                        refreshLayout.setCanLoadMore(false);
                        rootView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        rootView.findViewById(R.id.empty_view).setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                    // The adapter is notified once, after the whole page has been appended.
                    adapter.notifyDataSetChanged();
                    // Load-more stays on only while pages remain: pagNo 2 of pagCount 3 keeps it
                    // on, and pagNo 3 of pagCount 3 turns it off.
                    if (pagCount <= pagNo) {
                        refreshLayout.setCanLoadMore(false);
                    } else {
                        refreshLayout.setCanLoadMore(true);
                    }
                    // Each successful load logs a MobclickAgent event with the current time, the
                    // cached user id and the app version name.
                    Map<String,Object> map =new HashMap<>();
                    map.put("time", DateUtil.getCurrentDataDetail());
                    map.put("userId", CacheProcess.getCacheValueInSharedPreferences(getActivity(),"loginId"));
                    map.put("version", DeviceUtil.getVersionName());
                    MobclickAgent.onEventObject(getActivity(), "UM_Class_List_Android", map);

                } else {
                    // A non-"0" code shows the server's message and the empty view with load-more
                    // off; the list is not cleared here, since callers clear it before a fresh
                    // load.
                    Toast.makeText(getActivity(), result.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                    refreshLayout.setCanLoadMore(false);
                    rootView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // A network failure ends the pull gesture and shows the empty view like an error
                // code, but without a toast.
                progressDialog.closeProcessDialog();
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    refreshLayout.refreshFinish(0);
                } else {
                    refreshLayout.loadmoreFinish(0);
                }
                refreshLayout.setCanLoadMore(false);
                rootView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Wires the two pull gestures, tap-to-retry on the empty view and the reserve button.
     */
    private void registerListener() {
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {


            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                mRefreshMode = PULL_DOWN_TO_REFRESH;
                // Pull-down clears the rows before the request, so the list is empty until the
                // reply arrives.
                pageNo = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setCanLoadMore(true);
                querOrederclass(false);


            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                mRefreshMode = PULL_UP_TO_LOAD_MORE;
                // pageNo advances before the reply arrives; a pull-down or any other reload sets
                // it back to 1.
                pageNo = pageNo + 1;
                querOrederclass(false);


            }

        });
        rootView.findViewById(R.id.empty_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry creates a new dialog and reloads with the current pageNo and mode,
                // without clearing list.
                progressDialog = new ProgressDialog(context);
                querOrederclass(true);
            }
        });
        reserve_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the same booking flow as the title's right-hand text.
                initData();
            }
        });
    }

    /**
     * Sends cancelLesson with the row's classesId as lessonId and reloads from page 1 whatever the
     * result code; a network failure only closes the spinner and does not reload.
     */
    private void cancleCurese(final int position) {
        progressDialog = new ProgressDialog(context);
        progressDialog.showProcessDialog();
        JSONObject orderClassJson = new JSONObject();
        orderClassJson.put("funCode", "cancelLesson");
        orderClassJson.put("lessonId", list.get(position).getClassesId());
        String queryOrederclassUrl = orderClassJson.toJSONString();
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), queryOrederclassUrl, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if (progressDialog != null) {
                    progressDialog.closeProcessDialog();
                }
                String result1 = responseObj.toString();
                Log.d("result====", result1);
                JSONObject result = JSONObject.parseObject(result1);
                String resultCode = result.getString("resultCode");
                if ("0".equals(resultCode)) {
                    // The server's resultMessage is shown on both success and refusal.
                    Toast.makeText(getActivity(), result.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                    Map<String,Object> map =new HashMap<>();
                    map.put("time", DateUtil.getCurrentDataDetail());
                    // The row is read again in the reply, before the clear below, so list must
                    // still hold a row at this index when the reply arrives.
                    map.put("lessonId",list.get(position).getClassesId());
                    map.put("version", DeviceUtil.getVersionName());
                    MobclickAgent.onEventObject(getActivity(), "UM_Cancel_Online_Course_Android", map);

                } else {
                    Toast.makeText(getActivity(), result.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                }
                // The reload runs after either result, so the list shows the server's state after
                // the attempt.
                pageNo = 1;
                // after a load-more the mode stays on load-more, so the first page would be appended
                list.clear();
                adapter.notifyDataSetChanged();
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // Code 1 is the detail screen's 进入教室: the row's room is entered as from the list.
        if (requestCode == 1) {
            // A result without a position falls back to row 0.
            checkPermissioin(data.getIntExtra("position", 0));
        }
        if (requestCode == 0) {
            mRefreshMode = PULL_DOWN_TO_REFRESH;
            pageNo = 1;
            list.clear();
            adapter.notifyDataSetChanged();
            querOrederclass(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        pageNo = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        querOrederclass(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment rebuilds the list from page 1.
        if (!hidden) {
            pageNo = 1;
            list.clear();
            adapter.notifyDataSetChanged();
            // Unlike onResume, this reload shows the progress dialog.
            querOrederclass(true);
        }
    }
}
