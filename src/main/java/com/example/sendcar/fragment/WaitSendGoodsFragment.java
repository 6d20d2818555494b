/*
 * Shows the shop orders with status "D" for the cached user, twenty per request, in a list that
 * supports pull-down refresh and pull-up load more. onCreateView builds the views, then
 * initDataThread posts the query, and its callback hands orderList to setClassData. setClassData
 * turns each order into a map of strings in list, which StuTaskListViewAdapter draws. The field
 * pageNo is shared by every path: refresh, a tap on the empty view and onActivityResult set it to
 * 1, load more raises it by one, and a failed load more lowers it again. Tapping a row opens
 * MyOrderDetailActivity with that order's orderId.
 */
package com.example.sendcar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.activity.MyOrderDetailActivity;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.PullToRefreshLayout;
import com.example.sendcar.view.PullableListView;
import com.example.sendcar.view.ShapedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaitSendGoodsFragment extends Fragment {
    private View view_home;
    //刷新的View
    private PullToRefreshLayout refreshLayout;
    //刷新的ListView
    private PullableListView listView;
    /**
     * Rows drawn by the adapter. A first page replaces them and later pages are appended, so an
     * index here matches the list position used by the item click.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private StuTaskListViewAdapter stuTaskListViewAdapter;
    /**
     * The raw orderList from the latest successful response, which setClassData reads.
     */
    private JSONArray classesList;
    public static final int PULL_DOWN_TO_REFRESH = 0;
    public static final int PULL_UP_TO_LOAD_MORE = 1;
    /**
     * Decides whether the request callback ends the header animation with refreshFinish or the
     * footer animation with loadmoreFinish.
     */
    private int mRefreshMode = PULL_DOWN_TO_REFRESH;
    //   总页数
    private String pagCount = "";
    //   当前页数
    private String pagNo = "";
    /**
     * The page sent as pNo. It starts at 1, and setClassData clears the rows only when it is 1.
     */
    private int pageNo = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view_home = inflater.inflate(R.layout.fragment_normal_list_layout, container, false);
        // initView must run before initDataThread and registerListenr, because both use
        // refreshLayout, listView and the adapter it creates.
        initView();
        initDataThread();
        registerListenr();
        return view_home;
    }

    public void initView() {
        refreshLayout = (PullToRefreshLayout) view_home.findViewById(R.id.refresh_view);
        listView = (PullableListView) view_home.findViewById(R.id.list_view);
        // The adapter reads the fragment's list directly, so after a change to list only
        // notifyDataSetChanged is needed.
        stuTaskListViewAdapter = new StuTaskListViewAdapter();
        listView.setAdapter(stuTaskListViewAdapter);
    }

    /**
     * Builds the query from the cached workId, roleId and loginId (sent as userId), a fixed
     * status, the page size and the current pageNo, then shows the progress dialog while the
     * request runs.
     */
    private void initDataThread() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("funCode", "queryShopOrderList");
        jsonObject.put("workId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "workId"));
        jsonObject.put("userId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginId"));
        jsonObject.put("roleId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "roleId"));
        jsonObject.put("orderSts", "D");
        // The page size of 20 is also written into the scroll position in setClassData, so both
        // must change together.
        jsonObject.put("pageSize", "20");
        jsonObject.put("pNo", pageNo + "");
        ProgressDialog.show(getActivity());
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), jsonObject.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();
                // The animation is stopped before the body is parsed, so a blank response still
                // leaves the layout usable.
                if (mRefreshMode == PULL_DOWN_TO_REFRESH)
                    refreshLayout.refreshFinish(0);
                else
                    refreshLayout.loadmoreFinish(0);
                String result = responseObj.toString();
                if (StringUtil.isBlank(result)) {
                    UIUtils.showToast("返回结果为空");
                    return;
                }
                JSONObject object = JSONObject.parseObject(result);
                String resultCode = object.getString("resultCode");
                String resultMessage = object.getString("resultMessage");
                pagNo = object.getString("pagNo");
                // setClassData parses pagCount as an integer to decide whether more pages exist.
                pagCount = object.getString("pagCount");
                // resultCode "1" shows the server message and swaps the list for the empty view,
                // "0" loads orderList, and any other code leaves the rows unchanged.
                if ("1".equals(resultCode)) {
                    UIUtils.showToast(resultMessage);
                    refreshLayout.setVisibility(View.GONE);
                    view_home.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                } else if ("0".equals(resultCode)) {
                    classesList = object.getJSONArray("orderList");
                    setClassData();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    refreshLayout.refreshFinish(0);
                } else {
                    refreshLayout.loadmoreFinish(0);
                    // A failed load more steps pageNo back, never below 1, so the next pull-up
                    // asks for the same page again.
                    if (pageNo > 1) {
                        pageNo = pageNo - 1;
                    }
                }
            }
        });
    }

    /**
     * Builds one string map per order. Numeric fields are turned into text with toString, and text
     * fields are read with getString.
     */
    private void setClassData() {
        // Clearing only on page 1 means a refresh replaces the rows while a load more appends to
        // them.
        if (pageNo == 1) {
            list.clear();
        }
        if (classesList != null && classesList.size() > 0) {
            for (int i = 0; i < classesList.size(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("commodityCover", classesList.getJSONObject(i).getString("commodityCover"));
                map.put("commodityName", classesList.getJSONObject(i).getString("commodityName"));
                map.put("integralPrice", classesList.getJSONObject(i).get("integralPrice").toString());
                map.put("commodityNum", classesList.getJSONObject(i).get("commodityNum").toString());
                map.put("orderNo", classesList.getJSONObject(i).getString("orderNo"));
                map.put("orderId", classesList.getJSONObject(i).getString("orderId"));
                map.put("createDate", classesList.getJSONObject(i).getString("createDate"));
                map.put("payIntegralCount", classesList.getJSONObject(i).get("payIntegralCount").toString());
                list.add(map);
            }
            stuTaskListViewAdapter.notifyDataSetChanged();
            refreshLayout.setloadStateTextViewGone(true);
            refreshLayout.setVisibility(View.VISIBLE);
            view_home.findViewById(R.id.empty_view).setVisibility(View.GONE);
            // Load more is turned off once pageNo reaches the page count. For example, with
            // pagCount "3", pages 1 and 2 leave it on and page 3 turns it off.
            if (Integer.valueOf(pagCount) <= pageNo) {
                refreshLayout.setCanLoadMore(false);
            } else {
                refreshLayout.setCanLoadMore(true);
            }
            if (pageNo == 1) {
                listView.setSelection(0);
            } else {
                // Scrolls to just before the new page. With pageNo 2 this is (2-1)*20-3 = 17,
                // which is three rows above index 20, the first appended row.
                listView.setSelection((pageNo - 1) * 20 - 3);
            }
        } else if (pageNo > 1) {
            // A later page with no rows keeps the loaded rows and turns load more off.
            refreshLayout.setCanLoadMore(false);
        } else {
            // An empty first page clears every row and shows the empty view.
            list.clear();
            stuTaskListViewAdapter.notifyDataSetChanged();
            refreshLayout.setCanLoadMore(false);
            refreshLayout.setVisibility(View.GONE);
            view_home.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        }
    }

    //   注册监听事件
    private void registerListenr() {
        //   刷新控件的监听事件
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_DOWN_TO_REFRESH;
                pageNo = 1;
                // Load more is turned back on because an earlier last page may have turned it off.
                refreshLayout.setCanLoadMore(true);
                initDataThread();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_UP_TO_LOAD_MORE;
                pageNo = pageNo + 1;
                initDataThread();
            }
        });
        view_home.findViewById(R.id.empty_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the first page. mRefreshMode is left unchanged, so the callback stops
                // whichever animation the last mode names.
                pageNo = 1;
                initDataThread();
            }
        });
        //   订单列表项的点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), MyOrderDetailActivity.class);
                // The tapped position is used as an index into list to find orderId, and "show" is
                // sent to the detail screen as false.
                intent.putExtra("orderId", list.get(i).get("orderId"));
                intent.putExtra("show", false);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 together with result code 22 reloads the list from page 1.
        if (requestCode == 0 && resultCode==22) {
            pageNo = 1;
            initDataThread();
        }
    }

    //    自定义的ListView的适配器
    class StuTaskListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position rather than the row map. The rows are read from list itself.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row view already carries its ViewHolder as a tag, so findViewById runs
            // only when a row is first inflated.
            ViewHolder viewHolder = null;
            //   判断当前view是否为null
            if (view == null) {
                //                   加载布局
                view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_order_wait_list_item_layout, null);
                //                   获取viewHolder
                viewHolder = new ViewHolder();
                //                   初始化控件
                viewHolder.shop_img = (ShapedImageView) view.findViewById(R.id.shop_img);
                viewHolder.shop_name = (TextView) view.findViewById(R.id.shop_name);
                viewHolder.shop_price = (TextView) view.findViewById(R.id.shop_price);
                viewHolder.shop_number = (TextView) view.findViewById(R.id.shop_number);
                viewHolder.shop_total_number = (TextView) view.findViewById(R.id.shop_total_number);
                viewHolder.shop_total_money = (TextView) view.findViewById(R.id.shop_total_money);
                viewHolder.shop_orderno = (TextView) view.findViewById(R.id.shop_orderno);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            //               设置控件数据
            if (list.size() > 0) {
                Map<String, String> tempMap = list.get(i);
                if (!StringUtil.isBlank(tempMap.get("commodityCover"))) {
                    Glide.with(getActivity()).load(tempMap.get("commodityCover")).into(viewHolder.shop_img);
                } else {
                    // Loading null clears any picture left in the image view from a recycled row.
                    Glide.with(getActivity()).load((String) null).into(viewHolder.shop_img);
                }
                if (!StringUtil.isBlank(tempMap.get("commodityName"))) {
                    viewHolder.shop_name.setText(tempMap.get("commodityName"));
                } else {
                    viewHolder.shop_name.setText("");
                }

                if (!StringUtil.isBlank(tempMap.get("integralPrice"))) {
                    viewHolder.shop_price.setText(tempMap.get("integralPrice"));
                } else {
                    viewHolder.shop_price.setText("");
                }
                if (!StringUtil.isBlank(tempMap.get("commodityNum"))) {
                    viewHolder.shop_number.setText("x " + tempMap.get("commodityNum"));
                } else {
                    viewHolder.shop_number.setText("");
                }
                if (!StringUtil.isBlank(tempMap.get("orderNo"))) {
                    viewHolder.shop_orderno.setText(tempMap.get("orderNo"));
                } else {
                    viewHolder.shop_orderno.setText("");
                }
                if (!StringUtil.isBlank(tempMap.get("commodityNum"))) {
                    // commodityNum is shown twice: with an "x " prefix in shop_number, and bare in
                    // shop_total_number, which falls back to "0" when it is blank.
                    viewHolder.shop_total_number.setText(tempMap.get("commodityNum"));
                } else {
                    viewHolder.shop_total_number.setText("0");
                }
                if (!StringUtil.isBlank(tempMap.get("payIntegralCount"))) {
                    viewHolder.shop_total_money.setText(tempMap.get("payIntegralCount"));
                } else {
                    viewHolder.shop_total_money.setText("0");
                }
            }
            return view;
        }

        /**
         * Holds the seven child views of one row layout, found once when the row is inflated.
         */
        class ViewHolder {
            ShapedImageView shop_img;
            TextView shop_name;
            TextView shop_price;
            TextView shop_number;
            TextView shop_total_number;
            TextView shop_total_money;
            TextView shop_orderno;
        }
    }
}
