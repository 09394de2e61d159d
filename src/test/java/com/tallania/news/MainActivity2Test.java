/*
 * Covers MainActivity2 for each kind of content it opens: articles with likes and related lists,
 * diaries, plain web pages, subjects and video categories. It also checks the reload panel after
 * failed requests and a page destroyed before its reply arrives. Pages are opened the way the app
 * opens them, through MainActivity2.start or NewsListFragment2.openNews, and built from the intent
 * that was sent. A test that needs failures stops the server before opening the page, then starts
 * a new one before pressing reload.
 */
package com.tallania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tallania.news.adapter.NewsDiaryAdapter;
import com.tallania.news.fengjie.R;
import com.tallania.news.fragment.NewsListFragment2;
import com.tallania.news.model.Diary;
import com.tallania.news.fragment.SubjectFragment;
import com.tallania.news.model.MyLove;
import com.tallania.news.model.News;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    private static News news(String id, int type, String url) {
        // The title is "t" plus the id, so a test can tell from the title bar which News the page
        // shows.
        News n = new News();
        n.setId(id);
        n.setType(type);
        n.setTitle("t" + id);
        n.setUrl(url);
        return n;
    }

    /** Starts the page as the app does and builds the activity from the intent it sent. */
    private static MainActivity2 open(String cmd, News n, String keyId) {
        // The intent is taken off the queue, so each open consumes exactly the intent it caused.
        MainActivity2.start(RuntimeEnvironment.getApplication(), cmd, n, keyId);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
    }

    /** Points the proxy at a closed port, so every request fails. */
    private void stopServer() {
        server.stop();
        // The server is stopped first, so the proxy names a port that no longer listens.
        server.useAsProxy();
    }

    private static WebView articleWeb(MainActivity2 page) {
        // Position 0 of the list's header-wrapping adapter is the header view itself, so this
        // returns the article WebView inside the header rather than a related row.
        return (WebView) ((ListView) page.findViewById(R.id.list)).getAdapter().getView(0, null, null)
                .findViewById(R.id.web_news);
    }

    @Test
    public void articleShowsContentCountsAndRelatedListThatOpensByType() {
        // The key id 10131 makes the related list come from that stub news list, whose six type-1
        // items follow the header.
        MainActivity2 page = open(null, news("2001", 1, null), "10131");
        final ListView list = (ListView) page.findViewById(R.id.list);
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals("t2001", ((TextView) page.findViewById(R.id.titlebar_text)).getText().toString());
        // The shadow WebView records the last loadDataWithBaseURL call, so the article body can be
        // checked without rendering it.
        assertTrue(shadowOf(articleWeb(page)).getLastLoadDataWithBaseURL().data.contains("详细内容见正文"));
        assertTrue(((TextView) page.findViewById(R.id.loveTv)).getText().toString().startsWith("点赞："));
        // header + the six type-1 items of getnewslist 10131
        assertEquals(7, list.getAdapter().getCount());

        // Position 2 is the second related item, counting the header as 0; its stub id is 2002.
        list.performItemClick(null, 2, 2);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("2002", ((News) next.getParcelableExtra("news")).getId());
    }

    @Test
    public void likeIsStoredAndTheReopenedArticleShowsLiked() {
        MainActivity2 page = open(null, news("2003", 1, null), null);
        TestSupport.idleUntil(() -> ((ListView) page.findViewById(R.id.list)).getAdapter() != null);
        page.findViewById(R.id.btn_love).performClick();
        // The like counts as stored once a MyLove row with the article's id exists in the
        // database, which the reopened page reads back.
        TestSupport.idleUntil(() -> App.getInstance().getDbHelper().queryOne(MyLove.class, "id='2003'") != null);

        MainActivity2 again = open(null, news("2003", 1, null), null);
        TestSupport.idleUntil(() -> ((ListView) again.findViewById(R.id.list)).getAdapter() != null);
        ImageView love = (ImageView) again.findViewById(R.id.btn_love);
        // The created-from resource id shows which icon was set, and the pressed icon marks the
        // article as already liked.
        assertEquals(R.drawable.digup_tabbar_pressed, shadowOf(love.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void failedArticleShowsReloadPanelAndReloadFillsIt() {
        stopServer();
        MainActivity2 page = open(null, news("2004", 1, null), null);
        final View reload = page.findViewById(R.id.reload_layout);
        TestSupport.idleUntil(() -> reload.getVisibility() == View.VISIBLE);

        server = TestSupport.startServer();
        page.findViewById(R.id.reload_bt).performClick();
        // The panel hides during the click itself, before any reply arrives.
        assertEquals(View.INVISIBLE, reload.getVisibility());
        TestSupport.idleUntil(() -> ((ListView) page.findViewById(R.id.list)).getAdapter() != null);
        assertTrue(shadowOf(articleWeb(page)).getLastLoadDataWithBaseURL().data.contains("城区停水通知"));
    }

    @Test
    public void diaryOpenedFromAnAuthorListsThatAuthorsDiaries() {
        // A diary opened with the author key 501 must show that author's diaries through a
        // NewsDiaryAdapter under the header.
        NewsListFragment2.openNews(Robolectric.setupActivity(android.support.v4.app.FragmentActivity.class),
                news("1101", 1111111, null), "getdiarylist", "501");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity2 page = Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.list);
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof NewsDiaryAdapter);
        list.performItemClick(null, 0, 0); // the header opens nothing
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void diaryRowWithoutAnAuthorShowsNoneWhenItReusesARow() {
        // Two diaries, one with an author name and one without, test whether a recycled row keeps
        // stale text.
        Diary named = new Diary(), unnamed = new Diary();
        named.setName("山城老李");
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        NewsDiaryAdapter adapter = new NewsDiaryAdapter(RuntimeEnvironment.getApplication(), null,
                new ArrayList<>(Arrays.asList(named, unnamed)), null);
        View row = adapter.getView(0, null, parent);
        assertEquals("作者：山城老李", ((TextView) row.findViewById(R.id.author)).getText().toString());
        // The first row is passed back as convertView for the nameless diary, so the author label
        // must be cleared rather than keep the first author.
        assertEquals("", ((TextView) adapter.getView(1, row, parent).findViewById(R.id.author)).getText().toString());
    }

    @Test
    public void webPageLoadsItsUrlImageTapOpensViewerLongPressSaves() throws Exception {
        // A type-4 News with a url loads that url directly in the page's WebView.
        MainActivity2 page = open(null, news("5001", 4, "http://news-api.example/web/ad.html"), null);
        WebView web = (WebView) page.findViewById(R.id.web_news);
        assertEquals("http://news-api.example/web/ad.html", shadowOf(web).getLastLoadedUrl());

        // The shadow WebView never finishes a page itself, so the test calls the client's
        // onPageFinished as a real load would.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://news-api.example/web/ad.html");
        Object js = shadowOf(web).getJavascriptInterface("imagelistener");
        // setAccessible lets the reflective call through even when the interface's class is not
        // public.
        Method openImage = js.getClass().getMethod("openImage", String.class);
        openImage.setAccessible(true);
        openImage.invoke(js, "http://media-api.example/img/red.png");
        // peekNextStartedActivity waits without consuming, so the following get still returns the
        // viewer intent.
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("http://media-api.example/img/red.png", viewer.getDataString());

        // The long-press handler reads the WebView's hit-test result, so an IMAGE_TYPE result with
        // the picture url is set first.
        shadowOf(web).setHitTestResult(shadowOf(web).createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "http://media-api.example/img/red.png"));
        // The storage directory is created up front; the save then counts as done once exactly one
        // file appears in it.
        final File dir = new File(com.tallania.news.helper.ImageUtils.storageDir);
        dir.mkdirs();
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        TestSupport.idleUntil(() -> dir.list() != null && dir.list().length == 1);
        TestSupport.idleUntil(() -> "已保存至SD卡news_fengjie文件夹下".equals(ShadowToast.getTextOfLatestToast()));
        com.tallania.news.helper.ToastUtils.showSingleLineToast("保存失败"); // from the main thread too
        TestSupport.idleUntil(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));

        // The title bar button must finish the page.
        page.findViewById(R.id.titlebar_bt).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void subjectShowsFocusGroupsAndQuestionBar() {
        // Type 31 opens a subject, shown as an expandable list.
        MainActivity2 page = open(null, news("7001", 31, null), null);
        final ExpandableListView list = (ExpandableListView) page.findViewById(R.id.list);
        TestSupport.idleUntil(() -> list.getExpandableListAdapter() != null);
        // focus banner + two content groups
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(1));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_layout).getVisibility());

        // The packed position for child 0 of group 2 is turned into a flat list position, because
        // performItemClick takes flat positions.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("2002", ((News) next.getParcelableExtra("news")).getId());
    }

    @Test
    public void recreatedSubjectPageHasOneFragmentThatLoadsAgain() {
        MainActivity2.start(RuntimeEnvironment.getApplication(), null, news("7001", 31, null), null);
        ActivityController<MainActivity2> c = Robolectric.buildActivity(MainActivity2.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        TestSupport.idleUntil(() -> ((ExpandableListView) c.get().findViewById(R.id.list)).getExpandableListAdapter() != null);
        // recreate destroys the activity and rebuilds it from saved state, and the count then
        // checks that the restored SubjectFragment was not added a second time.
        c.recreate();
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SubjectFragment).count());
        final ExpandableListView list = (ExpandableListView) c.get().findViewById(R.id.list);
        // The rebuilt list must load its groups again, with the same three groups as before.
        TestSupport.idleUntil(() -> list.getExpandableListAdapter() != null);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
    }

    /** Let the real TabHost run: Robolectric's stand-in finds no TabWidget before the view is attached. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /**
     * A shadow with no methods replaces nothing, so the real TabSpec code runs alongside
     * RealTabHost.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * The two real-class shadows apply only to the tests that carry this Config.
     */
    @Test
    @Config(shadows = {RealTabHost.class, RealTabSpec.class})
    public void videoCategoriesFailThenReloadShowsTabs() {
        stopServer();
        MainActivity2 page = open("getvideolist", null, null);
        assertEquals(page.getString(R.string.action_video), ((TextView) page.findViewById(R.id.titlebar_text)).getText().toString());
        final View reload = page.findViewById(R.id.reload_layout);
        TestSupport.idleUntil(() -> reload.getVisibility() == View.VISIBLE);

        server = TestSupport.startServer();
        page.findViewById(R.id.reload_bt).performClick();
        final TabHost tabs = (TabHost) page.findViewById(android.R.id.tabhost);
        // After reload, the video categories must turn into three tabs on the real TabWidget.
        TestSupport.idleUntil(() -> tabs.getTabWidget().getTabCount() == 3);
        assertEquals(View.VISIBLE, tabs.getTabWidget().getVisibility());
        // The page's first fragment must hold a child fragment, so a category page was added below
        // the tabs.
        assertNotNull(page.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0));
    }

    @Test
    @Config(shadows = {RealTabHost.class, RealTabSpec.class})
    public void videoPageLeftBeforeItsCategoriesArriveTakesNoReply() {
        synchronized (server) { // the stub holds its reply until the page is gone
            MainActivity2.start(RuntimeEnvironment.getApplication(), "getvideolist", null, null);
            // The whole lifecycle runs to destroy while the lock is held, so the page is gone
            // before any reply can be sent.
            Robolectric.buildActivity(MainActivity2.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
                    .setup().pause().stop().destroy();
        }
        // The wait ends once the stub has seen the category request and no AsyncTask is still
        // running; the test asserts nothing further and passes if draining the looper throws
        // nothing.
        TestSupport.idleUntil(() -> server.received().contains("getcate")
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(getMainLooper()).idle(); // where a late reply would arrive
    }
}
