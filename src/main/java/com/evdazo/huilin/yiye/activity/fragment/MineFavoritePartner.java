/*
 * Shows the user's favourite partners as a paged pull-to-refresh list and lets the user remove
 * one. The host MyFavoriteActivity calls back with a tab index: the first callback for tab 1 runs
 * loadData, and the first callback for tab 2 asks MineFavoriteBarber to reload. loadData posts
 * getfavoritepartner for pageIndex, and its handler passes the reply to showData, which appends
 * rows to the adapter. Pull-down resets to page 1 and pull-up moves to the next page. A long press
 * opens a confirm dialog whose confirm path posts managefavorites. mIsLoading is shared by both
 * requests, and while it is set any pull gesture ends at once.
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
import com.evdazo.huilin.yiye.adapter.MineFavoritePartnerAdapter;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.MyFavoritesPartnerManager;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.model.MyFavoritesPartner;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.widget.CustomDialog;
import com.evdazo.huilin.yiye.widget.PullRefreshListView;

import java.util.List;

import org.json.JSONObject;

public class MineFavoritePartner extends Fragment {
	private String TAG = MineFavoritePartner.class.getSimpleName();
	private View emptyView;
	private TextView emptyText;
	/**
	 * Set from a request's onStart until its finish, and checked by the pull gestures so a new
	 * request is not started over a running one.
	 */
	private boolean mIsLoading;
	private PullRefreshListView mListView;
	private App mApp;
	private final int pageSize = 10; // 当前的ListView 每页显示的条数
	/**
	 * Sent as pageindex, starting at 1. onLoadMore raises it before sending, and a failed request
	 * lowers it back.
	 */
	private int pageIndex = 1; // 当前的listView 的页数
	private MineFavoritePartnerAdapter adapter;
	/**
	 * mCurrentIndex and mNextIndex start equal to the tab numbers 1 and 2 and grow on every
	 * callback for their tab. So each tab loads only on its first selection: the first index-1
	 * callback sees 1 == 1 and loads, and the second sees 2 and does not.
	 */
	private int mCurrentIndex = 1;
	private int mNextIndex = 2;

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
		adapter = new MineFavoritePartnerAdapter(mApp.getApplicationContext());
		mListView.setAdapter(adapter);
		mListView.setCanRefresh(true);
		final MyFavoriteActivity mAttachActivity = (MyFavoriteActivity) getActivity();
		mAttachActivity.setLoadCurrentLisener(new MyFavoriteActivity.LoadCurrentLisener() {
			@Override
			public void onLoadData(int index) {
				LogUtil.e(TAG, "index索引： " + index);
				switch (index) {
				case 1:
					if (mCurrentIndex == index) {
						loadData(true);
					}
					mCurrentIndex++;
					break;
				case 2:
					if (mNextIndex == index) {
						MineFavoriteBarber.reLoadBarberData(mAttachActivity);
					}
					mNextIndex++;
					break;
				default:
					break;
				}
			}
		});
		mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
			@Override
			public void onRefresh() {
				// While a request runs, the refresh indicator is closed at once and nothing new is
				// sent, so a page is not requested twice.
				if (mIsLoading) {
					mListView.onRefreshComplete(null);
					return;
				}
				// Load-more stays off until showData reads hasMorePage from the new first page.
				// The list is emptied first because showData only appends.
				mListView.setCanLoadMore(false);
				pageIndex = 1;
				adapter.getPartnerList().clear();
				adapter.notifyDataSetChanged();
				loadData(false);
			}

			@Override
			public void onLoadMore() {
				if (mIsLoading) {
					mListView.onLoadMoreComplete();
					return;
				}
				// The page is advanced before sending. If the request fails, its handler steps it
				// back: 2 becomes 3 here and returns to 2, so the next pull asks for page 3 again.
				pageIndex++;
				loadData(false);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			        int position, long id) {
				Object items = mListView.getItemAtPosition(position);
				// getItemAtPosition may return null or a non-partner item, so only partner rows
				// open the detail page.
				if (null != items && items instanceof MyFavoritesPartner) {
					MyFavoritesPartner myFavoritesPartner = (MyFavoritesPartner) items;
					OpenPageManager.openPartnerDetail(getActivity(),
					        myFavoritesPartner.getPartnerId());
				}
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
			        int position, long id) {
				Object items = mListView.getItemAtPosition(position);
				if (null != items && items instanceof MyFavoritesPartner) {
					MyFavoritesPartner myFavoritesPartner = (MyFavoritesPartner) items;
					showCustomDialog(myFavoritesPartner);
				}
				// Returning true consumes the long press, so an item click does not also fire and
				// open the detail page.
				return true;
			}
		});
	}

	protected void showCustomDialog(final MyFavoritesPartner partner) {
		// titleText and posBtnText are static fields. They are assigned before the dialog is
		// built, and they stay set for later CustomDialog instances.
		CustomDialog.titleText = "取消喜欢";
		CustomDialog.posBtnText = "";
		CustomDialog customDialog = new CustomDialog(getActivity(),
		        "您确定取消,不再喜欢此商户？", new CustomDialog.CustomDialogCallBack() {

			        @Override
			        public void confirm() {
				        manageFavorites(partner);
			        }

			        @Override
			        public void cancel() {
			        }
		        });
		customDialog.setCancelable(true);
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.show();
	}

	/**
	 * Posts managefavorites for this customer and partner id with fixed type and optype values.
	 * Only a reply whose ResponseStatus reports success removes the row.
	 */
	protected void manageFavorites(final MyFavoritesPartner partner) {
		Bundle requestJSon = new Bundle();
		requestJSon.putString("customerid", Constants.userId);
		requestJSon.putString("id", partner.getPartnerId());
		requestJSon.putInt("type", 1);
		requestJSon.putInt("optype", 0);
		JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				mIsLoading = true;
				LogUtil.d(TAG, "start");
				((BaseFragmentActivity) getActivity())
				        .showLoading(R.string.loading_canceling);
				super.onStart();
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				LogUtil.d("ManagerFavorites:" + response);
				ResponseStatus status = new ResponseStatus(response);
				if (status.isSucceed()) {
					// The row is removed by the same object the long-pressed row held, so only
					// that entry leaves the list. No reload or page change follows.
					adapter.getPartnerList().remove(partner);
					adapter.notifyDataSetChanged();
					// The fragment may be detached by the time the reply arrives, so the activity
					// is checked before a toast is shown.
					if (getActivity() != null) {
						((BaseFragmentActivity) getActivity())
						        .showToast(R.string.loading_cancel_success);
					}
				} else {
					if (getActivity() != null) {
						((BaseFragmentActivity) getActivity()).showToast(status
						        .getNotice());
					}
				}
			}

			@Override
			public void onFinish() {
				mIsLoading = false;
				if (getActivity() != null) {
					((BaseFragmentActivity) getActivity()).hideLoading();
				}
				super.onFinish();
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				LogUtil.w(TAG, "error:" + errorResponse);
				mIsLoading = false;
				if (getActivity() != null) {
					((BaseFragmentActivity) getActivity())
					        .showToast(getString(R.string.loading_server_failure));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.d(TAG, "failure:" + content);
				if (getActivity() != null) {
					((BaseFragmentActivity) getActivity())
					        .showToast(R.string.loading_server_failure);
				}
			}

		};
		ResponseClient.post("managefavorites", requestJSon, false, mResponseHandler);
	}

	/**
	 * Only the first tab selection passes true. Pull gestures pass false and rely on the list's
	 * own indicators.
	 */
	protected void loadData(final boolean isShowLoading) {
		Bundle jsonObject = new Bundle();
		jsonObject.putInt("customerid", ConvertToUtils.toInt(Constants.userId));
		jsonObject.putInt("pagesize", pageSize);
		jsonObject.putInt("pageindex", pageIndex);
		// The page is captured per request, so a failure restores the page this request started
		// from even if pageIndex has changed since.
		final int requestPage = pageIndex;
		JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				mIsLoading = true;
				LogUtil.d(TAG, "start");
				// 下拉刷新或加载更多时 isShowLoading为false，不显示加载框
				if (isShowLoading) {
					((BaseFragmentActivity) getActivity())
					        .showLoading(R.string.loadingui);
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
				Activity activity = getActivity();
				if (activity != null) {
					((BaseFragmentActivity) activity).hideLoading();
				}
				// Both list indicators are closed whichever gesture started the request.
				// mIsLoading is cleared last so the next gesture can run.
				mListView.onLoadMoreComplete();
				mListView.onRefreshComplete(null);
				mIsLoading = false;
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				LogUtil.d(TAG, "onFailure:" + errorResponse);
				super.onFailure(e, errorResponse);
				// Page 1 is never rolled back, so a failed first page leaves pageIndex at 1.
				if (requestPage > 1) {
					pageIndex = requestPage - 1;
				}
				mListView.setEmptyView(emptyView);
				emptyText.setText(new ResponseStatus(errorResponse).getNotice());
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (requestPage > 1) {
					pageIndex = requestPage - 1;
				}
				mListView.setEmptyView(emptyView);
				emptyText
				        .setText(getString(R.string.loading_server_failure));
			}
		};
		ResponseClient.post("getfavoritepartner", jsonObject, false, mHandler);
	}

	/**
	 * Parses with MyFavoritesPartnerManager. A null result shows the parse-failure text. A success
	 * appends the page and sets load-more from hasMorePage. A non-success reply is only logged.
	 */
	private void showData(JSONObject response) {
		MyFavoritesPartnerManager mManager = new MyFavoritesPartnerManager();
		MyFavoritesPartnerManager.Result result = mManager.parseJson(response);
		if (result == null) {
			mListView.setEmptyView(emptyView);
			emptyText.setText(getString(R.string.analyse_data_failed));
			return;
		}
		if (result.isSucceed()) {
			List<MyFavoritesPartner> partnerList = result.getPartnerList();
			mListView.setCanLoadMore(result.isHasMorePage());
			// An empty page only switches the list to the empty view, and rows already loaded stay
			// in the adapter.
			if (partnerList.isEmpty()) {
				mListView.setEmptyView(emptyView);
			} else {
				adapter.addData(partnerList);
				adapter.notifyDataSetChanged();
			}
		} else {
			LogUtil.d(result.getNotice());
		}
	}

}
