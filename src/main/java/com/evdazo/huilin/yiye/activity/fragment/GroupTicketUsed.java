/*
 * Lists the customer's used group-purchase coupons from getconsumecouponlist (couponstatus 1),
 * loading them only when needed. The first fetch waits until MyGroupTicketActivity calls the
 * registered LoadTicketCurrentLisener with this tab's index. Other code can reload the list
 * through reLoadGroupUsedData, which broadcasts an intent whose action is TAG. The receiver for it
 * is registered on the activity from onCreate to onDestroy, and it clears the list and fetches
 * page 1 again. In loadData, paging, the isLoading guard and the rollback of a failed page work
 * through pageIndex and requestPage. parserJSONUsedQuan turns each response into rows or an
 * empty-layout hint.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.activity.BaseFragmentActivity;
import com.evdazo.huilin.yiye.activity.MyGroupTicketActivity;
import com.evdazo.huilin.yiye.adapter.MyGroupTicketUsedAdapter;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.MyCouponUsedListManager;
import com.evdazo.huilin.yiye.model.MyCouponUsedListBean;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.widget.PullRefreshListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的团购券-已使用fragment
 */
public class GroupTicketUsed extends Fragment implements View.OnClickListener{
	
	/**
	 * Static so that reLoadGroupUsedData can use it without an instance; it is also the broadcast
	 * action that mReloadReceiver listens for.
	 */
	private static String TAG = GroupTicketUsed.class.getSimpleName();
	private PullRefreshListView mListView;
	private TextView emptyText;
	private ImageView emptyIcon;
	private View emptyView;
	MyGroupTicketUsedAdapter adapter;
	/**
	 * Set in onAttach, which runs before onCreate in the fragment lifecycle, so the receiver
	 * registration and adapter creation can use it. The cast ties this fragment to
	 * MyGroupTicketActivity.
	 */
	MyGroupTicketActivity attach;
	private boolean isLoading;
	/**
	 * This tab's index as passed to onLoad: 1 until the first load, then -1, so later switches
	 * back to this tab fetch nothing.
	 */
	private int mStartIndex = 1;//本页对应的页面序号，与onLoad的index比较
	private final int pageSize = 10;//服务器分页每页条数
	private int pageIndex = 1;//服务器分页页数
	
	/**刷新动态数据**/
	public static void reLoadGroupUsedData(MyGroupTicketActivity context) {
		// The action is TAG, which mReloadReceiver matches; the broadcast has an effect only while
		// a fragment has its receiver registered.
		context.sendBroadcast(new Intent(TAG));
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		attach = (MyGroupTicketActivity)activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter(TAG);
		// Registered on the activity and paired with unregisterReceiver in onDestroy, so the
		// receiver lives only as long as the fragment.
		attach.registerReceiver(mReloadReceiver, intentFilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG, "onDestory");
		attach.unregisterReceiver(mReloadReceiver);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View inflaterView = inflater.inflate(R.layout.fragment_groupticket_used,container,false);
		mListView = (PullRefreshListView)inflaterView.findViewById(R.id.used_listview);
		emptyView = inflaterView.findViewById(R.id.empty_layout);
		emptyText = (TextView)inflaterView.findViewById(R.id.empty_tip);
		emptyIcon = (ImageView)inflaterView.findViewById(R.id.empty_icon);
		return inflaterView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new MyGroupTicketUsedAdapter(attach);
		mListView.setAdapter(adapter);
		mListView.setCanRefresh(true);
		//设置当前页面加载监听
		attach.setLoadTicketCurrentLisener(new MyGroupTicketActivity.LoadTicketCurrentLisener() {
			@Override
			public void onLoad(int index) {
				//当前页面是否需要加载
				if(mStartIndex == index){
					// The tab's first fetch, shown with the loading dialog.
					loadData(true);
					mStartIndex = -1;//已加载，再切换页面不重复加载
				}
			}
		});
 
		
		mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
			@Override
			public void onRefresh() {
				if (isLoading) {
					mListView.onRefreshComplete(null);
				} else {
					// Load-more stays off until parserJSONUsedQuan applies hasMore from the new
					// first page.
					mListView.setCanLoadMore(false);
					pageIndex = 1;//重置页数
					adapter.getGroupPurchaseLists().clear();
					adapter.notifyDataSetChanged();
					loadData(false);
				}
			}

			@Override
			public void onLoadMore() {
				if (isLoading) {
					mListView.onLoadMoreComplete();
				} else {
					pageIndex = pageIndex + 1;//页面+1
					loadData(false);
				}
			}
		});
	}
	
	protected void loadData(final boolean showLoading) {
		
    	
		Bundle bundle = new Bundle();
		bundle.putInt("customerid", ConvertToUtils.toInt(Constants.userId));
		bundle.putInt("producttype", 2);
		bundle.putInt("couponstatus", 1);//0 未使用   1    已使用   2  已过期     
		bundle.putInt("pagesize", pageSize);
		bundle.putInt("pageindex", pageIndex);
		// The page this request asked for. Failures roll pageIndex back by one only if nothing
		// changed it since. For example, a failed page 2 goes back to 1, while a refresh that
		// reset it to 1 is left alone.
		final int requestPage = pageIndex;
		
		JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				LogUtil.d(TAG, "onSuccess:"+response);
				parserJSONUsedQuan(response);
			}
			@Override
			public void onStart() {
				super.onStart();
				LogUtil.d(TAG, "onStart");
				// Here isLoading is set in onStart, so the pull guard applies only once the client
				// has started the request.
				isLoading = true;
				if (showLoading) {
					((BaseFragmentActivity)getActivity()).showLoading(R.string.loading_please_wait);
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				LogUtil.d(TAG, "onFinish");
				isLoading = false;
				// Both indicators are closed because the handler cannot tell whether a refresh or
				// a load-more started it.
				mListView.onLoadMoreComplete();
				mListView.onRefreshComplete(null);
				if (getActivity() != null) {
					((BaseFragmentActivity)getActivity()).hideLoading();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				LogUtil.d(TAG, "onFailure:"+content);
				super.onFailure(error, content);
				if (requestPage > 1 && pageIndex == requestPage) {
					pageIndex = requestPage - 1;
				}
				mListView.setEmptyView(emptyView);
				emptyText.setText(getString(R.string.loading_server_failure));
				emptyIcon.setOnClickListener(GroupTicketUsed.this);
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				LogUtil.d(TAG, "onFailure:"+errorResponse.toString());
				super.onFailure(e, errorResponse);
				if (requestPage > 1 && pageIndex == requestPage) {
					pageIndex = requestPage - 1;
				}
				mListView.setEmptyView(emptyView);
			}
		};
		// This endpoint is posted with the cache flag off.
		ResponseClient.post("getconsumecouponlist", bundle, false, mResponseHandler);
	}
		
	
	private void parserJSONUsedQuan(JSONObject response){
		//decode JSON数据
		MyCouponUsedListManager manager = new MyCouponUsedListManager();
		MyCouponUsedListManager.Result result = manager.parseResult(response);
		if ( result == null ) {
			mListView.setEmptyView(emptyView);
			emptyText.setText(getString(R.string.analyse_data_failed));
		} else {
			if ( result.isSucceed() ) {
				// hasMore is applied before the empty check, so an empty first page also updates
				// load-more from the server's flag.
				mListView.setCanLoadMore(result.isHasMore());
				List<MyCouponUsedListBean> mCouponList = result.getMyCouponList();
				if( pageIndex ==1 && mCouponList.isEmpty()){
					mListView.setEmptyView(emptyView);
					emptyText.setText("当前没有已经使用"+"的团购券");
					return ;
				}
				adapter.addMoreData(mCouponList);//传给适配器盛放数据
				adapter.notifyDataSetChanged();
			} else {
				mListView.setEmptyView(emptyView);
			}
		}
	}

	/**通过广播 刷新动态数据**/
	private BroadcastReceiver mReloadReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TAG.equals(intent.getAction())) {
				LogUtil.d(TAG, "reloading used data...");
				// Reloads from page 1 without the dialog.
				reloadUsed();
			}
		}
	};
	
	/**加载数据  服务器**/
	private void reloadUsed() {
		// Clears the rows and disables load-more before requesting page 1, like a pull-to-refresh.
		adapter.getGroupPurchaseLists().clear();
		adapter.notifyDataSetChanged();
		mListView.setCanLoadMore(false);
		pageIndex = 1;
		loadData(false);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.empty_icon:
				// Hides the empty layout and requests the current pageIndex again, with the
				// dialog.
				emptyView.setVisibility(View.GONE);
				loadData(true); 
				break;
		}
	}
}
