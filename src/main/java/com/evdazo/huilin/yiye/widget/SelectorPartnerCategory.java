/*
 * Shows a drop-down popup with two linked lists: big partner categories on the left, and on the
 * right the sub-categories of the focused one. Each list starts with an extra "all" row that maps
 * to a null item. Tapping a left row reloads the right list from DBPartnerCategoryManager; tapping
 * a right row stores the chosen ids, reports them with a display name to the Listener and
 * dismisses the popup. show restores the selection held in mSelectedCategoryId and
 * mSelectedSubcategoryId, and setCategoryAndSubCategory can preset it. When the local database has
 * no big categories, the constructor starts a download and reapplies the stored selection once it
 * finishes.
 */
package com.evdazo.huilin.yiye.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.db.DBPartnerCategoryManager;
import com.evdazo.huilin.yiye.db.bean.DBPartnerCategory;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.SelectorArrowAnimationUtil;

import java.util.ArrayList;
import java.util.List;

// 左右两个list组件选择
public class SelectorPartnerCategory {

	private final String TAG = SelectorPartnerCategory.class.getSimpleName();
	private Context mContext;
	private LayoutInflater mInflater;
	private View mContentView;
	private PopupWindow mPopupWindow;

	private ListView mCategoryListView, mSubCategoryListView;
	private View mListLayout;
	private View mArrowView;

	/**
	 * Big categories from the database; adapter row p (p > 0) shows element p - 1, and row 0 is
	 * the "all" row.
	 */
	private List<DBPartnerCategory> mCategoryList = new ArrayList<DBPartnerCategory>();
	/**
	 * Sub-categories of the focused big category, replaced on each left tap or
	 * setCategoryAndSubCategory call; uses the same p - 1 offset as mCategoryList.
	 */
	private List<DBPartnerCategory> mCurrentSubCategoryList = new ArrayList<DBPartnerCategory>();

	private Listener mListener;
	/**
	 * Adapter row of the focused left item, counting the "all" row as 0; it drives the left
	 * highlight and decides which category a right tap reports.
	 */
	private int mCurrentFocusCategoryIndex = 0;
	/**
	 * Ids of the last chosen category and sub-category, where 0 comes from an "all" row; show and
	 * the download callback read them to restore the selection.
	 */
	private int mSelectedCategoryId;
	private int mSelectedSubcategoryId;

	public interface Listener {
		// int bigCategoryId, int subCategoryId
		public void onBusinessZoneSelectedListener(int bigCategoryId,
				int subCategoryId, String name);
	}

	public SelectorPartnerCategory(Context context, Listener listener) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mListener = listener;
		mContentView = mInflater.inflate(R.layout.selector_category_sub, null);

		mListLayout = mContentView.findViewById(R.id.list_layout);
		mArrowView = mContentView.findViewById(R.id.arrow_view);
		mCategoryListView = (ListView) mContentView
				.findViewById(R.id.district_listView);
		mSubCategoryListView = (ListView) mContentView
				.findViewById(R.id.business_zone_listView);
		mCategoryListView.setAdapter(mCategoryAdapter);
		mSubCategoryListView.setAdapter(mSubCategoryAdapter);

		mCategoryListView  
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mCurrentFocusCategoryIndex = position;

						// Tapping row 3 loads the children of mCategoryList.get(2); tapping row 0
						// empties the list, so only the right "all" row remains.
						if (position > 0) {
							mCurrentSubCategoryList = DBPartnerCategoryManager
									.getSharedInstance(mContext)
									.getSubCategoriesWithParentId(
											mCategoryList.get(position - 1).getId());
						} else {
							mCurrentSubCategoryList.clear();
						}
						// Both adapters are refreshed: the left one to move the highlight, the
						// right one for its new contents.
						mCategoryAdapter.notifyDataSetChanged();
						mSubCategoryAdapter.notifyDataSetChanged();
						mSubCategoryListView.setSelection(0); 
					}
				});
		mSubCategoryListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The big category comes from the focused left row, not from the stored
						// id, so it matches what the right list currently shows.
						DBPartnerCategory category = (DBPartnerCategory) mCategoryAdapter
								.getItem(mCurrentFocusCategoryIndex);
						DBPartnerCategory subCategory = (DBPartnerCategory) mSubCategoryAdapter
								.getItem(position);
						LogUtil.d(TAG, "category is " + category);
						LogUtil.d(TAG, "subCategory is " + subCategory);
						int categoryId = 0;
						int subCategoryId = 0;
						String name = null;
						// The name falls back to the all-categories string when the left "all" row
						// is focused, and the sub-category name replaces it when a real right row
						// is tapped. Example: with category 4 focused, right row 0 reports (4, 0,
						// name of category 4).
						if (category != null) {
							categoryId = category.getId();
							name = category.getName();
						} else {
							name = mContext.getString(R.string.all_category);
						}

						if (subCategory != null) {
							subCategoryId = subCategory.getId();
							name = subCategory.getName();
						}
						LogUtil.d(TAG, "category id " + categoryId);
						LogUtil.d(TAG, "subCateogry id " + subCategoryId);
						LogUtil.d(TAG, "name " + name);
						mSelectedCategoryId = categoryId;
						mSelectedSubcategoryId = subCategoryId;
						if (mListener != null) {
							mListener
									.onBusinessZoneSelectedListener(categoryId,
											subCategoryId, name);
						}
						// Dismissing runs the listener set in show, which resets the filter views
						// and sets mPopupWindow to null.
						mPopupWindow.dismiss();
					}
				});

		// 获得大分类
		mCategoryList = (DBPartnerCategoryManager.getSharedInstance(mContext))
				.getAllBigCategories();
		
		// An empty local table triggers a download; the callback reloads the big categories and
		// reapplies whatever selection has been stored meanwhile.
		if(mCategoryList.size() == 0){
			LogUtil.i(TAG, "downloadData category");
			DBPartnerCategoryManager.getSharedInstance(context).downloadData(
					context, new DBPartnerCategoryManager.DownloadDataListener() {

						@Override
						public void onDataDownloaded() {
							mCategoryList = (DBPartnerCategoryManager
									.getSharedInstance(mContext))
									.getAllBigCategories();
							setCategoryAndSubCategory(mSelectedCategoryId,
									mSelectedSubcategoryId);
						}
					});
		}
	}

	// 显示左右两个list组件
	public void show(View anchor, final View anchorArrowView,
			final View textFilter, final View iconFilter) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mArrowView.getLayoutParams();
		Rect anchorViewArrowRect = new Rect();
		anchorArrowView.getGlobalVisibleRect(anchorViewArrowRect);
		// Centers the arrow under the anchor arrow: for a visible rect from 100 to 140 and an
		// arrow 20 wide, the margin is 120 - 10 = 110.
		lp.leftMargin = (int) ((anchorViewArrowRect.left + anchorViewArrowRect.right) / 2.0F
				- lp.width / 2.0F);
		mArrowView.setLayoutParams(lp);

		// The stored id maps to an adapter row with a +1 offset for the "all" row; an id not found
		// in mCategoryList leaves the previous index unchanged.
		if (mSelectedCategoryId != 0) {
			for (int i = 0, len = mCategoryList.size(); i < len; i++) {
				DBPartnerCategory category = mCategoryList.get(i);
				if (category.getId() == mSelectedCategoryId) {
					mCurrentFocusCategoryIndex = i + 1;
					break;
				}
			}
		} else {
			mCurrentFocusCategoryIndex = 0;
		}
		mCategoryListView.setSelection(mCurrentFocusCategoryIndex);
		setCategoryAndSubCategory(mSelectedCategoryId, mSelectedSubcategoryId);

		// A new focusable full-size window is built on every call, so the dismiss and touch
		// listeners below are attached afresh each time.
		mPopupWindow = new PopupWindow(mContentView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setAnimationStyle(R.style.DropDownList);
		// The negative y-offset lifts the popup by the arrow's layout height.
		mPopupWindow.showAsDropDown(anchor, 0, -lp.height);

		textFilter.setSelected(true);
		iconFilter.setSelected(true);

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				LogUtil.d(TAG, "onDismiss");
				textFilter.setSelected(false);
				iconFilter.setSelected(false);
				mPopupWindow = null;
				SelectorArrowAnimationUtil.hide(anchorArrowView);
				mListLayout.clearAnimation();
			}
		});

		// Touch-downs that reach the content view itself, rather than a list row, dismiss the
		// popup; returning true consumes every event here.
		mContentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mPopupWindow.dismiss();
				}
				return true;
			}
		});

		// The list stays hidden until the posted runnable starts the scale animation about 10 ms
		// after the popup has been shown.
		mListLayout.setVisibility(View.GONE);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mListLayout.startAnimation(AnimationUtils.loadAnimation(
						mContext, R.anim.scale_y_anim));
				mListLayout.setVisibility(View.VISIBLE);
			}
		}, 10);

		SelectorArrowAnimationUtil.show(anchorArrowView);
	}

	private BaseAdapter mCategoryAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.select_category_item,
						parent, false);
				viewHolder = new CategoryViewHolder();
				viewHolder.nameTextView = (TextView) convertView
						.findViewById(R.id.name_textView);
				viewHolder.iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_icon_category);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (CategoryViewHolder) convertView.getTag();
			}
			DBPartnerCategory category = getItem(position);
			if (category != null) {
				viewHolder.iv_icon.setVisibility(View.VISIBLE);
				viewHolder.nameTextView.setText(category.getName());
				
				Drawable d;
				// Ids 1 to 6 each pick their own icon; any other id uses the default icon.
				switch (category.getId()) {

				case 1:
					d = mContext.getResources().getDrawable(R.drawable.ic_category_food);
					break;

				case 2:
					d = mContext.getResources().getDrawable(R.drawable.ic_category_enterainment);
					break;
					
				case 3:
					d = mContext.getResources().getDrawable(R.drawable.ic_category_health_hair);
					break;

				case 4:
					d = mContext.getResources().getDrawable(R.drawable.ic_category_live);
					break;

				case 5:
					d = mContext.getResources().getDrawable(R.drawable.ic_category_travel);
					break;

				case 6:
					d = mContext.getResources().getDrawable(R.drawable.ic_category_shop);
					break;
					
				default:
					d = mContext.getResources().getDrawable(R.drawable.ic_category_default);
					break;
				}
				viewHolder.iv_icon.setImageDrawable(d);
				
			} else {
				// Row 0 has no item, so it shows the all-categories label and hides the icon.
				viewHolder.nameTextView.setText(R.string.all_category);
				viewHolder.iv_icon.setVisibility(View.GONE);
			}

			// Both branches set a background because converted views are reused across rows.
			if (mCurrentFocusCategoryIndex != position) {
				convertView.setBackgroundResource(R.drawable.tab_dropdown_menu_btn_n);
			} else {
				convertView.setBackgroundResource(R.drawable.tab_dropdown_menu_btn_p);
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public DBPartnerCategory getItem(int position) {
			// Row 0 returns null for the "all" entry and other rows shift back by one, which is
			// why getCount is one more than the list size.
			return position > 0 ? mCategoryList.get(position - 1) : null;
		}

		@Override
		public int getCount() {
			return mCategoryList.size() + 1;
		}
	};

	private BaseAdapter mSubCategoryAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater
						.inflate(
								R.layout.selector_business_zone_business_zone_item,
								parent, false);
				SubCategoryViewHolder viewHolder = new SubCategoryViewHolder();
				viewHolder.nameTextView = (TextView) convertView
						.findViewById(R.id.name_textView);
				convertView.setTag(viewHolder);
			}
			SubCategoryViewHolder viewHolder = (SubCategoryViewHolder) convertView
					.getTag();
			final DBPartnerCategory category = getItem(position);
			// Selected is cleared first because a recycled row may still carry the state of
			// another sub-category.
			viewHolder.nameTextView.setSelected(false);
			if (category == null) {
				viewHolder.nameTextView.setText("全 部");				
			} else {
				viewHolder.nameTextView.setText(category.getName());
			}		
			if (category != null) {
				// Only real rows are compared against mSelectedSubcategoryId; the "all" row is
				// never marked selected here.
				int subCategory = category.getId();
				viewHolder.nameTextView
						.setSelected(mSelectedSubcategoryId == subCategory);
			}
			
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public DBPartnerCategory getItem(int position) {
			return position > 0 ? mCurrentSubCategoryList.get(position - 1)
					: null;
		}

		@Override
		public int getCount() {
			return mCurrentSubCategoryList.size() + 1;
		}
	};

	private class CategoryViewHolder {
		TextView nameTextView;
		ImageView iv_icon;
	}

	private class SubCategoryViewHolder {
		TextView nameTextView;
	}

	// 设置当前大分类与小分类
	public void setCategoryAndSubCategory(int id, int subCategoryId) {
		// Stores the selection, loads the sub-categories of the given big category id and
		// refreshes both lists; show and the download callback both call it.
		mSelectedCategoryId = id;
		mSelectedSubcategoryId = subCategoryId;
		mCurrentSubCategoryList = (DBPartnerCategoryManager
				.getSharedInstance(mContext))
				.getSubCategoriesWithParentId(mSelectedCategoryId);
		mCategoryAdapter.notifyDataSetChanged();
		mSubCategoryAdapter.notifyDataSetChanged();
	}
}
