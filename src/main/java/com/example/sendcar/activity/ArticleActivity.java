/*
 * Shows a paged list of recommended articles; tapping a row opens its content URL in H5Activity.
 * initDataThread sends the request for pageNo. The reply closes the indicator that matches
 * mRefreshMode and goes to resultData, which updates pageCount. setData then either replaces or
 * appends rows, switches between the empty view and the list, and moves pageNo past the page just
 * loaded. Pull-down resets pageNo to 1; load more simply asks for the page pageNo already points
 * to.
 */
package com.example.sendcar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.adapter.HomeArticleadapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.model.ArticleBean;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.PullToRefreshLayout;
import com.example.sendcar.view.PullableListView;
import com.example.sendcar.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class ArticleActivity extends AppCompatActivity {
    private TitleBarView title;

    /**
     * 用户选择操作
     */
    public static final int PULL_DOWN_TO_REFRESH = 0;
    public static final int PULL_UP_TO_LOAD_MORE = 1;
    /**
     * Set by the refresh listener before each request; the first load in onCreate keeps the
     * default and counts as a refresh.
     */
    private int mRefreshMode = PULL_DOWN_TO_REFRESH;
    /**
     * The next page to request. setData raises it only after a non-empty page arrives, so after an
     * empty or failed reply the same page is asked for again.
     */
    private int pageNo = 1;

    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private HomeArticleadapter listViewAdapter;
    /**
     * Starts at 1, so until a reply supplies pageCount, the first page is treated as the last.
     */
    private int pageCount = 1;
    /**
     * 列表数据
     */
    private List<ArticleBean> articleList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //5.0修改状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activity_article_layout);
        title = findViewById(R.id.title1);
        title.setTitleBackgroundColor(getResources().getColor(R.color.common));
        title.setTitleBar("推荐文章", 0, View.GONE, View.GONE, false);
        title.getTitleTextView().setTextColor(Color.BLACK);
        title.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
        title.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        this.initView();
        this.registerListenr();
        initDataThread();
    }

    private void initView() {
        refreshLayout = findViewById(R.id.refresh_view);
        listView = findViewById(R.id.list_view);

        listViewAdapter = new HomeArticleadapter(this, articleList);
        listView.setAdapter(listViewAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = articleList.get(position).getArticleContentUrl();
                // Rows whose content URL is empty do nothing when tapped.
                if (!url.isEmpty()) {
                    Intent intent = new Intent(ArticleActivity.this, H5Activity.class);
                    intent.putExtra("requestUrl", url);
                    startActivity(intent);
                }
            }
        });
    }

    private void initDataThread() {
        final JSONObject params = new JSONObject();
        params.put("funCode", "queryArticleList");
        params.put("pageNo", pageNo);
        ProgressDialog.show(ArticleActivity.this);
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), params.toString(),
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(final Object responseObj) {
                        // Both callbacks close the dialog and end either the refresh or the
                        // load-more indicator, depending on the mode that started this request.
                        ProgressDialog.colse();
                        String result = responseObj.toString();
                        Log.d("================", "onSuccess: " + result);
                        if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                            refreshLayout.refreshFinish(0);
                        } else {
                            refreshLayout.loadmoreFinish(0);
                        }
                        resultData(result);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ProgressDialog.colse();
                        if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                            refreshLayout.refreshFinish(0);
                        } else {
                            refreshLayout.loadmoreFinish(0);
                        }
                    }
                });
    }

    public void resultData(String result) {
        JSONObject object = JSONObject.parseObject(result);
        String resultCode = object.getString("resultCode");
        String resultMsg = object.getString("resultMessage");
        // pageCount is read before resultCode is checked; a reply without it keeps the old value.
        Integer newPageCount = object.getInteger("pageCount");
        if (newPageCount != null) pageCount = newPageCount;
        // "1" shows the server message, turns off load more and swaps the list for the empty view.
        // Codes other than "0" and "1" change nothing apart from pageCount.
        if ("1".equals(resultCode)) {
            UIUtils.showToast(resultMsg);
            refreshLayout.setCanLoadMore(false);
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else if ("0".equals(resultCode)) {
            JSONArray jsonArray = object.getJSONArray("articleList");
            setData(jsonArray);
        }
    }

    private void setData(JSONArray jsonArray) {
        // Old rows are cleared only when a first-page reply arrives, so they stay on screen while
        // a refresh is running.
        if (pageNo == 1) articleList.clear();
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                ArticleBean bean = ArticleBean.parse(jsonArray.getJSONObject(i));
                articleList.add(bean);
            }
            listViewAdapter.notifyDataSetChanged();
            findViewById(R.id.empty_view).setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            // pageNo is still the page just loaded; load more turns off once it reaches pageCount.
            if (pageNo >= pageCount) {
                refreshLayout.setCanLoadMore(false);
            } else {
                refreshLayout.setCanLoadMore(true);
            }
            if (pageNo == 1) {
                listView.setSelection(0);
            } else {
                // Scrolls near the end of the previous rows assuming 20 per page; after page 2 the
                // position is (2 - 1) * 20 - 3 = 17, three rows above the 20th item.
                listView.setSelection((pageNo - 1) * 20 - 3);
            }
            // Moving pageNo on here is what makes the next load-more request ask for the following
            // page.
            pageNo++;
        } else {
            // An empty first page clears the list and shows the empty view; during load more it
            // only turns load more off.
            UIUtils.showToast("没有推荐文章信息！");
            refreshLayout.setCanLoadMore(false);
            if (pageNo == 1) {
                articleList.clear();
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
                // A refresh starts again from page 1 and turns load more back on before sending
                // the request.
                pageNo = 1;
                refreshLayout.setCanLoadMore(true);
                initDataThread();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_UP_TO_LOAD_MORE;
                // pageNo is left as it is because setData has already moved it past the last page
                // loaded.
                initDataThread();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 0 reloads from page 1 without changing mRefreshMode, so the reply ends
            // whichever indicator the last gesture set; other codes are ignored.
            case 0:
                pageNo = 1;
                initDataThread();
                break;
        }
    }
}
