/*
 * Checks the 课表 and 历史课程 tabs, whose pagers each hold three pages for online one-to-one, online
 * group and offline lessons, switched with Radiobut2 and Radiobut3. Rows are read through
 * ClassesTestBase.page once the page's list holds the expected count.
 */
package com.example.sendcar.classes;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.example.sendcar.R;
import com.example.sendcar.activity.ViewSprContentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 课表 and 历史课程 tabs: online 1:1, online group and offline pages. */
public class TimetableAndHistoryTest extends ClassesTestBase {

    @Test
    public void timetableListsEachKindOfLesson() {
        // Schedule 601's fromTime is set to 545 before the tab loads; the group page's title then
        // shows 09:05, which is 545 minutes as 9 × 60 + 5.
        Backend.find(backend.list("schedules"), "id", "601").put("fromTime", 545);
        Fragment timetable = tapTab(R.id.tab_timetable);
        assertEquals("课程类型：钢琴", text(row(page(timetable, 0, 4), 2), R.id.class_type));
        timetable.getView().findViewById(R.id.Radiobut2).performClick();
        assertEquals("2030-09-02 09:05小提琴课", text(row(page(timetable, 1, 2), 0), R.id.classes_title));
        timetable.getView().findViewById(R.id.Radiobut3).performClick();
        assertEquals("朝阳校区-301琴房", text(row(page(timetable, 2, 1), 0), R.id.school));
    }

    @Test
    public void historyListsPastLessonsAndOpensAnEvaluation() {
        Fragment history = tapTab(R.id.tab_class_history);
        ListView oneToOne = page(history, 0, 2);
        assertEquals("查看我对老师的评价", text(row(oneToOne, 0), R.id.add_course_tv));
        history.getView().findViewById(R.id.Radiobut2).performClick();
        page(history, 1, 2);
        history.getView().findViewById(R.id.Radiobut3).performClick();
        page(history, 2, 1);

        // The one-to-one history row's join_class button opens the evaluation screen, which fills
        // its title only after a reply arrives.
        row(oneToOne, 0).findViewById(R.id.join_class).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        ViewSprContentActivity evaluation = Robolectric.buildActivity(ViewSprContentActivity.class, next).setup().get();
        waitUntil(() -> "演奏大师".equals(text(evaluation.getWindow().getDecorView(), R.id.assess_title)));
    }
}
