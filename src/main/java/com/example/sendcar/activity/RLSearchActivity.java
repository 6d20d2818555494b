/*
 * Lesson search screen: a type picked from a list passed in the intent, plus a typed keyword, form
 * a paged "queryLessonList" request whose results fill a single-column RecyclerView backed by
 * RLListAdapter. The search button, pull-to-refresh, load-more and a result code of 1 from the
 * details screen all reset or advance pageNo and call setSearchData. setRecordedLessonData
 * flattens the reply into list. A tap on a row opens RLDetailsActivity for a result, and a tap on
 * its buy control opens RLBuyActivity with that lesson's fields.
 */
package com.example.sendcar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.adapter.RLListAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.UIUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 陪练搜索界面
 */

public class RLSearchActivity extends AppCompatActivity {
    private ImageView left_btn;
    private TextView type_text;
    private EditText search_text;
    private TextView search_button;
    private ListView title_list;
    private RecyclerView rv_waterfall;
    private SmartRefreshLayout refreshlayout;
    private LinearLayout empty_data_layout;
    private LinearLayout data_layout;
    private RLListAdapter adapter;
    /**
     * Type choices from the "titleList" intent extra; each map holds "typeName" and "typeId".
     * initData replaces this list.
     */
    private ArrayList<Map<String, String>> mTitleList = new ArrayList<>();
    /**
     * Current type filter; empty until a type is picked, and kept across refreshes.
     */
    private String typeId = "";
    /**
     * Keyword sent as queryCondition; set from the search field and reset to empty by
     * pull-to-refresh.
     */
    private String searchKey = "";
    /**
     * Page sent with the next request; load-more increments it and a failed request steps it back.
     */
    private int pageNo = 1;
    /**
     * Page number and page count as strings from the last successful reply, compared only to
     * decide whether load-more stays enabled.
     */
    private String pagNo, pagCount;
    /**
     * Rows shown by the adapter; positions from the click listeners index into it, since it is
     * passed to replaceAll after every change.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private JSONArray recordLessonList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // 5.0以上版本
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activity_rl_search);
        initView();
        setLisetner();
        initData();
    }

    private void initView() {
        left_btn = (ImageView) findViewById(R.id.left_btn);
        type_text = (TextView) findViewById(R.id.type_text);
        search_text = (EditText) findViewById(R.id.search_text);
        search_button = (TextView) findViewById(R.id.search_button);
        title_list = (ListView) findViewById(R.id.title_list);
        empty_data_layout = (LinearLayout) findViewById(R.id.empty_data_layout);
        data_layout = (LinearLayout) findViewById(R.id.data_layout);
        refreshlayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        rv_waterfall = (RecyclerView) findViewById(R.id.rv_waterfall);

        rv_waterfall.setHasFixedSize(true);
        rv_waterfall.setItemAnimator(null);
        // One vertical span, so the staggered grid lays items out as a plain list.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        // Gaps left between items are not filled by moving items around.
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rv_waterfall.setLayoutManager(manager);
        //添加自定义分割线
        StaggeredDividerItemDecoration divider = new StaggeredDividerItemDecoration(15, 1);
        // 15 dp spacing with a span count of 1, matching the single span of the layout manager.
        rv_waterfall.addItemDecoration(divider);

        adapter = new RLListAdapter(this);
        rv_waterfall.setAdapter(adapter);
        // Starts with the empty list; rows arrive only after a search, refresh or returned result.
        adapter.replaceAll(list);
        /**
         * item的点击响应
         */
        adapter.setOnItemClickListener(new RLListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(RLSearchActivity.this, RLDetailsActivity.class);
                intent.putExtra("lessonId", list.get(position).get("id"));
                intent.putExtra("lessonDesc", list.get(position).get("lessonDesc"));
                // Request code 1 is matched in onActivityResult to reload once the details screen
                // returns.
                RLSearchActivity.this.startActivityForResult(intent, 1);
            }
        });
        adapter.setOnItemBuyClickListener(new RLListAdapter.OnItemBuyClickListener() {
            @Override
            public void onItemBuyClick(int position) {
                //购买
                Intent intent = new Intent(RLSearchActivity.this, RLBuyActivity.class);
                intent.putExtra("lessonId", list.get(position).get("id"));
                intent.putExtra("flag", "L");
                intent.putExtra("chapterId", "");
                intent.putExtra("price", list.get(position).get("price"));
                intent.putExtra("num", "");
                intent.putExtra("content", list.get(position).get("lessonName"));
                intent.putExtra("dayS", list.get(position).get("dayS"));
                startActivity(intent);
            }
        });
        //刷新的监听
        refreshlayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull final RefreshLayout refreshLayout) {
                // The request starts after 500 ms, and finishRefresh is called right after it is
                // issued, so the spinner ends before the reply arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNo = 1;
                        // Refresh drops the keyword but keeps typeId, so it reloads page 1 of the
                        // current type only.
                        searchKey = "";
                        setSearchData();
                        refreshLayout.finishRefresh();
                    }
                }, 500);
            }
        });
        refreshlayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // There is no upper bound here; setSearchData turns load-more off once the
                        // reply's pageNo reaches pageCount.
                        pageNo++;
                        setSearchData();
                        refreshLayout.finishLoadMore();
                    }
                }, 500);
            }
        });
    }

    private void setLisetner() {
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        type_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the type list only when there are types, hiding both the result and empty
                // layouts so the list takes their place.
                if (title_list != null) {
                    if (mTitleList.size() > 0) {
                        title_list.setVisibility(View.VISIBLE);
                        empty_data_layout.setVisibility(View.GONE);
                        data_layout.setVisibility(View.GONE);
                    }
                }
            }
        });
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (title_list != null && search_text != null) {
                    title_list.setVisibility(View.GONE);
                    // Trimmed keyword; searching with an empty field sends an empty
                    // queryCondition.
                    searchKey = search_text.getText().toString().trim();
                    pageNo = 1;
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only while the field has focus.
                    if (inputManager != null && search_text.hasFocus()) {
                        search_text.clearFocus();
                        inputManager.hideSoftInputFromWindow(search_text.getWindowToken(), 0);
                    }
                    // pageNo was reset to 1 above, so setRecordedLessonData replaces the rows
                    // rather than appending.
                    setSearchData();
                }
            }
        });
    }

    private void initData() {
        // The cast expects the extra to be an ArrayList of string maps.
        mTitleList = (ArrayList<Map<String, String>>) getIntent().getSerializableExtra("titleList");
        if (mTitleList.size() > 0) {
            // Binds each type's typeName and typeId to the row's two text views.
            SimpleAdapter mTitleAdapter = new SimpleAdapter(this, mTitleList, R.layout.layout_rl_search_title_list_item,
                    new String[]{"typeName", "typeId"}, new int[]{R.id.type_name, R.id.type_id});
            title_list.setAdapter(mTitleAdapter);
            title_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                    String titleName = mTitleList.get(position).get("typeName");
                    type_text.setText(titleName);
                    // Picking a type only stores it and hides the list; the next search, refresh
                    // or load sends it.
                    typeId = mTitleList.get(position).get("typeId");
                    title_list.setVisibility(View.GONE);
                }
            });
        }
    }

    private void setSearchData() {
        JSONObject reqJson = new JSONObject();
        reqJson.put("funCode", "queryLessonList");
        reqJson.put("pageNo", pageNo);
        reqJson.put("queryCondition", searchKey);
        reqJson.put("typeId", typeId);
        // The user id comes from the cached "loginId" preference.
        reqJson.put("userId", CacheProcess.getCacheValueInSharedPreferences(this, "loginId"));
        Log.d("=============", "reqJson: " + reqJson.toString());
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqJson.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                String result = responseObj.toString();
                Log.d("=============", "result: " + result);
                JSONObject object = JSONObject.parseObject(result);
                String resultCode = object.getString("resultCode");
                String resultMessage = object.getString("resultMessage");
                // Code "1" shows the server message and empties the results; "0" carries a page of
                // lessons.
                if (resultCode.equals("1")) {
                    UIUtils.showToast(resultMessage);
                    list.clear();
                    adapter.replaceAll(list);
                } else if (resultCode.equals("0")) {
                    recordLessonList = object.getJSONArray("lessonList");
                    // Rows are built before pagNo is read, so setRecordedLessonData uses the local
                    // pageNo to choose between replacing and appending.
                    setRecordedLessonData();
                    pagNo = object.getString("pageNo");
                    pagCount = object.getString("pageCount");
                    // For example pageNo "2" with pageCount "2" turns load-more off, while "1" of
                    // "2" keeps it on.
                    if (Integer.valueOf(pagNo) >= Integer.valueOf(pagCount))
                        refreshlayout.setEnableLoadMore(false);
                    else
                        refreshlayout.setEnableLoadMore(true);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // Steps back a load-more so the same page is asked for again; pageNo never drops
                // below 1.
                if (pageNo > 1) {
                    pageNo--;
                }
                UIUtils.showToast("网络异常，请稍后重试");
            }
        });
    }

    private void setRecordedLessonData() {
        // Page 1 replaces the results; later pages append.
        if (pageNo == 1) {
            list.clear();
        }
        // A null or empty lessonList counts as no rows.
        if (recordLessonList != null && recordLessonList.size() > 0) {
            empty_data_layout.setVisibility(View.GONE);
            data_layout.setVisibility(View.VISIBLE);
            for (int i = 0; i < recordLessonList.size(); i++) {
                Map<String, String> item = new HashMap<String, String>();
                // Each lesson is flattened to a map of twelve string fields, and a field missing
                // from the JSON gives a null value.
                item.put("coverImg", recordLessonList.getJSONObject(i).getString("coverImg"));
                item.put("copyRight", recordLessonList.getJSONObject(i).getString("copyRight"));
                item.put("price", recordLessonList.getJSONObject(i).getString("price"));
                item.put("linePrice", recordLessonList.getJSONObject(i).getString("linePrice"));
                item.put("typeName", recordLessonList.getJSONObject(i).getString("typeName"));
                item.put("typeId", recordLessonList.getJSONObject(i).getString("typeId"));
                item.put("id", recordLessonList.getJSONObject(i).getString("id"));
                item.put("pushDate", recordLessonList.getJSONObject(i).getString("pushDate"));
                item.put("lessonDesc", recordLessonList.getJSONObject(i).getString("lessonDesc"));
                item.put("lessonName", recordLessonList.getJSONObject(i).getString("lessonName"));
                item.put("isBuy", recordLessonList.getJSONObject(i).getString("isBuy"));
                item.put("playCount", recordLessonList.getJSONObject(i).getString("playCount"));
                item.put("dayS", recordLessonList.getJSONObject(i).getString("dayS"));
                list.add(item);
            }
            adapter.replaceAll(list);
        } else if (pageNo == 1) {
            // Only an empty page 1 shows the empty view; an empty later page leaves the current
            // rows and layouts as they are.
            empty_data_layout.setVisibility(View.VISIBLE);
            data_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds spacing around each staggered-grid item: half the gap on one side, chosen by the item's
     * span index, plus a full gap below.
     */
    class StaggeredDividerItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private float interval;

        public StaggeredDividerItemDecoration(float interval, int spanCount) {
            this.interval = interval;
            this.spanCount = spanCount;
        }

        /**
         * interval is in dp and converted to pixels on each call; for example 15 dp on a screen of
         * density 2 gives 30 px.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            //获取layoutParam
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            //获取spanIndex
            int index = layoutParams.getSpanIndex();
            //设置间距
            int dividerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, interval, getResources().getDisplayMetrics());
            //左右分别发右一半的距离,注意是1/2 dividerSize，由于重叠第一个图片仅右有dividerSize/2的空间设置
            if (index % spanCount == 0) {
                // With one span every index gives 0 modulo 1, so each item gets 15 px on the right
                // and 30 px below in that example; with two spans the left column gets right
                // padding and the right column left padding, adding up to a 30 px middle gap.
                outRect.right = dividerSize / 2;
            } else {
                outRect.left = dividerSize / 2;
            }
            //最下方也存在一块dividerSize
            outRect.bottom = dividerSize;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads page 1 with the current keyword and type when the details screen returns result
        // code 1 for request 1.
        if (requestCode == 1 && resultCode == 1) {
            pageNo = 1;
            setSearchData();
        }
    }
}
