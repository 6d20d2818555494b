/*
 * Shows student excellence videos in an AliyunListPlayerView and loads them from the server one
 * page at a time. onCreate reads an optional video JSON from the intent and requests the first
 * page. A response with code "0" becomes VideoListBean items in loadData, which replaces the list
 * on refresh or appends it on load-more, and gives each item a random UUID key in the view's
 * correlation table. The view's refresh and load-more callbacks reset or advance the shared pageNo
 * and mIsLoadMore before each request, and the response or a failure can move pageNo again.
 * Lifecycle methods set the view's background state and start and stop a NetWatchdog whose events
 * show toasts. Two helpers build a bitmap from a URL or from a video's first frame.
 */
package com.example.sendcar.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.model.AliyunVideoListBean;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.NetWatchdog;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.AliyunListPlayerView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

/**
 * 阿里云视频播放器
 */

public class AliyunListPlayerLocalActivity extends AppCompatActivity {

    private String mUserToken;
    private NetWatchdog mNetWatchDog;
    private ImageView mBackImageView;
    private AliyunListPlayerView mListPlayerView;
    /**
     * Chooses how loadData treats the next result: false replaces the view's list and starts a new
     * correlation table, true appends to both. It also decides whether a failed request steps
     * pageNo back.
     */
    private boolean mIsLoadMore = false;
    private int mLastVideoId = -1;
    /**
     * Page sent as "pNo" in the next request. onRefresh resets it to 1 and onLoadMore increments
     * it. A response that carries "pagNo" overwrites it.
     */
    private int pageNo = 1;
    private String pagCount;
    /**
     * Holds only the latest page from the server, not the whole list, so loadData converts just
     * that page.
     */
    private JSONArray classesList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.example.sendcar.R.layout.activity_aliyun_list_player);
        mUserToken = getIntent().getStringExtra("list_player_user_token");
        // initView must run before getData, because loadData skips the view update while
        // mListPlayerView is null and initListener uses both views.
        initView();
        getData(getIntent().getStringExtra("videoJson"));
        initListener();

    }


    private void initView() {
        mListPlayerView = (AliyunListPlayerView) findViewById(R.id.list_player_view);
        mBackImageView = (ImageView) findViewById(R.id.iv_back);
    }

    private void refreshListDatas() {
        initDataThread();
    }

    /**
     * Optional item passed in through the intent. When set, it is shown first on page 1.
     */
    JSONObject videoJson=null ;

    /**
     * A null or empty string leaves videoJson null. The first page is requested either way.
     */
    public void getData(String videoJsonString){
        if(videoJsonString!=null&&!"".equals(videoJsonString)) {
             videoJson = JSONObject.parseObject(videoJsonString);
        }

        initDataThread();
    }

    /**
     * Builds the query with the cached login and role ids and the current pageNo at 20 items per
     * page, then posts it. The callback runs later, and by then onRefresh or onLoadMore may have
     * changed pageNo and mIsLoadMore.
     */
    private void initDataThread()  {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("funCode", "queryStudentExcellenceList");
        jsonObject.put("userId", CacheProcess.getCacheValueInSharedPreferences(AliyunListPlayerLocalActivity.this,
                "loginId"));
        jsonObject.put("roleId", CacheProcess.getCacheValueInSharedPreferences(AliyunListPlayerLocalActivity.this,
                "roleId"));
        jsonObject.put("orderFlag", "P");
        jsonObject.put("pageSize", "20");
        jsonObject.put("pNo",pageNo);
        // Remembers which page this request asked for, so a failure steps pageNo back only if
        // nothing has moved it since. Example: pageNo 2, load-more raises it to 3, the request
        // fails, and pageNo goes back to 2 so the next load-more asks for 3 again.
        final int requestedPage = pageNo;
        String requestUrl = GoldMedalCocah.getRequestUrl();
        /**
         * 执行请求，更新界面数据。
         */
        RequestCenter.requestRecommandData(requestUrl,jsonObject.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {

                JSONObject jsonObject1 = JSONObject.parseObject(responseObj.toString());
                String resultCode = jsonObject1.getString("resultCode");
                String resultMessage = jsonObject1.getString("resultMessage");
                //返回页码
                Integer pagNo=jsonObject1.getInteger("pagNo");
                // Runs before the resultCode checks, so the pageNo == 1 test and the rollback
                // tests below both see the page number the server sent.
                if(pagNo!=null) pageNo=pagNo;
                //返回总页码
                pagCount=jsonObject1.getString("pagCount");
                // Code 1 only shows the server message (a failed load-more steps the page number
                // back), and codes other than 0 and 1 are ignored. Neither touches the list.
                if ("1".equals(resultCode)) {
                    UIUtils.showToast(resultMessage);
                    if (mIsLoadMore && pageNo == requestedPage) {
                        pageNo = requestedPage - 1;
                    }
                } else if ("0".equals(resultCode)) {
                    //返回json数据
                    classesList = jsonObject1.getJSONArray("excellenceList");
                    // Uses pageNo after the server's "pagNo" has been applied. So the insert
                    // depends on the page the server reports, not only on the page that was
                    // requested.
                    if(videoJson!=null&&pageNo==1){
                        // When a video was passed in, it is placed ahead of the server items of
                        // the first page only.
                        classesList.add(0,videoJson);
                    }


                    //更新界面数据
                    loadData();

                    JSONArray jsonArray = JSONObject.parseArray(jsonObject1.getString("musicTypes"));

                }
            }



            // On failure the list and the flags stay as they were, and a failed load-more steps
            // the page number back.
            @Override
            public void onFailure(Object reasonObj) {
                if (mIsLoadMore && pageNo == requestedPage) {
                    pageNo = requestedPage - 1;
                }
            }

        });
    }

    /**
     * Turns classesList into beans and hands them to the list view. Each bean's id and excellence
     * id come from "excellenceId". The first entry of "videoUrl" is passed to setCoverUrl, and
     * "coverUrl" is passed to setFirstFrameUrl. With mListPlayerView null, the beans are built but
     * not shown.
     */
    public void loadData() {
        List<AliyunVideoListBean.VideoDataBean.VideoListBean> videoListBeans = new ArrayList<AliyunVideoListBean.VideoDataBean.VideoListBean>();
        String coverUru="";

        if(classesList!=null&&classesList.size()>0) {

            for (int i = 0; i < classesList.size(); i++) {
                JSONArray videoUrls = classesList.getJSONObject(i).getJSONArray("videoUrl");
                if(videoUrls!=null&&videoUrls.size()>0){
                    coverUru= videoUrls.get(0).toString();
                }
                // An item whose "videoUrl" array is missing or empty, or whose first entry is
                // empty, is left out. Later items still get consecutive positions.
                if (coverUru!=null&&!"".equals(coverUru)) {
                    AliyunVideoListBean.VideoDataBean.VideoListBean videoListBean = new AliyunVideoListBean.VideoDataBean.VideoListBean();
                    videoListBean.setCensorStatus("success");
                    videoListBean.setFirstFrameUrl(classesList.getJSONObject(i).getString("coverUrl"));
                    videoListBean.setCoverUrl(coverUru);
                    videoListBean.setId(classesList.getJSONObject(i).getString("excellenceId"));
                    videoListBean.setPraiseNum(classesList.getJSONObject(i).getString("praiseNum"));
                    videoListBean.setIsPraise(classesList.getJSONObject(i).getString("isPraise"));
                    videoListBean.setCommentCount(classesList.getJSONObject(i).getString("commentCount"));
                    videoListBean.setForwardNum(classesList.getJSONObject(i).getString("forwardNum"));
                    videoListBean.setStudentName(classesList.getJSONObject(i).getString("studentName"));
                    videoListBean.setUserImage(classesList.getJSONObject(i).getString("userImage"));
                    videoListBean.setTitle(classesList.getJSONObject(i).getString("title"));
                    videoListBean.setStatus("");
                    videoListBean.setVideoId("a");
                    videoListBean.setmExcellenceId(classesList.getJSONObject(i).getString("excellenceId"));
                    videoListBeans.add(videoListBean);
                    // Clears the value so a later item with no video URL cannot reuse this item's
                    // URL.
                    coverUru="";
                }
            }
        }

        if (mListPlayerView != null) {
            //首次加载替换数据，加载更多时追加数据
            SparseArray<String> correlationTable;
            // On refresh the old table is dropped with the list. On load-more the existing table
            // is kept so earlier positions keep their keys.
            if (!mIsLoadMore) {
                correlationTable = new SparseArray<>();
                mListPlayerView.setData(videoListBeans);
            } else {
                correlationTable = mListPlayerView.getCorrelationTable();
                mListPlayerView.addMoreData(videoListBeans);
            }
            // New keys continue after the existing ones. Example: page 1 with 20 items fills
            // positions 0 to 19. A load-more of 15 items then fills 20 to 34.
            int listSize = correlationTable.size();
            for (int i = 0; i < videoListBeans.size(); i++) {
                if (i == videoListBeans.size() - 1)
                    mLastVideoId = videoListBeans.get(i).getId();
                String correlationVid = UUID.randomUUID().toString();
                // Registers the bean's setCoverUrl value, the first "videoUrl" entry, under the
                // UUID that the table maps to its position.
                mListPlayerView.addVid(videoListBeans.get(i).getCoverUrl(), correlationVid);
                correlationTable.put(listSize + i, correlationVid);
            }
            mListPlayerView.setCorrelationTable(correlationTable);
        }
    }
    /**
     * The NetWatchdog listeners are attached here, but watching starts only in onStart.
     */
    private void initListener() {
        mNetWatchDog = new NetWatchdog(this);
        mNetWatchDog.setNetChangeListener(new MyNetChangeListener(this));
        mNetWatchDog.setNetConnectedListener(new MyNetConnectedListener(this));
        mListPlayerView.setOnRefreshDataListener(new MyOnRefreshListener(this));
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliyunListPlayerLocalActivity.this.finish();
            }
        });
    }



    /**
     * Runs after onCreate, so the watchdog built in initListener exists when startWatch is called.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mListPlayerView != null)
            mListPlayerView.setOnBackground(false);
        if (mNetWatchDog != null)
            mNetWatchDog.startWatch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mListPlayerView != null)
            mListPlayerView.setOnBackground(true);
    }

    /**
     * Stops the watchdog so network toasts do not appear while the activity is hidden. onStart
     * starts it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mListPlayerView != null)
            mListPlayerView.setOnBackground(true);
        if (mNetWatchDog != null)
            mNetWatchDog.stopWatch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mListPlayerView != null)
            mListPlayerView.destroy();
    }

    /**
     * Static, and holds the activity only through a WeakReference, so the view keeping this
     * listener does not keep a destroyed activity in memory. Once the activity is collected,
     * callbacks do nothing.
     */
    private static class MyOnRefreshListener implements AliyunListPlayerView.OnRefreshDataListener {
        private WeakReference<AliyunListPlayerLocalActivity> weakReference;

        public MyOnRefreshListener(AliyunListPlayerLocalActivity activity) {
            weakReference = new WeakReference<AliyunListPlayerLocalActivity>(activity);
        }

        @Override
        public void onRefresh() {
            AliyunListPlayerLocalActivity activity = weakReference.get();
            if (activity != null)
                activity.onRefresh();
        }

        @Override
        public void onLoadMore() {
            AliyunListPlayerLocalActivity activity = weakReference.get();
            if (activity != null)
                activity.onLoadMore();
        }
    }

    /**
     * Uses the same weak-reference forwarding for network-type changes from the watchdog.
     */
    private static class MyNetChangeListener implements NetWatchdog.NetChangeListener {
        private WeakReference<AliyunListPlayerLocalActivity> weakReference;

        public MyNetChangeListener(AliyunListPlayerLocalActivity activity) {
            weakReference = new WeakReference<AliyunListPlayerLocalActivity>(activity);
        }

        @Override
        public void onWifiTo4G() {
            AliyunListPlayerLocalActivity activity = weakReference.get();
            if (activity != null) {
                activity.onWifiTo4G();
            }
        }

        @Override
        public void on4GToWifi() {
            AliyunListPlayerLocalActivity activity = weakReference.get();
            if (activity != null) {
                activity.on4GToWifi();
            }
        }

        @Override
        public void onNetDisconnected() {
            AliyunListPlayerLocalActivity activity = weakReference.get();
            if (activity != null) {
                activity.onNetDisconnected();
            }
        }
    }

    /**
     * Uses the same weak-reference forwarding for connect and disconnect events.
     */
    private static class MyNetConnectedListener implements NetWatchdog.NetConnectedListener {
        private final WeakReference<AliyunListPlayerLocalActivity> weakReference;

        public MyNetConnectedListener(AliyunListPlayerLocalActivity activity) {
            weakReference = new WeakReference<AliyunListPlayerLocalActivity>(activity);
        }

        @Override
        public void onReNetConnected(boolean isReconnect) {
            AliyunListPlayerLocalActivity activity = weakReference.get();
            if (activity != null) {
                activity.onReNetConnected(isReconnect);
            }
        }

        @Override
        public void onNetUnConnected() {
            AliyunListPlayerLocalActivity activity = weakReference.get();
            if (activity != null) {
                activity.onNetUnConnected();
            }
        }
    }

    /**
     * Starts over from page 1 in replace mode, so the next result clears the list and gets a fresh
     * correlation table.
     */
    private void onRefresh() {
        mIsLoadMore = false;
        mLastVideoId = -1;
        pageNo=1;
        refreshListDatas();
    }

    /**
     * Advances the page before the request. If that request fails, or returns code "1" while
     * pageNo is unchanged, the page is stepped back.
     */
    private void onLoadMore() {
        mIsLoadMore = true;
        pageNo=pageNo+1;
        refreshListDatas();
    }

    private void onWifiTo4G() {
        UIUtils.showToast("运营商网络下播放！");
    }

    private void on4GToWifi() {
    }

    private void onNetDisconnected() {
    }

    private void onNetUnConnected() {
        UIUtils.showToast("无网络！");
    }

    private void onReNetConnected(boolean isReconnect) {
    }

    /**
     * Does blocking network I/O, so Android rejects it on the main thread. Returns null if the URL
     * is malformed or the connection or read fails.
     */
    public  Bitmap getImageUrl(String path){

        Bitmap netPic=null;
        try {
            URL url=new URL(path);
            // The cast only works for https URLs. For any other scheme it throws
            // ClassCastException, which the catch clauses below do not handle.
            HttpsURLConnection urlConn=(HttpsURLConnection)url.openConnection();
            urlConn.setConnectTimeout(6000);
            urlConn.setDoInput(true);
            urlConn.setUseCaches(false);
            urlConn.connect();
            // 得到输入流
            InputStream is= urlConn.getInputStream();
            // 将输入流解码为图片
            netPic= BitmapFactory.decodeStream(is);
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return netPic;
    }
    /**
     * Returns null if the source cannot be opened or no frame is found. The retriever is always
     * released in the finally block, even after an error.
     */
    public static Bitmap createVideoThumbnail(String url, int kind) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            // Network schemes go through the overload that takes a header map, here an empty one.
            // Anything else is treated as a local path.
            if (url.startsWith("http://")
                    || url.startsWith("https://")
                    || url.startsWith("widevine://")) {
                retriever.setDataSource(url, new Hashtable<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            // Takes the sync frame closest to time 0, which is normally the first keyframe.
            bitmap = retriever.getFrameAtTime(0,MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
                ex.printStackTrace();
            }
        }

        // With no frame there is nothing to scale. Kinds other than MINI_KIND and MICRO_KIND
        // return the frame at full size.
        if (bitmap == null) return null;

        if (kind == MediaStore.Images.Thumbnails.MINI_KIND ) {
            // Scale down the bitmap if it's too large.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int max = Math. max(width, height);
            // Scales so the longer side becomes 512 and keeps the aspect ratio. Example: 1920x1080
            // gives a scale of 512/1920, about 0.267, so the result is 512x288. Smaller frames are
            // left as they are.
            if (max > 512) {
                float scale = 512f / max;
                int w = Math.round(scale * width);
                int h = Math.round(scale * height);
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }
        } else if (kind == MediaStore.Images.Thumbnails.MICRO_KIND) {
            // Centre-crops and scales to 96x96 and recycles the full-size frame, so that frame
            // must not be used after this call.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap,
                    96,
                    96,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }
}
