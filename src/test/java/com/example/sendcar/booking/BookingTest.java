/*
 * Drives the lesson booking screens end to end under Robolectric against the backend data the
 * tests inherit, checking what each booking writes to the "schedules" list. Small helpers log in,
 * open the new booking screen, tap choice rows by child index, set the time picker and add a score
 * from the gallery or the music library. Other helpers hand each started screen's result back to
 * the screen that started it, innermost screen first. Every step that waits on a network reply
 * goes through waitUntil before its assertions. A booking counts as made only once the schedules
 * count has grown and the booking screen is finishing.
 */
package com.example.sendcar.booking;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.AppTest;
import com.example.sendcar.R;
import com.example.sendcar.activity.AppointmentCourseActivtiyNew;
import com.example.sendcar.activity.AllMusicItemDetailActivity;
import com.example.sendcar.activity.AppointmentCourseActivtiy;
import com.example.sendcar.activity.HomeActivity;
import com.example.sendcar.activity.MusicItemListActivity;
import com.example.sendcar.activity.MusicLibraryActivity;
import com.example.sendcar.activity.MyTeacherDetailActivity;
import com.example.sendcar.activity.MyTeacherListActivity;
import com.example.sendcar.activity.OnLineOnToOneCourseBuyActivity;
import com.example.sendcar.adapter.MyViewPagerAdapter;
import com.example.sendcar.tic.GoldMedalCocah;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookingTest extends AppTest {

    /**
     * Adds one day of month to now; Calendar rolls the month and year over, so on the last day of
     * a month this gives the first of the next.
     */
    private static Calendar tomorrowCalendar() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    /**
     * Formats tomorrow as yyyy-MM-dd, the form the booking's planDate and the screen's summary
     * text use; the fixed locale keeps the digits from depending on the machine's default.
     */
    private static String tomorrow() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(tomorrowCalendar().getTime());
    }

    private static int bookings() {
        return backend.list("schedules").size();
    }

    /**
     * Reads the newest schedules entry; it is meaningful only after at least one booking, since an
     * empty list makes the index -1 and the read throws.
     */
    private static JSONObject lastBooking() {
        return backend.list("schedules").getJSONObject(bookings() - 1);
    }

    /** Taps 预约 and waits until the stand-in has the booking and the screen has closed. */
    private static JSONObject book(Activity a) {
        // The count taken first lets the wait tell a new entry from those already there; a refused
        // booking adds nothing and keeps the screen open, so it never satisfies the wait.
        int before = bookings();
        a.findViewById(R.id.btn_appointment).performClick();
        waitUntil(() -> bookings() > before && a.isFinishing());
        return lastBooking();
    }

    /**
     * Clicks the child at the given index of a choice row; the row must already be filled, or
     * getChildAt returns null and the click throws.
     */
    private static void tap(Activity a, int groupId, int child) {
        ((ViewGroup) a.findViewById(groupId)).getChildAt(child).performClick();
    }

    /** Logs in with the permissions the booking screens ask for already granted. */
    private static void login() {
        // Permissions are granted on the application after login and before any screen is built.
        loginAsDemo();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static AppointmentCourseActivtiyNew openBooking() {
        login();
        AppointmentCourseActivtiyNew a = Robolectric.buildActivity(AppointmentCourseActivtiyNew.class).setup().get();
        // The choices arrive after a reply, so the type row starts empty; a tap on child 0 before
        // this wait would find no child.
        waitUntil(() -> ((ViewGroup) a.findViewById(R.id.type_view_group)).getChildCount() > 0);
        return a;
    }

    /** Picks hour:00 in the time picker that tapping the time row opens. */
    private static void pickTime(Activity a, int hour) {
        // Opening the picker makes it the latest dialog, which the next line relies on; its fields
        // are found by tag and minutes are set to 0, so hour 10 becomes 10:00, later stored as
        // fromTime 600.
        a.findViewById(R.id.class_time_layout).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) picker.findViewWithTag("hour")).setValue(hour);
        ((NumberPicker) picker.findViewWithTag("minute")).setValue(0);
        picker.findViewWithTag("submit").performClick();
    }

    /** Hands the result the started screen gave back to the screen that started it. */
    private static void returnResult(Activity from, ShadowActivity.IntentForResult started, Activity to) {
        // Passes the finished screen's result code and intent together with the original start
        // intent, so the receiver sees the request it made; nested screens are unwound one level
        // per call, innermost first.
        shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Waits for the reply the loading dialog stands for. */
    private static void waitForReply() {
        // Needs some dialog to have been shown; the latest one is taken as the loading dialog of
        // the pending request.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that work the button's listener posted has run before the next
        // step.
        shadowOf(getMainLooper()).idle();
    }

    /** Adds a photo picked in the gallery (the time tab's picker) to the scores; returns their grid. */
    private static GridView addGalleryScore(Activity a) throws Exception {
        // Four known bytes are written so the upload can later be matched byte for byte among the
        // backend's stored files.
        File score = new File(context().getCacheDir(), "score.png");
        Files.write(score.toPath(), new byte[]{1, 2, 3, 4});
        GridView grid = a.findViewById(R.id.mGridView);
        // The last grid cell is the add tile; with no scores yet the grid holds only that tile, so
        // a count of 1 becomes 2 after this pick.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.tian_jia_layout).performClick();
        // Item 1 of the chooser dialog is the gallery entry, confirmed by the ACTION_PICK check on
        // the started intent.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult toGallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, toGallery.intent.getAction());
        // Returns the file's URI with RESULT_OK, as a gallery pick would.
        shadowOf(a).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(score)));
        return grid;
    }

    /** Chooses the first teacher of the list the teacher row opens, by the row's own button. */
    private static void chooseFirstTeacher(Activity a) {
        a.findViewById(R.id.teacher_info_tv).performClick();
        ShadowActivity.IntentForResult toList = shadowOf(a).getNextStartedActivityForResult();
        // The list screen is built from the intent the teacher row started, so it gets whatever
        // extras the booking screen put on it.
        MyTeacherListActivity list = Robolectric.buildActivity(MyTeacherListActivity.class, toList.intent).setup().get();
        ListView teachers = list.findViewById(R.id.list_view);
        waitUntil(() -> teachers.getAdapter().getCount() > 0);
        teachers.getAdapter().getView(0, null, teachers).findViewById(R.id.teacher_order_btn).performClick();
        // The order button opens a confirmation; its positive button is tapped before the list's
        // result is read and handed back.
        clickPositive();
        returnResult(list, toList, a);
    }

    @Test
    public void bookByTimeWithATeacherAndAGalleryScore() throws Exception {
        AppointmentCourseActivtiyNew a = openBooking();
        tap(a, R.id.type_view_group, 0);
        tap(a, R.id.type_time_view_group, 1);
        tap(a, R.id.date_view_group, 1);
        pickTime(a, 10);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes this
        // string; a Wednesday gives 4 - 1 = 3, the character 三.
        char week = "日一二三四五六".charAt(tomorrowCalendar().get(Calendar.DAY_OF_WEEK) - 1);
        assertEquals(tomorrow() + "（周" + week + ")10:00的钢琴课程", text(a, R.id.tv_content));

        chooseFirstTeacher(a);
        // The first teacher of the list is 张明, and the name arrives through the list screen's
        // result.
        assertEquals("张明老师", text(a, R.id.teacher_name));

        GridView grid = addGalleryScore(a);
        // One gallery score plus the add tile.
        assertEquals(2, grid.getAdapter().getCount());

        JSONObject booked = book(a);
        assertEquals("2001", booked.getString("teacherId"));
        assertEquals(tomorrow(), booked.getString("planDate"));
        // fromTime and toTime are minutes since midnight: 10:00 is 10 × 60 = 600, and the chosen
        // length adds 50, giving 650.
        assertEquals(600, booked.getIntValue("fromTime"));
        assertEquals(650, booked.getIntValue("toTime"));
        String url = booked.getJSONArray("musicList").getJSONObject(0).getString("musicImgUrl");
        // The stored key is the URL's part from android/ onward under the bucket path; the upload
        // may finish after the booking, hence the wait before the bytes are compared.
        String stored = "/oss/demo-bucket/" + url.substring(url.indexOf("android/"));
        waitUntil(() -> backend.stored(stored) != null);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, backend.stored(stored));
        assertEquals("预约成功", lastToast());
    }

    @Test
    public void aRefusedBookingKeepsItsScoresAndAddTileForTheRetry() throws Exception {
        AppointmentCourseActivtiyNew a = openBooking();
        tap(a, R.id.type_view_group, 0);
        tap(a, R.id.type_time_view_group, 1);
        tap(a, R.id.date_view_group, 1);
        pickTime(a, 10);
        chooseFirstTeacher(a);
        GridView grid = addGalleryScore(a);
        // At 8:00 no teacher is free (see noTeacherIsFreeAtEightInTheMorning), so this booking is
        // refused and the screen stays open.
        pickTime(a, 8);
        a.findViewById(R.id.btn_appointment).performClick();
        waitUntil(() -> "该老师此时间段不能上课，请重新选择".equals(lastToast()));
        // After the refusal the grid still holds the score and the add tile.
        assertEquals(2, grid.getAdapter().getCount());
        pickTime(a, 10);
        // Only the picked score is sent: two grid cells give one musicList entry.
        assertEquals(1, book(a).getJSONArray("musicList").size());
    }

    @Test
    public void bookByTeacherFromItsDetail() throws Exception {
        AppointmentCourseActivtiyNew a = openBooking();
        // Switches to choosing the teacher first; the screen rebuilds its lower part, so the wait
        // checks both the teacher row's container and the refilled type choices.
        a.findViewById(R.id.radioBut_other).performClick();
        shadowOf(getMainLooper()).idle();
        waitUntil(() -> a.findViewById(R.id.teacher_choose_bottom) != null
                && ((ViewGroup) a.findViewById(R.id.type_view_group)).getChildCount() > 0);
        tap(a, R.id.type_view_group, 0);
        tap(a, R.id.type_time_view_group, 1);

        a.findViewById(R.id.teacher_info_tv).performClick();
        ShadowActivity.IntentForResult toList = shadowOf(a).getNextStartedActivityForResult();
        MyTeacherListActivity list = Robolectric.buildActivity(MyTeacherListActivity.class, toList.intent).setup().get();
        ListView teachers = list.findViewById(R.id.list_view);
        waitUntil(() -> teachers.getAdapter().getCount() == 2);
        // Position 1 of the two teachers opens that teacher's detail rather than ordering straight
        // from the row.
        teachers.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult toDetail = shadowOf(list).getNextStartedActivityForResult();
        MyTeacherDetailActivity detail = Robolectric.buildActivity(MyTeacherDetailActivity.class, toDetail.intent).setup().get();
        assertEquals("李华老师", text(detail, R.id.tea_name));
        assertEquals("上海音乐学院", text(detail, R.id.tea_graduateUniversity));
        detail.findViewById(R.id.ok_btn).performClick();
        // Results go back from the detail to the list, then from the list to the booking screen.
        returnResult(detail, toDetail, list);
        returnResult(list, toList, a);
        assertEquals("李华老师", text(a, R.id.teacher_name));
        // The chosen teacher has set times, so the notice for teachers without them must not be
        // the last toast.
        assertNotEquals("老师未设置自己的上课时间，您可以先选时间然后联系管理员为您分配心仪的老师！", lastToast());

        tap(a, R.id.date_view_group, 1);
        // Tapping a date here shows a loading dialog, and the next booking attempt waits for it to
        // close.
        waitForReply();
        a.findViewById(R.id.btn_appointment).performClick();
        // Without a time the message is shown at once, with no wait needed.
        assertEquals("请选择上课时间", lastToast());
        pickTime(a, 15);
        GridView grid = addGalleryScore(a);
        // another student takes the hour meanwhile: refused, the score and add tile stay for the retry
        JSONObject taken = new JSONObject().fluentPut("teacherId", "2002").fluentPut("planDate", tomorrow())
                .fluentPut("fromTime", 900).fluentPut("toTime", 950).fluentPut("sts", "B");
        // A conflicting entry for the same teacher and date, 15:00 to 15:50 (900 to 950 minutes),
        // is put straight into schedules.
        backend.list("schedules").add(taken);
        a.findViewById(R.id.btn_appointment).performClick();
        waitUntil(() -> "该老师此时间段不能上课，请重新选择".equals(lastToast()));
        assertEquals(2, grid.getAdapter().getCount());
        // Removing the entry frees the hour, and the retry books the very same slot.
        backend.list("schedules").remove(taken);
        JSONObject booked = book(a);
        assertEquals("2002", booked.getString("teacherId"));
        assertEquals(900, booked.getIntValue("fromTime"));
        assertEquals(950, booked.getIntValue("toTime"));
        assertEquals("B", booked.getString("sts"));
        assertEquals(1, booked.getJSONArray("musicList").size());
    }

    @Test
    public void missingChoicesAreNamed() {
        AppointmentCourseActivtiyNew a = openBooking();
        // With nothing chosen, the check names the first missing choice; each choice made moves
        // the message on: type, date, time, then length.
        a.findViewById(R.id.btn_appointment).performClick();
        assertEquals("请选择乐器类型", lastToast());
        tap(a, R.id.type_view_group, 0);
        a.findViewById(R.id.btn_appointment).performClick();
        assertEquals("请选择上课日期", lastToast());
        tap(a, R.id.date_view_group, 1);
        a.findViewById(R.id.btn_appointment).performClick();
        assertEquals("请选择上课时间", lastToast());
        pickTime(a, 10);
        a.findViewById(R.id.btn_appointment).performClick();
        assertEquals("请选择课程时长", lastToast());

        // In teacher-first mode the time row will not open before a date is chosen, and a booking
        // with type and length but no teacher names the teacher.
        a.findViewById(R.id.radioBut_other).performClick();
        shadowOf(getMainLooper()).idle();
        waitUntil(() -> a.findViewById(R.id.teacher_choose_bottom) != null
                && ((ViewGroup) a.findViewById(R.id.type_view_group)).getChildCount() > 0);
        a.findViewById(R.id.class_time_layout).performClick();
        assertEquals("请先选择上课日期！", lastToast());
        tap(a, R.id.type_view_group, 0);
        tap(a, R.id.type_time_view_group, 0);
        a.findViewById(R.id.btn_appointment).performClick();
        assertEquals("请选择教师", lastToast());
    }

    @Test
    public void withoutLessonsLeftTheBookingBuysAPackageFirst() {
        AppointmentCourseActivtiyNew a = openBooking();
        // Instrument 1, length choice 0, at 19:00; the test expects no lessons left for this, so
        // tapping 预约 starts the package purchase instead of booking.
        tap(a, R.id.type_view_group, 1);
        tap(a, R.id.type_time_view_group, 0);
        tap(a, R.id.date_view_group, 1);
        pickTime(a, 19);
        a.findViewById(R.id.btn_appointment).performClick();
        // The one-element array lets the lambda store the started intent, since a lambda may only
        // read effectively final locals.
        ShadowActivity.IntentForResult[] toBuy = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> (toBuy[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        OnLineOnToOneCourseBuyActivity buy = Robolectric.buildActivity(OnLineOnToOneCourseBuyActivity.class, toBuy[0].intent).setup().get();
        assertEquals("￥280.00", text(buy, R.id.buy_price));

        int before = bookings();
        buy.findViewById(R.id.payment_btn).performClick();
        waitUntil(buy::isFinishing);
        // Paying by balance leaves user 1001 with 20.0, compared as a double with a 0.001
        // tolerance.
        assertEquals(20.0, backend.data().getJSONObject("balances").getDoubleValue("1001"), 0.001);
        // Handing the purchase result back lets the pending booking go through and close the
        // screen.
        returnResult(buy, toBuy[0], a);
        waitUntil(() -> bookings() > before && a.isFinishing());
        assertEquals("小提琴", lastBooking().getString("musicTypeName"));
        assertEquals("A", lastBooking().getString("sts"));
    }

    @Test
    public void scoresPickedInTheLibraryJoinTheBooking() {
        // Gives every media source info with a duration of 125000 ms, so ShadowMediaPlayer can
        // prepare whatever audio the library screens set.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
        AppointmentCourseActivtiyNew a = openBooking();
        GridView grid = a.findViewById(R.id.mGridView);
        // Cell 0 is the add tile while no score is chosen; item 2 of the chooser opens the
        // library.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.tian_jia_layout).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        ShadowActivity.IntentForResult toLibrary = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9, toLibrary.intent.getIntExtra("imgSize", 0));

        MusicLibraryActivity library = Robolectric.buildActivity(MusicLibraryActivity.class, toLibrary.intent).setup().get();
        ViewPager pager = library.findViewById(R.id.viewPager);
        // The first page's fragment view and its list exist only once the pager and the catalogue
        // reply are ready, so all of them are checked before row 0 is clicked.
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0
                && ((MyViewPagerAdapter) pager.getAdapter()).getItem(0).getView() != null
                && ((ListView) ((MyViewPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.data_listview)).getCount() > 0);
        ((ListView) ((MyViewPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.data_listview)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult toBook = shadowOf(library).getNextStartedActivityForResult();
        MusicItemListActivity book = Robolectric.buildActivity(MusicItemListActivity.class, toBook.intent).setup().get();
        ListView catalogue = book.findViewById(R.id.singledata_listview);
        waitUntil(() -> catalogue.getCount() > 0);
        catalogue.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult toEntry = shadowOf(book).getNextStartedActivityForResult();
        AllMusicItemDetailActivity entry = Robolectric.buildActivity(AllMusicItemDetailActivity.class, toEntry.intent).setup().get();
        // Waits for the right title button, an idle looper and the image grid's adapter before
        // confirming the choice.
        waitUntil(() -> entry.findViewById(R.id.titlebar_textview_right).getVisibility() == View.VISIBLE
                && shadowOf(getMainLooper()).isIdle() && ((RecyclerView) entry.findViewById(R.id.detail_gridview)).getAdapter() != null);
        entry.findViewById(R.id.titlebar_textview_right).performClick();
        // Results travel back three screens: entry to catalogue, catalogue to library, library to
        // booking screen.
        returnResult(entry, toEntry, book);
        returnResult(book, toBook, library);
        returnResult(library, toLibrary, a);
        // Three cells now, where before there was only the add tile.
        assertEquals(3, grid.getAdapter().getCount());

        tap(a, R.id.type_view_group, 0);
        tap(a, R.id.type_time_view_group, 1);
        tap(a, R.id.date_view_group, 1);
        pickTime(a, 20);
        // Entry 1 of musicList is compared with grid item 1, tying the URL sent to the cell shown.
        JSONObject score = book(a).getJSONArray("musicList").getJSONObject(1);
        assertEquals("N", score.getString("isSelf"));
        assertEquals(grid.getAdapter().getItem(1), score.getString("musicImgUrl"));
    }

    /** Opens the old booking screen from the home function grid and waits for its choices. */
    private static AppointmentCourseActivtiy openOldBooking() {
        login();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.home_function_grid);
        // Scans the cells by their title; open stays null until the 预约课程 cell's tap has started an
        // activity, which also ends the loop.
        Intent open = null;
        for (int i = 0; i < grid.getCount() && open == null; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if ("预约课程".equals(((TextView) cell.findViewById(R.id.title_tv)).getText().toString())) {
                grid.performItemClick(cell, i, i);
                open = shadowOf(home).getNextStartedActivity();
            }
        }
        AppointmentCourseActivtiy old = Robolectric.buildActivity(AppointmentCourseActivtiy.class, open).setup().get();
        // The old screen starts with age choices, which arrive after a reply.
        waitUntil(() -> ((ViewGroup) old.findViewById(R.id.age_view_group)).getChildCount() > 0);
        return old;
    }

    /** Chooses age, length, the instrument at the given place, tomorrow and 9:00 on the old screen. */
    private static void chooseOld(Activity old, int instrument) {
        tap(old, R.id.age_view_group, 1);
        tap(old, R.id.duration_view_group, 0);
        tap(old, R.id.type_view_group, instrument);
        tap(old, R.id.date_view_group, 1);
        pickTime(old, 9);
    }

    @Test
    public void oldBookingScreenMakesALesson() {
        AppointmentCourseActivtiy old = openOldBooking();
        chooseOld(old, 0);
        book(old);
        assertEquals("预约成功", lastToast());
        assertEquals(tomorrow(), lastBooking().getString("planDate"));
        // 9:00 gives fromTime 9 × 60 = 540, and length choice 0 stores minute 50.
        assertEquals(540, lastBooking().getIntValue("fromTime"));
        assertEquals(50, lastBooking().getIntValue("minute"));
        assertEquals("钢琴", lastBooking().getString("musicTypeName"));
    }

    @Test
    public void oldBookingScreenRetriesARefusedBookingWithItsGalleryScore() throws Exception {
        AppointmentCourseActivtiy old = openOldBooking();
        GridView grid = addGalleryScore(old);
        // With one score in the grid, the add tile has moved to index 1.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.tian_jia_layout).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        Intent toLibrary = shadowOf(old).getNextStartedActivityForResult().intent;
        // Answers the library request directly with catalogue 1 and a single image URL.
        shadowOf(old).receiveResult(toLibrary, Activity.RESULT_OK, new Intent().putExtra("cataLogId", "1")
                .putStringArrayListExtra("chioceIamge", new ArrayList<>(Arrays.asList("http://127.0.0.1/score-1.png"))));
        chooseOld(old, 1);
        old.findViewById(R.id.btn_appointment).performClick();
        // Instrument 1 has no lessons left, so the booking stops at this message and the screen
        // stays open with both scores.
        waitUntil(() -> "您的课时已用完，请先购买课时".equals(lastToast()));
        tap(old, R.id.type_view_group, 0);
        // Switching to instrument 0 and booking again sends the gallery upload first and the
        // library URL second.
        JSONArray scores = book(old).getJSONArray("musicList");
        assertEquals(2, scores.size());
        assertEquals("http://127.0.0.1/score-1.png", scores.getJSONObject(1).getString("musicImgUrl"));
        String url = scores.getJSONObject(0).getString("musicImgUrl");
        String stored = "/oss/example-bucket/" + url.substring(url.indexOf("android/"));
        waitUntil(() -> backend.stored(stored) != null);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, backend.stored(stored));
    }

    @Test
    public void oldBookingScreenRefusesAnUnreadablePickAndReportsAFailedUpload() throws Exception {
        // Binding port 0 takes a free port; closing the socket leaves nothing listening there, so
        // uploads to this endpoint fail to connect.
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        // The static upload endpoint is pointed at that port before the screen is built.
        ReflectionHelpers.setStaticField(GoldMedalCocah.class, "ossEndpoint", "http://127.0.0.1:" + closedPort + "/oss");
        AppointmentCourseActivtiy old = openOldBooking();
        GridView grid = old.findViewById(R.id.mGridView);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.tian_jia_layout).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent toGallery = shadowOf(old).getNextStartedActivityForResult().intent;
        // A content URI whose provider does not exist cannot be opened, so the pick is refused and
        // the grid keeps only its add tile.
        shadowOf(old).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.nothing/images/7")));
        assertEquals("无法读取所选图片，请重新选择", lastToast());
        assertEquals(1, grid.getAdapter().getCount());

        addGalleryScore(old);
        chooseOld(old, 0);
        int before = bookings();
        old.findViewById(R.id.btn_appointment).performClick();
        // The failed upload ends the attempt: the loading dialog is closed and no schedule is
        // added.
        waitUntil(() -> "图片上传失败，请稍后再试".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, bookings());
    }

    @Test
    public void aLessonBookedFromTheBookedLessonsTabIsListedThere() {
        login();
        ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeScreen.get();
        home.findViewById(R.id.tab_order_class).performClick();
        // The tab's fragment is tagged with the tab id as a string and is found only after the
        // click has been handled, hence the wait.
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_order_class)) != null);
        View tab = home.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_order_class)).getView();
        ListView lessons = tab.findViewById(R.id.list_view);
        // Seven booked lessons are listed before this test books one.
        waitUntil(() -> lessons.getAdapter() != null && lessons.getAdapter().getCount() == 7);
        tab.findViewById(R.id.titlebar_textview_right).performClick();
        Intent[] open = new Intent[1];
        waitUntil(() -> (open[0] = shadowOf(home).getNextStartedActivity()) != null);

        AppointmentCourseActivtiyNew a = Robolectric.buildActivity(AppointmentCourseActivtiyNew.class, open[0]).setup().get();
        waitUntil(() -> ((ViewGroup) a.findViewById(R.id.type_view_group)).getChildCount() > 0);
        tap(a, R.id.type_view_group, 0);
        tap(a, R.id.type_time_view_group, 1);
        tap(a, R.id.date_view_group, 1);
        pickTime(a, 11);
        book(a);

        // Pausing and resuming the home screen makes the tab reload its list, which should then
        // hold eight rows.
        homeScreen.pause().resume();
        waitUntil(() -> lessons.getAdapter().getCount() == 8);
        boolean listed = false;
        for (int i = 0; i < 8; i++) {
            // The |= keeps checking all eight rows and ends true if any row shows tomorrow at
            // 11:00:00.
            listed |= (tomorrow() + " 11:00:00").equals(((TextView) lessons.getAdapter().getView(i, null, lessons).findViewById(R.id.class_time)).getText().toString());
        }
        assertTrue(listed);
    }

    @Test
    public void noTeacherIsFreeAtEightInTheMorning() {
        AppointmentCourseActivtiyNew a = openBooking();
        tap(a, R.id.type_view_group, 0);
        tap(a, R.id.type_time_view_group, 1);
        tap(a, R.id.date_view_group, 1);
        pickTime(a, 8);
        a.findViewById(R.id.teacher_info_tv).performClick();
        MyTeacherListActivity list = Robolectric.buildActivity(MyTeacherListActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        // At 8:00 the teacher list comes back empty, showing its empty view along with the toast.
        waitUntil(() -> list.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals("该时间暂无可预约的老师，请换个时间试试", lastToast());
    }

    @Test
    public void aPackageIsNotBoughtWithTooLittleBalanceOrAnUnpaidAlipay() {
        login();
        // The extras are those a booking passes; a balance of 20.00 is below the price of 280.00,
        // so paying by balance is refused at once.
        OnLineOnToOneCourseBuyActivity buy = Robolectric.buildActivity(OnLineOnToOneCourseBuyActivity.class, new Intent()
                .putExtra("productId", "P25").putExtra("price", "280.00").putExtra("typeValue", "25")
                .putExtra("musicTypeName", "小提琴").putExtra("bookDate", tomorrow() + " 19:00:00").putExtra("balance", "20.00"))
                .setup().get();
        int packages = backend.list("coursePackages").size();
        buy.findViewById(R.id.payment_btn).performClick();
        assertEquals("当前余额不足", lastToast());
        // Switching to Alipay and paying ends without completion, so no package is added and the
        // screen stays open.
        buy.findViewById(R.id.pay_ali).performClick();
        buy.findViewById(R.id.payment_btn).performClick();
        waitUntil(() -> "支付未完成".equals(lastToast()));
        assertEquals(packages, backend.list("coursePackages").size());
        assertFalse(buy.isFinishing());
    }
}
