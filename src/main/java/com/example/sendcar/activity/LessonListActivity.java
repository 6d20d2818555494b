/*
 * Shows a paged, searchable lesson list in a GridView, with a horizontal strip of category tabs
 * above it. Every load goes through initDataThread, which sends the shared fields pageNo,
 * searchStr and typeId to the server. On success it fills mlist1 through setRecordedLessonData and
 * builds the tab strip through addTitleLayout. The search button, pull-to-refresh, load-more and
 * tab clicks each set or advance those fields before calling initDataThread, and onResume reloads
 * page 1. Tapping a lesson opens a details screen with that row's values from mlist1.
 */
package com.example.sendcar.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.adapter.LessonListAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.TitleBarView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 精品课界面
 */
public class LessonListActivity extends AppCompatActivity {
    private LinearLayout titleLayout;
    private HorizontalScrollView scrollView;
    private SmartRefreshLayout refreshlayout;
    private GridView gridView;
    private TextView empty_view;
    private LessonListAdapter adapter;
    private JSONArray recordLessonList;
    /**
     * Page to request next; 1 means the response replaces the list, and any higher value means it
     * is appended.
     */
    private int pageNo = 1;
    /**
     * Current page and total page count as reported by the server, compared after each successful
     * load to switch load-more on or off.
     */
    private int pagNo = 0;
    private int pagCount = 0;
    private int mTitleMargin;
    /**
     * Horizontal scroll offset for each tab, by tab index: the summed widths plus margins of all
     * tabs before it, so entry 0 is always 0.
     */
    private ArrayList<Integer> moveToList = new ArrayList<>();
    private ArrayList<Map<String,String>> mListTitle = new ArrayList<>();//标题分类名称
    private ArrayList<TextView> textViewList=new ArrayList<TextView> ();//标题文本列表
    /**
     * The same list instance is handed to the adapter, so rows change here by clear/add followed
     * by notifyDataSetChanged.
     */
    private List<Map<String,String>> mlist1=new ArrayList<Map<String,String>>();
    private EditText search_text;
    private TextView search_button;
    private String searchStr = "";
    private String typeId="";
    /**
     * Starts at 0 to match the first tab ("全部"), which addTitleLayout highlights when it is
     * created.
     */
    private int currentPos = 0;//当前菜单标题位置
    private String flag = "N";
    @SuppressLint("UseSparseArrays")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_list);
        TitleBarView tbv = (TitleBarView) findViewById(R.id.title1);
        tbv.setTitleBackgroundColor(getResources().getColor(R.color.common));
        tbv.setTitleBar("精品课", 0, 8, 0, false);
        tbv.setTitleTextColor(Color.parseColor("#000000"));
        tbv.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
        tbv.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initView();
    }

    @Override
    public void onResume() {
        Log.d("================", "RLListFragment onResume: ");
        // onCreate sends no request, so the first load happens here; returning from the details
        // screen also reloads page 1, keeping the current search text and category.
        pageNo = 1;
        initDataThread();
        super.onResume();
    }

    private void initView(){
        scrollView = (HorizontalScrollView)findViewById(R.id.scrollView);
        titleLayout = (LinearLayout)findViewById(R.id.titleLayout);
        refreshlayout = (SmartRefreshLayout)findViewById(R.id.refreshlayout);
        search_text = (EditText)findViewById(R.id.search_text);
        search_button = (TextView) findViewById(R.id.search_button);
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A search keeps the selected category (typeId) and restarts from page 1.
                searchStr = search_text.getText().toString();
                pageNo = 1;
                flag = "N";
                initDataThread();
            }
        });
        empty_view = (TextView)findViewById(R.id.empty_view);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, 1);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        gridView = (GridView) findViewById(R.id.grid_view);
        // showLessonDetail receives an index into mlist1, the same list the adapter renders, so
        // the row's map supplies the extras.
        adapter = new LessonListAdapter(LessonListActivity.this,mlist1) {
            @Override
            protected void showLessonDetail(int position) {
                Intent in = new Intent(LessonListActivity.this, RLDetailsActivity.class);
                in.putExtra("lessonId", mlist1.get(position).get("id"));
                in.putExtra("chapterCount", mlist1.get(position).get("chapterCount"));  //课程章节数量
                in.putExtra("lessonDesc", mlist1.get(position).get("lessonDesc"));   //课程简介
                in.putExtra("lessonRemarkes", mlist1.get(position).get("remarks"));
                in.putExtra("flag", "intent");
                // Started for a result with request code 1; onResume reloads page 1 when this
                // screen comes back.
                startActivityForResult(in,1);
            }
        };
        gridView.setAdapter(adapter);

        refreshlayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull final RefreshLayout refreshLayout) {
                // The reload runs 500 ms after the gesture; finishRefresh is called right after
                // the request is sent, while the response arrives later through the listener.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNo = 1;
                        // Pull-to-refresh drops the search text but keeps the selected category.
                        searchStr = "";
                        flag = "N";
                        initDataThread();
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
                        // Advances to the next page; if that request fails, onFailure steps pageNo
                        // back so the same page is asked for again.
                        pageNo = pageNo + 1;
                        flag = "N";
                        initDataThread();
                        refreshLayout.finishLoadMore();
                    }
                }, 500);
            }
        });
    }

    private void initDataThread(){
        // Remembers which page this request was for, so the failure handler can tell whether
        // another action has changed pageNo since.
        final int requestPageNo = pageNo;
        JSONObject reqJson = new JSONObject();
        reqJson.put("funCode","queryLessonList");
        reqJson.put("pageNo",pageNo);
        reqJson.put("queryCondition",searchStr);
        reqJson.put("typeId", typeId);
        reqJson.put("userId",CacheProcess.getCacheValueInSharedPreferences(this,"loginId"));
        Log.d("=============","reqJson: "+reqJson.toString());
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqJson.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                String result = responseObj.toString();
                Log.d("=============","result: "+result);
                JSONObject obj = JSONObject.parseObject(result);
                String resultCode = obj.getString("resultCode");
                String resultMessage = obj.getString("resultMessage");
                // "1" shows the server message and empties the list, and "0" is success; any other
                // code changes nothing on screen.
                if(resultCode.equals("1")){
                    UIUtils.showToast(resultMessage);
                    mlist1.clear();
                    adapter.notifyDataSetChanged();
                }else if(resultCode.equals("0")){
                    recordLessonList = obj.getJSONArray("lessonList");
                    // setRecordedLessonData reads the current pageNo to decide between replacing
                    // and appending.
                    setRecordedLessonData();
                    pagNo = obj.getInteger("pageNo");//当前页面
                    pagCount = obj.getInteger("pageCount");//总页数
                    // For example, page 3 of 3 turns load-more off, while page 2 of 3 keeps it on.
                    if(pagNo >= pagCount){
                        refreshlayout.setEnableLoadMore(false);
                    }else{
                        refreshlayout.setEnableLoadMore(true);
                    }
                    //层级分类
                    JSONArray typeList = JSONObject.parseArray(obj.getString("typeList"));
                    // Rebuilt on every success with "全部" (empty typeId) at index 0, so tab index i
                    // maps to mListTitle entry i and server category k sits at index k+1.
                    mListTitle.clear();
                    HashMap<String,String> map0 = new HashMap<>();
                    map0.put("typeName","全部");
                    map0.put("typeId","");
                    mListTitle.add(map0);
                    for(int i=0; i<typeList.size(); i++){
                        HashMap<String,String> map = new HashMap<>();
                        map.put("typeName",typeList.getJSONObject(i).getString("typeName"));
                        map.put("typeId",typeList.getJSONObject(i).getString("typeId"));
                        mListTitle.add(map);
                    }
                    // Tab views are created only while textViewList is empty, so later responses
                    // refresh mListTitle but never add, remove or relabel tabs.
                    if (textViewList.size()==0) {
                        for (int i=0; i<mListTitle.size(); i++) {
                            String title = mListTitle.get(i).get("typeName");
                            addTitleLayout(title,i);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // Rolls back only pages above 1, and only if pageNo still equals the failed page.
                // For example, load-more from 2 to 3 fails and pageNo returns to 2. If a refresh
                // has already set pageNo to 1, it is left alone.
                if (requestPageNo > 1 && pageNo == requestPageNo) {
                    pageNo = requestPageNo - 1;
                }
                UIUtils.showToast("加载失败，请稍后重试");
            }
        });
    }

    private void setRecordedLessonData(){
        // Page 1 replaces the rows; later pages append to them.
        if(pageNo == 1){
            mlist1.clear();
        }
        if(recordLessonList != null && recordLessonList.size() > 0){
            empty_view.setVisibility(View.GONE);
            for(int i=0 ; i<recordLessonList.size() ; i++){
                Map<String,String> map = new HashMap<String,String>();
                map.put("coverImg",recordLessonList.getJSONObject(i).getString("coverImg"));
                map.put("copyRight",recordLessonList.getJSONObject(i).getString("copyRight"));
                map.put("price",recordLessonList.getJSONObject(i).getString("price"));
                map.put("linePrice",recordLessonList.getJSONObject(i).getString("linePrice"));
                map.put("typeName",recordLessonList.getJSONObject(i).getString("typeName"));
                map.put("typeId",recordLessonList.getJSONObject(i).getString("typeId"));
                map.put("id",recordLessonList.getJSONObject(i).getString("id"));
                map.put("pushDate",recordLessonList.getJSONObject(i).getString("pushDate"));
                map.put("lessonDesc",recordLessonList.getJSONObject(i).getString("lessonDesc"));
                map.put("lessonName",recordLessonList.getJSONObject(i).getString("lessonName"));
                map.put("isBuy",recordLessonList.getJSONObject(i).getString("isBuy"));
                map.put("playCount",recordLessonList.getJSONObject(i).getString("playCount"));
                map.put("chapterCount",recordLessonList.getJSONObject(i).getString("chapterCount"));
                mlist1.add(map);
            }
            adapter.notifyDataSetChanged();
        }else{
            // An empty later page leaves the existing rows and the hidden empty view as they are.
            if(pageNo == 1){
                empty_view.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        }
    }

    //添加标题
    @SuppressLint("ResourceAsColor")
    private void addTitleLayout(String title,int i) {
        // Inflated without a parent; its layout params are supplied when it is added to
        // titleLayout.
        TextView tv = (TextView) getLayoutInflater().inflate(R.layout.activity_music_title, null);
        tv.setText(title);
        tv.setTextSize(14);
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tv.setTextColor(Color.parseColor("#666666"));
        tv.setTag(i);
        tv.setOnClickListener(new posOnClickListener());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 15 dp converted to pixels and kept in a field, because the offset sum below adds the
        // same margin.
        mTitleMargin = UIUtils.dip2px(15);
        layoutParams.leftMargin = mTitleMargin;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        titleLayout.addView(tv, layoutParams);

        textViewList.add(tv);
        // Only tab 0 gets the selected colour and background at creation, matching currentPos 0.
        if(i==0){
            textViewList.get(0).setTextColor(Color.parseColor("#333333"));
            textViewList.get(0).setBackgroundResource(R.drawable.rl_title_item_bg);
        }else{
            textViewList.get(i).setTextColor(Color.parseColor("#666666"));
        }

        // 获取textview的长度
        if (i == 0) {
            moveToList.add(0);
        } else {
            // Views have not been laid out yet, so the previous tab is measured with UNSPECIFIED
            // specs to get its natural width.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            textViewList.get(i - 1).measure(w, h);
            // Offset of tab i = offset of tab i-1 + width of tab i-1 + margin. With a 45 px margin
            // and tabs 100 px and 80 px wide, the offsets are 0, 145 and 270.
            moveToList.add(textViewList.get(i - 1).getMeasuredWidth()+ mTitleMargin + moveToList.get(moveToList.size() - 1));
        }
    }

    /**
     * 动态改变菜单标题
     */
    class posOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Tapping the tab that is already selected sends no request.
            if (((int) (v.getTag())) == currentPos) {
                return;
            } else {
                currentPos = ((int) (v.getTag()));
            }
            // Every tab is reset to the unselected style before the chosen one is highlighted, so
            // exactly one tab shows as selected.
            for (int i=0; i< textViewList.size(); i++) {
                textViewList.get(i).setTextColor(Color.parseColor("#666666"));
                textViewList.get(i).setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            textViewList.get(currentPos).setTextColor(Color.parseColor("#333333"));
            textViewList.get(currentPos).setBackgroundResource(R.drawable.rl_title_item_bg);
            // Scrolls the strip by the precomputed offset, which puts the chosen tab's left margin
            // at the strip's left edge.
            scrollView.scrollTo(moveToList.get(currentPos), 0);
            typeId = mListTitle.get(currentPos).get("typeId");
            // A typeId of "0" is sent as an empty string, the same as the "全部" tab.
            if("0".equals(typeId)){
                typeId = "";
            }
            // Changing category clears the search text and restarts from page 1.
            pageNo = 1;
            searchStr = "";
            flag = "Y";
            initDataThread();
        }
    }

    /**
     * Spaces items in a staggered grid by converting interval from dp to pixels on each call.
     * Items in span 0 get half the gap on their right; items in other spans get half on their
     * left; every item gets the full gap below. For example, 10 dp at density 2 gives 20 px: right
     * or left 10 and bottom 20.
     */
    class StaggeredDividerItemDecoration extends RecyclerView.ItemDecoration {

        private float interval;
        private int spanCount;

        public StaggeredDividerItemDecoration(float interval, int spanCount) {
            super();
            this.interval = interval;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            // This is the column (span) index, not the adapter position.
            int position = layoutParams.getSpanIndex();
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    interval, getResources().getDisplayMetrics());
            if (position % spanCount == 0) {
                outRect.right = px / 2;
            } else {
                outRect.left = px / 2;
            }
            outRect.bottom = px;
        }
    }

}
