/*
 * Robolectric tests of the login dialog reached from the user tab, each run against a stub HTTP
 * server that setUp starts and tearDown stops. The tests borrow startMain, openUserTab, dialog and
 * text from UserFragmentTest, and they share the static login helper with RegisterFragmentTest. A
 * successful login is awaited through TestSupport.idleUntil on the current user's login state, and
 * then the profile view, the sign-out button and the stored User row are checked. Refusals made on
 * the device are checked through the latest toast and the server's list of received requests. The
 * URL builders are checked by parsing their query strings back.
 */
package com.tallania.news.fragment;

import static com.tallania.news.fragment.UserFragmentTest.dialog;
import static com.tallania.news.fragment.UserFragmentTest.openUserTab;
import static com.tallania.news.fragment.UserFragmentTest.startMain;
import static com.tallania.news.fragment.UserFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.tallania.news.App;
import com.tallania.news.MainActivity;
import com.tallania.news.TestSupport;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.ApiUrls;
import com.tallania.news.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** Types the name and password into the login dialog and taps its login button. */
    static void login(View d, String name, String pwd) {
        ((EditText) d.findViewById(R.id.editTextName)).setText(name);
        ((EditText) d.findViewById(R.id.editTextPwd)).setText(pwd);
        // The helper only clicks and does not wait, so callers idle the looper themselves when a
        // request follows.
        d.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void loginWithTheStubUserShowsTheProfileAndKeepsTheUser() {
        MainActivity main = startMain();
        View v = openUserTab(main);
        // While logged out, tapping the avatar is what opens the dialog tagged "login".
        v.findViewById(R.id.image_user).performClick();
        login(dialog(main, "login"), "13800138000", "test123");

        // The reply arrives asynchronously, so the test idles until the current user reports
        // logged in rather than asserting straight after the click.
        TestSupport.idleUntil(() -> App.getInstance().getCurrentUser().isLogined());
        // A successful login must dismiss the dialog, so dialog() finds nothing showing and
        // returns null.
        assertNull(dialog(main, "login"));
        assertEquals("测试用户", text(v, R.id.name));
        assertEquals(View.VISIBLE, v.findViewById(R.id.btn_signout).getVisibility());
        // kept in the database, where App finds it after a restart
        assertEquals("10001", App.getInstance().getDbHelper().queryOne(User.class, null).getId());
    }

    @Test
    public void emptyFieldsAreRefusedAndAWrongPasswordShowsTheErrorThenTheNameIsPrefilled() {
        MainActivity main = startMain();
        View v = openUserTab(main);
        v.findViewById(R.id.user_wallpaper).performClick();
        View d = dialog(main, "login");
        // Both fields are bad here, but only e_no_username is shown, so the name is checked before
        // the password; a name of only a space counts as no name.
        login(d, " ", "");
        assertEquals(main.getString(R.string.e_no_username), ShadowToast.getTextOfLatestToast());
        // With a name present, the empty password now trips the second local check.
        login(d, "13800138000", "");
        assertEquals(main.getString(R.string.e_pwd_empty), ShadowToast.getTextOfLatestToast());
        // Neither refusal may reach the network: the server must not have recorded a login
        // request.
        assertFalse(server.received().contains("login"));

        login(d, "13800138000", "wrong1");
        // A wrong password does reach the server, so the test waits for the toast carrying the
        // error text of the reply.
        TestSupport.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(App.getInstance().getCurrentUser().isLogined());

        // The title-bar button closes the dialog; reopening it from the avatar shows that the name
        // typed earlier is filled back in.
        d.findViewById(R.id.titlebar_bt).performClick();
        assertNull(dialog(main, "login"));
        v.findViewById(R.id.image_user).performClick();
        d = dialog(main, "login");
        assertEquals("13800138000", text(d, R.id.editTextName));
        // the password is not kept: the field is empty and the preferences do not hold it
        assertEquals("", text(d, R.id.editTextPwd));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getAll().containsValue("wrong1"));
    }

    @Test
    public void loginAndSignUpUrlsCarryNameAndPasswordAsTyped() {
        // The password holds &, a space and +, which would split or change the query if they were
        // left raw; parsing the URL back must return the exact typed strings.
        Uri login = Uri.parse(ApiUrls.loginUrl("li lei", "a&b c+d"));
        assertEquals("li lei", login.getQueryParameter("name"));
        assertEquals("a&b c+d", login.getQueryParameter("pwd"));
        // The third argument must land in the code parameter and the fourth in pwd, even though
        // the fourth contains = and &.
        Uri signup = Uri.parse(ApiUrls.registerUrl("signup", "13900000003", "123456", "p=1&q"));
        assertEquals("p=1&q", signup.getQueryParameter("pwd"));
        assertEquals("123456", signup.getQueryParameter("code"));
    }
}
