/*
 * Lets a user choose a new password by typing it twice, then sends it to the server as a
 * forgottenPassword request, together with the user id from the launching intent. onCreate styles
 * the window and title bar, then reads the id, binds the views and attaches the listeners, in that
 * order. Two text watchers dim or brighten the confirm button, and two eye icons switch their
 * boxes between plain and masked text. The confirm click validates the input before confirmThread
 * posts the request. A "0" result opens a success popup, and closing that popup returns result
 * code 3 to the caller and finishes the activity.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.TitleBarView;

public class SetNewScriteActivity extends Activity {
	private EditText setNewScrite,setNewScriteAgin;
	private TitleBarView title;
	private PopupWindow popupWindow;
	private ImageView setNewScriteCloseOne,setNewScriteCloseAgin;
	private TextView setNewScriteok;
	private  String new_scrite_one="";//设置的第一次密码
	private  String new_scrite_agin="";//再次确认的密码
	private int scrite_num=0;//每点击一次加一
	private int scrite_num_agin=0;//确认密码框每点击一次加一
	/**
	 * Filled by getData from the "userId" extra; it stays empty until onCreate runs that method,
	 * and it is sent unchanged in the request body.
	 */
	private String userId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // setStatusBarColor needs API 21; on older releases the system's default status bar is
	    // kept.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      //由窗口绘制状态栏背景
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(getResources().getColor(R.color.common));
  }
		setContentView(R.layout.activity_set_new_scrite);
		title=(TitleBarView) findViewById(R.id.title1);
		title.setTitleBackgroundColor(getResources().getColor(R.color.common));
		title.setTitleBar("设置新密码", 0, View.GONE, 0, false);
		title.setTitleTextColor(Color.parseColor("#000000"));
		title.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.title_left_btn_back_img));
		title.getTitleLeftButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SetNewScriteActivity.this.onBackPressed();
			}
		});
		// Order matters: registerListener uses the views that initView looks up, so swapping the
		// two calls would attach listeners to null fields.
		getData();
		initView();
		registerListener();
	}
	/**
	 * Reads the user id from the intent extras, where the caller is expected to put a "userId"
	 * string.
	 */
	private void getData() {
		Bundle bundle=getIntent().getExtras();
		userId=bundle.getString("userId");
	}
	protected void initView() {
		setNewScrite=(EditText) findViewById(R.id.set_new_scrite_one);
		setNewScriteAgin=(EditText) findViewById(R.id.set_new_scrite_agin);
		setNewScriteCloseOne=(ImageView) findViewById(R.id.set_new_scrite_close_one);
		setNewScriteCloseAgin=(ImageView) findViewById(R.id.set_new_scrite_close_agin);
		setNewScriteok=(TextView) findViewById(R.id.set_new_scrite_ok);
	}

	protected void registerListener() {
		setNewScrite.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Both watchers call the same method, so each keystroke in either box re-evaluates
				// the button's look.
				changeLoginBtn();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		setNewScriteAgin.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				changeLoginBtn();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		setNewScriteCloseOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				  //偶数显示密码
				if(scrite_num%2==0) {
					setNewScrite.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					setNewScriteCloseOne.setImageDrawable(getResources().getDrawable(R.drawable.show_num));
				}else{
					setNewScrite.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					setNewScriteCloseOne.setImageDrawable(getResources().getDrawable(R.drawable.close_num));
				}
				scrite_num++;
			}
		});
		setNewScriteCloseAgin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			//偶数显示密码	
				if(scrite_num_agin%2==0) {
					setNewScriteAgin.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					setNewScriteCloseAgin.setImageDrawable(getResources().getDrawable(R.drawable.show_num));
				}else{
					setNewScriteAgin.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					setNewScriteCloseAgin.setImageDrawable(getResources().getDrawable(R.drawable.close_num));
				}
				scrite_num_agin++;
			}
		});
		setNewScriteok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new_scrite_one=setNewScrite.getText().toString();
				new_scrite_agin=setNewScriteAgin.getText().toString();
				// Checks run in order and stop at the first failure: an empty first box, then an
				// empty second box, then a mismatch, each with its own toast.
				if("".equals(new_scrite_one)) {
					UIUtils.showToast("请输入新密码");
					return ;
				}
				if("".equals(new_scrite_agin)) {
					UIUtils.showToast("请输入确认新密码！");
					return ;
				}
				if(!(new_scrite_one.equals(new_scrite_agin))) {
					Toast.makeText(getApplication(), "两次密码请保持一致", Toast.LENGTH_SHORT).show();
					return ;
				}
				// This is always true after the mismatch return above, so every input that reaches
				// it triggers the request.
				if(new_scrite_one.equals(new_scrite_agin)){
					confirmThread();
				}
			}
		});
	}
	/**
	 * Only the alpha changes: 0.5 while either trimmed box is empty, 1.0 once both have text. The
	 * button stays clickable, and the submit checks still apply.
	 */
	private void changeLoginBtn(){
		String setscrite=setNewScrite.getText().toString().trim();
		String setscrite_again=setNewScriteAgin.getText().toString().trim();
		if(TextUtils.isEmpty(setscrite)){
			setNewScriteok.setAlpha(0.5F);
		}else if(TextUtils.isEmpty(setscrite_again)){
			setNewScriteok.setAlpha(0.5F);
	       }else{
				setNewScriteok.setAlpha(1.0F);
		 }
	}
	/**
	 * Sends the confirmed entry, which by this point equals the first one.
	 */
	private void confirmThread() {
		JSONObject object =new JSONObject();
		object.put("funCode", "forgottenPassword");
		object.put("newPassWord", new_scrite_agin);
		object.put("userId", userId);
		object.put("userType", "S");
		// The progress dialog opens before the request, and both callbacks close it first, so it
		// does not stay up after the call ends.
		ProgressDialog.show(this);
		RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), object.toString(),
				new DisposeDataListener() {
			@Override
			public void onSuccess(Object result) {//成功
				ProgressDialog.colse();
				JSONObject josn=JSONObject.parseObject(result.toString());
				String resultCode=josn.getString("resultCode");
				String resultMessage=josn.getString("resultMessage");
				// A "1" shows the server's message, a "0" opens the success popup, and any other
				// code only closes the progress dialog.
				if("1".equals(resultCode)) {
					UIUtils.showToast(resultMessage);
				}else if("0".equals(resultCode)) {
					showWindow();
				}
			}
			@Override
			public void onFailure(Object reasonObj) {//失败
				ProgressDialog.colse();
			}
		});
	}

	private void showWindow(){
		// The popup and its listeners are built once and reused on later successes.
		if(popupWindow==null) {
			View view=LayoutInflater.from(this).inflate(R.layout.success_alert_layout, null);
			View ok_btn=view.findViewById(R.id.ok_btn);
			ok_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			});
			popupWindow=new PopupWindow(this);
			popupWindow.setContentView(view);
			popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			// Outside touches and focus are both turned off, so the popup's ok button is the close
			// path the code provides.
			popupWindow.setOutsideTouchable(false);
			popupWindow.setFocusable(false);
			popupWindow.setBackgroundDrawable(null);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Dismissal ends the screen: result code 3 with an empty intent goes to the
					// caller, finish runs, and the window alpha returns to full.
					Intent intent=new Intent();
					setResult(3, intent);
					finish();
					darkenBackground(1f);
				}
			});
		}
		if(!popupWindow.isShowing()){
			popupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			// Halves this activity window's alpha while the popup is up; the dismiss listener
			// restores it to 1.
			darkenBackground(0.5f);

		}
	}
	private void darkenBackground(Float bgcolor) {
		WindowManager.LayoutParams lp=getWindow().getAttributes();
		lp.alpha=bgcolor;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(lp);
	}	
}
