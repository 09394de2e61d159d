/*
 * Robolectric tests of UserFragment, the tab opened through action_news, each against its own stub
 * server, together with static helpers that the login and register tests import. startMain builds
 * a resumed MainActivity and openUserTab clicks the tab and returns the fragment's view. dialog
 * finds a showing dialog fragment by its tag and returns its decor view, text reads a TextView's
 * text, and signedIn stores a User so the app starts logged in. The tests cover fetching the
 * profile and signing out, an expired session, the night switch across the rebuild of the
 * activity, clearing the cache, the camera-crop-upload chain for the avatar, the feedback
 * permission flow and the about screen. ScanProvider is registered under MediaStore's authority in
 * the avatar test only.
 */
package com.tallania.news.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDelegate;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tallania.news.AboutActivity;
import com.tallania.news.App;
import com.tallania.news.MainActivity;
import com.tallania.news.TestSupport;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.AppUtils;
import com.tallania.news.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** Taps the user tab of a started MainActivity and returns the tab's view. */
    static View openUserTab(MainActivity main) {
        // The tab button's id is action_news; the pending transaction is run so the fragment's
        // view exists before UserFragment.getInstance is read.
        main.findViewById(R.id.action_news).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        return UserFragment.getInstance().getView();
    }

    static MainActivity startMain() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be clicked at once.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Keeps a signed-in user with this id as the app does (10001: the stub's seeded session). */
    static void signedIn(String userid) {
        // Only the id is set; the profile fetch fills in the rest, which is why the tests wait for
        // the name.
        User u = new User();
        u.setId(userid);
        App.getInstance().setUser(u);
    }

    /** The window of the showing dialog fragment with this tag, or null. */
    static View dialog(MainActivity main, String tag) {
        // Dialog fragments are shown and dismissed through transactions, so pending ones run
        // first; otherwise a dialog that was just opened would be missed, or one that was just
        // dismissed would still be found.
        main.getSupportFragmentManager().executePendingTransactions();
        DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        // Null covers three cases: no fragment with the tag, a fragment without a dialog, and a
        // dialog that is not showing, so tests can assert that a dialog was closed with
        // assertNull.
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null
                : f.getDialog().getWindow().getDecorView();
    }

    static String text(View v, int id) {
        // The id must name a TextView in v; a missing view ends in a NullPointerException, and a
        // view of another type ends in a ClassCastException.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void profileIsFetchedAndSignOutOffersLogin() {
        signedIn("10001");
        final View v = openUserTab(startMain());
        // The name is filled in only when the profile reply arrives, so the test waits for it.
        TestSupport.idleUntil(() -> text(v, R.id.name).equals("测试用户"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.btn_signout).getVisibility());

        // No waiting follows the sign-out click, so the state change has to happen inside the
        // click itself.
        v.findViewById(R.id.btn_signout).performClick();
        assertFalse(App.getInstance().getCurrentUser().isLogined());
        assertEquals(View.GONE, v.findViewById(R.id.btn_signout).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.name).getVisibility());
        // While logged out the wallpaper becomes clickable, and LoginFragmentTest opens the login
        // dialog from it.
        assertTrue(v.findViewById(R.id.user_wallpaper).isClickable());
    }

    @Test
    public void expiredSessionLogsOutWithTheAlert() {
        // This is an id other than the seeded 10001; the test expects the server to treat it as an
        // expired session.
        signedIn("99999");
        MainActivity main = startMain();
        openUserTab(main);
        TestSupport.idleUntil(() -> !App.getInstance().getCurrentUser().isLogined());
        // The alert is the latest dialog, and its text view must hold user_expired.
        assertEquals(main.getString(R.string.user_expired), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
        // Logging out must also delete the stored User row, so no user is restored on the next
        // start.
        assertTrue(App.getInstance().getDbHelper().queryOne(User.class, null) == null);
    }

    @Test
    public void nightSwitchStoresTheModeAndShowsItNextTime() {
        // The controller is kept so that the activity can be read from it again after the mode
        // change.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        CompoundButton night = (CompoundButton) openUserTab(main.get()).findViewById(R.id.night_Button);
        assertFalse(night.isChecked());
        night.performClick();
        // The choice must be both kept for the app, as AppUtils.isNightMode reads back, and set as
        // AppCompat's default night mode.
        assertTrue(AppUtils.isNightMode(RuntimeEnvironment.getApplication()));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // the main screen is made again in the night theme and opens on the user tab with the switch on
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity again = main.get();
        again.getSupportFragmentManager().executePendingTransactions();
        TypedValue background = new TypedValue();
        // colorBackground is resolved from the new theme; a luminance below 0.5 means a dark
        // background, so the night theme was applied.
        again.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        assertTrue(Color.luminance(background.data) < 0.5f);
        assertEquals(again.getString(R.string.action_news), text(again.getWindow().getDecorView(), R.id.titlebar_text));
        // The switch is read from the fragment instance now current, which must start checked from
        // the stored mode.
        assertTrue(((CompoundButton) UserFragment.getInstance().getView().findViewById(R.id.night_Button)).isChecked());
    }

    @Test
    public void clearCacheEmptiesTheCacheAndRefreshesTheSize() throws Exception {
        MainActivity main = startMain();
        // A file of 2 * 1024 * 1024 = 2097152 bytes makes the size shown change visibly when the
        // cache is cleared.
        try (FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "big"))) {
            out.write(new byte[2 * 1024 * 1024]);
        }
        View v = openUserTab(main);
        // The size label is read after the file was written, so it already counts the file and
        // must differ after clearing.
        String before = text(v, R.id.action_clear_size);
        // Clearing completes within the click: the toast and the deleted file are checked without
        // idling.
        v.findViewById(R.id.action_clear_cache).performClick();
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(main.getCacheDir(), "big").exists());
        assertFalse(before.equals(text(v, R.id.action_clear_size)));
    }

    /** Android hands a camera's file:// output to MediaStore's scan first; here the scan answers the file itself. */
    public static class ScanProvider extends ContentProvider {
        /**
         * The scan call is answered with a Bundle whose EXTRA_STREAM is a file URI for the path in
         * arg, so the caller gets back the same file it passed in.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        /**
         * The remaining ContentProvider methods return empty results.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void avatarTapTakesCropsAndUploadsTheCroppedPicture() throws Exception {
        signedIn("10001");
        // The provider is registered under MediaStore's authority for this test, so the scan step
        // is answered by ScanProvider.
        Robolectric.setupContentProvider(ScanProvider.class, MediaStore.AUTHORITY);
        MainActivity main = startMain();
        View v = openUserTab(main);
        TestSupport.idleUntil(() -> text(v, R.id.name).equals("测试用户"));
        // With a user signed in, tapping the avatar starts the camera instead of opening the login
        // dialog.
        v.findViewById(R.id.image_user).performClick();

        ShadowActivity shadow = shadowOf(main);
        // Only the intent of the request is used; receiveResult matches it back to its request
        // code.
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is simulated: the test writes bytes to the output file itself and then
        // reports RESULT_OK.
        Files.write(new File(out.getPath()).toPath(), new byte[] { 1, 2, 3 });
        shadow.receiveResult(capture, Activity.RESULT_OK, null);

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request must work on the same file URI that the camera wrote.
        assertEquals(out, crop.getData());
        // The cropped bytes begin with the PNG signature bytes 0x89 and "PNG", and they overwrite
        // the camera's bytes so the upload can be told apart from the first write.
        byte[] cropped = { (byte) 0x89, 'P', 'N', 'G', 9, 8, 7 };
        Files.write(new File(out.getPath()).toPath(), cropped);
        shadow.receiveResult(crop, Activity.RESULT_OK, null);

        // The upload is done once the user's image URL points under /avatar/; reading that URL
        // back from the server must return the cropped bytes exactly.
        TestSupport.idleUntil(() -> App.getInstance().getCurrentUser().getImage().contains("/avatar/"));
        try (InputStream in = new URL(App.getInstance().getCurrentUser().getImage()).openStream()) {
            assertArrayEquals(cropped, in.readAllBytes());
        }
        // The dialog shown during the upload must be closed by now.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void feedbackOpensOnceThePermissionsAreGranted() {
        MainActivity main = startMain();
        openUserTab(main).findViewById(R.id.action_feedback).performClick();
        // The feedback button asks for permissions first; the test grants them on the shadow and
        // calls onRequestPermissionsResult by hand with three results of 0, which is
        // PERMISSION_GRANTED.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(main).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { 0, 0, 0 });
        // Half a second of looper time lets any delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent started, feedback = null;
        // Other activities may be started as well, so the whole queue is drained and the SENDTO
        // intent is picked out of it.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_SENDTO.equals(started.getAction())) {
                feedback = started;
            }
        }
        assertTrue(feedback != null);
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        openUserTab(startMain()).findViewById(R.id.action_about).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        // The about screen is built from the very intent that was started.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        assertEquals("风捷新闻 1.0", text(about.getWindow().getDecorView(), R.id.text_version));
    }
}
