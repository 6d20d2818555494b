/*
 * Loads the list of celebrity video categories from the server once the view is created, then
 * builds one VideoListFragment page per category inside a ViewPager and a matching row of tappable
 * title tabs in a horizontal scroll strip. The selection is held in currentPos and kept in step
 * from both sides: swiping a page recolors the tabs and scrolls the strip, and tapping a tab moves
 * the pager. A search, started by the Enter key or the button, sends the typed keyword to the page
 * of the current category. fragmentsList, textViewList and moveToList share indexes with
 * mListTitle, so they are rebuilt together.
 */
package com.example.sendcar.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.adapter.MyViewPagerAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamousVideoListFragment extends Fragment {
    private View mRootView;
    private ViewPager viewPager;
    private HorizontalScrollView scrollView;
    private LinearLayout titleLayout;
    private TextView search_button;
    private EditText search_text;
    private ProgressDialog progressDialog;

    private ArrayList<Fragment> fragmentsList;
    private ArrayList<TextView> textViewList;
    /**
     * Horizontal scroll offset in pixels for each tab: the sum of the measured widths and margins
     * of all tabs before it.
     */
    private ArrayList<Integer> moveToList;
    /**
     * Index of the selected page and tab, shared by the pager listener, the search handlers and
     * the tab click listener.
     */
    private int currentPos;//当前页面的指定
    private MyViewPagerAdapter mAdapter;
    /**
     * Left margin in pixels put before every tab, converted from 15dp in onCreateView.
     */
    private int mTitleMargin; //标签之间间隔
    /**
     * One map per category, with typeName, typeCode and id (its index as a string); filled only by
     * a successful response.
     */
    private List<Map<String, String>> mListTitle = new ArrayList<>();

    private VideoListFragment fragment;
    private String video_editstr;

    public FamousVideoListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_famous_video_list, container, false);
        mTitleMargin = UIUtils.dip2px(15);
        progressDialog = new ProgressDialog(getActivity());
        // Views are looked up before listeners are registered on them, and the request runs last
        // so the callback finds them ready.
        initView();
        registerListenr();
        initRequestData();
        return mRootView;
    }

    private void initView() {
        viewPager = (ViewPager) mRootView.findViewById(com.example.sendcar.R.id.viewPager);
        scrollView = (HorizontalScrollView) mRootView.findViewById(com.example.sendcar.R.id.scrollView);
        titleLayout = (LinearLayout) mRootView.findViewById(com.example.sendcar.R.id.titleLayout);
        search_text = (EditText) mRootView.findViewById(com.example.sendcar.R.id.search_text);
        search_button = (TextView) mRootView.findViewById(com.example.sendcar.R.id.search_button);
    }

    private void registerListenr() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The previously selected tab is reset to the unselected colors, the new one is
                // highlighted, and then the strip scrolls to its precomputed offset.
                textViewList.get(currentPos).setTextColor(Color.parseColor("#666666"));
                textViewList.get(currentPos).setBackgroundColor(Color.parseColor("#FFFFFF"));
                textViewList.get(position).setTextColor(Color.parseColor("#333333"));
                textViewList.get(position).setBackgroundResource(R.drawable.rl_title_item_bg);//自定义title背景selector
                currentPos = position;
                scrollView.scrollTo(moveToList.get(position), 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        search_text.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {

                // Only the Enter key is consumed, so no newline goes into the field; true is
                // returned even when no search runs.
                if (i == KeyEvent.KEYCODE_ENTER) {
                    video_editstr = search_text.getText().toString();
                    // Nothing happens until categories have loaded or while the keyword is empty;
                    // fragmentsList is only built after loading, so this check also keeps it from
                    // being read too early.
                    if (mListTitle.size() != 0 && !TextUtils.isEmpty(video_editstr)) {
                        String videoTypeName = mListTitle.get(currentPos).get("typeName");
                        String videoTypeCode = mListTitle.get(currentPos).get("typeCode");
                        fragment = (VideoListFragment) fragmentsList.get(currentPos);
                        // The keyword search is handled by the page of the selected category,
                        // using that category's code and name.
                        fragment.initRequestData(videoTypeCode, videoTypeName, false, video_editstr);
                    }
                    return true;
                }
                return false;
            }
        });

        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same path as the Enter key, but triggered by the button.
                video_editstr = search_text.getText().toString();
                if (mListTitle.size() != 0 && !TextUtils.isEmpty(video_editstr)) {
                    String videoTypeCode = mListTitle.get(currentPos).get("typeCode");
                    String videoTypeName = mListTitle.get(currentPos).get("typeName");
                    fragment = (VideoListFragment) fragmentsList.get(currentPos);
                    fragment.initRequestData(videoTypeCode, videoTypeName, false, video_editstr);
                }
            }
        });
    }

    public void initRequestData() {
        // The dialog is closed in both onSuccess and onFailure.
        progressDialog.showProcessDialog();
        //组装请求参数
        com.alibaba.fastjson.JSONObject requestContent =new com.alibaba.fastjson.JSONObject();
        requestContent.put("funCode", "celebrityVideoList");
        requestContent.put("userId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginId"));
        requestContent.put("roleId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "roleId"));
        // Type, keyword and paging are left at defaults; only videoTypeList from the response is
        // used here.
        requestContent.put("videoTypeCode", "");
        requestContent.put("videoTypeName", "");
        requestContent.put("pageSize", "10");
        requestContent.put("pNo", "1");
        requestContent.put("keyword", "");

        String requestJSON = requestContent.toJSONString();
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), requestJSON,new DisposeDataListener() {

            @Override
            public void onSuccess(Object responseObj) {
                progressDialog.closeProcessDialog();
                // A null activity means the fragment was detached before the reply came; the
                // dialog is still closed first.
                if (getActivity() == null) {
                    return;
                }
                String result = responseObj.toString();
                Log.d("result====",result);
                com.alibaba.fastjson.JSONObject jsonObject = JSONObject.parseObject(result);
                // Only resultCode "0" is treated as success; any other code shows the server's
                // resultMessage.
                if ("0".equals(jsonObject.getString("resultCode"))) {
                    com.alibaba.fastjson.JSONArray videoTypeList = jsonObject.getJSONObject("resultContent").getJSONArray("videoTypeList");
                    // Clearing first keeps a repeated load from duplicating categories.
                    mListTitle.clear();
                    for (int i =0;i<videoTypeList.size();i++){
                        Map<String, String> map = new HashMap<>();
                        map.put("typeName", videoTypeList.getJSONObject(i).getString("typeName"));
                        map.put("typeCode", videoTypeList.getJSONObject(i).getString("typeCode"));
                        // The index is stored as text and later parsed back to tag each tab.
                        map.put("id",""+i);
                        mListTitle.add(map);
                    }
                    initData();
                } else {
                    Toast.makeText(getActivity(),jsonObject.getString("resultMessage"),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                progressDialog.closeProcessDialog();
            }
        });
    }

    private void initData() {
        // Fresh lists are made on each load so their indexes line up with the new mListTitle.
        fragmentsList = new ArrayList<>();
        textViewList = new ArrayList<>();
        moveToList = new ArrayList<>();

        //初始化视频列表页面集合
        mAdapter = new MyViewPagerAdapter(getActivity().getSupportFragmentManager());
        // Page i and tab i come from the same category, so a pager position and a tab index can be
        // used interchangeably.
        for (int i = 0; i < mListTitle.size(); i++) {
            fragment = VideoListFragment.newInstance(mListTitle.get(i).get("typeCode"), mListTitle.get(i).get("typeName"));
            fragmentsList.add(fragment);
            addTitleLayout(mListTitle.get(i).get("typeName"), Integer.parseInt(mListTitle.get(i).get("id")));
        }
        //填充ViewPager的数据适配器
        mAdapter.setData(fragmentsList);
        viewPager.setAdapter(mAdapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);//设置缓存的页面数量，控制预加载

        //初始化第一个标题为选中状态
        if (!textViewList.isEmpty()) {
            textViewList.get(0).setTextColor(Color.parseColor("#333333"));
            textViewList.get(0).setBackgroundResource(R.drawable.rl_title_item_bg);//自定义title背景selector
        }
        // Matches the first tab being highlighted and the adapter starting at page 0.
        currentPos = 0;
    }


    //添加标题到布局
    private void addTitleLayout(String title, int pos) {
        //inflate即是将xml转换成一个view。一般我们使用的都是layoutInflater.inflate，原理都一样。
        TextView mTab = (TextView) getLayoutInflater().inflate(com.example.sendcar.R.layout.activity_music_title, null);
        mTab.setText(title);
        mTab.setTextSize(14);
        mTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTab.setTextColor(Color.parseColor("#666666"));
        // The tag carries the tab's index, which the click listener reads to select the page.
        mTab.setTag(pos);
        mTab.setOnClickListener(new posOnClickListener());

        LinearLayout.LayoutParams mTabParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mTabParams.leftMargin = mTitleMargin;
        mTabParams.gravity= Gravity.CENTER_VERTICAL;
        titleLayout.addView(mTab, mTabParams);

        //计算每一个标签放置时候当前距离的位置，用于滑动切换的时候标题自动移动
        textViewList.add(mTab);

        // Tabs are not laid out yet, so the previous tab is measured with an unspecified spec to
        // get its width. Example: with a 45px margin (15dp at density 3) and tabs 60px wide,
        // offsets run 0, 60+45+0=105, 60+45+105=210.
        if (pos == 0) {
            moveToList.add(0);
        } else {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            textViewList.get(pos - 1).measure(w, h);//通知系统，这样调用后view才可以拿到高度和宽度
            moveToList.add(textViewList.get(pos - 1).getMeasuredWidth() + mTitleMargin
                    + moveToList.get(moveToList.size() - 1));
        }
    }

    /**
     * Handles taps on a title tab by switching the highlight and the pager page.
     */
    class posOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int tag = (int) v.getTag();
            // A tap on the already selected tab is ignored.
            if (tag == currentPos) {
                return;
            }
            textViewList.get(currentPos).setTextColor(Color.parseColor("#666666"));
            textViewList.get(currentPos).setBackgroundColor(Color.parseColor("#FFFFFF"));
            currentPos = (int) v.getTag();
            textViewList.get(currentPos).setTextColor(Color.parseColor("#333333"));
            textViewList.get(currentPos).setBackgroundResource(R.drawable.rl_title_item_bg);//自定义title背景selector
            // Changing the item also fires onPageSelected, which reapplies the same highlight
            // (currentPos is already updated) and scrolls the strip to this tab's offset.
            viewPager.setCurrentItem(currentPos);
        }
    }

}
