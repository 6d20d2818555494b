/*
 * Shows a music library as a row of category tabs above a ViewPager, with one MusicLibraryFragment
 * per category, filtered by a search box. onCreate sends a first request with an empty category
 * and keyword. The success callback rebuilds the category list. When no keyword is set or no pages
 * exist yet, it calls initData to recreate every fragment and tab; otherwise it hands the returned
 * list to the fragment of the selected tab. Tab clicks and page swipes share currentPos, so the
 * highlighted tab, the visible page and the category a search uses stay in step.
 */
package com.example.sendcar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.example.sendcar.fragment.MusicLibraryFragment;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicLibraryActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    private MyViewPagerAdapter mAdapter;
    private ViewPager viewPager;
    private LinearLayout titleLayout;
    private HorizontalScrollView scrollView;
    /**
     * Left margin in pixels placed before every tab, 15dp converted by UIUtils.dip2px; it also
     * goes into each tab's scroll offset.
     */
    private int mTitleMargin;
    /**
     * One map per category from the last successful response, with keys typeName, typeCode and id,
     * where id is the category's index as a string. It is cleared on every successful response
     * before the result code is checked, so an error result leaves it empty and the search
     * handlers then return early.
     */
    private List<Map<String,String>> mListTitle = new ArrayList<>();
    private ArrayList<Fragment> fragmentsList;
    private ArrayList<TextView> textViewList;//标题TextView列表
    private ArrayList<Integer> moveToList;//记录每个位置的距离
    private MusicLibraryActivity mActivity;
    /**
     * Index of the selected tab and page; the search handlers read the category at this index, and
     * initData resets it to 0.
     */
    private int currentPos;
    /**
     * Read from the launching Intent, false if absent, and passed to every fragment initData
     * creates.
     */
    private boolean updateMusic;
    /**
     * Last fragment created by initData, or the selected tab's fragment after a keyword search
     * refreshes it.
     */
    private MusicLibraryFragment fragment;
    /**
     * Read from the launching Intent, 0 if absent, and passed to every fragment initData creates.
     */
    private int imgSize;

    private TitleBarView title;
    private EditText music_library_edit;
    private TextView music_library_img_search;
    /**
     * Search text last read by the search button or the text watcher; initData passes it to each
     * new fragment, so it is null until the user has typed or tapped search.
     */
    private String music_library_editstr;

    private ProgressDialog progressDialog;//数据加载进度条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, and the window must draw system bar
        // backgrounds for the color to show.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activity_music_library);
        //绘制自己的标题栏
        title = (TitleBarView)findViewById(R.id.title1);
        title.setTitleBackgroundColor(getResources().getColor(R.color.common));
        title.setTitleBar("乐谱库",0,8,8,false);
        title.setTitleTextColor(Color.parseColor("#333333"));
        title.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
        title.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        progressDialog = new ProgressDialog(this);
        updateMusic = getIntent().getBooleanExtra("updateMusic", false);
        imgSize = getIntent().getIntExtra("imgSize", 0);
        mActivity=this;
        mTitleMargin= UIUtils.dip2px(15);
        progressDialog.showProcessDialog();//加载数据进度条
        // With an empty category, code and keyword, the response supplies the category tabs, and
        // the blank keyword makes the callback build them through initData.
        initRequestData("","","");//数据请求
        initView();
    }

    //初始化视图
    private void initView() {
        viewPager=(ViewPager)findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(mActivity);
        scrollView=(HorizontalScrollView)findViewById(R.id.scrollView);
        titleLayout=(LinearLayout)findViewById(R.id.titleLayout);


        music_library_edit = (EditText)findViewById(R.id.music_library_edit);
        music_library_img_search = (TextView)findViewById(R.id.music_library_img_search);
        //搜索按钮点击事件，按当前分类和输入内容重新请求数据
        music_library_img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                music_library_editstr = music_library_edit.getText().toString();
                // Nothing to search in yet: no categories have loaded, or the last response was an
                // error.
                if (mListTitle.size()==0){
                    return;
                }
                String musicTypeName = mListTitle.get(currentPos).get("typeName");
                String musicTypeCode = mListTitle.get(currentPos).get("typeCode");
                progressDialog.showProcessDialog();//加载数据进度条
                initRequestData(musicTypeName, musicTypeCode,music_library_edit.getText().toString());//数据请求
            }
        });
        // Unlike the search button, every edit sends a request at once, without the progress
        // dialog. Non-blank text refreshes only the selected page, while clearing the box rebuilds
        // all tabs and fragments through initData.
        music_library_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                music_library_editstr = music_library_edit.getText().toString();
                if (mListTitle.size()==0){
                    return;
                }
                String musicTypeName = mListTitle.get(currentPos).get("typeName");
                String musicTypeCode = mListTitle.get(currentPos).get("typeCode");
                initRequestData(musicTypeName, musicTypeCode, music_library_edit.getText().toString());//数据请求
            }
        });


    }

    //数据请求
    public void initRequestData(final String musicTypeName, final String musicTypeCode, String searchContent){


        // Always asks for page 1 with 10 entries; the category fields and the keyword narrow the
        // list.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("funCode", "musicList");
        jsonObject.put("userId", "");
        jsonObject.put("roleId", "");
        jsonObject.put("musicTypeCode", musicTypeCode);
        jsonObject.put("musicTypeName", musicTypeName);
        jsonObject.put("pageSize", "10");
        jsonObject.put("pNo", "1");
        jsonObject.put("keyword",searchContent);
        final String keyword = searchContent;
        final String result = jsonObject.toJSONString();
        Log.d("result====",result);

        String requestUrl = GoldMedalCocah.getRequestUrl();
        RequestCenter.requestRecommandData(requestUrl, result, new DisposeDataListener() {
            @Override
            public void onSuccess(Object content) {

                progressDialog.closeProcessDialog();

                String result = content.toString();
                Log.d("result====",result);

                mListTitle.clear();

                JSONObject jtResult = JSONObject.parseObject(result);
                if ("0".equals(jtResult.getString("resultCode"))) {
                    JSONArray musicTypeList = JSONObject.parseArray(jtResult.getString("musicTypeList"));



                    for (int i = 0; i < musicTypeList.size(); i++) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("typeName", musicTypeList.getJSONObject(i).getString("typeName"));
                        hashMap.put("typeCode", musicTypeList.getJSONObject(i).getString("typeCode"));
                        // The index stored as id becomes the tab's tag, which the click listener
                        // and moveToList use as a position.
                        hashMap.put("id", i + "");
                        mListTitle.add(hashMap);
                    }

                    // The entry list is nested two levels deep: musicList holds an object whose
                    // own musicList field is passed on as a string.
                    JSONObject object_musicList = JSONObject.parseObject(jtResult.getString("musicList"));
                    String musicList = object_musicList.getString("musicList");

                    // A blank keyword, or no fragments built yet, rebuilds every tab and page from
                    // scratch. Otherwise only the page at currentPos is refreshed with the search
                    // result, and the other pages stay as they were.
                    if ( StringUtil.isBlank(keyword) || fragmentsList == null){
                        initData();
                    }else{
                        fragment = (MusicLibraryFragment) fragmentsList.get(currentPos);
                        fragment.setIsRefresh(true);
                        fragment.refresh(musicList);
                    }

                }else{
                    Toast.makeText(getApplicationContext(), jtResult.getString("resultMessage"),Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Object content) {
                progressDialog.closeProcessDialog();
                Toast.makeText(getApplicationContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
            }
        });


    }

    //初始化数据
    private void initData() {
        // Fresh lists are created on every rebuild, so their indexes line up with the categories
        // now in mListTitle.
        fragmentsList=new ArrayList<>();
        textViewList=new ArrayList<>();
        moveToList=new ArrayList<>();
        //重新生成标题前清除旧的标题
        titleLayout.removeAllViews();
        // A new adapter on the support FragmentManager replaces the old one on each rebuild.
        mAdapter=new MyViewPagerAdapter(getSupportFragmentManager());//重点：: 这里是getSupportFragmentManager();
        for (int i=0;i<mListTitle.size();i++){
            fragment= MusicLibraryFragment.newInstance(mListTitle.get(i).get("typeCode"),mListTitle.get(i).get("typeName"),music_library_editstr,updateMusic,imgSize);
            fragmentsList.add(fragment);
            addTitleLayout(mListTitle.get(i).get("typeName"),Integer.parseInt(mListTitle.get(i).get("id")));
        }
        mAdapter.setData(fragmentsList);
        viewPager.setAdapter(mAdapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        // Index 0 is highlighted because the ViewPager starts on its first page, and currentPos is
        // reset below to match.
        textViewList.get(0).setTextColor(Color.parseColor("#333333"));//默认选中第一个标题
        textViewList.get(0).setBackgroundResource(R.drawable.rl_title_item_bg);//默认选中第一个标题
        currentPos=0;

    }

    //动态添加View
    private void addTitleLayout(String title, int id) {
        // Each tab is a TextView inflated from its own layout; its tag holds the category index
        // that posOnClickListener reads back.
        TextView titleTextView = (TextView) getLayoutInflater().inflate(R.layout.activity_music_title, null);
        titleTextView.setText(title);
        titleTextView.setTextSize(14);
        titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleTextView.setTextColor(Color.parseColor("#666666"));
        titleTextView.setTag(id);
        titleTextView.setOnClickListener(new posOnClickListener());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin=mTitleMargin;
        layoutParams.gravity= Gravity.CENTER_VERTICAL;
        titleLayout.addView(titleTextView, layoutParams);
        textViewList.add(titleTextView);

        // moveToList gets a running scroll offset per tab: tab 0 gets 0, and each later tab adds
        // the margin plus the measured width of the tab before it. With a margin of 45 px and tabs
        // 120 px and 90 px wide, the offsets are 0, 0+45+120=165 and 165+45+90=300.
        if (id == 0) {
            moveToList.add(0);
        } else {
            // The previous tab has not been laid out yet, so it is measured with UNSPECIFIED specs
            // to get its natural width. This relies on ids arriving in order 0, 1, 2, so that id -
            // 1 is the tab added just before.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            textViewList.get(id - 1).measure(w, h);
            int distance = mTitleMargin + textViewList.get(id - 1).getMeasuredWidth();
            moveToList.add(moveToList.get(moveToList.size()-1)+distance);
        }
    }

    //自定义类，实现了OnClickListener接口并重写onClick方法
    class posOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //恢复之前选中项的默认样式
            if (((int)v.getTag())==currentPos){
                // Tapping the tab that is already selected does nothing.
                return;
            }
            textViewList.get(currentPos).setTextColor(Color.parseColor("#666666"));
            textViewList.get(currentPos).setBackgroundColor(Color.parseColor("#FFFFFF"));
            // currentPos is updated before setCurrentItem, and the onPageSelected call that
            // follows also scrolls the tab strip to this tab.
            currentPos = (int) v.getTag();
            //改变选中Tab的颜色和背景
            textViewList.get(currentPos).setTextColor(Color.parseColor("#333333"));
            textViewList.get(currentPos).setBackgroundResource(R.drawable.rl_title_item_bg);
            //加载view页面
            viewPager.setCurrentItem(currentPos);
        }
    }

    @Override
    public void onPageSelected(int position) {
        //设置的关键是找到position，使HorizontalScrollView自动滚动到指定的view。
        textViewList.get(currentPos).setTextColor(Color.parseColor("#666666"));
        // The tab at the old currentPos loses its highlight before the new one gains it, so only
        // one tab stays highlighted whether the change came from a swipe or a tab click.
        textViewList.get(currentPos).setBackgroundColor(Color.parseColor("#FFFFFF"));
        textViewList.get(position).setTextColor(Color.parseColor("#333333"));
        textViewList.get(position).setBackgroundResource(R.drawable.rl_title_item_bg);
        currentPos=position;
        // Scrolls the tab strip to the offset addTitleLayout computed for this tab.
        scrollView.scrollTo(moveToList.get(position), 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Lets other code read the updateMusic flag given by the launching Intent.
     */
    public boolean isUpdateMusic() {
        return updateMusic;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is handled only when it returns data: that Intent is passed on as this
        // activity's result with RESULT_OK and the library closes, whatever result code the child
        // set.
        if(requestCode == 1){
            if(data == null)
                return;
            setResult(RESULT_OK,data);
            finish();
        }
    }
}
