/*
 * Robolectric tests for the start flow: the first-run guide and consent popup, the saved-login
 * shortcut, password and SMS-code login, registration and password reset. Each test drives real
 * screens, reads the intents they queue through the shadows, and checks the backend's stored data
 * and CacheProcess values. The SMS-code steps take the code from the backend's mobileCodes table.
 * They then stop the screen's countdown through reflection, so its thread does not keep running
 * into later tests.
 */
package com.example.sendcar.start;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.sendcar.AppTest;
import com.example.sendcar.R;
import com.example.sendcar.activity.ForgetPasswordActivity;
import com.example.sendcar.activity.HomeActivity;
import com.example.sendcar.activity.LoginActivity;
import com.example.sendcar.activity.MosGuideActivity;
import com.example.sendcar.activity.PrivacyPolicyActivity;
import com.example.sendcar.activity.RegistActivity;
import com.example.sendcar.activity.SetNewScriteActivity;
import com.example.sendcar.activity.WelcomeActivity;
import com.example.sendcar.utils.CacheProcess;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /** The user has granted what the login screen asks for, so no permission screen comes first. */
    @Before
    public void grantPermissions() {
        // Grants exactly the permissions the login screen asks for, on the application shadow,
        // before any screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    private static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        // Polls because the next screen may be started after a background reply, not during the
        // click.
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // Compares the target's class name, so the check holds without building the started
        // screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * Returns just after the tap without waiting; callers wait for the intent or the toast they
     * expect.
     */
    private static LoginActivity loginWith(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name_txt)).setText(user);
        ((EditText) login.findViewById(R.id.password_txt)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void firstRunShowsTheGuideAndConsentThenLogin() {
        // With no saved guide flag the welcome screen goes to the guide.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertOpens(MosGuideActivity.class, nextStarted(welcome));

        MosGuideActivity guide = Robolectric.buildActivity(MosGuideActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.mos_guide_view_pager);
        // Index 2 is the third page, where the experience button is expected to appear.
        pager.setCurrentItem(2);
        waitUntil(() -> guide.findViewById(R.id.guide_experience_btn) != null);
        guide.findViewById(R.id.guide_experience_btn).performClick();
        PopupWindow consent = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView text = consent.getContentView().findViewById(R.id.xieyi_yinsi);
        // The spans are taken in text order: the first opens the user agreement and the second the
        // privacy policy.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(text);
        // Each intent is read right after its click, because getNextStartedActivity hands intents
        // out one at a time in start order.
        Intent user = shadowOf(guide).getNextStartedActivity();
        links[1].onClick(text);
        Intent privacy = shadowOf(guide).getNextStartedActivity();
        assertOpens(PrivacyPolicyActivity.class, user);
        assertEquals("User", user.getStringExtra("type"));
        assertEquals("Privacy", privacy.getStringExtra("type"));

        // Accepting the consent popup leads on to login.
        consent.getContentView().findViewById(R.id.yes).performClick();
        assertOpens(LoginActivity.class, shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void laterRunWithASavedLoginOpensHome() {
        // Marks the guide as seen; mode 0 is a private preferences file.
        context().getSharedPreferences("isFirstGuide", 0).edit().putBoolean("isGuide", false).commit();
        loginAsDemo();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertOpens(HomeActivity.class, nextStarted(welcome));
    }

    @Test
    public void rightPasswordOpensHomeAndFillsTheCache() {
        Intent home = nextStarted(loginWith(DEMO_MOBILE, DEMO_PASSWORD));
        assertOpens(HomeActivity.class, home);
        // The isFromLogin extra is expected to be true only on this path.
        assertTrue(home.getBooleanExtra("isFromLogin", false));
        assertEquals("1001", CacheProcess.getCacheValueInSharedPreferences(context(), "loginId"));
        assertEquals("王小乐", CacheProcess.getCacheValueInSharedPreferences(context(), "name"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = loginWith(DEMO_MOBILE, "wrong");
        // Polls because the error message comes from the server asynchronously.
        waitUntil(() -> lastToast() != null);
        assertEquals("用户名或密码错误", lastToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The cached loginId stays empty, so a failed login leaves no stored session.
        assertEquals("", CacheProcess.getCacheValueInSharedPreferences(context(), "loginId"));
    }

    @Test
    public void smsCodeLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches the screen to SMS-code login before the mobile number is typed.
        login.findViewById(R.id.change_login_phone).performClick();
        ((EditText) login.findViewById(R.id.user_name_txt)).setText(DEMO_MOBILE);
        login.findViewById(R.id.login_get_code).performClick();
        waitUntil(() -> "验证码已发送".equals(lastToast()));
        endCountdown(login, "codeCountdown", R.id.login_get_code);
        ((EditText) login.findViewById(R.id.login_input_code)).setText(codeSentTo(DEMO_MOBILE));
        login.findViewById(R.id.login_btn).performClick();
        assertOpens(HomeActivity.class, nextStarted(login));
    }

    /** Ends the get-code countdown, whose thread would otherwise redraw the screen for a minute, into the next tests. */
    private static void endCountdown(Activity screen, String countdown, int button) {
        // Writes 0 again on every poll, so a value the countdown thread writes in between is
        // overwritten. It stops once the button is clickable again.
        waitUntil(() -> {
            ReflectionHelpers.setField(screen, countdown, 0);
            return screen.findViewById(button).isClickable();
        });
    }

    private static String codeSentTo(String mobile) {
        return backend.data().getJSONObject("mobileCodes").getString(mobile);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills everything except the code and the agreement box, so each test chooses those itself.
     */
    private static RegistActivity fillRegistration(String mobile) {
        RegistActivity register = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(register, R.id.phone_num, mobile);
        register.findViewById(R.id.verification_btn).performClick();
        waitUntil(() -> codeSentTo(mobile) != null && "验证码已发送".equals(lastToast()));
        endCountdown(register, "countdown", R.id.verification_btn);
        type(register, R.id.user_name, "张小笛");
        type(register, R.id.password_txt, "flute88");
        type(register, R.id.password_agin_txt, "flute88");
        return register;
    }

    @Test
    public void aNewAccountRegistersAndLogsIn() {
        RegistActivity register = fillRegistration("13900000009");
        type(register, R.id.verification_code, codeSentTo("13900000009"));
        ((CheckBox) register.findViewById(R.id.checkBox)).setChecked(true);
        register.findViewById(R.id.register_btn).performClick();
        // Registration is done once the backend holds a student with this mobile.
        waitUntil(() -> Backend.find(backend.list("students"), "mobile", "13900000009") != null);
        assertOpens(HomeActivity.class, nextStarted(loginWith("13900000009", "flute88")));
        assertEquals("张小笛", CacheProcess.getCacheValueInSharedPreferences(context(), "name"));
    }

    @Test
    public void registrationRefusesAWrongCode() {
        RegistActivity register = fillRegistration("13900000009");
        // Picks a code that cannot match: if the real code is 000000 it types 111111, otherwise
        // 000000.
        type(register, R.id.verification_code, "000000".equals(codeSentTo("13900000009")) ? "111111" : "000000");
        register.findViewById(R.id.register_btn).performClick();
        assertEquals("您输入的验证码错误，请重新输入", lastToast());
        assertNull(Backend.find(backend.list("students"), "mobile", "13900000009"));
    }

    @Test
    public void aForgottenPasswordIsReplacedAndOnlyTheNewOneLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_password).performClick();
        // Read without waiting, so the forgot-password link is expected to start its screen within
        // the click.
        Intent forgot = shadowOf(login).getNextStartedActivity();
        assertOpens(ForgetPasswordActivity.class, forgot);
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, forgot).setup().get();
        type(forget, R.id.forget_phone, DEMO_MOBILE);
        forget.findViewById(R.id.forget_get_code).performClick();
        waitUntil(() -> "验证码已发送".equals(lastToast()));
        type(forget, R.id.forget_code, codeSentTo(DEMO_MOBILE));
        forget.findViewById(R.id.forget_next).performClick();
        Intent next = shadowOf(forget).getNextStartedActivity();
        assertOpens(SetNewScriteActivity.class, next);

        SetNewScriteActivity set = Robolectric.buildActivity(SetNewScriteActivity.class, next).setup().get();
        type(set, R.id.set_new_scrite_one, "newpass1");
        type(set, R.id.set_new_scrite_agin, "newpass1");
        set.findViewById(R.id.set_new_scrite_ok).performClick();
        // Polls until the stored hash equals MD5 of the new password, so the login attempts below
        // run against the updated record.
        waitUntil(() -> Backend.md5("newpass1").equals(
                Backend.find(backend.list("students"), "mobile", DEMO_MOBILE).getString("password")));

        LoginActivity old = loginWith(DEMO_MOBILE, DEMO_PASSWORD);
        // The old password is now refused, and the login screen starts nothing.
        waitUntil(() -> "用户名或密码错误".equals(lastToast()));
        assertNull(shadowOf(old).getNextStartedActivity());
        assertOpens(HomeActivity.class, nextStarted(loginWith(DEMO_MOBILE, "newpass1")));
    }
}
