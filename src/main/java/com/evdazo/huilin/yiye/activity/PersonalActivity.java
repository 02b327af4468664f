/*
 * Shows the logged-in customer's personal page: profile, wealth, points and order badges, filled
 * from three server requests. onCreate builds the widgets, starts getUserInfo, getWealthInfo and
 * getUserPoint, and registers a receiver for reload broadcasts. Each request keeps a handler field
 * and an in-flight flag, and the user and wealth requests also keep a need-load flag. A successful
 * network response clears need-load and onFinish clears in-flight, so pull-to-refresh, onNewIntent
 * and the broadcasts refetch only data that is still needed and not already loading. Cached
 * responses are drawn through onCache without clearing need-load. Rows open detail screens, and
 * results from the edit and login screens trigger a refetch or a tab switch in the parent
 * FrameActivity.
 */
package com.evdazo.huilin.yiye.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.db.DBAreaManager;
import com.evdazo.huilin.yiye.db.bean.DBCityBean;
import com.evdazo.huilin.yiye.db.bean.DBProvinceBean;
import com.evdazo.huilin.yiye.manager.PointUserManager;
import com.evdazo.huilin.yiye.manager.UserModelManager;
import com.evdazo.huilin.yiye.manager.UserWealthManager;
import com.evdazo.huilin.yiye.model.PointUser;
import com.evdazo.huilin.yiye.model.UserModel;
import com.evdazo.huilin.yiye.model.UserWealthBean;
import com.evdazo.huilin.yiye.util.CustomRotateAnimation;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;
import com.evdazo.huilin.yiye.util.PriceUtil;
import com.evdazo.huilin.yiye.widget.CircleImageView;
import com.evdazo.huilin.yiye.widget.waterdrawable.PullRefreshLayout;

import org.json.JSONObject;

public class PersonalActivity extends BaseActivity implements View.OnClickListener{
	private final String TAG = PersonalActivity.class.getSimpleName();
	
	private CircleImageView mImageView_user_photo;
	private TextView mTextView_username;
	private ImageView mImageView_gender;
	private TextView mTextView_rank;
	private TextView mTextView_city;
	private TextView mTextView_user_wealth;
	private TextView mTextView_user_point;
	private TextView mTextView_coupon_count;
	private TextView mTextView_group_count;
	private TextView mTextView_prebook_count;
	private TextView mTextView_waiting_pay;
	private TextView mTextView_already_pay;
	private TextView mTextView_mycomment_count;
	private TextView mTextView_favorate_count;

	/** 返回码 ，更新个人资料*/
	private final int REQEUST_CODE_EDIT_DATA = 0;
	/**
	 * Request code for LoginActivity, handled in onActivityResult; it must differ from
	 * REQEUST_CODE_EDIT_DATA (0).
	 */
	private final int REQEUST_CODE_LOGIN = 1;
	/**
	 * Read once in fillData from Constants.user and sent as "customerid" by all three requests, so
	 * a later change of user is not picked up here.
	 */
	private int customerId;

	/**
	 * Holds the request in flight. Each getX method cancels the old handler before replacing it,
	 * and onFinish sets the field back to null.
	 */
	private JsonHttpResponseHandler mUserResponseHandler;
	private JsonHttpResponseHandler mWealthResponseHandler;
	/**
	 * In-flight flags are true from the start of a request until its onFinish. Need-load flags
	 * start true, are cleared only by a successful network response, and are set again by the
	 * reload broadcasts.
	 */
	private boolean mIsLoadingUserInfo = false;
	private boolean mNeedLoadUserInfo = true;
	private boolean mIsLoadingWealthInfo = false;
	private boolean mNeedLoadWealthInfo = true;
	private boolean mIsLoadingPointInfo = false;
	private boolean mNeedLoadPointInfo = true;

	/**
	 * Actions handled by mReloadReceiver; other code sends them through reloadUserInfo and
	 * reloadWealthInfo.
	 */
	public static final String BROADCAST_RECEIVER_RELOAD_USER_INFO = "com.evdazo.huilin.yiye.activity.PersonalActivity.reload_user_info";
	public static final String BROADCAST_RECEIVER_RELOAD_WEALTH_INFO = "com.evdazo.huilin.yiye.activity.PersonalActivity.reload_wealth_info";
	
	private UserModel mUserInfo;
	private UserWealthBean mUserWealth;
	private PullRefreshLayout mPullRefreshLayout;
	/**
	 * Copied from the user info in fillUserDataToShow; unCommentGroupNum is passed to
	 * MyGroupTicketActivity.
	 */
	private int unCommentCouponNum;
	private int unCommentGroupNum;
	/**
	 * Formatted wealth text, null until wealth has been drawn once; sent to UpdateMyInfoActivity
	 * as "user_wealth".
	 */
	private String wealthNumber;
	private PreferencesManagerUtil manager;
	private JsonHttpResponseHandler mPointResponseHandler;
	/**
	 * Raw point string set by fillPointShow, empty until points arrive; sent as "user_point" to
	 * the edit screen.
	 */
	private String user_point = "";
	
	/**
	 * With immediately false the receiver only marks user info as stale, so the next
	 * pull-to-refresh or onNewIntent fetches it. With true it fetches at once unless a request is
	 * already running.
	 */
	public static void reloadUserInfo(Context context,boolean immediately){
		context.sendBroadcast(new Intent(BROADCAST_RECEIVER_RELOAD_USER_INFO).putExtra("immediately", immediately));
	}
	
	public static void reloadWealthInfo(Context context,boolean immediately){
		context.sendBroadcast(new Intent(BROADCAST_RECEIVER_RELOAD_WEALTH_INFO).putExtra("immediately", immediately));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initWidget looks up views, and initWidget must run before
		// fillData because the handlers write to those views and to manager.
		setContentView(R.layout.activity_personal);
		initWidget();
		initListener();
		fillData();
		
		IntentFilter intentFilter = new IntentFilter(BROADCAST_RECEIVER_RELOAD_USER_INFO);
		intentFilter.addAction(BROADCAST_RECEIVER_RELOAD_WEALTH_INFO);
		// Registered here and unregistered in onDestroy, so reloads are heard for the whole life
		// of the activity, including while it is in the background.
		registerReceiver(mReloadReceiver, intentFilter);
	}

	private void fillData() {
		// Constants.user must already be set when this screen is created, or this line fails.
		this.customerId=Constants.user.getCustomerId();
		getUserInfo();
		getWealthInfo();
		getUserPoint();
	}

	private void initWidget() {
		this.manager = new PreferencesManagerUtil(this);
		((TextView) findViewById(R.id.tv_title)).setText("我的");
		findViewById(R.id.btn_back).setVisibility(View.GONE);
		
		mImageView_user_photo = (CircleImageView) findViewById(R.id.iv_headicon);
		mTextView_username = (TextView) findViewById(R.id.tv_userinfo_name);
		mImageView_gender = (ImageView) findViewById(R.id.iv_userinfo_gender);
		mTextView_rank = (TextView) findViewById(R.id.tv_userinfo_rank);
		mTextView_city = (TextView) findViewById(R.id.text_person_city);
		mTextView_user_wealth = (TextView) findViewById(R.id.tv_personal_wealth);
		mTextView_user_point = (TextView) findViewById(R.id.tv_personal_point);
		mTextView_coupon_count = (TextView) findViewById(R.id.tv_coupon_number);
		mTextView_group_count = (TextView) findViewById(R.id.tv_group_number);
		mTextView_prebook_count = (TextView) findViewById(R.id.tv_prebook_number);
		mTextView_waiting_pay = (TextView) findViewById(R.id.tv_user_wait_pay_count);
		mTextView_already_pay = (TextView) findViewById(R.id.textview_already_pay_count);
		mTextView_mycomment_count = (TextView) findViewById(R.id.tv_user_comments_count);
		mTextView_favorate_count = (TextView) findViewById(R.id.textview_my_favorite_count);
		
		mPullRefreshLayout = (PullRefreshLayout) findViewById(R.id.PullRefreshLayout);
		mPullRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_WATER_DROP);
		// When user info is not refetched, the spinner is stopped at once. Otherwise the user
		// handler's onFinish stops it. The wealth request never touches the spinner, and points
		// are not refreshed from here.
		mPullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(mNeedLoadUserInfo&&!mIsLoadingUserInfo){
					LogUtil.d(TAG, "load userinfo again");
					getUserInfo();
				}else{
					mPullRefreshLayout.setRefreshing(false);
				}
				
				if (mNeedLoadWealthInfo && !mIsLoadingWealthInfo) {
					LogUtil.d(TAG,"load wealthinfo again");
					getWealthInfo();
				}
			}
		});
	}
	
	protected void initListener() {
		findViewById(R.id.rl_userinfo).setOnClickListener(this);
		
		findViewById(R.id.rl_group_count).setOnClickListener(this);
		findViewById(R.id.rl_user_prebook).setOnClickListener(this);
		findViewById(R.id.rl_wait_pay).setOnClickListener(this);
		findViewById(R.id.rl_pay).setOnClickListener(this);
		findViewById(R.id.rl_user_comments).setOnClickListener(this);
		findViewById(R.id.rl_user_favorite).setOnClickListener(this);
		findViewById(R.id.rl_user_address_manager).setOnClickListener(this);
	}

	private void getUserInfo() {
		// Set before the request goes out so refresh, onNewIntent and the receiver skip starting a
		// second one.
		mIsLoadingUserInfo = true;
		
		Bundle bundle = new Bundle();
		bundle.putString("customerid", String.valueOf(customerId));
		bundle.putString("userinfo", "userinfo");
		
		// Cancelling the old handler keeps an older, slower response from overwriting the views
		// after a newer request.
		if (mUserResponseHandler != null) {
			mUserResponseHandler.cancel();
		}
		
		mUserResponseHandler = new JsonHttpResponseHandler() {
			public void onSuccess(org.json.JSONObject response) {
				LogUtil.d("MyUserInfo:" + response);
				super.onSuccess(response);
				UserModelManager.Result result = new UserModelManager().parseJSON(response);
				// A null result means the response could not be parsed, which shows a toast. A
				// parsed failure shows the server notice instead.
				if (result == null) {
					showToast("获取我的信息失败");
					return;
				}
				if (result.isSucceed()) {
					mUserInfo = result.getUser();
					if(mUserInfo!=null){
						// Only this path clears mNeedLoadUserInfo; a result without a user leaves
						// it set so later refreshes try again.
						mNeedLoadUserInfo = false;
						// Stores the user in preferences before Constants.InitValue runs, then
						// draws the views.
						manager.setUser(mUserInfo);
						Constants.InitValue(PersonalActivity.this);
						fillUserDataToShow(mUserInfo);
					}else{
						LogUtil.d(TAG, "mUserInfo = null");
					}
				} else {
					showMsg(result.getNotice());
				}
			};
			
			@Override
			public void onCache(String content) {
				LogUtil.d("onCache:", content);
					try {
						if (!TextUtils.isEmpty(content)) {
							UserModelManager.Result result = new UserModelManager().parseJSON(new JSONObject(content));
							if (result != null&&result.isSucceed()) {
								mUserInfo = result.getUser();
								if(mUserInfo!=null){
									manager.setUser(mUserInfo);
									Constants.InitValue(PersonalActivity.this);
									fillUserDataToShow(mUserInfo);
								}else{
									LogUtil.d(TAG, "mUserInfo = null");
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				super.onCache(content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				mIsLoadingUserInfo = false;
				mUserResponseHandler = null;
				mPullRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				LogUtil.w("failure", errorResponse.toString());
				super.onFailure(e, errorResponse);
			}

			public void onFailure(java.lang.Throwable error, String content) {
				super.onFailure(error, content);
			}
		};
		ResponseClient.post ("getcustomerinfo", bundle, true,
				mUserResponseHandler);

	}
	
	/**
	 * 获取用户积分
	 */
	private void getUserPoint() {
		// mIsLoadingPointInfo and mNeedLoadPointInfo are set and cleared like the other pairs, but
		// no refresh path in this class reads them.
		mIsLoadingPointInfo=true;
		Bundle bundle = new Bundle();
		bundle.putString("msisdn", Constants.userMobile);
		bundle.putString("imei", Constants.imei);
		bundle.putString("version", versionName);
		bundle.putString("source",  "3");
		bundle.putString("customerid",
				String.valueOf(customerId));
		bundle.putBoolean("isreadtime", true);

		if (mPointResponseHandler != null) {
			mPointResponseHandler.cancel();
		}

		mPointResponseHandler = new JsonHttpResponseHandler() {
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				LogUtil.i(TAG, "getpoint-success:" + response);
				PointUserManager.Result result = new PointUserManager()
						.parseJSON(response);
				// Failures here are only logged; no toast is shown for points.
				if (result != null && result.isSucceed()) {
					mNeedLoadPointInfo = false;
					PointUser poUser = result.getPointUser();
					fillPointShow(poUser);
				}
			}

			@Override
			public void onFinish() {
				mPointResponseHandler = null;
				mIsLoadingPointInfo = false;
				super.onFinish();
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.d(TAG,"getpoint-error:" +content);
			}
			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				LogUtil.d(TAG, "getpoint-onFailure:"+errorResponse);
			}
			
			@Override
			public void onCache(String content) {
				// Like the user cache, a valid cached result is drawn but mNeedLoadPointInfo is
				// not cleared.
				if (!TextUtils.isEmpty(content)) {
					try {
						PointUserManager.Result result = new PointUserManager().parseJSON(new JSONObject(content));
						if (result != null&&result.isSucceed()) {
							fillPointShow(result.getPointUser());
						}else{
							LogUtil.e(TAG, "getCache Failure");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.onCache(content);
			}
		};
		ResponseClient.post("getintegral",bundle,true,mPointResponseHandler);

	}

	/**
	 * An empty point string is treated as "0". The raw value goes into user_point, and the text
	 * shown is that value formatted with PriceUtil.getPriceStringWithOne inside the point_value
	 * string.
	 */
	protected void fillPointShow(PointUser poUser) {
		String point = "";
		if (!TextUtils.isEmpty(poUser.getPoint())) {
			point = poUser.getPoint();
		} else {
			point = "0";
		}
		user_point = point;
		mTextView_user_point.setText(getString(R.string.point_value,PriceUtil.getPriceStringWithOne(point)));
	}

	/**
	 * Same cancel, flag and cache pattern as getUserInfo, but the spinner is left alone, and a
	 * network failure with a string body shows the toast "刷新失败".
	 */
	private void getWealthInfo() {
		mIsLoadingWealthInfo = true;
		
		Bundle bundle = new Bundle();
		bundle.putString("customerid", String.valueOf(customerId));
		bundle.putString("userwealth", "userwealth");

		if (mWealthResponseHandler != null) {
			mWealthResponseHandler.cancel();
		}
		
		mWealthResponseHandler = new JsonHttpResponseHandler() {
			public void onSuccess(org.json.JSONObject response) {
				LogUtil.d("MyWealthInfo:" + response);
				super.onSuccess(response);
				UserWealthManager.Result result = new UserWealthManager().parseJson(response);
				if (result != null&&result.isSucceed()) {
					mNeedLoadWealthInfo = false;
					mUserWealth = result.getWealthInfo();
					// The wealth view is made visible only once data arrives, from the network or
					// from the cache.
					mTextView_user_wealth.setVisibility(View.VISIBLE);
					fillWealthDataToShow(mUserWealth);
				}else if (result != null){
					LogUtil.d(TAG, result.getNotice());
				}
			};

			@Override
			public void onCache(String content) {
				LogUtil.d("cache",content);
					try {
						if(!TextUtils.isEmpty(content)){
							UserWealthManager.Result result = new UserWealthManager().parseJson(new JSONObject(content));
						if(result!=null&&result.isSucceed()){
							mTextView_user_wealth.setVisibility(View.VISIBLE);
							mUserWealth = result.getWealthInfo();
							fillWealthDataToShow(mUserWealth);
						}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				super.onCache(content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				mIsLoadingWealthInfo = false;
				mWealthResponseHandler = null;
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				LogUtil.w( "failure",errorResponse.toString());
				super.onFailure(e, errorResponse);
			}

			public void onFailure(java.lang.Throwable error, String content) {
				super.onFailure(error, content);
				showToast("刷新失败");
			}
		};
		ResponseClient.post("getcustomerwealth", bundle, true,
				mWealthResponseHandler);

	}

	/**
	 * Called from both the network and cache paths of getUserInfo, so it may run twice per load;
	 * every view is overwritten each time.
	 */
	protected void fillUserDataToShow(UserModel mUserInfo) {
		//设置头像
		String iconUrl = mUserInfo.getIconUrl();
		String mImageUrl;
		if (TextUtils.isEmpty(iconUrl)) {
			mImageUrl = mUserInfo.getDefaultIconUrl();
		} else {
			mImageUrl = iconUrl;
		}

		// The image loads asynchronously and the bitmap is set when it finishes, so the avatar can
		// update after the text fields.
		ImageLoader.getInstance().loadImage(mImageUrl, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				mImageView_user_photo.setImageBitmap(loadedImage);
			}
		});

		//设置城市
		DBCityBean cityBean = DBAreaManager.getSharedInstance(this).getCityWithCityCode(mUserInfo.getCityCode());
		DBProvinceBean provinceBean = DBAreaManager.getSharedInstance(this).getProvinceWithProvinceCode(mUserInfo.getProvinceCode());
		String cityName="";
		if(cityBean!=null){
			cityName = cityBean.getCityName();
		}
		String provinceName = "";
		if(provinceBean!=null){
			provinceName = provinceBean.getProvinceName();
		}
		if(TextUtils.isEmpty(provinceName)){
			mTextView_city.setText(cityName);
		}else {
			mTextView_city.setText(provinceName+" "+cityName);
		}

		unCommentGroupNum = mUserInfo.getGroupUnCommentCount();
		unCommentCouponNum = mUserInfo.getCouponUnCommentCount();
		
		mTextView_username.setText(mUserInfo.getScreenName());
		if (mUserInfo.isMale()) {
			mImageView_gender.setImageResource(R.drawable.sex_male);
		} else {
			mImageView_gender.setImageResource(R.drawable.sex_female);
		}
		
		// Shows the level number followed by "级", e.g. 3 becomes "3级".
		mTextView_rank.setText(mUserInfo.getCustomerLevel()+"级");
		
		int tuangouCount = mUserInfo.getGroupPurchaseNumber();
		int couponCount = mUserInfo.getCouponNumber();
		
		// Badges are shown only for counts above zero and hidden otherwise, so a number left from
		// an earlier load disappears when the count drops to zero.
		if (tuangouCount > 0) {
			mTextView_group_count.setVisibility(View.VISIBLE);
			mTextView_group_count.setText(String.valueOf(tuangouCount));
		}else{
			mTextView_group_count.setVisibility(View.GONE);
		}
		if (couponCount > 0) {
			mTextView_coupon_count.setVisibility(View.VISIBLE);
			mTextView_coupon_count.setText(String.valueOf(couponCount));
		}else{
			mTextView_coupon_count.setVisibility(View.GONE);
		}
		
		int commentCount = mUserInfo.getCommentNumber();
		if (commentCount > 0) {
			mTextView_mycomment_count.setVisibility(View.VISIBLE);
			mTextView_mycomment_count.setText(String.valueOf(commentCount));
		}else{
			mTextView_mycomment_count.setVisibility(View.GONE);
		}
		
		int waiting_pay = mUserInfo.getUnPayNumber();
		if(waiting_pay > 0){
			mTextView_waiting_pay.setVisibility(View.VISIBLE);
			mTextView_waiting_pay.setText(String.valueOf(waiting_pay));
		}else{
			mTextView_waiting_pay.setVisibility(View.GONE);
		}
	}

	/**
	 * A null bean is ignored and leaves the previous text. Otherwise the converted sum is
	 * formatted by PriceUtil.getPriceString and kept in wealthNumber for the edit screen.
	 */
	protected void fillWealthDataToShow(UserWealthBean mWealth) {
		if(mWealth!=null){
			float wealth=0;
			wealth = wealthConvertToMoney(mWealth);
			String weaStr =  PriceUtil.getPriceString(String.valueOf(wealth));
			wealthNumber = weaStr;
			mTextView_user_wealth.setText(getString(R.string.wealth_value,weaStr));
			LogUtil.d(TAG, "weaith:"+weaStr);
		}
	}

	/**
	 * Adds the three amounts as gold + 0.1 × silver + 0.01 × copper in float. For example, gold 3,
	 * silver 5 and copper 7 give about 3.57, within float precision. If a getter throws, the
	 * exception is printed and 0 is returned.
	 */
	public float wealthConvertToMoney(UserWealthBean mWealth) {
		float weatith = 0;
		try {
			int gold = mWealth.getGoldAmount();
			int silver = mWealth.getSilverAmount();
			int copper = mWealth.getCopperAmount();
			weatith = ((float) (gold) + (0.1f) * (float) (silver))
					+ ((0.01f) * (float) (copper));
			LogUtil.d(TAG, "gold=" + gold);
			LogUtil.d(TAG, "silver=" + silver);
			LogUtil.d(TAG, "copper=" + copper);
			LogUtil.d(TAG, "sum=" + weatith);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return weatith;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_userinfo:
			
			Intent updateIntent = new Intent(PersonalActivity.this,UpdateMyInfoActivity.class);
			// The extras reflect whatever has loaded so far: mUserInfo and wealthNumber may be
			// null and user_point empty if their requests have not succeeded yet.
			updateIntent.putExtra("user_info",mUserInfo);
			updateIntent.putExtra("user_wealth",wealthNumber);
			updateIntent.putExtra("user_point",user_point);
			startActivityForResult(updateIntent,REQEUST_CODE_EDIT_DATA);
			break;

		case R.id.rl_group_count://点击团购券
			Intent intent = new Intent(this, MyGroupTicketActivity.class);
			//传入未评论团购券数量
			intent.putExtra("un_comment_ticket_num",unCommentGroupNum);
			startActivity(intent);
			break;
		case R.id.rl_user_prebook:
			gotoNewActivity(this,PrebookOrderlistActivity.class);
			break;
		case R.id.rl_wait_pay:
			gotoNewActivity(this,MyOrderWaitingPayActivity.class);
			break;
		case R.id.rl_pay:
			gotoNewActivity(this,MyOrderAlreadyPayActivity.class);
			break;
		case R.id.rl_user_comments:
			gotoNewActivity(this,MyCommentListActivity.class);
			break;
		case R.id.rl_user_favorite:
			gotoNewActivity(this,MyFavoriteActivity.class);			
			break;
		case R.id.rl_user_address_manager:
			gotoNewActivity(this,MyAddressManagerActivity.class);
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and super.onActivityResult is called only in that
		// case.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
				case REQEUST_CODE_EDIT_DATA:
					// After editing, the profile is refetched if the user is still logged in;
					// otherwise the login screen opens with REQEUST_CODE_LOGIN.
					if (hasLogin()) {
						getUserInfo();
					}else{
						startActivityForResult(new Intent(this,LoginActivity.class), REQEUST_CODE_LOGIN);
					}
					break;
				case REQEUST_CODE_LOGIN:
					// Requires this activity to be hosted in FrameActivity. The personal tab
					// content is destroyed, then the personal tab is reopened after a successful
					// login, or the home tab is shown otherwise.
					FrameActivity frameActivity = (FrameActivity) getParent();
					frameActivity.destoryTabContent(FrameActivity.TAB_INDEX_PERSONAL);
					if (hasLogin()) {
						LogUtil.d(TAG, "hasLogin");
						frameActivity.onTabChanged(FrameActivity.TAB_INDEX_PERSONAL);
					}else{
						LogUtil.d(TAG, "not hasLogin");
						frameActivity.onTabChanged(FrameActivity.TAB_INDEX_HOME);
					}
					break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.d(TAG, "onNewIntent");
		// Spins the avatar with fillAfter so it keeps its final frame, then refetches any stale
		// data.
		CustomRotateAnimation animation = new CustomRotateAnimation();
		animation.setFillAfter(true);
		mImageView_user_photo.startAnimation(animation);
		loadAgain();
	}

	/**
	 * Uses the same checks as pull-to-refresh, but leaves the spinner alone and does not refetch
	 * points.
	 */
	private void loadAgain() {
		if(mNeedLoadUserInfo&&!mIsLoadingUserInfo){
			LogUtil.d(TAG, "load userinfo again");
			getUserInfo();
		}
		if (mNeedLoadWealthInfo&&!mIsLoadingWealthInfo) {
			LogUtil.d(TAG,"load wealthinfo again");
			getWealthInfo();
		}
	}

	private BroadcastReceiver mReloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The need flag is always set. A fetch starts right away only when the "immediately"
			// extra is true (it defaults to false) and no request of that kind is running.
			if (BROADCAST_RECEIVER_RELOAD_USER_INFO.equals(intent.getAction())) {
				mNeedLoadUserInfo=true;
				if (intent.getBooleanExtra("immediately", false)&&!mIsLoadingUserInfo) {
					getUserInfo();
				}
			}else if(BROADCAST_RECEIVER_RELOAD_WEALTH_INFO.equals(intent.getAction())){
				mNeedLoadWealthInfo=true;
				if (intent.getBooleanExtra("immediately", false)&&!mIsLoadingWealthInfo) {
					getWealthInfo();
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		if (mReloadReceiver!=null) {
			unregisterReceiver(mReloadReceiver);
		}
	}
}
