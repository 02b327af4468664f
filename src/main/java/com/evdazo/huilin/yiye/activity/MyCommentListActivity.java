/*
 * Shows the current customer's comments in a pull-to-refresh list, fetched ten per page from
 * getcommentlist. The activity is its own refresh listener: onRefresh clears the adapter and
 * reloads page 1, and onLoadMore asks for the page after mPageIndex. Both do this only when
 * mIsLoading is false. loadComment sends the request, appends a successful page to the adapter and
 * records its page number. Its onFinish clears mIsLoading and ends both list spinners.
 */
package com.evdazo.huilin.yiye.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.adapter.MyCommentListAdapter;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.CommentListManager;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.widget.PullRefreshListView;

import org.json.JSONObject;

public class MyCommentListActivity extends BaseActivity implements
		View.OnClickListener, PullRefreshListView.PullRefreshListener {

	private final String TAG = MyCommentListActivity.class.getSimpleName();
	private TextView mEmptyTextView;
	private View emptyView;

	private PullRefreshListView mListView;
	private MyCommentListAdapter mAdapter;

	private boolean mIsLoading = false;
	/**
	 * The last page that loaded successfully; 0 until the first page arrives. It is only set on
	 * success, so after a failed load-more the next one asks for the same page. Example: page 2
	 * succeeds, mPageIndex becomes 2, and the next load-more requests page 3.
	 */
	private int mPageIndex = 0;
	private final int PAGE_SIZE = 10;
	private boolean mHasMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_comment_list);

		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tv_title)).setText("我的点评");
		findViewById(R.id.btn_back).setOnClickListener(this);

		emptyView = findViewById(R.id.empty_layout);
		mEmptyTextView = (TextView) emptyView.findViewById(R.id.empty_tip);
		mListView = (PullRefreshListView) findViewById(R.id.mycomment_listview);
		mListView.setCanRefresh(true);
		mAdapter = new MyCommentListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshListener(this);

		// Called directly with no mIsLoading check; nothing can be loading yet during onCreate.
		loadComment(1, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:

			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 加载点评列表
	 * 
	 * @param pageIndex
	 * @param isShowLoading
	 *            是否显示等待对话框（仅第一页）
	 */
	private void loadComment(final int pageIndex, final boolean isShowLoading) {
		mIsLoading = true;
		Bundle bundle = new Bundle();
		// Constants.user must already be set when this screen opens, since getCustomerId is called
		// on it directly.
		bundle.putInt("customerid", Constants.user.getCustomerId());
		bundle.putInt("productid", 0);
		bundle.putInt("partnerid", 0);
		bundle.putInt("commenttype", 2);
		bundle.putInt("categoryid", 0);
		bundle.putInt("pageindex", pageIndex);
		bundle.putInt("pagesize", PAGE_SIZE);
		ResponseClient.post("getcommentlist", bundle, false,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						LogUtil.d(TAG, "onSuccess:" + response);
						CommentListManager manager = new CommentListManager();
						CommentListManager.Result result = manager
								.parseJson(response);
						if (result == null) {
							mListView.setEmptyView(emptyView);
							mEmptyTextView
									.setText(R.string.analyse_data_failed);
						} else {
							if (result.isSucceed()) {
								mHasMore = result.isHasMore();
								LogUtil.d(TAG, "hasMore ? " + mHasMore);
								mListView.setCanLoadMore(mHasMore);
								// Recorded only after the server reports success, using the page
								// number this call asked for.
								mPageIndex = pageIndex;
								mAdapter.getCommentList().addAll(
										result.getCommentList());
								mAdapter.notifyDataSetChanged();
								// The empty view is only set when the first page has no comments;
								// an empty later page leaves the list as it was.
								if (pageIndex == 1
										&& result.getCommentList().size() == 0) {
									mListView.setEmptyView(emptyView);

								}
							} else {
								showMsg(result.getNotice());
								mListView.setEmptyView(emptyView);
							}
						}

					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						mListView.setEmptyView(emptyView);
						LogUtil.d(TAG, "onFailure:" + errorResponse);
						showMsg(new ResponseStatus(errorResponse).getNotice());
					}

					@Override
					public void onStart() {
						super.onStart();
						// Load-more and pull-refresh show their own list spinners, so the dialog
						// appears only for the first page, and only when asked for.
						if (pageIndex == 1 && isShowLoading) {
							showLoading(R.string.loading_please_wait);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						hideLoading();
						mListView.onLoadMoreComplete();
						mListView.onRefreshComplete(null);
						mIsLoading = false;
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.d(TAG, "onFailure:" + content);
						mListView.setEmptyView(emptyView);
						mEmptyTextView.setText(R.string.loading_server_failure);
					}
				});

	}

	@Override
	public void onRefresh() {
		if (mIsLoading) {
			mListView.onRefreshComplete(null);
		} else {
			// The old comments are removed before page 1 is requested, so the new first page is
			// not appended after them.
			mAdapter.getCommentList().clear();
			mAdapter.notifyDataSetChanged();
			loadComment(1, false);
		}
	}

	@Override
	public void onLoadMore() {
		if (mIsLoading) {
			mListView.onLoadMoreComplete();
		} else {
			loadComment(mPageIndex + 1, false);
		}

	}

}
