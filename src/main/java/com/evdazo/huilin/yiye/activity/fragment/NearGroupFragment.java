/*
 * Lists nearby group-buy products in a paged pull-to-refresh list, filtered by the area, category
 * and sort order chosen in the host NearListActivity. Each filter callback stores its value,
 * restarts the list at page 1 through loadAgain, and passes the same value to
 * NearPartnerFragment's static reload methods. loadData posts getproductindexlist with the stored
 * filters, the App's location and pageIndex. Every call takes a new requestSeq number, and its
 * handler ignores its reply once a newer call has started. A header row shows the current address
 * and re-runs location through LocateTask, whose fix is stored in the App for later requests.
 */
package com.evdazo.huilin.yiye.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.evdazo.huilin.yiye.App;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.activity.NearListActivity;
import com.evdazo.huilin.yiye.adapter.NearGroupListAdapter;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.ProductListIndexManager;
import com.evdazo.huilin.yiye.model.ProductListIndexBean;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;
import com.evdazo.huilin.yiye.util.ViewUtil;
import com.evdazo.huilin.yiye.util.locate.LocateTask;
import com.evdazo.huilin.yiye.widget.HighlightImageView;
import com.evdazo.huilin.yiye.widget.PullRefreshListView;

import java.util.List;

import org.json.JSONObject;

public class NearGroupFragment extends Fragment implements View.OnClickListener {
	private String TAG = NearGroupFragment.class.getSimpleName();
	private PullRefreshListView mListView;
	private NearGroupListAdapter adapter; // 附近的团购的适配器
	private ProgressBar mProgressBar; // 加载数据时的进度条
	private View emptyView;
	private TextView emptyTip;
	private HighlightImageView emptyIcon;
	private View mHeaderView;
	private TextView mAddress;
	private HighlightImageView mRefesh;
	private App mApp;
	private PreferencesManagerUtil manager; // SharePreference 的管理类
	/**
	 * Counts tab-switch callbacks. Only the first callback, seen while this is still 1, calls
	 * loadAgain.
	 */
	private int mIndex = 1; // 切换到这个页面的次数
	private int orderType = 5; // 排序的类型
	private String bigzonecode; // 大区域的编号
	private String districtcode; // 小区域的编号
	private int category; // 大分类的编号
	private int subcategory; // 小分类的的编号
	private int pageIndex = 1; // ListView 所在的页数
	private final int pageSize = 10; // 当前ListView 每页显示的条数
	private boolean isLoadingData; // 页面是否正在请求数据 --网络请求
	/**
	 * Raised by each loadData. A handler whose captured seq no longer matches belongs to a
	 * superseded request and skips its list and loading-state updates.
	 */
	private int requestSeq; // 最新一次请求的序号

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtil.w(TAG, "onAttach");
		mApp = (App) activity.getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.w(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		LogUtil.w(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_near_group, container,
		        false);
		mListView = (PullRefreshListView) view
		        .findViewById(R.id.near_group_listview);
		mProgressBar = (ProgressBar) view
		        .findViewById(R.id.near_group_progressbar);
		emptyView = view.findViewById(R.id.empty_layout);
		emptyIcon = (HighlightImageView) view.findViewById(R.id.empty_icon);
		emptyTip = (TextView) view.findViewById(R.id.empty_tip);
		// The address header is added while the view is built, ahead of setAdapter in
		// onActivityCreated.
		mHeaderView = View
		        .inflate(mApp.getApplicationContext(),
		                R.layout.addr_header_layout, null);
		mAddress = (TextView) mHeaderView
		        .findViewById(R.id.text_header_address);
		mAddress.setText(mApp.getAddress());
		mRefesh = (HighlightImageView) mHeaderView
		        .findViewById(R.id.img_header_refesh);
		mRefesh.setOnClickListener(this);
		mListView.addHeaderView(mHeaderView);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.w(TAG, "onActivityCreated");
		manager = new PreferencesManagerUtil(getActivity());
		adapter = new NearGroupListAdapter(getActivity());
		mListView.setAdapter(adapter);
		mListView.setCanRefresh(true);
		final NearListActivity mAttachActivity = (NearListActivity) getActivity();
		mAttachActivity.setLoadCurrentDataListener(new NearListActivity.LoadCurrentDataListener() {
			@Override
			public void onLoad(int index) {
				// Loading depends only on mIndex, so the first callback loads whatever index it
				// brings. It starts again from page 1, so deals a filter pick already loaded are
				// not appended twice.
				currentIndex = index;
				if (mIndex == 1) {
					loadAgain();
				}
				mIndex++;
			}
		});
		mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
			@Override
			public void onRefresh() {
				// While a request runs, the refresh indicator is closed immediately and no request
				// is sent.
				if (isLoadingData) {
					mListView.onRefreshComplete(null);
					return;
				}
				// This is the same reset as loadAgain but without the progress bar, since the pull
				// indicator is already showing.
				mListView.setCanLoadMore(false);
				pageIndex = 1;
				adapter.getmGroupLists().clear();
				adapter.notifyDataSetChanged();
				loadData(false);
			}

			@Override
			public void onLoadMore() {
				if (isLoadingData) {
					mListView.onLoadMoreComplete();
					return;
				}
				// The page is advanced before sending. If the newest request fails, it steps back,
				// so 3 returns to 2.
				pageIndex++;
				loadData(false);
			}
		});
		setListener(mAttachActivity);
	};

	int currentIndex;

	private void setListener(final NearListActivity mAttachActivity) {
		// Each filter listener sets its field before loadAgain because loadData reads the fields
		// when building the request. Setting them afterwards would send the old filter.
		mAttachActivity.setAreaListener(new NearListActivity.ChangeAreaListener() {
			@Override
			public void areaChange(String bigZoneCode, String districtCode) {
				bigzonecode = bigZoneCode;
				districtcode = districtCode;
				loadAgain();
				NearPartnerFragment.reloadInfoByBigZone(getActivity(),
				        bigZoneCode, districtCode);
			}
		});

		mAttachActivity.setCategoryListener(new NearListActivity.ChangeCategoryListener() {

			@Override
			public void categoryChange(int categoryId, int subCategoryId) {
				category = categoryId;
				subcategory = subCategoryId;
				loadAgain();
				NearPartnerFragment.reloadInfoByCategory(getActivity(),
				        categoryId, subCategoryId);
			}
		});

		mAttachActivity.setSortListener(new NearListActivity.ChangeSortListener() {

			@Override
			public void sortChange(String typeCode) {
				orderType = ConvertToUtils.toInt(typeCode);
				LogUtil.e(TAG, "ChangeSortListener: " + orderType);
				loadAgain();
				NearPartnerFragment.reloadInfoByOrderType(getActivity(),
				        orderType);
			}
		});
	}

	/**
	 * Used for the first tab visit and for every filter change. Load-more is disabled and the list
	 * is cleared because onSuccess only appends, then page 1 is fetched with the progress bar.
	 */
	private void loadAgain() {
		LogUtil.e(TAG, "reloading...");
		mListView.setCanLoadMore(false);
		pageIndex = 1;
		adapter.getmGroupLists().clear();
		adapter.notifyDataSetChanged();
		loadData(true);
	}

	protected void loadData(final boolean isShowLoadingBar) {
		String URL = "getproductindexlist";
		Bundle bundle = new Bundle();
		// The coordinates come from the App's stored location, which locate() replaces after a
		// successful fix.
		BDLocation location = mApp.getLocation();
		// source、producttype、isshowpoint 为固定值
		bundle.putInt("customerid", ConvertToUtils.toInt(Constants.userId));
		bundle.putInt("customerlevel", Constants.user.getCustomerLevel());
		bundle.putInt("source", 3);
		bundle.putDouble("longitude", location.getLongitude());
		bundle.putDouble("latitude", location.getLatitude());
		bundle.putInt("producttype", 2);
		bundle.putString("citycode", manager.getUserCityCode(null));
		// bigzonecode and districtcode stay null, and category and subcategory stay 0, until the
		// first area or category callback.
		bundle.putString("bigzonecode", bigzonecode);
		bundle.putString("districtcode", districtcode);
		bundle.putBoolean("isshowpoint", false);
		bundle.putInt("category", category);
		bundle.putInt("subcategory", subcategory);
		bundle.putInt("ordertype", orderType);
		// isasc is true only for order types 5 and 6, so the default orderType of 5 sends an
		// ascending request.
		bundle.putBoolean("isasc", (orderType == 5 || orderType == 6));
		bundle.putInt("pagesize", pageSize);
		bundle.putInt("pageindex", pageIndex);
		// Suppose a category change happens while page 1 is loading. That makes seq 2 current, so
		// when request 1 replies, its seq 1 no longer matches and its items are not appended to
		// the refreshed list.
		final int seq = ++requestSeq;
		final int requestedPage = pageIndex;
		JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				isLoadingData = true;
				if (isShowLoadingBar) {
					mProgressBar.setVisibility(View.VISIBLE);
				}
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// A stale request leaves isLoadingData and the progress bar alone, since they
				// belong to the newer request still in flight.
				if (seq != requestSeq) {
					return;
				}
				isLoadingData = false;
				mProgressBar.setVisibility(View.GONE);
				mListView.onRefreshComplete(null);
				mListView.onLoadMoreComplete();
				// The empty icon gets its listener once a current request finishes, so tapping it
				// retries through onClick.
				emptyIcon.setOnClickListener(NearGroupFragment.this);
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				if (seq != requestSeq) {
					return;
				}
				LogUtil.d(TAG, "list data:" + response);
				ProductListIndexManager.Result mResult = new ProductListIndexManager()
				        .parseJson(response);
				// An unparsable reply or a non-success status shows the empty view, and rows
				// already loaded are kept.
				if (mResult == null) {
					mListView.setEmptyView(emptyView);
					return;
				} else {
					if (mResult.isSucceed()) {
						// Load-more follows the server's hasMore flag for the page just received.
						mListView.setCanLoadMore(mResult.isHasMore());
						List<ProductListIndexBean> mGroupLists = mResult
						        .getProductList();
						adapter.addMoreData(mGroupLists);
						adapter.notifyDataSetChanged();
						LogUtil.d(TAG, "neargroup-list.size："
						        + mGroupLists.size());
					} else {
						mListView.setEmptyView(emptyView);
					}
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				LogUtil.d(TAG, "errorResponse:" + errorResponse);
				if (seq == requestSeq) {
					if (requestedPage > 1) {
						pageIndex = requestedPage - 1;
					}
					mListView.setEmptyView(emptyView);
				}
				super.onFailure(e, errorResponse);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				LogUtil.d(TAG, "onFailure:" + content);
				if (seq == requestSeq) {
					if (requestedPage > 1) {
						pageIndex = requestedPage - 1;
					}
					mListView.setEmptyView(emptyView);
					emptyTip.setText(mApp.getString(R.string.loading_server_failure));
				}
				super.onFailure(error, content);
			}
		};
		ResponseClient.post(URL, bundle, false, mResponseHandler);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.d(TAG, "onDetach");
		// Stops any location run started from the header when the fragment leaves its activity.
		LocateTask.getInstance().stopLocate();
	}

	/**
	 * Shows a placeholder and spins the refresh icon until LocateTask reports. A fix is stored in
	 * the App and its address is shown, but the list is not reloaded, so the new coordinates apply
	 * from the next request.
	 */
	private void locate() {
		mAddress.setText("定位中...");
		ViewUtil.showRoatationView(mRefesh, mApp.getApplicationContext());
		LocateTask.getInstance().startLocate(mApp.getApplicationContext(),
		        new LocateTask.LocateInfoListener() {
			        @Override
			        public void locateSuccess(BDLocation location) {
				        mApp.setLocation(location);
				        mAddress.setText(location.getAddrStr());
				        mRefesh.clearAnimation();
			        }

			        @Override
			        public void locateFailed() {
				        mRefesh.clearAnimation();
				        mAddress.setText("定位失败");
			        }

		        });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_header_refesh:
			locate();
			break;
		case R.id.empty_icon:
			// A retry hides the empty view and requests the current pageIndex again with the
			// progress bar.
			emptyView.setVisibility(View.GONE);
			loadData(true);
			break;
		default:
			break;
		}
	}

}
