/*
 * Shows the cities of one province, read from the area database and sorted by the first letter of
 * their pinyin, with a side bar that jumps the list to a letter. The caller passes the province
 * and, for profile editing, the user's current nickname, sex and city code. In the address flow a
 * tapped city opens the district picker, whose result is passed back to the caller. Otherwise a
 * changed city is submitted with the profile data and returned as the result, while an unchanged
 * one just closes the screen. onCreate reads every extra before building the views and loading the
 * list, since the loading and the click handler rely on those fields.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.adapter.CityAdapter;
import com.evdazo.huilin.yiye.db.DBAreaManager;
import com.evdazo.huilin.yiye.db.bean.DBCityBean;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.widget.listfilter.CharacterParser;
import com.evdazo.huilin.yiye.widget.listfilter.PinyinComparator;
import com.evdazo.huilin.yiye.widget.listfilter.SideBar;
import com.evdazo.huilin.yiye.widget.listfilter.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class UpdateCitySelectActivity extends BaseActivity {
	private String TAG = UpdateCitySelectActivity.class.getSimpleName();
	private ListView mCityListView;
	private CityAdapter adapter;
	private TextView mDialogTextView;
	private SideBar mWordSideBar;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	/**
	 * Request code for the district picker, matched again in onActivityResult.
	 */
	private final int UPDATE_DISTRICT_CODE = 1;
	private String mSelectProvinceCode;
	private String mSelectProvinceName;
	private List<SortModel> sortModelDateList = new ArrayList<SortModel>();
	/**
	 * Chooses the flow for a tapped city: true goes on to the district picker, false saves the
	 * profile with the new city.
	 */
	private boolean isAddAddressFromProvince = false;

	// 编辑个人信息部分采集数据
	private String mDefaultNickName;
	private int mDefaultSex;
	/**
	 * City code the user had before; tapping the same code saves nothing.
	 */
	private String mDefaultCityCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_select_city);
		Intent intent = getIntent();
		isAddAddressFromProvince = intent.getBooleanExtra(
				"is_add_address_from_province", false);
		mDefaultNickName = intent.getStringExtra("user_default_select_nickname");
		// When the sex extra is missing, 1 is used and later sent with the profile update.
		mDefaultSex = intent.getIntExtra("user_default_select_sextype", 1);
		mDefaultCityCode = intent.getStringExtra("user_default_select_city_code");
		mSelectProvinceCode = intent
				.getStringExtra("user_select_new_province_code");
		mSelectProvinceName = intent
				.getStringExtra("user_select_new_province_name");
		LogUtil.d(TAG, "mDefaultNickName:" + mDefaultNickName);
		LogUtil.d(TAG, "mDefaultSex:" + mDefaultSex);
		LogUtil.d(TAG, "mDefaultCityCode:" + mDefaultCityCode);
		LogUtil.d(TAG, "mSelectProvinceCode:" + mSelectProvinceCode);
		LogUtil.d(TAG, "mSelectProvinceName:" + mSelectProvinceName);
		initViews();
		fillData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK, such as the district picker being closed with back, are
		// ignored and the city list stays open.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case UPDATE_DISTRICT_CODE:
				if (data != null) {
					String mConfirmProvinceName = data
							.getStringExtra("confirm_province_name");
					String mConfirmProvinceCode = data
							.getStringExtra("confirm_province_code");
					String mConfirmCityName = data
							.getStringExtra("confirm_city_name");
					String mConfirmCityCode = data
							.getStringExtra("confirm_city_code");
					String mConfirmDistrictName = data
							.getStringExtra("confirm_district_name");
					String mConfirmDistrictCode = data
							.getStringExtra("confirm_district_code");
					if (!data.hasExtra("confirm_province_name")) {
						data.putExtra("confirm_province_name",
								mConfirmProvinceName);
					}
					if (!data.hasExtra("confirm_city_name")) {
						data.putExtra("confirm_city_name", mConfirmCityName);
					}
					if (!data.hasExtra("confirm_province_code")) {
						data.putExtra("confirm_province_code",
								mConfirmProvinceCode);
					}
					if (!data.hasExtra("confirm_district_name")) {
						data.putExtra("confirm_district_name",
								mConfirmDistrictName);
					}
					if (!data.hasExtra("confirm_city_code")) {
						data.putExtra("confirm_city_code", mConfirmCityCode);
					}
					if (!data.hasExtra("confirm_district_code")) {
						data.putExtra("confirm_district_code",
								mConfirmDistrictCode);
					}
					// The district picker's intent, with its confirm_* extras, becomes this
					// screen's result, and finishing here takes the user straight back past the
					// city list to the caller.
					setResult(RESULT_OK, data);
					finish();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.update_for_select_city));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mCityListView = (ListView) findViewById(R.id.city_listview);
		mDialogTextView = (TextView) findViewById(R.id.city_textview_dialog);
		mWordSideBar = (SideBar) findViewById(R.id.city_sidebar);
		mWordSideBar.setTextView(mDialogTextView);

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		mWordSideBar
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = adapter.getPositionForSection(s
								.charAt(0));
						// The adapter returns -1 when no city starts with the touched letter, and
						// the list then keeps its position. The adapter is set by fillData, which
						// onCreate runs right after initViews, before any touch can arrive.
						if (position != -1) {
							mCityListView.setSelection(position);
						}
					}
				});

		mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SortModel m = (SortModel) adapter.getItem(position);
				final String mConfirmCityCode = m.getCode();
				final String mConfirmCityName = m.getName();
				LogUtil.d(TAG, "mConfirmCityName:"+mConfirmCityName);
				LogUtil.d(TAG, "mConfirmCityCode:"+mConfirmCityCode);
				if (isAddAddressFromProvince) {
					Intent intent = new Intent(UpdateCitySelectActivity.this,
							UpdateDistrictSelectActivity.class);
					intent.putExtra("select_city_name", mConfirmCityName);
					intent.putExtra("select_city_code", mConfirmCityCode);
					intent.putExtra("select_province_name",
							mSelectProvinceName);
					intent.putExtra("select_province_code",
							mSelectProvinceCode);
					startActivityForResult(intent, UPDATE_DISTRICT_CODE);
				} else {
					// Only a city code that differs from the current one is uploaded; the call
					// sends the unchanged nickname and sex along with the province code and the
					// new city code.
					if (mConfirmCityCode != null
							&& !mConfirmCityCode.equals(mDefaultCityCode)) {
						showLoading(R.string.edit_self_data_updateing);
						UpdateMyInfoActivity.submitUserInfo(mDefaultNickName, mDefaultSex,
								mSelectProvinceCode, mConfirmCityCode, new UpdateMyInfoActivity.UpLoadUserInfoListener() {
									@Override
									public void onSuccess(JSONObject jsObject) {
										hideLoading();
										// The result carries the names and codes of province and
										// city but no district, since this flow skips the district
										// picker.
										Intent intent = new Intent();
										intent.putExtra("confirm_city_name",
												mConfirmCityName);
										intent.putExtra(
												"confirm_province_name",
												mSelectProvinceName);
										intent.putExtra("confirm_province_code", mSelectProvinceCode);
										intent.putExtra("confirm_city_code", mConfirmCityCode);
										setResult(RESULT_OK, intent);
										finish();
										showToast(R.string.edit_self_data_update_success);
									}

									@Override
									public void onFailed(String errorStr) {
										LogUtil.e(TAG, errorStr);
										hideLoading();
										showToast(R.string.edit_self_data_update_failed);
									}
									
								});
					} else {
						// For the same city or a missing code, the screen closes without setting a
						// result, so the caller gets RESULT_CANCELED.
						finish();
					}
				}
			}
		});
	}

	private void fillData() {
		DBAreaManager dbAreaManager = DBAreaManager
				.getSharedInstance(UpdateCitySelectActivity.this);
		List<DBCityBean> cityList = dbAreaManager
				.getCitiesWithProvinceCode(mSelectProvinceCode);
		// Rows are built from the database cities and then sorted by the comparator; the adapter
		// is created on the first call and refreshed with the new list on later calls.
		sortModelDateList = filledData(cityList);
		Collections.sort(sortModelDateList, pinyinComparator);
		if (adapter == null) {
			adapter = new CityAdapter(UpdateCitySelectActivity.this,
					sortModelDateList);
			mCityListView.setAdapter(adapter);
		} else {
			adapter.setSortModel(sortModelDateList);
			adapter.notifyDataSetChanged();
		}
	}

	private List<SortModel> filledData(List<DBCityBean> citys) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < citys.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(citys.get(i).getCityName());
			sortModel.setCode(citys.get(i).getCityCode());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(citys.get(i)
					.getCityName());
			// The sort letter is the upper-cased first character of the pinyin, e.g. a name
			// converted to "beijing" gets "B"; a first character outside A-Z puts the city under
			// "#".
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
}
