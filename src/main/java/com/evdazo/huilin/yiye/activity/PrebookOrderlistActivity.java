/*
 * Lists the user's prebooked orders under two tabs, status 1 (待使用) and 8 (已完成). Each request asks
 * "getsubscribeorderlist" for a page of 20. Tab clicks, pull-to-refresh and load-more all reset or
 * advance pageIndex and then call loadData. loadData guards on isLoading and tags each request
 * with requestSeq so a superseded reply is ignored. parserListData appends a successful page to
 * the adapter and turns load-more on or off. Failures roll pageIndex back so the next load-more
 * asks for the same page again.
 */
package com.evdazo.huilin.yiye.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.adapter.PrebookOrderListAdapter;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.PrebookOrderListManager;
import com.evdazo.huilin.yiye.model.PrebookOrderList;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.widget.PullRefreshListView;

import java.util.List;

import org.json.JSONObject;

public class PrebookOrderlistActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView unPayText;
	private TextView payedText;
	private View unPayLine;
	private View payedLine;
	PullRefreshListView mListView;
	View emptyView;
	TextView emptyText;
	private PrebookOrderListAdapter adapter;
	private String TAG = "预约订单列表";
	private boolean isLoading; //是否正在加载
	/**
	 * Sent as the pagesize parameter of every request.
	 */
	private final int pageSize = 20;
	/**
	 * Starts at 1. Refresh and tab switches reset it to 1, load-more increments it, and any
	 * failure on a page above 1 decrements it.
	 */
	private int pageIndex = 1;
	/**
	 * Sent unchanged as the status parameter and changed only by the two tab clicks.
	 */
	private int status = 1; //1--待使用 8---已完成
	/**
	 * Counts requests; only the latest one's callbacks touch the list, so a reply for the tab
	 * left behind is dropped.
	 */
	private int requestSeq;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prebook_order_list);
		initWidgets();
		//加载数据
		loadData(true);
		
	}

	private void initWidgets() {
		((TextView) findViewById(R.id.tv_title)).setText("预约订单");
		findViewById(R.id.btn_back).setOnClickListener(this);
		mListView = (PullRefreshListView) findViewById(R.id.prebook_order_list_listview);

		//空视图加载
		emptyView = findViewById(R.id.empty_layout);
		emptyText = (TextView) findViewById(R.id.empty_tip);
		//顶部导航栏
		unPayText = (TextView)findViewById(R.id.text_lable_first);
		payedText = (TextView)findViewById(R.id.text_lable_second);
		unPayLine = findViewById(R.id.line_first);
		payedLine = findViewById(R.id.line_second);
		//默认先加载待使用
		unPayLine.setVisibility(View.VISIBLE);
		unPayText.setSelected(true);
		findViewById(R.id.layout_first).setOnClickListener(this);
		findViewById(R.id.layout_second).setOnClickListener(this);
		

		//设置适配器
		adapter = new PrebookOrderListAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setCanRefresh(true);

		mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

			@Override
			public void onRefresh() {
				// While a request runs, the refresh gesture ends at once and no new request
				// starts.
				if (isLoading) {
					mListView.onRefreshComplete(null);
				} else {
					// Load-more stays off until the first page's reply sets it from
					// result.isHasMore().
					mListView.setCanLoadMore(false);
					pageIndex = 1;
					// The old rows are cleared before the request so that page 1 replaces the list
					// instead of being appended to it.
					adapter.getPrebookOrderlist().clear(); // 清空分页前面几页数据
					adapter.notifyDataSetChanged();
					loadData(false);
				}
			}

			@Override
			public void onLoadMore() {
				if (isLoading) {
					mListView.onLoadMoreComplete();
				} else {
					// For example, after page 1 this asks for page 2; if that fails, pageIndex
					// goes back to 1.
					pageIndex++;
					loadData(false);
				}
			}
		});
		
		
	}
	
	
	private void loadData(final boolean isShowBar) {
		// Only one request runs at a time. A call made while loading is dropped, not queued, and
		// onFinish clears the flag. A tab switch clears the flag first, and supersedes the running
		// request.
		if (isLoading) {
			return;
		}
		isLoading = true;
		// Each call captures its own number, and the callbacks compare it with the current counter
		// before touching any state.
		final int seq = ++requestSeq;
		Bundle bundle = new Bundle();
		// The stored user id string is converted to an int here, while the detail screen sends it
		// as a string.
		bundle.putInt("customerid", ConvertToUtils.toInt(Constants.userId));
		bundle.putInt("pagesize",pageSize);
		bundle.putInt("pageindex", pageIndex);
		bundle.putInt("status", status);
		ResponseClient.post("getsubscribeorderlist", bundle, false,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						if(isShowBar)
						showLoading(R.string.please_wait);

					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						LogUtil.d(TAG, "success: " + response);
						// A reply for a request superseded by a tab switch is dropped here, so it
						// never appends to the new tab's list.
						if (seq != requestSeq) return;
						// 解析
						parserListData(response);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// A stale request returns before clearing isLoading, so it cannot release
						// the flag held by the newer request.
						if (seq != requestSeq) return;
						isLoading = false;
						hideLoading();
						mListView.onRefreshComplete(null);
						mListView.onLoadMoreComplete();
						// Re-attached after each current request, so tapping the empty icon
						// retries the load.
						findViewById(R.id.empty_icon).setOnClickListener(PrebookOrderlistActivity.this);
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						LogUtil.d(TAG, "failed: " + errorResponse);
						if (seq != requestSeq) return;
						// Undoes the load-more increment so the same page is asked for again; page
						// 1 is never decremented.
						if (pageIndex > 1) pageIndex--;
						mListView.setEmptyView(emptyView);
						emptyText.setText(new ResponseStatus(errorResponse)
								.getNotice());
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.d(TAG, content);
						if (seq != requestSeq) return;
						if (pageIndex > 1) pageIndex--;
						mListView.setEmptyView(emptyView);
						emptyText.setText(getString(R.string.loading_server_failure));
					}
				});

	}
	
	//解析数据
	protected void parserListData(JSONObject response) {
		PrebookOrderListManager prebookOrderListManager = new PrebookOrderListManager();
		PrebookOrderListManager.Result result = prebookOrderListManager.parseJson(response); 
		//如果结果返回空
		if(result == null) {
			mListView.setEmptyView(emptyView);
			emptyText.setText(getString(R.string.analyse_data_failed));
			if (pageIndex > 1) pageIndex--;
			return;
		}
		//成功
		if(result.isSucceed()) {
			
			// Set before the rows are added, from the hasMore flag of this page.
			mListView.setCanLoadMore(result.isHasMore()); //判断是否有更多
			List<PrebookOrderList> mPrebookOrderList = result.getmPrebookOrderList();
			//判断获得的集合是否为空
			if(mPrebookOrderList.isEmpty()) {
				// An empty page is not appended; setEmptyView only takes effect when the adapter
				// holds no rows.
				mListView.setEmptyView(emptyView);
				emptyText.setText("当前没有已预约的订单");
			}else {
				// Appends to the rows already loaded, which is how pages accumulate.
				adapter.add(mPrebookOrderList);
				adapter.notifyDataSetChanged();
			}
			
		} else { //失败
			// A non-success result keeps the current empty text and only rolls pageIndex back.
			mListView.setEmptyView(emptyView);
			if (pageIndex > 1) pageIndex--;
		}
		
		
	}
	




	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_first:{  //待使用
			// Clearing the flag lets loadData start although the other tab's request may still
			// run; requestSeq makes that request's callbacks return early.
			isLoading = false;
			status = 1;  //status为1
			unPayLine.setVisibility(View.VISIBLE);
			unPayText.setSelected(true);
			payedLine.setVisibility(View.INVISIBLE);
			payedText.setSelected(false);
			pageIndex = 1;
			adapter.getPrebookOrderlist().clear();
			adapter.notifyDataSetChanged();
			//重新加载数据
			loadData(true);
			break;
		}
		case R.id.layout_second: { //已完成
			isLoading = false;
			status = 8; //status为8
			unPayLine.setVisibility(View.INVISIBLE);
			unPayText.setSelected(false);
			payedLine.setVisibility(View.VISIBLE);
			payedText.setSelected(true);
			pageIndex = 1;
			adapter.getPrebookOrderlist().clear();
			adapter.notifyDataSetChanged();
			//重新加载数据
			loadData(true);
			break;
		}
		case R.id.empty_icon: {
			emptyView.setVisibility(View.GONE);
			// Retries with the same status and pageIndex, showing the loading bar.
			loadData(true);
			break;
		}
		case R.id.btn_back : {
			finish();
			break;
		}
		}
		
	}
	
	
	
}
