package com.example.sendcar.lessons;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.example.sendcar.AppTest;
import com.example.sendcar.R;
import com.example.sendcar.activity.HomeActivity;
import com.example.sendcar.activity.RLDetailsActivity;
import com.example.sendcar.activity.RLSearchActivity;
import com.example.sendcar.fragment.RLListFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.robolectric.Robolectric;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the recorded-lesson tests: the home screen, list rows, texts and the next screen. */
public abstract class LessonsTestBase extends AppTest {

    static HomeActivity home() {
        loginAsDemo();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Taps the home function-grid entry with this text and opens the screen it starts. */
    static <T extends Activity> T tapFunction(HomeActivity home, String text, Class<T> screen) {
        GridView grid = (GridView) home.findViewById(R.id.home_function_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = row(grid, i);
            if (text.equals(text(cell, R.id.title_tv))) {
                grid.performItemClick(cell, i, i);
                return next(home, screen);
            }
        }
        fail("no entry " + text);
        return null;
    }

    /** Opens the screen the activity started last. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            fail("did not open " + screen.getSimpleName() + ": " + intent);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The stand-in answers before the first frame; as a real network's delay does, the lesson
     * screen is laid out (its tab pager adds the tabs) before onResume sends queryLessonChapter.
     */
    static RLDetailsActivity openLesson(Intent intent) {
        RLDetailsActivity details = Robolectric.buildActivity(RLDetailsActivity.class, intent)
                .create().start().postCreate(null).visible().resume().get();
        waitUntil(() -> !text(details, R.id.lesson_title).isEmpty());
        return details;
    }

    static RLDetailsActivity openLesson(String lessonId) {
        return openLesson(new Intent(context(), RLDetailsActivity.class).putExtra("lessonId", lessonId));
    }

    /** The home screen's 录播课 tab, its categories loaded. */
    static RLListFragment lessonsTab(HomeActivity home) {
        home.findViewById(R.id.tab_rl).performClick();
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_rl)) != null);
        RLListFragment lessons = (RLListFragment) home.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_rl));
        waitUntil(() -> lessons.getmListTitle().size() == 4);
        return lessons;
    }

    /** The lesson search, opened from the 录播课 tab's search icon. */
    static RLSearchActivity lessonSearch(HomeActivity home) {
        lessonsTab(home);
        home.findViewById(R.id.rl_search).performClick();
        return next(home, RLSearchActivity.class);
    }

    static void search(RLSearchActivity search, String keyword) {
        ((EditText) search.findViewById(R.id.search_text)).setText(keyword);
        search.findViewById(R.id.search_button).performClick();
    }

    /** Pulls the list up to load its next page. */
    static void pullUp(SmartRefreshLayout refresh) {
        refresh.autoLoadMore();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The user comes back to this screen from one it opened: it pauses and resumes. */
    static void comeBack(Activity screen) {
        getInstrumentation().callActivityOnPause(screen);
        getInstrumentation().callActivityOnResume(screen);
    }

    /** Row i as the list shows it. */
    static View row(AdapterView<?> list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view of the pager tab (fragment) of this type. */
    static View tab(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        fail("no tab " + type.getSimpleName());
        return null;
    }
}
