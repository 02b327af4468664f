/*
 * Shows the user's favorite group-buy products as a paged pull-to-refresh list, opens a product on
 * tap, and removes a favorite after a long press and a confirm dialog. onActivityCreated builds
 * the adapter and requests page 1 at once, then wires the listeners. loadData posts a page
 * request, and showData parses the response and appends its products. The mIsLoading flag is
 * raised by both the page request and the removal request, so refresh and load-more are refused
 * while either is pending. Pull-to-refresh clears the rows and restarts at page 1, while load-more
 * advances pageIndex and rolls it back on failure.
 */
package com.evdazo.huilin.yiye.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evdazo.huilin.yiye.App;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.activity.BaseFragmentActivity;
import com.evdazo.huilin.yiye.activity.MyFavoriteActivity;
import com.evdazo.huilin.yiye.adapter.MineFavoriteGroupAdapter;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.MyFavoritesGroupManager;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.model.MyFavoritesProduct;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.widget.CustomDialog;
import com.evdazo.huilin.yiye.widget.PullRefreshListView;

import java.util.List;

import org.json.JSONObject;

public class MineFavoriteGroup extends Fragment {
    private String TAG = "MineFavoriteGroup";

    private PullRefreshListView mListView;
    private MineFavoriteGroupAdapter adapter;
    /**
     * Used only to give the adapter the application context. It is set in onAttach, which runs
     * before onActivityCreated reads it.
     */
    private App mApp;
    private View emptyView;
    private TextView emptyText;

    private final int pageSize = 10;
    /**
     * The 1-based page to request next.
     */
    private int pageIndex = 1;
    /**
     * Set in the onStart of both the page request and the removal request, and cleared in their
     * onFinish. Refresh and load-more check it, but loadData itself does not.
     */
    private boolean mIsLoading;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mApp = (App) activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_minefavorite, container,
                false);
        mListView = (PullRefreshListView) view.findViewById(R.id.minfavorite_listview);
        emptyView = view.findViewById(R.id.empty_layout);
        emptyText = (TextView) view.findViewById(R.id.empty_tip);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.d(TAG, "onActivityCreated");

        // The adapter is built on the application context rather than on the activity.
        adapter = new MineFavoriteGroupAdapter(mApp.getApplicationContext());

        mListView.setAdapter(adapter);

        mListView.setCanRefresh(true);

        // Only this first call shows the loading dialog; refresh and load-more pass false.
        loadData(true);
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

            @Override
            public void onRefresh() {
                // While any request is pending, including a removal, a pull only ends its
                // animation.
                if (mIsLoading) {
                    mListView.onRefreshComplete(null);
                } else {
                    // Load-more stays off until showData reads the has-more flag. The rows are
                    // cleared first because showData appends, so page 1 replaces the old rows
                    // rather than following them.
                    mListView.setCanLoadMore(false);
                    pageIndex = 1;
                    adapter.getProductList().clear();
                    adapter.notifyDataSetChanged();
                    loadData(false);
                }

            }

            @Override
            public void onLoadMore() {
                if (!mIsLoading) {
                    // For example, with pages 1 and 2 shown this asks for page 3, and a failure
                    // lowers pageIndex back to 2, so the next attempt asks for page 3 again.
                    pageIndex++;
                    loadData(false);
                } else {
                    mListView.onLoadMoreComplete();
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only MyFavoritesProduct rows open a page, and OpenPageManager receives both the
                // product's id and its type.
                Object tag = mListView.getItemAtPosition(position);
                if (tag != null && tag instanceof MyFavoritesProduct) {
                    MyFavoritesProduct product = (MyFavoritesProduct) tag;
                    String productId = product.getProductId();
                    int productType = product.getProductType();
                    OpenPageManager.openProductInfo(getActivity(), productId, productType);
                }

            }
        });
        // 长按取消喜欢
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object tag = mListView.getItemAtPosition(position);
                if (tag != null && tag instanceof MyFavoritesProduct) {
                    MyFavoritesProduct product = (MyFavoritesProduct) tag;
                    String productId = product.getProductId();
                    LogUtil.d(TAG, "productId=" + productId);
                    // 弹出Dialog提醒取消喜欢
                    showCustomDialog(product);
                }

                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    protected void showCustomDialog(final MyFavoritesProduct product) {
        // These two fields are static and shared by every CustomDialog, so they are set right
        // before this dialog is built.
        CustomDialog.titleText = "取消喜欢";
        CustomDialog.posBtnText = "";
        CustomDialog dialog = new CustomDialog(getActivity(), "您确定取消,不再喜欢此团购？",
                new CustomDialog.CustomDialogCallBack() {

                    @Override
                    public void confirm() {
                        // Only confirm sends the removal; cancel leaves the list as it is.
                        manageFavorites(product);
                    }

                    @Override
                    public void cancel() {

                    }
                });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // 取消喜欢
    protected void manageFavorites(final MyFavoritesProduct product) {
        // Unlike the page request, customerid is sent here as the raw user id string rather than
        // converted to an int.
        Bundle requestJSon = new Bundle();
        requestJSon.putString("customerid", Constants.userId);
        requestJSon.putString("id", product.getProductId());
        requestJSon.putInt("type", 2);
        requestJSon.putInt("optype", 0);
        ResponseClient.post("managefavorites", requestJSon, false, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // Raising the flag here blocks refresh and load-more while the removal is pending;
                // onFinish clears it again.
                mIsLoading = true;
                LogUtil.d(TAG, "start");
                ((MyFavoriteActivity) getActivity())
                        .showLoading(R.string.loading_canceling);
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                LogUtil.d("ManagerFavorites:" + response);
                ResponseStatus status = new ResponseStatus(response);
                if (status.isSucceed()) {// 如果请求处理成功
                    // The product is removed from the adapter's list locally, without a reload, so
                    // pageIndex and the other loaded rows are unchanged.
                    adapter.getProductList().remove(product);
                    adapter.notifyDataSetChanged();
                    if (getActivity() != null) {
                        ((MyFavoriteActivity) getActivity())
                                .showToast(R.string.loading_cancel_success);
                    }
                } else if (getActivity() != null) {
                    ((MyFavoriteActivity) getActivity()).showToast(status.getNotice());
                }
            }

            @Override
            public void onFinish() {
                mIsLoading = false;
                if (getActivity() != null) {
                    ((MyFavoriteActivity) getActivity()).hideLoading();
                }
                super.onFinish();
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                LogUtil.w(TAG, "error:" + errorResponse);
                // The flag is cleared here as well as in onFinish.
                mIsLoading = false;
                if (getActivity() != null) {
                    ((MyFavoriteActivity) getActivity())
                            .showToast(getString(R.string.loading_server_failure));
                }
            }

            // A failure without a JSON body shows the same generic server-failure toast as the
            // JSON variant.
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.d(TAG, "failure:" + content);
                if (getActivity() != null) {
                    ((MyFavoriteActivity) getActivity()).showToast(R.string.loading_server_failure);
                }
            }
        });
    }

    /**
     * Posts one page request for pageIndex. It never checks mIsLoading, so refresh and load-more
     * do that check before calling it.
     */
    private void loadData(boolean isShowLoading) {
        Bundle jsonObject = new Bundle();
        jsonObject.putInt("customerid", ConvertToUtils.toInt(Constants.userId));
        jsonObject.putInt("pagesize", pageSize);
        jsonObject.putInt("pageindex", pageIndex);
        jsonObject.putInt("producttype", 2);

        ResponseClient.post("getfavoriteproduct", jsonObject, false,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // The flag goes up in onStart, when the client begins the request, and
                        // comes down in onFinish.
                        mIsLoading = true;
                        LogUtil.d(TAG, "start");
                        if (isShowLoading && getActivity() != null) {
                            ((BaseFragmentActivity) getActivity()).showLoading(R.string.loadingui);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        LogUtil.d(TAG, "MyFavorites_response:" + response);
                        showData(response);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (getActivity() != null) {
                            ((BaseFragmentActivity) getActivity()).hideLoading();
                        }
                        // Both list indicators are reset whichever action started the request, and
                        // then the flag is cleared.
                        mListView.onLoadMoreComplete();
                        mListView.onRefreshComplete(null);
                        mIsLoading = false;
                    }

                    @Override
                    public void onFailure(Throwable e, JSONObject errorResponse) {
                        LogUtil.d(TAG, "onFailure:" + errorResponse);
                        super.onFailure(e, errorResponse);
                        // Undoes the increment from onLoadMore so that the same page is retried;
                        // page 1 is never lowered.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        mListView.setEmptyView(emptyView);
                        // For an error JSON body, the empty view shows the notice parsed from that
                        // body; the string variant below shows the generic server-failure text.
                        emptyText.setText(new ResponseStatus(errorResponse).getNotice());
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        mListView.setEmptyView(emptyView);
                        emptyText.setText(getString(R.string.loading_server_failure));
                    }
                });

    }

    private void showData(JSONObject response) {
        MyFavoritesGroupManager manager = new MyFavoritesGroupManager();
        MyFavoritesGroupManager.Result result = manager.parseJson(response);
        // A null result shows the analyse-failure text as the empty message.
        if (result == null) {
            mListView.setEmptyView(emptyView);
            emptyText.setText(getString(R.string.analyse_data_failed));
        } else if (result.isSucceed()) {
            List<MyFavoritesProduct> productList = result.getProductList();
            // The server's has-more flag decides whether load-more stays on, including after a
            // refresh switched it off.
            mListView.setCanLoadMore(result.isHasMorePage());

            // An empty page only registers the empty view, so rows from earlier pages stay in the
            // list.
            if (productList.isEmpty()) {
                mListView.setEmptyView(emptyView);
            } else {
                // Appends to the rows already shown, which is why refresh clears the list before
                // asking for page 1.
                adapter.addData(productList);
                adapter.notifyDataSetChanged();
            }

        } else {
            // A non-success result only logs its notice; the list and the empty view stay as they
            // were.
            LogUtil.d(result.getNotice());
        }

    }

}
