/*
 * Exercises the layers beneath the screens against the BackendServer that AppTestCase starts
 * before each test. Requests go through ResponseClient.post into a Recorder, which logs each
 * callback in arrival order; tests then block in waitUntil until "finish" appears and read the
 * recorded success, failure or cached body. The parsed answers go on into CityManager and
 * ProductListIndexManager. Other tests read and refill the asset databases, run two LocateTask
 * requests from separate screens, and parse a rating score under a German default locale.
 */
package com.evdazo.huilin.yiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.baidu.location.BDLocation;

import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.db.DBAreaManager;
import com.evdazo.huilin.yiye.db.DBPartnerCategoryManager;
import com.evdazo.huilin.yiye.db.bean.DBCityBean;
import com.evdazo.huilin.yiye.db.bean.DBPartnerCategory;
import com.evdazo.huilin.yiye.manager.CityManager;
import com.evdazo.huilin.yiye.manager.ProductListIndexManager;
import com.evdazo.huilin.yiye.util.PriceUtil;
import com.evdazo.huilin.yiye.util.locate.LocateTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: ResponseClient against the stand-in, the managers' parse, the db managers. */
public class CoreTest extends AppTestCase {

  /** Records what a handler was called with. */
  static class Recorder extends JsonHttpResponseHandler {
    /**
     * Callback names in arrival order, so a test can both wait for "finish" and check which
     * callback came first.
     */
    final List<String> calls = new ArrayList<>();
    JSONObject success;
    JSONObject failure;
    /**
     * Null until onCache runs; the tests read "" here as onCache having run with no stored body
     * for that request.
     */
    String cached;

    @Override public void onCache(String content) { cached = content; calls.add("cache"); }
    @Override public void onStart() { calls.add("start"); }
    @Override public void onSuccess(JSONObject response) { success = response; calls.add("success"); }
    @Override public void onFailure(Throwable e, JSONObject errorResponse) { failure = errorResponse; calls.add("failure"); }
    @Override public void onFinish() { calls.add("finish"); }
  }

  /**
   * The province decides whether two requests count as the same for the cache: the first test gets
   * a stored body back only when it repeats the same province.
   */
  private static JSONObject cityListParams(String province) throws Exception {
    return new JSONObject().put("imei", "test").put("provincename", province);
  }

  @Test
  public void postSendsTheParamsAndTheCacheHandsBackTheLastGoodBody() throws Exception {
    Recorder first = new Recorder();
    // With caching on and nothing stored yet, onCache is still called, before post returns, with
    // an empty body.
    ResponseClient.post("getcitylist", cityListParams("海南省"), true, first);
    assertEquals("", first.cached);
    waitUntil("first answer", () -> first.calls.contains("finish"));
    assertTrue(first.calls.contains("success"));

    Recorder second = new Recorder();
    ResponseClient.post("getcitylist", cityListParams("海南省"), true, second);
    // The repeat hands back the first request's successful body before onStart, while its own
    // request still goes out.
    assertEquals(first.success.toString(), new JSONObject(second.cached).toString());
    assertEquals("cache", second.calls.get(0));
    waitUntil("second answer", () -> second.calls.contains("finish"));

    Recorder other = new Recorder();
    ResponseClient.post("getcitylist", cityListParams("广东省"), true, other);
    assertEquals("", other.cached);
    waitUntil("other answer", () -> other.calls.contains("finish"));
  }

  @Test
  public void aRefusalReachesOnFailureAndIsNotCached() throws Exception {
    Recorder refused = new Recorder();
    // An unregistered number: the server answers result "0" with a notice, which arrives through
    // onFailure, and the repeat below finds nothing cached.
    ResponseClient.post("loginclient", new JSONObject().put("msisdn", "13900000000").put("password", "x"), true, refused);
    waitUntil("answer", () -> refused.calls.contains("finish"));
    assertNotNull(refused.failure);
    assertEquals("0", refused.failure.getString("result"));
    assertFalse(refused.failure.getString("notice").isEmpty());

    Recorder again = new Recorder();
    ResponseClient.post("loginclient", new JSONObject().put("msisdn", "13900000000").put("password", "x"), true, again);
    assertEquals("", again.cached);
    waitUntil("answer", () -> again.calls.contains("finish"));
  }

  @Test
  public void aCancelledHandlerGetsNoCallback() throws Exception {
    Recorder cancelled = new Recorder();
    Recorder witness = new Recorder();
    ResponseClient.post("getcitylist", cityListParams("海南省"), false, cancelled);
    // Cancelled straight after posting; the test waits for a second request on the same path and
    // then checks that the first got no callback at all, not even onStart.
    cancelled.cancel();
    ResponseClient.post("getcitylist", cityListParams("海南省"), false, witness);
    waitUntil("the other request's answer", () -> witness.calls.contains("finish"));
    assertTrue(cancelled.calls.isEmpty());
  }

  @Test
  public void managersParseAGoodAndAFailedAnswer() throws Exception {
    Recorder cities = new Recorder();
    ResponseClient.post("getcitylist", cityListParams("海南省"), false, cities);
    Recorder unknown = new Recorder();
    // A province the server does not know; whichever callback carries its answer is the one parsed
    // below.
    ResponseClient.post("getcitylist", cityListParams("火星"), false, unknown);
    Bundle feed = new Bundle();
    feed.putString("citycode", "00117001");
    feed.putInt("producttype", 2);
    feed.putInt("pagesize", 10);
    // Page 2 at size 10 is the last page of the feed, so the parsed result reports no more pages
    // while still holding products.
    feed.putInt("pageindex", 2);
    Recorder products = new Recorder();
    ResponseClient.post("getproductindexlist", feed, false, products);
    waitUntil("answers", () -> cities.calls.contains("finish") && unknown.calls.contains("finish")
        && products.calls.contains("finish"));

    CityManager.Result good = new CityManager().parserJson(cities.success);
    assertTrue(good.isSucceed());
    assertEquals("海口市", good.getCitys().get(0).getCityName());
    JSONObject failedAnswer = unknown.success != null ? unknown.success : unknown.failure;
    CityManager.Result failed = new CityManager().parserJson(failedAnswer);
    assertFalse(failed.isSucceed());
    assertTrue(failed.getCitys().isEmpty());

    ProductListIndexManager.Result page2 = new ProductListIndexManager().parseJson(products.success);
    assertTrue(page2.isSucceed());
    assertFalse(page2.isHasMore());
    assertFalse(page2.getProductList().isEmpty());
    // A success code without a product list parses to null, not to an empty result.
    assertNull(new ProductListIndexManager().parseJson(new JSONObject().put("result", "1")));
  }

  @Test
  public void dbManagersReadTheAssetsAndStoreADownload() {
    Context context = RuntimeEnvironment.getApplication();
    DBCityBean haikou = DBAreaManager.getSharedInstance(context).getCityWithCityCode("00117001");
    assertEquals("海口市", haikou.getCityName());
    assertEquals("00117", haikou.getProvinceCode());

    DBPartnerCategoryManager categories = DBPartnerCategoryManager.getSharedInstance(context);
    assertFalse(categories.getAllBigCategories().isEmpty());
    // Emptying the table first means the sub-categories read afterwards can only have come from
    // downloadData.
    categories.clearPartnerCategories();
    assertTrue(categories.getAllCategories().isEmpty());
    boolean[] downloaded = {false};
    categories.downloadData(context, () -> downloaded[0] = true);
    waitUntil("download stored", () -> downloaded[0]);
    List<String> hair = new ArrayList<>();
    for (DBPartnerCategory c : categories.getSubCategoriesWithParentId(3)) {
      hair.add(c.getName());
    }
    assertTrue(hair.toString(), hair.contains("洗剪吹"));
  }

  /** Records the answers a screen's location request gets. */
  static class Fixes implements LocateTask.LocateInfoListener {
    final List<String> cities = new ArrayList<>();
    @Override public void locateSuccess(BDLocation location) { cities.add(location.getCity()); }
    @Override public void locateFailed() { cities.add("failed"); }
  }

  @Test
  public void aClosedScreensStopLocateLeavesAnotherScreensRequestWaiting() {
    Activity closing = Robolectric.buildActivity(Activity.class).setup().get();
    Activity staying = Robolectric.buildActivity(Activity.class).setup().get();
    Fixes closed = new Fixes();
    Fixes waiting = new Fixes();
    // Both screens ask; finishing the first and then calling stopLocate must drop only its
    // request, so 海口市 still reaches the second listener and nothing reaches the first.
    LocateTask.getInstance().startLocate(closing, closed);
    LocateTask.getInstance().startLocate(staying, waiting);
    closing.finish();
    LocateTask.getInstance().stopLocate();
    waitUntil("the staying screen gets its fix", () -> !waiting.cities.isEmpty());
    assertEquals("[海口市]", waiting.cities.toString());
    assertTrue(closed.cities.isEmpty());
  }

  @Test
  public void aRatingScoreReadsInALocaleWithADecimalComma() {
    Locale saved = Locale.getDefault();
    // The German locale uses a decimal comma; the score for 3 and 2 must still come back as 3.3.
    Locale.setDefault(Locale.GERMANY);
    try {
      assertEquals(3.3f, PriceUtil.getRatingScore(3, 2), 0.001f);
    } finally {
      Locale.setDefault(saved);
    }
  }
}
