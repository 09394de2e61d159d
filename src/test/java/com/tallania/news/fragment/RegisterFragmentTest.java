/*
 * Robolectric tests of the register dialog, which the login dialog opens both for sign-up and for
 * lost password, run against a stub server. setUp starts the server, builds MainActivity, opens
 * the user tab and taps the avatar, so every test begins with the login dialog showing. sendCode
 * types a mobile number, asks for a code and waits for the "sent" toast; after that,
 * server.codeFor supplies the same code for the code field. The tests cover the resend countdown,
 * the agreement link, the lost-password path with and without recreating the activity, and
 * refusals of a bad number or a repeated code.
 */
package com.tallania.news.fragment;

import static com.tallania.news.fragment.LoginFragmentTest.login;
import static com.tallania.news.fragment.UserFragmentTest.dialog;
import static com.tallania.news.fragment.UserFragmentTest.openUserTab;
import static com.tallania.news.fragment.UserFragmentTest.startMain;
import static com.tallania.news.fragment.UserFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.tallania.news.AgreementActivity;
import com.tallania.news.App;
import com.tallania.news.MainActivity;
import com.tallania.news.TestSupport;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {
    private StubServer server;
    /**
     * The recreate test reassigns this field, so the helpers that read main follow the newest
     * activity.
     */
    private MainActivity main;
    /**
     * This is the user tab's view, whose name field shows the signed-in profile.
     */
    private View user;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        main = startMain();
        user = openUserTab(main);
        user.findViewById(R.id.image_user).performClick();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** Opens the register dialog from the login dialog's button (register or lost password). */
    private View open(int button) {
        // The login dialog must already be showing; its button brings up the dialog tagged
        // "register".
        dialog(main, "login").findViewById(button).performClick();
        return dialog(main, "register");
    }

    private static void type(View d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /** Fills the lost-password dialog for 13800138000 with the code the stub sent and a new password, and waits for the change. */
    private void changeLostPassword(View d, String pwd) {
        sendCode(d, "13800138000");
        // The code is whatever the stub issued for that number, so it is read only after sendCode
        // has waited for the "sent" toast.
        type(d, R.id.editTextCode, server.codeFor("13800138000"));
        type(d, R.id.editTextPwd, pwd);
        d.findViewById(R.id.btn_register).performClick();
        // This path is judged finished by the e_pwd_changed toast; logging in with the new
        // password is tested separately.
        TestSupport.idleUntil(() -> main.getString(R.string.e_pwd_changed).equals(ShadowToast.getTextOfLatestToast()));
    }

    private void sendCode(View d, String mobile) {
        type(d, R.id.editTextName, mobile);
        d.findViewById(R.id.text_sendcode).performClick();
        // Resolving the string from main makes the wait follow the activity currently held in the
        // field.
        TestSupport.idleUntil(() -> main.getString(R.string.sms_code_sended).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signUpWithTheIssuedCodeLogsIn() {
        View d = open(R.id.btn_register);
        sendCode(d, "13900000001");
        // Moving the main looper's clock forward by one second lets the countdown on the send
        // button tick once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒", text(d, R.id.text_sendcode));
        // A second tap while the countdown runs is refused on the device with e_too_fast.
        d.findViewById(R.id.text_sendcode).performClick();
        assertEquals(main.getString(R.string.e_too_fast), ShadowToast.getTextOfLatestToast());

        d.findViewById(R.id.text_agreement).performClick();
        // The intent is read from the application's shadow, so it is found whichever context
        // started AgreementActivity.
        assertEquals(AgreementActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        type(d, R.id.editTextCode, server.codeFor("13900000001"));
        type(d, R.id.editTextPwd, "abc123");
        // Registering with the issued code also logs the new user in, and both dialogs must be
        // closed afterwards.
        d.findViewById(R.id.btn_register).performClick();
        TestSupport.idleUntil(() -> App.getInstance().getCurrentUser().isLogined());
        assertNull(dialog(main, "register"));
        assertNull(dialog(main, "login"));
        // The name shown is the profile name the server gives the new account.
        assertEquals("用户0001", text(user, R.id.name));
    }

    @Test
    public void lostPasswordChangesItAndTheNewOneLogsIn() {
        View d = open(R.id.btn_getlostpwd);
        // In lost-password mode the agreement link is hidden, even though the same dialog also
        // serves sign-up.
        assertEquals(View.GONE, d.findViewById(R.id.text_agreement).getVisibility());
        changeLostPassword(d, "newpwd1");
        assertNull(dialog(main, "register"));

        // The test passes only if the server accepts the new password, which shows that the change
        // was kept.
        login(dialog(main, "login"), "13800138000", "newpwd1");
        TestSupport.idleUntil(() -> App.getInstance().getCurrentUser().isLogined());
    }

    @Test
    public void lostPasswordDialogMadeAgainWithTheScreenStillChangesThePassword() {
        // A controller is built here instead of using setUp's activity, because recreate needs it.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        main = c.get();
        openUserTab(main).findViewById(R.id.image_user).performClick();
        open(R.id.btn_getlostpwd);
        // Recreating rebuilds the activity and restores the dialog fragment; the restored dialog
        // must still be in lost-password mode and still able to change the password.
        main = c.recreate().get();
        View d = dialog(main, "register");
        assertEquals(View.GONE, d.findViewById(R.id.text_agreement).getVisibility());
        changeLostPassword(d, "newpwd2");
    }

    @Test
    public void badMobileIsRefusedAndARefusedCodeShowsTheServersReason() {
        View d = open(R.id.btn_register);
        // This number has ten digits, one short of the numbers used elsewhere, so the mobile check
        // on the device refuses it before any request.
        type(d, R.id.editTextName, "1390000000");
        d.findViewById(R.id.text_sendcode).performClick();
        assertEquals(main.getString(R.string.e_mobile), ShadowToast.getTextOfLatestToast());
        // The refused number must not have caused a regcode request.
        assertFalse(server.received().contains("regcode"));

        sendCode(d, "13900000002");
        // past the client's 60 s gate, the server still refuses a second code
        AppUtils.putLongPreference(main, "key_code_sent", 0);
        d.findViewById(R.id.text_sendcode).performClick();
        // The awaited toast is the literal message from the server's refusal rather than a string
        // resource.
        TestSupport.idleUntil(() -> "手机验证码已发送，请查收!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
