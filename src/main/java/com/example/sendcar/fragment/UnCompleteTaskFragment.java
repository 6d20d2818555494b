/*
 * Shows the student's unfinished assignments as a paged, pull-to-refresh list, fetched from the
 * shared request URL and shown through the inner adapter. Every load goes through initDataThread,
 * which sends the page number, keyword and optional completion date, then hands a successful page
 * to setClassData. setClassData replaces the rows for page 1 or appends them for later pages. The
 * pull, search, date-picker, empty-view, tab-visibility and returned-result handlers share pageNo,
 * searchValue and complDateFilter, so each one sets them before it calls initDataThread. The rows
 * in list are read by the adapter and by the item-click handler by position.
 */
package com.example.sendcar.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class UnCompleteTaskFragment extends Fragment{

    //刷新标志
    public final static int PULL_DOWN_TO_REFRESH = 0;
    /**
     * Values of mRefreshMode. They decide whether a response finishes the pull-down refresh
     * indicator or the load-more indicator.
     */
    public final static int PULL_UP_TO_LOAD_MORE = 1;

    private View view_home;
    private ImageView date_img;
    private ImageView search_img;
    private EditText search_text;
    private PullableListView listView;
    private StuTaskListViewAdapter stuTaskListViewAdapter;
    private PullToRefreshLayout refreshLayout;

    /**
     * Holds only the array from the most recent successful response. setClassData copies it into
     * list, and the next success replaces it.
     */
    private JSONArray classesList;
    //选择好的年
    private int chooseYear = Integer.valueOf(DateUtil.getCurrentYear());
    //选择好的月
    private int chooseMonth = Integer.valueOf(DateUtil.getCurrentMonth());
    //选择好的日
    private int chooseDay = Integer.valueOf(DateUtil.getCurrentDay());

    //用于显示数据的list
    private List<Map<String,String>> list = new ArrayList<Map<String,String>>();

    /**
     * Only the pull listeners change this. Search, date pick, the empty view, tab visibility and
     * returned results keep whatever mode the last pull left.
     */
    private int mRefreshMode = PULL_DOWN_TO_REFRESH;
    /**
     * Page count as a string from the server. setClassData parses it to decide whether load-more
     * stays enabled.
     */
    private String pagCount = "";
    private String pagNo = "";
    /**
     * 1-based page sent as "pNo". Load-more increments it, a failed load-more decrements it, and
     * every other trigger resets it to 1.
     */
    private int pageNo = 1;
    /**
     * Keyword sent with every request. Search sets it, while refresh, the empty view and a date
     * pick clear it.
     */
    private String searchValue = "";
    //当前的完成日期筛选
    private String complDateFilter = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before the first request, because the callbacks use refreshLayout, the
        // adapter and the empty view that it looks up.
        view_home = inflater.inflate(R.layout.fragment_task_list,container,false);
        initView();
        initDataThread("");
        registerListenr();
        return view_home;
    }

    /**
     * Looks up the search box, buttons, list and refresh layout, sets the empty-state text, and
     * attaches the adapter to the list.
     */
    public void initView(){
        //搜索文本框
        search_text = (EditText) view_home.findViewById(R.id.search_text);
        //搜索按钮
        search_img = (ImageView)view_home.findViewById(R.id.search_img);
        //选择日期按钮
        date_img = (ImageView) view_home.findViewById(R.id.date_img);

        TextView textView = (TextView)view_home.findViewById(R.id.nodata_text);
        textView.setText("暂无未完成作业");

        refreshLayout = (PullToRefreshLayout)view_home.findViewById(R.id.refresh_view);
        listView = (PullableListView) view_home.findViewById(R.id.list_view);
        stuTaskListViewAdapter = new StuTaskListViewAdapter();
        listView.setAdapter(stuTaskListViewAdapter);

    }

    /**
     * complDate is stored in complDateFilter before sending, so a later load-more repeats the same
     * date filter. An empty string means no date filter.
     */
    private void initDataThread(final String complDate){
        complDateFilter = complDate;
        JSONObject user = new JSONObject();
        user.put("funCode", "queryStuAssignmentsList");
        user.put("userId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginId"));
        user.put("roleId",CacheProcess.getCacheValueInSharedPreferences(getActivity(), "roleId"));
        user.put("sts","PSEF");
        user.put("complDate",complDate);
        user.put("keyword",searchValue);
        // The page size of 20 is the same figure setClassData uses to compute the scroll position
        // after a load-more.
        user.put("pageSize","20");
        user.put("pNo",pageNo+"");
        // The dialog opens here and is closed at the start of both callbacks.
        ProgressDialog.show(getActivity());
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), user.toString(), new DisposeDataListener(){

            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();
                // The indicator is finished before the body is parsed, so it also stops when the
                // result is blank.
                if(mRefreshMode==PULL_DOWN_TO_REFRESH){
                    refreshLayout.refreshFinish(0);
                }else{
                    refreshLayout.loadmoreFinish(0); // 加载完后调用
                }
                String result = responseObj.toString();
                Log.d("============","onSuccess: a"+result);
                // A blank response only shows a toast. The rows, pageNo and the load-more state
                // stay unchanged.
                if (StringUtil.isBlank(result)) {
                    UIUtils.showToast("返回结果为空");
                    return;
                }

                JSONObject jsonObject = JSONObject.parseObject(result);
                String resultCode = jsonObject.getString("resultCode");
                String resultMessage = jsonObject.getString("resultMessage");
                // Both paging values are read before resultCode is checked.
                pagNo = jsonObject.getString("pagNo");
                pagCount = jsonObject.getString("pagCount");
                // "1" means no data and switches to the empty view without clearing list. "0"
                // passes the array to setClassData, and any other code changes nothing.
                if("1".equals(resultCode)){
                    //无数据
                    refreshLayout.setVisibility(View.GONE);
                    view_home.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                }else if("0".equals(resultCode)){
                    classesList = jsonObject.getJSONArray("stuAssignmentsArray");
                    setClassData();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // The progress dialog and the pull indicator are closed. The rows stay as they
                // were, and a failed load-more page is requested again on the next pull.
                ProgressDialog.colse();
                if(mRefreshMode==PULL_DOWN_TO_REFRESH){
                    refreshLayout.refreshFinish(0);
                }else{
                    refreshLayout.loadmoreFinish(0);
                }
                // The guard keeps pageNo at 1 or above, so a failed first-page load does not drive
                // it to 0.
                if(pageNo>1){
                    pageNo--;
                }
            }
        });
    }

    /**
     * On page 1 the rows are replaced. On later pages the new rows are appended after the existing
     * ones.
     */
    private void setClassData() {
        if(pageNo==1){
            list.clear();
        }
        if(classesList!=null&&classesList.size()>0){
            for(int i = 0;i<classesList.size();i++){
                // Each row copies eleven fields into a string map. That map is all getView and the
                // item click can see.
                Map<String,String> map = new HashMap<String, String>();
                map.put("title",classesList.getJSONObject(i).getString("title"));
                map.put("stuId",classesList.getJSONObject(i).getString("stuId"));
                map.put("stuName",classesList.getJSONObject(i).getString("stuName"));
                map.put("musicTypeName",classesList.getJSONObject(i).getString("musicTypeName"));
                map.put("score",classesList.getJSONObject(i).getString("score"));
                map.put("commitDate",classesList.getJSONObject(i).getString("commitDate"));
                map.put("complDate",classesList.getJSONObject(i).getString("complDate"));
                map.put("teacherName",classesList.getJSONObject(i).getString("teacherName"));
                map.put("stsName",classesList.getJSONObject(i).getString("stsName"));
                map.put("sts",classesList.getJSONObject(i).getString("sts"));
                map.put("studentAssignmentsId",classesList.getJSONObject(i).getString("studentAssignmentsId"));
                list.add(map);
            }
            stuTaskListViewAdapter.notifyDataSetChanged();
            refreshLayout.setloadStateTextViewGone(true);
            refreshLayout.setVisibility(View.VISIBLE);
            view_home.findViewById(R.id.empty_view).setVisibility(View.GONE);

            // For example, with pagCount "3", pageNo 2 keeps load-more enabled and pageNo 3 turns
            // it off.
            if(Integer.valueOf(pagCount)<=pageNo){
                refreshLayout.setCanLoadMore(false);
            }else{
                refreshLayout.setCanLoadMore(true);
            }
            if (pageNo == 1) {
                listView.setSelection(0);
            } else {
                // For pageNo 3 this selects row (3-1)*20-3 = 37. The last three rows of page 2
                // stay visible above the new page, which assumes every earlier page held exactly
                // 20 rows.
                listView.setSelection((pageNo-1) *20-3);
            }

        }else if(pageNo>1){
            // An empty or missing array during load-more keeps the rows already shown.
            refreshLayout.setCanLoadMore(false);
        }else{
            // An empty or missing array on the first page clears every row and switches to the
            // empty view.
            list.clear();
            stuTaskListViewAdapter.notifyDataSetChanged();
            refreshLayout.setCanLoadMore(false);
            refreshLayout.setVisibility(View.GONE);
            view_home.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the date button, the search button, row taps, both pull directions and the empty view.
     * Each handler resets paging as it needs before requesting.
     */
    private void registerListenr(){
        //选择日期
        date_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });
        //搜索
        search_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search restarts from page 1 with the trimmed text as the keyword, and passing ""
                // drops any date filter.
                searchValue = search_text.getText().toString().trim();
                pageNo = 1;
                initDataThread("");
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), MyTaskDetailActivity.class);
                // The row position indexes list directly. Request code 0 is what onActivityResult
                // checks.
                intent.putExtra("workId",list.get(i).get("studentAssignmentsId"));
                startActivityForResult(intent,0);
            }
        });

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh re-enables load-more and clears both the search box and the keyword.
                // Passing "" drops the date filter, so page 1 is reloaded unfiltered.
                mRefreshMode = PULL_DOWN_TO_REFRESH;
                pageNo = 1;
                refreshLayout.setCanLoadMore(true);
                search_text.setText("");
                searchValue = "";
                initDataThread("");
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_UP_TO_LOAD_MORE;
                // The keyword is kept, and complDateFilter repeats the date of the page-1 request,
                // so the next page uses the same filter.
                pageNo++;
                initDataThread(complDateFilter);
            }
        });

        // Tapping the empty view reloads page 1 with no keyword and no date. mRefreshMode is not
        // changed.
        view_home.findViewById(R.id.empty_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNo = 1;
                search_text.setText("");
                searchValue = "";
                initDataThread("");
            }
        });
    }

    /**
     * Reads rows straight from the fragment's list. getItem returns the position, not the row map.
     */
    class StuTaskListViewAdapter extends BaseAdapter{


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new row view is inflated only when none is recycled. Its child views are cached in
            // the tag so reuse skips the findViewById lookups.
            if(convertView==null){
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.uncomplete_task_listview_item_layout,null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView)convertView.findViewById(R.id.title);
                viewHolder.music_type_text = (TextView)convertView.findViewById(R.id.music_type_text);
                viewHolder.tea_name = (TextView)convertView.findViewById(R.id.tea_name);
                viewHolder.tea_name_layout = (LinearLayout)convertView.findViewById(R.id.tea_name_layout);
                viewHolder.state = (TextView)convertView.findViewById(R.id.state);
                viewHolder.complete_date = (TextView)convertView.findViewById(R.id.complete_date);
                viewHolder.send_btn = (TextView)convertView.findViewById(R.id.send_btn);

                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // Every text field is overwritten for each row, with "" when blank, so a recycled view
            // never shows another row's values.
            if(list.size()>0){
                Map<String,String> map = list.get(i);
                if(!StringUtil.isBlank(map.get("title"))){
                    viewHolder.title.setText(map.get("title"));
                }else{
                    viewHolder.title.setText("");
                }

                if(!StringUtil.isBlank(map.get("musicTypeName"))){
                    viewHolder.music_type_text.setText(map.get("musicTypeName"));
                }else{
                    viewHolder.music_type_text.setText("");
                }
                // A blank teacher name hides the whole teacher layout. Otherwise the name is shown
                // with the "老师" suffix.
                if(!StringUtil.isBlank(map.get("teacherName"))){
                    viewHolder.tea_name_layout.setVisibility(View.VISIBLE);
                    viewHolder.tea_name.setText(map.get("teacherName")+"老师");
                }else{
                    viewHolder.tea_name_layout.setVisibility(View.GONE);
                }
                // The "sts" code picks the state badge background and text colour. It also shows
                // the send button for "F" and "P" and hides it for "E".
                if("F".equals(map.get("sts"))){
                    viewHolder.state.setBackgroundResource(R.drawable.homework_sts_reject_bg);
                    viewHolder.state.setTextColor(Color.parseColor("#FFFFFF"));
                    viewHolder.send_btn.setVisibility(View.VISIBLE);
                }else if("P".equals(map.get("sts"))){
                    viewHolder.state.setBackgroundResource(R.drawable.homework_sts_doing_bg);
                    viewHolder.state.setTextColor(Color.parseColor("#FFFFFF"));
                    viewHolder.send_btn.setVisibility(View.VISIBLE);
                }else if("E".equals(map.get("sts"))){
                    viewHolder.state.setBackgroundResource(R.drawable.homework_sts_fail_bg);
                    viewHolder.state.setTextColor(Color.parseColor("#808080"));
                    viewHolder.send_btn.setVisibility(View.GONE);
                }
                // A blank status name hides the badge and clears its text.
                if(!StringUtil.isBlank(map.get("stsName"))){
                    viewHolder.state.setText(map.get("stsName"));
                    viewHolder.state.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.state.setVisibility(View.GONE);
                    viewHolder.state.setText("");
                }
                if(!StringUtil.isBlank(map.get("complDate"))){
                    viewHolder.complete_date.setText(map.get("complDate"));
                }else{
                    viewHolder.complete_date.setText("");
                }



            }

            return convertView;
        }

        /**
         * Caches the row's child views so getView can rebind them without looking them up again.
         */
        class ViewHolder{
            TextView title;
            TextView music_type_text;
            TextView tea_name;
            LinearLayout tea_name_layout;
            TextView state;
            TextView complete_date;
            TextView send_btn;

        }
    }
    /**
     * 显示日期选择弹窗
     * */
    private void showDateDialog(){
        // The picker allows 1990-01-01 to 2100-12-31 and opens on the last picked date. Before any
        // pick, that is the current date from DateUtil.
        final DatePicker picker = new DatePicker(getActivity());
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setTopPadding(ConvertUtils.toPx(getActivity(), 10));
        picker.setRangeEnd(2100, 12, 31);
        picker.setRangeStart(1990, 1, 1);
        picker.setSelectedItem(chooseYear, chooseMonth, chooseDay);
        picker.setResetWhileWheel(false);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The pick is stored, so the next opening of the dialog starts on it.
                chooseYear = Integer.valueOf(year);
                chooseMonth = Integer.valueOf(month);
                chooseDay = Integer.valueOf(day);
                // The parts are joined as the picker returns them. This string is both shown in
                // the search box and sent as complDate.
                String chooseDate = year+"-"+month+"-"+day;
                search_text.setText(chooseDate);
                // The keyword is cleared, so the date shown in the search box is not sent as a
                // keyword. Pressing search afterwards would send that text as the keyword, with no
                // date filter.
                searchValue = "";
                pageNo = 1;
                initDataThread(chooseDate);
            }
        });
        // Each wheel change rebuilds the title from the moved wheel's new value and the other two
        // current selections, so the title follows the wheels before confirmation.
        picker.setOnWheelListener(new DatePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
                picker.setTitleText(year + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay());
            }

            @Override
            public void onMonthWheeled(int index, String month) {
                picker.setTitleText(picker.getSelectedYear() + "-" + month + "-"+ picker.getSelectedDay());
            }

            @Override
            public void onDayWheeled(int index, String day) {
                picker.setTitleText(picker.getSelectedYear() + "-"+ picker.getSelectedMonth() + "-" + day);
            }
        });
        picker.show();
    }

    /**
     * This hint can arrive before onCreateView. The null check on the adapter skips the reload
     * until the views exist.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){ //判断是不是显示的当前界面
            if(stuTaskListViewAdapter!=null){
                // Each time the tab becomes visible, rows are cleared and page 1 is reloaded with
                // no date filter. The keyword is kept.
                list.clear();
                stuTaskListViewAdapter.notifyDataSetChanged();
                pageNo = 1;
                initDataThread("");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes from the row click. Only result code 22 triggers a reload of page
        // 1, which keeps the keyword and drops the date filter.
        if(requestCode==0&&resultCode==22){
            pageNo=1;
            initDataThread("");
        }
    }
}
