/*
 * Shows a points-mall catalogue as a two-column staggered grid, fetched page by page from the
 * shared request endpoint. Every query goes through initDataThread, which reads the filter state
 * kept in fields (orderFlag, typeId, the search box text, pageNo). The search button, sort
 * buttons, category tabs, pull-to-refresh, load-more and the return from the detail screen only
 * change those fields and then call it. A successful response rebuilds list for the adapter and
 * switches load-more on or off. The first success also builds the category tab row, and tab taps
 * feed typeId back into the next query.
 */
package com.example.sendcar.fragment;

import android.content.Context;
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.activity.MoneyShopDetailActivity;
import com.example.sendcar.adapter.IntegralMallAdapter;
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
 * 积分商城
 *
 */
public class IntegralMallFragment extends Fragment {

    private SmartRefreshLayout refreshlayout;
    private View integralMallView;
    private RecyclerView rv_waterfall;
    private IntegralMallAdapter adapter;
    private ArrayList<Integer> imageIds = new ArrayList<>();
    private String resultInfo = "{\"pagNo\":1,\"commodityTypeList\":[{\"typeName\":\"乐器\",\"typeId\":\"2c01971e1e894d1d9da115ffa3e7e54c\"}],\"resultCode\":\"0\",\"pageSize\":10,\"resultMessage\":\"查询成功\",\"commodityList\":[{\"sellCount\":20,\"commodityCover\":\"https://img.alicdn.com/imgextra/i2/1768794909/O1CN01CKdEta1m8MmMY6wue_!!1768794909.jpg_430x430q90.jpg\",\"commodityId\":\"612373dd515f483cb1007e8ee92bfebb\",\"integralPrice\":170000,\"isHot\":\"N\",\"commodityName\":\"商品名称\",\"stockCount\":10}],\"pagCount\":0}";
    private RadioGroup radioGroup;
    private RadioButton sort_price, sort_num;
    /**
     * Raw commodity array from the last successful response; setMallData converts it into rows.
     */
    private JSONArray commodityList;
    private String pagNo;
    private String pagCount;
    private TextView search_btn;
    private EditText search_text;
    /**
     * Page to request next; 1 means the response replaces the rows instead of appending to them.
     */
    private int pageNo = 1;
    private int mTitleMargin;
    private LinearLayout titleLayout;
    /**
     * Category tabs with the synthetic 全部 entry at index 0; each entry's id equals its index here.
     */
    private List<Map<String, String>> mListTitle = new ArrayList<>();
    /**
     * Tab views in the same order as mListTitle; stays empty until the first successful response.
     */
    private ArrayList<TextView> textViewList = new ArrayList<>();
    /**
     * Rows shown in the grid; item clicks index it by adapter position.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private String orderFlag = "";//P价格  S销量
    /**
     * Empty means no category filter; set from the selected tab.
     */
    private String typeId="";
    /**
     * Index of the highlighted tab, starting at the 全部 tab.
     */
    private int currentPos = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        integralMallView = inflater.inflate(R.layout.fragment_integral_mall, container, false);
        initView();
        initDataThread();
        return integralMallView;
    }

    /**
     * Builds the list request from the current filter fields and sends it, with pageSize fixed at
     * 20 and pNo carrying pageNo, both as strings. The keyword is read from the search box on
     * every call, so text typed but not submitted also affects refreshes, sorts and tab switches.
     */
    private void initDataThread() {
        JSONObject params = new JSONObject();
        params.put("funCode", "shopCommodityList");
        params.put("userId", CacheProcess.getCacheValueInSharedPreferences(getActivity(),"loginId"));
        params.put("roleId", CacheProcess.getCacheValueInSharedPreferences(getActivity(),"roleId"));
        params.put("orderFlag", orderFlag);
        params.put("typeId", typeId);
        params.put("keyword", search_text.getText().toString());
        params.put("pageSize", "20");
        params.put("pNo", pageNo + "");
        // Captures the page this request is for, so the callbacks can tell whether pageNo moved
        // while it was in flight.
        final int requestedPage = pageNo;
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), params.toString(), new DisposeDataListener() {

            @Override
            public void onSuccess(Object responseObj) {
                // Drops a response for a page beyond the current pageNo. For example, page 3 was
                // requested and then a refresh set pageNo to 1; 1 < 3, so the late page 3 is not
                // appended to the new list.
                if (pageNo < requestedPage) {
                    return;
                }
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                String resultCode = object.getString("resultCode");
                String resultMessage = object.getString("resultMessage");
                // resultCode 1 shows the server message and empties the grid, 0 is the success
                // path, and any other code changes nothing.
                if ("1".equals(resultCode)) {
                    UIUtils.showToast(resultMessage);
                    list.clear();
                    adapter.replaceAll(list);
                } else if ("0".equals(resultCode)) {
                    commodityList = object.getJSONArray("commodityList");
                    setMallData();
                    pagNo = object.getString("pagNo");
                    pagCount = object.getString("pagCount");
                    // Load-more stays on while the returned page number does not exceed the page
                    // count: pagNo 2 with pagCount 3 keeps it on, and pagNo 4 with pagCount 3
                    // turns it off.
                    if (Integer.valueOf(pagNo) > Integer.valueOf(pagCount)) {
                        refreshlayout.setEnableLoadMore(false);
                    } else {
                        refreshlayout.setEnableLoadMore(true);
                    }
                    JSONArray mTitleArray = JSONObject.parseArray(object.getString("commodityTypeList"));
                    mListTitle.clear();
                    // The 全部 tab always sits at index 0 with typeId 0; the click handler turns
                    // that 0 back into an empty typeId, meaning no category filter.
                    Map<String, String> mTitleMap = new HashMap<>();
                    mTitleMap.put("typeName", "全部");
                    mTitleMap.put("typeId", "0");
                    mTitleMap.put("id", "0");
                    mListTitle.add(mTitleMap);
                    for (int i = 0; i < mTitleArray.size(); i++) {
                        Map<String, String> map = new HashMap<>();
                        map.put("typeName", mTitleArray.getJSONObject(i).getString("typeName"));
                        map.put("typeId", mTitleArray.getJSONObject(i).getString("typeId"));
                        // Category i gets id i + 1, which is its index in mListTitle and becomes
                        // its tab's tag.
                        map.put("id", i + 1 + "");
                        mListTitle.add(map);
                    }
                    // Tabs are created only while none exist, so later responses update mListTitle
                    // but never rebuild the tab row.
                    if(textViewList.size()==0)
                    for (int i = 0; i < mListTitle.size(); i++) {
                        addTitleLayout(mListTitle.get(i).get("typeName"), Integer.parseInt(mListTitle.get(i).get("id")));
                    }
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // Rolls back pageNo only when the failed request is still the current page and
                // above 1, so the next load-more asks for the same page again: page 3 fails,
                // pageNo returns to 2, and the next pull requests 3.
                if (requestedPage == pageNo && pageNo > 1) {
                    pageNo -= 1;
                }
                UIUtils.showToast("加载失败");
            }
        });
    }

    /**
     * Page 1 replaces the rows and later pages append. The adapter is refreshed on every call, so
     * an empty page 1 empties the grid.
     */
    private void setMallData() {
        if (pageNo == 1) {
            list.clear();
        }
        if (commodityList != null && commodityList.size() > 0) {
            for (int i = 0; i < commodityList.size(); i++) {
                // Every field is stored as a string, so numbers arrive as text; integralPrice
                // 170000 becomes "170000".
                Map<String, String> map = new HashMap<>();
                map.put("sellCount", commodityList.getJSONObject(i).getString("sellCount"));
                map.put("commodityCover", commodityList.getJSONObject(i).getString("commodityCover"));
                map.put("commodityId", commodityList.getJSONObject(i).getString("commodityId"));
                map.put("integralPrice", commodityList.getJSONObject(i).getString("integralPrice"));
                map.put("isHot", commodityList.getJSONObject(i).getString("isHot"));
                map.put("commodityName", commodityList.getJSONObject(i).getString("commodityName"));
                map.put("stockCount", commodityList.getJSONObject(i).getString("stockCount"));
                list.add(map);
            }
        }
        adapter.replaceAll(list);
    }

    /**
     * Binds the views and wires every control that changes the query; each control resets or
     * advances pageNo before calling initDataThread.
     */
    private void initView() {
        titleLayout = (LinearLayout) integralMallView.findViewById(R.id.titleLayout);
        radioGroup = (RadioGroup) integralMallView.findViewById(R.id.radioGroup);
        sort_price = (RadioButton) integralMallView.findViewById(R.id.sort_price);
        sort_num = (RadioButton) integralMallView.findViewById(R.id.sort_num);
        search_text = (EditText) integralMallView.findViewById(R.id.search_text);
        search_btn = (TextView) integralMallView.findViewById(R.id.search_btn);
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNo = 1;
                initDataThread();
            }
        });

        refreshlayout = (SmartRefreshLayout) integralMallView.findViewById(R.id.refreshlayout);

        rv_waterfall = (RecyclerView) integralMallView.findViewById(R.id.rv_waterfall);
        rv_waterfall.setHasFixedSize(true);
        rv_waterfall.setItemAnimator(null);
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the grid does not rebalance its columns on its own; the scroll
        // listener below asks for that explicitly.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rv_waterfall.setLayoutManager(layoutManager);
        // Uses a 15 dp spacing across 2 columns, matching the span count of the layout manager
        // above.
        rv_waterfall.addItemDecoration(new StaggeredDividerItemDecoration(15, 2));
        adapter = new IntegralMallAdapter(getActivity());
        rv_waterfall.setAdapter(adapter);
        // Gives the adapter the still-empty list, so the grid starts blank until the first
        // response.
        adapter.replaceAll(list);
        adapter.setOnItemClickListener(new IntegralMallAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), MoneyShopDetailActivity.class);
                // position indexes list directly, so list must match what the adapter was last
                // given.
                intent.putExtra("commodityId", list.get(position).get("commodityId"));
                // Request code 1 is matched in onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
        rv_waterfall.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int[] firstPositions = new int[2];
                layoutManager.findFirstCompletelyVisibleItemPositions(firstPositions);//找到第一条完整显示的item
                // When scrolling stops with item 1 fully visible in either column, span
                // assignments are recomputed so the columns are laid out again from the top.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (firstPositions[0] == 1 || firstPositions[1] == 1)) {
                    layoutManager.invalidateSpanAssignments();
                }
            }
        });
        //下拉刷新
        refreshlayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull final RefreshLayout refreshLayout) {
                // Restarts at page 1 after a 500 ms delay; finishRefresh runs right after the
                // request is sent, not when its response arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNo = 1;
                        initDataThread();
                        refreshLayout.finishRefresh();
                    }
                }, 500);
            }
        });
        //上拉加载
        refreshlayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Advances to the next page; onFailure rolls this back if the request
                        // fails.
                        pageNo += 1;
                        initDataThread();
                        refreshLayout.finishLoadMore();
                    }
                }, 500);
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Either sort choice restarts at page 1. P and S are the only flags set, and
                // orderFlag stays empty until one is chosen.
                switch (checkedId) {
                    case R.id.sort_price:
                        orderFlag = "P";
                        pageNo = 1;
                        initDataThread();
                        break;
                    case R.id.sort_num:
                        orderFlag = "S";
                        pageNo = 1;
                        initDataThread();
                        break;
                }
            }
        });
    }

    /**
     * Adds one tab to the title row. tag is the tab's index in both textViewList and mListTitle,
     * so tabs must be added in list order starting at 0. Tab 0 starts highlighted, matching
     * currentPos 0.
     */
    private void addTitleLayout(final String titleName, final int tag) {
        TextView textView = (TextView) getLayoutInflater().inflate(
                R.layout.activity_music_title, null);
        textView.setText(titleName);
        textView.setTextSize(14);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setTextColor(Color.parseColor("#666666"));
        textView.setTag(tag);
        textView.setOnClickListener(new posOnClickListener());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Sets 5 dp margins on each side; at density 3 that is (int)(5 * 3 + 0.5) = 15 px.
        mTitleMargin = dip2px(getActivity(), 5);
        params.leftMargin = mTitleMargin;
        params.rightMargin = mTitleMargin;
        params.gravity = Gravity.CENTER_VERTICAL;
        titleLayout.addView(textView, params);
        textViewList.add(textView);
        if (tag == 0) {
            textViewList.get(0).setTextColor(Color.parseColor("#333333"));
            textViewList.get(0).setBackgroundResource(R.drawable.rl_title_item_bg);
        } else {
            textViewList.get(tag).setTextColor(Color.parseColor("#666666"));
        }
    }

    /**
     * Converts dp to whole pixels by rounding to the nearest value: 5 dp at density 2.75 gives
     * 13.75 + 0.5 = 14.25, returned as 14.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Handles a tab tap. It ignores the tab that is already selected. Otherwise it resets every
     * tab's style, highlights the tapped one, switches typeId to that category and reloads page 1.
     */
    class posOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if ((int) v.getTag() == currentPos) {
                return;
            }
            currentPos = (int) v.getTag();
            for (int i = 0; i < textViewList.size(); i++) {
                textViewList.get(i).setTextColor(Color.parseColor("#666666"));
                textViewList.get(i).setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            textViewList.get(currentPos).setTextColor(Color.parseColor("#333333"));
            textViewList.get(currentPos).setBackgroundResource(R.drawable.rl_title_item_bg);
            typeId = mListTitle.get(currentPos).get("typeId");
            if("0".equals(typeId)){
                typeId = "";
            }
            pageNo = 1;
            initDataThread();
        }

    }

    /**
     * Result code 1 from the detail screen clears the keyword and reloads page 1; any other result
     * leaves the grid as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 1) {
                pageNo = 1;
                search_text.setText("");
                initDataThread();
            }
        }
    }

    /**
     * Gives each cell a bottom gap and splits one gap between the two columns.
     */
    class StaggeredDividerItemDecoration extends RecyclerView.ItemDecoration {
        //间隔、列数
        private float interval;
        private int spanCount;

        public StaggeredDividerItemDecoration(float interval, int spanCount) {
            this.interval = interval;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            int index = params.getSpanIndex();
            // Converts interval from dp to px on each call: 15 dp at density 2 gives 30 px.
            int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, interval, getActivity().getResources().getDisplayMetrics());
            //底部间隔
            outRect.bottom = dp;
            //列间隔，相邻的两列设置相同的左右间隔，每个item还是占据相同的宽度
            if (index % spanCount == 0) {
                // At that density the left column (span 0) gets right = 15 px and the right column
                // gets left = 15 px. Together they form one 30 px gutter, and both cells lose the
                // same width.
                outRect.right = dp / 2;
            } else {
                outRect.left = dp / 2;
            }
        }
    }
}
