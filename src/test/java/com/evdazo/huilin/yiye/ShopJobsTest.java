/*
 * Drives the app through Robolectric as a user would, from the launcher through the frame's tabs
 * into the shop, barber, booking and booking-order screens, and checks what each screen shows and
 * which intents it starts. Tests seed or edit the shared server store, server.store(), before
 * starting, so the app's requests see that data. Helpers reach each screen by clicking: a tap in
 * Home's ad grid or menu grid starts an activity, nextStarted() picks up that intent, open()
 * brings the activity up, and waitUntil holds until a condition is met while responses arrive.
 * List checks subtract 2 from adapter counts because these lists carry a header at position 0 and
 * a footer at the last position. Booking orders can also be made directly with post(), without
 * going through the booking screen.
 */
package com.evdazo.huilin.yiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.huilin.yiye.activity.BarberIntroduceDetailActivity;
import com.evdazo.huilin.yiye.activity.BarberMoreInfoListActivity;
import com.evdazo.huilin.yiye.activity.BarberPrizeBigImageActivity;
import com.evdazo.huilin.yiye.activity.FrameActivity;
import com.evdazo.huilin.yiye.activity.HomeActivity;
import com.evdazo.huilin.yiye.activity.ImageViewListActivity;
import com.evdazo.huilin.yiye.activity.LoginActivity;
import com.evdazo.huilin.yiye.activity.OtherInfoActivity;
import com.evdazo.huilin.yiye.activity.OtherSelfMoreGroupActivity;
import com.evdazo.huilin.yiye.activity.PartnerDetailActivity;
import com.evdazo.huilin.yiye.activity.OrderPayActivity;
import com.evdazo.huilin.yiye.activity.PreBookMainActivity;
import com.evdazo.huilin.yiye.activity.PrebookOrderDetailActivity;
import com.evdazo.huilin.yiye.activity.PrebookOrderlistActivity;
import com.evdazo.huilin.yiye.model.PartnerListBean;
import com.evdazo.huilin.yiye.stub.OrderEndpoints;
import com.evdazo.huilin.yiye.util.PasswordUtil;
import com.evdazo.huilin.yiye.widget.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shops, barbers and booking, each reached from the start as a user would,
 * against the backend stand-in.
 */
public class ShopJobsTest extends AppTestCase {

  /** The shop that Home's third ad ("发艺造型 在线预约") opens, as a tap on it does. */
  private static PartnerDetailActivity openThirdAdsShop(FrameActivity frame) {
    // The frame hosts its tabs through a LocalActivityManager, so Home is taken as its current
    // local activity rather than from a started intent.
    HomeActivity home = (HomeActivity) frame.getLocalActivityManager().getCurrentActivity();
    GridView ads = home.findViewById(R.id.home_adv_gridview);
    // The count must exceed 2 because position 2, the third ad, is clicked next; a grid with two
    // ads or fewer would make that click miss.
    waitUntil("Home shows its ad grid", () -> ads.getAdapter() != null && ads.getAdapter().getCount() > 2);
    clickItem(ads, 2);
    // The tap only records a start intent; open() turns it into a running PartnerDetailActivity.
    return (PartnerDetailActivity) open(nextStarted());
  }

  /** Home's third ad's shop, 1007, which has barbers, once they are shown. */
  private static PartnerDetailActivity openBookingShopFromHome(FrameActivity frame) {
    PartnerDetailActivity shop = openThirdAdsShop(frame);
    // The barber rows are filled in after the shop's data arrives, so callers that touch a barber
    // need at least one child to be present first.
    waitUntil("the shop and its barbers are shown", () -> barbers(shop).getChildCount() > 0);
    return shop;
  }

  private static LinearLayout barbers(Activity shop) {
    return shop.findViewById(R.id.lin_detail_content_barber);
  }

  // ---- the shop page

  @Test
  public void shopPageShowsItsGroupsBarbersCommentsAndOpensItsLinks() throws Exception {
    // Gives comment 4006 two photos so the shop page draws a two-cell photo grid, which is checked
    // below and used to open the viewer at index 1.
    for (com.alibaba.fastjson.JSONObject comment : server.store().comments) {
      if (comment.getIntValue("commentid") == 4006) {
        comment.put("photos", 2);
      }
    }
    FrameActivity frame = startFromLauncher();
    logInAndGoHome(frame, "13800000006");
    PartnerDetailActivity shop = openBookingShopFromHome(frame);
    assertEquals("发艺造型预约中心", text(shop, R.id.tv_detail_partnerName));
    // Shop 1007's barbers are drawn as direct children of this layout, and the store gives it
    // exactly two of them.
    assertEquals(2, barbers(shop).getChildCount());
    View firstHeart = barbers(shop).getChildAt(0).findViewById(R.id.img_detail_barber_like);
    View secondHeart = barbers(shop).getChildAt(1).findViewById(R.id.img_detail_barber_like);
    // Each heart changes its selected state only once the server answers, so the order like, like,
    // unlike checks both the second like's message and the take-back message.
    firstHeart.performClick();
    waitUntil("the first barber is liked", firstHeart::isSelected);
    secondHeart.performClick();
    waitUntil("the second barber is liked too", secondHeart::isSelected);
    assertEquals("喜欢成功！", latestMessage());
    firstHeart.performClick();
    waitUntil("the first barber's like is taken back", () -> !firstHeart.isSelected());
    assertEquals("取消成功！", latestMessage());
    assertEquals(View.VISIBLE, shop.findViewById(R.id.rel_partner_detail_barber_more).getVisibility());
    LinearLayout comments = shop.findViewById(R.id.lin_detail_comments);
    assertEquals(1, comments.getChildCount());
    GridView photos = comments.getChildAt(0).findViewById(R.id.gridview_images);
    assertEquals(2, photos.getAdapter().getCount());
    // Clicking the second photo, position 1, must start the image viewer with index 1, the clicked
    // position.
    clickItem(photos, 1);
    Intent viewer = nextStarted();
    assertEquals(ImageViewListActivity.class.getName(), viewer.getComponent().getClassName());
    assertEquals(1, viewer.getIntExtra("index", -1));
    // Four other-discount rows, the same number of groups the scan-more list shows below.
    assertEquals(4, ((LinearLayout) shop.findViewById(R.id.lin_detail_other_discount_content)).getChildCount());
    screenshot(shop, "shops_partner_detail");

    // The address row starts an ACTION_VIEW on a Baidu map URI whose destination is the shop's
    // coordinates.
    shop.findViewById(R.id.rel_partner_detail_addr).performClick();
    Intent navigation = nextStarted();
    assertEquals(Intent.ACTION_VIEW, navigation.getAction());
    assertEquals("api.map.baidu.com", navigation.getData().getHost());
    assertTrue(navigation.getDataString().contains("destination=latlng:20.0225,110.3195"));

    shop.findViewById(R.id.rel_partner_detail_phone).performClick();
    // The started intent wraps the dial intent in EXTRA_INTENT, as an Intent.createChooser result
    // does, so it is unpacked before the checks.
    Intent dial = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:0898-66110007", dial.getDataString());

    shop.findViewById(R.id.rel_partner_detail_othertraffic).performClick();
    // Other info lists three rows, and the first is titled "营业时间".
    OtherInfoActivity others = (OtherInfoActivity) open(nextStarted());
    LinearLayout rows = others.findViewById(R.id.content_layout);
    assertEquals(3, rows.getChildCount());
    assertEquals("营业时间", text(rows.getChildAt(0), R.id.title_textView));
    screenshot(others, "shops_other_info");

    shop.findViewById(R.id.rel_partner_detail_scan_more).performClick();
    OtherSelfMoreGroupActivity groups = (OtherSelfMoreGroupActivity) open(nextStarted());
    assertEquals(4, ((ListView) groups.findViewById(R.id.other_self_group_listview)).getAdapter().getCount());

    shop.findViewById(R.id.btn_detail_shared).performClick();
    // The share button shows a popup window, not an activity, so its grid is found through the
    // application's latest popup.
    GridView ways = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
        .findViewById(R.id.shared_gridview);
    // The fifth share way, position 4, leads to an ACTION_SEND that is again wrapped in
    // EXTRA_INTENT; its text starts with the shop's name, address and phone.
    clickItem(ways, 4);
    Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(
        "精彩推荐发艺造型预约中心；地址：海口市龙华区国贸大道26号；电话：0898-66110007；,"));
  }

  /**
   * Liking while logged out starts LoginActivity; once the login result comes back to the shop,
   * the like must finish without a second tap.
   */
  @Test
  public void likingTheShopAsksForLoginFirstThenKeepsItAmongTheFavourites() throws Exception {
    FrameActivity frame = startFromLauncher();
    // The account exists in the store but nobody is logged in, so the like button has to ask for
    // login first.
    server.store().addUser("13800000001", PasswordUtil.getEncryptPassword("123456"), "2026-01-01 10:00:00");
    PartnerDetailActivity shop = openBookingShopFromHome(frame);
    shop.findViewById(R.id.btn_detail_like).performClick();
    Intent loginIntent = nextStarted();
    assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
    // deliver passes the shop the outcome of submitLogin for this account, together with the login
    // intent it started.
    deliver(shop, loginIntent, submitLogin(loginIntent, "13800000001"));
    // A liked shop's like button is disabled, which is how the test sees that the like took
    // effect.
    waitUntil("the shop is liked", () -> !shop.findViewById(R.id.btn_detail_like).isEnabled());
    assertEquals("成功添加到我的喜欢", latestMessage());

    // Opening the same shop again must show the like stored by the server, not only the earlier
    // screen's state.
    PartnerDetailActivity again = openBookingShopFromHome(frame);
    waitUntil("a liked shop opens liked", () -> !again.findViewById(R.id.btn_detail_like).isEnabled());
  }

  @Test
  public void anAdForAShopThatIsGoneShowsTheBackendsNotice() {
    // Ad 5013 is pointed at partner 9999 so that the shop request finds no shop; the test relies
    // on 5013 being the third ad that openThirdAdsShop taps.
    for (com.alibaba.fastjson.JSONObject ad : server.store().ads) {
      if (ad.getIntValue("adid") == 5013) {
        ad.put("relationid", "9999");
      }
    }
    PartnerDetailActivity shop = openThirdAdsShop(startFromLauncher());
    waitUntil("the notice is shown", () -> "商家不存在".equals(latestMessage()));
    // With no shop data the detail content stays hidden and only the notice remains.
    assertEquals(View.GONE, shop.findViewById(R.id.partner_detail_content_layout).getVisibility());
  }

  // ---- barbers

  @Test
  public void barberPageLikesTheBarberAndShowsItsWorksAndTheTeamListTakesTheLikeBack() throws Exception {
    FrameActivity frame = startFromLauncher();
    logInAndGoHome(frame, "13800000002");
    PartnerDetailActivity shop = openBookingShopFromHome(frame);
    // Tapping the first barber row opens that barber's own page, whose works layout holds three
    // prize images.
    barbers(shop).getChildAt(0).performClick();
    BarberIntroduceDetailActivity barber = (BarberIntroduceDetailActivity) open(nextStarted());
    assertEquals("Tony", text(barber, R.id.barber_info_name_textview));
    LinearLayout works = barber.findViewById(R.id.layout_prize_list_content);
    assertEquals(3, works.getChildCount());
    screenshot(barber, "shops_barber");

    barber.findViewById(R.id.btn_detail_like).performClick();
    waitUntil("the barber is liked", () -> "喜欢成功！".equals(latestMessage()));
    // After the like the button stops taking clicks, so it cannot be liked twice from this page.
    assertFalse(barber.findViewById(R.id.btn_detail_like).isClickable());

    // Tapping the second work opens the big-image viewer at that image, shown as "2/3" of the
    // three works.
    works.getChildAt(1).findViewById(R.id.prize_image).performClick();
    BarberPrizeBigImageActivity big = (BarberPrizeBigImageActivity) open(nextStarted());
    assertEquals("2/3", text(big, R.id.tv_bigimage_page));

    // Reopening the shop shows the like made on the barber page as a selected heart on the first
    // barber.
    PartnerDetailActivity again = openBookingShopFromHome(frame);
    View heart = barbers(again).getChildAt(0).findViewById(R.id.img_detail_barber_like);
    assertTrue(heart.isSelected());
    again.findViewById(R.id.rel_partner_detail_barber_more).performClick();
    BarberMoreInfoListActivity team = (BarberMoreInfoListActivity) open(nextStarted());
    ListView list = team.findViewById(R.id.barber_more_info_listview);
    // The team list holds all three of the shop's barbers, one more than the two drawn on the shop
    // page.
    assertEquals(3, list.getAdapter().getCount());
    View row = list.getChildAt(0);
    View teamHeart = row.findViewById(R.id.img_detail_barber_like);
    assertTrue(teamHeart.isSelected());
    teamHeart.performClick();
    waitUntil("the like is taken back", () -> "取消成功！".equals(latestMessage()));
    assertFalse(teamHeart.isSelected());
    // Rebinding the same row through the adapter must keep the taken-back like, so the adapter's
    // own data has to change, not only the view.
    list.getAdapter().getView(0, row, list); // the row drawn again keeps the taken-back like
    assertFalse(teamHeart.isSelected());
    // Liking and unliking again on the same row checks that the toggle works from whatever state
    // the last answer left.
    teamHeart.performClick();
    waitUntil("the barber is liked again", teamHeart::isSelected);
    teamHeart.performClick();
    waitUntil("the like is taken back again", () -> !teamHeart.isSelected());
    assertEquals("取消成功！", latestMessage());
  }

  @Test
  public void likingABarberWithoutAnAccountShowsTheRefusal() {
    // Nobody is logged in here, so the server refuses the like and the heart stays unselected.
    PartnerDetailActivity shop = openBookingShopFromHome(startFromLauncher());
    View heart = barbers(shop).getChildAt(1).findViewById(R.id.img_detail_barber_like);
    heart.performClick();
    waitUntil("the refusal is shown", () -> "用户不存在，请重新登录".equals(latestMessage()));
    assertFalse(heart.isSelected());
  }

  // ---- booking

  /** Opens booking from Home's menu (its sixth item, "美发预约") and waits for the services. */
  private static PreBookMainActivity openBooking(FrameActivity frame) {
    HomeActivity home = (HomeActivity) frame.getLocalActivityManager().getCurrentActivity();
    GridView menu = home.findViewById(R.id.home_menu_gridview);
    // Position 5 is the sixth menu item, the booking entry.
    clickItem(menu, 5);
    PreBookMainActivity book = (PreBookMainActivity) open(nextStarted());
    ListView services = book.findViewById(R.id.listview_product);
    // More than two entries means at least one service beyond the header and the footer.
    waitUntil("the services are listed", () -> services.getAdapter().getCount() > 2);
    return book;
  }

  /** Picks the service at a row (1 is the first) and lets the bottom button lead through the barbers to the shops. */
  private static ListView pickServiceAndGoToShops(PreBookMainActivity book, int row) {
    // The row counts from 1 because position 0 is the header. The same bottom button moves the
    // screen forward one step per press, from services to barbers to shops, and each step waits
    // for its list to load.
    clickItem((ListView) book.findViewById(R.id.listview_product), row);
    book.findViewById(R.id.btn_prebook_commit).performClick();
    ListView barbers = book.findViewById(R.id.barber_desc_listview);
    waitUntil("the barbers are listed", () -> barbers.getAdapter() != null && barbers.getAdapter().getCount() > 2);
    book.findViewById(R.id.btn_prebook_commit).performClick();
    ListView shops = book.findViewById(R.id.listview_partner);
    waitUntil("the shops are listed", () -> shops.getAdapter() != null && shops.getAdapter().getCount() > 2);
    return shops;
  }

  /** Picks the first shop, tomorrow and its 09:00. */
  private static void pickShopAndTime(PreBookMainActivity book, ListView shops) {
    // Row 1 is the first shop; the next press opens the date step. Of the five days, index 1 is
    // tomorrow, and the first time cell is 09:00, which the booking test confirms through the
    // order's contract time.
    clickItem(shops, 1);
    book.findViewById(R.id.btn_prebook_commit).performClick();
    LinearLayout days = book.findViewById(R.id.layout_prebook_dateweek_content);
    assertEquals(5, days.getChildCount());
    days.getChildAt(1).performClick();
    clickItem((GridView) book.findViewById(R.id.time_zone_gridview), 0);
  }

  private static String shopAt(ListView shops, int position) {
    // Positions include the header, so position 1 holds the first shop.
    return ((PartnerListBean) shops.getItemAtPosition(position)).getPartnerName();
  }

  @Test
  public void bookingFromHomesMenuTakesServiceBarberShopAndTimeToThePayScreen() throws Exception {
    FrameActivity frame = startFromLauncher();
    // A logged-in user is needed so that the final press creates an order rather than asking for
    // login.
    logInAndGoHome(frame, "13800000003");
    PreBookMainActivity book = openBooking(frame);
    ListView services = book.findViewById(R.id.listview_product);
    // Five services: the adapter count less its header and footer.
    assertEquals(5, services.getAdapter().getCount() - 2);
    TextView item = book.findViewById(R.id.product_filter).findViewById(R.id.text_area);
    // The filter enables its area control only after it has loaded, so the label is read after
    // that.
    waitUntil("the service filter is loaded", () -> book.findViewById(R.id.product_filter)
        .findViewById(R.id.layout_area).isEnabled());
    assertEquals("全部服务", item.getText().toString());
    screenshot(book, "shops_prebook_services");

    // The second service, priced 45, is picked; the order later records it as product 2021.
    clickItem(services, 2);
    assertEquals("45", text(book, R.id.textview_prebook_price));
    book.findViewById(R.id.btn_prebook_commit).performClick();
    ListView barbers = book.findViewById(R.id.barber_desc_listview);
    waitUntil("the barbers are listed", () -> barbers.getAdapter() != null && barbers.getAdapter().getCount() > 2);
    // Four barbers are listed, and the first name shown is 李强, who appears as barber 3002 in the
    // order below.
    assertEquals(4, barbers.getAdapter().getCount() - 2);
    assertEquals("李强", text(book, R.id.barber_desc_name));
    TextView likes = book.findViewById(R.id.barber_desc_like_text);
    likes.performClick();
    // The like count goes to "1" and the text is selected once the server answers.
    waitUntil("the barber is liked", () -> "1".equals(likes.getText().toString()));
    assertTrue(likes.isSelected());
    // Opens the comment box, types a comment and publishes it; the wait is on the success message.
    book.findViewById(R.id.barber_desc_comment_text).performClick();
    ((EditText) book.findViewById(R.id.comment_edit)).setText("剪得很好");
    book.findViewById(R.id.comment_publish_btn).performClick();
    waitUntil("the comment is sent", () -> "评论成功！".equals(latestMessage()));
    screenshot(book, "shops_prebook_barber");
    book.findViewById(R.id.barber_desc_prize_text).performClick();

    book.findViewById(R.id.btn_prebook_commit).performClick();
    ListView shops = book.findViewById(R.id.listview_partner);
    waitUntil("the shops are listed", () -> shops.getAdapter() != null && shops.getAdapter().getCount() > 2);
    // Three shops offer this service, and the first is shop 1007.
    assertEquals(3, shops.getAdapter().getCount() - 2);
    assertEquals("发艺造型预约中心", shopAt(shops, 1));
    pickShopAndTime(book, shops);
    // Runs main-looper work due within the next second so the time step is settled before the
    // screenshot and the commit.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    screenshot(book, "shops_prebook_time");
    book.findViewById(R.id.btn_prebook_commit).performClick();
    // The booking screen finishes itself once the order is created, and then starts the pay
    // screen.
    waitUntil("the booking is made", book::isFinishing);

    Intent pay = nextStarted();
    assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
    assertTrue(pay.getBooleanExtra("prebook_order_coming", false));
    assertEquals("李强", pay.getStringExtra("prebook_barber"));
    assertEquals("发艺造型预约中心", pay.getStringExtra("name"));
    // bookings() keeps only orders with the booking flag, so get(0) is the single booking made
    // here.
    com.alibaba.fastjson.JSONObject order = bookings().get(0);
    assertEquals(String.valueOf(order.getIntValue("orderid")), pay.getStringExtra("order_id"));
    assertEquals(2021, order.getIntValue("productid"));
    assertEquals(3002, order.getIntValue("partnercustomerid"));
    assertEquals(1007, order.getIntValue("partnerid"));
    // The contract time ends in 09:00, the first time cell that pickShopAndTime chose.
    assertTrue(order.getString("contracttime").endsWith(" 09:00"));
  }

  /** The bookings the stand-in keeps, oldest first. */
  private List<com.alibaba.fastjson.JSONObject> bookings() {
    List<com.alibaba.fastjson.JSONObject> found = new ArrayList<>();
    // Orders come from the store through OrderEndpoints, and the list keeps their order; orders
    // without the booking flag are skipped.
    for (com.alibaba.fastjson.JSONObject o : OrderEndpoints.of(server.store()).orders) {
      if (o.getBooleanValue("booking")) {
        found.add(o);
      }
    }
    return found;
  }

  @Test
  public void pickingAnotherServiceListsThatServicesShops() {
    PreBookMainActivity book = openBooking(startFromLauncher());
    // Row 2 picks the second service, the one with three shops.
    ListView shops = pickServiceAndGoToShops(book, 2); // 女士精剪: 3 shops
    assertEquals(3, rows(shops));
    // The third shop is picked and the service is then changed through the product tab, so the
    // same shop list must reload for the new service instead of keeping the earlier three.
    clickItem(shops, 3);
    book.findViewById(R.id.text_product).performClick();
    clickItem((ListView) book.findViewById(R.id.listview_product), 1); // 洗剪吹(预约): shop 1001 only
    book.findViewById(R.id.btn_prebook_commit).performClick();
    // Lets delayed work from the first press settle before the second press moves on to the shops.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    book.findViewById(R.id.btn_prebook_commit).performClick();
    // The ListView instance is reused, so the wait sees it shrink from three rows to one.
    waitUntil("only the shop of 洗剪吹(预约) is listed", () -> rows(shops) == 1);
    assertEquals("丝域美发(国贸店)", shopAt(shops, 1));
  }

  @Test
  public void theShopListLoadsItsNextPage() {
    // Adds 22 copies of shop 1001 with ids 9101 to 9122, named 加盟店1 to 加盟店22, and links each to
    // service 2021; with its existing three shops the service then has 25.
    com.alibaba.fastjson.JSONObject service = server.store().product(2021);
    for (int i = 0; i < 22; i++) {
      com.alibaba.fastjson.JSONObject shop = (com.alibaba.fastjson.JSONObject) server.store().partner(1001).clone();
      shop.put("partnerid", 9101 + i);
      shop.put("partnername", "加盟店" + (i + 1));
      server.store().partners.add(shop);
      service.getJSONArray("partnerids").add(9101 + i);
    }
    PreBookMainActivity book = openBooking(startFromLauncher());
    ListView shops = pickServiceAndGoToShops(book, 2);
    // The first page holds 20 of the 25 shops.
    assertEquals(20, shops.getAdapter().getCount() - 2);
    int footer = shops.getAdapter().getCount() - 1;
    // The footer at the last adapter position is drawn and clicked to ask for the next page.
    shops.getAdapter().getView(footer, null, shops).performClick();
    // 20 plus the remaining 5 gives 25 rows; with the header at 0, position 25 is the last row,
    // which holds the last shop added, 加盟店22.
    waitUntil("the next page is added", () -> shops.getAdapter().getCount() - 2 == 25);
    assertEquals("加盟店22", shopAt(shops, 25));
  }

  @Test
  public void sortingTheShopsNearestFirstReloadsThemInThatOrder() {
    PreBookMainActivity book = openBooking(startFromLauncher());
    View sort = book.findViewById(R.id.parnter_filter).findViewById(R.id.layout_sort);
    View area = book.findViewById(R.id.parnter_filter).findViewById(R.id.layout_area);
    // The shop filter's sort and area controls take no clicks until the shops have loaded.
    assertFalse(sort.isClickable() || area.isClickable());
    ListView shops = pickServiceAndGoToShops(book, 2);
    assertTrue(sort.isClickable() && area.isClickable());
    assertEquals("发艺造型预约中心", shopAt(shops, 1));
    sort.performClick();
    ListView sorts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
        .findViewById(R.id.listView);
    // Position 2 in the sort popup is "离我最近"; picking it relabels the sort text and reloads the
    // same three shops nearest first.
    clickItem(sorts, 2);
    assertEquals("离我最近", text(book.findViewById(R.id.parnter_filter), R.id.text_sort));
    waitUntil("the nearest shop comes first", () -> shops.getAdapter().getCount() - 2 == 3
        && "名剪造型(海秀店)".equals(shopAt(shops, 1)));
    assertEquals("丝域美发(国贸店)", shopAt(shops, 3));
  }

  @Test
  public void committingWithoutAnAccountAsksForLoginAndBooksNothing() {
    PreBookMainActivity book = openBooking(startFromLauncher());
    pickShopAndTime(book, pickServiceAndGoToShops(book, 2));
    book.findViewById(R.id.btn_prebook_commit).performClick();
    // Committing while logged out starts LoginActivity for a result, keeps the booking screen open
    // and creates no booking.
    ShadowActivity.IntentForResult login = shadowOf(book).getNextStartedActivityForResult();
    assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
    assertEquals(0x65, login.requestCode);
    assertFalse(book.isFinishing());
    assertTrue(bookings().isEmpty());
  }

  // ---- booking orders

  /** A booking of the logged-in user, made with the request PreBookMainActivity sends; returns its order id. */
  private static String book(int productId, int barberId, String barberName, String time) {
    Bundle params = new Bundle();
    // Constants.userId and Constants.user are filled by logging in, so book and payFromWallet are
    // called only after logIn.
    params.putString("customerid", Constants.userId);
    params.putBoolean("isonline", true);
    params.putInt("count", 1);
    // productid goes out as a JSON array string, so 2021 becomes "[2021]".
    params.putString("productid", "[" + productId + "]");
    params.putInt("partnercustomerid", barberId);
    params.putString("partnercustomername", barberName);
    params.putString("contracttime", time);
    // Every booking made through this helper is at shop 1007.
    params.putInt("contractpartnerId", 1007);
    // optString gives an empty string when the reply carries no orderid.
    return post("createorder", params).optString("orderid");
  }

  /** Pays an order from the wallet, as OrderPayActivity does. */
  private static JSONObject payFromWallet(String orderId) {
    Bundle params = new Bundle();
    params.putInt("customerid", Constants.user.getCustomerId());
    params.putString("orderid", orderId);
    params.putBoolean("useblance", true);
    params.putInt("paychannelid", 225);
    return post("payorder", params);
  }

  /** The Mine tab's "预约订单" row, once a user is logged in. */
  private static PrebookOrderlistActivity openBookingOrders(FrameActivity frame) {
    // The frame's current local activity must hold the booking-orders row, as it does after logIn
    // in these tests.
    frame.getLocalActivityManager().getCurrentActivity().findViewById(R.id.rl_user_prebook).performClick();
    return (PrebookOrderlistActivity) open(nextStarted());
  }

  /** The row view of the booking at an index (the list's header comes first). */
  private static View row(ListView list, int index) {
    // Adds 1 to skip the header, so index 0 is the first booking row. A fresh view is drawn on
    // each call, so it is not the row on screen.
    return list.getAdapter().getView(index + 1, null, list);
  }

  @Test
  public void bookingOrdersArePaidCancelledAndOpenedFromMine() throws Exception {
    FrameActivity frame = startFromLauncher();
    logIn(frame, "13800000004");
    // Three bookings are made and only the third is paid, so the waiting tab lists two.
    book(2021, 3002, "李强", "2030-06-01 10:30");
    book(2022, 3001, "王小明", "2030-06-02 15:00");
    assertEquals("1", payFromWallet(book(2024, 3003, "陈静", "2030-06-03 11:00")).optString("result"));
    PrebookOrderlistActivity list = openBookingOrders(frame);
    ListView orders = list.findViewById(R.id.prebook_order_list_listview);
    waitUntil("the waiting bookings are listed", () -> orders.getAdapter().getCount() - 2 == 2);
    screenshot(list, "shops_prebook_orders");

    // Waiting bookings are listed newest first, so index 1 is the first one made: 李强, at 45.
    View first = row(orders, 1);
    assertEquals("美发师: 李强", ((TextView) first.findViewById(R.id.prebook_order_header_barber_text)).getText());
    first.findViewById(R.id.btn_to_pay_prebook_order).performClick();
    Intent pay = nextStarted();
    assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
    assertEquals(String.valueOf(bookings().get(0).getIntValue("orderid")), pay.getStringExtra("order_id"));
    assertEquals("45", pay.getStringExtra("prebook_total_price"));

    // Cancelling row 0, the second booking, through the dialog's negative button leaves one
    // waiting row, and the store's bookings drop from three to two.
    row(orders, 0).findViewById(R.id.btn_to_cancel_prebook_order).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.exit_negative_btn).performClick();
    waitUntil("the booking is cancelled", () -> orders.getAdapter().getCount() - 2 == 1);
    assertEquals(2, bookings().size());

    // layout_second switches to the paid tab, which lists the one paid booking with a "查看订单"
    // button.
    list.findViewById(R.id.layout_second).performClick();
    waitUntil("the paid booking is listed", () -> orders.getAdapter().getCount() - 2 == 1);
    Button view = row(orders, 0).findViewById(R.id.btn_to_pay_prebook_order);
    assertEquals("查看订单", view.getText().toString());
    view.performClick();
    PrebookOrderDetailActivity detail = (PrebookOrderDetailActivity) open(nextStarted());
    waitUntil("the booking is shown", () -> detail.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
    assertEquals("陈静", text(detail, R.id.text_order_detail_barber));
    assertEquals("可使用", text(detail, R.id.prebook_order_detail_status));
    assertEquals("发艺造型预约中心", text(detail, R.id.prebook_order_detail_product_name));
    // The booking time 2030-06-03 11:00 is shown starting with "06-03".
    assertEquals("06-03", text(detail, R.id.text_order_detail_prebooktime).substring(0, 5));
    screenshot(detail, "shops_prebook_order_detail");
    detail.findViewById(R.id.btn_prebook_order_detail_scan_partner).performClick();
    // The detail's shop button starts the shop page with partnerid "1007" as a string extra.
    assertEquals("1007", nextStarted().getStringExtra("partnerid"));
  }

  @Test
  public void switchingToTheDoneTabWhileTheListLoadsShowsTheDoneBookings() {
    FrameActivity frame = startFromLauncher();
    logIn(frame, "13800000006");
    book(2021, 3002, "李强", "2030-06-01 10:30");
    payFromWallet(book(2024, 3003, "陈静", "2030-06-03 11:00"));
    PrebookOrderlistActivity list = openBookingOrders(frame);
    ListView orders = list.findViewById(R.id.prebook_order_list_listview);
    waitUntil("the waiting booking is listed", () -> rows(orders) == 1);
    ((PullRefreshListView) orders).triggerRefresh(false); // a request in flight
    list.findViewById(R.id.layout_second).performClick();
    waitUntil("a booking is listed", () -> rows(orders) > 0);
    // After the late waiting-tab answer has had time to arrive, the list must still show only the
    // paid booking, 陈静.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertEquals(1, rows(orders));
    assertEquals("美发师: 陈静", text(row(orders, 0), R.id.prebook_order_header_barber_text));
  }

  @Test
  public void cancellingABookingPaidMeanwhileShowsTheRefusalAndKeepsIt() {
    FrameActivity frame = startFromLauncher();
    logIn(frame, "13800000005");
    String orderId = book(2021, 3002, "李强", "2030-06-01 10:30");
    PrebookOrderlistActivity list = openBookingOrders(frame);
    ListView orders = list.findViewById(R.id.prebook_order_list_listview);
    waitUntil("the booking is listed", () -> orders.getAdapter().getCount() - 2 == 1);
    // The order is paid after the list has loaded, so the row still shows it as waiting and offers
    // cancel.
    payFromWallet(orderId);
    row(orders, 0).findViewById(R.id.btn_to_cancel_prebook_order).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.exit_negative_btn).performClick();
    waitUntil("the refusal is shown", () -> "订单已支付，不能取消".equals(latestMessage()));
    // The refused cancel leaves the row in the list.
    assertEquals(1, orders.getAdapter().getCount() - 2);
  }
}
