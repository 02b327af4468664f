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
import android.view.MotionEvent;

import com.evdazo.huilin.yiye.activity.FrameActivity;
import com.evdazo.huilin.yiye.activity.LoginActivity;
import com.evdazo.huilin.yiye.activity.MyAddressManagerActivity;
import com.evdazo.huilin.yiye.activity.MyCommentListActivity;
import com.evdazo.huilin.yiye.activity.MyFavoriteActivity;
import com.evdazo.huilin.yiye.activity.MyGroupTicketActivity;
import com.evdazo.huilin.yiye.activity.MyOrderAlreadyPayActivity;
import com.evdazo.huilin.yiye.activity.MyOrderWaitingPayActivity;
import com.evdazo.huilin.yiye.activity.PersonalActivity;
import com.evdazo.huilin.yiye.activity.PrebookOrderlistActivity;
import com.evdazo.huilin.yiye.activity.RegisterFirstActivity;
import com.evdazo.huilin.yiye.activity.RegisterSecondActivity;
import com.evdazo.huilin.yiye.activity.RegisterThirdActivity;
import com.evdazo.huilin.yiye.activity.UpdateMyInfoActivity;
import com.evdazo.huilin.yiye.util.PasswordUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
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

  /** The next start of the app, as the splash screen opens it. */
  private static FrameActivity restart() {
    FrameActivity frame = (FrameActivity) open(new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class));
    waitUntil("a tab is shown", () -> frame.getLocalActivityManager().getCurrentActivity() != null);
    return frame;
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

  @Test
  public void job3_forgottenPasswordIsResetInTheSameThreeSteps() {
    server.store().addUser(MOBILE, PasswordUtil.getEncryptPassword("123456"), "2026-01-01 10:00:00");
    FrameActivity frame = startFromLauncher();
    tapTab(frame, FrameActivity.TAB_INDEX_PERSONAL);
    LoginActivity login = (LoginActivity) open(nextStarted());
    login.findViewById(R.id.loginForgetText).performClick();
    Intent firstIntent = nextStarted();
    RegisterFirstActivity first = (RegisterFirstActivity) open(firstIntent);
    assertEquals(first.getString(R.string.findpwdback_btn), text(first, R.id.tv_title));
    type(first, R.id.et_register_getcode, MOBILE);
    first.findViewById(R.id.btn_register_getcode).performClick();
    waitUntil("step 1 goes on", first::isFinishing);
    RegisterSecondActivity second = (RegisterSecondActivity) open(nextStarted());
    type(second, R.id.et_register_inputcode, server.store().verificationCodes.get(MOBILE));
    second.findViewById(R.id.btn_register_submitcode).performClick();
    RegisterThirdActivity third = (RegisterThirdActivity) open(nextStarted());
    assertEquals(third.getString(R.string.reset_pwd), text(third, R.id.btn_register_submit));
    type(third, R.id.et_register_inputpassword, "newpw1");
    third.findViewById(R.id.btn_register_submit).performClick();
    waitUntil("step 3 finishes", third::isFinishing);

    assertEquals(PasswordUtil.getEncryptPassword("newpw1"), server.store().users.get(MOBILE).getString("password"));
    shadowOf(login).receiveResult(firstIntent, shadowOf(third).getResultCode(), shadowOf(third).getResultIntent());
    assertEquals(MOBILE, Constants.userMobile);
    assertEquals(PasswordUtil.getEncryptPassword("newpw1"), new PreferencesManagerUtil(login).getUserPassword(""));
  }

  @Test
  public void job4_eachStartLogsInAgainAndLogsOutWhenRefused() {
    FrameActivity frame = startFromLauncher();
    logIn(frame, MOBILE);

    FrameActivity again = restart();
    tapTab(again, FrameActivity.TAB_INDEX_PERSONAL);
    PersonalActivity mine = mineTab(again);
    waitUntil("Mine shows the user", () -> "用户0001".equals(text(mine, R.id.tv_userinfo_name)));
    assertEquals(MOBILE, Constants.userMobile);

    // The password was changed elsewhere: the next start's login is refused.
    server.store().users.get(MOBILE).put("password", PasswordUtil.getEncryptPassword("changed"));
    FrameActivity third = restart();
    waitUntil("logged out", () -> Constants.userId.isEmpty());
    assertEquals("", new PreferencesManagerUtil(third).getUserMobile(""));
    tapTab(third, FrameActivity.TAB_INDEX_PERSONAL);
    assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
  }

  @Test
  public void job5_mineTabRefreshesOnPullOpensEachRowAndShowsTheCacheFirst() {
    FrameActivity frame = startFromLauncher();
    logIn(frame, MOBILE);
    PersonalActivity mine = mineTab(frame);
    waitUntil("Mine shows wealth and points", () -> "500元".equals(text(mine, R.id.tv_personal_wealth))
        && "1000".equals(text(mine, R.id.tv_personal_point)));
    assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_personal_wealth).getVisibility());

    // Marked stale, the user info is fetched again on a pull.
    server.store().users.get(MOBILE).put("nickname", "小美");
    PersonalActivity.reloadUserInfo(mine, false);
    ShadowLooper.idleMainLooper();
    pullDown(mine.findViewById(R.id.PullRefreshLayout));
    waitUntil("the pull reloads the user", () -> "小美".equals(text(mine, R.id.tv_userinfo_name)));

    Object[][] rows = {
        { R.id.rl_userinfo, UpdateMyInfoActivity.class },
        { R.id.rl_group_count, MyGroupTicketActivity.class },
        { R.id.rl_user_prebook, PrebookOrderlistActivity.class },
        { R.id.rl_wait_pay, MyOrderWaitingPayActivity.class },
        { R.id.rl_pay, MyOrderAlreadyPayActivity.class },
        { R.id.rl_user_comments, MyCommentListActivity.class },
        { R.id.rl_user_favorite, MyFavoriteActivity.class },
        { R.id.rl_user_address_manager, MyAddressManagerActivity.class } };
    for (Object[] row : rows) {
      mine.findViewById((Integer) row[0]).performClick();
      assertEquals(((Class<?>) row[1]).getName(), nextStarted().getComponent().getClassName());
    }

    // Offline, a new Mine tab shows what the last answers left in the cache.
    ResponseClient.BASE_URL = "http://127.0.0.1:1/";
    frame.destoryTabContent(FrameActivity.TAB_INDEX_PERSONAL);
    tapTab(frame, FrameActivity.TAB_INDEX_PERSONAL);
    PersonalActivity offline = mineTab(frame);
    assertEquals("小美", text(offline, R.id.tv_userinfo_name));
    assertEquals("500元", text(offline, R.id.tv_personal_wealth));
    assertEquals(View.VISIBLE, offline.findViewById(R.id.tv_personal_wealth).getVisibility());
  }

  /** A finger pulling the view's content down by 300 px. */
  private static void pullDown(View view) {
    long t = android.os.SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 60, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 320, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 320, 0));
  }

  @Test
  public void registeringAPhoneNumberOutsideThePatternSendsNoRequest() {
    FrameActivity frame = startFromLauncher();
    tapTab(frame, FrameActivity.TAB_INDEX_PERSONAL);
    LoginActivity login = (LoginActivity) open(nextStarted());
    login.findViewById(R.id.register).performClick();
    RegisterFirstActivity first = (RegisterFirstActivity) open(nextStarted());
    type(first, R.id.et_register_getcode, "12800000001");
    first.findViewById(R.id.btn_register_getcode).performClick();
    assertEquals(first.getString(R.string.register_phonenum_style_wrong), text(first, R.id.tv_register_warning));
    waitUntil("the warning goes after 3 s", () -> first.findViewById(R.id.tv_register_warning).getVisibility() == View.GONE);
    assertTrue(server.store().verificationCodes.isEmpty());
    assertFalse(first.isFinishing());
  }

  @Test
  public void registeringARegisteredMobileShowsTheNotice() {
    server.store().addUser(MOBILE, PasswordUtil.getEncryptPassword("123456"), "2026-01-01 10:00:00");
    FrameActivity frame = startFromLauncher();
    tapTab(frame, FrameActivity.TAB_INDEX_PERSONAL);
    LoginActivity login = (LoginActivity) open(nextStarted());
    login.findViewById(R.id.register).performClick();
    RegisterFirstActivity first = (RegisterFirstActivity) open(nextStarted());
    type(first, R.id.et_register_getcode, MOBILE);
    first.findViewById(R.id.btn_register_getcode).performClick();
    waitUntil("the notice is shown", () -> "该手机号已注册".equals(text(first, R.id.tv_register_warning)));
    assertFalse(first.isFinishing());
  }

  @Test
  public void aWrongCodeKeepsStepTwoOpen() {
    FrameActivity frame = startFromLauncher();
    tapTab(frame, FrameActivity.TAB_INDEX_PERSONAL);
    LoginActivity login = (LoginActivity) open(nextStarted());
    login.findViewById(R.id.register).performClick();
    RegisterFirstActivity first = (RegisterFirstActivity) open(nextStarted());
    type(first, R.id.et_register_getcode, MOBILE);
    first.findViewById(R.id.btn_register_getcode).performClick();
    waitUntil("step 1 goes on", first::isFinishing);
    RegisterSecondActivity second = (RegisterSecondActivity) open(nextStarted());
    String code = server.store().verificationCodes.get(MOBILE);
    type(second, R.id.et_register_inputcode, code.equals("000000") ? "111111" : "000000");
    second.findViewById(R.id.btn_register_submitcode).performClick();
    assertEquals(second.getString(R.string.input_sendmsg_mistake), text(second, R.id.tv_register_second_warning));
    assertFalse(second.isFinishing());
  }
}
