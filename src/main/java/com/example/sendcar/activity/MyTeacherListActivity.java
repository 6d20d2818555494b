/*
 * Shows a pageable list of teachers fetched from the server for the instrument, date and type
 * passed in the launching intent, and hands the chosen teacher back to the caller as its result.
 * onCreate reads the extras, builds the list, wires the listeners and requests page 1. Each
 * pull-down or pull-up sets mRefreshMode and pageNo before calling initDataThread, whose callback
 * feeds resultData and setData. Rows live in lineResource, which is shared with the adapter, while
 * resultContentJson keeps the raw teacherList array used to attach schedule dates. A teacher is
 * returned either from a row's own callback or after the detail screen reports back a position.
 */
package com.example.sendcar.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.adapter.MyTeacherListViewAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.model.TeacherBean;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.PullToRefreshLayout;
import com.example.sendcar.view.PullableListView;
import com.example.sendcar.view.TitleBarView;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 教师列表
 */
public class MyTeacherListActivity extends Activity {
    private TitleBarView title;
    private PullToRefreshLayout refreshLayout;
    /**
     * Values of mRefreshMode, which decide whether a finished request ends the refresh header or
     * the load-more footer.
     */
    public static final int PULL_DOWN_TO_REFRESH = 0;
    public static final int PULL_UP_TO_LOAD_MORE = 1;
    private int mRefreshMode = PULL_DOWN_TO_REFRESH;
    private PullableListView listView;
    /**
     * One-based page to request next. Refresh and the empty view reset it to 1, load more adds
     * one, and a failed load more takes that step back.
     */
    private int pageNo = 1;
    private String pagCount = "";
    private String pagNo = "";
    private MyTeacherListViewAdapter listViewAdapter;
    /**
     * Rows shown by the adapter. The same list object is handed to it, so changes made here appear
     * after notifyDataSetChanged.
     */
    private List<TeacherBean> lineResource = new ArrayList<TeacherBean>();
    private String musicalInstrumentsValue = "";
    private String date = "";
    private String typeValue = "";
    private String which = "T";
    /**
     * Raw teacherList of the latest successful response, read by index when a chosen teacher's
     * allScheduleList is sent back.
     */
    JSONArray resultContentJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 21 the status bar can be colored, so it is painted the same color as the title
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activity_teacher_list_layout);
        title = (TitleBarView) findViewById(R.id.title1);
        title.setTitleBar("教师列表", 0, 8, 8, false);
        title.setTitleBackgroundColor(getResources().getColor(R.color.common));
        title.getTitleTextView().setTextColor(Color.BLACK);
        title.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
        title.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The extras must be read before the first request uses them, and initView must create
        // refreshLayout and listView before registerListenr attaches listeners to them.
        initData();
        initView();
        registerListenr();
        initDataThread();
    }

    private void initData() {
        // Assumes the launcher passed extras. which is overwritten from its default "T" with
        // whatever the intent holds, possibly null, and null then selects the time-based query.
        Bundle bundle = getIntent().getExtras();
        musicalInstrumentsValue = bundle.getString("musicalInstrumentsValue");
        date = bundle.getString("date");
        typeValue = bundle.getString("typeValue");
        which = bundle.getString("which");
    }

    private void initView() {
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        listView = (PullableListView) findViewById(R.id.list_view);
        // intoVedio is the adapter's row-level callback. It returns the row's TeacherBean and,
        // when present, its allScheduleList as a JSON string with result -1 (Activity.RESULT_OK),
        // then closes the screen.
        listViewAdapter = new MyTeacherListViewAdapter(this, lineResource) {
            @Override
            protected void intoVedio(int position) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("teacherInfo", lineResource.get(position));
                if (resultContentJson.getJSONObject(position).containsKey("allScheduleList")) {
                    bundle.putString("dateList", resultContentJson.getJSONObject(position).getJSONArray("allScheduleList").toJSONString());
                }
                intent.putExtras(bundle);
                setResult(-1, intent);
                finish();
            }
        };
        listView.setAdapter(listViewAdapter);
    }

    private void initDataThread() {
        JSONObject object = new JSONObject();
        // A which value of "TE" asks for teachers by teacher arrangement; any other value,
        // including null, asks by time.
        if ("TE".equals(which)) {
            object.put("funCode", "findTeacherArrangeTeacher");
        } else {
            object.put("funCode", "findTeacherArrangeTime");
        }
        // Identity fields come from the values cached in SharedPreferences at login.
        object.put("userId", CacheProcess.getCacheValueInSharedPreferences(MyTeacherListActivity.this, "loginId"));
        object.put("roleId", CacheProcess.getCacheValueInSharedPreferences(MyTeacherListActivity.this, "roleId"));
        object.put("userName", CacheProcess.getCacheValueInSharedPreferences(MyTeacherListActivity.this, "loginName"));
        // Pages hold 20 rows and pNo carries the current pageNo; for example, the second pull-up
        // after launch sends 3.
        object.put("pageSize", "20");
        object.put("pNo", pageNo);
        object.put("musicalInstrumentsValue", musicalInstrumentsValue);
        object.put("date", date);
        object.put("typeValue", typeValue);
        String requestJsonValue = object.toString();
        // The progress dialog opened here is closed in both callbacks, so each request ends it.
        ProgressDialog.show(this);
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), requestJsonValue, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();
                String result = responseObj.toString();
                Log.d("=================", "result: " + result);
                // Only the indicator matching the gesture that started the request is ended; the
                // initial load runs in pull-down mode.
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    refreshLayout.refreshFinish(0);
                } else {
                    refreshLayout.loadmoreFinish(0);
                }
                resultData(result);
            }

            @Override
            public void onFailure(Object reasonObj) {
                Log.d("=================", "result: " + reasonObj.toString());
                ProgressDialog.colse();
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    refreshLayout.refreshFinish(0);
                } else {
                    refreshLayout.loadmoreFinish(0);
                    // onLoadMore already advanced pageNo, so a failure undoes it. On page 1,
                    // pulling up asks for 2, and after a failure the next pull asks for 2 again.
                    pageNo--;
                }
            }
        });
    }

    public void resultData(String result) {
        JSONObject resultJson = JSONObject.parseObject(result);
        String resultCode = resultJson.getString("resultCode");
        String resultMessage = resultJson.getString("resultMessage");
        pagNo = resultJson.getString("pagNo");
        pagCount = resultJson.getString("pagCount");
        // A resultCode of "1" shows the server's message and swaps the list for the empty view,
        // "0" loads teacherList, and any other code leaves the screen as it was.
        if ("1".equals(resultCode)) {
            UIUtils.showToast(resultMessage);
            refreshLayout.setCanLoadMore(false);
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else if ("0".equals(resultCode)) {
            resultContentJson = resultJson.getJSONArray("teacherList");
            setData(resultContentJson);
        }
    }

    private void setData(JSONArray contentJson) {
        // Page 1 replaces the rows so that a refresh does not stack copies; later pages append to
        // what is shown.
        if (pageNo == 1) {
            lineResource.clear();
        }
        if (contentJson != null && contentJson.size() > 0) {
            for (int i = 0; i < contentJson.size(); i++) {
                // Each element becomes a bean through TeacherBean.parse, keeping the server's
                // order.
                TeacherBean teacherBean = TeacherBean.parse(contentJson.getJSONObject(i));
                lineResource.add(teacherBean);
            }
            listViewAdapter.notifyDataSetChanged();
            refreshLayout.setCanLoadMore(false);
            findViewById(R.id.empty_view).setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            // An empty or missing teacherList on page 1 clears every row and shows the empty
            // view. An empty later page keeps the rows already shown.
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
        // Tapping the empty view retries from page 1 without changing mRefreshMode.
        findViewById(R.id.empty_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNo = 1;
                initDataThread();
            }
        });
        findViewById(R.id.teacher_link_server).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat opens only if the write-storage permission is already granted.
                // Otherwise this tap only asks for it with request code 1, and a later tap opens
                // the chat.
                if (ContextCompat.checkSelfPermission(MyTeacherListActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MyTeacherListActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    HashMap<String, String> clientInfo = new HashMap<>();
                    // The chat client info is the cached name and mobile number.
                    clientInfo.put("name", CacheProcess.getCacheValueInSharedPreferences(MyTeacherListActivity.this, "name"));
                    clientInfo.put("tel", CacheProcess.getCacheValueInSharedPreferences(MyTeacherListActivity.this, "mobile"));
                    Intent intent = new MQIntentBuilder(MyTeacherListActivity.this).setClientInfo(clientInfo).build();
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.teacher_list_order_again_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling setResult, so the caller receives no teacher.
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_DOWN_TO_REFRESH;
                pageNo = 1;
                // A refresh turns load-more back on, since each parsed response with code "0" or
                // "1" turns it off.
                refreshLayout.setCanLoadMore(true);
                initDataThread();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_UP_TO_LOAD_MORE;
                pageNo++;
                initDataThread();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Request code 0 ties the detail screen's answer to onActivityResult. The position
                // is sent so that the answer can name the row.
                Intent intent = new Intent(MyTeacherListActivity.this, MyTeacherDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("TeacherBean", lineResource.get(position));
                bundle.putString("typeValue", typeValue);
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only answers that carry data are handled; a detail screen closed without a result intent
        // leaves this list open. The position comes back as a string, so "3" selects
        // lineResource.get(3) and element 3 of resultContentJson.
        if (requestCode == 0 && data != null) {
            String positionStr = data.getStringExtra("position");
            int position = Integer.parseInt(positionStr);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("teacherInfo", lineResource.get(position));
            // The teacher's dates go back as the list row's own choice (intoVedio) hands them.
            if (resultContentJson.getJSONObject(position).containsKey("allScheduleList")) {
                bundle.putString("dateList", resultContentJson.getJSONObject(position).getJSONArray("allScheduleList").toJSONString());
            }
            intent.putExtras(bundle);
            setResult(-1, intent);
            finish();
        }
    }
}
