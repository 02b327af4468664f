package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery of the product's detail images. The caller loads the bitmaps itself and replaces
 * entries of the list in place, then notifies the adapter.
 */
public class ImageDetailUrlAdapter extends BaseAdapter {

	private Context context;
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	public ImageDetailUrlAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Stores the caller's list itself, not a copy.
	 */
	public void setBitmaps(List<Bitmap> bitmaps) {
		this.bitmaps = bitmaps;
	}

	public List<Bitmap> getBitmaps() {
		return bitmaps;
	}

	@Override
	public int getCount() {
		return bitmaps.size();
	}

	@Override
	public Bitmap getItem(int position) {
		return bitmaps.get(position);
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
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT,
					Gallery.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView = imageView;
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageBitmap(bitmaps.get(position));
		return convertView;
	}
}
