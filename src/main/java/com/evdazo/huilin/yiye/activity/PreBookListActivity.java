/*
 * Lists partners page by page from the "getpartnerlist" endpoint with a fixed category and
 * subcategory, filtered by business zone and ordered by a sort code, and opens PreBookActivity for
 * a tapped partner. initWidget wires the area and sort selectors, the pull listener and the
 * empty-view retry icon, and each of them resets or advances startIndex before calling loadData.
 * Each request takes a number from requestSeq. Every callback of an older request only calls
 * super, so a late response cannot append stale rows, clear isLoading or roll back startIndex. The
 * area and sort bars stay unclickable until a request succeeds.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.evdazo.huilin.yiye.App;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.adapter.NearPartnerListAdapter;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.PartnerListManager;
import com.evdazo.huilin.yiye.model.PartnerListBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;
import com.evdazo.huilin.yiye.util.ViewUtil;
import com.evdazo.huilin.yiye.util.locate.LocateTask;
import com.evdazo.huilin.yiye.widget.HighlightImageView;
import com.evdazo.huilin.yiye.widget.PullRefreshListView;
import com.evdazo.huilin.yiye.widget.SelectorBusinessZone;
import com.evdazo.huilin.yiye.widget.SelectorSortType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 预约服务
 */

@Deprecated
public class PreBookListActivity extends BaseActivity implements View.OnClickListener{
	
	private String TAG=PreBookListActivity.class.getSimpleName();
	
	private App mApp;

	private PullRefreshListView mListView;
	
	private View emptyView,mHeaderView;
	
	private NearPartnerListAdapter adapter;
	
	private PreferencesManagerUtil manager;
	
	private TextView emptyTextView;
	
	/**
	 * Filter strings sent as they are. Only districtcode and bigzonecode are assigned, by the
	 * business-zone selector, and the other two stay null.
	 */
	private String provincecode,bigzonecode,districtcode,keysWords;
	
	/**
	 * Replaced by the stored user city code at the start of each loadData.
	 */
	private String cityCode="00117001";
	
	/**
	 * ordertype starts at 5 to match the initial "离我最近" label. startIndex is the 1-based page
	 * number sent as "pageindex".
	 */
	private int ordertype=5,startIndex=1;
	
	private ProgressBar mProgressBar;
	
	/**
	 * Set in onStart and cleared in onFinish of the current request only. The pull callbacks check
	 * it to avoid overlapping loads.
	 */
	private boolean isLoading;

	/**
	 * Incremented for each request. A handler whose captured seq no longer equals it belongs to a
	 * superseded request.
	 */
	private int requestSeq;

	private View mAreaLayout,mSortLayout;

	private TextView mAreaTextView,mSortTextView;

	private SelectorBusinessZone mBusinessZoneSelector;

	private TextView mAddress;

	private HighlightImageView mRefesh;
	
	private SelectorSortType mSelectorSortType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prebook_list);
		initWidget();
		loadData(true);
	}

	private void initWidget() {
		mApp = (App) getApplication();
		manager = new PreferencesManagerUtil(this);


		findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title)).setText("预约服务");
		findViewById(R.id.layout_category).setVisibility(View.GONE);
		
		mListView = (PullRefreshListView)findViewById(R.id.prebook_partner_listview);
		emptyView = findViewById(R.id.empty_layout);
		emptyTextView = (TextView) findViewById(R.id.empty_tip);
		mProgressBar = (ProgressBar) findViewById(R.id.prebook_partner_progressbar);
		
		mListView.setCanRefresh(true);
		
		mAreaLayout = findViewById(R.id.layout_area);
		mSortLayout = findViewById(R.id.layout_sort);
		mAreaTextView = (TextView) findViewById(R.id.text_area);
		mSortTextView = (TextView) findViewById(R.id.text_sort);
		mAreaLayout.setOnClickListener(this);
		mSortLayout.setOnClickListener(this);
		// Disabled until a successful response, where onSuccess enables them.
		mAreaLayout.setClickable(false);
		mSortLayout.setClickable(false);
		
		mHeaderView = View.inflate(this, R.layout.addr_header_layout, null);
		mAddress = (TextView) mHeaderView.findViewById(R.id.text_header_address);
		mAddress.setText(mApp.getAddress());
		mRefesh = (HighlightImageView) mHeaderView.findViewById(R.id.img_header_refesh);
		mRefesh.setOnClickListener(this);
		mListView.addHeaderView(mHeaderView);
		
		adapter = new NearPartnerListAdapter(this);
		mListView.setAdapter(adapter);
		
		mListView.setPullRefreshListener(new PullReftreshListener());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object obj = mListView.getItemAtPosition(position);
				// The header row yields no PartnerListBean, so taps on it are ignored.
				if(obj == null || !(obj instanceof PartnerListBean))return;
				
				PartnerListBean bean = (PartnerListBean) obj;
				Intent intent = new Intent();
				intent.setClass(PreBookListActivity.this, PreBookActivity.class);
				intent.putExtra("partner_id", bean.getPartnerId());
				intent.putExtra("partner_name", bean.getPartnerName());
				startActivity(intent);
			}
		});
		
		mBusinessZoneSelector = new SelectorBusinessZone(this, new SelectorBusinessZone.Listener() {
			
			@Override
			public void onBusinessZoneSelectedListener(String districtCode,String businessZoneCode, String name) {
				mAreaTextView.setText(name);
				bigzonecode = businessZoneCode;
				PreBookListActivity.this.districtcode = districtCode;
				resetDataLoadAgain();
			}
		});

		List<SelectorSortType.SortType> sorts = new ArrayList<SelectorSortType.SortType>();
		mSortTextView.setText("离我最近");
		sorts.add(new SelectorSortType.SortType(5, "离我最近"));
		sorts.add(new SelectorSortType.SortType(0, "智能排序"));
		sorts.add(new SelectorSortType.SortType(2, "卖的最多"));
		sorts.add(new SelectorSortType.SortType(6, "价格最低"));
		mSelectorSortType=new SelectorSortType(this, new SelectorSortType.Listener() {
			
			@Override
			public void onTypeSelected(String typeCode, String typeName) {
				mSortTextView.setText(typeName);
				ordertype=ConvertToUtils.toInt(typeCode);
				resetDataLoadAgain();
			}
		},sorts);
	}
	

	/**
	 * onRefresh reloads from page 1 with the progress bar, and onLoadMore advances startIndex and
	 * loads without it. The failure handlers read isShowBar == false as the sign of a load-more.
	 */
	private class PullReftreshListener implements PullRefreshListView.PullRefreshListener {
		@Override
		public void onRefresh() {
			if(isLoading){
				mListView.onRefreshComplete(null);
			}else{
				mListView.setCanLoadMore(false);
				startIndex = 1;
				adapter.getParterListBeans().clear();
				adapter.notifyDataSetChanged();
				loadData(true);
			}
		}

		@Override
		public void onLoadMore() {
			if(isLoading){
				mListView.onLoadMoreComplete();
			}else{
				startIndex++;
				loadData(false);
			}
		}
	}
	/**
	 * Used by both selectors. It does not check isLoading, so the new request supersedes any
	 * running one through requestSeq.
	 */
	private void resetDataLoadAgain(){
		mListView.setCanLoadMore(false);
		startIndex =1;
		adapter.getParterListBeans().clear();
		adapter.notifyDataSetChanged();
		loadData(true);
	}

	/**
	 * loadData itself never refuses a call. Overlap is handled by callers checking isLoading and
	 * by the seq check in each callback. The App location is dereferenced directly and must be
	 * non-null.
	 */
	private void loadData(final boolean isShowBar){
		cityCode = manager.getUserCityCode("");
		BDLocation location = ((App) getApplication()).getLocation();
		Bundle bundle = new Bundle();
		bundle.putString("imei", Constants.imei);
		bundle.putString("msisdn", Constants.userMobile);
		bundle.putDouble("longitude", location.getLongitude());
		bundle.putDouble("latitude", location.getLatitude());
		bundle.putString("keyword", keysWords);
		bundle.putString("provincecode", provincecode);
		bundle.putString("citycode", cityCode);
		bundle.putString("districtcode", districtcode);
		bundle.putString("bigzonecode", bigzonecode);
		// Category and subcategory are fixed for this list, so only zone, sort and page vary
		// between requests.
		bundle.putInt("category", 3);
		bundle.putInt("subcategory", 140);
		bundle.putInt("ordertype",ordertype);
		// Codes 5 and 6 sort ascending, while 0 and 2 send false.
		bundle.putBoolean("isasc",ordertype==5||ordertype==6);
		bundle.putInt("pageindex", startIndex);
		bundle.putInt("pagesize", 10);
		// Pre-increment, so the first request gets seq 1. Example: page 2 loads as seq 2 and a
		// zone change then sends seq 3. The seq 2 callbacks see 2 != 3 and do nothing beyond
		// super.
		final int seq = ++requestSeq;
		JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				LogUtil.d("start", "start");
			    // isLoading is raised when the handler starts, not when loadData is called.
			    isLoading = true;
			    if(isShowBar)mProgressBar.setVisibility(View.VISIBLE);
			    super.onStart();
			}
			
			@Override
			public void onSuccess(JSONObject response) {
				LogUtil.d(TAG, "onSuccess" + response.toString());
				if(seq != requestSeq){
					super.onSuccess(response);
					return;
				}
				PartnerListManager.Result result=(new PartnerListManager()).parseJson(response);
				
				if(result==null){
					mListView.setEmptyView(emptyView);
		            emptyTextView.setText(getResources().getString(R.string.analyse_data_failed));
				}else if(result.isSucceed()){
					mAreaLayout.setClickable(true);
					mSortLayout.setClickable(true);
					
					mListView.setCanLoadMore(result.isHasMorePage());
					List<PartnerListBean> parterListBeans=result.getPartnerList();
					
					// An empty page shows the empty view and returns before super.onSuccess.
					if(parterListBeans.isEmpty()){
						mListView.setEmptyView(emptyView);
						return;
					}
					adapter.addData(parterListBeans);
					adapter.notifyDataSetChanged();
				}else{
					mListView.setEmptyView(emptyView);
				}
				super.onSuccess(response);
			}

			@Override
			public void onFinish() {
				// A stale request's finish leaves isLoading and the indicators alone, because the
				// newer request is still running.
				if(seq != requestSeq){
					super.onFinish();
					return;
				}
				isLoading = false;
			    mListView.onLoadMoreComplete();
			    mListView.onRefreshComplete(null);
			    mProgressBar.setVisibility(View.GONE);
			    findViewById(R.id.empty_icon).setOnClickListener(PreBookListActivity.this);
			    super.onFinish();
			}
			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				LogUtil.d("failure", errorResponse.toString());
				if(seq != requestSeq){
					super.onFailure(e, errorResponse);
					return;
				}
				// A failed load-more undoes the increment from onLoadMore, e.g. page 3 fails and
				// startIndex returns to 2. Refresh and reset loads keep startIndex at 1.
				if(!isShowBar)startIndex--;
				mListView.setEmptyView(emptyView);
	            // The message comes from a ResponseStatus built on the error body.
	            emptyTextView.setText(new ResponseStatus(errorResponse).getNotice());
	            super.onFailure(e, errorResponse);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				LogUtil.d(TAG, "onFailure2:" + content);
				if(seq != requestSeq){
					super.onFailure(error, content);
					return;
				}
				if(!isShowBar)startIndex--;
				mListView.setEmptyView(emptyView);
	            emptyTextView.setText(getString(R.string.loading_server_failure));
				super.onFailure(error, content);
			}
		};
		ResponseClient.post("getpartnerlist", bundle, false, mResponseHandler);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_header_refesh:
			locate();
			break;
		// Retry button, armed in onFinish. It reloads the current startIndex with the progress
		// bar.
		case R.id.empty_icon:
			emptyView.setVisibility(View.GONE);
			loadData(true);
			break;
		case R.id.layout_area:
			mBusinessZoneSelector.show(mAreaLayout,findViewById(R.id.img_area_arrow),mAreaTextView,findViewById(R.id.image_area_locate));
			break;
		case R.id.layout_sort:
			mSelectorSortType.show(mSortLayout,findViewById(R.id.img_sort_arrow),mSortTextView,findViewById(R.id.image_sort));
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 重新定位
	 */
	private void locate(){
		// A successful fix is stored in App through setLocation, so later loadData calls send its
		// coordinates.
		mAddress.setText("定位中...");
		ViewUtil.showRoatationView(mRefesh, mApp.getApplicationContext());
		LocateTask.getInstance().startLocate(mApp.getApplicationContext(), new LocateTask.LocateInfoListener() {
			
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
	
}
