package com.example.sendcar.classes;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sendcar.AppTest;
import com.example.sendcar.R;
import com.example.sendcar.activity.HomeActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.fail;

/** The demo student on the home screen, with helpers to open its entries, tabs and list rows. */
public abstract class ClassesTestBase extends AppTest {

    protected ActivityController<HomeActivity> homeScreen;
    protected HomeActivity home;

    @Before
    public void openHome() {
        loginAsDemo();
        homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeScreen.get();
    }

    /** Taps the function-grid entry with this text. */
    protected void tapFunction(String text) {
        GridView grid = (GridView) home.findViewById(R.id.home_function_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (text.equals(((TextView) cell.findViewById(R.id.title_tv)).getText().toString())) {
                grid.performItemClick(cell, i, i);
                return;
            }
        }
        fail("no entry " + text);
    }

    /** Taps a bottom tab and returns its fragment. */
    protected Fragment tapTab(int tabId) {
        home.findViewById(tabId).performClick();
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(String.valueOf(tabId)) != null);
        return home.getSupportFragmentManager().findFragmentByTag(String.valueOf(tabId));
    }

    /** Page position of a tab that pages its lessons (timetable, class history), once its list holds count rows. */
    protected ListView page(Fragment tab, int position, int count) {
        waitUntil(() -> tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_page + ":" + position) != null);
        return listOf(tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_page + ":" + position).getView(), count);
    }

    /** Waits until the list holds count rows. */
    protected static ListView listOf(View root, int count) {
        ListView list = (ListView) root.findViewById(R.id.list_view);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** Row position of the list as the adapter draws it. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
