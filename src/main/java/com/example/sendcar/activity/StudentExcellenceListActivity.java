/*
 * Shows a paged, pull-to-refresh list of student showcase entries fetched from a server, with a
 * keyword search and a filter panel for type and sort order. Every load goes through
 * initDataThread, which builds a JSON request from the shared fields orderFlag, musicType, the
 * search text and pageNo. Its callback finishes the pull gesture according to mRefreshMode and
 * stores the paging info. It then has setClassData replace or extend the rows in the list that
 * StudentStyleAdapter displays, and it refills mListTitle for the type grid. Taps in the filter
 * grids only change orderFlag and musicType and redraw the grids; a request is made only on
 * confirm, search, resume or a pull gesture.
 */
package com.example.sendcar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.adapter.StudentStyleAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.IVDialog;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.PullToRefreshLayout;
import com.example.sendcar.view.PullableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps all list, paging and filter state in fields that the request builder, its callbacks and
 * the two inner grid adapters read and write directly.
 */
public class StudentExcellenceListActivity extends AppCompatActivity {

    // 下拉刷新
    public static final int PULL_DOWN_TO_REFRESH = 0;
    // 上拉加载更多
    public static final int PULL_UP_TO_LOAD_MORE = 1;

    // titlebar
    private ImageView left_btn;
    private ImageView right_btn;
    private EditText search_text;
    private ImageView search_img;

    // content
    private PullToRefreshLayout refreshLayout; // 下拉上拉控件

    private PullableListView listView;
    private JSONArray classesList; // 学生风采 数据
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private StudentStyleAdapter studentStyleAdapter; // 学生风采 列表适配器
    private int mRefreshMode = PULL_DOWN_TO_REFRESH; // 刷新标志
    /**
     * Total page count as sent by the server, kept as text; setClassData parses it to decide
     * whether load-more stays enabled.
     */
    private String pagCount = "";
    /**
     * Page to request, starting at 1; load-more increments it before the request, resets set it
     * back to 1, and a successful response may overwrite it with the server's pagNo.
     */
    private int pageNo = 1;

    // filter
    private LinearLayout filter_btn;
    private LinearLayout filter_ll_layout;
    private GridView mGridType; // tab标题
    private TypeGridAdapter mTypeGridAdapter; // tab标题adapter
    private GridView mGridSrot; // 排序
    private SrotGridAdapter mSrotGridAdapter; // 排序adapter
    /**
     * Display labels of the sort options; the sort grid's click handler and SrotGridAdapter both
     * switch on these exact strings, so a changed label must be changed in both switches too.
     */
    private ArrayList<String> mListSort = new ArrayList<>(Arrays.asList("时间排序",
            "点赞数量", "转发数量", "查看数量"));
    private TextView reset_btn;
    private TextView confirm_btn;

    private IVDialog mIVDialog;


    /**
     * Sort code sent with each request: "P", "F" or "W", or empty for the time sort.
     */
    private String orderFlag = "";
    /**
     * Type entries from the last successful response, each a map with typeName, typeCode and its
     * index as id; TypeGridAdapter shows this same list.
     */
    private ArrayList<Map<String, String>> mListTitle = new ArrayList<>();
    /**
     * typeCode of the chosen type, empty when none is chosen; TypeGridAdapter highlights the entry
     * whose typeCode equals it.
     */
    private String musicType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.setStatusBarColor exists only from API 21, and the added flag lets the window
        // draw the status bar background in that color.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        // initView must run after setContentView so the lookups find the views, and registerLister
        // after initView because it attaches listeners to the fields initView fills.
        setContentView(R.layout.student_excellence_listview_layout);
        initView();
        registerLister();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads the first page with the current filters and keyword, replacing the
        // list.
        pageNo = 1;
        initDataThread();
    }

    private void initView() {
        // titlebar
        left_btn = (ImageView) findViewById(R.id.left_btn);
        right_btn = (ImageView) findViewById(R.id.right_btn);
        search_text = (EditText) findViewById(R.id.search_text);
        search_img = (ImageView) findViewById(R.id.search_img);

        // content
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        listView = (PullableListView) findViewById(R.id.list_view);
        // The list passed here is only ever cleared or appended to, never reassigned, and the
        // adapter is notified after each change.
        studentStyleAdapter = new StudentStyleAdapter(this, list);
        listView.setAdapter(studentStyleAdapter);

        // filter
        filter_btn = (LinearLayout) findViewById(R.id.filter_btn);
        filter_ll_layout = (LinearLayout) findViewById(R.id.filter_ll_layout);
        mGridType = (GridView) findViewById(R.id.music_type_grid_view);
        // mListTitle starts empty, so the type grid shows nothing until a successful response
        // delivers musicTypes.
        mTypeGridAdapter = new TypeGridAdapter(this, mListTitle);
        mGridType.setAdapter(mTypeGridAdapter);
        mGridSrot = (GridView) findViewById(R.id.sort_grid_view);
        mSrotGridAdapter = new SrotGridAdapter(this, mListSort);
        mGridSrot.setAdapter(mSrotGridAdapter);
        reset_btn = (TextView) findViewById(R.id.reset_btn);
        confirm_btn = (TextView) findViewById(R.id.confirm_btn);

    }

    /**
     * 网络请求获取 主页面 列表 信息
     */
    private void initDataThread() {
        // The request carries the cached login and role ids, both filters, the search text and a
        // fixed page size of 20; every value is sent as text, so page 3 goes as pNo "3".
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("funCode", "queryStudentExcellenceList");
        jsonObject.put("userId", CacheProcess.getCacheValueInSharedPreferences(this, "loginId"));
        jsonObject.put("roleId", CacheProcess.getCacheValueInSharedPreferences(this, "roleId"));
        jsonObject.put("orderFlag", orderFlag);
        jsonObject.put("musicType", musicType);
        jsonObject.put("keyword", search_text.getText().toString());
        jsonObject.put("pageSize", "20");
        jsonObject.put("pNo", pageNo + "");
        // The dialog is shown for every request and closed first thing in both callbacks.
        ProgressDialog.show(this);
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), jsonObject.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();
                // mRefreshMode is set only by the pull listeners, so loads started by resume,
                // search or confirm finish whichever gesture mode was set last.
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    refreshLayout.refreshFinish(0);
                } else {
                    refreshLayout.loadmoreFinish(0);
                }
                JSONObject jsonObject1 = JSONObject.parseObject(responseObj.toString());
                String result = jsonObject1.getString("resultCode");
                String resultMessage_zh = jsonObject1.getString("resultMessage");
                // When the server returns a page number it replaces pageNo, so setClassData
                // decides clearing and the load-more limit from that page.
                Integer pagNo = jsonObject1.getInteger("pagNo");
                if (pagNo != null) pageNo = pagNo;
                pagCount = jsonObject1.getString("pagCount");
                // resultCode "1" shows the server message and the empty view but leaves the rows
                // and types as they were; "0" loads rows and types; any other code only finishes
                // the gesture and updates the paging fields.
                if ("1".equals(result)) {
                    UIUtils.showToast(resultMessage_zh);
                    refreshLayout.setVisibility(View.GONE);
                    findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                } else if ("0".equals(result)) {
                    classesList = jsonObject1.getJSONArray("excellenceList");
                    setClassData();
                    // musicTypes is read as text and parsed into an array; the type list is
                    // rebuilt from scratch on every "0" response, load-more pages included.
                    JSONArray musicTypesArr = JSONObject.parseArray(jsonObject1.getString("musicTypes"));

                    mListTitle.clear();
                    for (int i = 0; i < musicTypesArr.size(); i++) {
                        HashMap<String, String> typeMap = new HashMap<>();
                        typeMap.put("typeName", musicTypesArr.getJSONObject(i).getString("typeName"));
                        typeMap.put("typeCode", musicTypesArr.getJSONObject(i).getString("typeCode"));
                        typeMap.put("id", i + "");
                        mListTitle.add(typeMap);
                        mTypeGridAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // On failure the progress dialog and the pull gesture are finished and a failed
                // load-more gives back its page number. Rows, filters and the empty view stay as
                // they were.
                ProgressDialog.colse();
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    refreshLayout.refreshFinish(0);
                } else {
                    refreshLayout.loadmoreFinish(0);
                }
                if (mRefreshMode == PULL_UP_TO_LOAD_MORE && pageNo > 1) {
                    pageNo--;
                }
            }
        });
    }

    /**
     * Turns classesList into rows of string fields in a fixed key set that the row adapter reads.
     * Page 1 drops old rows first and later pages append. A missing or empty array clears every
     * row and shows the empty view, even on a later page.
     */
    private void setClassData() {
        if (pageNo == 1) {
            list.clear();
        }
        if (classesList != null && classesList.size() > 0) {
            for (int i = 0; i < classesList.size(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("studentId", classesList.getJSONObject(i).getString("studentId"));
                map.put("userImage", classesList.getJSONObject(i).getString("userImage"));
                map.put("studentName", classesList.getJSONObject(i).getString("studentName"));
                map.put("musicTypeName", classesList.getJSONObject(i).getString("musicTypeName"));
                map.put("photoUrl", classesList.getJSONObject(i).getString("photoUrl"));
                map.put("workInfo", classesList.getJSONObject(i).getString("workInfo"));
                map.put("videoUrl", classesList.getJSONObject(i).getString("videoUrl"));
                map.put("forwardNum", classesList.getJSONObject(i).getString("forwardNum"));
                map.put("praiseNum", classesList.getJSONObject(i).getString("praiseNum"));
                map.put("isPraise", classesList.getJSONObject(i).getString("isPraise"));
                map.put("watchNum", classesList.getJSONObject(i).getString("watchNum"));
                map.put("commentCount", classesList.getJSONObject(i).getString("commentCount"));
                map.put("studentAssignmentsId", classesList.getJSONObject(i).getString("studentAssignmentsId"));
                map.put("excellenceId", classesList.getJSONObject(i).getString("excellenceId"));
                map.put("excellenceDate", classesList.getJSONObject(i).getString("excellenceDate"));
                map.put("comment", classesList.getJSONObject(i).getString("comment"));
                map.put("title", classesList.getJSONObject(i).getString("title"));
                map.put("coverUrl", classesList.getJSONObject(i).getString("coverUrl"));
                list.add(map);
            }
            // Notifying the adapter makes the list rebuild its rows from the shared list after
            // the appends.
            studentStyleAdapter.notifyDataSetChanged();
            refreshLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.empty_view).setVisibility(View.GONE);
            // Load-more stays on only while pages remain: with pagCount "4", page 3 keeps it on
            // and page 4 turns it off.
            if (Integer.valueOf(pagCount) <= pageNo) {
                refreshLayout.setCanLoadMore(false);
            } else {
                refreshLayout.setCanLoadMore(true);
            }
        } else {
            list.clear();
            studentStyleAdapter.notifyDataSetChanged();
            refreshLayout.setVisibility(View.GONE);
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        }
    }

    private void showFilterView() {
        if (filter_ll_layout.getVisibility() == View.GONE) {
            filter_ll_layout.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Wires every click and gesture; each path that reloads sets pageNo first, because
     * initDataThread sends whatever pageNo holds.
     */
    private void registerLister() {
        // titlebar
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the publish screen; when this activity resumes afterwards, onResume
                // reloads page 1.
                startActivity(new Intent(StudentExcellenceListActivity.this, PublishStudentVideoActivity.class));
            }
        });
        search_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 网络请求获取 搜索 信息
                pageNo = 1;
                initDataThread();
            }
        });
        filter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterView();
            }
        });

        // content
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down clears the keyword and both filters before reloading page 1, so it
                // always returns to the unfiltered list; load-more is turned back on until the
                // response decides.
                mRefreshMode = PULL_DOWN_TO_REFRESH;
                pageNo = 1;
                refreshLayout.setCanLoadMore(true);
                // 网络请求获取列表信息
                search_text.setText("");
                orderFlag = "";
                musicType = "";
                initDataThread();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Load-more requests the next page with the filters unchanged; on failure
                // onFailure takes the increment back.
                mRefreshMode = PULL_UP_TO_LOAD_MORE;
                pageNo++;
                initDataThread();
            }
        });

        // 最外层 响应 事件 ，防止传递
        filter_ll_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the panel's outer layout hides it; the choices made so far stay in the
                // fields, but no request is made.
                if (filter_ll_layout.getVisibility() == View.VISIBLE) {
                    filter_ll_layout.setVisibility(View.GONE);
                }
            }
        });

        // 标题 tab clickListener
        mGridType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the chosen type code changes here; redrawing lets TypeGridAdapter move the
                // highlight, and the list reloads on confirm.
                musicType = mListTitle.get(position).get("typeCode");
                mTypeGridAdapter.notifyDataSetChanged();
            }
        });

        // 排序 clickListener
        mGridSrot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the tapped label to its code; "时间排序" falls to the default branch and leaves
                // the flag empty.
                orderFlag = "";
                switch (mListSort.get(position)) {
                    case "查看数量":
                        orderFlag = "W";
                        break;
                    case "转发数量":
                        orderFlag = "F";
                        break;
                    case "点赞数量":
                        orderFlag = "P";
                        break;
                    default:
                        orderFlag = "";
                        break;
                }
                mSrotGridAdapter.notifyDataSetChanged();
            }
        });

        // 重置 clickListener
        reset_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both filters and redraws the grids only; no request is made, the panel
                // stays open and the keyword is kept.
                orderFlag = "";
                musicType = "";
                mTypeGridAdapter.notifyDataSetChanged();
                mSrotGridAdapter.notifyDataSetChanged();
            }
        });

        // 确定 clickListener
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests with the chosen type, sort and current keyword. pageNo starts again
                // from 1.
                if (filter_ll_layout.getVisibility() == View.VISIBLE) {
                    filter_ll_layout.setVisibility(View.GONE);
                }
                pageNo = 1;
                initDataThread();
            }
        });

    }

    /**
     * Adapter for the sort grid; it reads the outer orderFlag on each redraw to decide which label
     * is highlighted.
     */
    private class SrotGridAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<String> sortList;

        public SrotGridAdapter(Context context, ArrayList<String> sList) {
            mContext = context;
            sortList = sList;
        }

        @Override
        public int getCount() {
            return sortList.size();
        }

        @Override
        public Object getItem(int position) {
            return sortList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell brings its holder through the tag, so the background must be set on
            // every call, as both branches below do.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.student_excellence_filter_gird_item_layout, null);
                holder = new ViewHolder();
                holder.filter_tv = (TextView) convertView.findViewById(R.id.filter_tv);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String str_sort = "";
            // Turns orderFlag back into its label so the cell with that label is highlighted; an
            // empty or unknown flag highlights the time sort.
            switch (orderFlag) {
                case "P":
                    str_sort = "点赞数量";
                    break;
                case "F":
                    str_sort = "转发数量";
                    break;
                case "W":
                    str_sort = "查看数量";
                    break;
                default:
                    str_sort = "时间排序";
                    break;
            }

            if (str_sort.equals(sortList.get(position))) {
                holder.filter_tv.setBackgroundResource(R.drawable.student_excellence_filter_item_select_bg);
            } else {
                holder.filter_tv.setBackgroundResource(R.drawable.student_excellence_filter_item_unselect_bg);
            }

            holder.filter_tv.setText(sortList.get(position));
            return convertView;
        }

        class ViewHolder {
            TextView filter_tv;
        }
    }




    /**
     * Adapter for the type grid over mListTitle; it reads the outer musicType on each redraw, so a
     * new response or a tap changes the highlight after notifyDataSetChanged.
     */
    private class TypeGridAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<Map<String, String>> typeList;

        public TypeGridAdapter(Context context, ArrayList<Map<String, String>> sList) {
            mContext = context;
            typeList = sList;
        }

        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(int position) {
            return typeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell's holder the same way as the sort adapter, setting the
            // background on every call.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.student_excellence_filter_gird_item_layout, null);
                holder = new ViewHolder();
                holder.filter_tv = (TextView) convertView.findViewById(R.id.filter_tv);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // With no type chosen, musicType is empty, so no entry with a non-empty typeCode is
            // highlighted.
            if (musicType.equals(typeList.get(position).get("typeCode"))) {
                holder.filter_tv.setBackgroundResource(R.drawable.student_excellence_filter_item_select_bg);
            } else {
                holder.filter_tv.setBackgroundResource(R.drawable.student_excellence_filter_item_unselect_bg);
            }

            holder.filter_tv.setText(typeList.get(position).get("typeName"));
            return convertView;
        }

        class ViewHolder {
            TextView filter_tv;
        }
    }
}
