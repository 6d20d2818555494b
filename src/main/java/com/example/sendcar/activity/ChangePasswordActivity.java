/*
 * Lets the logged-in user change the password. The title bar's right "确认" text validates the three
 * fields locally, and only when all checks pass does changePasswordThread post the old and new
 * password with the cached loginId. On a success code the new password's MD5 is cached under
 * "oldPwd" and the activity finishes with RESULT_OK, while the back button finishes with result
 * code 0 instead. The fields are looked up in initView, which runs after the listeners are
 * attached but before any click can reach them.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.Md5Builder;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.TitleBarView;

public class ChangePasswordActivity extends Activity {
    private EditText password_old, password_new, password_confirm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activity_change_password);
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title1);
        titleBarView.setTitleBackgroundColor(getResources().getColor(R.color.common));
        titleBarView.setTitleBar("修改密码", 0, 8, 0, false);
        titleBarView.setTitleRightText("确认");
        titleBarView.setTitleRightTextViewVisibility(View.VISIBLE);
        titleBarView.getTitleRightTextView().setTextColor(Color.parseColor("#000000"));
        titleBarView.setTitleTextColor(Color.parseColor("#000000"));
        titleBarView.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
        titleBarView.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Result code 0 equals RESULT_CANCELED, so the caller can tell a back press from a
                // successful change.
                setResult(0, intent);
                finish();
            }
        });
        titleBarView.getTitleRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure: any blank field, then new and
                // confirm differing, then the new password equal to the old one.
                if (StringUtil.isBlank(password_old.getText().toString()) || StringUtil.isBlank(password_new.getText().toString())
                        || StringUtil.isBlank(password_confirm.getText().toString())) {
                    UIUtils.showToast("请完善需要输入信息！");
                } else if (!password_new.getText().toString().equals(password_confirm.getText().toString())) {
                    UIUtils.showToast("新密码与确认密码不一致！");
                } else if (password_old.getText().toString().equals(password_confirm.getText().toString())) {
                    UIUtils.showToast("新密码与旧密码一致，请修改！");
                } else {
                    changePasswordThread();
                }
            }
        });
        initView();
        registerListener();
    }

    private void initView() {
        password_old = (EditText) findViewById(R.id.password_old);
        password_new = (EditText) findViewById(R.id.password_new);
        password_confirm = (EditText) findViewById(R.id.password_confirm);
    }

    private void changePasswordThread() {
        JSONObject tempJson = new JSONObject();
        tempJson.put("funCode", "modifyPwd");
        tempJson.put("oldPassword", password_old.getText().toString());
        // The confirm field is sent as the new password; validation has ensured it equals
        // password_new.
        tempJson.put("newPassword", password_confirm.getText().toString());
        tempJson.put("userId", CacheProcess.getCacheValueInSharedPreferences(
                getApplicationContext(), "loginId"));
        // The dialog is closed in both callbacks, so it stays up for the whole request whichever
        // way it ends.
        ProgressDialog.show(ChangePasswordActivity.this);
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), tempJson.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();
                String result = responseObj.toString();
                Log.d("result===", result);
                JSONObject jsonObjectResult = JSONObject.parseObject(result);
                String resultCode = jsonObjectResult.getString("resultCode");
                String resultMessage = jsonObjectResult.getString("resultMessage");
                // Code "1" only shows the server message and keeps the screen open for another
                // try; a code other than "0" or "1" does nothing, leaving the screen as it was.
                if ("1".equals(resultCode)) {
                    UIUtils.showToast(resultMessage);
                } else if ("0".equals(resultCode)) {
                    UIUtils.showToast(resultMessage);
                    // Cached as the login screen caches it (MD5), for auto-login and 个人资料.
                    CacheProcess.setCacheValueInSharedPreferences(getApplicationContext(), "oldPwd", Md5Builder.getMd5(password_confirm.getText().toString()));
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
                UIUtils.showToast("保存失败，请稍后重试！");
            }
        });
    }

    /**
     * Empty; all listeners are attached directly in onCreate.
     */
    private void registerListener() {

    }
}
