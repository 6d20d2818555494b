/*
 * Lists shop orders with status "P" page by page in a pull-to-refresh list; tapping a row opens
 * its order detail. onCreateView binds views and adapter, loads page 1 through initDataThread,
 * then attaches listeners. Each request sends cached ids plus the shared pageNo; the callback
 * stops the animation that mRefreshMode picks and passes orderList to setClassData, which builds
 * list for the adapter. Any caller of initDataThread has to set pageNo first, since the request
 * and its failure rollback both use that field.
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

public class AlreadySendGoodsFragment extends Fragment {
    private View view_home;
    private StuTaskListViewAdapter stuTaskListViewAdapter;
    /**
     * One string map per order shown in the list; cleared when page 1 loads, extended by each
     * later page.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private PullableListView listView;
    private PullToRefreshLayout refreshLayout; // 下拉刷新

    /**
     * Array parsed from the newest successful reply, consumed by setClassData straight away.
     */
    private JSONArray classesList; // 订单列表
    public static final int PULL_DOWN_TO_REFRESH = 0;
    public static final int PULL_UP_TO_LOAD_MORE = 1;
    /**
     * Decides between refreshFinish and loadmoreFinish, and whether a failure rolls back pageNo.
     * Only the refresh listener sets it; other reload paths inherit the previous value.
     */
    private int mRefreshMode = PULL_DOWN_TO_REFRESH; // 刷新模式

    /**
     * Parsed with Integer.valueOf whenever rows arrive, so the server must send a numeric page
     * total with them.
     */
    private String pagCount = ""; // 总页数

    private String pagNo = "";// 当前页

    /**
     * Current 1-based page, sent as "pNo". onLoadMore raises it ahead of the request, and failures
     * lower it back.
     */
    private int pageNo = 1; // 当前页码

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view_home = inflater.inflate(R.layout.fragment_normal_list_layout,
                container, false);
        // Binding happens first because the request callback and the listeners both use the views
        // and adapter set up here.
        initView();
        initDataThread();
        registerListenr();


        return view_home;
    }

    public void initView() {
        refreshLayout = (PullToRefreshLayout) view_home
                .findViewById(R.id.refresh_view);
        listView = (PullableListView) view_home.findViewById(R.id.list_view);

        // The adapter reads list from the fragment, so each change to list must be followed by
        // notifyDataSetChanged.
        stuTaskListViewAdapter = new StuTaskListViewAdapter();
        listView.setAdapter(stuTaskListViewAdapter);
    }

    private void initDataThread() {
        JSONObject finalParamsJson = new JSONObject();
        finalParamsJson.put("funCode", "queryShopOrderList"); // 接口名称
        // Identity values are read from SharedPreferences on each call, not kept in fields.
        finalParamsJson.put("workId", CacheProcess.getCacheValueInSharedPreferences(this.getActivity(), "workId"));
        finalParamsJson.put("userId", CacheProcess.getCacheValueInSharedPreferences(this.getActivity(), "loginId")); // 用户编码
        finalParamsJson.put("roleId", CacheProcess.getCacheValueInSharedPreferences(this.getActivity(), "roleId")); // 角色编码
        // Only this status differs from the sibling fragment's request, which uses "C".
        finalParamsJson.put("orderSts", "P"); // 订单状态

        // Twenty rows per page; the scroll arithmetic in setClassData assumes the same size.
        finalParamsJson.put("pageSize", "20");  // 每页显示数量
        finalParamsJson.put("pNo", "" + pageNo); // 当前页

        String mJSONParams = finalParamsJson.toString();
        // Each outcome first closes the progress dialog and stops whichever pull animation
        // mRefreshMode indicates.
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(),
                finalParamsJson.toString(), new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ProgressDialog.colse();
                        if (mRefreshMode == PULL_DOWN_TO_REFRESH) {// 下拉刷新
                            refreshLayout.refreshFinish(0);
                        } else {
                            refreshLayout.loadmoreFinish(0);
                        }
                        String str = responseObj.toString();
                        // An empty reply just shows a toast and keeps the current page number.
                        if (StringUtil.isBlank(str)) {
                            UIUtils.showToast("返回结果为空");
                            return;
                        } else {
                            JSONObject object = JSONObject.parseObject(str);
                            String result_code = object.getString("resultCode");
                            String result_msg = object.getString("resultMessage");
                            // When a load-more reply is not "0", the page goes back one, so
                            // pulling again re-requests it. For example, page 4 fails, pageNo
                            // returns to 3, and the next load more asks for 4.
                            if (!"0".equals(result_code) && mRefreshMode == PULL_UP_TO_LOAD_MORE && pageNo > 1) {
                                pageNo--;
                            }
                            // Totals are saved before checking the code, so they always reflect
                            // the newest reply.
                            pagNo = object.getString("pagNo");
                            pagCount = object.getString("pagCount");

                            // Code "1" swaps the list for the empty view, even with pages already
                            // loaded; any code other than "0" or "1" leaves the screen unchanged.
                            if ("1".equals(result_code)) {
                                UIUtils.showToast(result_msg);
                                refreshLayout.setVisibility(View.GONE);
                                view_home.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                                return;
                            } else if ("0".equals(result_code)) { // 成功

                                classesList = object.getJSONArray("orderList");
                                setClassData();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        // Only a failed load more steps pageNo back; a failed refresh keeps the
                        // rows that were already shown.
                        ProgressDialog.colse();
                        if (mRefreshMode == PULL_DOWN_TO_REFRESH) {// 下拉刷新
                            refreshLayout.refreshFinish(0);
                        } else {
                            refreshLayout.loadmoreFinish(0);
                            if (pageNo > 1) {
                                pageNo--;
                            }
                        }
                    }
                });
    }

    /**
     * 设置订单列表数据
     */
    private void setClassData() {

        if (pageNo == 1) {  // 第一页新数据，否则累计
            list.clear();
        }
        if (classesList != null && classesList.size() > 0) {

            // getString serves text fields, while price, quantity and total go through
            // get(...).toString(), which needs those keys present in every order.
            for (int i = 0; i < classesList.size(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("commodityCover", classesList.getJSONObject(i).getString("commodityCover")); // 商品图片地址
                map.put("commodityName", classesList.getJSONObject(i).getString("commodityName")); // 商品名称
                map.put("integralPrice", classesList.getJSONObject(i).get("integralPrice").toString()); // 单价
                map.put("commodityNum", classesList.getJSONObject(i).get("commodityNum").toString()); // 数量
                map.put("orderNo", classesList.getJSONObject(i).getString("orderNo")); // 订单编号
                map.put("orderId", classesList.getJSONObject(i).getString("orderId")); // 订单号

                map.put("createDate", classesList.getJSONObject(i).getString("createDate")); // 创建时间
                map.put("payIntegralCount", classesList.getJSONObject(i).get("payIntegralCount").toString()); // 总价钱

                list.add(map);
            }


            stuTaskListViewAdapter.notifyDataSetChanged();

            refreshLayout.setloadStateTextViewGone(true);
            refreshLayout.setVisibility(View.VISIBLE);
            view_home.findViewById(R.id.empty_view).setVisibility(View.GONE);
            // Load more stops at the last page. With pagCount "2", page 1 keeps it enabled and
            // page 2 disables it.
            if (Integer.valueOf(pagCount)
                    .intValue() <= pageNo) {
                refreshLayout.setCanLoadMore(false);
            } else {
                refreshLayout.setCanLoadMore(true);
            }
            // Later pages scroll the list so the first new row is visible. Page 3 gives (3-1)*20-3
            // = 37, three rows before row 40, where the new page starts.
            if (pageNo == 1) {
                listView.setSelection(0);
            } else {
                listView.setSelection((pageNo - 1) * 20 - 3);
            }
        } else if (pageNo > 1) {
            // A later page with no rows keeps the loaded rows and turns load more off.
            refreshLayout.setCanLoadMore(false); // 不显示加载更多
        } else {
            // If the first page is empty, stale rows are dropped and the empty view replaces the
            // list.
            list.clear();
            stuTaskListViewAdapter.notifyDataSetChanged();
            refreshLayout.setCanLoadMore(false); // 不显示加载更多
            refreshLayout.setVisibility(View.GONE);
            view_home.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        }
    }

    private void registerListenr() {
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

                // Pull-down restarts at page 1 and re-enables load more; setClassData disables it
                // again when one page is all there is.
                mRefreshMode = PULL_DOWN_TO_REFRESH;
                pageNo = 1;
                refreshLayout.setCanLoadMore(true);
                initDataThread();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Incremented before the call because initDataThread reads pageNo; the callbacks
                // revert it if loading fails.
                mRefreshMode = PULL_UP_TO_LOAD_MORE;
                pageNo++;
                initDataThread();
            }
        });


        /**
         * 重新加载数据监听事件
         */
        view_home.findViewById(R.id.empty_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the empty view restarts from page 1 without changing mRefreshMode, so
                // the last mode decides which animation is finished.
                pageNo = 1;
                initDataThread();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes list directly; the detail screen gets that row's
                // orderId and show=true.
                Intent intent = new Intent(getActivity(), MyOrderDetailActivity.class);
                intent.putExtra("orderId", list.get(position).get("orderId"));
                intent.putExtra("show", true);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with request code 0 and result code 22 triggers a reload from page 1.
        if (requestCode == 0 && resultCode == 22) {
            pageNo = 1;
            initDataThread();

        }
    }

    /**
     * Adapter backed by the fragment's list field; getCount always mirrors its size.
     */
    class StuTaskListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index, not the order map; clicks look up list directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The row view is inflated only for a new row; recycled rows get their child views
            // back from the holder stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(
                        getActivity()).inflate(
                        R.layout.activity_order_already_list_item_layout,
                        null);
                holder = new ViewHolder();
                holder.shop_img = (ShapedImageView) convertView.findViewById(R.id.shop_img);
                holder.shop_name = (TextView) convertView.findViewById(R.id.shop_name);
                holder.shop_price = (TextView) convertView.findViewById(R.id.shop_price);
                holder.shop_number = (TextView) convertView.findViewById(R.id.shop_number);
                holder.shop_total_number = (TextView) convertView.findViewById(R.id.shop_total_number);
                holder.shop_total_money = (TextView) convertView.findViewById(R.id.shop_total_money);
                holder.shop_orderno = (TextView) convertView.findViewById(R.id.shop_orderno);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (list.size() > 0) {
                Map<String, String> map = list.get(position);
                // 商品图片地址
                if (!StringUtil.isBlank(map.get("commodityCover"))) {
                    Glide.with(AlreadySendGoodsFragment.this.getActivity())
                            .load(map.get("commodityCover"))
                            .into(holder.shop_img);
                } else {
                    Glide.with(AlreadySendGoodsFragment.this.getActivity())
                            .load((String) null)
                            .into(holder.shop_img);
                }
                // 商品名称
                if (!StringUtil.isBlank(map.get("commodityName"))) {
                    holder.shop_name.setText(map.get("commodityName"));
                } else {
                    holder.shop_name.setText("");
                }
                // 单价
                if (!StringUtil.isBlank(map.get("integralPrice"))) {
                    holder.shop_price.setText(map.get("integralPrice"));
                } else {
                    holder.shop_price.setText("");
                }
                // 数量
                if (!StringUtil.isBlank(map.get("commodityNum"))) {
                    // Quantity is shown as "x 3" beside the price and raw in the total-count
                    // field, which shows "0" when the value is blank.
                    holder.shop_number.setText("x " + map.get("commodityNum"));
                } else {
                    holder.shop_number.setText("");
                }
                // 订单编号
                if (!StringUtil.isBlank(map.get("orderNo"))) {
                    holder.shop_orderno.setText(map.get("orderNo"));
                } else {
                    holder.shop_orderno.setText("");
                }
                // 总数
                if (!StringUtil.isBlank(map.get("commodityNum"))) {
                    holder.shop_total_number.setText(map.get("commodityNum"));
                } else {
                    holder.shop_total_number.setText("0");
                }
                // 总价钱
                if (!StringUtil.isBlank(map.get("payIntegralCount"))) {
                    holder.shop_total_money.setText(map.get("payIntegralCount"));
                } else {
                    holder.shop_total_money.setText("0");
                }

            }
            return convertView;
        }

        /**
         * Child views of one row, created with the row view and reused each time it is recycled.
         */
        class ViewHolder {
            ShapedImageView shop_img;
            TextView shop_name;
            TextView shop_price;
            TextView shop_number;
            TextView shop_total_number;
            TextView shop_total_money;
            TextView shop_orderno; // 订单号
        }

    }

}
