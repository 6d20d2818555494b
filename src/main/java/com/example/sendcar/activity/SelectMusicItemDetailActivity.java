/*
 * Shows one music catalog entry and lets the user play its audio, view its pictures, open its
 * video or return chosen pictures. onCreate reads the catalog id, name, update flag and
 * preselected image count from the Intent, sets up the title bar and sends a "musicDetail"
 * request. The success callback stores the image list, audio URL and video URL, then calls
 * initView to build the picture area and the audio controls. One handler on the main thread takes
 * playback positions from SeekBarThread and downloaded photos from getPhotoThread. A phone-state
 * listener passes ringing and idle states to player, and onDestroy stops the player and
 * unregisters that listener.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.adapter.SelectMusicGridViewAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.BitmapUtils;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.videoplary.VideoActivity;
import com.example.sendcar.view.IVDialog;
import com.example.sendcar.view.Player;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.TitleBarView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Most fields stay null or empty until initRequestData's success callback fills them and calls
 * initView.
 */
public class SelectMusicItemDetailActivity extends Activity {

	/**
	 * Filled in initView from the comma-separated musicDetailImage, then shared with the grid
	 * adapter and with getPhotoThread by position.
	 */
	private ArrayList<String> allImageList = new ArrayList<String>(); // 所有图片的List
	private GridView mGridView;
	/**
	 * The adapter's ImagePath callback replaces this list. It starts empty, so pressing "选择"
	 * before any pick returns an empty list.
	 */
	private ArrayList<String> choiceImagePath = new ArrayList<String>();
	private ArrayList<String> choiceImageId = new ArrayList<String>();
	private SelectMusicGridViewAdapter mAdapter;
	private String musicDetailImage; // 音乐照片
	private String cataLogName; // 目录名
	private TitleBarView title;
	private String cataLogId;
	private boolean updateMusic; // true:视频更新
	/**
	 * Handed to SelectMusicGridViewAdapter and defaults to 0 when the extra is absent.
	 */
	private int imgSize; // 默认选中的图片数量
	
	/**使用继承在线的播放音乐
	 * 
	 */
	private boolean isStop; 
	/**
	 * Created in initView only when musicUrl is non-empty, so code outside the audio controls must
	 * null-check it.
	 */
	private Player player;
	private ImageView playIv;                         //播放图标         
	private TextView curTimeTv;                          //左侧的文字，用于显示歌曲已经播放到的时间
	private TextView totalTimeTv;                        //右侧文字，用于显示歌曲的总时间
	private SeekBar seekBar;  
	private String musicUrl; // 音频存放的地址
	private LinearLayout detail_if_show;
	private MediaPlayer mpMediaPlayer;  
	private int totalTime;
	private String musicVideoUrl;
	/**
	 * Registered in initView, so it stays null if the request never succeeds; onDestroy checks for
	 * that.
	 */
	private MyPhoneListener phoneListener;
	
	/**
	 * 显示音乐对应的相片
	 */
	private ProgressDialog progressDialog;
	private Dialog mDownloadDialog;
	private IVDialog mIVDialog;
	private ImageView detail_img_large;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setStatusBarColor exists from API 21 and needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS for the
		// colour to take effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.common));
		}
		setContentView(R.layout.activity_music_item_list_detail);
		
		// 获取传递过来的参数
		Bundle bd = getIntent().getExtras();
		cataLogId = bd.getString("cataLogId");
		cataLogName = bd.getString("cataLogName");
		updateMusic = bd.getBoolean("updateMusic",false);
		imgSize = bd.getInt("imgSize",0); // 传递过来的已经选择图片的数量
		
		
		title = (TitleBarView) findViewById(R.id.title1);
		title.setTitleBackgroundColor(this.getResources()
				.getColor(R.color.common));
		title.setTitleBar(cataLogName, 0, 8, 0, 8, false);
		title.setTitleTextColor(Color.parseColor("#000000"));
		title.getTitleLeftButton().setImageDrawable(this.getResources().getDrawable(R.drawable.music_back));
		title.setTitleRightText("选择");

		// In update mode the right side shows the "选择" text that returns chosen pictures.
		// Otherwise it shows the video button. The success callback decides the video button again
		// once musicVideoUrl is known.
		if(updateMusic){
			findViewById(R.id.titlebar_textview_right).setVisibility(View.VISIBLE);
			title.setTitleRightButtonVisibility(View.GONE);
		}else{
			findViewById(R.id.titlebar_textview_right).setVisibility(View.GONE);
			title.setTitleRightButtonVisibility(View.VISIBLE);
			title.setTitleRightButtonImg(R.drawable.video_player_start);
		}
		
		findViewById(R.id.titlebar_textview_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// musicDetailImage is set only by the request's success callback.
				if(StringUtil.isBlank(musicDetailImage)){
					UIUtils.showToast("此乐普没有图片！");
				}else{
					Intent intent = new Intent();
					intent.putExtra("cataLogId", cataLogId);
					// The key is spelled "chioceIamge", and the calling activity must read exactly
					// that key to get the paths back.
					intent.putStringArrayListExtra("chioceIamge", choiceImagePath);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				
				
				
			}
		});
		
		title.getTitleRightButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// VideoActivity receives the video URL and the catalog name as its title under
				// "videoUrl" and "videoName".
				Intent intent = new Intent(getApplicationContext(),VideoActivity.class);
				Bundle bd = new Bundle();
				bd.putString("videoUrl", musicVideoUrl);
				bd.putString("videoName",cataLogName);
				intent.putExtras(bd);
				startActivity(intent);
			}
		});
		
		title.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// player is null when there is no audio URL or the request hasn't finished.
				// Stopping it before leaving keeps audio from playing on after the screen closes.
				if(player == null){
					onBackPressed();
				}else{
					player.stop();
					onBackPressed();
				}
				
			}
		});
		
		// The dialog stays up during the detail request, and both onSuccess and onFailure close
		// it.
		progressDialog = new ProgressDialog(this);
		progressDialog.showProcessDialog();
		initRequestData(); 
		registerListener();
		
	}
	
	/**
	 * 停止音乐播放
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(player != null){
			player.stop(); // 音乐停止播放
		}
		// LISTEN_NONE stops telephony from calling MyPhoneListener, which would otherwise reach
		// player after the activity is gone.
		if(phoneListener != null){
			((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
		
	}
	
	/**
	 * Shows the downloaded bitmap in a full-screen IVDialog. The delete icon, the builder's item
	 * callback and a touch outside the dialog each dismiss it.
	 */
	private void showSearch(Bitmap bitmap) {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		IVDialog.Builder builder = new IVDialog.Builder(this,bitmap);
		mIVDialog = builder.create();
		mIVDialog.setCanceledOnTouchOutside(true);
		Window window = mIVDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Zero offsets with centre gravity and MATCH_PARENT size make the dialog cover the whole
		// window.
		lp.x = 0;
		lp.y = 0;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);

		mIVDialog.iv_del.setVisibility(View.VISIBLE);
		mIVDialog.relative_show.setVisibility(View.VISIBLE);
		
		mIVDialog.show();

		mIVDialog.iv_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mIVDialog.dismiss();
			}
		});
		builder.setOnItemListener(new IVDialog.Builder.onItemListener() {

			@Override
			public void onItem() {
				mIVDialog.dismiss();

			}
		});
	}
	
	/**
	 * Downloads the picture at position on a worker thread, because Android forbids network I/O on
	 * the main thread. The bitmap becomes a String through BitmapUtils so it can go into the
	 * message Bundle, and case 1 of handler turns it back into a bitmap. Connecting gives up after
	 * 5 seconds.
	 */
	private void getPhotoThread(final ArrayList<String> img_path_list, final int position) {

		new Thread(new Runnable() { // 开启线程下载图片

					@Override
					public void run() {
						HttpURLConnection cn = null;
						try {
							URL url = new URL(img_path_list.get(position));
							cn = (HttpURLConnection) url
									.openConnection();
							cn.setConnectTimeout(5000);
							cn.setRequestMethod("GET");
							// A 200 response posts the photo (what 1). Other codes and read errors
							// post what 2, which closes the dialog.
							if (cn.getResponseCode() == 200) {
								InputStream in = cn.getInputStream();
								Bitmap bitmap = BitmapFactory.decodeStream(in);
								in.close();
								String string = BitmapUtils
										.Bitmap2String(bitmap);
								Message msg = new Message();
								msg.what = 1;
								Bundle data = new Bundle();
								data.putString("photo", string);
								msg.setData(data);
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(2);
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (ProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(2);
						} finally {
							// Runs on success and failure alike, so the connection is released
							// even when the read throws.
							if (cn != null) {
								cn.disconnect();
							}
						}
					}
				}).start();
	}
	
	/**
	 * Must run after the detail response has set musicDetailImage and musicUrl, because both
	 * decide what this shows.
	 */
	private void initView(){
		
		mGridView = (GridView) findViewById(R.id.detail_gridview);
		detail_img_large = (ImageView) findViewById(R.id.detail_img_large);
		
		
		// A null or empty image string shows the no_picture placeholder in place of the grid.
		if("".equals(musicDetailImage) || musicDetailImage == null){
			
			mGridView.setVisibility(View.GONE);
			detail_img_large.setVisibility(View.VISIBLE);
			detail_img_large.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.no_picture));
			
		}else{
			
			// For example, "a.jpg,b.jpg" gives two entries and keeps the grid. "a.jpg," gives one
			// entry, because String.split drops trailing empty strings, so the single large image
			// is shown instead.
			for (String Img : musicDetailImage.split(",")) {	
				allImageList.add(Img);
			}
			if(allImageList.size()==1){
				mGridView.setVisibility(View.GONE);
				detail_img_large.setVisibility(View.VISIBLE);
				Glide.with(getApplicationContext()).load(allImageList.get(0).toString()).into(detail_img_large);
			}
			
		}
		
		// The adapter is created and attached even when the grid is hidden. Its callbacks store
		// the chosen paths and start the full-size download for a tapped cell.
		mAdapter = new SelectMusicGridViewAdapter(SelectMusicItemDetailActivity.this, allImageList, imgSize) {
			@Override
			protected void ImagePath(ArrayList<String> chioceImage) {
				choiceImagePath = chioceImage;
				Log.d("result====", choiceImagePath.toString());
			}
			
			@Override
			protected void showBigPhoto(int positionWhich) {
				// This dialog is closed by handler case 1 when the photo arrives or case 2 when
				// the download fails.
				progressDialog.showProcessDialog();
				getPhotoThread(allImageList, positionWhich);
			}
		};

		mGridView.setAdapter(mAdapter);

		detail_if_show = (LinearLayout) findViewById(R.id.detail_if_show);
		playIv = (ImageView)this.findViewById(R.id.iv_play);
		curTimeTv = (TextView)this.findViewById(R.id.tv_current_time);
		totalTimeTv = (TextView)this.findViewById(R.id.tv_total_time);
		seekBar =(SeekBar) this.findViewById(R.id.activity_play_seekbar);
		seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		
		// 如果音乐有地址则显示播放按钮
		if(musicUrl != null && !"".equals(musicUrl)){
			detail_if_show.setVisibility(View.VISIBLE);
			player = new Player(musicUrl,seekBar);
			
			// This second MediaPlayer exists only to read the duration for totalTimeTv. It is
			// released in onPrepared, in onError or in the catch when setDataSource throws. For
			// example, 185000 ms gives minutes 3 and seconds 5, shown as "3:5".
			final MediaPlayer durationPlayer = new MediaPlayer();
			try {
				durationPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						int duration = mp.getDuration();
						mp.release();
						if(duration != 0){
							int minutes =  duration/1000/60 ;
							int seconds =  duration/1000%60;
							totalTimeTv.setText(minutes+":"+seconds);
						}
					}
				});
				durationPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						mp.release();
						// Returning true marks the error as handled, so MediaPlayer does not go on
						// to call an OnCompletionListener.
						return true;
					}
				});
				durationPlayer.setDataSource(musicUrl);
				durationPlayer.prepareAsync();
			} catch (IOException e) {
				durationPlayer.release();
				e.printStackTrace();
			}
			
			
			
		}else{
			detail_if_show.setVisibility(View.GONE);
		}
		
		//注册电话监听器监听电话呼入
		TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		phoneListener = new MyPhoneListener();
		telManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		// 设置播放按钮点击监听
		playIv.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View view) { 
				//如果正在播放
				if(player.pause()){        
					//显示文字为播放
					player.stop();    
					playIv.setBackgroundResource(R.drawable.play_btn_play_pressed);
				//如果未开始播放
				}else {
					player.play();
					new Thread(new SeekBarThread()).start(); // 每隔80毫秒更新播放时间
					playIv.setBackgroundResource(R.drawable.play_pause_pressed);
				}
				
			}

			
		});
	}
	
	/**
     * 滚动条改变监听器
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener{
		  /**
		   * Holds the seek target in milliseconds. It is worked out on every change and applied
		   * only when the finger lifts. For example, progress 50 of max 100 on a 200000 ms track
		   * gives 100000.
		   */
		  int progress;

		  //滚动条改变监听器
		  public void onProgressChanged(SeekBar seekBar, int progress,
		  boolean fromUser) {
			   //将滚动条进度换算为播放位置
			   this.progress =  progress * player.mediaPlayer.getDuration()
									/ seekBar.getMax();
		  }
		
		  //触发滚动条一开始滑动，会在用户点住滚动条时触发
		  public void onStartTrackingTouch(SeekBar seekBar) {
		  }
		
		  //触发滚动条停止，会在用户放开滚动条时触发
		  public void onStopTrackingTouch(SeekBar seekBar) {
			  //设置播放器播放的位置
			   player.mediaPlayer.seekTo(progress);
		  }
    }
    
    /**
     * 显示文字的handler
     */
    private Handler handler = new Handler() {
    	// Created during field initialisation on the main thread, so its messages are handled
    	// there and may touch views.
    	@Override
    	public void handleMessage(Message msg) {
    		// msg.what is 0 for the playback position in milliseconds posted by SeekBarThread in
    		// msg.arg1, or 1 for a downloaded photo.
    		switch (msg.what) {
			case 0:
				curTimeTv.setText(formatTime(msg.arg1)); // 根据毫秒时间转换为标准时间
				break;
			case 1:
				progressDialog.closeProcessDialog();
				Bitmap bitMap = BitmapUtils.String2Bitmap(msg.getData().getString("photo"));
				showSearch(bitMap);
				break;
			// A failed photo download only closes the progress dialog and shows nothing.
			case 2:
				progressDialog.closeProcessDialog();
				break;

			default:
				break;
			}
    	}
    };
    
    /**
     * 格式化成分和秒
     * @param timeMs
     * @return
     */
    private String formatTime(int timeMs){
		// The UTC zone makes the epoch-based Date format as elapsed time whatever the device zone
		// is, e.g. 65000 ms gives "01:05". "mm" is minute of the hour, so times of an hour or more
		// wrap to 00.
		Date date = new Date(timeMs); 
	    SimpleDateFormat formatter=new SimpleDateFormat("mm:ss"); 
	    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	    String time=formatter.format(date); 
	    return time;
    }
    
    /**
     * 每80毫秒发送一次当前播放位置
     */
	class SeekBarThread implements Runnable{
	    @Override
		public void run() {
				// The loop lasts as long as player.mediaPlayer is non-null. obtainMessage(0,
				// position, 0) places the position in arg1, where case 0 reads it.
				while(player.mediaPlayer != null){
					//将当前播放位置发送给handler
					handler.sendMessage(handler.obtainMessage(0, player.mediaPlayer.getCurrentPosition(), 0));
					try{
						Thread.sleep(80);        //每0.08秒更新一次 
					}catch(InterruptedException e){
						e.printStackTrace();
					}
				}
			}
    }
	
	
	/**
	 * 获取该目录的音乐详情
	 */
	public void initRequestData() {
		// The request body is a JSON object naming the function "musicDetail" and the catalog id,
		// posted to GoldMedalCocah's request URL.
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("funCode", "musicDetail"); 
		jsonObj.put("cataLogId", cataLogId);

		String entityDataStr = jsonObj.toJSONString();
		Log.d("入参", entityDataStr);
		RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(),
				entityDataStr, new DisposeDataListener() {

					@Override
					public void onSuccess(Object responseObj) {
						String result = responseObj.toString();
						JSONObject jsonObject = JSONObject.parseObject(result);
						Log.d("result====", result);
						// Closes the dialog opened in onCreate on every success response, whatever
						// its resultCode. onFailure closes it too.
						progressDialog.closeProcessDialog();
						// Only resultCode "0" counts as success. Each field is read from a fresh
						// parse of the "resultContent" string.
						if ("0".equals(jsonObject.getString("resultCode"))) { // 成功
							musicDetailImage = JSONObject.parseObject(jsonObject.getString("resultContent")).getString("musicDetailImage");
							JSONObject.parseObject(jsonObject.getString("resultContent")).getString("cataLogLevel");
							cataLogName = JSONObject.parseObject(jsonObject.getString("resultContent")).getString("cataLogName");
							musicUrl = JSONObject.parseObject(jsonObject.getString("resultContent")).getString("musicUrl");
							musicVideoUrl = JSONObject.parseObject(jsonObject.getString("resultContent")).getString("musicVideoUrl");
							
							// The video button shows only when the video URL is non-empty and the
							// screen is not in update mode.
							if(musicVideoUrl != null && !"".equals(musicVideoUrl)){
								if(updateMusic){
									title.setTitleRightButtonVisibility(View.GONE);
								}else{
									title.setTitleRightButtonVisibility(View.VISIBLE);
								}
							} else{
								title.setTitleRightButtonVisibility(View.GONE);
							}
							
							// Runs after every field above is set, because initView builds the
							// pictures and audio controls from them.
							initView();
							
						} else {
							// When the request fails, the server's resultMessage is shown and
							// initView is never called, so the picture area and audio controls
							// stay unset.
							Toast.makeText(getApplicationContext(),
									jsonObject.getString("resultMessage"),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Object reasonObj) {
						progressDialog.closeProcessDialog();
					}
				});
	}
	
    private final class MyPhoneListener extends PhoneStateListener {
		
		/**
		 * Ringing and idle are passed on only when musicUrl is non-empty, because player exists
		 * only in that case. Going off-hook needs no action.
		 */
		public void onCallStateChanged(int state, String incomingNumber) {
			switch(state){
			case TelephonyManager.CALL_STATE_RINGING://响铃
				if(musicUrl != null && !"".equals(musicUrl)){
					player.callIsComing();
				}
				break;
            case TelephonyManager.CALL_STATE_OFFHOOK://摘机（拨打电话）
				break;
			case TelephonyManager.CALL_STATE_IDLE://空闲状态
				// 如果先播放音乐终了接这个电话则接完之后继续播放
				if(musicUrl != null && !"".equals(musicUrl)){
					player.callIsDown(); 
				}
					
				break;
			}
		}
	}
	
    
    
	private void registerListener() {
	};

}
