/*
 * Checks the splash screen under a running stub server. It fetches and stores a new splash image
 * URL, counts down once a second on its skip button, then opens MainActivity. The skip button
 * opens main at once, and the back key needs two presses before the splash closes.
 */
package com.tallania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.tallania.news.fengjie.R;
import com.tallania.news.helper.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {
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
     * getNextStartedActivity removes the intent it returns, so each call reads the next activity
     * started and gives null when none is queued.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void countsDownThenOpensMainAndStoresTheNewSplash() {
        final FlashActivity splash = Robolectric.setupActivity(FlashActivity.class);
        Button skip = (Button) splash.findViewById(R.id.keep_bt);
        // The preference stays empty until the stub's reply is stored, so this wait confirms the
        // new splash was saved before the countdown is checked.
        TestSupport.idleUntil(() -> !AppUtils.getPrefString(splash, "splash_url").isEmpty());
        assertTrue(AppUtils.getPrefString(splash, "splash_url").startsWith("http://media-api.example/"));

        // Each one-second idle moves the countdown one step: the label reads 3 after the first
        // second and 2 after the second, and the splash finishes only after the third.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("跳过3", skip.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("跳过2", skip.getText().toString());
        assertFalse(splash.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void skipOpensMainAtOnceAndBackTwiceLeaves() {
        FlashActivity splash = Robolectric.setupActivity(FlashActivity.class);
        // No idling follows the click, so the splash must finish and start main within the click
        // itself.
        splash.findViewById(R.id.keep_bt).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        FlashActivity other = Robolectric.setupActivity(FlashActivity.class);
        // The first back press must leave the splash open and only the second may finish it.
        other.onBackPressed();
        assertFalse(other.isFinishing());
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }
}
