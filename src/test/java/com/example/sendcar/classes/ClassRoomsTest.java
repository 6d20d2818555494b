/*
 * Exercises the 多人教室 flow: the group class list, entering a room, its whiteboard screen, and
 * leaving with the exit recorded in the backend. Entry is asynchronous, so the tests poll for the
 * started intent or the toast before asserting. The clocks helper counts the room screen's live
 * timer threads, which shows one running after the room finishes and none once the activity is
 * destroyed.
 */
package com.example.sendcar.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.example.sendcar.R;
import com.example.sendcar.activity.MoreClassroomActivity;
import com.example.sendcar.activity.ZegoRoomActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 多人教室: the group classes list, its room with the whiteboard, leaving the room. */
public class ClassRoomsTest extends ClassesTestBase {

    private MoreClassroomActivity openRooms() {
        tapFunction("多人教室");
        return Robolectric.buildActivity(MoreClassroomActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Live threads of the room's clock. */
    private static long clocks() {
        // Liveness and a class-name suffix pick threads from the whole JVM, so threads left by
        // other tests are counted too; callers compare against a baseline.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().endsWith("ZegoRoomActivity$TimeThread")).count();
    }

    @Test
    public void enterAGroupRoomUseItsWhiteboardAndLeave() {
        // The baseline is taken before any room opens, since earlier tests may have left clock
        // threads running.
        long clocks = clocks();
        MoreClassroomActivity rooms = openRooms();
        ListView list = listOf(rooms.getWindow().getDecorView(), 2);
        assertEquals("2030-09-02 19:00 小提琴课", text(row(list, 0), R.id.classes_title));
        row(list, 0).findViewById(R.id.enter_room).performClick();
        waitUntil(() -> shadowOf(rooms).peekNextStartedActivity() != null);
        Intent open = shadowOf(rooms).getNextStartedActivity();
        // The room's whiteboard id, wb-601, reaches the room screen as the roomUUID extra.
        assertEquals("wb-601", open.getStringExtra("roomUUID"));

        ActivityController<ZegoRoomActivity> screen = Robolectric.buildActivity(ZegoRoomActivity.class, open).setup();
        ZegoRoomActivity room = screen.get();
        waitUntil(() -> "1/5".equals(text(room.getWindow().getDecorView(), R.id.tv_num)));
        room.findViewById(R.id.layout_clear).performClick();
        assertTrue(room.findViewById(R.id.img_clear).isEnabled());
        room.findViewById(R.id.img_back).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming the exit dialog finishes the room with RESULT_OK and stamps studentExitDate
        // on schedule 601.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(room::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(room).getResultCode());
        assertNotNull(Backend.find(backend.list("schedules"), "id", "601").getString("studentExitDate"));
        // Finishing alone leaves the room's clock running; only destroying the activity below lets
        // the count fall back to the baseline.
        assertEquals(clocks + 1, clocks());
        screen.pause().stop().destroy();
        waitUntil(() -> clocks() == clocks);
    }

    @Test
    public void aRoomTheTeacherHasNotOpenedIsRefused() {
        MoreClassroomActivity rooms = openRooms();
        ListView list = listOf(rooms.getWindow().getDecorView(), 2);
        // The teacher has not opened row 1's room yet, so entering ends in a toast and starts no
        // activity.
        row(list, 1).findViewById(R.id.enter_room).performClick();
        waitUntil(() -> "教师还未创建课堂，请稍等一下。".equals(lastToast()));
        assertNull(shadowOf(rooms).getNextStartedActivity());
    }
}
