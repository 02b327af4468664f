/*
 * Shows a full-screen popup over the activity's decor view, holding a pager of zoomable images
 * that are each loaded from baseUrl plus an entry of urlList. With fewer than two images the close
 * label is hidden and touching the image closes the popup; with two or more, the close label does
 * it. The context passed in must be an Activity, since its window supplies the anchor view.
 */
package com.evdazo.huilin.yiye.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.widget.photoview.PhotoView;

import java.util.List;

public class PopImageViews {
	@SuppressWarnings("deprecation")
	public static void show(final Context context, final List<String> urlList,
			final String baseUrl) {
		View parent = ((Activity) context).getWindow().getDecorView();
		View view = View.inflate(context, R.layout.pop_imageviews, null);
		// 点击关闭
		TextView dismiss_tv = (TextView) view.findViewById(R.id.dismiss_tv);
		// 点击查看
		ViewPager browse_viewPager = (ViewPager) view
				.findViewById(R.id.browse_viewPager);
		final BitmapUtils bitmapUtils = new BitmapUtils(context);
		// PopupWindow的参数:
		// view:将要显示的view对象
		// 宽度
		// 高度
		// 是否获取焦点
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// 为viewpager动态添加imageVIew
		browse_viewPager.setAdapter(new PagerAdapter() {
			private int length;

			private void setSize() {
				// Refreshed in getCount, so instantiateItem sees the size from the pager's latest
				// count.
				length = urlList.size();
			}

			@Override
			public int getCount() {
				setSize();
				return length;
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new PhotoView(context);
				// The URL is plain concatenation, so the base and the entry must together form the
				// full address.
				bitmapUtils.display(imageView, baseUrl + urlList.get(position));
				// A single image closes the popup on touch, and the listener returns true to
				// consume the touch.
				if (length < 2)
					imageView.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							pop.dismiss();
							return true;
						}
					});
				container.addView(imageView);
				return imageView;
			}
		});
		// 如果不设置PopupWindow的背景，则之前设定的setFocusable()、setOutsideTouchable()不会生效
		pop.setBackgroundDrawable(new BitmapDrawable());
		// 弹出框外是否关闭
		pop.setOutsideTouchable(true);
		// 设置PopupWindow的动画
		pop.setAnimationStyle(R.style.PopupAnimation);
		// 设置PopupWindow的弹出位置
		pop.showAtLocation(parent, Gravity.CENTER, 0, 0);
		// Same two-image threshold as in instantiateItem: below it the image closes the popup,
		// otherwise the label does.
		if (urlList.size() < 2) {
			dismiss_tv.setVisibility(View.GONE);
		} else {
			dismiss_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});
		}
	}
}
