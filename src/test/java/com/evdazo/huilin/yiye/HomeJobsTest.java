/*
 * Drives the Home tab and the screens it starts through the running app against the in-process
 * BackendServer, each test beginning at the launcher's splash via startFromLauncher. A test clicks
 * views, reads the intent the app asked to start with nextStarted, opens it with open when the
 * next screen matters, and hands results back with deliver; waitUntil covers each network answer.
 * Some tests reshape the server's store or LocationClient.sCity before the start to steer the
 * city, ads and version, and resetStandIns puts the located city back afterwards. Screenshots land
 * in target/screens.
 */
package com.evdazo.huilin.yiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.evdazo.huilin.yiye.activity.BrowserActivity;
import com.evdazo.huilin.yiye.activity.CityChangeActivity;
import com.evdazo.huilin.yiye.activity.CouponDownloadDetailActivity;
import com.evdazo.huilin.yiye.activity.FrameActivity;
import com.evdazo.huilin.yiye.activity.HomeActivity;
import com.evdazo.huilin.yiye.activity.HotBusinessAreaActivity;
import com.evdazo.huilin.yiye.activity.MoreActivity;
import com.evdazo.huilin.yiye.activity.NearListActivity;
import com.evdazo.huilin.yiye.activity.PartnerDetailActivity;
import com.evdazo.huilin.yiye.activity.PreBookMainActivity;
import com.evdazo.huilin.yiye.activity.ProductDetailActivity;
import com.evdazo.huilin.yiye.activity.ProductListActivity;
import com.evdazo.huilin.yiye.activity.SearchActivity;
import com.evdazo.huilin.yiye.adapter.HomeListAdapter;
import com.evdazo.huilin.yiye.model.ProductListIndexBean;
import com.evdazo.huilin.yiye.service.AppUpdateService;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;
import com.evdazo.huilin.yiye.widget.CustomDialog;
import com.evdazo.huilin.yiye.widget.PullRefreshListView;
import com.evdazo.huilin.yiye.widget.listfilter.SideBar;
import com.evdazo.huilin.yiye.widget.listfilter.SortModel;
import com.evdazo.huilin.yiye.widget.viewflow.ViewFlow;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** The Home tab's jobs and the general screens it opens, each run from the start. */
public class HomeJobsTest extends AppTestCase {
  /**
   * The feed's adapter counts these four header views before the first product and one load-more
   * footer after the last, so product rows are count - 4 - 1 and position 4 is the first product.
   */
  private static final int FEED_HEADERS = 4; // the pull header and Home's three headers

  /**
   * Read once per test instance so that resetStandIns can restore it; sCity is static, so a city
   * set by one test would otherwise reach the next.
   */
  private final String locatedCity = LocationClient.sCity;

  @After
  public void resetStandIns() {
    LocationClient.sCity = locatedCity;
  }

  /**
   * No wait here: it relies on the frame having already shown a tab, as openFrame ensures, and on
   * that tab being Home; the cast fails otherwise.
   */
  private static HomeActivity home(FrameActivity frame) {
    return (HomeActivity) frame.getLocalActivityManager().getCurrentActivity();
  }

  private static HomeActivity startAtHomeWithFeed(FrameActivity frame) {
    HomeActivity home = home(frame);
    ListView feed = home.findViewById(R.id.home_pullrefresh_listview);
    // Ten or more product rows mean the first page of the feed has arrived.
    waitUntil("the feed's first page", () -> feed.getAdapter().getCount() - FEED_HEADERS - 1 >= 10);
    return home;
  }

  // ---- product feed

  @Test
  public void homeFeedLoadsMorePagesAndARowOpensItsProduct() throws Exception {
    FrameActivity frame = startFromLauncher();
    HomeActivity home = startAtHomeWithFeed(frame);
    PullRefreshListView feed = home.findViewById(R.id.home_pullrefresh_listview);
    feed.setSelection(FEED_HEADERS);
    // Waits until the list shows the first product at the top, so the screenshot shows rows rather
    // than the headers.
    waitUntil("the rows are shown", () -> feed.getFirstVisiblePosition() == FEED_HEADERS);
    screenshot(frame, "home_feed");
    int count = feed.getAdapter().getCount();
    // The last adapter position is the load-more footer; clicking it fetches page 2, which holds
    // four more products, and then hides its first child because no pages are left.
    View footer = feed.getAdapter().getView(count - 1, null, feed);
    footer.performClick();
    waitUntil("the second page", () -> feed.getAdapter().getCount() == count + 4);
    assertEquals("no more pages", View.GONE, ((ViewGroup) footer).getChildAt(0).getVisibility());

    // Position FEED_HEADERS is the feed's first product, deal 2001.
    feed.getAdapter().getView(FEED_HEADERS, null, feed).performClick();
    Intent detail = nextStarted();
    assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
    assertEquals("2001", detail.getStringExtra("id"));
  }

  // ---- ads

  @Test
  public void homeAdsOpenTheirProductShopAndCoupon() {
    HomeActivity home = home(startFromLauncher());
    AdapterView<?> grid = home.findViewById(R.id.home_adv_gridview);
    ViewFlow carousel = home.findViewById(R.id.viewflow);
    // The grid is filled with four ads and the carousel gets its adapter once the ads arrive; both
    // must be in place before any click.
    waitUntil("both ad lists", () -> grid.getAdapter().getCount() == 4 && carousel.getAdapter() != null);

    // Grid positions 0, 2 and 3 carry a product, a shop and a coupon ad; each type starts a
    // different screen with its id under a different extra name.
    clickItem(grid, 0);
    Intent product = nextStarted();
    assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
    assertEquals("2003", product.getStringExtra("id"));
    clickItem(grid, 2);
    Intent shop = nextStarted();
    assertEquals(PartnerDetailActivity.class.getName(), shop.getComponent().getClassName());
    assertEquals("1007", shop.getStringExtra("partnerid"));
    clickItem(grid, 3);
    Intent coupon = nextStarted();
    assertEquals(CouponDownloadDetailActivity.class.getName(), coupon.getComponent().getClassName());
    assertEquals("2020", coupon.getStringExtra("productid"));

    // the carousel starts at its first ad, a group deal (its web-page ad: the browser test)
    carousel.getSelectedView().performClick();
    assertEquals("2001", nextStarted().getStringExtra("id"));
  }

  // ---- menu

  @Test
  public void homeMenuOpensCategoriesBookingAndHotAreas() {
    HomeActivity home = home(startFromLauncher());
    AdapterView<?> menu = home.findViewById(R.id.home_menu_gridview);
    // Each row is {menu position, expected category, expected subCategory}; for example position 3
    // must start the product list with category 4 and subCategory 65, while the others pass
    // subCategory 0. Positions 5 and 6 open other screens and are checked after the loop.
    int[][] lists = { { 0, 1, 0 }, { 1, 2, 0 }, { 2, 5, 0 }, { 3, 4, 65 }, { 4, 6, 0 }, { 7, 3, 0 } };
    for (int[] item : lists) {
      clickItem(menu, item[0]);
      Intent list = nextStarted();
      assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
      assertEquals(item[1], list.getIntExtra("category", -1));
      assertEquals(item[2], list.getIntExtra("subCategory", -1));
    }
    clickItem(menu, 5);
    assertEquals(PreBookMainActivity.class.getName(), nextStarted().getComponent().getClassName());
    clickItem(menu, 6);
    assertEquals(HotBusinessAreaActivity.class.getName(), nextStarted().getComponent().getClassName());
  }

  // ---- city

  @Test
  public void firstStartTakesTheLocatedCityAndALaterStartInAnotherCityAsksToSwitch() {
    // sCity is what the location client reports, so on a first start Home takes 三亚市 as its city
    // and saves its code.
    LocationClient.sCity = "三亚市";
    HomeActivity home = home(startFromLauncher());
    assertEquals("三亚市", text(home, R.id.home_city_name));
    assertEquals("00117002", new PreferencesManagerUtil(home).getUserCityCode(null));

    // A later start, past the splash (its second run decodes the cached cover, which this JVM
    // refuses without --add-opens java.base/java.io).
    LocationClient.sCity = "海口市";
    // On a later start the saved city stays, and the newly located 海口市 only produces a question in
    // a dialog.
    FrameActivity frame = restart();
    HomeActivity later = home(frame);
    assertEquals("三亚市", text(later, R.id.home_city_name));
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals("亲，我们认为您在海口市，是否切换城市？", text(dialog, R.id.tv_dialog_content));
    ListView feed = later.findViewById(R.id.home_pullrefresh_listview);
    // Until the user answers, the feed holds the saved city's deals, two rows for 三亚市.
    waitUntil("三亚市's two deals", () -> rows(feed) == 2);
    // Nearby is opened before answering so that the switch can be shown to destroy it; the tab
    // then returns to Home, which must be the same instance.
    NearListActivity nearby = openTab(frame, TAB_NEARBY, NearListActivity.class);
    frame.onTabChanged(0);
    waitUntil("Home is back", () -> frame.getLocalActivityManager().getCurrentActivity() == later);
    // Confirming switches the city, saves 00117001 and reloads the feed from its first page, so
    // the list ends with ten deals starting at 2001 and no rows left over from 三亚市.
    dialog.findViewById(R.id.exit_positive_btn).performClick();
    assertEquals("海口市", text(later, R.id.home_city_name));
    assertEquals("00117001", new PreferencesManagerUtil(later).getUserCityCode(null));
    // HomeListAdapter sits inside the HeaderViewListAdapter that the list adds for its header and
    // footer views.
    List<ProductListIndexBean> deals = ((HomeListAdapter) ((HeaderViewListAdapter) feed.getAdapter())
        .getWrappedAdapter()).getmGroupLists();
    waitUntil("海口市's first page alone", () -> deals.size() == 10 && deals.get(0).getProductId() == 2001);
    assertTrue(nearby.isDestroyed());
  }

  @Test
  public void cityChangeListsByPinyinAndAPickSavesTheCityAndResetsNearbyAndMine() throws Exception {
    // Two more cities in the same province give two names under D, so the order within one letter
    // is tested too.
    server.store().cities.add(new JSONObject(true).fluentPut("code", "00117003")
        .fluentPut("name", "东方市").fluentPut("provincecode", "00117"));
    server.store().cities.add(new JSONObject(true).fluentPut("code", "00117004")
        .fluentPut("name", "定安县").fluentPut("provincecode", "00117"));
    FrameActivity frame = startFromLauncher();
    HomeActivity home = home(frame);
    NearListActivity nearby = openTab(frame, TAB_NEARBY, NearListActivity.class);
    frame.onTabChanged(0);
    waitUntil("Home is back", () -> frame.getLocalActivityManager().getCurrentActivity() == home);

    home.findViewById(R.id.home_city_name).performClick();
    Intent request = nextStarted();
    // The city list is opened from the intent Home started, so its result can be delivered back to
    // Home with that same intent.
    CityChangeActivity cities = (CityChangeActivity) open(request);
    ListView list = cities.findViewById(R.id.citychange_lv);
    // within D by full pinyin (dinganxian, dongfangshi), not in the server's order
    assertEquals("定安县", ((SortModel) list.getAdapter().getItem(0)).getName());
    assertEquals("东方市", ((SortModel) list.getAdapter().getItem(1)).getName());
    assertEquals("海口市", ((SortModel) list.getAdapter().getItem(2)).getName());
    assertEquals("三亚市", ((SortModel) list.getAdapter().getItem(3)).getName());
    SideBar bar = cities.findViewById(R.id.sidebar);
    // The side bar splits its height evenly among SideBar.LETTERS; 18.5 letter heights down is the
    // middle of the entry at index 18, which the test expects to be S.
    float y = bar.getHeight() * (18.5f / SideBar.LETTERS.length); // "S"
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
    assertEquals("S", text(cities, R.id.tv_worddialog));
    screenshot(cities, "home_citychange");

    // Position 3 is 三亚市 in the sorted list; the pick finishes the screen, and delivering its
    // result makes Home save the city, destroy the Nearby tab and build a new one on the next
    // visit.
    clickItem(list, 3);
    assertTrue(cities.isFinishing());
    deliver(home, request, cities);
    assertEquals("三亚市", text(home, R.id.home_city_name));
    assertEquals("00117002", new PreferencesManagerUtil(home).getUserCityCode(null));
    assertTrue(nearby.isDestroyed());
    assertNotSame(nearby, openTab(frame, TAB_NEARBY, NearListActivity.class));
  }

  // ---- search

  @Test
  public void searchOpensTheProductListAndKeepsTheKeyword() throws Exception {
    HomeActivity home = home(startFromLauncher());
    home.findViewById(R.id.image_home_search).performClick();
    SearchActivity search = (SearchActivity) open(nextStarted());
    View button = search.findViewById(R.id.btn_search);
    // The search button stays disabled while the keyword field is empty.
    assertFalse(button.isEnabled());
    ((EditText) search.findViewById(R.id.et_search)).setText("洗剪吹");
    assertTrue(button.isEnabled());
    button.performClick();
    Intent list = nextStarted();
    assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
    assertEquals("洗剪吹", list.getStringExtra("keywords"));
    // After starting the list the search screen closes itself, so the second search below is a new
    // instance whose history holds the keyword.
    assertTrue(search.isFinishing());

    home.findViewById(R.id.image_home_search).performClick();
    SearchActivity again = (SearchActivity) open(nextStarted());
    ListView history = again.findViewById(R.id.lv_search_history);
    // Tapping the field shows the history list, newest keyword first.
    again.findViewById(R.id.et_search).performClick();
    assertEquals(View.VISIBLE, history.getVisibility());
    assertEquals("洗剪吹", history.getAdapter().getItem(0));
    // The screenshot draws the window's current layout, so the test waits until the history has a
    // height.
    waitUntil("the history is laid out", () -> history.getHeight() > 0);
    screenshot(again, "home_search");
    AdapterView<?> hot = again.findViewById(R.id.gridview_default_keywords);
    // The hot keyword at position 4 opens category 3 with subCategory 62; the list it starts must
    // then show only the city's four salons with deals, shops 1001 to 1004.
    clickItem(hot, 4);
    Intent hair = nextStarted();
    assertEquals(3, hair.getIntExtra("category", -1));
    assertEquals(62, hair.getIntExtra("subCategory", -1));
    ListView hairList = ((ProductListActivity) open(hair)).findViewById(R.id.product_listview);
    Adapter salons = ((HeaderViewListAdapter) hairList.getAdapter()).getWrappedAdapter();
    waitUntil("海口市's four hair salons with deals", () -> salons.getCount() == 4);
    for (int i = 0; i < salons.getCount(); i++) {
      int shop = ((ProductListIndexBean) salons.getItem(i)).getPartnerId();
      assertTrue("a hair salon: " + shop, shop >= 1001 && shop <= 1004);
    }
  }

  // ---- scan

  @Test
  public void homeScanShowsTheResultAndOpensALink() {
    FrameActivity frame = startFromLauncher();
    HomeActivity home = home(frame);
    // The scanned link is shown in a dialog; its positive button opens the same URL in
    // BrowserActivity.
    scan(home, R.id.image_home_scaning, "http://www.shop.example/p/2001");
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals("http://www.shop.example/p/2001", text(dialog, R.id.tv_dialog_content));
    dialog.findViewById(R.id.exit_positive_btn).performClick();
    Intent page = nextStarted();
    assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
    assertEquals("http://www.shop.example/p/2001", page.getStringExtra("url"));
  }

  // ---- hot business areas

  @Test
  public void hotAreasShowShopsAreasAndCategoriesAndOpenThem() throws Exception {
    HomeActivity home = home(startFromLauncher());
    // Menu position 6 is the hot business areas entry, as the menu test checks.
    clickItem((AdapterView<?>) home.findViewById(R.id.home_menu_gridview), 6);
    HotBusinessAreaActivity hot = (HotBusinessAreaActivity) open(nextStarted());
    AdapterView<?> shops = hot.findViewById(R.id.image_gridview);
    AdapterView<?> areas = hot.findViewById(R.id.area_gridview);
    AdapterView<?> kinds = hot.findViewById(R.id.keytype_gridview);
    waitUntil("the three grids", () -> shops.getAdapter().getCount() > 0 && areas.getAdapter().getCount() > 0
        && kinds.getAdapter().getCount() > 0);
    screenshot(hot, "home_hot_area");

    clickItem(shops, 0);
    assertEquals("1001", nextStarted().getStringExtra("partnerid"));
    // An area starts the product list with the area's name as a filter, so every deal it shows
    // must come from one of the three shops listed below.
    clickItem(areas, 0);
    Intent area = nextStarted();
    assertEquals("国贸", area.getStringExtra("districtname"));
    ProductListActivity list = (ProductListActivity) open(area);
    ListView rows = list.findViewById(R.id.product_listview);
    Adapter products = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
    waitUntil("the area's deals", () -> products.getCount() > 0);
    for (int i = 0; i < products.getCount(); i++) {
      int shop = ((ProductListIndexBean) products.getItem(i)).getPartnerId();
      assertTrue("a shop at 国贸: " + shop, shop == 1001 || shop == 1007 || shop == 1014);
    }
    // A category entry starts the list by category and subCategory numbers rather than by name.
    clickItem(kinds, 0);
    Intent kind = nextStarted();
    assertEquals(1, kind.getIntExtra("category", -1));
    assertEquals(11, kind.getIntExtra("subCategory", -1));
  }

  // ---- version check

  @Test
  public void aNewerVersionShowsTheUpdateDialogAndTheServiceDownloadsIt() throws Exception {
    // The server reports 2.0 as the newest version, which sets off the update dialog after the
    // start.
    server.store().latestVersion = "2.0";
    // External storage is reported as mounted before the start; the downloaded package is later
    // read from getExternalFilesDir.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    startFromLauncher();
    // FrameActivity's free-space dialog may show first: wait for the update dialog itself.
    waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog
        && ShadowDialog.getLatestDialog().isShowing());
    Dialog dialog = ShadowDialog.getLatestDialog();
    dialog.findViewById(R.id.exit_positive_btn).performClick();
    // The dialog's positive button starts AppUpdateService with a download URL built from BASE_URL
    // and the version.
    Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(AppUpdateService.class.getName(), start.getComponent().getClassName());
    assertEquals(ResponseClient.BASE_URL + "download/yiye-2.0.apk", start.getStringExtra("downloadUrl"));

    // Robolectric records the service start but does not run it, so the test builds the service
    // from that intent and delivers one start command itself.
    AppUpdateService service = Robolectric.buildService(AppUpdateService.class, start).create().startCommand(0, 1).get();
    // The service stops itself once the download ends; then yiye_2.0.apk must hold data and the
    // install intent's content address must read back the same number of bytes.
    waitUntil("the download ends", () -> shadowOf(service).isStoppedBySelf());
    File apk = new File(service.getExternalFilesDir(null), "yiye_2.0.apk");
    assertTrue(apk.length() > 0);
    Intent install = nextStarted();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    // The installer is another app: it gets a content address it is allowed to read, not a file path.
    assertEquals("content", install.getData().getScheme());
    assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    try (InputStream in = service.getContentResolver().openInputStream(install.getData())) {
      assertEquals(apk.length(), in.readAllBytes().length);
    }
  }

  // ---- browser

  @Test
  public void browserLoadsThePageWithHistoryTitleAndProgress() throws Exception {
    HomeActivity home = home(startFromLauncher());
    ViewFlow carousel = home.findViewById(R.id.viewflow);
    waitUntil("the carousel", () -> carousel.getAdapter() != null);
    // Three places after the carousel's current ad sits the web-page ad, whose URL ends in the
    // guide image path checked below.
    carousel.setSelection(carousel.getSelectedItemPosition() + 3);
    carousel.getSelectedView().performClick();
    BrowserActivity browser = (BrowserActivity) open(nextStarted());
    WebView web = browser.findViewById(R.id.webView);
    ShadowWebView shadow = shadowOf(web);
    assertTrue(shadow.getLastLoadedUrl().endsWith("/img/guide_summer_640x960.png"));

    // The test plays the web engine's part through the shadow's chrome client: progress 40 shows
    // the horizontal bar, 100 hides it, and a received title goes into tv_title.
    shadow.getWebChromeClient().onProgressChanged(web, 40);
    assertEquals(View.VISIBLE, browser.findViewById(R.id.progressbar_horizontal).getVisibility());
    shadow.getWebChromeClient().onReceivedTitle(web, "夏季护发指南");
    shadow.getWebChromeClient().onProgressChanged(web, 100);
    assertEquals(View.GONE, browser.findViewById(R.id.progressbar_horizontal).getVisibility());
    assertEquals("夏季护发指南", text(browser, R.id.tv_title));

    // the engine's part: the page enters the history, then a link on it is followed
    String next = ResponseClient.BASE_URL + "show/product/2001";
    shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
    shadow.pushEntryToHistory(next);
    // While a page loads the refresh button is disabled; onPageFinished enables it again.
    shadow.getWebViewClient().onPageStarted(web, next, null);
    assertFalse(browser.findViewById(R.id.refresh_button).isEnabled());
    shadow.getWebViewClient().onPageFinished(web, next);
    assertTrue(browser.findViewById(R.id.refresh_button).isEnabled());
    screenshot(browser, "home_browser");
    // With the link page current in a two-entry history, back is enabled and forward is not.
    assertTrue(browser.findViewById(R.id.back_button).isEnabled());
    assertFalse(browser.findViewById(R.id.forward_button).isEnabled());
    // Back and refresh act on the WebView, each counted once by the shadow; btn_back instead
    // closes the screen.
    browser.findViewById(R.id.back_button).performClick();
    assertEquals(1, shadow.getGoBackInvocations());
    browser.findViewById(R.id.refresh_button).performClick();
    assertEquals(1, shadow.getReloadInvocations());
    browser.findViewById(R.id.btn_back).performClick();
    assertTrue(browser.isFinishing());
  }

  // ---- network receiver

  @Test
  public void theNetworkReceiverLogsTheState() {
    startFromLauncher();
    Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
    // Android 7.0 and later deliver it to no receiver a manifest declares: the start registers one.
    assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(change, 0).isEmpty());
    // The receiver registered at start logs the network state at INFO with a message starting
    // "NetWork Connect State is".
    RuntimeEnvironment.getApplication().sendBroadcast(change);
    waitUntil("the state is logged", () -> ShadowLog.getLogs().stream()
        .anyMatch(l -> l.type == Log.INFO && l.msg.startsWith("NetWork Connect State is")));
  }

  // ---- rules and error paths

  @Test
  public void pullToRefreshAfterLoadingMoreStartsAgainFromTheFirstPage() {
    HomeActivity home = startAtHomeWithFeed(startFromLauncher());
    PullRefreshListView feed = home.findViewById(R.id.home_pullrefresh_listview);
    // firstPage counts the headers, one page of products and the footer; loading more adds four,
    // and a refresh must drop those four and show the footer's load-more child again.
    int firstPage = feed.getAdapter().getCount();
    View footer = feed.getAdapter().getView(firstPage - 1, null, feed);
    footer.performClick();
    waitUntil("the second page", () -> feed.getAdapter().getCount() == firstPage + 4);
    feed.triggerRefresh(true);
    waitUntil("the first page alone", () -> feed.getAdapter().getCount() == firstPage);
    assertEquals("more pages again", View.VISIBLE, ((ViewGroup) footer).getChildAt(0).getVisibility());
  }

  @Test
  public void aCityWithNoDealsShowsTheEmptyTip() {
    // 东方市 is a known city with no deals, so the feed answers empty and Home shows the empty-data
    // tip.
    server.store().cities.add(new JSONObject(true).fluentPut("code", "00117003")
        .fluentPut("name", "东方市").fluentPut("provincecode", "00117"));
    LocationClient.sCity = "东方市";
    HomeActivity home = home(startFromLauncher());
    TextView tip = home.findViewById(R.id.home_failed_tips);
    waitUntil("the empty tip", () -> tip.getVisibility() == View.VISIBLE);
    assertEquals(home.getString(R.string.loading_data_empty), tip.getText().toString());
  }

  @Test
  public void aLocatedCityOutsideTheListFallsBackToTheDefault() {
    // 广州市 is not in the server's city list, so Home falls back to the default city name and saves
    // 00117001.
    LocationClient.sCity = "广州市";
    HomeActivity home = home(startFromLauncher());
    assertEquals(home.getString(R.string.default_city), text(home, R.id.home_city_name));
    assertEquals("00117001", new PreferencesManagerUtil(home).getUserCityCode(null));
  }

  @Test
  public void withNoNewerVersionHomeAsksNothingAndMoreSaysItIsTheNewest() {
    FrameActivity frame = startFromLauncher();
    // With the server's default version More reports the app as newest, and no dialog at all was
    // shown, so Home asked nothing.
    MoreActivity more = openTab(frame, TAB_MORE, MoreActivity.class);
    String newest = more.getString(R.string.check_client_version_current_is_newest);
    waitUntil("More has the answer", () -> newest.equals(text(more, R.id.tv_check_version_tips)));
    assertEquals(null, ShadowDialog.getLatestDialog());
  }

  @Test
  public void aScannedTextThatIsNotALinkOpensNothing() {
    FrameActivity frame = startFromLauncher();
    HomeActivity home = home(frame);
    // A bare number is not a link: the dialog's positive button is not labelled to open one and
    // clicking it starts no activity.
    scan(home, R.id.image_home_scaning, "6901234567890");
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals("6901234567890", text(dialog, R.id.tv_dialog_content));
    assertFalse(home.getString(R.string.scan_open_link).equals(text(dialog, R.id.exit_positive_btn)));
    dialog.findViewById(R.id.exit_positive_btn).performClick();
    assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
  }

  @Test
  public void anAdOfAnotherLinkTypeOpensTheShopSiteWithHttpAdded() {
    server.store().ads.get(4).put("linktype", 9);
    HomeActivity home = home(startFromLauncher());
    AdapterView<?> grid = home.findViewById(R.id.home_adv_gridview);
    waitUntil("the ad grid", () -> grid.getAdapter().getCount() == 4);
    clickItem(grid, 0);
    BrowserActivity browser = (BrowserActivity) open(nextStarted());
    assertEquals("http://www.shop.example", shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
  }

  @Test
  public void searchHistoryKeepsTheNewestThirtyFiltersWhileTypingAndIsCleared() {
    HomeActivity home = home(startFromLauncher());
    // Thirty-one searches, k1 to k31, each taking the list intent it starts so that nextStarted
    // finds the next search screen.
    for (int i = 1; i <= 31; i++) {
      home.findViewById(R.id.image_home_search).performClick();
      SearchActivity search = (SearchActivity) open(nextStarted());
      ((EditText) search.findViewById(R.id.et_search)).setText("k" + i);
      search.findViewById(R.id.btn_search).performClick();
      nextStarted();
    }
    home.findViewById(R.id.image_home_search).performClick();
    SearchActivity search = (SearchActivity) open(nextStarted());
    ListView history = search.findViewById(R.id.lv_search_history);
    // Only the thirty newest keywords are kept, newest first: k31 down to k2, with k1 dropped.
    assertEquals(30 + 1, history.getAdapter().getCount()); // and the clear footer
    assertEquals("k31", history.getAdapter().getItem(0));
    assertEquals("k2", history.getAdapter().getItem(29));

    ((EditText) search.findViewById(R.id.et_search)).setText("k1");
    // Of k2 to k31, only k10 to k19 contain "k1", so the filtered list holds ten keywords plus the
    // footer, with k19 first.
    assertEquals(10 + 1, history.getAdapter().getCount()); // k19 .. k10
    assertEquals("k19", history.getAdapter().getItem(0));
    // The clear control sits in the footer, at position 10 after the ten filtered rows; clearing
    // leaves only the footer.
    history.getAdapter().getView(10, null, history).findViewById(R.id.lin_search_clear_footer).performClick();
    assertEquals(0 + 1, history.getAdapter().getCount());
  }
}
