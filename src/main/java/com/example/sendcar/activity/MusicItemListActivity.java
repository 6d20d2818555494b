/*
 * Shows one music entry's catalog. onCreate reads musicId, musicName, updateMusic and imgSize from
 * the launching intent, builds the title bar and binds the views. It then posts a musicChapterList
 * request, and the success callback fills the header views and the chapter list. Tapping a chapter
 * opens AllMusicItemDetailActivity with that chapter's id and name and the author from the
 * response. In updateMusic mode that screen is started for a result with request code 1, and
 * onActivityResult passes any returned intent back to this screen's caller and then finishes.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.adapter.MusicItemListAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.AdapterUtility;
import com.example.sendcar.view.ShapedImageView;
import com.example.sendcar.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicItemListActivity extends Activity{

	private ShapedImageView item_image;
	private TextView item_title,item_author,singleitem_introduction;
	/**
	 * One map per catalog entry, with keys cataLogLevel, cataLogName and cataLogId. The adapter
	 * and the click handler share this list, so a tapped row position indexes straight into it.
	 */
	private List<Map<String,String>> mListSingle = new  ArrayList<Map<String,String>>();
	private ListView myListView;
	private MusicItemListAdapter musicItemListAdapter;
	private String musicId;
	private String musicName;
	private String author;
	/**
	 * Read with getBoolean and a default of false, so the value is never null when the click
	 * handler unboxes it.
	 */
	private Boolean updateMusic;
	/**
	 * Forwarded unchanged to the detail screen, but only in updateMusic mode; it is 0 when the
	 * extra is missing.
	 */
	private int imgSize;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.common));
		}
		setContentView(R.layout.activity_music_item_list);
		// The keys read here must match those the caller puts in the intent. Missing boolean and
		// int extras fall back to false and 0.
		Bundle bundle = getIntent().getExtras();
		musicId = bundle.getString("musicId");
		musicName = bundle.getString("musicName");
		updateMusic = bundle.getBoolean("updateMusic",false);
		imgSize = bundle.getInt("imgSize",0);

		TitleBarView title = (TitleBarView) this.findViewById(R.id.title1);
		title.setTitleBackgroundColor(getResources().getColor(R.color.common));
		title.setTitleBar(musicName, 0, 8, 8, false);
		title.setTitleTextColor(Color.parseColor("#000000"));
		title.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
		title.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
		// Views must be bound before the request, because its success callback writes into them.
		// The listener reads mListSingle only when a row is tapped.
		initView();
		initRequestData();
		registerListener();
	}
	private void initView() {
		item_image = (ShapedImageView) this.findViewById(R.id.singleitem_image);//图片
		item_title = (TextView) this.findViewById(R.id.singleitem_title);//标题
		item_author = (TextView) this.findViewById(R.id.singleitem_author);//作者
		myListView = (ListView) this.findViewById(R.id.singledata_listview);//列表
		singleitem_introduction = (TextView) this.findViewById(R.id.singleitem_introduction);//简介
	}

	/**
	 * Builds a JSON body with funCode musicChapterList plus the id and name, and posts it to the
	 * URL from GoldMedalCocah.
	 */
	public  void initRequestData(){
		JSONObject jsonobj = new JSONObject();
		jsonobj.put("funCode", "musicChapterList");
		jsonobj.put("musicId", musicId);
		jsonobj.put("musicName", musicName);
		String json =jsonobj. toJSONString();

		RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), json, new DisposeDataListener() {     

			@Override
			public void onSuccess (Object responseObj) {    
				String result = responseObj.toString();
				JSONObject jsonObject = JSONObject.parseObject(result);
				Log.d("result====", result);
				// A resultCode of "0" means success. Any other code shows the server's
				// resultMessage in a toast and leaves the header and list empty.
				if("0".equals(jsonObject.getString("resultCode"))){
					//获取二级界面数据
					String mtitle =  JSONObject.parseObject(jsonObject.getString("resultConetent")).getString("musicName");
					// author is kept in a field because the click handler later forwards it as
					// videoAuth.
					author = JSONObject.parseObject(jsonObject.getString("resultConetent")).getString("author");
					String imageUrl =  JSONObject.parseObject(jsonObject.getString("resultConetent")).getString("imageUrl");
					String introduction =  JSONObject.parseObject(jsonObject.getString("resultConetent")).getString("introduction");
					JSONArray cataLogList = JSONObject.parseArray(JSONObject.parseObject(jsonObject.getString("resultConetent")).getString("cataLogList"));
					// Entries are appended without clearing mListSingle, so calling
					// initRequestData a second time would add every chapter again.
					for (int i = 0; i < cataLogList.size(); i++) {
						Map<String,String> mMap = new HashMap<String,String>();
						mMap.put("cataLogLevel",cataLogList.getJSONObject(i).getString("cataLogLevel"));
						mMap.put("cataLogName",cataLogList.getJSONObject(i).getString("cataLogName"));
						mMap.put("cataLogId",cataLogList.getJSONObject(i).getString("cataLogId"));
						mListSingle.add(mMap);
					}

					item_title.setText(mtitle);
					item_author.setText(author);
					singleitem_introduction.setText(introduction);
					// A null or empty imageUrl falls back to the no_picture drawable.
					if(  !"".equals(imageUrl) && imageUrl!=null  ){
						Glide.with(MusicItemListActivity.this.getApplicationContext()).load(imageUrl).into(item_image);
					}else {
						item_image.setImageDrawable(ContextCompat.getDrawable(MusicItemListActivity.this.getApplicationContext(), R.drawable.no_picture));
					}

					//列表
					musicItemListAdapter = new MusicItemListAdapter(MusicItemListActivity.this.getApplicationContext(), mListSingle);
					myListView.setAdapter(musicItemListAdapter);
					// Runs after setAdapter so that the height helper sees the filled adapter.
					AdapterUtility.setListViewHeightBasedOnChildren(myListView);
				}else{
					Toast.makeText(MusicItemListActivity.this.getApplicationContext(), jsonObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
				}
			}                            
			// A failed request leaves the header and list empty and shows no message.
			@Override 
			public void onFailure (Object reasonObj) { 
			} 
		});  

	}
	private void registerListener() {
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both branches pass the tapped chapter's id and name plus the author. Only the
				// updateMusic branch also passes updateMusic and imgSize and waits for a result
				// with request code 1.
				if (updateMusic) {
					Intent intent = new Intent(getApplicationContext(), com.example.sendcar.activity.AllMusicItemDetailActivity.class);
					Bundle  bundle = new Bundle();
					bundle.putString("cataLogId",mListSingle.get(position).get("cataLogId"));
					bundle.putString("cataLogName",mListSingle.get(position).get("cataLogName"));
					bundle.putString("videoAuth",author);
					bundle.putBoolean("updateMusic",updateMusic);
					bundle.putInt("imgSize",imgSize);
					intent.putExtras(bundle);
					intent.toUri(Intent.URI_INTENT_SCHEME);
					startActivityForResult(intent, 1);
				}else{
					Intent intent = new Intent(getApplicationContext(), com.example.sendcar.activity.AllMusicItemDetailActivity.class);
					Bundle  bundle = new Bundle();
					bundle.putString("cataLogId",mListSingle.get(position).get("cataLogId"));
					bundle.putString("cataLogName",mListSingle.get(position).get("cataLogName"));
					bundle.putString("videoAuth",author);
					intent.putExtras(bundle);
					intent.toUri(Intent.URI_INTENT_SCHEME);
					startActivity(intent);
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with null data is ignored and this screen stays open. Otherwise the same intent
		// is relayed to this screen's caller with RESULT_OK.
		if (requestCode == 1) {  
			//这里的requestCode是我自己设置的，就是确定返回到那个Activity的标志
			if (data == null) {  
				return;  
			}  
			setResult(RESULT_OK,data);
			this.finish();
		}
	}

}
