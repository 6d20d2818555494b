/*
 * Runs the sign-up screen: the user enters a phone number, requests an SMS code, fills in a name
 * and a password twice, accepts the agreements and submits. Every text field and the agreement
 * checkbox call changeLoginBtn, which only dims or brightens the register button; the real checks
 * run when the button is tapped. Requesting a code posts a getCode request, stores the mobileCode
 * from a successful reply in getCodeValue, and starts a background countdown thread that drives
 * the request button through handler messages -9 and -8. Registering compares the typed code with
 * getCodeValue, hashes the password with MD5 and posts a register request; on success it logs an
 * analytics event and shows a popup whose dismissal leaves the screen.
 */
package com.example.sendcar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.DateUtil;
import com.example.sendcar.utils.DeviceUtil;
import com.example.sendcar.utils.Md5Builder;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * All screen state lives in the fields below and is used on the main thread, except countdown,
 * which the countdown thread also decrements.
 */
public class RegistActivity extends Activity {

    private ImageView left_btn;//返回按钮
    private PopupWindow popupWindow;//成功弹出框

    private EditText phone_num, verification_code, user_name, password_txt, password_agin_txt, invitation_code;//手机号，短信验证码，姓名，密码，验证密码,邀请码
    private ImageView show_password_btn, show_password_agin_btn;//显示登录密码
    private TextView verification_btn;//发送验证码
    private TextView register_btn;//注册按钮
    private TextView tv_privacy_policy; //隐私政策
    private TextView tv_user_protocol; //用户协议
    private CheckBox checkBox;//同意协议

    /**
     * Tap counters for the two eye buttons: an even value means the next tap reveals the text and
     * an odd value means it masks it again, so starting from 0 the first tap shows the characters.
     */
    private int passwordNum = 0;
    private int passwordNumAgain = 0;

    private String phoneValue = ""; //手机号的值
    private String codeValue = "";//验证码的值
    /**
     * Stays "" until a getCode reply with resultCode "0" arrives; an empty typed code is rejected
     * earlier, so registering before that reply always ends at the wrong-code toast.
     */
    private String getCodeValue = "";//服务器返回的验证码的值
    private String userName = "";//姓名
    private String password = "";//密码
    private String passwordAgain = "";//密码
    /**
     * Null until the first register tap; sent as yqCode and may be empty, since no check requires
     * it.
     */
    private String invitateValue;//邀请码的值


    /**
     * Seconds left on the code-request button, written by the countdown thread and read by the
     * handler on the main thread; it starts at 60, but the -8 handler sets it to 30, so every
     * countdown after the first lasts 30 seconds.
     */
    private int countdown = 60;
    /**
     * Kept so onDestroy can interrupt the countdown that is running.
     */
    private Thread countdownThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar colouring needs API 21; older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activity_register_layout);
        // Views must be bound before listeners are attached, or registerListener would dereference
        // null fields.
        initView();
        registerListener();
    }

    @Override
    protected void onDestroy() {
        // The interrupt wakes the thread from sleep, and its catch returns without posting -8;
        // clearing the handler then drops any -9 already queued, so no message reaches the views
        // after the activity is gone.
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        //左上角的返回按钮
        left_btn = findViewById(R.id.left_btn);

        phone_num = findViewById(R.id.phone_num);                   //手机号码的输入框
        verification_code = findViewById(R.id.verification_code);   //验证码的输入框
        verification_btn = findViewById(R.id.verification_btn);     //发送验证码按钮
        user_name = findViewById(R.id.user_name);                   //用户姓名的输入框
        password_txt = findViewById(R.id.password_txt);             //用户密码的输入框
        show_password_btn = findViewById(R.id.show_password_btn);   //显示密码的按钮
        password_agin_txt = findViewById(R.id.password_agin_txt);   //再次输入密码
        show_password_agin_btn = findViewById(R.id.show_password_agin_btn); //显示再次输入密码
        register_btn = findViewById(R.id.register_btn);             //注册按钮
        tv_privacy_policy = findViewById(R.id.tv_privacy_policy);   //隐私政策
        tv_user_protocol = findViewById(R.id.tv_user_protocol);     //用户协议
        invitation_code = findViewById(R.id.invitation_code);
        checkBox = findViewById(R.id.checkBox);
    }

    /**
     * Wires every control: the text watchers and the checkbox recompute the register button's
     * look, the eye buttons toggle masking, the code button starts the request and countdown, the
     * two links open the policy page, and the register button validates and submits.
     */
    private void registerListener() {
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Only onTextChanged does work; it fires on every edit, so the button's look follows the
        // current field contents.
        phone_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //账号改变强制改变登录按钮
                changeLoginBtn();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        verification_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeLoginBtn();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        password_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeLoginBtn();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        password_agin_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeLoginBtn();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        /**
         * 邀请码
         */
        invitation_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeLoginBtn();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        user_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeLoginBtn();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Toggling the agreement also refreshes the button, because changeLoginBtn requires the
        // box to be checked.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                changeLoginBtn();
            }
        });
        show_password_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: passwordNum 0 gives plain text and the show_num icon, then becomes 1;
                // the next tap masks again with close_num and it becomes 2.
                if (passwordNum % 2 == 0) {
                    password_txt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    show_password_btn.setImageDrawable(getResources().getDrawable(R.drawable.show_num));
                } else {
                    password_txt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    show_password_btn.setImageDrawable(getResources().getDrawable(R.drawable.close_num));
                }
                passwordNum++;
            }
        });
        show_password_agin_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same parity scheme as the first eye button, with its own counter so the two
                // fields toggle independently.
                if (passwordNumAgain % 2 == 0) {
                    password_agin_txt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    show_password_agin_btn.setImageDrawable(getResources().getDrawable(R.drawable.show_num));
                } else {
                    password_agin_txt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    show_password_agin_btn.setImageDrawable(getResources().getDrawable(R.drawable.close_num));
                }
                passwordNumAgain++;
            }
        });
        verification_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone is trimmed and validated here as well, because the code request sends
                // phoneValue directly.
                phoneValue = phone_num.getText().toString().trim();
                if ("".equals(phoneValue)) {
                    UIUtils.showToast("请输入手机号!");
                    return;
                }
                if (!StringUtil.checkMobile(phoneValue)) {
                    UIUtils.showToast("请输入合法的手机号!");
                    return;
                }
                // The request is asynchronous; the countdown below starts at once and runs
                // whatever the reply turns out to be, including a network failure.
                getCodeThread();

                // Keeping the button unclickable for the whole countdown stops a second thread
                // being started while one runs; only the -8 message makes it clickable again.
                verification_btn.setClickable(false);
                verification_btn.setAlpha(0.5f);
                verification_btn.setText(countdown + "s后重新获取");
                countdownThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Trace from 60: it posts -9, sleeps a second and decrements, repeating
                        // for 60, 59 … 1; when countdown reaches 0 the loop ends and -8 restores
                        // the button.
                        while (countdown > 0) {
                            // The handler reads countdown when it handles the message, not when it
                            // is sent, so the label shows the field's value at that moment.
                            handler.sendEmptyMessage(-9);
                            if (countdown <= 0) {
                                break;
                            }
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                // The interrupt comes from onDestroy; returning here skips the -8
                                // message, so no view update is attempted.
                                return;
                            }
                            countdown--;
                        }
                        handler.sendEmptyMessage(-8);
                    }
                });
                countdownThread.start();
            }
        });

        tv_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegistActivity.this, PrivacyPolicyActivity.class);
                // One page shows both documents; the "type" extra selects Privacy or User.
                intent.putExtra("type", "Privacy");
                startActivity(intent);
            }
        });
        tv_user_protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegistActivity.this, PrivacyPolicyActivity.class);
                intent.putExtra("type", "User");
                startActivity(intent);
            }
        });

        register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are copied into fields so registerThread can build the request from them;
                // only the phone and the invitation code are trimmed, while the code, name and
                // passwords are used as typed.
                phoneValue = phone_num.getText().toString().trim();
                codeValue = verification_code.getText().toString();
                userName = user_name.getText().toString();
                password = password_txt.getText().toString();
                passwordAgain = password_agin_txt.getText().toString();
                invitateValue = invitation_code.getText().toString().trim();
                // Checks run in a fixed order and stop at the first failure, so the user sees one
                // toast at a time: phone, phone format, code, password, confirmation, match, then
                // name.
                if ("".equals(phoneValue)) {
                    UIUtils.showToast("请输入手机号!");
                    return;
                }
                if (!StringUtil.checkMobile(phoneValue)) {
                    UIUtils.showToast("请输入合法的手机号！");
                    return;
                }
                if ("".equals(codeValue)) {
                    UIUtils.showToast("请输入验证码！");
                    return;
                }
                if ("".equals(password)) {
                    UIUtils.showToast("请输入密码！");
                    return;
                }
                if ("".equals(passwordAgain)) {
                    UIUtils.showToast("请确认密码！");
                    return;
                }
                if (!password.equals(passwordAgain)) {
                    UIUtils.showToast("两次输入密码不一致，请重新输入！");
                    return;
                }
                if ("".equals(userName)) {
                    UIUtils.showToast("请输入小音乐家的姓名！");
                    return;
                }
                // The typed code must equal the mobileCode saved from the getCode reply; the
                // agreement checkbox is looked at only afterwards, inside registerThread.
                if (getCodeValue.equals(codeValue)) {
                    registerThread();
                } else {
                    //验证失败
                    UIUtils.showToast("您输入的验证码错误，请重新输入");
                }
            }

        });
    }

    /**
     * 获取验证码
     */
    private void getCodeThread() {
        // The request body is a JSON object that names the operation in funCode, sent to the
        // shared request URL.
        final JSONObject reqJson = new JSONObject();
        reqJson.put("funCode", "getCode");
        reqJson.put("mobile", phoneValue);
        // The progress dialog is opened before the call and closed in both callbacks.
        ProgressDialog.show(RegistActivity.this);
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqJson.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();
                String result = responseObj.toString();
                JSONObject resultJson = JSONObject.parseObject(result);
                String resultCode = resultJson.getString("resultCode");
                String resultMessage = resultJson.getString("resultMessage");
                String mobileCode = resultJson.getString("mobileCode");
                // resultCode "1" only shows the server's message; "0" also saves mobileCode for
                // the comparison at registration. Any other code closes the dialog without a
                // toast.
                if ("1".equals(resultCode)) {
                    UIUtils.showToast(resultMessage);
                } else if ("0".equals(resultCode)) {
                    getCodeValue = mobileCode;
                    UIUtils.showToast(resultMessage);
                }
            }

            @Override
            public void onFailure(Object responseObj) {
                ProgressDialog.colse();
                // getCodeValue keeps its previous value here, so a code from an earlier successful
                // request still matches.
                UIUtils.showToast("获取验证码失败，请检查网络后重试");
            }
        });
    }

    /**
     * 注册
     */
    private void registerThread() {

        // The agreement check sits here rather than in the click handler, so it runs only after
        // the typed code has matched.
        if (!checkBox.isChecked()) {
            UIUtils.showToast("请阅读及同意《用户协议》和《隐私政策》");
            return;
        }
        // Overwrites the password field with its MD5 digest; the click handler re-reads the plain
        // text from the view on each tap, so a retry hashes the input again rather than the
        // digest.
        password = Md5Builder.getMd5(password);
        final JSONObject reqJson = new JSONObject();
        reqJson.put("funCode", "register");
        reqJson.put("mobile", phoneValue);
        reqJson.put("mobileCode", codeValue);
        reqJson.put("userName", userName);
        reqJson.put("password", password);
        // yqCode carries the invitation code, which is empty when the field was left blank.
        reqJson.put("yqCode", invitateValue);

        ProgressDialog.show(RegistActivity.this);
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqJson.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();
                String result = responseObj.toString();
                Log.d("================", "registerThread:reqJson  " + result);
                JSONObject resultJson = JSONObject.parseObject(result);
                String resultCode = resultJson.getString("resultCode");
                String resultMessage = resultJson.getString("resultMessage");

                // As with getCode, "1" reports the server's message and "0" means the account was
                // created.
                if ("1".equals(resultCode)) {
                    UIUtils.showToast(resultMessage);
                } else if ("0".equals(resultCode)) {
                    UIUtils.showToast(resultMessage);
                    //友盟统计
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("time", DateUtil.getCurrentDataDetail());
                    map.put("mobile", phoneValue);
                    map.put("version", DeviceUtil.getVersionName());
                    MobclickAgent.onEventObject(RegistActivity.this, "UM_Register_APP_Android", map);
                    // The popup's dismiss listener calls onBackPressed, so closing it is what
                    // leaves the screen.
                    showWindow();
                }
            }

            @Override
            public void onFailure(Object responseObj) {
                // A failed call only closes the dialog; no toast is shown.
                ProgressDialog.colse();
            }
        });
    }

    /**
     * Created on the main thread during field initialisation, so the no-argument Handler binds to
     * the main looper and handleMessage runs where views may be updated; onDestroy clears its
     * pending messages.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // -9 refreshes the seconds label on each tick; -8 ends the countdown, re-enables the
            // button and sets countdown to 30 for the next request.
            switch (msg.what) {
                case -9:
                    verification_btn.setText(countdown + "s后重新获取");
                    verification_btn.setAlpha(0.5f);
                    break;
                case -8:
                    verification_btn.setText("获取验证码");
                    verification_btn.setAlpha(1.0f);
                    verification_btn.setClickable(true);
                    countdown = 30;
                    break;
            }
        }
    };

    /**
     * 登录按钮是否可以，改变值
     */
    private void changeLoginBtn() {
        // Sets only the register button's opacity: 0.5 when any required field is blank after
        // trimming or the agreement is unchecked, otherwise 1.0. The button stays clickable either
        // way, so the click handler repeats the checks.
        String phoneNum = phone_num.getText().toString().trim();
        String codeNum = verification_code.getText().toString().trim();
        String password = password_txt.getText().toString().trim();
        String passwordAgain = password_agin_txt.getText().toString().trim();
        // The invitation code takes part in none of the checks below, so it is optional.
        String invitationCode = invitation_code.getText().toString().trim();
        String userNmae = user_name.getText().toString().trim();
        boolean checkboxStatus = checkBox.isChecked();
        // Because of the trim, a field holding only spaces counts as empty here, although the
        // click handler accepts spaces in the code, name and passwords.
        if (TextUtils.isEmpty(phoneNum)) {
            //账号为空
            register_btn.setAlpha(0.5f);
            return;
        }
        if (TextUtils.isEmpty(codeNum)) {
            //验证码为空
            register_btn.setAlpha(0.5f);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            //密码为空
            register_btn.setAlpha(0.5f);
            return;
        }
        if (TextUtils.isEmpty(passwordAgain)) {
            //确认密码为空
            register_btn.setAlpha(0.5f);
            return;
        }
        if (TextUtils.isEmpty(userNmae)) {
            //姓名为空
            register_btn.setAlpha(0.5f);
            return;
        }
        if (!checkboxStatus) {
            //是否同意协议
            register_btn.setAlpha(0.5f);
            return;
        }


        register_btn.setAlpha(1.0f);
    }

    /**
     * 注册成功的弹出框，黑色半透明
     */
    private void showWindow() {
        // The popup is built once and reused; later calls only show it again if it is hidden.
        if (popupWindow == null) {
            View customView = LayoutInflater.from(this).inflate(R.layout.success_alert_layout, null);
            ((TextView) customView.findViewById(R.id.tip_title)).setText("注册成功！");
            customView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing here triggers the dismiss listener set below.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            popupWindow = new PopupWindow(this);
            popupWindow.setContentView(customView);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Touches outside the popup do not dismiss it, leaving the OK button to close it.
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(false);
            popupWindow.setBackgroundDrawable(null);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissal leaves the registration screen and restores full window opacity.
                    onBackPressed();
                    darkenBackground(1f);
                }
            });
        }
        if (!popupWindow.isShowing()) {
            // Centred over the decor view, with the activity window dimmed to half opacity behind
            // it.
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            darkenBackground(0.5f);
        }
    }

    /**
     * 每当显示弹窗后，设置其背景暗度，有灰色半透明明显提示
     */
    private void darkenBackground(Float bgcolor) {
        // Sets the alpha of the whole activity window: 0.5 while the popup is showing and 1.0
        // after it is dismissed; FLAG_DIM_BEHIND is added on both calls.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgcolor;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

}
