/*
 * Shows three favorites lists as swipeable pages under a tab strip, where each tab is a label plus
 * an underline. A tap on a tab moves the ViewPager. The page-change callback then moves the
 * underline, toggles which label is selected and passes the new index to an optional
 * LoadCurrentLisener. The fragment list order, the tab indices in onClick and the cases in
 * onPageSelected must all keep the same 0, 1, 2 mapping.
 */
package com.evdazo.huilin.yiye.activity;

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
import com.evdazo.huilin.yiye.activity.fragment.MineFavoriteBarber;
import com.evdazo.huilin.yiye.activity.fragment.MineFavoriteGroup;
import com.evdazo.huilin.yiye.activity.fragment.MineFavoritePartner;
import com.evdazo.huilin.yiye.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteActivity extends BaseFragmentActivity implements View.OnClickListener {
	private String TAG = MyFavoriteActivity.class.getSimpleName();
	public ViewPager mViewPager;
	/**
	 * Filled once in initViews; the adapter reads it by index, so insertion order is page order.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private PagerAdapter adapter;

	private View mFirstLine, mSecondLine, mThirdLine;
	private TextView mFirstText, mSecondText, mThirdText;
	MineFavoriteGroup mFavoriteGroup;
	MineFavoritePartner mFavoritePartner;
	MineFavoriteBarber mFavoriteBarber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfavorite);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("我的收藏");

		mViewPager = (ViewPager) findViewById(R.id.myfavorite_viewpager);
		mFirstLine = findViewById(R.id.line_first);
		mSecondLine = findViewById(R.id.line_second);
		mThirdLine = findViewById(R.id.line_third);
		mFirstText = (TextView) findViewById(R.id.text_lable_first);
		mSecondText = (TextView) findViewById(R.id.text_lable_second);
		mThirdText = (TextView) findViewById(R.id.text_lable_third);
		// The first label is selected by hand because the page-change listener is attached after
		// setCurrentItem(0), so it never runs for the initial page.
		mFirstText.setSelected(true);
		findViewById(R.id.layout_first).setOnClickListener(this);
		findViewById(R.id.layout_second).setOnClickListener(this);
		findViewById(R.id.layout_third).setOnClickListener(this);
		mFavoriteGroup  = new MineFavoriteGroup();
		mFavoritePartner = new MineFavoritePartner();
		mFavoriteBarber = new MineFavoriteBarber();
		mFragments.add(0, mFavoriteGroup);
		mFragments.add(1, mFavoritePartner);
		mFragments.add(2, mFavoriteBarber);
		FragmentManager mFragmentManager = getSupportFragmentManager();
		adapter = new MyViewPagerAdapter(mFragmentManager);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0, true);
		// With three pages, a limit of 3 keeps every page alive no matter which tab the user jumps
		// to.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				LogUtil.e(TAG, "onPageSelected:" + position);
				// The listener is told about the new page before the strip is redrawn; while none
				// is registered, only the strip changes.
				if(lisener != null) {
					lisener.onLoadData(position);
				}
				// Each case shows exactly one underline and selects exactly one label; an index
				// outside 0–2 leaves the strip unchanged.
				switch (position) {
					case 0:
						mFirstLine.setVisibility(View.VISIBLE);
						mSecondLine.setVisibility(View.INVISIBLE);
						mThirdLine.setVisibility(View.INVISIBLE);
						mThirdText.setSelected(false);
						mFirstText.setSelected(true);
						mSecondText.setSelected(false);

						break;
					case 1:
						mFirstLine.setVisibility(View.INVISIBLE);
						mSecondLine.setVisibility(View.VISIBLE);
						mThirdLine.setVisibility(View.INVISIBLE);
						mThirdText.setSelected(false);
						mFirstText.setSelected(false);
						mSecondText.setSelected(true);
						break;
					case 2:
						mFirstLine.setVisibility(View.INVISIBLE);
						mSecondLine.setVisibility(View.INVISIBLE);
						mThirdLine.setVisibility(View.VISIBLE);
						mFirstText.setSelected(false);
						mSecondText.setSelected(false);
						mThirdText.setSelected(true);
						break;

					default:
						break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Tab taps only change the current item; the strip updates in onPageSelected, which fires
		// only when the index actually changes, so tapping the current tab does nothing.
		switch (v.getId()) {
			case R.id.layout_first:
				mViewPager.setCurrentItem(0, true);
				break;
			case R.id.layout_second:
				mViewPager.setCurrentItem(1, true);
				break;
			case R.id.layout_third:
				mViewPager.setCurrentItem(2, true);
				break;
			case R.id.btn_back:
				this.finish();
				break;
		}
	}

	private class MyViewPagerAdapter extends FragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the pre-built fragment; FragmentPagerAdapter asks for it only when that
			// position's fragment is not already held by the FragmentManager.
			return null != mFragments ? mFragments.get(position) : null;
		}

		@Override
		public int getCount() {
			return null != mFragments ? mFragments.size() : 0;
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
	 * Null until setLoadCurrentLisener is called from outside; onPageSelected skips the
	 * notification while it is null.
	 */
	LoadCurrentLisener lisener;
	public void setLoadCurrentLisener(LoadCurrentLisener lisener){
		this.lisener=lisener;
	}
	public interface LoadCurrentLisener{
		void onLoadData(int position);
	}
	/**
	 * Exposes the pager so other code can read or change the current page.
	 */
	public ViewPager getmViewPager(){
		return mViewPager;
	}
}
