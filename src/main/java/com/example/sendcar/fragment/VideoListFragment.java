/*
 * Shows one video type as a paged, pull-to-refresh list of 10 items per page. Each page is split
 * into two column lists that VideoListAdapter displays. newInstance stores the type code and name
 * as arguments, and onCreateView reads them once and builds the view only on its first call.
 * initRequestData sends the request, where isFresh chooses between clearing the columns and
 * appending to them. The pull listeners set mRefreshMode and pageNo before each call, and the
 * response reads the mode to finish the matching indicator.
 */
package com.example.sendcar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.adapter.VideoListAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.model.VideoBean;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.PullToRefreshLayout;
import com.example.sendcar.view.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends Fragment{

    private View view;

    private String typeCode;
    private String typeName;
    //刷新标志
    public final static int PULL_DOWN_TO_REFRESH = 0;
    public final static int PULL_UP_TO_LOAD_MORE = 1;

    private VideoListAdapter videoListAdapter;
    /**
     * Both lists are handed to the adapter at creation. After that they are only cleared or
     * appended in place, never reassigned, so the instances given to the adapter stay the ones
     * that change.
     */
    private List<VideoBean> mList1 = new ArrayList<VideoBean>();
    private List<VideoBean> mList2 = new ArrayList<VideoBean>();

    private PullableListView listView;
    private PullToRefreshLayout refreshLayout;

    private int mRefreshMode = PULL_DOWN_TO_REFRESH;

    private ProgressDialog progressDialog;

    private int pageNo=1;
    private String pagCount = "";
    private String pagNo = "";
    private boolean isRefresh;

    /**
     * Uses arguments rather than constructor parameters to carry the type. onCreateView reads them
     * from getArguments.
     */
    public static VideoListFragment newInstance(String typeCode,String typeName){
        VideoListFragment videoListFragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("typeCode",typeCode);
        bundle.putString("typeName",typeName);
        videoListFragment.setArguments(bundle);
        return videoListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and loaded only once. A later call detaches the cached view from its
        // old parent and returns it without sending a new request.
        if(view==null){
            Bundle bundle = getArguments();
            typeCode = bundle.getString("typeCode");
            typeName =bundle.getString("typeName");
            view = inflater.inflate(R.layout.fragment_video_list,container,false);
            refreshLayout = (PullToRefreshLayout)view.findViewById(R.id.refresh_view);
            listView = (PullableListView) view.findViewById(R.id.list_view);
            videoListAdapter = new VideoListAdapter(getActivity(),mList1,mList2);
            listView.setAdapter(videoListAdapter);

            registerListener();
            initRequestData(typeCode,typeName,false,"");
        }else{
            ViewGroup parent = (ViewGroup)view.getParent();
            if(parent!=null){
                parent.removeView(view);
            }
        }
        return view;
    }

    /**
     * When isFresh is false the columns are cleared before sending, which is the page-1 case. When
     * it is true the new page is appended.
     */
    public void initRequestData(final String recommandType, final String recommandName, final boolean isFresh,final String keyword){
        if(!isFresh){
            mList1.clear();
            mList2.clear();
            videoListAdapter.notifyDataSetChanged();
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("funCode", "celebrityVideoList");
        jsonObject.put("userId",CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginId"));
        jsonObject.put("roleId",CacheProcess.getCacheValueInSharedPreferences(getActivity(), "roleId"));
        jsonObject.put("videoTypeCode", recommandType);
        jsonObject.put("videoTypeName",recommandName);
        jsonObject.put("pageSize","10");
        jsonObject.put("pNo",pageNo);
        jsonObject.put("keyword",keyword);
        String jString = jsonObject.toJSONString();

        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), jString, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The indicator is finished only when the keyword is empty. Every call in this
                // class passes "".
                if (TextUtils.isEmpty(keyword)) {
                    if (mRefreshMode==PULL_DOWN_TO_REFRESH) {
                        refreshLayout.refreshFinish(0);
                    } else {
                        refreshLayout.loadmoreFinish(0);
                    }
                }
                String result = responseObj.toString();
                Log.d("result=======",result);
                JSONObject jsonObject = JSONObject.parseObject(result);
                String resultCode = jsonObject.getString("resultCode");
                if("0".equals(resultCode)){
                    pagNo = jsonObject.getString("pagNo");
                    pagCount = jsonObject.getString("pagCount");
                    JSONArray jsonArray = jsonObject.getJSONObject("resultContent").getJSONObject("videoContent").getJSONArray("videoList");
                    VideoBean videoBean;
                    // 奇数位放入第一列，偶数位放入第二列
                    for(int i = 0;i<jsonArray.size();i++){
                        videoBean = VideoBean.parse(jsonArray.getJSONObject(i));
                        // For example, a page of five items puts items 1, 3 and 5 in mList1 and
                        // items 2 and 4 in mList2.
                        if((i+1)%2 == 1) {
                            mList1.add(videoBean);
                        } else {
                            mList2.add(videoBean);
                        }
                    }

                    // An empty page clears both columns and disables load-more.
                    if (jsonArray.size() == 0) {
                        mList1.clear();
                        mList2.clear();
                        refreshLayout.setCanLoadMore(false);
                    }
                    videoListAdapter.notifyDataSetChanged();
                    // For example, with pagCount "2", pageNo 1 keeps load-more enabled and pageNo
                    // 2 disables it.
                    if(Integer.valueOf(pagCount)<=pageNo){
                        refreshLayout.setCanLoadMore(false);
                    }else{
                        refreshLayout.setCanLoadMore(true);
                    }


                }else{
                    // For any code other than "0", the server message is shown and load-more
                    // stops. The columns keep their rows.
                    Toast.makeText(getActivity(),jsonObject.getString("resultMessage"),Toast.LENGTH_SHORT).show();
                    refreshLayout.setCanLoadMore(false);
                }

            }

            @Override
            public void onFailure(Object reasonObj) {
                if(mRefreshMode==PULL_DOWN_TO_REFRESH){
                    refreshLayout.refreshFinish(0);
                }else{
                    refreshLayout.loadmoreFinish(0);
                }
                // pageNo keeps any increment from a failed load-more, and load-more stays off
                // until a pull-down refresh re-enables it.
                refreshLayout.setCanLoadMore(false);
            }
        });
    }
    /**
     * Pull-down resets to page 1 and re-enables load-more. Pull-up advances pageNo and appends.
     */
    private void registerListener() {

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_DOWN_TO_REFRESH;
                pageNo = 1;
                refreshLayout.setCanLoadMore(true);
                initRequestData(typeCode,typeName,false,"");
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_UP_TO_LOAD_MORE;
                pageNo+=1;
                initRequestData(typeCode,typeName,true,"");
            }
        });
    }

}
