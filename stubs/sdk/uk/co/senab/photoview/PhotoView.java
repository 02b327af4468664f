// Stand-in for the PhotoView library's zoomable ImageView: a plain ImageView that fits its image;
// mAttacher is the helper subclasses refresh after changing the image.
package uk.co.senab.photoview;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {
	protected PhotoViewAttacher mAttacher;

	public PhotoView(Context context) {
		super(context);
		mAttacher = new PhotoViewAttacher(this);
	}
}
