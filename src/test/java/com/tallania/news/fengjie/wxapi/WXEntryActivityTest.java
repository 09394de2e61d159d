/*
 * Starts WXEntryActivity as the share callback with a chosen error code, against the stub server.
 * Code 0 makes the activity report the share and finish, which raises the current user's gold from
 * 100 to 110. Code -2 finishes it at once, sends no share request and leaves the gold at 100. Each
 * test starts the server and sets the seeded user first, then stops the server so no reply lands
 * in the next test.
 */
package com.tallania.news.fengjie.wxapi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tallania.news.App;
import com.tallania.news.TestSupport;
import com.tallania.news.model.User;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // The seeded user (stubs/server/data/site.json: 100 gold, shareGold 10).
        User user = new User();
        user.setId("10001");
        user.setGold(100);
        // The gold asserted later is read back from this current user, so every test starts from
        // 100.
        App.getInstance().setUser(user);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** WXEntryActivity as WeChat starts it with the result of a share. */
    private static WXEntryActivity answer(int errCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_RESP_ERR_CODE, errCode);
        // setup() runs create, start and resume, so the activity handles the error code while it
        // is being built.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void successfulShareAddsTheRewardGold() {
        final WXEntryActivity entry = answer(0);
        // Finishing is taken as the sign that the share reply was delivered on the main looper:
        // 100 + shareGold 10 = 110.
        TestSupport.idleUntil(entry::isFinishing);
        assertEquals(110, App.getInstance().getCurrentUser().getGold());
    }

    @Test
    public void failedShareClosesWithoutARequest() throws Exception {
        WXEntryActivity entry = answer(-2);
        assertTrue(entry.isFinishing());
        // The sleep followed by an idle gives any stray request time to reach the server and
        // deliver, so a missing share call is not just a timing accident.
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        assertFalse(server.received().contains("share"));
        assertEquals(100, App.getInstance().getCurrentUser().getGold());
    }
}
