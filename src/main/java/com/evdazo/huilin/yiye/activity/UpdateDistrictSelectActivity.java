/*
 * Lets the user pick a district inside a province and city received through the launching intent,
 * then hands the choice back to the caller. On creation it reads the four intent extras, wires up
 * the views and posts a district-list request. A successful response is parsed, turned into
 * sortable rows keyed by an initial letter, sorted and shown. Tapping a row, or getting an empty
 * list, puts the province and city (plus the district when one was tapped) into a result intent
 * with RESULT_OK and finishes. Once the adapter exists, the side bar jumps the list to the first
 * row of a touched letter.
 */
package com.evdazo.huilin.yiye.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.adapter.DistrictAdapter;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.db.bean.DBDistrict;
import com.evdazo.huilin.yiye.manager.BusinessZoneManager;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.widget.listfilter.CharacterParser;
import com.evdazo.huilin.yiye.widget.listfilter.PinyinComparator;
import com.evdazo.huilin.yiye.widget.listfilter.SideBar;
import com.evdazo.huilin.yiye.widget.listfilter.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class UpdateDistrictSelectActivity extends BaseActivity {
	private String TAG = UpdateDistrictSelectActivity.class.getSimpleName();
	private ListView mDistrictListView;
	private DistrictAdapter adapter;
	private TextView mDialogTextView;
	private SideBar mWordSideBar;

	/**
	 * Province and city codes and names copied from the launching intent; the codes go out with
	 * the request, and all four are echoed back unchanged in every result intent.
	 */
	private String mSelectCityCode;
	private String mSelectCityName;
	private String mSelectProvinceCode;
	private String mSelectProvinceName;

	private CharacterParser characterParser;
	/**
	 * Holds the rows currently shown; each successful load replaces it with a new list rather than
	 * changing it in place.
	 */
	private List<SortModel> sortModelDateList = new ArrayList<SortModel>();
	private PinyinComparator pinyinComparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_select_district);

		Intent intent = getIntent();
		mSelectCityName = intent.getStringExtra("select_city_name");
		mSelectCityCode = intent.getStringExtra("select_city_code");
		mSelectProvinceCode = intent.getStringExtra("select_province_code");
		mSelectProvinceName = intent.getStringExtra("select_province_name");

		LogUtil.d(TAG, "mSelectProvinceCode:" + mSelectProvinceCode);
		LogUtil.d(TAG, "mSelectProvinceName:" + mSelectProvinceName);
		LogUtil.d(TAG, "mSelectCityName:" + mSelectCityName);
		LogUtil.d(TAG, "mSelectCityCode:" + mSelectCityCode);

		// initViews must run before fillData, because the response callbacks use the list view,
		// the empty views and the comparator that initViews assigns.
		initViews();
		fillData();

	}

	/**
	 * Attached to the list through setEmptyView only after a request fails; emptyText then carries
	 * that failure's message.
	 */
	private View emptyView;
	private TextView emptyText;

	private void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText("选择大区");
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		emptyView = (View) findViewById(R.id.empty_layout);
		emptyText = (TextView) findViewById(R.id.empty_tip);

		mDistrictListView = (ListView) findViewById(R.id.district_listview);
		mDialogTextView = (TextView) findViewById(R.id.district_textview_dialog);
		mWordSideBar = (SideBar) findViewById(R.id.district_sidebar);

		// The side bar shows the letter being touched in this dialog text view.
		mWordSideBar.setTextView(mDialogTextView);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		mWordSideBar
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// the list may not be loaded yet
						if (adapter == null) {
							return;
						}
						// Maps the touched letter to the adapter's first row in that section; -1
						// means no row starts with that letter, so the list does not move.
						int position = adapter.getPositionForSection(s
								.charAt(0));
						if (position != -1) {
							mDistrictListView.setSelection(position);
						}
					}
				});
		mDistrictListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						// The adapter holds the sorted list, so the clicked position maps straight
						// to its SortModel.
						SortModel sort = (SortModel) adapter.getItem(position);
						String mConfirmDistrictCode = sort.getCode();
						String mConfirmDistrictName = sort.getName();
						LogUtil.d(TAG, "mConfirmDistrictCode:"
								+ mConfirmDistrictCode);
						LogUtil.d(TAG, "mConfirmDistrictName:"
								+ mConfirmDistrictName);

						// The caller receives the province and city it sent plus the chosen
						// district, all under confirm_* keys.
						Intent intent = new Intent();
						intent.putExtra("confirm_city_name", mSelectCityName);
						intent.putExtra("confirm_city_code", mSelectCityCode);
						intent.putExtra("confirm_province_name",
								mSelectProvinceName);
						intent.putExtra("confirm_province_code",
								mSelectProvinceCode);
						intent.putExtra("confirm_district_name",
								mConfirmDistrictName);
						intent.putExtra("confirm_district_code",
								mConfirmDistrictCode);

						UpdateDistrictSelectActivity.this.setResult(
								Activity.RESULT_OK, intent);
						UpdateDistrictSelectActivity.this.finish();

					}
				});

	}

	/**
	 * The request uses the city and province codes passed in the intent.
	 */
	private void fillData() {
		// The device id, the user's phone number, the city code and the province code are the
		// request parameters.
		Bundle bundle = new Bundle();
		bundle.putString("imei", Constants.imei);
		bundle.putString("msisdn", Constants.userMobile);
		bundle.putString("citycode", mSelectCityCode);
		bundle.putString("provincecode", mSelectProvinceCode);

		ResponseClient.post("getdistrictlist", bundle, false,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						showLoading(R.string.loadingui);
					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						LogUtil.d(TAG, "onSuccess:" + response);
						BusinessZoneManager.Result result = new BusinessZoneManager()
								.parseJson(response);
						if (result != null && result.isSucceed()) {
							// With no districts for this city, the activity returns at once with
							// only the province and city in the result and no district extras; the
							// toast is shown after the finish call.
							if (result.getDistrictList().isEmpty()) {
								Intent intent = new Intent();
								intent.putExtra("confirm_city_name",
										mSelectCityName);
								intent.putExtra("confirm_city_code",
										mSelectCityCode);
								intent.putExtra("confirm_province_name",
										mSelectProvinceName);
								intent.putExtra("confirm_province_code",
										mSelectProvinceCode);

								UpdateDistrictSelectActivity.this.setResult(
										Activity.RESULT_OK, intent);
								UpdateDistrictSelectActivity.this.finish();

								showToast("没有大区");

							} else {
								// Rows are sorted with the pinyin comparator before display, which
								// keeps each letter's rows together for the side-bar lookup.
								sortModelDateList = filledData(result
										.getDistrictList());
								Collections.sort(sortModelDateList,
										pinyinComparator);
								// The first load creates and attaches the adapter; later loads
								// swap the new list into the existing adapter and refresh it.
								if (adapter == null) {
									adapter = new DistrictAdapter(
											UpdateDistrictSelectActivity.this,
											sortModelDateList);
									mDistrictListView.setAdapter(adapter);
								} else {
									adapter.setSortModel(sortModelDateList);
									adapter.notifyDataSetChanged();
								}
							}
						}

					}

					@Override
					public void onFinish() {
						super.onFinish();
						hideLoading();

					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						// This overload shows the analyse_data_failed message in the empty view,
						// while the String overload below shows loading_server_failure.
						mDistrictListView.setEmptyView(emptyView);
						emptyText.setText(getString(R.string.analyse_data_failed));
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						mDistrictListView.setEmptyView(emptyView);
						emptyText.setText(getString(R.string.loading_server_failure));
					}
				});
	}

	/**
	 * Turns each district into a SortModel with the same name and code, plus a section letter: the
	 * uppercased first character of the name's pinyin from CharacterParser if it is A to Z,
	 * otherwise "#". For example, pinyin starting with "b" gives "B", and pinyin starting with a
	 * digit gives "#". Output order matches the input list.
	 */
	private List<SortModel> filledData(List<DBDistrict> districts) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < districts.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(districts.get(i).getName());
			sortModel.setCode(districts.get(i).getCode());
			String pinyin = characterParser.getSelling(districts.get(i)
					.getName());
			String sortString = pinyin.substring(0, 1).toUpperCase();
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
