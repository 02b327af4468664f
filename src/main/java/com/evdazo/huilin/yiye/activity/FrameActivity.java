/*
 * Hosts four bottom tabs inside one ActivityGroup, each tab owning a FrameLayout and a stack of
 * child activity records whose decor views are shown in that frame. onCreate initialises the
 * engine, starts an asynchronous location fix that posts a sign-in record on success, builds the
 * tab bar, opens the saved or default tab, checks the environment and re-authenticates a stored
 * login. currentTabIndex is the shared state that decides which stack and frame startNewActivity
 * pushes onto and which tab onStart restarts. A tab's stack is filled lazily the first time
 * onTabChanged selects it and is emptied by destoryTabContent or onDestroy.
 */
package com.evdazo.huilin.yiye.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.evdazo.huilin.yiye.App;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.Engine;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.DensityUtil;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;
import com.evdazo.huilin.yiye.util.StringUtil;
import com.evdazo.huilin.yiye.util.TimeUtil;
import com.evdazo.huilin.yiye.util.ViewUtil;
import com.evdazo.huilin.yiye.util.locate.LocateTask;

import java.util.Date;
import java.util.Hashtable;
import java.util.Stack;
import java.util.UUID;

import org.json.JSONObject;

public class FrameActivity extends ActivityGroup {
	private final String TAG = FrameActivity.class.getSimpleName();

	/**
	 * Sizes activityStack, frameTab and tabItem; tabTexts and tabClass each hold exactly this many
	 * entries.
	 */
	public static int ENUM_COUNT_HOME_TAB = 4;
	public static final int TAB_INDEX_HOME = 0;
	/**
	 * Index 2 is the "我的" tab backed by PersonalActivity; selecting it requires a logged-in user.
	 */
	public static final int TAB_INDEX_PERSONAL = 2;
	
	/**
	 * Tab opened at startup when the saved state carries no CURRENT_TAB_INDEX.
	 */
	public static int DEFAUL_TTAB_INDEX = 0;
	
	protected static final String CURRENT_TAB_INDEX = "current_tab_index";
	
	private static int bottomeBarHeight = 0;
	public static int getBottomeBarHeight() {
		return bottomeBarHeight;
	}
	
	/**
	 * One child activity in a tab's stack: uUId is the id it was started under in the
	 * LocalActivityManager, and view is its decor view added to the tab's frame.
	 */
	protected static final class ViewClassData {
		/**
		 * 活动的唯一标示
		 */
		String uUId;
		/**
		 * 活动的类型
		 */
		Class<?> classType;

		/**
		 * 活动的view
		 */
		View view;

		/**
		 * 活动的标题
		 */
		CharSequence titleCharSqc;
		/**
		 * 活动的Intent
		 */
		Intent intent;
	}

	/**
	 * One stack per tab, indexed like frameTab; the top record is the child currently shown in
	 * that tab, and a slot stays null until the tab is first selected.
	 */
	protected Stack<ViewClassData>[] activityStack;

	protected FrameLayout[] frameTab;
	protected int currentTabIndex;	// 当前tab页的索引
	
	protected Hashtable<String, Integer> barMap = new Hashtable<String, Integer>();
	
	private ProgressBar progressBar;
	private LinearLayout llTabbar = null;
	private FrameLayout flPanel = null;
	private boolean mIsStoped = false;// 程序是否停止
	private View[] tabItem;
	private int[] tabIcons;
	private String[] tabTexts;
	private Class<?>[] tabClass;
	
	private double latitude = 0,longitude = 0;
	
	public void onCreate(Bundle savedInstanceState) {
		long t1 = System.currentTimeMillis();
		super.onCreate(savedInstanceState);

		Engine.init(this);
		
		locate();
		
		initUIResource(savedInstanceState);// 初始化界面
		exceptionTest();// 检查异常情况
		
		checkLogin();
		
		long t2 = System.currentTimeMillis();
		LogUtil.d(TAG, "FrameActivity.onCreate use time " + (t2-t1) + " ms" );
	}
	
	private void locate() {
		// Runs asynchronously, so signIn happens after onCreate returns, and only when a fix
		// succeeds; locateFailed does nothing, so no sign-in record is sent then.
		LocateTask.getInstance().startLocate(getApplicationContext(), new LocateTask.LocateInfoListener() {					
			@Override
			public void locateSuccess(BDLocation location) {
				// 获取最近一次成功的定位信息
				App mApp = (App) getApplication();
				mApp.setLatestAddressInfo(location);
				
				// The coordinates are stored before signIn runs because signIn reads these fields
				// for baidulongitude and baidulatitude.
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				
				signIn(location.getAddrStr());
			}
			
			@Override
			public void locateFailed() {
				
			}
		});
	}
	
	/**
	 * 记录每次登陆的用户
	 */
	private void signIn(String addr) {
		String mobile = "";
		// A logged-in user (non-empty userId) reports the stored account mobile; otherwise the
		// device's own number from Engine is sent.
		if (!TextUtils.isEmpty(Constants.userId))
			mobile = Constants.userMobile;
		else
			mobile = Engine.getMobileNumber(this);

		Bundle params = new Bundle();
		// ConvertToUtils turns the userId string into the numeric customerid.
		params.putInt("customerid", ConvertToUtils.toInt(Constants.userId));
		params.putInt("customerlevel", Constants.user.getCustomerLevel());
		params.putString("devicetoken", "");
		params.putInt("devicetype", 0);
		params.putString("deviceid", Constants.imei);
		params.putString("version", Engine.getVersionName(this));
		params.putString("mobile", mobile);
		params.putInt("logintype", 1);
		params.putString("logintime", TimeUtil.getDateString(new Date(), "yyyy-MM-dd HH:mm"));
		params.putInt("source", 3);
		params.putInt("activityid", 100);		// 来源活动ID
		params.putString("loginip", "");
		params.putString("citycode", Constants.user.getCityCode());
		params.putString("provincecode", Constants.user.getProvinceCode());
		params.putDouble("baidulongitude", longitude);
		params.putDouble("baidulatitude", latitude);
		params.putString("operatesystem", "android" + Build.VERSION.RELEASE);
		params.putInt("screenx", Constants.screenWidth);
		params.putInt("screeny", Constants.screenHeight);
		params.putString("ua", Engine.getUa());
		params.putString("address", addr);
		
		// The response is only logged, so a failed sign-in changes no state here.
		ResponseClient.post("customerloginclient", params,false,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				LogUtil.d(TAG,"登记：onSuccess:"+response);
				super.onSuccess(statusCode, response);
			}
			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				LogUtil.w(TAG,"登记：onFailure:"+errorResponse);
				super.onFailure(e, errorResponse);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				LogUtil.w(TAG,"登记：onFailure:"+content);
				super.onFailure(error, content);
			}
		});
	}

	/**
	 * 重新获取鉴权秘钥
	 */
	private void checkLogin() {
		// Refreshes the session at startup by logging in again with the mobile and password saved
		// in preferences; if either is missing the user is logged out locally instead.
		if(BaseActivity.hasLogin()){
			PreferencesManagerUtil pref = new PreferencesManagerUtil(this);
			String mobile = pref.getUserMobile("");
			String pwd = pref.getUserPassword("");
			if(!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(pwd)){
				LoginActivity.login(mobile, pwd, new JsonHttpResponseHandler(){
					@Override
					public void onStart() {
						super.onStart();
						LogUtil.d(TAG,"检查登录...");
					}
					
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						LogUtil.d(TAG,"loginOnSuccess:"+response);
						ResponseStatus status = new ResponseStatus(response);
						// A reply that arrives but reports failure also counts as a rejected
						// login.
						if(!status.isSucceed()){
							logout();
						}
					}
					@Override
					public void onFailure(Throwable error, JSONObject content) {
						super.onFailure(error, content);
						LogUtil.d(TAG,"loginOnFailure:"+content);
						// A JSON error response logs the user out, while the string-content
						// failure below only logs, so such a failure keeps the local login.
						logout();
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						LogUtil.d(TAG,"loginOnFailure:"+content);
						super.onFailure(error, content);
					}
				});
			}else{
				MoreActivity.loginOut(this);
			}
		}
	}
	
	private void logout(){
		// After clearing the login, a user sitting on the personal tab has its children destroyed,
		// is moved to the home tab and is sent to the login page, since that tab cannot stay open
		// without a login.
		MoreActivity.loginOut(this);
		// 若在个人中心，退到主页
		if (currentTabIndex == TAB_INDEX_PERSONAL) {
			destoryTabContent(TAB_INDEX_PERSONAL);
			onTabChanged(TAB_INDEX_HOME);
			OpenPageManager.openLogin(this);
		}
	}

	protected void onResume() {
		super.onResume();

		// 清除通知
		NotificationManager myNotiManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
		if (null != myNotiManager)
			myNotiManager.cancel(0);

		LogUtil.d(FrameActivity.class, "on Resume");
	}

	protected void onPause() {
		LogUtil.d(FrameActivity.class, "on pause");
		super.onPause();
	}

	View.OnClickListener tabClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The tag is the tab index set on each tab item in initUIResource.
			int id = (Integer) v.getTag();
			onTabChanged(id);
		}
	};

	/**
	 * 初始化UI组件
	 */
	private void initUIResource(Bundle savedInstanceState) {
		try {
			// Must precede setContentView, since Android rejects window features requested after
			// content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.framework_frame);

			progressBar = (ProgressBar) findViewById(R.id.home_progress_bar);
			flPanel = (FrameLayout) findViewById(R.id.home_panel);
			llTabbar = (LinearLayout) findViewById(R.id.home_bottom_layout);

			// 适配
			DisplayMetrics dm = this.getResources().getDisplayMetrics();
			// The tab bar's 68-pixel height is scaled to a 480-pixel-wide reference: on a
			// 720-pixel screen scale is 1.5 and the height becomes 102; at exactly 480 the layout
			// height is left as is.
			float scale = dm.widthPixels*1.0f/480;
			if(scale>0 && scale!=1){
				ViewGroup.LayoutParams params = llTabbar.getLayoutParams();
				params.height = (int) (68 * scale);
				llTabbar.setLayoutParams(params);
			}
			
			activityStack = new Stack[ENUM_COUNT_HOME_TAB];
			frameTab = new FrameLayout[ENUM_COUNT_HOME_TAB];
			tabItem = new View[ENUM_COUNT_HOME_TAB];

			tabIcons = new int[] {
					R.drawable.framework_bottom_tabbar1,
					R.drawable.framework_bottom_tabbar2,
					R.drawable.framework_bottom_tabbar3,
					R.drawable.framework_bottom_tabbar4,
					R.drawable.framework_bottom_tabbar5
			};
			tabTexts = new String[]{"首页","附近","我的","更多"};
			
			tabClass = new Class<?>[]{
					HomeActivity.class,
					NearListActivity.class,
					PersonalActivity.class,
					MoreActivity.class
			};

			LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
			// Each tab gets a full-size frame in flPanel and an inflated bar item tagged with its
			// index; the inner try lets one failing tab leave the others built.
			for (int i = 0; i < ENUM_COUNT_HOME_TAB; ++i) {
				try {
					frameTab[i] = new FrameLayout(getApplicationContext());
					frameTab[i].setBackgroundResource(R.drawable.bg);
					flPanel.addView(frameTab[i], ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

					View view  = mInflater.inflate(R.layout.framework_tabbar_item, llTabbar, false);
					view.setTag(i);
					view.setOnClickListener(tabClick);
					
					TextView tv_desc = (TextView) view.findViewById(R.id.home_btn_text);
					tv_desc.setText(tabTexts[i]);

					// Icons are drawn at 27 by 26 dp above the tab text.
					int width = DensityUtil.dip2px(this, 27);
					int height = DensityUtil.dip2px(this, 26);
					Drawable icon = getResources().getDrawable(tabIcons[i]);
					icon.setBounds(0, 0, width, height);
					tv_desc.setCompoundDrawables(null, icon, null, null);
					
					llTabbar.addView(view, i);

					tabItem[i] = view;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (Engine.getInstance().isFullScreen())
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// set content background
		FrameLayout containerView = (FrameLayout) findViewById(android.R.id.content);

		if (null != containerView)
			containerView.setForeground(null);

		// A tab saved by onSaveInstanceState is restored; otherwise the default tab opens.
		int tabIndex = DEFAUL_TTAB_INDEX;

		if (null != savedInstanceState
				&& savedInstanceState.containsKey(CURRENT_TAB_INDEX)) {
			tabIndex = savedInstanceState.getInt(CURRENT_TAB_INDEX);
		}

		onTabChanged(tabIndex);
	}

	public void onTabChanged(int tabIndex) {
		try {
			// Selecting the personal tab without a userId opens login instead and leaves
			// currentTabIndex and the visible tab unchanged.
			if (tabIndex == TAB_INDEX_PERSONAL	// tab页
					&& StringUtil.isNullOrEmpty(Constants.userId)) {	// tab页需要内容的用来判断
				OpenPageManager.openLogin(this);// 打开登录页面
			} else {
				currentTabIndex = tabIndex;
				
				if (activityStack[currentTabIndex] == null)
					activityStack[currentTabIndex] = new Stack<ViewClassData>();

				Stack<ViewClassData> stack = activityStack[currentTabIndex];

				// The first visit starts the tab's root activity; later visits restart the top
				// record under its own uUId with SINGLE_TOP, so the existing child is brought back
				// rather than a new one being stacked.
				if (stack.isEmpty()) {
					// 开启一个新的activity
					startNewActivityWithLoading(tabClass[currentTabIndex]);
				} else {
					// 加载最后一个activity
					ViewClassData activityData = stack.peek();
					getLocalActivityManager().startActivity(
							activityData.uUId,
							new Intent(this, activityData.classType)
									.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
				}

				// Only the current tab's item is marked selected and only its frame is visible;
				// all others are GONE.
				for (int i = 0; i < ENUM_COUNT_HOME_TAB; ++i) {
					tabItem[i].setSelected(i == currentTabIndex);
					frameTab[i].setVisibility(i == currentTabIndex ? View.VISIBLE : View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Request code 101 is the return from the login page; a successful login retries
			// opening the personal tab, which now passes the login check.
			case 101:// 从登录界面返回
				if (resultCode == RESULT_OK) {
					onTabChanged(TAB_INDEX_PERSONAL);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startNewActivityWithLoading(final Class<?> c) {
		// The start is posted 10 ms later on a new Handler so the progress bar becomes visible
		// before the child activity is created, then hidden once it is.
		progressBar.setVisibility(View.VISIBLE);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startNewActivity(c, null);
				progressBar.setVisibility(View.GONE);
			}
		}, 10);
	}

	public void startNewActivity(Class<?> c, Intent intent) {
		// Extras already on the caller's intent are kept, with activity_level set to 0 on top of
		// them.
		if (null == intent)
			intent = new Intent();

		intent.setClass(this, c);

		Bundle bundle;

		if (null != intent.getExtras()) {
			bundle = intent.getExtras();
		} else {
			bundle = new Bundle();
		}

		bundle.putInt("activity_level", 0);
		intent.putExtras(bundle);

		// A random UUID is both the LocalActivityManager id and the "uuid" extra, so each start
		// creates a distinct child entry.
		String uuId = UUID.randomUUID().toString();
		intent.putExtra("uuid", uuId);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		final Window win = getLocalActivityManager()
				.startActivity(uuId, intent);
		View childView = win != null ? win.getDecorView() : null;

		// If the child has no window or no content frame, nothing is pushed and nothing is added
		// to the tab.
		if (null != childView) {

			FrameLayout contentView = (FrameLayout) childView
					.findViewById(android.R.id.content);

			if (null != contentView) {
				// set content background
				contentView.setForeground(null);

				CharSequence charSequence = null;
				Context context = win != null ? win.getContext() : null;

				if (context instanceof Activity) {
					charSequence = ((Activity) context).getTitle();
				}

				// The record goes onto the current tab's stack, so currentTabIndex must already
				// point at the tab being filled, as onTabChanged ensures.
				Stack<ViewClassData> stack = getCurrentStack();

				ViewClassData preActivityData = stack.isEmpty() ? null
						: stack.peek();

				ViewClassData classData = new ViewClassData();
				classData.uUId = uuId;
				classData.classType = c;
				classData.intent = intent;
				classData.view = childView;
				classData.titleCharSqc = charSequence;

				stack.push(classData);

				if (null != classData.view) {
					classData.view.setVisibility(View.VISIBLE);
					classData.view.setFocusableInTouchMode(true);
					((ViewGroup) classData.view)
							.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				}

				// Only the new top's view stays visible; the previous top is hidden but kept in
				// the stack and frame.
				if (null != preActivityData) {
					preActivityData.view.setVisibility(View.GONE);
				}

				// add the View in the sub activity to current frame

				frameTab[currentTabIndex].addView(classData.view,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));

				// The frame's own background is cleared once a child covers it; destoryTabContent
				// puts it back when the tab is emptied.
				frameTab[currentTabIndex].setBackgroundResource(0);
				classData.view.requestFocus();
			}
		}
	}

	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back by initUIResource when the activity is recreated.
		outState.putInt(CURRENT_TAB_INDEX, currentTabIndex);
	}

	protected void onStart() {
		LogUtil.d("Frame on start");
		super.onStart();

		// After an onStop, the current tab's top child is restarted under its uUId with SINGLE_TOP
		// so it resumes with the frame.
		if (mIsStoped) {
			Stack<ViewClassData> stack = activityStack[currentTabIndex];

			if (!stack.isEmpty()) {

				ViewClassData activityData = stack.peek();

				getLocalActivityManager().startActivity(
						activityData.uUId,
						new Intent(this, activityData.classType)
								.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			}
		}

		mIsStoped = false;
	}

	protected void onDestroy() {
		LogUtil.d(" Frame onDestroy");
		super.onDestroy();
		try {
			// Empties every tab's stack, then drops the array itself.
			for (Stack<ViewClassData> stack : activityStack) {
				if (null != stack) {
					stack.clear();
				}
			}
			activityStack = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected Stack<ViewClassData> getCurrentStack() {
		Stack<ViewClassData> stack = activityStack[currentTabIndex];

		if (stack == null)
			stack = new Stack<ViewClassData>();

		return stack;
	}

	public void exceptionTest() {
		// 1、是否插入sd卡
		if (!Engine.IsCanUseSdCard())
			Toast.makeText(this, getResources().getText(R.string.msg_no_sdcard),
					Toast.LENGTH_LONG).show();
		else
			// sd 大于20M
		if (Engine.getAvailaleSize() < (20 * 1024 * 1024))
			new AlertDialog.Builder(this)
					.setTitle("")
					.setMessage(getResources().getText(R.string.msg_no_space))
					.setPositiveButton(R.string.ok, null).show();

		// 2、 网络是否连接成功
		if (!Engine.hasInternet(this))
			Toast.makeText(this,
					getResources().getText(R.string.msg_no_network),
					Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBackPressed() {
	    // Back never pops a tab's stack here; it only shows the exit dialog.
	    ViewUtil.showExitDialog(this);
	}
	
	/**
	 * 清理tab标签的内容
	 * @param tabIndex 标签的索引
	 */
	public void destoryTabContent(int tabIndex) {
		LogUtil.d(TAG, "destoryTabContent:"+tabIndex);
		FrameLayout container = frameTab[tabIndex];
		Stack<ViewClassData> stackData = activityStack[tabIndex];
		
		if(stackData!=null) {
			// Pops every record, removing its view from the tab's frame and destroying the child
			// with finish set, so the next selection of this tab starts its root activity again.
			while (stackData.size() > 0) {
				ViewClassData data = stackData.pop();
				container.removeView(data.view);
				getLocalActivityManager().destroyActivity(data.uUId, true);
			}
		}
		
		// Restores the background cleared by startNewActivity.
		container.setBackgroundResource(R.drawable.bg);
	}

	protected void onStop() {
		// Tells onStart to restart the current tab's top child when the frame is started again.
		mIsStoped = true;

		LogUtil.d(" Frame onStop");
		super.onStop();
	}

}
