/*
 * Runs Robolectric checks on the rules the account screens depend on: splash routing by a saved
 * token, how ResponseObject codes and ResponseInterceListener pick between the data, error and
 * failure callbacks, the OkHttp string request, logout on an expired token, and which form buttons
 * are enabled. Every test starts and ends with the saved preferences cleared, so a token or flag
 * written by one test cannot reach the next. Platform calls go to the host in the pet.api.host
 * system property. One test points that property at a closed port to force a network failure, then
 * restores it in a finally block.
 */
package com.veltato.pet.owner.account;

import android.widget.TextView;

import com.fennovel.basesevice.http.okHttp.OkhttpStringRequest;
import com.fennovel.basesevice.http.response.ResponseObject;
import com.fennovel.basesevice.view.NavigationView;
import com.veltato.pet.owner.AppTest;
import com.veltato.pet.owner.R;
import com.veltato.pet.owner.callback.ResponseInterceListener;
import com.veltato.pet.owner.ui.activity.LoginActivity;
import com.veltato.pet.owner.ui.activity.MainActivity;
import com.veltato.pet.owner.ui.activity.SplashActivity;
import com.veltato.pet.owner.ui.activity.user.ChangePasswordActivity;
import com.veltato.pet.owner.ui.activity.user.EditUserInfoActivity;
import com.veltato.pet.owner.ui.activity.user.ForgetPwdActivity;
import com.veltato.pet.owner.ui.activity.user.RegisterInfoActivity;
import com.veltato.pet.owner.ui.activity.user.UserInfoActivity;
import com.veltato.pet.owner.utils.SharedPre;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import petplatform.PlatformServer;

import static com.veltato.pet.owner.account.AccountJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the account jobs rest on: start routing, how platform answers are judged and shown,
 * session expiry, and the form checks.
 */
public class AccountRulesTest extends AppTest {

    @Before
    @After
    public void forgetSavedState() {
        // commit() writes synchronously, so the preferences are empty before the test body reads
        // them.
        SharedPre.getInstance(app()).getSP().edit().clear().commit();
    }

    @Test
    public void startWaitsThreeSecondsThenRoutesByTheKeptToken() throws Exception {
        SharedPre saved = SharedPre.getInstance(app());
        // Both flags are saved before the splash starts, so this test covers only its timed
        // routing.
        saved.saveBoolean("AGREE_PRIVACY", true);
        saved.saveBoolean("USED_BEFORE", true);
        SplashActivity noToken = start(SplashActivity.class);
        // Read straight after start: nothing has been launched yet, so routing waits for the
        // delay.
        assertNull(shadowOf(noToken).getNextStartedActivity());
        // Advances until the splash finishes itself, and only then reads the screen it launched.
        idleUntil(noToken::isFinishing);
        // With no token saved, routing goes to login.
        assertEquals(LoginActivity.class.getName(), started(nextStarted(noToken)));

        // A token kept from an earlier login: the next start goes to the main screen.
        saved.saveToken(newOwner("13600000001", "keep11", "郑一", "440305198511203317", "110000", "110100"));
        // A fresh splash instance reads the token saved just above.
        SplashActivity kept = start(SplashActivity.class);
        idleUntil(kept::isFinishing);
        assertEquals(MainActivity.class.getName(), started(nextStarted(kept)));
    }

    @Test
    public void platformAnswersAreJudgedByCodeAndUnknownOrMissingAnswersAreReported() throws Exception {
        // ResponseObject.isOk goes by code alone: null is false, code 0 is true, and code 1000 is
        // false even though its message is "ok".
        assertFalse(ResponseObject.isOk(null));
        assertTrue(ResponseObject.isOk(new ResponseObject<>(0, "ok", null)));
        assertFalse(ResponseObject.isOk(new ResponseObject<>(1000, "ok", null)));

        LoginActivity host = start(LoginActivity.class);
        List<String> calls = new ArrayList<>();
        // Records, in order, which callback fires, so the assertion below can show exactly one
        // path was taken.
        ResponseInterceListener<Object> listener = new ResponseInterceListener<Object>(host) {
            @Override
            public void onResponseData(ResponseObject<Object> r) {
                calls.add("data");
            }

            @Override
            public void onErrorMessage(ResponseObject<Object> r) {
                calls.add("error " + r.getMessage());
            }

            @Override
            public void onErrorData(Exception e) {
                calls.add("failure");
            }
        };
        // A non-zero code whose message is an unknown key shows the generic failure toast, and
        // only onErrorMessage fires, receiving the raw message.
        listener.onResponse(new ResponseObject<>(1000, "no_such_key", null));
        assertEquals("操作失败", lastToast());
        assertEquals("[error no_such_key]", calls.toString());

        // The request layer: a GET carries its headers and params, and completes after its one answer.
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The server binds port 0, so the system picks a free port, which is read back through
        // getAddress. Each request gets the token header and the raw query joined by a space.
        echo.createContext("/", x -> {
            byte[] b = (x.getRequestHeaders().getFirst("token") + " " + x.getRequestURI().getQuery()).getBytes("UTF-8");
            // The declared length must equal the bytes written, or the client would wait for more
            // body.
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        echo.start();
        try {
            // single() fails unless exactly one item arrives, so this checks both the echoed "t1
            // page=2" and the single answer, with the wait capped at ten seconds.
            assertEquals("t1 page=2", new OkhttpStringRequest().get("http://127.0.0.1:" + echo.getAddress().getPort() + "/list")
                    .addHeader("token", "t1").addParam("page", "2").execute().timeout(10, TimeUnit.SECONDS).toBlocking().single());
        } finally {
            // stop(0) shuts down at once and frees the port.
            echo.stop(0);
        }

        // The platform out of reach: login reports the network and saves nothing.
        String host0 = System.getProperty("pet.api.host");
        // Opens a socket on a free port and closes it at the end of the try, leaving a port with
        // nothing listening, so the login request fails to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("pet.api.host", "http://127.0.0.1:" + s.getLocalPort());
        }
        try {
            type(host, R.id.user_enter_account, "13600000002");
            type(host, R.id.user_password, "any123");
            host.findViewById(R.id.user_button_login).performClick();
            // Waits until the network-failure toast appears.
            idleUntil(() -> "网络连接失败，请检查网络".equals(lastToast()));
        } finally {
            System.setProperty("pet.api.host", host0);
        }
        // After the failure the progress dialog is closed, no token is saved and no screen is
        // launched.
        assertFalse(host.getMProgressDialog().isShowing());
        assertEquals("", SharedPre.getInstance(app()).getToken());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void anExpiredSessionLogsOutToLogin() {
        // A token the platform does not recognise.
        SharedPre.getInstance(app()).saveToken("token-the-platform-no-longer-knows");
        UserInfoActivity info = start(UserInfoActivity.class);
        // Opening the profile screen alone triggers logout: login is launched from the application
        // context, the profile screen finishes, the token is cleared, and no dialog is shown.
        assertEquals(LoginActivity.class.getName(), started(shadowOf(app()).getNextStartedActivity()));
        assertTrue(info.isFinishing());
        assertEquals("", SharedPre.getInstance(app()).getToken());
        assertEquals("", dialogText());
    }

    @Test
    public void formChecksGateTheAccountScreens() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // Login stays disabled while both fields are empty.
        assertFalse(login.findViewById(R.id.user_button_login).isEnabled());
        type(login, R.id.user_enter_account, "13600000003");
        type(login, R.id.user_password, "abc");
        // Any non-empty account and password enable it; a three-character password passes, so
        // login applies no length rule.
        assertTrue(login.findViewById(R.id.user_button_login).isEnabled());
        type(login, R.id.user_enter_account, "");
        // Clearing the account also clears the password, which disables the button again.
        assertEquals("", ((TextView) login.findViewById(R.id.user_password)).getText().toString());
        assertFalse(login.findViewById(R.id.user_button_login).isEnabled());

        ForgetPwdActivity forget = start(ForgetPwdActivity.class);
        type(forget, R.id.edit_phone_number, "12800000000");
        type(forget, R.id.edit_verification_code, "123456");
        // A five-character new password keeps confirm disabled, and six characters enable it.
        type(forget, R.id.edit_new_pwd, "12345");
        assertFalse(forget.findViewById(R.id.btn_confirm).isEnabled());
        type(forget, R.id.edit_new_pwd, "123456");
        assertTrue(forget.findViewById(R.id.btn_confirm).isEnabled());
        click(forget, R.id.btn_confirm);
        // A number starting with 12 has the right length to enable the button but fails the phone
        // check at submit: a toast appears and no dialog is shown.
        assertEquals("请输入正确的手机号", lastToast());
        assertEquals("", dialogText());

        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        type(change, R.id.edit_old_pwd, "old123");
        // The change-password form also rejects a five-character new password.
        type(change, R.id.edit_new_pwd, "new12");
        assertFalse(change.findViewById(R.id.btn_confirm).isEnabled());

        // Registering: only the name is required; the ID number is checked only when given.
        String phone = "13600000004";
        // Asks the platform for a register code; PlatformServer.lastCode reads it back so it can
        // go in the extras, along with the MD5 of the password.
        api("/verifyCode/send.api", null, "phone", phone, "type", "REGISTER");
        RegisterInfoActivity reg = start(RegisterInfoActivity.class, new android.content.Intent()
                .putExtra("phone", phone).putExtra("verifyCode", PlatformServer.lastCode(phone)).putExtra("password", md5("reg123")));
        // Save is disabled until a name is entered, and enabled with the name alone.
        assertFalse(reg.findViewById(R.id.save).isEnabled());
        typeRight(reg, R.id.user_name, "冯四");
        assertTrue(reg.findViewById(R.id.save).isEnabled());
        click(reg, R.id.save);
        assertTrue(dialogText().contains("注册成功"));
        // Logging in with the same plain password and reading the profile shows the name was
        // stored.
        assertEquals("冯四", detail(login(phone, "reg123")).get("name").getAsString());
    }

    @Test
    public void aUserRegisteredWithoutRegionPicksOneInTheProfileEditor() throws Exception {
        // An owner with no region at all.
        String token = newOwner("13600000005", "noreg1", "褚五", null);
        session(token);
        UserInfoActivity info = start(UserInfoActivity.class);
        ((NavigationView) info.findViewById(R.id.nav_bar)).getRightButton().performClick();
        // The editor is started from the intent the profile screen launched for a result.
        EditUserInfoActivity edit = start(EditUserInfoActivity.class, shadowOf(info).getNextStartedActivityForResult().intent);
        click(edit, R.id.edit_area);
        pickRegion("朝阳区");
        settle();
        click(edit, R.id.save);
        idleUntil(() -> dialogText().contains("信息保存成功"));
        // The region picked in the editor ends up stored on the platform.
        assertEquals("北京市朝阳区", detail(token).get("district").getAsString());

        // a region of a single id opens the picker too
        session(newOwner("13600000006", "noreg2", "卫六", null, "110000"));
        // An owner with a single region id; the test passes if the picker still opens and the pick
        // succeeds.
        info = start(UserInfoActivity.class);
        ((NavigationView) info.findViewById(R.id.nav_bar)).getRightButton().performClick();
        edit = start(EditUserInfoActivity.class, shadowOf(info).getNextStartedActivityForResult().intent);
        click(edit, R.id.edit_area);
        pickRegion("朝阳区");
    }
}
