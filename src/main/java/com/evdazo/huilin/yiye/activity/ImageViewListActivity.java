/*
 * Shows comment photos full screen in a swipeable pager, starting at the photo chosen by the
 * caller. The photo list and start index come from the "photo_list" and "index" Intent extras. A
 * counter shows the 1-based page out of the total, tapping an image closes the screen with an exit
 * animation, and onDestroy recycles the adapter's default bitmap.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.adapter.ImageViewAListdapter;
import com.evdazo.huilin.yiye.model.CommentBean;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.widget.TouchViewPager;

import java.util.List;

/**
 * 大图显示界面
 */
public class ImageViewListActivity extends BaseActivity {
	private String TAG = ImageViewListActivity.class.getSimpleName();
	private TouchViewPager mViewPager;
	private ImageViewAListdapter imageAdapter;
	private TextView mCount;
	private List<CommentBean.CommentPhotoList> images;
	private int pos;
	private Bitmap mDefaultBitmap;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_image_list);

		Intent intent = getIntent();
		// The caller must supply "photo_list": it is used right away for logging and later for the
		// page counter.
		images = (List<CommentBean.CommentPhotoList>) intent
				.getSerializableExtra("photo_list");
		// Defaults to the first photo when no index is passed.
		pos = intent.getIntExtra("index", 0);
		LogUtil.d(TAG, "images:" + images.toString());
		LogUtil.d(TAG, "pos:" + pos);

		mCount = (TextView) findViewById(R.id.tv_image_page);
		mViewPager = (TouchViewPager) findViewById(R.id.image_viewpage);

		init();
	}

	private void init() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// arg0 is the 0-based page index, so selecting the third of five photos shows
				// "3/5".
				mCount.setText((arg0 + 1) + "/" + images.size());
			}
		});

		setImageShow();
	}

	private void setImageShow() {
		imageAdapter = new ImageViewAListdapter(this, images);
		mViewPager.setAdapter(imageAdapter);
		// Moves to the chosen photo with a scroll animation. The counter is set by hand on the
		// next line in case no page-selected callback fires for the starting page.
		mViewPager.setCurrentItem(pos, true);
		mCount.setText((pos + 1) + "/" + images.size());
		// A tap on any image closes the screen with the slide/fade exit animation. Pressing back
		// also finishes, but without that animation.
		imageAdapter.setListener(new ImageViewAListdapter.ImageClickListener() {

			@Override
			public void click() {
				finish();
				overridePendingTransition(0, R.anim.item_slide_in_apha_scale_beyond);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		LogUtil.d(TAG, "destory");
		recyleBitmaps();
		System.gc();

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Runs after super.onDestroy, when the pager is no longer shown, so the adapter's default
	 * bitmap can be recycled. A null adapter or bitmap is skipped.
	 */
	private void recyleBitmaps() {
		if (mDefaultBitmap != null) {
			mDefaultBitmap.recycle();
			mDefaultBitmap = null;
		}
		if (imageAdapter != null && imageAdapter.getDefaultBitmap() != null)
			imageAdapter.getDefaultBitmap().recycle();
	}
}
