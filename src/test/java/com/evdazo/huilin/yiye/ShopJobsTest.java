package com.evdazo.huilin.yiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.huilin.yiye.activity.BarberIntroduceDetailActivity;
import com.evdazo.huilin.yiye.activity.BarberMoreInfoListActivity;
import com.evdazo.huilin.yiye.activity.BarberPrizeBigImageActivity;
import com.evdazo.huilin.yiye.activity.FrameActivity;
import com.evdazo.huilin.yiye.activity.HomeActivity;
import com.evdazo.huilin.yiye.activity.LoginActivity;
import com.evdazo.huilin.yiye.activity.OtherInfoActivity;
import com.evdazo.huilin.yiye.activity.OtherSelfMoreGroupActivity;
import com.evdazo.huilin.yiye.activity.PartnerDetailActivity;
import com.evdazo.huilin.yiye.activity.PersonalActivity;
import com.evdazo.huilin.yiye.util.PasswordUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Shops, barbers and booking (issue 8, jobs 1-4), each reached from the start as a user would,
 * against the backend stand-in.
 */
public class ShopJobsTest extends AppTestCase {

  /** Home's ad grid: its third ad ("发艺造型 在线预约") opens shop 1007, which has barbers. */
  private static PartnerDetailActivity openBookingShopFromHome(FrameActivity frame) {
    HomeActivity home = (HomeActivity) frame.getLocalActivityManager().getCurrentActivity();
    GridView ads = home.findViewById(R.id.home_adv_gridview);
    waitUntil("Home shows its ad grid", () -> ads.getAdapter() != null && ads.getAdapter().getCount() > 2);
    click(ads, 2);
    PartnerDetailActivity shop = (PartnerDetailActivity) open(nextStarted());
    waitUntil("the shop and its barbers are shown", () -> barbers(shop).getChildCount() > 0);
    return shop;
  }

  /** Logs in through the Mine tab, then goes back to Home once Mine is shown. */
  private void logInAndGoHome(FrameActivity frame, String mobile) {
    logIn(frame, mobile);
    waitUntil("Mine is shown", () -> frame.getLocalActivityManager().getCurrentActivity() instanceof PersonalActivity);
    frame.onTabChanged(FrameActivity.TAB_INDEX_HOME);
  }

  private static LinearLayout barbers(Activity shop) {
    return shop.findViewById(R.id.lin_detail_content_barber);
  }

  private static void click(AdapterView<?> list, int position) {
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** The text of the latest BaseActivity.showMsg or showToast. */
  private static String lastMessage() {
    Toast toast = ShadowToast.getLatestToast();
    if (toast == null) {
      return null;
    }
    TextView custom = toast.getView() == null ? null : toast.getView().findViewById(R.id.framework_message_tv);
    return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
  }

  // ---- job 1: the shop page

  @Test
  public void shopPageShowsItsGroupsBarbersCommentsAndOpensItsLinks() throws Exception {
    PartnerDetailActivity shop = openBookingShopFromHome(startFromLauncher());
    assertEquals("发艺造型预约中心", text(shop, R.id.tv_detail_partnerName));
    assertEquals(2, barbers(shop).getChildCount());
    assertEquals(View.VISIBLE, shop.findViewById(R.id.rel_partner_detail_barber_more).getVisibility());
    assertEquals(1, ((LinearLayout) shop.findViewById(R.id.lin_detail_comments)).getChildCount());
    assertEquals(4, ((LinearLayout) shop.findViewById(R.id.lin_detail_other_discount_content)).getChildCount());
    screenshot(shop, "shops_partner_detail");

    shop.findViewById(R.id.rel_partner_detail_addr).performClick();
    Intent navigation = nextStarted();
    assertEquals(Intent.ACTION_VIEW, navigation.getAction());
    assertEquals("api.map.baidu.com", navigation.getData().getHost());
    assertTrue(navigation.getDataString().contains("destination=latlng:20.0225,110.3195"));

    shop.findViewById(R.id.rel_partner_detail_phone).performClick();
    Intent dial = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:0898-66110007", dial.getDataString());

    shop.findViewById(R.id.rel_partner_detail_othertraffic).performClick();
    OtherInfoActivity others = (OtherInfoActivity) open(nextStarted());
    LinearLayout rows = others.findViewById(R.id.content_layout);
    assertEquals(3, rows.getChildCount());
    assertEquals("营业时间", ((TextView) rows.getChildAt(0).findViewById(R.id.title_textView)).getText().toString());
    screenshot(others, "shops_other_info");

    shop.findViewById(R.id.rel_partner_detail_scan_more).performClick();
    OtherSelfMoreGroupActivity groups = (OtherSelfMoreGroupActivity) open(nextStarted());
    assertEquals(4, ((ListView) groups.findViewById(R.id.other_self_group_listview)).getAdapter().getCount());

    shop.findViewById(R.id.btn_detail_shared).performClick();
    GridView ways = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
        .findViewById(R.id.shared_gridview);
    click(ways, 4);
    Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(
        "精彩推荐发艺造型预约中心；地址：海口市龙华区国贸大道26号；电话：0898-66110007；,"));
  }

  @Test
  public void likingTheShopAsksForLoginFirstThenKeepsItAmongTheFavourites() throws Exception {
    FrameActivity frame = startFromLauncher();
    server.store().addUser("13800000001", PasswordUtil.getEncryptPassword("123456"), "2026-01-01 10:00:00");
    PartnerDetailActivity shop = openBookingShopFromHome(frame);
    shop.findViewById(R.id.btn_detail_like).performClick();
    Intent loginIntent = nextStarted();
    assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
    LoginActivity login = (LoginActivity) open(loginIntent);
    ((EditText) login.findViewById(R.id.username)).setText("13800000001");
    ((EditText) login.findViewById(R.id.password)).setText("123456");
    login.findViewById(R.id.login).performClick();
    waitUntil("login finishes", login::isFinishing);
    shadowOf(shop).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    waitUntil("the shop is liked", () -> !shop.findViewById(R.id.btn_detail_like).isEnabled());
    assertEquals("成功添加到我的喜欢", lastMessage());

    PartnerDetailActivity again = openBookingShopFromHome(frame);
    waitUntil("a liked shop opens liked", () -> !again.findViewById(R.id.btn_detail_like).isEnabled());
  }

  @Test
  public void anAdForAShopThatIsGoneShowsTheBackendsNotice() {
    for (com.alibaba.fastjson.JSONObject ad : server.store().ads) {
      if (ad.getIntValue("adid") == 5013) {
        ad.put("relationid", "9999");
      }
    }
    FrameActivity frame = startFromLauncher();
    HomeActivity home = (HomeActivity) frame.getLocalActivityManager().getCurrentActivity();
    GridView ads = home.findViewById(R.id.home_adv_gridview);
    waitUntil("Home shows its ad grid", () -> ads.getAdapter() != null && ads.getAdapter().getCount() > 2);
    click(ads, 2);
    PartnerDetailActivity shop = (PartnerDetailActivity) open(nextStarted());
    waitUntil("the notice is shown", () -> "商家不存在".equals(lastMessage()));
    assertEquals(View.GONE, shop.findViewById(R.id.partner_detail_content_layout).getVisibility());
  }

  // ---- job 2: barbers

  @Test
  public void barberPageLikesTheBarberAndShowsItsWorksAndTheTeamListTakesTheLikeBack() throws Exception {
    FrameActivity frame = startFromLauncher();
    logInAndGoHome(frame, "13800000002");
    PartnerDetailActivity shop = openBookingShopFromHome(frame);
    barbers(shop).getChildAt(0).performClick();
    BarberIntroduceDetailActivity barber = (BarberIntroduceDetailActivity) open(nextStarted());
    assertEquals("Tony", text(barber, R.id.barber_info_name_textview));
    LinearLayout works = barber.findViewById(R.id.layout_prize_list_content);
    assertEquals(3, works.getChildCount());
    screenshot(barber, "shops_barber");

    barber.findViewById(R.id.btn_detail_like).performClick();
    waitUntil("the barber is liked", () -> "喜欢成功！".equals(lastMessage()));
    assertFalse(barber.findViewById(R.id.btn_detail_like).isClickable());

    works.getChildAt(1).findViewById(R.id.prize_image).performClick();
    BarberPrizeBigImageActivity big = (BarberPrizeBigImageActivity) open(nextStarted());
    assertEquals("2/3", text(big, R.id.tv_bigimage_page));

    PartnerDetailActivity again = openBookingShopFromHome(frame);
    View heart = barbers(again).getChildAt(0).findViewById(R.id.img_detail_barber_like);
    assertTrue(heart.isSelected());
    again.findViewById(R.id.rel_partner_detail_barber_more).performClick();
    BarberMoreInfoListActivity team = (BarberMoreInfoListActivity) open(nextStarted());
    ListView list = team.findViewById(R.id.barber_more_info_listview);
    assertEquals(3, list.getAdapter().getCount());
    View row = list.getChildAt(0);
    View teamHeart = row.findViewById(R.id.img_detail_barber_like);
    assertTrue(teamHeart.isSelected());
    teamHeart.performClick();
    waitUntil("the like is taken back", () -> "取消成功！".equals(lastMessage()));
    assertFalse(teamHeart.isSelected());
  }

  @Test
  public void likingABarberWithoutAnAccountShowsTheRefusal() {
    PartnerDetailActivity shop = openBookingShopFromHome(startFromLauncher());
    View heart = barbers(shop).getChildAt(1).findViewById(R.id.img_detail_barber_like);
    heart.performClick();
    waitUntil("the refusal is shown", () -> "用户不存在，请重新登录".equals(lastMessage()));
    assertFalse(heart.isSelected());
  }
}
