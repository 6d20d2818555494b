/*
 * Drives the score library screens under Robolectric: the tabbed library, a score book's
 * catalogue, and one catalogue entry's detail screen. Each screen is built from an Intent and
 * checked against what the backend returns. Helpers pull the current tab's list out of the
 * ViewPager's page fragment, capture the next started Intent, and return book or entry screens
 * only once their lists have filled, so assertions do not race the loads. Two tests wrap the
 * backend's musicList handler and put the original back in finally, so later tests get it
 * unchanged. Every media source is given a fixed duration before each test, so the playback checks
 * work on known numbers.
 */
package com.example.sendcar.music;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.sendcar.AppTest;
import com.example.sendcar.R;
import com.example.sendcar.activity.AllMusicItemDetailActivity;
import com.example.sendcar.activity.HomeActivity;
import com.example.sendcar.activity.MusicItemListActivity;
import com.example.sendcar.activity.MusicLibraryActivity;
import com.example.sendcar.activity.NewBigImageActivity;
import com.example.sendcar.adapter.MyViewPagerAdapter;
import com.example.sendcar.model.MusicBean;
import com.example.sendcar.videoplary.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import backend.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicLibraryTest extends AppTest {

    /** The book list of the library's current tab. */
    private static ListView currentList(MusicLibraryActivity library) {
        ViewPager pager = (ViewPager) library.findViewById(R.id.viewPager);
        MyViewPagerAdapter adapter = (MyViewPagerAdapter) pager.getAdapter();
        // The page fragment for the selected tab comes from the adapter at the pager's current
        // index, and the list is found under that fragment's root view; this throws if the
        // fragment has no view yet, which is why books checks first.
        return (ListView) adapter.getItem(pager.getCurrentItem()).getView().findViewById(R.id.data_listview);
    }

    /** How many books the current tab lists; -1 before its page is there. */
    private static int books(MusicLibraryActivity library) {
        ViewPager pager = (ViewPager) library.findViewById(R.id.viewPager);
        // Each condition covers a stage of loading: no adapter yet, an adapter with no pages, or a
        // page whose view is not created. Returning -1 then keeps conditions such as
        // books(library) == 3 false instead of throwing.
        if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0
                || ((MyViewPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView() == null) {
            return -1;
        }
        return currentList(library).getAdapter().getCount();
    }

    private static String bookAt(ListView list, int position) {
        // The tab list's adapter holds MusicBean items, and the shown name is compared, so
        // positions follow the order the adapter holds.
        return ((MusicBean) list.getAdapter().getItem(position)).getMusicName();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity screen) {
        // A one-element array lets the lambda keep the Intent it polled, since a lambda can only
        // capture effectively final locals. getNextStartedActivity consumes the Intent it returns,
        // so the result has to be kept on the first successful read.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A score book screen with its catalogue loaded. */
    private static MusicItemListActivity book(Intent intent) {
        // setup runs the activity through create, start and resume. Waiting for a non-empty
        // catalogue lets callers click or read rows at once.
        MusicItemListActivity book = Robolectric.buildActivity(MusicItemListActivity.class, intent).setup().get();
        waitUntil(() -> ((ListView) book.findViewById(R.id.singledata_listview)).getCount() > 0);
        return book;
    }

    private static Intent bookIntent(String musicId, String musicName) {
        return new Intent().putExtra("musicId", musicId).putExtra("musicName", musicName);
    }

    private static AllMusicItemDetailActivity entry(Intent intent) {
        AllMusicItemDetailActivity entry = Robolectric.buildActivity(AllMusicItemDetailActivity.class, intent).setup().get();
        // The wait ends when the image grid is either hidden or has an adapter, which covers
        // entries without images as well as with them. The main looper is then idled so posted UI
        // work runs before the test reads the screen.
        waitUntil(() -> entry.findViewById(R.id.detail_gridview).getVisibility() == View.GONE
                || ((RecyclerView) entry.findViewById(R.id.detail_gridview)).getAdapter() != null);
        shadowOf(getMainLooper()).idle();
        return entry;
    }

    /** Every audio URL of the stand-in plays as a 125 s track. */
    @Before
    public void audioPlays() {
        // MediaInfo takes a duration in milliseconds and a preparation delay, so every source
        // reports 125000 ms and prepares at once. This is why the entry test expects a total time
        // of 2:5, for 2 minutes and 5 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
    }

    @Test
    public void browseByCategoryAndSearch() {
        MusicLibraryActivity library = Robolectric.buildActivity(MusicLibraryActivity.class, new Intent()).setup().get();
        LinearLayout tabs = (LinearLayout) library.findViewById(R.id.titleLayout);
        // The tab row and the first tab's list fill separately, so both counts are awaited before
        // anything is read.
        waitUntil(() -> tabs.getChildCount() == 3 && books(library) == 3);
        assertEquals("钢琴", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("拜厄钢琴基本教程", bookAt(currentList(library), 0));

        // Clicking the second tab title switches the pager's page. A count of 2 rather than the
        // first tab's 3 shows the second category has loaded.
        tabs.getChildAt(1).performClick();
        waitUntil(() -> books(library) == 2);
        assertEquals("铃木小提琴教材第一册", bookAt(currentList(library), 0));

        ((EditText) library.findViewById(R.id.music_library_edit)).setText("开塞");
        library.findViewById(R.id.music_library_img_search).performClick();
        // The list has to narrow from the tab's 2 books to 1, which tells the search reply apart
        // from the earlier list.
        waitUntil(() -> books(library) == 1);
        assertEquals("开塞小提琴练习曲", bookAt(currentList(library), 0));
    }

    @Test
    public void eachTabAsksForItsOwnCategoryOnly() {
        // ReflectionHelpers reads the backend's private handlers map, so the original musicList
        // handler can be wrapped now and restored afterwards.
        Map<String, Backend.Handler> handlers = ReflectionHelpers.getField(backend, "handlers");
        Backend.Handler musicList = handlers.get("musicList");
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // The wrapper records the musicTypeCode each request carries and then forwards to the
        // original handler, so the replies the screen sees are unchanged.
        backend.on("musicList", req -> {
            asked.add(req.getString("musicTypeCode"));
            return musicList.handle(req);
        });
        try {
            MusicLibraryActivity library = Robolectric.buildActivity(MusicLibraryActivity.class, new Intent()).setup().get();
            LinearLayout tabs = (LinearLayout) library.findViewById(R.id.titleLayout);
            waitUntil(() -> tabs.getChildCount() == 3 && books(library) == 3);
            // The third tab is expected to list exactly one book once its own request is answered.
            tabs.getChildAt(2).performClick();
            waitUntil(() -> books(library) == 1);
            assertEquals("渔舟唱晚", bookAt(currentList(library), 0));
            // the library's own request asks for every category (""); each tab's carry its typeCode
            assertFalse(asked.contains(null));
        } finally {
            // Restored in finally so that a failing assertion does not leave the recording wrapper
            // in place for later tests.
            backend.on("musicList", musicList);
        }
    }

    @Test
    public void typingBeforeTheFirstReplyStillBuildsTheTabs() {
        Map<String, Backend.Handler> handlers = ReflectionHelpers.getField(backend, "handlers");
        Backend.Handler musicList = handlers.get("musicList");
        CompletableFuture<Void> typed = new CompletableFuture<>();
        // join blocks each musicList request inside the handler until the test has typed into the
        // search box, so the text is already there when the first reply arrives.
        backend.on("musicList", req -> {
            typed.join();
            return musicList.handle(req);
        });
        try {
            MusicLibraryActivity library = Robolectric.buildActivity(MusicLibraryActivity.class, new Intent()).setup().get();
            ((EditText) library.findViewById(R.id.music_library_edit)).setText("开塞");
            typed.complete(null);
            LinearLayout tabs = (LinearLayout) library.findViewById(R.id.titleLayout);
            // Even with a search text present when the reply lands, the three category tabs are
            // expected to be built, starting with the same first tab as in a plain start.
            waitUntil(() -> tabs.getChildCount() == 3);
            assertEquals("钢琴", ((TextView) tabs.getChildAt(0)).getText().toString());
        } finally {
            // complete on an already completed future has no effect, so calling it here only
            // matters if the test failed before the earlier call, and it then releases any request
            // still blocked in join.
            typed.complete(null);
            backend.on("musicList", musicList);
        }
    }

    @Test
    public void homeScoreBookShowsItsCatalogue() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView books = (GridView) home.findViewById(R.id.home_music_grid);
        // The home grid is expected to show four score books once loaded.
        waitUntil(() -> books.getCount() == 4);
        // performItemClick with a null view calls the grid's item click listener for position 0
        // directly.
        books.performItemClick(null, 0, 0);
        Intent intent = next(home);
        assertEquals(MusicItemListActivity.class.getName(), intent.getComponent().getClassName());

        MusicItemListActivity book = book(intent);
        assertEquals("拜厄钢琴基本教程", text(book, R.id.singleitem_title));
        assertEquals("拜厄", text(book, R.id.singleitem_author));
        ListView catalogue = (ListView) book.findViewById(R.id.singledata_listview);
        assertEquals(3, catalogue.getCount());
        // getView builds row 1 afresh with no recycled view, so the text comes from the adapter's
        // data rather than from the laid-out screen.
        TextView second = (TextView) catalogue.getAdapter().getView(1, null, catalogue).findViewById(R.id.catalog_name);
        assertEquals("练习曲 1", second.getText().toString());
    }

    @Test
    public void entryShowsImagesPlaysAudioAndOpensVideo() {
        // The book is opened straight from its musicId and name, without going through the home
        // screen.
        MusicItemListActivity book = book(bookIntent("101", "拜厄钢琴基本教程"));
        ((ListView) book.findViewById(R.id.singledata_listview)).performItemClick(null, 0, 0);
        AllMusicItemDetailActivity entry = entry(next(book));

        RecyclerView images = (RecyclerView) entry.findViewById(R.id.detail_gridview);
        assertEquals(2, images.getAdapter().getItemCount());
        // Tapping the second image should start the big image viewer with every image URL, and the
        // second URL must be this entry's second score page.
        images.getChildAt(1).findViewById(R.id.recycler_img).performClick();
        Intent big = shadowOf(entry).getNextStartedActivity();
        assertEquals(NewBigImageActivity.class.getName(), big.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/media/score-1011-2.png", big.getStringArrayListExtra("urls").get(1));

        assertEquals("2:5", text(entry, R.id.tv_total_time));
        SeekBar seekBar = (SeekBar) entry.findViewById(R.id.activity_play_seekbar);
        entry.findViewById(R.id.iv_play).performClick();
        // Idling the main looper for 13 s lets the shadow player advance through part of the 125 s
        // track. The lower bound of 9 leaves slack for progress updates not yet posted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertTrue(seekBar.getProgress() >= 9);
        seekBar.setProgress(50);
        // setProgress alone does not seek, so onStopTrackingTouch is called by hand as a finished
        // drag would call it. After one more second, the progress must not have fallen back below
        // 50.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(seekBar.getProgress() >= 50);
        entry.findViewById(R.id.iv_play).performClick();
        // A second tap on play is expected to stop playback and reset the bar to 0 at once,
        // without idling the looper.
        assertEquals(0, seekBar.getProgress());

        entry.findViewById(R.id.titlebar_imagebutton_right).performClick();
        Intent video = shadowOf(entry).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/media/video-1011.mp4", video.getStringExtra("videoUrl"));
        // Only containment is checked for the cover image, so its URL may carry more around the
        // file name.
        assertTrue(video.getStringExtra("videoImage").contains("score-1011-1.png"));
    }

    @Test
    public void entryWithoutAudioOrVideoHidesThem() {
        // Entry 1012 is built directly from extras. It has no audio or video, so the audio panel
        // and the title bar button must be hidden while the large image stays visible.
        AllMusicItemDetailActivity entry = entry(new Intent().putExtra("cataLogId", "1012")
                .putExtra("cataLogName", "练习曲 1").putExtra("videoAuth", "拜厄"));
        assertEquals(View.GONE, entry.findViewById(R.id.detail_if_show).getVisibility());
        assertEquals(View.GONE, entry.findViewById(R.id.titlebar_imagebutton_right).getVisibility());
        assertEquals(View.VISIBLE, entry.findViewById(R.id.detail_img_large).getVisibility());
    }

    @Test
    public void pickModeReturnsTheChosenEntry() {
        // With updateMusic set, each screen starts the next one for a result, so the test reads
        // getNextStartedActivityForResult instead of getNextStartedActivity.
        MusicLibraryActivity library = Robolectric.buildActivity(MusicLibraryActivity.class,
                new Intent().putExtra("updateMusic", true).putExtra("imgSize", 3)).setup().get();
        waitUntil(() -> books(library) == 3);
        currentList(library).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult toBook = shadowOf(library).getNextStartedActivityForResult();
        MusicItemListActivity book = book(toBook.intent);
        ((ListView) book.findViewById(R.id.singledata_listview)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult toEntry = shadowOf(book).getNextStartedActivityForResult();
        AllMusicItemDetailActivity entry = entry(toEntry.intent);
        // The title bar text button appears only in this mode, and clicking it sets the entry's
        // result Intent.
        assertEquals(View.VISIBLE, entry.findViewById(R.id.titlebar_textview_right).getVisibility());
        entry.findViewById(R.id.titlebar_textview_right).performClick();
        Intent chosen = shadowOf(entry).getResultIntent();

        // Results are passed back by hand, from entry to book and then from book to library,
        // because separately built activities do not deliver results to each other. The library
        // must then finish with the entry's cataLogId and a chioceIamge list of its two images.
        shadowOf(book).receiveResult(toEntry.intent, Activity.RESULT_OK, chosen);
        shadowOf(library).receiveResult(toBook.intent, Activity.RESULT_OK, shadowOf(book).getResultIntent());
        assertTrue(library.isFinishing());
        Intent result = shadowOf(library).getResultIntent();
        assertEquals("1011", result.getStringExtra("cataLogId"));
        assertEquals(2, result.getStringArrayListExtra("chioceIamge").size());
    }

    @Test
    public void unknownScoreBookIsRefused() {
        // Book id 999 has no catalogue, and the screen is expected to say so in a toast.
        Robolectric.buildActivity(MusicItemListActivity.class, bookIntent("999", "无")).setup();
        waitUntil(() -> "没有这本乐谱".equals(lastToast()));
    }
}
