/*
 * Shows the user's favorite partners from an in-memory list that callers grow with addData or edit
 * through getPartnerList. getView fills a recycled row from the item at the given position. Each
 * new row is inflated once, and its child views are cached in a ViewHolder stored as the view's
 * tag, so reused rows skip the lookups. Neither addData nor outside edits call
 * notifyDataSetChanged, so the caller must call it after changing the data. Each row shows name,
 * address, per-person average price, distance and a rating built from good and total comment
 * counts.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.model.MyFavoritesPartner;
import com.evdazo.huilin.yiye.util.DistanceUtils;
import com.evdazo.huilin.yiye.util.PriceUtil;
import com.evdazo.huilin.yiye.util.ShowImageUtil;

import java.util.ArrayList;
import java.util.List;

public class MineFavoritePartnerAdapter extends BaseAdapter {

	/**
	 * Starts empty and is never reassigned; getPartnerList hands out this same instance, so edits
	 * made through it change what the list shows.
	 */
	private List<MyFavoritesPartner> partnerList = new ArrayList<MyFavoritesPartner>();
	private Context context;
	
	public MineFavoritePartnerAdapter(Context context){
		this.context=context;
	}
	
	public List<MyFavoritesPartner> getPartnerList(){
		return partnerList;
	}
	
	/**
	 * Appends in arrival order with no de-duplication and no redraw; a null argument makes addAll
	 * throw.
	 */
	public void addData(List<MyFavoritesPartner> partnerList){
		this.partnerList.addAll(partnerList);
	}
	
	@Override
	public int getCount() {
		return partnerList.size();
	}

	@Override
	public Object getItem(int position) {
		return partnerList.get(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.near_partner_list_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image_near_partner);
			holder.name = (TextView) convertView.findViewById(R.id.text_near_partner_name);
			holder.average = (TextView) convertView.findViewById(R.id.text_near_partner_average);
			holder.addr = (TextView) convertView.findViewById(R.id.text_near_partner_address);
			holder.distance = (TextView) convertView.findViewById(R.id.text_near_partner_distance);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.near_partner_item_ratingbar_score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyFavoritesPartner bean = partnerList.get(position);
		// The score is used without a null check, so each bean must carry a partner score.
		MyFavoritesPartner.PartnerScore score=bean.getPartnerScore();
		holder.name.setText(bean.getPartnerName());
		holder.addr.setText(bean.getAddress());
		holder.average.setText("人均："+PriceUtil.getPersonalAvarege(score.getAveragePrice()) + "元");
		holder.distance.setText(DistanceUtils.getDistance(context,bean.getDistance()));
		int goodNum = score.getGoodNumber();
		/** 总评价数 **/
		int countNum = score.getCommentNumber();
		// The total comment count goes first and the good count second; the result is set on the
		// bar as is.
		float rating=PriceUtil.getRatingScore(countNum,goodNum);
		holder.ratingBar.setRating(rating);
		// When images are turned off, no image load is started for this row and the icon is reset
		// to its placeholder.
		if (ShowImageUtil.isShowImage(context)) {//判断是否显示商户logo
			ImageLoader.getInstance().displayImage(bean.getIconUrl(), holder.image);
		} else {
			// Cancelling matters because a recycled row may still have a load pending for its
			// previous item, which would otherwise replace the placeholder later.
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setImageResource(R.drawable.image_bg);
		}
		return convertView;
	}
	
	/**
	 * Static holder for one row's child views, so it keeps no reference to the adapter.
	 */
	private static class ViewHolder {
		ImageView image;
		TextView name;
		TextView average;
		TextView addr;
		TextView distance;
		RatingBar ratingBar;
	}

}
