/*
 * These tests cover the audio page, opened the way a list opens a type-3 news item and served by a
 * stub server. setUp starts the server and registers the stream URL with ShadowMediaPlayer as a
 * 200 000 ms track that prepares at once; tearDown stops the server. The cases cover loading, the
 * progress timer, seeking and pausing, a failed load with reload, like and share, buffering off
 * the main thread, and the timer thread ending on destroy. The private helpers build the started
 * activity, read a TextView's text and read the player's playing state through reflection.
 */
package com.tallania.news.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tallania.news.App;
import com.tallania.news.TestSupport;
import com.tallania.news.fengjie.R;
import com.tallania.news.fragment.NewsListFragment2;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerActivityTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		// the stub's audio as the media engine would see it: 200 s, prepared at once
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media-api.example/media/audio1.mp3"),
				new ShadowMediaPlayer.MediaInfo(200000, 0));
	}

	@After
	public void tearDown() {
		TestSupport.stopServer(server);
	}

	/**
	 * openNews is given a throwaway FragmentActivity, and the intent it starts is recorded on the
	 * application shadow. That intent builds and sets up the page under test, so the page gets
	 * exactly what a list would hand it.
	 */
	private static ActivityController<MusicPlayerActivity> open(String id) {
		News n = new News();
		n.setId(id);
		n.setType(3);
		n.setTitle("t" + id);
		n.setVideourl(""); // as a list item of the stub has it ("url": "")
		NewsListFragment2.openNews(Robolectric.setupActivity(FragmentActivity.class), n, "getotherlist", null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup();
	}

	private static String text(MusicPlayerActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the private audioPlayer field by reflection. If the field is renamed, getDeclaredField
	 * throws and the test fails.
	 */
	private static boolean playing(MusicPlayerActivity a) throws Exception {
		java.lang.reflect.Field f = MusicPlayerActivity.class.getDeclaredField("audioPlayer");
		f.setAccessible(true);
		return ((AudioPlayer) f.get(a)).mediaPlayer.isPlaying();
	}

	@Test
	public void audioLoadsAndPlaysTheLabelMovesSeekAndPauseOnLeaving() throws Exception {
		// Item 4001 is the one whose getaudio returns the audio1.mp3 URL registered in setUp. The
		// 200 000 ms duration shows as 03:20.
		ActivityController<MusicPlayerActivity> c = open("4001");
		MusicPlayerActivity a = c.get();
		// the duration comes from the stream getaudio names
		TestSupport.idleUntil(() -> "03:20".equals(text(a, R.id.music_time)));
		assertEquals("t4001", text(a, R.id.titlebar_text));
		// the stub's visitNum 268, counted once more by this getaudio
		assertEquals("阅读量：269", text(a, R.id.music_reder));
		assertTrue(playing(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.stopButton).getVisibility());

		// the progress timer ticks every second
		TestSupport.idleUntil(() -> {
			// Each poll moves the main looper's clock on by 100 ms, so delayed messages posted for
			// the timer's ticks get run.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			// The mm:ss text is zero-padded, so string order matches time order and "00:01" or
			// later means at least one second has been shown.
			return text(a, R.id.current_time).compareTo("00:01") >= 0;
		});

		SeekBar bar = (SeekBar) a.findViewById(R.id.music_progress);
		// setProgress alone does not seek. The listener's onStopTrackingTouch is called by hand,
		// as when a finger lifts. The expected 01:40 is 100 s, half of 200 s, so progress 50
		// stands for halfway.
		bar.setProgress(50);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals("01:40", text(a, R.id.current_time));

		// Stop pauses playback. Start resumes it, so the false playing state after c.pause() can
		// only come from the lifecycle pause.
		a.findViewById(R.id.stopButton).performClick();
		assertFalse(playing(a));
		a.findViewById(R.id.startButton).performClick();
		c.pause();
		assertFalse(playing(a));
	}

	@Test
	public void failedAudioShowsTheReloadPanelAndReloadFillsThePage() {
		// After the server stops, the proxy still points at its closed port, so the getaudio
		// request fails instead of reaching a live stub.
		server.stop();
		server.useAsProxy(); // the proxy points at the closed port, so getaudio fails
		// the item's own empty url is all the player gets: nothing to play, duration 0
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(""), new ShadowMediaPlayer.MediaInfo(0, 0));
		// Only the empty url registered just above is given to the player, so preparing it yields
		// duration 0 and nothing plays.
		MusicPlayerActivity a = open("4001").get();
		final View reload = a.findViewById(R.id.reload_layout);
		TestSupport.idleUntil(() -> reload.getVisibility() == View.VISIBLE);
		assertEquals(a.getString(R.string.err_load_vod), ShadowToast.getTextOfLatestToast());
		assertEquals("t4001", text(a, R.id.titlebar_text));

		// A fresh server is started before the reload tap, so the retried request succeeds.
		server = TestSupport.startServer();
		a.findViewById(R.id.reload_bt).performClick();
		// The panel hides at once on tapping, before any response. It must stay hidden once the
		// 03:20 duration has loaded.
		assertEquals(View.INVISIBLE, reload.getVisibility());
		TestSupport.idleUntil(() -> "03:20".equals(text(a, R.id.music_time)));
		assertEquals(View.INVISIBLE, reload.getVisibility());
	}

	@Test
	public void likeIsStoredAndShownWithoutTheReloadPanelShareOpensTheShareDialog() {
		MusicPlayerActivity a = open("4002").get();
		TestSupport.idleUntil(() -> "t4002".equals(text(a, R.id.titlebar_text)));
		a.findViewById(R.id.btn_love).performClick();
		// The like is stored in the background, so the test polls the database until a MyLove row
		// with id 4002 exists.
		TestSupport.idleUntil(() -> App.getInstance().getDbHelper().queryOne(MyLove.class, "id='4002'") != null);
		ImageView love = (ImageView) a.findViewById(R.id.btn_love);
		// The icon's source resource shows the liked state. The reload panel must stay hidden
		// because the load succeeded.
		assertEquals(R.drawable.digup_tabbar_pressed, shadowOf(love.getDrawable()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.reload_layout).getVisibility());
		a.findViewById(R.id.btn_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theStreamBuffersWithoutHoldingTheMainThreadAndPlaysWhenReady() throws Exception {
		// a stream that takes 5 s to buffer
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media-api.example/media/audio1.mp3"),
				new ShadowMediaPlayer.MediaInfo(200000, 5000));
		// Robolectric's uptime clock moves only as loopers are idled. A gap under 5000 ms
		// therefore proves the title appeared before the stream's 5 s preparation had run.
		long start = SystemClock.uptimeMillis();
		MusicPlayerActivity a = open("4001").get();
		TestSupport.idleUntil(() -> "t4001".equals(text(a, R.id.titlebar_text)));
		assertTrue(SystemClock.uptimeMillis() - start < 5000);
		assertEquals(View.VISIBLE, a.findViewById(R.id.stopButton).getVisibility());
		// Moving the clock on the full 5 s lets preparation finish. Only then are the duration
		// shown and playback started.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("03:20", text(a, R.id.music_time));
		assertTrue(playing(a));
	}

	@Test
	public void closingThePageEndsTheProgressTimerThread() throws Exception {
		// Threads alive before the page opens are snapshotted, so only timers started by the page
		// are counted below.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MusicPlayerActivity> c = open("4001");
		TestSupport.idleUntil(() -> "03:20".equals(text(c.get(), R.id.music_time)));
		List<Thread> timers = new ArrayList<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// "Timer-" is the default name prefix java.util.Timer gives its thread.
			if (!before.contains(t) && t.getName().startsWith("Timer-")) {
				timers.add(t);
			}
		}
		assertEquals(1, timers.size());
		c.pause().stop().destroy();
		// Waits up to 2 s for the timer thread to end. Destroying the page has to cancel the timer
		// for the thread to exit.
		timers.get(0).join(2000);
		assertFalse(timers.get(0).isAlive());
	}
}
