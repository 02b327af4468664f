/*
 * Robolectric tests for the Nearby tab's shop and deal lists, its area, category and sort filters
 * and its map. They also cover the shake search, the favourites pages, and the point shop's order
 * and pay screens. Each test starts from the launcher, reaches screens by clicking and opening the
 * next started intent, and waits on adapters, labels or fields until the answers arrive. Some
 * state is made by posting straight to the backend with post or by editing server.store();
 * favourite posts rely on logIn having set Constants.userId. The helpers read typed rows out of
 * list adapters, click rows past their headers and pick rows in the last popup shown.
 */
package com.evdazo.huilin.yiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.evdazo.huilin.yiye.activity.BarberIntroduceDetailActivity;
import com.evdazo.huilin.yiye.activity.FrameActivity;
import com.evdazo.huilin.yiye.activity.HomeActivity;
import com.evdazo.huilin.yiye.activity.MoreActivity;
import com.evdazo.huilin.yiye.activity.MyFavoriteActivity;
import com.evdazo.huilin.yiye.activity.NearListActivity;
import com.evdazo.huilin.yiye.activity.NearListMapActivity;
import com.evdazo.huilin.yiye.activity.OrderCommitActivity;
import com.evdazo.huilin.yiye.activity.PartnerDetailActivity;
import com.evdazo.huilin.yiye.activity.PointOrderCommitActivity;
import com.evdazo.huilin.yiye.activity.PointOrderPayActivity;
import com.evdazo.huilin.yiye.activity.PointOrderPaySuccessActivity;
import com.evdazo.huilin.yiye.activity.PointShopActivity;
import com.evdazo.huilin.yiye.activity.ProductDetailActivity;
import com.evdazo.huilin.yiye.activity.ShakeActivity;
import com.evdazo.huilin.yiye.adapter.NearGroupListAdapter;
import com.evdazo.huilin.yiye.db.DBPartnerCategoryManager;
import com.evdazo.huilin.yiye.model.BarberFavoriteBean;
import com.evdazo.huilin.yiye.model.MyFavoritesPartner;
import com.evdazo.huilin.yiye.model.MyFavoritesProduct;
import com.evdazo.huilin.yiye.model.PartnerListBean;
import com.evdazo.huilin.yiye.model.ProductListIndexBean;
import com.evdazo.huilin.yiye.widget.CustomSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Nearby (NearListActivity with its shop and deal pages, NearListMapActivity), shake
 * (ShakeActivity), favourites (MyFavoriteActivity) and points (PointShopActivity and its order
 * screens), each reached from the start as a user would.
 */
public class NearbyJobsTest extends AppTestCase {

  // ---- helpers

  /** The rows of a list that are of the given type (no headers or footers; none before it has an adapter). */
  private static <T> List<T> rows(ListView list, Class<T> type) {
    List<T> found = new ArrayList<T>();
    for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
      Object item = list.getAdapter().getItem(i);
      // isInstance is false for null, so null items are skipped as well as rows of other types.
      if (type.isInstance(item)) {
        found.add(type.cast(item));
      }
    }
    return found;
  }

  /**
   * Names come back in list order, so sort checks can compare them with exact lists.
   */
  private static List<String> partnerNames(ListView list) {
    List<String> names = new ArrayList<String>();
    for (PartnerListBean bean : rows(list, PartnerListBean.class)) {
      names.add(bean.getPartnerName());
    }
    return names;
  }

  /** Clicks the list row that shows the item at adapter position i (past the headers). */
  private static void clickRow(ListView list, int i) {
    // The list's adapter counts headers, so item i sits at headers + i: with one header, item 0 is
    // position 1. The row view is built anew from the adapter for the click.
    int position = list.getHeaderViewsCount() + i;
    list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
  }

  private static NearGroupListAdapter groupAdapter(ListView list) {
    // The deal list has headers, so its adapter is a HeaderViewListAdapter; the
    // NearGroupListAdapter inside it holds the loaded deals.
    return (NearGroupListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
  }

  /** Picks row i of a list in the drop-down picker shown last (area, category or sort). */
  private static void pick(int listId, int i) {
    // The area and category pickers hold two lists in one popup, so pick is called twice on the
    // same popup; a null view is passed to the item click.
    PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    ((ListView) picker.getContentView().findViewById(listId)).performItemClick(null, i, 0);
  }

  // ---- Nearby

  private static final List<String> SHOPS_OF_GUOMAO = Arrays.asList("丝域美发(国贸店)", "发艺造型预约中心", "美发用品专营店");

  /** The Nearby tab, once its shop page and then its deal page list their first ten. */
  private static NearListActivity nearbyWithBothPagesListed(FrameActivity frame) {
    NearListActivity near = openTab(frame, TAB_NEARBY, NearListActivity.class);
    ListView shops = near.findViewById(R.id.near_partner_listview);
    ListView deals = near.findViewById(R.id.near_group_listview);
    View loading = near.findViewById(R.id.near_partner_progressbar);
    // Waiting for the spinner to hide as well as for ten rows makes sure the first load has ended
    // before any filter is picked.
    waitUntil("the shops are listed", () -> loading.getVisibility() == View.GONE
        && rows(shops, PartnerListBean.class).size() == 10);
    // Clicking the deal label shows the deal page, whose ten deals are then awaited.
    near.findViewById(R.id.layout_near_group_lable).performClick();
    waitUntil("the deals are listed", () -> groupAdapter(deals).getmGroupLists().size() == 10);
    return near;
  }

  @Test
  public void nearbyListsShopsNearestFirstAndDealsAndItsMapOpensAShop() throws Exception {
    NearListActivity near = openTab(startFromLauncher(), TAB_NEARBY, NearListActivity.class);
    ListView shops = near.findViewById(R.id.near_partner_listview);
    waitUntil("the shops are listed", () -> rows(shops, PartnerListBean.class).size() == 10);
    List<PartnerListBean> nearest = rows(shops, PartnerListBean.class);
    // Distances are compared as integers, so "90" before "100" passes, where a string comparison
    // would not.
    for (int i = 1; i < nearest.size(); i++) {
      assertTrue("nearest first", Integer.parseInt(nearest.get(i - 1).getDistance())
          <= Integer.parseInt(nearest.get(i).getDistance()));
    }
    // Both lists show the located address, LocationClient.sAddrStr, in a header row.
    assertEquals(LocationClient.sAddrStr, text(shops, R.id.text_header_address));
    screenshot(near, "nearby_shops");
    clickRow(shops, 0);
    Intent shop = nextStarted();
    assertEquals(PartnerDetailActivity.class.getName(), shop.getComponent().getClassName());
    // The shop's id travels as a string under partnerid.
    assertEquals(nearest.get(0).getPartnerId(), shop.getStringExtra("partnerid"));

    near.findViewById(R.id.layout_near_group_lable).performClick();
    ListView deals = near.findViewById(R.id.near_group_listview);
    waitUntil("the deals are listed", () -> groupAdapter(deals).getmGroupLists().size() > 0);
    ProductListIndexBean first = groupAdapter(deals).getmGroupLists().get(0);
    assertEquals(2, first.getProductType());
    assertEquals(LocationClient.sAddrStr, text(deals, R.id.text_header_address));
    screenshot(near, "nearby_deals");
    // A deal row is started from its own view's click handler, so the built view is clicked rather
    // than the list item.
    deals.getAdapter().getView(deals.getHeaderViewsCount(), null, deals).performClick();
    Intent deal = nextStarted();
    assertEquals(ProductDetailActivity.class.getName(), deal.getComponent().getClassName());
    // The deal's int product id is sent as a string under id.
    assertEquals(String.valueOf(first.getProductId()), deal.getStringExtra("id"));

    // The shop page is shown again before the map button is pressed.
    near.findViewById(R.id.layout_near_partner_lable).performClick();
    near.findViewById(R.id.btn_near_map).performClick();
    NearListMapActivity map = (NearListMapActivity) open(nextStarted());
    // The map is read from the activity's mBaiduMap field by reflection.
    BaiduMap baiduMap = ReflectionHelpers.getField(map, "mBaiduMap");
    // One marker is shown per listed shop, ten in all.
    waitUntil("the shops are on the map", () -> baiduMap.getOverlays().size() == 10);
    // Marker 0 is taken to be the nearest shop: its info window shows that shop's name, and
    // clicking the window starts its detail.
    assertTrue(baiduMap.performMarkerClick((Marker) baiduMap.getOverlays().get(0)));
    View card = baiduMap.getInfoWindow().getView();
    assertEquals(nearest.get(0).getPartnerName(), text(card, R.id.title_textView));
    card.performClick();
    assertEquals(nearest.get(0).getPartnerId(), nextStarted().getStringExtra("partnerid"));
  }

  @Test
  public void anAreaACategoryAndASortNarrowAndOrderTheShopsAndTheDeals() throws Exception {
    NearListActivity near = nearbyWithBothPagesListed(startFromLauncher());
    ListView shops = near.findViewById(R.id.near_partner_listview);
    ListView deals = near.findViewById(R.id.near_group_listview);
    // a filter change that comes while the shop page loads is applied once that load ends
    View loading = near.findViewById(R.id.near_partner_progressbar);

    near.findViewById(R.id.layout_area).performClick();
    // District 1 and then its zone 1; the notes name the rows picked.
    pick(R.id.district_listView, 1); // 龙华区
    pick(R.id.business_zone_listView, 1); // 国贸
    assertEquals("国贸", text(near, R.id.text_area));
    // Only the deals of 国贸's shops are kept: two, both of partner 1001.
    waitUntil("only the deals of 国贸's shops are listed", () -> groupAdapter(deals).getmGroupLists().size() == 2);
    for (ProductListIndexBean deal : groupAdapter(deals).getmGroupLists()) {
      assertEquals(1001, deal.getPartnerId());
    }
    waitUntil("only the shops of 国贸 are listed", () -> loading.getVisibility() == View.GONE
        && new TreeSet<String>(partnerNames(shops)).equals(new TreeSet<String>(SHOPS_OF_GUOMAO)));

    near.findViewById(R.id.layout_category).performClick();
    // Category 3 with zone 0, the whole category, narrows the three 国贸 shops to two salons,
    // nearest first.
    pick(R.id.district_listView, 3); // 美容美发
    pick(R.id.business_zone_listView, 0); // all of it
    waitUntil("only its hair salons are listed, nearest first", () -> loading.getVisibility() == View.GONE
        && partnerNames(shops).equals(Arrays.asList("发艺造型预约中心", "丝域美发(国贸店)")));

    near.findViewById(R.id.layout_sort).performClick();
    // Sorting by lowest price puts the same two shops in the other order.
    pick(R.id.listView, 3); // 价格最低
    assertEquals("价格最低", text(near, R.id.text_sort));
    waitUntil("the cheaper salon comes first",
        () -> partnerNames(shops).equals(Arrays.asList("丝域美发(国贸店)", "发艺造型预约中心")));
  }

  @Test
  public void aSortAndAnAreaPickedWhileBothPagesLoadAreBothApplied() throws Exception {
    NearListActivity near = nearbyWithBothPagesListed(startFromLauncher());
    ListView shops = near.findViewById(R.id.near_partner_listview);
    ListView deals = near.findViewById(R.id.near_group_listview);
    View loading = near.findViewById(R.id.near_partner_progressbar);
    // The wait inside the block needs only the main thread, because the spinner is shown as the
    // reload starts.
    synchronized (server.store()) { // the backend answers nothing until both picks are made
      near.findViewById(R.id.layout_sort).performClick();
      pick(R.id.listView, 3); // 价格最低
      waitUntil("the shops reload", () -> loading.getVisibility() == View.VISIBLE);
      near.findViewById(R.id.layout_area).performClick();
      pick(R.id.district_listView, 1); // 龙华区
      pick(R.id.business_zone_listView, 1); // 国贸
      // Runs the second pick's pending main-thread work before the lock is let go.
      ShadowLooper.idleMainLooper();
    }
    waitUntil("only the shops of 国贸 are listed", () -> loading.getVisibility() == View.GONE
        && new TreeSet<String>(partnerNames(shops)).equals(new TreeSet<String>(SHOPS_OF_GUOMAO)));
    // The count is first awaited at two or more, then checked as exactly two after a second of
    // idling, so a second load that added the same deals again would fail.
    waitUntil("the deals of 国贸 are listed", () -> groupAdapter(deals).getmGroupLists().size() >= 2);
    ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    assertEquals(2, groupAdapter(deals).getmGroupLists().size());
  }

  @Test
  public void anAreaPickedBeforeTheDealsPageIsFirstShownListsItsDealsOnce() throws Exception {
    NearListActivity near = openTab(startFromLauncher(), TAB_NEARBY, NearListActivity.class);
    ListView deals = near.findViewById(R.id.near_group_listview);
    View loading = near.findViewById(R.id.near_partner_progressbar);
    waitUntil("the shops are listed", () -> loading.getVisibility() == View.GONE);
    near.findViewById(R.id.layout_area).performClick();
    pick(R.id.district_listView, 1); // 龙华区
    pick(R.id.business_zone_listView, 1); // 国贸
    waitUntil("the deals page, not yet shown, has loaded 国贸's deals",
        () -> groupAdapter(deals).getmGroupLists().size() == 2);
    near.findViewById(R.id.layout_near_group_lable).performClick();
    // Showing the page must not load and add them again; the second idle and the final check of 2
    // make that visible.
    ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    waitUntil("the deals are listed once", () -> groupAdapter(deals).getmGroupLists().size() == 2);
    ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    assertEquals(2, groupAdapter(deals).getmGroupLists().size());
  }

  @Test
  public void onTheMapZoomingInShowsTheNextPageOfShopsAndZoomingOutThePreviousOne() throws Exception {
    NearListActivity near = openTab(startFromLauncher(), TAB_NEARBY, NearListActivity.class);
    near.findViewById(R.id.btn_near_map).performClick();
    NearListMapActivity map = (NearListMapActivity) open(nextStarted());
    BaiduMap baiduMap = ReflectionHelpers.getField(map, "mBaiduMap");
    waitUntil("page 1 is on the map", () -> baiduMap.getOverlays().size() == 10);
    // Page 1's zoom level is the base for the steps below.
    float zoom = baiduMap.getMapStatus().zoom;
    baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(zoom + 1));
    // 海口 has 11 shops: page 2 holds the last one
    waitUntil("page 2 replaces it", () -> baiduMap.getOverlays().size() == 1);
    // Both zooms are issued back to back, and only the final level, the starting one, is awaited;
    // it must bring page 1 back.
    baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(zoom + 2));
    baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
    waitUntil("page 1 is back", () -> baiduMap.getOverlays().size() == 10);
  }

  // ---- shake

  /** Opens ShakeActivity from the More tab, on a device that has an accelerometer. */
  private ShakeActivity shakeFromMore(FrameActivity frame) {
    SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    // The accelerometer is added before the screen opens, so getDefaultSensor finds it, here and
    // in shake().
    shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    openTab(frame, TAB_MORE, MoreActivity.class).findViewById(R.id.myrelativelayout_shake).performClick();
    return (ShakeActivity) open(nextStarted());
  }

  /** A shake as the accelerometer reports it: well past gravity on one axis. */
  private static void shake(Activity activity) {
    SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    // 25 on x with 9.8 on y gives a reading far above gravity alone.
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
        .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
        .setValues(new float[] { 25f, 9.8f, 0f }).build());
  }

  /** Picks the choice with this text in a CustomSpinner's dialog. */
  private static void choose(CustomSpinner spinner, String text) {
    spinner.performClick();
    // The spinner's choices live in a dialog; the first view found with the text is clicked, and a
    // missing text makes get(0) throw.
    View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    ArrayList<View> found = new ArrayList<View>();
    dialog.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
    found.get(0).performClick();
  }

  @Test
  public void aShakeFindsTwoShopsOfTheChosenCategoryWithTheSoundsAndARowOpensTheShop() throws Exception {
    ShakeActivity shake = shakeFromMore(startFromLauncher());
    choose((CustomSpinner) shake.findViewById(R.id.select_type_button), "美容美发");
    shake(shake);
    ListView list = shake.findViewById(R.id.list_view);
    waitUntil("two shops are found", () -> list.getAdapter().getCount() == 2);
    // mSoundPool is read by reflection so that its shadow can say which sounds were played.
    ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(shake, "mSoundPool"));
    assertTrue(sounds.wasResourcePlayed(R.raw.shake_sound_male));
    assertTrue(sounds.wasResourcePlayed(R.raw.shake_match));
    PartnerListBean first = (PartnerListBean) list.getAdapter().getItem(0);
    // The first shop's category in the store is 3, the same index as the category picked.
    assertEquals(3, server.store().partner(Integer.parseInt(first.getPartnerId())).getIntValue("category"));
    screenshot(shake, "shake");

    // The shake list has no header, so position 0 is the first shop.
    list.performItemClick(null, 0, 0);
    Intent shop = nextStarted();
    assertEquals(PartnerDetailActivity.class.getName(), shop.getComponent().getClassName());
    assertEquals(first.getPartnerId(), shop.getStringExtra("partnerid"));
  }

  @Test
  public void theNextShakeSkipsTheShopsShownAndAnEmptyResultPlaysTheNoMatchSound() throws Exception {
    ShakeActivity shake = shakeFromMore(startFromLauncher());
    ListView list = shake.findViewById(R.id.list_view);
    choose((CustomSpinner) shake.findViewById(R.id.select_type_button), "美容美发");
    // Clicking the shake image starts the first search, and a real shake starts the second.
    shake.findViewById(R.id.shake_imageView).performClick();
    waitUntil("two shops are found", () -> list.getAdapter().getCount() == 2);
    List<String> seen = new ArrayList<String>();
    seen.add(((PartnerListBean) list.getAdapter().getItem(0)).getPartnerId());
    seen.add(((PartnerListBean) list.getAdapter().getItem(1)).getPartnerId());
    shake(shake);
    // The second answer must hold two shops, neither of which was in the first.
    waitUntil("two other shops are found", () -> list.getAdapter().getCount() == 2
        && !seen.contains(((PartnerListBean) list.getAdapter().getItem(0)).getPartnerId())
        && !seen.contains(((PartnerListBean) list.getAdapter().getItem(1)).getPartnerId()));

    // Adding a price range above 200 yuan leaves no shop, which plays the no-match sound and shows
    // the no-match toast.
    choose((CustomSpinner) shake.findViewById(R.id.select_price_button), "200元以上");
    shake(shake);
    waitUntil("nothing is found", () -> list.getAdapter().getCount() == 0);
    ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(shake, "mSoundPool"));
    assertTrue(sounds.wasResourcePlayed(R.raw.shake_nomatch));
    assertEquals("没有匹配的信息", latestMessage());
  }

  @Test
  public void aSearchAnsweredAfterTheShakeScreenIsClosedIsDropped() throws Exception {
    startFromLauncher();
    // The screen is built with its own controller so that it can be destroyed while its search is
    // still open.
    ActivityController<ShakeActivity> controller = Robolectric.buildActivity(ShakeActivity.class).setup();
    ShakeActivity shake = controller.get();
    shake.findViewById(R.id.shake_imageView).performClick();
    ShadowLooper.idleMainLooper();
    // The answer arrives after destroy; the test passes once mIsLoading clears without a failure.
    controller.pause().stop().destroy();
    waitUntil("the search answers", () -> !(Boolean) ReflectionHelpers.getField(shake, "mIsLoading"));
  }

  @Test
  public void withNoCategoriesStoredTheShakeScreenDownloadsAndOffersTheTopLevelOnes() throws Exception {
    FrameActivity frame = startFromLauncher();
    // The start stores the categories first, so clearing them afterwards is what makes the shake
    // screen download them again.
    waitUntil("the start's category download is stored",
        () -> !DBPartnerCategoryManager.getSharedInstance(frame).getAllBigCategories().isEmpty());
    DBPartnerCategoryManager.getSharedInstance(frame).clearPartnerCategories();
    ShakeActivity shake = shakeFromMore(frame);
    CustomSpinner types = shake.findViewById(R.id.select_type_button);
    waitUntil("the categories are downloaded", () -> !types.getItems().isEmpty());
    // The type spinner then offers exactly the six top-level names, in this order.
    assertEquals(Arrays.asList("美食", "休闲娱乐", "美容美发", "生活服务", "旅游", "购物"), types.getItems());
  }

  // ---- favourites

  /** What the product, shop and barber screens send to like something (type 1 shop, 2 deal; 3 barber). */
  private static void favourite(int type, int id) {
    Bundle params = new Bundle();
    // Constants.userId is set by logIn, so this must run after it.
    params.putString("customerid", Constants.userId);
    // Barbers use the like endpoint with addtype 0, while shops and deals use managefavorites with
    // optype 1; the refusal test unlikes with addtype 1.
    if (type == 3) {
      params.putInt("partnercustomerid", id);
      params.putInt("addtype", 0);
      params.putInt("iscomment", 2);
      post("likeartnercustomeradd", params);
    } else {
      params.putString("id", String.valueOf(id));
      params.putInt("type", type);
      params.putInt("optype", 1);
      post("managefavorites", params);
    }
  }

  private MyFavoriteActivity favouritesFromMine(FrameActivity frame) {
    // The frame's current child must be the Mine screen, as it is right after logIn.
    frame.getLocalActivityManager().getCurrentActivity().findViewById(R.id.rl_user_favorite).performClick();
    return (MyFavoriteActivity) open(nextStarted());
  }

  /** The list of the favourites page i: 0 deals, 1 shops, 2 barbers. */
  private static ListView favouritesPage(MyFavoriteActivity favorites, int i) {
    // Each page's list is reached through the pager adapter's fragment for index i, whose view
    // must already exist.
    return ((FragmentPagerAdapter) favorites.mViewPager.getAdapter()).getItem(i).getView()
        .findViewById(R.id.minfavorite_listview);
  }

  /** A long press on the row of item i, then the confirm button of the dialog it opens. */
  private static void longPressAndConfirm(ListView list, int i) {
    int position = list.getHeaderViewsCount() + i;
    // The long-click listener is called directly with a null view, at the position past the
    // headers, as clickRow counts it.
    list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
    ShadowDialog.getLatestDialog().findViewById(R.id.exit_positive_btn).performClick();
  }

  @Test
  public void favouritesListDealsShopsAndBarbersARowOpensItAndALongPressRemovesIt() throws Exception {
    FrameActivity frame = startFromLauncher();
    logIn(frame, "13800000001");
    // 2003 is liked after 2001, so it heads the newest-first list.
    favourite(2, 2001);
    favourite(2, 2003);
    favourite(1, 1002);
    favourite(3, 3001);
    MyFavoriteActivity favorites = favouritesFromMine(frame);

    ListView deals = favouritesPage(favorites, 0);
    waitUntil("the deals are listed, newest first", () -> rows(deals, MyFavoritesProduct.class).size() == 2);
    assertEquals("2003", rows(deals, MyFavoritesProduct.class).get(0).getProductId());
    screenshot(favorites, "favourites");
    clickRow(deals, 0);
    assertEquals("2003", nextStarted().getStringExtra("id"));
    longPressAndConfirm(deals, 0);
    waitUntil("the deal is removed", () -> rows(deals, MyFavoritesProduct.class).size() == 1);
    // The store is asked directly for deal favourites (producttype 2) to show that the removal
    // reached the backend: one is left.
    Bundle list = new Bundle();
    list.putInt("customerid", Integer.parseInt(Constants.userId));
    list.putInt("producttype", 2);
    assertEquals(1, post("getfavoriteproduct", list).getJSONArray("info").length());

    favorites.findViewById(R.id.layout_second).performClick();
    ListView shops = favouritesPage(favorites, 1);
    waitUntil("the shop is listed", () -> rows(shops, MyFavoritesPartner.class).size() == 1);
    clickRow(shops, 0);
    assertEquals("1002", nextStarted().getStringExtra("partnerid"));

    favorites.findViewById(R.id.layout_third).performClick();
    ListView barbers = favouritesPage(favorites, 2);
    waitUntil("the barber is listed", () -> rows(barbers, BarberFavoriteBean.class).size() == 1);
    clickRow(barbers, 0);
    Intent barber = nextStarted();
    assertEquals(BarberIntroduceDetailActivity.class.getName(), barber.getComponent().getClassName());
    longPressAndConfirm(barbers, 0);
    waitUntil("the barber is removed", () -> rows(barbers, BarberFavoriteBean.class).isEmpty());
    // Removing the barber brings its like count in the store back to 0.
    assertEquals(0, server.store().barbers.get(0).getIntValue("likednum"));
  }

  @Test
  public void favouriteDealsComeTenAPageAndTheFooterLoadsTheRest() throws Exception {
    FrameActivity frame = startFromLauncher();
    logIn(frame, "13800000002");
    // Eleven deals, 2001 to 2011, are liked in order, so the first page of ten runs from 2011 down
    // to 2002 and the second adds 2001 alone.
    for (int id = 2001; id <= 2011; id++) {
      favourite(2, id);
    }
    ListView deals = favouritesPage(favouritesFromMine(frame), 0);
    waitUntil("the first page is listed", () -> rows(deals, MyFavoritesProduct.class).size() == 10);
    // The footer is the adapter's last row.
    View footer = deals.getAdapter().getView(deals.getAdapter().getCount() - 1, null, deals);
    footer.performClick();
    waitUntil("the second page is added", () -> rows(deals, MyFavoritesProduct.class).size() == 11);
    assertEquals("2001", rows(deals, MyFavoritesProduct.class).get(10).getProductId());
  }

  @Test
  public void removingABarberNoLongerLikedShowsTheRefusalAndKeepsTheRow() throws Exception {
    FrameActivity frame = startFromLauncher();
    logIn(frame, "13800000003");
    favourite(3, 3002);
    MyFavoriteActivity favorites = favouritesFromMine(frame);
    favorites.findViewById(R.id.layout_third).performClick();
    ListView barbers = favouritesPage(favorites, 2);
    waitUntil("the barber is listed", () -> rows(barbers, BarberFavoriteBean.class).size() == 1);
    Bundle unlike = new Bundle();
    unlike.putString("customerid", Constants.userId);
    unlike.putInt("partnercustomerid", 3002);
    unlike.putInt("addtype", 1);
    // After this unlike, the app's own removal is refused by the backend.
    post("likeartnercustomeradd", unlike); // the like is removed on another device

    longPressAndConfirm(barbers, 0);
    waitUntil("the refusal is shown", () -> "还没有喜欢该美发师".equals(ShadowToast.getTextOfLatestToast()));
    // The refused row stays in the list.
    assertEquals(1, rows(barbers, BarberFavoriteBean.class).size());
  }

  // ---- points

  /** Home's menu entry for the point shop (the grid's ninth item). */
  private static PointShopActivity pointShopFromHome(FrameActivity frame) {
    HomeActivity home = openTab(frame, FrameActivity.TAB_INDEX_HOME, HomeActivity.class);
    GridView menu = home.findViewById(R.id.home_menu_gridview);
    // Index 8 of the menu grid is checked to be the point shop entry before it is clicked.
    assertEquals(frame.getString(R.string.home_menu_pointshop),
        text(menu.getAdapter().getView(8, null, menu), R.id.tv_home_name));
    menu.performItemClick(null, 8, 8);
    return (PointShopActivity) open(nextStarted());
  }

  /** The point shop's deal with this id, opened, then bought: its point order screen. */
  private static PointOrderCommitActivity buyWithPoints(PointShopActivity shop, int productId) {
    openPointDeal(shop, productId).findViewById(R.id.buy_button).performClick();
    return (PointOrderCommitActivity) open(nextStarted());
  }

  /** The point shop's deal with this id, opened and shown. */
  private static Activity openPointDeal(PointShopActivity shop, int productId) {
    ListView list = shop.findViewById(R.id.point_shop_listview);
    // The shop must list three point deals; the row whose id matches is clicked, so the id has to
    // be one of them.
    waitUntil("the point deals are listed", () -> rows(list, ProductListIndexBean.class).size() == 3);
    List<ProductListIndexBean> deals = rows(list, ProductListIndexBean.class);
    for (int i = 0; i < deals.size(); i++) {
      if (deals.get(i).getProductId() == productId) {
        clickRow(list, i);
      }
    }
    Activity detail = open(nextStarted());
    // The detail is ready once its mDetail field is set from the answer.
    waitUntil("the deal is shown", () -> ReflectionHelpers.getField(detail, "mDetail") != null);
    return detail;
  }

  @Test
  public void homesPointShopSellsADealForPointsPaidWithTheTextedCode() throws Exception {
    FrameActivity frame = startFromLauncher();
    logIn(frame, "13800000004");
    // An address is added through the backend so the order screen has one to show.
    Bundle address = new Bundle();
    address.putString("customerid", Constants.userId);
    address.putString("buyname", "张三");
    address.putString("buytel", "13800000004");
    address.putString("citycode", "00117001");
    address.putString("sendaddr", "海口市龙华区国贸路1号");
    address.putInt("status", 2);
    post("addcustomeraddress", address);
    PointShopActivity shop = pointShopFromHome(frame);
    screenshot(shop, "point_shop");

    // Deal 2017 costs 200 points, and the user's balance is 1000.
    PointOrderCommitActivity commit = buyWithPoints(shop, 2017);
    waitUntil("the balance and the address are shown", () -> text(commit, R.id.point_point_textView).equals("1000")
        && text(commit, R.id.point_textView_address_name).equals("张三"));
    // Quantity 2 at 200 points each gives a total of 400.
    commit.findViewById(R.id.point_plus_quantity_button).performClick();
    assertEquals("2", text(commit, R.id.point_quantity_textView));
    assertEquals("400", text(commit, R.id.point_order_total_point_textview));
    screenshot(commit, "point_order_commit");
    commit.findViewById(R.id.point_commit_order_button).performClick();
    // Committing finishes the order screen and starts the pay screen.
    waitUntil("the order is made", commit::isFinishing);

    PointOrderPayActivity pay = (PointOrderPayActivity) open(nextStarted());
    waitUntil("the balance is shown", () -> text(pay, R.id.point_now_textView).equals("1000"));
    assertEquals("400", text(pay, R.id.paypoint_totalprice_textView));
    pay.findViewById(R.id.btn_pointpay_getcode).performClick();
    // The code is read from the store's verificationCodes for the user's mobile and typed in.
    waitUntil("the code is texted", () -> pay.getString(R.string.register_send_success_content).equals(latestMessage()));
    ((EditText) pay.findViewById(R.id.et_pointpay_code)).setText(server.store().verificationCodes.get("13800000004"));
    screenshot(pay, "point_order_pay");
    pay.findViewById(R.id.confirm_paypoint_button).performClick();
    waitUntil("the order is paid", pay::isFinishing);
    // 1000 - 400 leaves 600 points.
    assertEquals(600, server.store().users.get("13800000004").getIntValue("points"));

    Activity success = open(nextStarted());
    assertEquals(PointOrderPaySuccessActivity.class, success.getClass());
    assertEquals("积分支付", text(success, R.id.point_success_status_textView));
    // The success screen shows the order id passed to the pay screen as point_order_id.
    assertEquals(pay.getIntent().getStringExtra("point_order_id"), text(success, R.id.point_success_order_id_textView));
    screenshot(success, "point_pay_success");
  }

  @Test
  public void aDealCostingMorePointsThanTheBalanceCannotBeCommitted() throws Exception {
    FrameActivity frame = startFromLauncher();
    logIn(frame, "13800000005");
    PointOrderCommitActivity commit = buyWithPoints(pointShopFromHome(frame), 2016); // 2000 points, balance 1000
    TextView button = commit.findViewById(R.id.point_commit_order_button);
    // The address answer enables the button whenever it comes: check the balance again after it.
    waitUntil("the address request ends",
        () -> commit.findViewById(R.id.point_textView_address_load_failed_tip).hasOnClickListeners());
    // The refresh reloads the balance; 2000 > 1000, so the button gets the not-enough-points text
    // and is disabled.
    commit.findViewById(R.id.point_point_refresh_imageview).performClick();
    waitUntil("the balance is checked",
        () -> "积分不足,无法提交订单".equals(button.getText().toString()) && !button.isEnabled());
    assertFalse(button.isEnabled());
    commit.findViewById(R.id.point_commit_order_button).performClick();
    assertTrue(!commit.isFinishing());
  }

  @Test
  public void aZeroBalanceCannotCommitAPointDeal() throws Exception {
    FrameActivity frame = startFromLauncher();
    logIn(frame, "13800000007");
    // The balance is set to 0 before the order screen loads it, so the 200-point deal is blocked.
    server.store().users.get("13800000007").put("points", 0);
    PointOrderCommitActivity commit = buyWithPoints(pointShopFromHome(frame), 2017); // 200 points
    TextView button = commit.findViewById(R.id.point_commit_order_button);
    waitUntil("the address request ends",
        () -> commit.findViewById(R.id.point_textView_address_load_failed_tip).hasOnClickListeners());
    waitUntil("the balance is checked", () -> "积分不足,无法提交订单".equals(button.getText().toString()));
    button.performClick();
    assertFalse(commit.isFinishing());
  }

  @Test
  public void aPointDealWithNoPointPriceIsBoughtForMoney() throws Exception {
    // A point price of "0" makes it a money deal: the price row shows, and buying starts
    // OrderCommitActivity both from the detail and from its image-text page.
    server.store().product(2017).put("point", "0");
    FrameActivity frame = startFromLauncher();
    logIn(frame, "13800000008");
    Activity detail = openPointDeal(pointShopFromHome(frame), 2017);
    assertEquals(View.VISIBLE, detail.findViewById(R.id.flow_view).findViewById(R.id.price_layout).getVisibility());
    detail.findViewById(R.id.flow_view).findViewById(R.id.buy_button).performClick();
    assertEquals(OrderCommitActivity.class.getName(), nextStarted().getComponent().getClassName());
    detail.findViewById(R.id.view_image_txt_detail_button).performClick();
    Activity page = open(nextStarted());
    page.findViewById(R.id.flow_view).findViewById(R.id.buy_button).performClick();
    assertEquals(OrderCommitActivity.class.getName(), nextStarted().getComponent().getClassName());
  }

  @Test
  public void aWrongCodeDoesNotPay() throws Exception {
    FrameActivity frame = startFromLauncher();
    logIn(frame, "13800000006");
    PointOrderCommitActivity commit = buyWithPoints(pointShopFromHome(frame), 2017);
    waitUntil("the balance is shown", () -> text(commit, R.id.point_point_textView).equals("1000"));
    commit.findViewById(R.id.point_commit_order_button).performClick();
    waitUntil("the order is made", commit::isFinishing);
    PointOrderPayActivity pay = (PointOrderPayActivity) open(nextStarted());
    waitUntil("the balance is shown", () -> text(pay, R.id.point_now_textView).equals("1000"));
    pay.findViewById(R.id.btn_pointpay_getcode).performClick();
    // Whatever code was texted, a different one is typed: 111111 when the texted code is 000000,
    // otherwise 000000.
    waitUntil("the code is texted", () -> server.store().verificationCodes.containsKey("13800000006"));
    ((EditText) pay.findViewById(R.id.et_pointpay_code)).setText("000000".equals(
        server.store().verificationCodes.get("13800000006")) ? "111111" : "000000");
    pay.findViewById(R.id.confirm_paypoint_button).performClick();
    // A wrong code shows the mistake toast, keeps the screen open and leaves the balance at 1000.
    assertEquals(pay.getString(R.string.input_sendmsg_mistake), latestMessage());
    assertTrue(!pay.isFinishing());
    assertEquals(1000, server.store().users.get("13800000006").getIntValue("points"));
  }
}
