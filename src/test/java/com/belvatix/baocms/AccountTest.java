/*
 * Drives the account screens end to end under Robolectric against `stub`: registration with an SMS
 * code, password reset, login, the push switch on the settings screen, logout, cache cleaning, and
 * the message poll of BaoCmsService. Helpers type into fields and click buttons, then call
 * waitFor, which keeps running the main looper until a condition holds, because the HTTP answers
 * arrive on that looper. Each test takes a fresh phone number from newAccount, so numbers
 * registered earlier in the same run never clash. register, login, newAccount and waitForToast are
 * package-visible so other tests can reuse them.
 */
package com.belvatix.baocms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.belvatix.baocms.activity.ForgetActivity;
import com.belvatix.baocms.activity.LoginActivity;
import com.belvatix.baocms.activity.MessageActivity;
import com.belvatix.baocms.activity.RegisterActivity;
import com.belvatix.baocms.activity.SetActivity;
import com.belvatix.baocms.model.BaoCmsInfo;
import com.belvatix.baocms.model.MsgInfos;
import com.belvatix.baocms.model.UserInfos;
import com.belvatix.baocms.notification.BaoCmsService;
import com.belvatix.baocms.utils.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    /**
     * Static and shared by every test in the run, so each call returns a different number.
     */
    private static final AtomicInteger next = new AtomicInteger();

    static String newAccount() {
        // For example, the first call gives "13800000001": seven fixed digits followed by the
        // counter padded to four digits.
        return "1380000" + String.format("%04d", next.incrementAndGet());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void waitForToast(String text) throws Exception {
        // Only the most recent toast is compared, so a matching toast that was followed by another
        // one does not count.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Fills the register (or forget) form with the SMS code the stand-in sent and submits it. */
    private static void submitWithSmsCode(Activity screen, String prefix, String account, String password) throws Exception {
        // The phone field is chosen by the screen's class, but every other field by prefix, so the
        // two must agree.
        int phone = screen instanceof RegisterActivity ? R.id.register_username : R.id.forget_phone;
        type(screen, phone, account);
        screen.findViewById(prefix.equals("register") ? R.id.register_verification_btn : R.id.forget_verification_btn).performClick();
        // The code exists only after the app's request has reached `stub`, so this polls until
        // `stub` has one for this account.
        waitFor(() -> stub.smsCode(account) != null);
        boolean register = prefix.equals("register");
        type(screen, register ? R.id.register_verification : R.id.forget_verification, stub.smsCode(account));
        type(screen, register ? R.id.register_password : R.id.forget_password, password);
        type(screen, register ? R.id.register_password_again : R.id.forget_password_again, password);
        screen.findViewById(register ? R.id.register_registerbtn : R.id.forget_new_password).performClick();
    }

    static void register(String account, String password) throws Exception {
        // setup() runs the create, start and resume steps, so the form is ready to use.
        submitWithSmsCode(Robolectric.buildActivity(RegisterActivity.class).setup().get(), "register", account, password);
        waitForToast("注册成功");
    }

    static LoginActivity login(String account, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username, account);
        type(login, R.id.login_password, password);
        // Cleared so that the wait below cannot be satisfied by a toast left over from earlier.
        ShadowToast.reset();
        login.findViewById(R.id.login_login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A wrong password produces a toast other than 登录成功, which returns at once with the screen
        // still open. A success toast keeps the wait going until the screen finishes.
        waitFor(() -> login.isFinishing() || !ShadowToast.getTextOfLatestToast().equals("登录成功"));
        return login;
    }

    /**
     * Steps through empty phone, mismatched passwords, a wrong code, the countdown button,
     * success, and a repeated registration, in that order.
     */
    @Test
    public void registerChecksTheFormAndTheSmsCode() throws Exception {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        screen.findViewById(R.id.register_registerbtn).performClick();
        assertEquals("手机号为空", ShadowToast.getTextOfLatestToast());
        String account = newAccount();
        type(screen, R.id.register_username, account);
        // No code has been requested yet, so this value is expected to be rejected below.
        type(screen, R.id.register_verification, "123456");
        type(screen, R.id.register_password, "abc123");
        type(screen, R.id.register_password_again, "abc124");
        screen.findViewById(R.id.register_registerbtn).performClick();
        assertEquals("前后输入密码不一致", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.register_password_again, "abc123");
        screen.findViewById(R.id.register_registerbtn).performClick();
        waitForToast("验证码错误");
        assertFalse(screen.isFinishing());

        Button sms = screen.findViewById(R.id.register_verification_btn);
        sms.performClick();
        // Runs the pending main-thread work so the button's countdown state becomes visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sms.isEnabled());
        assertTrue(sms.getText().toString().endsWith("秒"));
        waitFor(() -> stub.smsCode(account) != null);
        type(screen, R.id.register_verification, stub.smsCode(account));
        screen.findViewById(R.id.register_registerbtn).performClick();
        waitForToast("注册成功");
        assertTrue(screen.isFinishing());
        // Advances the looper clock by 61 seconds, which must be enough for the countdown to
        // finish for the two asserts below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", sms.getText().toString());
        assertTrue(sms.isEnabled());

        // Same number with another password; the toast expected says the number is already
        // registered.
        submitWithSmsCode(Robolectric.buildActivity(RegisterActivity.class).setup().get(), "register", account, "x");
        waitForToast("该手机号已注册");
    }

    @Test
    public void forgetPasswordSetsANewPasswordThatThenLogsIn() throws Exception {
        String account = newAccount();
        register(account, "old111");
        submitWithSmsCode(Robolectric.buildActivity(ForgetActivity.class).setup().get(), "forget", account, "new222");
        waitForToast("密码修改成功");

        // The old password must fail now: login stays open, shows the error toast and saves no
        // account.
        assertFalse(login(account, "old111").isFinishing());
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(UserInfos.getInstance().isExist());
        assertTrue(login(account, "new222").isFinishing());
    }

    @Test
    public void loginSavesTheUserWithTokenAndCookieAndStartsPush() throws Exception {
        LoginActivity empty = Robolectric.buildActivity(LoginActivity.class).setup().get();
        empty.findViewById(R.id.login_login).performClick();
        assertEquals("用户名为空", ShadowToast.getTextOfLatestToast());

        String account = newAccount();
        register(account, "pw1234");
        login(account, "pw1234");
        MsgInfos user = UserInfos.getInstance().loadAccount();
        // The token comes from the BAOCMS_TOKEN cookie and must be 32 characters long.
        assertEquals(32, Global.token.length());
        assertEquals(Global.token, user.token);
        assertTrue(user.cookie.contains("BAOCMS_TOKEN=" + Global.token));
        assertEquals(account, user.member.account);
        assertTrue(user.isPush);
        Application app = RuntimeEnvironment.getApplication();
        // Successful login must have started the push service, as recorded by Robolectric.
        assertEquals(BaoCmsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void settingsSwitchPushLogOutAndCleanTheCache() throws Exception {
        String account = newAccount();
        register(account, "pw1234");
        login(account, "pw1234");
        Application app = RuntimeEnvironment.getApplication();
        // Clears the services started by login, so the checks below see only what the switch does.
        shadowOf(app).clearStartedServices();
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        CompoundButton push = set.findViewById(R.id.set_push);
        assertTrue(push.isChecked());

        // Turning push off saves isPush false and stops BaoCmsService; turning it on again saves
        // true and restarts the service.
        push.performClick();
        assertFalse(UserInfos.getInstance().loadAccount().isPush);
        assertEquals(BaoCmsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        push.performClick();
        assertTrue(UserInfos.getInstance().loadAccount().isPush);
        assertEquals(BaoCmsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        set.findViewById(R.id.set_unlogin).performClick();
        waitForToast("退出成功");
        assertNull(Global.token);
        assertFalse(UserInfos.getInstance().isExist());
        assertEquals(View.GONE, set.findViewById(R.id.set_unlogin).getVisibility());
        push.performClick(); // the push switch after logout keeps the user logged out
        // After logout, loadAccount still returns an object, but its token stays null.
        assertNull(UserInfos.getInstance().loadAccount().token);

        // Saves something in BaoCmsInfo first, so the clean has data to remove.
        BaoCmsInfo.getInstance().saveAccount(new MsgInfos());
        set.findViewById(R.id.set_clean_rl).performClick();
        assertFalse(BaoCmsInfo.getInstance().isExist());
        assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePushPollNotifiesTheWelcomeMessageOnce() throws Exception {
        String account = newAccount();
        register(account, "pw1234");
        login(account, "pw1234");
        Application app = RuntimeEnvironment.getApplication();
        // create() runs onCreate only, which is what schedules the repeating alarm.
        ServiceController<BaoCmsService> service = Robolectric.buildService(BaoCmsService.class).create();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Must equal BaoCmsService.INTERVAL.
        assertEquals(60 * 1000, alarm.getIntervalMs());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fires the broadcast the service scheduled. The poll's answer comes back asynchronously,
        // hence the wait that follows.
        alarms.fireAlarm(alarm);
        waitFor(() -> shadowOf(notifications).size() == 1);
        // Unwraps the notification's PendingIntent to check the screen and url it would open.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("/mcenter/message/index.html", open.getStringExtra("url"));

        notifications.cancelAll();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // There is no event to wait for here, so the looper runs for a fixed 1.5 seconds to give a
        // second notification time to appear.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(0, shadowOf(notifications).size());

        // Destroying the service runs onDestroy, which must cancel the alarm.
        service.destroy();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
