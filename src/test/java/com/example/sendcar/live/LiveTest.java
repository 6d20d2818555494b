/*
 * Exercises the live hub: the grid of rooms live now and its paging, a room's viewer count and
 * chat, the followed-anchors tab, anchor pages, both search screens, and following or unfollowing
 * from the grid popup, the room and the anchor page. Every test but the last starts at
 * openLiveHub; followedTab and openRoom build on the hub it returns. Its helpers match
 * LessonsTestBase's but are private here, and tab returns null where that one fails. Follow state
 * is checked both on screen and in the backend's follows list through follow().
 */
package com.example.sendcar.live;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.AppTest;
import com.example.sendcar.R;
import com.example.sendcar.activity.AnchorLivingActivity;
import com.example.sendcar.activity.AnchorPageActivity;
import com.example.sendcar.activity.HomeActivity;
import com.example.sendcar.activity.LiveBroadcastActivity;
import com.example.sendcar.activity.LiveBroadcastSearchActivity;
import com.example.sendcar.activity.LiveBroadcastSearchNoLiveActivity;
import com.example.sendcar.fragment.AttentionFragment;
import com.example.sendcar.fragment.LivingFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import backend.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Extends AppTest directly, not LessonsTestBase, so it keeps its own copies of the row, text, tab
 * and next helpers.
 */
public class LiveTest extends AppTest {

    /**
     * getView with a null convertView builds a fresh row from the adapter's data, so it works for
     * rows that are not on screen.
     */
    private static View row(AdapterView<?> list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Looks the view up through the window's decor view, so views anywhere in the window are
        // found.
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Returns the first fragment of the given type; null when none is attached, and callers then
     * fail on the null view.
     */
    private static View tab(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Compares full class names, so a wrong screen fails with both names in the message.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Scans every follow record for this student and anchor pair and returns the first match, or
     * null when there is none; the tests use it as a presence check.
     */
    private static JSONObject follow(String studentId, String anchorId) {
        for (Object o : backend.list("follows")) {
            JSONObject f = (JSONObject) o;
            if (f.getString("studentId").equals(studentId) && f.getString("anchorId").equals(anchorId)) {
                return f;
            }
        }
        return null;
    }

    /** The home grid's 直播 entry opens the live hub; its first tab lists the rooms live now. */
    private static LiveBroadcastActivity openLiveHub() {
        loginAsDemo();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.home_function_grid);
        // Each row is built twice, once to read its title and once as the clicked view; position
        // and id are both the index.
        for (int i = 0; i < grid.getCount(); i++) {
            if ("直播".equals(text(row(grid, i), R.id.title_tv))) {
                grid.performItemClick(row(grid, i), i, i);
            }
        }
        LiveBroadcastActivity hub = next(home, LiveBroadcastActivity.class);
        // Returns only once the live tab's grid has at least one room, so callers read loaded
        // data.
        waitUntil(() -> ((GridView) tab(hub, LivingFragment.class).findViewById(R.id.grid_view)).getCount() > 0);
        return hub;
    }

    private static View followedTab(LiveBroadcastActivity hub) {
        // The second radio button switches to the followed tab; idling the main looper runs the
        // fragment change before the tab is looked up.
        hub.findViewById(R.id.Radiobut2).performClick();
        shadowOf(getMainLooper()).idle();
        View tab = tab(hub, AttentionFragment.class);
        // The not-live count text stays empty until the followed list has loaded.
        waitUntil(() -> !text(tab, R.id.no_living_num).isEmpty());
        return tab;
    }

    private static AnchorLivingActivity openRoom(LiveBroadcastActivity hub, int position) {
        GridView rooms = tab(hub, LivingFragment.class).findViewById(R.id.grid_view);
        rooms.performItemClick(row(rooms, position), position, position);
        AnchorLivingActivity room = next(hub, AnchorLivingActivity.class);
        // The viewer count reading 1 is taken as the sign that the room's data has arrived.
        waitUntil(() -> "1".equals(text(room, R.id.viewers)));
        return room;
    }

    @Test
    public void liveListPagesAndARoomShowsTheAnchorViewersAndASentMessage() {
        // Adds twenty live rooms for one anchor before the hub opens; their ids run from 390 to
        // 3919.
        for (int i = 0; i < 20; i++) {
            backend.list("liveRooms").add(new JSONObject().fluentPut("liveId", "39" + i).fluentPut("roomNo", "81" + i)
                    .fluentPut("anchorId", "2005").fluentPut("title", "吉他练习 " + i).fluentPut("image", "").fluentPut("sts", "B"));
        }
        LiveBroadcastActivity hub = openLiveHub();
        View live = tab(hub, LivingFragment.class);
        GridView rooms = live.findViewById(R.id.grid_view);
        // The first page shows 20 rooms even though the backend now holds more.
        assertEquals(20, rooms.getCount());
        ((SmartRefreshLayout) live.findViewById(R.id.refreshlayout)).autoLoadMore();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // After one load-more the grid holds 23, so three rooms were there before the twenty
        // added; room 80001 comes first.
        waitUntil(() -> rooms.getCount() == 23);
        // autoLoadMore returns false when it does not start a load; with all 23 shown, the test
        // expects no further load.
        assertFalse(((SmartRefreshLayout) live.findViewById(R.id.refreshlayout)).autoLoadMore());
        assertEquals("80001", text(row(rooms, 0), R.id.room_id));
        assertEquals("林雨桐", text(row(rooms, 0), R.id.anchor_name));

        AnchorLivingActivity room = openRoom(hub, 0);
        assertEquals("林雨桐", text(room, R.id.anchor_name));
        EditText comment = room.findViewById(R.id.send_comment);
        comment.setText("老师好！");
        // Calls the editor action with the send action, as the keyboard's send key does.
        comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AdapterView<?> messages = room.findViewById(R.id.list_view);
        // One message is already in the list, so the sent one is row 1, shown as sender name,
        // colon and text.
        waitUntil(() -> messages.getCount() == 2);
        assertEquals("王小乐:老师好！", text(row(messages, 1), R.id.comment_text));
    }

    @Test
    public void anErrorReplyToTheRoomListShowsAToast() {
        LiveBroadcastActivity hub = openLiveHub();
        // Reads the backend's private handler map by reflection to keep the original room-list
        // handler, so the finally block can put it back.
        Map<String, Backend.Handler> handlers = ReflectionHelpers.getField(backend, "handlers");
        Backend.Handler rooms = handlers.get("queryLiveRoomList");
        // The error reply carries its own message, yet the test expects the hub's own no-one-live
        // toast instead.
        backend.on("queryLiveRoomList", req -> Backend.fail("直播列表加载失败"));
        try {
            ((SmartRefreshLayout) tab(hub, LivingFragment.class).findViewById(R.id.refreshlayout)).autoRefresh();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            waitUntil(() -> "暂时没有人直播！".equals(lastToast()));
            // The error leaves the hub open.
            assertFalse(hub.isFinishing());
        } finally {
            backend.on("queryLiveRoomList", rooms);
        }
    }

    @Test
    public void followedTabListsLiveAndNotLiveAnchorsAndOpensAnAnchorPageWithPastLives() {
        LiveBroadcastActivity hub = openLiveHub();
        View followed = followedTab(hub);
        AdapterView<?> living = followed.findViewById(R.id.grid_view);
        AdapterView<?> notLiving = followed.findViewById(R.id.list_view);
        // The demo student's follows split into one anchor live now in the grid and two not live,
        // counted in the no_living_num text.
        assertEquals(1, living.getCount());
        assertEquals("陈思远", text(row(living, 0), R.id.anchor_name));
        assertEquals("2", text(followed, R.id.no_living_num));
        assertEquals("赵清婉", text(row(notLiving, 0), R.id.anchor_name));

        row(notLiving, 0).performClick();
        AnchorPageActivity page = next(hub, AnchorPageActivity.class);
        GridView pastLives = page.findViewById(R.id.grid_view);
        waitUntil(() -> pastLives.getCount() == 2);
        assertEquals("赵清婉", text(page, R.id.anchor_name));
        // The followed label as first loaded uses a long dash, while after a tap the tests wait
        // for a plain hyphen; the checks compare the exact characters.
        assertEquals("— 关注", text(page, R.id.attention_btn));
        // In the past-lives grid the room_id view holds the start time and anchor_des the title.
        assertEquals("2024-05-12 19:00", text(row(pastLives, 0), R.id.room_id));
        assertEquals("古筝《渔舟唱晚》讲解", text(row(pastLives, 0), R.id.anchor_des));
    }

    @Test
    public void anAnchorNameOnTheFollowedTabOpensTheFollowPopup() {
        View followed = followedTab(openLiveHub());
        row((AdapterView<?>) followed.findViewById(R.id.grid_view), 0).findViewById(R.id.anchor_name).performClick();
        // The popup is found through the application's shadow, as the latest one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The cancel button closes the popup without following.
        popup.getContentView().findViewById(R.id.cancel_btn).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void theLiveGridPopupFollowsTheAnchor() {
        LiveBroadcastActivity hub = openLiveHub();
        GridView rooms = tab(hub, LivingFragment.class).findViewById(R.id.grid_view);
        row(rooms, 0).findViewById(R.id.anchor_name).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's follow button closes the popup and writes the follow for the demo student
        // (id 1001 in these checks) and the anchor of room row 0, id 2001.
        popup.getContentView().findViewById(R.id.attention_btn).performClick();
        assertFalse(popup.isShowing());
        waitUntil(() -> follow("1001", "2001") != null);
        AdapterView<?> living = followedTab(hub).findViewById(R.id.grid_view);
        // The new follow shows after the one already there, at row 1.
        assertEquals("林雨桐", text(row(living, 1), R.id.anchor_name));
    }

    @Test
    public void searchFindsRoomsByKeywordAndShowsAFollowedAnchorAsFollowed() {
        LiveBroadcastActivity hub = openLiveHub();
        // The same right button opens the room search from the live tab; from the followed tab it
        // opens the followed-anchor search instead.
        hub.findViewById(R.id.right_btn).performClick();
        LiveBroadcastSearchActivity search = next(hub, LiveBroadcastSearchActivity.class);
        ((EditText) search.findViewById(R.id.search_text)).setText("小提琴");
        search.findViewById(R.id.right_btn).performClick();
        GridView rooms = search.findViewById(R.id.grid_view);
        waitUntil(() -> rooms.getCount() == 1);
        assertEquals("陈思远", text(row(rooms, 0), R.id.anchor_name));
        rooms.performItemClick(row(rooms, 0), 0, 0);
        // The room opened from a search result shows the anchor as already followed.
        assertEquals("— 关注", text(next(search, AnchorLivingActivity.class), R.id.attention_btn));
    }

    @Test
    public void searchFindsFollowedAnchorsAndOpensTheirPage() {
        LiveBroadcastActivity hub = openLiveHub();
        followedTab(hub);
        hub.findViewById(R.id.right_btn).performClick();
        LiveBroadcastSearchNoLiveActivity search = next(hub, LiveBroadcastSearchNoLiveActivity.class);
        ((EditText) search.findViewById(R.id.search_text)).setText("吴");
        search.findViewById(R.id.right_btn).performClick();
        AdapterView<?> notLiving = search.findViewById(R.id.list_view);
        waitUntil(() -> notLiving.getCount() == 1);
        // The search for a followed anchor finds one not live and none live.
        assertEquals("1", text(search, R.id.no_living_num));
        assertEquals(0, ((AdapterView<?>) search.findViewById(R.id.grid_view)).getCount());

        row(notLiving, 0).performClick();
        AnchorPageActivity page = next(search, AnchorPageActivity.class);
        assertEquals("吴一凡", text(page, R.id.anchor_name));
    }

    @Test
    public void followAndUnfollowInTheRoomShowOnTheFollowedTab() {
        LiveBroadcastActivity hub = openLiveHub();
        AnchorLivingActivity room = openRoom(hub, 0);
        room.findViewById(R.id.attention_btn).performClick();
        waitUntil(() -> "- 关注".equals(text(room, R.id.attention_btn)));
        assertNotNull(follow("1001", "2001"));
        AdapterView<?> living = followedTab(hub).findViewById(R.id.grid_view);
        // The followed tab now lists two live anchors, the existing one and the one just followed.
        assertEquals(2, living.getCount());
        assertEquals("林雨桐", text(row(living, 1), R.id.anchor_name));

        room.findViewById(R.id.attention_btn).performClick();
        waitUntil(() -> "+ 关注".equals(text(room, R.id.attention_btn)));
        // Unfollowing removes the backend record rather than marking it.
        assertNull(follow("1001", "2001"));
    }

    @Test
    public void unfollowAndFollowOnTheAnchorPageShowOnTheFollowedTab() {
        LiveBroadcastActivity hub = openLiveHub();
        View followed = followedTab(hub);
        row((AdapterView<?>) followed.findViewById(R.id.list_view), 0).performClick();
        AnchorPageActivity page = next(hub, AnchorPageActivity.class);
        page.findViewById(R.id.attention_btn).performClick();
        waitUntil(() -> "+ 关注".equals(text(page, R.id.attention_btn)));
        assertNull(follow("1001", "2003"));
        ((SmartRefreshLayout) followed.findViewById(R.id.refreshlayout)).autoRefresh();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        waitUntil(() -> "1".equals(text(followed, R.id.no_living_num)));

        page.findViewById(R.id.attention_btn).performClick();
        waitUntil(() -> "- 关注".equals(text(page, R.id.attention_btn)));
        assertNotNull(follow("1001", "2003"));
    }

    @Test
    public void followedTabWithNoFollowsSaysSo() {
        // Emptying the follows before the hub opens makes the followed tab load with nothing.
        backend.list("follows").clear();
        View followed = followedTab(openLiveHub());
        assertEquals("0", text(followed, R.id.no_living_num));
        assertEquals("您还没关注任何主播！", lastToast());
    }

    @Test
    public void anAnchorWithNoPastLivesSaysSo() {
        loginAsDemo();
        // The anchor page is opened directly with an anchor id and nickname in its intent, without
        // the hub; this anchor has no past lives and is not followed.
        Intent intent = new Intent(context(), AnchorPageActivity.class).putExtra("anchorId", "2004").putExtra("nickName", "周鸣");
        AnchorPageActivity page = Robolectric.buildActivity(AnchorPageActivity.class, intent).setup().get();
        waitUntil(() -> "主播暂无直播记录！".equals(lastToast()));
        assertEquals("+ 关注", text(page, R.id.attention_btn));
    }
}
