/*
 * Shows a paged list of account balance entries for the cached login user. onCreate styles the
 * title bar, then initView wires the pull-to-refresh layout and the adapter before initDataThread
 * sends the first request for page 1. Pull-down resets pageNo to 1 and pull-up increments it. Each
 * successful response either replaces the list (page 1) or appends to it, and mRefreshMode tells
 * the callback which spinner to finish. The adapter holds the same ArrayList the activity fills,
 * so notifyDataSetChanged is all it needs to redraw.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.PullToRefreshLayout;
import com.example.sendcar.view.PullableListView;
import com.example.sendcar.view.TitleBarView;

import java.util.ArrayList;

public class BalanceDetailsActivity extends Activity {
    /**
     * 刷新Layout的模式
     */
    private int mRefreshMode = PULL_DOWN_TO_REFRESH;
    // 刷新方式：0 刷新   1 加载
    public static final int PULL_DOWN_TO_REFRESH = 0;
    public static final int PULL_UP_TO_LOAD_MORE = 1;
    private PullableListView listView;
    private PullToRefreshLayout refreshLayout;
    private BalanceDetailsadapter  balanceDetailsadapter;
    /**
     * Shared by reference with the adapter; entries are the raw JSON objects from resultContent,
     * kept in arrival order across pages.
     */
    private ArrayList<JSONObject> balance_detail_list = new ArrayList<>();
    private ImageView list_empty_tip;
    /**
     * Page requested next; starts at 1, is overwritten from the response's pagNo on success, and
     * is stepped back after a failed load-more.
     */
    private int pageNo = 1;
    /**
     * Total pages reported by the server; compared with pageNo to decide whether pull-up loading
     * stays enabled.
     */
    private int pageCount = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activity_balance_details);
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title1);
        titleBarView.setTitleBackgroundColor(getResources().getColor(R.color.common));
        titleBarView.setTitleBar("余额明细", 0, 8, 8, false);
        titleBarView.setTitleTextColor(Color.parseColor("#000000"));

        titleBarView.getTitleLeftButton().setImageDrawable(
                getResources().getDrawable(R.drawable.music_back));
        titleBarView.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // initView must run first, because the request callbacks use the refreshLayout, adapter
        // and listView it assigns.
        initView();
        initDataThread();
    }

    private void initView() {
        list_empty_tip = (ImageView) findViewById(R.id.list_empty_tip);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.list_refresh_view);
        // 设置下拉刷新监听器
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = BalanceDetailsActivity.PULL_DOWN_TO_REFRESH;
                // Resetting to page 1 makes the success branch clear the list before adding rows;
                // load-more is re-enabled since a fresh first page may have more pages after it.
                pageNo = 1;
                refreshLayout.setCanLoadMore(true);
                initDataThread();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = BalanceDetailsActivity.PULL_UP_TO_LOAD_MORE;
                // Incremented before the request; if the request fails, onFailure decrements it so
                // the next pull-up asks for the same page again.
                pageNo++;
                initDataThread();
            }
        });
        listView = (PullableListView) findViewById(R.id.balance_details_list_view);
        balanceDetailsadapter = new BalanceDetailsadapter(this, balance_detail_list);
        listView.setAdapter(balanceDetailsadapter);
    }

    /**
     * Builds the request from the current pageNo and the cached loginId and posts it; the result
     * is handled only in the callbacks below.
     */
    private void initDataThread() {
        JSONObject reqJson = new JSONObject();
        reqJson.put("funCode", "findUserAccountLogList");
        reqJson.put("pageNo", pageNo);
        reqJson.put("userId", CacheProcess.getCacheValueInSharedPreferences(BalanceDetailsActivity.this,"loginId"));
        Log.d("=============", "reqJson: " + reqJson.toString());
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqJson.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                String result = responseObj.toString();
                // The spinner is stopped before parsing, so it ends even when the body reports an
                // error code.
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    refreshLayout.refreshFinish(0);
                } else {
                    refreshLayout.loadmoreFinish(0);
                }
                Log.d("=============", "result: " + result);
                JSONObject jsonObjectResult = JSONObject.parseObject(result);
                String resultCode = jsonObjectResult.getString("resultCode");
                String resultMessage = jsonObjectResult.getString("resultMessage");
                // resultCode "1" hides the whole refresh layout and shows the empty image; nothing
                // in this class makes the layout visible again.
                if (resultCode.equals("1")) {
                    UIUtils.showToast(resultMessage);
                    list_empty_tip.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }  else if (resultCode.equals("0")) {
                    // The server's echoed page number replaces the local counter, so the list is
                    // cleared only when the server says it returned page 1.
                    pageNo = jsonObjectResult.getInteger("pagNo");
                    if (pageNo == 1) {
                        balance_detail_list.clear();
                        balanceDetailsadapter.notifyDataSetChanged();
                    }
                    pageCount = jsonObjectResult.getInteger("pagCount");
                    JSONArray jsonArray = jsonObjectResult.getJSONArray("resultContent");
                    // Each element is cast to JSONObject; with an empty array nothing is added and
                    // the list keeps the rows of earlier pages.
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        balance_detail_list.add(jsonObject);
                    }
                    if(balance_detail_list.size()>0){
                        balanceDetailsadapter.notifyDataSetChanged();
                    }
                    // For example pageNo 3 with pageCount 3 disables pull-up, while pageNo 2 of 3
                    // keeps it on.
                    if(pageNo >= pageCount){
                        refreshLayout.setCanLoadMore(false);
                    }else{
                        refreshLayout.setCanLoadMore(true);
                    }
                    if (pageNo == 1) {
                        listView.setSelection(0);
                    } else {
                        // Scrolls near the start of the newly appended page, counting 20 rows per
                        // page: for pageNo 3 the selection is (3-1)*20-3 = 37, three rows above
                        // the first new row at index 40.
                        listView.setSelection((pageNo - 1) * 20 - 3);
                    }

                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    refreshLayout.refreshFinish(0);
                } else {
                    refreshLayout.loadmoreFinish(0);
                    // Only load-more rolls pageNo back; a failed pull-down leaves it at 1.
                    pageNo--;
                }
                UIUtils.showToast("加载失败，请稍后重试");
            }
        });
    }

    /**
     * Renders one row per JSONObject in the shared list, reusing row views through ViewHolder
     * tags.
     */
    public class BalanceDetailsadapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<JSONObject> mList;
        public static final String YEAR_MONTH_DAY_HOUR_MINUTE = "yyyy-MM-dd HH:mm";

        public BalanceDetailsadapter(Context context, ArrayList<JSONObject> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (null == view) {
                // Inflated only when there is no recycled view; the holder stored as the tag saves
                // repeat findViewById calls on later reuse.
                view = LayoutInflater.from(mContext).inflate(R.layout.balance_details_itemlayout, null);
                holder = new ViewHolder();
                holder.type_name = (TextView) view.findViewById(R.id.type_name);
                holder.real_money = (TextView) view.findViewById(R.id.real_money);
                holder.time_tv = (TextView) view.findViewById(R.id.time_tv);
                holder.amount_tv = (TextView) view.findViewById(R.id.amount_tv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            JSONObject lastObj = mList.get(i);
            // Type "X" is shown as spending with a minus sign and "C" as money received with a
            // plus sign; any other type leaves the recycled row showing the texts of whatever row
            // it held before.
            if ("X".equals(lastObj.getString("type"))) {
                holder.type_name.setText("消费金额");
                holder.time_tv.setText(lastObj.getString("creatTime"));
                holder.real_money.setVisibility(View.GONE);
                holder.amount_tv.setTextColor(Color.parseColor("#F96632"));
                holder.amount_tv.setText("-" + lastObj.getString("money"));
            } else if ("C".equals(lastObj.getString("type"))) {
                holder.type_name.setText("到账金额");
                holder.time_tv.setText(lastObj.getString("creatTime"));
                holder.amount_tv.setTextColor(Color.parseColor("#6C9AEA"));
                holder.amount_tv.setText("+" + lastObj.getString("money"));
                String actualMoney = lastObj.getString("actualMoney");
                // real_money is explicitly shown or hidden in each branch because a recycled view
                // may still carry the visibility set for an earlier row.
                if (!StringUtil.isBlank(actualMoney)) {
                    holder.real_money.setText("(实付金额" + actualMoney + ")");
                    holder.real_money.setVisibility(View.VISIBLE);
                } else {
                    holder.real_money.setVisibility(View.GONE);
                }
            }
            return view;
        }

        class ViewHolder {
            TextView type_name;
            TextView real_money;
            TextView time_tv;
            TextView amount_tv;
        }
    }
}
