/*
 * Shows a drop-down popup with one list of caller-supplied sort types. A tap reports the type's
 * id, as a string, and its name to the Listener, then dismisses the popup. selectPosition marks
 * the highlighted row; it starts at 0 and changes only on a tap, so it persists across show calls
 * on the same instance. Each show centers the arrow under the anchor, builds a new PopupWindow and
 * marks the filter views selected, and dismissing reverses that.
 */
package com.evdazo.huilin.yiye.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.SelectorArrowAnimationUtil;
import com.evdazo.huilin.yiye.util.ViewUtil;

import java.util.List;

public class SelectorSortType {

	private final String TAG = SelectorSortType.class.getSimpleName();
	private Context mContext;
	private LayoutInflater mInflater;
	private View mContentView;
	private PopupWindow mPopupWindow;

	private View mListLayout;
	private View mArrowView;
	private ListView mListView;
	private List<SortType> mSortTypeList;

	private Listener mListener;

	public interface Listener {
		public void onTypeSelected(String id, String name);
	}

	public SelectorSortType(Context context, Listener listener,
			List<SortType> sortType) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mListener = listener;
		mContentView = mInflater.inflate(R.layout.selector_sort_type, null);

		mListLayout = mContentView.findViewById(R.id.list_layout);
		mArrowView = mContentView.findViewById(R.id.arrow_view);
		mListView = (ListView) mContentView
				.findViewById(R.id.listView);

		// The caller's list is held by reference, so changes made to it show up after the next
		// adapter refresh.
		mSortTypeList = sortType;
		mListView.setAdapter(mAdapterType);

		// 设置列表项单击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SortType type = (SortType) mAdapterType.getItem(position);
				LogUtil.d(TAG, "select type: " + type);
				// 将选中的类别传递过去

				SelectorSortType.this.setSelectPosition(position);
				// Invalidating the data set redraws the rows so the selected state moves to the
				// new position.
				mAdapterType.notifyDataSetInvalidated();
				if (mListener != null) {
					// The int id is passed on as its decimal string; for example, id 3 becomes
					// "3".
					mListener.onTypeSelected(String.valueOf(type.id),
							type.name);
				}
				// Dismissing runs the listener set in show, which resets the filter views and sets
				// mPopupWindow to null.
				mPopupWindow.dismiss();
			}
		});
	}

	public void show(View anchor, final View anchorArrowView,
			final View textFilter, final View iconFilter) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mArrowView.getLayoutParams();
		Rect anchorViewArrowRect = new Rect();
		anchorArrowView.getGlobalVisibleRect(anchorViewArrowRect);
		// Uses the midpoint of the anchor arrow's visible rect minus half the arrow width, so the
		// arrow sits centered under it.
		lp.leftMargin = (int) ((anchorViewArrowRect.left + anchorViewArrowRect.right) / 2.0F
				- lp.width / 2.0F);
		mArrowView.setLayoutParams(lp);

		mPopupWindow = new PopupWindow(mContentView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setAnimationStyle(R.style.DropDownList);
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
			}
		});

		mContentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mPopupWindow.dismiss();
				}
				return true;
			}
		});

		// INVISIBLE keeps the list's space in the layout while it waits for the slide animation
		// posted about 10 ms later.
		mListLayout.setVisibility(View.INVISIBLE);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mListLayout.setVisibility(View.VISIBLE);
				ViewUtil.addSlideTopAnimation(mListLayout);
			}
		}, 10);

		SelectorArrowAnimationUtil.show(anchorArrowView);

	}

	private BaseAdapter mAdapterType = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater
						.inflate(
								R.layout.selector_business_zone_business_zone_item,
								parent, false);

				ViewHolder viewHolder = new ViewHolder();
				viewHolder.nameTextView = (TextView) convertView
						.findViewById(R.id.name_textView);
				convertView.setTag(viewHolder);
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			SortType type = getItem(position);
			viewHolder.nameTextView.setText(type.name);
			// Only the row at selectPosition is marked selected; every other row, recycled or not,
			// is explicitly cleared.
			viewHolder.nameTextView.setSelected(selectPosition == position);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the sort types' own ids rather than their positions.
			return getItem(position).id;
		}

		@Override
		public SortType getItem(int position) {
			return mSortTypeList.get(position);
		}

		@Override
		public int getCount() {
			return mSortTypeList.size();
		}
	};

	private class ViewHolder {
		TextView nameTextView;
	}

	public static class SortType {
		int id;
		String name;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public SortType(int id, String name) {
			this.id = id;
			this.name = name;
		}

		@Override
		public String toString() {
			return "Type [id=" + id + ", name=" + name + "]";
		}
	}

	/**
	 * Adapter position of the highlighted row; it is 0 by default, so the first sort type shows as
	 * selected before any tap.
	 */
	private int selectPosition = 0;

	private void setSelectPosition(int position) {
		this.selectPosition = position;
	}
}
