/*
 * Lists the signed-in user's purchased lesson orders in a pull-to-refresh list, paging through a
 * "queryLessonOrder" request. onCreate builds the views, registers the back and refresh handlers,
 * then loads page 1. Pulling down resets pageNo to 1, and pulling up increments it before each
 * request. Each reply either rolls pageNo back on an error or adopts the server's pageNo and
 * pageCount and hands the orders to setData. setData appends to the shared list behind
 * RLOrderListAdapter and toggles the empty view and load-more.
 */
package com.example.sendcar.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.adapter.RLOrderListAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.PullToRefreshLayout;
import com.example.sendcar.view.PullableListView;

import java.util.ArrayList;

public class RLOrderActivity extends AppCompatActivity {
    private ImageView left_btn;
    private PullToRefreshLayout refreshLayout;
    private RelativeLayout empty_view;
    private PullableListView listView;
    private RLOrderListAdapter adapter;
    /**
     * 下拉刷新
     */
    public static final int PULL_DOWN_TO_REFRESH = 0;
    /**
     * 上拉加载
     */
    public static final int PULL_UP_TO_LOAD_MORE = 1;
    //刷新模式
    private int mRefreshMode = PULL_DOWN_TO_REFRESH;
    /**
     * Page sent with the next request; a successful reply overwrites it with the server's value.
     */
    private int pageNo = 1;
    private int pageCount = 1;
    /**
     * Backing list handed to RLOrderListAdapter; setData changes it in place and then notifies the
     * adapter.
     */
    private ArrayList<JSONObject> list = new ArrayList<JSONObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // 5.0以上版本
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activity_r_l_order);
        initView();
        registerListenr();
        initDataThread();
    }

    private void initView() {
        left_btn = (ImageView) findViewById(R.id.left_btn);
        empty_view = (RelativeLayout) findViewById(R.id.empty_view);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        listView = (PullableListView) findViewById(R.id.list_view);
        adapter = new RLOrderListAdapter(this, list);
        listView.setAdapter(adapter);
    }

    private void registerListenr(){
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // The mode tells the reply handlers whether to end a refresh or a load-more and
                // whether a failure must undo the page increment; the field starts as a refresh,
                // so the first load from onCreate ends like one.
                mRefreshMode = PULL_DOWN_TO_REFRESH;
                pageNo = 1;
                // A refresh turns load-more back on in case an earlier last page had turned it
                // off.
                refreshLayout.setCanLoadMore(true);
                initDataThread();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_UP_TO_LOAD_MORE;
                // Incremented before the request; both callbacks step it back if this load-more
                // fails.
                pageNo++;
                initDataThread();
            }
        });
    }

    //获取购买的陪练信息
    private void initDataThread(){
        //开启子线程加载网络数据
        JSONObject reqJson = new JSONObject();
        // The user id comes from the cached "loginId" preference.
        reqJson.put("funCode","queryLessonOrder");
        reqJson.put("userId", CacheProcess.getCacheValueInSharedPreferences(this,"loginId"));
        reqJson.put("pageNo",pageNo);
        Log.d("=============", "reqJson: " + reqJson.toString());
        // Shown for every request and closed at the start of both callbacks.
        ProgressDialog.show(RLOrderActivity.this);
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqJson.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();
                // The finish calls run only while the list is visible; setData hides this layout
                // when page 1 comes back empty.
                if (refreshLayout.getVisibility() == View.VISIBLE){
                    if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                        refreshLayout.refreshFinish(0);
                    } else if (mRefreshMode == PULL_UP_TO_LOAD_MORE) {
                        refreshLayout.loadmoreFinish(0);
                    }
                }
                String result = responseObj.toString();
                Log.d("=============", "result: " + result);
                JSONObject object = JSONObject.parseObject(result);
                String resultCode = object.getString("resultCode");
                String resultMessage = object.getString("resultMessage");
                // Code "1" is an error reply whose message is shown to the user; "0" carries data.
                // Any other code changes nothing.
                if ("1".equals(resultCode)){
                    UIUtils.showToast(resultMessage);
                    if (mRefreshMode == PULL_UP_TO_LOAD_MORE) {
                        // Undoes the increment from onLoadMore so the next pull asks for the same
                        // page again.
                        pageNo--;
                    }
                }
                else if ("0".equals(resultCode)){
                    pageNo = object.getInteger("pageNo");
                    pageCount = object.getInteger("pageCount");
                    JSONArray jsonArray = object.getJSONArray("orderList");
                    setData(jsonArray);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
                if (mRefreshMode == PULL_UP_TO_LOAD_MORE) {
                    pageNo--;
                }
                if (refreshLayout.getVisibility() == View.VISIBLE){
                    if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                        refreshLayout.refreshFinish(0);
                    } else if (mRefreshMode == PULL_UP_TO_LOAD_MORE) {
                        refreshLayout.loadmoreFinish(0);
                    }
                }
            }
        });
    }

    private void setData(JSONArray cArray){
        // Page 1 replaces the list and a later page appends; an empty first page swaps the list
        // for the empty view.
        if (pageNo == 1){
            list.clear();
            if (cArray.size() <= 0){
                empty_view.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }
        }
        // Non-empty results also restore the list layout, undoing an earlier empty state.
        if (cArray.size() > 0){
            for (int i = 0; i < cArray.size(); i++){
                JSONObject object = (JSONObject) cArray.get(i);
                list.add(object);
            }
            empty_view.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
        // Load-more stays on only while pages remain: pageNo 2 of pageCount 3 keeps it on, pageNo
        // 3 turns it off.
        if (pageNo >= pageCount){
            refreshLayout.setCanLoadMore(false);
        }else {
            refreshLayout.setCanLoadMore(true);
        }
        if (pageNo == 1){
            listView.setSelection(0);
        }
        else {
            // The multiplier treats each page as 20 rows; for pageNo 3 the selection is 37, three
            // rows above row 40 where the new page starts, so a few older rows stay in view.
            listView.setSelection((pageNo-1) * 20 - 3);
        }
    }
}
