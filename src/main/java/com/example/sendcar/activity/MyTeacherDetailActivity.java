/*
 * Shows the profile of one teacher passed in by the caller and lets the user confirm that teacher.
 * onCreate styles the bars, then initData takes a serialized TeacherBean and its list position
 * from the intent extras, initView binds the views and the confirm button, and setData fills them.
 * This order is required because setData reads teacherBean and writes to the bound views. Optional
 * text fields are set only when non-blank, the experience and info text go through getFinalString
 * to replace HTML entities, and the specialty field is parsed as a JSON array whose entries become
 * coloured tag views.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.model.TeacherBean;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.MyViewGroup;
import com.example.sendcar.view.ShapedImageView;
import com.example.sendcar.view.TitleBarView;

/**
 * 我的老师详情
 * */
public class MyTeacherDetailActivity extends Activity {
	private TitleBarView title;//顶部条
	private ShapedImageView tea_head_img;//教师老师头像
	private TextView tea_name;//老师名字
	private TextView tea_sex;//老师性别
	private TextView tea_avg;//教龄
	private TextView tea_graduateUniversity;//毕业院校
	private TextView experience;//经验
	private MyViewGroup teachSpecialty_group;//特色特点
	private TextView teacher_info;//老师信息
	private TeacherBean teacherBean;//老师bean
	/**
	 * Sent back unchanged to the caller when the user confirms.
	 */
	private int position;//老师位置
	private TextView ok_btn;//确定

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.common));
			
		}
		setContentView(R.layout.activity_teacher_detail_layout);
		title = (TitleBarView)findViewById(R.id.title1);
			title.setTitleBar("教师详情", View.VISIBLE, View.GONE, View.GONE, false);
			title.setTitleBackgroundColor(getResources().getColor(R.color.common));
			title.getTitleTextView().setTextColor(Color.BLACK);
			title.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
			title.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyTeacherDetailActivity.this.onBackPressed();
				}
			});
		    initData();
			initView();
			setData();
	}
	/**
	 * 初始化数据
	 * */
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// The intent must carry the "TeacherBean" extra because setData calls methods on
		// teacherBean without a null check. getInt yields 0 if "position" is missing.
		teacherBean = (TeacherBean) bundle.getSerializable("TeacherBean");
		position = bundle.getInt("position");
	}

	private void initView() {
		tea_head_img = (ShapedImageView) findViewById(R.id.tea_head_img);
		tea_name = (TextView) findViewById(R.id.tea_name);
		tea_sex = (TextView) findViewById(R.id.tea_sex);
		tea_avg = (TextView) findViewById(R.id.tea_avg);
		tea_graduateUniversity = (TextView) findViewById(R.id.tea_graduateUniversity);
		teachSpecialty_group = (MyViewGroup) findViewById(R.id.teachSpecialty_group);
		experience = (TextView) findViewById(R.id.experience);
		teacher_info = (TextView) findViewById(R.id.teacher_info);
		ok_btn=(TextView)findViewById(R.id.ok_btn);
		// The position goes back as a String extra, so position 2 becomes "2", and the receiver
		// has to read it with getStringExtra rather than getIntExtra.
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("position", position + "");
				setResult(Activity.RESULT_OK, intent);
				//结束当前的页面
				MyTeacherDetailActivity.this.finish();
			}
		});
	}

	/**
	 * 设置数据
	 * 
	 * */
	private void setData() {
		// 设置数据
		if (!StringUtil.isBlank(teacherBean.getTeacherUrl())) {
			Glide.with(this).load(teacherBean.getTeacherUrl())// 设置头像图片
					.into(tea_head_img);
		}
		// The name is always set, with the 老师 suffix appended; a null name would appear as
		// "null老师".
		tea_name.setText(teacherBean.getTeacherName()+"老师");// 老师名称
		// When a field is blank its setText is skipped, so that view keeps its layout text.
		if (!StringUtil.isBlank(teacherBean.getTeacherSex())) {
			tea_sex.setText("性别：" + teacherBean.getTeacherSex());// 老师性别
		}
		if (!StringUtil.isBlank(teacherBean.getSeniority())) {
			tea_avg.setText(teacherBean.getSeniority() + "教龄");// 教龄
		}
		if (!StringUtil.isBlank(teacherBean.getGraduateUniversity())) {
			tea_graduateUniversity.setText(teacherBean.getGraduateUniversity());// 毕业院校
		}
		if (!StringUtil.isBlank(teacherBean.getExperience())) {
			experience.setText(getFinalString(teacherBean.getExperience()));// 经验
		}
		if (!StringUtil.isBlank(teacherBean.getTeacherInfo())) {
			teacher_info.setText(getFinalString(teacherBean.getTeacherInfo()));// 老师信息
		}
		// 解析JSON
		if (!StringUtil.isBlank(teacherBean.getTeachSpecialty())) {
			// The specialty value is expected to be JSON array text, and the toString of each
			// element becomes one tag label.
			JSONArray array = JSON.parseArray(teacherBean
					.getTeachSpecialty());
			// 绘制view
			drawView(array);
		}
	}

	// 处理字符串
	private String getFinalString(String source) {
		// Entities are swapped as plain text. "&nbsp;" is removed rather than turned into a space,
		// and "&quot;" becomes a quote with a space on each side.
		return source.replace("&nbsp;", "")
				.replace("&quot;", " ' ")
				.replace("&rsquo;", "’")
				.replace("&ldquo;", "“")
				.replace("&bdquo;", "„")
				.replace("&lsquo;", "‘")
				.replace("&sbquo;", "‚")
				.replace("&rdquo;", "”")
				.replace("&lt;", "<")
				.replace("&gt;", ">");
	}

	/**
	 * Clears the group first so that a second call does not add the tags twice. Each tag is
	 * inflated with no parent, so its layout params are built here: wrap content, with 10dp of
	 * margin to the right and below, converted to pixels by UIUtils.dip2px.
	 */
	private void drawView(JSONArray array) {
		teachSpecialty_group.removeAllViews();
		for (int index = 0; index < array.size(); index++) {
			// 通过LayoutInflater加载标签视图
			TextView textview = (TextView) LayoutInflater.from(this).inflate(
					R.layout.teacher_detail_trait_item, null);
			// 新建一个属性描述类的对象
			ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// 设置view之间相隔的距离

			marginParams.setMargins(0, 0, UIUtils.dip2px(10),
					UIUtils.dip2px(10));
			textview.setGravity(Gravity.CENTER);
			// The tag records the element's position in the array.
			textview.setTag(index);
			textview.setText(array.get(index).toString());
			// The colour index shifts by one for each row of three, so a different colour leads
			// each row. Indices 0, 1 and 2 give 1, 2 and 0; indices 3, 4 and 5 give 2, 0 and 1;
			// index 6 gives (2+6+1)%3 = 0. Case 1 uses #3475FF with bg1, case 2 uses #FF8C43 with
			// bg2, and case 0 uses #34CCB2 with bg3. The value is always 0 to 2, so the default
			// branch is never taken.
			switch (((index > 0 ? index / 3 : 0) + index + 1) % 3) {
			case 1:
				textview.setTextColor(Color.parseColor("#3475FF"));
				textview.setBackgroundResource(R.drawable.teacher_detail_trait_item_bg1);
				break;
			case 0:
				textview.setTextColor(Color.parseColor("#34CCB2"));
				textview.setBackgroundResource(R.drawable.teacher_detail_trait_item_bg3);
				break;
			case 2:
				textview.setTextColor(Color.parseColor("#FF8C43"));
				textview.setBackgroundResource(R.drawable.teacher_detail_trait_item_bg2);
				break;
			default:
				break;
			}
			// 添加
			teachSpecialty_group.addView(textview, marginParams);
		}
	}

}
