/*
 * Lists the user's saved addresses fetched from the server and lets the user add or edit one, or
 * pick one when the screen is opened for selection. onCreate reads the isChooceAddress extra
 * before registerListenr runs, because that flag decides whether list taps return a result.
 * initDataThread posts a queryAddressList request whose callback feeds setData. setData refills
 * the lineResource list that the adapter reads and switches between the list and empty layouts.
 * Adding or editing opens another screen with request code 1, and onActivityResult reloads the
 * list when that screen answers with result code 1.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.model.AddressClassBean;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址列表
 */
public class AddressListActivity extends Activity{
    private TitleBarView title;
    private RelativeLayout add_layout;
    private ListView listView;
    private RelativeLayout empty_layout;
    private RelativeLayout list_layout;
    private AddressListViewAdapter listViewAdapter;
    /**
     * Shared with the adapter by reference: setData clears and refills this same list rather than
     * replacing it, so the adapter always reads the current rows.
     */
    private List<AddressClassBean> lineResource = new ArrayList<>();
    private TextView add_address_tv;
    private boolean isChooceAddress = false;//是否需要选中地址后跳转

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activity_address_list_layout);

        title = (TitleBarView) findViewById(R.id.title1);
        title.setTitleBar("地址列表", 0, 8, 8, false);
        title.setTitleBackgroundColor(getResources().getColor(R.color.common));
        title.getTitleTextView().setTextColor(Color.BLACK);
        title.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
        title.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // initData must run before registerListenr, which reads isChooceAddress. initView must run
        // before registerListenr and initDataThread, which use the views and adapter it creates.
        initData();
        initView();
        registerListenr();
        initDataThread();
    }

    private void initData() {
        isChooceAddress = getIntent().getBooleanExtra("isChooceAddress",false);
    }

    private void initView(){
        empty_layout = (RelativeLayout) findViewById(R.id.empty_layout);
        add_address_tv = (TextView) findViewById(R.id.add_address_tv);
        list_layout = (RelativeLayout) findViewById(R.id.list_layout);
        add_layout = (RelativeLayout) this.findViewById(R.id.add_layout);
        listView = (ListView) this.findViewById(R.id.list_view);
        listViewAdapter = new AddressListViewAdapter(this,lineResource);
        listView.setAdapter(listViewAdapter);
    }

    /**
     * Builds the JSON request body, shows the progress dialog and sends the request; both
     * callbacks close the dialog. A resultCode of "1" shows the server message and empties the
     * list, and "0" passes resultContent to setData. Any other code, or a failure, leaves the
     * current list as it was.
     */
    private void initDataThread() {
        JSONObject params = new JSONObject();
        params.put("funCode","queryAddressList");
        // Both ids are read from SharedPreferences under the keys loginId and roleId each time the
        // list is loaded.
        params.put("userId", CacheProcess.getCacheValueInSharedPreferences(this,"loginId"));
        params.put("roleId",CacheProcess.getCacheValueInSharedPreferences(this,"roleId"));
        params.put("isDefault","");
        ProgressDialog.show(this);
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(),params.toString(),new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();
                String result = responseObj.toString();
                Log.d("result ============ ", result);
                JSONObject rsps = JSONObject.parseObject(result);
                String resultCode = rsps.getString("resultCode");
                String resultMessage = rsps.getString("resultMessage");
                if ("1".equals(resultCode)) {
                    UIUtils.showToast(resultMessage);
                    setData(null);
                } else if ("0".equals(resultCode)) {
                    JSONArray contentArray = rsps.getJSONArray("resultContent");
                    setData(contentArray);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
            }
        });

    }

    /**
     * A null array and an empty array both fall to the else branch and show the empty layout.
     * Otherwise each element is parsed into an AddressClassBean in array order. For example, an
     * array of three objects gives three rows, makes list_layout visible and hides empty_layout.
     */
    private void setData(JSONArray array) {
        lineResource.clear();
        if (array!=null&&array.size()>0){
            for (int i = 0;i<array.size();i++){
                AddressClassBean bean = AddressClassBean.parse(array.getJSONObject(i));
                lineResource.add(bean);
            }
            // The adapter must be told after the shared list changes, or the ListView keeps
            // drawing the old row count and contents.
            listViewAdapter.notifyDataSetChanged();
            list_layout.setVisibility(View.VISIBLE);
            empty_layout.setVisibility(View.GONE);
        }else{
            lineResource.clear();
            listViewAdapter.notifyDataSetChanged();
            list_layout.setVisibility(View.GONE);
            empty_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Item taps are wired only when the screen was opened for choosing. A tap then sends the
     * tapped bean back under key AddressBean with result code 1 and closes the screen; otherwise
     * tapping a row does nothing.
     */
    private void registerListenr(){
        if (isChooceAddress){
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent mIntent = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("AddressBean",lineResource.get(position));
                    mIntent.putExtras(mBundle);
                    setResult(1, mIntent);
                    finish();
                }
            });
        }
        // Both add_layout and add_address_tv open CreateAddressActivity with request code 1, so a
        // result code of 1 from it triggers a reload in onActivityResult.
        add_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressListActivity.this, CreateAddressActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        add_address_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressListActivity.this, CreateAddressActivity.class);
                startActivityForResult(intent, 1);
            }
        });
    }


    /**
     * Reads the activity's lineResource through the list field. getItem and getItemId both return
     * the position, so rows are looked up in the list directly, as the item click handler does.
     */
    class AddressListViewAdapter extends BaseAdapter {
        private Context context = null;
        public List<AddressClassBean> list;

        public AddressListViewAdapter(Context context,List<AddressClassBean> list) {
            this.context = context;
            this.list = list;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and its ViewHolder tag when the ListView supplies one, and inflates
         * the layout and caches view lookups only for new rows. Every field is set on each call,
         * with blanks set to empty text, because a recycled row would otherwise keep showing the
         * previous row's values.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // Inflating with a null parent means the item root's layout_ attributes are not
                // resolved against the ListView.
                convertView = LayoutInflater.from(context).inflate(R.layout.address_listview_item_layout,null);
                viewHolder = new ViewHolder();
                viewHolder.add_name = (TextView) convertView.findViewById(R.id.add_name);
                viewHolder.add_phone = (TextView) convertView.findViewById(R.id.add_phone);
                viewHolder.add_isdefault = (TextView) convertView.findViewById(R.id.add_isdefault);
                viewHolder.cityAddress = (TextView) convertView.findViewById(R.id.city_address);
                viewHolder.address = (TextView) convertView.findViewById(R.id.address);
                viewHolder.edit_img = (ImageView) convertView.findViewById(R.id.edit_img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if(list.size()>0){
                if (!StringUtil.isBlank(list.get(position).getName())) {
                    viewHolder.add_name.setText(list.get(position).getName());
                } else {
                    viewHolder.add_name.setText("");
                }
                if (!StringUtil.isBlank(list.get(position).getPhoneNum())) {
                    viewHolder.add_phone.setText(list.get(position).getPhoneNum());
                } else {
                    viewHolder.add_phone.setText("");
                }
                // The default badge shows only for the exact value Y. Blank, null or any other
                // value hides it, which also resets a recycled row that showed the badge.
                if (!StringUtil.isBlank(list.get(position).getIsDefault())&&"Y".equals(list.get(position).getIsDefault())) {
                    viewHolder.add_isdefault.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.add_isdefault.setVisibility(View.GONE);
                }
                // Province, city and area are joined with no separator and blank parts are
                // skipped, so province "A", a blank city and area "C" give "AC".
                String city = "";
                if (!StringUtil.isBlank(list.get(position).getProvince())) {
                    city = city + list.get(position).getProvince();
                }
                if (!StringUtil.isBlank(list.get(position).getCity())) {
                    city = city + list.get(position).getCity();
                }
                if (!StringUtil.isBlank(list.get(position).getArea())) {
                    city = city + list.get(position).getArea();
                }
                if (!StringUtil.isBlank(city)){
                    viewHolder.cityAddress.setText(city);
                }else{
                    viewHolder.cityAddress.setText("");
                }
                if (!StringUtil.isBlank(list.get(position).getAddressDetail())){
                    viewHolder.address.setText(list.get(position).getAddressDetail());
                }else{
                    viewHolder.address.setText("");
                }

                // The listener is replaced on every bind, so a recycled row's edit button targets
                // the current position. Because the adapter is an inner class,
                // startActivityForResult runs on the enclosing activity. EditAddressActivity
                // receives the bean under addressBean and uses request code 1, the same reload
                // path as adding.
                viewHolder.edit_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, EditAddressActivity.class);
                        Bundle dataBundle = new Bundle();
                        dataBundle.putSerializable("addressBean", list.get(position));
                        intent.putExtras(dataBundle);
                        startActivityForResult(intent, 1);
                    }
                });
            }


            return convertView;
        }

        class ViewHolder {
            TextView add_name;
            TextView add_phone;
            TextView add_isdefault;
            TextView cityAddress;
            TextView address;
            ImageView edit_img;
        }
    }

    /**
     * Only request code 1 together with result code 1 refetches the list. A child screen closed
     * with back returns RESULT_CANCELED, so the list is left as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            initDataThread();
        }
    }


}
