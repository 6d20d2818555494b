package com.example.sendcar.start;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.AppTest;
import com.example.sendcar.R;
import com.example.sendcar.activity.ForgetPasswordActivity;
import com.example.sendcar.activity.RegistActivity;
import com.example.sendcar.activity.SetNewScriteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String codeSentTo(String mobile) {
        return backend.data().getJSONObject("mobileCodes").getString(mobile);
    }

    @Test
    public void registerAddsTheStudent() {
        RegistActivity register = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(register, R.id.phone_num, "13900000009");
        register.findViewById(R.id.verification_btn).performClick();
        waitUntil(() -> codeSentTo("13900000009") != null && "验证码已发送".equals(lastToast()));
        type(register, R.id.verification_code, codeSentTo("13900000009"));
        type(register, R.id.user_name, "张小笛");
        type(register, R.id.password_txt, "flute88");
        type(register, R.id.password_agin_txt, "flute88");
        ((CheckBox) register.findViewById(R.id.checkBox)).setChecked(true);
        register.findViewById(R.id.register_btn).performClick();
        waitUntil(() -> Backend.find(backend.list("students"), "mobile", "13900000009") != null);
        JSONObject student = Backend.find(backend.list("students"), "mobile", "13900000009");
        assertEquals(Backend.md5("flute88"), student.getString("password"));
        assertEquals("张小笛", student.getString("name"));
    }

    @Test
    public void registerRefusesAWrongCode() {
        RegistActivity register = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(register, R.id.phone_num, "13900000009");
        register.findViewById(R.id.verification_btn).performClick();
        waitUntil(() -> codeSentTo("13900000009") != null);
        type(register, R.id.verification_code, "000000".equals(codeSentTo("13900000009")) ? "111111" : "000000");
        type(register, R.id.user_name, "张小笛");
        type(register, R.id.password_txt, "flute88");
        type(register, R.id.password_agin_txt, "flute88");
        register.findViewById(R.id.register_btn).performClick();
        assertEquals("您输入的验证码错误，请重新输入", lastToast());
        assertNull(Backend.find(backend.list("students"), "mobile", "13900000009"));
    }

    @Test
    public void forgottenPasswordSetsANewOne() {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.forget_phone, DEMO_MOBILE);
        forget.findViewById(R.id.forget_get_code).performClick();
        waitUntil(() -> "验证码已发送".equals(lastToast()));
        type(forget, R.id.forget_code, codeSentTo(DEMO_MOBILE));
        forget.findViewById(R.id.forget_next).performClick();
        Intent next = shadowOf(forget).getNextStartedActivity();
        assertEquals(SetNewScriteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("userId"));

        SetNewScriteActivity set = Robolectric.buildActivity(SetNewScriteActivity.class, next).setup().get();
        type(set, R.id.set_new_scrite_one, "newpass1");
        type(set, R.id.set_new_scrite_agin, "newpass1");
        set.findViewById(R.id.set_new_scrite_ok).performClick();
        waitUntil(() -> Backend.md5("newpass1").equals(
                Backend.find(backend.list("students"), "mobile", DEMO_MOBILE).getString("password")));
    }
}
