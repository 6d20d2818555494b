/*
 * Lists recorded lessons in a paged single-column list, with a search box and a horizontal row of
 * category tabs. Every load goes through initDataThread, which sends the shared pageNo, searchStr
 * and typeId. Its success callback fills list through setRecordedLessonData, turns load-more on or
 * off from the server's page numbers, and builds the tabs from the first successful reply. Resume,
 * search, pull-to-refresh, tab clicks and a result from the details screen all reset pageNo to 1
 * before loading. Load-more raises pageNo, and a failed request lowers it again. Each tab's scroll
 * offset is kept in moveToList.
 */
package com.example.sendcar.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.activity.RLBuyActivity;
import com.example.sendcar.activity.RLDetailsActivity;
import com.example.sendcar.adapter.RLListAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RLListFragment extends Fragment {
    private View recoredLessonView;
    private RecyclerView rv_waterfall;
    /**
     * pageNo is the page to request next. pagNo and pagCount are the current page and the total
     * page count from the last reply.
     */
    private int pageNo = 1,pagNo = 0,pagCount = 0;
    private SmartRefreshLayout refreshlayout;
    private RLListAdapter adapter;
    /**
     * Horizontal scroll offset in pixels for each tab, indexed by tab position.
     */
    private ArrayList<Integer> moveToList=new ArrayList<Integer>();
    /**
     * Tab data: index 0 is the "all" entry with an empty typeId, followed by the server's types in
     * order.
     */
    private ArrayList<Map<String, String>> mListTitle = new ArrayList<Map<String, String>>();
    /**
     * Tab views, at the same indexes as mListTitle and moveToList.
     */
    private ArrayList<TextView> textViewList = new ArrayList<TextView>();
    /**
     * Rows behind the adapter; later pages are appended to it.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private JSONArray recordLessonList;
    private EditText search_text;
    private TextView empty_view,search_button;
    private String searchStr = "";
    private String typeId = "";
    private HorizontalScrollView scrollView;
    private LinearLayout titleLayout;
    /**
     * Selected tab index. It starts at 0 to match the first tab, which addTitleLayout highlights.
     */
    private int currentPos=0,mTitleMargin;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recoredLessonView = inflater.inflate(R.layout.fragment_rl, container, false);
        initView();
        return recoredLessonView;
    }

    @Override
    public void onResume() {
        Log.d("================","RLListFragment onResume: ");
        //数据
        pageNo = 1;
        // Reloads the first page on every resume, keeping the current search text and type filter.
        initDataThread();
        super.onResume();
    }

    private void initDataThread() {
        JSONObject reqMessage = new JSONObject();
        reqMessage.put("funCode", "queryLessonList");
        reqMessage.put("pageNo",pageNo);
        reqMessage.put("queryCondition",searchStr);
        reqMessage.put("typeId",typeId);
        // Sends the user id that is stored in shared preferences under "loginId".
        reqMessage.put("userId",CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginId"));
        Log.d("=============","reqJson: "+reqMessage.toString());
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqMessage.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                String resultStr = responseObj.toString();
                Log.d("=============","result: "+resultStr);
                JSONObject jsonObject = JSONObject.parseObject(resultStr);
                String resultCode = jsonObject.getString("resultCode");
                String resultMessage = jsonObject.getString("resultMessage");
                // Result code "1" shows the server message and empties the list. Result code "0"
                // carries lesson data.
                if(resultCode.equals("1")){
                    UIUtils.showToast(resultMessage);
                    list.clear();
                    adapter.replaceAll(list);
                }
                else if(resultCode.equals("0")){
                    recordLessonList = jsonObject.getJSONArray("lessonList");
                    setRecordedLessonData();
                    // For example, pageNo 2 with pageCount 2 disables load-more, while pageNo 1
                    // with pageCount 3 enables it.
                    pagNo = jsonObject.getInteger("pageNo");
                    pagCount = jsonObject.getInteger("pageCount");
                    if (pagNo >= pagCount) {
                        refreshlayout.setEnableLoadMore(false);
                    } else {
                        refreshlayout.setEnableLoadMore(true);
                    }
                    JSONArray typeList = JSONObject.parseArray(jsonObject.getString("typeList"));
                    mListTitle.clear();

                    // Puts the "all" tab first, with an empty typeId so that no type filter is
                    // sent.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("typeName", "全部");
                    map.put("typeId", "");
                    mListTitle.add(map);
                    for (int i = 0; i < typeList.size(); i++) {
                        map = new HashMap<String, String>();
                        map.put("typeName", typeList.getJSONObject(i).getString("typeName"));
                        map.put("typeId", typeList.getJSONObject(i).getString("typeId"));
                        mListTitle.add(map);
                    }
                    // Tab views are built only from the first successful reply. Later replies
                    // refresh mListTitle but keep the existing views, so a tab's index only
                    // matches its data while the type list keeps the same order.
                    if (textViewList.size() == 0) {
                        for (int i = 0; i < mListTitle.size(); i++) {
                            addTitleLayout(mListTitle.get(i).get("typeName"),i);
                        }
                    }
                }
            }
            @Override
            public void onFailure(Object reasonObj) {
                // Takes back the increment made by load-more, so the next load-more asks for the
                // same page again. Page 1 is never lowered.
                if (pageNo > 1) {
                    pageNo--;
                }
                UIUtils.showToast("网络异常，请稍后重试");
            }
        });
    }

    /**
     * Returns the live tab list, which is cleared and refilled on each successful reply.
     */
    public ArrayList<Map<String, String>> getmListTitle() {
        return mListTitle;
    }

    private void setRecordedLessonData() {
        // Page 1 replaces the list and later pages append to it. onResume reloads from page 1.
        if(pageNo == 1){
            list.clear();
        }
        if(recordLessonList != null && recordLessonList.size()>0) {
            empty_view.setVisibility(View.GONE);
            rv_waterfall.setVisibility(View.VISIBLE);
            for (int i = 0; i < recordLessonList.size(); i++) {
                // Flattens each lesson into a string map. The adapter and the click handlers read
                // these keys.
                Map<String, String> map = new HashMap<String, String>();
                map.put("coverImg", recordLessonList.getJSONObject(i).getString("coverImg"));
                map.put("copyRight", recordLessonList.getJSONObject(i).getString("copyRight"));
                map.put("price", recordLessonList.getJSONObject(i).getString("price"));
                map.put("linePrice", recordLessonList.getJSONObject(i).getString("linePrice"));
                map.put("typeName", recordLessonList.getJSONObject(i).getString("typeName"));
                map.put("typeId", recordLessonList.getJSONObject(i).getString("typeId"));
                map.put("id", recordLessonList.getJSONObject(i).getString("id"));
                map.put("pushDate", recordLessonList.getJSONObject(i).getString("pushDate"));
                map.put("lessonDesc", recordLessonList.getJSONObject(i).getString("lessonDesc"));
                map.put("lessonName", recordLessonList.getJSONObject(i).getString("lessonName"));
                map.put("isBuy", recordLessonList.getJSONObject(i).getString("isBuy"));
                map.put("playCount", recordLessonList.getJSONObject(i).getString("playCount"));
                map.put("dayS", recordLessonList.getJSONObject(i).getString("dayS"));
                list.add(map);
            }

            // Hands over the whole accumulated list each time, not just the new page.
            adapter.replaceAll(list);
        }
        else {
            // An empty later page leaves the current rows and visibility alone. Only an empty
            // first page shows the empty view.
            if(pageNo == 1){
                empty_view.setVisibility(View.VISIBLE);
                rv_waterfall.setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        scrollView = (HorizontalScrollView) recoredLessonView.findViewById(R.id.scrollView);
        titleLayout = (LinearLayout) recoredLessonView.findViewById(R.id.titleLayout);
        refreshlayout = recoredLessonView.findViewById(R.id.refreshlayout);
        search_text = recoredLessonView.findViewById(R.id.search_text);
        search_button = recoredLessonView.findViewById(R.id.search_button);
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search keeps the current type filter and starts again from page 1.
                searchStr = search_text.getText().toString();
                pageNo = 1;
                initDataThread();
            }
        });
        empty_view = recoredLessonView.findViewById(R.id.empty_view);
        rv_waterfall = recoredLessonView.findViewById(R.id.rv_waterfall);
        rv_waterfall.setHasFixedSize(true); //这个配置可以防止因为数据源或者宽高改变而导致Item重新布局
        rv_waterfall.setItemAnimator(null); //去掉动画可以防止Item刷新闪烁问题
        // One vertical span makes this a single-column list. GAP_HANDLING_NONE stops the manager
        // from moving items between spans.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL);
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rv_waterfall.setLayoutManager(manager);
        // Spacing of 15 dp, with a span count of 1 to match the layout manager.
        rv_waterfall.addItemDecoration(new StaggeredDividerItemDecoration(15, 1));//增加分隔线以及边距
        adapter = new RLListAdapter(getActivity()); //创建适配器对象
        rv_waterfall.setAdapter(adapter);   //把适配器关联到布局对象上
        adapter.replaceAll(list);
        //添加监听事件
        adapter.setOnItemClickListener(new RLListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), RLDetailsActivity.class);
                // Position indexes into list, which matches the adapter's rows because the adapter
                // is always fed list itself.
                intent.putExtra("lessonId",list.get(position).get("id"));
                intent.putExtra("lessonDesc",list.get(position).get("lessonDesc"));
                // Request code 1 pairs with onActivityResult, which reloads when the details
                // screen answers with result code 1.
                startActivityForResult(intent,1);
            }
        });
        adapter.setOnItemBuyClickListener(new RLListAdapter.OnItemBuyClickListener() {
            @Override
            public void onItemBuyClick(int position) {
                // Nothing opens when the row has no lesson id.
                if(StringUtil.isBlank(list.get(position).get("id")))
                    return;
                Intent intent = new Intent(getActivity(), RLBuyActivity.class);
                intent.putExtra("lessonId",list.get(position).get("id"));
                // Sends flag "L" with an empty chapterId and num, along with the row's price, name
                // and dayS.
                intent.putExtra("flag","L");
                intent.putExtra("chapterId","");
                intent.putExtra("price",list.get(position).get("price"));
                intent.putExtra("num","");
                intent.putExtra("content",list.get(position).get("lessonName"));
                intent.putExtra("dayS",list.get(position).get("dayS"));
                startActivity(intent);
            }
        });
        refreshlayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

                // Waits 500 ms, then starts the reload. finishRefresh runs right after the request
                // is sent, not when the reply arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNo = 1;
                        // Drops the search filter but leaves the text in search_text and keeps
                        // typeId.
                        searchStr = "";
                        initDataThread();
                        refreshLayout.finishRefresh();
                    }
                }, 500);

            }
        });
        refreshlayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The failure callback undoes this increment if the request fails.
                        pageNo++;
                        initDataThread();
                        refreshLayout.finishLoadMore();
                    }
                }, 500);

            }
        });

    }
    /**
     * 瀑布流布局分隔线
     */
    class StaggeredDividerItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * 分隔项
         */
        private float interval;
        /**
         * Number of columns; a spanIndex is mapped to left or right with pos % spanCount.
         */
        private int spanCount;

        public StaggeredDividerItemDecoration(float interval, int spanCount) {
            this.interval = interval;
            this.spanCount = spanCount;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            //由于瀑布流中左右间隔相同，通过pos可以判断是哪一列
            int pos = layoutParams.getSpanIndex();
            // Converts interval from dp to pixels on each call; for example, 15 dp at density 2.0
            // gives 30 px, so the side inset is 15 px.
            int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.interval, getActivity().getResources().getDisplayMetrics());
            // With spanCount 1, pos % 1 is always 0, so every item gets a right inset of space / 2
            // and a bottom inset of space.
            if (pos % spanCount == 0) {
                outRect.right = space / 2;
            } else {
                outRect.left = space / 2;
            }
            outRect.bottom = space;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the first page only when the details screen opened from a row click returns
        // result code 1.
        if(requestCode == 1 && resultCode == 1){
            pageNo = 1;
            initDataThread();
        }
    }
    /**
     * Adds one tab whose tag is its index. flag must equal textViewList.size() before the add,
     * because the tab is then read back with get(flag).
     */
    private void addTitleLayout(String title,int flag) {
        TextView moodFeedBack = (TextView)getLayoutInflater().inflate(R.layout.activity_music_title, null);
        moodFeedBack.setText(title);
        moodFeedBack.setTextSize(14);
        moodFeedBack.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        moodFeedBack.setTextColor(Color.parseColor("#666666"));
        moodFeedBack.setTag(flag);
        moodFeedBack.setOnClickListener(new posOnClickListener());

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each tab has a 15 dp left margin, and the same value is used in the offset sum below.
        mTitleMargin = UIUtils.dip2px(15);
        layoutParams1.leftMargin = mTitleMargin;
        layoutParams1.gravity = Gravity.CENTER_VERTICAL;
        titleLayout.addView(moodFeedBack, layoutParams1);

        textViewList.add(moodFeedBack);
        // Tab 0 starts highlighted, matching currentPos = 0.
        if(flag == 0){
            textViewList.get(0).setTextColor(Color.parseColor("#333333"));
            textViewList.get(0).setBackgroundResource(R.drawable.rl_title_item_bg);
        }else {
            textViewList.get(flag).setTextColor(Color.parseColor("#666666"));
        }

        // Offsets add up: tab 0 sits at 0, and each later tab is at the previous offset plus the
        // previous tab's width plus the margin. For example, a 60 px first tab with a 30 px margin
        // puts tab 1 at 90.
        if(flag==0){
            moveToList.add(0);
        }else{
            // UNSPECIFIED measure specs give the previous tab its natural width, since it may not
            // have been laid out yet.
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            textViewList.get(flag-1).measure(width, height);
            int mw = textViewList.get(flag-1).getMeasuredWidth();
            moveToList.add(mw+mTitleMargin+moveToList.get(moveToList.size()-1));
        }
    }

    /**
     * Handles a tab click: it moves the highlight, scrolls the row and reloads with that tab's
     * type.
     */
    class posOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            // Clicking the tab that is already selected does nothing.
            if((int)v.getTag()==currentPos)return;
            currentPos=(int) v.getTag();
            // Resets every tab to the normal style before highlighting the selected one.
            for(int i=0;i<textViewList.size();i++){
                textViewList.get(i).setTextColor(Color.parseColor("#666666"));
                textViewList.get(i).setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            textViewList.get(currentPos).setTextColor(Color.parseColor("#333333"));
            textViewList.get(currentPos).setBackgroundResource(R.drawable.rl_title_item_bg);
            // Scrolls the tab row so that the selected tab's start offset is at the left edge.
            scrollView.scrollTo( moveToList.get(currentPos),0);
            typeId = mListTitle.get(currentPos).get("typeId");
            // A server typeId of "0" is sent as empty, the same as the "all" tab.
            if("0".equals(typeId)){
                typeId = "";
            }
            pageNo = 1;
            // Changing tabs clears the search filter and starts again from page 1.
            searchStr = "";
            initDataThread();
        }

    }
}
