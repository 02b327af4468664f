/*
 * Lets the user pick a city from a list received in the Intent, sorted alphabetically by pinyin,
 * with a letter side bar for jumping. initViews turns each city into a SortModel tagged with the
 * upper-case first letter of its pinyin, sorts the models and binds them to the adapter. The side
 * bar and item clicks then read positions back from that adapter. The chosen city name goes back
 * to the caller as the "cityName" extra with RESULT_OK.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.adapter.CityChangeAdapter;
import com.evdazo.huilin.yiye.model.CityListBean;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;
import com.evdazo.huilin.yiye.widget.listfilter.CharacterParser;
import com.evdazo.huilin.yiye.widget.listfilter.PinyinComparator;
import com.evdazo.huilin.yiye.widget.listfilter.SideBar;
import com.evdazo.huilin.yiye.widget.listfilter.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityChangeActivity extends BaseActivity{
	private final String TAG = CityChangeActivity.class.getSimpleName();
	private List<CityListBean> cityList = new ArrayList<CityListBean>();
	private TextView mTextdialog;
	private SideBar sideBar;
	private ListView lvCity;
	private PreferencesManagerUtil manager;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	private List<SortModel> sortModelDateList;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private CityChangeAdapter cityAdapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_citychange);
		manager = new PreferencesManagerUtil(this);
		((TextView) findViewById(R.id.tv_title)).setText("城市-"+manager.getUserCityName(""));
		// The caller must put the list under "cityList" as a Serializable; filledData iterates it
		// directly.
		cityList = (List<CityListBean>) getIntent().getSerializableExtra("cityList");
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(0, R.anim.push_down_out);
					}
				});
		initViews();		
		super.onCreate(savedInstanceState);
	}

	private void initViews() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidebar);
		mTextdialog = (TextView) findViewById(R.id.tv_worddialog);
		sideBar.setTextView(mTextdialog);
		lvCity = (ListView) findViewById(R.id.citychange_lv);
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the sorted list, so the name is read from the adapter and
				// not from cityList.
				String mCityName = ((SortModel) cityAdapter.getItem(position)).getName();
				Intent backIntent = new Intent(CityChangeActivity.this,HomeActivity.class);
				backIntent.putExtra("cityName", mCityName);
				setResult(RESULT_OK, backIntent);
				
				finish();
				overridePendingTransition(0, R.anim.push_down_out);
			}
		});

		// 右侧表按字母索引并跳转栏
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(final String s) {
				// 该字母首次出现的位置
				int position = cityAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lvCity.setSelection(position);
				}
			}
		});
		sortModelDateList = filledData(cityList);
		// 根据a-z进行排序源数据
		Collections.sort(sortModelDateList, pinyinComparator);
		// When an adapter already exists, the new list is swapped into it and redrawn instead of a
		// second adapter being created.
		if (cityAdapter == null) {
			cityAdapter = new CityChangeAdapter(this, sortModelDateList);
			lvCity.setAdapter(cityAdapter);
		} else {
			cityAdapter.setSortModel(sortModelDateList);
			cityAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param citys
	 */
	private List<SortModel> filledData(List<CityListBean> citys) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < citys.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(citys.get(i).getCityName());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(citys.get(i).getCityName());
			// Only the first character of the pinyin counts: a name converting to "beijing" is
			// filed under "B", while a first character outside A to Z, such as a digit, files the
			// city under "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}

	@Override
	public void onBackPressed() {
		// Back closes with the same slide-down exit animation as the title bar's back button and a
		// city choice.
		finish();
		overridePendingTransition(0, R.anim.push_down_out);
	}
}
