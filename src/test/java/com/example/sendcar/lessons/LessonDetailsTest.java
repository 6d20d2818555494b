/*
 * Opens a lesson's detail screen and checks its title, its price and its three tabs (chapters,
 * drills and comments), which radiobut1 to radiobut3 switch between. The tests also cover a
 * details reply that lands before the screen's first layout, and a chapter pick that notifies the
 * chapter adapter only once. They also check how an unbought chapter keeps its video covered,
 * shows its price and keeps its drills closed.
 */
package com.example.sendcar.lessons;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.example.sendcar.R;
import com.example.sendcar.activity.HomeActivity;
import com.example.sendcar.activity.RLDetailsActivity;
import com.example.sendcar.activity.RLDrillDetailsActivity;
import com.example.sendcar.fragment.RLChapterFragment;
import com.example.sendcar.fragment.RLCommentFragment;
import com.example.sendcar.fragment.RLDrillsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LessonDetailsTest extends LessonsTestBase {

    @Test
    public void homeGridOpensALessonWithItsDescriptionChaptersDrillsAndComments() {
        HomeActivity home = home();
        GridView lessons = home.findViewById(R.id.home_lesson_grid);
        waitUntil(() -> lessons.getAdapter().getCount() == 4);
        // Tapping the first lesson's item starts the details screen; its intent is built into an
        // activity by hand.
        row(lessons, 0).findViewById(R.id.video_item_1).performClick();
        RLDetailsActivity details = openLesson(shadowOf(home).getNextStartedActivity());
        assertEquals("钢琴入门三十讲", text(details, R.id.lesson_title));
        assertEquals("共3章节", text(details, R.id.chapter_count));

        details.findViewById(R.id.radiobut1).performClick();
        GridView chapters = tab(details, RLChapterFragment.class).findViewById(R.id.chapter_grid_view);
        assertEquals("认识五线谱", text(row(chapters, 1), R.id.chapter_title));
        // Chapter 1 carries the 试看 mark on the grid.
        assertEquals("试看", text(row(chapters, 1), R.id.chapter_buy_state));

        details.findViewById(R.id.radiobut2).performClick();
        ListView drills = tab(details, RLDrillsFragment.class).findViewById(R.id.list_view);
        waitUntil(() -> drills.getAdapter().getCount() == 2);
        details.findViewById(R.id.radiobut3).performClick();
        ListView comments = tab(details, RLCommentFragment.class).findViewById(R.id.list_view);
        waitUntil(() -> comments.getAdapter().getCount() == 2);
        assertEquals("老师讲得很清楚，手型终于对了！", text(row(comments, 0), R.id.content));
    }

    @Test
    public void aLessonWhoseReplyComesBeforeItsFirstLayoutShowsIt() {
        HomeActivity home = home();
        GridView lessons = home.findViewById(R.id.home_lesson_grid);
        waitUntil(() -> lessons.getAdapter().getCount() == 4);
        row(lessons, 0).findViewById(R.id.video_item_1).performClick();
        // The activity is created and resumed but not yet made visible, so it has had no first
        // layout when the reply arrives.
        ActivityController<RLDetailsActivity> opening = Robolectric.buildActivity(RLDetailsActivity.class,
                shadowOf(home).getNextStartedActivity()).create().start().postCreate(null).resume();
        waitUntil(() -> "¥199".equals(text(opening.get(), R.id.lesson_price)));
        // visible() attaches and lays out the window only now, after the price has already been
        // set.
        RLDetailsActivity details = opening.visible().get();
        waitUntil(() -> details.findViewById(R.id.lesson_title) != null);
        assertEquals("钢琴入门三十讲", text(details, R.id.lesson_title));
        assertEquals("共3章节", text(details, R.id.chapter_count));
    }

    /** A picked chapter redraws the grid once; drawing its rows changes nothing more. */
    @Test
    public void theChapterGridSettlesAfterAChapterIsPicked() {
        RLDetailsActivity details = openLesson("1");
        details.findViewById(R.id.radiobut1).performClick();
        GridView chapters = tab(details, RLChapterFragment.class).findViewById(R.id.chapter_grid_view);
        waitUntil(() -> chapters.getAdapter().getCount() == 3 && chapters.getChildCount() > 0);
        // A one-element array lets the anonymous observer increment a counter that the test reads
        // afterwards.
        int[] changes = {0};
        // The observer is registered only after the grid has rows, so the initial fill is not
        // counted.
        chapters.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        chapters.performItemClick(chapters.getChildAt(0), 0, 0);
        // 100 ms of main-looper time lets any posted redraw run; a redraw that changed the data
        // again would push the count past 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, changes[0]);
    }

    @Test
    public void aDrillOpensItsDetail() {
        loginAsDemo();
        RLDetailsActivity details = openLesson("1");
        details.findViewById(R.id.radiobut2).performClick();
        ListView drills = tab(details, RLDrillsFragment.class).findViewById(R.id.list_view);
        waitUntil(() -> drills.getAdapter().getCount() == 2);
        row(drills, 1).findViewById(R.id.drill_layout).performClick();
        RLDrillDetailsActivity drill = next(details, RLDrillDetailsActivity.class);
        // The drill detail shows the author, the text and the publication date of row 1.
        assertEquals("张同学", text(drill, R.id.user_name));
        assertEquals("坐在琴凳前三分之一处，手臂放松。", text(drill, R.id.drill_content));
        assertEquals("2024-06-06", text(drill, R.id.pulish_deta));
    }

    @Test
    public void anUnboughtChapterStaysCoveredAndKeepsItsDrillsClosed() {
        loginAsDemo();
        RLDetailsActivity details = openLesson("1");
        details.findViewById(R.id.radiobut1).performClick();
        GridView chapters = tab(details, RLChapterFragment.class).findViewById(R.id.chapter_grid_view);
        // In this test the demo student has not bought chapter 2, so its video stays covered and
        // its price, ¥39, is shown.
        chapters.performItemClick(row(chapters, 2), 2, 2);
        assertEquals(View.VISIBLE, details.findViewById(R.id.video_cover).getVisibility());
        assertEquals("¥39", text(details, R.id.chapter_price));
        details.findViewById(R.id.radiobut2).performClick();
        // The drills tab then shows the purchase tip in place of a list.
        assertEquals("购买本章节后可查看训练", text(tab(details, RLDrillsFragment.class), R.id.list_empty_tip));
    }

    @Test
    public void theLockTextLeavesWithTheCoverWhenAFreeChapterPlays() {
        loginAsDemo();
        RLDetailsActivity details = openLesson("1");
        details.findViewById(R.id.radiobut1).performClick();
        GridView chapters = tab(details, RLChapterFragment.class).findViewById(R.id.chapter_grid_view);
        chapters.performItemClick(row(chapters, 2), 2, 2);
        // isShown also checks every ancestor, so it catches the message being hidden through a
        // parent as well as directly.
        assertTrue(details.findViewById(R.id.watch_message).isShown());
        chapters.performItemClick(row(chapters, 0), 0, 0);
        // After chapter 0 is picked, the lock message is no longer shown.
        assertFalse(details.findViewById(R.id.watch_message).isShown());
    }
}
