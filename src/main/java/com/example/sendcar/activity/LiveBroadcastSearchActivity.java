/*
 * Search screen for live rooms: the confirm button stores the typed keyword and reloads from page
 * 1, pull-to-refresh repeats that after a short delay, and load-more asks for the next page. Every
 * load goes through initDataThread, which posts the keyword, page number and cached company and
 * login ids to the shared request URL. Responses append rows to the data list, which the grid
 * adapter also uses. The page count the server returns decides whether load-more stays enabled.
 * Tapping a cell opens AnchorLivingActivity with that row's room fields.
 */
package com.example.sendcar.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.adapter.LivingAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class LiveBroadcastSearchActivity extends AppCompatActivity {

	/** 头部 **/
	private ImageView left_btn;
	private EditText search_text;
	private TextView right_btn;
	
	/** 内容 **/
	private SmartRefreshLayout refreshlayout;
	private GridView gridView;
	
	//数据类
	private LivingAdapter livingAdapter;

	/**
	 * One-based page sent with each request; search and pull-refresh reset it to 1, load-more
	 * raises it by one before asking.
	 */
	private int pageNo = 1;
	/**
	 * Page total from the latest response, compared with pageNo to switch load-more on or off.
	 */
	private int pagCount = 0;
	/**
	 * Backing list handed to livingAdapter, so every change must be followed by
	 * notifyDataSetChanged; responses append to it and item clicks index it by grid position.
	 */
	private ArrayList<JSONObject> data = new ArrayList<>();
	
	/**
	 * Last submitted search text; refresh and load-more reuse it instead of rereading the input
	 * box.
	 */
	private String keyWords = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setStatusBarColor exists only from API 21, so older devices keep the default status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// Let the window draw the status bar background
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.common));
		}
		
		setContentView(R.layout.activity_live_broadcast_search);
		
		//控件初始化
		initView();
		
		//控件监听
		initListener();
	}

	/**主控件初始化**/
	private void initView(){
		
		/** 头部 **/
		this.left_btn=(ImageView)findViewById(R.id.left_btn);
		this.search_text=(EditText)findViewById(R.id.search_text);
		this.right_btn=(TextView)findViewById(R.id.right_btn);
		
		/** 主体 **/
		this.refreshlayout=(SmartRefreshLayout)findViewById(R.id.refreshlayout);
		this.gridView=(GridView)findViewById(R.id.grid_view);
		
		//数据初始化
		this.livingAdapter=new LivingAdapter(this,data,true);
		this.gridView.setAdapter(livingAdapter);
	}
	
	/**主控件监听器**/
	private void initListener(){
		
		/** 头部 **/
		//关闭界面
		this.left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		//确定按钮
		this.right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyWords = search_text.getText().toString();
				// The list is cleared and the page reset before the keyword check, so an empty
				// keyword also empties the grid and then only shows a toast.
				data.clear();
				livingAdapter.notifyDataSetChanged();
				pageNo=1;
				if(keyWords!=null&&!"".equals(keyWords)){
					initDataThread();
				}else{
					UIUtils.showToast("\u8bf7\u8f93\u5165\u8981\u641c\u7d22\u7684\u5185\u5bb9\uff01");
				}
			}
		});
		
		/** 刷新监听 **/
		this.refreshlayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(final RefreshLayout refreshLayout) {
				// The reload runs 500 ms later on the main thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						data.clear();
						livingAdapter.notifyDataSetChanged();
				        pageNo=1;
				        initDataThread();
						// finishRefresh is called as soon as the request is issued, not when its
						// response arrives.
						refreshLayout.finishRefresh();
					}
				}, 500);
			}
		});
		
		/**
		 * 加载更多
		 * 
		 * */
		this.refreshlayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
				        // For example, with pageNo 1 this requests page 2 and the new rows go
				        // after the existing ones.
				        pageNo++;
				        initDataThread();
						refreshLayout.finishLoadMore();
					}
				}, 500);
			}
		});
		
		
		//点击某个item的效果
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(LiveBroadcastSearchActivity.this, AnchorLivingActivity.class);
				
				// The grid position equals the index in data because the adapter was built on this
				// same list.
				JSONObject map=data.get(position);
				String roomNo=map.getString("roomNo");
				String nickName=map.getString("nickName");
				String anchorId=map.getString("anchorId");
				String isFollow=map.getString("isFollow");
				intent.putExtra("roomNo", roomNo);
				intent.putExtra("nickName", nickName);
				intent.putExtra("anchorId", anchorId);
				intent.putExtra("isFollow", isFollow);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 按关键字查询直播间
	 */
	private void initDataThread(){
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("companyId", CacheProcess.getCacheValueInSharedPreferences(LiveBroadcastSearchActivity.this,"companyId"));
		jsonObject.put("userId", CacheProcess.getCacheValueInSharedPreferences(LiveBroadcastSearchActivity.this,"loginId"));
		// Pages hold 20 rows; sts and funCode are fixed values for this query.
		jsonObject.put("pageNo", pageNo);
		jsonObject.put("sts", "B");
		jsonObject.put("keyWords", keyWords);
		jsonObject.put("pageSize", 20);
		jsonObject.put("funCode", "queryLiveRoomList");
		// The dialog is closed in both callbacks below, whichever way the request ends.
		ProgressDialog.show(LiveBroadcastSearchActivity.this);
		RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), jsonObject.toJSONString(), new DisposeDataListener() {
			@Override
			public void onSuccess(Object responseObj) {
				if(responseObj==null){
					UIUtils.showToast("\u6682\u65f6\u6ca1\u6709\u4eba\u76f4\u64ad\uff01");
				}else{
					JSONObject object=JSONObject.parseObject(responseObj.toString());
					String resultCode=object.getString("resultCode");
					// Any non-empty resultCode counts as success; its value is not checked
					// further.
					if(resultCode!=null&&!"".equals(resultCode)){
						pagCount=object.getIntValue("pageCount");
						
						//设置刷新属性
				        if(pageNo<pagCount){
				        	refreshlayout.setEnableLoadMore(true);
				        }else{
				        	refreshlayout.setEnableLoadMore(false);
				        }
				        
				        JSONArray array=object.getJSONArray("jsonArray");
				        if(array!=null&&array.size()>0){
				        	for(int i=0;i<array.size();i++){
				        		JSONObject map=(JSONObject) array.get(i);	
				        		data.add(map);
				        	}
				        	livingAdapter.notifyDataSetChanged();
				        }else{
				        	UIUtils.showToast("\u6682\u65f6\u6ca1\u6709\u4eba\u76f4\u64ad\uff01");
				        }
					}else{
						UIUtils.showToast("\u6682\u65f6\u6ca1\u6709\u4eba\u76f4\u64ad\uff01");
					}
				}
				// Reached on every success path, including the empty and null-response branches.
				ProgressDialog.colse();
			}
			
			@Override
			public void onFailure(Object reasonObj) {
				UIUtils.showToast("\u6682\u65f6\u6ca1\u6709\u4eba\u76f4\u64ad\uff01");
				ProgressDialog.colse();
			}
		});
	}
}
