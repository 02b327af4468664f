/*
 * Static helpers that start screens from a caller's context: app activities receive ids through
 * named intent extras, and system actions go through a chooser. setClickAdImage and
 * openProductInfo choose a target from a numeric type and hand off to the single-target helpers.
 * Each extra key used here must match the key its target activity reads.
 */
package com.evdazo.huilin.yiye.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.activity.BarberIntroduceDetailActivity;
import com.evdazo.huilin.yiye.activity.BaseActivity;
import com.evdazo.huilin.yiye.activity.BrowserActivity;
import com.evdazo.huilin.yiye.activity.CouponDownloadDetailActivity;
import com.evdazo.huilin.yiye.activity.ImageViewListActivity;
import com.evdazo.huilin.yiye.activity.LoginActivity;
import com.evdazo.huilin.yiye.activity.OrderDetailActivity;
import com.evdazo.huilin.yiye.activity.PartnerDetailActivity;
import com.evdazo.huilin.yiye.activity.ProductDetailActivity;
import com.evdazo.huilin.yiye.activity.ProductListActivity;
import com.evdazo.huilin.yiye.model.ADListBean;
import com.evdazo.huilin.yiye.model.CommentBean;

import java.io.Serializable;
import java.util.List;

public class OpenPageManager {

	public static void openLogin(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		// The caller's onActivityResult must check request code 0x65 to get the login outcome, and
		// the animation override has to come after the start call.
		context.startActivityForResult(intent, 0x65);
		context.overridePendingTransition(R.anim.push_down_in, android.R.anim.fade_out);
	}

	public static void sharedMore(Activity context, String strURL) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, strURL);
		context.startActivity(Intent.createChooser(intent, context.getTitle()));
	}

	public static void sharedMsg(Context context, String strURL) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// ACTION_VIEW with the mms-sms type and the sms_body extra asks a messaging app to open a
		// draft prefilled with the text.
		intent.setType("vnd.android-dir/mms-sms");
		intent.putExtra("sms_body", strURL);
		context.startActivity(Intent.createChooser(intent, null));
	}

	public static void openSystemDialPage(BaseActivity context, String phoneNumber) {
		// A null or empty number shows a message and returns; otherwise ACTION_DIAL only fills in
		// the number and does not place the call.
		if (TextUtils.isEmpty(phoneNumber)) {
			context.showMsg("\u53f7\u7801\u4e3a\u7a7a...");
			return;
		}
		context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)),
				null));
	}

	public static void openBrowserOfSystem(Context context, String url) {
		// A null or empty url is skipped without notice.
		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri), null));
		}
	}

	public static void openPartnerDetail(Context context, String partnerId) {
		Intent i = new Intent();
		i.setClass(context, PartnerDetailActivity.class);
		i.putExtra("partnerid", partnerId);
		context.startActivity(i);
	}

	public static void openBrowserOfApp(Context context, String strURL) {
		Intent i = new Intent(context, BrowserActivity.class);
		i.putExtra("url", strURL);
		context.startActivity(i);

	}

	public static void openGroupBydetail(Context context, String id) {
		Intent intent = new Intent(context, ProductDetailActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);

	}

	public static void openCouponDownloaddetail(Context context, String id) {
		Intent intent = new Intent(context, CouponDownloadDetailActivity.class);
		intent.putExtra("productid", id);
		context.startActivity(intent);

	}

	public static void openProductList(Context context, int category, int subcategory) {
		Intent intent = new Intent(context, ProductListActivity.class);
		intent.putExtra("category", category);
		intent.putExtra("subCategory", subcategory);
		context.startActivity(intent);
	}

	public static void openOrderDetail(Context context, int orderId) {
		Intent intent = new Intent(context, OrderDetailActivity.class);
		intent.putExtra("order_id", orderId);
		context.startActivity(intent);
	}

	public static void setClickAdImage(final Context context, final ADListBean data) {

		// Link type 0 opens linkUrl in the in-app browser unless it is empty or "#". Types 1, 2
		// and 3 open the partner, coupon and product pages, each keyed by relationid. Any other
		// type opens a fixed address in the in-app browser.
		switch (data.getLinkType()) {
		case 0:
			if (!TextUtils.isEmpty(data.getLinkUrl()) && !"#".equals(data.getLinkUrl()))
				OpenPageManager.openBrowserOfApp(context, data.getLinkUrl());
			break;
		case 1:
			OpenPageManager.openPartnerDetail(context, String.valueOf(data.getRelationid()));
			break;
		case 2:
			OpenPageManager.openCouponDownloaddetail(context, data.getRelationid());
			break;
		case 3:
			OpenPageManager.openGroupBydetail(context, data.getRelationid());
			break;
		default:
			OpenPageManager.openBrowserOfApp(context,"www.shop.example" );
			break;
		}
	}

	public static void openProductInfo(Context context, Object productId, int type) {
		// Type 1 opens the coupon page and type 2 the product page, with productId passed through
		// String.valueOf, so null becomes "null"; other types do nothing.
		switch (type) {
		case 1:
			OpenPageManager.openCouponDownloaddetail(context, String.valueOf(productId));
			break;
		case 2:
			OpenPageManager.openGroupBydetail(context, String.valueOf(productId));
			break;
		default:
			break;
		}
	}

	public static void openBarberInfos(Context context, Object data) {
		Intent intent = new Intent(context, BarberIntroduceDetailActivity.class);
		// data must be Serializable, or the cast fails before the activity starts.
		intent.putExtra("barber_info", (Serializable) data);
		context.startActivity(intent);

	}


	public static void viewImageList(Context ctx, List<CommentBean.CommentPhotoList> photos, int pos) {
		Intent intent = new Intent(ctx, ImageViewListActivity.class);
		intent.putExtra("index", pos);
		// The whole photo list and the start index go to the viewer, and the cast requires the
		// list object itself to be Serializable, as ArrayList is.
		intent.putExtra("photo_list", (Serializable) photos);
		ctx.startActivity(intent);
	}
}
