/*
 * Hosts two fragments in a ViewPager with clickable tab labels, plus three drop-down selectors for
 * area, category and sort order. The activity keeps the current filter values itself and forwards
 * each change through a listener interface that other code registers with the matching setter.
 * Page changes are reported the same way through LoadCurrentDataListener, so that the newly
 * visible page can load its data. The map button hands the visible page index and every filter
 * value to NearListMapActivity. Pressing back opens an exit dialog instead of closing the screen.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.activity.fragment.NearGroupFragment;
import com.evdazo.huilin.yiye.activity.fragment.NearPartnerFragment;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.ViewUtil;
import com.evdazo.huilin.yiye.widget.SelectorBusinessZone;
import com.evdazo.huilin.yiye.widget.SelectorPartnerCategory;
import com.evdazo.huilin.yiye.widget.SelectorSortType;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近列表activity，viewpager显示两个fragment
 */
public class NearListActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private String TAG = NearListActivity.class.getSimpleName();
	private TextView mTextLablePartner;
	private TextView mTextLableGroup;
	private View mPartnerLine;
	private View mGroupLine;

	private View mAreaLayout;
	private View mCategoryLayout;
	private View mSortLayout;
	private TextView mAreaTextView;
	private TextView mCategoryTextView;
	private TextView mSortTextView;

	private ViewPager mViewPager;
	private NearPartnerFragment mPartnerFragment;
	private NearGroupFragment mGroupFragment;
	private PagerAdapter adapter;
	/**
	 * Index 0 holds the partner fragment and index 1 the group fragment; the tab switch in
	 * onPageSelected and the label clicks in onClick rely on this order.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	/**
	 * The current filters, held here so they can be passed to the map screen. The codes stay null
	 * and the categories stay 0 until the user picks from a selector.
	 */
	private String bigZoneCode;
	private String districtCode;
	private int category;
	private int subCategory;
	// 当前选中页的下标
	private int mSelectPageIndex = 0;
	// 分类
	private SelectorPartnerCategory mPartnerCategorySelector;
	// 商圈
	private SelectorBusinessZone mBusinessZoneSelector;
	// 排序
	private SelectorSortType mSelectorSortType;
	/**
	 * Default 5 is the code of the first sort option, whose label is also set as the initial sort
	 * text.
	 */
	private int orderType = 5;

	public ViewPager getmViewPager() {
		return mViewPager;
	}

	/**
	 * Each listener field holds at most one callback, and a later setter call replaces it. While a
	 * field is null, changes are only stored in this activity.
	 */
	ChangeAreaListener areaListener;

	/**
	 * Receives the big zone code first and the district code second, which is the reverse of the
	 * order the area selector reports them in.
	 */
	public static interface ChangeAreaListener {
		public void areaChange(String businessZoneCode, String districtCode);
	}

	public void setAreaListener(ChangeAreaListener areaListener) {
		this.areaListener = areaListener;
	}

	ChangeCategoryListener categoryListener;

	public static interface ChangeCategoryListener {
		public void categoryChange(int category, int subCategory);
	}

	public void setCategoryListener(ChangeCategoryListener categoryListener) {
		this.categoryListener = categoryListener;
	}

	ChangeSortListener sortListener;

	public static interface ChangeSortListener {
		public void sortChange(String type);
	}

	public void setSortListener(ChangeSortListener sortListener) {
		this.sortListener = sortListener;
	}

	LoadCurrentDataListener loadCurrentDataListener;

	/**
	 * Receives the ViewPager position that has just been selected.
	 */
	public static interface LoadCurrentDataListener {
		public void onLoad(int index);
	}

	public void setLoadCurrentDataListener(
			LoadCurrentDataListener loadCurrentDataListener) {
		this.loadCurrentDataListener = loadCurrentDataListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.layout_near_partner_lable).setOnClickListener(this);
		findViewById(R.id.layout_near_group_lable).setOnClickListener(this);
		findViewById(R.id.btn_near_map).setOnClickListener(this);
		findViewById(R.id.btn_near_search).setOnClickListener(this);

		mPartnerLine = findViewById(R.id.view_line_near_partner);
		mGroupLine = findViewById(R.id.view_line_near_group);
		mTextLablePartner = (TextView) findViewById(R.id.text_lable_near_partner);
		mTextLableGroup = (TextView) findViewById(R.id.text_lable_near_group);
		// Page 0 is shown first, so its label is selected here by hand; onPageSelected handles
		// every later switch.
		mTextLablePartner.setSelected(true);

		mAreaLayout = findViewById(R.id.layout_area);
		mCategoryLayout = findViewById(R.id.layout_category);
		mSortLayout = findViewById(R.id.layout_sort);
		mCategoryTextView = (TextView) findViewById(R.id.text_category);
		mAreaTextView = (TextView) findViewById(R.id.text_area);
		mSortTextView = (TextView) findViewById(R.id.text_sort);

		mAreaLayout.setOnClickListener(this);
		mCategoryLayout.setOnClickListener(this);
		mSortLayout.setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.near_viewpager);
		mPartnerFragment = new NearPartnerFragment();
		mGroupFragment = new NearGroupFragment();
		mFragments.add(0, mPartnerFragment);
		mFragments.add(1, mGroupFragment);
		FragmentManager mFragmentManager = getSupportFragmentManager();
		adapter = new MyViewPagerAdapter(mFragmentManager);
		mViewPager.setAdapter(adapter);
		// The page-change listener is attached only after this call, so this first selection is
		// not reported to loadCurrentDataListener.
		mViewPager.setCurrentItem(0, true);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				LogUtil.e(TAG, "onPageSelected:" + position);
				// Remembered so the map button can pass on which tab was showing.
				mSelectPageIndex = position;
				// 通知当前页加载数据
				if (loadCurrentDataListener != null) {
					loadCurrentDataListener.onLoad(position);
				}
				switch (position) {
				case 0:
					mPartnerLine.setVisibility(View.VISIBLE);
					mGroupLine.setVisibility(View.INVISIBLE);
					mTextLablePartner.setSelected(true);
					mTextLableGroup.setSelected(false);
					break;
				case 1:
					mPartnerLine.setVisibility(View.INVISIBLE);
					mGroupLine.setVisibility(View.VISIBLE);
					mTextLablePartner.setSelected(false);
					mTextLableGroup.setSelected(true);
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Each selector callback first updates the label and the stored filter, then notifies any
		// registered listener.
		mPartnerCategorySelector = new SelectorPartnerCategory(this,
				new SelectorPartnerCategory.Listener() {

					@Override
					public void onBusinessZoneSelectedListener(int category,
							int subCategory, String name) {
						mCategoryTextView.setText(name);
						NearListActivity.this.category = category;
						NearListActivity.this.subCategory = subCategory;
						if (categoryListener != null) {
							categoryListener.categoryChange(category,
									subCategory);
						}
					}
				});

		mBusinessZoneSelector = new SelectorBusinessZone(this,
				new SelectorBusinessZone.Listener() {
					@Override
					public void onBusinessZoneSelectedListener(
							String districtCode, String bigZoneCode,
							String name) {
						mAreaTextView.setText(name);
						NearListActivity.this.bigZoneCode = bigZoneCode;
						NearListActivity.this.districtCode = districtCode;
						if (areaListener != null) {
							// The arguments are swapped to match ChangeAreaListener's order (zone,
							// then district).
							areaListener.areaChange(bigZoneCode, districtCode);
						}
					}
				});

		// Each SortType pairs a numeric code with its label; the chosen code comes back as a
		// string in onTypeSelected.
		List<SelectorSortType.SortType> sorts = new ArrayList<SelectorSortType.SortType>();
		mSortTextView.setText("离我最近");
		sorts.add(new SelectorSortType.SortType(5,
				"离我最近"));
		sorts.add(new SelectorSortType.SortType(0,
				"智能排序"));
		sorts.add(new SelectorSortType.SortType(2,
				"卖的最多"));
		sorts.add(new SelectorSortType.SortType(6,
				"价格最低"));
		mSelectorSortType = new SelectorSortType(this,
				new SelectorSortType.Listener() {

					@Override
					public void onTypeSelected(String type, String name) {
						mSortTextView.setText(name);
						// Stored as an int for the map intent, while the sort listener still gets
						// the original string.
						orderType = ConvertToUtils.toInt(type);
						if (sortListener != null) {
							sortListener.sortChange(type);
						}
					}
				}, sorts);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_area: {
			// Each selector opens anchored to its layout and is handed that row's arrow, text and
			// icon views.
			mBusinessZoneSelector.show(mAreaLayout,
					findViewById(R.id.img_area_arrow), mAreaTextView,
					findViewById(R.id.image_area_locate));
		}
			break;

		case R.id.layout_category: {
			mPartnerCategorySelector.show(mCategoryLayout,
					findViewById(R.id.img_category_arrow), mCategoryTextView,
					findViewById(R.id.image_category));
		}
			break;
		case R.id.layout_sort: {
			mSelectorSortType.show(mSortLayout,
					findViewById(R.id.img_sort_arrow), mSortTextView,
					findViewById(R.id.image_sort));
		}
			break;
		case R.id.layout_near_partner_lable:
			// Clicking a label only moves the pager; the label styling and the load notification
			// then come from onPageSelected.
			mViewPager.setCurrentItem(0, true);
			break;
		case R.id.layout_near_group_lable:
			mViewPager.setCurrentItem(1, true);
			break;
		case R.id.btn_near_map:
			// Opens the map with the same tab and filters; codes that were never chosen are passed
			// as null and categories as 0.
			Intent intent = new Intent(this, NearListMapActivity.class);
			intent.putExtra("page_selected", mSelectPageIndex);
			intent.putExtra("category", category);
			intent.putExtra("sub_category", subCategory);
			intent.putExtra("big_zone_code", bigZoneCode);
			intent.putExtra("district_code", districtCode);
			intent.putExtra("order_type", orderType);
			startActivity(intent);
			break;
		case R.id.btn_near_search:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		}
	}

	/**
	 * Pages come straight from the fixed mFragments list; instantiateItem and destroyItem only
	 * delegate to the superclass.
	 */
	private class MyViewPagerAdapter extends FragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			// Only positions 0 and 1 exist; any other index would throw from the list lookup.
			return mFragments != null ? mFragments.get(arg0) : null;
		}

		@Override
		public int getCount() {
			return mFragments != null ? mFragments.size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

	}

	/**
	 * Back opens the exit dialog instead of finishing this screen directly.
	 */
	@Override
	public void onBackPressed() {
		ViewUtil.showExitDialog(this);
	}
}
