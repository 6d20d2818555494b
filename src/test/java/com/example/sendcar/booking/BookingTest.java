package com.example.sendcar.booking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.AppTest;
import com.example.sendcar.R;
import com.example.sendcar.activity.AppointmentCourseActivtiyNew;
import com.example.sendcar.activity.MyTeacherListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BookingTest extends AppTest {

    private static String tomorrow() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    private static int bookings() {
        return backend.list("schedules").size();
    }

    private static JSONObject lastBooking() {
        return backend.list("schedules").getJSONObject(bookings() - 1);
    }

    private static void tap(Activity a, int groupId, int child) {
        ((ViewGroup) a.findViewById(groupId)).getChildAt(child).performClick();
    }

    private static AppointmentCourseActivtiyNew openBooking() {
        loginAsDemo();
        AppointmentCourseActivtiyNew a = Robolectric.buildActivity(AppointmentCourseActivtiyNew.class).setup().get();
        waitUntil(() -> ((ViewGroup) a.findViewById(R.id.type_view_group)).getChildCount() > 0);
        return a;
    }

    /** Picks hour:00 in the time picker that tapping the time row opens. */
    private static void pickTime(Activity a, int hour) {
        a.findViewById(R.id.class_time_layout).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) picker.findViewWithTag("hour")).setValue(hour);
        ((NumberPicker) picker.findViewWithTag("minute")).setValue(0);
        picker.findViewWithTag("submit").performClick();
    }

    /** Hands the result the started screen gave back to the booking screen. */
    private static void returnResult(Activity from, ShadowActivity.IntentForResult started, Activity to) {
        shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void bookByTimeWithATeacherAndAGalleryScore() throws Exception {
        AppointmentCourseActivtiyNew a = openBooking();
        tap(a, R.id.type_view_group, 0);
        tap(a, R.id.type_time_view_group, 1);
        tap(a, R.id.date_view_group, 1);
        pickTime(a, 10);
        assertEquals(tomorrow() + "（周" + "日一二三四五六".charAt(dayOfWeekTomorrow()) + ")10:00的钢琴课程",
                ((TextView) a.findViewById(R.id.tv_content)).getText().toString());

        a.findViewById(R.id.teacher_info_tv).performClick();
        ShadowActivity.IntentForResult toList = shadowOf(a).getNextStartedActivityForResult();
        MyTeacherListActivity list = Robolectric.buildActivity(MyTeacherListActivity.class, toList.intent).setup().get();
        ListView teachers = list.findViewById(R.id.list_view);
        waitUntil(() -> teachers.getAdapter().getCount() > 0);
        View row = teachers.getAdapter().getView(0, null, teachers);
        assertEquals("张明老师", ((TextView) row.findViewById(R.id.teacher_name)).getText().toString());
        row.findViewById(R.id.teacher_order_btn).performClick();
        clickPositive();
        returnResult(list, toList, a);
        assertEquals("张明老师", ((TextView) a.findViewById(R.id.teacher_name)).getText().toString());

        File score = new File(context().getCacheDir(), "score.png");
        Files.write(score.toPath(), new byte[]{1, 2, 3, 4});
        GridView grid = a.findViewById(R.id.mGridView);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.tian_jia_layout).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult toGallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, toGallery.intent.getAction());
        shadowOf(a).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(score)));
        assertEquals(2, grid.getAdapter().getCount());

        int before = bookings();
        a.findViewById(R.id.btn_appointment).performClick();
        waitUntil(() -> bookings() > before);
        JSONObject booked = lastBooking();
        assertEquals("2001", booked.getString("teacherId"));
        assertEquals(tomorrow(), booked.getString("planDate"));
        assertEquals(600, booked.getIntValue("fromTime"));
        assertEquals(650, booked.getIntValue("toTime"));
        String url = booked.getJSONArray("musicList").getJSONObject(0).getString("musicImgUrl");
        String stored = "/oss/demo-bucket/" + url.substring(url.indexOf("android/"));
        waitUntil(() -> backend.stored(stored) != null);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, backend.stored(stored));
        waitUntil(() -> "预约成功".equals(lastToast()) && a.isFinishing());
    }

    private static int dayOfWeekTomorrow() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }
}
