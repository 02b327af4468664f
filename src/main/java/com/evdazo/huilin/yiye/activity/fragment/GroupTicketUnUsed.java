/*
 * Lists the customer's unused group-purchase coupons (getcouponlist with couponstatus 0) in a
 * pull-to-refresh list, and tapping a row opens that coupon's order detail page. Refresh clears
 * the adapter and asks for page 1, load-more increments pageIndex, and a failed later page is
 * rolled back so it is requested again. loadRequest sets isLoading itself before posting and
 * passes a cache flag and the "unused" key to ResponseClient. onCache parses the cached body only
 * when Engine.hasInternet reports no connection. Every response, live or cached, goes through
 * parserJSON, which appends rows or fills the empty layout.
 */
package com.evdazo.huilin.yiye.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.Engine;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.activity.BaseFragmentActivity;
import com.evdazo.huilin.yiye.adapter.MyGroupTicketUnUsedAdapter;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.MyCouponListManager;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.model.MyCouponListBean;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.widget.PullRefreshListView;

import java.util.List;

import org.json.JSONObject;

public class GroupTicketUnUsed extends Fragment implements View.OnClickListener{
	private String TAG = GroupTicketUnUsed.class.getSimpleName();
	private PullRefreshListView mListView;
	private TextView emptyText;
	private ImageView emptyIcon;
	private View emptyView;
	MyGroupTicketUnUsedAdapter adapter;
	/**
	 * Cache flag passed to ResponseClient.post; it is set to true whenever page 1 is requested.
	 */
	private boolean isCache;
	/**
	 * Set in loadRequest before posting and cleared in onFinish; the pull callbacks start no new
	 * request while it is true.
	 */
	private boolean isLoading;

	private final int pageSize = 10;//服务器分页每页条数
	private int pageIndex = 1;//服务器分页页数

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View inflaterView = inflater.inflate(R.layout.fragment_groupticket_unused,container,false);
		mListView = (PullRefreshListView)inflaterView.findViewById(R.id.unused_listview);
		emptyView = inflaterView.findViewById(R.id.empty_layout);
		emptyText = (TextView)inflaterView.findViewById(R.id.empty_tip);
		emptyIcon = (ImageView)inflaterView.findViewById(R.id.empty_icon);
		return inflaterView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new MyGroupTicketUnUsedAdapter(getActivity());
		mListView.setAdapter(adapter);
		mListView.setCanRefresh(true);
		// First page, with the loading dialog; the pull and item-click listeners are attached
		// after this call.
		loadRequest(true);
		mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
			@Override
			public void onRefresh() {
				if (isLoading) {
					mListView.onRefreshComplete(null);
				} else {
					// Load-more stays off until parserJSON applies hasMore from the new first
					// page.
					mListView.setCanLoadMore(false);
					pageIndex = 1;//重置页数
					adapter.getMyCouponLists().clear();
					adapter.notifyDataSetChanged();
					loadRequest(false);
				}
			}

			@Override
			public void onLoadMore() {
				if (isLoading) {
					mListView.onLoadMoreComplete();
				} else {
					pageIndex = pageIndex + 1;//页面+1
					loadRequest(false);
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only items that are a MyCouponListBean open the order detail, keyed by the
				// bean's order id; any other item is ignored.
				Object obj = mListView.getItemAtPosition(position);
				if (obj!=null && obj instanceof MyCouponListBean) {
					MyCouponListBean mMyCouponListBean = (MyCouponListBean)obj;
					OpenPageManager.openOrderDetail(getActivity(), mMyCouponListBean.getOrderId());
				}
			}
		});
	}

		
	private void loadRequest(final boolean showLoading) {
		if(pageIndex == 1){
			isCache = true;
		}
		// Set before posting rather than in onStart, so the flag is already true before the
		// handler's first callback.
		isLoading = true;
		// The page this request asked for. The failure handlers roll pageIndex back only while it
		// still equals this page. For example, a failed page 3 resets it to 2, but it is left
		// alone once a refresh has reset it to 1.
		final int requestPage = pageIndex;
		Bundle bundle = new Bundle();
		bundle.putInt("customerid", ConvertToUtils.toInt(Constants.userId));
		bundle.putInt("producttype", 2); //团购券
		bundle.putInt("orderid", 0);// 订单ID(团购券或者商品的)
		bundle.putInt("couponid", 0);// 用户团购券唯一ID
		bundle.putInt("couponstatus", 0);//(0 未使用   1    已使用   2  已过期  )   
		bundle.putInt("pagesize", pageSize);
		bundle.putInt("pageindex", pageIndex);
		// Cache key for this list, sent in the bundle along with the isCache flag passed to post.
		bundle.putString("cache", "unused");
		
		JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				if (showLoading) {
					((BaseFragmentActivity)getActivity()).showLoading(R.string.loading_please_wait);
				}
			}
			@Override
			public void onFinish() {
				LogUtil.d(TAG, "onFinish");
				// The activity is read when the callback runs, so a detached fragment skips hiding
				// the dialog.
				Activity activity = getActivity();
				if (activity != null) {
					((BaseFragmentActivity)activity).hideLoading();
				}
				mListView.onLoadMoreComplete();
				mListView.onRefreshComplete(null);
				isLoading = false;
			}
			@Override
			public void onSuccess(JSONObject response) {
				LogUtil.d(TAG, "onSuccess:"+response);
				super.onSuccess(response);
				parserJSON(response);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				LogUtil.d(TAG, "onFailure: "+content);
				if (requestPage > 1 && pageIndex == requestPage) {
					pageIndex = requestPage - 1;
				}
				// Shows the failure text and lets the empty icon retry through onClick.
				mListView.setEmptyView(emptyView);
				emptyText.setText(getString(R.string.loading_server_failure));
				emptyIcon.setOnClickListener(GroupTicketUnUsed.this);
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				LogUtil.d("onFailure:"+errorResponse);
				if (requestPage > 1 && pageIndex == requestPage) {
					pageIndex = requestPage - 1;
				}
				super.onFailure(e, errorResponse);
				mListView.setEmptyView(emptyView);
			}
			@Override
			public void onCache(String content) {
				LogUtil.d(TAG, "onCache:"+content);
				// An empty or missing cached body is ignored.
				if(TextUtils.isEmpty(content)){
					return ;
				}
				try {
					// The cached copy is parsed only when there is no connection. A body that is
					// not valid JSON is caught and only printed.
					boolean hasInternet = Engine.hasInternet(getActivity());
					if(!hasInternet){
						JSONObject jsonObject = new JSONObject(content);
						parserJSON(jsonObject);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onCache(content);
			}
		};
		ResponseClient.post("getcouponlist", bundle, isCache, mResponseHandler);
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
			List<MyCouponListBean> myGroupPurchaseList = result.getMyCouponList();
			// An empty first page shows the no-unused-coupons hint and leaves the load-more
			// setting unchanged; otherwise hasMore is applied and the rows are appended.
			if( pageIndex ==1 && myGroupPurchaseList.size() == 0 ){
				mListView.setEmptyView(emptyView);
				emptyText.setText("当前没有未使用的团购券");
				return ;
			}else{
				mListView.setCanLoadMore(result.isHasMore());
				adapter.addMoreData(myGroupPurchaseList);
				adapter.notifyDataSetChanged();
			}
		} else {
			// A parsed result that reports failure shows the empty layout and logs the server's
			// notice.
			mListView.setEmptyView(emptyView);
			LogUtil.d(TAG, result.getNotice());
		}
	}
	
	/**加载数据  服务器**/
	private void reloadUnUsed() {
		adapter.getMyCouponLists().clear();
		adapter.notifyDataSetChanged();
		mListView.setCanLoadMore(false);
		pageIndex = 1;
		loadRequest(false);
	}
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.empty_icon:
			emptyView.setVisibility(View.GONE);
			// Hides the empty layout and requests the current pageIndex again, with the dialog.
			loadRequest(true); 
			break;
		}
	}
	
}
