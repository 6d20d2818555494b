/*
 * Shows the logged-in student's schedule list, fetched from the server in pages of pagSize, with
 * pull-down to reload page 1 and pull-up to load the next page. querOrederclass builds the request
 * from values cached in SharedPreferences. Its callback fills the list the adapter shows, records
 * the server's page count and turns pull-up on or off. mRefreshMode and pageNo, set by the pull
 * listeners and the lifecycle methods, decide whether the list is cleared and which spinner is
 * stopped. The list loads page 1 again on onResume, when the fragment is shown after being hidden,
 * and after an activity result with request code 0.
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.adapter.OffLineCourseListAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.model.ClassBean;
import com.example.sendcar.music.common.permission.MPermission;
import com.example.sendcar.music.common.permission.annotation.OnMPermissionGranted;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.DateUtil;
import com.example.sendcar.utils.DeviceUtil;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.PullToRefreshLayout;
import com.example.sendcar.view.PullableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OffLineCourseFragment extends Fragment {
    private Context context;
    private View rootView;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private OffLineCourseListAdapter adapter;
    /**
     * Given to the adapter in initView; every change is followed by notifyDataSetChanged so the
     * rows match.
     */
    private List<ClassBean> list = new ArrayList<>();

    public static final int PULL_DOWN_TO_REFRESH = 0;
    public static final int PULL_UP_TO_LOAD_MORE = 1;
    /**
     * Decides whether a successful response clears the list first and which spinner the callbacks
     * stop.
     */
    private int mRefreshMode = PULL_DOWN_TO_REFRESH;

    /**
     * pagCount and pagNo come from the last successful response; pageNo is the page asked for
     * next, and pagSize is sent as the page size.
     */
    private int pagCount = 0, pagNo = 0, pageNo = 1, pagSize = 10;
    /**
     * Created in onCreateView before the first request, because querOrederclass(true) shows it;
     * cancleCurese replaces it with a new instance.
     */
    private ProgressDialog progressDialog;
    private boolean isRefresh;
    /**
     * Permission request code that onRequestPermissionsResult checks; denied results under it show
     * a toast.
     */
    private final int REQUEST_CODE_ADDRESS = 100;

    public OffLineCourseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike a cached view, the layout is inflated afresh on every call. initView must run
        // before the request, because the callback uses refreshLayout and adapter.
        rootView = inflater.inflate(R.layout.fragment_offline_course_layout, container, false);
        context = getActivity();
        initView();
        progressDialog = new ProgressDialog(context);
        querOrederclass(true);
        registerListener();
        return rootView;

    }

    // 基本权限管理
    private final String[] BASIC_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
    };
    /**
     * Request code tied to onBasicPermissionSuccess through its annotation.
     */
    private static final int BASIC_PERMISSION_REQUEST_CODE = 1000;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ADDRESS:
                // Reads results 0 to 4, so it relies on the request under this code having asked
                // for five permissions. The toast appears if any one of them is denied.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED || grantResults[2] != PackageManager.PERMISSION_GRANTED || grantResults[3] != PackageManager.PERMISSION_GRANTED || grantResults[4] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "权限被禁用", Toast.LENGTH_SHORT).show();

                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Marked for request code 1000; it passes BASIC_PERMISSIONS to
     * MPermission.printMPermissionResult.
     */
    @OnMPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionSuccess() {
        MPermission.printMPermissionResult(false, getActivity(), BASIC_PERMISSIONS);

    }

    /**
     * 数据初始化
     */
    protected void initView() {
        refreshLayout = rootView.findViewById(R.id.refresh_view);
        listView = rootView.findViewById(R.id.list_view);
        // The adapter is subclassed here so that row actions call back into the fragment;
        // cancleClass opens a confirmation dialog with the text buttons coloured blue.
        adapter = new OffLineCourseListAdapter(context, list) {

            @Override
            protected void intoClassRoom(int position) {
            }

            @Override
            protected void cancleClass(int position) {
                AlertDialog.Builder builder = new AlertDialog.Builder(OffLineCourseFragment.this.getActivity());
                builder.setTitle("提示");
                builder.setMessage("确定要取消预约吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();

                // 设置按钮文字颜色
                Button btn_ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // The dialog creates its buttons only when shown, so getButton has to come after
                // dialog.show(); called earlier it returns null.
                Button btn_cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                btn_ok.setTextColor(Color.BLUE);
                btn_cancel.setTextColor(Color.BLUE);

            }

        };

        listView.setAdapter(adapter);

    }

    /**
     * 请求课程列表数据
     *
     * @param isShowLoading 是否显示加载框
     */
    private void querOrederclass(boolean isShowLoading) {
        // Only the first load and re-showing pass true; pull, resume and reload paths pass false,
        // since the pull layout has its own indicator.
        if (isShowLoading)
            progressDialog.showProcessDialog();
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("funCode", "searchSchedule");
        // Student, role, user name and company come from cached login values; sts, type and
        // showType are fixed request fields.
        jsonObj.put("studentId", CacheProcess.getCacheValueInSharedPreferences(context, "loginId"));
        jsonObj.put("roleId", CacheProcess.getCacheValueInSharedPreferences(context, "roleId"));
        jsonObj.put("userName", CacheProcess.getCacheValueInSharedPreferences(context, "loginName"));
        jsonObj.put("companyId", CacheProcess.getCacheValueInSharedPreferences(context, "companyId"));
        jsonObj.put("sts", "A,B,C");
        jsonObj.put("type", "3");
        jsonObj.put("showType", "list");
        jsonObj.put("pageSize", pagSize);
        jsonObj.put("pageNo", pageNo);

        String requestJson = jsonObj.toJSONString();

        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), requestJson,
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        // Closed on every response, even when the loading box was not shown.
                        progressDialog.closeProcessDialog();
                        if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                            // 下拉刷新操作
                            refreshLayout.refreshFinish(0);
                        } else {
                            // 加载更多操作
                            refreshLayout.loadmoreFinish(0);
                        }
                        JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                        if ("0".equals(jsonObject.getString("resultCode"))) {
                            // Only pull-down clears here, so a pull-up response appends after the
                            // existing rows.
                            if (mRefreshMode == PULL_DOWN_TO_REFRESH) {

                                list.clear();
                            }
                            // These are unboxed into int fields, so a response with resultCode "0"
                            // must carry pageNo and pageCount.
                            pagNo = jsonObject.getInteger("pageNo");
                            pagCount = jsonObject.getInteger("pageCount");
                            JSONArray jsonArray = jsonObject.getJSONArray("dataList");
                            for (int i = 0; i < jsonArray.size(); i++) {
                                ClassBean classBean = ClassBean.parse(jsonArray.getJSONObject(i));
                                list.add(classBean);
                            }
                            jsonObject.getDouble("count");
                            if (jsonArray.size() == 0) {
                                refreshLayout.setCanLoadMore(false);
                                // Shown in both arms; this undoes the GONE that onFailure sets, so
                                // the list comes back after a later success.
                                refreshLayout.setVisibility(View.VISIBLE);
                            } else {
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                            // For example, pageCount 4 with pageNo 4 turns pull-up off, while
                            // pageNo 3 keeps it on.
                            if (pagCount <= pagNo) {
                                refreshLayout.setCanLoadMore(false);
                            } else {
                                refreshLayout.setCanLoadMore(true);
                            }

                            //友盟事件统计
                            Map<String, Object> map = new HashMap<>();
                            // Sends an analytics event with the time, user id and app version
                            // after each successful page load.
                            map.put("time", DateUtil.getCurrentDataDetail());
                            map.put("userId", CacheProcess.getCacheValueInSharedPreferences(OffLineCourseFragment.this.getActivity(), "loginId"));
                            map.put("version", DeviceUtil.getVersionName());
                            MobclickAgent.onEventObject(OffLineCourseFragment.this.getActivity(), "UM_Class_List_Android", map);

                        } else {
                            // The callback may run after the fragment has left its activity, in
                            // which case getActivity returns null and no toast is shown.
                            if (OffLineCourseFragment.this.getActivity() != null)
                                Toast.makeText(OffLineCourseFragment.this.getActivity(), jsonObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                            refreshLayout.setCanLoadMore(false);
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        progressDialog.closeProcessDialog();
                        if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                            // 下拉刷新操作
                            refreshLayout.refreshFinish(0);
                        } else {
                            // 加载更多操作
                            refreshLayout.loadmoreFinish(0);
                        }
                        // On failure pull-up is turned off and the whole list area is hidden until
                        // a later successful response.
                        refreshLayout.setCanLoadMore(false);
                        refreshLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 注册滑动监听监听
     */
    private void registerListener() {
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_DOWN_TO_REFRESH;
                pageNo = 1;
                // The list is emptied at once, so the old rows vanish while page 1 loads.
                list.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setCanLoadMore(true);
                querOrederclass(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The page is raised before the request and is not lowered if the request fails.
                mRefreshMode = PULL_UP_TO_LOAD_MORE;
                pageNo += 1;
                querOrederclass(false);
            }
        });

    }

    /**
     * 课程取消预约
     *
     */
    private void cancleCurese(final int positon) {
        // A fresh loading box is made for the cancel request. The position indexes list both when
        // the request is built and again in the success callback, so that index must still exist
        // when the response arrives.
        progressDialog = new ProgressDialog(context);
        progressDialog.showProcessDialog();
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("funCode", "cancelLesson");
        jsonObj.put("lessonId", list.get(positon).getClassesId());
        String requestJson = jsonObj.toJSONString();
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), requestJson,
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        if (progressDialog != null)
                            progressDialog.closeProcessDialog();
                        String result = responseObj.toString();
                        Log.d("result====", result);
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        if ("0".equals(jsonObject.getString("resultCode"))) {
                            Toast.makeText(OffLineCourseFragment.this.getActivity(), jsonObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                            //友盟事件统计
                            Map<String, Object> map = new HashMap<>();
                            map.put("time", DateUtil.getCurrentDataDetail());
                            // Logs the cancellation as an analytics event with the time, lesson id
                            // and app version.
                            map.put("lessonId", list.get(positon).getClassesId());
                            map.put("version", DeviceUtil.getVersionName());
                            MobclickAgent.onEventObject(OffLineCourseFragment.this.getActivity(), "UM_Cancel_Online_Course_Android", map);
                        } else {
                            Toast.makeText(OffLineCourseFragment.this.getActivity(), jsonObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                        }
                        // With either result code the list is reloaded from page 1 so it shows the
                        // server's current schedule.
                        pageNo = 1;
                        querOrederclass(false);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        if (progressDialog != null)
                            progressDialog.closeProcessDialog();
                    }
                });
    }

    private Dialog mDownloadDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with non-null result data reloads the list.
        if (data != null && requestCode == 0) {
            pageNo = 1;
            list.clear();
            adapter.notifyDataSetChanged();
            querOrederclass(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume empties the list and loads page 1 again without the loading box;
        // mRefreshMode is left as it was.
        pageNo = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        querOrederclass(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again reloads page 1 in pull-down mode,
        // with the progress dialog shown.
        if(!hidden){
            mRefreshMode = PULL_DOWN_TO_REFRESH;
            pageNo = 1;
            querOrederclass(true);

        }
    }




}
