/*
 * Shows the details of a booked practice lesson when the user opens it from a Tencent XG push
 * notification. onCreate styles the status bar and title bar, then runs three steps in a fixed
 * order. initData parses the notification's custom JSON into the string fields. initView binds the
 * widgets. setData writes the fields into those widgets and loads the teacher and student head
 * images with Glide.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.view.ShapedImageView;
import com.example.sendcar.view.TitleBarView;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PushClassDetailActivity extends Activity {
	/**
	 * Every field starts as an empty string, so setData can still build its text when there is no
	 * click result or the JSON fails to parse.
	 */
	private String classTitle = "";
	private String classesType = "";
	private String lessonDate = "";
	private String musicTypeName = "";
	private String lastName = "";
	private String teacherImg = "";
	private String teacherTel = "";
	private String studentName = "";
	private String studentImage = "";
	private String classesSts = "";

	private TextView class_info;
	private ShapedImageView tea_head_img;
    private TextView tea_name;
    private TextView class_sts;
    private TextView class_time;
    private TextView stu_name;
    private ShapedImageView stu_head_img;
	private TitleBarView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setting the status bar color needs API 21 (Lollipop), so older devices keep the default
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.common));
		}
		setContentView(R.layout.activity_push_class_detail_layout);

		title = (TitleBarView)findViewById(R.id.title1);
		title.setTitleBar("约课信息详情",0,View.GONE,View.GONE, false);
		title.setTitleBackgroundColor(getResources().getColor(R.color.common));
		title.getTitleTextView().setTextColor(Color.BLACK);
		title.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
		title.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// initData and initView must both finish before setData, which reads the fields and writes
		// to the bound views.
		initData();
		initView();
		setData();
	}
    private void initData() {
    	// When this returns null, nothing is parsed and every field stays empty.
    	XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if(click != null){
			String customStr = click.getCustomContent();
			try {
				// If the JSON constructor throws, no optString call runs, so all fields stay
				// empty; optString itself returns an empty string for a missing key.
				JSONObject jsonObject = new JSONObject(customStr);
				classTitle = jsonObject.optString("classTitle");
				classesType = jsonObject.optString("classesType");
				lessonDate = jsonObject.optString("lessonDate");
				musicTypeName = jsonObject.optString("musicTypeName");
				lastName = jsonObject.optString("lastName");
				teacherImg = jsonObject.optString("teacherImg");
				teacherTel = jsonObject.optString("teacherTel");
				studentName = jsonObject.optString("studentName");
				studentImage = jsonObject.optString("studentImage");
				classesSts = jsonObject.optString("classesSts");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	private void initView() {
    	class_info = (TextView)findViewById(R.id.class_info);
    	tea_head_img = (ShapedImageView)findViewById(R.id.tea_head_img);
    	tea_name = (TextView)findViewById(R.id.tea_name);
    	class_sts = (TextView)findViewById(R.id.class_sts);
    	class_time = (TextView)findViewById(R.id.class_time);
    	stu_name = (TextView)findViewById(R.id.stu_name);
    	stu_head_img = (ShapedImageView)findViewById(R.id.stu_head_img);
	}
	private void setData() {
    	// classesType is shown as a minute count, so "30" and musicTypeName "钢琴" give "30分钟钢琴陪练课".
    	class_info.setText(classesType+"分钟"+musicTypeName+"陪练课");
    	if ("A".equals(classesSts)) {
    		class_sts.setText("（已预约）");
		}else if ("E".equals(classesSts)) {
			class_sts.setText("（已取消）");
		}
    	class_time.setText("上课时间："+lessonDate);

		// A blank URL skips the load and leaves the image view as the layout defines it.
		if(!StringUtil.isBlank(teacherImg)){
			Glide.with(this).load(teacherImg).into(tea_head_img);
		}
    	// The teacher's surname, the word for teacher, three spaces, then the phone number.
    	tea_name.setText(lastName+"老师   "+teacherTel);

    	if(!StringUtil.isBlank(studentImage)){
			Glide.with(this).load(studentImage).into(stu_head_img);
		}
    	stu_name.setText(studentName);
	}
}
