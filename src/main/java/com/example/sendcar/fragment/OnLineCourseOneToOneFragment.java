/*
 * Shows the signed-in student's one-to-one online lessons in a paged pull-to-refresh list, and
 * lets the student book, cancel or enter a lesson. Each server call builds a JSON body with a
 * funCode, sends it through RequestCenter.requestRecommandData to GoldMedalCocah.getRequestUrl(),
 * and treats resultCode "0" as success. querOrederclass fetches page pageNo into the list the
 * adapter was built with, and mRefreshMode decides whether a response replaces or extends it.
 * Startup, resume, re-show, pull-down, cancel, a failed room entry and a returning child activity
 * all reset to page 1 and reload. Entering a room first needs five runtime permissions and then a
 * successful enterClassesRoom reply.
 */
package com.example.sendcar.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.activity.AppointmentCourseActivtiyNew;
import com.example.sendcar.activity.ZegoSingleRoomActivity;
import com.example.sendcar.adapter.OnLineOneToOneClassAdapter;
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
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.PullToRefreshLayout;
import com.example.sendcar.view.PullableListView;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnLineCourseOneToOneFragment extends Fragment {
    /**
     * Host activity, set in onCreateView; querOrederclass and cancleCurese build their
     * cached-value lookups and dialogs from it, so neither may run before onCreateView.
     */
    private Context context;

    /**
     * The adapter receives this list in its constructor, and every change here is followed by
     * notifyDataSetChanged. Positions passed to the adapter callbacks are indexes into this list.
     */
    private List<ClassBean> list = new ArrayList<>();
    /**
     * The refresh listener, the cancel reload, onResume and onHiddenChanged set this mode. Other
     * callers reuse whatever mode was set last, which decides both the clearing of the list and which indicator is finished.
     */
    private int mRefreshMode = PULL_DOWN_TO_REFRESH;
    /**
     * Mode values for mRefreshMode: pull-down replaces the list and finishes the refresh
     * indicator, while load-more appends and finishes the load-more indicator.
     */
    public static final int PULL_DOWN_TO_REFRESH = 0;
    public static final int PULL_UP_TO_LOAD_MORE = 1;
    private PullableListView listView;
    private boolean isRefresh;
    private OnLineOneToOneClassAdapter adapter;
    /**
     * Total page count from the last successful list response; compared with pagNo to decide
     * whether load-more stays enabled.
     */
    private int pagCount = 0;
    /**
     * Current page number as reported by the server, unlike pageNo, which is the page the next
     * request asks for.
     */
    private int pagNo = 0;
    /**
     * Next page to request. It starts at 1, onLoadMore increments it before querying, and every
     * reload path sets it back to 1.
     */
    private int pageNo = 1;
    private PullToRefreshLayout refreshLayout;
    /**
     * Sent as pageSize, so each request asks for at most 10 lessons.
     */
    private int pagSize = 10;
    /**
     * Created in onCreateView. initData and cancleCurese put a fresh instance here before showing
     * it, and the list callbacks close whichever instance the field holds when they run.
     */
    private ProgressDialog progressDialog;

    private RelativeLayout buy_courser_layout;

    private TextView reserve_btn;

    private View rootView;
    private Dialog mDownloadDialog;


    /**
     * Used only by the MPermission annotation on onBasicPermissionSuccess; checkPermissioin asks
     * with REQUEST_CODE_ADDRESS instead.
     */
    private static final int BASIC_PERMISSION_REQUEST_CODE = 1000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_online_course_one_to_one_layout, container, false);
        context = getActivity();

        // initView must run before querOrederclass and registerListener, because both use
        // refreshLayout, adapter and reserve_btn. The dialog must also exist before
        // querOrederclass(true) shows it.
        initView();
        progressDialog = new ProgressDialog(context);
        querOrederclass(true);
        registerListener();

        return rootView;
    }

    /**
     * 初始化预约并打开预约页面
     */
    private void initData() {
        // The initAppointment request carries the cached login id, login name and role id.
        JSONObject object = new JSONObject();
        object.put("funCode", "initAppointment");
        object.put("userId", CacheProcess.getCacheValueInSharedPreferences(getContext(), "loginId"));
        object.put("userName", CacheProcess.getCacheValueInSharedPreferences(getContext(), "loginName"));
        object.put("roleId", CacheProcess.getCacheValueInSharedPreferences(getContext(), "roleId"));

        progressDialog = new ProgressDialog(getContext());
        progressDialog.showProcessDialog();
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), object.toString(),
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        if (progressDialog != null) {
                            progressDialog.closeProcessDialog();
                        }
                        Log.d("responseObj====", responseObj.toString());
                        JSONObject object = JSONObject.parseObject(responseObj.toString());
                        // On success, the resultContent object travels as a JSON string in the
                        // extras. Request code 0 makes onActivityResult reload the list if the
                        // booking page returns data.
                        if ("0".equals(object.getString("resultCode"))) {
                            Intent intent = new Intent(getActivity(), AppointmentCourseActivtiyNew.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("resultContent", object.getJSONObject("resultContent").toJSONString());
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 0);
                        } else {
                            // A non-zero code only shows the server's message, and the list stays
                            // as it is.
                            Toast.makeText(getActivity(), object.getString("resultMessage"), Toast.LENGTH_SHORT).show();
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
     * Request code for the five-permission request in checkPermissioin; onRequestPermissionsResult
     * checks this value.
     */
    private final int REQUEST_CODE_ADDRESS = 100;

    /**
     * 检查权限是否打开
     */
    private void checkPermissioin(int position) {
        // Entry needs all five permissions: storage write, storage read, phone state, camera and
        // microphone. If any single one is missing, the user sees a toast and all five are
        // requested again.
        int permission1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission2 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int permission3 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
        int permission4 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        int permission5 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        if (permission1 == PackageManager.PERMISSION_GRANTED && permission2 == PackageManager.PERMISSION_GRANTED
                && permission3 == PackageManager.PERMISSION_GRANTED && permission4 == PackageManager.PERMISSION_GRANTED &&
                permission5 == PackageManager.PERMISSION_GRANTED) {
            initClassRoom(position);
        } else {
            Toast.makeText(getActivity(), "请到设置中打开权限！", Toast.LENGTH_SHORT).show();
            // The request goes through this fragment with code REQUEST_CODE_ADDRESS.
            // Granting does not resume the classroom entry; the user has to tap again once all
            // five are granted.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_ADDRESS);
        }
    }

    /**
     * grantResults follows the order of the array passed to requestPermissions, so indexes 0 to 4
     * match the five permissions in checkPermissioin. A denial of any one shows a toast, and an
     * all-granted result does nothing further here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 请求被中断时结果数组为空
        if (requestCode == REQUEST_CODE_ADDRESS && grantResults.length >= 5) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED
                    || grantResults[2] != PackageManager.PERMISSION_GRANTED || grantResults[3] != PackageManager.PERMISSION_GRANTED
                    || grantResults[4] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "权限被禁用", Toast.LENGTH_SHORT).show();
            }
        }
        // Passed to the superclass for every request code, including codes this fragment does not
        // handle.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * MPermission calls this through its annotation for request code 1000; it only reports the
     * result for BASIC_PERMISSIONS.
     */
    @OnMPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionSuccess() {
        MPermission.printMPermissionResult(false, getActivity(), BASIC_PERMISSIONS);
    }

    /**
     * Same five permissions as checkPermissioin, in a different order.
     */
    private final String[] BASIC_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * 初始化View
     */
    protected void initView() {
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
        listView = (PullableListView) rootView.findViewById(R.id.list_view);
        // An anonymous adapter subclass supplies the two row actions: cancelling asks for
        // confirmation first, and entering a room goes through the permission check.
        adapter = new OnLineOneToOneClassAdapter(context, list) {
            @Override
            protected void cancleClass(final int position) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage("确定要取消预约吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The cancel request starts before the dialog is dismissed; pressing the
                        // negative button only dismisses.
                        cancleCurese(position);
                        dialogInterface.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                // AlertDialog.getButton returns the buttons only once the dialog has been shown,
                // so the colours are set after show(). Setting them earlier would call
                // setTextColor on null.
                AlertDialog mAlertDialog = builder.create();
                mAlertDialog.show();
                Button btnPositive = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button btnNegative = mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                // 0xff0000ff is opaque blue in ARGB.
                btnPositive.setTextColor(0xff0000ff);
                btnNegative.setTextColor(0xff0000ff);
            }

            @Override
            protected void intoClassRoom(int position) {
                //判断权限
                checkPermissioin(position);
            }
        };

        listView.setAdapter(adapter);

        buy_courser_layout = (RelativeLayout) rootView.findViewById(R.id.buy_courser_layout);
        // The service link needs storage write permission. It asks the activity for it with
        // request code 1, so the result reaches the activity and not this fragment's
        // onRequestPermissionsResult, and the user has to tap again once it is granted.
        TextView link_service = (TextView) rootView.findViewById(R.id.link_service);
        link_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int permission1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission1 != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    // The cached name and mobile number are passed as client info to the chat
                    // intent builder.
                    HashMap<String, String> staffInfo = new HashMap<String, String>();
                    staffInfo.put("name", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "name"));
                    staffInfo.put("tel", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "mobile"));

                    HashMap<String, String> params = new HashMap<>();
                    params.put("name", "new name");

                    Intent intent = new MQIntentBuilder(getActivity())
                            .setClientInfo(staffInfo)    // 设置用户资料信息
                            .build();
                    startActivity(intent);
                }

            }
        });

        //预约按钮
        reserve_btn = (TextView) rootView.findViewById(R.id.reserve_btn);

    }

    /**
     * The enterClassesRoom request identifies the lesson by ClassBean.getId(), stamps the current
     * time, and sends the fixed role label "学生". It also sends the device name, brand, version and
     * device joined by hyphens behind an "android" prefix, and the version code as a string.
     */
    private void initClassRoom(final int position) {
        JSONObject object = new JSONObject();
        object.put("funCode", "enterClassesRoom");
        object.put("classesId", list.get(position).getId());
        object.put("studentEnterTime", DateUtil.getCurrentDataDetail());
        object.put("userId", CacheProcess.getCacheValueInSharedPreferences(getContext(), "loginId"));
        object.put("roleName", "学生");
        String deviceInfo = DeviceUtil.NAME + "-" + DeviceUtil.BRAND + "-" + DeviceUtil.VERSION
                + "-" + DeviceUtil.DEVICE;
        object.put("deviceInfo", "android" + "-" + deviceInfo);
        object.put("appVersion", PackageUtils.getVersionCode(getActivity()) + "");

        String reqData = object.toString();
        // Uses the static ProgressDialog.show/colse pair and not the progressDialog field, so this
        // dialog is separate from the list loading dialog.
        ProgressDialog.show(getActivity());

        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqData,
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object o) {
                        ProgressDialog.colse();
                        JSONObject jsonObject = JSONObject.parseObject(o.toString());
                        String resultCode = jsonObject.getString("resultCode");
                        String resultMessage = jsonObject.getString("resultMessage");

                        // The token and uuid are read before the result code is checked. Null
                        // values become empty strings in the extras, while sts is passed as
                        // returned.
                        String roomToken = jsonObject.getString("roomToken");
                        String roomUuid = jsonObject.getString("roomUuid");

                        // On success the room activity gets the chosen row's ids, date, zoom id
                        // and music type, plus classesType as the row's minute count turned into a
                        // string. Request code 0 makes a return with data reload the list.
                        if ("0".equals(resultCode)) {
                            Intent roomIntent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("classesId", list.get(position).getId());
                            bundle.putString("classesType", String.valueOf(list.get(position).getMinute()));
                            bundle.putString("teacherId", list.get(position).getTeacherId());
                            bundle.putString("studentId", list.get(position).getStudentId());
                            bundle.putString("lessonDate", list.get(position).getBookDate());
                            bundle.putString("zoomId", list.get(position).getZoomId());
                            bundle.putString("musicTypeName", list.get(position).getMusicTypeName());
                            bundle.putString("roomUuid", roomUuid == null ? "" : roomUuid);
                            bundle.putString("roomToken", roomToken == null ? "" : roomToken);
                            bundle.putString("sts", jsonObject.getString("sts"));

                            roomIntent.putExtras(bundle);
                            roomIntent.setClass(getActivity(), ZegoSingleRoomActivity.class);
                            startActivityForResult(roomIntent, 0);

                        } else {
                            // When the server refuses entry, the list is emptied before reloading
                            // page 1. The reload keeps the last mRefreshMode, so it starts from an
                            // empty list whether the response replaces or appends.
                            Toast.makeText(getActivity(), resultMessage, Toast.LENGTH_SHORT).show();
                            pageNo = 1;
                            list.clear();
                            adapter.notifyDataSetChanged();
                            refreshLayout.setCanLoadMore(true);
                            querOrederclass(false);
                        }
                    }

                    @Override
                    public void onFailure(Object o) {
                        ProgressDialog.colse();
                        // The failure object's text is shown as a toast.
                        UIUtils.showToast(o.toString());
                    }
                });
    }

    /**
     * 查询列表
     */
    private void querOrederclass(final boolean isShowDialog) {
        // Only onCreateView and onHiddenChanged ask for the dialog; the other reloads run silently
        // behind the pull indicators.
        if (isShowDialog) {
            progressDialog.showProcessDialog();
        }

        // The searchSchedule body sends the login id as studentId, plus the cached company, role
        // and name. It also sends the fixed status filter "A,B,C", type "1" and list display,
        // together with the current paging values.
        JSONObject object = new JSONObject();
        object.put("funCode", "searchSchedule");
        object.put("studentId", CacheProcess.getCacheValueInSharedPreferences(context, "loginId"));
        object.put("companyId", CacheProcess.getCacheValueInSharedPreferences(context, "companyId"));
        object.put("roleId", CacheProcess.getCacheValueInSharedPreferences(context, "roleId"));
        object.put("userName", CacheProcess.getCacheValueInSharedPreferences(context, "loginName"));
        object.put("sts", "A,B,C"); //课程状态
        object.put("type", "1");
        object.put("showType", "list");
        object.put("pageSize", pagSize);
        object.put("pageNo", pageNo);

        String body = object.toJSONString();
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), body,
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        // Closed on every response, even when this call did not show the dialog.
                        progressDialog.closeProcessDialog();
                        // The indicator that is finished depends on the mode that was set before
                        // this request, not on which gesture is active now.
                        if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                            refreshLayout.refreshFinish(0);
                        } else {
                            refreshLayout.loadmoreFinish(0);
                        }
                        JSONObject object = JSONObject.parseObject(responseObj.toString());
                        String resultCode = object.getString("resultCode");
                        if ("0".equals(resultCode)) {
                            // Only pull-down mode clears here. Load-more appends the new page
                            // after the rows already shown.
                            if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                                list.clear();
                            }
                            //当前页
                            pagNo = object.getInteger("pageNo");
                            //总页数
                            pagCount = object.getInteger("pageCount");

                            JSONArray array = object.getJSONArray("dataList");
                            for (int i = 0; i < array.size(); i++) {
                                // Each dataList element becomes one ClassBean row, in server
                                // order.
                                ClassBean classBean = ClassBean.parse(array.getJSONObject(i));
                                list.add(classBean);
                            }

                            object.getDouble("count");
                            // An empty dataList shows the empty view and turns load-more off. The
                            // page check below can turn it back on when pagCount is still above
                            // pagNo.
                            if (array.size() == 0) {
                                refreshLayout.setCanLoadMore(false);
                                rootView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            } else {
                                rootView.findViewById(R.id.empty_view).setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();

                            // Load-more stays on only while pages remain. For example, pageCount 3
                            // with pageNo 3 disables it, and pageNo 2 enables it.
                            if (pagCount <= pagNo) {
                                refreshLayout.setCanLoadMore(false);
                            } else {
                                refreshLayout.setCanLoadMore(true);
                            }

                            //课程列表统计事件
                            Map<String, Object> map = new HashMap<>();
                            map.put("time", DateUtil.getCurrentDataDetail());
                            map.put("userId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginId"));
                            map.put("version", DeviceUtil.getVersionName());
                            MobclickAgent.onEventObject(getActivity(), "UM_Class_List_Android", map);
                        } else {
                            // A non-zero result code shows the server message, disables load-more
                            // and shows the empty view, but leaves the rows already in the list.
                            Toast.makeText(getActivity(), object.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                            refreshLayout.setCanLoadMore(false);
                            rootView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        // On failure both indicators are handled as on success, then load-more is
                        // disabled and the empty view shown; pageNo is not rolled back.
                        progressDialog.closeProcessDialog();
                        if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                            refreshLayout.refreshFinish(0);
                        } else {
                            refreshLayout.loadmoreFinish(0);
                        }
                        refreshLayout.setCanLoadMore(false);
                        rootView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void registerListener() {

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // The list is cleared and load-more re-enabled before the request, so an earlier
                // last-page state cannot block paging after the refresh.
                mRefreshMode = PULL_DOWN_TO_REFRESH;
                pageNo = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setCanLoadMore(true);
                querOrederclass(false);

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // pageNo is incremented before the request. For example, after page 1 has loaded,
                // pulling up asks for page 2, and the response is appended.
                mRefreshMode = PULL_UP_TO_LOAD_MORE;
                pageNo++;
                querOrederclass(false);
            }
        });

        reserve_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The booking button only starts the initAppointment request; the booking page
                // opens only if that request succeeds.
                initData();


            }
        });


    }

    /**
     * 取消课程
     */
    private void cancleCurese(final int position) {
        // Both makeInfoId and lessonId come from getClassesId(), whereas entering a room sends
        // getId().
        progressDialog = new ProgressDialog(context);
        progressDialog.showProcessDialog();
        JSONObject object = new JSONObject();
        object.put("funCode", "cancelLesson");
        object.put("makeInfoId", list.get(position).getClassesId());
        object.put("lessonId", list.get(position).getClassesId());

        String requestStr = object.toJSONString();

        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), requestStr,
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        if (progressDialog != null) {
                            progressDialog.closeProcessDialog();
                        }
                        String result = responseObj.toString();
                        Log.d("result====", result);
                        JSONObject object = JSONObject.parseObject(result);
                        // Success shows the server message and records a cancel analytics event
                        // with the time, lesson id and version name.
                        if ("0".equals(object.getString("resultCode"))) {
                            Toast.makeText(getActivity(), object.getString("resultMessage"), Toast.LENGTH_SHORT).show();

                            Map<String, Object> map = new HashMap<>();
                            map.put("time", DateUtil.getCurrentDataDetail());
                            map.put("lessonId", list.get(position).getClassesId());
                            map.put("version", DeviceUtil.getVersionName());
                            MobclickAgent.onEventObject(getActivity(), "UM_Cancel_Online_Course_Android", map);

                        } else {
                            Toast.makeText(getActivity(), object.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                        }
                        // The list reloads from page 1 in pull-down mode whatever the result code.
                        // The old rows stay visible until a successful response clears and
                        // replaces them.
                        mRefreshMode = PULL_DOWN_TO_REFRESH;
                        pageNo = 1;
                        querOrederclass(false);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        // A failed cancel request only closes the dialog; the list is not
                        // reloaded.
                        if (progressDialog != null) {
                            progressDialog.closeProcessDialog();
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the booking page and the room activity use request code 0. A reload happens only
        // when the child returns an Intent, and it keeps the last mRefreshMode.
        if (data != null && requestCode == 0) {
            pageNo = 1;
            list.clear();
            adapter.notifyDataSetChanged();
            querOrederclass(false);
        }
    }

    @Override
    public void onResume() {
        // onResume runs after onCreateView on first display and again on each return to the
        // foreground. Each time it clears the rows and silently reloads page 1 in pull-down mode.
        super.onResume();
        mRefreshMode = PULL_DOWN_TO_REFRESH;
        pageNo = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        querOrederclass(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change from hidden to shown reloads, and hiding does nothing. Unlike onResume,
        // the rows are not cleared first and the loading dialog is shown.
        if (!hidden) {
            // When shown again, this reloads from page 1 in pull-down mode, so the response
            // replaces the list.
            mRefreshMode = PULL_DOWN_TO_REFRESH;
            pageNo = 1;
            querOrederclass(true);
        }
    }
}
