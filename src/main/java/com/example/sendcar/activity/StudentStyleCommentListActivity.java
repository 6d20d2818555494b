/*
 * Shows a paged list of comments for the item whose id arrives as the "excellenceId" intent extra,
 * and opens the publish screen for that same id. onResume and a pull-down reset pageNo to 1, and a
 * pull-up increments it. Each of these calls initData, which posts a "queryCommentList" request;
 * setData appends the returned "commentArray" to commentsList. CommentsAdapter holds the same list
 * instance, so the activity changes the list and then calls notifyDataSetChanged. Each row shows
 * either a coach layout with a star rating or a student layout, chosen by whether the row has
 * "startCount".
 */
package com.example.sendcar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.adapter.RLCommentsGridViewAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.PullToRefreshLayout;
import com.example.sendcar.view.PullableListView;
import com.example.sendcar.view.ShapedImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class StudentStyleCommentListActivity extends AppCompatActivity {

	public static final int PULL_DOWN_TO_REFRESH = 0;
	public static final int PULL_UP_TO_LOAD_MORE = 1;
	private TextView publish;
	private ImageView left_btn;
	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;
	private ImageView list_empty_tip;//列表为空提示
	private CommentsAdapter commentsAdapter;

	/**
	 * Picks which PullToRefreshLayout finish call the request callbacks make; only the two refresh
	 * listeners set it.
	 */
	private int mRefreshMode = PULL_DOWN_TO_REFRESH;
	private int pageNo = 1;
	/**
	 * Replaced by the response's "pageCount" when that key is present, otherwise it keeps its last
	 * value (initially 1); setData compares pageNo with it to decide whether pull-up stays
	 * enabled.
	 */
	private int pageCount = 1;

	private String mExcellenceId;
	private ArrayList<JSONObject> commentsList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.common));
		}
		mExcellenceId = getIntent().getExtras().getString("excellenceId");
		// finish() does not return from onCreate, so the layout and listeners are still set up;
		// onResume repeats the blank check so no request is sent for a blank id.
		if (StringUtil.isBlank(mExcellenceId)) {
			finish();
		}
		setContentView(R.layout.activity_student_style_comment_list);
		initView();
		setListener();
	}

	@Override
	public void onResume() {
		// Runs on first display and again on returning from the publish screen, so a newly posted
		// comment shows after page 1 is reloaded.
		if(!StringUtil.isBlank(mExcellenceId)){
			pageNo = 1;
			initData();
		}
		super.onResume();
	}

	private void initView() {
		left_btn = (ImageView) findViewById(R.id.left_btn);
		publish = (TextView) findViewById(R.id.publish);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout view) {
				mRefreshMode = PULL_DOWN_TO_REFRESH;
				pageNo = 1;
				// Re-enabled here because setData turns load-more off once the last page has been
				// reached.
				refreshLayout.setCanLoadMore(true);
				initData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout view) {
				mRefreshMode = PULL_UP_TO_LOAD_MORE;
				// Incremented before the request; onFailure rolls it back so a failed page can be
				// requested again.
				++pageNo;
				initData();
			}
		});
		listView = (PullableListView) findViewById(R.id.list_view);
		commentsAdapter = new CommentsAdapter(this, commentsList);
		listView.setAdapter(commentsAdapter);
		list_empty_tip = (ImageView) findViewById(R.id.list_empty_tip);
	}

	private void setListener() {
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到发布评论界面
				Intent intent = new Intent(StudentStyleCommentListActivity.this, StndentStyleCommentPublishActivity.class);
				intent.putExtra("excellenceId", mExcellenceId);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		// Page 1 replaces the whole list, so stale rows are cleared and the view notified before
		// the request goes out; later pages only append.
		if(pageNo==1){
			commentsList.clear();
			commentsAdapter.notifyDataSetChanged();
		}
		JSONObject reqParam = new JSONObject();
		reqParam.put("funCode", "queryCommentList");
		reqParam.put("id", mExcellenceId);
		// Sent as a string rather than a number.
		reqParam.put("pageNo", pageNo + "");

		Log.d("===============", "initData: " + reqParam.toString());
		ProgressDialog.show(this);
		RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqParam.toString(), new DisposeDataListener() {
			@Override
			public void onSuccess(Object responseObj) {
				// Success and failure both close the dialog and end whichever refresh gesture
				// started the request, or the layout would stay in its loading state.
				ProgressDialog.colse();
				if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
					refreshLayout.refreshFinish(0);
				} else {
					refreshLayout.loadmoreFinish(0);
				}
				Log.d("===============", "result: " + responseObj.toString());
				setData(responseObj.toString());
			}

			@Override
			public void onFailure(Object reasonObj) {
				ProgressDialog.colse();
				if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
					refreshLayout.refreshFinish(0);
				} else {
					refreshLayout.loadmoreFinish(0);
					// Undoes the increment from onLoadMore, e.g. a failed page 3 puts pageNo back
					// to 2, so the next pull-up asks for page 3 again; pageNo never drops below 1.
					if (pageNo > 1) {
						--pageNo;
					}
				}
			}
		});
	}

	private void setData(String result) {
		// Response codes other than "0" and "1" change nothing except pageCount.
		if (StringUtil.isBlank(result)) {
			return;
		}
		JSONObject reqData = JSONObject.parseObject(result);
		String resultCode = reqData.getString("resultCode");
		String resultMessage = reqData.getString("resultMessage");
		Integer respPageCount = reqData.getInteger("pageCount");
		if (respPageCount != null) {
			pageCount = respPageCount;
		}
		if ("1".equals(resultCode)) {
			// Code "1" hides the whole refresh layout in favour of empty_view and shows the server
			// message as a toast.
			UIUtils.showToast(resultMessage);
			refreshLayout.setVisibility(View.GONE);
			findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
		} else if ("0".equals(resultCode)) {
			JSONArray array = reqData.getJSONArray("commentArray");
			// Entries are appended in response order after any rows already loaded.
			for (int i = 0; i < array.size(); i++) {
				JSONObject temp = (JSONObject) array.get(i);
				commentsList.add(temp);
			}
			// Tests the accumulated list, not just this page, so an empty later page still leaves
			// the earlier rows shown.
			if (commentsList.size() > 0) {
				list_empty_tip.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				commentsAdapter.notifyDataSetChanged();
			} else {
				listView.setVisibility(View.GONE);
				list_empty_tip.setVisibility(View.VISIBLE);
			}

			// Example: with pageCount 3, pages 1 and 2 leave pull-up enabled and page 3 disables
			// it.
			if(pageNo>=pageCount){
				refreshLayout.setCanLoadMore(false);
			}else{
				refreshLayout.setCanLoadMore(true);
			}
			if(pageNo==1){
				listView.setSelection(0);
			}else{
				// Example: after page 2 the list jumps to row (2-1)*50-3 = 47, and after page 3 to
				// row 97.
				listView.setSelection((pageNo-1)*50 - 3);
			}
		}
	}

	/**
	 * Binds commentsList entries to rows. mList is the activity's own list, so no data is copied
	 * here.
	 */
	public class CommentsAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<JSONObject> mList;

		public CommentsAdapter(Context mContext, ArrayList<JSONObject> mList) {
			this.mContext = mContext;
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			// Every bound view is set in both branches below, because a recycled row still carries
			// the previous row's visibility, text and image.
			ViewHolder mHolder;//优化变量
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.studnet_style_comment_item_layout, null);

				mHolder = new ViewHolder();
				mHolder.userHeadImg = (ShapedImageView) view.findViewById(R.id.user_head_img);
				mHolder.userName = (TextView) view.findViewById(R.id.user_name);
				mHolder.star_rating_layout = (LinearLayout) view.findViewById(R.id.star_rating_layout);
				mHolder.star_rating1 = (ImageView) view.findViewById(R.id.star_rating1);
				mHolder.star_rating2 = (ImageView) view.findViewById(R.id.star_rating2);
				mHolder.star_rating3 = (ImageView) view.findViewById(R.id.star_rating3);
				mHolder.star_rating4 = (ImageView) view.findViewById(R.id.star_rating4);
				mHolder.star_rating5 = (ImageView) view.findViewById(R.id.star_rating5);

				mHolder.content = (TextView) view.findViewById(R.id.content);
				mHolder.comments_grid_view = (GridView) view.findViewById(R.id.comments_grid_view);
				mHolder.actionDate = (TextView) view.findViewById(R.id.action_date);
				mHolder.divider_view = view.findViewById(R.id.divider_view);
				view.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) view.getTag();
			}

			JSONObject json = mList.get(position);

			String content = json.getString("content");
			if (!StringUtil.isBlank(content)) {
				mHolder.content.setVisibility(View.VISIBLE);
				mHolder.content.setText(content);
			} else {
				mHolder.content.setVisibility(View.GONE);
			}

			String imgContent = json.getString("imgContent");
			if (!StringUtil.isBlank(imgContent)) {
				// Each comma-separated piece becomes one URL, and a new grid adapter is built on
				// every bind. Its delete and add hooks are left empty.
				String[] imgPathArray = imgContent.split(",");
				final ArrayList<String> imgUrls = new ArrayList<String>();
				for (int i = 0; i < imgPathArray.length; i++) {
					imgUrls.add(imgPathArray[i]);
				}
				RLCommentsGridViewAdapter adapter = new RLCommentsGridViewAdapter(mContext, imgUrls, true) {
					@Override
					protected void deleteImage(int position) {
					}

					@Override
					protected void addImage() {
					}

					@Override
					protected void showBigPhoto(int position) {
						// A blank piece, e.g. from a trailing comma, is rejected with a toast
						// instead of opening the viewer.
						if (StringUtil.isBlank(imgUrls.get(position))) {
							UIUtils.showToast("此图片格式不正确！");
							return;
						}
						Intent intent = new Intent(mContext, NewBigImageActivity.class);
						ArrayList<String> urls = imgUrls;
						if (!true && urls.size() < 9) {
							urls.remove(urls.size() - 1);
						}
						intent.putStringArrayListExtra("urls", urls);
						// Every image index gets an {0, 0} entry under "xyMap", and "position"
						// tells the viewer which URL to open first.
						HashMap<Integer, float[]> map = new HashMap<>();
						for (int k = 0; k < urls.size(); k++) {
							float[] position_ = {0.0f, 0.0f};
							map.put(k, position_);
						}
						intent.putExtra("xyMap", map);
						intent.putExtra("position", position);
						mContext.startActivity(intent);

					}
				};
				mHolder.comments_grid_view.setAdapter(adapter);
				mHolder.comments_grid_view.setVisibility(View.VISIBLE);
			} else {
				mHolder.comments_grid_view.setVisibility(View.GONE);
			}

			// A non-empty "startCount" selects the coach layout; its absence means a student
			// comment.
			String startCount = json.getString("startCount");//有startCount存在代表教练评论
			String userName = json.getString("userName");
			if (userName == null) {
				userName = "";
			}
			String headImg = json.getString("headImg");
			if (!TextUtils.isEmpty(startCount)) {//显示教练头像
				//加载教练头像
				if (!StringUtil.isBlank(headImg)) {
					Glide.with(mContext)
							.load(headImg)
							.into(mHolder.userHeadImg);
				} else {
					// Clearing first cancels any Glide load still pending for this recycled view,
					// so it cannot overwrite the placeholder avatar.
					Glide.clear(mHolder.userHeadImg);
					mHolder.userHeadImg.setImageResource(R.drawable.teacher_avatar);
				}
				//设置教练名称
				if (userName.isEmpty() || userName.matches("^[0-9a-zA-Z].*")) {
					mHolder.userName.setText(userName + "老师");
				} else {
					mHolder.userName.setText(userName.substring(0, 1) + "老师");
				}
				//星级
				try {
					// Example: 3 shows stars one to three and hides four and five. A value of 0 or
					// below hides the whole rating layout, and anything above 5 shows all five
					// stars.
					int starCount = Integer.parseInt(startCount);
					mHolder.star_rating1.setVisibility(starCount >= 1 ? View.VISIBLE : View.GONE);
					mHolder.star_rating2.setVisibility(starCount >= 2 ? View.VISIBLE : View.GONE);
					mHolder.star_rating3.setVisibility(starCount >= 3 ? View.VISIBLE : View.GONE);
					mHolder.star_rating4.setVisibility(starCount >= 4 ? View.VISIBLE : View.GONE);
					mHolder.star_rating5.setVisibility(starCount >= 5 ? View.VISIBLE : View.GONE);

					mHolder.star_rating_layout.setVisibility(starCount >= 1 ? View.VISIBLE : View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
					mHolder.star_rating_layout.setVisibility(View.GONE);
				}
			} else {//显示学员名称
				//加载学员头像
				if (!StringUtil.isBlank(headImg)) {
					Glide.with(mContext)
							.load(headImg)
							.into(mHolder.userHeadImg);
				} else {
					Glide.clear(mHolder.userHeadImg);
					mHolder.userHeadImg.setImageResource(R.drawable.student_avatar);
				}
				//设置学员名称
				mHolder.userName.setText(userName);
				// Hidden explicitly because a recycled coach row may have left the rating visible.
				mHolder.star_rating_layout.setVisibility(View.GONE);
			}

			String datetimeString = json.getString("dateTime");
			mHolder.actionDate.setText(datetimeString);

			// The last row has no divider under it.
			if (position == mList.size() - 1) {
				mHolder.divider_view.setVisibility(View.GONE);
			} else {
				mHolder.divider_view.setVisibility(View.VISIBLE);
			}
			return view;
		}

		class ViewHolder {
			ShapedImageView userHeadImg;
			TextView userName;

			LinearLayout star_rating_layout;
			ImageView star_rating1;
			ImageView star_rating2;
			ImageView star_rating3;
			ImageView star_rating4;
			ImageView star_rating5;

			TextView content;
			GridView comments_grid_view;
			TextView actionDate;

			View divider_view;
		}
	}

}
