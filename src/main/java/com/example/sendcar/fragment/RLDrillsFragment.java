/*
 * Loads and lists drill entries for one chapter, but only when the chapter's status is "F" or its
 * buy flag is "Y". Otherwise it clears the list and shows a purchase hint without asking the
 * server. setData stores the chapter, status and buy flag and requests at once only after
 * onCreateView has built the views, and onCreateView itself requests for any data stored earlier.
 * Each queryChapterDrill reply is ignored unless mChapterId still equals the id it was sent for.
 * showTip switches between the list and the tip text.
 */
package com.example.sendcar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.adapter.RLDrillAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.model.RLDrillBean;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 训练 tab of RLDetailsActivity / WXRLDetailsActivity: the drill answers of the chapter the host
 * plays (queryChapterDrill), open once the chapter is free ("F") or bought ("Y").
 */
public class RLDrillsFragment extends Fragment {

    private View mView;
    private TextView list_empty_tip;
    private ListView listView;
    private RLDrillAdapter adapter;
    private List<RLDrillBean> mList = new ArrayList<RLDrillBean>();
    private String mChapterId = "";
    private String mStatus = "";
    private String mBuy = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_rl_drills, container, false);
        list_empty_tip = (TextView) mView.findViewById(R.id.list_empty_tip);
        listView = (ListView) mView.findViewById(R.id.list_view);
        adapter = new RLDrillAdapter(getActivity(), mList);
        listView.setAdapter(adapter);
        initData();
        return mView;
    }

    /**
     * The chapter, its status and buy state; refresh reloads a chapter already shown.
     */
    public void setData(String chapterId, String chapterStatus, String chapterBuy, boolean refresh) {
        // The current chapter id is skipped unless refresh is set, so a new status or buy flag for
        // the same chapter takes effect only with refresh; a null chapterId throws here.
        if (!refresh && chapterId.equals(mChapterId)) {
            return;
        }
        mChapterId = chapterId;
        mStatus = chapterStatus;
        mBuy = chapterBuy;
        // Before onCreateView there are no views to fill, so loading waits for it.
        if (mView != null) {
            initData();
        }
    }

    private void initData() {
        if (mChapterId == null || mChapterId.isEmpty()) {
            return;
        }
        // A locked chapter fails both checks; the initial "" status and "" buy flag do too. Old
        // rows are cleared so another chapter's drills never show under it.
        if (!"F".equals(mStatus) && !"Y".equals(mBuy)) {
            mList.clear();
            adapter.notifyDataSetChanged();
            showTip("购买本章节后可查看训练");
            return;
        }
        // The id is kept for the stale-reply checks in both callbacks.
        final String requestChapterId = mChapterId;
        JSONObject reqJson = new JSONObject();
        reqJson.put("funCode", "queryChapterDrill");
        reqJson.put("chapterId", mChapterId);
        reqJson.put("userId", CacheProcess.getCacheValueInSharedPreferences(GoldMedalCocah.getContext(), "loginId"));
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqJson.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if (!requestChapterId.equals(mChapterId)) {
                    return;
                }
                JSONObject result = JSONObject.parseObject(responseObj.toString());
                // A resultCode other than "0" only shows a toast; the earlier rows and tip stay.
                if (!"0".equals(result.getString("resultCode"))) {
                    UIUtils.showToast(result.getString("resultMessage"));
                    return;
                }
                JSONArray drills = result.getJSONArray("drillList");
                mList.clear();
                for (int i = 0; i < drills.size(); i++) {
                    mList.add(RLDrillBean.parse(drills.getJSONObject(i)));
                }
                adapter.notifyDataSetChanged();
                // A null tip hides the tip and shows the list.
                showTip(mList.isEmpty() ? "暂无训练" : null);
            }

            @Override
            public void onFailure(Object reasonObj) {
                if (!requestChapterId.equals(mChapterId)) {
                    return;
                }
                // A failure clears older drills so they aren't shown under this chapter.
                mList.clear();
                adapter.notifyDataSetChanged();
                showTip("训练加载失败");
            }
        });
    }

    /**
     * Shows exactly one of the tip and the list: a non-null tip hides the list, and null shows it.
     */
    private void showTip(String tip) {
        list_empty_tip.setText(tip);
        list_empty_tip.setVisibility(tip == null ? View.GONE : View.VISIBLE);
        listView.setVisibility(tip == null ? View.VISIBLE : View.GONE);
    }
}
