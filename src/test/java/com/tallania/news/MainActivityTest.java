/*
 * Checks MainActivity's bottom tabs and back-key handling, and the badge driven by config dates.
 * It also checks the reload panel shown when loading the config fails, the static flag for opening
 * the news tab, and an install request for an APK from another package. Each test runs against a
 * fresh stub server.
 */
package com.tallania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tallania.news.fengjie.R;
import com.tallania.news.fragment.AuthorListFragment;
import com.tallania.news.fragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.titlebar_text)).getText().toString();
    }

    @Test
    public void showsHomeSwitchesTabsAndBackReturnsHome() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The Home fragment is looked up by the activity's tag constant, and the same instance is
        // checked as tabs change.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.MAIN_FRAGMENT_TAG);
        assertTrue(home.isVisible());
        assertEquals(main.getString(R.string.action_main), title(main));
        assertTrue(main.findViewById(R.id.tv_news_main).isSelected());

        main.findViewById(R.id.action_authors).performClick();
        // Tab switches commit their fragment transactions later, so they are run now before the
        // container's fragment is read.
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals(main.getString(R.string.action_authors), title(main));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof AuthorListFragment);
        assertFalse(home.isVisible());
        assertTrue(main.findViewById(R.id.tv_news_author).isSelected());

        // Back from another tab returns to Home instead of leaving; on Home, the first back press
        // keeps the activity open and only the second finishes it.
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        assertFalse(home.isHidden());
        assertEquals(main.getString(R.string.action_main), title(main));
        assertTrue(main.findViewById(R.id.tv_news_main).isSelected());
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void userTabFlagWithNoSavedHomeStillOpensHome() {
        // The flag is static and is set before creation; the test checks that Home still shows and
        // that creation reset the flag to false.
        MainActivity.showNewsOnCreate = true;
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.MAIN_FRAGMENT_TAG).isVisible());
        assertFalse(MainActivity.showNewsOnCreate);
    }

    @Test
    public void newerConfigDateShowsTheBadgeUntilTheTabIsSeen() {
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        final View badge = main.findViewById(R.id.img_badge_author);
        // The author badge appears once the stub's config reports a newer date_author than the one
        // stored locally, while the main badge stays hidden.
        TestSupport.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.img_badge_main).getVisibility());

        // Recording the date locally is what clears hasNew, so the badge rule turns off once the
        // tab has been seen.
        App.getInstance().getConfig().updateLocal("date_author");
        assertFalse(App.getInstance().getConfig().hasNew("date_author"));
    }

    @Test
    public void failedConfigShowsReloadAndItsButtonLoadsAgain() {
        // The server is stopped before the activity is created, so the first config request fails.
        server.stop();
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        final View reload = main.findViewById(R.id.reload_layout_main);
        TestSupport.idleUntil(() -> reload.getVisibility() == View.VISIBLE);

        server = TestSupport.startServer();
        reload.findViewById(R.id.reload_bt).performClick();
        // The click hides the panel at once, and the badge then appears once the new server
        // answers.
        assertEquals(View.INVISIBLE, reload.getVisibility());
        final View badge = main.findViewById(R.id.img_badge_author);
        TestSupport.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
    }

    @Test
    public void installApkOfAnotherPackageIsRefused() throws Exception {
        // An empty file in the cache dir is passed as the APK to install, and the app must refuse
        // it.
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "other.apk");
        new FileOutputStream(apk).close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("installapk",
                apk.getPath());
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        Intent started;
        // Every intent the activity started is drained, and any that carries a MIME type fails the
        // test.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNull(started.getType());
        }
    }
}
