/*
 * Drives the demo student's finished-class screens from the home screen that ClassesTestBase sets
 * up: the home list of past classes, the 课堂回顾 review list with its replay player, and the 套餐明细
 * package list. Each entry is tapped through tapFunction. Robolectric then builds the intent that
 * the home activity recorded into the next activity, since nothing is launched on its own, so
 * every screen is driven by hand.
 */
package com.example.sendcar.classes;

import android.content.Intent;
import android.widget.ListView;

import com.example.sendcar.R;
import com.example.sendcar.activity.MyClassInfoListActivity;
import com.example.sendcar.activity.StudentCoursePackageDetailActivity;
import com.example.sendcar.videoplary.HomeClassVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The class review list (home and 课堂回顾) with its replays, and the course packages. */
public class ClassRecordsTest extends ClassesTestBase {

    @Test
    public void homeListsFinishedClasses() {
        ListView classes = (ListView) home.findViewById(R.id.home_class_list);
        // The list fills only after its data arrives, so the row count is polled before any row is
        // read.
        waitUntil(() -> classes.getAdapter().getCount() == 3);
        assertEquals("李老师", text(row(classes, 0), R.id.teacher_tv));
    }

    @Test
    public void classReviewPlaysAClassReplay() {
        tapFunction("课堂回顾");
        MyClassInfoListActivity review = Robolectric.buildActivity(MyClassInfoListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = listOf(review.getWindow().getDecorView(), 3);
        // Row 0 has no video, so tapping its image only raises a toast and starts nothing.
        row(list, 0).findViewById(R.id.class_image_url).performClick();
        assertEquals("该课堂没有视频", lastToast());
        row(list, 1).findViewById(R.id.class_image_url).performClick();
        // Row 1's image starts the replay player and passes the video address as the videoUrl
        // extra.
        Intent replay = shadowOf(review).getNextStartedActivity();
        assertEquals(HomeClassVideoActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals("http://127.0.0.1/classes/504.mp4", replay.getStringExtra("videoUrl"));
        HomeClassVideoActivity video = Robolectric.buildActivity(HomeClassVideoActivity.class, replay).setup().get();
        // The player's info line joins the teacher, the student and the start time with " · ".
        assertEquals("张老师 · 王小乐 · 2024-05-03 19:00:00", text(video.getWindow().getDecorView(), R.id.class_info_tv));
    }

    @Test
    public void coursePackagesShowEachType() {
        tapFunction("套餐明细");
        StudentCoursePackageDetailActivity packages = Robolectric.buildActivity(StudentCoursePackageDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = listOf(packages.getWindow().getDecorView(), 3);
        assertEquals("线上一对一", text(row(list, 0), R.id.type));
        // The rows come in the order online one-to-one, online group, offline; row 0 reports 6
        // lessons used and row 2 shows 7 left.
        assertEquals("6节", text(row(list, 0), R.id.already_used));
        assertEquals("线上一对多", text(row(list, 1), R.id.type));
        assertEquals("线下课", text(row(list, 2), R.id.type));
        assertEquals("7节", text(row(list, 2), R.id.surplus_count));
    }
}
