package com.evdazo.huilin.yiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.huilin.yiye.activity.FrameActivity;
import com.evdazo.huilin.yiye.activity.LoginActivity;
import com.evdazo.huilin.yiye.activity.PersonalActivity;
import com.evdazo.huilin.yiye.activity.RegisterFirstActivity;
import com.evdazo.huilin.yiye.activity.RegisterSecondActivity;
import com.evdazo.huilin.yiye.activity.RegisterThirdActivity;
import com.evdazo.huilin.yiye.util.PasswordUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs: login, registration, password reset, staying logged in, the Mine tab, the
 * profile, password, mobile and addresses, each run from the screen that offers it.
 */
public class AccountJobsTest extends AppTestCase {

  private static final String MOBILE = "13800000001";

  /** The text of the latest toast, whether a plain one (showToast) or the custom one (showMsg). */
  private static String latestToast() {
    Toast toast = ShadowToast.getLatestToast();
    if (toast == null) {
      return null;
    }
    View view = toast.getView();
    if (view != null && view.findViewById(R.id.framework_message_tv) != null) {
      return ((TextView) view.findViewById(R.id.framework_message_tv)).getText().toString();
    }
    return ShadowToast.getTextOfLatestToast();
  }

  private static void type(Activity activity, int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** Taps the tab bar's item for the tab. */
  private static void tapTab(FrameActivity frame, int index) {
    ((ViewGroup) frame.findViewById(R.id.home_bottom_layout)).getChildAt(index).performClick();
  }

  private static PersonalActivity mineTab(FrameActivity frame) {
    waitUntil("the Mine tab is shown",
        () -> frame.getLocalActivityManager().getCurrentActivity() instanceof PersonalActivity);
    return (PersonalActivity) frame.getLocalActivityManager().getCurrentActivity();
  }

  @Test
  public void job1_loginFromTheMineTabStoresTheUserAndOpensMine() throws Exception {
    server.store().addUser(MOBILE, PasswordUtil.getEncryptPassword("123456"), "2026-01-01 10:00:00");
    FrameActivity frame = startFromLauncher();
    tapTab(frame, FrameActivity.TAB_INDEX_PERSONAL);
    Intent loginIntent = nextStarted();
    LoginActivity login = (LoginActivity) open(loginIntent);
    assertFalse(login.findViewById(R.id.login).isEnabled());
    type(login, R.id.username, MOBILE);
    type(login, R.id.password, "123456");
    screenshot(login, "account_login");
    login.findViewById(R.id.login).performClick();
    waitUntil("login finishes", login::isFinishing);

    PreferencesManagerUtil prefs = new PreferencesManagerUtil(login);
    assertEquals(MOBILE, prefs.getUserMobile(""));
    assertEquals(PasswordUtil.getEncryptPassword("123456"), prefs.getUserPassword(""));
    assertEquals(server.store().users.get(MOBILE).getString("customerid"), Constants.userId);
    assertEquals(MOBILE, Constants.userMobile);

    shadowOf(frame).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    PersonalActivity mine = mineTab(frame);
    waitUntil("Mine shows the user", () -> "用户0001".equals(text(mine, R.id.tv_userinfo_name)));
    screenshot(frame, "account_mine");
  }

  @Test
  public void loginWithAWrongPasswordShowsTheNotice() {
    server.store().addUser(MOBILE, PasswordUtil.getEncryptPassword("123456"), "2026-01-01 10:00:00");
    FrameActivity frame = startFromLauncher();
    tapTab(frame, FrameActivity.TAB_INDEX_PERSONAL);
    LoginActivity login = (LoginActivity) open(nextStarted());
    type(login, R.id.username, MOBILE);
    type(login, R.id.password, "654321");
    login.findViewById(R.id.login).performClick();
    waitUntil("the notice is shown", () -> "密码错误".equals(latestToast()));
    assertFalse(login.isFinishing());
    assertEquals("", Constants.userId);
  }

  @Test
  public void job2_registrationInThreeStepsEndsLoggedIn() throws Exception {
    FrameActivity frame = startFromLauncher();
    tapTab(frame, FrameActivity.TAB_INDEX_PERSONAL);
    LoginActivity login = (LoginActivity) open(nextStarted());
    login.findViewById(R.id.register).performClick();
    Intent firstIntent = nextStarted();
    RegisterFirstActivity first = (RegisterFirstActivity) open(firstIntent);
    type(first, R.id.et_register_getcode, MOBILE);
    first.findViewById(R.id.btn_register_getcode).performClick();
    waitUntil("step 1 goes on", first::isFinishing);
    Intent secondIntent = nextStarted();
    assertTrue((secondIntent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

    RegisterSecondActivity second = (RegisterSecondActivity) open(secondIntent);
    screenshot(second, "account_register_second");
    type(second, R.id.et_register_inputcode, server.store().verificationCodes.get(MOBILE));
    second.findViewById(R.id.btn_register_submitcode).performClick();
    assertTrue(second.isFinishing());
    Intent thirdIntent = nextStarted();
    assertTrue((thirdIntent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

    RegisterThirdActivity third = (RegisterThirdActivity) open(thirdIntent);
    type(third, R.id.et_register_inputpassword, "abc123");
    third.findViewById(R.id.btn_register_submit).performClick();
    waitUntil("step 3 finishes", third::isFinishing);
    assertEquals(PasswordUtil.getEncryptPassword("abc123"), server.store().users.get(MOBILE).getString("password"));

    // The forwarded result reaches the activity that started step 1.
    shadowOf(login).receiveResult(firstIntent, shadowOf(third).getResultCode(), shadowOf(third).getResultIntent());
    assertTrue(login.isFinishing());
    assertEquals(MOBILE, Constants.userMobile);
    assertEquals(server.store().users.get(MOBILE).getString("customerid"), Constants.userId);
  }
}
