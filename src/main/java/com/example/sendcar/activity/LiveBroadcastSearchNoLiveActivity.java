/*
 * Searches followed anchors by keyword and splits the result into two lists: anchors now live,
 * shown in a grid, and anchors not live, shown in a list with a count label. Each search clears
 * both lists and sends a single request for page 1 of up to 100 rows. The response's showArray
 * fills the live list and its noShowArray fills the other. A sequence number ties each response to
 * its request so results from an earlier search are dropped. Tapping a live cell opens
 * AnchorLivingActivity, and tapping a page link in the other list opens AnchorPageActivity.
 */
package com.example.sendcar.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.adapter.LivingAdapter;
import com.example.sendcar.adapter.NoLivingAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.MyGridView;
import com.example.sendcar.view.MyListView;

import java.util.ArrayList;

public class LiveBroadcastSearchNoLiveActivity extends AppCompatActivity {

	/** 头部 **/
	private ImageView left_btn;
	private EditText search_text;
	private TextView right_btn;
	
	/** 内容 **/
	private MyGridView gridView;
	private TextView no_living_num;
	private MyListView list_view;
	
	//直播数据
	private LivingAdapter livingAdapter;
	
	//未直播数据
	private NoLivingAdapter noLivingAdapter;
	
	//直播
	private ArrayList<JSONObject> livingData=new ArrayList<JSONObject>();
	
	//未直播
	private ArrayList<JSONObject> noLivingData=new ArrayList<JSONObject>();
	
	/**
	 * Keyword of the latest accepted search, sent in the request body.
	 */
	private String keyWords="";
	
	//最近一次搜索请求的序号
	private int requestSeq=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// Let the window draw the status bar background
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.common));
		}
		
		setContentView(R.layout.activity_live_broadcast_search_nolive);
		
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
		
		/** 直播 **/
		this.gridView=(MyGridView)findViewById(R.id.grid_view);
		this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(LiveBroadcastSearchNoLiveActivity.this, AnchorLivingActivity.class);
				
				// Position indexes livingData directly because livingAdapter is built on that
				// list.
				JSONObject map=livingData.get(position);
				String roomNo=map.getString("roomNo");
				String nickName=map.getString("nickName");
				String anchorId=map.getString("anchorId");
				String liveId=map.getString("liveId");
				String isFollow=map.getString("isFollow");
				intent.putExtra("roomNo", roomNo);
				intent.putExtra("nickName", nickName);
				intent.putExtra("anchorId", anchorId);
				intent.putExtra("liveId", liveId);
				intent.putExtra("isFollow", isFollow);
				startActivity(intent);
			}
		});
		this.livingAdapter=new LivingAdapter(this, livingData,true);
		this.gridView.setAdapter(livingAdapter);
		
		/** 未直播 **/
		this.no_living_num=(TextView)findViewById(R.id.no_living_num);
		this.list_view=(MyListView)findViewById(R.id.list_view);
		this.noLivingAdapter=new NoLivingAdapter(this, noLivingData);
		// The adapter reports a row position, which indexes noLivingData; isFollow is sent as "Y"
		// for every row.
		this.noLivingAdapter.setOnLivingPageClickListener(new NoLivingAdapter.OnLivingPageClickListener() {
			
			@Override
			public void onLivingPageClick(int position) {
				Intent intent=new Intent(LiveBroadcastSearchNoLiveActivity.this, AnchorPageActivity.class);
				String anchorId=noLivingData.get(position).getString("anchorId");
				String nickName=noLivingData.get(position).getString("nickName");
				String profession=noLivingData.get(position).getString("profession");
				String image=noLivingData.get(position).getString("image");
				intent.putExtra("anchorId", anchorId);
				intent.putExtra("nickName", nickName);
				intent.putExtra("profession", profession);
				intent.putExtra("image", image);
				intent.putExtra("relationId", noLivingData.get(position).getString("relationId"));
				intent.putExtra("isFollow", "Y");
				startActivity(intent);
			}
		});
		this.list_view.setAdapter(noLivingAdapter);
		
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
				// Unlike a valid search, an empty keyword leaves earlier results on screen and
				// only shows a toast.
				if(keyWords!=null&&!"".equals(keyWords)){
					livingData.clear();
					noLivingData.clear();
					livingAdapter.notifyDataSetChanged();
					noLivingAdapter.notifyDataSetChanged();
					queryMyfollowListThread();
				}else{
					UIUtils.showToast("\u8bf7\u8f93\u5165\u8981\u641c\u7d22\u7684\u5185\u5bb9\uff01");
				}
			}
		});
	}
	
	
	/**
	 * 
	 * 查看我关注的主播
	 * 
	 * * */
	private void queryMyfollowListThread(){
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("companyId", CacheProcess.getCacheValueInSharedPreferences(LiveBroadcastSearchNoLiveActivity.this,"companyId"));
		// The cached "userId" value is sent as studentId; there is no paging, so only the first
		// 100 rows are ever loaded.
		jsonObject.put("studentId", CacheProcess.getCacheValueInSharedPreferences(LiveBroadcastSearchNoLiveActivity.this,"userId"));
		jsonObject.put("keyWords", keyWords);
		jsonObject.put("pageNo", 1);
		jsonObject.put("pageSize", 100);
		jsonObject.put("funCode", "queryMyfollowList");
		// For example, two quick searches get seq 1 and 2; when the first response arrives
		// requestSeq is already 2, so it returns without touching the lists.
		final int seq=++requestSeq;
		RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), jsonObject.toJSONString(), new DisposeDataListener() {
			@Override
			public void onSuccess(Object responseObj) {
				if(seq!=requestSeq){
					return;
				}
				if(responseObj==null){
					UIUtils.showToast("\u60a8\u8fd8\u6ca1\u6709\u5173\u6ce8\u4efb\u4f55\u4e3b\u64ad\uff01\uff01");
				}else{
					JSONObject object=JSONObject.parseObject(responseObj.toString());
					String resultCode=object.getString("resultCode");
					if(resultCode!=null&&!"".equals(resultCode)){
						// Stays true only when both arrays are missing or empty, which triggers
						// the toast below.
						boolean bl=true;
						JSONArray showArray=object.getJSONArray("showArray");
						JSONArray noShowArray=object.getJSONArray("noShowArray");
						
						if(noShowArray!=null&&!"".equals(noShowArray)){
							// The label shows the number of not-live anchors, or "0" when the
							// array is missing.
							no_living_num.setText(String.valueOf(noShowArray.size()));
						}else{
							no_living_num.setText("0");
						}
						//直播
				        if(showArray!=null&&showArray.size()>0){
				        	bl=false;
				        	for(int i=0;i<showArray.size();i++){
				        		livingData.add((JSONObject)showArray.get(i));
				        	}
				        	livingAdapter.notifyDataSetChanged();
				        }
				        //未直播
				        if(noShowArray!=null&&noShowArray.size()>0){
				        	bl=false;
				        	for(int i=0;i<noShowArray.size();i++){
				        		noLivingData.add((JSONObject)noShowArray.get(i));
				        	}
				        	noLivingAdapter.notifyDataSetChanged();
				        }
				        
				        if(bl){
				        	UIUtils.showToast("\u60a8\u8fd8\u6ca1\u5173\u6ce8\u4efb\u4f55\u4e3b\u64ad\uff01");
				        }
					}else{
						UIUtils.showToast("\u60a8\u8fd8\u6ca1\u5173\u6ce8\u4efb\u4f55\u4e3b\u64ad\uff01");
					}
				}
			}
			
			@Override
			public void onFailure(Object reasonObj) {
				// There is no sequence check here, so a failure from any request shows this toast.
				UIUtils.showToast("\u60a8\u8fd8\u6ca1\u5173\u6ce8\u4efb\u4f55\u4e3b\u64ad\uff01");
			}
		});
	}
}
