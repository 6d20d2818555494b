/*
 * Shows a paged list of music items for one music type, fetched from the server ten at a time,
 * with pull-down to reload page 1 and pull-up to fetch the next page. onCreateView reads the
 * arguments that newInstance stored, inflates the view once, asks for page 1 and wires the
 * listeners. initRequestData posts the request, and its callback hands the returned array to
 * setData. setData fills the musicBean list that the adapter shows and uses pageNo and the
 * server's pagCount to decide whether more pages may load. A caller can also push a result array
 * in through refresh, but only after calling setIsRefresh(true).
 */
package com.example.sendcar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.activity.MusicItemListActivity;
import com.example.sendcar.adapter.MusicLibraryAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.model.MusicBean;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.PullToRefreshLayout;
import com.example.sendcar.view.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class MusicLibraryFragment extends Fragment {
    private View view;
    private PullToRefreshLayout refreshLayout;
    private PullableListView myListView;
    public static final int PULL_DOWN_TO_REFRESH = 0;
    public static final int PULL_UP_TO_LOAD_MORE = 1;
    /**
     * Picks which spinner the response callbacks stop (refreshFinish or loadmoreFinish), and
     * whether a failed request steps pageNo back.
     */
    private int mRefreshMode = PULL_DOWN_TO_REFRESH;
    private MusicLibraryAdapter musicLibraryAdapter;
    private String data;
    /**
     * One-based page number sent as pNo; set back to 1 by pull-down, by becoming visible and by
     * refresh, and raised by one on each pull-up.
     */
    private int pageNo = 1;
    /**
     * Paging values from the last successful response, kept as strings; pagCount must hold a
     * decimal integer by the time setData runs, because it is parsed with Integer.valueOf.
     */
    private String pagCount = "", pagNo = "";
    /**
     * When this equals "search", both callbacks leave the refresh layout's spinners alone.
     */
    private String sourceSearch;

    private String typeCode;
    private String typeName;
    private String keyword;

    /**
     * isRefresh gates refresh(); updateMusic chooses how a row tap opens the item screen.
     */
    private boolean isRefresh = false,updateMusic;
    /**
     * Given to the adapter when it is created; setData changes it only through clear and add and
     * then calls notifyDataSetChanged so the rows match.
     */
    private List<MusicBean> musicBean = new ArrayList<>();

    private int imgSize;

    /**
     * The values go into the arguments Bundle, not into fields, so they survive the system
     * recreating the fragment; onCreateView reads them back under the same keys.
     */
    public static MusicLibraryFragment newInstance(String typeCode, String typeName, String keyword,boolean updateMusic,int imgSize) {
        MusicLibraryFragment fragment = new MusicLibraryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("typeCode", typeCode);
        bundle.putString("typeName", typeName);
        bundle.putString("keyword", keyword);
        bundle.putBoolean("updateMusic",updateMusic);
        bundle.putInt("imgSize",imgSize);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so the arguments, adapter, first request and listeners are
        // set up only on the first call. Later calls detach the cached view from its old parent,
        // because a view with a parent cannot be added to a new container.
        if (view == null) {
            Bundle bundle = getArguments();
            typeCode = bundle.getString("typeCode");
            typeName = bundle.getString("typeName");
            keyword = bundle.getString("keyword");
            updateMusic = bundle.getBoolean("updateMusic");
            imgSize = bundle.getInt("imgSize");
            view = inflater.inflate(R.layout.fragment_list, container, false);
            refreshLayout = view.findViewById(R.id.refresh_view);
            myListView = view.findViewById(R.id.data_listview);

            musicLibraryAdapter = new MusicLibraryAdapter(getActivity(), musicBean);
            myListView.setAdapter(musicLibraryAdapter);

            // The first page is asked for with an empty keyword, so the list starts unfiltered.
            initRequestData("");
            registerListener();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }


    /**
     * The keyword parameter hides the field of the same name, so the request carries the argument.
     * Page size is fixed at "10" and pageNo is sent as text; for example, page 3 goes out as pNo
     * "3".
     */
    public void initRequestData(String keyword) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("funCode", "musicList");
        jsonObj.put("userId", "");
        jsonObj.put("roleId", "");
        jsonObj.put("musicTypeCode", typeCode);
        jsonObj.put("musicTypeName", typeName);
        jsonObj.put("pageSize", "10");
        jsonObj.put("pNo", pageNo + "");
        jsonObj.put("keyword", keyword);
        String requestJson = jsonObj.toJSONString();
        Log.d("参数====", requestJson);
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), requestJson,
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        if (!"search".equals(sourceSearch)) {
                            if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                                // 下拉刷新操作
                                refreshLayout.refreshFinish(0);
                            } else {
                                // 加载更多操作
                                refreshLayout.loadmoreFinish(0);
                            }
                        }
                        String result = responseObj.toString();
                        // Every successful response hides the notice text; only refresh() shows it
                        // again.
                        view.findViewById(R.id.notice_tv).setVisibility(View.GONE);
                        Log.d("参数result====", result);
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        pagNo = jsonObject.getString("pagNo");
                        pagCount = jsonObject.getString("pagCount");
                        // A resultCode of "0" means success. The outer musicList field holds JSON
                        // text whose own musicList field is the item array, which is why it is
                        // parsed twice.
                        if ("0".equals(jsonObject.getString("resultCode"))) {
                            JSONObject jsonObject1 = JSONObject.parseObject(jsonObject.getString("musicList"));
                            String musicList = jsonObject1.getString("musicList");
                            setData(musicList);
                        } else {
                            // Any other code shows the server's message and turns off pull-up
                            // loading.
                            UIUtils.showToast(jsonObject.getString("resultMessage"));
                            refreshLayout.setCanLoadMore(false);
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        // Undoes the increment from onLoadMore so the next pull-up asks for the
                        // same page again; for example, a failed page 3 leaves pageNo at 2, and
                        // the next pull asks for 3. Page 1 is never rolled back.
                        if (mRefreshMode == PULL_UP_TO_LOAD_MORE && pageNo > 1) {
                            pageNo -= 1;
                        }
                        if (!"search".equals(sourceSearch)) {
                            if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                                refreshLayout.refreshFinish(0);
                            } else {
                                refreshLayout.loadmoreFinish(0);
                            }
                        }
                    }
                });
    }

    private void setData(String data) {
        // Page 1 replaces the list; later pages are appended.
        if (pageNo == 1) {
            musicBean.clear();
        }
        JSONArray jsonArray = JSONObject.parseArray(data);
        for (int i = 0; i < jsonArray.size(); i++) {
            MusicBean bean = MusicBean.parse(jsonArray.getJSONObject(i));
            musicBean.add(bean);
        }
        // An empty array clears the whole list, even on a later page, and stops further loading.
        if (jsonArray.size() == 0) {
            musicBean.clear();
            refreshLayout.setCanLoadMore(false);
        }
        musicLibraryAdapter.notifyDataSetChanged();

        // Stops pull-up on the last page; for example, pagCount "3" with pageNo 3 stops it, while
        // pageNo 2 keeps it on.
        if (Integer.valueOf(pagCount) <= pageNo) {
            refreshLayout.setCanLoadMore(false);
        } else {
            refreshLayout.setCanLoadMore(true);
        }
        if (pageNo == 1) {
            myListView.setSelection(0);
        } else {
            // Scrolls so the last three rows of the previous page stay in view; for pageNo 2 the
            // selection is (2-1)*10-3 = 7, row 8 of page 1.
            myListView.setSelection((pageNo - 1) * 10 - 3);
        }
    }

    /**
     * Does nothing unless setIsRefresh(true) was called first, and then clears the flag, so each
     * arm covers one call. It resets to page 1, so setData replaces the list with this array, and
     * the notice text is shown only when the array has items.
     */
    public void refresh(String result) {
        if (isRefresh) {
            pageNo = 1;
            setData(result);
            isRefresh = false;
            if (JSONObject.parseArray(result).size()>0){
                view.findViewById(R.id.notice_tv).setVisibility(View.VISIBLE);
            }else{
                view.findViewById(R.id.notice_tv).setVisibility(View.GONE);
            }
        }
    }

    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }


    private void registerListener() {
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_DOWN_TO_REFRESH;
                pageNo = 1;
                // Pull-up is turned back on because an earlier last page or error may have turned
                // it off.
                refreshLayout.setCanLoadMore(true);
                initRequestData("");
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_UP_TO_LOAD_MORE;
                // The page is raised before the request; onFailure lowers it again if the request
                // fails.
                pageNo += 1;
                initRequestData("");
            }
        });

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With updateMusic the item screen starts through the hosting activity with
                // request code 1, so its result goes to that activity. Otherwise it starts with no
                // result. In both arms the tap position indexes musicBean directly.
                if (updateMusic) {
                    Intent intent = new Intent(getActivity(), MusicItemListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("musicId", musicBean.get(position).getMusicId());
                    bundle.putString("musicName", musicBean.get(position).getMusicName());
                    bundle.putBoolean("updateMusic", updateMusic);
                    bundle.putInt("imgSize",imgSize);
                    intent.putExtras(bundle);
                    intent.toUri(Intent.URI_INTENT_SCHEME);
                    getActivity().startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(getActivity(), MusicItemListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("musicId", musicBean.get(position).getMusicId());
                    bundle.putString("musicName", musicBean.get(position).getMusicName());
                    bundle.putInt("imgSize",imgSize);
                    intent.putExtras(bundle);
                    intent.toUri(Intent.URI_INTENT_SCHEME);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible to the user, it reloads from page 1 as a
        // pull-down refresh. Before onCreateView (which reads typeCode and loads the first page)
        // there is nothing to reload.
        if (isVisibleToUser && view != null) {
            mRefreshMode = PULL_DOWN_TO_REFRESH;
            pageNo = 1;
            initRequestData("");
        }
    }

}
