/*
 * Pages through a comment's photos full-screen, creating one zoomable PhotoView per page and
 * adding it to the ViewPager container. Each page shows a loading bitmap, decoded once in the
 * constructor, until its photo loads; if the load fails, the loading bitmap stays. A tap on any
 * page calls the optional ImageClickListener, which callers set through setListener.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.model.CommentBean;
import com.evdazo.huilin.yiye.widget.photoview.PhotoView;
import com.evdazo.huilin.yiye.widget.photoview.PhotoViewAttacher;

import java.util.List;

/*
 * 查看大图的adapter
 */
public class ImageViewAListdapter extends PagerAdapter {
    List<CommentBean.CommentPhotoList> photos;
    private Context context;
    /**
     * May stay null; taps are then ignored.
     */
    ImageClickListener listener;

    /**
     * Decoded from the loading drawable and shared by every page, both as the placeholder and as
     * the failure image.
     */
    Bitmap mDefaultBitmap;

    public Bitmap getDefaultBitmap() {
        return mDefaultBitmap;
    }

    public void setListener(ImageClickListener listener) {
        this.listener = listener;
    }

    public ImageViewAListdapter(Context context, List<CommentBean.CommentPhotoList> photos) {
        this.context = context;
        this.photos = photos;
        if (null == mDefaultBitmap) {
            mDefaultBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.viewer_pic_loading);
        }
    }

    public int getCount() {
        // A null photo list counts as zero pages.
        return this.photos != null ? this.photos.size() : 0;
    }

    public boolean isViewFromObject(View view, Object object) {
        // Pages are the PhotoViews themselves, so the key returned by instantiateItem is compared
        // by identity.
        return view == object;
    }

    public Object instantiateItem(View container, int position) {
        final PhotoView imageView = new PhotoView(context);
        // loadImage only hands the bitmap to the listener and does not bind it to a view, so each
        // callback sets the bitmap by hand.
        ImageLoader.getInstance().loadImage(photos.get(position).getPhotoUrl(),
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        imageView.setImageBitmap(mDefaultBitmap);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        imageView.setImageBitmap(mDefaultBitmap);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        imageView.setImageBitmap(null);
                        imageView.setImageBitmap(loadedImage);
                        imageView.startAnimation(AnimationUtils.loadAnimation(context,
                                R.anim.item_slide_in_apha_scale));

                    }

                    // A cancelled load leaves whatever bitmap the view already shows.
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
        ((ViewPager) container).addView(imageView);
        imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {
                if (listener != null) {
                    listener.click();
                }
            }
        });
        return imageView;
    }

    /**
     * Removes the page view that instantiateItem returned for this position.
     */
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    public interface ImageClickListener {
        public void click();
    }
}
