/*
 * Checks the two outside entries: a deep link handled by SchemeActivity, and a message handed over
 * by WeChat to WXEntryActivity. Both route a JSON type and id to the video or the lesson screen.
 * deepLink and fromWeChat build the two Intents with the same payload, and opened builds the entry
 * activity and waits for the Intent it starts. Type 1 leads to WXVideoActivity with videoId and
 * type 2 to RLDetailsActivity with lessonId. Without a login, both go to LoginActivity carrying
 * the id instead, and a stored password that fails auto login makes both entries finish without
 * starting anything.
 */
package com.example.sendcar.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.example.sendcar.AppTest;
import com.example.sendcar.activity.LoginActivity;
import com.example.sendcar.activity.RLDetailsActivity;
import com.example.sendcar.activity.SchemeActivity;
import com.example.sendcar.activity.WXVideoActivity;
import com.example.sendcar.agency.wxapi.WXEntryActivity;
import com.example.sendcar.utils.CacheProcess;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The outside entries: a deep link (sendcar://open?{type, id}) and a message shown from WeChat. */
public class EntryTest extends AppTest {

    private static Intent deepLink(String type, String id) {
        // The query is a raw JSON object rather than key=value pairs. Type and id are spliced into
        // it as plain strings, so callers pass plain digits.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("sendcar://open?{\"type\":\"" + type + "\",\"id\":\"" + id + "\"}"));
    }

    /** A ShowMessageFromWX request as WeChat hands it to the app's WXEntryActivity. */
    private static Intent fromWeChat(String type, String id) {
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage();
        req.message.messageExt = "{\"type\":\"" + type + "\",\"id\":\"" + id + "\"}";
        Bundle extras = new Bundle();
        // toBundle writes the request's fields into the extras bundle, which is then merged into
        // the Intent.
        req.toBundle(extras);
        String content = "weixin://showmessage";
        int sdkVersion = 0x27000D00;
        // The value under _mmessage_checksum is computed from the same content, SDK version and
        // package strings that the other extras carry, so these must stay in step.
        return new Intent(context(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
    }

    private static Intent opened(Class<? extends Activity> entry, Intent intent) {
        Activity activity = Robolectric.buildActivity(entry, intent).setup().get();
        Intent[] next = new Intent[1];
        // Same polling capture as MusicLibraryTest's next, since getNextStartedActivity consumes
        // what it returns.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void deepLinkOpensTheVideoOrTheLesson() {
        loginAsDemo();
        Intent video = opened(SchemeActivity.class, deepLink("1", "3"));
        assertEquals(WXVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("3", video.getStringExtra("videoId"));
        // The second link is opened by a freshly built activity, so each captured Intent belongs
        // to only one link.
        Intent lesson = opened(SchemeActivity.class, deepLink("2", "5"));
        assertEquals(RLDetailsActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals("5", lesson.getStringExtra("lessonId"));
        // The lesson Intent from a deep link must also carry flag urlIntent.
        assertEquals("urlIntent", lesson.getStringExtra("flag"));
    }

    @Test
    public void deepLinkAsksToLogInFirst() {
        // Without loginAsDemo, the link must lead to login while still carrying lessonId.
        Intent login = opened(SchemeActivity.class, deepLink("2", "5"));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("5", login.getStringExtra("lessonId"));
    }

    @Test
    public void weChatMessageOpensTheVideoOrTheLesson() {
        loginAsDemo();
        Intent video = opened(WXEntryActivity.class, fromWeChat("1", "3"));
        assertEquals(WXVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("3", video.getStringExtra("videoId"));
        Intent lesson = opened(WXEntryActivity.class, fromWeChat("2", "5"));
        assertEquals(RLDetailsActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals("5", lesson.getStringExtra("lessonId"));
    }

    @Test
    public void weChatMessageAsksToLogInFirst() {
        // Without a login, the WeChat path must also go to login and carry the videoId along.
        Intent login = opened(WXEntryActivity.class, fromWeChat("1", "3"));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("3", login.getStringExtra("videoId"));
    }

    @Test
    public void aRefusedAutoLoginOpensNothing() {
        loginAsDemo();
        // Overwriting oldPwd after the demo login leaves a stored password that the auto login is
        // expected to have refused.
        CacheProcess.setCacheValueInSharedPreferences(context(), "oldPwd", "stale");
        Activity scheme = Robolectric.buildActivity(SchemeActivity.class, deepLink("1", "3")).setup().get();
        Activity weChat = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat("1", "3")).setup().get();
        // Both activities are built before either is awaited. Each must finish and start nothing.
        waitUntil(() -> scheme.isFinishing() && weChat.isFinishing());
        assertNull(shadowOf(scheme).getNextStartedActivity());
        assertNull(shadowOf(weChat).getNextStartedActivity());
    }
}
