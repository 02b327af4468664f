/*
 * Shows the signed-in customer's unpaid orders in a pull-to-refresh list, fetched page by page
 * from the "getorderlist" service. A pull-down, or a successful return under REQUESTCODE_PAY,
 * clears the adapter, resets to page 1 and reloads, while a pull-up asks for the next page. The
 * isLoading flag is set in each request's onStart and cleared in its onFinish, and the gestures
 * check it so that they do not start a second request. pageIndex is shared by the gestures and the
 * response handler.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.adapter.MyOrderWaitingPayAdapter;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.MyOrderListManager;
import com.evdazo.huilin.yiye.model.MyOrderListBean;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.widget.PullRefreshListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 待付款订单列表Activity
 */
public class MyOrderWaitingPayActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request code that onActivityResult matches; a RESULT_OK coming back under it triggers a full
	 * reload from page 1.
	 */
	public static final int REQUESTCODE_PAY = 1;

	private View emptyView;
	private TextView emptyText;

	private final int pageSize = 10;
	/**
	 * One-based page number sent with each request; load-more raises it and a failed request
	 * lowers it again.
	 */
	private int pageIndex = 1;
	/**
	 * True from a request's onStart to its onFinish; a gesture made in that window only closes its
	 * own indicator.
	 */
	private boolean isLoading;

	private PullRefreshListView mListView;

	MyOrderWaitingPayAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder_waiting_pay);
		initViews();
		// Passing true shows the blocking loading dialog for this first load only; refresh and
		// load-more pass false because the list shows its own indicator.
		loadData(true);
	}

	private void initViews() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("待付款订单");

		mListView = (PullRefreshListView) findViewById(R.id.myorder_waiting_pay_listview);
		emptyView = findViewById(R.id.empty_layout);
		emptyText = (TextView) findViewById(R.id.empty_tip);

		adapter = new MyOrderWaitingPayAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setCanRefresh(true);
		mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

			@Override
			public void onRefresh() {
				if (isLoading) {
					mListView.onRefreshComplete(null);
				} else {
					// Load-more stays off until the page-1 response sets it again from its hasMore
					// flag.
					mListView.setCanLoadMore(false);
					pageIndex = 1;
					// The old rows are dropped before the request, so page 1 replaces them instead
					// of being appended after them.
					adapter.getMyOrderList().clear();
					adapter.notifyDataSetChanged();
					loadData(false);
				}
			}

			@Override
			public void onLoadMore() {
				if (isLoading) {
					mListView.onLoadMoreComplete();
				} else {
					// After pages 1 and 2 have loaded, this asks for page 3; if that request
					// fails, pageIndex drops back to 2.
					pageIndex++;
					loadData(false);
				}
			}
		});
	}

	private void loadData(boolean isComing) {
		Bundle bundle = new Bundle();
		bundle.putInt("customerid", ConvertToUtils.toInt(Constants.userId));
		bundle.putInt("pagesize", pageSize);
		bundle.putInt("pageindex", pageIndex);
		bundle.putInt("status", 1);
		JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				isLoading = true;
				if (isComing)
					showLoading(R.string.loading_please_wait);
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				LogUtil.d("", "onSuccess: " + response);
				MyOrderListManager.Result result = new MyOrderListManager()
						.parseResult(response);
				// A null result means the response could not be parsed, so the empty view shows
				// the parse-failure text.
				if (result == null) {
					mListView.setEmptyView(emptyView);
					emptyText
							.setText(getString(R.string.analyse_data_failed));
				} else {
					if (result.isSucceed()) {
						mListView.setCanLoadMore(result.isHasMore());
						List<MyOrderListBean> mOrderList = result
								.getMyOrderList();

						// Only an empty first page shows the empty view; an empty later page is
						// appended as nothing.
						if (mOrderList.isEmpty()&&pageIndex==1) {
							mListView.setEmptyView(emptyView);
						} else {
							adapter.addData(mOrderList);
							adapter.notifyDataSetChanged();
						}
					} else {
						showMsg(result.getNotice());
					}
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				// Rolls the page back so the next pull-up asks for the same page again; page 1 is
				// never lowered.
				if (pageIndex > 1)
					pageIndex--;
				LogUtil.d("", "onFailure:" + errorResponse);
				mListView.setEmptyView(emptyView);
				emptyText.setText("获取待付款订单失败");
			}

			@Override
			public void onFinish() {
				// Runs after either success or failure, so the dialog and both list indicators are
				// always dismissed and gestures are re-enabled.
				super.onFinish();
				isLoading = false;
				hideLoading();
				mListView.onRefreshComplete(null);
				mListView.onLoadMoreComplete();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (pageIndex > 1)
					pageIndex--;
				LogUtil.d("", "onFailure:" + content);
				// This failure path also shows a toast, unlike the JSON-error path above.
				showToast(R.string.loading_server_failure);
				mListView.setEmptyView(emptyView);
				emptyText.setText(getString(R.string.loading_server_failure));
			}

		};
		ResponseClient.post("getorderlist", bundle, false, mResponseHandler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only REQUESTCODE_PAY is handled; all results are still passed on to super.
		switch (requestCode) {
		case REQUESTCODE_PAY:
			if (resultCode == RESULT_OK) {
				reloadOrders();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Same reset as a pull-down refresh: clear the rows, go back to page 1 and load without the
	 * dialog.
	 */
	private void reloadOrders() {
		adapter.getMyOrderList().clear();
		adapter.notifyDataSetChanged();
		pageIndex = 1;
		loadData(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

}
