package com.evdazo.huilin.yiye;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evdazo.huilin.yiye.stub.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Runs the app in Robolectric against the backend stand-in, started in-process on a free port. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSdkSandboxActivityAuthority.class, ShadowParentActivity.class})
public abstract class AppTestCase {
  protected BackendServer server;

  @Before
  public void startServer() {
    server = BackendServer.start(0);
    ResponseClient.BASE_URL = "http://127.0.0.1:" + server.port() + "/";
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** Lets the main looper run, with the network's answers, until the condition holds (at most 10 s). */
  protected static void waitUntil(String what, BooleanSupplier condition) {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper();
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
