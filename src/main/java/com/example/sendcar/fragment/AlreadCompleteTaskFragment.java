/*
 * Shows a paged, pull-to-refresh list of the user's completed assignments (status CD) fetched from
 * the server, with keyword search, a completion-date filter and a detail screen for each row. Each
 * reload path sets pageNo and then calls initDataThread, which posts a JSON request. Its success
 * callback stores the page count and passes the returned array to setClassData, which replaces or
 * extends the shared list and updates the empty view and the load-more state. The adapter reads
 * that same list, so list, pageNo, selectedDate and searchValue are the state that every path
 * shares. initView must run before any request or listener registration, because the callbacks use
 * the views it looks up.
 */
package com.example.sendcar.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.activity.MyTaskDetailActivity;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.DateUtil;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.PullToRefreshLayout;
import com.example.sendcar.view.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlreadCompleteTaskFragment extends Fragment {

    private View view_home;

    private EditText search_text;// 搜索输入框
    private ImageView search_img;// 搜索按钮
    private ImageView date_img;// 日期选择

    private PullableListView listView;
    private PullToRefreshLayout refreshLayout;

    /**
     * The date picker opens on these three values. They start at today's date and afterwards keep
     * the last date picked, so reopening the picker shows the previous choice.
     */
    private int chooseYear = Integer.valueOf(DateUtil.getCurrentYear());
    private int chooseMonth = Integer.valueOf(DateUtil
            .getCurrentMonth());
    private int chooseDay = Integer.valueOf(DateUtil.getCurrentDay());

    /**
     * Rows shown by the adapter, one map of string fields per assignment, filled in setClassData;
     * a page-1 response replaces them and later pages append to them.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private StuTaskListViewAdapter stuTaskListViewAdapter;

    /**
     * Raw array from the latest successful response; setClassData reads only this field, so it
     * must be assigned before that call.
     */
    private JSONArray classesList;

    /*
     * PULL_DOWN_TO_REFRESH 下拉刷新 PULL_UP_TO_LOAD_MORE 上拉加载更多
     */
    public static final int PULL_DOWN_TO_REFRESH = 0;
    public static final int PULL_UP_TO_LOAD_MORE = 1;
    /**
     * Selects whether a response ends the refresh animation or the load-more animation. Only the
     * two pull gestures change it, so a search, date pick or retry reports through whichever
     * gesture came last.
     */
    private int mRefreshMode = PULL_DOWN_TO_REFRESH; // 0 下拉刷新 1 加载更多 默认为下拉刷新

    /**
     * Page count from the last response, kept as text; setClassData parses it to decide whether a
     * further page can be loaded.
     */
    private String pagCount = "";
    private String pagNo = "";
    /**
     * 1-based page number sent with the next request. Reloads reset it to 1, load more adds 1, and
     * a failed load more steps it back by one.
     */
    private int pageNo = 1;
    private String searchValue = "";
    /**
     * Date sent with the last request. Load more resends it so that extra pages stay inside the
     * same date filter, while every other reload sends an empty date and so clears it.
     */
    private String selectedDate = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view_home = inflater.inflate(R.layout.fragment_task_list, container,
                false);
        initView();
        // The first load uses no date, no keyword and no progress dialog.
        initDataThread("", false); // 初始化列表
        registerListenr();
        return view_home;
    }

    public void initView() {
        search_text = ((EditText) view_home.findViewById(R.id.search_text));
        search_img = ((ImageView) view_home.findViewById(R.id.search_img));
        date_img = ((ImageView) view_home.findViewById(R.id.date_img));

        TextView textView = ((TextView) view_home
                .findViewById(R.id.nodata_text));
        textView.setText("暂无已完成作业");// 显示没有数据

        refreshLayout = ((PullToRefreshLayout) view_home
                .findViewById(R.id.refresh_view));
        listView = ((PullableListView) view_home
                .findViewById(R.id.list_view));
        stuTaskListViewAdapter = new StuTaskListViewAdapter();
        listView.setAdapter(stuTaskListViewAdapter);
    }

    /**
     * Builds the query from the current pageNo and searchValue plus the given date, records that
     * date in selectedDate, and sends it; isDialog only controls whether a progress dialog is
     * shown while waiting.
     */
    private void initDataThread(String complDate, boolean isDialog) {
        JSONObject parame = new JSONObject();
        parame.put("funCode", "queryStuAssignmentsList");
        parame.put("userId", CacheProcess.getCacheValueInSharedPreferences(
                getActivity(), "loginId"));
        parame.put("roleId", CacheProcess.getCacheValueInSharedPreferences(
                getActivity(), "roleId"));
        parame.put("sts", "CD"); // CD 已完成
        selectedDate = complDate;
        parame.put("complDate", complDate); // 查询日期
        parame.put("keyword", searchValue); // 查询关键字
        // Page size 20 is also assumed by the scroll position computed in setClassData, so the two
        // must change together.
        parame.put("pageSize", "20"); // 每页条数
        parame.put("pNo", pageNo + "");

        String params = parame.toString();
        if (isDialog) {
            ProgressDialog.show(getActivity());
        }

        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(),
                parame.toString(), new DisposeDataListener() {

                    @Override
                    public void onSuccess(Object responseObj) {
                        ProgressDialog.colse();
                        // The indicator started by the last gesture is stopped before the result
                        // is examined, so a blank or error reply still ends the animation.
                        if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                            refreshLayout.refreshFinish(0);
                        } else {
                            refreshLayout.loadmoreFinish(0);
                        }
                        String resStr = responseObj.toString();
                        if (StringUtil.isBlank(resStr)) {
                            UIUtils.showToast("返回结果为空");
                            return;
                        }

                        JSONObject dataJson = JSONObject.parseObject(resStr);
                        String resultCode = dataJson.getString("resultCode");
                        String resultMessage = dataJson
                                .getString("resultMessage");

                        // These are read before resultCode is checked, so even a no-data reply
                        // overwrites the stored page count.
                        pagNo = dataJson.getString("pagNo");
                        pagCount = dataJson.getString("pagCount");

                        // resultCode 1 shows the empty view but leaves list untouched; 0 goes
                        // through setClassData; any other code leaves the screen exactly as it
                        // was.
                        if ("1".equals(resultCode)) {// 无数据显示
                            refreshLayout.setVisibility(View.GONE);
                            view_home.findViewById(R.id.empty_view)
                                    .setVisibility(View.VISIBLE);
                        } else if ("0".equals(resultCode)) {
                            classesList = dataJson
                                    .getJSONArray("stuAssignmentsArray");
                            setClassData();
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ProgressDialog.colse();
                        // A failed load more steps pageNo back so that the next pull asks for the
                        // same page again; for example, a failure while fetching page 3 leaves
                        // pageNo at 2. A failed refresh keeps the old rows on screen.
                        if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                            refreshLayout.refreshFinish(0);
                        } else {
                            refreshLayout.loadmoreFinish(0);
                            if (pageNo > 1) {
                                pageNo = pageNo - 1;
                            }
                        }
                    }
                });
    }

    /**
     * @function 设置作业列表数据
     */
    private void setClassData() {
        // Page 1 replaces the rows, while later pages append to them.
        if (pageNo == 1) {
            list.clear();
        }
        if (classesList != null && classesList.size() > 0) {
            for (int i = 0; i < classesList.size(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                // Each row copies these fields as strings; the click listener opens the detail
                // screen with studentAssignmentsId, and the adapter reads the others.
                map.put("title", classesList.getJSONObject(i).getString("title")); //作业标题
                map.put("stuId", classesList.getJSONObject(i).getString("stuId")); //学生id
                map.put("stuName", classesList.getJSONObject(i).getString("stuName")); //学生姓名
                map.put("musicTypeName", classesList.getJSONObject(i).getString("musicTypeName")); //类别
                map.put("score", classesList.getJSONObject(i).getString("score")); //分数
                map.put("commitDate", classesList.getJSONObject(i).getString("commitDate")); //提交时间
                map.put("complDate", classesList.getJSONObject(i).getString("complDate")); //完成时间
                map.put("teacherName", classesList.getJSONObject(i).getString("teacherName")); //老师姓名
                map.put("stsName", classesList.getJSONObject(i).getString("stsName")); //状态名称
                map.put("sts", classesList.getJSONObject(i).getString("sts")); //状态 D待审批  C已审批
                map.put("studentAssignmentsId", classesList.getJSONObject(i).getString("studentAssignmentsId")); //学生作业id
                list.add(map);
            }
            stuTaskListViewAdapter.notifyDataSetChanged();
            refreshLayout.setloadStateTextViewGone(true);// 隐藏加载状态文本
            refreshLayout.setVisibility(View.VISIBLE);
            view_home.findViewById(R.id.empty_view).setVisibility(View.GONE);
            // With pagCount 3, pageNo 3 turns load more off and pageNo 2 keeps it on.
            if (Integer.valueOf(pagCount) <= pageNo) {
                refreshLayout.setCanLoadMore(false);// 最后一页不能继续加载
            } else {
                refreshLayout.setCanLoadMore(true);
            }

            //上拉加载更多后指定位置显示
            if (pageNo == 1) {
                listView.setSelection(0);
            } else {
                // Keeps the join between pages in view: after page 2 arrives the list moves to
                // position (2 - 1) * 20 - 3 = 17, three rows above the first new row at index 20.
                listView.setSelection((pageNo - 1) * 20 - 3);
            }
        } else if (pageNo > 1) {
            // A later page with no rows keeps the loaded rows and turns load more off.
            refreshLayout.setCanLoadMore(false);// 上拉加载失效
        } else {
            // An empty or missing array on the first page clears every row and switches to the
            // empty view.
            list.clear();
            stuTaskListViewAdapter.notifyDataSetChanged();
            refreshLayout.setCanLoadMore(false);// 上拉加载失效
            refreshLayout.setVisibility(View.GONE);
            view_home.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * @function 注册监听事件
     */
    private void registerListenr() {
        search_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchValue = search_text.getText().toString().trim();
                // Search starts again from page 1 and sends no date.
                pageNo = 1;
                initDataThread("", true);
            }
        });
        // 日期选择事件
        date_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MyTaskDetailActivity.class);
                intent.putExtra("workId", list.get(position).get("studentAssignmentsId"));
                startActivityForResult(intent, 0);
            }
        });

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull down clears the keyword box, searchValue and the date, then reloads page 1
                // with load more enabled again.
                mRefreshMode = PULL_DOWN_TO_REFRESH;
                pageNo = 1;
                refreshLayout.setCanLoadMore(true);// 可以继续加载
                search_text.setText("");// 清空搜索框
                searchValue = "";
                initDataThread("", true);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_UP_TO_LOAD_MORE;
                // Load more keeps the current keyword in searchValue and resends selectedDate, so
                // the next page matches the same filters as the rows already shown.
                pageNo = pageNo + 1;
                initDataThread(selectedDate, true);
            }
        });

        // Tapping the empty view retries page 1 with no keyword and no date; it leaves the refresh
        // mode as it was.
        view_home.findViewById(R.id.empty_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 重新加载数据
                pageNo = 1;
                search_text.setText("");// 清空搜索框
                searchValue = "";
                initDataThread("", true);
            }
        });
    }

    /**
     * @function 日期选择器选择框
     */
    private void showDateDialog() {
        final DatePicker picker = new DatePicker(getActivity());
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setTopPadding(ConvertUtils.toPx(getActivity(), 10.0F));
        // The wheels allow only dates from the start of 1990 through the end of 2100.
        picker.setRangeEnd(2100, 12, 31);
        picker.setRangeStart(1990, 1, 1);
        picker.setSelectedItem(chooseYear, chooseMonth, chooseDay);
        picker.setResetWhileWheel(false);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                chooseYear = Integer.valueOf(year);
                chooseMonth = Integer.valueOf(month);
                chooseDay = Integer.valueOf(day);
                // The date is joined as year-month-day from the picker's own strings and shown in
                // the search box, but searchValue is cleared, so the request filters by date
                // alone; load more later resends this date through selectedDate.
                String selectDate = year + "-" + month + "-" + day;
                search_text.setText(selectDate);
                searchValue = "";
                pageNo = 1;
                initDataThread(selectDate, true);
            }
        });

        // Titles the dialog with the date the wheels currently show, using the new value for the
        // wheel that moved and the picker's current selection for the other two.
        picker.setOnWheelListener(new DatePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
                picker.setTitleText(year + "-" + picker.getSelectedMonth() + "-"
                        + picker.getSelectedDay());
            }

            @Override
            public void onMonthWheeled(int index, String month) {
                picker.setTitleText(picker.getSelectedYear() + "-" + month + "-" + picker.getSelectedDay());
            }

            @Override
            public void onDayWheeled(int index, String day) {
                picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + day);
            }
        });

        picker.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible it drops the rows and reloads page 1 with no date
        // and no dialog. The adapter check skips this when the view has not been built yet,
        // because the adapter is only created in initView.
        if (isVisibleToUser) {
            if (stuTaskListViewAdapter != null) {
                list.clear();
                stuTaskListViewAdapter.notifyDataSetChanged();
                pageNo = 1;
                initDataThread("", false);
            }
        }
    }

    /**
     * 从作业详情返回后刷新列表
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the detail screen reloads page 1 without a date; the keyword held in
        // searchValue is kept.
        if (requestCode == 0) {
            pageNo = 1;
            initDataThread("", true);
        }
    }

    /**
     * @function 已完成作业列表适配器
     */
    class StuTaskListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the row map, so callers index list directly, as the
            // item click listener does.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StuTaskListViewAdapter.ViewHolder holder = null;
            // Layout inflation and view lookups happen once per new row view; a recycled view
            // brings its holder back through the tag, so every field has to be reset on each bind
            // or it keeps the previous row's value.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.alread_complete_task_listview_item_layout, null);
                holder = new StuTaskListViewAdapter.ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.music_type_text = (TextView) convertView.findViewById(R.id.music_type_text);
                holder.tea_name = (TextView) convertView.findViewById(R.id.tea_name);
                holder.state = (TextView) convertView.findViewById(R.id.state);
                holder.srce_layout = (RelativeLayout) convertView.findViewById(R.id.srce_layout);
                holder.score = (TextView) convertView.findViewById(R.id.score);
                holder.complete_date = (TextView) convertView.findViewById(R.id.complete_date);
                holder.commit_date = (TextView) convertView.findViewById(R.id.commit_date);
                holder.start1 = (ImageView) convertView.findViewById(R.id.start1);
                holder.start2 = (ImageView) convertView.findViewById(R.id.start2);
                holder.start3 = (ImageView) convertView.findViewById(R.id.start3);
                holder.start4 = (ImageView) convertView.findViewById(R.id.start4);
                holder.start5 = (ImageView) convertView.findViewById(R.id.start5);
                convertView.setTag(holder);
            } else {
                holder = (StuTaskListViewAdapter.ViewHolder) convertView.getTag();
            }
            if (list.size() > 0) {
                Map<String, String> map = list.get(position);
                // 标题
                if (!StringUtil.isBlank(map.get("title"))) {
                    holder.title.setText(map.get("title"));
                } else {
                    holder.title.setText("");
                }
                // 类别
                if (!StringUtil.isBlank(map.get("musicTypeName"))) {
                    holder.music_type_text.setText(map.get("musicTypeName"));
                } else {
                    holder.music_type_text.setText("");
                }
                // 老师
                if (!StringUtil.isBlank(map.get("teacherName"))) {
                    holder.tea_name.setText(map.get("teacherName") + "老师");
                } else {
                    holder.tea_name.setText("");
                }
                //状态
                if ("C".equals(map.get("sts"))) {
                    holder.state.setBackgroundResource(R.drawable.homework_sts_fail_bg);
                    holder.state.setTextColor(Color.parseColor("#808080"));
                    holder.state.setText("已审批");
                    //分数
                    if (!StringUtil.isBlank(map.get("score"))) {
                        holder.srce_layout.setVisibility(View.VISIBLE);
                        holder.score.setText(map.get("score"));
                        // 先隐藏全部星级，避免复用的列表项残留旧的星级
                        holder.start1.setVisibility(View.GONE);
                        holder.start2.setVisibility(View.GONE);
                        holder.start3.setVisibility(View.GONE);
                        holder.start4.setVisibility(View.GONE);
                        holder.start5.setVisibility(View.GONE);
                        // Stars follow exact scores: 20 shows one, 40 two, 60 three, 80 four and
                        // 100 five; any other score, such as 70, shows the number with no stars.
                        if (Integer.valueOf(map.get("score")) == 20) {
                            holder.start1.setVisibility(View.VISIBLE);
                        } else if (Integer.valueOf(map.get("score")) == 40) {
                            holder.start1.setVisibility(View.VISIBLE);
                            holder.start2.setVisibility(View.VISIBLE);
                        } else if (Integer.valueOf(map.get("score")) == 60) {
                            holder.start1.setVisibility(View.VISIBLE);
                            holder.start2.setVisibility(View.VISIBLE);
                            holder.start3.setVisibility(View.VISIBLE);
                        } else if (Integer.valueOf(map.get("score")) == 80) {
                            holder.start1.setVisibility(View.VISIBLE);
                            holder.start2.setVisibility(View.VISIBLE);
                            holder.start3.setVisibility(View.VISIBLE);
                            holder.start4.setVisibility(View.VISIBLE);
                        } else if (Integer.valueOf(map.get("score")) == 100) {
                            holder.start1.setVisibility(View.VISIBLE);
                            holder.start2.setVisibility(View.VISIBLE);
                            holder.start3.setVisibility(View.VISIBLE);
                            holder.start4.setVisibility(View.VISIBLE);
                            holder.start5.setVisibility(View.VISIBLE);
                        } else {
                            holder.start1.setVisibility(View.GONE);
                            holder.start2.setVisibility(View.GONE);
                            holder.start3.setVisibility(View.GONE);
                            holder.start4.setVisibility(View.GONE);
                            holder.start5.setVisibility(View.GONE);
                        }
                    } else {
                        holder.srce_layout.setVisibility(View.GONE);
                    }
                } else if ("D".equals(map.get("sts"))) {//待审批
                    holder.srce_layout.setVisibility(View.GONE);
                    holder.state.setBackgroundResource(R.drawable.homework_sts_finsh_bg);
                    holder.state.setTextColor(Color.parseColor("#FFFFFF"));
                    holder.state.setText("待审批");
                }

                // 完成日期
                if (!StringUtil.isBlank(map.get("complDate"))) {
                    holder.complete_date.setText(map.get("complDate"));
                } else {
                    holder.complete_date.setText("");
                }
                // 提交时间
                if (!StringUtil.isBlank(map.get("commitDate"))) {
                    holder.commit_date.setText(map.get("commitDate"));
                } else {
                    holder.commit_date.setText("");
                }
            }
            return convertView;
        }

        class ViewHolder {
            /**
             * View lookups cached for one row view; start1 to start5 are the five star icons in
             * order, and srce_layout wraps the score and stars.
             */
            TextView title, music_type_text, tea_name,state, score, complete_date, commit_date;
            ImageView start1, start2, start3, start4, start5;
            RelativeLayout srce_layout;
        }
    }
}
