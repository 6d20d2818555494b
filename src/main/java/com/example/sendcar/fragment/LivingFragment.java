/*
 * Lists live rooms in a grid fetched page by page from the shared endpoint, appending each page to
 * data. data is handed to LivingAdapter and then changed in place before every
 * notifyDataSetChanged. Pull-to-refresh and the return from a room clear data and restart at page
 * 1, while load-more advances pageNo. Tapping a room opens AnchorLivingActivity with the room's
 * fields. A room's more button opens a bottom popup whose follow action updates that room's
 * JSONObject in data when the server accepts it.
 */
package com.example.sendcar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.activity.AnchorLivingActivity;
import com.example.sendcar.adapter.LivingAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class LivingFragment extends Fragment {

    private View livingRootView;

    private GridView gridView;
    private LivingAdapter livingAdapter;

    /**
     * Rows exactly as the server returned them; item clicks and the popup index into this list by
     * position.
     */
    private ArrayList<JSONObject> data = new ArrayList<>();
    private SmartRefreshLayout refreshlayout;
    public static final int PULL_DOWN_TO_REFRESH = 0;
    public static final int PULL_UP_TO_LOAD_MORE = 1;
    private int mRefreshMode = PULL_DOWN_TO_REFRESH;
    /**
     * Page to request next; starts at 1.
     */
    private int pageNo = 1;
    private int pagCount = 0;
    private PopupWindow popupWindow;
    /**
     * Row that the shared popup currently acts on.
     */
    private int popupPos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        livingRootView = inflater.inflate(R.layout.fragment_live, container, false);
        initView();
        // registerListener uses the gridView, livingAdapter and refreshlayout set in initView, so
        // it must run after it.
        registerListener();
        initDataThread();
        return livingRootView;
    }

    private void initView() {
        refreshlayout = (SmartRefreshLayout) livingRootView.findViewById(R.id.refreshlayout);
        gridView = (GridView) livingRootView.findViewById(R.id.grid_view);
        livingAdapter = new LivingAdapter(getActivity(), data, true);
        gridView.setAdapter(livingAdapter);
    }

    protected void registerListener(){
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AnchorLivingActivity.class);
                // Each field is read with getString, so a missing key is passed on as a null
                // extra.
                JSONObject object = data.get(position);
                String roomNo = object.getString("roomNo");
                String nickName = object.getString("nickName");
                String anchorId = object.getString("anchorId");
                String isFollow = object.getString("isFollow");
                String followId = object.getString("followId");
                intent.putExtra("roomNo",roomNo);
                intent.putExtra("nickName",nickName);
                intent.putExtra("anchorId",anchorId);
                intent.putExtra("isFollow",isFollow);
                intent.putExtra("followId",followId);
                // Request code 0 is matched in onActivityResult.
                startActivityForResult(intent, 0);
            }
        });
        livingAdapter.setOnLivingMoreClickListener(new LivingAdapter.OnLivingMoreClickListener() {
            @Override
            public void onLivingMoreClick(int position) {
                showPopupWindow(position);
            }
        });
        refreshlayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Empties the grid before the delayed reload, because initDataThread only
                        // appends rows.
                        data.clear();
                        livingAdapter.notifyDataSetChanged();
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
                        // onFailure rolls this back if the page fails.
                        pageNo++;
                        initDataThread();
                        refreshLayout.finishLoadMore();
                    }
                }, 500);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // resultCode 0 is also Activity.RESULT_CANCELED, which the room returns when left with
            // Back and no result set, so a plain return reloads page 1 too.
            if (resultCode == 0) {
                this.data.clear();
                livingAdapter.notifyDataSetChanged();
                pageNo = 1;
                initDataThread();
            }
        }
    }

    /**
     * Requests one page of rooms (sts B, 20 per page) and appends its rows. Nothing here clears
     * data, so callers that restart at page 1 clear it first. A progress dialog is shown for the
     * request and closed on both success and failure.
     */
    private void initDataThread() {
        JSONObject params = new JSONObject();
        params.put("companyId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "companyId"));
        params.put("userId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginId"));
        params.put("pageNo", pageNo);
        params.put("sts", "B");
        params.put("pageSize", 20);
        params.put("funCode", "queryLiveRoomList");
        ProgressDialog.show(getActivity());
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), params.toJSONString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if (responseObj == null) {
                    UIUtils.showToast("暂时没有人直播！");
                } else {
                    JSONObject object = JSONObject.parseObject(responseObj.toString());
                    String resultCode = object.getString("resultCode");
                    // Only a missing or empty resultCode counts as no data; any other code goes on
                    // to read pageCount and jsonArray.
                    if (resultCode == null || "".equals(resultCode)) {
                        UIUtils.showToast("暂时没有人直播！");
                    } else {
                        // getIntValue yields 0 when pageCount is absent, which disables load-more
                        // even on page 1.
                        pagCount = object.getIntValue("pageCount");
                        // Load-more turns off once the requested page reaches the count: pageNo 2
                        // with pageCount 2 disables it, and pageNo 1 with pageCount 2 keeps it on.
                        if (pageNo >= pagCount) {
                            refreshlayout.setEnableLoadMore(false);
                        } else {
                            refreshlayout.setEnableLoadMore(true);
                        }
                        JSONArray jsonArray = object.getJSONArray("jsonArray");
                        if (jsonArray != null && jsonArray.size() > 0) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                data.add((JSONObject) jsonArray.get(i));
                            }
                            livingAdapter.notifyDataSetChanged();
                        } else {
                            UIUtils.showToast("暂时没有人直播！");
                            livingAdapter.notifyDataSetChanged();
                        }
                    }
                }
                ProgressDialog.colse();
            }

            @Override
            public void onFailure(Object reasonObj) {
                // Steps back so the next load-more asks for the failed page again; page 1 stays at
                // 1.
                if (pageNo > 1) {
                    pageNo--;
                }
                UIUtils.showToast("暂时没有人直播！");
                ProgressDialog.colse();
            }
        });
    }

    /**
     * 显示popupWindow
     */
    private void showPopupWindow(int pos) {
        // Built once and reused, so 关注 reads the row from popupPos. 取消 only dismisses it.
        popupPos = pos;
        if (popupWindow == null) {
            final View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.living_attention_window_layout, null);
            final TextView attention_btn = (TextView) popupView.findViewById(R.id.attention_btn);
            TextView cancel_btn = (TextView) popupView.findViewById(R.id.cancel_btn);
            attention_btn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    follow(data.get(popupPos));
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            cancel_btn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            //弹窗
            popupWindow = new PopupWindow(getActivity());
            popupWindow.setContentView(popupView);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);    // 宽度
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);    // 高度
            popupWindow.setOutsideTouchable(true);        // 触摸popupWindow外部，popupWindow消失
            popupWindow.setFocusable(true);        // 使popupWindow获取焦点
            popupWindow.setBackgroundDrawable(null);
            // Every way the popup closes (either button or a touch outside) runs this listener,
            // which lifts the dim applied when it opened.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    darkenBackground(1f);
                }
            });
        }
        // Shows the popup only when it is not already visible, so a tap while it is open just
        // retargets popupPos.
        if (!popupWindow.isShowing()) {
            //设置背景色透明度
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            darkenBackground(0.5f);
        }
    }

    /**
     * Follows the room's anchor with the request the live room (AnchorLivingActivity) sends.
     */
    private void follow(final JSONObject room) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("isFollow", "Y");
        jsonObject.put("funCode", "follow");
        jsonObject.put("anchorId", room.getString("anchorId"));
        jsonObject.put("nickName", room.getString("nickName"));
        jsonObject.put("studentId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginId"));
        jsonObject.put("studentName", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "name"));
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), jsonObject.toJSONString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject follow = JSONObject.parseObject(responseObj.toString());
                if ("0".equals(follow.getString("resultCode"))) {
                    // room is the same JSONObject held in data, so a later tap on that row passes
                    // isFollow Y and the new followId to AnchorLivingActivity.
                    room.put("isFollow", "Y");
                    room.put("followId", follow.getString("followId"));
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
            }
        });
    }

    /**
     * Sets the activity window's alpha with dimming enabled: 0.5f while the popup is open and 1f
     * after it closes.
     */
    private void darkenBackground(Float bgcolor) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgcolor;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }
}
