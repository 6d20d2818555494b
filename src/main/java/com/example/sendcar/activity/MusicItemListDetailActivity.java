/*
 * Shows one catalog entry: its score images, an optional audio track with a play/pause button and
 * seek bar, and an optional video link. onCreate sets up the title bar from the intent extras,
 * opens a progress dialog and sends a musicDetail request. Only the success callback stores the
 * image list and the audio and video URLs and then calls initView, so every view that depends on
 * them is built after the response. In updateMusic mode the right title text returns the cataLogId
 * and the images picked in the grid; otherwise the right button opens VideoActivity. Tapping a
 * grid image downloads it on another thread and shows it full screen in a dialog.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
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
import com.example.sendcar.adapter.MusicGridViewAdapter;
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

public class MusicItemListDetailActivity extends Activity {

	private TitleBarView title;
	/**
	 * These are filled from the musicDetail response. musicDetailImage is a comma-separated list
	 * of image URLs.
	 */
	private String cataLogName,cataLogId,musicDetailImage,musicUrl,musicVideoUrl;
	private Dialog mDownloadDialog;
	private boolean updateMusic,isStop;
	private GridView mGridView;
	/**
	 * URLs split from musicDetailImage, kept in order. The grid adapter and the download thread
	 * both index into this list by position.
	 */
	private ArrayList<String> allImageList = new ArrayList<String>();
	/**
	 * Replaced by the adapter's ImagePath callback and returned to the caller under the key
	 * chioceIamge.
	 */
	private ArrayList<String> choiceImagePath = new ArrayList<String>();
	private  ArrayList<String> choiceImageId = new ArrayList<String>();
	private ImageView detail_img_large;
	private IVDialog mIVDialog;
	private ProgressDialog progressDialog;
	private LinearLayout detail_if_show ;
	private void initView() {
		mGridView = (GridView) this.findViewById(R.id.detail_gridview);
		detail_img_large = (ImageView) this.findViewById(R.id.detail_img_large);

		// For example, "a.png,b.png" gives two entries and keeps the grid. A single URL hides the
		// grid and loads that image into the large ImageView. A null or empty value shows
		// no_picture.
		if( !"".equals(musicDetailImage) && musicDetailImage!=null  ){
			String image = musicDetailImage ;
			String[] strPath = image.split(",") ;//将Image路径以，分切割并放置在String数组下面
			for (int i = 0; i < strPath.length; i++) {
				allImageList.add(strPath[i]);
			}
			if( allImageList.size()==1 ){
				mGridView.setVisibility(View.GONE);
				detail_img_large.setVisibility(View.VISIBLE);
				Glide.with(getApplicationContext()).load(allImageList.get(0).toString()).into(detail_img_large);
			}
		}else {
			mGridView.setVisibility(View.GONE);
			detail_img_large.setVisibility(View.VISIBLE);
			detail_img_large.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.no_picture));
		}

		// imgSize from the extras is passed through to the adapter. The adapter is built in every
		// case, including when the grid was hidden above.
		mAdapter = new MusicGridViewAdapter(MusicItemListDetailActivity.this, allImageList,imgSize) {
			@Override
			protected void ImagePath(ArrayList<String> imagePath) {
				choiceImagePath = imagePath;
				Log.d("result====", imagePath.toString());
			}

			@Override
			protected void showBigPhoto(int position) {
				// The progress dialog opened here is closed by the handler's what == 1 message
				// after a 200 response, or by what == 2 after another status or a read error.
				progressDialog.showProcessDialog();
				getPhotoThread(allImageList,position);
			}
		};
		mGridView.setAdapter(mAdapter);
		//音乐播放
		detail_if_show = (LinearLayout) this.findViewById(R.id.detail_if_show);
		playIv = (ImageView) this.findViewById(R.id.iv_play);
		curTimeTv = (TextView) this.findViewById(R.id.tv_current_time);
		totalTimeTv = (TextView) this.findViewById(R.id.tv_total_time);
		seekBar = (SeekBar) this.findViewById(R.id.activity_play_seekbar);
		seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		if(null!=musicUrl && !"".equals(musicUrl)){
			detail_if_show.setVisibility(View.VISIBLE);
			// Player drives the real playback and the seek bar. The separate MediaPlayer below
			// only reads the track length, and it is released once prepared or on error.
			player = new Player(musicUrl, seekBar);
			final MediaPlayer player = new MediaPlayer();
			try {
				player.setDataSource(musicUrl);
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						int timediff = mp.getDuration();
						mp.release();//释放资源
						if(timediff != 0){
							timediff = timediff/1000;
							// The duration in milliseconds becomes minutes:seconds without zero
							// padding. For example, 185000 ms gives 185 s and the text "3:5". A
							// duration of 0 leaves the total time text unchanged.
							String time = timediff/60+":"+timediff%60 ;
							totalTimeTv.setText(time);
						}
					}
				});
				player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						mp.release();
						return true;
					}
				});
				player.prepareAsync();
			} catch (IOException e) {
				e.printStackTrace();
				player.release();
			}
		}else {
			detail_if_show.setVisibility(View.GONE);
		}
		// Registered once per successful response and removed in onDestroy. Call states are
		// forwarded only when musicUrl is set, which is exactly when player was created.
		TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		phoneListener = new MyPhoneListener();
		telManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		playIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result of player.pause() picks the branch. True stops playback and shows the
				// play icon. False starts playback, launches a new SeekBarThread and shows the
				// pause icon, so each tap into this branch starts another thread.
				if (player.pause()) {
					player.stop();
					playIv.setBackgroundResource(R.drawable.play_btn_play_pressed);
				} else {
					player.play();
					new Thread(new SeekBarThread()).start();//启动thread线程来负责设置Seekbar的进度
					playIv.setBackgroundResource(R.drawable.play_pause_pressed);
				}
			}
		});
	}
	private ImageView playIv;
	private MediaPlayer mpMediaPlayer;
	private TextView  curTimeTv, totalTimeTv;
	private SeekBar  seekBar;
	private int totalTime;
	private Player player;
	private MyPhoneListener phoneListener;

	//设置点击拖动进度条的监听
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener{
		/**
		 * Seek target in milliseconds, held between onProgressChanged and onStopTrackingTouch.
		 */
		int  progress ;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Scales bar progress to track time. With a max of 100, progress 25 and a 240000 ms
			// track, the target is 60000 ms. This fires for every change, not only user drags, and
			// the last value is used when the touch ends.
			this.progress = progress * player.mediaPlayer.getDuration()
					/ seekBar.getMax();
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			//seekTo()的参数是相对与影片时间的数字，而不是与seekBar.getMax()相对的数字
			player.mediaPlayer.seekTo(progress);
		}
	}

	//分线程每80毫秒发送当前播放位置
	class SeekBarThread implements Runnable{
		@Override
		public void run() {
			// Runs while player.mediaPlayer is non-null, posting the current position in
			// milliseconds as msg.arg1 (with what = 0) every 80 ms.
			while(player.mediaPlayer!=null){
				handler.sendMessage(handler.obtainMessage(0, player.mediaPlayer.getCurrentPosition(), 0));  //发送CurrentPlayer信息给handler
				try {
					Thread.sleep(80);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	//更新当前播放时长，并显示下载好的大图
	private Handler handler = new Handler(){
		// what 0 carries the playback position in arg1. what 1 carries a downloaded image, as a
		// string, under the key photo. what 2 only closes the progress dialog.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					curTimeTv.setText(formatTime(msg.arg1)); //该毫秒数对应的时间
					break;
				case 2:
					progressDialog.closeProcessDialog();
					break;
				case 1:
					progressDialog.closeProcessDialog();
					Bitmap bitmap = BitmapUtils.String2Bitmap(msg.getData().getString("photo"));
					showSearch(bitmap);
					break;
			}
		}
	};

	// 监听通话状态，来电和挂断时通知播放器
	private final class MyPhoneListener extends PhoneStateListener{
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
				//响铃
				case TelephonyManager.CALL_STATE_RINGING:
					if(null != musicUrl && !"".equals(musicUrl)){
						player.callIsComing();
					}
					break;
				//电话的空闲状态
				case TelephonyManager.CALL_STATE_IDLE:
					if(null != musicUrl && !"".equals(musicUrl)){
						player.callIsDown();
					}
					break;
				default:
					break;
			}
		}
	}

	// 格式化时间
	private String formatTime(int time) {
		// The millisecond count becomes a Date counted from the epoch, and formatting in UTC keeps
		// the local offset out. So 65000 gives "01:05". Minutes wrap past an hour: 3700000 gives
		// "01:40".
		Date date = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}
	@Override
	protected void onDestroy() {
		// Stops playback and unregisters the call listener so that neither outlives the activity.
		super.onDestroy();
		if (player != null) {
			player.stop();
		}
		if (phoneListener != null) {
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
	}
	private MusicGridViewAdapter mAdapter;
	//显示大图
	private void showSearch(final Bitmap photoOne) {
		final WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// The dialog is centered and sized to fill the window. The delete icon and the builder's
		// item listener both only dismiss it.
		final IVDialog.Builder builder = new IVDialog.Builder(this,photoOne);
		mIVDialog = builder.create();
		mIVDialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = mIVDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width = LinearLayout.LayoutParams.MATCH_PARENT;// 设置宽度
		lp.height = LinearLayout.LayoutParams.MATCH_PARENT;// 设置高度
		dialogWindow.setAttributes(lp);
		mIVDialog.iv_del.setVisibility(View.VISIBLE);
		mIVDialog.relative_show.setVisibility(View.VISIBLE);
		mIVDialog.show();
		//左删除处理
		mIVDialog.iv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIVDialog.dismiss();
			}
		});

		builder.setOnItemListener(new IVDialog.Builder.onItemListener() {
			@Override
			public void onItem()
			{
				mIVDialog.dismiss();
			}
		});
	}

	/**
	 * Downloads the image at the given position on a new thread, with a 5 s connect timeout. The
	 * bitmap reaches the handler as a String in the message Bundle and is turned back into a
	 * Bitmap there.
	 */
	private void getPhotoThread(final ArrayList<String> allImageList,final int position) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					URL turl = new URL(allImageList.get(position));
					conn = (HttpURLConnection) turl.openConnection();
					conn.setConnectTimeout(5 * 1000);
					conn.setRequestMethod("GET");
					if (conn.getResponseCode() == 200){
						// 返回结果为200时，读取返回的输入流
						InputStream inputStream = conn.getInputStream();
						//BitmapFactory.decodeStream将流转化为bitmap对象
						Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						String photo = BitmapUtils.Bitmap2String(bitmap);
						Message msg = new Message();
						msg.what = 1;
						Bundle data = new Bundle();
						data.putString("photo", photo);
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
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.common));
		}
		setContentView(R.layout.activity_music_item_list_detail);
		Bundle bundle = getIntent().getExtras();
		cataLogId = bundle.getString("cataLogId");
		cataLogName = bundle.getString("cataLogName");
		updateMusic = bundle.getBoolean("updateMusic",false);
		imgSize = bundle.getInt("imgSize",0);

		title = (TitleBarView) this.findViewById(R.id.title1);
		title.setTitleBackgroundColor(getResources().getColor(R.color.common));
		title.setTitleBar(cataLogName, 0, 8, 0, 8, false);
		title.setTitleTextColor(Color.parseColor("#000000"));
		title.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
		// The 选择 text and the video button are exclusive: updateMusic shows the text, otherwise
		// the button shows. The response later hides the button again when there is no video URL
		// or in updateMusic mode.
		title.setTitleRightText("选择");
		if( !updateMusic ){
			findViewById(R.id.titlebar_textview_right).setVisibility(View.GONE);
			title.setTitleRightButtonVisibility(View.VISIBLE);
			title.setTitleRightButtonImg(R.drawable.video_player_start);
		}else {
			findViewById(R.id.titlebar_textview_right).setVisibility(View.VISIBLE);
			title.setTitleRightButtonVisibility(View.GONE);
		}
		findViewById(R.id.titlebar_textview_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With blank image data there is nothing to choose, so a toast is shown and the
				// screen stays open. Otherwise cataLogId and the current selection go back with
				// RESULT_OK.
				if(StringUtil.isBlank(musicDetailImage)){
					UIUtils.showToast("此乐普没有图片！");
				}else{
					Intent intent = new Intent();
					intent.putExtra("cataLogId",cataLogId);
					intent.putStringArrayListExtra("chioceIamge", choiceImagePath);
					setResult(RESULT_OK,intent);
					MusicItemListDetailActivity.this.finish();
				}
			}
		});
		title.getTitleRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), VideoActivity.class);
				Bundle  bundle = new Bundle();
				bundle.putString("videoUrl",musicVideoUrl);
				bundle.putString("videoName",cataLogName);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		title.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// player is null when the response had no musicUrl or has not arrived yet, so
				// stopping is skipped.
				if (player == null) {
					onBackPressed();
				}else{
					player.stop();
					onBackPressed();
				}
			}
		});

		// The dialog stays up until onSuccess or onFailure closes it.
		progressDialog =new ProgressDialog(MusicItemListDetailActivity.this);
		progressDialog.showProcessDialog();
		initRequestData();
		registerListener();
	}

	/**
	 * Posts funCode musicDetail with the cataLogId to the same request URL the list screen uses.
	 */
	public void initRequestData() {
		JSONObject jsonobj = new JSONObject();
		jsonobj.put("funCode", "musicDetail");
		jsonobj.put("cataLogId", cataLogId);
		String json = jsonobj.toJSONString();
		Log.d("入参", json);
		RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), json, new DisposeDataListener() {
			@Override
			public void onSuccess(Object responseObj) {
				String result = responseObj.toString();
				JSONObject jsonObject = JSONObject.parseObject(result);
				Log.d("result====", result);
				progressDialog.closeProcessDialog();
				// A non-zero resultCode shows resultMessage and skips initView, leaving the grid,
				// player and play button unset.
				if ("0".equals(jsonObject.getString("resultCode"))) {
					musicDetailImage = JSONObject.parseObject(jsonObject.getString("resultContent")).getString("musicDetailImage");
					String cataLogLevel = JSONObject.parseObject(jsonObject.getString("resultContent")).getString("cataLogLevel");
					// The response's cataLogName overwrites the extra, but the title bar keeps the
					// name from the extra. The new name is the one the video screen receives.
					cataLogName = JSONObject.parseObject(jsonObject.getString("resultContent")).getString("cataLogName");
					musicUrl = JSONObject.parseObject(jsonObject.getString("resultContent")).getString("musicUrl");
					musicVideoUrl = JSONObject.parseObject(jsonObject.getString("resultContent")).getString("musicVideoUrl");
					// The video button is shown only when a video URL exists and updateMusic is
					// off.
					if( null != musicVideoUrl && !"".equals(musicVideoUrl) ){
						if (updateMusic) {
							title.setTitleRightButtonVisibility(View.GONE);
						}else {
							title.setTitleRightButtonVisibility(View.VISIBLE);
						}
					}else{
						title.setTitleRightButtonVisibility(View.GONE);
					}
					// initView runs last so that it sees the image list and musicUrl just stored.
					initView();
				} else {
					Toast.makeText(getApplicationContext(), jsonObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Object reasonObj) {
				progressDialog.closeProcessDialog();
			}
		});

	}

	private void registerListener() {

	}
	/**
	 * Size value from the extras, 0 if missing, handed to MusicGridViewAdapter.
	 */
	private int imgSize;
}
