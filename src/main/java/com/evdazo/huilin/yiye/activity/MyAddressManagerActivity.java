/*
 * Shows the signed-in customer's saved addresses in a pull-to-refresh list, loaded ten per page
 * from the getcustomeraddresslist request. loadData sends the request and paser turns the response
 * into list items, while the refresh and load-more callbacks move pageIndex. isLoading stops a
 * second request from starting while one is in flight. Other screens can call reloadAddress to
 * broadcast a reload, which the receiver registered in onCreate and removed in onDestroy turns
 * into a list refresh. When started with is_use_new_address true, tapping an address returns it to
 * the caller.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.sdk.utils.LogUtil;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.adapter.MyAddressListAdapter;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.MyAddressListManager;
import com.evdazo.huilin.yiye.model.MyAddressListBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.widget.PullRefreshListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class MyAddressManagerActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String BROADCAST_RECEIVER_RELOAD_ADDRESS = "com.huilin.yiye.activity.MyAddressManagerActivity";

	private String TAG = MyAddressManagerActivity.class.getSimpleName();
	private PullRefreshListView mListView;
	MyAddressListAdapter adapter;
	/**
	 * The page to request next. It starts at 1, and whenever a page after the first fails it is
	 * moved back by one, so the next load-more asks for that same page again.
	 */
	private int pageIndex = 1;
	private final int pageSize = 10;
	/**
	 * True from the moment loadData sends a request until onFinish runs. While it is set, loadData
	 * does nothing and the refresh and load-more callbacks end their spinner at once.
	 */
	private boolean isLoading;

	private View emptyView;
	private ImageView emptyIcon;
	private TextView emptyText;

	// 是否为选择地址模式，点击条目时返回所选地址
	boolean isUserNewAddress;

	/**
	 * Static, so other screens can ask for a reload without holding this activity. The broadcast
	 * only reaches the receiver while an instance is between onCreate and onDestroy.
	 */
	public static void reloadAddress(Context context) {
		Intent reloadIntent = new Intent(BROADCAST_RECEIVER_RELOAD_ADDRESS);
		context.sendBroadcast(reloadIntent);
	}

	private BroadcastReceiver mReloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (BROADCAST_RECEIVER_RELOAD_ADDRESS
					.equals(intent.getAction())) {
				LogUtil.i(TAG, "reload address...");
				// A reload that arrives while a page is still loading is dropped, not queued.
				if (!isLoading) {
					mListView.triggerRefresh(true);
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manager);

		isUserNewAddress = getIntent().getBooleanExtra("is_use_new_address",
				false);

		initViews();
		loadData(true);

		IntentFilter intentFilter = new IntentFilter(
				BROADCAST_RECEIVER_RELOAD_ADDRESS);
		registerReceiver(mReloadReceiver, intentFilter);
	}

	private void initViews() {
		findViewById(R.id.btn_addr_mang_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_btn_addr_mang_title)).setText("地址管理");

		findViewById(R.id.btn_add_address).setOnClickListener(this);

		mListView = (PullRefreshListView) findViewById(R.id.listview_addr_manger);

		emptyView = findViewById(R.id.empty_layout);
		emptyText = (TextView) findViewById(R.id.empty_tip);
		emptyIcon = (ImageView) findViewById(R.id.empty_icon);

		adapter = new MyAddressListAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setCanRefresh(true);
		mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

			@Override
			public void onRefresh() {
				if (isLoading) {
					mListView.onRefreshComplete(null);
				} else {
					// Load-more stays off until the page-1 response reports more pages. The list
					// is cleared first so page 1 is not appended to stale items.
					mListView.setCanLoadMore(false);
					pageIndex = 1;
					adapter.getMyAddressList().clear();
					adapter.notifyDataSetChanged();
					loadData(false);
				}
			}

			@Override
			public void onLoadMore() {
				if (isLoading) {
					mListView.onLoadMoreComplete();
				} else {
					// Incremented before the request is sent. If that page fails, the failure
					// handlers or paser step it back, e.g. a failed page 2 leaves pageIndex at 1,
					// so the next load-more requests page 2 again.
					pageIndex++;
					loadData(false);
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isUserNewAddress) {
					// 返回所选地址
					Object obj = mListView.getItemAtPosition(position);
					// Positions whose item is not a MyAddressListBean are ignored, and the screen
					// stays open.
					if (obj != null && obj instanceof MyAddressListBean) {
						Intent data = new Intent();
						data.putExtra("return_MyAddressListBean",
								(MyAddressListBean) obj);
						setResult(RESULT_OK, data);
						finish();
					}

				}

			}
		});

	}

	private void loadData(final boolean isShowLoading) {
		// Overlapping calls are silent no-ops and nothing is queued, so a caller that needs to
		// know whether its call ran must check isLoading itself.
		if (!isLoading) {
			isLoading = true;
			Bundle bundle = new Bundle();
			bundle.putInt("addressid", 0);
			// customerid is Constants.userId converted with ConvertToUtils.toInt; pageindex and
			// pagesize drive the server's paging.
			bundle.putInt("customerid", ConvertToUtils.toInt(Constants.userId));
			bundle.putString("buytel", "");
			bundle.putInt("pageindex", pageIndex);
			bundle.putInt("pagesize", pageSize);
			bundle.putInt("status", -2);
			ResponseClient.post("getcustomeraddresslist", bundle, false,
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							if (isShowLoading) {
								showLoading(R.string.please_wait);
							}
						}

						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							LogUtil.d(TAG, "onSuccess: " + response);
							paser(response);
						}

						// Runs after both success and failure, so it is the one place that clears
						// isLoading and ends whichever refresh or load-more spinner was showing.
						@Override
						public void onFinish() {
							super.onFinish();
							hideLoading();
							isLoading = false;
							mListView.onLoadMoreComplete();
							mListView.onRefreshComplete(null);
						}

						@Override
						public void onFailure(Throwable e,
								JSONObject errorResponse) {
							super.onFailure(e, errorResponse);
							LogUtil.d(TAG, "onFailure: " + errorResponse);
							if (pageIndex > 1) {
								pageIndex--;
							}
							mListView.setEmptyView(emptyView);
							emptyText
									.setText(new ResponseStatus(errorResponse)
											.getNotice());
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							LogUtil.d(TAG, "onError: " + content);
							if (pageIndex > 1) {
								pageIndex--;
							}
							mListView.setEmptyView(emptyView);
							emptyText.setText(getString(R.string.loading_server_failure));
							// Only this failure branch wires the empty icon as a retry. Tapping it
							// calls loadData(true) with the current pageIndex.
							emptyIcon.setOnClickListener(MyAddressManagerActivity.this);
						}
					});
		}
	}

	/**
	 * Handles three outcomes. An unparsable response (result null) or a reply marked not succeeded
	 * rolls pageIndex back, as the failure handlers do. A succeeded reply either shows the empty
	 * tip when it has no addresses, or sorts the page, sets load-more from isHasMore and appends
	 * the page to the adapter.
	 */
	protected void paser(JSONObject response) {
		MyAddressListManager.Result result = new MyAddressListManager()
				.parseJson(response);
		if (result == null) {
			if (pageIndex > 1) {
				pageIndex--;
			}
			mListView.setEmptyView(emptyView);
			emptyText.setText(getString(R.string.analyse_data_failed));
		} else {
			if (result.isSucceed()) {
				List<MyAddressListBean> addressListBeans = result
						.getMyAddressList();
				if (addressListBeans.isEmpty()) {
					mListView.setEmptyView(emptyView);
					emptyText.setText(getString(R.string.my_address_is_null_tips));
				} else {
					sortAddressByStatus(addressListBeans);
					// Load-more is only turned back on here, from the has-more flag of a non-empty
					// page.
					mListView.setCanLoadMore(result.isHasMore());
					adapter.addData(addressListBeans);
					adapter.notifyDataSetChanged();
				}
			} else {
				if (pageIndex > 1) {
					pageIndex--;
				}
				showToast(result.getNotice());
			}
		}
	}

	/* 默认地址优先 */
	private void sortAddressByStatus(List<MyAddressListBean> addressListBeans) {
		// Sorting is done per fetched page, so each page is ordered on its own before it reaches
		// the adapter.
		Collections.sort(addressListBeans,
				new Comparator<MyAddressListBean>() {

					@Override
					public int compare(MyAddressListBean lhs,
							MyAddressListBean rhs) {
						// Sorts by status in descending order, so the highest status comes first;
						// e.g. statuses 0, 1, 0 become 1, 0, 0. Collections.sort is stable, so
						// addresses with equal status keep the server's order.
						return rhs.getStatus() - lhs.getStatus();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_addr_mang_back:
				finish();
				break;
			case R.id.btn_add_address:
				gotoNewActivity(MyAddressManagerActivity.this,
						AddMyAddressActivity.class);
				break;
			case R.id.empty_icon:
				loadData(true);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReloadReceiver);
	}
}
