/*
 * Drives the account screens end to end under Robolectric, against a server object whose store
 * each test fills and then reads back. A test starts from the launcher's frame, taps its way to a
 * screen, takes the intent the app starts, opens it as an activity and hands results back up the
 * same chain. Shared state spans the screens: the static Constants user fields, the saved
 * preferences, the server store, and profileIntent, which openProfile sets and the password test
 * reuses later. The helpers type into fields, tap tabs, build raw touch events and render views to
 * bitmaps, so each assertion reads what a user would see.
 */
package com.evdazo.huilin.yiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.evdazo.huilin.yiye.activity.AddMyAddressActivity;
import com.evdazo.huilin.yiye.activity.BindMobileActivity;
import com.evdazo.huilin.yiye.activity.EditPortraitImageActivity;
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
import com.evdazo.huilin.yiye.activity.UpdateCitySelectActivity;
import com.evdazo.huilin.yiye.activity.UpdateDistrictSelectActivity;
import com.evdazo.huilin.yiye.activity.UpdateMyInfoActivity;
import com.evdazo.huilin.yiye.activity.UpdateNickNameActivity;
import com.evdazo.huilin.yiye.activity.UpdatePassWordActivity;
import com.evdazo.huilin.yiye.activity.UpdateProvinceActivity;
import com.evdazo.huilin.yiye.model.MyAddressListBean;
import com.evdazo.huilin.yiye.util.PasswordUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;
import com.evdazo.huilin.yiye.widget.listfilter.SideBar;
import com.evdazo.huilin.yiye.widget.listfilter.SortModel;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The account jobs: login, registration, password reset, staying logged in, the Mine tab, the
 * profile, password, mobile and addresses, each run from the screen that offers it.
 */
public class AccountJobsTest extends AppTestCase {

  /**
   * The mobile each test logs in with. The login, reset and bind tests first seed it with addUser
   * and a hashed password, while the other tests log in through logIn(frame, MOBILE). The Mine tab
   * is then expected to show the same display name for it throughout.
   */
  private static final String MOBILE = "13800000001";

  /** The intent the Mine tab opened the profile with (openProfile). */
  private Intent profileIntent;

  // ---- helpers

  private static void type(Activity activity, int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  /** Taps the tab bar's item for the tab. */
  private static void tapTab(FrameActivity frame, int index) {
    ((ViewGroup) frame.findViewById(R.id.home_bottom_layout)).getChildAt(index).performClick();
  }

  /** Logged out, the Mine tab opens the login screen. */
  private LoginActivity openLogin() {
    // A fresh frame with no logged-in user, so the Mine tab cannot show itself and starts the
    // login screen instead.
    FrameActivity frame = startFromLauncher();
    tapTab(frame, FrameActivity.TAB_INDEX_PERSONAL);
    // The cast throws ClassCastException if the started screen is anything but the login screen,
    // which makes the cast part of the check.
    return (LoginActivity) open(nextStarted());
  }

  /** Step 1 asks a code for the mobile and opens step 2. */
  private static RegisterSecondActivity stepTwo(RegisterFirstActivity first, String mobile) {
    // The mobile must pass step 1's format check, or no code is requested and step 1 never
    // finishes.
    type(first, R.id.et_register_getcode, mobile);
    first.findViewById(R.id.btn_register_getcode).performClick();
    // Step 1 finishes only after the code request is answered, so the next started intent is read
    // only once that has happened.
    waitUntil("step 1 goes on", first::isFinishing);
    Intent secondIntent = nextStarted();
    // The forward-result flag lets step 1 finish without breaking the result chain: step 2's
    // result goes to whoever started step 1, which here is the login screen.
    assertTrue((secondIntent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
    return (RegisterSecondActivity) open(secondIntent);
  }

  /** Logged in, the Mine tab's profile row opens the profile screen. */
  private UpdateMyInfoActivity openProfile(FrameActivity frame) {
    // Logging in first is required, because logged out the profile row would lead to the login
    // screen rather than the profile.
    logIn(frame, MOBILE);
    PersonalActivity mine = shownTab(frame, PersonalActivity.class);
    // The display name arrives through a request, so the test polls for it before tapping; a tap
    // any earlier would act on a tab that is still loading.
    waitUntil("Mine shows the user", () -> "用户0001".equals(text(mine, R.id.tv_userinfo_name)));
    mine.findViewById(R.id.rl_userinfo).performClick();
    // Kept in the field so a later test can hand the profile's result back to the Mine tab with
    // the intent that started it.
    profileIntent = nextStarted();
    UpdateMyInfoActivity profile = (UpdateMyInfoActivity) open(profileIntent);
    // The profile screen hides its content until it has the user, so a visible content layout
    // shows that the user data is already there.
    assertEquals(View.VISIBLE, profile.findViewById(R.id.content_layout).getVisibility());
    return profile;
  }

  /** The screen's loading dialog (shown while a request runs) has been shown and removed again. */
  private static boolean loadingShownAndGone(Activity activity) {
    // Null means the activity never showed a managed dialog, so the request either never ran or
    // used no loading dialog.
    Integer id = shadowOf(activity).getLastShownDialogId();
    // A shown id whose dialog is no longer found means the dialog was removed after it was shown.
    // Polling this tells the test the request has been answered, since the dialog goes away only
    // then.
    return id != null && shadowOf(activity).getDialogById(id) == null;
  }

  private static SortModel item(ListView list, int position) {
    // Reads the adapter by plain position with no header offset, so it suits lists whose first
    // item sits at position 0.
    return (SortModel) list.getAdapter().getItem(position);
  }

  /** The list's row for the item at the position, as the list makes it. */
  private static View row(ListView list, int position) {
    // Adds the header count because positions on the list's adapter include header rows. Passing
    // no view to reuse makes the adapter build a fresh row, so the labels reflect the data as it
    // is now and not a recycled view.
    return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
  }

  private static MyAddressManagerActivity openAddresses(Intent intent) {
    // Opens the manager from the given intent, so the same helper serves both the plain manager
    // and select mode.
    MyAddressManagerActivity manager = (MyAddressManagerActivity) open(intent);
    // The address list comes from a request, and the loading dialog being shown and then removed
    // marks that the rows are in the adapter.
    waitUntil("the list is loaded", () -> loadingShownAndGone(manager));
    return manager;
  }

  private static void touch(View view, int action, float x, float y, long time) {
    // The same time is used as both down time and event time, with no modifier keys, and the event
    // goes straight to the view's touch dispatch rather than through the window.
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
  }

  /** A finger pulling the view's content down by 300 px. */
  private static void pullDown(View view) {
    // One base time keeps the four events in order, 20 ms apart, which gives a gesture of 60 ms in
    // all.
    long t = SystemClock.uptimeMillis();
    // Pressing at y=20 and not at 0 keeps the touch inside the view's top edge.
    touch(view, MotionEvent.ACTION_DOWN, 100, 20, t);
    // A short first move of 40 px is likely to push the gesture past the touch slop before the
    // long drag, so the drag can be read as a pull.
    touch(view, MotionEvent.ACTION_MOVE, 100, 60, t + 20);
    // The drag ends at y=320, which is 300 px below the press at y=20.
    touch(view, MotionEvent.ACTION_MOVE, 100, 320, t + 40);
    // Lifting at the last move's point releases the pull, which starts the refresh.
    touch(view, MotionEvent.ACTION_UP, 100, 320, t + 60);
  }

  /** A device with a status bar: the window's visible frame starts below it (EditPortraitImageActivity waits for that). */
  @Implements(className = "com.android.internal.policy.DecorView", isInAndroidSdk = false)
  public static class ShadowDecorViewBelowStatusBar extends ShadowViewGroup {
    @Implementation
    @Override
    protected void getWindowVisibleDisplayFrame(Rect outRect) {
      // The parent fills in the frame first, so only its top edge changes.
      super.getWindowVisibleDisplayFrame(outRect);
      // The status bar is 24 dp, turned into pixels by the display density: at density 1.0 the top
      // is 24 px and at 2.0 it is 48 px. The cast truncates, so 1.5 gives 36 px.
      outRect.top = (int) (24 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
    }
  }

  /** Whether the centre of the view, as it is drawn, has about the colour. */
  private static boolean centreIs(View view, int colour) {
    // The view must already be laid out, because a width or height of 0 makes createBitmap throw.
    Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    // Draws the view the way the screen would, so whatever image the avatar view holds ends up in
    // the bitmap.
    view.draw(new Canvas(drawn));
    // Samples only the centre pixel, which keeps borders or rounded corners out of the check.
    int c = drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    // Each channel may differ by at most 15, which allows for scaling and compression. For
    // rgb(200, 80, 120), a pixel of (190, 85, 130) passes with differences of 10, 5 and 10, while
    // (180, 80, 120) fails on red with a difference of 20. Alpha is not compared.
    return Math.abs(Color.red(c) - Color.red(colour)) < 16 && Math.abs(Color.green(c) - Color.green(colour)) < 16
        && Math.abs(Color.blue(c) - Color.blue(colour)) < 16;
  }

  // ---- login

  @Test
  public void loginFromTheMineTabStoresTheUserAndOpensMine() throws Exception {
    // Stores the password in the hashed form the login request sends, so the typed plain password
    // must hash to the same value to match.
    server.store().addUser(MOBILE, PasswordUtil.getEncryptPassword("123456"), "2026-01-01 10:00:00");
    FrameActivity frame = startFromLauncher();
    tapTab(frame, FrameActivity.TAB_INDEX_PERSONAL);
    Intent loginIntent = nextStarted();
    LoginActivity login = (LoginActivity) open(loginIntent);
    // The login button stays disabled until both fields hold text, so this check has to come
    // before any typing.
    assertFalse(login.findViewById(R.id.login).isEnabled());
    type(login, R.id.username, MOBILE);
    type(login, R.id.password, "123456");
    screenshot(login, "account_login");
    login.findViewById(R.id.login).performClick();
    // The login screen finishes only when the login request succeeds, so polling for that waits
    // for the server's answer.
    waitUntil("login finishes", login::isFinishing);

    // The helper reads the saved preferences through the login screen's context. Each getter takes
    // a default, here an empty string.
    PreferencesManagerUtil prefs = new PreferencesManagerUtil(login);
    assertEquals(MOBILE, prefs.getUserMobile(""));
    assertEquals(PasswordUtil.getEncryptPassword("123456"), prefs.getUserPassword(""));
    // The user id is the customer id the server assigned when the user was added, and the check
    // fails if the login kept some other id.
    assertEquals(server.store().users.get(MOBILE).getString("customerid"), Constants.userId);
    assertEquals(MOBILE, Constants.userMobile);
    // Checks that the profile the login stored keeps the Hainan flag.
    assertTrue("the stored profile keeps the Hainan flag", Constants.user.isHanNanMobile());

    // Hands the finished login screen's result to the frame that started it. Mine is expected to
    // show itself only after the frame has that result.
    deliver(frame, loginIntent, login);
    PersonalActivity mine = shownTab(frame, PersonalActivity.class);
    waitUntil("Mine shows the user", () -> "用户0001".equals(text(mine, R.id.tv_userinfo_name)));
    screenshot(frame, "account_mine");
  }

  /**
   * Login with the wrong password: the notice appears, and neither the screen nor the user id
   * moves.
   */
  @Test
  public void loginWithAWrongPasswordShowsTheNotice() {
    server.store().addUser(MOBILE, PasswordUtil.getEncryptPassword("123456"), "2026-01-01 10:00:00");
    LoginActivity login = openLogin();
    type(login, R.id.username, MOBILE);
    type(login, R.id.password, "654321");
    login.findViewById(R.id.login).performClick();
    // The notice text is the server's refusal message, shown as a passing message rather than in a
    // field.
    waitUntil("the notice is shown", () -> "密码错误".equals(latestMessage()));
    assertFalse(login.isFinishing());
    // An empty user id is how Constants marks that nobody is logged in, and the failed login must
    // leave it that way.
    assertEquals("", Constants.userId);
  }

  // ---- registration

  @Test
  public void registrationInThreeStepsEndsLoggedIn() throws Exception {
    // Registration starts from the login screen, so the whole chain can hand its result back to
    // it.
    LoginActivity login = openLogin();
    login.findViewById(R.id.register).performClick();
    Intent firstIntent = nextStarted();
    RegisterSecondActivity second = stepTwo((RegisterFirstActivity) open(firstIntent), MOBILE);
    screenshot(second, "account_register_second");
    // Types the code the server recorded for the mobile in step 1, which is the only code step 2
    // accepts.
    type(second, R.id.et_register_inputcode, server.store().verificationCodes.get(MOBILE));
    second.findViewById(R.id.btn_register_submitcode).performClick();
    // Step 2 checks the code without waiting for a request, so it has already finished right after
    // the click.
    assertTrue(second.isFinishing());
    Intent thirdIntent = nextStarted();
    // Step 2 also forwards its result, so step 3's result goes past both earlier steps.
    assertTrue((thirdIntent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

    RegisterThirdActivity third = (RegisterThirdActivity) open(thirdIntent);
    type(third, R.id.et_register_inputpassword, "abc123");
    third.findViewById(R.id.btn_register_submit).performClick();
    waitUntil("step 3 finishes", third::isFinishing);
    // The new account's password is stored in the same hashed form that login compares.
    assertEquals(PasswordUtil.getEncryptPassword("abc123"), server.store().users.get(MOBILE).getString("password"));

    // Forwarded through steps 1 and 2, the result reaches the login screen that started step 1.
    deliver(login, firstIntent, third);
    // The login screen closes once the registration result arrives, and the new user is then
    // logged in.
    assertTrue(login.isFinishing());
    assertEquals(MOBILE, Constants.userMobile);
    assertEquals(server.store().users.get(MOBILE).getString("customerid"), Constants.userId);
  }

  /**
   * A mobile that fails the format check sends no code request, and the warning hides itself
   * again.
   */
  @Test
  public void registeringAPhoneNumberOutsideThePatternSendsNoRequest() {
    LoginActivity login = openLogin();
    login.findViewById(R.id.register).performClick();
    RegisterFirstActivity first = (RegisterFirstActivity) open(nextStarted());
    type(first, R.id.et_register_getcode, "12800000001");
    first.findViewById(R.id.btn_register_getcode).performClick();
    // The format warning appears straight after the click, before any request could be sent.
    assertEquals(first.getString(R.string.register_phonenum_style_wrong), text(first, R.id.tv_register_warning));
    // The warning hides itself after a delay, and waiting for that shows the delay actually runs.
    waitUntil("the warning goes after 3 s", () -> first.findViewById(R.id.tv_register_warning).getVisibility() == View.GONE);
    // An empty code map proves no code request reached the server.
    assertTrue(server.store().verificationCodes.isEmpty());
    assertFalse(first.isFinishing());
  }

  /**
   * A mobile that is already registered gets the server's notice in step 1's warning field, and
   * step 1 stays open.
   */
  @Test
  public void registeringARegisteredMobileShowsTheNotice() {
    // Seeding the user first is what makes step 1's code request come back with the
    // already-registered answer.
    server.store().addUser(MOBILE, PasswordUtil.getEncryptPassword("123456"), "2026-01-01 10:00:00");
    LoginActivity login = openLogin();
    login.findViewById(R.id.register).performClick();
    RegisterFirstActivity first = (RegisterFirstActivity) open(nextStarted());
    type(first, R.id.et_register_getcode, MOBILE);
    first.findViewById(R.id.btn_register_getcode).performClick();
    waitUntil("the notice is shown", () -> "该手机号已注册".equals(text(first, R.id.tv_register_warning)));
    assertFalse(first.isFinishing());
  }

  /**
   * A wrong code shows the mismatch warning and keeps step 2 open.
   */
  @Test
  public void aWrongCodeKeepsStepTwoOpen() {
    LoginActivity login = openLogin();
    login.findViewById(R.id.register).performClick();
    RegisterSecondActivity second = stepTwo((RegisterFirstActivity) open(nextStarted()), MOBILE);
    String code = server.store().verificationCodes.get(MOBILE);
    // Picks a code that cannot match the real one. If the sent code is "000000" it types "111111";
    // otherwise it types "000000".
    type(second, R.id.et_register_inputcode, code.equals("000000") ? "111111" : "000000");
    second.findViewById(R.id.btn_register_submitcode).performClick();
    // Step 2 compares the code on the spot, so the warning is there without waiting.
    assertEquals(second.getString(R.string.input_sendmsg_mistake), text(second, R.id.tv_register_second_warning));
    assertFalse(second.isFinishing());
  }

  // ---- forgotten password

  @Test
  public void forgottenPasswordIsResetInTheSameThreeSteps() {
    // The forgotten-password path reuses the three registration steps, with the title and the
    // button showing the reset wording.
    server.store().addUser(MOBILE, PasswordUtil.getEncryptPassword("123456"), "2026-01-01 10:00:00");
    LoginActivity login = openLogin();
    // The forgotten-password link opens the same step 1 screen in reset mode, which the title
    // check below tells apart.
    login.findViewById(R.id.loginForgetText).performClick();
    Intent firstIntent = nextStarted();
    RegisterFirstActivity first = (RegisterFirstActivity) open(firstIntent);
    assertEquals(first.getString(R.string.findpwdback_btn), text(first, R.id.tv_title));
    RegisterSecondActivity second = stepTwo(first, MOBILE);
    type(second, R.id.et_register_inputcode, server.store().verificationCodes.get(MOBILE));
    second.findViewById(R.id.btn_register_submitcode).performClick();
    RegisterThirdActivity third = (RegisterThirdActivity) open(nextStarted());
    // In reset mode step 3's button shows the reset label, which tells it apart from registration.
    assertEquals(third.getString(R.string.reset_pwd), text(third, R.id.btn_register_submit));
    type(third, R.id.et_register_inputpassword, "newpw1");
    third.findViewById(R.id.btn_register_submit).performClick();
    waitUntil("step 3 finishes", third::isFinishing);

    // The reset overwrites the stored hash of the existing user rather than adding a new user.
    assertEquals(PasswordUtil.getEncryptPassword("newpw1"), server.store().users.get(MOBILE).getString("password"));
    deliver(login, firstIntent, third);
    assertEquals(MOBILE, Constants.userMobile);
    // The login screen saves the new hash to preferences once the result reaches it, so the next
    // start logs in with the new password.
    assertEquals(PasswordUtil.getEncryptPassword("newpw1"), new PreferencesManagerUtil(login).getUserPassword(""));
  }

  // ---- staying logged in

  @Test
  public void eachStartLogsInAgainAndLogsOutWhenRefused() {
    // Each start logs in again with the saved details, and once the server refuses, the user is
    // logged out.
    FrameActivity frame = startFromLauncher();
    logIn(frame, MOBILE);

    // Restarting keeps the saved preferences, so the new frame logs in with the stored mobile and
    // password.
    FrameActivity again = restart();
    tapTab(again, FrameActivity.TAB_INDEX_PERSONAL);
    PersonalActivity mine = shownTab(again, PersonalActivity.class);
    waitUntil("Mine shows the user", () -> "用户0001".equals(text(mine, R.id.tv_userinfo_name)));
    assertEquals(MOBILE, Constants.userMobile);

    // The password was changed elsewhere: the next start's login is refused.
    server.store().users.get(MOBILE).put("password", PasswordUtil.getEncryptPassword("changed"));
    // This start's automatic login is refused because the stored hash no longer matches the saved
    // one.
    FrameActivity third = restart();
    // The refused login clears the user id, and the saved mobile too, as the next line checks.
    waitUntil("logged out", () -> Constants.userId.isEmpty());
    assertEquals("", new PreferencesManagerUtil(third).getUserMobile(""));
    tapTab(third, FrameActivity.TAB_INDEX_PERSONAL);
    // Logged out again, the Mine tab sends the user to the login screen.
    assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
  }

  // ---- the Mine tab

  @Test
  public void mineTabRefreshesOnPullOpensEachRowAndShowsTheCacheFirst() {
    // The Mine tab shows wealth and points, reloads on a pull once marked stale, opens a screen
    // for each row, and later shows the cached values offline.
    FrameActivity frame = startFromLauncher();
    logIn(frame, MOBILE);
    PersonalActivity mine = shownTab(frame, PersonalActivity.class);
    // Wealth and points come from their own answers, so the test waits for both before reading
    // them.
    waitUntil("Mine shows wealth and points", () -> "500元".equals(text(mine, R.id.tv_personal_wealth))
        && "1000".equals(text(mine, R.id.tv_personal_point)));
    assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_personal_wealth).getVisibility());

    // Marked stale, the user info is fetched again on a pull.
    server.store().users.get(MOBILE).put("nickname", "小美");
    // The second argument is false, and the test relies on the pull below, not this call, to fetch
    // the user again.
    PersonalActivity.reloadUserInfo(mine, false);
    // Runs the tasks the call posted to the main looper, so the stale mark is in place before the
    // pull starts.
    ShadowLooper.idleMainLooper();
    pullDown(mine.findViewById(R.id.PullRefreshLayout));
    // The new nickname can only have come from a fresh request, since it changed on the server
    // after the first load.
    waitUntil("the pull reloads the user", () -> "小美".equals(text(mine, R.id.tv_userinfo_name)));

    // Pairs each row's view id with the screen its tap must start. The loop then checks the class
    // named in each started intent.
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
      // Only the intent is checked. The screens are never opened, so their own requests do not
      // run.
      assertEquals(((Class<?>) row[1]).getName(), nextStarted().getComponent().getClassName());
    }

    // Offline, a new Mine tab shows what the last answers left in the cache.
    ResponseClient.BASE_URL = "http://127.0.0.1:1/";
    // Dropping the tab's content makes the next tap build a new Mine tab from scratch, and that
    // tab can only take its values from the cache.
    frame.destoryTabContent(FrameActivity.TAB_INDEX_PERSONAL);
    tapTab(frame, FrameActivity.TAB_INDEX_PERSONAL);
    PersonalActivity offline = shownTab(frame, PersonalActivity.class);
    // Both the nickname from the pull and the wealth from the first load come from the cache,
    // since no request can succeed now.
    assertEquals("小美", text(offline, R.id.tv_userinfo_name));
    assertEquals("500元", text(offline, R.id.tv_personal_wealth));
    assertEquals(View.VISIBLE, offline.findViewById(R.id.tv_personal_wealth).getVisibility());
  }

  // ---- profile

  @Test
  public void profileChangesNicknameSexAndArea() throws Exception {
    // Changes the nickname, sex and area on the profile screen, then checks that a later change
    // sends the area again.
    FrameActivity frame = startFromLauncher();
    UpdateMyInfoActivity profile = openProfile(frame);
    // Keeps a handle on the server's JSON for the user, so each later read sees what the requests
    // wrote.
    JSONObject stored = server.store().users.get(MOBILE);
    screenshot(profile, "account_profile");

    profile.findViewById(R.id.update_user_nickname_layout).performClick();
    Intent nickIntent = nextStarted();
    UpdateNickNameActivity nick = (UpdateNickNameActivity) open(nickIntent);
    type(nick, R.id.et_update_nickname, "小美");
    nick.findViewById(R.id.btn_submit_nickname).performClick();
    waitUntil("the nickname is saved", nick::isFinishing);
    // The server already holds the new nickname before the profile has the result.
    assertEquals("小美", stored.getString("nickname"));
    deliver(profile, nickIntent, nick);
    // The profile changes its label only once the nickname screen's result reaches it.
    assertEquals("小美", text(profile, R.id.update_user_nickname_textview));

    profile.findViewById(R.id.update_user_sex_layout).performClick();
    // The sex is chosen in a dialog the profile shows. Tapping the female option sends the change
    // straight away.
    ShadowDialog.getLatestDialog().findViewById(R.id.lin_sex_female).performClick();
    // The stored sex code changes to "2" when female is picked.
    waitUntil("the sex is saved", () -> "2".equals(stored.getString("sex")));
    assertEquals(profile.getString(R.string.female), text(profile, R.id.update_user_sex_textview));
    // The sex request does not reset the nickname saved earlier.
    assertEquals("小美", stored.getString("nickname"));

    profile.findViewById(R.id.update_user_address_area_layout).performClick();
    Intent provinceIntent = nextStarted();
    UpdateProvinceActivity provinces = (UpdateProvinceActivity) open(provinceIntent);
    // The view id is spelled as in the layout.
    ListView provinceList = provinces.findViewById(R.id.privonce_listview);
    assertEquals("广东省", item(provinceList, 0).getName()); // G before H
    // Sorting goes by each item's sort letter, so the second province carries the letter H.
    assertEquals("H", item(provinceList, 1).getSortLetters());
    // Picking the first province opens its city list.
    provinceList.performItemClick(null, 0, 0);
    Intent cityIntent = nextStarted();
    UpdateCitySelectActivity cities = (UpdateCitySelectActivity) open(cityIntent);
    ListView cityList = cities.findViewById(R.id.city_listview);
    // Cities sort by letter just as provinces do, so the test expects this order of the two
    // cities.
    assertEquals("广州市", item(cityList, 0).getName());
    assertEquals("深圳市", item(cityList, 1).getName());
    screenshot(cities, "account_select_city");
    SideBar bar = cities.findViewById(R.id.city_sidebar);
    // Aims at the middle of the slot at index 18 of the sidebar's letters, whose slots are all
    // equal in height. For example, a 270 px bar with 27 letters gives 270 * 18.5 / 27 = 185 px.
    // The check below expects that slot to be S.
    float letterS = bar.getHeight() * (18 + 0.5f) / SideBar.LETTERS.length;
    touch(bar, MotionEvent.ACTION_DOWN, 5, letterS, SystemClock.uptimeMillis());
    // Pressing on a letter shows it in the city screen's pop-up text view.
    assertEquals("S", text(cities, R.id.city_textview_dialog));
    touch(bar, MotionEvent.ACTION_UP, 5, letterS, SystemClock.uptimeMillis());
    // Picks the second city. The screen saves the area and finishes once the request is answered.
    cityList.performItemClick(null, 1, 1);
    waitUntil("the city is saved", cities::isFinishing);
    // The city and province codes the server now holds come from the chosen city, before the
    // profile has heard anything.
    assertEquals("00119003", stored.getString("citycode"));
    assertEquals("00119", stored.getString("provincecode"));
    // Results go back up in reverse order: the city screen to the province screen, then the
    // province screen to the profile.
    deliver(provinces, cityIntent, cities);
    deliver(profile, provinceIntent, provinces);
    // The profile shows province and city separated by a space.
    assertEquals("广东省 深圳市", text(profile, R.id.update_user_address_area_textview));

    // A later change sends the new area along with it.
    profile.findViewById(R.id.update_user_sex_layout).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.lin_sex_male).performClick();
    // A later change to the sex still sends the area, so the area codes stay as set.
    waitUntil("the sex is saved", () -> "1".equals(stored.getString("sex")));
    assertEquals("00119003", stored.getString("citycode"));
    assertEquals("00119", stored.getString("provincecode"));
  }

  @Test
  @Config(shadows = ShadowDecorViewBelowStatusBar.class)
  public void avatarFromTheGalleryIsCroppedUploadedAndServedBack() throws Exception {
    // A picture from the gallery is cropped, uploaded, and then served back to the Mine tab's
    // avatar.
    FrameActivity frame = startFromLauncher();
    UpdateMyInfoActivity profile = openProfile(frame);
    // A flat, distinctive colour lets the Mine tab's avatar be checked by colour alone once it has
    // been uploaded and served back.
    int colour = Color.rgb(200, 80, 120);
    File picture = new File(profile.getFilesDir(), "picture.png");
    Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(colour);
    // Writes a 300 by 400 PNG at full quality into app storage, where a file URI can point to it.
    try (FileOutputStream out = new FileOutputStream(picture)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    profile.findViewById(R.id.update_user_avatar_photo_layout).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.lin_from_gallery).performClick();
    Intent galleryIntent = nextStarted();
    // The gallery is asked for content, so the test answers it directly as the gallery would.
    assertEquals(Intent.ACTION_GET_CONTENT, galleryIntent.getAction());
    // Returns the picture's file URI as the gallery's result, which the profile passes on to the
    // crop screen.
    shadowOf(profile).receiveResult(galleryIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    // The crop screen is started after the result is handled, so the test peeks without taking the
    // intent. The nextStarted call below still finds it.
    waitUntil("the crop screen is opened",
        () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    Intent cropIntent = nextStarted();
    EditPortraitImageActivity crop = (EditPortraitImageActivity) open(cropIntent);
    ImageView image = crop.findViewById(R.id.imageView);
    // The picture loads after the screen opens. The status bar shadow sets the visible frame the
    // crop screen needs, as its comment says.
    waitUntil("the picture is shown", () -> image.getDrawable() != null);
    screenshot(crop, "account_crop");
    crop.findViewById(R.id.btn_right).performClick();
    // Confirming saves the crop and finishes the screen.
    waitUntil("the crop is saved", crop::isFinishing);
    // The profile uploads the avatar once the crop result reaches it.
    deliver(profile, cropIntent, crop);
    waitUntil("the avatar is uploaded", () -> !server.store().uploads.isEmpty());
    // The server names uploaded icons with the prefix avatar_, and the user record now points to
    // one.
    assertTrue(server.store().users.get(MOBILE).getString("iconname").startsWith("avatar_"));

    // The Mine tab reloads the user and shows the avatar the stand-in serves back.
    View avatar = shownTab(frame, PersonalActivity.class).findViewById(R.id.iv_headicon);
    // Drawing the view shows the served picture's colour at its centre once it has loaded.
    waitUntil("Mine shows the new avatar", () -> centreIs(avatar, colour));
  }

  // ---- password

  @Test
  public void passwordChangeLogsOutToLogInAgain() {
    // Changing the password logs the user out, and the Mine tab then asks for a login.
    FrameActivity frame = startFromLauncher();
    UpdateMyInfoActivity profile = openProfile(frame);
    profile.findViewById(R.id.update_user_password_layout).performClick();
    Intent passwordIntent = nextStarted();
    UpdatePassWordActivity password = (UpdatePassWordActivity) open(passwordIntent);
    type(password, R.id.et_old_password, "123456");
    type(password, R.id.et_new_password, "654321");
    type(password, R.id.et_new_password_confirm, "654321");
    password.findViewById(R.id.btn_update_password_confirm).performClick();
    // The password screen finishes only after the server accepts the change.
    waitUntil("the password is changed", password::isFinishing);
    assertEquals(PasswordUtil.getEncryptPassword("654321"), server.store().users.get(MOBILE).getString("password"));

    deliver(profile, passwordIntent, password);
    // The profile logs out as soon as the password screen's result reaches it.
    assertEquals("", Constants.userId);
    // Back in the Mine tab, a login is asked for.
    deliver(shownTab(frame, PersonalActivity.class), profileIntent, profile);
    // With no user left, the Mine tab starts the login screen.
    assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
  }

  /**
   * A wrong old password gets the server's notice and changes nothing.
   */
  @Test
  public void aWrongOldPasswordShowsTheNotice() {
    FrameActivity frame = startFromLauncher();
    UpdateMyInfoActivity profile = openProfile(frame);
    profile.findViewById(R.id.update_user_password_layout).performClick();
    UpdatePassWordActivity password = (UpdatePassWordActivity) open(nextStarted());
    type(password, R.id.et_old_password, "000000");
    type(password, R.id.et_new_password, "654321");
    type(password, R.id.et_new_password_confirm, "654321");
    password.findViewById(R.id.btn_update_password_confirm).performClick();
    // The server refuses the change and the notice shows as a passing message.
    waitUntil("the notice is shown", () -> "原密码错误".equals(latestMessage()));
    assertFalse(password.isFinishing());
    // The stored hash is still the original password's.
    assertEquals(PasswordUtil.getEncryptPassword("123456"), server.store().users.get(MOBILE).getString("password"));
  }

  // ---- mobile

  @Test
  public void bindingANewMobileStoresIt() throws Exception {
    // Binding a new mobile needs the code sent to that very mobile, even when an older code exists
    // for another number.
    FrameActivity frame = startFromLauncher();
    // Earlier in the same run, a password reset asked its code.
    server.store().addUser(MOBILE, PasswordUtil.getEncryptPassword("123456"), "2026-01-01 10:00:00");
    tapTab(frame, FrameActivity.TAB_INDEX_PERSONAL);
    ((LoginActivity) open(nextStarted())).findViewById(R.id.loginForgetText).performClick();
    // This leaves a code on the server for the current mobile, so binding must not accept it for
    // the new number.
    stepTwo((RegisterFirstActivity) open(nextStarted()), MOBILE);
    UpdateMyInfoActivity profile = openProfile(frame);
    profile.findViewById(R.id.update_user_mobile_number_layout).performClick();
    Intent bindIntent = nextStarted();
    BindMobileActivity bind = (BindMobileActivity) open(bindIntent);
    // The bind screen shows the current mobile in full.
    assertEquals(MOBILE, text(bind, R.id.bind_phonenum_old));
    type(bind, R.id.bind_phonenum_new, "13900000002");
    bind.findViewById(R.id.bind_phonenum_new_get_code_btn).performClick();
    // The loading dialog being shown and removed marks that the code request for the new mobile
    // has been answered.
    waitUntil("the code is answered", () -> loadingShownAndGone(bind));
    assertTrue(server.store().verificationCodes.containsKey("13900000002"));
    type(bind, R.id.bind_phonenum_new_input_code, server.store().verificationCodes.get("13900000002"));
    // the code binds only the mobile it was sent to
    type(bind, R.id.bind_phonenum_new, "13900000003");
    bind.findViewById(R.id.bind_phonenum_submit_btn).performClick();
    // The mismatch is caught before any request, so the message shows right away and no user is
    // added.
    assertEquals(bind.getString(R.string.input_sendmsg_mistake), latestMessage());
    assertFalse(server.store().users.containsKey("13900000003"));
    type(bind, R.id.bind_phonenum_new, "13900000002");
    screenshot(bind, "account_bind_mobile");
    // With the number the code was sent to, the bind goes through.
    bind.findViewById(R.id.bind_phonenum_submit_btn).performClick();
    waitUntil("the mobile is saved", bind::isFinishing);
    assertTrue(server.store().users.containsKey("13900000002"));
    // The logged-in mobile in Constants changes as soon as the bind succeeds.
    assertEquals("13900000002", Constants.userMobile);
    deliver(profile, bindIntent, bind);
    // The profile masks the mobile, keeping the first 3 and last 4 digits: "13900000002" shows as
    // "139****0002".
    assertEquals("139****0002", text(profile, R.id.update_user_mobile_number_textview));
  }

  // ---- addresses

  @Test
  public void addressesAreAddedEditedMadeDefaultPickedAndDeleted() throws Exception {
    // Addresses are added, edited, made the default, picked in select mode and deleted, with the
    // rows' labels checked at each step.
    FrameActivity frame = startFromLauncher();
    logIn(frame, MOBILE);
    PersonalActivity mine = shownTab(frame, PersonalActivity.class);
    mine.findViewById(R.id.rl_user_address_manager).performClick();
    Intent managerIntent = nextStarted();
    MyAddressManagerActivity manager = openAddresses(managerIntent);
    ListView list = manager.findViewById(R.id.listview_addr_manger);
    // With no addresses the manager shows its empty-list tip.
    assertEquals(manager.getString(R.string.my_address_is_null_tips), text(manager, R.id.empty_tip));

    // Add: the area is picked province, city, district.
    manager.findViewById(R.id.btn_add_address).performClick();
    AddMyAddressActivity add = (AddMyAddressActivity) open(nextStarted());
    type(add, R.id.edit_person_geting, "张三");
    type(add, R.id.edit_phone_number, "13700000003");
    type(add, R.id.edit_zipcode_number, "518000");
    type(add, R.id.edit_detail_address, "科技园1号");
    // The area field opens the same province screen the profile uses, and here it goes on to a
    // district screen.
    add.findViewById(R.id.textview_current_city).performClick();
    Intent provinceIntent = nextStarted();
    UpdateProvinceActivity provinces = (UpdateProvinceActivity) open(provinceIntent);
    ((ListView) provinces.findViewById(R.id.privonce_listview)).performItemClick(null, 0, 0);
    Intent cityIntent = nextStarted();
    UpdateCitySelectActivity cities = (UpdateCitySelectActivity) open(cityIntent);
    ((ListView) cities.findViewById(R.id.city_listview)).performItemClick(null, 1, 1);
    Intent districtIntent = nextStarted();
    UpdateDistrictSelectActivity districts = (UpdateDistrictSelectActivity) open(districtIntent);
    ListView districtList = districts.findViewById(R.id.district_listview);
    // Districts arrive through a request, so the test waits for the adapter to hold the two
    // districts of the chosen city.
    waitUntil("Shenzhen's districts", () -> districtList.getAdapter() != null && districtList.getAdapter().getCount() == 2);
    assertEquals("南山区", item(districtList, 1).getName());
    districtList.performItemClick(null, 1, 1);
    // Results go back up in reverse order: district to city, city to province, province to the
    // form.
    deliver(cities, districtIntent, districts);
    deliver(provinces, cityIntent, cities);
    deliver(add, provinceIntent, provinces);
    // The form joins province, city and district with spaces.
    assertEquals("广东省 深圳市 南山区", text(add, R.id.textview_current_city));
    ((CheckBox) add.findViewById(R.id.checkbox_default_address)).setChecked(true);
    screenshot(add, "account_add_address");
    add.findViewById(R.id.btn_save_address).performClick();
    waitUntil("the address is saved", add::isFinishing);
    // The manager reloads its list after the form closes, so the test waits for exactly one row.
    waitUntil("the list shows it", () -> rows(list) == 1);
    // The first data row comes after the header rows.
    MyAddressListBean saved = (MyAddressListBean) list.getItemAtPosition(list.getHeaderViewsCount());
    // The saved address carries the district code the server assigned to the picked district.
    assertEquals("00119003002", saved.getDistrictCode());
    // Status 2 is what a checked default box saves, and the other address posted below uses the
    // same value.
    assertEquals(2, saved.getStatus());
    screenshot(manager, "account_addresses");

    // Meanwhile another address is stored as the default (as from another device).
    Bundle other = new Bundle();
    other.putString("customerid", Constants.userId);
    other.putString("buyname", "王五");
    other.putInt("status", 2);
    // Posted with status 2, it becomes the stored default in place of the first one.
    post("addcustomeraddress", other);

    // Edit: the form comes filled in; no longer the default.
    row(list, 0).findViewById(R.id.textview_my_address_edit).performClick();
    AddMyAddressActivity edit = (AddMyAddressActivity) open(nextStarted());
    // The form fills its district from a request, so the test waits for the full area text.
    waitUntil("the district is shown", () -> "广东省 深圳市 南山区".equals(text(edit, R.id.textview_current_city)));
    assertEquals("张三", text(edit, R.id.edit_person_geting));
    type(edit, R.id.edit_person_geting, "李四");
    ((CheckBox) edit.findViewById(R.id.checkbox_default_address)).setChecked(false);
    edit.findViewById(R.id.btn_save_address).performClick();
    waitUntil("the edit is saved", edit::isFinishing);
    // The reload after the edit shows both addresses. The edited one is second in the list, so its
    // buyer name is read at header count plus one.
    waitUntil("the list shows the edit", () -> rows(list) == 2
        && "李四".equals(((MyAddressListBean) list.getItemAtPosition(list.getHeaderViewsCount() + 1)).getBuyName()));
    View edited = row(list, 1);
    // The edited row's default label is invisible, because the edit cleared its default.
    assertEquals(View.INVISIBLE, edited.findViewById(R.id.textview_my_address_default).getVisibility());

    // Set as the default: each row's labels show the default as stored.
    edited.findViewById(R.id.textview_my_address_set_default).performClick();
    waitUntil("it is the default",
        () -> row(list, 1).findViewById(R.id.textview_my_address_default).getVisibility() == View.VISIBLE);
    // The default row hides its set-default button, while the other row shows the button and hides
    // the default label.
    assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.textview_my_address_set_default).getVisibility());
    assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.textview_my_address_default).getVisibility());
    assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.textview_my_address_set_default).getVisibility());

    // Select mode, as the point order screen opens it: a tap returns the address.
    Intent selectIntent = new Intent(mine, MyAddressManagerActivity.class).putExtra("is_use_new_address", true);
    MyAddressManagerActivity select = openAddresses(selectIntent);
    ListView selectList = select.findViewById(R.id.listview_addr_manger);
    assertEquals(View.VISIBLE, row(selectList, 0).findViewById(R.id.textview_my_address_default).getVisibility());
    // The item-click position includes the header rows, so this taps the first data row.
    selectList.performItemClick(null, selectList.getHeaderViewsCount(), 0);
    assertTrue(select.isFinishing());
    // The picked address comes back serialised in the result intent under the key read here.
    MyAddressListBean picked = (MyAddressListBean) shadowOf(select).getResultIntent()
        .getSerializableExtra("return_MyAddressListBean");
    assertEquals("李四", picked.getBuyName());
    assertEquals(2, picked.getStatus());

    // Delete the other address, after the confirmation: the default keeps its label.
    row(list, 0).findViewById(R.id.textview_my_address_delete).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.exit_positive_btn).performClick();
    // The list reloads after the delete and keeps one row.
    waitUntil("the row is gone", () -> rows(list) == 1);
    // The default that is left keeps its label, and its set-default button stays hidden.
    assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.textview_my_address_default).getVisibility());
    assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.textview_my_address_set_default).getVisibility());
    // Opening the manager again loads the list anew from the server, so one row shows the delete
    // was stored and not only shown.
    assertEquals(1, rows((ListView) openAddresses(managerIntent).findViewById(R.id.listview_addr_manger)));
  }

  /**
   * A zip code that fails the format check is rejected on the form, with no request sent.
   */
  @Test
  public void anAddressWithAWrongZipCodeIsNotSent() {
    FrameActivity frame = startFromLauncher();
    logIn(frame, MOBILE);
    shownTab(frame, PersonalActivity.class).findViewById(R.id.rl_user_address_manager).performClick();
    MyAddressManagerActivity manager = openAddresses(nextStarted());
    manager.findViewById(R.id.btn_add_address).performClick();
    AddMyAddressActivity add = (AddMyAddressActivity) open(nextStarted());
    type(add, R.id.edit_person_geting, "张三");
    type(add, R.id.edit_phone_number, "13700000003");
    // The zip code has only four digits, which fails the form's check.
    type(add, R.id.edit_zipcode_number, "5180");
    add.findViewById(R.id.btn_save_address).performClick();
    // The message shows at once because the check runs before any request.
    assertEquals("邮编的格式错误", latestMessage());
    assertFalse(add.isFinishing());
    // Requests here show a loading dialog, so having no dialog id at all proves none was sent.
    assertNull("no request, no loading dialog", shadowOf(add).getLastShownDialogId());
  }
}
