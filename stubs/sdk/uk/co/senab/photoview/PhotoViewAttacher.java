// Stand-in for the PhotoView library's zoom helper: no zooming; update() fits the current image
// in the view again.
package uk.co.senab.photoview;

import android.widget.ImageView;

public class PhotoViewAttacher {
	private final ImageView mImageView;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		update();
	}

	public void update() {
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageView.invalidate();
	}
}
