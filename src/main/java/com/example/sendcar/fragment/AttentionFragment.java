/*
 * Shows the anchors the logged-in student follows in two sections: a grid of anchors who are live
 * now, and a list of anchors who are not, with a count of the second group. onCreateView binds
 * both adapters to the shared livingData and noLivingData lists. It then runs
 * queryMyfollowListThread, whose callback appends the server's showArray and noShowArray entries
 * and notifies the adapters. Pull-to-refresh empties both lists and runs the same query again.
 * Tapping a live anchor opens AnchorLivingActivity, a non-live anchor's page entry opens
 * AnchorPageActivity, and a live card's more button opens a bottom popup that dims the window.
 */
package com.example.sendcar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.activity.AnchorLivingActivity;
import com.example.sendcar.activity.AnchorPageActivity;
import com.example.sendcar.adapter.LivingAdapter;
import com.example.sendcar.adapter.NoLivingAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.MyGridView;
import com.example.sendcar.view.MyListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/**
 * 我的关注Fragment
 */
public class AttentionFragment extends Fragment {

    /**
     * Set in onCreateView before initView runs, because initView finds every child view through
     * it.
     */
    private View                attentionRootView;

    private SmartRefreshLayout  refreshlayout;  //刷新组件

    private MyGridView          gridView;       //正在直播的主播
    /**
     * Shared by reference with livingAdapter, so grid click positions index straight into it; each
     * entry is a raw JSON object from the response's showArray.
     */
    private ArrayList<JSONObject> livingData = new ArrayList<>();
    private LivingAdapter         livingAdapter;

    private TextView            no_living_num;  //未直播的主播数量
    private MyListView          list_view;      //未直播的主播列表
    /**
     * Shared by reference with noLivingAdapter; page-click positions index into it, and its
     * entries come from the response's noShowArray.
     */
    private ArrayList<JSONObject> noLivingData = new ArrayList<>();
    private NoLivingAdapter     noLivingAdapter;

    /**
     * Built on the first showPopupWindow call and reused afterwards, so its buttons and dismiss
     * listener are wired only once.
     */
    private PopupWindow         popupWindow;

    /**
     * Reset to 1 on refresh; the query itself sends pageNo 1 and pageSize 100 as fixed values and
     * does not read this field.
     */
    private int pageNo     = 1;     //起始页数
    private int pagCount   = 0;     //每页的数量

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        attentionRootView = inflater.inflate(R.layout.fragment_attention, container, false);
        // Lists kept from an earlier view of this fragment are emptied before they are reloaded.
        livingData.clear();
        noLivingData.clear();
        // initView must run first: it assigns refreshlayout, which registerListener needs, and it
        // creates the adapters that the query callback notifies.
        initView();
        registerListener();
        queryMyfollowListThread();
        return attentionRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        refreshlayout = (SmartRefreshLayout) attentionRootView.findViewById(R.id.refreshlayout);

        gridView = (MyGridView) attentionRootView.findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AnchorLivingActivity.class);
                // The grid's adapter is built on livingData, so the clicked position is also the
                // index into this list; a key missing from the JSON gives a null extra.
                String roomNo = livingData.get(position).getString("roomNo");
                String nickName = livingData.get(position).getString("nickName");
                String anchorId = livingData.get(position).getString("anchorId");
                String liveId   = livingData.get(position).getString("liveId");
                String isFollow = livingData.get(position).getString("isFollow");
                intent.putExtra("roomNo", roomNo);
                intent.putExtra("nickName", nickName);
                intent.putExtra("anchorId", anchorId);
                intent.putExtra("liveId", liveId);
                intent.putExtra("isFollow", isFollow);
                startActivity(intent);
            }
        });
        livingAdapter = new LivingAdapter(getActivity(), livingData, true);
        livingAdapter.setOnLivingMoreClickListener(new LivingAdapter.OnLivingMoreClickListener() {
            @Override
            public void onLivingMoreClick(int position) {
                showPopupWindow(position);
            }
        });
        gridView.setAdapter(livingAdapter);

        no_living_num   = (TextView) attentionRootView.findViewById(R.id.no_living_num);
        list_view       = (MyListView) attentionRootView.findViewById(R.id.list_view);
        noLivingAdapter = new NoLivingAdapter(getActivity(), noLivingData);
        noLivingAdapter.setOnLivingPageClickListener(new NoLivingAdapter.OnLivingPageClickListener() {
            @Override
            public void onLivingPageClick(int position) {
                // Passes the anchor's identity fields plus relationId to the page screen.
                Intent intent = new Intent(getActivity(), AnchorPageActivity.class);
                String anchorId = noLivingData.get(position).getString("anchorId");
                String nickName = noLivingData.get(position).getString("nickName");
                String profession = noLivingData.get(position).getString("profession");
                String image = noLivingData.get(position).getString("image");
                intent.putExtra("anchorId", anchorId);
                intent.putExtra("nickName", nickName);
                intent.putExtra("profession", profession);
                intent.putExtra("image", image);
                intent.putExtra("relationId", noLivingData.get(position).getString("relationId"));
                // Sent as a fixed "Y" because every entry in this list came from the user's own
                // follow-list query.
                intent.putExtra("isFollow", "Y");
                startActivity(intent);
            }
        });
        list_view.setAdapter(noLivingAdapter);
    }

    /**
     * 控件的事件监听
     */
    protected void registerListener() {
        //下拉刷新
        refreshlayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {    //刷新
                // Handler() binds to the looper of the thread running onRefresh, so the reload
                // runs there 500 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        livingData.clear();
                        noLivingData.clear();
                        // The adapters are notified right after clearing, so the views drop the
                        // old rows before any new data arrives.
                        livingAdapter.notifyDataSetChanged();
                        noLivingAdapter.notifyDataSetChanged();
                        pageNo = 1;
                        queryMyfollowListThread();
                        // The refresh indicator is finished once the request has been sent, not
                        // when its response comes back.
                        refreshLayout.finishRefresh();
                    }
                }, 500);
            }
        });
    }

    /**
     * 根据用户信息查找我关注的主播列表
     */
    private void queryMyfollowListThread() {
        JSONObject requestObject = new JSONObject();
        // Company and student ids come from the SharedPreferences cache; the student id is the
        // cached login id.
        requestObject.put("companyId", CacheProcess.getCacheValueInSharedPreferences(getActivity(),"companyId"));
        requestObject.put("studentId", CacheProcess.getCacheValueInSharedPreferences(getActivity(),"loginId"));
        requestObject.put("pageNo", 1);
        requestObject.put("pageSize", 100);
        requestObject.put("funCode",  "queryMyfollowList");
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), requestObject.toJSONString(),
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        // A null response is treated the same as an empty follow list.
                        if (responseObj == null) {
                            UIUtils.showToast("您还没有关注任何主播！！");
                        } else {
                            JSONObject reportObject = JSONObject.parseObject(responseObj.toString());
                            String code = reportObject.getString("resultCode");
                            // Any non-empty resultCode is accepted; its value is not checked
                            // before the arrays are read.
                            if (code != null && !"".equals(code)) {
                                // Stays "A" only when neither array adds an entry. For example, 0
                                // live and 3 non-live anchors sets the count to "3" and code_msg
                                // to "B", so no toast appears.
                                String code_msg = "A";
                                JSONArray showArray = reportObject.getJSONArray("showArray");
                                JSONArray noShowArray = reportObject.getJSONArray("noShowArray");
                                // 当前未直播主播数量
                                if (noShowArray != null && !"".equals(noShowArray)) {
                                    // The count is the size of noShowArray; when that array is
                                    // absent, the else branch shows "0".
                                    no_living_num.setText(String.valueOf(noShowArray.size()));
                                } else { no_living_num.setText("0"); }
                                // 正在直播的主播列表
                                if (showArray != null && showArray.size() > 0) {
                                    for (int j = 0; j < showArray.size(); j++) {
                                        // Entries are appended, not replaced, so the lists must be
                                        // cleared before each query, as onCreateView and the
                                        // refresh both do.
                                        livingData.add((JSONObject) showArray.get(j));
                                    }
                                    code_msg = "B";
                                }
                                livingAdapter.notifyDataSetChanged();
                                // 未直播的主播列表
                                if (noShowArray != null && noShowArray.size() > 0) {
                                    for (int i = 0; i < noShowArray.size(); i++) {
                                        noLivingData.add((JSONObject) noShowArray.get(i));
                                    }
                                    code_msg = "B";
                                }
                                noLivingAdapter.notifyDataSetChanged();
                                if ("A".equals(code_msg)) { UIUtils.showToast("您还没关注任何主播！"); }
                            } else { UIUtils.showToast("您还没关注任何主播！"); }
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        // A failed request shows the same toast as an empty follow list.
                        UIUtils.showToast("您还没关注任何主播！"); }
                });
    }

    private void showPopupWindow(int position) {
        if (popupWindow == null) {
            View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.living_attention_window_layout, null);

            TextView attentionBtn = (TextView) popupView.findViewById(R.id.attention_btn); //关注
            attentionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // popupWindow is read when the click happens, and by then it has been assigned
                    // below.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });

            TextView cancelBtn = (TextView) popupView.findViewById(R.id.cancel_btn);   //取消
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });

            popupWindow = new PopupWindow(getActivity());
            popupWindow.setContentView(popupView);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Outside touches and focus let a tap outside, or the back key, close the popup. Each
            // close goes through the dismiss listener, which undims the window.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(null);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores full opacity on every dismissal, whichever path closed the popup.
                    darkenBackground(1.0f);
                }
            });
        }

        // The guard keeps a popup that is already showing from being shown again and dimmed a
        // second time.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            darkenBackground(0.5f);
        }
    }

    /**
     * 背景变暗
     */
    private void darkenBackground(Float alpha) {
        // alpha 0.5 dims the whole activity window behind the popup, and 1.0 restores it. The
        // changed attributes take effect only once they are set back on the window.
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(layoutParams);
    }

}
