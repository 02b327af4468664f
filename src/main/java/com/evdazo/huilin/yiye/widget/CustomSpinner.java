/*
 * A button that acts as a drop-down: it shows either the selected item or a default text, and a
 * tap opens a dialog listing every item as a button. Items, default text and initial selection can
 * come from XML attributes or from the setters, and each of those paths ends in setText, which
 * decides what the label shows. Picking an item in the dialog dismisses it, stores the index and
 * notifies the OnItemSelectedListener. The dialog, its adapter and the item listener share the
 * outer item list and the current popup.
 */
package com.evdazo.huilin.yiye.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.evdazo.huilin.yiye.R;

import java.util.ArrayList;
import java.util.List;

public class CustomSpinner extends Button {

	private List<String> mItems = new ArrayList<String>();
	private String mDefaultText;
	/**
	 * -1 means nothing is selected; any index outside the list shows the default text instead of
	 * failing.
	 */
	private int mSelectedIndex = -1;
	private PopupView mPopupView;
	private OnItemSelectedListener mOnItemSelectedListener;
	
	public CustomSpinner(Context context) {
		super(context);
		init(context);
	}

	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read before init, so the label is already set; init only adds the click
		// listener.
		fillViewFromAttrs(context, attrs);
		init(context);
	}

	public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		fillViewFromAttrs(context, attrs);
		init(context);
	}
	
	private void fillViewFromAttrs(Context context, AttributeSet attrs){
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomSpinner);
		// 设置项
		mDefaultText = a.getString(2); // 默认文字
		int itemResId = a.getResourceId(0, 0); // 选项数组资源
		// A resource id of 0 means the attribute is absent, so the item list stays empty.
		if(itemResId != 0) {
			String[] items = context.getResources().getStringArray(itemResId);
			List<String> tempItems = new ArrayList<String>();
			for(String s : items) {
				tempItems.add(s);
			}
			setItems(tempItems);
		}
		// 设置选中项
		int selectedIndex = a.getInt(1, -1);
		// setSelectedIndex already calls setText, so only the other branch calls it directly.
		if(selectedIndex != -1) {
			setSelectedIndex(selectedIndex);
		} else {
			setText();
		}
		a.recycle();
	}
	
	private void init(Context context){
		final Context tempContext = context;
		// 点击事件
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mItems.size() > 0)
				{
					// A new dialog is built on each tap and kept in mPopupView so the item click
					// listener can dismiss it.
					mPopupView = new PopupView(getContext());
					mPopupView.show();
				}else{
					Toast.makeText(tempContext, "没有可选的项", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	public List<String> getItems() {
		return mItems;
	}

	public void setItems(List<String> items) {
		// Keeps the caller's list itself, so later changes to that list show up in the popup and
		// in getItems; the selected index is kept and re-checked against the new size.
		mItems = items;
		setText();
	}
	
	public void setItems(String[] items) {
		List<String> list = new ArrayList<String>();
		for(String item : items) {
			list.add(item);
		}
		setItems(list);
	}

	public int getSelectedIndex() {
		return mSelectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		mSelectedIndex = selectedIndex;
		setText();
	}
	
	/**
	 * Picks the label: with three items, index 1 shows the second item, while index -1 or 3 shows
	 * mDefaultText.
	 */
	private void setText() {
		int itemSize = mItems.size();
		if(itemSize == 0)
		{
			setText(mDefaultText);
		}
		else 
		{
			int indexToShow = mSelectedIndex;
			if(indexToShow < 0) // 默认
			{
				setText(mDefaultText);
				return;
			}
			if(indexToShow > itemSize - 1) // 默认
			{
				setText(mDefaultText);
				return;
			}
			setText(mItems.get(indexToShow));
		}
	}
	
	public int dip2px(int value) {
		int newValue = value;
		try
		{
			// Rounds to the nearest pixel: at density 1.5, 30 dp gives 45.5 and becomes 45; on any
			// exception the dp value is returned unchanged.
			newValue = (int) (0.5 + getResources().getDisplayMetrics().density * value);
		}
		catch(Exception e)
		{
			
		}
		return newValue;
	}
	
	public OnItemSelectedListener getOnItemSelectedListener() {
		return mOnItemSelectedListener;
	}

	public void setOnItemSelectedListener(
			OnItemSelectedListener onItemSelectedListener) {
		mOnItemSelectedListener = onItemSelectedListener;
	}

	private class PopViewItemViewHolder
	{
		Button button;
	}
		
	private class PopViewAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater = LayoutInflater.from(getContext());

		/**
		 * One listener serves every item button and reads the position from the button's tag set
		 * in getView.
		 */
		private OnClickListener mOnItemClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses first, then updates the label, then passes the chosen position to the
				// listener.
				mPopupView.dismiss();
				int index = (Integer)v.getTag();
				setSelectedIndex(index);
				if( mOnItemSelectedListener != null) {
					mOnItemSelectedListener.onItemSelectedListener(index);
				}
			}
		};

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public String getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * PopupView calls this directly with a null convertView, so each call inflates a fresh row
		 * and attaches a new holder.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null)
			{
				convertView = mInflater.inflate(R.layout.spinner_item, null);
				PopViewItemViewHolder viewHolder = new PopViewItemViewHolder();
				viewHolder.button = (Button)convertView.findViewById(R.id.button);
				viewHolder.button.setOnClickListener(mOnItemClickListener);
				convertView.setTag(viewHolder);
			}
			PopViewItemViewHolder viewHolder = (PopViewItemViewHolder)convertView.getTag();
			viewHolder.button.setText(getItem(position));
			// Boxed position, read back by mOnItemClickListener.
			viewHolder.button.setTag(Integer.valueOf(position));
			
			return convertView;
		}
		
	}
	
	private class PopupView extends Dialog
	{
		private ListView mListView;
		
		public PopupView(Context context) {
			super(context);
			Window win = getWindow();
			// Window features must be requested before any content is set, so this happens in the
			// constructor, ahead of setContentView in onCreate.
			win.requestFeature(Window.FEATURE_NO_TITLE);
			win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// 主体的LinearLayout
			LinearLayout linearLayout = new LinearLayout(getContext());
			setContentView(linearLayout);
			// 滚动
			ScrollView scrollView = new ScrollView(getContext());
			// 30 dp of space above and below the scroll area.
			int margin = dip2px(30);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, margin, 0, margin);
			scrollView.setLayoutParams(lp);
			linearLayout.addView(scrollView);
			// 按钮集合
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			scrollView.addView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// 按钮
			PopViewAdapter popViewAdapter = new PopViewAdapter();
			int size = popViewAdapter.getCount();
			for(int i = 0; i < size; i++) {
				// A one-pixel divider goes between items but not above the first one.
				if(i != 0)
				{
					View lineView = new View(getContext());
					lineView.setBackgroundResource(R.drawable.line_real);
					layout.addView(lineView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				}
				layout.addView(popViewAdapter.getView(i, null, null), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	}
	
	/**
	 * Item选择时的接口
	 */
	public interface OnItemSelectedListener
	{
		void onItemSelectedListener(int index);
	}
}
