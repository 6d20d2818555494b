/*
 * Browses the lesson catalogue three ways: the 精品课 grid with its category tabs, the home lessons
 * tab with its search screen, and the home banner. Lists load one page at a time. A pull-up adds
 * the next page, while coming back to the screen or entering a new keyword starts again at page 1,
 * so the counts go 4, then 6, then back to 4. The inherited helpers open screens, read rows and
 * pull up the refresh layouts.
 */
package com.example.sendcar.lessons;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.sendcar.R;
import com.example.sendcar.activity.HomeActivity;
import com.example.sendcar.activity.LessonListActivity;
import com.example.sendcar.activity.RLDetailsActivity;
import com.example.sendcar.activity.RLSearchActivity;
import com.example.sendcar.fragment.RLListFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LessonBrowseTest extends LessonsTestBase {

    @Test
    public void lessonsBrowseByCategoryTabAndPage() {
        LessonListActivity list = tapFunction(home(), "精品课", LessonListActivity.class);
        GridView grid = list.findViewById(R.id.grid_view);
        LinearLayout tabs = list.findViewById(R.id.titleLayout);
        // The first page holds four lessons under four category tabs; both fill asynchronously, so
        // both are polled.
        waitUntil(() -> grid.getAdapter().getCount() == 4 && tabs.getChildCount() == 4);
        pullUp(list.findViewById(R.id.refreshlayout));
        waitUntil(() -> grid.getAdapter().getCount() == 6);
        assertEquals("视唱练耳入门", text(row(grid, 5), R.id.title));
        // Back from a lesson, the list starts again at page 1: each lesson once.
        row(grid, 5).findViewById(R.id.video_item_1).performClick();
        // The lesson's intent is taken off the queue without being launched; only the return to
        // the list matters here.
        shadowOf(list).getNextStartedActivity();
        comeBack(list);
        // Waiting for any change from 6 rather than for exactly 4 lets a wrong count fail in the
        // assertion below instead of timing out.
        waitUntil(() -> grid.getAdapter().getCount() != 6);
        assertEquals(4, grid.getAdapter().getCount());

        // Category tab 2 narrows the grid to two lessons.
        tabs.getChildAt(2).performClick();
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        assertEquals("小提琴基础弓法", text(row(grid, 0), R.id.title));
        assertEquals("共1章", text(row(grid, 0), R.id.chapter_count_text));
        row(grid, 1).findViewById(R.id.video_item_1).performClick();
        assertEquals("小提琴名曲精讲", text(openLesson(shadowOf(list).getNextStartedActivity()), R.id.lesson_title));
    }

    @Test
    public void theLessonsTabPagesAndSearchesByKeyword() {
        HomeActivity home = home();
        RLListFragment lessons = lessonsTab(home);
        RecyclerView rows = lessons.getView().findViewById(R.id.rv_waterfall);
        waitUntil(() -> rows.getAdapter().getItemCount() == 4);
        pullUp(lessons.getView().findViewById(R.id.refreshlayout));
        waitUntil(() -> rows.getAdapter().getItemCount() == 6);
        comeBack(home);
        waitUntil(() -> rows.getAdapter().getItemCount() != 6);
        assertEquals(4, rows.getAdapter().getItemCount());

        home.findViewById(R.id.rl_search).performClick();
        RLSearchActivity search = next(home, RLSearchActivity.class);
        RecyclerView found = search.findViewById(R.id.rv_waterfall);
        // An empty keyword lists the same first page of four as the lessons tab.
        search(search, "");
        waitUntil(() -> found.getAdapter().getItemCount() == 4);
        pullUp(search.findViewById(R.id.refreshlayout));
        waitUntil(() -> found.getAdapter().getItemCount() == 6);
        // Each new keyword starts at page 1: no match shows 暂无数据, a match only its own rows.
        search(search, "大提琴");
        waitUntil(() -> search.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.data_layout).getVisibility());
        search(search, "小提琴");
        waitUntil(() -> search.findViewById(R.id.data_layout).getVisibility() == View.VISIBLE);
        // A non-null holder at position 1 means both rows have been laid out, so holder 0 can be
        // clicked.
        waitUntil(() -> found.getAdapter().getItemCount() == 2 && found.findViewHolderForAdapterPosition(1) != null);
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        RLDetailsActivity details = openLesson(shadowOf(search).getNextStartedActivity());
        assertEquals("小提琴基础弓法", text(details, R.id.lesson_title));
    }

    @Test
    public void theLessonBannerOpensTheLessonList() {
        HomeActivity home = home();
        ViewPager banner = home.findViewById(R.id.home_banner);
        waitUntil(() -> banner.getChildCount() > 0);
        for (int i = 0; i < banner.getChildCount(); i++) {
            ImageView page = (ImageView) banner.getChildAt(i);
            // Pages are told apart by the resource their drawable was made from; each page drawn
            // from home_banner_lesson gets clicked.
            if (shadowOf(page.getDrawable()).getCreatedFromResId() == R.drawable.home_banner_lesson) {
                page.performClick();
            }
        }
        next(home, LessonListActivity.class);
    }
}
