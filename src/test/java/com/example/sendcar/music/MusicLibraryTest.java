package com.example.sendcar.music;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sendcar.AppTest;
import com.example.sendcar.R;
import com.example.sendcar.activity.MusicLibraryActivity;
import com.example.sendcar.adapter.MyViewPagerAdapter;
import com.example.sendcar.model.MusicBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class MusicLibraryTest extends AppTest {

    /** The book list of the library's current tab. */
    private static ListView currentList(MusicLibraryActivity library) {
        ViewPager pager = (ViewPager) library.findViewById(R.id.viewPager);
        MyViewPagerAdapter adapter = (MyViewPagerAdapter) pager.getAdapter();
        return (ListView) adapter.getItem(pager.getCurrentItem()).getView().findViewById(R.id.data_listview);
    }

    private static String bookAt(ListView list, int position) {
        return ((MusicBean) list.getAdapter().getItem(position)).getMusicName();
    }

    @Test
    public void browseByCategoryAndSearch() {
        MusicLibraryActivity library = Robolectric.buildActivity(MusicLibraryActivity.class, new Intent()).setup().get();
        LinearLayout tabs = (LinearLayout) library.findViewById(R.id.titleLayout);
        waitUntil(() -> tabs.getChildCount() == 3 && currentList(library).getAdapter().getCount() == 3);
        assertEquals("钢琴", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("拜厄钢琴基本教程", bookAt(currentList(library), 0));

        tabs.getChildAt(1).performClick();
        waitUntil(() -> currentList(library).getAdapter().getCount() == 2);
        assertEquals("铃木小提琴教材第一册", bookAt(currentList(library), 0));

        ((EditText) library.findViewById(R.id.music_library_edit)).setText("开塞");
        library.findViewById(R.id.music_library_img_search).performClick();
        waitUntil(() -> currentList(library).getAdapter().getCount() == 1);
        assertEquals("开塞小提琴练习曲", bookAt(currentList(library), 0));
    }
}
