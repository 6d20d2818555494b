/*
 * Resets a forgotten password in two steps. getCode checks the mobile number and asks the server
 * for a code; a successful reply stores the expected code and the user's id in fields. The next
 * button compares the typed code with that stored one and, on a match, opens SetNewScriteActivity
 * with the userId. When that screen returns result code 3, this one finishes too.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.TitleBarView;

/**
 * 忘记密码: the mobile number is checked with a code (getCode), then SetNewScriteActivity sets the
 * new password of that user.
 */
public class ForgetPasswordActivity extends Activity {

    private EditText phoneText, codeText;
    /**
     * Empty until a getCode reply with resultCode "0"; a later successful reply overwrites both.
     */
    private String mobileCode = "", userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        TitleBarView title = (TitleBarView) findViewById(R.id.title1);
        title.setTitleBar("忘记密码", 0, 8, 8, false);
        title.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
        title.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        phoneText = (EditText) findViewById(R.id.forget_phone);
        codeText = (EditText) findViewById(R.id.forget_code);
        findViewById(R.id.forget_get_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        findViewById(R.id.forget_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fails while no code has been fetched (userId still blank) or when the trimmed
                // input differs from the server's mobileCode.
                if (StringUtil.isBlank(userId) || !mobileCode.equals(codeText.getText().toString().trim())) {
                    UIUtils.showToast("您输入的验证码错误，请重新输入");
                    return;
                }
                Intent intent = new Intent(ForgetPasswordActivity.this, SetNewScriteActivity.class);
                intent.putExtra("userId", userId);
                // Request code 3 is matched in onActivityResult.
                startActivityForResult(intent, 3);
            }
        });
    }

    private void getCode() {
        String mobile = phoneText.getText().toString().trim();
        // StringUtil.checkMobile rejects the number before any request is sent.
        if (!StringUtil.checkMobile(mobile)) {
            UIUtils.showToast("请输入合法的手机号");
            return;
        }
        JSONObject para = new JSONObject();
        para.put("funCode", "getCode");
        para.put("mobile", mobile);
        ProgressDialog.show(this);
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), para.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();
                JSONObject reply = JSONObject.parseObject(responseObj.toString());
                // Only a "0" reply stores the code and userId; the server's message is shown
                // either way, so both success and refusal reach the user.
                if ("0".equals(reply.getString("resultCode"))) {
                    mobileCode = reply.getString("mobileCode");
                    userId = reply.getString("userId");
                }
                UIUtils.showToast(reply.getString("resultMessage"));
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
                // A network failure leaves any code and userId fetched earlier in place.
                UIUtils.showToast("获取验证码失败，请检查网络后重试");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 3; any other result leaves this screen
        // open so the user can try again.
        if (requestCode == 3 && resultCode == 3) {
            finish();
        }
    }
}
