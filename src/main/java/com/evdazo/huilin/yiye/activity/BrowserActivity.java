/*
 * Shows one web page inside the app, loaded from either a URL or an HTML string passed in the
 * launching Intent, with back, forward and refresh buttons, a title bar and a horizontal progress
 * bar. onCreate reads the extras and builds the toolbar views, then configures the WebView. The
 * WebView's client and chrome client callbacks keep the buttons, title and progress bar in step
 * with each page load. When a result URL prefix is given, the first navigation whose URL begins
 * with it ends the activity with RESULT_OK, so a caller learns that a web flow reached its end
 * page.
 */
package com.evdazo.huilin.yiye.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.util.DensityUtil;
import com.evdazo.huilin.yiye.util.LogUtil;

public class BrowserActivity extends Activity implements View.OnClickListener {
    private final String TAG = BrowserActivity.class.getSimpleName();
    /**
     * Set from the "url" extra; when it is non-null it is loaded instead of mHtmlStr.
     */
    private String mHomeUrl;
    private String mHtmlStr;
    /**
     * Prefix from the "result_url" extra; a navigation starting with it closes the activity
     * instead of loading the page.
     */
    private String mResultUrl;
    private TextView mBackButton;
    private TextView mForwardButton;
    private TextView mRefreshButton;
    private TextView mTitleTextView;
    private ProgressBar mProgressBar;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_browser);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mHomeUrl = intent.getStringExtra("url");
        mHtmlStr = intent.getStringExtra("html");
        mResultUrl = intent.getStringExtra("result_url");
        LogUtil.d(TAG, "mHomeUrl = " + mHomeUrl);
        LogUtil.d(TAG, "mHtmlStr = " + mHtmlStr);
        LogUtil.d(TAG, "mResultUrl = " + mResultUrl);

        // The toolbar views must exist before initWebView, because the WebView callbacks write to
        // them on every page event.
        initViews();
        mWebView = (WebView) findViewById(R.id.webView);
        initWebView();

        // A URL wins over HTML when both extras are present; with neither, nothing is loaded.
        if (mHomeUrl != null) {
            loadUrl(mHomeUrl);
        } else if (mHtmlStr != null) {
            loadHtml(mHtmlStr);
        }
    }

    private void initViews() {
        mTitleTextView = (TextView) findViewById(R.id.tv_title);
        mBackButton = (TextView) findViewById(R.id.back_button);
        mForwardButton = (TextView) findViewById(R.id.forward_button);
        mRefreshButton = (TextView) findViewById(R.id.refresh_button);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar_horizontal);

        findViewById(R.id.btn_back).setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mForwardButton.setOnClickListener(this);
        mRefreshButton.setOnClickListener(this);

        // Bounds are set explicitly because setCompoundDrawables draws only drawables that already
        // have bounds; 26 by 28 dp are converted to pixels so each icon has the same size above
        // its label.
        int width = DensityUtil.dip2px(this, 26.0F);
        int height = DensityUtil.dip2px(this, 28.0F);
        Drawable drawableBack = getResources().getDrawable(R.drawable.selector_browser_back);
        drawableBack.setBounds(0, 0, width, height);
        mBackButton.setCompoundDrawables(null, drawableBack, null, null);

        Drawable drawableForward = getResources().getDrawable(R.drawable.selector_browser_forward);
        drawableForward.setBounds(0, 0, width, height);
        mForwardButton.setCompoundDrawables(null, drawableForward, null, null);

        Drawable drawableRefresh = getResources().getDrawable(R.drawable.selector_browser_refresh);
        drawableRefresh.setBounds(0, 0, width, height);
        mRefreshButton.setCompoundDrawables(null, drawableRefresh, null, null);
    }

    private void loadUrl(String url) {
        if (url == null)url = "";
        if(!url.startsWith("http://") && !url.startsWith("https://")){
            url = "http://" + url;
        }
        mWebView.loadUrl(url);
    }

    private void loadHtml(String htmlStr) {
        mWebView.loadData(htmlStr, "text/html", "utf-8");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        // Wide view port plus overview mode lays pages out at their declared width and zooms out
        // to fit the screen; pinch zoom stays possible while the on-screen zoom controls are off.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.d(TAG, "onPageFinished:" + url);
                super.onPageFinished(view, url);
                // Refresh is disabled from page start until page finish; back and forward are
                // re-read from the WebView history at both points because each navigation changes
                // what is possible.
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
                // Matching is by prefix, so the result URL followed by a query string also
                // matches; returning true stops the WebView from loading that page. Without a
                // prefix, every URL gets the default handling.
                if (mResultUrl != null && url != null && url.startsWith(mResultUrl)) {
                    setResult(RESULT_OK);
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
                mTitleTextView.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100; the bar hides at 100 and reappears on the next
                // lower value, so a new load reporting 10 shows it again at 10.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (mProgressBar.getVisibility() == View.GONE)
                        mProgressBar.setVisibility(View.VISIBLE);

                    mProgressBar.setProgress(newProgress);
                }
            }
        });

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                LogUtil.d(TAG, "onDownloadStart:" + url);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // btn_back leaves the page altogether, while back_button and forward_button move within
        // the WebView history; they check it first, so a tap with no history does nothing.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.back_button:
                if (mWebView.canGoBack()) mWebView.goBack();
                break;

            case R.id.forward_button:
                if (mWebView.canGoForward()) mWebView.goForward();
                break;

            case R.id.refresh_button:
                mWebView.reload();
                break;
        }
    }
}
