/*
 * Robolectric tests that drive the More tab and the screens it leads to, starting from the
 * launcher. Each test clicks rows, buttons and dialog buttons. It then checks the next started
 * intent, the latest toast or dialog, and the fake backend's store. A screen is built from the
 * intent a click started, so each click that starts something must be read with nextStarted before
 * the next one. Some tests change server.store() or ResponseClient.BASE_URL before a click to
 * choose the answer the app gets. The helpers at the end open a row's screen, create cache files,
 * build a Sina token, switch the active network type and unwrap chooser intents.
 */
package com.evdazo.huilin.yiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.evdazo.huilin.yiye.activity.AboutUsActivity;
import com.evdazo.huilin.yiye.activity.BrowserActivity;
import com.evdazo.huilin.yiye.activity.CouponDownloadDetailActivity;
import com.evdazo.huilin.yiye.activity.FeedBackActivity;
import com.evdazo.huilin.yiye.activity.FrameActivity;
import com.evdazo.huilin.yiye.activity.HomeActivity;
import com.evdazo.huilin.yiye.activity.LoginActivity;
import com.evdazo.huilin.yiye.activity.MoreActivity;
import com.evdazo.huilin.yiye.activity.MoreInviteFriendActivity;
import com.evdazo.huilin.yiye.activity.SettingActivity;
import com.evdazo.huilin.yiye.activity.ShakeActivity;
import com.evdazo.huilin.yiye.activity.ShareActivity;
import com.evdazo.huilin.yiye.model.ADListBean;
import com.evdazo.huilin.yiye.util.PasswordUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;
import com.evdazo.huilin.yiye.util.ShowImageUtil;
import com.evdazo.huilin.yiye.util.sina.AccessTokenKeeper;
import com.google.zxing.client.android.CaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The More tab: its rows, logout, settings, about, feedback, sharing and invitations. */
public class MoreJobsTest extends AppTestCase {

  @Test
  public void moreRowsOpenTheirScreensAndTheVersionRowAsksTheBackend() throws Exception {
    // The version row is checked without any click, so the label is awaited before the rows are
    // tried; clicking first would race that check's answer.
    MoreActivity more = openTab(startFromLauncher(), TAB_MORE, MoreActivity.class);
    waitUntil("the version row shows the check's answer",
        () -> text(more, R.id.tv_check_version_tips).equals(more.getString(R.string.check_client_version_current_is_newest)));
    screenshot(more, "more");

    // Each assertOpens reads one started intent, so every row here must start exactly one screen
    // or the later checks compare the wrong intent.
    assertOpens(more, R.id.myrelativelayout_scaner, CaptureActivity.class);
    assertOpens(more, R.id.myrelativelayout_shake, ShakeActivity.class);
    assertOpens(more, R.id.myrelativelayout_invite, MoreInviteFriendActivity.class);
    assertOpens(more, R.id.myrelativelayout_suggest, FeedBackActivity.class);
    assertOpens(more, R.id.myrelativelayout_about, AboutUsActivity.class);
    assertOpens(more, R.id.myrelativelayout_setting, SettingActivity.class);

    more.findViewById(R.id.myrelativelayout_service_phone).performClick();
    // The service row starts a chooser, and chosen() returns the dial intent wrapped inside it.
    Intent dial = chosen(nextStarted());
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:02055501234", dial.getDataString());

    // Setting the store's latest version to 1.1, above the app's 1.0 shown on the about screen,
    // makes the manual check answer with an update dialog whose content is the store's note.
    server.store().latestVersion = "1.1";
    more.findViewById(R.id.rel_check_version).performClick();
    // getLatestDialog is null until a dialog has been built, hence the null test before isShowing.
    waitUntil("the update dialog shows", () -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().isShowing());
    Dialog update = ShadowDialog.getLatestDialog();
    assertEquals(server.store().latestVersionNote, text(update, R.id.tv_dialog_content));
  }

  @Test
  public void logoutAsksThenClearsTheUserTheTokensTheCacheAndTheMineTab() throws Exception {
    FrameActivity frame = startFromLauncher();
    logIn(frame, "13800000001");
    // The frame's current child is kept before switching to More, because the logout must destroy
    // that screen.
    Activity mine = frame.getLocalActivityManager().getCurrentActivity();
    MoreActivity more = openTab(frame, TAB_MORE, MoreActivity.class);
    View exit = more.findViewById(R.id.btn_exit_user);
    assertEquals(View.VISIBLE, exit.getVisibility());
    // A Sina token, a Tencent token and a cached image are seeded first so that one logout can be
    // shown to remove each of them.
    AccessTokenKeeper.writeAccessToken(more, sinaToken());
    Util.saveSharePersistent(more, "ACCESS_TOKEN", "token");
    File cached = cacheFile(Constants.STORAGE_CACHE_FOLDE_ROOT + "a.png");

    exit.performClick();
    // The exit button only opens the confirm dialog; the clearing is checked after its positive
    // button.
    Dialog ask = ShadowDialog.getLatestDialog();
    assertEquals(more.getString(R.string.confirm_exit), text(ask, R.id.tv_dialog_content));
    ask.findViewById(R.id.exit_positive_btn).performClick();

    assertEquals("已退出当前用户", latestMessage());
    assertEquals(View.GONE, exit.getVisibility());
    // Logout leaves empty strings, not null, for the user id, the stored mobile and the Sina
    // token; the Tencent token key reads back as null.
    assertEquals("", Constants.userId);
    assertEquals("", new PreferencesManagerUtil(more).getUserMobile(""));
    assertEquals("", AccessTokenKeeper.readAccessToken(more).getToken());
    assertEquals(null, Util.getSharePersistent(more, "ACCESS_TOKEN"));
    assertTrue(mine.isDestroyed());
    // The cache file is awaited rather than asserted, since the folder may still be emptying when
    // the toast shows.
    waitUntil("the cache folder is emptied", () -> !cached.exists());
    // With no user left, choosing the personal tab starts LoginActivity.
    frame.onTabChanged(FrameActivity.TAB_INDEX_PERSONAL);
    assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
  }

  @Test
  public void settingsKeepTheSwitchesAndClearCacheEmptiesTheCaches() throws Exception {
    MoreActivity more = openTab(startFromLauncher(), TAB_MORE, MoreActivity.class);
    // The second openRow builds a new SettingActivity, so the switch states read from it are the
    // ones the first screen kept.
    SettingActivity settings = (SettingActivity) openRow(more, R.id.myrelativelayout_setting);
    View push = settings.findViewById(R.id.push_toggleButton);
    View wifiOnly = settings.findViewById(R.id.image_toggleButton);
    // The defaults are push on and the image switch off.
    assertTrue(push.isSelected());
    assertFalse(wifiOnly.isSelected());
    push.performClick();
    wifiOnly.performClick();
    screenshot(settings, "setting");

    SettingActivity reopened = (SettingActivity) openRow(more, R.id.myrelativelayout_setting);
    assertFalse(reopened.findViewById(R.id.push_toggleButton).isSelected());
    assertTrue(reopened.findViewById(R.id.image_toggleButton).isSelected());
    // With the image switch on, isShowImage is false on a mobile network and true on wifi;
    // setNetwork replaces the active network before each check.
    setNetwork(ConnectivityManager.TYPE_MOBILE);
    assertFalse(ShowImageUtil.isShowImage(reopened));
    setNetwork(ConnectivityManager.TYPE_WIFI);
    assertTrue(ShowImageUtil.isShowImage(reopened));

    // A file under the cache root, a file under the temp photos folder and a 4x4 bitmap in the
    // image loader's memory cache are made so that clear-cache can be shown to remove all three.
    File cached = cacheFile(Constants.STORAGE_CACHE_FOLDE_ROOT + "a.png");
    File temp = cacheFile(Constants.TT_TEMP + "photos/b.jpg");
    ImageLoader.getInstance().getMemoryCache().put("http://x/a.png_4x4", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    reopened.findViewById(R.id.clear_cache_layout).performClick();
    waitUntil("clearing ends", () -> reopened.getString(R.string.setting_clear_cache_ed).equals(latestMessage()));
    assertFalse(cached.exists());
    assertFalse(temp.exists());
    // The photos folder itself is kept; only its files go.
    assertTrue(temp.getParentFile().isDirectory());
    assertFalse(ImageLoader.getInstance().getMemoryCache().keys().contains("http://x/a.png_4x4"));
  }

  @Test
  public void aboutShowsTheVersionAndOpensTheWebsiteAndTheDialer() throws Exception {
    MoreActivity more = openTab(startFromLauncher(), TAB_MORE, MoreActivity.class);
    AboutUsActivity about = (AboutUsActivity) openRow(more, R.id.myrelativelayout_about);
    // The label is the app name followed by " V1.0".
    assertEquals(about.getString(R.string.app_name) + " V1.0", text(about, R.id.tv_version));
    screenshot(about, "about_us");

    about.findViewById(R.id.myrelativelayout_website).performClick();
    // The website and the services phone rows both start choosers; the inner intents carry a view
    // action with the site and a tel URI.
    Intent web = chosen(nextStarted());
    assertEquals(Intent.ACTION_VIEW, web.getAction());
    assertEquals("http://www.shop.example", web.getDataString());
    about.findViewById(R.id.myrelativelayout_services).performClick();
    assertEquals("tel:02012345678", chosen(nextStarted()).getDataString());
  }

  @Test
  public void feedbackWantsTextLogsInFirstThenSendsAndClearsTheField() throws Exception {
    FrameActivity frame = startFromLauncher();
    // The user exists only in the fake store and is not logged in, so the submit below has to pass
    // through the login screen.
    server.store().addUser("13800000002", PasswordUtil.getEncryptPassword("123456"), "2026-01-01 10:00:00");
    MoreActivity more = openTab(frame, TAB_MORE, MoreActivity.class);
    FeedBackActivity feedback = (FeedBackActivity) openRow(more, R.id.myrelativelayout_suggest);
    EditText field = feedback.findViewById(R.id.content_editText);
    View submit = feedback.findViewById(R.id.btn_feedback_submit);
    submit.performClick();
    // An empty submit sets an animation on the field and shows the please-input toast.
    assertNotNull(field.getAnimation());
    assertEquals(feedback.getString(R.string.feed_back_please_input_content), latestMessage());

    field.setText("希望多一些夜间营业的店");
    // The counter holds the typed length: the text set here has 11 characters, formatted through
    // feedback_count.
    assertEquals(feedback.getString(R.string.feedback_count, 11), text(feedback, R.id.tv_wordNumber));
    // Runs the main thread's pending tasks so the screen has settled before the screenshot.
    ShadowLooper.idleMainLooper();
    screenshot(feedback, "feed_back");
    submit.performClick();
    // Without a user the submit shows the login prompt and starts the login screen; deliver hands
    // that screen's result back, after which the feedback is sent.
    assertEquals("请登录~", latestMessage());
    Intent loginIntent = nextStarted();
    deliver(feedback, loginIntent, submitLogin(loginIntent, "13800000002"));

    waitUntil("the feedback is sent", () -> feedback.getString(R.string.feed_back_commit_succeed).equals(latestMessage()));
    // On success the field is emptied and the counter hidden.
    assertEquals("", field.getText().toString());
    assertEquals(View.GONE, feedback.findViewById(R.id.tv_wordNumber).getVisibility());
  }

  @Test
  public void shareScreenKeepsTheTextTo140AndSinaWithoutSignInSendsNothing() throws Exception {
    CouponDownloadDetailActivity detail = openCouponDetailFromHome(startFromLauncher());
    // Item 0 of the share grid is Sina, which starts ShareActivity with the prefilled text.
    clickItem(openShareMenu(detail).getContentView().findViewById(R.id.shared_gridview), 0);
    ShareActivity share = (ShareActivity) open(nextStarted());
    EditText field = share.findViewById(R.id.et_shared_content);
    String content = field.getText().toString();
    assertTrue(content, content.startsWith("#精彩推荐#"));
    // The counter shows 140 minus the text length.
    assertEquals(share.getString(R.string.share_left_text_number, 140 - content.length()),
        text(share, R.id.tv_sharedContent_wordNumber));
    screenshot(share, "share");

    // 150 copies of one character are set, the field keeps 140, and the counter drops to 0, so
    // input is capped at 140.
    field.setText(new String(new char[150]).replace('\0', '好'));
    assertEquals(140, field.length());
    assertEquals(share.getString(R.string.share_left_text_number, 0), text(share, R.id.tv_sharedContent_wordNumber));

    // Sina: with no sign-in kept, SinaWeiboManager only logs "未授权" and sends nothing.
    ShadowToast.reset();
    share.findViewById(R.id.btn_shared).performClick();
    ShadowLooper.idleMainLooper();
    // No toast and an open screen are the only outward signs of this path.
    assertEquals(0, ShadowToast.shownToastCount());
    assertFalse(share.isFinishing());

    field.setText("");
    share.findViewById(R.id.btn_shared).performClick();
    // An empty text is refused with the no-content tip.
    assertEquals(share.getString(R.string.share_no_content_tip), latestMessage());
  }

  @Test
  public void shareMenuOfACouponDetailSendsToEachWay() throws Exception {
    CouponDownloadDetailActivity detail = openCouponDetailFromHome(startFromLauncher());
    PopupWindow menu = openShareMenu(detail);
    GridView ways = menu.getContentView().findViewById(R.id.shared_gridview);
    // The five ways are, by index, 0 Sina, 1 and 2 WeChat, 3 SMS and 4 the system send chooser.
    assertEquals(5, ways.getAdapter().getCount());

    clickItem(ways, 0);
    Intent sina = nextStarted();
    assertEquals(ShareActivity.class.getName(), sina.getComponent().getClassName());
    // share_way 1 is how ShareActivity is told the way is Sina.
    assertEquals(1, sina.getIntExtra("share_way", -1));
    String content = sina.getStringExtra("share_text");
    assertTrue(content, content.startsWith("#精彩推荐#"));
    // Choosing a way closes the menu, so each later way reopens it with openShareMenu.
    assertFalse(menu.isShowing());

    String notInstalled = detail.getString(R.string.share_weixin_not_installed);
    clickItem(openShareMenu(detail).getContentView().findViewById(R.id.shared_gridview), 1);
    // No WeChat client is present in the test, so both WeChat ways end in the not-installed toast;
    // resetting the toasts keeps the second wait from matching the first toast.
    waitUntil("WeChat's answer shows", () -> notInstalled.equals(latestMessage()));
    ShadowToast.reset();
    clickItem(openShareMenu(detail).getContentView().findViewById(R.id.shared_gridview), 2);
    waitUntil("WeChat's answer shows for the timeline", () -> notInstalled.equals(latestMessage()));

    clickItem(openShareMenu(detail).getContentView().findViewById(R.id.shared_gridview), 3);
    // SMS and send both carry the same text that went to Sina, under sms_body and EXTRA_TEXT.
    Intent sms = chosen(nextStarted());
    assertEquals("vnd.android-dir/mms-sms", sms.getType());
    assertEquals(content, sms.getStringExtra("sms_body"));
    clickItem(openShareMenu(detail).getContentView().findViewById(R.id.shared_gridview), 4);
    Intent send = chosen(nextStarted());
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals(content, send.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void invitationsEndInTheMessageForEachServicesAnswer() throws Exception {
    MoreActivity more = openTab(startFromLauncher(), TAB_MORE, MoreActivity.class);
    MoreInviteFriendActivity invite = (MoreInviteFriendActivity) openRow(more, R.id.myrelativelayout_invite);
    screenshot(invite, "invite");
    String notInstalled = invite.getString(R.string.share_weixin_not_installed);

    // As on the share menu, both WeChat rows end in the not-installed toast, and the toasts are
    // reset between them.
    invite.findViewById(R.id.myrelativelayout_weixin).performClick();
    waitUntil("WeChat's answer shows", () -> notInstalled.equals(latestMessage()));
    ShadowToast.reset();
    invite.findViewById(R.id.myrelativelayout_weixin_friends).performClick();
    waitUntil("WeChat's answer shows for the timeline", () -> notInstalled.equals(latestMessage()));

    invite.findViewById(R.id.myrelativelayout_qq).performClick();
    // The missing QQ client comes back through its error callback and is shown as a toast.
    assertEquals("onError: QQ未安装", latestMessage());

    // Sina: the sign-in answers that there is no Weibo client; the app only logs it and sends nothing.
    ShadowToast.reset();
    invite.findViewById(R.id.myrelativelayout_sinaweibo).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(0, ShadowToast.shownToastCount());
    // The failed sign-in stores no Sina token, so the keeper still reads an empty one.
    assertEquals("", AccessTokenKeeper.readAccessToken(invite).getToken());
    assertFalse(invite.isFinishing());
  }

  // ---- rules and error paths

  @Test
  public void aScannedLinkIsOfferedToOpenInTheAppsBrowser() {
    MoreActivity more = openTab(startFromLauncher(), TAB_MORE, MoreActivity.class);
    String link = "http://www.shop.example/deal/2001";
    scan(more, R.id.myrelativelayout_scaner, link);

    // For a scanned web link the dialog shows the link and labels its positive button with
    // scan_open_link; pressing it starts BrowserActivity with the link under the url extra.
    Dialog result = ShadowDialog.getLatestDialog();
    assertEquals(link, text(result, R.id.tv_dialog_content));
    assertEquals(more.getString(R.string.scan_open_link), text(result, R.id.exit_positive_btn));
    result.findViewById(R.id.exit_positive_btn).performClick();
    Intent browser = nextStarted();
    assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
    assertEquals(link, browser.getStringExtra("url"));
  }

  @Test
  public void aNewerVersionIsNotedOnTheVersionRow() {
    // The version is set before the tab opens, so the check made on opening sees 2.0 against the
    // app's 1.0 and marks the row selected.
    server.store().latestVersion = "2.0";
    MoreActivity more = openTab(startFromLauncher(), TAB_MORE, MoreActivity.class);
    waitUntil("the version row shows the check's answer",
        () -> text(more, R.id.tv_check_version_tips).equals(more.getString(R.string.has_new_version)));
    assertTrue(more.findViewById(R.id.tv_check_version_tips).isSelected());
  }

  @Test
  public void feedbackThatCannotReachTheServerSaysSoAndKeepsTheText() {
    FrameActivity frame = startFromLauncher();
    logIn(frame, "13800000003");
    MoreActivity more = openTab(frame, TAB_MORE, MoreActivity.class);
    FeedBackActivity feedback = (FeedBackActivity) openRow(more, R.id.myrelativelayout_suggest);
    EditText field = feedback.findViewById(R.id.content_editText);
    field.setText("连不上");
    // Nothing listens on port 1 of the loopback address, so the request fails, and the typed text
    // must remain for another try.
    ResponseClient.BASE_URL = "http://127.0.0.1:1/";
    feedback.findViewById(R.id.btn_feedback_submit).performClick();
    waitUntil("the failure shows", () -> feedback.getString(R.string.loading_server_failure).equals(latestMessage()));
    assertEquals("连不上", field.getText().toString());
  }

  @Test
  public void aSinaSignInTheServiceRefusesShowsItsErrorAndTheInviteStays() {
    MoreActivity more = openTab(startFromLauncher(), TAB_MORE, MoreActivity.class);
    // sinaToken expires an hour ahead, so the invite goes straight to Sina; the error in Sina's
    // reply is shown as a toast and the screen stays open.
    AccessTokenKeeper.writeAccessToken(more, sinaToken());
    MoreInviteFriendActivity invite = (MoreInviteFriendActivity) openRow(more, R.id.myrelativelayout_invite);
    invite.findViewById(R.id.myrelativelayout_sinaweibo).performClick();
    // String.valueOf turns a missing toast into "null" so that contains() has a string to test.
    waitUntil("Sina's answer shows", () -> String.valueOf(latestMessage()).contains("invalid_access_token"));
    assertFalse(invite.isFinishing());
  }

  @Test
  public void tencentWeiboOpensItsSignInAndAnExpiredSignInIsSaid() {
    startFromLauncher();
    // ShareActivity is started directly with the Tencent way instead of going through a coupon's
    // menu.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
        .putExtra("share_text", "推荐一个团购").putExtra("share_way", ShareActivity.SHARE_TO_TENCENT_WEIBO);
    ShareActivity share = (ShareActivity) open(intent);
    share.findViewById(R.id.btn_shared).performClick();
    Intent signIn = nextStarted();
    // With no Tencent sign-in stored, sharing starts the Authorize screen, which finishes as soon
    // as it is opened here.
    assertEquals(Authorize.class.getName(), signIn.getComponent().getClassName());
    assertTrue(open(signIn).isFinishing());

    // The three keys make up a stored Tencent sign-in: the token, its lifetime in seconds and the
    // sign-in time in seconds since the epoch (currentTimeMillis / 1000). With them, sharing skips
    // Authorize and the expired-sign-in message below is what shows.
    Util.saveSharePersistent(share, "ACCESS_TOKEN", "token");
    Util.saveSharePersistent(share, "EXPIRES_IN", "3600");
    Util.saveSharePersistent(share, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000));
    share.findViewById(R.id.btn_shared).performClick();
    waitUntil("Tencent's answer shows", () -> "授权已过期，请重新授权".equals(latestMessage()));
    assertFalse(share.isFinishing());
  }

  // ---- helpers

  /** Clicks the row and opens the screen it starts. */
  private static Activity openRow(Activity screen, int rowId) {
    screen.findViewById(rowId).performClick();
    // The row must start an activity, because open builds the screen from the next started intent.
    return open(nextStarted());
  }

  /** A file in the folder, made with its folders. */
  private static File cacheFile(String path) throws Exception {
    File file = new File(path);
    // mkdirs leaves existing folders alone, and createNewFile returns false for a file that is
    // already there, which exists() accepts.
    file.getParentFile().mkdirs();
    assertTrue(file.createNewFile() || file.exists());
    return file;
  }

  private static Oauth2AccessToken sinaToken() {
    Oauth2AccessToken token = new Oauth2AccessToken();
    token.setToken("token");
    token.setUid("1");
    // One hour ahead: 3600 * 1000 ms, so the token reads as unexpired throughout a test.
    token.setExpiresTime(System.currentTimeMillis() + 3600 * 1000L);
    return token;
  }

  private static void setNetwork(int type) {
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // Replaces the shadow connectivity manager's active network with a connected one of the given
    // type; the 0 is the subtype.
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
  }

  /** Opens the coupon that Home's ad grid offers, as a tap on that ad does, and waits for its detail. */
  private static CouponDownloadDetailActivity openCouponDetailFromHome(FrameActivity frame) {
    // Home must be the frame's current child, as it is right after the start.
    HomeActivity home = (HomeActivity) frame.getLocalActivityManager().getCurrentActivity();
    GridView ads = home.findViewById(R.id.home_adv_gridview);
    waitUntil("Home shows its ads", () -> ads.getAdapter() != null && ads.getAdapter().getCount() > 0);
    // Scans for the first ad with link type 2; the grid must hold one, because the loop has no
    // other bound.
    int coupon = 0;
    while (((ADListBean) ads.getAdapter().getItem(coupon)).getLinkType() != 2) {
      coupon++;
    }
    clickItem(ads, coupon);
    CouponDownloadDetailActivity detail = (CouponDownloadDetailActivity) open(nextStarted());
    // The detail counts as loaded once its coupon name label is non-empty.
    waitUntil("the detail is loaded", () -> text(detail, R.id.couponname_text).length() > 0);
    return detail;
  }

  private static PopupWindow openShareMenu(Activity detail) {
    detail.findViewById(R.id.btn_detail_shared).performClick();
    // The menu is taken as the latest PopupWindow the application shadow has recorded.
    PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertTrue(menu.isShowing());
    return menu;
  }

  private static void assertOpens(Activity screen, int rowId, Class<?> target) {
    screen.findViewById(rowId).performClick();
    // Only the target class of the started intent is compared, not its extras.
    assertEquals(target.getName(), nextStarted().getComponent().getClassName());
  }

  /** The intent a chooser offers. */
  private static Intent chosen(Intent chooser) {
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser must carry the wrapped intent under EXTRA_INTENT.
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
  }

}
