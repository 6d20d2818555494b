/*
 * Shows a paged, pull-to-refresh list of the logged-in student's scheduled lessons, loaded with a
 * "searchSchedule" request (type "3", statuses A, B and C). Several callers share the fields
 * pageNo, mRefreshMode and list: the refresh listener, onResume, onHiddenChanged and
 * onActivityResult set them and then call querOrederclass. The response callback of
 * querOrederclass either replaces or extends list and then notifies the adapter. The server's
 * pageNo and pageCount decide whether pull-up loading stays enabled. cancleCurese sends
 * "cancelLesson" for one row and then reloads the first page.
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

public class OffLineCourseHisFragment extends Fragment {
    private View rootView;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private OffLineCourseListAdapter adapter;
    /**
     * Rows handed to the adapter when it is built. Every reload clears this list or appends to it,
     * then calls notifyDataSetChanged so the list view redraws.
     */
    private List<ClassBean> list = new ArrayList<ClassBean>();
    private ProgressDialog progressDialog;
    private Context context;

    /**
     * These two constants are the values of mRefreshMode. The mode picks which refreshLayout
     * finish call ends the gesture, and whether a successful response clears list before adding
     * rows.
     */
    public static final int PULL_DOWN_TO_REFRESH = 0;
    public static final int PULL_UP_TO_LOAD_MORE = 1;
    private int mRefreshMode = PULL_DOWN_TO_REFRESH;
    /**
     * pagCount and pagNo are copied from the last successful response. pageNo is the page asked
     * for in the next request, and pagSize is the number of rows per page.
     */
    private int pagCount = 0;
    private int pagNo = 0;
    private int pageNo = 1;
    private int pagSize = 10;
    private Dialog mDownloadDialog;
    private static final int BASIC_PERMISSION_REQUEST_CODE = 1000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_offline_course_his_layout, container, false);
        context = getActivity();
        initView();
        progressDialog = new ProgressDialog(context);
        querOrederclass(true);
        registerListener();
        return rootView;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Code 100 equals REQUEST_CODE_ADDRESS. Five result slots are read, one for each entry of
        // BASIC_PERMISSIONS, and a single toast is shown if any of them was denied.
        if (requestCode == 100) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED
                    || grantResults[2] != PackageManager.PERMISSION_GRANTED
                    || grantResults[3] != PackageManager.PERMISSION_GRANTED
                    || grantResults[4] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "权限被禁用", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


    }


    @OnMPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionSuccess() {
        // Prints the permission result for BASIC_PERMISSIONS, passing false as the first flag.
        MPermission.printMPermissionResult(false, getActivity(), BASIC_PERMISSIONS);
    }


    private final int REQUEST_CODE_ADDRESS = 100;

    /**
     * The order matters: onRequestPermissionsResult reads grant results by position, 0 to 4, in
     * this order.
     */
    private final String[] BASIC_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO};

    protected void initView() {
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
        listView = (PullableListView) rootView.findViewById(R.id.list_view);
        // The adapter is an anonymous subclass that fills in two row hooks. cancleClass is passed
        // the tapped row's position.
        adapter = new OffLineCourseListAdapter(context, list) {
            @Override
            protected void cancleClass(final int position) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage("确定要取消预约吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加取消
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                // getButton is called only after alert.show(), because AlertDialog creates its
                // buttons when it is shown; before that the buttons could not be recoloured.
                Button btnPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);//获取第一个按钮!
                Button btnNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE); //获取第二个按钮
                btnPositive.setTextColor(Color.BLUE);
                btnNegative.setTextColor(Color.BLUE);

            }
            @Override
            protected void intoClassRoom(int position) {
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * isProcess chooses whether the blocking progress dialog appears. The first load and
     * re-showing the fragment pass true; pull gestures and resumes pass false, since the layout
     * draws its own indicator. Identity fields come from values cached in SharedPreferences at
     * login.
     */
    private void querOrederclass(boolean isProcess) {
        if (isProcess) {
            progressDialog.showProcessDialog();
        }
        JSONObject requestJson = new JSONObject();
        requestJson.put("funCode", "searchSchedule");
        requestJson.put("studentId", CacheProcess.getCacheValueInSharedPreferences(context, "loginId"));
        requestJson.put("roleId", CacheProcess.getCacheValueInSharedPreferences(context, "roleId"));
        requestJson.put("userName", CacheProcess.getCacheValueInSharedPreferences(context, "loginName"));
        requestJson.put("companyId", CacheProcess.getCacheValueInSharedPreferences(context, "companyId"));
        requestJson.put("sts", "A,B,C");
        requestJson.put("type","3");
        requestJson.put("showType", "list");
        requestJson.put("pageSize", pagSize);
        requestJson.put("pageNo", pageNo);

        String request = requestJson.toJSONString();
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), request, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                progressDialog.closeProcessDialog();
                // The gesture is finished before the body is parsed, so the pull indicator stops
                // even when resultCode is not "0".
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    refreshLayout.refreshFinish(0);
                } else {
                    refreshLayout.loadmoreFinish(0);
                }
                JSONObject responseJson = JSONObject.parseObject(responseObj.toString());
                String resultCode = responseJson.getString("resultCode");
                if ("0".equals(resultCode)) {
                    // Only a pull-down refresh clears the list; a load-more response is appended
                    // after the rows already shown.
                    if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                        list.clear();
                    }
                    pagNo = responseJson.getInteger("pageNo");
                    pagCount = responseJson.getInteger("pageCount");
                    JSONArray jsonArray = responseJson.getJSONArray("dataList");
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ClassBean channelResult = ClassBean.parse(jsonObject);
                        list.add(channelResult);
                    }
                    responseJson.getDouble("count");

                    if (jsonArray.size() == 0) {
                        refreshLayout.setCanLoadMore(false);
                        refreshLayout.setVisibility(View.VISIBLE);
                    } else {
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    // Load-more stays enabled only while pages remain. For example, pageNo 2 with
                    // pageCount 2 gives 2 <= 2, so it is disabled; pageNo 2 with pageCount 5 keeps
                    // it enabled.
                    if (pagCount <= pagNo) {
                        refreshLayout.setCanLoadMore(false);
                    } else {
                        refreshLayout.setCanLoadMore(true);
                    }
                    // After each successful list load, an analytics event records the time, the
                    // user id and the app version.
                    Map<String, Object> ev=new HashMap<>();
                    ev.put("time", DateUtil.getCurrentDataDetail());
                    ev.put("userId",CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginId"));
                    ev.put("version", DeviceUtil.getVersionName());
                    MobclickAgent.onEventObject(getActivity(),"UM_Class_List_Android",ev);
                } else {
                    // The toast is skipped when the fragment is no longer attached, so
                    // getActivity() returns null.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), responseJson.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                    refreshLayout.setCanLoadMore(false);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // On a network failure the dialog is closed, the gesture is finished, paging is
                // turned off and the whole list area is hidden.
                progressDialog.closeProcessDialog();
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    refreshLayout.refreshFinish(0);
                } else {
                    refreshLayout.loadmoreFinish(0);
                }
                refreshLayout.setCanLoadMore(false);
                refreshLayout.setVisibility(View.GONE);
            }
        });
    }

    private void registerListener() {
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down refresh goes back to page 1 and empties the list at once, so old
                // rows disappear before the response arrives.
                mRefreshMode = PULL_DOWN_TO_REFRESH;
                pageNo = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setCanLoadMore(true);
                querOrederclass(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The page number is raised before the request, so querOrederclass asks for the
                // next page.
                mRefreshMode = PULL_UP_TO_LOAD_MORE;
                pageNo++;
                querOrederclass(false);
            }
        });
    }

    private void cancleCurese(final int position) {
         // Replaces progressDialog with a new instance, and the list callbacks then close that
         // one. The request sends the classesId of the row at position as lessonId.
         progressDialog = new ProgressDialog(context);
        progressDialog.showProcessDialog();
        JSONObject requestJson = new JSONObject();
        requestJson.put("funCode", "cancelLesson");
        requestJson.put("lessonId",list.get(position).getClassesId());
        String request = requestJson.toJSONString();
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), request, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if (progressDialog != null) {
                    progressDialog.closeProcessDialog();
                }
                String result = responseObj.toString();
                Log.d("result====", result);
                JSONObject responseJson = JSONObject.parseObject(result);
                String resultCode = responseJson.getString("resultCode");
                if ("0".equals(resultCode)) {
                    Toast.makeText(getActivity(),responseJson.getString("resultMessage"),Toast.LENGTH_SHORT).show();
                    Map<String, Object> ev=new HashMap<>();
                    ev.put("time", DateUtil.getCurrentDataDetail());
                    // list is indexed by position again when the response arrives, so that row
                    // must still exist after the request finishes.
                    ev.put("lessonId",list.get(position).getClassesId());
                    ev.put("version", DeviceUtil.getVersionName());
                    MobclickAgent.onEventObject(getActivity(),"UM_Cancel_Online_Course_Android",ev);
                } else {

                    Toast.makeText(getActivity(),responseJson.getString("resultMessage"),Toast.LENGTH_SHORT).show();
                }
                // The first page is reloaded after both success and error result codes, but not
                // after a network failure.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request code 0 that carries data triggers a full reload from page one.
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
        // Every resume clears the rows and fetches page one again, without the progress dialog.
        pageNo = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        querOrederclass(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, it reloads from page one with the progress dialog;
        // hiding it does nothing.
        if (!hidden) {
            pageNo = 1;
            list.clear();
            adapter.notifyDataSetChanged();
            querOrederclass(true);
        }
    }
}
