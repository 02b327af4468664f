/*
 * Shows paged user comments for one partner or one product, fetched from the "getcommentlist"
 * service into a pull-to-refresh list. onCreate reads the target ids from the Intent and requests
 * page 1. onRefresh clears the adapter and starts over at page 1, and onLoadMore asks for the page
 * after the last one that loaded. The mIsLoading flag is set when a request starts and cleared in
 * onFinish, so neither list callback overlaps a request already in flight.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.adapter.CommentListAdapter;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.CommentListManager;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.widget.PullRefreshListView;

import org.json.JSONObject;

public class CommentListActivity extends BaseActivity implements View.OnClickListener, PullRefreshListView.PullRefreshListener {
    private final String TAG = CommentListActivity.class.getSimpleName();
    private PullRefreshListView mListView;
    private CommentListAdapter mAdapter;
    private TextView emptyText;
    private View emptyView;

    private boolean mIsLoading = false;
    /**
     * Last page loaded successfully, counted from 1; stays 0 until the first page arrives.
     */
    private int mPageIndex = 0;
    private final int PAGE_SIZE = 10;
    private boolean mHasMore = false;

    private String mCategoryId;
    private String mCommentListId;

    /**
     * "1" means mCommentListId names a partner; any other value, null included, means it names a
     * product.
     */
    private String mCommentListType;
    private String mAddCommentPartnerId;
    private String mAddCommentPartnerName;

    private String mAddCommentProductId;
    private String mAddCommentProductName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_comment_list);
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        mCommentListId = intent.getStringExtra("comment_list_id");
        mCommentListType = intent.getStringExtra("comment_list_type");
        mAddCommentPartnerId = intent.getStringExtra("add_comment_partner_id");
        mAddCommentPartnerName = intent.getStringExtra("add_comment_partner_name");

        mAddCommentProductId = intent.getStringExtra("add_comment_product_id");
        mAddCommentProductName = intent.getStringExtra("add_comment_product_name");
        mCategoryId = intent.getStringExtra("category");

        ((TextView) findViewById(R.id.tv_title)).setText("用户评论");
        findViewById(R.id.btn_back).setOnClickListener(this);

        LogUtil.d(TAG, "mCommentListId:" + mCommentListId);
        LogUtil.d(TAG, "mCommentListType:" + mCommentListType);
        LogUtil.d(TAG, "mCategory:" + mCategoryId);
        LogUtil.d(TAG, "mAddCommentPartnerId:" + mAddCommentPartnerId);
        LogUtil.d(TAG, "mAddCommentPartnerName:" + mAddCommentPartnerName);
        LogUtil.d(TAG, "mAddCommentProductId:" + mAddCommentProductId);
        LogUtil.d(TAG, "mAddCommentProductName:" + mAddCommentProductName);

        emptyView = findViewById(R.id.empty_layout);
        emptyText = (TextView) findViewById(R.id.empty_tip);
        mListView = (PullRefreshListView) findViewById(R.id.comment_list_listview);
        // Only refresh is switched on here; load-more is enabled once a response reports more
        // pages.
        mListView.setCanRefresh(true);
        mListView.setPullRefreshListener(this);
        mAdapter = new CommentListAdapter(this);
        mListView.setAdapter(mAdapter);

        loadComment(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    private void loadComment(final int pageIndex) {
        this.mIsLoading = true;
        Bundle params = new Bundle();
        params.putInt("customerid", 0);

        // The id that is not used stays "0". Example: type "1" with list id "42" sends partnerid
        // 42, productid 0 and commenttype 3, while type "2" with id "42" sends productid 42,
        // partnerid 0 and commenttype 2.
        String productId = "0";
        String partnerId = "0";
        String commentType = "3";
        if ("1".equals(mCommentListType)) {
            partnerId = mCommentListId;
        } else {
            productId = mCommentListId;
            commentType = "2";
        }

        params.putString("productid", productId);
        params.putString("partnerid", partnerId);
        params.putString("categoryid", mCategoryId);
        params.putString("commenttype", commentType);
        params.putInt("pageindex", pageIndex);
        params.putInt("pagesize", PAGE_SIZE);

        ResponseClient.post("getcommentlist", params, false, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                LogUtil.d(TAG, "onSuccess:" + response);
                CommentListManager manager = new CommentListManager();
                CommentListManager.Result result = manager.parseJson(response);
                // A null result means the JSON could not be parsed, and the empty view then shows
                // the parse-failure text.
                if (result == null) {
                    mListView.setEmptyView(emptyView);
                    emptyText.setText(getString(R.string.analyse_data_failed));
                } else if (result.isSucceed()) {
                    mHasMore = result.isHasMore();
                    LogUtil.d(TAG, "hasMore ? " + mHasMore);
                    mListView.setCanLoadMore(mHasMore);
                    // mPageIndex moves only on success, so a page that failed is asked for again
                    // under the same index on the next load-more.
                    mPageIndex = pageIndex;
                    // The empty view is shown only while the adapter has no rows; later pages are
                    // appended, so earlier pages stay visible.
                    if (pageIndex == 1 && result.getCommentList().size() == 0) {
                        mListView.setEmptyView(emptyView);
                    }
                    mAdapter.getCommentList().addAll(result.getCommentList());
                    mAdapter.notifyDataSetChanged();
                } else {
                    showMsg(result.getNotice());
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                LogUtil.d(TAG, "onFailure:" + errorResponse);
                // This overload receives a JSON error body and shows its notice as a message; the
                // String overload below puts a fixed server-failure text in the empty view
                // instead.
                ResponseStatus status = new ResponseStatus(errorResponse);
                showMsg(status.getNotice());
                mListView.setEmptyView(emptyView);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The blocking loading dialog appears only for the first page; later pages show no
                // dialog.
                if (pageIndex == 1) {
                    showLoading(R.string.loading_please_wait);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the list indicators close and mIsLoading
                // is cleared whatever the outcome.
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
                emptyText.setText(getString(R.string.loading_server_failure));
            }
        });
    }

    @Override
    public void onRefresh() {
        // The pull indicator is closed while another request runs, and the refresh is skipped.
        if (mIsLoading) {
            mListView.onRefreshComplete(null);
            return;
        }

        // Load-more stays off until the fresh page 1 reports whether more pages exist.
        mListView.setCanLoadMore(false);
        mAdapter.getCommentList().clear();
        mAdapter.notifyDataSetChanged();
        loadComment(1);
    }

    @Override
    public void onLoadMore() {
        if (mIsLoading) {
            mListView.onLoadMoreComplete();
            // a page is already loading; requesting it again would add its comments twice
            return;
        }
        // After pages 1 and 2 have loaded mPageIndex is 2, so this requests page 3.
        loadComment(mPageIndex + 1);
    }
}
