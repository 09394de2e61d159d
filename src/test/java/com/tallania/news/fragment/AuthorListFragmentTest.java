/*
 * Checks the authors tab of MainActivity against the stub server. One test waits until the config
 * flags new author content, then opens the tab. It checks the three rows (name, latest diary,
 * date, counts, thumbnails) and that opening the tab cleared the flag. The other test opens the
 * tab with the server down and waits for the reload panel. It then restarts the server, taps
 * reload and waits for the three rows. The static helpers openAuthors, row and text are also used
 * by DiaryListFragmentTest.
 */
package com.tallania.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tallania.news.App;
import com.tallania.news.MainActivity;
import com.tallania.news.TestSupport;
import com.tallania.news.fengjie.R;
import com.tallania.news.model.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AuthorListFragmentTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** Taps the authors tab of a started MainActivity and returns the tab's fragment. */
    static AuthorListFragment openAuthors(MainActivity main) {
        main.findViewById(R.id.action_authors).performClick();
        // Without running the pending transaction, the tab's fragment would not yet sit in
        // R.id.fragment when it is looked up.
        main.getSupportFragmentManager().executePendingTransactions();
        return (AuthorListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** The row the list's adapter makes for a position. */
    static View row(ListView list, int position) {
        // A null convertView makes a fresh row on each call, so what is read does not depend on
        // which rows are on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheAuthorsWithTheirLatestDiaryAndMarksTheBadgeSeen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Config config = App.getInstance().getConfig();
        // Waiting for the flag first makes sure the config reply has arrived, so the final check
        // that the tab cleared it means something.
        TestSupport.idleUntil(() -> config.hasNew("date_author"));

        final AuthorListFragment f = openAuthors(main);
        // The list fills from a reply on the main looper; 3 is the number of authors in the stub's
        // data.
        TestSupport.idleUntil(() -> f.authors.size() == 3);
        ListView list = f.listView.getRefreshableView();
        View first = row(list, 0);
        assertEquals("山城老李", text(first, R.id.name));
        assertEquals("夔门随笔1", text(first, R.id.title));
        assertEquals("发表于: 06-01 20:30", text(first, R.id.desc));
        assertEquals("赞 0", text(first, R.id.love));
        assertEquals("阅读 50", text(first, R.id.viewed));
        // The first author has several diaries, so the third thumbnail slot is shown.
        assertEquals(View.VISIBLE, first.findViewById(R.id.image_thumb2).getVisibility());
        // the third author has a single diary: one thumbnail, the other slots keep their place
        View third = row(list, 2);
        assertEquals("夔州书生", text(third, R.id.name));
        assertEquals(View.VISIBLE, third.findViewById(R.id.image_thumb0).getVisibility());
        assertEquals(View.INVISIBLE, third.findViewById(R.id.image_thumb1).getVisibility());
        assertFalse(config.hasNew("date_author"));
    }

    @Test
    public void failedListShowsTheReloadPanelAndItsButtonLoadsAgain() {
        // Stopping the server before the activity is built makes the author list request fail.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final AuthorListFragment f = openAuthors(main);
        final View reload = f.getView().findViewById(R.id.reload_layout);
        TestSupport.idleUntil(() -> reload.getVisibility() == View.VISIBLE);

        // A fresh server starts on a new free port with the proxy pointed at it, so the reload
        // request can succeed.
        server = TestSupport.startServer();
        f.getView().findViewById(R.id.reload_bt).performClick();
        // The panel is hidden as soon as the button is tapped, before any reply arrives.
        assertEquals(View.INVISIBLE, reload.getVisibility());
        TestSupport.idleUntil(() -> f.listView.getRefreshableView().getCount() == 3);
    }
}
