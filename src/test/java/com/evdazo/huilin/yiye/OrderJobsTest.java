package com.evdazo.huilin.yiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.huilin.yiye.activity.BigImageActivity;
import com.evdazo.huilin.yiye.activity.DetailsProductActivity;
import com.evdazo.huilin.yiye.activity.FrameActivity;
import com.evdazo.huilin.yiye.activity.HomeActivity;
import com.evdazo.huilin.yiye.activity.LoginActivity;
import com.evdazo.huilin.yiye.activity.ProductDetailActivity;
import com.evdazo.huilin.yiye.activity.ProductListActivity;

import org.junit.Test;

/**
 * Group-buy products, orders, payment, tickets and comments, each run from the screen that offers
 * it as a user reaches it from the start. Leaves a screenshot of each screen under target/screens.
 */
public class OrderJobsTest extends AppTestCase {

  /** The rows a list shows from its adapter, headers and footers left out. */
  private static int rows(ListView list) {
    return list.getAdapter() == null ? 0
        : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
  }

  /** The shown view of the list's row at the adapter position (headers left out). */
  private static View row(ListView list, int position) {
    list.setSelection(position + list.getHeaderViewsCount());
    waitUntil("row " + position + " is laid out", () -> list.getChildAt(
        position + list.getHeaderViewsCount() - list.getFirstVisiblePosition()) != null);
    return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** Home's menu item at the position, as a tap opens it. */
  private Activity openFromHomeMenu(FrameActivity frame, int position) {
    frame.onTabChanged(0);
    HomeActivity home = (HomeActivity) frame.getLocalActivityManager().getCurrentActivity();
    AdapterView<?> menu = home.findViewById(R.id.home_menu_gridview);
    menu.performItemClick(null, position, position);
    return open(nextStarted());
  }

  @Test
  public void productListShowsTheCategorysShopsAndARowOpensTheProduct() throws Exception {
    FrameActivity frame = startFromLauncher();
    ProductListActivity list = (ProductListActivity) openFromHomeMenu(frame, 7);
    ListView listView = list.findViewById(R.id.product_listview);
    waitUntil("the first page is shown", () -> rows(listView) > 0);
    assertEquals("美容美发", text(list, R.id.text_category));
    assertEquals(5, rows(listView));
    screenshot(list, "product_list");

    ViewGroup products = row(listView, 0).findViewById(R.id.partner_products_content_layout);
    products.getChildAt(0).performClick();
    Intent detail = nextStarted();
    assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
    assertEquals("2001", detail.getStringExtra("id"));
  }

  /** The deal in Home's feed at the position, as a tap opens it. */
  private ProductDetailActivity openDealFromHome(FrameActivity frame, int position) {
    HomeActivity home = (HomeActivity) frame.getLocalActivityManager().getCurrentActivity();
    ListView feed = home.findViewById(R.id.home_pullrefresh_listview);
    waitUntil("Home shows its feed", () -> rows(feed) > position);
    row(feed, position).performClick();
    ProductDetailActivity detail = (ProductDetailActivity) open(nextStarted());
    waitUntil("the deal is shown", () -> detail.findViewById(R.id.scrollParentLayout).getVisibility() == View.VISIBLE);
    return detail;
  }

  @Test
  public void productDetailShowsTheDealAndItsCommentsAndOpensImagesDetailsAndBuying() throws Exception {
    ProductDetailActivity detail = openDealFromHome(startFromLauncher(), 0);
    waitUntil("its comments are shown",
        () -> detail.findViewById(R.id.lin_group_detail_comment_all).getVisibility() == View.VISIBLE);
    assertEquals("洗剪吹套餐", text(detail, R.id.product_introduction_textView));
    assertEquals("38", text(detail, R.id.current_price_textView));
    assertEquals(2, ((ViewGroup) detail.findViewById(R.id.lin_comments)).getChildCount());
    screenshot(detail, "product_detail");

    AdapterView<?> gallery = detail.findViewById(R.id.group_buy_gallery);
    gallery.performItemClick(null, 0, 0);
    BigImageActivity images = (BigImageActivity) open(nextStarted());
    assertEquals("1/4", text(images, R.id.tv_bigimage_page));
    screenshot(images, "big_image");

    detail.findViewById(R.id.view_image_txt_detail_button).performClick();
    DetailsProductActivity page = (DetailsProductActivity) open(nextStarted());
    screenshot(page, "details_product");

    detail.findViewById(R.id.flow_view).findViewById(R.id.buy_button).performClick();
    assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
  }
}
