/*
 * Tests the home screen of MainActivity and the channel editor against the stub server. The pager
 * holds six default channel pages. The tests cover the first page's banner and list, a channel
 * reached from the title strip paging up to its last page, and the category grid on page 2 with
 * the list it opens. They also cover the editor's add, remove, move and pick steps feeding back
 * into the pager. setUp resets the channel manager before MainActivity is built, so each test
 * starts from the default channels.
 */
package com.tallania.news.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tallania.news.ChannelActivity;
import com.tallania.news.MainActivity;
import com.tallania.news.MainActivity2;
import com.tallania.news.TestSupport;
import com.tallania.news.adapter.ChannelAdapter;
import com.tallania.news.adapter.ChannelPagerAdapter;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.ItemTouchCallback;
import com.tallania.news.model.ChannelItem;
import com.tallania.news.model.ChannelManage;
import com.tallania.news.model.News;
import com.tallania.news.player.PlayerActivity2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private StubServer server;
    private MainActivity main;
    private ViewPager pager;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // The manager is a process-wide singleton bound to the App of its first use.
        ChannelManage.channelManage = null;
        main = Robolectric.setupActivity(MainActivity.class);
        pager = (ViewPager) main.findViewById(R.id.main_newsViewPager);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    private Fragment page(int position) {
        return ((ChannelPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** The list or grid of a page once its first reply has filled it with count rows. */
    static <T extends AdapterView<?>> T filled(Fragment f, int viewId, final int count) {
        @SuppressWarnings("unchecked")
        final T list = (T) ((PullToRefreshBase<?>) f.getView().findViewById(viewId)).getRefreshableView();
        // The adapter is null until the first reply. Its count includes the banner row at position
        // 0, so 21 means a banner plus 20 items.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** The view under root showing exactly text. */
    static View withText(View root, String text) {
        // Depth-first search that returns the first match, or null if none; callers use the result
        // directly, so a missing text fails with a NullPointerException.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String startedClass() {
        // getNextStartedActivity removes the intent it returns, so successive calls check
        // successive starts in order.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeShowsDefaultChannelsFirstPageBannerAndOpensItems() {
        assertEquals(6, pager.getAdapter().getCount());
        // Of the six default channels, the third page is a grid rather than a list.
        assertTrue(page(2) instanceof NewsGridFragment);
        ListView list = filled(page(0), R.id.list, 21);
        View banner = list.getAdapter().getView(0, null, list);
        // The banner counter shows position over count, here the first of three slides.
        assertEquals("1/3", ((TextView) banner.findViewById(R.id.itemcount)).getText().toString());
        shadowOf(getMainLooper()).idle();

        // The title's grandparent is the banner slide whose image is clicked.
        View page = (View) withText(banner, "县城夜景灯光秀").getParent().getParent();
        page.findViewById(R.id.image).performClick();
        assertEquals(PlayerActivity2.class.getName(), startedClass());
        // Four seconds of looper time let the banner advance one slide, from 1/3 to 2/3.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("2/3", ((TextView) banner.findViewById(R.id.itemcount)).getText().toString());

        // Item 1 is the first news below the banner. Clicking it marks it read, so a freshly built
        // row draws its title in the gray read color.
        News first = (News) list.getAdapter().getItem(1);
        list.performItemClick(null, 1, 1);
        assertEquals(PlayerActivity2.class.getName(), startedClass());
        assertEquals(1, first.getReaded());
        TextView title = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title);
        assertEquals(main.getResources().getColor(R.color.common_text_gray), title.getCurrentTextColor());
    }

    @Test
    public void titleTapShowsChannelAndPullUpLoadsUntilTheLastPage() throws Exception {
        withText(main.findViewById(R.id.magic_indicator1), "新闻").performClick();
        assertEquals(1, pager.getCurrentItem());
        // getvideolist 321115: 22 items in pages of 20, each url through getvod, and a 2-item banner.
        ListView list = filled(page(1), R.id.list, 21);
        assertFalse(((News) list.getAdapter().getItem(1)).getUrl().isEmpty());
        // Selecting row 20, the last of 21, reaches the end and loads page 2: 1 banner row + 22
        // items = 23.
        list.setSelection(20);
        filled(page(1), R.id.list, 23);
        // The new end has no next page; the loop idles for about half a second so that any request
        // made anyway would have time to finish.
        list.setSelection(22);
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // No request for a page 3: its reply would have moved the next page on.
        assertEquals(3, ((NewsListFragment2) page(1)).page);
        assertEquals(23, list.getAdapter().getCount());
        assertFalse(((PullToRefreshBase<?>) page(1).getView().findViewById(R.id.list)).isRefreshing());
    }

    @Test
    public void gridShowsCategoriesAndACategoryOpensItsList() throws Exception {
        pager.setCurrentItem(2);
        AdapterView<?> grid = filled(page(2), R.id.gridView, 4);
        assertEquals(View.GONE, page(2).getView().findViewById(R.id.focusview).getVisibility());
        // All of the one page shows, so the end is reached at once: a pull up with no next page asks for nothing.
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Only the first page's request reached the server.
        assertEquals(1, Collections.frequency(server.received(), "getcate"));
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent from the grid tap is built into a real MainActivity2 so its list fragment can
        // be checked; that category has 6 rows.
        MainActivity2 second = Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
        Fragment list = second.getSupportFragmentManager().findFragmentById(R.id.fragment0);
        filled(list, R.id.list, 6);
    }

    private RecyclerView.ViewHolder holder(RecyclerView rv, String name) {
        return rv.getChildViewHolder((View) withText(rv, name).getParent());
    }

    @Test
    public void aSecondAddDuringTheDelayedRefreshIsIgnored() {
        ChannelActivity editor = Robolectric.setupActivity(ChannelActivity.class);
        RecyclerView rv = (RecyclerView) editor.findViewById(R.id.channel_recycler);
        GridLayoutManager grid = (GridLayoutManager) rv.getLayoutManager();
        List<ChannelItem> mine = ((ChannelAdapter) rv.getAdapter()).getMyChannels();
        List<String> expected = new ArrayList<String>();
        for (ChannelItem item : mine) {
            expected.add(item.getName());
        }
        // the last visible item takes the delayed refresh; the next tap comes before its 360 ms are over
        TextView last = (TextView) grid.findViewByPosition(grid.findLastVisibleItemPosition()).findViewById(R.id.tv);
        expected.add(last.getText().toString());
        last.performClick();
        // The second tap lands on the item just before, within the 360 ms. After a second of
        // looper time, only the first item has been added to my channels.
        grid.findViewByPosition(grid.findLastVisibleItemPosition() - 1).findViewById(R.id.tv).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> names = new ArrayList<String>();
        for (ChannelItem item : mine) {
            names.add(item.getName());
        }
        assertEquals(expected, names);
    }

    @Test
    public void editorAddsMovesAndPicksAChannelAndHomeShowsIt() {
        // The more button starts the editor; the same intent is used later to hand the editor's
        // result back.
        main.findViewById(R.id.main_cateMoreBtn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ChannelActivity editor = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
        RecyclerView rv = (RecyclerView) editor.findViewById(R.id.channel_recycler);
        withText(rv, "书记").performClick();
        shadowOf(getMainLooper()).idle();
        withText(rv, "编辑").performClick();
        withText(rv, "新闻").performClick();
        shadowOf(getMainLooper()).idle();
        // onMove is called directly with the two holders instead of simulating a drag gesture.
        new ItemTouchCallback().onMove(rv, holder(rv, "公告"), holder(rv, "点播"));
        withText(rv, "完成").performClick();
        withText(rv, "服务").performClick();

        assertTrue(editor.isFinishing());
        // The editor finishes with code 12, and passing that result to MainActivity with the
        // original intent is how home picks up the edit.
        assertEquals(12, shadowOf(editor).getResultCode());
        shadowOf(main).receiveResult(intent, 12, shadowOf(editor).getResultIntent());
        shadowOf(getMainLooper()).idle();

        List<String> names = new ArrayList<String>();
        for (ChannelItem item : ChannelManage.getManage().getUserChannel()) {
            names.add(item.getName());
        }
        // The expected list records the outcome of the taps above: 书记 added last, 新闻 gone, and the
        // pair in the order onMove leaves them.
        assertEquals("[推荐, 公告, 点播, 服务, 时政, 书记]", names.toString());
        assertEquals(6, pager.getAdapter().getCount());
        // The picked channel, 服务, sits at index 3 of the new list, and the pager shows it.
        assertEquals(3, pager.getCurrentItem());
        assertEquals("10131", page(1).getArguments().getString("keyid"));
        // The default lists keep their sizes, so the edit changed only the user's channels.
        assertEquals(6, ChannelManage.defaultUserChannels.size());
        assertEquals(29, ChannelManage.defaultOtherChannels.size());
    }
}
