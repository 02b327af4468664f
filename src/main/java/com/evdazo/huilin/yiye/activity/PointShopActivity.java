/*
 * Shows a paged product list from the "getproductindexlist" endpoint, filtered by a
 * category/subcategory pair and ordered by a sort code, under an address header whose icon re-runs
 * location. onCreate builds the views and loads the first page. The category and sort selectors,
 * pull-to-refresh, load-more and the empty-view retry icon all lead to loadData, which reads
 * pageIndex, orderType, category and subCategory and hands the response to initParserData to
 * append to the adapter. isLoading is shared by loadData and the pull callbacks so only one
 * request runs at a time. Reset paths clear the adapter and set pageIndex to 1 before calling
 * loadData.
 */
package com.evdazo.huilin.yiye.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.evdazo.huilin.yiye.App;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.adapter.PointShopAdapter;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.manager.ProductListIndexManager;
import com.evdazo.huilin.yiye.model.ProductListIndexBean;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.ViewUtil;
import com.evdazo.huilin.yiye.util.locate.LocateTask;
import com.evdazo.huilin.yiye.widget.HighlightImageView;
import com.evdazo.huilin.yiye.widget.PullRefreshListView;
import com.evdazo.huilin.yiye.widget.SelectorPartnerCategory;
import com.evdazo.huilin.yiye.widget.SelectorSortType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 积分商城
 */
public class PointShopActivity extends BaseActivity implements View.OnClickListener,PullRefreshListView.PullRefreshListener{

	private String TAG=PointShopActivity.class.getSimpleName();

	private PullRefreshListView mListView;

	private PointShopAdapter adapter;

	/**
	 * Sort code sent as "ordertype". It starts at 5 to match the "离我最近" label set in initViews.
	 * category and subCategory stay 0 until the category selector reports a choice.
	 */
	private int orderType=5,category,subCategory;

	private SelectorPartnerCategory mPartnerCategorySelector;

	private View mCategoryLayout;

	private TextView mCategoryTextView;

	private SelectorSortType mSelectorSortType;

	private View mSortLayout;

	private TextView mSortTextView;

	private TextView mAddrTextView;

	private HighlightImageView refeshIcon;

	private View emptyView;

	private TextView emptyText;

	private HighlightImageView emptyIcon;

	/**
	 * 1-based page number sent as "pageindex". onLoadMore increments it before requesting, the
	 * failure handlers roll it back, and reset paths set it back to 1.
	 */
	private int pageIndex=1,pageSize=10;

	/**
	 * True from the start of loadData until onFinish, so a second request cannot start while one
	 * is running.
	 */
	private boolean isLoading=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_shop);
		initViews();
		// First page is loaded with the loading dialog, with category and subCategory still 0.
		loadData(true);
	}

	private void initViews() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title)).setText("积分商城");
		findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_right).setOnClickListener(this);

		emptyView=findViewById(R.id.empty_layout);

		emptyText=(TextView)findViewById(R.id.empty_tip);
		emptyIcon=(HighlightImageView)findViewById(R.id.empty_icon);

		mListView=(PullRefreshListView)findViewById(R.id.point_shop_listview);
		mListView.setCanRefresh(true);

		// The address header is a list header, so it scrolls with the list and takes position 0.
		// The item click handler relies on getItemAtPosition not returning a bean for it.
		View headView=View.inflate(this, R.layout.addr_header_layout, null);
		String address=((App)getApplication()).getAddress();
		mAddrTextView=(TextView)headView.findViewById(R.id.text_header_address);
		mAddrTextView.setText(address);
		refeshIcon=(HighlightImageView)headView.findViewById(R.id.img_header_refesh);
		refeshIcon.setOnClickListener(this);
		mListView.addHeaderView(headView);


		adapter=new PointShopAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setPullRefreshListener(this);

		mSortLayout=findViewById(R.id.layout_sort);
		mSortTextView = (TextView) findViewById(R.id.text_sort);
		mSortLayout.setOnClickListener(this);

		findViewById(R.id.layout_area).setVisibility(View.GONE);//隐藏地区

		mCategoryLayout=findViewById(R.id.layout_category);
		mCategoryTextView = (TextView) findViewById(R.id.text_category);
		mCategoryLayout.setOnClickListener(this);
		// Choosing a category replaces both ids, shows the chosen name and reloads from page 1
		// through resetData.
		mPartnerCategorySelector = new SelectorPartnerCategory(this, new SelectorPartnerCategory.Listener() {
			@Override
			public void onBusinessZoneSelectedListener(int categoryId,int subCategoryId,String name) {
				mCategoryTextView.setText(name);

				category=categoryId;
				subCategory=subCategoryId;

				resetData();
			}
		});

		// Each SortType pairs the code sent to the server with its label. The selector returns the
		// code as a string, so onTypeSelected converts it with ConvertToUtils.toInt.
		List<SelectorSortType.SortType> sorts = new ArrayList<SelectorSortType.SortType>();
		sorts.add(new SelectorSortType.SortType(5, "离我最近"));
		sorts.add(new SelectorSortType.SortType(0, "智能排序"));
		sorts.add(new SelectorSortType.SortType(2, "卖的最多"));
		sorts.add(new SelectorSortType.SortType(11, "价格最低"));

		mSortTextView.setText("离我最近");
		mSelectorSortType=new SelectorSortType(this, new SelectorSortType.Listener() {
			@Override
			public void onTypeSelected(String typeCode, String typeName) {
				mSortTextView.setText(typeName);
				orderType=ConvertToUtils.toInt(typeCode);

				resetData();
			}
		},sorts);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Object obj=mListView.getItemAtPosition(position);
				// Ignores the header row and any object that is not a product bean.
				if(obj==null || !(obj instanceof ProductListIndexBean))return;
				ProductListIndexBean bean=(ProductListIndexBean)obj;


				// Only product type 2 opens a detail page; taps on other types do nothing.
				if(bean.getProductType()==2){
					OpenPageManager.openGroupBydetail(PointShopActivity.this,String.valueOf(bean.getProductId()));
				}
			}
		});

	}

	/**
	 * Builds the request from the current filter and page state. If a request is in flight it
	 * returns at once, so a caller's earlier change to pageIndex or the adapter stays in place.
	 * The App location is dereferenced directly and must be non-null.
	 */
	private void loadData(final boolean isShowLoading){
		if(isLoading)return;
		isLoading=true;
		// Captured so that a failure rolls back only the page this request asked for, and only if
		// pageIndex has not moved since.
		final int requestedPage=pageIndex;
		Bundle bundle=new Bundle();
		BDLocation location= ((App)getApplication()).getLocation();
		bundle.putInt("customerid", ConvertToUtils.toInt(Constants.userId));
		bundle.putInt("customerlevel",Constants.user.getCustomerLevel());
		bundle.putInt("source", 3);
		bundle.putDouble("longitude", location.getLongitude());
		bundle.putDouble("latitude", location.getLatitude());
		bundle.putInt("producttype", 2);

		bundle.putInt("category", category);
		bundle.putInt("subcategory", subCategory);

		bundle.putInt("ordertype",orderType);
		bundle.putBoolean("isshowpoint", true);
		// isasc is true only for codes 5 and 6, e.g. code 5 sends true and code 11 sends false.
		bundle.putBoolean("isasc",orderType==5||orderType==6);

		bundle.putString("version", versionName);
		bundle.putInt("pagesize",pageSize);
		bundle.putInt("pageindex",pageIndex);
		ResponseClient.post("getproductindexlist", bundle, false, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				if(isShowLoading)PointShopActivity.this.showLoading(R.string.loading_please_wait);
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);

				LogUtil.d(TAG, "success: " + response);
				initParserData(response);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				isLoading=false;
				hideLoading();
				mListView.onLoadMoreComplete();
				mListView.onRefreshComplete(null);
				emptyIcon.setOnClickListener(PointShopActivity.this);
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				LogUtil.d(TAG, "onError: " + errorResponse);
				// Example: a load-more for page 3 fails while pageIndex is still 3, so it drops to
				// 2 and the next load-more asks for page 3 again. A failed page 1 is never
				// decremented.
				if(requestedPage>1&&pageIndex==requestedPage)pageIndex--;
				mListView.setEmptyView(emptyView);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);

				LogUtil.d(TAG, "onFailure: " + content);
				if(requestedPage>1&&pageIndex==requestedPage)pageIndex--;
				mListView.setEmptyView(emptyView);
				emptyText.setText(getString(R.string.loading_server_failure));
			}
		});
	}

	/**
	 * A null result means parsing failed. An unsuccessful result shows the server notice. A
	 * successful one updates whether more pages exist and appends the list.
	 */
	protected void initParserData(JSONObject response) {
        ProductListIndexManager.Result result=(new ProductListIndexManager()).parseJson(response);
        if(result==null){
			mListView.setEmptyView(emptyView);
			emptyText.setText(getString(R.string.analyse_data_failed));
        }else if(result.isSucceed()){
            List<ProductListIndexBean> mIndexBeans=result.getProductList();

			mListView.setCanLoadMore(result.isHasMore());
            
            // An empty list shows the empty view only on page 1. On later pages the empty list is
            // appended as nothing, and setCanLoadMore already reflects hasMore.
            if(mIndexBeans.size()==0&&pageIndex==1){
				mListView.setEmptyView(emptyView);
            }else{
            	adapter.addData(mIndexBeans);
            	adapter.notifyDataSetChanged();
            }
        }else{
        	showMsg(result.getNotice());
        }
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_header_refesh:
			startLocate();
			break;
		// Retry after an empty or failed load: hides the empty view and reloads the current
		// pageIndex with the dialog.
		case R.id.empty_icon:
			emptyView.setVisibility(View.GONE);
			loadData(true);
			break;
		case R.id.layout_category:
			mPartnerCategorySelector.show(mCategoryLayout,findViewById(R.id.img_category_arrow),mCategoryTextView,findViewById(R.id.image_category));
			break;
		case R.id.layout_sort:
			mSelectorSortType.show(mSortLayout,findViewById(R.id.img_sort_arrow),mSortTextView,findViewById(R.id.image_sort));
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			gotoNewActivity(this,SearchActivity.class);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Shows a placeholder and spins the refresh icon until LocateTask reports back. Both callbacks
	 * stop the animation.
	 */
	private void startLocate(){
		mAddrTextView.setText("定位中...");
		ViewUtil.showRoatationView(refeshIcon, this);
		LocateTask.getInstance().startLocate(this, new LocateTask.LocateInfoListener() {
			
			@Override
			public void locateSuccess(BDLocation location) {
				mAddrTextView.setText(location.getAddrStr());
				
				refeshIcon.clearAnimation();
			}
			
			@Override
			public void locateFailed() {
				refeshIcon.clearAnimation();
				
				mAddrTextView.setText("定位失败");
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared LocateTask singleton when this activity is destroyed.
		LocateTask.getInstance().stopLocate();
	}

	@Override
	public void onRefresh() {
		if(isLoading){
			mListView.onRefreshComplete(null);
		}else{
			mListView.setCanLoadMore(false);
			pageIndex=1;
			adapter.getBeans().clear();
			adapter.notifyDataSetChanged();
			loadData(false);
		}
	}

	@Override
	public void onLoadMore() {
		if(isLoading){
			mListView.onLoadMoreComplete();
		}else{
			pageIndex++;
			loadData(false);
		}
	}

	/**
	 * Does the same as onRefresh but with the loading dialog. If a request is already running,
	 * loadData returns and the list stays cleared at page 1.
	 */
	private void resetData(){
		mListView.setCanLoadMore(false);
		pageIndex=1;
		adapter.getBeans().clear();
		adapter.notifyDataSetChanged();
		loadData(true);
	}
}
