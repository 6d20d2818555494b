/*
 * Shows one anchor's profile from the launching intent's extras, loads that anchor's records page
 * by page into a grid, and switches the follow state with a network request. onCreate runs
 * initView, initData, initDataThread and initListener in that order. Each reply appends rows to
 * the data list that the adapter shares. Pull-down clears that list and resets pageNo to 1, and
 * load more raises pageNo before the next request. isFollow holds "Y" or "N", decides which follow
 * request is sent, and flips only after a successful reply.
 */
package com.example.sendcar.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.adapter.LivingAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.ShapedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class AnchorPageActivity extends AppCompatActivity {
    private ImageView left_btn;
    private ImageView right_btn;

    private ShapedImageView anchor_avatar;
    private TextView anchor_name;
    private TextView anchor_good_at;
    private TextView attention_btn;
    private TextView anchor_des;

    /**
     * The same list object is handed to LivingAdapter, so rows added here reach the grid once
     * notifyDataSetChanged is called.
     */
    private ArrayList<JSONObject> data = new ArrayList<>();

    private LivingAdapter livingAdapter;
    private GridView grid_view;

    private SmartRefreshLayout refreshlayout;

    private TextView replay_living_num;
    private LinearLayout living_replay_layout;

    private String anchorId = "";
    private String nickName = "";
    private String profession = "";
    private String image = "";
    private String relationId = "";

    /**
     * The page number sent in the next request; refresh sets it back to 1 and load more adds 1
     * before asking.
     */
    private int pageNo = 1;
    /**
     * The page count from the latest reply; it is compared with pageNo to decide whether load more
     * stays enabled.
     */
    private int pagCount = 0;

    /**
     * Always "Y" or "N" after initData runs; follow() reads it to pick between a follow and an
     * unfollow request.
     */
    private String isFollow = "Y";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //5.0修改状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activity_anchor_page);
        // initView must run before initData, because initData writes into the views that initView
        // looks up.
        initView();
        initData();
        initDataThread();
        initListener();
    }

    private void initView() {
        left_btn = findViewById(R.id.left_btn);
        right_btn = findViewById(R.id.right_btn);

        refreshlayout = findViewById(R.id.refreshlayout);

        anchor_avatar = findViewById(R.id.anchor_avatar);
        anchor_name = findViewById(R.id.anchor_name);
        anchor_good_at = findViewById(R.id.anchor_good_at);
        attention_btn = findViewById(R.id.attention_btn);
        anchor_des = findViewById(R.id.anchor_des);
        living_replay_layout = findViewById(R.id.living_replay_layout);
        replay_living_num = findViewById(R.id.replay_living_num);
        grid_view = findViewById(R.id.grid_view);
        // The third argument is passed as false; its meaning lives in LivingAdapter.
        livingAdapter = new LivingAdapter(AnchorPageActivity.this, data, false);
        grid_view.setAdapter(livingAdapter);
    }

    private void initData() {
        Intent intent = getIntent();
        anchorId = intent.getStringExtra("anchorId");
        nickName = intent.getStringExtra("nickName");
        profession = intent.getStringExtra("profession");
        image = intent.getStringExtra("image");
        relationId = intent.getStringExtra("relationId");
        isFollow = intent.getStringExtra("isFollow");
        // Any extra other than exactly "Y", including a missing one (null), counts as not followed
        // and is stored as "N".
        if ("Y".equals(isFollow)) {
            attention_btn.setText("— 关注");
            isFollow = "Y";
        } else {
            attention_btn.setText("+ 关注");
            isFollow = "N";
        }
        anchor_name.setText(nickName);
        anchor_des.setText(profession);
        Glide.with(this).load(image).into(anchor_avatar);
    }

    private void initDataThread() {
        // The request carries the anchor id, the cached user id as fsId, the current pageNo and a
        // fixed page size of 20.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("anchorId", anchorId);
        jsonObject.put("fsId", CacheProcess.getCacheValueInSharedPreferences(AnchorPageActivity.this, "userId"));
        jsonObject.put("pageNo", pageNo);
        jsonObject.put("pageSize", 20);
        jsonObject.put("funCode", "myHomePage");
        // The dialog opened here is closed in both onSuccess and onFailure.
        ProgressDialog.show(AnchorPageActivity.this);
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), jsonObject.toJSONString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if (responseObj == null) {
                    UIUtils.showToast("主播暂无直播记录！");
                } else {
                    JSONObject object = JSONObject.parseObject(responseObj.toString());
                    String resultCode = object.getString("resultCode");
                    // Any non-empty resultCode is accepted at this point, whatever its value.
                    if (resultCode != null && !"".equals(resultCode)) {
                        pagCount = object.getIntValue("pageCount");
                        // For example, with pageNo 2 and pageCount 2, load more is turned off;
                        // with pageNo 1 and pageCount 3, it stays on.
                        if (pageNo >= pagCount) {
                            refreshlayout.setEnableLoadMore(false);
                        } else {
                            refreshlayout.setEnableLoadMore(true);
                        }
                        JSONArray jsonArray = object.getJSONArray("jsonArray");
                        // New rows are appended to the rows already loaded. Only the refresh path
                        // empties the list first, so load more adds to the end of it.
                        if (jsonArray != null && jsonArray.size() > 0) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                data.add((JSONObject) jsonArray.get(i));
                            }
                            livingAdapter.notifyDataSetChanged();
                        } else {
                            UIUtils.showToast("主播暂无直播记录！");
                        }
                    } else {
                        UIUtils.showToast("主播暂无直播记录！");
                    }
                }
                ProgressDialog.colse();
            }

            @Override
            public void onFailure(Object responseObj) {
                UIUtils.showToast("主播暂无直播记录！");
                ProgressDialog.colse();
            }
        });
    }

    private void initListener() {
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(AnchorPageActivity.this, LiveBroadcastSearchActivity.class);
                startActivity(mIntent);
            }
        });

        refreshlayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // After a 500 ms delay the list is cleared and page 1 is requested. finishRefresh
                // runs right after the request starts, not when the reply comes back.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        data.clear();
                        pageNo = 1;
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
                        // pageNo is raised before the request so the next page is fetched. A
                        // failed reply does not lower it again.
                        pageNo++;
                        initDataThread();
                        refreshLayout.finishLoadMore();
                    }
                }, 500);
            }
        });
        attention_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow();
            }
        });
    }

    /**
     * If the anchor is followed, this sends isFollow "N" together with relationId as followId to
     * unfollow; otherwise it sends "Y". The button text and isFollow flip only when resultCode is
     * "0"; any other code leaves them as they were.
     */
    private void follow() {
        JSONObject jsonObject = new JSONObject();
        if ("Y".equals(isFollow)) {
            jsonObject.put("isFollow", "N");
            jsonObject.put("followId", relationId);
        } else {
            jsonObject.put("isFollow", "Y");
        }
        jsonObject.put("funCode", "follow");
        jsonObject.put("anchorId", anchorId);
        jsonObject.put("nickName", nickName);
        jsonObject.put("studentId", CacheProcess.getCacheValueInSharedPreferences(AnchorPageActivity.this, "userId"));
        jsonObject.put("studentName", CacheProcess.getCacheValueInSharedPreferences(AnchorPageActivity.this, "name"));
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), jsonObject.toJSONString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if (responseObj == null) {
                    UIUtils.showToast("订阅失败，请稍后再试！");
                    // A null reply shows a toast and closes this activity.
                    finish();
                } else {
                    // This local variable hides the data field, so the list of records is not
                    // touched here.
                    JSONObject data = JSONObject.parseObject(responseObj.toString());
                    String resultCode = data.getString("resultCode");
                    if ("0".equals(resultCode)) {
                        if ("Y".equals(isFollow)) {
                            attention_btn.setText("+ 关注");
                            isFollow = "N";
                        } else {
                            attention_btn.setText("- 关注");
                            isFollow = "Y";
                        }
                    }
                }
            }

            @Override
            public void onFailure(Object responseObj) {
                UIUtils.showToast("暂时没有人直播！");
                ProgressDialog.colse();
            }
        });
    }
}
