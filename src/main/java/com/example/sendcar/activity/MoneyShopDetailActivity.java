/*
 * Shows the detail page of a commodity bought with points and lets the user go on to redeem it.
 * onCreate styles the status and title bars, reads the commodity id from the launching Intent,
 * binds the views, wires the submit button, and then sends a "shopCommodityDetail" request. A
 * successful reply fills the string fields and the views, and its detail image array is shown in a
 * ListView that is resized to fit every row. Submitting hands the raw reply to
 * CommitShopDetailActivity, and a result code of 1 from it is passed back up before this screen
 * closes.
 */
package com.example.sendcar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.ShapedImageView;
import com.example.sendcar.view.TitleBarView;

public class MoneyShopDetailActivity extends AppCompatActivity {
    /**
     * Raw JSON text of the last successful reply; it stays "" until one arrives, so a tap on
     * submit before then forwards an empty string.
     */
    private String resultData = "";
    // --------------------------------------    数据定义  ------------------------------------------
    private String commodityId = "";
    private String commodityParam = "";
    private String commodityCover = "";
    private String sellCount = "";
    private String commodityDetail = "";
    private String commodityDetailImg = "";
    private String restrictNum = "";
    private String integralPrice = "";
    private String commodityName = "";
    private String stockCount = "";
    private String defaultAddress = "";
    // ---------------------------------------  控件定义  -------------------------------------------
    private ShapedImageView shop_img;
    private TextView shop_name;
    private TextView shop_num;
    private TextView shop_price;
    private TextView shop_alread_num;
    private TextView shop_param;
    private TextView shop_describe;

    private ListView list_view;

    private TextView btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // 添加 Flag 把状态栏设为可绘制模式。
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        //普通setContentView
        setContentView(R.layout.money_shop_detail_layout);
        TitleBarView mTitleBarView2 = (TitleBarView) findViewById(R.id.title1);

        mTitleBarView2.setTitleBackgroundColor(getResources().getColor(R.color.common));
        mTitleBarView2.setTitleBar("积分兑换", 0, View.GONE, View.GONE, false);//标题
        mTitleBarView2.getTitleTextView().setTextColor(Color.BLACK);

        mTitleBarView2.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));//左侧按钮
        mTitleBarView2.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The order matters: initView must run before registerLister and initDataThread, because
        // both use the view fields it assigns.
        initData();//初始化数据
        initView();//初始化view控件
        registerLister();
        initDataThread();
    }

    private void initData() {
        commodityId = getIntent().getStringExtra("commodityId");
    }

    private void initView() {
        shop_img = (ShapedImageView) findViewById(R.id.shop_img);
        shop_name = (TextView) findViewById(R.id.shop_name);
        shop_num = (TextView) findViewById(R.id.shop_num);
        shop_price = (TextView) findViewById(R.id.shop_price);
        shop_alread_num = (TextView) findViewById(R.id.shop_alread_num);
        shop_param = (TextView) findViewById(R.id.shop_param);
        shop_describe = (TextView) findViewById(R.id.shop_describe);
        list_view = (ListView) findViewById(R.id.list_view);
        btn_submit = (TextView) findViewById(R.id.btn_submit);
    }

    private void initDataThread() {
        JSONObject data = new JSONObject();
        data.put("funCode", "shopCommodityDetail");
        // The user and role ids come from the values cached in SharedPreferences under "loginId"
        // and "roleId".
        data.put("userId", CacheProcess.getCacheValueInSharedPreferences(this, "loginId"));
        data.put("roleId", CacheProcess.getCacheValueInSharedPreferences(this, "roleId"));
        data.put("commodityId", commodityId);

        data.toString();

        // Both callbacks close this dialog first, whether the request succeeds or fails.
        ProgressDialog.show(this);

        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), data.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();
                resultData = responseObj.toString();
                // The reply must be a JSON object carrying "resultCode"; code "1" only shows the
                // server message, "0" fills the page, and any other code leaves the page
                // unchanged.
                JSONObject jsonObject2 = JSONObject.parseObject(resultData);
                String resultCode = jsonObject2.getString("resultCode");
                String resultMessage = jsonObject2.getString("resultMessage");

                if ("1".equals(resultCode)) {
                    UIUtils.showToast(resultMessage);
                } else if ("0".equals(resultCode)) {
                    commodityParam = jsonObject2.getString("commodityParam");
                    commodityCover = jsonObject2.getString("commodityCover");
                    sellCount = jsonObject2.getString("sellCount");
                    commodityDetail = jsonObject2.getString("commodityDetail");
                    commodityDetailImg = jsonObject2.getString("commodityDetailImg");
                    restrictNum = jsonObject2.getString("restrictNum");
                    integralPrice = jsonObject2.getString("integralPrice");
                    commodityName = jsonObject2.getString("commodityName");
                    stockCount = jsonObject2.getString("stockCount");
                    defaultAddress = jsonObject2.getString("defaultAddress");
                    if (!StringUtil.isBlank(commodityCover)) {
                        Glide.with(MoneyShopDetailActivity.this).load(commodityCover).into(shop_img);
                    }
                    // Unlike the fields below, the name is set even when it is blank or null.
                    shop_name.setText(commodityName);

                    // Like the fields below it, this is only set when not blank.
                    if (StringUtil.isBlank(stockCount) == false) {
                        shop_num.setText("库存" + stockCount);
                    }

                    if (StringUtil.isBlank(integralPrice) == false) {
                        shop_price.setText(integralPrice + "积分");
                    }
                    if (StringUtil.isBlank(sellCount) == false) {
                        shop_alread_num.setText("已兑换" + sellCount);
                    }
                    // A blank parameter text hides its view completely, while the other blank
                    // fields just keep their layout text.
                    if (StringUtil.isBlank(commodityParam) == false) {
                        shop_param.setText(commodityParam);
                    } else {
                        shop_param.setVisibility(View.GONE);
                    }
                    if (StringUtil.isBlank(commodityDetail) == false) {
                        shop_describe.setText(commodityDetail);
                    }


                    // commodityDetailImg is itself a JSON array encoded as a string, so it is
                    // parsed a second time.
                    if (StringUtil.isBlank(commodityDetailImg) == false) {
                        //转化成jsonArray
                        JSONArray imgArray = JSON.parseArray(commodityDetailImg);
                        if (null != imgArray && imgArray.size() > 0) {
                            PhotoListViewAdapter pv = new PhotoListViewAdapter(MoneyShopDetailActivity.this, imgArray);
                            list_view.setAdapter(pv);
                            // Must run after setAdapter, since the height is measured from the
                            // adapter's rows.
                            setListViewHeightBasedOnChildren(list_view);
                        }
                    }

                }


            }

            // On failure, fields and views stay as they were, and resultData keeps its previous
            // value.
            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
                UIUtils.showToast("加载失败，请检查网络后重试");
            }
        });
    }

    private void registerLister() {
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MoneyShopDetailActivity.this, CommitShopDetailActivity.class);
                Bundle bundle = new Bundle();
                // The whole reply is passed on, so the next screen gets every commodity field
                // without a second request.
                bundle.putString("resultData", resultData);
                intent.putExtras(bundle);
                // Request code 1 is what onActivityResult matches on.
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * 动态计算listview的高度，防止显示不全
     *
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter there are no rows to measure, so the current height is kept.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // Passing 0 for both specs is MeasureSpec.UNSPECIFIED, so each row reports its natural
            // height, not a height limited by the list.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider more than the row count; for example, 3 rows of 200px with a 2px
        // divider give 600 + 2 * 4 = 608px.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() + 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }


    /**
     * Only requestCode 1 together with resultCode 1 does anything; every other pair is ignored,
     * and this screen stays open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case 1:
                        // Passes result 1 on to this screen's own caller, with an empty Intent,
                        // before closing.
                        setResult(1, new Intent());
                        finish();
                        break;
                }
                break;
        }
    }

    /**
     * Adapter with one image row per element of the detail image array, and nothing else in each
     * row.
     */
    class PhotoListViewAdapter extends BaseAdapter {
        private Context context = null;
        /**
         * Elements are handed to Glide as they are, so each one is used as an image model,
         * normally a URL string.
         */
        public JSONArray list;

        public PhotoListViewAdapter(Context context, JSONArray list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Returns the position itself rather than the array element; getView reads the array
         * directly.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row already holds its ViewHolder in its tag, so the layout is inflated
            // only for new rows.
            if (convertView == null) {
                // Inflating with a null parent means the item root's layout params are not
                // applied, and the row is sized by its content.
                convertView = LayoutInflater.from(context).inflate(R.layout.shop_detail_img_listview_item_layout, null);
                holder = new ViewHolder();
                holder.img_img = (ShapedImageView) convertView.findViewById(R.id.img_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A size check here can only be false on an empty array, and getCount would then be 0,
            // so getView is not called.
            if (list.size() > 0) {
                // Glide loads every time, also into reused rows, so the image is replaced when a
                // row is recycled.
                Glide.with(MoneyShopDetailActivity.this).load(list.get(position)).into(holder.img_img);
            }
            return convertView;
        }

        class ViewHolder {
            ShapedImageView img_img;
        }
    }

}
