/*
 * Covers the famous-video screens and the shared-video page under Robolectric against AppTest's
 * backend: category tabs, search, playing a video, rebuilding the tab fragment's view, a reply
 * arriving after the screen is gone, and opening a shared link. Screens are reached either through
 * the home function grid via openFunction, which ShowcaseTest also uses, or by building an
 * activity directly with its extras. Category pages are fragments found by their typeCode
 * argument, and checks on reply data wait with waitUntil because lists fill asynchronously. A test
 * that replaces a backend handler restores it in finally.
 */
package com.example.sendcar.videos;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.sendcar.AppTest;
import com.example.sendcar.R;
import com.example.sendcar.activity.FamousVideoListActivity;
import com.example.sendcar.activity.HomeActivity;
import com.example.sendcar.fragment.FamousVideoListFragment;
import com.example.sendcar.fragment.VideoListFragment;
import com.example.sendcar.videoplary.VideoActivity;
import com.example.sendcar.activity.WXVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import backend.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoTest extends AppTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the home function-grid entry with this text; returns the screen it starts. */
    static Intent openFunction(HomeActivity home, String text) {
        GridView grid = home.findViewById(R.id.home_function_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            // Each cell is built from the adapter with no view to recycle, only to read its title;
            // the click passes that built cell and uses the position as the id.
            View cell = grid.getAdapter().getView(i, null, grid);
            if (text.equals(((TextView) cell.findViewById(R.id.title_tv)).getText().toString())) {
                grid.performItemClick(cell, i, i);
                // Robolectric removes the returned Intent from the activity's started queue, so
                // each tap's Intent can be read only once; null if the tap started nothing.
                return shadowOf(home).getNextStartedActivity();
            }
        }
        throw new AssertionError("no entry " + text);
    }

    /** The loaded page of one category tab. */
    private static ListView page(FamousVideoListActivity screen, String typeCode) {
        // Scans every fragment of the support manager; a tab's list exists only once a
        // VideoListFragment with that typeCode argument has a view, so callers wait while this
        // returns null.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoListFragment && typeCode.equals(f.getArguments().getString("typeCode")) && f.getView() != null) {
                return f.getView().findViewById(R.id.list_view);
            }
        }
        return null;
    }

    private static String firstVideoName(ListView list) {
        // Builds row 0 afresh and reads its video_name1 title, the first video shown in the list.
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.video_name1)).getText().toString();
    }

    @Test
    public void famousVideosByTabAndSearchPlayInVideoActivity() {
        loginAsDemo();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent next = openFunction(home, "名师视频");
        FamousVideoListActivity screen = Robolectric.buildActivity(FamousVideoListActivity.class, next).setup().get();
        LinearLayout tabs = screen.findViewById(R.id.titleLayout);
        // The piano tab loads when the screen opens: its page exists and lists 2 rows before any
        // tab is tapped.
        waitUntil(() -> page(screen, "PIANO") != null && page(screen, "PIANO").getCount() == 2);
        assertEquals("钢琴", ((TextView) tabs.getChildAt(0)).getText().toString());

        // Tapping the second tab brings up the violin page, which is waited for in the same way.
        tabs.getChildAt(1).performClick();
        waitUntil(() -> page(screen, "VIOLIN") != null && page(screen, "VIOLIN").getCount() == 1);
        assertEquals("右手运弓的三个常见问题", firstVideoName(page(screen, "VIOLIN")));

        tabs.getChildAt(0).performClick();
        ((EditText) screen.findViewById(R.id.search_text)).setText("车尔尼");
        screen.findViewById(R.id.search_button).performClick();
        // The ListView is taken once and watched in place, so the search must refresh this same
        // list rather than replace the fragment's view.
        ListView piano = page(screen, "PIANO");
        waitUntil(() -> piano.getCount() == 1);
        View row = piano.getAdapter().getView(0, null, piano);
        assertEquals("车尔尼599练习要点", ((TextView) row.findViewById(R.id.video_name1)).getText().toString());
        row.findViewById(R.id.video_item_1).performClick();

        Intent play = shadowOf(screen).getNextStartedActivity();
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        assertEquals("车尔尼599练习要点", text(player, R.id.tv_name));
        assertEquals("作者：林静", text(player, R.id.tv_auth));
        // The video URL is checked on the Intent extras rather than on a view of the player.
        assertEquals("http://127.0.0.1:8089/media/famous-502.mp4", play.getStringExtra("videoUrl"));
    }

    @Test
    public void famousVideoTabsShowEachTypeOnceAfterTheViewIsRebuilt() {
        loginAsDemo();
        // Built directly, without going through the home grid.
        FamousVideoListActivity screen = Robolectric.buildActivity(FamousVideoListActivity.class).setup().get();
        waitUntil(() -> page(screen, "PIANO") != null && page(screen, "PIANO").getCount() == 2);
        FragmentManager fm = screen.getSupportFragmentManager();
        Fragment videos = null;
        // Keeps the last FamousVideoListFragment found; if there is none, videos stays null and
        // the detach below throws.
        for (Fragment f : fm.getFragments()) {
            if (f instanceof FamousVideoListFragment) {
                videos = f;
            }
        }
        // Detaching and attaching with commitNow destroys the fragment's view and creates it again
        // at once, so its tab-building code runs a second time on the same fragment instance.
        fm.beginTransaction().detach(videos).commitNow();
        fm.beginTransaction().attach(videos).commitNow();
        LinearLayout tabs = videos.getView().findViewById(R.id.titleLayout);
        waitUntil(() -> tabs.getChildCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        // Exactly these three titles in this order: tabs built for the first view must not be
        // added again.
        assertEquals(Arrays.asList("钢琴", "小提琴", "古筝"), titles);
    }

    @Test
    public void famousVideoTypesArrivingAfterTheScreenIsLeftAreDropped() {
        // Keeps the handler and wraps it below so its reply is held back until the latch opens.
        Map<String, Backend.Handler> handlers = ReflectionHelpers.getField(backend, "handlers");
        Backend.Handler videoList = handlers.get("celebrityVideoList");
        CountDownLatch left = new CountDownLatch(1);
        backend.on("celebrityVideoList", req -> {
            try {
                // Backend.call is synchronized, so while this handler waits it holds the backend's
                // lock and every other request waits too; the finally block releases it even if
                // the test fails early.
                left.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return videoList.handle(req);
        });
        try {
            loginAsDemo();
            ActivityController<FamousVideoListActivity> controller = Robolectric.buildActivity(FamousVideoListActivity.class).setup();
            // The screen is paused, stopped and destroyed while its list request is still blocked,
            // so the reply can only arrive afterwards.
            controller.pause().stop().destroy();
            left.countDown();
            // settle() and idling the main looper give the late reply time to arrive and run what
            // it posted; the test passes if that runs without throwing.
            settle();
            shadowOf(getMainLooper()).idle();
        } finally {
            // A second countDown does nothing once the count is zero, and frees the blocked
            // handler if the test failed before the first one.
            left.countDown();
            backend.on("celebrityVideoList", videoList);
        }
    }

    @Test
    public void sharedVideoPageShowsTitleAndDescription() {
        // The link carries only a videoId extra, and no login is made first.
        Intent link = new Intent(context(), WXVideoActivity.class).putExtra("videoId", "511");
        WXVideoActivity page = Robolectric.buildActivity(WXVideoActivity.class, link).setup().get();
        // A non-empty title shows the details reply has been displayed.
        waitUntil(() -> text(page, R.id.tv_name).length() > 0);
        assertEquals("右手运弓的三个常见问题", text(page, R.id.tv_name));
        assertEquals("作者：陈思雨", text(page, R.id.tv_auth));
        assertEquals("类别：小提琴", text(page, R.id.tv_type));
        WebView desc = page.findViewById(R.id.webView);
        // The description is loaded into the WebView as data with loadDataWithBaseURL; the check
        // looks for a phrase of it in the last data loaded.
        assertTrue(shadowOf(desc).getLastLoadDataWithBaseURL().data.contains("弓速、弓压与触弦点的配合"));
    }

    @Test
    public void sharedVideoLinkToAMissingVideoGoesHome() {
        Intent link = new Intent(context(), WXVideoActivity.class).putExtra("videoId", "999");
        WXVideoActivity page = Robolectric.buildActivity(WXVideoActivity.class, link).setup().get();
        // The screen finishes itself after the failed load, and its last started Intent must
        // target HomeActivity, compared by class name.
        waitUntil(page::isFinishing);
        assertEquals("数据加载异常", lastToast());
        assertEquals(HomeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
