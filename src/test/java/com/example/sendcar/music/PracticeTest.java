/*
 * Exercises the practice screens: the metronome, reached from the home function grid, and the
 * student homework list with its detail screen. openFromHome finds a grid entry by building each
 * row through the adapter and matching its label. It then clicks the entry and returns the
 * captured Intent, which the tests pass to the next activity. Metronome tests count plays on the
 * shadow of the SoundPool held by SoundPoolUtil, clearing it first and reading it while the
 * metronome's own thread keeps playing. Homework tests log in with loginAsDemo first and wait on
 * list counts, because the lists fill only after their loads.
 */
package com.example.sendcar.music;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.sendcar.AppTest;
import com.example.sendcar.R;
import com.example.sendcar.activity.HomeActivity;
import com.example.sendcar.activity.MetronomeActivity;
import com.example.sendcar.activity.MyTaskDetailActivity;
import com.example.sendcar.activity.StudentTaskList;
import com.example.sendcar.utils.SoundPoolUtil;
import com.example.sendcar.view.BubbleSeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ConcurrentModificationException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PracticeTest extends AppTest {

    /** Taps the home function-grid entry with this text and returns the screen it starts. */
    private static Intent openFromHome(String text) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.home_function_grid);
        // Rows are built with getView rather than read from the screen, so an entry is found even
        // if the grid has not laid it out. The click passes the index as both position and id.
        for (int i = 0; i < grid.getCount(); i++) {
            TextView title = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.title_tv);
            if (text.equals(title.getText().toString())) {
                grid.performItemClick(null, i, i);
                return shadowOf(home).getNextStartedActivity();
            }
        }
        // Failing here makes a renamed or missing entry show up directly rather than as a null
        // Intent in a later step.
        throw new AssertionError("no home entry " + text);
    }

    /** The homework list on page (0 pending, 1 completed). */
    private static ListView page(StudentTaskList tasks, int page) {
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) tasks.findViewById(R.id.vievpager)).getAdapter();
        return (ListView) pages.getItem(page).getView().findViewById(R.id.list_view);
    }

    private static String titleAt(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
    }

    private static int played(ShadowSoundPool sounds, int resId) {
        // getResourcePlaybacks is read while the metronome's thread may add to the same list. A
        // ConcurrentModificationException is retried with no bound, and the loop ends on the first
        // read that completes.
        while (true) {
            try {
                return sounds.getResourcePlaybacks(resId).size();
            } catch (ConcurrentModificationException e) {
                // the metronome's thread played a sound while the list was read; read again
            }
        }
    }

    @Test
    public void metronomePlaysTheChosenBeatAndStops() throws InterruptedException {
        MetronomeActivity metronome = Robolectric.buildActivity(MetronomeActivity.class, openFromHome("节拍器")).setup().get();
        // SoundPoolUtil keeps its pool in a private soundPool field, which is read by reflection
        // so its shadow can count plays. clearPlayed drops anything played during setup.
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(SoundPoolUtil.getInstance(metronome), "soundPool"));
        sounds.clearPlayed();
        // Picking 3/4 must show the three-cell row layout_3 and hide the four-cell row layout_4,
        // whatever note value and tempo follow.
        metronome.findViewById(R.id.rdb_3_4).performClick();
        metronome.findViewById(R.id.rdb_2).performClick();
        ((BubbleSeekBar) metronome.findViewById(R.id.seekbar_speed)).setProgress(120);
        assertEquals(View.VISIBLE, metronome.findViewById(R.id.layout_3).getVisibility());
        assertEquals(View.GONE, metronome.findViewById(R.id.layout_4).getVisibility());

        long start = System.currentTimeMillis();
        metronome.findViewById(R.id.img_play).performClick();
        // The second accent marks the start of the second bar, so one full bar of ticks has
        // sounded by then.
        waitUntil(() -> played(sounds, R.raw.metronome_accent) == 2);
        int ticks = played(sounds, R.raw.metronome_tick);
        // a 3/4 bar of eighths at 120 beats a minute: 6 ticks of 250 ms, the first accented
        assertTrue(System.currentTimeMillis() - start >= 1500);
        // Either 5 or 6 ticks is accepted, leaving a one-tick margin for a count read while the
        // metronome's thread is playing.
        assertTrue(ticks == 5 || ticks == 6);

        // The second tap stops playback. Sleeping 300 ms lets a tick in flight land before the
        // baseline count is taken, and the following 600 ms, more than two 250 ms ticks, must add
        // none.
        metronome.findViewById(R.id.img_play).performClick();
        Thread.sleep(300);
        ticks = played(sounds, R.raw.metronome_tick);
        Thread.sleep(600);
        assertEquals(ticks, played(sounds, R.raw.metronome_tick));
        // stopped inside the second bar's first tick: no accent after stop
        assertEquals(2, played(sounds, R.raw.metronome_accent));
    }

    @Test
    public void metronomeKeepsTickingWhenSwitchedToASmallerMeterWhilePlaying() {
        MetronomeActivity metronome = Robolectric.buildActivity(MetronomeActivity.class, new Intent()).setup().get();
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(SoundPoolUtil.getInstance(metronome), "soundPool"));
        sounds.clearPlayed();
        // 9/8 uses more cells than the four of the x/4 row, so switching meter while a later cell
        // is lit checks that the loop restarts rather than carrying its index over.
        metronome.findViewById(R.id.rdb_9_8).performClick();
        ((BubbleSeekBar) metronome.findViewById(R.id.seekbar_speed)).setProgress(120);
        metronome.findViewById(R.id.img_play).performClick();
        // the sixth cell lit: the loop now sleeps with index 6, beyond the four cells of the x/4 row
        waitUntil(() -> metronome.findViewById(R.id.img_outer23).getVisibility() == View.VISIBLE);
        metronome.findViewById(R.id.rdb_3_4).performClick();
        // the 3/4 bar starts over on its first cell with an accent
        waitUntil(() -> played(sounds, R.raw.metronome_accent) == 2
                && metronome.findViewById(R.id.img_outer1).getVisibility() == View.VISIBLE);
        // Stopping at the end keeps the metronome's thread from playing on after the test.
        metronome.findViewById(R.id.img_play).performClick();
    }

    @Test
    public void pendingHomeworkSearchAndDateFilter() {
        loginAsDemo();
        StudentTaskList tasks = Robolectric.buildActivity(StudentTaskList.class, openFromHome("作业")).setup().get();
        ListView pending = page(tasks, 0);
        // Three pending items are expected once the first page has loaded.
        waitUntil(() -> pending.getCount() == 3);
        assertEquals("铃木第一册 小星星", titleAt(pending, 0));

        // The search box and its buttons sit two levels above the list inside the page, so they
        // are looked up from there.
        View pendingPage = (View) pending.getParent().getParent();
        ((EditText) pendingPage.findViewById(R.id.search_text)).setText("车尔尼");
        pendingPage.findViewById(R.id.search_img).performClick();
        waitUntil(() -> pending.getCount() == 1);
        assertEquals("车尔尼599 No.1", titleAt(pending, 0));

        pendingPage.findViewById(R.id.date_img).performClick();
        // The date picker is a dialog whose number pickers and submit button are found by tag.
        // Submitting writes the chosen date into the search box and filters the list by it.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) picker.findViewWithTag("year")).setValue(2030);
        ((NumberPicker) picker.findViewWithTag("month")).setValue(9);
        ((NumberPicker) picker.findViewWithTag("day")).setValue(8);
        picker.findViewWithTag("submit").performClick();
        // Both the count and the first title are checked, because the earlier name search also
        // left exactly one item, so a count of 1 alone would pass too early.
        waitUntil(() -> pending.getCount() == 1 && titleAt(pending, 0).startsWith("拜厄"));
        assertEquals("2030-09-08", ((EditText) pendingPage.findViewById(R.id.search_text)).getText().toString());
    }

    @Test
    public void completedHomeworkOpensItsDetail() {
        loginAsDemo();
        StudentTaskList tasks = Robolectric.buildActivity(StudentTaskList.class, new Intent()).setup().get();
        // The second radio button moves the pager to the completed page.
        tasks.findViewById(R.id.Radiobut2).performClick();
        ListView done = page(tasks, 1);
        waitUntil(() -> done.getCount() == 2);
        assertEquals("小星星变奏曲 主题", titleAt(done, 0));

        // The first completed item must hand workId 7004 to the detail screen.
        done.performItemClick(null, 0, 0);
        Intent intent = shadowOf(tasks).getNextStartedActivity();
        assertEquals("7004", intent.getStringExtra("workId"));
        MyTaskDetailActivity detail = Robolectric.buildActivity(MyTaskDetailActivity.class, intent).setup().get();
        ListView history = (ListView) detail.findViewById(R.id.history_list);
        waitUntil(() -> history.getCount() == 1);
        assertEquals("小星星变奏曲 主题", text(detail, R.id.task_title));
        // The detail screen shows two photos and a single history record.
        assertEquals(2, ((GridView) detail.findViewById(R.id.task_photo_grid)).getCount());
        View record = history.getAdapter().getView(0, null, history);
        // The remark is expected to start with an ideographic space, U+3000, before the teacher's
        // text.
        assertEquals("\u3000很好，注意强弱对比。", ((TextView) record.findViewById(R.id.tea_remark_item)).getText().toString());
        assertEquals(1, ((ListView) record.findViewById(R.id.teacher_audio_listview)).getCount());
    }

    @Test
    public void anotherStudentsHomeworkIsRefused() {
        loginAsDemo();
        // Homework 7006 is not the demo student's, so the detail screen is expected to refuse it
        // with a toast.
        Robolectric.buildActivity(MyTaskDetailActivity.class, new Intent().putExtra("workId", "7006")).setup();
        waitUntil(() -> "没有这份作业".equals(lastToast()));
    }

    /**
     * Same lookup as in MusicLibraryTest, repeated here because that helper is private there.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
