/*
 * Shows a product's detail page in a WebView, with a fixed bottom bar that displays its price or
 * point cost and a buy button, all driven by extras on the launching Intent. onCreate copies the
 * extras into fields and calls initViews, which fills the bar and disables buying when the sale
 * window has not opened or has closed. Only after that does it call initWebView, whose callbacks
 * use views that initViews looked up. Pressing buy checks remaining stock, then login (going
 * through LoginActivity when needed), and finally buy forwards the product to one of two order
 * screens. The page can also close itself with RESULT_OK once navigation reaches the supplied
 * result URL.
 */
package com.evdazo.huilin.yiye.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.DensityUtil;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PriceUtil;

import java.util.Date;

public class DetailsProductActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = DetailsProductActivity.class.getSimpleName();
	/**
	 * Request code that lets onActivityResult recognise the return from LoginActivity, so a
	 * purchase started while logged out can resume after login.
	 */
	private final int REQUESTCODE_LOGIN_BUY = 1;
	private double currentPrice;
	private double primePrice;
	/**
	 * maxNumber and nowNumber together give remaining stock as maxNumber - nowNumber, and buying
	 * is refused when that is zero or less.
	 */
	private int maxNumber;
	private int nowNumber;
	private int productId;
	private String productName;
	/**
	 * Point cost is kept as the raw string extra; point-exchange mode applies only when
	 * isAllowPointBuy is set and ConvertToUtils.toInt of this value is not 0.
	 */
	private String point;
	private double offlinePrice;
	private boolean isAllowPointBuy;
	private String mHomeUrl;
	private String mHtmlStr;
	private WebView mWebView;
	private TextView mBackButton;
	private TextView mForwardButton;
	private TextView mRefreshButton;
	private ProgressBar mProgressBar;
	private View mStayView;
	private boolean isRefund;// 过期前是否允许退款
	private boolean isExpiredRefund;// 过期后是否允许退款
	private boolean isAllowOfflinePay;// 是否开启线下支付

	private Date beginDate;// 开始
	private Date endDate;// 过期
	private String mResultUrl;// 到达此地址时返回结果并关闭页面
	/**
	 * Captured once when the activity object is built, so the start and end checks compare against
	 * that moment, not against the time the button is pressed.
	 */
	private Date currentDate = new Date();// 当前日期
	private TextView mTitleTextView;
	/**
	 * Struck-through prime price text, built only in the cash-price branch of initViews.
	 */
	private SpannableString ss;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_product);
		Intent intent = getIntent();
		currentPrice = intent.getDoubleExtra("currentPrice", 0);
		primePrice = intent.getDoubleExtra("primePrice", 0);
		maxNumber = intent.getIntExtra("maxNumber", 0);
		nowNumber = intent.getIntExtra("nowNumber", 0);
		productId = intent.getIntExtra("productId", 0);
		productName = intent.getStringExtra("productName");
		offlinePrice = intent.getDoubleExtra("offlinePrice", 0);
		point = intent.getStringExtra("point");
		isAllowPointBuy = intent.getBooleanExtra("isAllowPointBuy", false);
		isRefund = intent.getBooleanExtra("isRefund", false);
		isExpiredRefund = intent.getBooleanExtra("isExpiredRefund", false);
		isAllowOfflinePay = intent.getBooleanExtra("isAllowOfflinePay", false);
		// Both dates are expected to be present, since initViews calls getTime on them straight
		// away.
		beginDate = (Date) intent.getSerializableExtra("beginDate");
		endDate = (Date) intent.getSerializableExtra("endDate");
		mHomeUrl = intent.getStringExtra("url");
		mHtmlStr = intent.getStringExtra("html");
		mResultUrl = intent.getStringExtra("result_url");
		// initViews must run before initWebView because the WebView callbacks use mTitleTextView,
		// mRefreshButton, mBackButton, mForwardButton and mProgressBar, which initViews assigns.
		initViews();
		initWebView();
		// A URL extra wins over an HTML extra; with neither, the WebView stays blank.
		if (mHomeUrl != null) {
			loadUrl(mHomeUrl);
		} else if (mHtmlStr != null) {
			loadHtml(mHtmlStr);
		}
	}

	private void initViews() {
		// 标题设置
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("图文详情");
		// 获取组件
		mWebView = (WebView) findViewById(R.id.webView);
		mStayView = findViewById(R.id.flow_view);
		// 立即购买按钮
		mStayView.findViewById(R.id.buy_button).setOnClickListener(this);
		// 根据是否允许积分兑换来判断显示
		if (isAllowPointBuy && ConvertToUtils.toInt(point) != 0) {// 积分兑换
			// Point mode swaps the price layout for the point layout; the same condition in buy
			// selects PointOrderCommitActivity, so the two checks must stay identical.
			mStayView.findViewById(R.id.price_layout).setVisibility(View.GONE);
			mStayView.findViewById(R.id.point_layout).setVisibility(View.VISIBLE);
			((TextView) mStayView.findViewById(R.id.point_value_textView)).setText(PriceUtil.getPriceStringWithOne(point));
			String currenPriceString = "";
			if (currentPrice != 0) {// 在线支付价为0就不显示
				currenPriceString = PriceUtil.getPriceString(currentPrice);
			}
			// With no online price, the point total label switches to the unit_point string and
			// the yuan unit is hidden, so only points are shown.
			if (currentPrice == 0) {
				((TextView) mStayView.findViewById(R.id.unit_point_sum_lable_textView)).setText(getString(R.string.unit_point));
				((TextView) mStayView.findViewById(R.id.unit_yuan_lable_textView)).setVisibility(View.GONE);// 单位
			}
			((TextView) mStayView.findViewById(R.id.pointPrice_textView)).setText(currenPriceString);
			((TextView) mStayView.findViewById(R.id.prime_price_textView)).setVisibility(View.GONE);// 原价不显示
		} else {
			// The shown price is offlinePrice when offline payment is allowed, otherwise
			// currentPrice; e.g. currentPrice 99 and offlinePrice 89 with offline pay on displays
			// 89.
			double showPrice = currentPrice;
			if (isAllowOfflinePay) {// 允许线下支付
				showPrice = offlinePrice;
			}
			mStayView.findViewById(R.id.price_layout).setVisibility(View.VISIBLE);
			mStayView.findViewById(R.id.point_layout).setVisibility(View.GONE);
			((TextView) mStayView.findViewById(R.id.current_price_textView)).setText(PriceUtil.getPriceString(showPrice));
			String primePriceString = getString(R.string.product_list_price_unit_n, PriceUtil.getPriceString(primePrice));
			// 删除线
			ss = new SpannableString(primePriceString);
			// The span covers the whole formatted string, from index 0 to its length.
			ss.setSpan(new StrikethroughSpan(), 0, primePriceString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((TextView) mStayView.findViewById(R.id.prime_price_textView)).setText(ss);
		}

		// 未开始 状态下按钮设置
		if (isNotStartGroupBuy(beginDate)) {
			// Both checks run in this order, so if both held, the expired background set second is
			// what remains; in either case the button ends up disabled.
			setGroupBuyIsUsed(0);
		}
		// 过期
		if (isEndGroupBuy(endDate)) {
			setGroupBuyIsUsed(1);
		}
		// 设置标题
		mTitleTextView = (TextView) findViewById(R.id.tv_title);
		// 获取组件
		mBackButton = (TextView) findViewById(R.id.back_button);
		mForwardButton = (TextView) findViewById(R.id.forward_button);
		mRefreshButton = (TextView) findViewById(R.id.refresh_button);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar_horizontal);
		// 注册按钮
		findViewById(R.id.btn_back).setOnClickListener(this);// 顶部返回键
		mBackButton.setOnClickListener(this);
		mForwardButton.setOnClickListener(this);
		mRefreshButton.setOnClickListener(this);
		// 返回键
		int dip_width = DensityUtil.dip2px(this, 26);
		int dip_height = DensityUtil.dip2px(this, 28);
		Drawable drawable = getResources().getDrawable(R.drawable.selector_browser_back);
		drawable.setBounds(0, 0, dip_width, dip_height);
		mBackButton.setCompoundDrawables(null, drawable, null, null);
		// 前进键
		dip_width = DensityUtil.dip2px(this, 26);
		dip_height = DensityUtil.dip2px(this, 28);
		drawable = getResources().getDrawable(R.drawable.selector_browser_forward);
		drawable.setBounds(0, 0, dip_width, dip_height);
		mForwardButton.setCompoundDrawables(null, drawable, null, null);
		// 刷新键
		dip_width = DensityUtil.dip2px(this, 26);
		dip_height = DensityUtil.dip2px(this, 28);
		drawable = getResources().getDrawable(R.drawable.selector_browser_refresh);
		drawable.setBounds(0, 0, dip_width, dip_height);
		mRefreshButton.setCompoundDrawables(null, drawable, null, null);
	}

	// 是否未开始
	private boolean isNotStartGroupBuy(Date beginDate) {
		boolean flag = false;
		// The millisecond difference is divided by 1000 with integer truncation, so a start 999 ms
		// away gives 0 and counts as started; only a start at least one whole second ahead returns
		// true.
		long timeTemp = (beginDate.getTime() - currentDate.getTime()) / 1000;
		if (timeTemp > 0)
			flag = true;
		return flag;
	}

	// 判断是否过期
	private boolean isEndGroupBuy(Date endDate) {
		boolean flag = false;
		// Truncation to whole seconds means an end less than one second away, or already passed,
		// gives 0 or less and counts as expired; e.g. 500 ms left gives 0, so this returns true.
		long timeTemp = (endDate.getTime() - currentDate.getTime()) / 1000;
		if (timeTemp <= 0)
			flag = true;
		return flag;
	}

	/**
	 * 未开始或过期时团购按钮设置为不可用
	 * 
	 * @param type
	 *            0未开始 1 过期
	 */
	public void setGroupBuyIsUsed(int type) {
		// Any type other than 0 gets the expired look; both paths disable the button, so it stops
		// delivering clicks to onClick.
		if (type == 0) {
			mStayView.findViewById(R.id.buy_button).setBackgroundResource(R.drawable.btn_notstart);
			mStayView.findViewById(R.id.buy_button).setEnabled(false);
		} else {
			mStayView.findViewById(R.id.buy_button).setBackgroundResource(R.drawable.btn_expired);
			mStayView.findViewById(R.id.buy_button).setEnabled(false);
		}
	}

	/**
	 * 加载页面
	 * 
	 * @param url
	 */
	private void loadUrl(String url) {
		if (url == null) {
			url = "";
		}
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		mWebView.loadUrl(url);
	}

	/**
	 * 加载html页面
	 * 
	 * @param html
	 */
	private void loadHtml(String html) {
		// With a null base URL the HTML is loaded without a base page, so relative links in it
		// have nothing to resolve against.
		mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	/**
	 * 初始化控件
	 */
	private void initWebView() {
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);// 设置webview支持javascript脚本
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(true);
		settings.setSaveFormData(true);
		settings.setSavePassword(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				LogUtil.d(TAG, "onPageFinished:" + url);
				super.onPageFinished(view, url);
				// Refresh is disabled while a page loads and re-enabled here; back and forward are
				// updated from the WebView history at both start and finish.
				mRefreshButton.setEnabled(true);
				mBackButton.setEnabled(mWebView.canGoBack());
				mForwardButton.setEnabled(mWebView.canGoForward());
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogUtil.d(TAG, "onPageStarted:" + url);
				super.onPageStarted(view, url, favicon);
				mRefreshButton.setEnabled(false);
				mBackButton.setEnabled(mWebView.canGoBack());
				mForwardButton.setEnabled(mWebView.canGoForward());
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LogUtil.d(TAG, "onReceivedError:" + failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.d(TAG, "shouldOverrideUrlLoading:" + url);
				// This is a prefix match, so any URL beginning with mResultUrl, query strings
				// included, ends the page with RESULT_OK; returning true stops the WebView from
				// loading that URL.
				if (mResultUrl != null && url != null && url.startsWith(mResultUrl)) {
					setResult(Activity.RESULT_OK);
					finish();
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Replaces the fixed title set in initViews with the page's own title once it is
				// known.
				mTitleTextView.setText(title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar hides at 100 and reappears for any lower value, so each new navigation
				// shows it again.
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				} else {
					if (mProgressBar.getVisibility() == View.GONE) {
						mProgressBar.setVisibility(View.VISIBLE);
					}
					mProgressBar.setProgress(newProgress);
				}
			}
		});
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Downloads are only logged; nothing is fetched.
				LogUtil.d(TAG, "onDownloadStart:" + url);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			if (mWebView.canGoBack()) {
				mWebView.goBack(); // goBack()表示返回WebView的上一页面
			}
			break;
		case R.id.forward_button:
			if (mWebView.canGoForward()) {
				mWebView.goForward(); // goForward()表示前进到WebView的下一页面
			}
			break;
		case R.id.refresh_button:
			mWebView.reload();
			break;
		case R.id.buy_button:// 立即购买(团购 或商品)
			// 剩余购买数不大于0,不允许购买
			if (!(maxNumber - nowNumber > 0)) {
				showToast("库存不足,暂时无法购买~");
			} else if (!hasLogin()) {
				// When not logged in, LoginActivity is started for a result, and the purchase
				// continues in onActivityResult.
				Intent LoginIntent = new Intent(this, LoginActivity.class);
				startActivityForResult(LoginIntent, REQUESTCODE_LOGIN_BUY);
			} else {
				buy();
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void buy() {
		Intent intent = null;
		// This must match the display condition in initViews; point orders use point_-prefixed
		// keys, while cash orders use plain keys plus the refund and offline-pay flags.
		if (isAllowPointBuy && ConvertToUtils.toInt(point) != 0) {// 开启积分兑换

			intent = new Intent(DetailsProductActivity.this, PointOrderCommitActivity.class);
			intent.putExtra("point_product_id", productId);
			intent.putExtra("point_name", productName);
			intent.putExtra("point_price_online", currentPrice);
			intent.putExtra("point_price_offline", offlinePrice);
			intent.putExtra("point_value", point);
			intent.putExtra("point_support", isAllowPointBuy);
		} else {
			intent = new Intent(DetailsProductActivity.this, OrderCommitActivity.class);
			intent.putExtra("product_id", productId);
			intent.putExtra("name", productName);
			intent.putExtra("price_online", currentPrice);
			intent.putExtra("price_offline", offlinePrice);
			intent.putExtra("refund_before_expired", isRefund);// 过期前退款
			intent.putExtra("refund_after_expired", isExpiredRefund);// 过期后退款
			intent.putExtra("allow_pay_offline", isAllowOfflinePay);// 是否允许线下支付
			intent.putExtra("point_value", point);
			intent.putExtra("point_support", isAllowPointBuy);
		}
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The purchase resumes only when login reports RESULT_OK and hasLogin confirms it; a
		// cancelled login just returns to this page.
		case REQUESTCODE_LOGIN_BUY:// 登陆后购买
			if (resultCode == Activity.RESULT_OK) {
				if (hasLogin()) {
					buy();
				}
			}
			break;

		default:
			break;
		}
		// super is called after this handling so the base class still sees every result.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
