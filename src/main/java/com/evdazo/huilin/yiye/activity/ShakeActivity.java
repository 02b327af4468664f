/*
 * Turns device shakes, or taps on the idle image, into a nearby-merchant search, with sounds for
 * the shake and for the result. The accelerometer listener or a click posts MSG_SHAKE_DETECTED to
 * mHandler, which unregisters the sensor, starts location and then posts the "onshake" request.
 * Its onFinish clears mIsLoading and posts MSG_REGISTER_SENSOR, so shake detection resumes only
 * after a request completes, and only while the activity is resumed. The type and price spinners
 * set the category and price bounds sent with the next request. Merchants returned while more
 * pages remain are kept in mAllShakedPartnerList and excluded from later shakes.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.evdazo.huilin.yiye.App;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.db.DBPartnerCategoryManager;
import com.evdazo.huilin.yiye.db.bean.DBPartnerCategory;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.manager.PartnerListManager;
import com.evdazo.huilin.yiye.model.PartnerListBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.DistanceUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;
import com.evdazo.huilin.yiye.util.PriceUtil;
import com.evdazo.huilin.yiye.util.locate.LocateTask;
import com.evdazo.huilin.yiye.widget.CustomSpinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the back button and shake image, and as its own item listener
 * for the result list.
 */
public class ShakeActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private final String TAG = ShakeActivity.class.getSimpleName();
	private SensorManager mSensorManager;
	private App mApp;

	private SoundPool mSoundPool;
	private int mSoundResShake;
	private int mSoundResFound;
	private int mSoundResNotFound;
	private AudioManager mAudioManager;

	/**
	 * Message codes handled by mHandler; both the sensor callback and clicks go through the
	 * handler so the search always starts on the UI thread.
	 */
	private final int MSG_SHAKE_DETECTED = 0;
	private final int MSG_REGISTER_SENSOR = 1;
	/**
	 * Set only between onResume and onPause; registerSensor does nothing while it is false, so a
	 * request finishing after pause cannot re-arm the sensor.
	 */
	private boolean mCanRegisterForSensor = true;
	/**
	 * Guards against registering the same listener twice; cleared on every unregisterSensor call.
	 */
	private boolean mHasRegisteredForSensor = false;

	/**
	 * Sent as "category"; defaults to 1 until a type is picked in the spinner.
	 */
	private int mCategory = 1;
	private int mSubCategory = 0;
	/**
	 * Null means that bound is left out of the request entirely.
	 */
	private Integer mMinPrice = null, mMaxPrice = null;
	private List<String> mPriceRangeList = new ArrayList<String>();
	private List<DBPartnerCategory> mPartnerCategoryList = new ArrayList<DBPartnerCategory>();
	private CustomSpinner mSelectTypeSpinner, mSelectPriceSpinner;
	/**
	 * True from the start of location until the request's onFinish; a shake during this time is
	 * ignored.
	 */
	private boolean mIsLoading = false;
	private PreferencesManagerUtil mPrefManager;
	private boolean mHasNextPage = false;
	/**
	 * Each shake asks for only this many merchants, always from page 1.
	 */
	private final int PAGE_SIZE = 2;
	private List<PartnerListBean> mPartnerList = new ArrayList<PartnerListBean>();
	/**
	 * Merchants already shown in earlier shakes, sent as "excludeid" so a new shake returns
	 * different ones.
	 */
	private List<PartnerListBean> mAllShakedPartnerList = new ArrayList<PartnerListBean>();
	private ListView mListView;
	private MyAdapter mAdapter;
	private ImageView mShakeImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shake);
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tv_title)).setText("摇一摇");
		findViewById(R.id.btn_back).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.list_view);
		mShakeImageView = (ImageView) findViewById(R.id.shake_imageView);
		mShakeImageView.setOnClickListener(this);
		// The shake image is the list's empty view, so it shows whenever no results are listed,
		// and tapping it acts like a shake.
		mListView.setEmptyView(mShakeImageView);
		mListView.setOnItemClickListener(this);
		mSelectTypeSpinner = (CustomSpinner) findViewById(R.id.select_type_button);
		mSelectPriceSpinner = (CustomSpinner) findViewById(R.id.select_price_button);
		mApp = (App) getApplication();
		mPrefManager = new PreferencesManagerUtil(this);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The pool is released and nulled in onDestroy; playSound checks for null so a callback
		// arriving after destroy plays nothing.
		mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		mSoundResShake = mSoundPool.load(this, R.raw.shake_sound_male, 0);
		mSoundResFound = mSoundPool.load(this, R.raw.shake_match, 0);
		mSoundResNotFound = mSoundPool.load(this, R.raw.shake_nomatch, 0);
		mAdapter = new MyAdapter(this);
		mListView.setAdapter(mAdapter);
		initTypeSpinner();
		initPriceSpinner();
	}

	/** 重置加载部分的参数 **/
	private void resetPageInfo() {
		// Only the has-next-page flag is reset; the excluded-merchant list is left as it is when a
		// filter changes.
		mHasNextPage = false;
	}

	private void initPriceSpinner() {
		mPriceRangeList.add("不限价格");
		mPriceRangeList.add("50元以下");
		mPriceRangeList.add("50-100元");
		mPriceRangeList.add("100-200元");
		mPriceRangeList.add("200元以上");
		mSelectPriceSpinner.setItems(mPriceRangeList);
		mSelectPriceSpinner.setSelectedIndex(0);
		mSelectPriceSpinner
				.setOnItemSelectedListener(new CustomSpinner.OnItemSelectedListener() {
					@Override
					public void onItemSelectedListener(int pos) {
						// Maps the spinner position onto price bounds, e.g. position 2 gives min
						// 50 and max 100, while position 4 gives min 200 with no max.
						switch (pos) {
						case 0:
							mMinPrice = null;
							mMaxPrice = null;
							break;
						case 1:
							mMinPrice = null;
							mMaxPrice = 50;
							break;
						case 2:
							mMinPrice = 50;
							mMaxPrice = 100;
							break;
						case 3:
							mMinPrice = 100;
							mMaxPrice = 200;
							break;
						case 4:
							mMinPrice = 200;
							mMaxPrice = null;
							break;
						}
						LogUtil.d(TAG, "mMinPrice:" + String.valueOf(mMinPrice));
						LogUtil.d(TAG, "mMaxPrice:" + String.valueOf(mMaxPrice));
						resetPageInfo();
					}
				});
	}

	private void initTypeSpinner() {
		// Top-level categories are read from the local database; if none are stored yet they are
		// downloaded first and the spinner is filled when the download reports back.
		mPartnerCategoryList = DBPartnerCategoryManager.getSharedInstance(this)
				.getSubCategoriesWithParentId(0);
		if (mPartnerCategoryList.size() != 0) {
			List<String> items = new ArrayList<String>();
			for (DBPartnerCategory category : mPartnerCategoryList) {
				items.add(category.getName());
			}
			mSelectTypeSpinner.setItems(items);
		} else {
			DBPartnerCategoryManager.getSharedInstance(this).downloadData(this,
					new DBPartnerCategoryManager.DownloadDataListener() {
						@Override
						public void onDataDownloaded() {
							mPartnerCategoryList = DBPartnerCategoryManager
									.getSharedInstance(ShakeActivity.this)
									.getSubCategoriesWithParentId(0);
							List<String> items = new ArrayList<String>();
							for (DBPartnerCategory category : mPartnerCategoryList) {
								items.add(category.getName());
							}
							mSelectTypeSpinner.setItems(items);
						}
					});
		}
		mSelectTypeSpinner
				.setOnItemSelectedListener(new CustomSpinner.OnItemSelectedListener() {
					@Override
					public void onItemSelectedListener(int pos) {
						// The selected position indexes mPartnerCategoryList, which must match the
						// spinner items built from the same list in the same order.
						mSubCategory = mPartnerCategoryList.get(pos).getId();
						mCategory = mPartnerCategoryList.get(pos).getId();
						LogUtil.d(TAG, "mSubCategory = " + mSubCategory);
						resetPageInfo();
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag before unregistering blocks any pending MSG_REGISTER_SENSOR from
		// re-registering while paused.
		mCanRegisterForSensor = false;
		unregisterSensor();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCanRegisterForSensor = true;
		registerSensor();
	}

	/** 注册感应监听器 **/
	private boolean registerSensor() {
		LogUtil.d(TAG, "registerSensor");
		boolean success = false;
		// Registration happens only when allowed and not already done; otherwise success stays
		// false and the registered flag is untouched.
		if (mCanRegisterForSensor && !mHasRegisteredForSensor) {
			success = mSensorManager.registerListener(mSensorEventlistener,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
		}
		if (success) {
			mHasRegisteredForSensor = true;
		}
		LogUtil.d(TAG, String.valueOf(success));
		return success;
	}

	private void unregisterSensor() {
		mSensorManager.unregisterListener(mSensorEventlistener);
		mHasRegisteredForSensor = false;
	}

	/**
	 * Builds the search parameters from the stored location, saved city and province codes, the
	 * chosen category and price bounds and the excluded ids, then posts them.
	 */
	private void searchPartnerList() {
		Bundle params = new Bundle();
		params.putInt("customerid", Constants.user.getCustomerId());
		BDLocation location = mApp.getLocation();
		params.putDouble("latitude", location.getLatitude());
		params.putDouble("longitude", location.getLongitude());
		params.putString("citycode", mPrefManager.getUserCityCode(""));
		params.putString("provincecode", mPrefManager.getUserProvinceCode(""));
		params.putInt("category", mCategory);
		if (mMinPrice != null)
			params.putInt("minavgprice", mMinPrice);
		if (mMaxPrice != null)
			params.putInt("maxavgprice", mMaxPrice);
		// For example, if earlier shakes returned merchants 3 and 7, this sends "3,7".
		params.putString("excludeid", getAllShakedParterIds());
		params.putInt("pagesize", PAGE_SIZE);
		params.putInt("pageindex", 1);
		ResponseClient.post("onshake", params, false,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						LogUtil.d(TAG, "onStart");
						super.onStart();
					}

					@Override
					public void onSuccess(JSONObject json) {
						super.onSuccess(json);
						LogUtil.d(TAG, "onSuccess:" + json);
						PartnerListManager.Result result = new PartnerListManager()
								.parseJson(json);
						// A null parse result means the response could not be read; a parsed but
						// unsuccessful result carries the server's notice instead.
						if (result == null) {
							showMsg(getString(R.string.analyse_data_failed));
						} else if (result.isSucceed()) {
							mHasNextPage = result.isHasMorePage();
							// While the server reports more pages, returned merchants are added to
							// the excluded list; once it reports none, the list is cleared so the
							// next shake starts over without exclusions.
							if (mHasNextPage) {
								mAllShakedPartnerList.addAll(result
										.getPartnerList());
							} else {
								mAllShakedPartnerList.clear();
							}
							mPartnerList.clear();
							mPartnerList.addAll(result.getPartnerList());
							addPartersToView();
						} else {
							showMsg(result.getNotice());
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						LogUtil.d(TAG, "onFinish");
						mIsLoading = false;
						// Runs after success and failure alike, so the loading flag is always
						// released and the sensor re-armed when the activity is resumed.
						mHandler.sendEmptyMessage(MSG_REGISTER_SENSOR);
					}

					@Override
					public void onFailure(Throwable error, JSONObject json) {
						LogUtil.d(TAG, "onFailure:" + json);
						super.onFailure(error, json);
						// A failure with a JSON body shows the notice parsed from it; a failure
						// with a plain text body shows a generic server-failure toast.
						ResponseStatus status = new ResponseStatus(json);
						showMsg(status.getNotice());
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						showToast(R.string.loading_server_failure);
					}
				});
	}

	/** 摇一摇之后已摇到的商家ids **/
	private String getAllShakedParterIds() {
		// Joins ids with commas and drops the trailing comma, e.g. ids 3 and 7 give "3,7"; an
		// empty list gives an empty string.
		StringBuilder builder = new StringBuilder();
		for (PartnerListBean bean : mAllShakedPartnerList) {
			builder.append(bean.getPartnerId()).append(",");
		}
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		return builder.toString();
	}

	private void addPartersToView() {
		// Plays the found or not-found sound, refreshes the list and scrolls back to its first
		// row.
		if (mPartnerList.size() > 0) {
			playSound(SoundType.FOUND_PARTNER);
		} else {
			playSound(SoundType.NO_FOUND_PARTNER);
			showMsg("没有匹配的信息");
		}
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(0);
	}

	private void playSound(SoundType soundType) {
		LogUtil.d(TAG, "playSound:" + soundType);
		Integer resId = null;
		switch (soundType) {
		case SHAKE:
			resId = mSoundResShake;
			break;
		case FOUND_PARTNER:
			resId = mSoundResFound;
			break;
		case NO_FOUND_PARTNER:
			resId = mSoundResNotFound;
			break;
		}
		// resId can be null only if no case matched; the null check on the pool covers calls made
		// after onDestroy.
		if (resId != null && mSoundPool != null) {
			float audioCurrentVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);// 当前音量
			float audioMaxVolume = mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 最大音量
			// Plays at the music stream's current share of its maximum, e.g. current 6 of max 15
			// gives 0.4 for both channels.
			float volume = audioCurrentVolume / audioMaxVolume;
			LogUtil.d(TAG, "volume is " + volume);
			mSoundPool.play(resId, volume, volume, 0, 0, 1.f);
		}
	}

	@Override
	protected void onDestroy() {
		mSoundPool.release();
		mSoundPool = null;
		LocateTask.getInstance().stopLocate();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.shake_imageView:
			// A tap goes through the same handler path as a real shake.
			mHandler.sendEmptyMessage(MSG_SHAKE_DETECTED);
			break;
		}
	}

	private void startLocateAndSearch() {
		unregisterSensor();
		// If a search is already running, this call does nothing beyond unregistering the sensor.
		if (!mIsLoading) {
			mIsLoading = true;
			LocateTask.getInstance().startLocate(this,
					new LocateTask.LocateInfoListener() {
						@Override
						public void locateSuccess(BDLocation location) {
							// The search runs whether location succeeded or failed; in both cases
							// it reads the location held by the App instance.
							searchPartnerList();
						}

						@Override
						public void locateFailed() {
							searchPartnerList();
						}
					});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position maps directly into mPartnerList because the adapter serves that list with
		// no headers.
		PartnerListBean partnerBean = mPartnerList.get(position);
		OpenPageManager.openPartnerDetail(this, partnerBean.getPartnerId());
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The adapter reads the activity's mPartnerList directly, so it must be notified after
			// that list changes.
			return mPartnerList.size();
		}

		@Override
		public PartnerListBean getItem(int position) {
			return mPartnerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused; a holder is built only when a new view is inflated and is read back
			// from the tag afterwards.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.shake_list_item,
						parent, false);
				ViewHolder holder = new ViewHolder();
				holder.nameTextView = (TextView) convertView
						.findViewById(R.id.name_textView);
				holder.averageTextView = (TextView) convertView
						.findViewById(R.id.average_textView);
				holder.ratingBar = (RatingBar) convertView
						.findViewById(R.id.ratingbar_score);
				holder.addressTextView = (TextView) convertView
						.findViewById(R.id.address_textView);
				holder.distanceTextView = (TextView) convertView
						.findViewById(R.id.distance_textView);
				holder.tuanImageView = (ImageView) convertView
						.findViewById(R.id.tuan_imageView);
				holder.quanImageView = (ImageView) convertView
						.findViewById(R.id.quan_imageView);
				holder.distanceLayout = convertView
						.findViewById(R.id.distance_layout);
				convertView.setTag(holder);
			}
			PartnerListBean partnerBean = getItem(position);
			PartnerListBean.PartnerScore scoreBean = partnerBean.getPartnerScore();
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.nameTextView.setText(partnerBean.getPartnerName());
			holder.addressTextView.setText(partnerBean.getAddress());
			// Each visibility is set on both branches because a reused row may keep the state from
			// its previous merchant.
			holder.distanceLayout.setVisibility(View.VISIBLE);
			holder.distanceTextView.setText(DistanceUtils.getDistance(
					ShakeActivity.this, partnerBean.getDistance()));
			holder.averageTextView.setText("人均消费："
					+ PriceUtil.getPersonalAvarege(partnerBean
							.getPartnerScore().getAveragePrice()) + "元");
			int scoreCount = scoreBean.getGoodNumber();
			int commentCount = scoreBean.getCommentNumber();
			float ratingScore = PriceUtil.getRatingScore(commentCount,
					scoreCount);
			holder.ratingBar.setRating(ratingScore);
			if (partnerBean.isGroupPurchase()) {
				holder.tuanImageView.setVisibility(View.VISIBLE);
			} else {
				holder.tuanImageView.setVisibility(View.GONE);
			}
			// The coupon icon is hidden when the coupon id is empty or "0", and shown otherwise.
			if (TextUtils.isEmpty(partnerBean.getCouponId())
					|| "0".equals(partnerBean.getCouponId())) {
				holder.quanImageView.setVisibility(View.GONE);
			} else {
				holder.quanImageView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * Caches the row's child views so getView does not call findViewById on every bind.
	 */
	private class ViewHolder {
		TextView nameTextView;
		TextView averageTextView;
		RatingBar ratingBar;
		TextView addressTextView;
		TextView distanceTextView;
		ImageView tuanImageView;
		ImageView quanImageView;
		View distanceLayout;
	}

	/*********************** Sensor Part **********************/
	private SensorEventListener mSensorEventlistener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// A shake is detected when any axis reading exceeds 16 m/s² in magnitude.
			float maxAccelerometerValue = 16;
			if ((Math.abs(event.values[0]) > maxAccelerometerValue
					|| Math.abs(event.values[1]) > maxAccelerometerValue || Math
					.abs(event.values[2]) > maxAccelerometerValue)) {
				// Unregistering right away stops a single shake from sending a burst of detection
				// messages.
				unregisterSensor();
				mHandler.sendEmptyMessage(MSG_SHAKE_DETECTED);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/*********************** Handler Part ************************/
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHAKE_DETECTED:
				LogUtil.d(TAG, "MSG_SHAKE_DETECTED");
				// Unregistering again covers the click path, which does not pass through the
				// sensor callback.
				unregisterSensor();
				if (!mIsLoading) {
					playSound(SoundType.SHAKE);
					showToast("搜寻中...");
					startLocateAndSearch();
				}
				break;
			case MSG_REGISTER_SENSOR:
				// Re-registration still depends on the activity being resumed and the listener not
				// already being registered.
				registerSensor();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	private static enum SoundType {
		SHAKE, FOUND_PARTNER, NO_FOUND_PARTNER
	}
}
