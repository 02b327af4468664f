/*
 * Shows nearby merchants or group-buy products as markers on a Baidu map. The "page_selected"
 * extra read in onCreate picks which: 0 means merchants, 1 means products. onCreate reads the
 * filter extras and requests page 1 through loadParterList or loadProductList. Each loader posts
 * the filters and the current location to the server and, on success, appends the results to
 * mPartnerList or mLocationList. It then calls addPartnersToMap or addProductsToMap, which redraw
 * the markers and install a marker-click listener that fills in and shows an info window. Zooming
 * in loads the next page and zooming out the previous one, with mIsLoading keeping requests from
 * overlapping.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.manager.PartnerListManager;
import com.evdazo.huilin.yiye.manager.PartnerProductListManager;
import com.evdazo.huilin.yiye.model.PartnerListBean;
import com.evdazo.huilin.yiye.model.PartnerProductListBean;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;
import com.evdazo.huilin.yiye.util.PriceUtil;
import com.evdazo.huilin.yiye.util.ProductNameAndIntroductionUtil;
import com.evdazo.huilin.yiye.util.ViewUtil;
import com.evdazo.huilin.yiye.util.map.BaseMapActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 附近团购地图列表
 */
public class NearListMapActivity extends BaseMapActivity implements
		View.OnClickListener {
	private String TAG = NearListMapActivity.class.getSimpleName();
	/**
	 * Last page that loaded successfully; it stays 0 until the first response arrives, so the
	 * first request asks for page 1.
	 */
	private int mPageIndex = 0;
	/**
	 * Sent as "pagesize" by both loaders.
	 */
	private int mPageSize = 10;
	/**
	 * Set just before a request is posted and cleared in onFinish; while it is true, both loaders
	 * return at once and the call is dropped.
	 */
	private boolean mIsLoading = false;
	private BaiduMap mBaiduMap;
	/**
	 * 筛选条件中跳转过来的，城市区域id
	 */
	private String mBigZoneCode;
	/**
	 * 筛选条件中跳转过来的，城市区域id
	 */
	private String mDistrictCode;
	/**
	 * 商家类别
	 */
	private int mCategory;
	/**
	 * 商家子类别
	 */
	private int mSubCategory;

	/**
	 * fragment页面的选择：0代表商家列表，1代表商品列表
	 */
	private int mSelectPage;
	/**
	 * 团购的地图列表
	 */
	private List<PartnerProductListBean> mLocationList = new ArrayList<PartnerProductListBean>();

	/**
	 * 商家列表
	 */
	private List<PartnerListBean> mPartnerList = new ArrayList<PartnerListBean>();
	/**
	 * 是否还有更多列表数据
	 */
	private boolean hasMore;

	/**
	 * Zoom level recorded after the previous finished map change, used as the baseline for
	 * detecting zoom direction.
	 */
	private float currentMapLevel;
	/**
	 * Zoom level at the end of the latest map change; compared with currentMapLevel in
	 * refreshBaiduMap.
	 */
	private float scaleMapLevel;
	/**
	 * 弹出窗口view
	 */
	private View popView;
	/**
	 * Info window view for merchant markers, inflated again on each addPartnersToMap call; it is
	 * null until the first merchant page is drawn, which is why refreshBaiduMap checks it.
	 */
	private View mPartnerView;

	private PreferencesManagerUtil mPrefManager;// 存储偏好设置
	/**
	 * 排序方式
	 */
	private int orderType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Provides the user's city code, sent as "citycode" by both loaders.
		mPrefManager = new PreferencesManagerUtil(this);
		Intent intent = getIntent();
		// 页面选择
		mSelectPage = intent.getIntExtra("page_selected", 0);
		// 商家类别和商家子类别
		mCategory = intent.getIntExtra("category", 0);
		mSubCategory = intent.getIntExtra("sub_category", 0);
		// 从筛选条件中跳转过来的城市区和大的区域id
		mBigZoneCode = intent.getStringExtra("big_zone_code");
		mDistrictCode = intent.getStringExtra("district_code");
		// 排序
		orderType = intent.getIntExtra("order_type", 0);
		LogUtil.d(TAG, "mSelectPage = " + mSelectPage);
		LogUtil.d(TAG, "mCategory = " + mCategory);
		LogUtil.d(TAG, "mSubCategory = " + mSubCategory);
		LogUtil.d(TAG, "mBigZoneCode = " + mBigZoneCode);
		LogUtil.d(TAG, "mDistrictCode = " + mDistrictCode);
		LogUtil.d(TAG, "orderType = " + orderType);
		// Runs before the first load so the starting zoom is captured as the baseline and the
		// first zoom gesture after the markers appear is compared against it.
		setMapViewListener();// 设置地图监听
		// Any value other than 0 or 1 loads nothing, leaving the map without markers.
		switch (mSelectPage) {
		case 0:
			loadParterList(mPageIndex + 1);
			break;
		case 1:
			loadProductList(mPageIndex + 1);
			break;
		}
	}

	/**
	 * 设置地图监听
	 */
	private void setMapViewListener() {
		mBaiduMap = mMapView.getMap();
		// Baseline zoom; without it the first comparison in refreshBaiduMap would be against 0 and
		// any zoom would count as zooming in.
		currentMapLevel = mBaiduMap.getMapStatus().zoom;
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// Order matters: refreshBaiduMap compares the new level with the old one before
				// currentMapLevel is overwritten; updating it first would make the two equal and
				// nothing would load.
				scaleMapLevel = mBaiduMap.getMapStatus().zoom;
				refreshBaiduMap();
				currentMapLevel = scaleMapLevel;
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {

			}
		});
	}

	/**
	 * 缩放
	 */
	private void refreshBaiduMap() {
		// Zooming in moves one page forward, but only while the server has reported more pages.
		// For example, zooming from 12 to 13 with mPageIndex 1 and hasMore true requests page 2.
		// The list is cleared first so the map shows only the new page instead of accumulating
		// results.
		if (scaleMapLevel > currentMapLevel) {
			LogUtil.w(TAG, "next-page");
			if (hasMore) {
				switch (mSelectPage) {
				case 0:
					mPartnerList.clear();
					if (mPartnerView != null) {
						clearOverlay(mPartnerView);
					}
					loadParterList(mPageIndex + 1);
					break;
				case 1:
					mLocationList.clear();
					if (popView != null) {
						clearOverlay(popView);
					}
					loadProductList(mPageIndex + 1);
					break;
				}
			}
		}
		// Zooming out moves one page back, guarded by mPageIndex > 1 so page 1 never asks for page
		// 0. A pan with an unchanged zoom matches neither branch and loads nothing.
		if (scaleMapLevel < currentMapLevel) {
			LogUtil.w(TAG, "pre-page");
			if (mPageIndex > 1) {
				switch (mSelectPage) {
				case 0:
					mPartnerList.clear();
					if (mPartnerView != null) {
						clearOverlay(mPartnerView);
					}
					loadParterList(mPageIndex - 1);
					break;
				case 1:
					mLocationList.clear();
					if (popView != null) {
						clearOverlay(popView);
					}
					loadProductList(mPageIndex - 1);
					break;
				}
			}
		}
	}

	/**
	 * 分页加载地图上面的商品列表
	 * 
	 * @param pageIndex
	 */
	private void loadProductList(final int pageIndex) {
		LogUtil.d(TAG, "loadProductList:" + pageIndex);
		if (mIsLoading)
			return;
		/**
		 * 转换排序规则
		 */
		int productOrderType = orderType;
		// Translates the shared sort code into the product endpoint's codes: 5 becomes 1, 4
		// becomes 2, 1 becomes 0, and any other value is sent unchanged (0 stays 0, 2 stays 2).
		if (productOrderType == 5) {
			productOrderType = 1;
		} else if (productOrderType == 4) {
			productOrderType = 2;
		} else if (productOrderType == 1) {
			productOrderType = 0;
		}
		mIsLoading = true;
		// The device location from the application object supplies the longitude and latitude sent
		// with the request.
		BDLocation mLocation = mApp.getLocation();
		Bundle bundle = new Bundle();
		// 客户id
		bundle.putInt("customerid", Constants.user.getCustomerId());
		// 等级
		bundle.putInt("customerlevel", Constants.user.getCustomerLevel());
		// 手机客户端为3
		bundle.putInt("source", 3);
		// 经度纬度
		bundle.putDouble("longitude", mLocation.getLongitude());
		bundle.putDouble("latitude", mLocation.getLatitude());
		// 商品类型(团购为2)
		bundle.putInt("producttype", 2);
		// 城市id
		bundle.putString("citycode", mPrefManager.getUserCityCode(""));
		bundle.putString("bigzonecode", mBigZoneCode);
		bundle.putString("districtcode", mDistrictCode);
		bundle.putInt("category", mCategory);
		bundle.putInt("subcategory", mSubCategory);
		// 排序方式
		bundle.putInt("ordertype", productOrderType);
		// 升序与否
		bundle.putBoolean("isasc", !(productOrderType != 1));
		// 左上右下经纬度
		bundle.putDouble("upleftlongitude", 0);
		bundle.putDouble("upleftlatitude", 0);
		bundle.putDouble("lowrightlongitude", 0);
		bundle.putDouble("lowrightlatitude", 0);
		// 页数和每页的项数
		bundle.putInt("pagesize", mPageSize);
		bundle.putInt("pageindex", pageIndex);
		// The endpoint name selects the product query; the handler below runs on the response.
		ResponseClient.post("getpartnerproduct", bundle, false,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// Starts the spinner only when it is hidden, so a repeated onStart does
						// not restart the rotation.
						if (mLoadingImg.getVisibility() == View.GONE) {
							mLoadingImg.setVisibility(View.VISIBLE);
							ViewUtil.showRoatationView(mLoadingImg,
									NearListMapActivity.this);
						}
					}

					@Override
					public void onSuccess(JSONObject response) {
						LogUtil.d("获取地图产品列表成功:" + response);
						super.onSuccess(response);
						PartnerProductListManager.Result result = new PartnerProductListManager()
								.parseJson(response);
						// A null result means the response could not be parsed, which is a
						// different case from a server-side failure, reported with the server's
						// notice below.
						if (result == null) {
							showMsg(getString(R.string.analyse_data_failed));
						} else {
							if (result.isSucceed()) {
								// The page index moves only on success, so a failed request leaves
								// paging where it was and the same zoom direction can retry it.
								mPageIndex = pageIndex;
								hasMore = result.isHasMore();
								mLocationList.addAll(result.getList());
								// Because refreshBaiduMap empties the list before requesting, the
								// list holds just this page, so a size of 0 means this page
								// returned nothing.
								if (mLocationList.size() == 0) {
									showMsg("没有匹配的团购数据");
								} else {
									addProductsToMap();// 添加产品到地图上
								}
							} else {
								showMsg(result.getNotice());
							}
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Clears the loading guard and stops the spinner, which lets the next zoom
						// gesture issue a request.
						mIsLoading = false;
						mLoadingImg.setVisibility(View.GONE);
						mLoadingImg.clearAnimation();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.d(TAG, "onFailure:" + content);
						showToast(R.string.loading_server_failure);
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						LogUtil.d(TAG, "onFailure:" + errorResponse);
						// Shows the "notice" field of the error body to the user.
						showMsg(errorResponse.optString("notice"));
						super.onFailure(e, errorResponse);
					}
				});
	}

	/**
	 * 添加产品到地图上
	 */
	protected void addProductsToMap() {
		// Marker indices refer to this filtered list, not to mLocationList. For example, if
		// mLocationList is [A at (0,0), B, C], the list becomes [B, C] and B's marker gets index
		// 0. Only entries with both coordinates at 0 are dropped; an entry with just one
		// coordinate at 0 is kept.
		final List<PartnerProductListBean> list = new ArrayList<PartnerProductListBean>();
		for (int i = 0; i < mLocationList.size(); i++) {// 去除经纬都为0的数据
			PartnerProductListBean bean = mLocationList.get(i);
			LogUtil.d(TAG, "laititude: " + bean.getLatitude() + ", longitude: "
					+ bean.getLongitude());
			if (bean.getLatitude() != 0 || bean.getLongitude() != 0) {
				list.add(bean);
			}
		}
		// Centers the map on the first kept entry; when every entry was dropped, the map stays
		// where it was.
		if (list.size() > 0) {// 将地图中心设置在第一个点
			PartnerProductListBean bean = list.get(0);
			LatLng ll = new LatLng(bean.getLatitude(), bean.getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		}
		// Inflated anew on each redraw; the click listener below fills this same view on every
		// click instead of creating a new one.
		popView = LayoutInflater.from(this).inflate(
				R.layout.map_home_list_products_popview, null);
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			public boolean onMarkerClick(final Marker marker) {
				// The z-index was set to the marker's position in list when the marker was added,
				// so it maps a clicked marker back to its product entry.
				int ii = marker.getZIndex();// 每一个产品的位置
				final PartnerProductListBean product = list.get(ii);// 当前产品
				TextView tView = (TextView) popView
						.findViewById(R.id.map_product_name_textview);
				/**
				 * 设置商户的名字
				 */
				tView.setText(product.getPartnerName());
				/**
				 * 进入商铺
				 */
				popView.findViewById(R.id.partner_layout).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								// Opens the merchant that owns the clicked marker, then closes the
								// info window.
								OpenPageManager.openPartnerDetail(
										NearListMapActivity.this,
										String.valueOf(product.getPartnerId()));
								mBaiduMap.hideInfoWindow();
							}
						});
				List<PartnerProductListBean.ProductByPartnerList> productLists = product
						.getProductByPartnerList();

				/**
				 * 增加每一个商户的产品信息
				 */
				initPopShow(popView, productLists, product.getIconUrl());
				LatLng ll = marker.getPosition();
				// The third argument is the window's vertical offset from the marker position.
				InfoWindow mInfoWindow = new InfoWindow(popView, ll, -47);
				// 显示InfoWindow
				mBaiduMap.showInfoWindow(mInfoWindow);
				// Returning true marks the click as handled by this listener.
				return true;
			}
		});

		// Removes the previous page's markers before the new ones are added.
		mBaiduMap.clear();
		for (int i = 0; i < list.size(); i++) {
			// Called once per product with that product's category and subcategory; it sets
			// mOtherLocationMarker, which is read on the next line, so icons can differ from
			// product to product.
			initOverLayMarker(list.get(i).getCategory(), list.get(i)
					.getSubCategory());
			// The cast requires mOtherLocationMarker to be a BitmapDrawable.
			Bitmap bitmap = ((BitmapDrawable) mOtherLocationMarker)
					.getBitmap();
			BitmapDescriptor bitmapDes = BitmapDescriptorFactory
					.fromBitmap(bitmap);
			OverlayOptions option = new MarkerOptions()
					.position(
							new LatLng(list.get(i).getLatitude(), list.get(i)
									.getLongitude()))
					.title(list.get(i).getProductName()).icon(bitmapDes);
			// 添加Overlay，zIndex 用作列表下标
			mBaiduMap.addOverlay(option).setZIndex(i);
		}
	}

	/**
	 * 弹出产品列表信息
	 * 
	 * @param popView
	 * @param productLists
	 * @param iconUrl
	 */
	@SuppressWarnings("deprecation")
	private void initPopShow(View popView,
			final List<PartnerProductListBean.ProductByPartnerList> productLists, String iconUrl) {
		/**
		 * 该商户下面的产品数目
		 */
		int size = productLists.size();
		// Width is 72% of the screen width and the fixed height 73%; for a screen width of 1080
		// that is (int)777.6 = 777 and (int)788.4 = 788.
		View mImageLinearLayout = null;
		LinearLayout mContent = null;
		float scale = 0.72f;
		float max = 0.73f;
		int maxHeight;
		int cuttedWidth;
		mImageLinearLayout = popView.findViewById(R.id.parent_layout);
		mContent = (LinearLayout) popView
				.findViewById(R.id.product_parent_layout);
		// 设置产品列表的宽度和高度
		cuttedWidth = (int) (Constants.screenWidth * scale);
		maxHeight = (int) (Constants.screenWidth * max);
		mImageLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				cuttedWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		LogUtil.e(TAG, "product size is " + size);
		// 产品数超过4就为最大高度，否则就是WRAP_CONTENT
		if (size > 4) {
			mImageLinearLayout
					.setLayoutParams(new LinearLayout.LayoutParams(
							cuttedWidth, maxHeight));
		} else {
			mImageLinearLayout
					.setLayoutParams(new LinearLayout.LayoutParams(
							cuttedWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		// popView is reused across marker clicks, so rows from the previously clicked merchant
		// must be removed first.
		mContent.removeAllViews();
		View view = null;
		// One product uses the larger single-item layout with the merchant icon and the full
		// product name. Any other count uses compact rows; with an empty list the loop adds
		// nothing and the popup stays empty.
		if (size == 1) {// 则为单个产品
			LogUtil.d(TAG, "only single products...");
			PartnerProductListBean.ProductByPartnerList mLists = productLists.get(0);
			final int productType = mLists.getListProductType();
			/**
			 * 团购产品id
			 */
			final int productId = mLists.getListProductId();
			view = inflater.inflate(R.layout.map_products_list_single_item,
					mContent, false);
			TextView productsName = (TextView) view
					.findViewById(R.id.map_products_list_single_name_textview);
			productsName.setText(mLists.getListProductName());
			TextView mPrice = (TextView) view
					.findViewById(R.id.map_products_list_single_price);
			ImageView mDownload = (ImageView) view
					.findViewById(R.id.map_products_list_single_download);
			// 图片
			ImageView mImageView = (ImageView) view
					.findViewById(R.id.imageview_map_products_single);
			// Type 1 shows the download icon and hides the price, and type 2 does the reverse. Any
			// other type keeps the visibility from the layout.
			switch (productType) {
			case 1:
				mDownload.setVisibility(View.VISIBLE);
				mPrice.setVisibility(View.GONE);
				break;
			case 2:
				mDownload.setVisibility(View.GONE);
				mPrice.setVisibility(View.VISIBLE);
				break;
			}
			// The price text is set for every type, including type 1, where it is hidden.
			mPrice.setText(PriceUtil.getPriceString(mLists
					.getListSellValueOnline()) + "元");
			// 设置图片
			ImageLoader.getInstance().displayImage(iconUrl, mImageView);
			// 点击某一个产品
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					OpenPageManager.openProductInfo(NearListMapActivity.this,
							productId, productType);
				}
			});
			// 添加某一个产品
			mContent.addView(view);
		} else {
			PartnerProductListBean.ProductByPartnerList mLists;
			String[] names;
			for (int i = 0; i < size; i++) {
				mLists = productLists.get(i);
				// The product name is split by the utility and the row shows the second element of
				// the returned array.
				names = ProductNameAndIntroductionUtil
						.getNameAndIntroduction(mLists.getListProductName());
				final int productType = mLists.getListProductType();
				/**
				 * 团购产品id
				 */
				final int productId = mLists.getListProductId();
				view = inflater.inflate(R.layout.map_products_list_item,
						mContent, false);
				((TextView) view
						.findViewById(R.id.map_products_list_name_textview))
						.setText(names[1]);
				TextView mPrice = (TextView) view
						.findViewById(R.id.map_products_list_price);
				ImageView mDownload = (ImageView) view
						.findViewById(R.id.map_products_list_download);

				switch (productType) {
				case 1:
					mDownload.setVisibility(View.VISIBLE);
					mPrice.setVisibility(View.GONE);
					break;
				case 2:
					mDownload.setVisibility(View.GONE);
					mPrice.setVisibility(View.VISIBLE);
					break;
				}
				mPrice.setText(PriceUtil.getPriceString(mLists
						.getListSellValueOnline()) + "元");

				// 点击某一个产品
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						OpenPageManager.openProductInfo(
								NearListMapActivity.this, productId,
								productType);
					}
				});
				// 添加某一个产品
				mContent.addView(view);
			}
		}
	}

	/**
	 * 分页加载商家列表
	 * 
	 * @param pageIndex
	 */
	private void loadParterList(final int pageIndex) {
		if (mIsLoading)
			return;
		mIsLoading = true;
		BDLocation mLocation = mApp.getLocation();
		Bundle params = new Bundle();
		params.putString("imei", Constants.imei);
		params.putString("msisdn", Constants.userMobile);
		params.putDouble("longitude", mLocation.getLongitude());
		params.putDouble("latitude", mLocation.getLatitude());
		// 省id
		params.putString("provincecode", null);
		// 城市id
		params.putString("citycode", mPrefManager.getUserCityCode(""));
		params.putString("districtcode", mDistrictCode);
		params.putString("bigzonecode", mBigZoneCode);
		params.putInt("category", mCategory);
		params.putInt("subcategory", mSubCategory);
		params.putInt("ordertype", orderType);
		params.putBoolean("isasc",
				!(orderType != 5 && orderType != 6));
		params.putInt("pageindex", pageIndex);
		params.putInt("pagesize", mPageSize);
		ResponseClient.post("getpartnerlist", params, false,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						if (mLoadingImg.getVisibility() == View.GONE) {
							mLoadingImg.setVisibility(View.VISIBLE);
							ViewUtil.showRoatationView(mLoadingImg,
									NearListMapActivity.this);
						}
					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						LogUtil.d(TAG, String.valueOf(response));
						PartnerListManager.Result result = new PartnerListManager()
								.parseJson(response);
						if (result == null) {
							showMsg(getString(R.string.analyse_data_failed));
						} else {
							if (result.isSucceed()) {
								// As with products, the page index advances only when the server
								// reports success.
								mPageIndex = pageIndex;
								hasMore = result.isHasMorePage();
								mPartnerList.addAll(result.getPartnerList());
								if (mPartnerList.size() == 0) {
									showMsg("没有匹配的商家数据");
								} else {
									addPartnersToMap();// 添加商家到地图上
								}
							} else {
								showMsg(result.getNotice());
							}
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Stops the loading state in two places: through the inherited hideLoading
						// and by hiding the spinner this handler started in onStart.
						hideLoading();
						mIsLoading = false;
						mLoadingImg.setVisibility(View.GONE);
						mLoadingImg.clearAnimation();
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						LogUtil.d("获取商户列表失败:" + errorResponse);
						showMsg(errorResponse.optString("notice"));
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						showMsg(R.string.loading_server_failure);
					}
				});
	}

	/**
	 * 添加商家到地图上
	 */
	protected void addPartnersToMap() {
		// Same filtering as for products: merchants with both coordinates at 0 are skipped, and
		// marker z-indices index into this filtered list.
		final List<PartnerListBean> mList = new ArrayList<PartnerListBean>();
		for (int i = 0; i < mPartnerList.size(); i++) {
			PartnerListBean bean = mPartnerList.get(i);
			if (bean.getLatitude() != 0 || bean.getLongitude() != 0) {
				LogUtil.d(TAG, "laititude: " + bean.getLatitude()
						+ ", longitude: " + bean.getLongitude());
				mList.add(bean);
			}
		}
		LogUtil.w(TAG, "partner.size= " + mList.size());
		if (mList.size() > 0) {
			PartnerListBean partner = mList.get(0);
			LatLng ll = new LatLng(partner.getLatitude(), partner.getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		}
		/**
		 * 商家弹出框
		 */
		mPartnerView = LayoutInflater.from(this).inflate(
				R.layout.map_partner_popview, null);
		// This listener reads the view's tag; it is replaced by the marker click handler below
		// before the window is ever shown.
		mPartnerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String partnerId = String.valueOf(view.getTag());
				OpenPageManager.openPartnerDetail(NearListMapActivity.this,
						partnerId);
			}
		});
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			/**
			 * 点击多个marker事件
			 */
			public boolean onMarkerClick(final Marker marker) {
				int ii = marker.getZIndex();
				// The marker's z-index is the merchant's index in mList, set when the marker was
				// added.
				final PartnerListBean partner = mList.get(ii);
				/**
				 * 设置标题
				 */
				TextView titleTextView = (TextView) mPartnerView
						.findViewById(R.id.title_textView);
				titleTextView.setText(partner.getPartnerName());
				/**
				 * 设置评分
				 */
				RatingBar ratingBar = (RatingBar) mPartnerView
						.findViewById(R.id.good_comment_percent_ratingBar);
				int goodNum = partner.getPartnerScore().getGoodNumber(); // 好评个数
				int countNum = partner.getPartnerScore().getCommentNumber(); // 评价总个数

				// The star rating is derived by PriceUtil from the number of good comments and the
				// total number of comments.
				float rating = PriceUtil.getRatingScore(countNum, goodNum);
				ratingBar.setRating(rating);
				/**
				 * 设置人均
				 */
				TextView averageTextView = (TextView) mPartnerView
						.findViewById(R.id.average_consume_textView);
				averageTextView.setText("人均："
						+ PriceUtil.getPersonalAvarege(partner
								.getPartnerScore().getAveragePrice()) + "元");
				/**
				 * 设置地址
				 */
				TextView addressTextView = (TextView) mPartnerView
						.findViewById(R.id.address_textView);
				addressTextView.setText(partner.getAddress());
				/**
				 * 点击弹出事件
				 */
				mPartnerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mBaiduMap.hideInfoWindow();
						String partnerId = partner.getPartnerId();
						OpenPageManager.openPartnerDetail(
								NearListMapActivity.this, partnerId);
					}
				});
				LatLng ll = marker.getPosition();
				InfoWindow mInfoWindow = new InfoWindow(mPartnerView, ll, -47);
				// 显示InfoWindow
				mBaiduMap.showInfoWindow(mInfoWindow);
				return true;
			}
		});

		mBaiduMap.clear();
		// Called once with category -1 so every merchant marker uses the same icon, unlike
		// products, which pick an icon for each item.
		initOverLayMarker(-1, 0);
		for (int i = 0; i < mList.size(); i++) {
			Bitmap bitmap = ((BitmapDrawable) mOtherLocationMarker).getBitmap();
			BitmapDescriptor bitmapDes = BitmapDescriptorFactory
					.fromBitmap(bitmap);
			OverlayOptions option = new MarkerOptions()
					.position(
							new LatLng(mList.get(i).getLatitude(), mList.get(i)
									.getLongitude()))
					.title(mList.get(i).getPartnerName()).icon(bitmapDes);
			// 添加Overlay，zIndex 用作列表下标
			mBaiduMap.addOverlay(option).setZIndex(i);
		}
	}

}
