/*
 * Drives the student showcase screens end to end under Robolectric against the backend object
 * inherited from AppTest: the list reached from the home grid, its filter, the swipe player it
 * opens, likes and comments. Most tests start from openShowcase, which logs in and waits for the
 * unfiltered list to hold three rows. They then act on views and check both what the screen shows
 * and what changed in backend's excellences and excellenceComments data. Replies arrive
 * asynchronously, so checks that depend on a reply sit behind waitUntil, while checks made
 * straight after a click cover only what the screen does by itself.
 */
package com.example.sendcar.videos;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.AppTest;
import com.example.sendcar.R;
import com.example.sendcar.activity.AliyunListPlayerLocalActivity;
import com.example.sendcar.activity.HomeActivity;
import com.example.sendcar.activity.StndentStyleCommentPublishActivity;
import com.example.sendcar.activity.StudentExcellenceListActivity;
import com.example.sendcar.activity.StudentStyleCommentListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ShowcaseTest extends AppTest {

    /**
     * Reads the live row from backend's excellences data, matched as text by Backend.find, so
     * tests see what the screens' requests changed; gives null when no row has this id, and the
     * callers' getIntValue then throws.
     */
    private static JSONObject item(String excellenceId) {
        return Backend.find(backend.list("excellences"), "excellenceId", excellenceId);
    }

    /**
     * Builds the showcase activity from the Intent that tapping the home grid entry started;
     * returning only after three rows are listed lets callers index rows 0 to 2 without waiting.
     */
    private static StudentExcellenceListActivity openShowcase() {
        loginAsDemo();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent next = VideoTest.openFunction(home, "学生风采");
        StudentExcellenceListActivity list = Robolectric.buildActivity(StudentExcellenceListActivity.class, next).setup().get();
        waitUntil(() -> rows(list).getCount() == 3);
        return list;
    }

    private static ListView rows(StudentExcellenceListActivity list) {
        return list.findViewById(R.id.list_view);
    }

    /**
     * Passing null as convertView asks the adapter for a new row view rather than a recycled one,
     * built from its current data; the view is not one of the ListView's children, and each call
     * gives a different view.
     */
    private static View row(StudentExcellenceListActivity list, int position) {
        return rows(list).getAdapter().getView(position, null, rows(list));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Assumes the icon's drawable is a ColorDrawable and returns its ARGB int; any other drawable
     * type fails the cast with ClassCastException.
     */
    private static int colour(View view, int id) {
        return ((ColorDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getColor();
    }

    /**
     * Depth-first search in child order: the view itself if it already has the type, else the
     * first match among its descendants, or null; a view that is not a ViewGroup ends the search
     * at itself.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void filteredShowcaseOpensTheSwipePlayer() {
        StudentExcellenceListActivity list = openShowcase();
        assertEquals("李小琴", text(row(list, 0), R.id.student_style_name));
        // neighbouring icons differ: search and publish, and a row's watch, forward and comment
        View first = row(list, 0);
        // Five colours in a HashSet give size 5 only when all five differ; any two equal icons
        // shrink it to 4 or fewer.
        assertEquals(5, new HashSet<>(Arrays.asList(colour(list.getWindow().getDecorView(), R.id.search_img), colour(list.getWindow().getDecorView(), R.id.right_btn),
                colour(first, R.id.watch_img), colour(first, R.id.forward_img), colour(first, R.id.comment_img))).size());
        list.findViewById(R.id.filter_btn).performClick();
        GridView types = list.findViewById(R.id.music_type_grid_view);
        GridView sorts = list.findViewById(R.id.sort_grid_view);
        // Picks the first music type and the second sort order; performItemClick with a null view
        // still calls each grid's item click listener with that position.
        types.performItemClick(null, 0, 0);
        sorts.performItemClick(null, 1, 1);
        list.findViewById(R.id.confirm_btn).performClick();
        // Confirming reloads the list with the filter applied, which leaves two rows; the
        // watch-count and player checks below tie the second row to item 701.
        waitUntil(() -> rows(list).getCount() == 2);
        assertEquals("赵一鸣", text(row(list, 0), R.id.student_style_name));
        assertEquals("乐器：钢琴", text(row(list, 1), R.id.student_style_type));

        // Tapping the row's video both starts the player and sends a watch request, so the wait
        // passes once item 701's watchNum in backend data reaches 36.
        row(list, 1).findViewById(R.id.student_style_video_layout).performClick();
        waitUntil(() -> item("701").getIntValue("watchNum") == 36);
        Intent next = shadowOf(list).getNextStartedActivity();
        AliyunListPlayerLocalActivity player = Robolectric.buildActivity(AliyunListPlayerLocalActivity.class, next).setup().get();
        RecyclerView pages = find(player.findViewById(R.id.list_player_view), RecyclerView.class);
        // Both conditions are needed: the item count comes from the list reply, while a VideoView
        // exists only once a page has been laid out and bound.
        waitUntil(() -> pages.getAdapter().getItemCount() == 4 && find(pages, VideoView.class) != null);
        assertEquals("小步舞曲（巴赫）", text(pages.getChildAt(0), R.id.video_title));
        assertEquals("http://127.0.0.1:8089/media/show-701.mp4", shadowOf(find(pages, VideoView.class)).getVideoPath());

        // Scrolling by one full RecyclerView height moves to the next page; the wait ends when the
        // first VideoView found plays item 703's file.
        pages.scrollBy(0, pages.getHeight());
        waitUntil(() -> "http://127.0.0.1:8089/media/show-703.mp4".equals(shadowOf(find(pages, VideoView.class)).getVideoPath()));
        // Takes the VideoView's grandparent as the page view holding that page's title and
        // buttons, which holds only while the VideoView sits two levels below the page root.
        View page = (View) find(pages, VideoView.class).getParent().getParent();
        assertEquals("车尔尼599第19条", text(page, R.id.video_title));
        // each kind keeps its colour on the player's page
        assertEquals(colour(first, R.id.comment_img), colour(page, R.id.pinlun_btn));
        assertEquals(colour(first, R.id.forward_img), colour(page, R.id.fenxiang_btn));
    }

    @Test
    public void swipePlayerPutsTheOpenedVideoFirstOnTheFirstPageOnly() {
        StudentExcellenceListActivity list = openShowcase();
        // Adds 20 copies of item 703 with ids 790 to 7919, each with zero praise and a new empty
        // praisedBy array, so the three listed rows grow to 23.
        for (int i = 0; i < 20; i++) {
            JSONObject more = (JSONObject) item("703").clone();
            backend.list("excellences").add(more.fluentPut("excellenceId", "79" + i).fluentPut("praiseNum", 0)
                    .fluentPut("praisedBy", new JSONArray()));
        }
        // Row 0 is tapped after the rows were added, so the player's first load already sees all
        // 23.
        row(list, 0).findViewById(R.id.student_style_video_layout).performClick();
        AliyunListPlayerLocalActivity player = Robolectric.buildActivity(AliyunListPlayerLocalActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        RecyclerView pages = find(player.findViewById(R.id.list_player_view), RecyclerView.class);
        // 21 on the first load: the opened video put in front plus 20 data rows.
        waitUntil(() -> pages.getAdapter().getItemCount() == 21);
        // Scrolling to the last loaded page makes the player ask for more; 24 is 1 for the opened
        // video plus all 23 rows, so the opened video is not put in front again on the second
        // page.
        pages.scrollToPosition(20);
        waitUntil(() -> pages.getAdapter().getItemCount() > 21);
        assertEquals(24, pages.getAdapter().getItemCount());
    }

    @Test
    public void swipePlayerShowsTheServerMessageOfAnErrorReply() {
        StudentExcellenceListActivity list = openShowcase();
        // The row is tapped before the handler is swapped, so only the request the player makes
        // during setup gets the failure.
        row(list, 0).findViewById(R.id.student_style_video_layout).performClick();
        // Reads Backend's private handlers map to keep the list handler, so the finally block can
        // restore it for later tests on the same backend.
        Map<String, Backend.Handler> handlers = ReflectionHelpers.getField(backend, "handlers");
        Backend.Handler excellences = handlers.get("queryStudentExcellenceList");
        backend.on("queryStudentExcellenceList", req -> Backend.fail("视频列表加载失败"));
        try {
            AliyunListPlayerLocalActivity player = Robolectric.buildActivity(AliyunListPlayerLocalActivity.class,
                    shadowOf(list).getNextStartedActivity()).setup().get();
            // The failure reply's resultMessage must reach the user as a toast, and the player
            // stays open rather than finishing.
            waitUntil(() -> "视频列表加载失败".equals(lastToast()));
            assertFalse(player.isFinishing());
        } finally {
            backend.on("queryStudentExcellenceList", excellences);
        }
    }

    @Test
    public void likeRaisesTheCountInTheStandIn() {
        StudentExcellenceListActivity list = openShowcase();
        View row = row(list, 0);
        assertEquals("3", text(row, R.id.praise_num));
        row.findViewById(R.id.praise_img).performClick();
        // The count reads 4 right after the click, before any wait, so the row updates itself
        // ahead of the reply; the server-side count is checked afterwards with waitUntil.
        assertEquals("4", text(row, R.id.praise_num));
        assertEquals(Color.parseColor("#F2605F"), ((TextView) row.findViewById(R.id.praise_num)).getCurrentTextColor());
        waitUntil(() -> item("702").getIntValue("praiseNum") == 4);
        // praisedBy then holds exactly one id, the one this login's like recorded.
        assertEquals("[\"1001\"]", item("702").getJSONArray("praisedBy").toJSONString());
    }

    @Test
    public void secondLikeFromAStalePageIsRefused() {
        StudentExcellenceListActivity list = openShowcase();
        // Puts the id that a like from this login records (see the previous test) into praisedBy
        // directly in backend data, so the row on screen still allows a like and the refusal can
        // only come from the server reply.
        item("702").getJSONArray("praisedBy").add("1001");
        row(list, 0).findViewById(R.id.praise_img).performClick();
        waitUntil(() -> "您已经点过赞了".equals(lastToast()));
        // The refused like leaves the server count at its starting 3.
        assertEquals(3, item("702").getIntValue("praiseNum"));
    }

    @Test
    public void newCommentAppearsInTheCommentList() {
        StudentExcellenceListActivity list = openShowcase();
        // Row 1's comment area opens the comment list for that item, which starts with two
        // comments.
        row(list, 1).findViewById(R.id.comment_ll_layout).performClick();
        ActivityController<StudentStyleCommentListActivity> controller =
                Robolectric.buildActivity(StudentStyleCommentListActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        StudentStyleCommentListActivity comments = controller.get();
        ListView commentRows = comments.findViewById(R.id.list_view);
        waitUntil(() -> commentRows.getCount() == 2);
        assertEquals("林老师", text(commentRows.getAdapter().getView(1, null, commentRows), R.id.user_name));

        comments.findViewById(R.id.publish).performClick();
        StndentStyleCommentPublishActivity publish = Robolectric.buildActivity(StndentStyleCommentPublishActivity.class,
                shadowOf(comments).getNextStartedActivity()).setup().get();
        ((EditText) publish.findViewById(R.id.comment_content)).setText("左手的跳音很干净");
        publish.findViewById(R.id.comment_commit).performClick();
        // The publish screen finishes once the comment is sent; the toast is checked only after
        // that.
        waitUntil(publish::isFinishing);
        assertEquals("评论成功", lastToast());

        // Pausing and resuming the still-open list makes it load again, after which the new
        // comment is listed first, above the two existing ones.
        controller.pause().resume();
        waitUntil(() -> commentRows.getCount() == 3);
        View first = commentRows.getAdapter().getView(0, null, commentRows);
        assertEquals("王小乐", text(first, R.id.user_name));
        assertEquals("左手的跳音很干净", text(first, R.id.content));
    }

    @Test
    public void blankCommentIsNotSent() {
        loginAsDemo();
        // Built directly with only the excellenceId extra, skipping the list screens.
        Intent intent = new Intent(context(), StndentStyleCommentPublishActivity.class).putExtra("excellenceId", "701");
        StndentStyleCommentPublishActivity publish = Robolectric.buildActivity(StndentStyleCommentPublishActivity.class, intent).setup().get();
        ((EditText) publish.findViewById(R.id.comment_content)).setText("  ");
        publish.findViewById(R.id.comment_commit).performClick();
        // Both checks run right after the click with no wait, so the blank check is local: text of
        // only spaces counts as empty, and excellenceComments keeps its two rows.
        assertEquals("请输入评论内容", lastToast());
        assertEquals(2, backend.list("excellenceComments").size());
    }
}
