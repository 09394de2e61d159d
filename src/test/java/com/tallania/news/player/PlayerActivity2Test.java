/*
 * These tests cover the video page PlayerActivity2 against a stub server, which is started before
 * each test and stopped after it. The page is started either as a list opens an item, through
 * NewsListFragment2.openNews with a command and key, or directly through PlayerActivity2.start.
 * Each test waits for the JC player to play and for the related list to get its adapter. It then
 * checks the played URL, the title, the list size, a stored like, the reload panel, the info panel
 * toggle, the share dialog, a field kept over recreation, or which stub command was requested.
 */
package com.tallania.news.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallania.news.App;
import com.tallania.news.TestSupport;
import com.tallania.news.fengjie.R;
import com.tallania.news.fragment.NewsListFragment2;
import com.tallania.news.model.MyLove;
import com.tallania.news.model.News;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivity2Test {
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer(server);
	}

	/** Opens the item as a list does (NewsListFragment2.openNews) and builds the started player. */
	private static ActivityController<PlayerActivity2> open(String id, int type, String from, String keyId) {
		News n = new News();
		n.setId(id);
		n.setType(type);
		n.setTitle("t" + id);
		// The from command and keyId go along with the item. The cases below show them choosing
		// which related list the page loads, for example getvideolist 321152 giving six items.
		NewsListFragment2.openNews(Robolectric.setupActivity(FragmentActivity.class), n, from, keyId);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The intent openNews started is read from the application shadow and used to build and
		// set up the page under test.
		return Robolectric.buildActivity(PlayerActivity2.class, intent).setup();
	}

	private static ListView list(PlayerActivity2 p) {
		return (ListView) p.findViewById(R.id.list);
	}

	@Test
	public void videoPlaysItsVodUrlAndATappedRelatedItemReplays() {
		PlayerActivity2 p = open("1001", 0, "getvideolist", "321152").get();
		final JCVideoPlayerStandard player = (JCVideoPlayerStandard) p.findViewById(R.id.jc);
		// Playback and the related list are filled separately, so both are awaited before
		// asserting.
		TestSupport.idleUntil(() -> player.isPlaying() && list(p).getAdapter() != null);
		assertEquals("http://media-api.example/media/video1.mp4", player.getUrl());
		assertEquals("t1001", ((TextView) p.findViewById(R.id.video_title)).getText().toString());
		// getvideolist 321152: six type-0 items
		assertEquals(6, list(p).getAdapter().getCount());

		// Taps related item 2, whose stub title is "老街改造完工". The page has to load and play that
		// item in place, so the title changes and the player plays again.
		list(p).performItemClick(null, 2, 2);
		TestSupport.idleUntil(() -> "老街改造完工".equals(((TextView) p.findViewById(R.id.video_title)).getText().toString()));
		assertTrue(player.isPlaying());
	}

	@Test
	public void liveItemWithoutCommandIsMarkedLiveAndListsTheHomeVideos() {
		// NewsDetailFragment and pushed news start the player without a command
		News n = new News();
		// Type 33 with no command or key goes through start, the way the detail page and pushed
		// news call it.
		n.setId("8001");
		n.setType(33);
		PlayerActivity2.start(RuntimeEnvironment.getApplication(), n, null, null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		PlayerActivity2 p = Robolectric.buildActivity(PlayerActivity2.class, intent).setup().get();
		TestSupport.idleUntil(() -> ((JCVideoPlayerStandard) p.findViewById(R.id.jc)).isPlaying()
				&& list(p).getAdapter() != null);
		// For this live item the hide button is gone. The related list falls back to the type-0
		// items of gethomelist's first page.
		assertEquals(View.GONE, p.findViewById(R.id.btn_hide).getVisibility());
		// the type-0 items of gethomelist's first page
		assertEquals(1, list(p).getAdapter().getCount());
	}

	@Test
	public void likeIsStoredAndTheReopenedPlayerShowsLiked() {
		PlayerActivity2 p = open("1002", 0, "getvideolist", "321115").get();
		TestSupport.idleUntil(() -> list(p).getAdapter() != null);
		p.findViewById(R.id.btn_love).performClick();
		// The like is stored in the background, so the database is polled for the MyLove row
		// before the page is reopened.
		TestSupport.idleUntil(() -> App.getInstance().getDbHelper().queryOne(MyLove.class, "id='1002'") != null);

		PlayerActivity2 again = open("1002", 0, "getvideolist", "321115").get();
		ImageView love = (ImageView) again.findViewById(R.id.btn_love);
		// The reopened page reads the stored like and shows the pressed icon from the start.
		assertEquals(R.drawable.digup_tabbar_pressed, shadowOf(love.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void failedVodShowsTheReloadPanel() {
		// The stub has no video under this id, so the VOD request fails and the reload panel is
		// shown.
		PlayerActivity2 p = open("no-such-video", 0, "getvideolist", "321115").get();
		TestSupport.idleUntil(() -> p.findViewById(R.id.reload_layout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void titleTogglesTheInfoPanelAndShareOpensTheShareDialog() {
		PlayerActivity2 p = open("1003", 0, "getlist", "382611").get();
		TestSupport.idleUntil(() -> list(p).getAdapter() != null);
		// the reporters' list
		assertEquals(6, list(p).getAdapter().getCount());
		// The first tap on the title shows the info panel and the second hides it (GONE, not
		// INVISIBLE).
		p.findViewById(R.id.video_title).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.info_ly).getVisibility());
		p.findViewById(R.id.video_title).performClick();
		assertEquals(View.GONE, p.findViewById(R.id.info_ly).getVisibility());
		p.findViewById(R.id.btn_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void playListPositionSurvivesRecreation() throws Exception {
		ActivityController<PlayerActivity2> c = open("1004", 0, "getvideolist", "321115");
		PlayerActivity2 p = c.get();
		final JCVideoPlayerStandard player = (JCVideoPlayerStandard) p.findViewById(R.id.jc);
		TestSupport.idleUntil(() -> player.isPlaying() && list(p).getAdapter() != null);
		// Sets the private playListPos by reflection to 3, a value different from what loading
		// set. Reading 3 back from the rebuilt instance after recreate shows it is carried over.
		java.lang.reflect.Field pos = PlayerActivity2.class.getDeclaredField("playListPos");
		pos.setAccessible(true);
		pos.setInt(p, 3);
		c.recreate();
		assertEquals(3, pos.getInt(c.get()));
	}

	@Test
	public void audioItemPlaysTheStreamGetaudioNames() {
		News n = new News();
		n.setId("4001");
		n.setType(3);
		n.setTitle("t4001");
		// A type-3 item started through start plays the stream URL that the stub's getaudio
		// returns for 4001, in the same JC player used for video.
		PlayerActivity2.start(RuntimeEnvironment.getApplication(), n, "getvideolist", "321115");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		PlayerActivity2 p = Robolectric.buildActivity(PlayerActivity2.class, intent).setup().get();
		final JCVideoPlayerStandard player = (JCVideoPlayerStandard) p.findViewById(R.id.jc);
		TestSupport.idleUntil(() -> player.isPlaying());
		assertEquals("http://media-api.example/media/audio1.mp3", player.getUrl());
	}

	@Test
	public void getlistWithAnotherKeyRequestsItsRelatedList() {
		PlayerActivity2 p = open("1003", 0, "getlist", "382612").get();
		TestSupport.idleUntil(() -> list(p).getAdapter() != null);
		// server.received() lists the commands the stub was asked for. Key 382612 must lead to a
		// getlist request of its own.
		assertTrue(server.received().contains("getlist"));
	}
}
