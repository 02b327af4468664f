/*
 * Supplies square thumbnail cells for a grid of one comment's photos. It creates plain ImageViews
 * sized from Constants.screenWidth and reuses recycled ones as they are. Whether photos load is
 * checked again through ShowImageUtil.isShowImage every time a cell is bound. The photo list is
 * the caller's own, and it must not be null.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.model.CommentBean;
import com.evdazo.huilin.yiye.util.ShowImageUtil;

import java.util.List;

/**
 * Photo thumbnails of one comment, for a four-column grid that is 80% of the screen wide.
 */
public class ExplodeListImageAdapter extends BaseAdapter {

	private Context context;
	private List<CommentBean.CommentPhotoList> photos;

	public ExplodeListImageAdapter(Context context, List<CommentBean.CommentPhotoList> photos) {
		this.context = context;
		this.photos = photos;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public CommentBean.CommentPhotoList getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			// Square cells: a quarter of the grid width, e.g. 1080 * 0.8 / 4 = 216 px.
			int size = (int) (Constants.screenWidth * 0.8f / 4);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView = imageView;
		} else {
			imageView = (ImageView) convertView;
		}
		// When images are off, a recycled view may still have a load pending for another photo.
		// Cancelling that task stops it from filling the cell later, and clearing the drawable
		// removes the image shown before.
		if (ShowImageUtil.isShowImage(context)) {
			ImageLoader.getInstance().displayImage(photos.get(position).getPhotoUrl(), imageView);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageDrawable(null);
		}
		return convertView;
	}
}
