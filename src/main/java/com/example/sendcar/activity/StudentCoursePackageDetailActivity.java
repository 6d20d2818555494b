/*
 * Shows a paged list of the logged-in user's course packages. onCreate styles the status and title
 * bars, binds the adapter to courseList, installs the pull handlers and fires the first query.
 * queryStudentCourseList posts a request whose page number depends on mRefreshMode and the pagNo
 * from the last response. Its callback turns each dataList item into a string map appended to
 * courseList, the list the adapter reads, then enables or disables load-more by comparing pageNo
 * with pageCount. A pull-down refresh replaces the list, while a pull-up load appends to it.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.adapter.StudentCourseListAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.PullToRefreshLayout;
import com.example.sendcar.view.PullableListView;
import com.example.sendcar.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentCoursePackageDetailActivity extends Activity{
    public static final int PULL_DOWN_TO_REFRESH = 0;
    public static final int PULL_UP_TO_LOAD_MORE = 1;
    /**
     * Set by each gesture before querying. It picks the page requested, whether the list is
     * replaced on success, and which finish method ends the gesture animation.
     */
    private int mRefreshMode = PULL_DOWN_TO_REFRESH;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private StudentCourseListAdapter studentCourseListAdapter;
    /**
     * Both paging strings come from the last successful response and stay empty until then, so a
     * load-more before any success asks for page 1.
     */
    private  String pagCount = "";
    private  String pagNo = "";
    /**
     * The adapter is built on this same instance, so it must be changed in place with clear and
     * add, then notified, rather than reassigned.
     */
    private List<Map<String,String>> courseList =new ArrayList<>();
    private ProgressDialog progressDialog;//进度对话框

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0及以上设置状态栏颜色
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));//设置状态栏背景色
        }
        setContentView(R.layout.activity_student_course_package_detail_layout);
        TitleBarView titleBar1 = (TitleBarView) findViewById(R.id.title1);
        titleBar1.setTitleBackgroundColor(getResources().getColor(R.color.common));

        titleBar1.setTitleBar("套餐明细", 0, View.GONE,
                0, false);
        titleBar1.setTitleTextColor(Color.parseColor("#000000"));
        titleBar1.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
        titleBar1.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initView();
        registerListener();
        queryStudentCourseList();
    }

    private void initView(){
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        listView = (PullableListView) findViewById(R.id.list_view);
      // Handing over courseList itself lets later notifyDataSetChanged calls pick up what the
      // query callback adds.
      studentCourseListAdapter = new StudentCourseListAdapter(this,courseList);
      listView.setAdapter(studentCourseListAdapter);
    }
    private void  registerListener(){
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_DOWN_TO_REFRESH;
                // Clearing and notifying here empties the screen at once; the success path clears
                // again before adding the first page.
                courseList.clear();
                studentCourseListAdapter.notifyDataSetChanged();
                // A previous last page or error disables load-more, so a fresh refresh turns it
                // back on.
                refreshLayout.setCanLoadMore(true);//下拉刷新时恢复可加载更多
                queryStudentCourseList();
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_UP_TO_LOAD_MORE;
                //当上拉加载的时候，队列现有数据不做清除
                queryStudentCourseList();
            }
        });
    }

    //查询学员课程列表
    private void  queryStudentCourseList(){

        JSONObject params = new JSONObject();
        params.put("funCode", "getTrainerCourseOrderList");
        params.put("userId", CacheProcess.getCacheValueInSharedPreferences(this, "loginId"));
        params.put("userName", CacheProcess.getCacheValueInSharedPreferences(this, "loginName"));
        params.put("companyId", CacheProcess.getCacheValueInSharedPreferences(this, "companyId"));
        params.put("sts", "A");
        params.put("pageSize", 100);
        // Load-more with pagNo "2" requests page 3; refresh mode, or a null or empty pagNo,
        // requests page 1.
        params.put("pageNo", mRefreshMode == PULL_UP_TO_LOAD_MORE && pagNo != null && !"".equals(pagNo) ? Integer.parseInt(pagNo) + 1 : 1);
        // A new dialog is created on every call and the field is overwritten, so the callback
        // closes the most recent one.
        progressDialog = new ProgressDialog(this);
        progressDialog.showProcessDialog();
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), params.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if(progressDialog != null){
                    progressDialog.closeProcessDialog();
                }
                // Ends whichever gesture started this query, so the pull animation stops even when
                // the result is an error.
                if(mRefreshMode == PULL_DOWN_TO_REFRESH){
                    refreshLayout.refreshFinish(0);
                }else{
                    refreshLayout.loadmoreFinish(0);
                }
                Log.d("responseObj====",  responseObj.toString());
                JSONObject jsonObject= JSONObject.parseObject(responseObj.toString());
                // A resultCode of "0" is the only case treated as success; anything else goes to
                // the error branch.
                if("0".equals(jsonObject.getString("resultCode"))) {
                    if(mRefreshMode == PULL_DOWN_TO_REFRESH){
                        courseList.clear();
                    }
                    // Saved for the next load-more request and for the last-page check below.
                    pagNo =  jsonObject.getString("pageNo");
                    pagCount = jsonObject.getString("pageCount");
                    JSONArray dataArray = jsonObject.getJSONArray("dataList");

                    if(dataArray != null && dataArray.size() >0) {
                        for (int i = 0; i < dataArray.size(); i++)
                        {
                            JSONObject dataItem = dataArray.getJSONObject(i);
                            Map<String,String>courseMap  =new HashMap<>();
                            String typeName = "";
                            String type = dataItem.getString("type");
                            // Type "1" and "2" map to the two online labels; any other value,
                            // including a missing one, is labelled as an offline lesson.
                            if("1".equals(type)){
                                typeName = "线上一对一";
                            }else if("2".equals(type)){
                                typeName = "线上一对多";
                            }else{
                                typeName = "线下课";
                            }
                            courseMap.put("musicTypeName", dataItem.getString("musicTypeName"));
                            courseMap.put("courseName", dataItem.getString("name"));
                            courseMap.put("allCount", dataItem.getString("actualNumber")+"节");
                            // Lessons used are total minus remaining, e.g. actualNumber 10 and
                            // surplusNumber 4 give "6节"; getIntValue reads a missing number as 0.
                            courseMap.put("alreadyCount", dataItem.getIntValue("actualNumber")-dataItem.getIntValue("surplusNumber")+"节");
                            courseMap.put("surplusCount", dataItem.getString("surplusNumber")+"节");
                            courseMap.put("type", typeName);
                            courseMap.put("minute", dataItem.getString("minute"));
                            courseList.add(courseMap);
                        }
                        studentCourseListAdapter.notifyDataSetChanged();
                        // Makes the list visible again in case an earlier error hid it.
                        refreshLayout.setVisibility(View.VISIBLE);
                        // With pageCount "3" and pageNo "3" load-more is switched off; with pageNo
                        // "2" it stays on for the next pull-up.
                        if(Integer.valueOf(pagCount) <= Integer.parseInt(pagNo)){
                            refreshLayout.setCanLoadMore(false);
                        }else{
                            refreshLayout.setCanLoadMore(true);
                        }
                    }else{
                        // An empty page only shows a toast; the list, its visibility and the
                        // load-more setting are left as they were.
                        Toast.makeText(StudentCoursePackageDetailActivity.this, "您当前还未购买任何套餐！", Toast.LENGTH_SHORT).show();
                    }

                }else{
                    // Shows the server's resultMessage, stops further loading and swaps the list
                    // for the empty view.
                    Toast.makeText(StudentCoursePackageDetailActivity.this, jsonObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                    refreshLayout.setCanLoadMore(false);
                    findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // A failed request is handled like a server error, but no message is shown.
                progressDialog.closeProcessDialog();
                if(mRefreshMode == PULL_DOWN_TO_REFRESH){
                    refreshLayout.refreshFinish(0);
                }else{
                    refreshLayout.loadmoreFinish(0);
                }
                // Load-more stays off until the next pull-down refresh turns it back on.
                refreshLayout.setCanLoadMore(false);
                findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }
        });
    }
}
