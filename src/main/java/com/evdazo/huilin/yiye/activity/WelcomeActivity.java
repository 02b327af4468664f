/*
 * Shows a splash cover for two seconds, then opens FrameActivity and finishes. On create it starts
 * a location lookup, fetches the city list, checks the local zone and category tables, and shows
 * the last saved cover URL from memory or disc cache, falling back to a bundled image. With
 * network access it asks the server for a newer cover. A new URL is saved and downloaded, and if
 * the download finishes while this screen is still waiting, the delay restarts and the new image
 * fades in over the old one. The two flags stop the delayed navigation and late image callbacks
 * from acting after the screen is left.
 */
package com.evdazo.huilin.yiye.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.evdazo.huilin.yiye.App;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.Engine;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.db.DBBusinessZoneManager;
import com.evdazo.huilin.yiye.db.DBPartnerCategoryManager;
import com.evdazo.huilin.yiye.manager.WelcomeManager;
import com.evdazo.huilin.yiye.util.ImageUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;
import com.evdazo.huilin.yiye.util.locate.LocateTask;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
  private final String TAG = WelcomeActivity.class.getSimpleName();
  private SharedPreferences mPref;
  /**
   * Set once navigation starts, so the delayed runnable and the image callback do nothing further.
   */
  private boolean mHasGoToOtherActivity = false;
  /**
   * Set in onDestroy and checked by callbacks that may arrive after the screen is gone.
   */
  private boolean mHasBeenDestoryed = false;
  private ImageView mImageView;
  /**
   * Second cover view, looked up only when a newly downloaded image is shown; while it is null the
   * cross-fade has not happened yet.
   */
  private ImageView mImageView2;
  private final String PREF_PRE_COVER_IMAGE_URL = "pre_cover_image_url";
  /**
   * URL of the cover that should be current: the saved one at start, replaced when the server
   * reports a different URL.
   */
  private String mImageUrl;
  private PreferencesManagerUtil manager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_welcome);

    if (getWindow() != null) {
      getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    mImageView = (ImageView) findViewById(R.id.welcome_pic);
    manager = new PreferencesManagerUtil(this);
    mPref = getPreferences(Activity.MODE_PRIVATE);

    super.onCreate(savedInstanceState);

    // The two-second countdown starts before any network work, so navigation happens even if every
    // request fails.
    gotoActivityAfterDelay();
    startLocate();

    sendRequestForCityList();
    initCover();

    // 检查商圈和商家分类表数据
    DBBusinessZoneManager.getSharedInstance(WelcomeActivity.this).checkData(
        WelcomeActivity.this);
    DBPartnerCategoryManager.getSharedInstance(WelcomeActivity.this).checkData(
        WelcomeActivity.this);

    // Shows the init text only on the first launch, then records that the first launch is done.
    if (manager.isFirstCome()) {
      findViewById(R.id.tv_init).setVisibility(View.VISIBLE);
      manager.saveIsFirstCome(false);
    }

  }

  private void initCover() {
    // 初始化封面
    mImageUrl = getPreCoverImageUrl();
    LogUtil.d(TAG, "preImageUrl is " + mImageUrl);
    // No saved URL means no cover has been fetched yet, so the bundled default is shown.
    if (!TextUtils.isEmpty(mImageUrl)) {
      Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(mImageUrl);
      if (bitmap != null) {
        mImageView.setImageBitmap(bitmap);
      } else {
        File file = ImageLoader.getInstance().getDiscCache().get(mImageUrl);
        // Decoding the disc-cached file only checks that a usable copy exists; when it does, the
        // image loader displays the image from its cache.
        Bitmap discCache = ImageUtils.decode(file.getAbsolutePath(), 50, 50);
        if (discCache != null) {
          ImageLoader.getInstance().displayImage(mImageUrl, mImageView);
        } else {
          // No usable cached copy of the saved URL: the default shows now while a background
          // download may cross-fade the cover in before the countdown ends.
          mImageView.setImageResource(R.drawable.welcome_default);

          // load new image
          loadNewImageUrl(mImageUrl);
        }

      }
    } else {
      mImageView.setImageResource(R.drawable.welcome_default);
    }

    // 获取最新的封面数据
    if (Engine.hasInternet(this)) {
      sendRequestForWelcome();
    }
  }

  private void sendRequestForWelcome() {
    try {
      JSONObject json = new JSONObject();
      DisplayMetrics dm = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(dm);
      // Request body: device id, stored mobile (empty if none), screen height and width in pixels,
      // and the stored city code or a fixed default.
      json.put("imei", Constants.imei);
      json.put("msisdn", manager.getUserMobile(""));
      json.put("height", dm.heightPixels);
      json.put("width", dm.widthPixels);
      json.put("citycode", manager.getUserCityCode("00117001"));

      ResponseClient.post("getwelcome", json, false,
          new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
              LogUtil.d(TAG, "onStart");
              super.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
              LogUtil.d(TAG, "onSuccess-loading:" + response);
              super.onSuccess(response);
              // Only successful responses are parsed; failures are just logged.
              getWelcomeInfos(response);
            }

            @Override
            public void onFinish() {
              LogUtil.d(TAG, "onFinish");
              super.onFinish();
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
              LogUtil.d(TAG, "onFailure-loading:" + errorResponse);
              super.onFailure(e, errorResponse);
            }

          });

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void getWelcomeInfos(JSONObject response) {
    WelcomeManager welcomeManager = new WelcomeManager();
    WelcomeManager.Result result = welcomeManager.parseJson(response);
    // A URL equal to the current one is ignored, so an unchanged cover is not saved or downloaded
    // again.
    if (result != null && result.isSucceed()) {
      String newUrl = result.getWelcomeBean().getImageUrl();
      if (!TextUtils.isEmpty(newUrl) && !newUrl.equals(mImageUrl)) {
        mImageUrl = newUrl;
        saveCoverImageUrl(mImageUrl);
        loadNewImageUrl(mImageUrl);
      }
    }
  }

  private void loadNewImageUrl(final String imageUrl) {
    ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {

      @Override
      public void onLoadingStarted(String imageUri, View view) {

      }

      @Override
      public void onLoadingFailed(String imageUri, View view,
          FailReason failReason) {

      }

      @Override
      public void onLoadingComplete(String imageUri, View view,
          Bitmap loadedImage) {
        // Acts only for the most recently requested URL, only while the screen is alive and still
        // waiting, and only once, since mImageView2 is set here. Restarting the delay gives the
        // new cover a full two seconds, which covers the one-second fade.
        if (loadedImage != null
            && imageUrl.equals(mImageUrl)
            && !mHasBeenDestoryed
            && !mHasGoToOtherActivity
            && mImageView2 == null) {
          // 继续等待2秒，若是不处理则立即跳转
          gotoActivityAfterDelay();

          mImageView2 = (ImageView) findViewById(R.id.welcome_pic2);
          mImageView2.setVisibility(View.VISIBLE);
          mImageView2.setImageBitmap(loadedImage);
          fadeOut(mImageView);
          fadeIn(mImageView2);
        }
      }

      @Override
      public void onLoadingCancelled(String imageUri, View view) {

      }
    });
  }

  private Handler mHandler = new Handler();

  /**
   * Removing before posting keeps at most one navigation pending, so a second call restarts the
   * two-second wait instead of adding another.
   */
  private void gotoActivityAfterDelay() {
    LogUtil.d(TAG, "gotoActivityAfterDelay");
    mHandler.removeCallbacks(mGotoActivityRunnable);
    mHandler.postDelayed(mGotoActivityRunnable, 2000);
  }

  private Runnable mGotoActivityRunnable = new Runnable() {
    @Override
    public void run() {
      LogUtil.d("mGotoActivityRunnable");
      // Both flags keep FrameActivity from being started twice or after destruction.
      if (!mHasGoToOtherActivity && !mHasBeenDestoryed) {
        LogUtil.d("mGotoActivityRunnable2");
        mHasGoToOtherActivity = true;
        Intent i = new Intent();
        i.setClass(getApplicationContext(), FrameActivity.class);
        startActivity(i);
        finish();
      }
    }
  };

  private void fadeIn(View v) {
    AlphaAnimation animation = new AlphaAnimation(0, 1);
    animation.setDuration(1000);
    // Fill-after holds the view at its end alpha, so the old cover stays hidden and the new one
    // stays visible once the fades end.
    animation.setFillEnabled(true);
    animation.setFillAfter(true);
    v.startAnimation(animation);
  }

  private void fadeOut(View v) {
    AlphaAnimation animation = new AlphaAnimation(1, 0);
    animation.setDuration(1000);
    animation.setFillEnabled(true);
    animation.setFillAfter(true);
    v.startAnimation(animation);
  }

  private void startLocate() {
    LocateTask.getInstance().startLocate(this, new LocateTask.LocateInfoListener() {

      @Override
      public void locateSuccess(BDLocation location) {
        // A null address string is stored as empty, so this path never sets a null address on the
        // application.
        String address = "";
        if (location.getAddrStr() != null) {
          address = location.getAddrStr();
        } else {
          address = "";
        }

        ((App) getApplication()).setAddress(address);
        ((App) getApplication()).setLocation(location);

      }

      @Override
      public void locateFailed() {
        // Each failure starts a new locate request with a fresh listener.
        startLocate();
      }
    });
  }

  private void sendRequestForCityList() {
    try {
      JSONObject json = new JSONObject();
      json.put("imei", Constants.imei);
      json.put("msisdn", manager.getUserMobile(""));
      // The request names the default province from resources and sends no province code.
      json.put("provincecode", null);
      json.put("provincename", getString(R.string.default_province));
      getCityListFromServer(json);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void getCityListFromServer(JSONObject json) {
    ResponseClient.post("getcitylist", json, false,
        new JsonHttpResponseHandler() {

          @Override
          public void onSuccess(JSONObject selfResponse) {
            LogUtil.d(TAG, "cityList-response:" + selfResponse);
            // The raw response is stored in preferences through the manager.
            manager.setCity(selfResponse);
            LogUtil.d("c", manager.getCity());
            super.onSuccess(selfResponse);
          }

          @Override
          public void onFailure(Throwable e, String response) {
            LogUtil.d(TAG, response);
            super.onFailure(e, response);
          }
        });
  }

  @Override
  protected void onDestroy() {
    // Set before super so any later callback sees the screen as gone; location updates are stopped
    // afterwards.
    mHasBeenDestoryed = true;
    super.onDestroy();
    LocateTask.getInstance().stopLocate();
  }

  private void saveCoverImageUrl(String imageUrl) {
    SharedPreferences pref = mPref;
    // commit writes synchronously; getPreCoverImageUrl reads the URL back on the next launch.
    pref.edit().putString(PREF_PRE_COVER_IMAGE_URL, imageUrl).commit();
  }

  private String getPreCoverImageUrl() {
    SharedPreferences pref = mPref;
    // Returns null when nothing was saved, which initCover treats as having no cover.
    return pref.getString(PREF_PRE_COVER_IMAGE_URL, null);
  }
}
