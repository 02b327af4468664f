/*
 * Shows the user's liked barbers as a paged pull-to-refresh list, opens a barber's detail on tap,
 * and unlikes a barber after a long press and a confirm dialog. Pages arrive through load, which
 * posts a request and passes the JSON to parserData, which appends rows to the adapter.
 * Pull-to-refresh restarts from page 1, and load-more advances pageIndex. A broadcast sent by
 * reLoadBarberData rebuilds the adapter and fetches page 1. That receiver is the only place the
 * adapter is assigned, so it must fire before the list handlers or the unlike flow touch the
 * adapter. The mIsLoading flag is shared by load, refresh and load-more so that only one page
 * request is pending at a time.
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
import android.widget.AdapterView;
import android.widget.TextView;

import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.activity.BarberIntroduceDetailActivity;
import com.evdazo.huilin.yiye.activity.BaseFragmentActivity;
import com.evdazo.huilin.yiye.activity.MyFavoriteActivity;
import com.evdazo.huilin.yiye.adapter.MineFavoriteBarberAdapter;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.BarberFavoriteManager;
import com.evdazo.huilin.yiye.model.BarberFavoriteBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.widget.CustomDialog;
import com.evdazo.huilin.yiye.widget.PullRefreshListView;

import java.util.List;

import org.json.JSONObject;

public class MineFavoriteBarber extends Fragment {
    /**
     * Used both as the log tag and as the broadcast action. reLoadBarberData and the filter built
     * in onCreate both read it, so sender and receiver always agree on the action.
     */
    private static String TAG = MineFavoriteBarber.class.getSimpleName();

    /**
     * Every MineFavoriteBarber whose receiver is registered, from its onCreate to its onDestroy,
     * reloads when this broadcast arrives. If none is registered, the broadcast changes nothing in
     * this class.
     */
    public static void reLoadBarberData(MyFavoriteActivity context) {
        Intent intent = new Intent(TAG);
        context.sendBroadcast(intent);
    }

    private View emptyView;
    private TextView emptyText;
    private PullRefreshListView mListView;

    /**
     * Assigned only by the reload receiver, and each reload replaces it with a fresh, empty
     * adapter.
     */
    MineFavoriteBarberAdapter adapter;
    MyFavoriteActivity attach;

    /**
     * True from the start of load until the request's onFinish. load, onRefresh and onLoadMore
     * check it so that a second page request is not posted while one is pending.
     */
    private boolean mIsLoading = false;
    private final int pageSize = 10;
    /**
     * The 1-based page to request next. Load-more raises it before the request, a failed request
     * lowers it again, and refresh and reload reset it to 1.
     */
    private int pageIndex = 1;

    private BroadcastReceiver mReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();

            if (TAG.equals(action)) {
                LogUtil.e(TAG, "reloading barber data...");
                // A new adapter drops the rows of every earlier page, and pageIndex returns to 1
                // so that the first page fills it. load(true) shows the loading dialog, but if a
                // request is already pending, load returns without fetching.
                adapter = new MineFavoriteBarberAdapter(attach);
                mListView.setAdapter(adapter);
                pageIndex = 1;
                load(true);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestory");
        // Pairs with the registration in onCreate. Both go through attach, the activity the
        // receiver was registered on.
        attach.unregisterReceiver(mReloadReceiver);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is a MyFavoriteActivity. The fragment
        // lifecycle calls onAttach before onCreate, so attach is set by the time onCreate
        // registers the receiver.
        attach = (MyFavoriteActivity) activity;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        IntentFilter filter = new IntentFilter(TAG);
        attach.registerReceiver(mReloadReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_minefavorite, container, false);
        mListView = (PullRefreshListView) view
                .findViewById(R.id.minfavorite_listview);
        emptyView = view.findViewById(R.id.empty_layout);
        emptyText = (TextView) view.findViewById(R.id.empty_tip);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.d(TAG, "onActivityCreated");
        mListView.setCanRefresh(true);
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull during a pending load only ends the pull animation. The pending request's
                // onFinish will reset the list indicators anyway.
                if (mIsLoading) {
                    mListView.onRefreshComplete(null);
                } else {
                    // Load-more stays off until parserData sets it from the server's has-more
                    // flag. The rows are cleared first because parserData appends, so page 1 must
                    // not land after the old rows.
                    mListView.setCanLoadMore(false);
                    pageIndex = 1;
                    adapter.getFavoriteBeans().clear();
                    adapter.notifyDataSetChanged();
                    load(false);
                }

            }

            @Override
            public void onLoadMore() {
                if (!mIsLoading) {
                    // The page is advanced before the request. For example, with pages 1 and 2
                    // shown this asks for page 3, and a failure brings pageIndex back to 2, so the
                    // next attempt asks for page 3 again.
                    pageIndex++;
                    load(false);
                } else {
                    // When a request is already pending, this only ends the load-more state,
                    // without sending a request.
                    mListView.onLoadMoreComplete();
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows whose item is a BarberFavoriteBean open the detail screen; other
                // positions are ignored.
                Object tag = mListView.getItemAtPosition(position);
                if (tag != null && tag instanceof BarberFavoriteBean) {
                    BarberFavoriteBean o = (BarberFavoriteBean) tag;
                    // 查询单个发型师的信息
                    Intent intent = new Intent(getActivity(), BarberIntroduceDetailActivity.class);
                    // The detail screen gets the whole bean plus a boolean flag under these two
                    // keys, so the keys must match what BarberIntroduceDetailActivity reads.
                    intent.putExtra("barber_favorite_info", o);
                    intent.putExtra("is_single_partner_id", true);

                    startActivity(intent);
                }

            }
        });

        // 长按取消喜欢
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object tag = mListView.getItemAtPosition(position);
                if (tag != null && tag instanceof BarberFavoriteBean) {
                    BarberFavoriteBean o = (BarberFavoriteBean) tag;
                    // 弹出Dialog提醒取消喜欢
                    cancelFavoriteBarber(o);
                }
                // Returning true consumes the long press, so the item click listener does not also
                // open the detail screen.
                return true;
            }
        });
    }

    protected void cancelFavoriteBarber(final BarberFavoriteBean o) {
        // titleText and posBtnText are static, so one value is shared by every CustomDialog. They
        // are therefore set right before this dialog is built.
        CustomDialog.titleText = "取消喜欢";
        CustomDialog.posBtnText = "";
        CustomDialog dialog = new CustomDialog(getActivity(), "您确定取消,不再喜欢此发型师？",
                new CustomDialog.CustomDialogCallBack() {

                    @Override
                    public void confirm() {
                        // Only confirm sends the unlike request; cancel leaves the list untouched.
                        manageFavoritesBarber(o);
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
    protected void manageFavoritesBarber(final BarberFavoriteBean o) {
        // liketype 0 marks an unlike, while load sends 1 to fetch likes. The stored user id string
        // is converted to an int, and the barber id and photo id come from the pressed bean.
        Bundle jsonObject = new Bundle();
        jsonObject.putInt("customerid", ConvertToUtils.toInt(Constants.userId));
        jsonObject.putInt("partnercustomerid", o.getBarberCustomerId());
        jsonObject.putString("photoid", o.getPhotoId());
        jsonObject.putInt("liketype", 0);// 取消喜欢
        jsonObject.putInt("iscomment", 2);
        jsonObject.putInt("addtype", 1);

        ResponseClient.post("likeartnercustomeradd", jsonObject, false,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        ((BaseFragmentActivity) getActivity())
                                .showLoading(R.string.loading_canceling);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // getActivity() returns null once the fragment is detached, which is why
                        // the activity is checked before it is used here and in the handlers
                        // below.
                        if (getActivity() != null) {
                            ((BaseFragmentActivity) getActivity()).hideLoading();
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        LogUtil.i(TAG, "onsuccess: " + response);
                        ResponseStatus status = new ResponseStatus(response);
                        if (status.isSucceed()) {// 如果请求处理成功
                            // The row is removed locally and the adapter redrawn, without any
                            // reload, so pageIndex and the other loaded rows stay as they are.
                            adapter.getFavoriteBeans().remove(o);
                            adapter.notifyDataSetChanged();
                            if (getActivity() != null) {
                                ((BaseFragmentActivity) getActivity())
                                        .showToast(R.string.loading_cancel_success);
                            }
                        } else {
                            if (getActivity() != null) {
                                ((BaseFragmentActivity) getActivity()).showToast(status.getNotice());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        LogUtil.w(TAG, "onFailure: " + content);
                        if (getActivity() != null) {
                            ((BaseFragmentActivity) getActivity())
                                    .showToast(R.string.loading_server_failure);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, JSONObject errorResponse) {
                        super.onFailure(e, errorResponse);
                        LogUtil.e(TAG, "onFailure: " + errorResponse);
                        if (getActivity() != null) {
                            ((BaseFragmentActivity) getActivity())
                                    .showToast(new ResponseStatus(errorResponse).getNotice());
                        }
                    }
                });
    }

    private void load(boolean isShowLoading) {
        // The guard keeps a single page request in flight. The flag is cleared only in onFinish,
        // so that callback is what allows the next load.
        if (mIsLoading) {// 如果正在加载,不再加载
            return;
        } else {
            mIsLoading = true;
        }
        Bundle jsonObject = new Bundle();
        jsonObject.putInt("customerid", ConvertToUtils.toInt(Constants.userId));
        jsonObject.putInt("pagesize", pageSize);
        jsonObject.putInt("pageindex", pageIndex);
        jsonObject.putInt("liketype", 1);// 喜欢

        ResponseClient.post("getlikepartnercustomer", jsonObject, false,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Only the broadcast reload passes true. Refresh and load-more pass false
                        // and rely on the list's own indicator.
                        if (isShowLoading && getActivity() != null) {
                            ((BaseFragmentActivity) getActivity()).showLoading(R.string.loadingui);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        LogUtil.d(TAG, "onSuccess: " + response);
                        parserData(response);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (getActivity() != null) {
                            ((BaseFragmentActivity) getActivity()).hideLoading();
                        }
                        // Both list indicators are reset whichever action started the request, and
                        // only then is the flag cleared to allow the next load.
                        mListView.onLoadMoreComplete();
                        mListView.onRefreshComplete(null);
                        mIsLoading = false;
                    }

                    @Override
                    public void onFailure(Throwable e, JSONObject errorResponse) {
                        super.onFailure(e, errorResponse);
                        LogUtil.d(TAG, "onFailure:" + errorResponse);
                        // Undoes the increment from onLoadMore so that the failed page is
                        // requested again; page 1 is never lowered.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        // Registers the empty view with the analyse-failure text for an error JSON
                        // body. The string variant below uses the server-failure text instead.
                        mListView.setEmptyView(emptyView);
                        emptyText.setText(attach.getString(R.string.analyse_data_failed));
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        LogUtil.d(TAG, "onError: " + content);
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        mListView.setEmptyView(emptyView);
                        emptyText.setText(attach.getString(R.string.loading_server_failure));
                    }
                });
    }

    protected void parserData(JSONObject response) {
        BarberFavoriteManager manager = new BarberFavoriteManager();
        BarberFavoriteManager.Result result = manager.parseJson(response);

        // A null result from the manager shows the analyse-failure text as the empty message.
        if (result == null) {
            mListView.setEmptyView(emptyView);
            emptyText.setText(getString(R.string.analyse_data_failed));
        } else if (result.isSucceed()) {
            // The server's has-more flag decides whether load-more stays on. This also turns it
            // back on after a refresh switched it off.
            mListView.setCanLoadMore(result.isHasMore());
            List<BarberFavoriteBean> favoriteBeans = result.getFavoriteBeans();

            // An empty page adds no rows and only registers the empty view, so rows from earlier
            // pages stay in the list.
            if (favoriteBeans.isEmpty()) {
                mListView.setEmptyView(emptyView);
            } else {
                // Appends to the rows already shown, so page 2 follows page 1; refresh and reload
                // clear the rows before page 1 arrives.
                adapter.addData(favoriteBeans);
                adapter.notifyDataSetChanged();
            }
        } else {
            // Any other non-success result registers the empty view without changing its text.
            mListView.setEmptyView(emptyView);
        }
    }

}
