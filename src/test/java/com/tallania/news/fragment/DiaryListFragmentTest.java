/*
 * Exercises the diary list that an author row opens, plus the Diary parcel round trip. The list
 * shows an author header, and only the first diary of each day carries the day heading. A pull-up
 * loads page two, taking the list from 20 to 25 diaries. Another pull-up at the last page starts
 * no new task, and a pull-down brings the list back to the first 20. Tapping a diary starts
 * MainActivity2 with it as a News. Each test starts the stub server and builds a fresh
 * MainActivity, and borrows the row and text helpers of AuthorListFragmentTest.
 */
package com.tallania.news.fragment;

import static android.os.Looper.getMainLooper;
import static com.tallania.news.fragment.AuthorListFragmentTest.row;
import static com.tallania.news.fragment.AuthorListFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.tallania.news.MainActivity;
import com.tallania.news.MainActivity2;
import com.tallania.news.TestSupport;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.HttpTask;
import com.tallania.news.model.Diary;
import com.tallania.news.model.News;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DiaryListFragmentTest {
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    @Test
    public void diaryKeepsDateCountsAndTextThroughAParcel() throws Exception {
        Diary d = new Diary();
        // Both getDate and the date of toNews are compared after the copy, so the parcel must
        // carry whatever both are derived from, not just one field.
        d.setValue(new JSONObject("{\"id\":\"1\",\"date\":\"2024-06-01 08:30\",\"love\":3,\"view\":7,\"location\":\"奉节\"}"));
        d.setName("作者");
        d.setContent("正文");
        Diary copy = TestSupport.throughParcel(d, Diary.CREATOR);

        assertEquals(d.getDate(), copy.getDate());
        assertEquals(d.toNews().getDate(), copy.toNews().getDate());
        assertEquals("奉节", copy.getLocation());
        assertEquals(3, copy.getLoveNum());
        assertEquals(7, copy.getViewedNum());
        assertEquals("作者", copy.getName());
        assertEquals("正文", copy.getContent());
    }

    /** Opens the authors tab, taps the first author (25 diaries) and waits for the first page. */
    private DiaryListFragment openDiaries() {
        final AuthorListFragment authors = AuthorListFragmentTest.openAuthors(main);
        TestSupport.idleUntil(() -> authors.authors.size() == 3);
        // Position 0 is the first author, the one with 25 diaries; with pages of 20, the first
        // reply fills 20.
        authors.listView.getRefreshableView().performItemClick(null, 0, 0);
        main.getSupportFragmentManager().executePendingTransactions();
        final DiaryListFragment f = (DiaryListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment);
        TestSupport.idleUntil(() -> f.diaries.size() == 20);
        return f;
    }

    /** Scrolls to the last row, where the list pulls up. */
    private static void scrollToEnd(ListView list) {
        // Selecting the last row and idling lets the list notice it reached the end and start
        // loading the next page.
        list.setSelection(list.getCount() - 1);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void rowTapShowsTheAuthorsDiariesByDayAndBackReturnsToTheList() {
        DiaryListFragment f = openDiaries();
        assertEquals("山城老李", main.titleText.getText().toString());
        assertEquals(View.VISIBLE, main.titleButton.getVisibility());
        ListView list = f.listView.getRefreshableView();
        // Row 0 is the author header, so the diaries start at row 1.
        assertEquals("山城老李", text(row(list, 0), R.id.name));
        // three diaries on 1 June, then 31 May: only the first of each day has the date
        View diary = row(list, 1);
        assertEquals("夔门随笔1", text(diary, R.id.title));
        assertEquals("6月1日", text(diary, R.id.day));
        assertEquals("2024年", text(diary, R.id.month));
        // Rows 1 to 3 are the three 1 June diaries, so the third of them has a blank day; row 4
        // starts 31 May.
        assertEquals("", text(row(list, 3), R.id.day));
        assertEquals("5月31日", text(row(list, 4), R.id.day));

        // Back pops the diary list and restores the authors fragment with its three rows and the
        // authors tab title.
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        AuthorListFragment authors = (AuthorListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertEquals(3, authors.listView.getRefreshableView().getCount());
        assertEquals(main.getString(R.string.action_authors), main.titleText.getText().toString());
    }

    @Test
    public void pullUpAppendsTheNextPageUntilTheLastAndPullDownReloadsTheFirst() {
        final DiaryListFragment f = openDiaries();
        ListView list = f.listView.getRefreshableView();
        scrollToEnd(list);
        // 25 is the author's total, so page two adds the last 5 diaries.
        TestSupport.idleUntil(() -> f.diaries.size() == 25);
        // page 2 starts on the day page 1 ended with: that day keeps its single heading
        assertEquals("5月27日", text(row(list, 18), R.id.day));
        assertEquals("", text(row(list, 21), R.id.day));

        // Keeping the current task lets the next scroll prove that nothing new starts at the last
        // page: loadTask stays the same object and the list is not refreshing.
        HttpTask last = f.loadTask;
        scrollToEnd(list);
        assertSame(last, f.loadTask);
        assertFalse(f.listView.isRefreshing());

        // The list must be at its top for a downward drag to start a pull-down refresh.
        list.setSelection(0);
        shadowOf(getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // A down at y 50 and a move to y 300 form a 250 px downward drag, which the test uses as a
        // pull-down; the reload replaces the 25 diaries with the first page of 20.
        f.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        f.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300, 0));
        f.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
        TestSupport.idleUntil(() -> f.diaries.size() == 20);
    }

    @Test
    public void diaryTapOpensItAsAnArticle() {
        DiaryListFragment f = openDiaries();
        // Clearing earlier starts makes the next read return the activity this tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Position 1 is the first diary below the header row.
        f.listView.getRefreshableView().performItemClick(null, 1, 1);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), started.getComponent().getClassName());
        News news = started.getParcelableExtra("news");
        assertEquals("1101", news.getId());
        // The intent carries the diary as a News under "news", with the key id as its own extra.
        assertEquals(1111111, news.getType());
        assertEquals("501", started.getStringExtra("keyid"));
    }
}
