/*
 * Shows a paged list of nearby partners fetched from the server, with filters that can change
 * while the list is on screen. onActivityCreated registers two broadcast receivers, wires
 * pull-to-refresh and load-more, and fires the first request. sendRequestForPartnerList builds a
 * JSON body from the App's location, the stored filter fields and startIndex, then posts it with a
 * handler that appends results or shows the empty view. The isLoading and reloadPending flags are
 * shared: a filter broadcast that arrives mid-request is held until the handler's onFinish reloads
 * page 1. A header row shows the current address and a button that relocates.
 */
package com.evdazo.huilin.yiye.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.evdazo.huilin.yiye.App;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.adapter.NearPartnerListAdapter;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.manager.PartnerListManager;
import com.evdazo.huilin.yiye.model.PartnerListBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;
import com.evdazo.huilin.yiye.util.ViewUtil;
import com.evdazo.huilin.yiye.util.locate.LocateTask;
import com.evdazo.huilin.yiye.widget.HighlightImageView;
import com.evdazo.huilin.yiye.widget.PullRefreshListView;

import java.util.List;

import org.json.JSONObject;

public class NearPartnerFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Tag passed to the lifecycle and response log calls.
	 */
	private String TAG = NearPartnerFragment.class.getSimpleName();
	
	//定位到达地址
	private TextView mAddress;
    //手动刷新位置按钮
	private HighlightImageView mRefesh;
	//listview头部
	private View mHeaderView;

	//获取周边商家的url
	private  static final String url = "getpartnerlist";
	
	//商家、服务列表
	private PullRefreshListView mListView;
	//加载更多的页码
	private int startIndex=1;
	//加载商家列表时的进度条
	private ProgressBar mProgressBar;
	//adapter
	private NearPartnerListAdapter adapter;
	
	/**
	 * Its click listener is only attached in onFinish; a click hides emptyView and requests again
	 * without resetting startIndex.
	 */
	private HighlightImageView emptyIcon;
	private TextView emptyTip;
	private View emptyView;

	/**
	 * Created in onActivityCreated and read on every request for the user's city code.
	 */
	private PreferencesManagerUtil manager;

	//定位信息及广播的IntentFilter的Action
	public static final String BROADCAST_RECEIVER_RELOAD_PARTNER_INFO_BIGZONE = NearPartnerFragment.class.getCanonicalName()+"_bigzone";
	/**
	 * Both this action and the order-type action are handled by mReloadReceivers; each action is
	 * the canonical class name plus a suffix.
	 */
	public  static final String BROADCAST_RECEIVER_RELOAD_PARTNER_INFO_CATEGORY = NearPartnerFragment.class.getCanonicalName()+"_category";
	public  static final String BROADCAST_RECEIVER_RELOAD_PARTNER_INFO_ORDERTYPE = NearPartnerFragment.class.getCanonicalName()+"_ordertype";
	//搜索框当前的搜索内容
	private String keysWords;
	//用户当前的给定的大区的CODE
	private String bigzonecode;
	//用户当前的给定的小区的CODE
	private String districtcode;
	//用户设置的一级商家种类
	private int category;
	//用户设置的二级商家种类
	private int subcategory;
	//用户选择的当前时的最便宜的价格
	private String minavgprice;
	//用户选择的当前最贵的价格
	private String maxavgprice;
	//当前城市的CODE
	private String cityCode = "00117001";
	//具体的排序类型
	private int orderType = 5;
	//是否正在处于刷新状态
	private boolean isLoading;
	//刷新期间收到的筛选条件，待刷新结束后重新加载
	private boolean reloadPending;
	//应用程序APP
	private App mApp;


	
	/**
	 * A broadcast that arrives while a request is running stores its area codes, and the list is
	 * reloaded once that request finishes.
	 */
	private BroadcastReceiver mReloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Both codes are overwritten, so a missing extra becomes null, and org.json's put with
			// a null value drops that key from the request.
			if(BROADCAST_RECEIVER_RELOAD_PARTNER_INFO_BIGZONE.equals(intent.getAction())){
				LogUtil.i("bigzone", "onReceive-broadcast");
				bigzonecode=intent.getStringExtra("bigzonecode");
				districtcode=intent.getStringExtra("districtcode");
				reloadOrDefer();
			}
		}
	};
	
	
	/**
	 * Category and order-type changes share one receiver, and both reloads are deferred while
	 * isLoading is true.
	 */
	private BroadcastReceiver mReloadReceivers = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (BROADCAST_RECEIVER_RELOAD_PARTNER_INFO_CATEGORY.equals(intent
					.getAction())) {
				LogUtil.i("category", "onReceive-broadcast");
				// A missing extra falls back to 0.
				category = intent.getIntExtra("category", 0);
				subcategory = intent.getIntExtra("subcategory", 0);
				reloadOrDefer();
			} else if (BROADCAST_RECEIVER_RELOAD_PARTNER_INFO_ORDERTYPE
					.equals(intent.getAction())) {
				LogUtil.i("ordertype", "onReceive-broadcast");
				// Falls back to 0 when absent; only 5 and 6 make the request ascending.
				orderType = intent.getIntExtra("ordertype", 0);
				reloadOrDefer();
			}
		}
	};
	
	 /**
     * send Broadcast for reload partner's info
     * @param context
     */
    public static void reloadInfoByBigZone(Context context,String bigZoneCode,String districtCode){
    	// The receiver matches on the action alone, so other screens can change filters without
    	// holding a reference to this fragment.
    	Intent intent = new Intent(BROADCAST_RECEIVER_RELOAD_PARTNER_INFO_BIGZONE);
    	intent.putExtra("bigzonecode", bigZoneCode);
    	intent.putExtra("districtcode", districtCode);
    	context.sendBroadcast(intent);
    	LogUtil.i("bigzone", "send-broadcast");
    }
	
	 /**
     * send Broadcast for reload partner's info
     * @param context
     */
    public static void reloadInfoByCategory(Context context,int category,int subCategory){
    	Intent intent = new Intent(BROADCAST_RECEIVER_RELOAD_PARTNER_INFO_CATEGORY);
    	intent.putExtra("category", category);
    	intent.putExtra("subcategory", subCategory);
    	context.sendBroadcast(intent);
    	LogUtil.i("category", "send-broadcast");
    }
    
    /**
     * send Broadcast for reload partner's info
     * @param context
     */
    public static void reloadInfoByOrderType(Context context,int orderType){
    	Intent intent = new Intent(BROADCAST_RECEIVER_RELOAD_PARTNER_INFO_ORDERTYPE);
    	intent.putExtra("ordertype", orderType);
    	context.sendBroadcast(intent);
    	LogUtil.i("orderType", "send-broadcast");
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtil.d(TAG, "onAttach");
		// Cached here because onCreateView and every request read the address and location from
		// it.
		mApp = (App) activity.getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_near_partner,
				container, false);
		mListView = (PullRefreshListView) view
				.findViewById(R.id.near_partner_listview);
		mProgressBar = (ProgressBar) view
				.findViewById(R.id.near_partner_progressbar);
		emptyView = view.findViewById(R.id.empty_layout);
		emptyIcon = (HighlightImageView) view.findViewById(R.id.empty_icon);
		emptyTip = (TextView) view.findViewById(R.id.empty_tip);
		
		// onCreateView runs before onActivityCreated, so the header is added before the adapter is
		// set at setAdapter.
		mHeaderView = View.inflate(mApp.getApplicationContext(), R.layout.addr_header_layout, null);
		mAddress = (TextView) mHeaderView.findViewById(R.id.text_header_address);
		// Shows the address the App holds now; only locate() updates it later.
		mAddress.setText(mApp.getAddress());
		mRefesh = (HighlightImageView) mHeaderView.findViewById(R.id.img_header_refesh);
		mRefesh.setOnClickListener(this);
		mListView.addHeaderView(mHeaderView);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.d(TAG, "onActivityCreated");
		// Registered on the hosting activity and paired with the unregister calls in onDestroy.
		IntentFilter intentFilter = new IntentFilter(
				BROADCAST_RECEIVER_RELOAD_PARTNER_INFO_BIGZONE); 
		getActivity().registerReceiver(mReloadReceiver, intentFilter);
		
		IntentFilter intentFilters = new IntentFilter(
				BROADCAST_RECEIVER_RELOAD_PARTNER_INFO_CATEGORY);
		intentFilters.addAction(BROADCAST_RECEIVER_RELOAD_PARTNER_INFO_ORDERTYPE);
		getActivity().registerReceiver(mReloadReceivers, intentFilters);
		
		manager = new PreferencesManagerUtil(getActivity());
		adapter = new NearPartnerListAdapter(getActivity());
		mListView.setAdapter(adapter);
		mListView.setCanRefresh(true);
		mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

			@Override
			public void onRefresh() {
				//如果正在刷新在不刷新，直接停止刷新
				if(isLoading){
					// Ends the pull gesture at once so the list does not stay in its refreshing
					// state.
					mListView.onRefreshComplete(null);
					return;
				}
				// Load-more stays off until a successful response reports another page.
				mListView.setCanLoadMore(false);
				startIndex = 1;
				// Clears the old rows so page 1 replaces the list instead of appending to it.
				adapter.getParterListBeans().clear();
				adapter.notifyDataSetChanged();
				sendRequestForPartnerList(true);
			}

			@Override
			public void onLoadMore() {
				//如果正在加载就不加载了
				if(isLoading){
					mListView.onLoadMoreComplete();
					return;
				}
				// Advanced before the request. If no page arrives, onFinish steps it back: from
				// page 2, load-more asks for 3, a failure leaves pageReceived false, and
				// startIndex returns to 2 so the next load-more retries 3.
				startIndex++;
				sendRequestForPartnerList(false);
			}

		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, which has no bean, so the instanceof check skips it.
				Object obj = mListView.getItemAtPosition(position);
				if(obj!=null && obj instanceof PartnerListBean){
					OpenPageManager.openPartnerDetail(getActivity(), ((PartnerListBean)obj).getPartnerId());
				}
			}
		});
		
		// The first page is loaded with the progress bar shown.
		sendRequestForPartnerList(true);
	}
	
	/**
	 * Reloads now, or after the running request finishes.
	 */
	private void reloadOrDefer() {
		if (isLoading) {
			reloadPending = true;
		} else {
			loadAgain();
		}
	}

	/**
	 * Same steps as onRefresh without its isLoading check; callers only reach it when no request
	 * is running.
	 */
	private void loadAgain() {
		mListView.setCanLoadMore(false);
		startIndex = 1;
		adapter.getParterListBeans().clear();
		adapter.notifyDataSetChanged();
		sendRequestForPartnerList(true);
	}

	/**
	 * 加载商家列表
	 */
	public void sendRequestForPartnerList(final boolean isShowBar) {
		try {
			// Reloaded from preferences on every request, so the field's initial value only lasts
			// until the first call.
			cityCode = manager.getUserCityCode("");
			
			// Whatever location the App holds now, which locate() may have replaced.
			BDLocation location = mApp.getLocation();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("imei", Constants.imei);
			jsonObject.put("msisdn", Constants.userMobile);
			jsonObject.put("longitude", location.getLongitude());
			jsonObject.put("latitude", location.getLatitude());
			jsonObject.put("keyword", keysWords);
			jsonObject.put("citycode", cityCode);
			jsonObject.put("districtcode", districtcode);
			jsonObject.put("bigzonecode", bigzonecode);
			jsonObject.put("category", category);
			jsonObject.put("subcategory",subcategory );
			jsonObject.put("ordertype", orderType);
			// Only order types 5 and 6 sort ascending; the default orderType 5 therefore starts
			// ascending.
			jsonObject.put("isasc", (orderType == 5 || orderType == 6)?true:false);
			// Page numbers start at 1, and each page holds 10 items.
			jsonObject.put("pageindex", startIndex);
			jsonObject.put("pagesize", 10);
			
			JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {

				// Each request builds a new handler, so this flag starts false for every request.
				private boolean pageReceived;

				@Override
				public void onStart() {
					LogUtil.d("start", "start");
					// isLoading is set only when the handler starts. It blocks refresh and
					// load-more, and defers the reload broadcasts, until onFinish.
					isLoading = true;
					if (isShowBar) {
						mProgressBar.setVisibility(View.VISIBLE);
					}
					super.onStart();
				}

				@Override
				public void onSuccess(JSONObject response) {
					LogUtil.d(TAG, "onSuccess"+response.toString());
					PartnerListManager.Result result = new PartnerListManager()
							.parseJson(response);
					// A null parse result means the body could not be read, so the parse-failure
					// tip is shown.
					if (result == null) {
						mListView.setEmptyView(emptyView);
						//1.数据异常
						emptyTip.setText(mApp.getString(R.string.analyse_data_failed));

						
					} else if (result.isSucceed()) {
						pageReceived = true;
						// The server's has-more flag alone decides whether load-more is offered.
						mListView.setCanLoadMore(result.isHasMorePage());
						List<PartnerListBean> parterListBeans = result
								.getPartnerList();
						// An empty first page shows the empty view and returns before
						// super.onSuccess; an empty later page just adds nothing.
						if(parterListBeans.size()==0 && startIndex == 1){
							mListView.setEmptyView(emptyView);
							return;
						}
						adapter.addData(parterListBeans);
						adapter.notifyDataSetChanged();
					} else {
						// A response that is not a success shows the empty view but leaves the tip
						// text as it was.
						mListView.setEmptyView(emptyView);
					}
					
					super.onSuccess(response);
				}

				@Override
				public void onFinish() {
					// Cleared before any pending reload, so the new request's onStart can set it
					// again for its own run.
					isLoading = false;
					// Only a load-more request (no progress bar) past page 1 that got no page is
					// rolled back; refreshes keep page 1.
					if (!isShowBar && !pageReceived && startIndex > 1) {
						startIndex--;
					}
					// Both completions are called whichever gesture started the request, so either
					// indicator is stopped.
					mListView.onLoadMoreComplete();
					mListView.onRefreshComplete(null);
					mProgressBar.setVisibility(View.GONE);
					emptyIcon.setOnClickListener(NearPartnerFragment.this);
					super.onFinish();
					// The flag is cleared before loadAgain, so a broadcast during the new request
					// can set it again and queue one more reload.
					if (reloadPending) {
						reloadPending = false;
						loadAgain();
					}
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					//3.网络异常
					LogUtil.d("failure", errorResponse.toString());
					mListView.setEmptyView(emptyView);
					// The tip shows the notice parsed from the error body.
					ResponseStatus responseStatus = new ResponseStatus(errorResponse);
					emptyTip.setText(responseStatus.getNotice());
					super.onFailure(e, errorResponse);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					LogUtil.d(TAG, "onFailure2:" + content);
					//2.服务器异常
					mListView.setEmptyView(emptyView);
					// A failure without a JSON body shows the generic server-failure tip.
					emptyTip.setText(mApp.getString(R.string.loading_server_failure));
					super.onFailure(error, content);
				}
			};
			ResponseClient.post(url, jsonObject, false, mResponseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.d(TAG, "onPause");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.d(TAG, "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG, "onDestroy");
		if (mReloadReceiver != null) {
			getActivity().unregisterReceiver(mReloadReceiver);
		}
		if(mReloadReceivers != null){
			getActivity().unregisterReceiver(mReloadReceivers);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.d(TAG, "onDetach");
		// Stops the shared LocateTask that locate() may have started, so no callback reaches a
		// detached fragment.
		LocateTask.getInstance().stopLocate();
	}
	
	@Override
	public void onClick(View v) {
		// One listener serves the header's refresh button and the empty-state icon, told apart by
		// view id.
		switch (v.getId()) {
		case R.id.img_header_refesh:
			locate();
			break;
		case R.id.empty_icon:
			emptyView.setVisibility(View.GONE);
			sendRequestForPartnerList(true);
			break;
		default:
			break;
		}
	}

	private void locate() {
		// Placeholder text while the rotation animation runs; both callbacks clear the animation
		// and replace the text.
		mAddress.setText("定位中...");
		 ViewUtil.showRoatationView(mRefesh, mApp.getApplicationContext());
		LocateTask.getInstance().startLocate(mApp.getApplicationContext(), new LocateTask.LocateInfoListener() {
			
			@Override
			public void locateSuccess(BDLocation location) {
				// The new location is stored for the next request but does not reload the list.
				mApp.setLocation(location);
				mAddress.setText(location.getAddrStr());
				mRefesh.clearAnimation();
			}
			
			@Override
			public void locateFailed() {
				mRefesh.clearAnimation();
				mAddress.setText("定位失败");
			}
		});
	}
}
