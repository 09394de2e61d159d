/*
 * Robolectric tests of NewsListFragment2 against a stub server started and stopped around each
 * test: the static openNews routing, the loading of the reporters tab, and the reload panel shown
 * when that load fails. openNews is called directly with a MainActivity as its context, and the
 * intent it starts is read back from the activity's shadow. The reporters helper clicks the tab,
 * runs the pending fragment transaction and returns the fragment in the main container, which the
 * other two tests inspect.
 */
package com.tallania.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.tallania.news.AlbumActivity;
import com.tallania.news.GIFActivity;
import com.tallania.news.MainActivity;
import com.tallania.news.MainActivity2;
import com.tallania.news.TestSupport;
import com.tallania.news.fengjie.R;
import com.tallania.news.model.News;
import com.tallania.news.player.MusicPlayerActivity;
import com.tallania.news.player.PlayerActivity2;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsListFragment2Test {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    @Test
    public void openNewsStartsTheScreenOfEachTypeAndMarksItRead() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // These are pairs of news type and expected screen: 0 and 33 go to PlayerActivity2, 2 to
        // AlbumActivity, 3 to MusicPlayerActivity, 15 to GIFActivity, and every other listed type,
        // including large values such as 999 and 1111111, is expected to open MainActivity2.
        Object[][] routes = {
                { 0, PlayerActivity2.class }, { 33, PlayerActivity2.class }, { 1, MainActivity2.class },
                { 4, MainActivity2.class }, { 31, MainActivity2.class }, { 34, MainActivity2.class },
                { 999, MainActivity2.class }, { 1111111, MainActivity2.class }, { 2, AlbumActivity.class },
                { 3, MusicPlayerActivity.class }, { 15, GIFActivity.class } };
        for (Object[] route : routes) {
            // A new News is made on each pass, so the readed check cannot pass because of an
            // earlier pass.
            News news = new News();
            news.setId("1001");
            news.setType((Integer) route[0]);
            news.setUrl("http://news-api.example/page.html");
            NewsListFragment2.openNews(main, news, "gethomelist", null);
            // The type goes into the assertion message so that a failing row names itself;
            // getNextStartedActivity also removes the intent from the queue, so each pass sees
            // only its own start.
            assertEquals("type " + route[0], ((Class<?>) route[1]).getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // Opening also sets readed to 1 on the very object that was passed in.
            assertEquals(1, news.getReaded());
        }
    }

    private Fragment reporters(MainActivity main) {
        main.findViewById(R.id.action_reporters).performClick();
        // The tab click only commits a transaction; running the pending transactions now lets
        // findFragmentById see the new fragment.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Test
    public void reportersTabFillsThroughGetvod() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // filled is shared with HomeFragmentTest and returns the fragment's list view with id
        // list; it is given the count 6 that the loop then reads.
        ListView list = HomeFragmentTest.filled(reporters(main), R.id.list, 6);
        for (int i = 0; i < 6; i++) {
            // Each of the first six items must carry a non-empty url.
            assertFalse(((News) list.getAdapter().getItem(i)).getUrl().isEmpty());
        }
    }

    @Test
    public void failedReportersListShowsTheReloadPanel() throws Exception {
        // Port 0 lets the system pick a free port, and closing the socket at once leaves a port
        // that refuses connections.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        // Every request now goes to a port where nothing listens.
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        // The activity is built only after the property is set, so the first load of the reporters
        // list already fails.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        final View reload = reporters(main).getView().findViewById(R.id.reload_layout);
        // The panel shows up only once the failure has been handled, so the test idles until it is
        // visible instead of checking at once.
        TestSupport.idleUntil(() -> reload.getVisibility() == View.VISIBLE);
    }
}
