/*
 * Drives the app's group-buy flows from the launcher under Robolectric and checks what each screen
 * shows and what the server's store records. The flows cover Home, the product list and its map,
 * the deal screen, order commit, payment, the Mine tab's order and ticket lists, and the comment
 * screens. Before or while a screen is open, a test changes server state either directly through
 * server.store() and OrderEndpoints or by posting requests as the logged-in user. The order
 * helpers read Constants.userId, so every test that uses them logs in first. Asynchronous answers
 * are never assumed; each is awaited with waitUntil.
 */
package com.evdazo.huilin.yiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.evdazo.huilin.yiye.activity.AddCommentAfterConsumeActivity;
import com.evdazo.huilin.yiye.activity.BigImageActivity;
import com.evdazo.huilin.yiye.activity.BindMobileActivity;
import com.evdazo.huilin.yiye.activity.CommentListActivity;
import com.evdazo.huilin.yiye.activity.CouponDownloadDetailActivity;
import com.evdazo.huilin.yiye.activity.DetailsProductActivity;
import com.evdazo.huilin.yiye.activity.FrameActivity;
import com.evdazo.huilin.yiye.activity.HomeActivity;
import com.evdazo.huilin.yiye.activity.ImageViewListActivity;
import com.evdazo.huilin.yiye.activity.LoginActivity;
import com.evdazo.huilin.yiye.activity.MyCommentListActivity;
import com.evdazo.huilin.yiye.activity.MyGroupTicketActivity;
import com.evdazo.huilin.yiye.activity.MyOrderAlreadyPayActivity;
import com.evdazo.huilin.yiye.activity.MyOrderWaitingPayActivity;
import com.evdazo.huilin.yiye.activity.OrderBuySucceedActivity;
import com.evdazo.huilin.yiye.activity.OrderCommitActivity;
import com.evdazo.huilin.yiye.activity.OrderDetailActivity;
import com.evdazo.huilin.yiye.activity.OrderPayActivity;
import com.evdazo.huilin.yiye.activity.PartnerDetailActivity;
import com.evdazo.huilin.yiye.activity.PersonalActivity;
import com.evdazo.huilin.yiye.activity.ProductDetailActivity;
import com.evdazo.huilin.yiye.activity.ProductListActivity;
import com.evdazo.huilin.yiye.activity.ProductListMapActivity;
import com.evdazo.huilin.yiye.adapter.HotAreaAdapter;
import com.evdazo.huilin.yiye.model.Bizzoneinfo;
import com.evdazo.huilin.yiye.stub.OrderEndpoints;
import com.evdazo.huilin.yiye.stub.Store;
import com.evdazo.huilin.yiye.util.PasswordUtil;
import com.evdazo.huilin.yiye.widget.CustomDialog;
import com.evdazo.huilin.yiye.widget.PullRefreshListView;
import com.unionpay.uppay.PayActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Group-buy products, orders, payment, tickets and comments, each run from the screen that offers
 * it as a user reaches it from the start. Leaves a screenshot of each screen under target/screens.
 */
public class OrderJobsTest extends AppTestCase {

  /** The shown view of the list's row at the adapter position (headers left out). */
  private static View row(ListView list, int position) {
    // ListView positions count header views but adapter positions do not, so the header count is
    // added. For example, with one header, adapter position 0 is list position 1.
    list.setSelection(position + list.getHeaderViewsCount());
    // getChildAt indexes only the children on screen, counted from the first visible position, and
    // gives null until a layout pass has placed the row. For example, position 3 with one header
    // and first visible 2 is child 2, so the test waits for the layout rather than reading it at
    // once.
    waitUntil("row " + position + " is laid out", () -> !list.isLayoutRequested() && list.getChildAt(
        position + list.getHeaderViewsCount() - list.getFirstVisiblePosition()) != null);
    // Uses the same child index as the wait above, so the returned view is the row the wait saw
    // laid out.
    return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
  }

  /** Scrolls the list to its end, as a user's fling would, which asks for the next page. */
  private static void scrollToEnd(ListView list) {
    // getCount includes headers and footers, so count - 1 selects the footer, the list's very last
    // view.
    list.setSelection(list.getCount() - 1);
    // setSelection takes effect only on the next layout, so the scroll-idle callback below would
    // see the old range without this wait.
    waitUntil("the list is at its end", () -> list.getLastVisiblePosition() == list.getCount() - 1);
    ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
  }

  /** True while the list offers a next page (its load-more footer shows). */
  private static boolean offersMore(ListView list) {
    // The prompt text sits inside the footer layout, and the footer's own visibility is what is
    // read. Any state other than VISIBLE, GONE or INVISIBLE alike, counts as no next page.
    return ((View) list.findViewById(R.id.prompt_textView).getParent()).getVisibility() == View.VISIBLE;
  }

  /** More hair shops in 国贸, each with a deal like 2001, so the lists run to a second page. */
  private void addShops(int count) {
    // The store is the one the server answers from, so shops and deals added here appear in every
    // later response.
    Store store = server.store();
    for (int i = 0; i < count; i++) {
      // Each new shop is a clone of shop 1001 with its id and name overwritten, so it answers the
      // same queries as 1001 but counts as a separate row.
      JSONObject shop = (JSONObject) store.partner(1001).clone();
      // Ids run upward from 1101. For example, count 6 gives shops 1101 to 1106 and deals 2101 to
      // 2106.
      shop.put("partnerid", 1101 + i);
      shop.put("partnername", "新店" + i);
      store.partners.add(shop);
      // The deal is cloned from 2001, so it has the same price and category and lands in the same
      // list as 2001.
      JSONObject deal = (JSONObject) store.product(2001).clone();
      deal.put("productid", 2101 + i);
      // The cast makes Arrays.asList yield a List<Object> for the JSONArray constructor. The
      // one-element array ties each deal to its own new shop only.
      deal.put("partnerids", new JSONArray(Arrays.asList((Object) (1101 + i))));
      store.products.add(deal);
    }
  }

  /** The request an order screen sends about the logged-in user's order. */
  private static Bundle orderParams(String orderId) {
    // These two keys identify the order to the server. Constants.userId must already hold the
    // logged-in user, or the request names no owner.
    Bundle params = new Bundle();
    params.putString("customerid", Constants.userId);
    params.putString("orderid", orderId);
    return params;
  }

  /** An order of the logged-in user, waiting for payment; its id. */
  private static String placeOrder(int productId, int count) throws Exception {
    Bundle params = new Bundle();
    params.putString("customerid", Constants.userId);
    // The product id is sent as JSON array text. For example, 2001 becomes "[2001]".
    params.putString("productid", "[" + productId + "]");
    params.putInt("count", count);
    // post returns an org.json object, and the order id is read from it as a string, ready for
    // orderParams.
    return post("createorder", params).getString("orderid");
  }

  /** An order of the logged-in user, paid from the balance; its ticket codes. */
  private static List<String> placePaidOrder(int productId, int count) throws Exception {
    String orderId = placeOrder(productId, count);
    Bundle pay = orderParams(orderId);
    // Asks the server to pay the order from the user's balance, so no payment screen is involved.
    pay.putBoolean("useblance", true);
    post("payorder", pay);
    // The paid order's tickets are read back from the order detail, because payorder's own answer
    // is not used.
    org.json.JSONArray tickets = post("getorderdetail", orderParams(orderId)).getJSONArray("couponlist");
    List<String> codes = new ArrayList<String>();
    for (int i = 0; i < tickets.length(); i++) {
      // Codes keep the order of couponlist, and tests rely on it: index 0 is the first ticket row
      // the order detail shows.
      codes.add(tickets.getJSONObject(i).getString("tdcode"));
    }
    return codes;
  }

  /** The orders the stand-in keeps. */
  private List<JSONObject> orders() {
    // The list belongs to the current store, so tests can read an order's fields directly. get(0)
    // is the first order placed in the test.
    return OrderEndpoints.of(server.store()).orders;
  }

  /** A logged-in user on the Mine tab, the screen its row opens. */
  private Activity openFromMine(FrameActivity frame, int rowId) {
    // The row click only starts an intent. nextStarted takes that intent, and open brings the
    // screen up.
    openTab(frame, FrameActivity.TAB_INDEX_PERSONAL, PersonalActivity.class).findViewById(rowId).performClick();
    return open(nextStarted());
  }

  /** The CustomDialog on screen. */
  private static Dialog shownDialog() {
    // Only a CustomDialog that is showing counts. The photo-source dialog and alert dialogs are
    // not CustomDialogs, so an older one cannot satisfy the wait.
    waitUntil("a dialog is shown", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog
        && ShadowDialog.getLatestDialog().isShowing());
    return ShadowDialog.getLatestDialog();
  }

  /** Home's menu item at the position, as a tap opens it. */
  private Activity openFromHomeMenu(FrameActivity frame, int position) {
    HomeActivity home = openTab(frame, FrameActivity.TAB_INDEX_HOME, HomeActivity.class);
    AdapterView<?> menu = home.findViewById(R.id.home_menu_gridview);
    // A null view is passed and the id equals the position. This is enough for Home's menu
    // listener, which reacts to the position.
    menu.performItemClick(null, position, position);
    return open(nextStarted());
  }

  /** The deal in Home's feed at the position, as a tap opens it. */
  private ProductDetailActivity openDealFromHome(FrameActivity frame, int position) {
    // Reads whatever screen the frame shows now, so Home must be the current tab. That holds right
    // after startFromLauncher or logInAndGoHome.
    HomeActivity home = (HomeActivity) frame.getLocalActivityManager().getCurrentActivity();
    ListView feed = home.findViewById(R.id.home_pullrefresh_listview);
    // The feed needs more rows than the position, or row() would wait on a row that never comes.
    waitUntil("Home shows its feed", () -> rows(feed) > position);
    row(feed, position).performClick();
    ProductDetailActivity detail = (ProductDetailActivity) open(nextStarted());
    // scrollParentLayout becomes visible once the deal's data has been filled in, so assertions
    // made earlier would read empty fields.
    waitUntil("the deal is shown",
        () -> detail.findViewById(R.id.scrollParentLayout).getVisibility() == View.VISIBLE);
    return detail;
  }

  @Test
  public void productListShowsTheCategorysShopsAndARowOpensTheProduct() throws Exception {
    FrameActivity frame = startFromLauncher();
    // Menu item 7 opens the product list for the category asserted below.
    ProductListActivity list = (ProductListActivity) openFromHomeMenu(frame, 7);
    ListView listView = list.findViewById(R.id.product_listview);
    waitUntil("the first page is shown", () -> rows(listView) > 0);
    assertEquals("美容美发", text(list, R.id.text_category));
    // Five shops in the store belong to this category, and all fit on one page.
    assertEquals(5, rows(listView));
    screenshot(list, "product_list");
    // The refresh button reads this static address in place of a real location fix.
    LocationClient.sAddrStr = "海南省海口市美兰区海甸岛";
    // The finally block puts the address back, so later tests see the header they expect.
    try {
      list.findViewById(R.id.img_header_refesh).performClick();
      waitUntil("the header shows the new place",
          () -> LocationClient.sAddrStr.equals(text(list, R.id.text_header_address)));
    } finally {
      LocationClient.sAddrStr = "海南省海口市龙华区国贸大道";
    }
    // The sort picker is a PopupWindow, reached through the application shadow's latest popup
    // rather than through the activity.
    list.findViewById(R.id.layout_sort).performClick();
    View sorts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    ((AdapterView<?>) sorts.findViewById(R.id.listView)).performItemClick(null, 3, 3);
    // Picking item 3 updates the label at once, while the list itself reloads from the server.
    assertEquals("价格最低", text(list, R.id.text_sort));
    // The row count and the first shop are checked together, because the old page also has 5 rows
    // and would pass a count-only wait.
    waitUntil("the cheapest deal's shop comes first", () -> rows(listView) == 5 && "名剪造型(海秀店)".equals(
        text(row(listView, 0), R.id.product_list_partner_name)));

    // Each shop row lists its deals inside this container. Tapping the first child opens that
    // deal.
    ViewGroup products = row(listView, 0).findViewById(R.id.partner_products_content_layout);
    products.getChildAt(0).performClick();
    Intent detail = nextStarted();
    assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
    // The deal id travels as a string extra named "id".
    assertEquals("2004", detail.getStringExtra("id"));
  }

  @Test
  public void productDetailShowsTheDealAndItsCommentsAndOpensImagesDetailsAndBuying() throws Exception {
    // The first deal in Home's feed is 2001, the one whose fields are asserted below.
    ProductDetailActivity detail = openDealFromHome(startFromLauncher(), 0);
    waitUntil("its comments are shown",
        () -> detail.findViewById(R.id.lin_group_detail_comment_all).getVisibility() == View.VISIBLE);
    assertEquals("洗剪吹套餐", text(detail, R.id.product_introduction_textView));
    assertEquals("38", text(detail, R.id.current_price_textView));
    // Each comment shown on the detail screen is one child of lin_comments.
    assertEquals(2, ((ViewGroup) detail.findViewById(R.id.lin_comments)).getChildCount());
    screenshot(detail, "product_detail");
    // Sharing opens a popup window and does not start another screen.
    detail.findViewById(R.id.btn_detail_shared).performClick();
    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

    AdapterView<?> gallery = detail.findViewById(R.id.group_buy_gallery);
    gallery.performItemClick(null, 0, 0);
    BigImageActivity images = (BigImageActivity) open(nextStarted());
    // The page label counts from 1 over the deal's four images, so tapping image 0 shows 1/4.
    assertEquals("1/4", text(images, R.id.tv_bigimage_page));
    screenshot(images, "big_image");

    detail.findViewById(R.id.view_image_txt_detail_button).performClick();
    DetailsProductActivity page = (DetailsProductActivity) open(nextStarted());
    screenshot(page, "details_product");

    // The buy button is looked up inside flow_view, so the tap lands on that layout's copy of the
    // button.
    detail.findViewById(R.id.flow_view).findViewById(R.id.buy_button).performClick();
    // No one has logged in yet, so buying leads to the login screen instead of the order screen.
    assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
  }

  @Test
  public void aSecondSortBeforeTheFirstAnswersShowsOnlyItsPage() throws Exception {
    ProductListActivity list = (ProductListActivity) openFromHomeMenu(startFromLauncher(), 7);
    ListView listView = list.findViewById(R.id.product_listview);
    waitUntil("the first page is shown", () -> rows(listView) == 5);
    // Both sorts are picked back to back, so the second request goes out before the first answer
    // has arrived.
    for (int sort : new int[] {3, 1}) {
      list.findViewById(R.id.layout_sort).performClick();
      View sorts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
      ((AdapterView<?>) sorts.findViewById(R.id.listView)).performItemClick(null, sort, sort);
    }
    // At least 5 rows means at least one answer has been applied.
    waitUntil("both answers are in", () -> rows(listView) >= 5);
    // The pause gives a late first answer time to come back. Idling the main looper then runs
    // whatever it posted.
    Thread.sleep(500);
    ShadowLooper.idleMainLooper();
    // Exactly 5 rows shows that the late answer did not add its page to the newer one.
    assertEquals(5, rows(listView));
  }

  @Test
  public void anAreaPickedInTheListShowsTheZonesShops() throws Exception {
    ProductListActivity list = (ProductListActivity) openFromHomeMenu(startFromLauncher(), 7);
    ListView listView = list.findViewById(R.id.product_listview);
    // Waiting for the full first page ensures the area filter replaces a loaded list rather than
    // racing the first load.
    waitUntil("the first page is shown", () -> rows(listView) == 5);
    list.findViewById(R.id.layout_area).performClick();
    View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    ((AdapterView<?>) picker.findViewById(R.id.district_listView)).performItemClick(null, 1, 0);
    ((AdapterView<?>) picker.findViewById(R.id.business_zone_listView)).performItemClick(null, 1, 0);
    // Only one of the category's five shops lies in the picked zone.
    waitUntil("only the shops of 国贸 are left", () -> rows(listView) == 1);
    assertEquals("国贸", text(list, R.id.text_area));
    assertEquals("丝域美发(国贸店)",
        text(row(listView, 0), R.id.product_list_partner_name));
  }

  @Test
  public void aHotAreaOpensTheListOfItsZonesShops() throws Exception {
    // Menu item 6 opens the hot-area screen.
    Activity hot = openFromHomeMenu(startFromLauncher(), 6);
    AdapterView<?> areas = hot.findViewById(R.id.area_gridview);
    // The screen sends no district request of its own; its grid gets getdistrictlist's 国贸.
    ((HotAreaAdapter) areas.getAdapter()).setBizzoneinfos(Arrays.asList(new Bizzoneinfo(new org.json.JSONObject(
        "{\"code\":\"0011700100101\",\"name\":\"国贸\",\"parentid\":\"00117001001\"}"))));
    // Tapping the zone opens the product list already filtered to that zone.
    areas.performItemClick(null, 0, 0);
    ProductListActivity list = (ProductListActivity) open(nextStarted());
    ListView listView = list.findViewById(R.id.product_listview);
    waitUntil("the zone's shops are shown", () -> rows(listView) > 0);
    // Without the category filter, the zone still holds just one shop.
    assertEquals(1, rows(listView));
    assertEquals("国贸", text(list, R.id.text_area));
  }

  @Test
  public void theListLoadsTenShopsAPageAndStopsAtTheLast() throws Exception {
    // Six new shops make 11 in the category, which is one full page of 10 and a second page of 1.
    addShops(6);
    ProductListActivity list = (ProductListActivity) openFromHomeMenu(startFromLauncher(), 7);
    ListView listView = list.findViewById(R.id.product_listview);
    waitUntil("the first page is shown", () -> rows(listView) == 10);
    // After a full first page the footer offers more.
    assertTrue(offersMore(listView));
    scrollToEnd(listView);
    // The second page is appended to the first rather than replacing it, so the count grows to 11.
    waitUntil("the second page is added", () -> rows(listView) == 11);
    // A short page is taken as the last one, so the footer hides.
    assertFalse(offersMore(listView));
    ((PullRefreshListView) listView).triggerRefresh(false);
    // A pull-to-refresh reloads from page 1, so the list drops back to 10 rows instead of keeping
    // 11.
    waitUntil("a pull starts again from the first page", () -> rows(listView) == 10);
  }

  @Test
  public void anEmptyListShowsTheEmptyViewAndItsIconRetries() throws Exception {
    Store store = server.store();
    // The products are copied before clearing, so the same records can be put back for the retry.
    List<JSONObject> products = new ArrayList<JSONObject>(store.products);
    store.products.clear();
    ProductListActivity list = (ProductListActivity) openFromHomeMenu(startFromLauncher(), 7);
    View empty = list.findViewById(R.id.empty_layout);
    // With no products, the empty layout shows in place of rows.
    waitUntil("the empty view shows", () -> empty.getVisibility() == View.VISIBLE);
    screenshot(list, "product_list_empty");
    // The store is refilled before the retry, so the retried request finds the five shops.
    store.products.addAll(products);
    // The empty icon sends the request again, and the next line waits on its answer.
    empty.findViewById(R.id.empty_icon).performClick();
    ListView listView = list.findViewById(R.id.product_listview);
    waitUntil("the retry shows the shops", () -> rows(listView) == 5);
    // A successful retry hides the empty layout again.
    assertEquals(View.GONE, empty.getVisibility());
  }

  /** The map screen of the product list that Home's menu item opens. */
  private ProductListMapActivity openMap(int menuPosition) {
    // The map opens from the list screen, so it starts with the same category as the list.
    ProductListActivity list = (ProductListActivity) openFromHomeMenu(startFromLauncher(), menuPosition);
    // btn_map starts the map screen. Its intent is taken from the started activities.
    list.findViewById(R.id.btn_map).performClick();
    return (ProductListMapActivity) open(nextStarted());
  }

  @Test
  public void theMapPinsTheShopsAndAPinsPopupOpensTheShopOrTheProduct() throws Exception {
    ProductListMapActivity map = openMap(7);
    BaiduMap baiduMap = ((MapView) map.findViewById(R.id.mapView)).getMap();
    // Each shop on the page is pinned as one overlay, so 5 shops give 5 markers.
    waitUntil("the shops are pinned", () -> baiduMap.getOverlays().size() == 5);
    screenshot(map, "product_list_map");

    // The first overlay is the marker of shop 1001, the shop named in the popup.
    baiduMap.performMarkerClick((Marker) baiduMap.getOverlays().get(0));
    // A marker tap shows an info window, and its view holds the shop and its deals.
    View popup = baiduMap.getInfoWindow().getView();
    assertEquals("丝域美发(国贸店)", text(popup, R.id.map_product_name_textview));
    ViewGroup products = popup.findViewById(R.id.product_parent_layout);
    // Shop 1001 has two deals, and the second child is deal 2002.
    assertEquals(2, products.getChildCount());
    products.getChildAt(1).performClick();
    Intent product = nextStarted();
    assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
    assertEquals("2002", product.getStringExtra("id"));
    // Tapping the shop part opens the shop itself, with its id passed as a string extra.
    popup.findViewById(R.id.partner_layout).performClick();
    Intent shop = nextStarted();
    assertEquals(PartnerDetailActivity.class.getName(), shop.getComponent().getClassName());
    assertEquals("1001", shop.getStringExtra("partnerid"));
  }

  @Test
  public void zoomingTheMapInAndOutStepsThroughThePages() throws Exception {
    // Eleven shops give a full first page of 10 pins and a second page of 1.
    addShops(6);
    ProductListMapActivity map = openMap(7);
    BaiduMap baiduMap = ((MapView) map.findViewById(R.id.mapView)).getMap();
    waitUntil("the first page is pinned", () -> baiduMap.getOverlays().size() == 10);
    // The starting zoom is read so that the steps below are relative to it.
    float zoom = baiduMap.getMapStatus().zoom;
    baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(zoom + 1));
    // One zoom-in step replaces the ten pins with the next page's single pin.
    waitUntil("the second page is pinned", () -> baiduMap.getOverlays().size() == 1);
    // Both animations are issued with no wait between them. Only the final step is checked, and it
    // must restore page one's ten pins.
    baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(zoom + 2));
    baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(zoom + 1));
    waitUntil("zooming out goes back to the first page", () -> baiduMap.getOverlays().size() == 10);
  }

  @Test
  public void aSoldOutDealSaysSoWhenBought() throws Exception {
    // Setting nownumber to 999 is what makes deal 2001 count as sold out in this test.
    server.store().product(2001).put("nownumber", 999);
    ProductDetailActivity detail = openDealFromHome(startFromLauncher(), 0);
    detail.findViewById(R.id.flow_view).findViewById(R.id.buy_button).performClick();
    assertEquals("库存不足,暂时无法购买~", latestMessage());
    // The refusal shows only a message. No screen is started.
    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
  }

  @Test
  public void aLikeAsksForLoginFirstAndThenAddsTheDealToTheFavourites() throws Exception {
    // The user is stored with the password already encrypted, so logging in with the plain
    // password matches.
    server.store().addUser("13800000003", PasswordUtil.getEncryptPassword("123456"), "2026-01-01 10:00:00");
    ProductDetailActivity detail = openDealFromHome(startFromLauncher(), 0);
    detail.findViewById(R.id.btn_detail_like).performClick();
    Intent loginIntent = nextStarted();
    // The login screen's result is handed back to the deal screen, which then sends the like it
    // was asked for.
    deliver(detail, loginIntent, submitLogin(loginIntent, "13800000003"));
    // The like button is disabled once the like has been sent, so it serves as the signal of
    // completion.
    waitUntil("the like is sent", () -> !detail.findViewById(R.id.btn_detail_like).isEnabled());
    assertEquals("成功添加到我的喜欢", latestMessage());
  }

  @Test
  public void aCouponIsDownloadedAfterLoginAndItsDialogOpensTheOrder() throws Exception {
    Store store = server.store();
    // Four comments on product 2020 are cloned from the first comment with fresh ids, so the
    // coupon's comment section has entries to show.
    for (int i = 0; i < 4; i++) {
      JSONObject c = (JSONObject) store.comments.get(0).clone();
      c.put("commentid", 4201 + i);
      c.put("productid", 2020);
      store.comments.add(c);
    }
    FrameActivity frame = startFromLauncher();
    // Logging in first lets the download go straight to its confirm dialog.
    HomeActivity home = logInAndGoHome(frame, "13800000004");
    AdapterView<?> ads = home.findViewById(R.id.home_adv_gridview);
    // Four ads means the ad grid has loaded, so position 3 exists.
    waitUntil("Home shows its ads", () -> ads.getAdapter().getCount() == 4);
    ads.performItemClick(null, 3, 3);
    CouponDownloadDetailActivity coupon = (CouponDownloadDetailActivity) open(nextStarted());
    waitUntil("the coupon is shown",
        () -> coupon.findViewById(R.id.scrollParentLayout).getVisibility() == View.VISIBLE);
    assertEquals("椰风海鲜", text(coupon, R.id.couponname_text));
    screenshot(coupon, "coupon_detail");
    // Its comments open with the coupon's category.
    waitUntil("its see-all row shows",
        () -> coupon.findViewById(R.id.view_scan_more_comment).getVisibility() == View.VISIBLE);
    coupon.findViewById(R.id.view_scan_more_comment).performClick();
    // The see-all row passes along the category of the product behind the coupon.
    assertEquals(store.product(2020).getString("category"), nextStarted().getStringExtra("category"));

    coupon.findViewById(R.id.download_button).performClick();
    // The dialog's positive button opens the order that the download created.
    shownDialog().findViewById(R.id.exit_positive_btn).performClick();
    OrderDetailActivity order = (OrderDetailActivity) open(nextStarted());
    waitUntil("the order is shown", () -> order.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
    ViewGroup codes = order.findViewById(R.id.layout_order_detail_code_number);
    // A downloaded coupon makes one ticket, and it starts out usable.
    assertEquals(1, codes.getChildCount());
    assertEquals("可使用", text(codes.getChildAt(0), R.id.textview_myalready_payorder_item_status));
    // The download created the store's first order, for product 2020.
    assertEquals(2020, orders().get(0).getIntValue("productid"));
  }

  @Test
  public void anOrderIsCommittedWithItsQuantityAndGoesToPayment() throws Exception {
    FrameActivity frame = startFromLauncher();
    logInAndGoHome(frame, "13800000005");
    ProductDetailActivity detail = openDealFromHome(frame, 0);
    detail.findViewById(R.id.flow_view).findViewById(R.id.buy_button).performClick();
    OrderCommitActivity commit = (OrderCommitActivity) open(nextStarted());
    // The bound number is shown with its middle digits masked.
    assertEquals("138****0005", text(commit, R.id.bind_phone_number_textView));
    commit.findViewById(R.id.plus_quantity_button).performClick();
    assertEquals("2", text(commit, R.id.quantity_textView));
    // The total follows the quantity: 2 × 38 = 76.
    assertEquals("76元", text(commit, R.id.total_price));
    screenshot(commit, "order_commit");
    // The change-number link starts the bind screen, and the commit screen stays open.
    commit.findViewById(R.id.update_bind_mobile_textview).performClick();
    assertEquals(BindMobileActivity.class.getName(), nextStarted().getComponent().getClassName());

    commit.findViewById(R.id.commit_order_button).performClick();
    // The commit screen finishes only once the server has made the order.
    waitUntil("the order is made", commit::isFinishing);
    Intent pay = nextStarted();
    assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
    // The quantity and the new order's id are both passed to the pay screen, with the int order id
    // sent as a string.
    assertEquals(2, pay.getIntExtra("quantity", 0));
    assertEquals(String.valueOf(orders().get(0).getIntValue("orderid")), pay.getStringExtra("order_id"));
  }

  @Test
  public void aDealPaidAtTheShopGoesStraightToTheBoughtScreen() throws Exception {
    // allowofflinepay makes deal 2001 payable at the shop, so the commit skips the pay screen.
    server.store().product(2001).put("allowofflinepay", true);
    FrameActivity frame = startFromLauncher();
    logInAndGoHome(frame, "13800000015");
    ProductDetailActivity detail = openDealFromHome(frame, 0);
    detail.findViewById(R.id.flow_view).findViewById(R.id.buy_button).performClick();
    OrderCommitActivity commit = (OrderCommitActivity) open(nextStarted());
    assertEquals("88元", text(commit, R.id.total_price));
    commit.findViewById(R.id.commit_order_button).performClick();
    waitUntil("the order is made", commit::isFinishing);
    OrderBuySucceedActivity bought = (OrderBuySucceedActivity) open(nextStarted());
    // The status line names the pay-at-shop choice.
    assertEquals("到店付款", text(bought, R.id.status_textView));
    screenshot(bought, "order_buy_succeed");
  }

  /** The pay screen of the first order in the waiting-pay list, from the Mine tab. */
  private OrderPayActivity payFirstWaitingOrder(FrameActivity frame) {
    // The waiting-pay list is opened from the Mine tab.
    MyOrderWaitingPayActivity waiting = (MyOrderWaitingPayActivity) openFromMine(frame, R.id.rl_wait_pay);
    ListView list = waiting.findViewById(R.id.myorder_waiting_pay_listview);
    waitUntil("the orders are listed", () -> rows(list) > 0);
    row(list, 0).findViewById(R.id.btn_to_pay_order).performClick();
    OrderPayActivity pay = (OrderPayActivity) open(nextStarted());
    // The balance is filled in only after the pay screen's request has been answered, so empty
    // text means it is still loading.
    waitUntil("the balance is shown", () -> text(pay, R.id.wealth_textView).length() > 0);
    return pay;
  }

  @Test
  public void anOrderIsPaidFromTheBalance() throws Exception {
    FrameActivity frame = startFromLauncher();
    logIn(frame, "13800000006");
    placeOrder(2001, 1);
    OrderPayActivity pay = payFirstWaitingOrder(frame);
    // Balance and order total are shown in yuan.
    assertEquals("500元", text(pay, R.id.wealth_textView));
    assertEquals("38元", text(pay, R.id.total_money_textView));
    screenshot(pay, "order_pay");
    ((CheckBox) pay.findViewById(R.id.pay_wealth_checkbox)).setChecked(true);
    shownDialog().findViewById(R.id.exit_positive_btn).performClick();
    waitUntil("the payment is done", pay::isFinishing);
    Intent bought = nextStarted();
    assertEquals(OrderBuySucceedActivity.class.getName(), bought.getComponent().getClassName());
    assertEquals("已付款", bought.getStringExtra("status"));
    // The balance is kept in cents: 500 yuan is 50000, minus 38 yuan (3800) leaves 46200.
    assertEquals(50000 - 3800, server.store().users.get("13800000006").getIntValue("balancecents"));
  }

  @Test
  public void alipayAndUnionPayLeaveTheOrderUnpaidWithTheirMessages() throws Exception {
    FrameActivity frame = startFromLauncher();
    logIn(frame, "13800000016");
    placeOrder(2001, 1);
    OrderPayActivity pay = payFirstWaitingOrder(frame);
    // The Alipay option answers with an alert naming the missing partner or seller configuration.
    pay.findViewById(R.id.pay_by_client_layout).performClick();
    waitUntil("Alipay answers", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
    assertEquals("缺少partner或者seller，请在应用中增加配置。",
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    pay.findViewById(R.id.pay_by_UnionPay_layout).performClick();
    // filterEquals compares action, data, type, class and categories but not extras, so this
    // intent matches the plug-in start however it was filled.
    Intent plugin = new Intent(pay, PayActivity.class);
    waitUntil("the UnionPay plug-in starts", () -> plugin.filterEquals(shadowOf(pay).peekNextStartedActivity()));
    // The plug-in is opened and its result handed back, and the pay screen shows that result's
    // message.
    deliver(pay, plugin, open(plugin));
    assertEquals("支付失败。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    // A failed payment keeps the pay screen open.
    assertFalse(pay.isFinishing());
    // The order still has the status it was placed with.
    assertEquals(1, orders().get(0).getIntValue("status"));
  }

  @Test
  public void payingAnOrderCancelledMeanwhileShowsTheRefusal() throws Exception {
    FrameActivity frame = startFromLauncher();
    logIn(frame, "13800000026");
    String orderId = placeOrder(2001, 1);
    OrderPayActivity pay = payFirstWaitingOrder(frame);
    // The order is cancelled on the server after the pay screen has loaded it, so the screen still
    // offers payment.
    post("cancelorder", orderParams(orderId));
    ((CheckBox) pay.findViewById(R.id.pay_wealth_checkbox)).setChecked(true);
    shownDialog().findViewById(R.id.exit_positive_btn).performClick();
    // The server refuses payment for the cancelled order, and the screen shows that refusal as a
    // message.
    waitUntil("the refusal is shown", () -> "订单不存在".equals(latestMessage()));
    assertFalse(pay.isFinishing());
  }

  @Test
  public void theOrderDetailShowsEachTicketCodeWithItsStatus() throws Exception {
    FrameActivity frame = startFromLauncher();
    logIn(frame, "13800000007");
    // Two tickets are bought on one order. Marking the second one used gives the detail one usable
    // row and one used row.
    List<String> codes = placePaidOrder(2001, 2);
    OrderEndpoints.of(server.store()).useCoupon(codes.get(1));
    MyOrderAlreadyPayActivity paid = (MyOrderAlreadyPayActivity) openFromMine(frame, R.id.rl_pay);
    ListView list = paid.findViewById(R.id.listview_already_paylist);
    waitUntil("the order is listed", () -> rows(list) == 1);
    // The click position includes headers, so row 0 is the header count. The id is not read.
    list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
    OrderDetailActivity detail = (OrderDetailActivity) open(nextStarted());
    waitUntil("the order is shown", () -> detail.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
    ViewGroup rows = detail.findViewById(R.id.layout_order_detail_code_number);
    // Each ticket code is one child row, in couponlist order.
    assertEquals(2, rows.getChildCount());
    String first = text(rows.getChildAt(0), R.id.textview_myalready_payorder_item_quancode);
    // The code is shown with spaces inside it, so these are stripped before comparing. The shown
    // text is the assertion's message.
    assertTrue(first, first.replace(" ", "").endsWith(codes.get(0)));
    assertEquals("可使用", text(rows.getChildAt(0), R.id.textview_myalready_payorder_item_status));
    assertEquals("已使用", text(rows.getChildAt(1), R.id.textview_myalready_payorder_item_status));
    screenshot(detail, "order_detail");
  }

  @Test
  public void theWaitingOrdersComeInPagesAndACancelledOneIsRemoved() throws Exception {
    FrameActivity frame = startFromLauncher();
    logIn(frame, "13800000008");
    // Twelve orders on products 2001 to 2012 give a page of 10 and a page of 2.
    for (int i = 0; i < 12; i++) {
      placeOrder(2001 + i, 1);
    }
    MyOrderWaitingPayActivity waiting = (MyOrderWaitingPayActivity) openFromMine(frame, R.id.rl_wait_pay);
    ListView list = waiting.findViewById(R.id.myorder_waiting_pay_listview);
    waitUntil("the first page is shown", () -> rows(list) == 10);
    screenshot(waiting, "myorder_waiting_pay");
    scrollToEnd(list);
    // The second page adds the last two orders.
    waitUntil("the second page is added", () -> rows(list) == 12);
    assertFalse(offersMore(list));

    row(list, 0).findViewById(R.id.btn_to_cancel_order).performClick();
    // In this dialog the negative button is the one that confirms the cancel.
    shownDialog().findViewById(R.id.exit_negative_btn).performClick();
    waitUntil("the order is gone", () -> rows(list) == 11);
    // The cancel removes the order from the store as well, leaving 11.
    assertEquals(11, orders().size());
  }

  @Test
  public void thePaidOrdersComeInPages() throws Exception {
    FrameActivity frame = startFromLauncher();
    logIn(frame, "13800000009");
    for (int i = 0; i < 12; i++) {
      // Twelve separately paid orders give two pages of 10 and 2.
      placePaidOrder(2004, 1);
    }
    MyOrderAlreadyPayActivity paid = (MyOrderAlreadyPayActivity) openFromMine(frame, R.id.rl_pay);
    ListView list = paid.findViewById(R.id.listview_already_paylist);
    waitUntil("the first page is shown", () -> rows(list) == 10);
    screenshot(paid, "myorder_already_pay");
    scrollToEnd(list);
    waitUntil("the second page is added", () -> rows(list) == 12);
    assertFalse(offersMore(list));
  }

  @Test
  public void theTicketTabsListUnusedUsedAndExpiredTickets() throws Exception {
    FrameActivity frame = startFromLauncher();
    logIn(frame, "13800000010");
    // The first order has two tickets. Using the first leaves one unused ticket and one used
    // ticket.
    List<String> codes = placePaidOrder(2001, 2);
    OrderEndpoints.of(server.store()).useCoupon(codes.get(0));
    placePaidOrder(2003, 1);
    // The second order is the one for product 2003. A past end date makes its only ticket expired.
    orders().get(1).put("enddate", "2020-01-01 00:00:00");
    // A third order's only ticket is used, bringing the used list to 2.
    OrderEndpoints.of(server.store()).useCoupon(placePaidOrder(2004, 1).get(0));
    MyGroupTicketActivity tickets = (MyGroupTicketActivity) openFromMine(frame, R.id.rl_group_count);
    ListView unused = tickets.findViewById(R.id.unused_listview);
    waitUntil("the unused ticket is listed", () -> rows(unused) == 1);
    screenshot(tickets, "mygroup_ticket");
    tickets.findViewById(R.id.layout_second).performClick();
    ListView used = tickets.findViewById(R.id.used_listview);
    waitUntil("the used tickets are listed", () -> rows(used) == 2);
    // The second used row's comment link opens the comment screen, whose first score is named 技术.
    row(used, 1).findViewById(R.id.mycoupon_item_used_gotocomment).performClick();
    ViewGroup bars = open(nextStarted()).findViewById(R.id.ratingbar_layout);
    assertEquals("技术", text(bars.getChildAt(0), R.id.tv_uncomment_score_name));
    tickets.findViewById(R.id.layout_third).performClick();
    ListView expired = tickets.findViewById(R.id.expired_listview);
    waitUntil("the expired ticket is listed", () -> rows(expired) == 1);
    // Switching to the expired tab leaves the used list unchanged.
    assertEquals(2, rows(used));

    tickets.findViewById(R.id.layout_first).performClick();
    // Back on the unused tab, the single row opens its order with the int order_id extra.
    unused.performItemClick(row(unused, 0), unused.getHeaderViewsCount(), 0);
    Intent detail = nextStarted();
    assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
    assertEquals(orders().get(0).getIntValue("orderid"), detail.getIntExtra("order_id", 0));
  }

  /** A small picture file, as the camera or the gallery would give. */
  private static File picture(File file) throws Exception {
    // Creates the directory first, because FileOutputStream does not create a missing parent.
    file.getParentFile().mkdirs();
    // A 40 × 30 bitmap filled with one colour is enough for the app to decode.
    Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(0xFF3366CC);
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality argument has no effect. The try-with-resources block
      // closes the stream.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }

  /** The comment screen of the first used ticket, from the Mine tab's tickets. */
  private AddCommentAfterConsumeActivity commentFirstUsedTicket(MyGroupTicketActivity tickets) {
    // The used-ticket tab is selected first, because its list is filled only once shown.
    tickets.findViewById(R.id.layout_second).performClick();
    ListView used = tickets.findViewById(R.id.used_listview);
    // Exactly one used ticket is expected, so row 0 is the ticket to comment on.
    waitUntil("the used ticket is listed", () -> rows(used) == 1);
    row(used, 0).findViewById(R.id.mycoupon_item_used_gotocomment).performClick();
    return (AddCommentAfterConsumeActivity) open(nextStarted());
  }

  @Test
  public void aUsedTicketIsCommentedWithStarsTextAndTwoPhotos() throws Exception {
    FrameActivity frame = startFromLauncher();
    logIn(frame, "13800000011");
    OrderEndpoints.of(server.store()).useCoupon(placePaidOrder(2001, 1).get(0));
    MyGroupTicketActivity tickets = (MyGroupTicketActivity) openFromMine(frame, R.id.rl_group_count);
    AddCommentAfterConsumeActivity comment = commentFirstUsedTicket(tickets);
    // The ticket screen's own started intent is kept, so the comment screen's result can be handed
    // back to it later.
    Intent opened = shadowOf(tickets).getNextStartedActivityForResult().intent;
    ((RatingBar) comment.findViewById(R.id.rating_uncomment_overaccess)).setRating(4.5f);
    ViewGroup fields = comment.findViewById(R.id.ratingbar_layout);
    // Three score fields are shown, and the first one's bar is set to 5.
    assertEquals(3, fields.getChildCount());
    ((RatingBar) fields.getChildAt(0).findViewById(R.id.rating_uncomment_score)).setRating(5);
    ((EditText) comment.findViewById(R.id.average_editText)).setText("38");
    ((EditText) comment.findViewById(R.id.content_editText)).setText("剪得很好，下次还来。");

    // the first slot is picked twice: only its last picture is sent
    for (int slot : new int[] { R.id.image_f1, R.id.image_f1, R.id.image_s2 }) {
      // Tapping a photo slot shows the dialog that offers camera or gallery.
      comment.findViewById(slot).performClick();
      // Choosing the gallery starts a GET_CONTENT picker for result.
      shadowOf(ShadowDialog.getLatestDialog()).clickOn(R.id.lin_from_gallery);
      Intent gallery = shadowOf(comment).getNextStartedActivityForResult().intent;
      assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
      // Each pick gets its own file, named after the slot's id.
      File picked = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), slot + ".png"));
      // The picked file's URI is returned as the picker's result for that slot.
      shadowOf(comment).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }
    screenshot(comment, "add_comment");

    comment.findViewById(R.id.btn_submitcomment_after_comsume).performClick();
    // The screen finishes only after the server has stored the comment.
    waitUntil("the comment is sent", comment::isFinishing);
    // The newest comment in the store is the one just sent.
    JSONObject sent = server.store().comments.get(server.store().comments.size() - 1);
    assertEquals("剪得很好，下次还来。", sent.getString("commenttext"));
    // Three picks over two slots yield two photos, because a slot keeps only its last pick.
    assertEquals(2, sent.getIntValue("photos"));
    // The first score field is sent as skillscore.
    assertEquals(5, sent.getJSONObject("scores").getIntValue("skillscore"));
    // Handing the result back lets the ticket screen reload and mark the ticket as commented.
    deliver(tickets, opened, comment);
    ListView used = tickets.findViewById(R.id.used_listview);
    waitUntil("the ticket shows as commented", () -> rows(used) == 1
        && row(used, 0).findViewById(R.id.mycoupon_item_used_hadcomment).getVisibility() == View.VISIBLE);
  }

  @Test
  public void aCommentWithoutTextOrPhotosIsNotSent() throws Exception {
    FrameActivity frame = startFromLauncher();
    logIn(frame, "13800000012");
    OrderEndpoints.of(server.store()).useCoupon(placePaidOrder(2001, 1).get(0));
    // The comment count is taken before submitting, so the unchanged count proves nothing was
    // sent.
    int comments = server.store().comments.size();
    AddCommentAfterConsumeActivity comment =
        commentFirstUsedTicket((MyGroupTicketActivity) openFromMine(frame, R.id.rl_group_count));
    comment.findViewById(R.id.btn_submitcomment_after_comsume).performClick();
    // Without any text the screen only shows a prompt and stays open.
    assertEquals("请输入评论内容", latestMessage());
    assertFalse(comment.isFinishing());
    assertEquals(comments, server.store().comments.size());
  }

  @Test
  public void anUnreadablePictureIsRefusedAndTheCommentIsSentWithoutIt() throws Exception {
    FrameActivity frame = startFromLauncher();
    logIn(frame, "13800000013");
    OrderEndpoints.of(server.store()).useCoupon(placePaidOrder(2001, 1).get(0));
    AddCommentAfterConsumeActivity comment =
        commentFirstUsedTicket((MyGroupTicketActivity) openFromMine(frame, R.id.rl_group_count));
    // The file carries a .png name but holds text, so it cannot be decoded as an image.
    File bad = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.png");
    try (FileOutputStream out = new FileOutputStream(bad)) {
      out.write("not an image".getBytes());
    }
    comment.findViewById(R.id.image_f1).performClick();
    shadowOf(ShadowDialog.getLatestDialog()).clickOn(R.id.lin_from_gallery);
    shadowOf(comment).receiveResult(shadowOf(comment).getNextStartedActivityForResult().intent,
        Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bad)));
    // The unreadable pick is refused with a message and does not fill the slot.
    assertEquals("图片读取失败", latestMessage());
    ((EditText) comment.findViewById(R.id.content_editText)).setText("好");
    comment.findViewById(R.id.btn_submitcomment_after_comsume).performClick();
    waitUntil("the comment is sent", comment::isFinishing);
    // The comment still goes out, with no photos.
    assertEquals(0, server.store().comments.get(server.store().comments.size() - 1).getIntValue("photos"));
  }

  @Test
  public void aDealsCommentsComeInPagesAndAPhotoOpensTheViewer() throws Exception {
    Store store = server.store();
    // Twelve clones of the first comment, each with a new id and a later addtime than the one
    // before.
    for (int i = 0; i < 12; i++) {
      JSONObject c = (JSONObject) store.comments.get(0).clone();
      c.put("commentid", 4101 + i);
      c.put("addtime", "2024-04-" + (10 + i) + " 10:00:00");
      store.comments.add(c);
    }
    // Two photos on the first comment give the viewer two pages.
    store.comments.get(0).put("photos", 2);
    ProductDetailActivity detail = openDealFromHome(startFromLauncher(), 0);
    waitUntil("the see-all row shows",
        () -> detail.findViewById(R.id.view_scan_more_comment).getVisibility() == View.VISIBLE);
    // The see-all count covers all of the deal's comments: the 12 clones plus the deal's 2 own.
    assertEquals("查看全部评论(14)", text(detail, R.id.tv_group_detail_more_comment));
    detail.findViewById(R.id.view_scan_more_comment).performClick();
    Intent all = nextStarted();
    // The category is passed along to the comment list screen.
    assertEquals(store.product(2001).getString("category"), all.getStringExtra("category"));
    CommentListActivity comments = (CommentListActivity) open(all);
    ListView list = comments.findViewById(R.id.comment_list_listview);
    waitUntil("the first page is shown", () -> rows(list) == 10);
    screenshot(comments, "comment_list");
    scrollToEnd(list);
    // The second page adds the remaining 4, making 10 + 4 = 14.
    waitUntil("the second page is added", () -> rows(list) == 14);
    assertFalse(offersMore(list));

    AdapterView<?> photos = row(list, 1).findViewById(R.id.gridview_image_list);
    Object first = photos.getItemAtPosition(0);
    // Building row 1 again from the adapter must leave the grid already on screen showing the same
    // photos.
    list.getAdapter().getView(1 + list.getHeaderViewsCount(), null, list);
    assertEquals(first, photos.getItemAtPosition(0));
    photos.performItemClick(null, 0, 0);
    ImageViewListActivity viewer = (ImageViewListActivity) open(nextStarted());
    // The viewer opens at photo 1 of 2.
    assertEquals("1/2", text(viewer, R.id.tv_image_page));
  }

  @Test
  public void myCommentsListTheUsersOwnComments() throws Exception {
    FrameActivity frame = startFromLauncher();
    logIn(frame, "13800000013");
    // A clone of an existing comment, given a new id and the logged-in user as its author.
    JSONObject mine = (JSONObject) server.store().comments.get(2).clone();
    mine.put("commentid", 4201);
    // Constants.userId is a numeric string, while comments store the customer id as an int.
    mine.put("customerid", Integer.parseInt(Constants.userId));
    server.store().comments.add(mine);
    MyCommentListActivity comments = (MyCommentListActivity) openFromMine(frame, R.id.rl_user_comments);
    ListView list = comments.findViewById(R.id.mycomment_listview);
    waitUntil("the user's comment is shown", () -> rows(list) == 1);
    // The row names the shop of the commented deal.
    assertEquals("名剪造型(海秀店)", text(row(list, 0), R.id.name_textView));
    screenshot(comments, "my_comment_list");
    ((AdapterView<?>) row(list, 0).findViewById(R.id.gridview_myimage)).performItemClick(null, 1, 1);
    ImageViewListActivity viewer = (ImageViewListActivity) open(nextStarted());
    // Tapping the second photo opens the viewer at page 2 of 2.
    assertEquals("2/2", text(viewer, R.id.tv_image_page));
  }
}
