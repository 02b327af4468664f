/*
 * Shows a swipeable, full-screen gallery of the images passed in the launching Intent, with a
 * title, a description in a sliding drawer and a page counter. onCreate reads the extras. initView
 * binds the views and builds the pager through setImageShow, and initListener keeps the counter
 * and the drawer handle icon in step with the user. Each page is a zoomable PhotoView that first
 * shows a shared placeholder bitmap and swaps in the real image when ImageLoader finishes. The
 * placeholder is recycled in onDestroy.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class BigImageActivity extends BaseActivity {

	private MyViewPager mbigimagegroup;
	private TextView mDesription;
	private TextView mPage;
	private BigImageAdapter imageDetailUrlAdapter;
	private ArrayList<String> imageUrls;
	private Bitmap mDefaultBitmap;
	private SlidingDrawer mSlidingDrawer;
	private ImageButton mhandle;
	private TextView mproducttitle;
	private int position;
	private String[] nameAndIntroductions;

	private final String TAG = BigImageActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_image);
		Intent intent = getIntent();
		// The extras are the URL list, an array with the title at index 0 and the description at
		// index 1, and the zero-based page to open first.
		imageUrls = intent.getStringArrayListExtra("imageDetail");
		nameAndIntroductions = intent.getStringArrayExtra("nameAndIntroduction");
		position = intent.getIntExtra("position", 0);
		initView();
		// The counter is one-based: position 2 with 5 URLs shows 3/5. initView must run first,
		// because it binds mPage.
		mPage.setText((position + 1) + "/" + imageUrls.size());
		initListener();
	}

	private void initListener() {
		// 页面改变监听
		mbigimagegroup
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						// Uses the same one-based label as onCreate and refreshes it on every page
						// change.
						mPage.setText(String.valueOf(arg0 + 1) + "/" + imageUrls.size());
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});

		// 滑动打开监听
		mSlidingDrawer
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
					@Override
					public void onDrawerOpened() {
						mhandle.setBackgroundResource(R.drawable.bigimage_invisible);
					}
				});

		// 滑动关闭监听
		mSlidingDrawer
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
					@Override
					public void onDrawerClosed() {
						mhandle.setBackgroundResource(R.drawable.bigimage_expand);
					}
				});

	}

	private void initView() {
		mbigimagegroup = (MyViewPager) findViewById(R.id.bigimage);
		mDesription = (TextView) findViewById(R.id.tv_bigimage_description);
		mDesription.setText(nameAndIntroductions[1]);
		mPage = (TextView) findViewById(R.id.tv_bigimage_page);
		mproducttitle = (TextView) findViewById(R.id.tv_bigImage_title);
		mproducttitle.setText(nameAndIntroductions[0]);

		// The placeholder is decoded once and shared by every page until onDestroy recycles it.
		if (mDefaultBitmap == null) {
			mDefaultBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.image_bg);
		}
		mSlidingDrawer = (SlidingDrawer) findViewById(R.id.bigimage_slidingdrawer);
		mhandle = (ImageButton) findViewById(R.id.handle);
		// The drawer starts open, so the description is visible on entry. The open and close
		// listeners then switch the handle icon.
		mSlidingDrawer.animateOpen();

		setImageShow();
	}

	private void setImageShow() {
		// The first call creates and attaches the adapter. A later call only swaps the list and
		// notifies the pager.
		if (imageDetailUrlAdapter == null) {
			imageDetailUrlAdapter = new BigImageAdapter(
					this);
			imageDetailUrlAdapter.setBitmapsUris(imageUrls);
			mbigimagegroup.setAdapter(imageDetailUrlAdapter);
		} else {
			imageDetailUrlAdapter.setBitmapsUris(imageUrls);
			imageDetailUrlAdapter.notifyDataSetChanged();
		}
		// Jumps to the requested page only after the adapter is set, since the pager has no pages
		// before that.
		mbigimagegroup.setCurrentItem(position);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG,"destory");
		// The shared placeholder is recycled once the activity is gone and no page can still draw
		// it.
		recyleBitmaps();
		System.gc();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private void recyleBitmaps() {
		if (mDefaultBitmap != null) {
			mDefaultBitmap.recycle();
			mDefaultBitmap = null;
		}
	}

	/**
	 * A pager adapter whose page objects are the page views themselves, which is why
	 * isViewFromObject compares by identity.
	 */
	class BigImageAdapter extends PagerAdapter {
		private Context context;
		private List<String> bitmapsUris;

		public BigImageAdapter(Context context) {
			this.context = context;
		}

		public List<String> getBitmapsUris() {
			return bitmapsUris;
		}

		public void setBitmapsUris(List<String> bitmapsUris) {
			this.bitmapsUris = bitmapsUris;
		}

		@Override
		public int getCount() {
			// Requires setBitmapsUris to have been called first.
			return bitmapsUris.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			MyPhotoView photoView = null;
			// A page for a non-null URL shows the placeholder at once and loads the real image
			// asynchronously.
			if (bitmapsUris.get(position) != null) {
				photoView = new MyPhotoView(container.getContext());
				photoView.setImageBitmap(mDefaultBitmap);
				loadImage(bitmapsUris.get(position), photoView);
			}
			((MyViewPager) container).addView(photoView);

			return photoView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((MyViewPager) container).removeView((View) object);
		}
		
        /**
         * Loads the bitmap through the global ImageLoader and sets it on the view only on
         * completion. Started, failed and cancelled events are only logged, so after a failure the
         * placeholder stays on screen.
         */
        private void loadImage(String imageUrl,final ImageView imageView) {
            ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					LogUtil.d(TAG,"onLoadingStarted");
					
				}
				
				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					LogUtil.d(TAG,"onLoadingFailed");
					
				}
				
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					LogUtil.d(TAG,"onLoadingComplete");
					imageView.setImageBitmap(arg2);
				}
				
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					LogUtil.d(TAG,"onLoadingCancelled");
					
				}
			});
		}
	}

	class MyPhotoView extends PhotoView {

		public MyPhotoView(Context context) {
			super(context);
		}

		public void setImage(Bitmap bitmap) {
			super.setImageBitmap(bitmap);
			// After a bitmap swap, the PhotoView attacher is asked to update, so its zoom handling
			// follows the new image.
			if (mAttacher != null) {
				mAttacher.update();
			}
		}

	}
}
