/*
 * Robolectric tests for the article list screen opened from the home grid and for the article list
 * on the home tab, using articles served by the local backend. Each test checks item titles
 * through the list adapter, taps an item, and opens the queued intent in H5Activity to read the
 * URL its web view loaded. The paging test adds 22 rows, expects the first 20 on opening, and
 * pulls up past the end to load the remaining 5.
 */
package com.example.sendcar.videos;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.AppTest;
import com.example.sendcar.R;
import com.example.sendcar.activity.ArticleActivity;
import com.example.sendcar.activity.H5Activity;
import com.example.sendcar.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ArticleTest extends AppTest {

    private static String title(ListView list, int position) {
        // The view is built through the adapter, so the title can be read even for rows not on
        // screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.home_article_title)).getText().toString();
    }

    private static String openedUrl(Intent h5) {
        H5Activity page = Robolectric.buildActivity(H5Activity.class, h5).setup().get();
        // Builds the web screen from the intent and reads the last URL its WebView was told to
        // load.
        return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void articleListOpensAnArticle() {
        loginAsDemo();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent next = VideoTest.openFunction(home, "推荐文章");
        ArticleActivity articles = Robolectric.buildActivity(ArticleActivity.class, next).setup().get();
        ListView list = articles.findViewById(R.id.list_view);
        // Three seeded articles are expected; position 1 is the one with id 302, which gives the
        // URL checked below.
        waitUntil(() -> list.getCount() == 3);
        assertEquals("考级前一个月的准备清单", title(list, 1));
        list.performItemClick(null, 1, 1);
        assertEquals("http://127.0.0.1:" + backend.port() + "/article/302", openedUrl(shadowOf(articles).getNextStartedActivity()));
    }

    /** A finger drags the view from y=from to y=to and lets go. */
    private static void drag(View view, float from, float to) {
        // All events share one timestamp, and x stays at 100, so only the y position changes.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        // Four even steps; for a drag from 400 to 0 the moves land at 300, 200, 100 and 0.
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, to, 0));
    }

    @Test
    public void articleListOpensAtItsTopAndLoadsEveryPage() {
        for (int i = 1; i <= 22; i++) {
            // Ids run from 401 to 422, and the day part is 30 - i, so each later article carries
            // an earlier day.
            backend.list("articles").add(new JSONObject().fluentPut("id", String.valueOf(400 + i)).fluentPut("title", "练琴小记" + i)
                    .fluentPut("desc", "").fluentPut("img", "").fluentPut("pushDate", String.format("2023-01-%02d", 30 - i)));
        }
        loginAsDemo();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ArticleActivity articles = Robolectric.buildActivity(ArticleActivity.class, VideoTest.openFunction(home, "推荐文章")).setup().get();
        ListView list = articles.findViewById(R.id.list_view);
        // With 3 seeded and 22 added rows, the first page holds 20 and the list must also have
        // drawn rows before the top position is checked.
        waitUntil(() -> list.getCount() == 20 && list.getChildCount() > 0);
        assertEquals(0, list.getFirstVisiblePosition());
        list.setSelection(19);
        waitUntil(() -> list.getLastVisiblePosition() == 19);
        // Dragging from y=400 up to y=0 is a pull-up past the last row, which should load the next
        // page.
        drag(articles.findViewById(R.id.refresh_view), 400, 0);
        waitUntil(() -> list.getCount() == 25);
        // 25 rows in all, and the one with the earliest day is expected last.
        assertEquals("练琴小记22", title(list, 24));
    }

    @Test
    public void homeTabArticleOpensItsPage() {
        loginAsDemo();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.home_article_list);
        waitUntil(() -> list.getCount() == 3);
        assertEquals("孩子练琴坐不住怎么办", title(list, 0));
        list.performItemClick(null, 0, 0);
        // Position 0 of the home list is expected to open the article with id 301.
        assertEquals("http://127.0.0.1:" + backend.port() + "/article/301", openedUrl(shadowOf(home).getNextStartedActivity()));
    }
}
