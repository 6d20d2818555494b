/*
 * Robolectric tests for the profile-side screens opened from the home function grid: change
 * password, personal info, settings cache, about page, feedback and a push-notification booking.
 * The static helpers are shared with NetworkCheckTest. openFromHome finds a grid entry by its
 * visible title and returns the intent it starts, and start builds the target screen from that
 * intent. Outcomes are checked through view text, toasts and the backend's stored rows, read
 * through student() and backend.list.
 */
package com.example.sendcar.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.AppTest;
import com.example.sendcar.R;
import com.example.sendcar.activity.AboutActivity;
import com.example.sendcar.activity.ChangePasswordActivity;
import com.example.sendcar.activity.ComplaintSuggestionActivity;
import com.example.sendcar.activity.HomeActivity;
import com.example.sendcar.activity.PersonalInfoActivity;
import com.example.sendcar.activity.PushClassDetailActivity;
import com.example.sendcar.activity.SettingActivity;
import com.example.sendcar.view.TitleBarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    /** Taps the home function-grid entry with this text and returns the screen it starts. */
    static Intent openFromHome(String text) {
        // A new home screen is built on every call, so no grid state carries over between lookups.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.home_function_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            // Item views are made through the adapter with no recycled view, so an entry is found
            // even if it is not laid out on screen.
            TextView title = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.title_tv);
            if (text.equals(title.getText().toString())) {
                grid.performItemClick(null, i, i);
                // A one-slot array, because the lambda may only capture effectively final locals
                // but has to hand the intent it saw back out.
                Intent[] next = new Intent[1];
                waitUntil(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
                return next[0];
            }
        }
        // Reached only when no grid entry has exactly this title.
        throw new AssertionError("no home entry " + text);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs the full create-to-visible lifecycle, so the screen is resumed and drawn
        // before the test touches it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(Activity screen, int id) {
        // Throws if the id is missing or not a TextView, which makes a wrong id fail loudly.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void tapTitleRight(Activity screen) {
        ((TitleBarView) screen.findViewById(R.id.title1)).getTitleRightTextView().performClick();
    }

    static View pickerDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown yet; callers find the picker's parts by view tag on
        // the returned decor view.
        return dialog == null ? null : dialog.getWindow().getDecorView();
    }

    static JSONObject student() {
        // The stored row for loginId 1001, read fresh on each call so assertions see what the
        // backend holds at that moment.
        return Backend.find(backend.list("students"), "loginId", "1001");
    }

    @Test
    public void changedPasswordLogsInAndTheProfileStillOpens() {
        loginAsDemo();
        ChangePasswordActivity screen = start(ChangePasswordActivity.class, openFromHome("修改密码"));
        type(screen, R.id.password_old, DEMO_PASSWORD);
        type(screen, R.id.password_new, "violin77");
        type(screen, R.id.password_confirm, "violin77");
        tapTitleRight(screen);
        // The screen finishing is taken as the sign the change went through.
        waitUntil(screen::isFinishing);
        assertEquals("密码修改成功", lastToast());
        // Logs in against the backend directly with the MD5 of the new password; resultCode "0" is
        // what this check expects for success.
        assertEquals("0", backend.call(new JSONObject().fluentPut("funCode", "login").fluentPut("userName", DEMO_MOBILE)
                .fluentPut("password", Backend.md5("violin77")).fluentPut("loginFlag", "pwd")).getString("resultCode"));
        PersonalInfoActivity info = start(PersonalInfoActivity.class, openFromHome("个人资料"));
        assertEquals("王小乐", text(info, R.id.personal_nickname));
    }

    @Test
    public void changePasswordRefusesAMismatchAndAWrongOldOne() {
        loginAsDemo();
        ChangePasswordActivity screen = start(ChangePasswordActivity.class, openFromHome("修改密码"));
        type(screen, R.id.password_old, "wrong1");
        type(screen, R.id.password_new, "violin77");
        type(screen, R.id.password_confirm, "violin78");
        // The mismatch toast is checked without waiting, because it is expected before any server
        // round trip.
        tapTitleRight(screen);
        assertEquals("新密码与确认密码不一致！", lastToast());
        type(screen, R.id.password_confirm, "violin77");
        tapTitleRight(screen);
        // The wrong-old-password message comes back from the server, so this one is polled.
        waitUntil(() -> "原密码错误".equals(lastToast()));
        assertFalse(screen.isFinishing());
        // The stored hash is still that of the demo password, so neither refused attempt changed
        // anything.
        assertEquals(Backend.md5(DEMO_PASSWORD), student().getString("password"));
    }

    @Test
    public void editedProfileIsStoredAndShownAgain() {
        loginAsDemo();
        PersonalInfoActivity info = start(PersonalInfoActivity.class, openFromHome("个人资料"));
        assertEquals("王小乐", text(info, R.id.personal_nickname));
        assertEquals("女", text(info, R.id.personal_sex));
        assertEquals("2012-05-20", text(info, R.id.personal_brith));
        type(info, R.id.personal_nickname, "王乐乐");
        // my_rela_2 opens the sex picker; value 0 is the option the later assertions expect to
        // read as 男.
        info.findViewById(R.id.my_rela_2).performClick();
        ((NumberPicker) pickerDialog().findViewWithTag("option")).setValue(0);
        pickerDialog().findViewWithTag("submit").performClick();
        info.findViewById(R.id.my_rela_6).performClick();
        // The city picker's lists are polled for, because they may appear after the tap returns.
        waitUntil(() -> pickerDialog() != null && pickerDialog().findViewWithTag("province") != null);
        ((ListView) pickerDialog().findViewWithTag("province")).performItemClick(null, 2, 2);
        ((ListView) pickerDialog().findViewWithTag("city")).performItemClick(null, 1, 1);
        pickerDialog().findViewWithTag("submit").performClick();
        assertEquals("广东 深圳市", text(info, R.id.personal_city));
        // finsh_tv saves; the screen finishing marks the save as done before the backend row is
        // read.
        info.findViewById(R.id.finsh_tv).performClick();
        waitUntil(info::isFinishing);
        assertEquals("男", student().getString("sex"));
        assertEquals("王乐乐", student().getString("name"));

        // Reopening shows that the edits, and the untouched birthday, come back from storage.
        PersonalInfoActivity again = start(PersonalInfoActivity.class, openFromHome("个人资料"));
        assertEquals("王乐乐", text(again, R.id.personal_nickname));
        assertEquals("男", text(again, R.id.personal_sex));
        assertEquals("2012-05-20", text(again, R.id.personal_brith));
        assertEquals("广东 深圳市", text(again, R.id.personal_city));
    }

    @Test
    public void profileWithABlankFieldIsRefused() {
        loginAsDemo();
        PersonalInfoActivity info = start(PersonalInfoActivity.class, openFromHome("个人资料"));
        // A single space counts as blank, so the save is refused and the stored name stays as it
        // was.
        type(info, R.id.personal_nickname, " ");
        info.findViewById(R.id.finsh_tv).performClick();
        assertEquals("请完善个人信息！", lastToast());
        assertEquals("王小乐", student().getString("name"));
    }

    @Test
    public void settingsShowCacheSizeAndClearIt() throws IOException {
        // The home grid is opened before the file is written, so the settings screen, built
        // afterwards, measures a cache that holds it.
        Intent intent = openFromHome("设置");
        File cached = new File(context().getCacheDir(), "page.tmp");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 3072 bytes is 3072 / 1024 = 3.0 KB, the figure asserted below, provided the cache
            // holds nothing else.
            out.write(new byte[3072]);
        }
        SettingActivity setting = start(SettingActivity.class, intent);
        assertEquals("3.0KB", text(setting, R.id.setting_data));
        setting.findViewById(R.id.setting_clear).performClick();
        assertEquals("0.0M", text(setting, R.id.setting_data));
        assertEquals("缓存已清理", lastToast());
        assertFalse(cached.exists());
    }

    @Test
    public void aboutPageLoadsItsAsset() throws IOException {
        AboutActivity about = start(AboutActivity.class, openFromHome("关于"));
        String url = shadowOf((WebView) about.findViewById(R.id.about_webview)).getLastLoadedUrl();
        // The asset path must be followed by a query string; the URL is also the failure message.
        assertTrue(url, url.startsWith("file:///android_asset/aboutUs/AboutUs.html?"));
        try (InputStream page = about.getAssets().open("aboutUs/AboutUs.html")) {
            // The \A delimiter makes the scanner return the whole stream as one token.
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("关于我们"));
        }
    }

    @Test
    public void feedbackIsSent() {
        loginAsDemo();
        ComplaintSuggestionActivity feedback = start(ComplaintSuggestionActivity.class, openFromHome("投诉建议"));
        type(feedback, R.id.compl_edit, "希望增加晚上的陪练时段");
        tapTitleRight(feedback);
        waitUntil(feedback::isFinishing);
        assertEquals("提交成功，感谢您的意见！", lastToast());
        // The row is found by its text; its user id and mobile show it was tied to the logged-in
        // demo account.
        JSONObject row = Backend.find(backend.list("guestBooks"), "content", "希望增加晚上的陪练时段");
        assertEquals("1001", row.getString("userId"));
        assertEquals("13800000001", row.getString("mobile"));
    }

    @Test
    public void blankFeedbackIsRefused() {
        loginAsDemo();
        ComplaintSuggestionActivity feedback = start(ComplaintSuggestionActivity.class, openFromHome("投诉建议"));
        type(feedback, R.id.compl_edit, "   ");
        tapTitleRight(feedback);
        assertEquals("请填写您宝贵的意见！", lastToast());
        assertFalse(feedback.isFinishing());
        // The list still holds only its one seeded row, so nothing was stored.
        assertEquals(1, backend.list("guestBooks").size());
    }

    @Test
    public void pushClickShowsTheBookingItCarries() {
        // The booking travels as a JSON string in the custom_content extra, in the same way as a
        // push payload.
        JSONObject booking = new JSONObject().fluentPut("classTitle", "钢琴陪练").fluentPut("classesType", "30")
                .fluentPut("lessonDate", "2024-06-01 10:00").fluentPut("musicTypeName", "钢琴")
                .fluentPut("lastName", "张").fluentPut("teacherImg", "").fluentPut("teacherTel", "13900001111")
                .fluentPut("studentName", "王小乐").fluentPut("studentImage", "").fluentPut("classesSts", "A");
        PushClassDetailActivity detail = start(PushClassDetailActivity.class,
                new Intent(context(), PushClassDetailActivity.class).putExtra("custom_content", booking.toJSONString()));
        // classesType 30 and musicTypeName 钢琴 combine into the class line; status A is shown as
        // booked.
        assertEquals("30分钟钢琴陪练课", text(detail, R.id.class_info));
        assertEquals("（已预约）", text(detail, R.id.class_sts));
        assertEquals("上课时间：2024-06-01 10:00", text(detail, R.id.class_time));
        assertEquals("张老师   13900001111", text(detail, R.id.tea_name));
        assertEquals("王小乐", text(detail, R.id.stu_name));
    }
}
