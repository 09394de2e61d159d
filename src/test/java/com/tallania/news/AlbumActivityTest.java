/*
 * Robolectric tests of the album screen against a stub server that is started before and stopped
 * after each test. They cover image cache setup without external storage, a news item keeping its
 * album data through a parcel, paging through an album's images and titles, and the reload panel
 * for an unknown album. Albums are opened as the app opens them, through
 * NewsListFragment2.openNews, and the intent it starts is used to build AlbumActivity.
 */
package com.tallania.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tallania.news.fengjie.R;
import com.bumptech.glide.GlideBuilder;
import com.tallania.news.fragment.NewsListFragment2;
import com.tallania.news.helper.CustomCachingGlideModule;
import com.tallania.news.model.News;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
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
	 * The intent that openNews starts for this type-2 item is taken from the application shadow
	 * and used to build and fully set up AlbumActivity.
	 */
	private static AlbumActivity open(String id) {
		News n = new News();
		n.setId(id);
		n.setType(2);
		NewsListFragment2.openNews(Robolectric.setupActivity(FragmentActivity.class), n, "getotherlist", null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
	}

	private static String text(AlbumActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void imageLoaderStartsWithoutExternalStorage() {
		Context noCard = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public File getExternalCacheDir() {
				return null;
			}
		};
		new CustomCachingGlideModule().applyOptions(noCard, new GlideBuilder(noCard));
	}

	@Test
	public void albumItemKeepsItsImagesThroughAParcel() throws Exception {
		News n = new News();
		// The three pictures come from img, img2 and img3, and getImg(2) reads the third.
		n.setValue(new JSONObject("{\"id\":\"3001\",\"type\":2,\"img\":\"a.png\",\"img2\":\"b.png\",\"img3\":\"c.png\"}"));
		n.setAlbumImgs(new String[] { "1.png", "2.png" });
		n.setAlbumTitles(new String[] { "一", "二" });
		n.setLove("5");
		n.setVisit("9");
		// Writes the item into a Parcel and reads it back with News.CREATOR.
		News copy = TestSupport.throughParcel(n, News.CREATOR);

		assertEquals("c.png", copy.getImg(2));
		assertArrayEquals(n.getAlbumImgs(), copy.getAlbumImgs());
		assertArrayEquals(n.getAlbumTitles(), copy.getAlbumTitles());
		assertEquals("5", copy.getLove());
		assertEquals("9", copy.getVisit());
	}

	@Test
	public void albumPagesItsImagesWithTheirTitles() {
		AlbumActivity a = open("3001");
		final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Loading is asynchronous, so the test waits until the adapter exists and a first page is
		// attached.
		TestSupport.idleUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		// Album 3001 on the stub server has four images, so the index runs from 1/4 to 4/4 with
		// numbered titles.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("诗城风光 1", text(a, R.id.title));
		assertEquals("1/4", text(a, R.id.album_index));
		// the zoomable page gets its image
		TestSupport.idleUntil(() -> ((android.widget.ImageView) pager.getChildAt(0)
				.findViewById(R.id.pv_show_image)).getDrawable() != null);

		// Moving to the last page must update both the title and the index.
		pager.setCurrentItem(3);
		assertEquals("诗城风光 4", text(a, R.id.title));
		assertEquals("4/4", text(a, R.id.album_index));
	}

	@Test
	public void unknownAlbumShowsTheReloadPanel() {
		AlbumActivity a = open("no-such-album");
		// The failed load shows the reload panel only after the request completes, so the test
		// waits for it before checking its message.
		TestSupport.idleUntil(() -> a.findViewById(R.id.reload_layout).getVisibility() == View.VISIBLE);
		assertEquals("访问失败", text(a, R.id.reload_tv));
	}
}
