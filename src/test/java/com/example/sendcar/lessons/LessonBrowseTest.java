package com.example.sendcar.lessons;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.example.sendcar.R;
import com.example.sendcar.activity.HomeActivity;
import com.example.sendcar.activity.LessonListActivity;
import com.example.sendcar.activity.RLDetailsActivity;
import com.example.sendcar.activity.RLSearchActivity;
import com.example.sendcar.fragment.RLListFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LessonBrowseTest extends LessonsTestBase {

    @Test
    public void lessonsBrowseByCategoryTabAndPage() {
        LessonListActivity list = tapFunction(home(), "精品课", LessonListActivity.class);
        GridView grid = list.findViewById(R.id.grid_view);
        LinearLayout tabs = list.findViewById(R.id.titleLayout);
        waitUntil(() -> grid.getAdapter().getCount() == 4 && tabs.getChildCount() == 4);
        ((SmartRefreshLayout) list.findViewById(R.id.refreshlayout)).autoLoadMore();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        waitUntil(() -> grid.getAdapter().getCount() == 6);
        assertEquals("视唱练耳入门", text(row(grid, 5), R.id.title));

        tabs.getChildAt(2).performClick();
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        assertEquals("小提琴基础弓法", text(row(grid, 0), R.id.title));
        assertEquals("共1章", text(row(grid, 0), R.id.chapter_count_text));
        row(grid, 1).findViewById(R.id.video_item_1).performClick();
        assertEquals("小提琴名曲精讲", text(openLesson(shadowOf(list).getNextStartedActivity()), R.id.lesson_title));
    }

    @Test
    public void theLessonsTabSearchesByKeyword() {
        HomeActivity home = home();
        home.findViewById(R.id.tab_rl).performClick();
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_rl)) != null);
        RLListFragment lessons = (RLListFragment) home.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_rl));
        waitUntil(() -> lessons.getmListTitle().size() == 4);
        home.findViewById(R.id.rl_search).performClick();
        RLSearchActivity search = next(home, RLSearchActivity.class);
        ((EditText) search.findViewById(R.id.search_text)).setText("小提琴");
        search.findViewById(R.id.search_button).performClick();
        RecyclerView found = search.findViewById(R.id.rv_waterfall);
        waitUntil(() -> found.getAdapter().getItemCount() == 2 && found.findViewHolderForAdapterPosition(1) != null);
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        RLDetailsActivity details = openLesson(shadowOf(search).getNextStartedActivity());
        assertEquals("小提琴基础弓法", text(details, R.id.lesson_title));
    }
}
