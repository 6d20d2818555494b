/*
 * Shows a chapter list in a grid and keeps one chapter marked as selected, matched by id. The host
 * may call setChapterList before or after the view exists: the data is kept in mList and
 * mChapterId, and showSelected applies the mark once onCreateView has built the adapter. A grid
 * tap or either adapter callback goes through selectChapter, which moves the mark and passes the
 * chapter to whichever of the two host activity types holds the fragment.
 */
package com.example.sendcar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.example.sendcar.R;
import com.example.sendcar.activity.RLDetailsActivity;
import com.example.sendcar.activity.WXRLDetailsActivity;
import com.example.sendcar.adapter.ChapterGridViewAdapter;
import com.example.sendcar.model.RLChapterBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节 tab of RLDetailsActivity / WXRLDetailsActivity: the lesson's chapters, the playing one
 * highlighted; tapping a chapter plays it in the host screen.
 */
public class RLChapterFragment extends Fragment {

    private ChapterGridViewAdapter adapter;
    private List<RLChapterBean> mList = new ArrayList<RLChapterBean>();
    private String mChapterId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rl_chapter, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.chapter_grid_view);
        // Both adapter callbacks go to selectChapter, so each way the adapter reports a chapter
        // acts the same as a grid tap.
        adapter = new ChapterGridViewAdapter(getActivity(), mList) {
            @Override
            protected void showLessonDetail(int position) {
                selectChapter(position);
            }

            @Override
            protected void showLessonDetail1(int position) {
                selectChapter(position);
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectChapter(position);
            }
        });
        // Applies a chapter list or selection handed over before the view existed.
        showSelected();
        return view;
    }

    /**
     * The host hands over the lesson's chapter list (queryLessonChapter) and the chapter it plays;
     * this may come before the tab's view exists.
     */
    public void setChapterList(JSONArray chapterList, String chapterId) {
        // The list is refilled in place because the adapter holds this same list object.
        mList.clear();
        for (int i = 0; i < chapterList.size(); i++) {
            mList.add(RLChapterBean.parse(chapterList.getJSONObject(i)));
        }
        mChapterId = chapterId;
        showSelected();
    }

    private void showSelected() {
        if (adapter == null) {
            return;
        }
        // Marks the last chapter whose id matches; if none match, the adapter keeps its previous
        // index. A null chapter id here throws.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getChapterId().equals(mChapterId)) {
                adapter.setSelectedItemIndex(i);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void selectChapter(int position) {
        RLChapterBean chapter = mList.get(position);
        mChapterId = chapter.getChapterId();
        showSelected();
        // Only the two known host activities are told; under any other host the selection is just
        // shown here. RLDetailsActivity also receives "Y".
        if (getActivity() instanceof RLDetailsActivity) {
            ((RLDetailsActivity) getActivity()).setChapterInfo(chapter, "Y");
        } else if (getActivity() instanceof WXRLDetailsActivity) {
            ((WXRLDetailsActivity) getActivity()).setChapterInfo(chapter);
        }
    }
}
