/*
 * Pages through a barber's job photos full-size in a ViewPager, building one ImageView per photo
 * on demand. Each page shows a default bitmap while its photo loads asynchronously, and the photo
 * replaces it when loading completes. A tap on any page finishes the host activity with an exit
 * animation.
 */
package com.evdazo.huilin.yiye.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.model.BarberInfoBean;
import com.evdazo.huilin.yiye.util.LogUtil;

import java.util.List;

public class PrizeBigImageAdapter extends PagerAdapter {
	
	private Activity context;

	/**
	 * Decoded once per adapter and shared by every page as the loading placeholder. It stays on
	 * screen if a load fails or is cancelled, because those callbacks only log.
	 */
	private Bitmap mDefaultBitmap;
	
	List<BarberInfoBean.EmployeeJobPhotos> jobs;
	
	public PrizeBigImageAdapter(Activity context, List<BarberInfoBean.EmployeeJobPhotos> jobs) {
		this.context = context;
		this.jobs = jobs;
		if (mDefaultBitmap == null) {
			mDefaultBitmap = BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.product_detail_defaulr_image_bg);
		}
	}

	@Override
	public int getCount() {
		return jobs.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are identified by the view itself, since instantiateItem returns the ImageView it
		// added.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		String imageUrl = jobs.get(position).getPhotoUrl();
		final ImageView image = new ImageView(context);
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		image.setLayoutParams(param);
		
		// The listener captures this page's ImageView, so the placeholder and the loaded bitmap
		// are both set on that view.
		ImageLoader.getInstance().displayImage(
				imageUrl,
				image,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						LogUtil.d("onLoadingStarted");

						image.setImageBitmap(mDefaultBitmap);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						LogUtil.d("onLoadingFailed");
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						LogUtil.d("onLoadingComplete");
						image.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						LogUtil.d("onLoadingCancelled");
					}

				});
		((ViewPager)container).addView(image);
		
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The transition is overridden right after finish, so closing uses no enter
				// animation and this exit animation.
				context.finish();
				context.overridePendingTransition(0, R.anim.item_slide_in_apha_scale_beyond);
			}
		});
		
		return image;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View)object);
	}

}
