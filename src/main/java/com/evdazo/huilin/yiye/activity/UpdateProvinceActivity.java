/*
 * Lets the user pick a province from the area database, then hands the choice to the city picker
 * and passes that picker's result back to its own caller. onCreate reads the caller's defaults
 * from intent extras. initViews wires the side index bar and row clicks. fillData loads provinces,
 * tags each with an initial letter through filledData, sorts them and binds them to the adapter.
 * The isAddAddressByCity flag decides which extras and request code go to the city screen, and
 * onActivityResult uses that request code to choose which result keys to forward before finishing.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.adapter.ProvinceAdapter;
import com.evdazo.huilin.yiye.db.DBAreaManager;
import com.evdazo.huilin.yiye.db.bean.DBProvinceBean;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.widget.listfilter.CharacterParser;
import com.evdazo.huilin.yiye.widget.listfilter.PinyinComparator;
import com.evdazo.huilin.yiye.widget.listfilter.SideBar;
import com.evdazo.huilin.yiye.widget.listfilter.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpdateProvinceActivity extends BaseActivity {
	private String TAG = UpdateProvinceActivity.class.getSimpleName();

	private ListView mPrivonceListView;
	private TextView mDialogTextView;
	private SideBar mWordSideBar;
	private ProvinceAdapter adapter;
	/**
	 * Holds the sorted rows shown by the adapter; fillData replaces it with a new list on each
	 * call.
	 */
	private List<SortModel> sortModelDateList = new ArrayList<SortModel>();
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	/**
	 * Set once in onCreate: true sends only the province to the city picker, false also forwards
	 * the caller's default city, nickname and sex.
	 */
	private boolean isAddAddressByCity = false;
	private String mDefaultNickName;
	private int mDefaultSex;
	private String mDefaultProvinceCode;
	private String mDefaultCityCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_privonce);

		// Missing extras leave the strings null, the flag false and the sex 1; these values are
		// only logged and passed on to the city screen.
		Intent intent = getIntent();
		isAddAddressByCity = intent.getBooleanExtra(
				"is_add_address_by_city", false);
		mDefaultNickName = intent
				.getStringExtra("user_default_nick_name");
		mDefaultSex = intent
				.getIntExtra("user_default_sex_type", 1);
		mDefaultProvinceCode = intent
				.getStringExtra("user_default_province_code");
		mDefaultCityCode = intent
				.getStringExtra("user_default_city_code");
		LogUtil.d(TAG, "mDefaultNickName:" + mDefaultNickName);
		LogUtil.d(TAG, "mDefaultSex:" + mDefaultSex);
		LogUtil.d(TAG, "mDefaultProvinceCode:" + mDefaultProvinceCode);
		LogUtil.d(TAG, "mDefaultCityCode:" + mDefaultCityCode);

		initViews();
		fillData();
	}

	private void initViews() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getString(R.string.update_for_select_province));

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPrivonceListView = (ListView) findViewById(R.id.privonce_listview);
		mDialogTextView = (TextView) findViewById(R.id.province_textview_dialog);
		mWordSideBar = (SideBar) findViewById(R.id.province_sidebar);
		// The side bar shows the currently touched letter in this dialog text view.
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
						// getPositionForSection returns -1 when no row carries the touched letter,
						// and the list then stays where it is. The adapter is created by fillData,
						// which onCreate calls right after initViews, before any touch can arrive.
						if (position != -1) {
							mPrivonceListView.setSelection(position);
						}
					}
				});
		mPrivonceListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes the adapter's sorted list, so the name and code are
						// those of the row shown, not of the database order.
						SortModel item = (SortModel) adapter.getItem(position);
						Intent intentToSelectCity = new Intent(
								UpdateProvinceActivity.this,
								UpdateCitySelectActivity.class);
						LogUtil.d(TAG, "item mSelectProvinceName:"
								+ item.getName());
						LogUtil.d(TAG, "item mSelectProvinceCode:"
								+ item.getCode());

						// 先选省份，再选城市，最后跳出的页面为添加收货地址
						if (isAddAddressByCity) {
							// Add-address path: only the new province is sent, and the reply comes
							// back under REQUESTCODE_FOR_ADD_ADDRESS_FROM_PROVINCE with district
							// fields as well.
							intentToSelectCity.putExtra(
									"is_add_address_from_province", true);
							intentToSelectCity.putExtra(
									"user_select_new_province_code",
									item.getCode());
							intentToSelectCity.putExtra(
									"user_select_new_province_name",
									item.getName());
							startActivityForResult(intentToSelectCity, REQUESTCODE_FOR_ADD_ADDRESS_FROM_PROVINCE);
						} else {
							// Profile path: the caller's current city, nickname and sex go along
							// with the chosen province.
							intentToSelectCity.putExtra(
									"user_select_new_province_code",
									item.getCode());
							intentToSelectCity.putExtra(
									"user_select_new_province_name",
									item.getName());
							intentToSelectCity.putExtra(
									"user_default_select_city_code",
									mDefaultCityCode);
							intentToSelectCity.putExtra(
									"user_default_select_nickname",
									mDefaultNickName);
							intentToSelectCity.putExtra(
									"user_default_select_sextype",
									mDefaultSex);
							startActivityForResult(intentToSelectCity, REQUESTCODE_FOR_SELECT_CITY);
						}
					}
				});
	}

	/**
	 * A repeat call reuses the existing adapter and only swaps its list and refreshes, instead of
	 * building a new adapter.
	 */
	private void fillData() {
		List<DBProvinceBean> allProvincesOfChina = DBAreaManager
				.getSharedInstance(UpdateProvinceActivity.this)
				.getAllProvincesOfChina();
		sortModelDateList = filledData(allProvincesOfChina);
		// Sorts the tagged rows with the pinyin comparator before they reach the adapter.
		Collections.sort(sortModelDateList, pinyinComparator);
		if (adapter == null) {
			adapter = new ProvinceAdapter(this, sortModelDateList);
			mPrivonceListView.setAdapter(adapter);
		} else {
			adapter.setSortModel(sortModelDateList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param allProvincesOfChina 省份列表
	 * @return 带首字母的列表数据
	 */
	private List<SortModel> filledData(List<DBProvinceBean> allProvincesOfChina) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		// Builds one row per database province, in database order; an empty province list gives an
		// empty result and an empty ListView.
		for (int i = 0; i < allProvincesOfChina.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(allProvincesOfChina.get(i).getProvinceName());
			sortModel.setCode(allProvincesOfChina.get(i).getProvinceCode());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(
					allProvincesOfChina.get(i).getProvinceName()).substring(0,
					1).toUpperCase();
			// The pinyin step above needs getSelling to return at least one character for each
			// name, because substring(0, 1) throws on an empty string.
			Log.i(TAG, "sortString:" + pinyin);
			// 正则表达式，判断首字母是否是英文字母
			if (pinyin.matches("[A-Z]")) {
				// Only a single letter A to Z becomes the section; anything else, such as a digit
				// or symbol, goes under "#". For example, pinyin starting with "g" is upper-cased
				// to "G" and stored as "G".
				sortModel.setSortLetters(pinyin.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	
	/**
	 * Request codes that tell onActivityResult which city-screen flow replied; only the
	 * add-address flow also forwards district fields.
	 */
	protected final static int REQUESTCODE_FOR_SELECT_CITY= 1;
	protected final static int REQUESTCODE_FOR_ADD_ADDRESS_FROM_PROVINCE = 2;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, including a cancelled city screen, also closes this
		// screen without setting a result.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_FOR_SELECT_CITY:
				String mConfirmProvinceName = data
						.getStringExtra("confirm_province_name");
				String mConfirmCityName = data
						.getStringExtra("confirm_city_name");
				// getStringExtra returned null for an absent key, so these lines add absent keys
				// with a null value. Keys already present are left untouched, and the same intent
				// goes back to this screen's caller.
				if (!data.hasExtra("confirm_province_name"))
					data.putExtra("confirm_province_name", mConfirmProvinceName);
				if (!data.hasExtra("confirm_city_name"))
					data.putExtra("confirm_city_name", mConfirmCityName);
				setResult(RESULT_OK, data);
				finish();
				break;
			// Same forwarding for the add-address flow, covering the province, city and district
			// names and codes.
			case REQUESTCODE_FOR_ADD_ADDRESS_FROM_PROVINCE:
				mConfirmProvinceName = data
						.getStringExtra("confirm_province_name");
				mConfirmCityName = data.getStringExtra("confirm_city_name");
				String mConfirmProvinceCode = data
						.getStringExtra("confirm_province_code");
				String mConfirmCityCode = data
						.getStringExtra("confirm_city_code");
				String mConfirmDistrictName = data
						.getStringExtra("confirm_district_name");
				String mConfirmDistrictCode = data
						.getStringExtra("confirm_district_code");
				if (!data.hasExtra("confirm_province_name"))
					data.putExtra("confirm_province_name", mConfirmProvinceName);
				if (!data.hasExtra("confirm_city_name"))
					data.putExtra("confirm_city_name", mConfirmCityName);
				if (!data.hasExtra("confirm_province_code"))
					data.putExtra("confirm_province_code", mConfirmProvinceCode);
				if (!data.hasExtra("confirm_city_code"))
					data.putExtra("confirm_city_code", mConfirmCityCode);
				if (!data.hasExtra("confirm_district_name"))
					data.putExtra("confirm_district_name", mConfirmDistrictName);
				if (!data.hasExtra("confirm_district_code"))
					data.putExtra("confirm_district_code", mConfirmDistrictCode);
				setResult(RESULT_OK,data);
				finish();
				break;
			// An OK result for any other request code leaves this screen open.
			default:
				break;
			}
		} else {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
