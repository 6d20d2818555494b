/*
 * Shows a login screen with two modes, password and SMS code, switched by two tabs that set
 * loginFlag and changetab. On start it reads optional videoId and lessonId extras, asks for
 * runtime permissions and, if a name and password are cached in shared preferences, logs in
 * without user input. Both modes send the same "login" JSON request through RequestCenter, and
 * LoginResult caches the response and opens a video page, a lesson page or HomeActivity. Fetching
 * an SMS code starts a background countdown thread that posts messages to handler, which updates
 * the code button on the UI thread; onDestroy interrupts that thread and drops pending messages.
 */
package com.example.sendcar.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.umeng.analytics.MobclickAgent;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

/**
 * 登录
 */
public class LoginActivity extends Activity {
    private static final String TAG = "LoginActivity";
    /**
     * Request code for the permission request; onRequestPermissionsResult checks for the same
     * value as the literal 100.
     */
    private final int REQUEST_CODE_ADDRESS = 100;
    private RelativeLayout pwd_login_layout, phone_login_layout;
    private ImageView show_password_btn;
    private EditText user_name_txt, password_txt, login_input_code;
    /**
     * phoneCode holds the code returned by a successful getCode response. The login button
     * compares the typed code against it, and every login request sends it as mobileCode, so in
     * password mode it stays empty until a code has been fetched.
     */
    private String phoneCode = "",username="",password="",mobile="";
    /**
     * loginFlag tells the server which mode is used ("pwd" or "mobile"); md5Pwd is the hashed
     * value sent as the password field.
     */
    private String loginFlag = "pwd",md5Pwd;
    private TextView loginGetCode,change_login_pwd, change_login_phone, mBtnLogin, forget_password;
    private LinearLayout login_register;
    /**
     * True while the SMS tab is shown; login() reads the password field only when this is false.
     */
    private boolean changetab = false;
    /**
     * Time in milliseconds of the last back press, used for the double-press exit in onKeyDown.
     */
    private long exitTime = 0;
    /**
     * passwordNum's parity decides password visibility. codeCountdown is the seconds left before a
     * new code can be requested; the countdown thread and the handler both read and change it.
     */
    private int passwordNum = 0,codeCountdown = 60;
    /**
     * Optional ids from the starting intent; LoginResult uses them to choose the screen opened
     * after a successful login.
     */
    private String videoId,lessonId;
    private Thread countdownThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#FFFFFF"));
        }
        setContentView(R.layout.login_activity);
        // getExtras returns null when the activity is started without extras, so each lookup
        // checks the bundle first.
        Bundle bundle = getIntent().getExtras();
        try {
            if (bundle != null) {
                if (bundle.containsKey("videoId")) {
                    videoId = bundle.getString("videoId");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        try{
            if (bundle != null) {
                if (bundle.containsKey("lessonId")) {
                    lessonId = bundle.getString("lessonId");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // initView must run before registerListener, because registerListener attaches listeners
        // to the views it looks up.
        initView();
        registerListener();
        checkPermissioin();
        // Runs right away, without waiting for the permission dialog's result.
        autoLogin();
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        // Both values must be present, or the normal form is used. The cached password is sent as
        // stored, while login() hashes the typed password before sending.
        String cacheName = CacheProcess.getCacheValueInSharedPreferences(this , "loginName");
        String cachePwd = CacheProcess.getCacheValueInSharedPreferences(this , "oldPwd");

        if (TextUtils.isEmpty(cacheName) || TextUtils.isEmpty(cachePwd)){
            return;
        }else {
            String funCode = "login";
            JSONObject param = new JSONObject();
            param.put("funCode", funCode);
            param.put("userName", cacheName);
            param.put("password", cachePwd);
            // At this point loginFlag is still its default "pwd" and phoneCode is empty, because
            // no tab click or code request can happen before onCreate finishes.
            param.put("loginFlag", loginFlag);
            param.put("mobileCode", phoneCode);
            param.put("clientType", "S");

            ProgressDialog.show(this);
            // A successful reply goes through LoginResult, exactly as a manual login does.
            RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), param.toString(), new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    String result = responseObj.toString();
                    LoginResult(result);
                }

                @Override
                public void onFailure(Object reasonObj) {
                    // On failure only the dialog closes, so the user stays on the form and can log
                    // in by hand.
                    ProgressDialog.colse();
                }
            });
        }
    }

    /**
     * 权限获取
     */
    private void checkPermissioin() {
        int writePermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int readPhonePermissio = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int recordAudio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        // If even one permission is missing, the whole set is requested again in one dialog.
        if ((writePermissionCheck != PackageManager.PERMISSION_GRANTED) || (readPermissionCheck != PackageManager.PERMISSION_GRANTED)
                || (readPhonePermissio != PackageManager.PERMISSION_GRANTED) || (cameraPermission != PackageManager.PERMISSION_GRANTED)
                || (recordAudio != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                            Manifest.permission.READ_PHONE_STATE ,Manifest.permission.RECORD_AUDIO},
                    REQUEST_CODE_ADDRESS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Shows one toast if any permission in the result was denied; there is no retry.
        if (requestCode == 100) {
            boolean denied = false;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    denied = true;
                }
            }
            if (denied) {
                Toast.makeText(getApplicationContext(), "权限被禁用", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void initView() {
        change_login_pwd = (TextView) findViewById(R.id.change_login_pwd);
        change_login_phone = (TextView) findViewById(R.id.change_login_phone);
        pwd_login_layout = (RelativeLayout) findViewById(R.id.pwd_login_layout);
        phone_login_layout = (RelativeLayout) findViewById(R.id.phone_login_layout);
        loginGetCode = (TextView) findViewById(R.id.login_get_code);
        login_input_code = (EditText) findViewById(R.id.login_input_code);
        user_name_txt = (EditText) findViewById(R.id.user_name_txt);
        password_txt = (EditText) findViewById(R.id.password_txt);
        show_password_btn = (ImageView) findViewById(R.id.show_password_btn);
        mBtnLogin = (TextView) findViewById(R.id.login_btn);
        forget_password = (TextView) findViewById(R.id.forget_password);
        login_register = (LinearLayout) findViewById(R.id.login_register);
    }

    protected void registerListener() {
        // Each tab clears the other mode's input field. Because changeLoginBtn treats a non-empty
        // password or code the same way, this keeps the button's alpha tied to the visible field.
        change_login_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginFlag = "pwd";
                change_login_pwd.setTextColor(Color.parseColor("#333333"));
                change_login_pwd.setTextSize(COMPLEX_UNIT_SP, 24);
                change_login_phone.setTextColor(Color.parseColor("#999999"));
                change_login_phone.setTextSize(COMPLEX_UNIT_SP, 18);
                phone_login_layout.setVisibility(View.GONE);
                pwd_login_layout.setVisibility(View.VISIBLE);
                login_input_code.setText("");
                changetab = false;
            }
        });
        change_login_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginFlag = "mobile";
                change_login_phone.setTextColor(Color.parseColor("#333333"));
                change_login_phone.setTextSize(COMPLEX_UNIT_SP, 24);
                change_login_pwd.setTextColor(Color.parseColor("#999999"));
                change_login_pwd.setTextSize(COMPLEX_UNIT_SP, 18);
                phone_login_layout.setVisibility(View.VISIBLE);
                pwd_login_layout.setVisibility(View.GONE);
                password_txt.setText("");
                changetab = true;
            }
        });

        // All three watchers call changeLoginBtn, so the login button's opacity follows every edit
        // to any field.
        user_name_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeLoginBtn();
            }

            @Override
            public void afterTextChanged(Editable s) {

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
            public void afterTextChanged(Editable s) {

            }
        });

        login_input_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeLoginBtn();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        loginGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kept in the field because getCode reads mobile when it builds its request.
                mobile = user_name_txt.getText().toString().trim();// 获取文本输入框内容
                if ("".equals(mobile)) {
                    UIUtils.showToast("请输入手机号");
                    return;
                }
                if (!StringUtil.checkMobile(mobile)) {
                    UIUtils.showToast("请输入合法的手机号");
                    return;
                }

                // The request runs asynchronously; the button is disabled right away whatever the
                // request's outcome.
                getCode();// 获取验证码
                loginGetCode.setClickable(false);
                loginGetCode.setAlpha(0.5f);
                loginGetCode.setText(codeCountdown + "s后重新获取");
                // Each loop sends -9 to show the seconds left, sleeps one second and then
                // decrements. Starting from 60, the labels count 60 down to 1 over about 60
                // seconds, then -8 re-enables the button. If the thread is interrupted it returns
                // without sending -8.
                countdownThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (codeCountdown > 0) {
                            handler.sendEmptyMessage(-9);
                            if (codeCountdown <= 0) {
                                break;
                            }
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            }
                            --codeCountdown;
                        }
                        handler.sendEmptyMessage(-8);
                    }
                });
                countdownThread.start();
            }
        });

        /**
         * 密码显示
         */
        show_password_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Even count shows the password and odd hides it: the first tap (0) shows it and
                // makes the count 1, and the second tap hides it.
                if (passwordNum % 2 == 0) {
                    // 密码可见
                    password_txt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    show_password_btn.setImageDrawable(getResources().getDrawable(R.drawable.show_num));//显示小眼睛
                } else {
                    // 密码不可见
                    password_txt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    show_password_btn.setImageDrawable(getResources().getDrawable(R.drawable.close_num));//关闭小眼睛
                }
                passwordNum++;
            }
        });

        login_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, RegistActivity.class);
                startActivity(i);
            }
        });
        //点击登录按钮登录
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SMS mode checks, in order, that a number was entered, that it passes
                // checkMobile, that a code was typed and that it equals phoneCode. The MD5 of the
                // code then stands in as the password. Password mode leaves its checks to login().
                if (changetab) {
                    if ("".equals(user_name_txt.getText().toString().trim())) {
                        UIUtils.showToast("请输入手机号");
                    } else if (!StringUtil.checkMobile(user_name_txt.getText().toString().trim())) {
                        UIUtils.showToast("请输入合法的手机号");
                    } else if ("".equals(login_input_code.getText().toString())) {
                        UIUtils.showToast("请输入验证码！");
                    } else {
                        // The empty branch means the codes match and execution continues to the
                        // login below.
                        if (phoneCode.equals(login_input_code.getText().toString())) {
                        } else {
                            UIUtils.showToast("您输入的验证码错误，请重新输入");
                            return;
                        }
                        loginFlag = "mobile";
                        mobile = user_name_txt.getText().toString().trim();
                        username = mobile;
                        password = phoneCode;
                        md5Pwd = Md5Builder.getMd5(password);
                        login();
                    }
                } else {
                    loginFlag = "pwd";
                    // Clears any number left from the SMS tab, since password mode does not use
                    // it.
                    mobile = "";
                    login();
                }
            }
        });

        /**
         * 忘记密码
         */
        forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
            }
        });
    }

    /**
     * Requests an SMS code for mobile. resultCode "0" stores the returned mobileCode in phoneCode
     * and shows the message, "1" only shows the message, and any other code is ignored.
     */
    public void getCode() {
        String funCode = "getCode";
        JSONObject para = new JSONObject();
        para.put("funCode", funCode);
        para.put("mobile", mobile);
        String REQUEST_URL = GoldMedalCocah.getRequestUrl();

        ProgressDialog.show(this);
        RequestCenter.requestRecommandData(REQUEST_URL, para.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();

                JSONObject login = JSONObject.parseObject(responseObj.toString());
                String resultCode = login.getString("resultCode");
                String resultMessage = login.getString("resultMessage");
                String mobileCode = login.getString("mobileCode");

                if ("1".equals(resultCode)) {
                    // 提示信息，结果
                    UIUtils.showToast(resultMessage);
                } else if ("0".equals(resultCode)) {
                    phoneCode = mobileCode;
                    UIUtils.showToast(resultMessage);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
                UIUtils.showToast("获取验证码失败，请检查网络后重试");
            }
        });
    }

    /**
     * In password mode it reads both fields, stops with a toast if either is blank, and hashes the
     * password. In SMS mode it uses username, md5Pwd and loginFlag that the button handler already
     * set.
     */
    public void login() {
        if (!changetab) {
            username = user_name_txt.getText().toString();
            password = password_txt.getText().toString();
            if (StringUtil.isBlank(username)) {
                Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
                return;
            }

            if (StringUtil.isBlank(password)) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            }
            loginFlag = "pwd";
            md5Pwd = Md5Builder.getMd5(password);
        }

        String funCode = "login";
        JSONObject param = new JSONObject();
        param.put("funCode", funCode);
        param.put("userName", username);
        param.put("password", md5Pwd);
        param.put("loginFlag", loginFlag);
        param.put("mobileCode", phoneCode);
        param.put("clientType", "S");
        String params = param.toString();

        ProgressDialog.show(this);
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), param.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                String result = responseObj.toString();
                Log.d("===============登录返回","onuccess: "+result);
                LoginResult(result);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
            }
        });
    }

    /**
     * Closes the dialog first, because both login paths reach here with it still showing.
     */
    private void LoginResult(String result) {
        ProgressDialog.colse();
        JSONObject login = JSONObject.parseObject(result);
        String resultCode = login.getString("resultCode");
        String resultMessage = login.getString("resultMessage");

        if ("1".equals(resultCode)) {
            // 提示信息，结果
            UIUtils.showToast(resultMessage);
        } else if ("0".equals(resultCode)) {
            // On success the whole response is cached. videoId takes precedence over lessonId;
            // with neither, HomeActivity opens. finish() keeps the login screen out of the back
            // stack.
            CacheProcess.initCacheInSharedPreferences(this, login);
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(videoId)) {
                intent.setClass(this, WXVideoActivity.class);
                intent.putExtra("videoId", videoId);
            } else if(!TextUtils.isEmpty(lessonId)){
                intent.setClass(this, RLDetailsActivity.class);
                intent.putExtra("lessonId", lessonId);
                intent.putExtra("flag","urlIntent");
            }else {
                intent.setClass(this, HomeActivity.class);
                intent.putExtra("isFromLogin",true);
            }
            startActivity(intent);
            finish();
        } else {
            // Reached for any resultCode other than "0" or "1", including a missing one.
            UIUtils.showToast("服务端返回数据为空！");
        }
    }

    /**
     * The handler is created while the activity is constructed on the main thread, so its messages
     * run there and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -9) {
                loginGetCode.setText(codeCountdown + "s后重新获取");
                loginGetCode.setAlpha(0.5f);
            } else if (msg.what == -8) {
                loginGetCode.setText("获取验证码");
                loginGetCode.setAlpha(1f);
                loginGetCode.setClickable(true);
                // After the first countdown the next one starts from 30 instead of the initial 60.
                codeCountdown = 30;
            }
        }
    };

    /**
     * Changes only the button's opacity; clicks still go through the checks in the click handler.
     * Example: name "abc", empty password and code "1234" gives alpha 1.
     */
    private void changeLoginBtn() {
        String name = user_name_txt.getText().toString().trim();
        String pwd = password_txt.getText().toString().trim();
        String code = login_input_code.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            mBtnLogin.setAlpha(0.5f);
        } else {
            //如果用户名不为空并且密码为空，验证码也为空则设置半透明
            if (TextUtils.isEmpty(pwd) && TextUtils.isEmpty(code)) {
                mBtnLogin.setAlpha(0.5f);
            } else {
                mBtnLogin.setAlpha(1f);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Interrupting the thread wakes it from sleep so it returns, and removing messages stops
        // queued updates from reaching destroyed views.
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下返回键或Home键
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && event.getRepeatCount() == 0) {
            long currentTime = System.currentTimeMillis();
            // The first press, or one more than 1000 ms after the last, only shows a hint and
            // records the time. A second press within that window signs off the analytics profile
            // and finishes.
            if ((currentTime - exitTime) > 1000){
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            }else{
                MobclickAgent.onProfileSignOff();//注销友盟账号统计
                Log.d("MobclickAgent", "onClick: 友盟账号统计登出");
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
