package com.cy.hd_card.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cy.hd_card.AppTestSupport;
import com.cy.hd_card.R;
import com.cy.hd_card.activity.MainActivity;
import com.cy.hd_card.entity.UserEntity;
import com.cy.hd_card.utils.PreferencesToolkits;
import com.cy.okhttputils.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** Login, register, find password, user centre, Mine. */
public class AccountTest extends AppTestSupport {

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static UserEntity user() {
        return PreferencesToolkits.getLocalUserInfo(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** Logs in through LoginActivity as a user does; returns the screen. */
    private LoginActivity login(String account, String password) throws InterruptedException {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.edit_login_mobileNo, account);
        type(a, R.id.edit_login_password, password);
        a.findViewById(R.id.btn_login).performClick();
        settle();
        return a;
    }

    @Test
    public void loginStoresUserOnlyForRightPassword() throws Exception {
        String id = server.addMember("zhang", "13800000009", "secret1");
        LoginActivity a = login("", "");
        assertEquals("请输入账号和密码", getTextOfLatestToast());
        a = login("zhang", "wrong1");
        assertEquals("登录失败，请检查账号或密码是否正确", getTextOfLatestToast());
        assertNull(user().getUserId());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.btn_find_password).performClick();
        assertEquals(FindPasswordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.btn_register).performClick();
        assertEquals(Register1Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a = login("zhang", "secret1");
        assertEquals("登录成功", getTextOfLatestToast());
        assertEquals(id, user().getUserId());
        assertEquals("zhang", user().getClientName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void registerWithSmsCodeThenLogin() throws Exception {
        Register1Activity r1 = Robolectric.buildActivity(Register1Activity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(r1).getNextStartedActivity().getAction());
        type(r1, R.id.edit_register_mobileNo, "13900000002");
        Button sms = r1.findViewById(R.id.btn_sms_code);
        sms.performClick();
        settle();
        assertEquals("验证码已发送", getTextOfLatestToast());
        assertTrue(sms.getText().toString().matches("\\d+秒"));
        assertFalse(sms.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", sms.getText().toString());
        assertTrue(sms.isEnabled());

        type(r1, R.id.edit_register_sms_code, server.lastCode("13900000002"));
        Button nextStep = r1.findViewById(R.id.btn_next_step);
        nextStep.performClick();
        assertFalse(nextStep.isEnabled());
        assertNull(shadowOf(r1).getNextStartedActivity());
        r1.findViewById(R.id.check_agreement).performClick();
        assertTrue(nextStep.isEnabled());
        nextStep.performClick();

        Register2Activity r2 = next(r1);
        type(r2, R.id.edit_register_userName, "li");
        type(r2, R.id.edit_register_password, "12345");
        type(r2, R.id.edit_register_password_repeat, "12345");
        r2.findViewById(R.id.btn_register_user).performClick();
        assertEquals("密码长度不能少于6位", getTextOfLatestToast());
        type(r2, R.id.edit_register_password, "abc123");
        type(r2, R.id.edit_register_password_repeat, "abc124");
        r2.findViewById(R.id.btn_register_user).performClick();
        assertEquals("两次输入的密码不一致", getTextOfLatestToast());

        type(r2, R.id.edit_register_password_repeat, "abc123");
        r2.findViewById(R.id.btn_register_user).performClick();
        settle();
        assertEquals("注册成功", getTextOfLatestToast());
        assertTrue(r2.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(r2).getResultCode());
        shadowOf(r1).receiveResult(new Intent(r1, Register2Activity.class), Activity.RESULT_OK, null);
        assertTrue(r1.isFinishing());
        login("li", "abc123");
        assertEquals("li", user().getClientName());
    }

    @Test
    public void registerFormToastsEmptyOrNonJsonReplies() throws Exception {
        OkHttpUtils.initClient(server.redirectingClient().newBuilder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(chain.request().url().encodedPath().endsWith("GetMobileCode") ? "" : "<html>Bad Gateway</html>",
                        MediaType.get("text/html"))).build()).build());
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.edit_register_mobileNo, "13900000004");
        Button sms = a.findViewById(R.id.btn_sms_code);
        sms.performClick();
        settle();
        assertEquals("获取验证码失败，请重试", getTextOfLatestToast());
        assertTrue(sms.isEnabled());

        type(a, R.id.edit_register_sms_code, "123456");
        type(a, R.id.edit_register_userName, "qian");
        type(a, R.id.edit_register_password, "abc123");
        type(a, R.id.edit_register_password_repeat, "abc123");
        a.findViewById(R.id.btn_register_user).performClick();
        settle();
        assertEquals("注册失败", getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void findPasswordChangesIt() throws Exception {
        server.addMember("wang", "13700000003", "oldpass");
        FindPasswordActivity a = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(a, R.id.edit_find_mobileNo, "13700000003");
        a.findViewById(R.id.btn_find_sms_code).performClick();
        settle();
        assertEquals("验证码已发送", getTextOfLatestToast());
        type(a, R.id.edit_find_sms_code, server.lastCode("13700000003"));
        a.findViewById(R.id.btn_find_user).performClick();
        assertTrue(a.findViewById(R.id.llayout_user_find_finish).isShown());
        type(a, R.id.edit_find_password, "new12");
        type(a, R.id.edit_find_password_repeat, "new12");
        a.findViewById(R.id.btn_find_finish).performClick();
        assertEquals("密码长度不能少于6位", getTextOfLatestToast());
        type(a, R.id.edit_find_password, "new123");
        type(a, R.id.edit_find_password_repeat, "new123");
        a.findViewById(R.id.btn_find_finish).performClick();
        settle();
        assertEquals("密码修改成功", getTextOfLatestToast());
        login("wang", "oldpass");
        assertNull(user().getUserId());
        login("wang", "new123");
        assertEquals("wang", user().getClientName());
    }

    @Test
    public void userCentreShowsNameAndRoutesSettings() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = c.get();
        m.findViewById(R.id.menu_user).performClick();
        idle();
        assertEquals("未登录，点击登录", text(m, R.id.user_message));
        assertTrue(text(m, R.id.text_app_version).contains("1.0"));
        m.findViewById(R.id.layout_user_setting).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

        loginAs("zhao", "secret1");
        c.pause().resume();
        assertEquals("zhao", text(m, R.id.user_message));
        m.findViewById(R.id.layout_user_setting).performClick();
        assertEquals(MineActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mineLogoutClearsUser() throws Exception {
        loginAs("sun", "secret1");
        MineActivity a = Robolectric.buildActivity(MineActivity.class, new Intent()).setup().get();
        assertEquals("sun", text(a, R.id.txt_mine_name));
        a.findViewById(R.id.layout_mine_exit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(user().getUserId());
        assertTrue(a.isFinishing());
    }
}
