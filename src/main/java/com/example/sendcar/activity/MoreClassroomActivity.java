/*
 * Shows a paged list of multi-person classes fetched from the server and lets the user enter one
 * of them. onCreate styles the status and title bars and wires the pull-to-refresh callbacks,
 * which set mRefreshMode and pageNo before calling getQueryManyPersonClassesList. That request's
 * success callback parses the rows into list, rebuilds the adapter through initView, and uses
 * pagCount to turn load-more on or off. A row's evaluationTeacher callback calls
 * getEnterManyClassesRoom, which opens ZegoRoomActivity for a result when a room token comes back;
 * onActivityResult then reloads page 1.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.example.sendcar.R;
import com.example.sendcar.adapter.MoreClassroomAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.model.MoreClassroomBean;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.PullToRefreshLayout;
import com.example.sendcar.view.PullableListView;
import com.example.sendcar.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class MoreClassroomActivity extends Activity {

    /**
     * Records which gesture started the pending request, so the async callbacks finish the
     * matching indicator: refreshFinish for pull-down, loadmoreFinish for pull-up.
     */
    private int mRefreshMode = PULL_DOWN_TO_REFRESH;
    public static final int PULL_DOWN_TO_REFRESH = 0X0;
    public static final int PULL_UP_TO_LOAD_MORE = 0X1;

    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private MoreClassroomAdapter adapter;

    /**
     * 1-based page number sent as pNo; load-more increments it before the request, and onFailure
     * decrements it so the same page can be retried.
     */
    private int pageNo = 1;

    /**
     * Total page count as a string from the server; it is compared with pageNo to decide whether
     * load-more stays enabled.
     */
    private String pagCount = "";  //总页数
    private String pagNo = "";  // 当前页

    /**
     * Rows backing the adapter; the success callback fills it in place, so each new adapter built
     * by initView sees all pages loaded so far.
     */
    private List<MoreClassroomBean.ManyPersonClassesListBean> list = new ArrayList<>();
    private List<MoreClassroomBean.ManyPersonClassesListBean.TeacherListBean> list1 = new ArrayList<>();
    private MoreClassroomBean.ManyPersonClassesListBean listBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activity_more_classroom);
        TitleBarView title = findViewById(R.id.title1);
        title.setTitleBackgroundColor(getResources().getColor(R.color.common));
        title.setTitleBar("多人教室", 0, 8, 8, false);
        title.setTitleTextColor(Color.parseColor("#000000"));
        title.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
        title.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down restarts at page 1 and re-enables load-more, which an earlier last
                // page may have turned off.
                mRefreshMode = PULL_DOWN_TO_REFRESH;
                pageNo = 1;
                refreshLayout.setCanLoadMore(true);
                getQueryManyPersonClassesList();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_UP_TO_LOAD_MORE;
                pageNo++;
                getQueryManyPersonClassesList();
            }

        });
        // The first load runs with the default mode PULL_DOWN_TO_REFRESH and pageNo 1, so its
        // completion calls refreshFinish.
        getQueryManyPersonClassesList();
    }

    /**
     * Called after every successful page; it builds a new adapter over the shared list and sets
     * it, and its evaluationTeacher override turns a row action into a room-entry request for that
     * row.
     */
    protected void initView() {
        listView = (PullableListView) findViewById(R.id.list_view);
        adapter = new MoreClassroomAdapter(this, list) {
            @Override
            protected void evaluationTeacher(int position, View view) {
                listBeans = MoreClassroomActivity.this.list.get(position);
                getEnterManyClassesRoom(listBeans);

            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Posts the page query with a page size of 20 and the current pageNo, using the cached loginId
     * as userId.
     */
    private void getQueryManyPersonClassesList() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("funCode", "queryManyPersonClassesList");
        jsonObject.put("userId", CacheProcess.getCacheValueInSharedPreferences(MoreClassroomActivity.this, "loginId"));
        jsonObject.put("userType", "S");
        jsonObject.put("pageSize", "20");
        jsonObject.put("pNo", pageNo + "");
        String jsonObject1 = jsonObject.toString();
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), jsonObject1, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The indicator is stopped before the body is parsed, so it stops whatever
                // resultCode comes back; codes other than "0" and "1" change nothing else.
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    refreshLayout.refreshFinish(0);

                } else {
                    refreshLayout.loadmoreFinish(0);
                }
                String teacherLearnPlan = responseObj.toString();
                JSONObject jsons = JSONObject.parseObject(teacherLearnPlan);
                String resultCode = jsons.getString("resultCode");
                String resultMessage = jsons.getString("resultMessage");
                pagNo = jsons.getString("pagNo");
                pagCount = jsons.getString("pagCount");
                // A resultCode of "1" shows the server message and replaces the list with
                // empty_view.
                if ("1".equals(resultCode)) {
                    UIUtils.showToast(resultMessage);
                    refreshLayout.setVisibility(View.GONE);
                    findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                } else if ("0".equals(resultCode)) {
                    JSONObject jb = JSONObject.parseObject(jsons.getString("resultContent"));
                    JSONArray jsonArray = jb.getJSONArray("manyPersonClassesList");
                    // The list is cleared only for the first page, so later pages are appended.
                    if (pageNo == 1) {
                        list.clear();
                        list1.clear();
                    }
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        // Each field parsed by parse is then set again directly from the same JSON
                        // object.
                        MoreClassroomBean.ManyPersonClassesListBean listBean = MoreClassroomBean.ManyPersonClassesListBean.parse(jsonObject1);
                        listBean.setBeginTime(jsonObject1.getString("beginTime"));
                        listBean.setClassesTitle(jsonObject1.getString("classesTitle"));
                        listBean.setClassesType(jsonObject1.getString("classesType"));
                        listBean.setMusicImgUrl(jsonObject1.getString("musicImgUrl"));
                        listBean.setPersonCount(jsonObject1.getString("personCount"));
                        listBean.setClassesName(jsonObject1.getString("classesName"));
                        listBean.setPlManyClassesId(jsonObject1.getString("plManyClassesId"));
                        listBean.setSts(jsonObject1.getString("sts"));
                        listBean.setStudentCount(jsonObject1.getInteger("studentCount"));
                        // each class gets its own teacher list
                        list1 = new ArrayList<>();
                        JSONArray jsonArray1 = jsonObject1.getJSONArray("teacherList");
                        for (int y = 0; y < jsonArray1.size(); y++) {
                            JSONObject jsonObject2 = jsonArray1.getJSONObject(y);
                            MoreClassroomBean.ManyPersonClassesListBean.TeacherListBean teacherListBean = MoreClassroomBean.ManyPersonClassesListBean.TeacherListBean.parse(jsonObject2);
                            teacherListBean.setIsSpeaker(jsonObject2.getString("isSpeaker"));
                            teacherListBean.setUserId(jsonObject2.getString("userId"));
                            teacherListBean.setUserImage(jsonObject2.getString("userImage"));
                            teacherListBean.setUserName(jsonObject2.getString("userName"));
                            list1.add(teacherListBean);
                        }
                        listBean.setTeacherList(list1);
                        list.add(listBean);
                    }
                    initView();
                    refreshLayout.setVisibility(View.VISIBLE);
                    // Example: with pagCount "3", loading page 3 disables load-more, while page 2
                    // keeps it enabled.
                    if (Integer.valueOf(pagCount) <= pageNo) {
                        refreshLayout.setCanLoadMore(false);
                    } else {
                        refreshLayout.setCanLoadMore(true);
                    }
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    refreshLayout.refreshFinish(0);
                } else {
                    refreshLayout.loadmoreFinish(0);
                    // Undoes the increment from onLoadMore so the next pull-up asks for the same
                    // page again.
                    pageNo--;
                }
            }
        });
    }

    /**
     * Sends the class id, login id, role name, device model and app version name; classesRoom is
     * final so the callback can put it into the Intent.
     */
    private void getEnterManyClassesRoom(final MoreClassroomBean.ManyPersonClassesListBean classesRoom) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("funCode", "enterManyClassesRoom");
        jsonObject.put("classesId", classesRoom.getPlManyClassesId());
        jsonObject.put("userId", CacheProcess.getCacheValueInSharedPreferences(this, "loginId"));
        jsonObject.put("roleName", "老师");
        jsonObject.put("deviceInfo", DeviceUtils.getModel());
        jsonObject.put("appVersion", AppUtils.getAppVersionName());
        String jsonObject1 = jsonObject.toString();
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), jsonObject1, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();
                String result = responseObj.toString();
                JSONObject jsonObject = JSONObject.parseObject(result);
                String resultCode = jsonObject.getString("resultCode");
                Log.d("result===", resultCode);
                String roomToken = jsonObject.getString("roomToken");
                String roomUUID = jsonObject.getString("roomUUID");
                if ("1".equals(resultCode)) {
                    UIUtils.showToast(jsonObject.getString("resultMessage"));
                } else if ("0".equals(resultCode)) {
                    // A missing or empty token means the room does not exist yet, and the toast
                    // asks the user to wait for the teacher to create the class.
                    if (roomToken == null || "".equals(roomToken)) {
                        Toast.makeText(MoreClassroomActivity.this, "教师还未创建课堂，请稍等一下。", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(MoreClassroomActivity.this, ZegoRoomActivity.class);
                        intent.putExtra("roomToken", roomToken);
                        intent.putExtra("roomUUID", roomUUID);
                        // This is the bean passed in as classesRoom for this request.
                        intent.putExtra("roombean", classesRoom);
                        // Request code 0 is the one onActivityResult checks to refresh the list
                        // after the room screen closes.
                        startActivityForResult(intent, 0);
                    }
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads page 1 whatever the room activity returned; mRefreshMode is not reset here, so
        // the indicator that gets finished follows the last gesture.
        if (requestCode == 0) {
            pageNo = 1;
            getQueryManyPersonClassesList();
        }
    }
}
