/*
 * Pages through the chosen barber's job photos. Each page is a fresh ImageView, created and added
 * in instantiateItem and removed in destroyItem, so views are not recycled. Because the page
 * object is the view itself, isViewFromObject only needs an identity check.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.model.BarberInfoBean;

import java.util.List;

/**
 * Pager of the chosen barber's job photos.
 */
public class PrebookMainPrizeAdapter extends PagerAdapter {

	private Context context;
	private List<BarberInfoBean.EmployeeJobPhotos> jobs;

	public PrebookMainPrizeAdapter(Context context, List<BarberInfoBean.EmployeeJobPhotos> jobs) {
		this.context = context;
		this.jobs = jobs;
	}

	@Override
	public int getCount() {
		return jobs.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * The container must be a ViewPager, because it is cast before the page is added.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		ImageView image = new ImageView(context);
		image.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The photo loads asynchronously, so the page is added before its image appears.
		ImageLoader.getInstance().displayImage(jobs.get(position).getPhotoUrl(), image);
		((ViewPager) container).addView(image);
		return image;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
