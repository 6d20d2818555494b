/*
 * Fetches one music catalog entry by its id and shows its score images, its audio playback
 * controls and, if present, a button that opens the entry's video. onCreate reads the extras, sets
 * up the title bar, shows a progress dialog and sends the request. The success callback stores the
 * response's JSON array strings in fields and then calls initView, which builds the grid, the
 * player and the total-time probe from them. A shared Handler turns playback positions from a
 * polling thread into the current-time label, and a call-state listener pauses and resumes the
 * player around phone calls.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.adapter.MyRecyclerViewAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.BitmapUtils;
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
import java.util.HashMap;
import java.util.TimeZone;

import uk.co.senab.photoview.PhotoView;

public class AllMusicItemDetailActivity extends Activity {

	private TitleBarView title;
	private Context mContext;
	private Dialog mDownloadDialog;

	/**
	 * Read from the launch extras; it is sent in the request and returned in the picker result.
	 */
	private String cataLogId;
	private String cataLogName;
	/**
	 * Raw JSON array text from the response's musicDetailImageList; initView parses it, and it is
	 * also passed to VideoActivity as videoImage.
	 */
	private String musicDetailImage;//图片
	private ImageView playIv;// 播放按钮
	private TextView curTimeTv;// 当前时间
	private TextView totalTimeTv;// 总时间
	private Player player;
	private SeekBar seekBar;// 滚动条
	private MediaPlayer mpMediaPlayer;
	private PhotoView detail_img_large;
	private LinearLayout detail_if_show;
    private String author;
    /**
     * JSON array text of audio urls from the response; only its first entry is played, and the
     * call listener checks that this string is non-empty.
     */
    private String musicUrl;
    private String musicVideoUrl;
    private IVDialog mIVDialog;
    private int screenHeight;
    private int screenWidth;
    /**
     * When true the screen works as a picker: the "选择" text returns the image list, and the video
     * button stays hidden.
     */
    private boolean updateMusic;
    private int imgSize;
    private ProgressDialog progressDialog;
    /**
     * Maps adapter position to an on-screen center point (x, y); it is rebuilt on every grid click
     * and sent to NewBigImageActivity.
     */
    private HashMap<Integer, float[]> xyMap = new HashMap<>();
    /**
     * Image urls filled by initView; they are both the grid data and the picker result.
     */
    private ArrayList<String> allImageList = new ArrayList<>();
    private ArrayList<String> musicUrlList = new ArrayList<>();
    /**
     * Filled in the response handler; only index 0 is ever played.
     */
    private ArrayList<String> musicVideoUrlList = new ArrayList<>();
    private RecyclerView recyclerView;
    private MyRecyclerViewAdapter adapter;
    private MyPhoneListener phoneListener;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStatusBarColor exists only from API 21, so older devices keep the default status bar.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.common));
		}
		setContentView(R.layout.activity_music_item_list_detail);
		mContext = this;
		//接受页面传值数据:
		Bundle bunde = getIntent().getExtras();
		// The launching intent must carry extras; cataLogId is required because the request is
		// built from it.
		cataLogId = bunde.getString("cataLogId");
		cataLogName = bunde.getString("cataLogName");
		author = bunde.getString("videoAuth");
		updateMusic = bunde.getBoolean("updateMusic",false);
		imgSize = bunde.getInt("imgSize",0);
        //TitleBar
        title = (TitleBarView) findViewById(R.id.title1);
        title.setTitleBackgroundColor(getResources().getColor(R.color.common));
        title.setTitleBar(cataLogName, 0, 8, 0, 8, false);
        title.setTitleTextColor(Color.parseColor("#000000"));
        title.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
        title.setTitleRightText("选择");
        // This first choice is provisional: the response handler sets the video button's
        // visibility again once it knows whether the entry has a video.
        if(!updateMusic){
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
				// The result is only set when images exist; it carries the id and the whole list
				// under the key "chioceIamge".
				if (allImageList.size() == 0) {
					UIUtils.showToast("此乐普没有图片！");
				} else {
					Intent intent = new Intent();
					intent.putExtra("cataLogId", cataLogId);
					intent.putStringArrayListExtra("chioceIamge", allImageList);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
        title.getTitleRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				//播放视频
				if (musicVideoUrlList.isEmpty()) {
					// Ignores taps made before the response arrives or on an entry that has no
					// video url.
					return;
				}
				Intent intent = new Intent(getApplicationContext(), VideoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("videoUrl", musicVideoUrlList.get(0).toString());//视频播放的网络地址
				bundle.putString("videoName",cataLogName);//视频名字
				bundle.putString("videoAuth",author);
				bundle.putString("videoDesc","");
				bundle.putString("videoType","");
				bundle.putString("videoImage", musicDetailImage);
				intent.putExtras(bundle);
				startActivity(intent);
            }
        });
        //返回更改图标 和功能
        title.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// player is created only when initView finds an audio url, so when it exists,
				// playback is stopped before leaving.
				if(player==null){
					onBackPressed();
				}else {
					player.stop();
					onBackPressed();
				}

            }
        });
		// The progress dialog is closed at the end of initView, when a downloaded photo
		// arrives, or when the request fails or gets an error reply.
		progressDialog = new ProgressDialog(this);
		progressDialog.showProcessDialog();
        initRequestData();
		registerListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//屏幕尺寸
		WindowManager wManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// Screen size is read again on every resume; the grid click handler uses it to place items
		// that are not visible.
		screenWidth = wManager.getDefaultDisplay().getWidth();
		screenHeight = wManager.getDefaultDisplay().getHeight();
	}

	private void setEvent() {
		// The adapter exists only when the response had at least one image, so entries without
		// images get no click handling.
		if (adapter == null) {
			return;
		}
		//RecyclerView条目点击监听
		adapter.setmOnItemClickListener(new MyRecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void onClick(View view, int postion) {
				Intent intent = new Intent(mContext, NewBigImageActivity.class);
				intent.putStringArrayListExtra("urls", allImageList);
				intent.putExtra("position", postion);// 位置
				//bigImageView的from
				xyMap.clear();
				// Adapter position of the first visible child; every item before it is placed at y
				// = 0, the top edge, centered in its column.
				View firstItem = recyclerView.getChildAt(0);
				int first = recyclerView.getChildPosition(firstItem);
				if (first > 0) {
					//第一个条目之前的点
					for (int i = 0; i < first; i++) {
						float[] floats = new float[2];
						// Column center as a fraction of the width: for i = 4, 4 % 3 = 1, so (1/3
						// + 1/6) = 0.5, which is 540 px on a 1080 px wide screen.
						floats[0] = (i % 3 * (1 / 3f) + 1 / 6f) * screenWidth;
						floats[1] = 0;
						xyMap.put(i, floats);
					}
				}
				//可见区详细信息
				for (int i = first; i < recyclerView.getAdapter().getItemCount(); i++) {
					// Items past the visible run have no adapter position (-1) and are placed at
					// the bottom edge in their column; visible items use their real on-screen
					// center.
					View itemView = recyclerView.getChildAt(i - first);
					if (recyclerView.getChildPosition(itemView) == -1) {
						//不可见区
						float[] floats = new float[2];
						floats[0] = (i % 3 * (1 / 3f) + 1 / 6f) * screenWidth;
						floats[1] = screenHeight;
						xyMap.put(i, floats);
					} else {
						int[] location = new int[2];
						itemView.getLocationOnScreen(location);
						float[] floats = new float[2];
						// Center = left edge on screen plus half the width, where the half width
						// is computed with integer division.
						floats[0] = location[0] * 1f + itemView.getWidth() / 2;
						floats[1] = location[1] * 1f + itemView.getHeight() / 2;
						xyMap.put(i, floats);
					}
				}
				// HashMap is Serializable, so the map travels as a serializable extra.
				intent.putExtra("xyMap", xyMap);
				startActivity(intent);
			}
		});
	}

	@Override
	public void startActivity(Intent intent) {
		// Every start from this activity, including the image viewer and the video screen, runs
		// with no window transition.
		super.startActivity(intent);
		//关闭切换动画
		overridePendingTransition(0, 0);
	}

	private void showSearch(Bitmap bitmap) {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		// Builds a dialog that shows the given bitmap.
		IVDialog.Builder builder = new IVDialog.Builder(this, bitmap);

		mIVDialog = builder.create();
		mIVDialog.setCanceledOnTouchOutside(true);// 点击Dialog外部时Dialog消失
		Window window = mIVDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		/*
		 * lp.x与lp.y表示相对于原始位置的偏移.
		 * gravity为Gravity.CENTER时,lp.x与lp.y表示在居中位置上的移动像素.
		 */
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = 0;
		// MATCH_PARENT in both directions together with zero offsets makes the dialog fill the
		// screen.
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);

		IVDialog.iv_del.setVisibility(View.VISIBLE);
		IVDialog.relative_show.setVisibility(View.VISIBLE);

		mIVDialog.show();

		// Both the delete icon and the builder's item callback dismiss the same dialog.
		IVDialog.iv_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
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

	//获取图片
	private void getPhotoThread(final ArrayList<String> list, final int position) {
		// The download runs on a new thread because network I/O cannot run on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(list.get(position));
					connection = (HttpURLConnection) url.openConnection();
					// Connect timeout of 5 s; a non-200 reply or any exception sends no message.
					connection.setConnectTimeout(5000);
					connection.setRequestMethod("GET");
					if (connection.getResponseCode() == 200) {
						InputStream inputStream = connection.getInputStream();
						//把获取的图片流转换成bitmap
						Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
						// The bitmap is encoded as a string so it fits in a Bundle; the handler's
						// case 1 decodes it back.
						String bitmapStr = BitmapUtils.Bitmap2String(bitmap);
						Message msg = new Message();
						msg.what = 1;
						Bundle bundle = new Bundle();//存放数据
						bundle.putString("photo", bitmapStr);
						msg.setData(bundle);//mes利用Bundle存放数据
						handler.sendMessage(msg);//发送msg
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(player!=null){
			player.stop();
		}
		// Stops call-state callbacks so the listener no longer reaches this activity's player
		// after destroy.
		if (phoneListener != null) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}

	}

    /**
     * Runs only from the success callback, after musicDetailImage and musicUrl have been set from
     * the response.
     */
    private void initView() {
        //滚动条区域
		recyclerView = (RecyclerView) findViewById(R.id.detail_gridview);
		GridLayoutManager layoutManager = new GridLayoutManager(mContext,3);
		recyclerView.setLayoutManager(layoutManager);
		// 20 px spacing with 3 columns, matching the span count of the GridLayoutManager.
		recyclerView.addItemDecoration(new RecyclerViewItemDecoration(20,3));//条目装饰类
		//bigImageBiew
		detail_img_large = (PhotoView) findViewById(R.id.detail_img_large);
		//获取不到URL时不显示
		detail_if_show = (LinearLayout) findViewById(R.id.detail_if_show);
		//初始化控件
		playIv = (ImageView) findViewById(R.id.iv_play);
		curTimeTv = (TextView) findViewById(R.id.tv_current_time);
		totalTimeTv = (TextView) findViewById(R.id.tv_total_time);
		seekBar = (SeekBar) findViewById(R.id.activity_play_seekbar);
		seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        //分隔字符串:
		JSONArray musicDetailImageList = JSONArray.parseArray(musicDetailImage);
		// parseArray yields null for absent text, so both a missing field and an empty array show
		// the placeholder image.
		if (musicDetailImageList == null || musicDetailImageList.size() < 1) {
			recyclerView.setVisibility(View.GONE);
			detail_img_large.setVisibility(View.VISIBLE);
			detail_img_large.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.no_picture));
		} else {
			for (int i = 0; i < musicDetailImageList.size(); i++) {
				allImageList.add(musicDetailImageList.get(i).toString());
			}
			// With exactly one image the grid is hidden and Glide loads that image into the
			// zoomable view; the adapter is still built for the hidden grid.
			if (allImageList.size() == 1) {
				recyclerView.setVisibility(View.GONE);
				detail_img_large.setVisibility(View.VISIBLE);
				Glide.with(getApplicationContext()).load(allImageList.get(0).toString()).into(detail_img_large);
			}
			adapter = new MyRecyclerViewAdapter(allImageList, mContext, layoutManager);
			recyclerView.setAdapter(adapter);
		}
        //音频
		JSONArray musicVideoList =  JSONArray.parseArray(musicUrl);
        // A one-element array that holds only an empty string also counts as no audio, which hides
        // the player row.
        if (musicVideoList == null || musicVideoList.size()<1 ||(musicVideoList.size()==1 && "".equals(musicVideoList.get(0)))) {
            detail_if_show.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < musicVideoList.size(); i++) {
                musicUrlList.add(musicVideoList.get(i).toString());
            }
			detail_if_show.setVisibility(View.VISIBLE);
				player = new Player(musicUrlList.get(0).toString(), seekBar);
			// 临时播放器,仅用于读取总时长
			final MediaPlayer durationPlayer = new MediaPlayer();
			// A separate MediaPlayer is prepared only to read the duration; it is released in the
			// prepared callback, in the error callback, or here if setDataSource throws.
			try {
				durationPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						int disTime = mp.getDuration();
						mp.release();
						if(disTime!=0) {
							// Minutes and seconds from milliseconds: 200000 ms gives 200 s, shown
							// as "3:20".
							String disTime2 = disTime / 1000 / 60 + ":" + disTime / 1000 % 60;
							totalTimeTv.setText(disTime2);
						}
					}
				});
				durationPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						mp.release();
						return true;
					}
				});
				durationPlayer.setDataSource(musicUrlList.get(0).toString());
				durationPlayer.prepareAsync();
			} catch (IOException e) {
				durationPlayer.release();
				e.printStackTrace();
			}

        }

        // 获取电话管理者
        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // 监听电话状态
        phoneListener = new MyPhoneListener();
        // The listener is registered even when there is no audio; its callbacks check player for
        // null.
        tManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        // 播放按钮监听事件
        playIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //  得到当前按钮的状态,并做出相应的处理
                if (player.pause()) {
                    player.stop();// 播放器停止
                    playIv.setBackgroundResource(R.drawable.play_btn_play_pressed);
                } else {
                    player.play();// 执行播放
                    new Thread(new SeekBarThread()).start();// 定时发送播放进度
                    playIv.setBackgroundResource(R.drawable.play_pause_pressed);
                }
            }
        });
		progressDialog.closeProcessDialog();
		// Must follow adapter creation above, since setEvent returns early without an adapter.
		setEvent();
    }
	// 更新当前播放时间,并显示下载的图片
	private Handler handler = new Handler() {
		// Every message's what is shown as a time, because SeekBarThread sends the playback
		// position in milliseconds as what.
		public void handleMessage(android.os.Message msg) {
			// 显示当前的播放时间,将int型毫秒 转为 分:秒格式
			curTimeTv.setText(formatTime(msg.what));
			switch (msg.what) {
				case 1:
					// A position of 1 ms also arrives as what = 1, so only a message with a
					// "photo" entry is treated as a downloaded image.
					if (!msg.getData().containsKey("photo")) {
						break;
					}
					progressDialog.closeProcessDialog();
					Bundle data = msg.getData();
					String val = data.getString("photo");
					Bitmap bitmap = BitmapUtils.String2Bitmap(val);
					showSearch(bitmap);
					break;
			}
		};
	};
	/** 将int类型数字转为分:秒格式*/
	private String formatTime(int msec){
		Date date = new Date(msec);// 这里毫秒值会自动转换
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
		// UTC keeps the local time zone offset out of a duration formatted through Date, so 65000
		// ms becomes "01:05".
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(date);
	}

    public void initRequestData() {
        // Request body: {"funCode":"musicDetail","cataLogId":<id>}.
        JSONObject js = new JSONObject();
        js.put("funCode", "musicDetail");
        js.put("cataLogId", cataLogId);
        final String resultRequestContent = js.toJSONString();


        Log.d("入参", resultRequestContent);
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), resultRequestContent, new DisposeDataListener() {
            @Override
            public void onSuccess(Object o) {
                String result = o.toString();
                JSONObject jsontest = JSONObject.parseObject(result);
                Log.d("参数===", result);
                // resultCode "0" means success; resultContent is itself a JSON string, parsed
                // again for each field.
                if ("0".equals(jsontest.getString("resultCode"))) {
                    musicDetailImage = JSONObject.parseObject(jsontest.getString("resultContent")).getString("musicDetailImageList");
                    JSONObject.parseObject(jsontest.getString("resultContent")).getString("cataLogLevel");
                    cataLogName = JSONObject.parseObject(jsontest.getString("resultContent")).getString("cataLogName");
                    musicUrl = JSONObject.parseObject(jsontest.getString("resultContent")).getString("musicVoiceUrlList");
					musicVideoUrl = JSONObject.parseObject(jsontest.getString("resultContent")).getString("musicVideoUrlList");
					JSONArray musicVideoUrlArr = JSONArray.parseArray(musicVideoUrl);
					// Same rule as for audio: a null, empty or single-empty-string video list
					// hides the video button.
					if (musicVideoUrlArr == null || musicVideoUrlArr.size() < 1 ||(musicVideoUrlArr.size()==1 && "".equals(musicVideoUrlArr.get(0).toString()))) {
						title.setTitleRightButtonVisibility(View.GONE);
					} else {
						for (int i = 0; i < musicVideoUrlArr.size(); i++) {
							musicVideoUrlList.add(musicVideoUrlArr.getString(i));
						}
						// Picker mode keeps the video button hidden even when a video exists.
						if(updateMusic){
							title.setTitleRightButtonVisibility(View.GONE);
						}else {
							title.setTitleRightButtonVisibility(View.VISIBLE);
						}
					}
					// Builds the views only after every field above has been set.
					initView();
                } else {
                    // An error reply closes the dialog and shows the server's resultMessage.
                    progressDialog.closeProcessDialog();
                    Toast.makeText(getApplicationContext(), jsontest.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Object o) {
                // A failed request only closes the dialog, which leaves the screen without images
                // or a player.
                progressDialog.closeProcessDialog();
            }
        });
    }

	private void registerListener() {

	}

	// 获取当前的播放进度,实时更新播放进度条
	class SeekBarThread implements Runnable {
		@Override
		public void run() {
			// Polls while the Player's mediaPlayer field is non-null, sending the current position
			// in milliseconds as the message code.
			while (player.mediaPlayer != null) {
				// 将SeekBar位置设置到当前播放位置
				handler.sendEmptyMessage(player.mediaPlayer.getCurrentPosition());
				try {
					// An 80 ms interval updates the time label about 12 times a second.
					Thread.sleep(80);// 休息80ms不到0.1秒
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}


	// 上部SeekBar事件监听器
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;// 当前进度

		/**
		 * The bar position is turned into milliseconds (progress 50 of max 100 on a 200000 ms
		 * track gives 100000 ms) and stored; the seek is applied only when the drag ends.
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// 将进度条位置换算为播放时间(毫秒)
			this.progress = progress * player.mediaPlayer.getDuration() / seekBar.getMax();
		}

		// SeekBar的开始拖动
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }

		// 原生进度条的结束拖动
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// 设置当前播放的位置
			player.mediaPlayer.seekTo(progress);
		}
	}


	// 手机状态监听器,用来监听电话的打入和挂断状态
	private final class MyPhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// A ringing call lets the player pause.
			case TelephonyManager.CALL_STATE_RINGING:// 电话进来了!
				if (player != null) {
					player.callIsComing();
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:// 电话挂断了!
				// After hang-up, playback resumes only when an audio url string exists and a
				// player was created.
				if(musicUrl!=null&&!"".equals(musicUrl)&& player!=null)
				{player.callIsDown();}
				break;
			}
		}
	}

	/**
	 * Spaces the 3-column grid: every item gets a bottom gap, and every column except the first
	 * gets a left gap.
	 */
	public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
		private int itemSpace; //定义Item之间的间隔
		private int itemColumnNum; //定义列数
		public RecyclerViewItemDecoration(int itemSpace, int itemColumnNum) {
			this.itemSpace = itemSpace;
			this.itemColumnNum = itemColumnNum;
		}
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			//为每个item的下面设置偏移量
			outRect.bottom = itemSpace;
			//为每行的第一列单独设置左内边距
			if(parent.getChildPosition(view) % itemColumnNum == 0) {
				// Position % columns == 0 marks the first column: for position 3, 3 % 3 = 0 gives
				// left 0; for position 4 the left gap is 20.
				outRect.left = 0;
			} else {
				//为其余列的Item设置左边距
				outRect.left = itemSpace;
			}
		}
	}
}
