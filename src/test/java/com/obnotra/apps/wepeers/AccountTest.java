/*
 * Drives the login screen under Robolectric with helpers inherited from AppDriver, covering a
 * saved login, phone-and-password login, rejected input, registration and password reset. Each
 * test launches Login_Activity, types into fields by id and clicks. It then waits for an alert
 * text, a started activity or a shown fragment. Results are checked in the stored preferences and
 * by calling the server directly with call.
 */
package com.obnotra.apps.wepeers;

import android.content.Context;

import com.liaofu.R;
import com.obnotra.apps.wepeers.activities.Login_Activity;
import com.obnotra.apps.wepeers.activities.MainActivity;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.SharedPreferencesHelper;
import com.obnotra.apps.wepeers.fragments.Frag_Forget_Password;
import com.obnotra.apps.wepeers.fragments.Frag_Forgot_Pass;
import com.obnotra.apps.wepeers.fragments.Frag_Register_Create;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs from the launcher. */
public class AccountTest extends AppDriver {
    /**
     * The login tests rely on this account accepting password 123456.
     */
    private static final String USER = "13922220001";

    @Test
    public void savedLoginOpensMainAtOnce() throws Exception {
        // Logs in on the server first to get a real uid and token. They are then saved in
        // preferences the way a previous login would leave them.
        JSONObject data = call("function", "login", "username", USER, "password", "123456").getJSONObject("data");
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesHelper.saveBooleanToSharePreferces(app, "logined", true);
        SharedPreferencesHelper.saveDataToSharePreferces(app, "u_id", data.getString("uid"));
        SharedPreferencesHelper.saveDataToSharePreferces(app, "access_token", data.getString("token"));

        Login_Activity login = launch(Login_Activity.class);

        follow(login, MainActivity.class);
        // After starting MainActivity, the login screen finishes itself, and AppUtil holds the
        // saved token.
        assertTrue(login.isFinishing());
        assertEquals(data.getString("token"), AppUtil.getInstance().getAccessToken());
    }

    @Test
    public void savedLoginWithoutTokenStaysOnLogin() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesHelper.saveBooleanToSharePreferces(app, "logined", true);
        SharedPreferencesHelper.saveDataToSharePreferces(app, "u_id", "4");

        Login_Activity login = launch(Login_Activity.class);

        assertFalse(login.isFinishing());
        assertFalse(SharedPreferencesHelper.getBooleanFromSharePreferences(app, "logined"));
    }

    @Test
    public void phoneAndPasswordLogIn() throws Exception {
        final Login_Activity login = launch(Login_Activity.class);
        type(login, R.id.lgTxtPhone, USER);
        type(login, R.id.lgTxtPassWord, "123456");
        click(login, R.id.lgBtLogin);

        // The login request runs asynchronously, so the test waits until an activity start is
        // queued before following it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        follow(login, MainActivity.class);
        assertTrue(SharedPreferencesHelper.getBooleanFromSharePreferences(login, "logined"));
        String token = SharedPreferencesHelper.getStringFromSharePreferces(login, "access_token");
        // A status of 1 means success in these tests (see 1161 and 1162); this proves the stored
        // token is accepted.
        assertEquals("1", call("function", "get_experts_list", "uid",
                SharedPreferencesHelper.getStringFromSharePreferces(login, "u_id"), "token", token).getString("status"));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        Login_Activity login = launch(Login_Activity.class);
        type(login, R.id.lgTxtPhone, USER);
        click(login, R.id.lgBtLogin);
        // The empty password is rejected before any request, so the alert is checked at once
        // without waiting.
        assertEquals("信息填写不完整", alert());

        type(login, R.id.lgTxtPassWord, "654321");
        click(login, R.id.lgBtLogin);
        // A wrong password needs the server's reply, hence the wait.
        waitFor(() -> "手机号码或密码不正确".equals(alert()));
        assertFalse(SharedPreferencesHelper.getBooleanFromSharePreferences(login, "logined"));
    }

    /** Registration's first step: the code texted to the phone opens the account form. */
    private Login_Activity reachCreateAccount(String phone) throws Exception {
        Login_Activity login = launch(Login_Activity.class);
        click(login, R.id.lgTopBarRegister);
        type(login, R.id.lgEdPhone, phone);
        click(login, R.id.rsGetCode);
        waitFor(() -> "正在发送验证码".equals(alert()));
        // The code is read back from the test server rather than taken from a text message.
        String code = server.lastCode(phone);

        // A code that always differs from the real one: 2222 if the real code is 1111, otherwise
        // 1111.
        type(login, R.id.rgTxtCode, code.equals("1111") ? "2222" : "1111");
        click(login, R.id.rgBtNextRegister);
        waitFor(() -> "验证码输入错误，请重新输入".equals(alert()));

        type(login, R.id.rgTxtCode, code);
        click(login, R.id.rgBtNextRegister);
        waitFor(() -> shown(login) instanceof Frag_Register_Create);
        return login;
    }

    @Test
    public void registrationCodeIsChecked() throws Exception {
        // Passes only if the wrong code is refused and the right one opens the account form.
        reachCreateAccount("13800000001");
    }

    @Test
    public void newAccountIsCreatedAndLoggedIn() throws Exception {
        final Login_Activity login = reachCreateAccount("13800000002");
        type(login, R.id.rgTxtName, "新用户");
        // On this form, the fields with ids rgTxtPhone and rgTxtPassWord take the password and its
        // repeat, as the mismatch alert below shows.
        type(login, R.id.rgTxtPhone, "secret1");
        type(login, R.id.rgTxtPassWord, "secret2");
        click(login, R.id.lgBtRegister);
        // The mismatch is caught locally, so no wait is needed.
        assertEquals("两次输入的密码不同", alert());

        type(login, R.id.rgTxtPassWord, "secret1");
        click(login, R.id.lgBtRegister);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        follow(login, MainActivity.class);
        assertTrue(SharedPreferencesHelper.getBooleanFromSharePreferences(login, "logined"));
        assertEquals("1", call("function", "login", "username", "13800000002", "password", "secret1").getString("status"));
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        final Login_Activity login = launch(Login_Activity.class);
        click(login, R.id.lgTxtFogot);
        type(login, R.id.lgEdPhone, USER);
        click(login, R.id.rsGetCode);
        waitFor(() -> "正在发送验证码".equals(alert()));
        type(login, R.id.rgTxtCode, server.lastCode(USER));
        click(login, R.id.rgBtNextRegister);
        waitFor(() -> shown(login) instanceof Frag_Forget_Password);

        // On the reset form, lgTxtPhone and lgTxtEmail take the new password and its repeat.
        type(login, R.id.lgTxtPhone, "newpass1");
        type(login, R.id.lgTxtEmail, "newpass2");
        click(login, R.id.lgBtLogin);
        assertEquals("两次密码输入不一致", alert());

        type(login, R.id.lgTxtEmail, "newpass1");
        click(login, R.id.lgBtLogin);
        // A successful reset ends on Frag_Forgot_Pass.
        waitFor(() -> shown(login) instanceof Frag_Forgot_Pass);
        assertEquals("1", call("function", "login", "username", USER, "password", "newpass1").getString("status"));
        // This test changes USER's password on the server. Other tests log in with 123456, so they
        // pass only if server state does not carry over from this test.
        assertEquals("0", call("function", "login", "username", USER, "password", "123456").getString("status"));
    }
}
