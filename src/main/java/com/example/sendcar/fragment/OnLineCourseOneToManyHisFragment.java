/*
 * Shows a paged history list of multi-person classes and reloads it when a classroom screen
 * returns. Each request to the shared endpoint sends the current pageNo. The response is parsed
 * into class rows backed by the list field, which the adapter displays. Pull-down resets to page
 * 1, and pull-up asks for the next page. mRefreshMode records which gesture started a request, so
 * the asynchronous callback knows which spinner to stop and whether to roll the page back.
 * Entering a room starts ZegoRoomActivity with request code 0, and its result triggers a reload of
 * page 1.
 */
package com.example.sendcar.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.example.sendcar.R;
import com.example.sendcar.activity.ZegoRoomActivity;
import com.example.sendcar.adapter.MoreClassroomHisAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.model.MoreClassroomBean;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.PullToRefreshLayout;
import com.example.sendcar.view.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class OnLineCourseOneToManyHisFragment extends Fragment {

    /**
     * Values for mRefreshMode; they choose between refreshFinish and loadmoreFinish when a
     * response arrives.
     */
    public static final int PULL_DOWN_TO_REFRESH = 0;
    public static final int PULL_UP_TO_LOAD_MORE = 1;

    private View rootView;
    private PullableListView listView;
    private MoreClassroomHisAdapter adapter;

    private Context context;
    private PullToRefreshLayout refreshLayout;

    /**
     * Set just before each request, because the callback runs later and needs to know which
     * gesture to finish.
     */
    private int mRefreshMode = PULL_DOWN_TO_REFRESH;
    /**
     * 1-based page index sent to the server; the pull handlers and the failure rollback change it.
     */
    private int pageNo = 1;
    /**
     * Holds the server's pageCount as text until it is parsed to decide whether more pages exist.
     */
    private String pagCount = "";
    private String pagNo = "";

    /**
     * Shared with the adapter by reference, so rows appended here are what the list shows.
     */
    private List<MoreClassroomBean.ManyPersonClassesListBean> list = new ArrayList<>();
    /**
     * Collects the teacher parsed from each row, kept in the same order as list.
     */
    private List<MoreClassroomBean.ManyPersonClassesListBean.TeacherListBean> list1 = new ArrayList<>();
    private MoreClassroomBean.ManyPersonClassesListBean listBeans;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_online_course_one_to_many_his, container, false);

        context = getActivity();
        initView();
        getQueryManyPersonClassesList();
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_DOWN_TO_REFRESH;
                pageNo = 1;
                // A previous last page may have disabled loading more, so a fresh refresh turns it
                // back on.
                refreshLayout.setCanLoadMore(true);
                getQueryManyPersonClassesList();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_UP_TO_LOAD_MORE;
                // Advanced before the request; onFailure steps it back if the load fails.
                pageNo++;
                getQueryManyPersonClassesList();
            }
        });
        return rootView;
    }

    protected void initView(){
        listView = (PullableListView) rootView.findViewById(R.id.list_view);
        // Binds a fresh adapter over the same list; it is called again after each successful load
        // so new rows appear.
        adapter = new MoreClassroomHisAdapter(context ,list){};
        listView.setAdapter(adapter);
    }

    /**
     * 获取历史课表
     */
    private void getQueryManyPersonClassesList(){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("funCode","searchSchedule");
        jsonObject.put("studentId", CacheProcess.getCacheValueInSharedPreferences(context,"loginId"));
        jsonObject.put("companyId",CacheProcess.getCacheValueInSharedPreferences(context,"companyId"));
        jsonObject.put("sts","A,B,C");
        jsonObject.put("showType","list");
        jsonObject.put("type","2");
        jsonObject.put("userType","S");
        jsonObject.put("pageSize","20");
        // Sent as a string, with 20 rows per page as requested above.
        jsonObject.put("pageNo","" + pageNo);

        String json = jsonObject.toString();

        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), json, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The spinner is stopped before the body is parsed, so it ends whatever resultCode
                // comes back.
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    refreshLayout.refreshFinish(0);
                } else {
                    refreshLayout.loadmoreFinish(0);
                }
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                String resultcode = jsonObject.getString("resultCode");
                String resultMessage = jsonObject.getString("resultMessage");

                pagNo = jsonObject.getString("pageNo");
                pagCount = jsonObject.getString("pageCount");

                // A "1" result shows the server message and swaps the list for the empty view; a
                // later "0" result makes the list visible again.
                if ("1".equals(resultcode)){
                    UIUtils.showToast(resultMessage);
                    refreshLayout.setVisibility(View.GONE);
                    rootView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);

                } else if ("0".equals(resultcode)){
                    JSONArray jsonArray = jsonObject.getJSONArray("dataList");

                    // Both lists are emptied when the first page arrives, so later pages add to
                    // the rows shown.
                    if (pageNo == 1) {
                        list.clear();
                        list1.clear();
                    }
                    for (int i = 0 ; i < jsonArray.size() ; i++){
                        JSONObject jsonObjects = jsonArray.getJSONObject(i);

                        // Each dataList element is parsed twice from the same object: once as a
                        // class row and once as its single teacher.
                        MoreClassroomBean.ManyPersonClassesListBean manyPersonClassesListBean = MoreClassroomBean.ManyPersonClassesListBean.parse(jsonObjects);
                        MoreClassroomBean.ManyPersonClassesListBean.TeacherListBean bean = MoreClassroomBean.ManyPersonClassesListBean.TeacherListBean.parse(jsonObjects);
                        List<MoreClassroomBean.ManyPersonClassesListBean.TeacherListBean> teachers = new ArrayList<>();
                        teachers.add(bean);
                        list1.add(bean);
                        // Each row gets a teacher list holding exactly that one teacher.
                        manyPersonClassesListBean.setTeacherList(teachers);
                        list.add(manyPersonClassesListBean);
                    }
                    initView();
                    refreshLayout.setVisibility(View.VISIBLE);
                    // A missing or non-numeric pageCount makes Integer.valueOf throw
                    // NumberFormatException here.
                    int pageCounts = Integer.valueOf(pagCount).intValue();
                    // Example: with pageCount 3, pageNo 3 disables further pull-up, while pageNo 2
                    // keeps it enabled.
                    if (pageCounts <= pageNo){
                        refreshLayout.setCanLoadMore(false);
                    } else {
                        refreshLayout.setCanLoadMore(true);
                    }
                }
            }

            @Override
            public void onFailure(Object responseObj) {
                ProgressDialog.colse();
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    refreshLayout.refreshFinish(0);
                } else {
                    refreshLayout.loadmoreFinish(0);
                    // Undoes the increment from onLoadMore. For example, pageNo goes from 2 to 3
                    // for the load; after a failure it returns to 2, so the next pull-up asks for
                    // page 3 again.
                    pageNo--;
                }
            }
        });
    }


    /**
     * 进入教室接口
     */
    private void getEnterManyClassesRoom(MoreClassroomBean.ManyPersonClassesListBean classesListBean){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("funCode","enterManyClassesRoom");
        // Identifies the class to enter and the logged-in user, and sends the device model and app
        // version from the utility library.
        jsonObject.put("classesId",classesListBean.getPlManyClassesId());
        jsonObject.put("userId",CacheProcess.getCacheValueInSharedPreferences(context,"loginId"));
        jsonObject.put("roleName","老师");
        jsonObject.put("deviceInfo", DeviceUtils.getModel());
        jsonObject.put("appVersion",AppUtils.getAppVersionName());

        String json = jsonObject.toString();

        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), json, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();
                String result = responseObj.toString();
                Log.d("result===", result);
                JSONObject jsonObject = JSONObject.parseObject(result);
                String resultCode = jsonObject.getString("resultCode");
                String roomToken = jsonObject.getString("roomToken");
                String roomUUID = jsonObject.getString("roomUUID");

                if ("1".equals(resultCode)){

                }else if ("0".equals(resultCode)){
                    // A null or empty roomToken means the room has not been created yet, so the
                    // user gets a toast instead of navigation.
                    if (roomToken == null || "".equals(roomToken)){
                        Toast.makeText(context, "教师还未创建课堂，请稍等一下。", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(context, ZegoRoomActivity.class);
                        intent.putExtra("roomToken", roomToken);
                        intent.putExtra("roomUUID",roomUUID);
                        intent.putExtra("roombean",listBeans);
                        // Request code 0 is the code onActivityResult checks before reloading the
                        // list.
                        startActivityForResult(intent,0);
                    }
                }
            }

            @Override
            public void onFailure(Object responseObj) {
                ProgressDialog.colse();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0){
            // Going back to page 1 makes the success callback clear both lists, so the list is
            // rebuilt rather than appended to.
            pageNo = 1;
            getQueryManyPersonClassesList();
        }
    }
}
