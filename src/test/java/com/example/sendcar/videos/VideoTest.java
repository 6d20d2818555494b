package com.example.sendcar.videos;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.sendcar.AppTest;
import com.example.sendcar.R;
import com.example.sendcar.activity.HomeActivity;
import com.example.sendcar.activity.WXVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoTest extends AppTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sharedVideoPageShowsTitleAndDescription() {
        Intent link = new Intent(context(), WXVideoActivity.class).putExtra("videoId", "511");
        WXVideoActivity page = Robolectric.buildActivity(WXVideoActivity.class, link).setup().get();
        waitUntil(() -> text(page, R.id.tv_name).length() > 0);
        assertEquals("右手运弓的三个常见问题", text(page, R.id.tv_name));
        assertEquals("作者：陈思雨", text(page, R.id.tv_auth));
        assertEquals("类别：小提琴", text(page, R.id.tv_type));
        WebView desc = page.findViewById(R.id.webView);
        assertTrue(shadowOf(desc).getLastLoadData().data.contains("弓速、弓压与触弦点的配合"));
    }

    @Test
    public void sharedVideoLinkToAMissingVideoGoesHome() {
        Intent link = new Intent(context(), WXVideoActivity.class).putExtra("videoId", "999");
        WXVideoActivity page = Robolectric.buildActivity(WXVideoActivity.class, link).setup().get();
        waitUntil(page::isFinishing);
        assertEquals("数据加载异常", lastToast());
        assertEquals(HomeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
