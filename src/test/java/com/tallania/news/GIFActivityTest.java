/*
 * Opens GIFActivity the way a news list does and checks the picture album. The pager gets one page
 * and one radio dot per picture, the title follows the shown page, and the info overlay hides
 * after three seconds. When the first request fails, a reload panel appears and its button fetches
 * the pages again.
 */
package com.tallania.news;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tallania.news.fengjie.R;
import com.tallania.news.fragment.NewsListFragment2;
import com.tallania.news.model.News;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GIFActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /**
     * A type-15 News goes through openNews, and the test builds the activity from the intent that
     * openNews started, so the routing from news type to GIFActivity is tested as well.
     */
    private static GIFActivity open(String id) {
        News n = new News();
        n.setId(id);
        n.setType(15);
        NewsListFragment2.openNews(Robolectric.setupActivity(FragmentActivity.class), n, "getotherlist", null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(GIFActivity.class, intent).setup().get();
    }

    @Test
    public void albumPagesWithDotsAndAnOverlayThatHides() {
        GIFActivity a = open("6001");
        final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // The adapter is set only once the album's reply is handled, so its presence marks the end
        // of loading.
        TestSupport.idleUntil(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(3, ((RadioGroup) a.findViewById(R.id.radio_group)).getChildCount());
        assertEquals("精彩瞬间 1", ((TextView) a.findViewById(R.id.title)).getText().toString());

        // setCurrentItem runs without idling, so the title and the checked dot must update
        // synchronously; radio ids match page indexes, so id 2 is the third page.
        pager.setCurrentItem(2);
        assertEquals("精彩瞬间 3", ((TextView) a.findViewById(R.id.title)).getText().toString());
        assertEquals(2, ((RadioGroup) a.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
        // Three seconds of simulated time without touching the pager is what makes the overlay
        // turn INVISIBLE.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.infos).getVisibility());
    }

    @Test
    public void failureShowsReloadAndReloadLoadsThePages() {
        // The port is read before stopping, and the http proxy properties then send every request
        // to that now-closed port, so the album request fails.
        int port = server.getPort();
        server.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        GIFActivity a = open("6002");
        final View reload = a.findViewById(R.id.reload_layout);
        TestSupport.idleUntil(() -> reload.getVisibility() == View.VISIBLE);

        // With a server running again, the reload button must fetch album 6002, whose stub reply
        // has two pages.
        server = TestSupport.startServer();
        a.findViewById(R.id.reload_bt).performClick();
        final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        TestSupport.idleUntil(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
    }
}
