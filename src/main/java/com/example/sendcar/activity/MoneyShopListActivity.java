/*
 * Shows a paged, filterable grid of shop items priced in points, loaded from the server one page
 * of 20 at a time. onCreate sets up the title bar and views, registers the listeners and sends the
 * first request. Each filter change (search tap, sort radio, type tab, empty-view tap, result code
 * 1 from the detail screen) sets pageNo back to 1 and calls initDataThread again, while scrolling
 * to the end asks for the next page. The success callback fills the shared list that the adapter
 * reads, and on the first success it also builds the type tabs from the response. orderFlag,
 * typeId, pageNo and the search text together make up the query sent with every request.
 */
package com.example.sendcar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.BitmapUtils;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.AutoLoadListener;
import com.example.sendcar.view.IVDialog;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.ShapedImageView;
import com.example.sendcar.view.TitleBarView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoneyShopListActivity extends AppCompatActivity{
    private EditText search_text;
    private ImageView search_img;
    private RadioGroup radioGroup;
    private RadioButton sort_price,sort_num;
    private GridView grid_view;
    private StuTaskListViewAdapter stuTaskListViewAdapter;
    /**
     * Rows shown by the grid, one string map per item keyed by the server's field names; page 1
     * replaces it and later pages append to it.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private ProgressDialog progressDialog;
    private LinearLayout titleLayout;
    /**
     * Total page count from the last response, kept as the server's string and compared with pagNo
     * by the auto-load callback.
     */
    private String pagCount = "";
    private String pagNo = "";
    /**
     * The 1-based page sent as "pNo" in the next request; raised by scrolling, lowered again when
     * a later page fails, and set to 1 by every filter change.
     */
    private int pageNo = 1;
    /**
     * Sort key sent with each request: "" for none, "S" after sort_num is checked, "P" after
     * sort_price is checked.
     */
    private String orderFlag = "";
    /**
     * typeCode of the selected type tab, or "" for all types.
     */
    private String typeId = "";
    /**
     * One map per item type from the latest success; its "id" is the map's index, which also
     * serves as the tab's tag and its index in textViewList.
     */
    private List<Map<String, String>> mListTitle = new ArrayList<Map<String, String>>();
    /**
     * Index of the highlighted type tab in textViewList and mListTitle; -1 means no tab is
     * selected.
     */
    private int currentPos = -1;
    private int mTitleMargin;
    /**
     * Type tabs in the same order as mListTitle; while it is empty, the next success builds the
     * tabs, so they are built once.
     */
    private ArrayList<TextView> textViewList = new ArrayList<>();

    /**
     * Built during construction on the main thread, so messages that getPhotoThread sends from its
     * worker thread are handled on the main looper.
     */
    private MyHandler handler = new MyHandler();
    private IVDialog mIVDialog;
    private String excellenceId = "";
    private int chocePosition = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(MoneyShopListActivity.this.getResources().getColor(R.color.common));

        }
        setContentView(R.layout.money_shop_listview_layout);
        TitleBarView mTitleBarView = findViewById(R.id.title1);
        mTitleBarView.setTitleBackgroundColor(getResources().getColor(R.color.common));
        mTitleBarView.setTitleBar("商城", 0, 8,8,false);
        mTitleBarView.getTitleTextView().setTextColor(Color.BLACK);
        mTitleBarView.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
        mTitleBarView.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Order matters: registerLister and initDataThread both use the views looked up in
        // initView, and the request reads search_text.
        initView();
        registerLister();
        initDataThread();
    }
    //初始化View
    private void initView(){
        search_text = (EditText) findViewById(R.id.search_text);
        search_img = (ImageView) findViewById(R.id.search_img);
        radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
        sort_price = (RadioButton)findViewById(R.id.sort_price);
        sort_num = (RadioButton)findViewById(R.id.sort_num);
        titleLayout = (LinearLayout)findViewById(R.id.titleLayout);
        grid_view = (GridView)findViewById(R.id.grid_view);
        stuTaskListViewAdapter = new StuTaskListViewAdapter();
        grid_view.setAdapter(stuTaskListViewAdapter);
        // The callback ignores the URL argument, so an empty string is passed.
        grid_view.setOnScrollListener(new AutoLoadListener(callBack, ""));
    }
    private AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {
        @Override
        public void execute(String moreUrl) {
            // Loads more only while the server reports pages left; e.g. pagCount "3" and pagNo "1"
            // raise pageNo to 2 and fetch it, while "3" and "3" request nothing.
            if(Integer.valueOf(pagCount)>Integer.valueOf(pagNo)){
                pageNo++;
                initDataThread();
            }
        }
    };
    /**
     * Item array from the latest successful response, handed to setClassData.
     */
    private JSONArray classesList;
    /**
     * Builds the request JSON from the current query state, shows the progress dialog and posts
     * it; results arrive only through the listener below, which updates paging state, the list and
     * the tabs.
     */
    private void initDataThread(){
        JSONObject obj = new JSONObject();
        obj.put("funCode", "shopCommodityList");
        obj.put("userId", CacheProcess.getCacheValueInSharedPreferences(MoneyShopListActivity.this, "loginId"));
        obj.put("roleId", CacheProcess.getCacheValueInSharedPreferences(MoneyShopListActivity.this, "roleId"));
        obj.put("orderFlag", orderFlag);
        obj.put("typeId", typeId);
        obj.put("keyword", search_text.getText().toString());
        // Page size is fixed at 20 items; pNo carries pageNo as a string.
        obj.put("pageSize", "20");
        obj.put("pNo", pageNo+"");
        String requestContent = obj.toString();
        ProgressDialog.show(MoneyShopListActivity.this);
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), requestContent, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                //关闭进度条
                ProgressDialog.colse();
                responseObj.toString();
                JSONObject json = JSONObject.parseObject(responseObj.toString());
                String resultCode = json.getString("resultCode");
                String resultMsg = json.getString("resultMessage");
                // Paging fields are stored before resultCode is checked, so every response that
                // parses updates them, whatever its code.
                pagNo = json.getString("pagNo");
                pagCount = json.getString("pagCount");
                // "1" reports a failure: its message is shown and the empty view replaces the
                // grid. "0" is success. Any other code only closes the dialog and updates the
                // paging fields.
                if("1".equals(resultCode)){
                    UIUtils.showToast(resultMsg);
                    grid_view.setVisibility(View.GONE);
                    findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                }else if("0".equals(resultCode)){
                    classesList = json.getJSONArray("commodityList");
                    setClassData();
                    // The type list is rebuilt on every success, but the tabs are only added once,
                    // so a tab click looks its index up in the newest mListTitle.
                    JSONArray typeList = JSONObject.parseArray(json.getString("commodityTypeList"));
                    mListTitle.clear();
                    for(int i = 0;i<typeList.size();i++){
                        HashMap<String,String> map = new HashMap<String, String>();
                        map.put("typeName",typeList.getJSONObject(i).getString("typeName"));
                        map.put("typeCode",typeList.getJSONObject(i).getString("typeId"));
                        // The index becomes the tab's tag, which posOnClickListener reads back as
                        // currentPos.
                        map.put("id",""+i);
                        mListTitle.add(map);
                    }
                    if(textViewList.size()==0){//添加一些视图与事件
                        for (int i = 0; i<mListTitle.size(); i++) {
                            addTitleLayout(mListTitle.get(i).get("typeName"), Integer.parseInt(mListTitle.get(i).get("id")));
                        }
                    }
                }
            }
            @Override
            public void onFailure(Object reasonObj) {
                //关闭进度条
                ProgressDialog.colse();
                // Undoes the increment made by the scroll callback, so the next scroll asks for
                // the same page again; page 1 is never lowered.
                if (pageNo > 1) {
                    pageNo--;
                }
            }
        });
    }

    /**
     * Merges classesList into list: page 1 starts from empty and later pages append, e.g. 20 items
     * on page 1 then 15 on page 2 give 35 rows. An empty or missing array clears the whole list
     * and shows the empty view, whatever the page.
     */
    private void setClassData() {
        if(pageNo == 1){
            list.clear();
        }
        if (classesList!=null && classesList.size()>0) {
            for(int i=0;i<classesList.size();i++){
                Map<String,String> classesMap = new HashMap<String, String>();
                classesMap.put("sellCount",classesList.getJSONObject(i).getString("sellCount"));
                classesMap.put("commodityCover",classesList.getJSONObject(i).getString("commodityCover"));
                classesMap.put("commodityId",classesList.getJSONObject(i).getString("commodityId"));
                classesMap.put("commodityName",classesList.getJSONObject(i).getString("commodityName"));
                classesMap.put("integralPrice",classesList.getJSONObject(i).getString("integralPrice"));
                classesMap.put("isHot",classesList.getJSONObject(i).getString("isHot"));
                classesMap.put("stockCount",classesList.getJSONObject(i).getString("stockCount"));
                list.add(classesMap);
            }
            // Setting the same adapter again makes the grid re-read list after rows were added.
            grid_view.setAdapter(stuTaskListViewAdapter);
            grid_view.setVisibility(View.VISIBLE);
            findViewById(R.id.empty_view).setVisibility(View.GONE);
        }else{
            list.clear();
            stuTaskListViewAdapter.notifyDataSetChanged();
            grid_view.setVisibility(View.GONE);
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one grey 12sp tab to the title strip; the tag is the tab's index, and the margin is 5dp
     * on each side.
     */
    private void addTitleLayout(String title, int id) {
        LayoutInflater inflater = getLayoutInflater();
        TextView textview = (TextView)inflater.inflate(R.layout.activity_music_title,null);
        textview.setText(title);
        textview.setTextSize(12);
        textview.setTextColor(Color.parseColor("#808080"));
        textview.setTag(id);
        textview.setOnClickListener(new posOnClickListener());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Recomputed for every tab, though the value depends only on screen density.
        mTitleMargin = dip2px(this, 5);
        params.leftMargin = mTitleMargin;
        params.rightMargin = mTitleMargin;
        params.gravity = Gravity.CENTER_VERTICAL;
        titleLayout.addView(textview, params);
        textViewList.add(textview);
    }
    /**
     * Converts dp to pixels rounded to the nearest pixel: 5dp at density 2.75 gives 13.75 + 0.5 =
     * 14.25, cast to 14.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    private void registerLister(){
        search_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search restarts at page 1 with the typed keyword, keeping the current sort
                // and type.
                pageNo = 1;
                initDataThread();
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any other id, such as -1 when nothing is checked, leaves orderFlag alone and
                // sends no request. clearCheck() first reports the button it unchecks, which is
                // skipped too.
                if (i != -1 && !((RadioButton) radioGroup.findViewById(i)).isChecked()) {
                    return;
                }
                switch (i){
                    case R.id.sort_num:
                        orderFlag = "S";
                        pageNo = 1;
                        initDataThread();
                        break;
                    case R.id.sort_price:
                        orderFlag = "P";
                        pageNo = 1;
                        initDataThread();
                        break;
                    default:
                        break;
                }
            }
        });
        grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // position indexes list directly; the extras copy that row's fields, and request
                // code 1 is the one onActivityResult checks.
                Intent intent=new Intent(MoneyShopListActivity.this,MoneyShopDetailActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("commodityCover",list.get(position).get("commodityCover"));
                bundle.putString("commodityName",list.get(position).get("commodityName"));
                bundle.putString("commodityId",list.get(position).get("commodityId"));
                bundle.putString("stockCount",list.get(position).get("stockCount"));
                bundle.putString("isHot",list.get(position).get("isHot"));
                bundle.putString("integralPrice",list.get(position).get("integralPrice"));
                bundle.putString("sellCount",list.get(position).get("sellCount"));
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });
        // Tapping the empty view clears every filter (keyword, sort, type highlight and typeId)
        // and reloads page 1.
        findViewById(R.id.empty_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_text.setText("");
                radioGroup.clearCheck();
                // Set here directly because the radio listener does not change orderFlag when the
                // check is cleared.
                orderFlag = "";
                if(textViewList.size()>0){
                    for (int i = 0; i<textViewList.size(); i++) {
                        textViewList.get(i).setTextSize(12);
                        textViewList.get(i).setTextColor(Color.parseColor("#808080"));
                    }
                }
                currentPos = -1;
                typeId = "";
                pageNo = 1;
                initDataThread();
            }
        });
    }
    /**
     * 适配器
     */
    class StuTaskListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public Object getItem(int position) {
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //1.加载静态的xml布局文件，变成一个view对象
            //2.通过view对象找到控件
            ViewHolder holder;
            // A new row view is inflated only when none is recycled, and its child views are
            // cached in a ViewHolder tag so reuse skips findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(MoneyShopListActivity.this)
                        .inflate(R.layout.money_shop_listview_item_layout, null);
                holder = new ViewHolder();
                holder.shop_img = (ShapedImageView) convertView.findViewById(R.id.shop_img);
                holder.shop_name = (TextView) convertView.findViewById(R.id.shop_name);
                holder.shop_num = (TextView) convertView.findViewById(R.id.shop_num);
                holder.shop_hot = (ImageView) convertView.findViewById(R.id.shop_hot);
                holder.shop_price = (TextView) convertView.findViewById(R.id.shop_price);
                holder.shop_alread_num = (TextView) convertView.findViewById(R.id.shop_alread_num);
                convertView.setTag(holder);
            } else {
                //复用已有的view
                holder = (ViewHolder) convertView.getTag();
            }
            // Each field below is set in both branches so a recycled row never keeps text, image
            // or badge from the row it showed before.
            if(list.size()>0){
                Map<String,String> map = list.get(position);
                if(!StringUtil.isBlank(map.get("commodityCover"))){
                    Glide.with(MoneyShopListActivity.this)
                            .load(map.get("commodityCover"))
                            .into(holder.shop_img);
                }else{
                    // Loading a null model makes Glide replace any earlier request on this view,
                    // so a recycled row does not keep the previous row's cover.
                    Glide.with(MoneyShopListActivity.this)
                            .load((String) null)
                            .into(holder.shop_img);
                }
                if(!StringUtil.isBlank(map.get("commodityName"))){
                    holder.shop_name.setText(map.get("commodityName"));
                }else{
                    holder.shop_name.setText("");
                }
                if(!StringUtil.isBlank(map.get("stockCount"))){
                    holder.shop_num.setText("(库存"+map.get("stockCount")+")");
                }else{
                    holder.shop_num.setText("");
                }
                // The hot badge shows only when isHot is exactly "Y"; any other value or a blank
                // hides it.
                if(!StringUtil.isBlank(map.get("isHot"))&&map.get("isHot").toString().equals("Y")){
                    holder.shop_hot.setVisibility(View.VISIBLE);
                }else{
                    holder.shop_hot.setVisibility(View.GONE);
                }
                if(!StringUtil.isBlank(map.get("integralPrice"))){
                    holder.shop_price.setText("("+map.get("integralPrice")+"积分)");
                }else{
                    holder.shop_price.setText("0积分");
                }
                if(!StringUtil.isBlank(map.get("sellCount"))){
                    holder.shop_alread_num.setText("(已兑换"+map.get("sellCount")+")");
                }else{
                    holder.shop_alread_num.setText("已兑换0");
                }
            }
            return convertView;
        }
        /**
         * View的容器对象
         */
        class ViewHolder{
            ShapedImageView shop_img;
            TextView shop_name,shop_num,shop_price,shop_alread_num;
            ImageView shop_hot;
        }
    }
    /**
     * Handles a type tab click: ignores a repeat click on the current tab, otherwise highlights
     * it, filters by its type and reloads page 1.
     */
    class posOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // The tag is the Integer set in addTitleLayout, unboxed here. currentPos starts at -1,
            // so no tab counts as selected until one is clicked.
            if ((int) view.getTag() == currentPos) {
                return;
            }
            currentPos = (int) view.getTag();
            // Every tab goes back to grey 12sp before the chosen one is enlarged to 14sp black, so
            // only one tab stands out.
            for (int i = 0; i < textViewList.size(); i++) {
                textViewList.get(i).setTextSize(12);
                textViewList.get(i).setTextColor(Color.parseColor("#808080"));
            }
            textViewList.get(currentPos).setTextSize(14);
            textViewList.get(currentPos).setTextColor(Color.parseColor("#000000"));
            // currentPos works as an index because each tab's tag was its position in mListTitle.
            typeId = mListTitle.get(currentPos).get("typeCode");
            pageNo = 1;
            initDataThread();
        }
    }
    /**
     * Downloads one image on a new thread with a 5-second connect timeout. Only HTTP 200 leads on:
     * the stream is decoded to a Bitmap, turned into a string by BitmapUtils and sent to the
     * handler as message 1. Any other status or an I/O error sends nothing and only prints the
     * stack trace.
     */
    private void getPhotoThread(final String imgurl){
        new Thread(new Runnable(){
            @Override
            public void run(){
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(imgurl);
                    String photo = "";
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    int responseCode = conn.getResponseCode();
                    if (responseCode == 200) {
                        // 把服务器返回的结果已流的方式返回
                        InputStream is = conn.getInputStream();
                        // 把流转化成Bitmap对象
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        photo = BitmapUtils.Bitmap2String(bitmap);
                        // The Bitmap travels as a string inside a Bundle, and the handler turns it
                        // back into a Bitmap on the main thread.
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("photo",photo);
                        msg.setData(bundle);/*再存入一个Bundle中*/
                        handler.sendMessage(msg);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Message 1 closes progressDialog if it is set, rebuilds the Bitmap from the "photo" string
     * and shows it in a dialog; other message codes are ignored.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                if (progressDialog != null) {
                    progressDialog.closeProcessDialog();
                }
                Bitmap bitmap = BitmapUtils.String2Bitmap(msg.getData().getString("photo"));
                showSearch(bitmap);
            }
        }
    }

    /**
     * Shows the Bitmap in an IVDialog sized to the full display width and height, centered,
     * closing on an outside touch or through the builder's item listener.
     */
    private void showSearch(Bitmap bitmap){
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        IVDialog.Builder builder = new IVDialog.Builder(this,bitmap);
        mIVDialog = builder.create();
        mIVDialog.setCanceledOnTouchOutside(true);
        Window window = mIVDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;//设置x坐标
        lp.y = 0;//设置y坐标
        lp.width = width;
        lp.height = height;
        window.setAttributes(lp);
        // iv_del is read statically from IVDialog and hidden before the dialog is shown.
        IVDialog.iv_del.setVisibility(View.GONE);
        mIVDialog.show();
        // The listener is set after show(); it dismisses the dialog from the field mIVDialog,
        // which holds the dialog most recently created here.
        builder.setOnItemListener(new IVDialog.Builder.onItemListener() {
            @Override
            public void onItem() {
                mIVDialog.dismiss();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from the detail screen clears the sort and type filters and reloads. Other
        // results leave the list as it is.
        if(requestCode==1&&resultCode==1){
            // Unlike the empty-view reset, the keyword in search_text stays, so the reload still
            // applies the current search.
            orderFlag = "";
            radioGroup.clearCheck();
            for (int i = 0; i < textViewList.size(); i++) {
                textViewList.get(i).setTextSize(12);
                textViewList.get(i).setTextColor(Color.parseColor("#808080"));
            }
            currentPos = -1;
            typeId = "";
            pageNo = 1;
            initDataThread();
        }

    }
}
