/*
 * Shows a list of video records as RecyclerView rows, each with a cover, the author's avatar and
 * name, a title and like, comment and forward counts, and wires up each row's three buttons. The
 * like button flips the bound bean's state and count on the spot and posts an excellenceOperation
 * request. The comment button stores the item's id in mExcellenceId and opens a bottom popup whose
 * comment list is paged by initData and setData(String), which share pageNo, pageCount,
 * mRefreshMode and commentsList; publishing a comment posts it and then reloads page 1. The share
 * button draws the row into a bitmap and places it in a share template, which is drawn to a second
 * bitmap, saved to the gallery and offered through a popup of QQ, WeChat, Moments and Weibo
 * targets. Each target posts an "F" operation and increments the bean's forward count.
 * setData(List) must be called before rows can appear, because getItemCount returns 0 while the
 * list is null.
 */
package com.example.sendcar.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.model.AliyunVideoListBean;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.ImageUtil;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.PullToRefreshLayout;
import com.example.sendcar.view.PullableListView;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

/**
 * Declared abstract because of comment(int), so it can only be created through a subclass that
 * implements it.
 */
public abstract class AliyunRecyclerViewAdapter extends RecyclerView.Adapter<AliyunRecyclerViewAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Held by reference from setData(List), so addMoreData appends into the caller's own list
     * object.
     */
    private List<AliyunVideoListBean.VideoDataBean.VideoListBean> mVideoListBeanItems;
    /**
     * Screen width and height in pixels, filled once in the constructor and read by loadPicture to
     * compare aspect ratios.
     */
    private Point mScreenPoint = new Point();
    /**
     * Current comment page, 1-based; it is reset to 1 for each new popup, refresh or publish and
     * raised by one for each load-more request.
     */
    private int pageNo = 1;
    /**
     * Total number of comment pages reported by the server; the last reported value is kept when a
     * response has no pageCount.
     */
    private int pageCount = 1;
    /**
     * This one list object backs every comment popup's adapter; initData clears it on page 1, so
     * comments from the previous item never remain.
     */
    private ArrayList<JSONObject> commentsList = new ArrayList<>();
    public static final int PULL_DOWN_TO_REFRESH = 0;
    public static final int PULL_UP_TO_LOAD_MORE = 1;
    /**
     * Tells the request callbacks whether to finish a refresh or a load-more on the
     * PullToRefreshLayout, and whether a failure should roll back pageNo.
     */
    private int mRefreshMode = PULL_DOWN_TO_REFRESH;
    private PopupWindow window;
    View popview = null;
    private WbShareHandler shareHandler;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private ImageView list_empty_tip;
    private ExcellenceComentAdapter commentsAdapter;
    private EditText commentContentEditText;
    private Button commentCommitBtn;
    private ImageView closedialog;
    private ProgressDialog mprogressDialog;
    private PopupWindow popupWindow;
    /**
     * Id of the item whose comments are open, set by the row's comment click before
     * showPopupWindow; both initData and publishComments send it as "id".
     */
    private String mExcellenceId;


    /**
     * Reads the screen size once, so a rotation after construction is not reflected in
     * mScreenPoint.
     */
    public AliyunRecyclerViewAdapter(Context context) {

        mContext = context;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        mScreenPoint.x = dm.widthPixels;
        mScreenPoint.y = dm.heightPixels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row is inflated with the parent but not attached, so the RecyclerView's layout
        // params apply to it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_list_player_recyclerview_item, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // The click listeners below capture this bean, so taps change the same object the list
        // holds, and later binds show those changes.
        final AliyunVideoListBean.VideoDataBean.VideoListBean videoListBean = mVideoListBeanItems.get(position);
        ImageView imageView = holder.getCoverView();
        // With no first-frame URL, no image is loaded and the recycled view keeps whatever cover
        // it showed before.
        if (!TextUtils.isEmpty(videoListBean.getFirstFrameUrl())) {
            String url = videoListBean.getFirstFrameUrl();
            Glide.with(mContext).load(url).into(imageView);
        }

        holder.forwardCount.setText(videoListBean.getForwardNum());

        holder.dianzanCountTx.setText(videoListBean.getPraiseNum() == null ? "0" : videoListBean.getPraiseNum());
        holder.sutdentNameTx.setText(videoListBean.getStudentName() == null ? "" : videoListBean.getStudentName());
        holder.titleTx.setText(videoListBean.getTitle() == null ? "" : videoListBean.getTitle());

        if (videoListBean.getUserImage() != null && !"".equals(videoListBean.getUserImage())) {
            Glide.with(mContext).load(videoListBean.getUserImage()).into(holder.userImage);

        } else {
            holder.userImage.setImageResource(R.drawable.student_avatar);
        }
        // Only an exact "N" shows the grey, not-liked look; any other value, null included, shows
        // the red liked state.
        if ("N".equals(videoListBean.getIsPraise())) {
            holder.dianzanCountTx.setTextColor(Color.parseColor("#737475"));
            holder.dianzan.setImageResource(R.drawable.dianzan);
        } else {
            holder.dianzanCountTx.setTextColor(Color.parseColor("#F2605F"));
            holder.dianzan.setImageResource(R.drawable.praise_pressed_img);
        }
        holder.pinglunTx.setText(videoListBean.getCommentCount() == null ? "0" : videoListBean.getCommentCount());
        holder.forwardCount.setText(videoListBean.getForwardNum() == null ? "0" : videoListBean.getForwardNum());

        // 点赞
        holder.dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPraiseImage(videoListBean, holder.dianzan, holder.dianzanCountTx);
            }
        });
        // 评论
        holder.pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be stored before the popup opens, since showPopupWindow calls initData at
                // once and that request reads mExcellenceId.
                mExcellenceId = videoListBean.getmExcellenceId();
                showPopupWindow(holder.pinglunTx);
            }
        });

        holder.forwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickShareImage(videoListBean, holder);

            }
        });
    }

    /**
     * 按图片与屏幕比例调整封面尺寸并显示图片
     */

    private void loadPicture(MyViewHolder holder, Bitmap bitmap, ImageView view) {
        float pictureWidth = bitmap.getWidth();
        float pictureHeight = bitmap.getHeight();

        float pictureRatio = pictureWidth / pictureHeight;
        float screenRatio = (float) mScreenPoint.x / mScreenPoint.y;

        // 判断预览类型
        // pictureRatio 约为 0.5625 即 9:16

        if (pictureRatio <= 0.5725 && pictureRatio >= 0.5525 && screenRatio < 0.5525) {
            float playerHeight = holder.getContainerView().getHeight();
            float playerWidth = pictureWidth * playerHeight / pictureHeight;

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = (int) playerWidth;
            layoutParams.height = (int) playerHeight;
            view.setLayoutParams(layoutParams);

        } else {
            float playerWidth = (float) mScreenPoint.x;
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            float playerHeight = pictureHeight * playerWidth / pictureWidth;

            layoutParams.width = (int) playerWidth;
            layoutParams.height = (int) playerHeight;
            view.setLayoutParams(layoutParams);
        }

        view.setImageBitmap(bitmap);
    }

    @Override
    public int getItemCount() {
        return mVideoListBeanItems == null ? 0 : mVideoListBeanItems.size();
    }

    /**
     * Does not call any notify method, so the caller must refresh the adapter after replacing the
     * list.
     */
    public void setData(List<AliyunVideoListBean.VideoDataBean.VideoListBean> list) {
        mVideoListBeanItems = list;
    }

    /**
     * Requires a prior setData with a mutable list. With 10 rows and 5 new ones, addAll makes 15
     * and the insert is reported at position 15 - 5 = 10 for 5 items.
     */
    public void addMoreData(List<AliyunVideoListBean.VideoDataBean.VideoListBean> list) {
        mVideoListBeanItems.addAll(list);
        notifyItemRangeInserted(mVideoListBeanItems.size() - list.size(), list.size());
    }

    abstract public void comment(int position);

    /**
     * Caches every view a row needs, so binding does no view lookups; student_layout is the view
     * that clickShareImage draws into the share picture.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView dianzan;
        private ImageView pinglun;
        private ImageView forwardBtn;
        private ImageView userImage;
        private TextView dianzanCountTx;
        private TextView pinglunTx;
        private TextView forwardCount;
        private TextView sutdentNameTx;
        //显示视频第一帧和播放按钮的布局
        private FrameLayout mPlayerViewRoot;
        //最外层的布局
        private ViewGroup mRootView;
        //视频的第一帧显示图片
        private ImageView mThumb;
        private TextView titleTx;

        private FrameLayout student_layout;


        public MyViewHolder(View itemView) {
            super(itemView);
            mThumb = (ImageView) itemView.findViewById(R.id.img_thumb);
            mPlayerViewRoot = (FrameLayout) itemView.findViewById(R.id.list_player_root);
            mRootView = (ViewGroup) itemView.findViewById(R.id.root_view);
            dianzan = (ImageView) itemView.findViewById(R.id.dianzan_btn);
            pinglun = (ImageView) itemView.findViewById(R.id.pinlun_btn);
            forwardBtn = (ImageView) itemView.findViewById(R.id.fenxiang_btn);
            pinglunTx = (TextView) itemView.findViewById(R.id.pinglun_tx);
            dianzanCountTx = (TextView) itemView.findViewById(R.id.dianzan_count);
            forwardCount = (TextView) itemView.findViewById(R.id.forward_count);

            // Looks up the same root_view id as mRootView, typed as a FrameLayout.
            student_layout = (FrameLayout) itemView.findViewById(R.id.root_view);
            userImage = (ImageView) itemView.findViewById(R.id.user_head_img);
            sutdentNameTx = (TextView) itemView.findViewById(R.id.student_name);
            titleTx = (TextView) itemView.findViewById(R.id.video_title);

        }

        public ImageView getCoverView() {
            return mThumb;
        }

        /**
         * Gives the row's outer layout, whose height loadPicture uses for tall 9:16 covers.
         */
        public ViewGroup getContainerView() {
            return mRootView;
        }
    }

    /**
     * 评论框
     *
     * @param tx
     */
    private void showPopupWindow(final TextView tx) {

        //留言布局
        View view = LayoutInflater.from(mContext).inflate(R.layout.excellence_window_layout, null);
        popview = view;
        listView = (PullableListView) view.findViewById(R.id.list_view);
        list_empty_tip = (ImageView) view.findViewById(R.id.list_empty_tip);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        commentsAdapter = new ExcellenceComentAdapter(mContext, commentsList);
        commentContentEditText = (EditText) view.findViewById(R.id.comment_content);
        commentCommitBtn = (Button) view.findViewById(R.id.comment_commit);
        closedialog = (ImageView) view.findViewById(R.id.close_dialog);
        listView.setAdapter(commentsAdapter);
        commentCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishComments(tx);
            }
        });
        commentContentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The hint is cleared while the box has focus and restored when focus leaves
                    // it.
                    commentContentEditText.setHint(null);
                } else {
                    commentContentEditText.setHint("留下你的精彩评论吧!");
                }
            }
        });

        closedialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        //设置上拉、下拉刷新
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down starts again from page 1 and turns load-more back on, since reaching
                // the last page may have turned it off.
                mRefreshMode = PULL_DOWN_TO_REFRESH;
                pageNo = 1;
                refreshLayout.setCanLoadMore(true);
                initData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_UP_TO_LOAD_MORE;
                // pageNo is raised before the request; if that request fails, onFailure lowers it
                // again, so the next pull asks for the same page.
                pageNo += 1;
                initData();
            }
        });
        mRefreshMode = PULL_DOWN_TO_REFRESH;
        pageNo = 1;
        initData();
        // The window is full width, wraps its content, is anchored to the bottom, and closes on a
        // touch outside.
        popupWindow = new PopupWindow(mContext);//popwindow必须指定宽、高，否则出不来东西。
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(null);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Gives the window a transparent background once it is dismissed.
                ColorDrawable dw = new ColorDrawable(0);
                popupWindow.setBackgroundDrawable(dw);
            }
        });

        if (!popupWindow.isShowing()) {

            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Requests one page of comments for mExcellenceId and hands the reply to setData(String). On
     * page 1 the shared list is cleared and the adapter notified first, so old rows vanish before
     * the reply comes back.
     */
    private void initData() {
        if (pageNo == 1) {
            commentsList.clear();
            commentsAdapter.notifyDataSetChanged();
        }

        JSONObject reqJson = new JSONObject();
        reqJson.put("funCode", "queryCommentList");
        reqJson.put("id", mExcellenceId);
        // The page number is sent as a string, for example "2".
        reqJson.put("pageNo", pageNo + "");
        Log.d("===============", "initData: " + reqJson.toString());

        // The shared progress dialog is opened here and closed as the first step of both
        // callbacks, so it does not stay up after a failed request.
        ProgressDialog.show(mContext);
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqJson.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object result) {
                ProgressDialog.colse();

                // mRefreshMode chooses whether to end the pull-down or the load-more animation;
                // refreshLayout is null-checked because it is only set once a popup has been
                // opened.
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    if (refreshLayout != null) {
                        refreshLayout.refreshFinish(0);
                    }
                } else {
                    if (refreshLayout != null) {
                        refreshLayout.loadmoreFinish(0);
                    }
                }
                Log.d("===============", "result: " + result.toString());

                setData(result.toString());
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    if (refreshLayout != null) {
                        refreshLayout.refreshFinish(0);
                    }
                } else {
                    pageNo -= 1;
                    if (refreshLayout != null) {
                        refreshLayout.loadmoreFinish(0);
                    }
                }
            }
        });

    }

    /**
     * Parses a comment-list reply. A blank reply changes nothing. Result code "1" shows the
     * message and swaps the list for the empty view. Code "0" appends commentArray to the shared
     * list. Any other code is ignored, apart from pageCount being updated.
     */
    private void setData(String result) {

        if (StringUtil.isBlank(result)) {
            return;
        }

        JSONObject jsonObject = JSONObject.parseObject(result);
        String resultCode = jsonObject.getString("resultCode");
        String resultMessage = jsonObject.getString("resultMessage");
        Integer respPageCount = jsonObject.getInteger("pageCount");
        if (respPageCount != null) {
            pageCount = respPageCount;
        }


        if ("1".equals(resultCode)) {
            UIUtils.showToast(resultMessage);

            refreshLayout.setVisibility(View.GONE);
            popview.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);

        } else if ("0".equals(resultCode)) {

            // Items are appended rather than replacing the list; the clear for page 1 has already
            // happened in initData.
            JSONArray commentArray = jsonObject.getJSONArray("commentArray");

            for (int i = 0; i < commentArray.size(); i++) {
                commentsList.add((JSONObject) commentArray.get(i));
            }

            // Checks the whole list and not just this page, so an empty later page still leaves
            // earlier comments on screen.
            if (commentsList.size() > 0) {
                list_empty_tip.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                commentsAdapter.notifyDataSetChanged();
            } else {
                listView.setVisibility(View.GONE);
                list_empty_tip.setVisibility(View.VISIBLE);
            }

            // Load-more is turned off on the last page. With pageNo 3 and pageCount 3 it turns
            // off; with pageNo 2 and pageCount 3 it stays on.
            if (pageNo >= pageCount) {
                refreshLayout.setCanLoadMore(false);
            } else {
                refreshLayout.setCanLoadMore(true);
            }
            if (pageNo == 1) {
                listView.setSelection(0);
            } else {
                // Scrolls to a position computed from the page number; for page 2 that is (2 - 1)
                // * 50 - 3 = 47, and for page 3 it is 97.
                listView.setSelection((pageNo - 1) * 50 - 3);
            }

        }
    }


    /**
     * Posts the typed comment for mExcellenceId. When it succeeds, the box is cleared, the row's
     * comment count text passed in as tx goes up by one, for example "4" to "5", and the list
     * reloads from page 1 so the new comment can appear.
     */
    private void publishComments(final TextView tx) {
        String commentContent = commentContentEditText.getText().toString();
        if (commentContent.isEmpty() && "".isEmpty()) {
            UIUtils.showToast("文字或者照片最少输入一项～");
            return;
        }

        // mExcellenceId must have been set by a row's comment click before this runs.
        if (mExcellenceId.isEmpty()) {
            UIUtils.showToast("检测到网络不稳定，请退出重试");
            return;
        }

        JSONObject reqJson = new JSONObject();
        reqJson.put("funCode", "commmentStudentVideo");
        reqJson.put("id", mExcellenceId);
        // The user id is read from the login id cached in shared preferences.
        reqJson.put("userId", CacheProcess.getCacheValueInSharedPreferences(mContext, "loginId"));
        reqJson.put("content", commentContent);
        reqJson.put("imgContent", "");

        Log.d("=============", "reqJson: " + reqJson.toString());
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqJson.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object result) {

                String to_string = result.toString();
                Log.d("=============", "result: " + to_string);

                JSONObject jsonObject = JSONObject.parseObject(to_string);
                String resultCode = jsonObject.getString("resultCode");
                String resultMessage = jsonObject.getString("resultMessage");

                if ("1".equals(resultCode)) {
                    UIUtils.showToast(resultMessage);
                    return;
                } else if ("0".equals(resultCode)) {
                    UIUtils.showToast(resultMessage);
                    commentContentEditText.setText("");
                    // tx must hold a whole number for this parse; the new value is written only to
                    // the TextView and not to the bean.
                    int i = Integer.parseInt(tx.getText().toString() == null ? "0" : tx.getText().toString()) + 1;
                    tx.setText(String.valueOf(i));
                    mRefreshMode = PULL_DOWN_TO_REFRESH;
                    pageNo = 1;
                    initData();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // A failed request is only logged; the typed text stays in the box.
                Log.d("=============", "result: " + reasonObj.toString());
            }
        });
    }


    /**
     * 卓越点赞
     *
     * @param videoItem
     * @param view
     */

    private void clickPraiseImage(AliyunVideoListBean.VideoDataBean.VideoListBean videoItem, ImageView view, TextView num) {

        int i = 0;
        if (!TextUtils.isEmpty(videoItem.getPraiseNum())) {
            i = Integer.valueOf(videoItem.getPraiseNum());

        }
        if ("N".equals(videoItem.getIsPraise())) {
            operateThread("P", videoItem.getmExcellenceId());
            videoItem.setIsPraise("Y");
            videoItem.setPraiseNum((i + 1) + "");
            view.setImageResource(R.drawable.praise_pressed_img);
            num.setText(videoItem.getPraiseNum());
            num.setTextColor(Color.parseColor("#F2605F"));
        } else {
            operateThread("CP", videoItem.getmExcellenceId());
            videoItem.setIsPraise("N");
            // Stops the count from going below zero, so unliking at "0" leaves "0".
            if (i >= 1) {
                videoItem.setPraiseNum((i - 1) + "");
            } else {
                videoItem.setPraiseNum("0");
            }
            view.setImageResource(R.drawable.dianzan);
            num.setText(videoItem.getPraiseNum());
            num.setTextColor(Color.parseColor("#737475"));

        }

    }

    /**
     * 点赞，分享后，网络交互线程
     *
     * @param type
     * @param eId
     */
    private void operateThread(String type, String eId) {

        JSONObject reqJson = new JSONObject();
        reqJson.put("funCode", "excellenceOperation");
        reqJson.put("userId", CacheProcess.getCacheValueInSharedPreferences(mContext, "loginId"));
        reqJson.put("roleId", CacheProcess.getCacheValueInSharedPreferences(mContext, "roleId"));
        reqJson.put("operationType", type);
        reqJson.put("excellenceId", eId);

        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqJson.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object result) {
                JSONObject jsonObject = JSON.parseObject(result.toString());
                String resultMessage = jsonObject.getString("resultMessage");
                String resultCode = jsonObject.getString("resultCode");

                if ("1".equals(resultCode)) {
                    UIUtils.showToast(resultMessage);
                    return;
                }

            }

            @Override
            public void onFailure(Object reasonObj) {

            }
        });

    }

    /**
     * 点击分享图片按钮
     *
     *
     * @param tx
     */
    protected void clickShareImage(final AliyunVideoListBean.VideoDataBean.VideoListBean videoItem, MyViewHolder tx) {

        if (mprogressDialog == null) {
            mprogressDialog = new ProgressDialog(mContext);
        }
        mprogressDialog.showProcessDialog();

        View v1 = tx.student_layout;

        Bitmap bitmap = Bitmap.createBitmap(v1.getWidth(), v1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v1.draw(canvas);

        initShare(videoItem, bitmap);

    }

    /**
     * Needs mContext to be an Activity, since it reads the display size through the Activity's
     * WindowManager. The share template is laid out to that size before the row bitmap is put into
     * it. The dialog is closed here, before creatShare.
     */
    private void initShare(AliyunVideoListBean.VideoDataBean.VideoListBean videoItem, Bitmap bitmap) {
        DisplayMetrics dm = new DisplayMetrics();

        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        //实例化视图
        View viewhead = LayoutInflater.from(mContext).inflate(R.layout.share_view_student_excellence_layout, null, false);
        //布局
        layoutView(viewhead, width, height);
        ImageView imShare = (ImageView) viewhead.findViewById(R.id.share_image);
        imShare.setImageBitmap(bitmap);

        if (mprogressDialog != null) {
            mprogressDialog.closeProcessDialog();
        }

        creatShare(videoItem.getmExcellenceId(), videoItem, viewhead);

    }

    /**
     * 分享窗体
     *
     * @param eId
     * @param videoItem
     * @param v1
     */
    private void creatShare(final String eId, final AliyunVideoListBean.VideoDataBean.VideoListBean videoItem, View v1) {

        final Bitmap bmpimg = createViewBitmap(v1);
        final String finalImgUrl = ImageUtil.saveImageToGallery(mContext, bmpimg, "share_image.jpg");
        View shareView = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_layout, null);

        window = new PopupWindow(mContext);//popwindow必须指定宽、高，否则出不来东西。
        window.setContentView(shareView);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setBackgroundDrawable(null);

        window.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        //设置成灰色，设置window的透明度
        darkenBackground(0.5f);

        shareView.findViewById(R.id.image_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAvilible("com.tencent.mobileqq")) {
                    shareqq(finalImgUrl, eId, videoItem);
                } else {
                    Toast.makeText(mContext, "您需要安装QQ客户端", Toast.LENGTH_SHORT).show();
                }
                window.dismiss();

            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });


        shareView.findViewById(R.id.image_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAvilible("com.tencent.mm")) {
                    shareWeChat(bmpimg, eId, videoItem);
                } else {
                    Toast.makeText(mContext, "您需要安装微信客户端", Toast.LENGTH_SHORT).show();
                }

                window.dismiss();

            }
        });

        shareView.findViewById(R.id.image_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAvilible("com.tencent.mm")) {
                    shareWeChatfriends(bmpimg, eId, videoItem);
                } else {
                    Toast.makeText(mContext, "您需要安装微信客户端", Toast.LENGTH_SHORT).show();
                }

                window.dismiss();

            }
        });

        shareView.findViewById(R.id.image_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAvilible("com.sina.weibo")) {
                    shareWeBo(bmpimg, eId, videoItem);
                } else {
                    Toast.makeText(mContext, "您需要安装微博客户端", Toast.LENGTH_SHORT).show();
                }
                window.dismiss();
            }
        });

        shareView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();

            }
        });

    }

    /**
     * Lays the view out at the given size, then measures it with an exact width and an at-most
     * height and lays it out again at the measured size. On a 1080x2340 screen the result is 1080
     * wide and as tall as the content needs, up to 2340.
     */
    private void layoutView(View v, int width, int height) {
        // 指定整个View的大小 参数是左上角 和右下角的坐标
        v.layout(0, 0, width, height);
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(height,
                View.MeasureSpec.AT_MOST);
        /** 当然，measure完后，并不会实际改变View的尺寸，需要调用View.layout方法去进行布局。 按示例，
         * 調用layout函数后，View的大小将会变成你想要设置成的大小。
         */
        v.measure(measuredWidth, measuredHeight);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /**
     * Relies on v already having a layout from layoutView, so getWidth and getHeight are not zero;
     * the bitmap takes the view's size after the layout at the next step.
     */
    public Bitmap createViewBitmap(View v) {
        v.measure(v.getWidth(), v.getHeight());
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    private void darkenBackground(Float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    /**
     * Lists every installed package and returns true only when one name matches packageName
     * exactly.
     */
    public boolean isAvilible(String packageName) {

        //获取packagemanager
        final PackageManager packageManager = mContext.getPackageManager();

        //获取所有已安装程序的包信息
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        List<String> packagelist = new ArrayList<>();

        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                PackageInfo info = installedPackages.get(i);
                packagelist.add(info.packageName);
            }
        }
        //判断是否包含要比较的包名
        return packagelist.contains(packageName);
    }

    /**
     * Shares the saved image file with QQ as an image-only message. The forward operation and the
     * bean's forward count change only in onComplete, so a cancel or an error does not count as a
     * forward.
     */
    private void shareqq(String finalImgUrl, final String eId, final AliyunVideoListBean.VideoDataBean.VideoListBean videoItem) {
        final Bundle mBundle = new Bundle();
        mBundle.putString("imageLocalUrl", finalImgUrl);

        mBundle.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        GoldMedalCocah.mTencent.shareToQQ((Activity) mContext, mBundle, new IUiListener() {

            @Override
            public void onWarning(int p0) {
                Log.d("============", "shareqq: 警告" + p0);
            }

            @Override
            public void onError(UiError p0) {
                Log.d("============", "shareqq + errorMessage: " + p0.errorMessage);
                Log.d("============", "shareqq + errorDetail: " + p0.errorDetail);
            }

            @Override
            public void onComplete(Object p0) {
                Log.d("============", "shareqq: 完成");
                operateThread("F", eId);
                int fw = TextUtils.isEmpty(videoItem.getForwardNum()) ? 0 : Integer.valueOf(videoItem.getForwardNum());
                // The forward count of the bean goes up, for example "3" to "4", while the row's
                // TextView is left alone and shows the new value at the next bind.
                videoItem.setForwardNum(String.valueOf(++fw));

            }

            @Override
            public void onCancel() {
                Log.d("============", "shareqq: 取消");
            }
        });
    }

    private void shareWeChat(Bitmap bitimg, String eId, AliyunVideoListBean.VideoDataBean.VideoListBean videoItem) {
        WXImageObject imgObj = new WXImageObject(bitimg);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is used as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;

        // WXSceneSession sends to a chat; shareWeChatfriends uses WXSceneTimeline instead.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // 调用api接口，发送数据到微信
        GoldMedalCocah.sApi.sendReq(req);

        // The forward is recorded as soon as the request is handed to WeChat, without waiting for
        // a result.
        operateThread("F", eId);
        int fw = TextUtils.isEmpty(videoItem.getForwardNum()) ? 0 : Integer.valueOf(videoItem.getForwardNum());
        videoItem.setForwardNum(String.valueOf(++fw));

    }

    private void shareWeChatfriends(Bitmap bitimg, String eId, AliyunVideoListBean.VideoDataBean.VideoListBean videoItem) {
        WXImageObject imgObj = new WXImageObject(bitimg);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        // 调用api接口，发送数据到微信
        GoldMedalCocah.sApi.sendReq(req);
        operateThread("F", eId);
        int fw = TextUtils.isEmpty(videoItem.getForwardNum()) ? 0 : Integer.valueOf(videoItem.getForwardNum());
        videoItem.setForwardNum(String.valueOf(++fw));
    }

    /**
     * Creates and registers the Weibo share handler on the first Weibo share and reuses it after
     * that, then sends the bitmap as an image message.
     */
    private void shareWeBo(Bitmap bitimg, String eId, AliyunVideoListBean.VideoDataBean.VideoListBean videoItem) {
        if (shareHandler == null) {
            shareHandler = new WbShareHandler((Activity) mContext);
            shareHandler.registerApp();
        }

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        ImageObject imageObj = new ImageObject();
        imageObj.setImageObject(bitimg);
        weiboMessage.imageObject = imageObj;
        shareHandler.shareMessage(weiboMessage, true);

        // As with WeChat, the forward is recorded right after the message is handed to Weibo.
        operateThread("F", eId);

        int fw = TextUtils.isEmpty(videoItem.getForwardNum()) ? 0 : Integer.valueOf(videoItem.getForwardNum());
        videoItem.setForwardNum(String.valueOf(++fw));
    }
}
