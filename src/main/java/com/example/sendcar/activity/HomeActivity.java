/*
 * Builds the home screen and switches between the bottom tabs. onCreate fills the carousel and the
 * function grid from local data, then sends four server requests for recorded lessons, articles,
 * score books and finished classes. Each of these keeps a local list that its adapter and its
 * request callback share: the callback appends parsed rows and calls notifyDataSetChanged, and a
 * failure leaves the list empty with no message. Tab changes go through showTab, which hides the
 * current fragment, shows or creates the chosen one by tag and records it in currentTab, the field
 * the search bar's click also reads.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.adapter.HomeArticleadapter;
import com.example.sendcar.adapter.HomeClassListViewAdapter;
import com.example.sendcar.adapter.HomeFunctionGridViewAdapter;
import com.example.sendcar.adapter.HomeLessonGridViewAdapter;
import com.example.sendcar.adapter.HomeMusicGridViewAdapter;
import com.example.sendcar.adapter.ViewPagerAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.fragment.ClassHistoryFragment;
import com.example.sendcar.fragment.KeepTrainFragment;
import com.example.sendcar.fragment.RLListFragment;
import com.example.sendcar.fragment.OrderClassFragment;
import com.example.sendcar.model.ArticleBean;
import com.example.sendcar.model.MusicBean;
import com.example.sendcar.model.OrderClassBean;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.videoplary.HomeClassVideoActivity;
import com.example.sendcar.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页: the home tab (carousel, function list, home lists) and the bottom tabs, each tab a fragment
 * that is shown or hidden.
 */
public class HomeActivity extends FragmentActivity {

    /** The function list: code, text and the screen each entry opens. */
    private static final Object[][] FUNCTIONS = {
            {"GRZL", "个人资料", PersonalInfoActivity.class},
            {"XGMM", "修改密码", ChangePasswordActivity.class},
            {"SZ", "设置", SettingActivity.class},
            {"GY", "关于", AboutActivity.class},
            {"TSJY", "投诉建议", ComplaintSuggestionActivity.class},
            {"GW", "我的顾问", MyAdvisorActivity.class},
            {"WLCS", "网络测试", NetworkTestActivity.class},
            {"WLLX", "当前网络", SaleDeliveryEditActivity.class},
            {"MSSP", "名师视频", FamousVideoListActivity.class},
            {"XSFC", "学生风采", StudentExcellenceListActivity.class},
            {"TJWZ", "推荐文章", ArticleActivity.class},
            {"YP", "乐谱库", MusicLibraryActivity.class},
            {"JPQ", "节拍器", MetronomeActivity.class},
            {"ZY", "作业", StudentTaskList.class},
            {"ZB", "直播", LiveBroadcastActivity.class},
            {"DR", "多人教室", MoreClassroomActivity.class},
            {"KT", "课堂回顾", MyClassInfoListActivity.class},
            {"TC", "套餐明细", StudentCoursePackageDetailActivity.class},
            {"JPK", "精品课", LessonListActivity.class},
            {"KCDD", "课程订单", RLOrderActivity.class},
            {"JFSC", "积分商城", MallActivity.class},
            {"SC", "商城", MoneyShopListActivity.class},
            {"YYKC", "预约课程", AppointmentCourseActivtiy.class},
    };

    /**
     * Filled from FUNCTIONS in the same order, so a grid position indexes both.
     */
    private final List<Map<String, String>> functionList = new ArrayList<>();
    /**
     * The home content, visible only while no tab fragment is current.
     */
    private View homePage;
    /**
     * Search bar, which showTab makes visible only when the current tab is an RLListFragment.
     */
    private View rlSearch;
    /**
     * The tab fragment on screen, or null for the home tab; read by the search click and replaced
     * by each showTab.
     */
    private Fragment currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        homePage = findViewById(R.id.home_page);
        rlSearch = findViewById(R.id.rl_search);
        rlSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, RLSearchActivity.class);
                // showTab makes the search bar visible only while currentTab is an RLListFragment,
                // and this cast depends on that.
                intent.putExtra("titleList", ((RLListFragment) currentTab).getmListTitle());
                startActivity(intent);
            }
        });
        // The lists are laid out and their requests sent in this order. Each reply fills its own
        // list whenever it arrives, so the lists can appear in any order.
        initBanner();
        initFunctions();
        initLessons();
        initArticles();
        initMusic();
        initClassList();
        // Each checked change calls showTab with the RadioButton id, which also serves as the
        // fragment tag.
        RadioGroup tabs = (RadioGroup) findViewById(R.id.home_tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId);
            }
        });
    }

    private void initBanner() {
        ViewPager banner = (ViewPager) findViewById(R.id.home_banner);
        List<ImageView> images = new ArrayList<>();
        JSONArray advert = new JSONArray();
        // Two local pictures; each also gets an advert entry holding its drawable id, passed to
        // the adapter with the views in the same order.
        int[] pictures = {R.drawable.home_banner_lesson, R.drawable.home_banner_booking};
        for (int picture : pictures) {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageResource(picture);
            images.add(image);
            JSONObject item = new JSONObject();
            item.put("image", picture);
            advert.add(item);
        }
        banner.setAdapter(new ViewPagerAdapter(this, images, banner, advert));
        // Starts at index 2000 (2 pictures × 1000), a multiple of the picture count.
        banner.setCurrentItem(images.size() * 1000);
    }

    private void initFunctions() {
        for (Object[] function : FUNCTIONS) {
            Map<String, String> map = new HashMap<>();
            map.put("code", (String) function[0]);
            map.put("text", (String) function[1]);
            // No icon URLs here; each entry has only the code and text from FUNCTIONS.
            map.put("imageUrl", "");
            functionList.add(map);
        }
        GridView grid = (GridView) findViewById(R.id.home_function_grid);
        grid.setAdapter(new HomeFunctionGridViewAdapter(this, functionList, ""));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Column 2 of FUNCTIONS holds the screen. The profile entry first fetches data
                // instead of opening directly.
                @SuppressWarnings("unchecked")
                Class<? extends Activity> screen = (Class<? extends Activity>) FUNCTIONS[position][2];
                if (screen == PersonalInfoActivity.class) {
                    openPersonalInfo();
                    return;
                }
                // Every other entry opens its screen with a plain Intent and no extras.
                startActivity(new Intent(HomeActivity.this, screen));
            }
        });
    }

    /** The score books of the library; one opens its catalogue. */
    private void initMusic() {
        // Final so the click listener and the request callback share it with the adapter; it stays
        // empty until the reply arrives.
        final List<MusicBean> musicList = new ArrayList<>();
        final HomeMusicGridViewAdapter adapter = new HomeMusicGridViewAdapter(this, musicList);
        GridView grid = (GridView) findViewById(R.id.home_music_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HomeActivity.this, MusicItemListActivity.class);
                // The book's id and name go to MusicItemListActivity; position indexes musicList,
                // the same list the adapter shows.
                intent.putExtra("musicId", musicList.get(position).getMusicId());
                intent.putExtra("musicName", musicList.get(position).getMusicName());
                startActivity(intent);
            }
        });
        JSONObject json = new JSONObject();
        json.put("funCode", "musicList");
        json.put("musicTypeCode", "");
        json.put("keyword", "");
        // Asks for the first page of four books; musicTypeCode and keyword are sent empty.
        json.put("pageSize", "4");
        json.put("pNo", "1");
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), json.toJSONString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject reply = JSONObject.parseObject(responseObj.toString());
                if ("0".equals(reply.getString("resultCode"))) {
                    // The books sit in a musicList array nested inside a musicList object.
                    JSONArray books = reply.getJSONObject("musicList").getJSONArray("musicList");
                    for (int i = 0; i < books.size(); i++) {
                        musicList.add(MusicBean.parse(books.getJSONObject(i)));
                    }
                    // A resultCode other than "0", like a failure, leaves the grid empty.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
            }
        });
    }

    /** 首页教学早知道: the first page of articles; a row opens its page. */
    private void initArticles() {
        // Shared by the adapter, the row click and the reply; rows are appended only on resultCode
        // "0".
        final List<ArticleBean> articles = new ArrayList<>();
        final HomeArticleadapter adapter = new HomeArticleadapter(this, articles);
        MyListView list = (MyListView) findViewById(R.id.home_article_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = articles.get(position).getArticleContentUrl();
                // Rows whose content URL is empty do nothing on tap.
                if (!url.isEmpty()) {
                    startActivity(new Intent(HomeActivity.this, H5Activity.class).putExtra("requestUrl", url));
                }
            }
        });
        JSONObject params = new JSONObject();
        params.put("funCode", "queryArticleList");
        // Only page 1 is fetched; no later pages are requested here.
        params.put("pageNo", 1);
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), params.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject result = JSONObject.parseObject(responseObj.toString());
                if ("0".equals(result.getString("resultCode"))) {
                    JSONArray rows = result.getJSONArray("articleList");
                    for (int i = 0; i < rows.size(); i++) {
                        // Each row is parsed by ArticleBean.parse and appended in reply order.
                        articles.add(ArticleBean.parse(rows.getJSONObject(i)));
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
            }
        });
    }

    /** The profile screen needs the profile (brith, sex, age, city), which the login reply carries. */
    private void openPersonalInfo() {
        // Logs in again with the cached loginName and oldPwd and passes the whole reply, as a
        // string, to PersonalInfoActivity in resultContentStr.
        JSONObject reqJson = new JSONObject();
        reqJson.put("funCode", "login");
        reqJson.put("userName", CacheProcess.getCacheValueInSharedPreferences(this, "loginName"));
        reqJson.put("password", CacheProcess.getCacheValueInSharedPreferences(this, "oldPwd"));
        reqJson.put("loginFlag", "pwd");
        reqJson.put("mobileCode", "");
        reqJson.put("clientType", "S");
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqJson.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject result = JSONObject.parseObject(responseObj.toString());
                if ("0".equals(result.getString("resultCode"))) {
                    Intent intent = new Intent(HomeActivity.this, PersonalInfoActivity.class);
                    intent.putExtra("resultContentStr", result.toJSONString());
                    startActivity(intent);
                } else {
                    // A refused login shows its message and opens nothing; a network failure is
                    // ignored.
                    UIUtils.showToast(result.getString("resultMessage"));
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
            }
        });
    }

    /** The home list of finished classes (lessonFinish); a row's video opens the class replay. */
    private void initClassList() {
        // Shared with the adapter subclass, whose intoVedio reads a row by position.
        final List<OrderClassBean> classes = new ArrayList<>();
        final HomeClassListViewAdapter adapter = new HomeClassListViewAdapter(this, classes) {
            @Override
            protected void intoVedio(int position) {
                // Copies the row's video URL, prepare images, type name, names and date into
                // extras for the replay screen; lastName is passed as teacherName.
                OrderClassBean bean = classes.get(position);
                Intent intent = new Intent(HomeActivity.this, HomeClassVideoActivity.class);
                intent.putExtra("videoUrl", bean.getClassesVideoUrl());
                intent.putExtra("prepareImgArray", bean.getPrepareImgArray());
                intent.putExtra("videoName", bean.getMusicTypeName());
                intent.putExtra("studentName", bean.getStudentName());
                intent.putExtra("teacherName", bean.getLastName());
                intent.putExtra("lessonDate", bean.getLessonDate());
                startActivity(intent);
            }
        };
        ((MyListView) findViewById(R.id.home_class_list)).setAdapter(adapter);
        JSONObject json = new JSONObject();
        json.put("funCode", "lessonFinish");
        // userId, roleId and userName all come from the login cached in SharedPreferences.
        json.put("userId", CacheProcess.getCacheValueInSharedPreferences(this, "loginId"));
        json.put("roleId", CacheProcess.getCacheValueInSharedPreferences(this, "roleId"));
        json.put("userName", CacheProcess.getCacheValueInSharedPreferences(this, "loginName"));
        // Three finished classes from page 1, for the logged-in user and role.
        json.put("pageSize", "3");
        json.put("pNo", 1);
        json.put("searchVideoUrl", "555555");
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), json.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject reply = JSONObject.parseObject(responseObj.toString());
                if ("0".equals(reply.getString("resultCode"))) {
                    // The rows are three levels deep: resultContent, then classesContent, then
                    // classesList.
                    JSONArray rows = reply.getJSONObject("resultContent").getJSONObject("classesContent").getJSONArray("classesList");
                    for (int i = 0; i < rows.size(); i++) {
                        // Rows are appended, not replaced; the list starts empty and this request
                        // runs once per onCreate.
                        classes.add(OrderClassBean.parse(rows.getJSONObject(i)));
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
            }
        });
    }

    /** 乐韵专区课程: the first page of recorded lessons; a lesson opens its detail. */
    private void initLessons() {
        final List<Map<String, String>> lessons = new ArrayList<>();
        final HomeLessonGridViewAdapter adapter = new HomeLessonGridViewAdapter(this, lessons) {
            @Override
            protected void showLessonDetail(int position) {
                // The lesson's id and chapterCount, both strings from the reply, are passed on to
                // RLDetailsActivity.
                Intent intent = new Intent(HomeActivity.this, RLDetailsActivity.class);
                intent.putExtra("lessonId", lessons.get(position).get("id"));
                intent.putExtra("chapterCount", lessons.get(position).get("chapterCount"));
                startActivity(intent);
            }
        };
        ((GridView) findViewById(R.id.home_lesson_grid)).setAdapter(adapter);
        JSONObject reqJson = new JSONObject();
        reqJson.put("funCode", "queryLessonList");
        reqJson.put("pageNo", 1);
        reqJson.put("queryCondition", "");
        reqJson.put("typeId", "");
        reqJson.put("userId", CacheProcess.getCacheValueInSharedPreferences(this, "loginId"));
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqJson.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // No resultCode check here. A reply without lessonList ends the loop at once and
                // only refreshes an empty grid.
                JSONArray lessonList = JSONObject.parseObject(responseObj.toString()).getJSONArray("lessonList");
                for (int i = 0; lessonList != null && i < lessonList.size(); i++) {
                    Map<String, String> map = new HashMap<>();
                    // Each row becomes a map of these eight fields, each read as a string.
                    for (String key : new String[]{"id", "coverImg", "lessonName", "copyRight", "playCount", "chapterCount", "price", "linePrice"}) {
                        map.put(key, lessonList.getJSONObject(i).getString(key));
                    }
                    lessons.add(map);
                }
                // Notifies even when nothing was added.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object reasonObj) {
            }
        });
    }

    /** The fragment of a bottom tab; null for the home tab. */
    private Fragment newTab(int tabId) {
        // Each bottom tab id maps to a new fragment; any other id, such as the home tab, gives
        // null.
        if (tabId == R.id.tab_rl) return new RLListFragment();
        if (tabId == R.id.tab_timetable) return new TimeTableActivity();
        if (tabId == R.id.tab_order_class) return new OrderClassFragment();
        if (tabId == R.id.tab_keep_train) return new KeepTrainFragment();
        if (tabId == R.id.tab_class_history) return new ClassHistoryFragment();
        return null;
    }

    private void showTab(int tabId) {
        // One transaction holds the hide and the add or show, and is committed at the end.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hides rather than removes, so the old tab keeps its state and can be shown again when
        // chosen.
        if (currentTab != null) {
            transaction.hide(currentTab);
        }
        // The RadioButton id, as a string, tags the fragment so a later visit finds the same
        // instance.
        String tag = String.valueOf(tabId);
        Fragment tab = getSupportFragmentManager().findFragmentByTag(tag);
        // First visit: create and add; later visits reuse the tagged fragment. The home tab
        // creates nothing and just leaves the others hidden.
        if (tab == null) {
            tab = newTab(tabId);
            if (tab != null) {
                transaction.add(R.id.home_container, tab, tag);
            }
        } else {
            transaction.show(tab);
        }
        // Recorded even when null, so the next switch hides nothing after the home tab.
        currentTab = tab;
        // Example: choosing tab_rl shows the search bar and hides the home page. Choosing the home
        // tab sets currentTab to null, hides the search bar and shows the home page.
        rlSearch.setVisibility(tab instanceof RLListFragment ? View.VISIBLE : View.GONE);
        homePage.setVisibility(tab == null ? View.VISIBLE : View.GONE);
        // commitAllowingStateLoss lets a tab switch commit even after the state was saved, though
        // such a change may be lost on restore.
        transaction.commitAllowingStateLoss();
    }
}
