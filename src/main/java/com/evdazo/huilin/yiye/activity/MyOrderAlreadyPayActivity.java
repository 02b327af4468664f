/*
 * Lists the user's paid orders page by page from the server, with pull-to-refresh, load-more, and
 * a tap on a row to open its order detail. Every fetch goes through loadDta, which posts the
 * current pageIndex and pageSize. The response handler appends rows to the adapter, turns
 * load-more on or off from the server's has-more flag, and attaches the empty view on errors or an
 * empty first page. isLoading covers each request from start to finish, and refresh or load-more
 * gestures made during that time are dropped.
 */
package com.evdazo.huilin.yiye.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.adapter.MyOrderAlreadyPayAdapter;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.AlreadyPayOrderListManager;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.model.AlreadyPayOrderListBean;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.widget.PullRefreshListView;

import java.util.List;

import org.json.JSONObject;

public class MyOrderAlreadyPayActivity extends BaseActivity implements View.OnClickListener{
    private String TAG = MyOrderAlreadyPayActivity.class.getSimpleName();

    private PullRefreshListView mListView;
    MyOrderAlreadyPayAdapter adapter;
    private View emptyView;
    private TextView emptyText;
    /**
     * Set in onStart and cleared in onFinish of each request; both pull callbacks check it so
     * fetches never overlap.
     */
    private boolean isLoading;
    private final int pageSize = 10;
    /**
     * One-based page number sent as pageindex; refresh resets it to 1, and load-more increments it
     * before fetching.
     */
    private int pageIndex = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder_already_pay);
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("已付款订单");
        mListView = (PullRefreshListView) findViewById(R.id.listview_already_paylist);
        emptyView = findViewById(R.id.empty_layout);
        emptyText = (TextView) findViewById(R.id.empty_tip);
        mListView.setCanRefresh(true);
        adapter = new MyOrderAlreadyPayAdapter(MyOrderAlreadyPayActivity.this);
        mListView.setAdapter(adapter);
        // The first load shows the blocking progress dialog; later refresh and load-more calls
        // pass false and rely on the list's own indicators.
        loadDta(true);
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onRefresh() {
                if (isLoading) {
                    // Ends the pull gesture right away and drops this refresh, leaving the running
                    // request to finish on its own.
                    mListView.onRefreshComplete(null);
                    return;
                }
                // Load-more is switched off and the rows are cleared before page 1 is fetched, so
                // old rows never mix with new ones; onSuccess switches load-more back on from the
                // server's flag.
                mListView.setCanLoadMore(false);
                pageIndex = 1;
                adapter.getmOrderLists().clear();
                adapter.notifyDataSetChanged();
                loadDta(false);
            }

            @Override
            public void onLoadMore() {
                if (isLoading) {
                    mListView.onLoadMoreComplete();
                    return;
                }
                // Incremented before the request; loadDta captures the value, and the failure
                // paths roll it back.
                pageIndex++;
                loadDta(false);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                             @Override
                                             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                 Object obj = mListView.getItemAtPosition(position);
                                                 // Only rows holding an AlreadyPayOrderListBean open
                                                 // a detail page; any other item is ignored.
                                                 if (obj != null && obj instanceof AlreadyPayOrderListBean) {
                                                     AlreadyPayOrderListBean mOrder = (AlreadyPayOrderListBean) obj;
                                                     OpenPageManager.openOrderDetail(MyOrderAlreadyPayActivity.this, mOrder.getOrderId());
                                                 }

                                             }
                                         }
        );
    }
    private void loadDta(final boolean showLoading) {

        // Captures the page this request asks for, so failures can step pageIndex back from it.
        // Example: load-more moves pageIndex from 3 to 4; if that request fails, pageIndex returns
        // to 3 and the next load-more asks for page 4 again. A failed page 1 is never stepped
        // back.
        final int requestPage = pageIndex;
        Bundle bundle = new Bundle();
        bundle.putString("customerid", Constants.userId);
        bundle.putInt("producttype", 2);
        bundle.putInt("orderid", 0);
        bundle.putInt("couponid", 0);
        bundle.putInt("pageindex", pageIndex);
        bundle.putInt("pagesize", pageSize);
        ResponseClient.post("getcouponnewinterfacelist", bundle, false, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                isLoading = true;
                if (showLoading) {
                    showLoading(R.string.please_wait);
                }

            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                LogUtil.d(TAG, "success:" + response.toString());
                AlreadyPayOrderListManager manager = new AlreadyPayOrderListManager();
                AlreadyPayOrderListManager.Result ret = manager.parseJson(response);
                // A null parse result is handled like a failure: the page counter is rolled back
                // and the empty view is attached.
                if (ret == null) {
                    if (requestPage > 1) pageIndex = requestPage - 1;
                    mListView.setEmptyView(emptyView);
                } else if (ret.isSucceed()) {
                    mListView.setCanLoadMore(ret.isHasMore());

                    List<AlreadyPayOrderListBean> mOrderLists = ret.getmAlreadyPayOrderList();
                    // The empty message appears only when the first page comes back empty; an
                    // empty later page simply adds no rows.
                    if(mOrderLists.isEmpty() && pageIndex == 1) {
                        mListView.setEmptyView(emptyView);
                        emptyText.setText("当前无已付款的订单");
                    } else {
                        adapter.addData(mOrderLists);
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    if (requestPage > 1) pageIndex = requestPage - 1;
                    showToast(ret.getNotice());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
                isLoading = false;
                mListView.onLoadMoreComplete();
                mListView.onRefreshComplete(null);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                if (requestPage > 1) pageIndex = requestPage - 1;
                LogUtil.d(TAG, "error:" + errorResponse);
                mListView.setEmptyView(emptyView);
                // On this failure path the empty icon also becomes a retry button, which calls
                // loadDta(true) through onClick.
                findViewById(R.id.empty_icon).setOnClickListener(MyOrderAlreadyPayActivity.this);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (requestPage > 1) pageIndex = requestPage - 1;
                LogUtil.d(TAG, "failed:" + content);
                mListView.setEmptyView(emptyView);
                emptyText.setText(getString(R.string.loading_server_failure));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A retry from the empty view reloads the current pageIndex with the progress dialog
            // shown.
            case R.id.empty_icon:
                loadDta(true);
                break;
            case R.id.btn_back:
                finish();
                break;
        }

    }
}
