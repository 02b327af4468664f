/*
 * Lists the user's own comments. Each row shows the partner's or product's name, the time, the
 * text, the overall score and an optional photo grid. Callers fill the list returned by
 * getCommentList and then notify; the adapter has no add method. A row with photos gets a new
 * ExplodeListImageAdapter on each bind, and tapping a photo opens the image viewer at that photo's
 * index.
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

public class MyCommentListAdapter extends BaseAdapter {

	private List<CommentListBean> mCommentList = new ArrayList<CommentListBean>();
	private Context mContext;
	private LayoutInflater mInflater;

	public MyCommentListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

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
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Passing the parent with attachToRoot false keeps the layout params from the row XML
			// without adding the row to the list here.
			convertView = mInflater.inflate(R.layout.my_comment_list_item, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.name_textView);
			viewHolder.timeTextView = (TextView) convertView
					.findViewById(R.id.time_textView);
			viewHolder.contentTextView = (TextView) convertView
					.findViewById(R.id.content_textView);
			viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.mycomment_ratingbar);
			viewHolder.gridView = (MyGridView) convertView.findViewById(R.id.gridview_myimage);
			
			convertView.setTag(viewHolder);
		}

		// The holder is always read back from the tag, including right after a new row is created.
		viewHolder = (ViewHolder) convertView.getTag();
		CommentListBean comment = getItem(position);
		// photoList must not be null, because isEmpty is called on it below.
		final List<CommentBean.CommentPhotoList> photos = comment.getPhotoList();
		// A partner id of 0 means the comment is about a product, so the product name is shown
		// instead.
		if(comment.getPartnerId()!=0){
			viewHolder.nameTextView.setText(comment.getPartnerName());	
		}else{
			viewHolder.nameTextView.setText(comment.getProductName());
		}
		viewHolder.timeTextView.setText(TimeUtil.getTimeString(mContext, comment.getAddTime()));
		viewHolder.contentTextView.setText(comment.getCommentText());
		viewHolder.ratingBar.setRating(comment.getOverallAssess());
		
		if(photos.isEmpty()){
			viewHolder.gridView.setVisibility(View.GONE);
		} else {
			viewHolder.gridView.setVisibility(View.VISIBLE);

			// The cast needs the grid's parent in my_comment_list_item to be a RelativeLayout. The
			// params object is changed in place, setting the width to 80% of
			// Constants.screenWidth: 1080 px gives 864.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.gridView.getLayoutParams();
			params.width = (int) (Constants.screenWidth * 0.8f);

			ExplodeListImageAdapter adapter = new ExplodeListImageAdapter(mContext, photos);
			viewHolder.gridView.setAdapter(adapter);

			// This position is the photo's index within the grid; the viewer gets the whole photo
			// list and starts at that index.
			viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					OpenPageManager.viewImageList(mContext, photos, position);
				}
			});
		}
		
		return convertView;
	}

	/**
	 * Non-static, so each holder keeps a reference to the adapter.
	 */
	private class ViewHolder {
		TextView nameTextView;
		TextView timeTextView;
		TextView contentTextView;
		RatingBar ratingBar;
		MyGridView gridView;
	}
}
