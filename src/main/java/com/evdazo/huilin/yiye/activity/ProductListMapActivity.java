/*
 * Shows partner products as markers on a Baidu map, one page at a time. onCreate reads the filters
 * from the intent, registers a zoom listener and loads the first page. Each successful response
 * fills mLocationList, and addProductsToMap redraws the markers from it. Zooming in requests the
 * next page and zooming out the previous one, clearing the list first. Tapping a marker fills the
 * shared popView with that partner's products and shows it as an info window.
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
import com.evdazo.huilin.yiye.manager.PartnerProductListManager;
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
 * 地图显示产品列表
 */
public class ProductListMapActivity extends BaseMapActivity {
	private String TAG = ProductListMapActivity.class.getSimpleName();

	private int mCategory;//大分类
	private int mSubCategory;//子分类
	private String mBigZoneCode;//大区编码
	private String mDistrictCode;//商圈编码
	private int orderType;//排序条件
	private PreferencesManagerUtil mPrefManager;

	/**
	 * Page number sent as pageindex; it starts at 1 and zoom gestures move it up or down, never
	 * below 1.
	 */
	private int mPageIndex = 1;
	private int mPageSize = 10;
	/**
	 * Guards against overlapping requests: loadData sets it, only onFinish clears it, and the zoom
	 * listener checks it before changing page.
	 */
	private boolean mIsLoading = false;
	/**
	 * Set from each successful response and false until the first one, so zooming in cannot
	 * advance the page before a page has loaded.
	 */
	private boolean hasMore;

	/**
	 * Holds only the current page: the zoom listener clears it before each page change and
	 * onSuccess refills it with addAll.
	 */
	private List<PartnerProductListBean> mLocationList = new ArrayList<PartnerProductListBean>();

	/**
	 * currentMapLevel is the zoom at the last finished map change; scaleMapLevel is the zoom just
	 * read, compared with it to pick the paging direction.
	 */
	private float currentMapLevel, scaleMapLevel; // 当前地图级别

	/**
	 * Info window view, inflated anew by each addProductsToMap and refilled on each marker click;
	 * it stays null until the first successful load.
	 */
	private View popView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPrefManager = new PreferencesManagerUtil(this);
		Intent intent = getIntent();
		mCategory = intent.getIntExtra("category",0);
		mSubCategory = intent.getIntExtra("sub_category", 0);
		mBigZoneCode = intent.getStringExtra("big_zone_code");
		mDistrictCode = intent.getStringExtra("district_code");
		orderType = intent.getIntExtra("order_type",0);

		LogUtil.d(TAG, "mCategory = " + mCategory);
		LogUtil.d(TAG, "mSubCategory = " + mSubCategory);
		LogUtil.d(TAG, "mBigZoneCode = " + mBigZoneCode);
		LogUtil.d(TAG, "mDistrictCode = " + mDistrictCode);
		LogUtil.d(TAG, "mOrderType = " + orderType);

		// The incoming sort code is remapped before any request: 5 becomes 1, 4 becomes 2, 1
		// becomes 0, and other values pass through, so an incoming 5 is sent as ordertype 1 with
		// isasc true.
		if(orderType ==  5){
			orderType = 1;
		}else if(orderType ==  4){
			orderType = 2;
		}else if(orderType ==  1){
			orderType = 0;
		}

		setMapListener();

		loadData();
	}

	/***
	 * 设置地图的监听
	 */
	private void setMapListener() {
		mBaiduMap = mMapView.getMap();
		// Baseline zoom for the first comparison in onMapStatusChangeFinish.
		currentMapLevel = mBaiduMap.getMapStatus().zoom;
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// For example, going from zoom 14 to 15 on page 1 with hasMore true requests page
				// 2, and going back to 14 requests page 1; a pan with no zoom change leaves the
				// page alone.
				scaleMapLevel = mBaiduMap.getMapStatus().zoom;

				if (scaleMapLevel > currentMapLevel) {
					LogUtil.w(TAG, "next-page");
					if(hasMore && !mIsLoading){
						mLocationList.clear(); //先清空
						//移除
						if(popView != null){ //须在初始化状态下，不然会报空指针
							clearOverlay(popView);
						}
						mPageIndex++;
						loadData();
					}
				}

				if (scaleMapLevel < currentMapLevel) {
					LogUtil.w(TAG, "pre-page");
					if(mPageIndex > 1 && !mIsLoading){
						mLocationList.clear(); //先清空
						//移除
						if(popView != null){ //须在初始化状态下，不然会报空指针
							clearOverlay(popView);
						}
						mPageIndex--;
						loadData();
					}
				}
				// Updated after every finished change, even when no page was requested, so a zoom
				// step blocked by mIsLoading or by the page limits is not retried later.
				currentMapLevel = scaleMapLevel;
				
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {

			}
		});
	}

	private void loadData() {
		if (!mIsLoading) {
			mIsLoading = true;
			// Position comes from the app's last known location; the bounding-box corners below
			// are all sent as 0.
			BDLocation mLocation = mApp.getLocation();
			Bundle bundle = new Bundle();
			bundle.putInt("customerid", Constants.user.getCustomerId()); //客户标志
			bundle.putInt("customerlevel", Constants.user.getCustomerLevel()); //客户等级
			bundle.putInt("source", 3);//来源
			bundle.putDouble("longitude", mLocation.getLongitude());
			bundle.putDouble("latitude", mLocation.getLatitude());
			bundle.putInt("producttype", 2);
			bundle.putString("citycode", mPrefManager.getUserCityCode(""));
			bundle.putString("bigzonecode", mBigZoneCode);
			bundle.putString("districtcode", mDistrictCode);
			bundle.putInt("category", mCategory);
			bundle.putInt("subcategory", mSubCategory);
			bundle.putInt("ordertype", orderType);
			// Ascending only when the remapped type is 1, that is for an incoming 5.
			bundle.putBoolean("isasc",orderType == 1);//是否是升序
			bundle.putDouble("upleftlongitude",0);// 左上角经度
			bundle.putDouble("upleftlatitude",0);// 左上角纬度
			bundle.putDouble("lowrightlongitude",0);// 右下角经度
			bundle.putDouble("lowrightlatitude",0);// 右下角纬度
			bundle.putInt("pagesize", mPageSize);
			bundle.putInt("pageindex", mPageIndex);

			ResponseClient.post("getpartnerproduct", bundle, false,
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							// Starts the rotation only when the spinner is hidden, so a running
							// animation is not restarted.
							if (mLoadingImg.getVisibility() == View.GONE) {
								mLoadingImg.setVisibility(View.VISIBLE);
								ViewUtil.showRoatationView(mLoadingImg,
										ProductListMapActivity.this);
							}
						};

						@Override
						public void onSuccess(JSONObject response) {
							LogUtil.d("获取地图产品列表成功:" + response);
							super.onSuccess(response);
							PartnerProductListManager mManager = new PartnerProductListManager();
							PartnerProductListManager.Result result = mManager
									.parseJson(response);
							// A null parse result is reported as a parse failure, while a parsed
							// but unsuccessful result shows the server's notice.
							if (result == null) {
								showMsg(getString(R.string.analyse_data_failed));
							} else {
								if (result.isSucceed()) {
									hasMore = result.isHasMore();
									// Appends to a list the zoom listener cleared just before this
									// request, so the map shows only this page.
									mLocationList.addAll(result.getList());
									
									//将产品放在地图上
									if(mLocationList.size() == 0){
										showMsg("没有匹配的团购数据");
									}else{
										addProductsToMap();
									}
								} else {
									showMsg(result.getNotice());
								}
							}

						}

						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							LogUtil.d(TAG, "onFailure:" + errorResponse);
							showMsg(errorResponse.optString("notice"));
							super.onFailure(e, errorResponse);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// The flag is cleared in onFinish rather than in the success or
							// failure branches, and the spinner is hidden and stopped here.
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
					});
		}
	}
	
	/****
	 * 将产品添加到地图上
	 */
	protected void addProductsToMap() {
		//过滤无效坐标
		List<PartnerProductListBean> list = new ArrayList<PartnerProductListBean>();
		// Keeps a product unless latitude and longitude are both exactly 0; for example, (0,
		// 116.4) is kept and (0, 0) is dropped.
		for(int i = 0; i< mLocationList.size(); i++){
			PartnerProductListBean bean = mLocationList.get(i);

			LogUtil.d(TAG,"laititude: "+bean.getLatitude()+", longitude: "+bean.getLongitude());

			 //经纬度均为0的坐标不添加到地图上
			if((bean.getLatitude() != 0.0 )||(bean.getLongitude() != 0.0)){
				list.add(bean);
			}
		}

		// Centers the map on the first kept product; if none are kept, the camera stays where it
		// is.
		if(list.size()>0){
			PartnerProductListBean bean = list.get(0);
			LatLng ll = new LatLng(bean.getLatitude(), bean.getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		}

		//获取pop的view并绘制
		popView = LayoutInflater.from(this).inflate(
				R.layout.map_home_list_products_popview, null);

		// Replaces any earlier listener and captures this call's filtered list, whose indexes
		// match the marker z-indexes set below.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// The z-index is the product's position in the filtered list, so the third marker
				// added has z-index 2 and maps to list.get(2).
				int index = marker.getZIndex();
				final PartnerProductListBean product = list.get(index);

				TextView partnerName = (TextView) popView.findViewById(R.id.map_product_name_textview);
				partnerName.setText(product.getPartnerName());

				popView.findViewById(R.id.partner_layout).setOnClickListener(	new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 跳转到商家详情
						OpenPageManager.openPartnerDetail(ProductListMapActivity.this, String.valueOf(product.getPartnerId()));
						mBaiduMap.hideInfoWindow();
					}
				});
				final List<PartnerProductListBean.ProductByPartnerList> productLists = product.getProductByPartnerList();



				// Fills the shared popView with this partner's products before it is wrapped in
				// the info window.
				initPopShow(popView, productLists, product.getIconUrl());

			    LatLng ll = marker.getPosition();
			    
			    // The popup is anchored at the marker's position, with -47 passed as its y offset.
			    InfoWindow mInfoWindow = new InfoWindow(popView, ll, -47);
				mBaiduMap.showInfoWindow(mInfoWindow);

				return true;
			}
		});
		
		//移除覆盖物
		mBaiduMap.clear();
		
		//重新添加标记
		for(int i = 0; i< list.size(); i++){
			// Runs before mOtherLocationMarker is read for this item; that drawable is then cast
			// to BitmapDrawable to build the marker icon.
			initOverLayMarker(list.get(i).getCategory(), list.get(i).getSubCategory());
			//根据产品不同的服务，显示不同的标志

			Bitmap bitmap = ((BitmapDrawable) mOtherLocationMarker).getBitmap();
			BitmapDescriptor bitmapDes = BitmapDescriptorFactory.fromBitmap(bitmap);
			 // 在地图上添加Marker，并显示
			 OverlayOptions option = new MarkerOptions()
			    .position(new LatLng(list.get(i).getLatitude(), list.get(i).getLongitude()))
			    .title(list.get(i).getProductName())
			    .icon(bitmapDes);
			// 在地图上添加Marker，并显示
			mBaiduMap.addOverlay(option).setZIndex(i);
		}
	}
	
	private void initPopShow(View popView, List<PartnerProductListBean.ProductByPartnerList> productLists, String iconUrl) {

		// An empty list falls into the multi-item branch, whose loop adds nothing, so the panel is
		// left empty.
		int size = productLists.size();

		View parent = popView.findViewById(R.id.parent_layout);
		LinearLayout content = (LinearLayout) popView.findViewById(R.id.product_parent_layout);
		// Both sizes derive from screen width; with a width of 1080 the panel is 777 wide and,
		// when fixed, 788 high.
		int width = (int)(Constants.screenWidth * 0.72);
		int height = (int)(Constants.screenWidth * 0.73);
		parent.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		LogUtil.e(TAG, "product size is "+size);
		// More than four products gives the panel a fixed height; four or fewer let it wrap its
		// content.
		if(size > 4){
			parent.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		}else{
			parent.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		LayoutInflater inflater = LayoutInflater.from(this);
		// 每次填充钱把已有的View清除
		content.removeAllViews();
		View view;

		// 加载产品列表
		if(size == 1){ //如果是单个..
			LogUtil.d(TAG, "only single products...");
			// A single product gets its own layout with the full name and the partner icon.
			// Several products show only names[1] from getNameAndIntroduction and no icon.
			final PartnerProductListBean.ProductByPartnerList mLists = productLists.get(0);

			final int productType = mLists.getListProductType();
			final int productId = mLists.getListProductId();

			view = inflater.inflate(R.layout.map_products_list_single_item, content, false);
			TextView name = (TextView) view.findViewById(R.id.map_products_list_single_name_textview);
			name.setText(mLists.getListProductName());

			TextView price = (TextView) view.findViewById(R.id.map_products_list_single_price);
			ImageView download = (ImageView) view.findViewById(R.id.map_products_list_single_download);
			ImageView iconImage = (ImageView) view.findViewById(R.id.imageview_map_products_single);

			// Type 1 shows the download icon in place of the price and type 2 shows the price;
			// other types keep the layout defaults. The price text is set in every case.
			switch (productType) {
				case 1:
					download.setVisibility(View.VISIBLE);
					price.setVisibility(View.GONE);
					break;

				case 2:
					download.setVisibility(View.GONE);
					price.setVisibility(View.VISIBLE);
					break;
			}

			price.setText(PriceUtil.getPriceString(mLists.getListSellValueOnline()) + "元");

			//加载商家图标
			ImageLoader.getInstance().displayImage(iconUrl, iconImage);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OpenPageManager.openProductInfo(ProductListMapActivity.this, productId, productType);
				}
			});
			content.addView(view);
		}else{
			for (int i = 0; i < size; i++) {
				final PartnerProductListBean.ProductByPartnerList mLists = productLists.get(i);

				// Only names[1] of the split product name is used as the row title.
				String[] names = ProductNameAndIntroductionUtil
						.getNameAndIntroduction(mLists.getListProductName());

				final int productType = mLists.getListProductType();
				final int productId = mLists.getListProductId();

				view = inflater.inflate(R.layout.map_products_list_item, content, false);
				TextView name = (TextView) view
						.findViewById(R.id.map_products_list_name_textview);
				name.setText(names[1]);

				TextView price = (TextView) view.findViewById(R.id.map_products_list_price);
                ImageView download = (ImageView) view.findViewById(R.id.map_products_list_download);

                switch (productType) {
                    case 1:
                        download.setVisibility(View.VISIBLE);
                        price.setVisibility(View.GONE);
                        break;

                    case 2:
                        download.setVisibility(View.GONE);
                        price.setVisibility(View.VISIBLE);
                        break;
                }

				price.setText(PriceUtil.getPriceString(mLists
						.getListSellValueOnline()) + "元");


				// productId and productType are per-iteration finals, so each row opens its own
				// product.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OpenPageManager.openProductInfo(ProductListMapActivity.this, productId, productType);
					}
				});
				content.addView(view);
			}
		}
	}
}
