/*
 * Loads and lists the comments for one chapter id. setData stores the id and sends a
 * queryChapterComment request only once onCreateView has built the views, and onCreateView itself
 * requests for any id stored earlier. Each reply carries the id it was sent for and is dropped if
 * mChapterId has changed since, so a slow reply for an earlier chapter never overwrites a newer
 * one. mList is refilled in place, and list_empty_tip shows "暂无评论" when the list is empty or a
 * failure message.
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
import com.example.sendcar.adapter.RLCommentsAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.model.RLCommentsBean;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论 tab of RLDetailsActivity / WXRLDetailsActivity: the comments on the chapter the host
 * plays (queryChapterComment).
 */
public class RLCommentFragment extends Fragment {

    private View mView;
    private TextView list_empty_tip;
    private RLCommentsAdapter adapter;
    private List<RLCommentsBean> mList = new ArrayList<RLCommentsBean>();
    private String mChapterId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_rl_comment, container, false);
        list_empty_tip = (TextView) mView.findViewById(R.id.list_empty_tip);
        adapter = new RLCommentsAdapter(getActivity(), mList);
        ((ListView) mView.findViewById(R.id.list_view)).setAdapter(adapter);
        initData();
        return mView;
    }

    /** The chapter whose comments to show; loaded now if the tab is shown, else when it is. */
    public void setData(String chapterId) {
        mChapterId = chapterId;
        // Before onCreateView there are no views or adapter to fill, so the request waits for it.
        if (mView != null) {
            initData();
        }
    }

    private void initData() {
        // With no chapter id, no request is sent and the list stays as it is.
        if (mChapterId == null || mChapterId.isEmpty()) {
            return;
        }
        // Captured so the reply can be matched against the id that is current when it arrives:
        // after a switch from chapter A to chapter B, A's reply returns early.
        final String requestChapterId = mChapterId;
        JSONObject reqJson = new JSONObject();
        reqJson.put("funCode", "queryChapterComment");
        reqJson.put("chapterId", mChapterId);
        reqJson.put("userId", CacheProcess.getCacheValueInSharedPreferences(GoldMedalCocah.getContext(), "loginId"));
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqJson.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if (!requestChapterId.equals(mChapterId)) {
                    return;
                }
                JSONObject result = JSONObject.parseObject(responseObj.toString());
                // A resultCode other than "0" shows the server message as a toast and keeps the
                // previous list and tip.
                if (!"0".equals(result.getString("resultCode"))) {
                    UIUtils.showToast(result.getString("resultMessage"));
                    return;
                }
                JSONArray comments = result.getJSONArray("commentList");
                mList.clear();
                for (int i = 0; i < comments.size(); i++) {
                    mList.add(RLCommentsBean.parse(comments.getJSONObject(i)));
                }
                adapter.notifyDataSetChanged();
                // The tip text is set again on every success because an earlier failure may have
                // replaced it.
                list_empty_tip.setText("暂无评论");
                list_empty_tip.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Object reasonObj) {
                if (!requestChapterId.equals(mChapterId)) {
                    return;
                }
                // A failure clears older comments so they aren't shown under this chapter.
                mList.clear();
                adapter.notifyDataSetChanged();
                list_empty_tip.setText("评论加载失败");
                list_empty_tip.setVisibility(View.VISIBLE);
            }
        });
    }
}
