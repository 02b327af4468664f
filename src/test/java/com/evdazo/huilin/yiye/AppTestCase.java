package com.evdazo.huilin.yiye;

import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.huilin.yiye.activity.FrameActivity;
import com.evdazo.huilin.yiye.activity.HomeActivity;
import com.evdazo.huilin.yiye.activity.LoginActivity;
import com.evdazo.huilin.yiye.activity.PersonalActivity;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.stub.BackendServer;
import com.evdazo.huilin.yiye.util.PasswordUtil;
import com.google.zxing.client.android.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Runs the app in Robolectric against the backend stand-in, started in-process on a free port. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSdkSandboxActivityAuthority.class, ShadowParentActivity.class})
public abstract class AppTestCase {
  /** FrameActivity's tab indexes that it has no constant for (it names Home's and Mine's). */
  protected static final int TAB_NEARBY = 1;
  protected static final int TAB_MORE = 3;

  protected BackendServer server;
  private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

  @Before
  public void startServer() {
    server = BackendServer.start(0);
    ResponseClient.BASE_URL = "http://127.0.0.1:" + server.port() + "/";
  }

  /**
   * Closes every screen the test opened, newest first, so that a countdown thread a screen started
   * (such as the 60 s code resend) no longer lays out its window while the next test is set up.
   */
  @After
  public void stopServer() {
    for (int i = opened.size() - 1; i >= 0; i--) {
      opened.get(i).pause().stop().destroy();
    }
    opened.clear();
    server.stop();
  }

  /** The start as the manifest declares it: the launcher's splash, then the frame it opens after 2 s. */
  protected FrameActivity startFromLauncher() {
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    open(launch);
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    return openFrame(nextStarted());
  }

  /** A later start of the app, past the splash: the frame as the splash opens it. */
  protected static FrameActivity restart() {
    return openFrame(new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class));
  }

  /** Opens FrameActivity with the intent and waits until it shows a tab. */
  private static FrameActivity openFrame(Intent intent) {
    FrameActivity frame = (FrameActivity) open(intent);
    waitUntil("a tab is shown", () -> frame.getLocalActivityManager().getCurrentActivity() != null);
    return frame;
  }

  /** Switches the frame to the tab and returns its screen, once shown. */
  protected static <T extends Activity> T openTab(FrameActivity frame, int index, Class<T> screen) {
    frame.onTabChanged(index);
    return shownTab(frame, screen);
  }

  /** The frame's current tab screen, once it is of the class. */
  protected static <T extends Activity> T shownTab(FrameActivity frame, Class<T> screen) {
    waitUntil(screen.getSimpleName() + " is the current tab",
        () -> screen.isInstance(frame.getLocalActivityManager().getCurrentActivity()));
    return screen.cast(frame.getLocalActivityManager().getCurrentActivity());
  }

  /** Creates, starts and resumes the activity that the intent names, as the system would. */
  protected static Activity open(Intent intent) {
    try {
      @SuppressWarnings("unchecked")
      Class<? extends Activity> type =
          (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
      ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
      opened.add(controller);
      return controller.get();
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  /** The next activity the app asked to start, from any of its screens. */
  protected static Intent nextStarted() {
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    if (intent == null) {
      throw new AssertionError("no activity was started");
    }
    return intent;
  }

  /**
   * Logs a user in through the Mine tab's LoginActivity, as a person would; the account is made
   * in the backend stand-in first, with password 123456.
   */
  protected void logIn(FrameActivity frame, String mobile) {
    server.store().addUser(mobile, PasswordUtil.getEncryptPassword("123456"), "2026-01-01 10:00:00");
    frame.onTabChanged(FrameActivity.TAB_INDEX_PERSONAL);
    Intent loginIntent = nextStarted();
    LoginActivity login = submitLogin(loginIntent, mobile);
    assertEquals(mobile, Constants.userMobile);
    deliver(frame, loginIntent, login);
    shownTab(frame, PersonalActivity.class);
  }

  /** Logs in (logIn), then goes back to the Home tab. */
  protected HomeActivity logInAndGoHome(FrameActivity frame, String mobile) {
    logIn(frame, mobile);
    return openTab(frame, FrameActivity.TAB_INDEX_HOME, HomeActivity.class);
  }

  /**
   * Opens the login screen the intent asks for, fills in the mobile and the password 123456 and
   * taps login; returns the screen once it has finished.
   */
  protected static LoginActivity submitLogin(Intent loginIntent, String mobile) {
    LoginActivity login = (LoginActivity) open(loginIntent);
    ((EditText) login.findViewById(R.id.username)).setText(mobile);
    ((EditText) login.findViewById(R.id.password)).setText("123456");
    login.findViewById(R.id.login).performClick();
    waitUntil("login finishes", login::isFinishing);
    return login;
  }

  /** Delivers the finished screen's result to the screen that started it. */
  protected static void deliver(Activity caller, Intent started, Activity finished) {
    assertTrue(finished.isFinishing());
    shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
  }

  /** Taps the screen's button that opens the scanner, which scans the text; delivers its result to the screen. */
  protected static void scan(Activity screen, int buttonId, String text) {
    screen.findViewById(buttonId).performClick();
    Intent request = nextStarted();
    assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
    deliver(screen, request, open(new Intent(request).putExtra("result", text)));
  }

  /** Taps the item at the position of the list or grid, with the view its adapter makes for it. */
  protected static void clickItem(AdapterView<?> view, int position) {
    view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
  }

  /** The rows a list shows from its adapter (none before it has one), headers and footers left out. */
  protected static int rows(ListView list) {
    return list.getAdapter() == null ? 0
        : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
  }

  /** Posts one request as the app's screens do and waits for the answer (its JSON, or the refusal's). */
  protected static JSONObject post(String method, Bundle params) {
    JSONObject[] answer = new JSONObject[1];
    ResponseClient.post(method, params, false, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(JSONObject response) {
        answer[0] = response;
      }

      @Override
      public void onFailure(Throwable e, JSONObject errorResponse) {
        answer[0] = errorResponse;
      }
    });
    waitUntil(method + " answers", () -> answer[0] != null);
    return answer[0];
  }

  /** The text of a TextView of the activity. */
  protected static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** The text of a TextView of the dialog. */
  protected static String text(Dialog dialog, int id) {
    return ((TextView) dialog.findViewById(id)).getText().toString();
  }

  /** The text of a TextView in the view. */
  protected static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  /** The text of the latest toast: the app's message toast (BaseActivity.showMsg) or a plain one. */
  protected static String latestMessage() {
    Toast toast = ShadowToast.getLatestToast();
    if (toast == null) {
      return null;
    }
    View view = toast.getView();
    TextView message = view == null ? null : (TextView) view.findViewById(R.id.framework_message_tv);
    return message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast();
  }

  /** Lets the main looper and its clock run, with the network's answers, until the condition holds (at most 10 s). */
  protected static void waitUntil(String what, BooleanSupplier condition) {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
    ShadowLooper.idleMainLooper();
    assertTrue(what, condition.getAsBoolean());
  }

  /** Draws the activity's window into target/screens/NAME.png. */
  protected static void screenshot(Activity activity, String name) throws Exception {
    View root = activity.getWindow().getDecorView();
    int w = root.getWidth() > 0 ? root.getWidth() : 480;
    int h = root.getHeight() > 0 ? root.getHeight() : 800;
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File dir = new File("target/screens");
    dir.mkdirs();
    try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
