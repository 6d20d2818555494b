/*
 * Exercises the 已约课程 tab of the home screen through the ClassesTestBase helpers, checking both the
 * rows and the backend's schedules and coursePackages data. Each test loads the tab expecting
 * seven lessons and picks rows by index. lessonStartsIn moves lesson 501 in the backend data, so
 * it must run before the tab loads for the list to read the new start, as the room tests do.
 */
package com.example.sendcar.classes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.activity.EditCourseActivity;
import com.example.sendcar.activity.MusicLibraryActivity;
import com.example.sendcar.activity.OrderClassContentActivity;
import com.example.sendcar.activity.ZegoSingleRoomActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 已约课程 tab: the booked lessons, cancelling one, its detail, entering its 1:1 room. */
public class BookedLessonsTest extends ClassesTestBase {

    private ListView bookedLessons(int count) {
        return listOf(tapTab(R.id.tab_order_class).getView(), count);
    }

    /**
     * Taps the positive button of the newest dialog, the confirmation the preceding tap opened.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void cancelALessonStillWaitingForATeacher() {
        ListView list = bookedLessons(7);
        // Row 4 is lesson 502, still without a teacher; cancelling it leaves six rows, sets its
        // sts to "E" and leaves package 1 with 15 lessons.
        View waiting = row(list, 4);
        assertEquals("正在为您安排老师。。。", text(waiting, R.id.tip_tv));
        waiting.findViewById(R.id.cancel_class).performClick();
        confirm();
        waitUntil(() -> "取消成功".equals(lastToast()) && list.getAdapter().getCount() == 6);
        assertEquals("E", Backend.find(backend.list("schedules"), "id", "502").getString("sts"));
        assertEquals(15, Backend.find(backend.list("coursePackages"), "id", "1").getIntValue("surplusNumber"));
    }

    @Test
    public void openALessonsDetail() {
        ListView list = bookedLessons(7);
        // The detail screen is built from the intent that the list's item click started.
        list.performItemClick(row(list, 2), 2, 2);
        Intent next = shadowOf(home).getNextStartedActivity();
        OrderClassContentActivity detail = Robolectric.buildActivity(OrderClassContentActivity.class, next).setup().get();
        assertEquals("钢琴", text(detail.getWindow().getDecorView(), R.id.class_type_txt));
        assertEquals("2030-09-01 19:00:00", text(detail.getWindow().getDecorView(), R.id.up_to_class_time));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.join_class_btn).getVisibility());
        // as on its row, an offline lesson's (线下课) detail offers no way into a room
        list.performItemClick(row(list, 5), 5, 5);
        OrderClassContentActivity offline = Robolectric.buildActivity(OrderClassContentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, offline.findViewById(R.id.join_class_btn).getVisibility());
    }

    @Test
    public void aLessonTooFarAheadCannotBeEntered() {
        // Row 2's start as loaded is far off, so the join tap shows this notice instead of a
        // confirmation.
        row(bookedLessons(7), 2).findViewById(R.id.join_class).performClick();
        assertEquals("上课前15分钟才允许进入教室，请在规定时间内进入教室",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Moves lesson 501 (row 2) to start in this many minutes, with the room's permissions granted; returns its start. */
    private Calendar lessonStartsIn(int minutes) {
        // Calendar.add rolls the date as well, so a start past midnight gets the next day's
        // planDate; fromTime is minutes since midnight, so 14:05 becomes 14 × 60 + 5 = 845.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, minutes);
        JSONObject lesson = Backend.find(backend.list("schedules"), "id", "501");
        lesson.put("planDate", new SimpleDateFormat("yyyy-MM-dd").format(start.getTime()));
        lesson.put("fromTime", start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE));
        // The room's permissions are granted before any tap.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        return start;
    }

    @Test
    public void enterTheRoomOfALessonAboutToStart() {
        Calendar start = lessonStartsIn(10);
        JSONObject lesson = Backend.find(backend.list("schedules"), "id", "501");

        // Ten minutes ahead lies inside the 15-minute window, so the join tap asks for
        // confirmation and then starts the room.
        row(bookedLessons(7), 2).findViewById(R.id.join_class).performClick();
        confirm();
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ZegoSingleRoomActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("wb-501", open.getStringExtra("roomUuid"));
        ZegoSingleRoomActivity room = Robolectric.buildActivity(ZegoSingleRoomActivity.class, open).setup().get();
        // The title zero-pads the hour and minute, so 9:05 shows as "09:05", followed by seconds
        // fixed at 00 and the length in minutes.
        assertEquals("钢琴课 " + lesson.getString("planDate") + " " + String.format("%02d:%02d", start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE)) + ":00 (50分钟)",
                text(room.getWindow().getDecorView(), R.id.tv_title));
    }

    @Test
    public void enterTheRoomFromALessonsDetail() {
        lessonStartsIn(2);
        ListView list = bookedLessons(7);
        list.performItemClick(row(list, 2), 2, 2);
        ShadowActivity.IntentForResult toDetail = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).getNextStartedActivity(); // the detail's intent, so that only the room's is waited for
        OrderClassContentActivity detail = Robolectric.buildActivity(OrderClassContentActivity.class, toDetail.intent).setup().get();
        // Pausing here lets the resume below reload the list after the detail's result has
        // arrived.
        homeScreen.pause();
        detail.findViewById(R.id.join_class_btn).performClick();
        // back on the list (which reloads on resume), the room opens as from the row's own 进入教室
        shadowOf(home).receiveResult(toDetail.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        homeScreen.resume();
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ZegoSingleRoomActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("wb-501", open.getStringExtra("roomUuid"));
    }

    @Test
    public void addAScoreFromTheLibraryToALesson() {
        // Row 2's add link opens the course editor for lesson 501, and its title line is checked
        // once the reply arrives.
        row(bookedLessons(7), 2).findViewById(R.id.add_course_tv).performClick();
        EditCourseActivity edit = Robolectric.buildActivity(EditCourseActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitUntil(() -> "钢琴课 2030-09-01 19:00".equals(text(edit.getWindow().getDecorView(), R.id.class_info_tv)));
        edit.findViewById(R.id.add_music_btn).performClick();
        Intent library = shadowOf(edit).getNextStartedActivity();
        assertEquals(MusicLibraryActivity.class.getName(), library.getComponent().getClassName());
        // The library's intent is taken from the plain started list, and catalogue 31 with its
        // image is delivered on it as the result.
        Intent chosen = new Intent().putExtra("cataLogId", "31")
                .putStringArrayListExtra("chioceIamge", new ArrayList<>(Arrays.asList("http://127.0.0.1/scores/31-1.png")));
        shadowOf(edit).receiveResult(library, Activity.RESULT_OK, chosen);
        // The result triggers the save; lesson 501's first score then holds id 31 and the URL.
        waitUntil(() -> "保存成功".equals(lastToast()));
        JSONObject score = Backend.find(backend.list("schedules"), "id", "501").getJSONArray("musicList").getJSONObject(0);
        assertEquals("31", score.getString("musicScoreId"));
        assertEquals("http://127.0.0.1/scores/31-1.png", score.getString("musicImgUrl"));
    }
}
