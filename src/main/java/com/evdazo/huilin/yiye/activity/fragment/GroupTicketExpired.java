/*
 * Shows the signed-in customer's expired group-purchase coupons in a pull-to-refresh list, fetched
 * page by page from getcouponlist with couponstatus 2. onActivityCreated sets up the adapter and
 * requests the first page with a loading dialog. Pull-to-refresh clears the adapter and restarts
 * at page 1, while load-more advances pageIndex. The isLoading flag is set in onStart and cleared
 * in onFinish, so a pull made during a request only closes its indicator. Responses go through
 * parserJSON, which appends rows or shows the empty layout, and tapping the empty icon after a
 * server failure requests pageIndex again.
 */
package com.evdazo.huilin.yiye.activity.fragment;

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
import com.evdazo.huilin.yiye.activity.MyGroupTicketActivity;
import com.evdazo.huilin.yiye.adapter.MyGroupTicketExpiredAdapter;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.MyCouponListManager;
import com.evdazo.huilin.yiye.model.MyCouponListBean;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.widget.PullRefreshListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的团购券-已过期fragment
 * @see android.support.v4.app.Fragment
 */
public class GroupTicketExpired extends Fragment implements View.OnClickListener{
	
	private String TAG = GroupTicketExpired.class.getSimpleName();
	private PullRefreshListView mListView;
	private TextView emptyText;
	private ImageView emptyIcon;
	private View emptyView;
	MyGroupTicketExpiredAdapter adapter;
	/**
	 * True from a request's onStart until its onFinish; while it is true, the refresh and
	 * load-more callbacks start no second request.
	 */
	private boolean isLoading;
	private int mIndex = 1;
	private final int pageSize = 10;//服务器分页每页条数
	/**
	 * 1-based page sent as pageindex. Page 1 means a fresh list, so parserJSON shows the empty
	 * hint only when page 1 comes back empty.
	 */
	private int pageIndex = 1;//服务器分页页数
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View inflaterView = inflater.inflate(R.layout.fragment_groupticket_expired,container,false);
		mListView = (PullRefreshListView)inflaterView.findViewById(R.id.expired_listview);
		emptyView = inflaterView.findViewById(R.id.empty_layout);
		emptyText = (TextView)inflaterView.findViewById(R.id.empty_tip);
		emptyIcon = (ImageView)inflaterView.findViewById(R.id.empty_icon);
		return inflaterView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new MyGroupTicketExpiredAdapter(getActivity());
		mListView.setAdapter(adapter);
		mListView.setCanRefresh(true);
		// The first page is loaded with showLoading true, so the activity's dialog covers it; the
		// pull listener is attached only after this call.
		loadData(true);	
		mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
			@Override
			public void onRefresh() {
				if (isLoading) {
					// A request is already running, so only the refresh indicator is closed; that
					// request's results still arrive and are shown.
					mListView.onRefreshComplete(null);
				} else {
					// Load-more stays off until parserJSON reads hasMore from the new first page,
					// so no load-more can run against the list being cleared.
					mListView.setCanLoadMore(false);
					pageIndex = 1;//重置页数
					adapter.getMyGroupExpiredLists().clear();
					adapter.notifyDataSetChanged();
					loadData(false);
				}
			}

			@Override
			public void onLoadMore() {
				if (isLoading) {
					mListView.onLoadMoreComplete();
				} else {
					// For example, once pages 1 and 2 are shown this requests page 3, and
					// parserJSON appends its rows through addMoreData.
					pageIndex = pageIndex + 1;//页面+1
					loadData(false);
				}
			}
		});
	}
	
	
	private void loadData(final boolean showLoading) {
		// Taken when the request is made and captured by the handler. It can be null if the
		// fragment is not attached, which is why the callbacks check it.
		final MyGroupTicketActivity activity = (MyGroupTicketActivity)getActivity();
		Bundle bundle = new Bundle();
		bundle.putInt("customerid", ConvertToUtils.toInt(Constants.userId));//获取用户id
		bundle.putInt("producttype", 2);
		bundle.putInt("orderid", 0);// 订单ID(团购券或者商品的)
		bundle.putInt("couponid", 0);// 用户团购券唯一ID
		bundle.putInt("couponstatus", 2);// 2  已过期       1    已使用
		bundle.putInt("pagesize", pageSize);
		bundle.putInt("pageindex", pageIndex);
		
		JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				isLoading = true;
				if (showLoading && activity != null) {
					activity.showLoading(R.string.loading_please_wait);
				}
			}

			@Override
			public void onFinish() {
				if (activity != null) {
					activity.hideLoading();
				}
				// Both indicators are closed because the handler cannot tell whether a refresh or
				// a load-more started it.
				mListView.onLoadMoreComplete();
				mListView.onRefreshComplete(null);
				isLoading = false;
				super.onFinish();
			}

			@Override
			public void onSuccess(JSONObject response) {
				LogUtil.d(TAG, "onSuccess:"+response);
				parserJSON(response);
				super.onSuccess(response);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				LogUtil.d(TAG, "onFailure: "+content);
				// A failed load-more page was never shown, so the next pull asks for it again.
				if (pageIndex > 1) {
					pageIndex = pageIndex - 1;
				}
				// Shows the empty layout with the server-failure text and makes its icon retry
				// through onClick.
				mListView.setEmptyView(emptyView);
				emptyText.setText(getString(R.string.loading_server_failure));
				emptyIcon.setOnClickListener(GroupTicketExpired.this);
				super.onFailure(error, content);
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				LogUtil.d("onFailure:"+errorResponse);
				super.onFailure(e, errorResponse);
				mListView.setEmptyView(emptyView);
			}
		};
		ResponseClient.post("getcouponlist", bundle, false, mResponseHandler);
	}
	
	private void parserJSON(JSONObject response){
		MyCouponListManager mManager = new MyCouponListManager();
		MyCouponListManager.Result result = mManager.parseResult(response);
		if ( result == null ) {
			mListView.setEmptyView(emptyView);
			emptyText.setText(getString(R.string.analyse_data_failed));
			return;
		}
		if ( result.isSucceed() ) {
			// The server's hasMore flag decides whether the list offers another load-more.
			mListView.setCanLoadMore(result.isHasMore());
			List<MyCouponListBean> myGroupPurchaseList = result.getMyCouponList();
			// An empty first page means there are no expired coupons at all; an empty later page
			// falls through and appends nothing.
			if( pageIndex ==1 && myGroupPurchaseList.size() == 0 ){
				mListView.setEmptyView(emptyView);
				emptyText.setText("当前没有"+"已过期"+"的团购券");
				return ;
			}
			adapter.addMoreData(myGroupPurchaseList);
			adapter.notifyDataSetChanged();
		} else {
			mListView.setEmptyView(emptyView);
			LogUtil.d(TAG, result.getNotice());
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.empty_icon:
				emptyView.setVisibility(View.GONE);
				// Hides the empty layout before retrying; loadData(true) reuses the current
				// pageIndex and shows the loading dialog.
				loadData(true); 
				break;
		}
	}
}
