/*
 * Lists the user's finished lessons in a pull-to-refresh list, 20 per page, and opens a video
 * screen for a tapped lesson. Each request sends the cached login id, role id and login name with
 * the current pageNo. Pull-down resets to page 1, pull-up moves to the next page, and mRefreshMode
 * tells the shared callback which gesture to finish. resultData reads the reply, and setData
 * merges each page into lineResource and decides whether more pages can load. Coming back from the
 * video screen reloads page 1.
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.adapter.HomeClassListViewAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.model.OrderClassBean;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.videoplary.HomeClassVideoActivity;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.PullToRefreshLayout;
import com.example.sendcar.view.PullableListView;
import com.example.sendcar.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/*
 * Desc:我的课堂 列表
 */

public class MyClassInfoListActivity extends Activity {
    private TitleBarView title;
    private PullableListView listView;
    private HomeClassListViewAdapter listViewAdapter;
    private PullToRefreshLayout refreshLayout;
    /**
     * Values for mRefreshMode; the callbacks use it to end either the refresh or the load-more
     * animation.
     */
    public static final int PULL_DOWN_TO_REFRESH = 0x000;
    public static final int PULL_UP_TO_LOAD_MORE = 0x001;
    private int mRefreshMode = PULL_DOWN_TO_REFRESH;
    /**
     * Page number sent as pNo, starting at 1. onRefresh resets it and onLoadMore increments it
     * before requesting. A failed load-more request moves it back.
     */
    private int pageNo = 1;

    /**
     * Total page count as text from the last response; setData parses it to decide whether
     * load-more stays enabled.
     */
    private String pagCount = "";
    private String pagNo = "";
    /**
     * Rows shown by the adapter, which is given this list. setData fills it and calls
     * notifyDataSetChanged, and intoVedio reads the tapped row from it.
     */
    private List<OrderClassBean> lineResource = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activity_classinfo_list_layout);
        title = (TitleBarView) findViewById(R.id.title1);
        title.setTitleBar("课堂回顾", 0, 8, 8, false);
        title.setTitleBackgroundColor(getResources().getColor(R.color.common));
        title.getTitleTextView().setTextColor(Color.BLACK);
        title.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
        title.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        initView();
        registerListenr();
        initDataThread();
    }

    private void initView() {
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        listView = (PullableListView) findViewById(R.id.list_view);
        // Opens the video screen with the tapped row's video URL, prepared images, names and
        // lesson date. Request code 0 makes onActivityResult reload the list afterwards.
        listViewAdapter = new HomeClassListViewAdapter(this, lineResource) {
            @Override
            protected void intoVedio(int position) {
                Intent intent = new Intent(MyClassInfoListActivity.this, HomeClassVideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("videoUrl", lineResource.get(position).getClassesVideoUrl());
                bundle.putString("prepareImgArray", lineResource.get(position).getPrepareImgArray());
                bundle.putString("videoName", lineResource.get(position).getMusicTypeName());
                bundle.putString("studentName", lineResource.get(position).getStudentName());
                bundle.putString("teacherName", lineResource.get(position).getLastName());
                bundle.putString("lessonDate", lineResource.get(position).getLessonDate());
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
        };
        listView.setAdapter(listViewAdapter);
    }


    //请求数据
    private void initDataThread() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("funCode", "lessonFinish");
        jsonObject.put("userId", CacheProcess.getCacheValueInSharedPreferences(this, "loginId"));
        jsonObject.put("roleId", CacheProcess.getCacheValueInSharedPreferences(this, "roleId"));
        jsonObject.put("userName", CacheProcess.getCacheValueInSharedPreferences(this, "loginName"));
        // This page size must match the 20 used in setData's scroll position.
        jsonObject.put("pageSize", "20");
        jsonObject.put("pNo", pageNo);
        jsonObject.put("searchVideoUrl", "555555");
        // The progress dialog is shown through a static method and closed the same way in both
        // callbacks.
        ProgressDialog.show(this);
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), jsonObject.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object content) {
                ProgressDialog.colse();
                String result = content.toString();
                // Finishes whichever gesture started this request before the result is parsed.
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    refreshLayout.refreshFinish(0);
                } else {
                    refreshLayout.loadmoreFinish(0);
                }
                Log.d("result", result);
                resultData(result);
            }

            @Override
            public void onFailure(Object content) {
                ProgressDialog.colse();
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    refreshLayout.refreshFinish(0);
                } else {
                    refreshLayout.loadmoreFinish(0);
                    // The next pull-up then asks for the same page again.
                    pageNo = pageNo - 1;
                }
            }
        });
    }


    //json转为列表数据
    public void resultData(String result) {
        JSONObject object = JSONObject.parseObject(result);
        String resultCode = object.getString("resultCode");
        String resultMessage = object.getString("resultMessage");
        // Page fields are stored before the result code is checked, so any parsed response updates
        // them.
        pagNo = object.getString("pagNo");
        pagCount = object.getString("pagCount");
        // Result code 1 shows the response's message, hides the list behind the empty view and
        // turns off load-more. Codes other than 0 and 1 leave the list as it was.
        if ("1".equals(resultCode)) {
            UIUtils.showToast(resultMessage);
            refreshLayout.setCanLoadMore(false);
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            return;
        } else if ("0".equals(resultCode)) {
            // The lesson rows sit under resultContent, then classesContent, then classesList.
            JSONArray array = object.getJSONObject("resultContent").getJSONObject("classesContent").getJSONArray("classesList");
            setData(array);
        }
    }

    private void setData(JSONArray array) {
        // Page 1 replaces the list; later pages are appended.
        if (pageNo == 1) {
            lineResource.clear();
        }

        if (array != null && array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                OrderClassBean orderClassBean = OrderClassBean.parse(jsonObject);
                orderClassBean.setPrepareSts(jsonObject.getString("prepareSts"));
                lineResource.add(orderClassBean);
            }
            listViewAdapter.notifyDataSetChanged();
            findViewById(R.id.empty_view).setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            // More pages may load only while the total exceeds the current page: with pagCount 3,
            // page 2 keeps load-more on and page 3 turns it off.
            if (Integer.valueOf(pagCount) <= pageNo) {
                refreshLayout.setCanLoadMore(false);
            } else {
                refreshLayout.setCanLoadMore(true);
            }
            if (pageNo == 1) {
                listView.setSelection(0);
            } else {
                // New rows start at index (pageNo - 1) * 20, and the list jumps three rows above
                // that. For page 2 this is row 20 - 3 = 17, so the last rows of the previous page
                // stay in view above the new ones.
                listView.setSelection((pageNo - 1) * 20 - 3);
            }
        } else {
            // An empty first page clears the whole list and shows the empty view; an empty
            // later page only stops loading more.
            UIUtils.showToast("没有课堂列表信息！");
            refreshLayout.setCanLoadMore(false);
            if (pageNo == 1) {
                lineResource.clear();
                listViewAdapter.notifyDataSetChanged();
                findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }
        }
    }


    private void registerListenr() {
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_DOWN_TO_REFRESH;
                // Re-enables load-more, which a previous last page or empty response may have
                // turned off.
                pageNo = 1;
                refreshLayout.setCanLoadMore(true);
                initDataThread();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_UP_TO_LOAD_MORE;
                pageNo = pageNo + 1;
                initDataThread();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the video screen, whatever its result, reloads from page 1.
        if (requestCode == 0) {
            pageNo = 1;
            initDataThread();
        }
    }
}
