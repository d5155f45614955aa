/*
 * Robolectric tests of LoginActivity against the StandIn server: password login, field validation,
 * QQ login, the stored account history, recovery after a login that found no server, and a QQ
 * user's password change. open first resets singletons and logs in as a guest through Tourist,
 * waiting until the "homed" prefs show login -1, because the login page is reached only after that
 * start-up step; it then builds the page. type fills both fields and presses login, and results
 * are read from the prefs, Config and the page's views. Singletons are reset again after each test
 * so later tests start from the same state.
 */
package com.melsadex.join.homed.mobile.dezhou.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.StandIn;

import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.database.userInfo;
import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.StartJobsTest;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** Opens the login page as the app does: after the start has logged in a guest. */
    private LoginActivity open() throws Exception {
        StandIn.start();
        Context app = RuntimeEnvironment.getApplication();
        StartJobsTest.dropSingletons();
        Tourist.getInstance(app).login(null);
        // login -1 is the guest state the guest login writes; building the page before it is
        // reached could race with that answer.
        StandIn.await(() -> app.getSharedPreferences("homed", 0).getInt("login", 0) == -1);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(LoginActivity login, String user, String pwd) {
        ((EditText) login.findViewById(R.id.input_account)).setText(user);
        ((EditText) login.findViewById(R.id.input_password)).setText(pwd);
        login.findViewById(R.id.login).performClick();
    }

    @After
    public void tearDown() throws Exception {
        StartJobsTest.dropSingletons();
    }

    @Test
    public void aPasswordLoginStoresTheUserAndCloses() throws Exception {
        LoginActivity login = open();
        type(login, "zhangsan", "111111");
        SharedPreferences homed = login.getSharedPreferences("homed", 0);
        // A password login sets login to 1, while the QQ login tests expect 2.
        StandIn.await(() -> homed.getInt("login", 0) == 1);
        assertEquals("zhangsan", homed.getString("username", ""));
        assertEquals(506171, homed.getInt("homeid", 0));
        assertEquals(1, Config.islogin);
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreShownAndNothingIsStored() throws Exception {
        LoginActivity login = open();
        TextView info = (TextView) login.findViewById(R.id.login_info);
        type(login, "", "111111");
        // These messages are checked without waiting, so empty fields are rejected on the page
        // before any request is sent.
        assertEquals("用户名不能为空！", info.getText().toString());
        type(login, "lisi", "");
        assertEquals("密码不能为空！", info.getText().toString());

        type(login, "lisi", "999999");
        StandIn.await(() -> info.getText().toString().equals("密码输入错误！"));
        // After a refused password the login button is enabled again and nothing marks the user as
        // logged in.
        assertTrue(login.findViewById(R.id.login).isEnabled());
        assertTrue(!login.isFinishing());
        assertTrue(login.getSharedPreferences("homed", 0).getInt("login", 0) != 1);
    }

    @Test
    public void aQqLoginStoresTheBoundHomedUser() throws Exception {
        LoginActivity login = open();
        login.findViewById(R.id.login_qq).performClick();
        SharedPreferences homed = login.getSharedPreferences("homed", 0);
        StandIn.await(() -> homed.getInt("login", 0) == 2);
        assertEquals("小王", homed.getString("nickname", ""));
        assertTrue(login.isFinishing());
    }
    @Test
    public void aPasswordLoginKeepsNoPasswordInTheAccountHistory() throws Exception {
        LoginActivity login = open();
        type(login, "zhangsan", "111111");
        SharedPreferences homed = login.getSharedPreferences("homed", 0);
        StandIn.await(() -> homed.getInt("login", 0) == 1);
        // The account history is looked up by the stored userid; its password field must not be
        // the plain text that was typed.
        userInfo kept = dbHelper.getInstance(login).getUser(homed.getString("userid", ""));
        assertEquals("zhangsan", kept.getUsername());
        assertTrue(!"111111".equals(kept.getPwd()));
    }

    @Test
    public void aWrongPasswordIsShownAfterALoginThatFoundNoServer() throws Exception {
        LoginActivity login = open();
        // The running BackendServer is reached by reflection through the system class loader,
        // stopped, and its static field cleared so StandIn.start can launch a new one.
        Class<?> server = ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer");
        Field running = server.getDeclaredField("running");
        running.setAccessible(true);
        server.getMethod("stop").invoke(running.get(null));
        running.set(null, null);
        type(login, "lisi", "222222");
        // The re-enabled button marks the end of the attempt that found no server; only then is
        // the server restarted and a wrong password tried.
        StandIn.await(() -> login.findViewById(R.id.login).isEnabled());
        StandIn.start();
        TextView info = (TextView) login.findViewById(R.id.login_info);
        type(login, "lisi", "999999");
        StandIn.await(() -> info.getText().toString().equals("密码输入错误！"));
        assertEquals(View.VISIBLE, info.getVisibility());
    }

    @Test
    public void aQqUserChangesThePasswordWithTheServerCheckingTheOldOne() throws Exception {
        LoginActivity login = open();
        login.findViewById(R.id.login_qq).performClick();
        StandIn.await(() -> login.getSharedPreferences("homed", 0).getInt("login", 0) == 2);
        Intent intent = new Intent(login, ChangeInfoActivity.class).putExtra("type", ChangeInfoActivity.CHANGE_PWD);
        ChangeInfoActivity page = Robolectric.buildActivity(ChangeInfoActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.old_password)).setText("999999");
        ((EditText) page.findViewById(R.id.new_password1)).setText("444444");
        ((EditText) page.findViewById(R.id.new_password2)).setText("444444");
        page.findViewById(R.id.change).performClick();
        // The old password is judged by the server, so the page shows this tip without the
        // exclamation mark of the other pages.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && "原始密码输入错误".equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msgdialog_text)).getText().toString()));
    }
}
