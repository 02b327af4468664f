/*
 * Binds comment beans to rows that show a nickname, a relative time, a rating, the comment text
 * and an optional grid of attached photos. Callers fill the list returned by getCommentList and
 * then refresh the list view. getView inflates a row once, caches its child views in a ViewHolder
 * stored as the view's tag, and rebinds them on every call. Tapping a photo in a row's grid opens
 * an image viewer on that row's photo list at the tapped index.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.model.CommentBean;
import com.evdazo.huilin.yiye.model.CommentListBean;
import com.evdazo.huilin.yiye.util.TimeUtil;
import com.evdazo.huilin.yiye.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	private List<CommentListBean> mCommentList = new ArrayList<CommentListBean>();
	private LayoutInflater mInflater;
	private Context mContext;

	public CommentListAdapter(Context ctx) {
		mContext = ctx;
		mInflater = LayoutInflater.from(ctx);
	}

	/**
	 * Returns the live backing list, so callers add or clear comments through it directly; the
	 * adapter never announces such changes itself.
	 */
	public List<CommentListBean> getCommentList() {
		return mCommentList;
	}

	@Override
	public int getCount() {
		return mCommentList.size();
	}

	@Override
	public CommentListBean getItem(int position) {
		return mCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh row is inflated and has its views looked up; a recycled row already carries
		// its ViewHolder in the tag read below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_list_item, parent,
					false);
			ViewHolder holder = new ViewHolder();
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.name_textView);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.time_textView);
			holder.contentTextView = (TextView) convertView
					.findViewById(R.id.content_textView);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.comment_list_ratingbar);
			holder.gridView = (MyGridView) convertView
					.findViewById(R.id.gridview_image_list);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final CommentListBean bean = getItem(position);
		// getPhotoList must not return null, because isEmpty is called on the result directly.
		final List<CommentBean.CommentPhotoList> photos = bean.getPhotoList();
		holder.nameTextView.setText(bean.getCustomerNickName());
		holder.timeTextView.setText(TimeUtil.getTimeString(mContext,
				bean.getAddTime()));
		holder.ratingBar.setRating(bean.getOverallAssess());
		holder.contentTextView.setText(bean.getCommentText());
		if (photos.isEmpty()) {
			holder.gridView.setVisibility(View.GONE);
		} else {
			holder.gridView.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.gridView
					.getLayoutParams();
			// The grid is sized to 80% of the stored screen width; for example, 1080 px gives
			// (int)(1080 * 0.8) = 864 px.
			params.width = (int) (Constants.screenWidth * 0.8F);
			// A new image adapter is built on each bind because the grid may be recycled from a
			// row with different photos.
			ExplodeListImageAdapter adapter = new ExplodeListImageAdapter(
					mContext, photos);
			holder.gridView.setAdapter(adapter);
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					OpenPageManager.viewImageList(mContext, photos, position);
				}
			});
		}
		return convertView;
	}

	/**
	 * Caches the child views that are looked up once per inflated row.
	 */
	private class ViewHolder {
		TextView nameTextView;
		TextView timeTextView;
		TextView contentTextView;
		RatingBar ratingBar;
		MyGridView gridView;
	}
}
