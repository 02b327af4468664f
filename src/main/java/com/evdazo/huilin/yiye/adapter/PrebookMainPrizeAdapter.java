package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.activity.BarberPrizeBigImageActivity;
import com.evdazo.huilin.yiye.model.BarberInfoBean;

import java.io.Serializable;
import java.util.List;

/**
 * Pager of the chosen barber's job photos. Tapping a photo opens the large-image screen with the
 * full list and that photo's position.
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

	@Override
	public Object instantiateItem(View container, final int position) {
		ImageView image = new ImageView(context);
		image.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(jobs.get(position).getPhotoUrl(), image);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BarberPrizeBigImageActivity.class);
				// The cast needs the runtime list to be Serializable.
				intent.putExtra("barber_jobs_list", (Serializable) jobs);
				intent.putExtra("current_index", position);
				context.startActivity(intent);
			}
		});
		((ViewPager) container).addView(image);
		return image;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
