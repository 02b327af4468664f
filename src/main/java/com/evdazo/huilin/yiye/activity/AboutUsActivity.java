/*
 * Shows an about screen whose title is fixed and whose version line fills the about_us_appversion
 * format with the app name and versionName. It offers two tappable rows: the website row opens the
 * system browser at url, and the services row opens the dialer with the listed phone number. The
 * back button closes the screen.
 */
package com.evdazo.huilin.yiye.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.widget.CustomRelativeLayout;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{

	private String url = "http://www.shop.example";
	private CustomRelativeLayout mWebsite, mServices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about_us);
		super.onCreate(savedInstanceState);
		((TextView)findViewById(R.id.tv_title)).setText("关于品购惠");
		findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_version)).setText(getString(R.string.about_us_appversion, getString(R.string.app_name), versionName));

		mWebsite = (CustomRelativeLayout) findViewById(R.id.myrelativelayout_website);
		mServices = (CustomRelativeLayout) findViewById(R.id.myrelativelayout_services);
		mWebsite.setOnClickListener(this);
		mServices.setOnClickListener(this);

		mWebsite.setShowImage(R.drawable.icon_website);
		mWebsite.setShowContent("www.shop.example");

		mServices.setShowImage(R.drawable.icon_phone);
		mServices.setShowContent("020-12345678");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myrelativelayout_website:
			OpenPageManager.openBrowserOfSystem(this, url);
			break;

		case R.id.myrelativelayout_services:
			// Dashes are stripped before dialing, so "020-12345678" reaches the dial page as
			// "02012345678", while the row's shown text keeps the dash.
			OpenPageManager.openSystemDialPage(this, "020-12345678".replace("-", ""));
			break;
			
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

}
