/*
 * Starts the app from the launch intent the package manager resolves, lets the splash hand over to
 * the four-tab frame, then builds that frame and waits until Home has filled its feed, slideshow
 * and ad grid from the server. A screenshot is taken of the splash and of Home.
 */
package com.evdazo.huilin.yiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.evdazo.huilin.yiye.activity.FrameActivity;
import com.evdazo.huilin.yiye.activity.HomeActivity;
import com.evdazo.huilin.yiye.activity.WelcomeActivity;
import com.evdazo.huilin.yiye.widget.viewflow.ViewFlow;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start as the manifest declares it: the launcher's splash, then the four-tab frame with Home
 * showing the backend's data. Leaves a screenshot of each screen under target/screens.
 */
public class StartTest extends AppTestCase {

  @Test
  public void launcherOpensTheFrameAndHomeShowsTheBackendsData() throws Exception {
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    // The manifest's launcher entry must resolve to WelcomeActivity.
    assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
    Activity welcome = open(launch);
    screenshot(welcome, "welcome");
    // Advancing the main looper two seconds lets the splash's delayed start run, after which it
    // has started the frame and is finishing.
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    Intent next = nextStarted();
    assertEquals(FrameActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(welcome.isFinishing());

    // The frame is built from the splash's own intent and taken through setup, so its create,
    // start and resume run before Home is looked up.
    ActivityController<FrameActivity> frame = Robolectric.buildActivity(FrameActivity.class, next).setup();
    waitUntil("Home is the current tab",
        () -> frame.get().getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);
    HomeActivity home = (HomeActivity) frame.get().getLocalActivityManager().getCurrentActivity();
    ListView feed = home.findViewById(R.id.home_pullrefresh_listview);
    ViewFlow ads = home.findViewById(R.id.viewflow);
    GridView menu = home.findViewById(R.id.home_menu_gridview);
    GridView adGrid = home.findViewById(R.id.home_adv_gridview);
    // The feed, the slideshow and the ad grid fill from separate answers, so the wait covers all
    // three before any check.
    waitUntil("Home shows the feed and the ads", () -> feed.getAdapter().getCount() - 3 >= 10
        && ads.getAdapter() != null && adGrid.getAdapter().getCount() > 0);

    assertEquals(home.getString(R.string.default_city), text(home, R.id.home_city_name));
    // Home's menu grid holds nine entries.
    assertEquals(9, menu.getAdapter().getCount());
    assertFalse(ads.getAdapter().isEmpty());
    screenshot(frame.get(), "home");
  }
}
