/*
 * Runs a four-step haircut booking screen: the user picks a service product, then a barber, then a
 * partner shop, then a day and time, and finally submits an order and opens the payment screen.
 * The top tab labels and the single bottom button both move between steps. Which moves are allowed
 * depends on mChoice, selectedProductID, selectBarberID and selectPartnerBean. The product, barber
 * and partner lists are fetched page by page through ResponseClient, each guarded by an isLoading
 * flag plus an isLoad...Success flag that stops a revisited step from fetching again. Changing a
 * product filter or a partner filter clears that list and reloads it from page 1.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.evdazo.huilin.yiye.App;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.adapter.PrebookMainBarberCommentAdapter;
import com.evdazo.huilin.yiye.adapter.PrebookMainBarberPortritAdapter;
import com.evdazo.huilin.yiye.adapter.PrebookMainPartnerAdapter;
import com.evdazo.huilin.yiye.adapter.PrebookMainPrizeAdapter;
import com.evdazo.huilin.yiye.adapter.PrebookMainProductAdapter;
import com.evdazo.huilin.yiye.adapter.PrebookTimeAdapter;
import com.evdazo.huilin.yiye.async_http.AsyncHttpResponseHandler;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.BarberInfoManager;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.manager.PartnerListManager;
import com.evdazo.huilin.yiye.manager.ProductListIndexManager;
import com.evdazo.huilin.yiye.model.BarberInfoBean;
import com.evdazo.huilin.yiye.model.CreateOrderBean;
import com.evdazo.huilin.yiye.model.PartnerListBean;
import com.evdazo.huilin.yiye.model.ProductListIndexBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.model.obj.CategoryJobLevel;
import com.evdazo.huilin.yiye.model.obj.CategoryPrices;
import com.evdazo.huilin.yiye.model.obj.CategoryService;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.DensityUtil;
import com.evdazo.huilin.yiye.util.KeyboardUtil;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;
import com.evdazo.huilin.yiye.util.PriceUtil;
import com.evdazo.huilin.yiye.util.TimeUtil;
import com.evdazo.huilin.yiye.util.ViewUtil;
import com.evdazo.huilin.yiye.widget.HighlightImageView;
import com.evdazo.huilin.yiye.widget.HightLightButton;
import com.evdazo.huilin.yiye.widget.MyListView;
import com.evdazo.huilin.yiye.widget.PullRefreshListView;
import com.evdazo.huilin.yiye.widget.SelectorBusinessZone;
import com.evdazo.huilin.yiye.widget.SelectorSortType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 自助美发预约：依次选择服务、美发师、商户和时间
 */
public class PreBookMainActivity extends BaseActivity implements View.OnClickListener
{
	private String							TAG					= PreBookMainActivity.class.getSimpleName();

	private RelativeLayout hair_meichant, hair_service, hair_stylist, hair_time;
	/**
	 * Step tab labels. The one marked selected shows the current step, and each routes its tap
	 * through onClick, which checks that the earlier steps are filled in.
	 */
	private TextView						mProductTypeText, mBarberTypeText, mPartnerTypeText, mTimeZoneTypeText;
	/**
	 * Holds the chosen product's sale price text. toPayPage reads it back and forwards it as
	 * prebook_total_price.
	 */
	private TextView						mTotalPriceTextView;
	/**
	 * The same button advances the steps and finally submits. Its text is replaced with the
	 * prebook_commit string once commitPreBook reaches the time step.
	 */
	private HightLightButton				mCommitPrebookBtn;
	PullRefreshListView						mProductListView;
	PullRefreshListView						mPartnerListView;
	GridView								mTimeZoneGridView;
	LinearLayout							mContentTimeZoneLayout;
	/**
	 * The three line views are made visible as commitPreBook first advances into the barber,
	 * partner and time steps. No code here hides them again.
	 */
	private View							mBottomPrebookBar, mLineBarber, mLinePartner, mLineTimeZone;
	/**
	 * Scroll area holding the barber details. It is shown once a barber is selected, either by a
	 * tap or by the automatic pick of the first barber on page 1.
	 */
	private View							mParentView;

	/**
	 * Step containers. showAndHideView keeps exactly one of these, or layoutBarberInfo, visible at
	 * a time.
	 */
	View									layoutProduct;
	View									layoutPartner;
	View									layoutTimeZone;
	private View							layoutBarberInfo;

	/**
	 * Arrow buttons that page the prize pager. Both are re-bound every time a barber is selected,
	 * so they close over that barber's prize count.
	 */
	private HighlightImageView				leftSharp;
	private HighlightImageView				rightSharp;

	/**
	 * Partner filter bar with area and sort. Its two layouts stay unclickable until a partner
	 * request first succeeds.
	 */
	private View							partnerFilter;
	private View							mAreaLayout;
	private TextView						mAreaTextView;
	private View							mSortLayout;
	private TextView						mSortTextView;

	/**
	 * The product filter reuses the same filter-bar ids: the area slot holds the service item, the
	 * category slot holds the job level and the sort slot holds the price. Each slot stays
	 * disabled until its options arrive from the server.
	 */
	private View							productFilter;
	private View							mItemLayout;
	private TextView						mItemTextView;
	private View							mJoblevelLayout;
	private TextView						mJoblevelTextView;
	private View							mPriceLayout;
	private TextView						mPriceTextView;

	/**
	 * Empty or error view shared by all steps. showEmptyView sets its tip and makes the empty icon
	 * act as a retry through onClick.
	 */
	View									emptyView;
	TextView								mTipsTextView;

	private PullRefreshListView				mBarberListView;

	/**
	 * productAdapter, barberIconAdapter and partnerAdapter are created once in initWidget. The
	 * prize, comment and time adapters are rebuilt each time their data changes.
	 */
	PrebookMainProductAdapter						productAdapter;
	PrebookMainPartnerAdapter						partnerAdapter;
	PrebookMainBarberPortritAdapter					barberIconAdapter;
	PrebookMainPrizeAdapter							prizeAdapter;
	PrebookMainBarberCommentAdapter					commentAdapter;
	PrebookTimeAdapter								timeAdapter;

	/**
	 * Partner sort popup. The code of the chosen option becomes orderType.
	 */
	private SelectorSortType						msSelectorSortType;													// 排序
	/**
	 * Area popup for the partner list. The chosen codes fill bigZoneCode and districtCode.
	 */
	private SelectorBusinessZone					mSelectorBusinessZone;

	/**
	 * Request codes for LoginActivity. onActivityResult only shows a prompt, so the like or
	 * comment must be tried again by the user.
	 */
	private final int								COMMENT_CODE=19;
	private final int                               LIKE_CODE=20;
	
	/**
	 * Read once in initWidget. Its longitude and latitude go into every product and partner
	 * request, so it must not be null when those run.
	 */
	private BDLocation								location;
	private PreferencesManagerUtil					manager;

	/**
	 * 当前城市的大区编号
	 */
	private String									bigZoneCode;
	/**
	 * 商圈编号
	 */
	private String									districtCode;

	private TextView								mBarberName, mBarberLevel, mBarberDesc, mBarberCollectNum, mBarberCommentNum, mBarberLikeNum;
	private ViewPager								mPrizeImgPager;
	private View									mPrizeLayout;
	private TextView								mPrizeTitle, mCommentTitle;
	private MyListView								mBarberCommentListView;
	private TextView								mCommentEmptyText;

	private View									mBottomEditCommentBar;
	private EditText								mEditText;

	private View[]									mTabTimeWeekView;

	/**
	 * Zero means no barber is chosen yet. The partner tab and commitPreBook refuse to move on
	 * while it is zero.
	 */
	int												selectBarberID;															// 选择的发型师id
	String											selectBarberName;														// 选择的发型师名字
	String											selectBarberPhotoID;													// 选择的发型师的形象照id
	/**
	 * Stays null until an enabled time cell is tapped. It is reset to null by a day switch or by a
	 * tap on a disabled cell, and commitPreBook will not submit while it is empty.
	 */
	String											selectTime;															// 预约时间
	/**
	 * selectDate starts in "MM-dd" form taken from curTime, and selectWeek starts in the "E"
	 * weekday form. Both are replaced by the tapped day tab's texts and later used in commiting
	 * and toPayPage.
	 */
	String											selectDate, selectWeek;
	/**
	 * Null means no partner is chosen. It is set back to null when a different product is picked,
	 * which closes the time step again.
	 */
	PartnerListBean									selectPartnerBean;														// 选择的商户	
	ProductListIndexBean							selectProductBean;														// 产品服务
	/**
	 * Zero means no product is chosen. It is the productid sent to the partner and order requests.
	 */
	int											selectedProductID;

	/**
	 * 预约状态，预约商品、预约美发师、预约商户、预约时间
	 */
	private enum Choice
	{
		/**
		 * mChoice records the step last shown or acted on. commitPreBook reads it to decide which
		 * step the button opens next, and the empty view's retry reads it to decide which list to
		 * reload.
		 */
		Empty, Product, Barber, Partner, Time
	}

	/**
	 * Each flag is set before its request is posted and cleared in the handler's onFinish. While a
	 * flag is set, a second load call does nothing and load-more just ends its spinner.
	 */
	private boolean									isLoadingBarber;
	private boolean									isLoadingProduct;
	private boolean									isLoadingPartner;
	/**
	 * Blocks a second createorder request until the first one finishes.
	 */
	private boolean									isLoadCommiting;
	/**
	 * Defaults to 1, matching the first sort option. loadPartnerByProductID sends it as ordertype
	 * and derives isasc from it.
	 */
	private int										orderType	= 1;													// 排序类型
	/**
	 * The parsers set these flags on success, and loadTimeZone sets the time flag itself. A tab or
	 * the commit button only fetches when its flag is false, and picking a different product sets
	 * the barber and partner flags back to false.
	 */
	private boolean 	isLoadBarberSuccess           =false;                          //预约美发师服务之后是否已经按产品查询到发型师
	private boolean 	isLoadProductSuccess      	=false;								//首次进入预约服页面时加载商品服务是否成功
	private boolean 	isLoadPartnerSuccess		=false;								//选择服务项目后加载商户是否成功
	private boolean 	isLoadCurTimeSuccess      	=false;								//选择服务后加载服务时间是否成功
	/**
	 * Product id of the last selection. It is compared on each product tap to tell whether the
	 * barber and partner lists belong to another product.
	 */
	private int    		curuntid				=0;//记录当前的商品id,以便判断是否变化
	/**
	 * Service time from the product response, or the device's current time in "yyyy-MM-dd
	 * HH:mm:ss" form when the server sends none. loadTimeZone builds its five day tabs from it.
	 */
	private String 		curTime						;//记录时间
	
	Choice											mChoice				= Choice.Empty;
	private SelectorSortType						mPriceSelectorSortType;												// 价格
	private SelectorSortType						mJobSelectorSortType;													// 职业
	private SelectorSortType						mItemSelectorSortType;
	
	/**
	 * Page counters start at 1. Load-more adds one before fetching, and page 1 is the only page
	 * that shows the loading dialog.
	 */
	int												mBarberPageIndex		= 1;
	int												mProductPageIndex	= 1;
	int												mPartnerPageIndex	= 1;
	/**
	 * 价格编号
	 */
	private int										mPriceID;
	/**
	 * 職位编号
	 */
	private int										mJobLevelID;
	/**
	 * 服务项目名称
	 */
	private String									mServiceName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prebook_main);
		initWidget();	
		// Runs after initWidget because loadProduct needs location, manager and productAdapter,
		// which initWidget sets up.
		loadProduct();
	}

	private void initWidget()
	{
		TextView tv_title= (TextView) findViewById(R.id.tv_title);
		tv_title.setText("自助美发");
		// The location comes from the App object. This screen never refreshes it.
		location = ((App) getApplication()).getLocation();
		manager = new  PreferencesManagerUtil(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		emptyView = findViewById(R.id.empty_layout);
		mTipsTextView = (TextView) findViewById(R.id.empty_tip);
		mBottomPrebookBar = findViewById(R.id.bottom_prebook_layout);
		mBottomPrebookBar.setVisibility(View.VISIBLE);
		mTotalPriceTextView = (TextView) mBottomPrebookBar.findViewById(R.id.textview_prebook_price);
		mCommitPrebookBtn = (HightLightButton) mBottomPrebookBar.findViewById(R.id.btn_prebook_commit);
		mCommitPrebookBtn.setOnClickListener(this);

		mProductListView = (PullRefreshListView) findViewById(R.id.listview_product);
		mPartnerListView = (PullRefreshListView) findViewById(R.id.listview_partner);
		mTimeZoneGridView = (GridView) findViewById(R.id.time_zone_gridview);
		mContentTimeZoneLayout = (LinearLayout) findViewById(R.id.layout_prebook_dateweek_content); 

		layoutProduct = findViewById(R.id.layout_product);
		layoutPartner = findViewById(R.id.layout_partner);
		layoutTimeZone = findViewById(R.id.layout_time);
		mLineBarber = findViewById(R.id.line_barber);
		mLinePartner = findViewById(R.id.line_partner);
		mLineTimeZone = findViewById(R.id.line_timezone);
		
		layoutBarberInfo = findViewById(R.id.barber_description_layout);
		mBottomEditCommentBar = findViewById(R.id.bottom_comment_edit_layout);
		// The comment input bar starts hidden. Only the comment tab in the barber details swaps it
		// in for the booking bar.
		mBottomEditCommentBar.setVisibility(View.GONE);
		mEditText = (EditText) mBottomEditCommentBar.findViewById(R.id.comment_edit);
		mBottomEditCommentBar.findViewById(R.id.comment_publish_btn).setOnClickListener(this);
		View mIncludeBarberView = findViewById(R.id.barber_description);
		mCommentEmptyText = (TextView) mIncludeBarberView.findViewById(R.id.barber_desc_comment_empty_text);
		mParentView =mIncludeBarberView.findViewById(R.id.right_content_scrollView);
		mBarberListView = (PullRefreshListView) mIncludeBarberView.findViewById(R.id.barber_desc_listview);
		mBarberName = (TextView) mIncludeBarberView.findViewById(R.id.barber_desc_name);
		mBarberLevel = (TextView) mIncludeBarberView.findViewById(R.id.barber_desc_jobLevel);
		mBarberDesc = (TextView) mIncludeBarberView.findViewById(R.id.barber_desc_content);
		mBarberCommentNum = (TextView) mIncludeBarberView.findViewById(R.id.barber_desc_comments_text);
		mBarberCollectNum = (TextView) mIncludeBarberView.findViewById(R.id.barber_desc_collect_text);
		mBarberLikeNum = (TextView) mIncludeBarberView.findViewById(R.id.barber_desc_like_text);
		mPrizeTitle = (TextView) mIncludeBarberView.findViewById(R.id.barber_desc_prize_text);
		mCommentTitle = (TextView) mIncludeBarberView.findViewById(R.id.barber_desc_comment_text);
		mPrizeTitle.setSelected(true);
		mCommentTitle.setSelected(false);
		mBarberCommentListView = (MyListView) mIncludeBarberView.findViewById(R.id.barber_desc_comments_listview);
		mPrizeLayout = mIncludeBarberView.findViewById(R.id.barber_desc_prize_layout);
		// The prize pager's height is 0.65 of the screen width. For example, a 1080-pixel-wide
		// screen gives (int)(1080 * 0.65f) = 702 pixels.
		int height = (int) (Constants.screenWidth * 0.65f);
		mBarberCommentListView.setVisibility(View.GONE);
		mPrizeLayout.setVisibility(View.VISIBLE);
		leftSharp = (HighlightImageView) mIncludeBarberView.findViewById(R.id.barber_desc_left_arrow);
		rightSharp = (HighlightImageView) mIncludeBarberView.findViewById(R.id.barber_desc_right_arrow);
		mPrizeImgPager = (ViewPager) mIncludeBarberView.findViewById(R.id.barber_desc_jobsPager);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPrizeImgPager.getLayoutParams();
		params.height = height;
		// Disabled because the pager starts on page 0. onPageSelected enables it once the pager
		// moves past the first page.
		leftSharp.setEnabled(false);
		partnerFilter = findViewById(R.id.parnter_filter);
		// The partner filter has no category slot, so only the area and sort slots stay visible.
		partnerFilter.findViewById(R.id.layout_category).setVisibility(View.GONE);
		mSortLayout = partnerFilter.findViewById(R.id.layout_sort);
		mSortTextView = (TextView) partnerFilter.findViewById(R.id.text_sort);
		mAreaLayout = partnerFilter.findViewById(R.id.layout_area);
		mAreaTextView = (TextView) partnerFilter.findViewById(R.id.text_area);
	
		productFilter = findViewById(R.id.product_filter);
		productFilter.findViewById(R.id.image_area_locate).setVisibility(View.GONE);
		productFilter.findViewById(R.id.image_category).setVisibility(View.GONE);
		productFilter.findViewById(R.id.image_sort).setVisibility(View.GONE);
		mItemLayout = productFilter.findViewById(R.id.layout_area);
		mItemTextView = (TextView) productFilter.findViewById(R.id.text_area);
		mItemTextView.setText("全部服务");
		
		mJoblevelLayout = productFilter.findViewById(R.id.layout_category);
		mJoblevelTextView = (TextView) productFilter.findViewById(R.id.text_category);
		mJoblevelTextView.setText("所有职位");
		mPriceLayout = productFilter.findViewById(R.id.layout_sort);
		mPriceTextView = (TextView) productFilter.findViewById(R.id.text_sort);
		mPriceTextView.setText("不限价格");
		
		// The three product filter slots stay disabled until loadItem, loadJoblevel and loadPrices
		// deliver their options. A disabled view does not deliver clicks, so the click handlers
		// never see a null selector.
		mItemLayout.setEnabled(false);
		mJoblevelLayout.setEnabled(false);
		mPriceLayout.setEnabled(false);
		mProductTypeText = (TextView) findViewById(R.id.text_product);

		mProductTypeText.setSelected(true);

		mBarberTypeText = (TextView) findViewById(R.id.text_barber);
		mPartnerTypeText = (TextView) findViewById(R.id.text_partner);
		mTimeZoneTypeText = (TextView) findViewById(R.id.text_time);
		mProductTypeText.setOnClickListener(this);
		mBarberTypeText.setOnClickListener(this);
		mPartnerTypeText.setOnClickListener(this);
		mTimeZoneTypeText.setOnClickListener(this);

		// Sends the three filter-option requests. They run independently, and each one enables its
		// own slot when it succeeds.
		initProductFilterData();
		layoutProduct.setVisibility(View.VISIBLE);
		productAdapter = new PrebookMainProductAdapter(this);
		mProductListView.setAdapter(productAdapter);
		// Created here but attached to their list views only when the first page of barbers or
		// partners arrives.
		barberIconAdapter = new PrebookMainBarberPortritAdapter(this);
		partnerAdapter = new PrebookMainPartnerAdapter(this);
		initListener();
	}

	/**
	 * Issues the service, job level and price option requests. Their completion order does not
	 * matter because each fills a different filter.
	 */
	private void initProductFilterData(){
		loadItem();
		loadJoblevel();
		loadPrices();
	}
	private void loadItem() {
		Bundle b = new Bundle();
		b.putString("version", versionName);
		// On failure nothing is set, so the service slot stays disabled with its default label.
		ResponseClient.post("cogetcustomerzzmfcategory", b,false, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d(TAG, "服务项目：" + content);
				CategoryService o = JSON.parseObject(content, CategoryService.class);
				if (o.isSucceed()) {
					List<CategoryService.CategoryItem> items = o.getInfo();
					setItemsFilter(items);
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}
	/**
	 * Builds the service popup with option 0 for "all", followed by one option per category id and
	 * name. Picking code 0 clears mServiceName. Any other pick stores the option's display name,
	 * which loadProduct sends as zzmfcategoryname, and then products reload from page 1.
	 */
	protected void setItemsFilter(List<CategoryService.CategoryItem> items) {
		mItemLayout.setEnabled(true);
		List<SelectorSortType.SortType> sorts = new ArrayList<SelectorSortType.SortType>();
		sorts.clear();
		sorts.add(new SelectorSortType.SortType(0,"全部服务"));
		for(CategoryService.CategoryItem item:items){
			sorts.add(new SelectorSortType.SortType(item.getZzmfcategoryid(), item.getZzmfcategoryname()));
		}
		mItemSelectorSortType = new SelectorSortType(this, new SelectorSortType.Listener()
		{
			public void onTypeSelected(String typeCode, String typeName)
			{
				mItemTextView.setText(typeName);
				if(ConvertToUtils.toInt(typeCode)==0){
					mServiceName="";
				}else{
					mServiceName = typeName;
				}
				reSetLoadingProducts();
			}
		}, sorts);
	}
	/**
	 * 加载职位
	 */
	private void loadJoblevel() {
				// Asks for all job positions by sending positionid 0. A successful response
				// replaces the job level popup through setJobLevelFilter.
				Bundle b = new Bundle();
				b.putInt("positionid", 0);
				ResponseClient.post("cogetcustomerposition", b,false, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						LogUtil.d(TAG, "服务职位：" + content);
						CategoryJobLevel o = JSON.parseObject(content, CategoryJobLevel.class);
						if (o.isSucceed()) {
							List<CategoryJobLevel.CategoryJob> jobs = o.getInfo();
							setJobLevelFilter(jobs);
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
				});
	}
	/**
	 * Picking a level stores its id, fetches the price options again for that level and reloads
	 * products from page 1. mPriceID keeps its current value while the new price list loads.
	 */
	protected void setJobLevelFilter(List<CategoryJobLevel.CategoryJob> jobs) {
		mJoblevelLayout.setEnabled(true);
		List<SelectorSortType.SortType> sorts = new ArrayList<SelectorSortType.SortType>();
		sorts.clear();
		sorts.add(new SelectorSortType.SortType(0,"所有职位"));
		for(CategoryJobLevel.CategoryJob job:jobs){
			sorts.add(new SelectorSortType.SortType(job.getPositionid(),job.getPositionname()));
		}
		mJobSelectorSortType = new SelectorSortType(this, new SelectorSortType.Listener()
		{
			public void onTypeSelected(String typeCode, String typeName)
			{
				mJoblevelTextView.setText(typeName);
				mJobLevelID = ConvertToUtils.toInt(typeCode);
				loadPrices();
				reSetLoadingProducts();
			}
		}, sorts);
	}
	/**
	 * Runs once at start with mJobLevelID 0 and again after each job level pick. Each success
	 * builds a new price popup from that response.
	 */
	private void loadPrices() {
		
		Bundle b = new Bundle();
		b.putInt("priceid", 0);
		b.putInt("positionid", mJobLevelID);
		ResponseClient.post("cogetcustomerprice", b,false, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d(TAG, "服务价格：" + content);
				CategoryPrices o = JSON.parseObject(content, CategoryPrices.class);
				if (o.isSucceed()) {
					List<CategoryPrices.CategoryPrice> prices = o.getInfo();
					setPriceFilter(prices);
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}
	/**
	 * Each price option's label comes from the prebook_price_area format filled with the range
	 * ends. For example, start 50 and end 100 yield that string with 50 and 100 substituted, and
	 * picking it stores its price id.
	 */
	protected void setPriceFilter(List<CategoryPrices.CategoryPrice> prices) {
		mPriceLayout.setEnabled(true);
		List<SelectorSortType.SortType> sorts = new ArrayList<SelectorSortType.SortType>();
		sorts.clear();
		sorts.add(new SelectorSortType.SortType(0, "不限价格"));
		for(CategoryPrices.CategoryPrice price:prices){
			int startPrice = price.getStartprice();
			int endPrice = price.getEndprice();
			sorts.add(new SelectorSortType.SortType(price.getPriceid(), getString(R.string.prebook_price_area,startPrice,endPrice)));
		}
		mPriceSelectorSortType = new SelectorSortType(this, new SelectorSortType.Listener()
		{
			public void onTypeSelected(String typeCode, String typeName)
			{
				mPriceTextView.setText(typeName);
				mPriceID = ConvertToUtils.toInt(typeCode);
				reSetLoadingProducts();
			}
		}, sorts);
	}

	private void initListener()
	{
		mSelectorBusinessZone = new SelectorBusinessZone(this, new SelectorBusinessZone.Listener()
		{
			public void onBusinessZoneSelectedListener(String zoneDistrictCode, String businessZoneCode, String name)
			{
				mAreaTextView.setText(name);
				bigZoneCode = businessZoneCode;
				districtCode = zoneDistrictCode;
				reSetLoadingPartner();
			}
		});

		// The sort codes are 1, 3 and 5. Only 5 makes loadPartnerByProductID send isasc true.
		List<SelectorSortType.SortType> sorts = new ArrayList<SelectorSortType.SortType>();
		sorts.add(new SelectorSortType.SortType(1, "智能排序"));
		sorts.add(new SelectorSortType.SortType(3, "卖的最多"));
		sorts.add(new SelectorSortType.SortType(5, "离我最近"));
		
		msSelectorSortType = new SelectorSortType(this, new SelectorSortType.Listener()
		{
			public void onTypeSelected(String typeCode, String typeName)
			{
				mSortTextView.setText(typeName);
				orderType = ConvertToUtils.toInt(typeCode);
				reSetLoadingPartner();
			}
		}, sorts);

		// Pull-to-refresh does nothing on these lists. Load-more either ends its spinner right
		// away when a fetch is already running, or advances the page and fetches.
		mBarberListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
			@Override
			public void onRefresh() {}
			@Override
			public void onLoadMore() {
				if (isLoadingBarber)
					mBarberListView.onLoadMoreComplete();
				else
				{
					mBarberPageIndex += 1;
					loadBarber();
				}
			}
		});
		mProductListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
			@Override
			public void onRefresh() {}
			@Override
			public void onLoadMore() {
				if (isLoadingProduct)
					mProductListView.onLoadMoreComplete();
				else
				{
					mProductPageIndex += 1;
					loadProduct();
				}
			}
		});
		mPartnerListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
			@Override
			public void onRefresh() {}
			@Override
			public void onLoadMore() {
				if (isLoadingPartner)
					mPartnerListView.onLoadMoreComplete();
				else
				{
					mPartnerPageIndex += 1;
					loadPartnerByProductID(selectedProductID);
				}
			}
		});
		
		mProductListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The adapter index is one less than the list position, and position 0 maps to
				// index 0. The same offset is used for the barber and partner lists.
				Object obj = mProductListView.getItemAtPosition(position);
				String price;
				if (obj != null && obj instanceof ProductListIndexBean)
				{
					selectProductBean = ((ProductListIndexBean) obj);
					LogUtil.i(TAG, "选择服务:" + selectProductBean.getProductName());
					productAdapter.setSelectedPosition(position > 0 ? position - 1 : 0);
					productAdapter.notifyDataSetChanged();
					// loadBarber sends the product's position and price ids, so the barbers
					// offered match the chosen product.
					selectedProductID = selectProductBean.getProductId();
					// Picking a different product marks the barber and partner lists stale, so the
					// next barber and partner steps reload them from page 1. Picking the same
					// product again keeps the lists already loaded.
					if(curuntid!=selectProductBean.getProductId())
					{
						isLoadBarberSuccess=false;
						mBarberPageIndex = 1;
						isLoadPartnerSuccess = false;
						mPartnerPageIndex = 1;
						partnerAdapter.getParterListBeans().clear();
						partnerAdapter.setSelectedPosition(-1);
						partnerAdapter.notifyDataSetChanged();
						selectPartnerBean = null;
					}
					curuntid =  selectProductBean.getProductId();
					// The sale price is formatted by PriceUtil into the bottom bar. toPayPage
					// later reads it back from the label.
					price = PriceUtil.getPriceStringWithOne(selectProductBean.getSalePrice());
					mTotalPriceTextView.setText(price);
					// Setting the step to Product means the next commit tap opens the barber step.
					mChoice = Choice.Product;
				}
			}
		});
		mBarberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap shows that barber's details and records them as the selection through
				// initBarberInfoBySelected.
				Object obj = mBarberListView.getItemAtPosition(position);
				if (obj != null && obj instanceof BarberInfoBean) {
					BarberInfoBean barber =((BarberInfoBean) obj);
					barberIconAdapter.setSelectPosition(position > 0 ? position - 1 : 0);
					barberIconAdapter.notifyDataSetChanged();
					initBarberInfoBySelected(barber);
					mChoice = Choice.Barber;
				}
			}
		});
		
		mPartnerListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Object obj = mPartnerListView.getItemAtPosition(position);
				if (obj != null && obj instanceof PartnerListBean)
				{
					selectPartnerBean = ((PartnerListBean) obj);
					LogUtil.i(TAG, "选择商户:" + selectPartnerBean.getPartnerName());
					partnerAdapter.setSelectedPosition(position > 0 ? position - 1 : 0);
					partnerAdapter.notifyDataSetChanged();
					mChoice = Choice.Partner;
				}
			}
		});

		mTimeZoneGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The tapped cell is highlighted even when it is disabled. The view's enabled
				// state decides whether the time is accepted: a disabled cell leaves selectTime
				// null, so commitPreBook asks for a time again.
				timeAdapter.setSelectPosition(position);
				timeAdapter.notifyDataSetChanged();
				String time = timeAdapter.getItem(position);
				if(view.isEnabled()){
					LogUtil.i(TAG, "select-time: " + time);
					selectTime = time;
				}else{
					selectTime = null;
					showToast("预约时间不可选");
				}
				mChoice = Choice.Time;
			}
		});

		mSortLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The popup is anchored to the sort layout and gets the arrow, label and icon
				// views of the partner filter bar.
				msSelectorSortType.show(mSortLayout,partnerFilter.findViewById(R.id.img_sort_arrow), mSortTextView,partnerFilter.findViewById(R.id.image_sort));
			}
		});

		mAreaLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mSelectorBusinessZone.show(mAreaLayout,partnerFilter.findViewById(R.id.img_area_arrow), mAreaTextView,partnerFilter.findViewById(R.id.image_area_locate));
			}
		});
		// Must come after setOnClickListener, because setting a listener makes a view clickable.
		// The partner response's onSuccess turns clicks back on.
		mSortLayout.setClickable(false);
		mAreaLayout.setClickable(false);
		
		mItemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This selector is built only when loadItem succeeds. The layout stays disabled
				// until then, so a tap can't reach here before it exists.
				mItemSelectorSortType.show(mItemLayout,productFilter.findViewById(R.id.img_area_arrow), mItemTextView,productFilter.findViewById(R.id.image_area_locate));
			}
		});
		
		mJoblevelLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mJobSelectorSortType.show(mJoblevelLayout,productFilter.findViewById(R.id.img_category_arrow), mJoblevelTextView,productFilter.findViewById(R.id.image_category));
			}
		});
		
		mPriceLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPriceSelectorSortType.show(mPriceLayout,productFilter.findViewById(R.id.img_sort_arrow), mPriceTextView,productFilter.findViewById(R.id.image_sort));
			}
		});
	}

	/**
	 * 加载发型师列表
	 */
	private void loadBarber()
	{
		// Sends the customer id, customertype 2 and the selected product's position and price ids,
		// 20 per page. selectProductBean must already be set, so callers reach this only after a
		// product is chosen.
		if(!isLoadingBarber){
			isLoadingBarber = true;
			Bundle bundle = new Bundle();
			bundle.putInt("customerid", ConvertToUtils.toInt(Constants.userId));
			bundle.putInt("customertype", 2); 
			bundle.putInt("positionid", selectProductBean.getPositionId());
			bundle.putInt("priceid", selectProductBean.getPriceId());
			bundle.putInt("pagesize", 20);
			bundle.putInt("pageindex", mBarberPageIndex); 
			ResponseClient.post("getpartnercustomerlist", bundle,false, new JsonHttpResponseHandler(){
				public void onStart() {
					super.onStart();
					// Only the first page shows the blocking dialog. Later pages rely on the
					// list's own load-more indicator.
					if(mBarberPageIndex == 1)
						showLoading(R.string.please_wait);
				}
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					LogUtil.d(TAG, "barber-success: " + response);
					parserBarberInfo(response);
				}
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					// The string overload of onFailure uses the server-failure text with a retry
					// hint, and the JSON overload uses the parse-failure text. Both also wire the
					// empty icon for retry.
					showEmptyView(getString(R.string.loading_server_failure)+",请重试");
				}
				public void onFailure(Throwable e, JSONObject errorResponse) {
					super.onFailure(e, errorResponse);
					LogUtil.d(TAG, "barber-onFailure: " + errorResponse);
					showEmptyView(getString(R.string.analyse_data_failed));
				}
				// Runs after success or failure, so the loading flag and the load-more state are
				// always released.
				public void onFinish() {
					super.onFinish();
					hideLoading();
					isLoadingBarber = false;
					mBarberListView.onLoadMoreComplete();
				}
			});
		}
	}

	/**
	 * A null result means the response could not be parsed. A non-success result shows the
	 * server's notice. On success the list's load-more is enabled only while the server reports
	 * more pages.
	 */
	protected void parserBarberInfo(JSONObject response)
	{
		BarberInfoManager manager = new BarberInfoManager();
		BarberInfoManager.Result result = manager.parseJSON(response);
		if (result == null)
			showEmptyView(getString(R.string.analyse_data_failed));
		else
		{
			if (result.isSucceed())
			{
				isLoadBarberSuccess =true;
				List<BarberInfoBean> barbers = result.getBarbers();
				mBarberListView.setCanLoadMore(result.isHasMore());
				// An empty page calls showEmptyView(null), which shows the view but keeps whatever
				// tip text it had before.
				if(barbers.isEmpty()){
					showEmptyView(null);
				}else{
					hideEmptyView();
				// Page 1 clears earlier barbers and later pages append. When page 1 has barbers,
				// the first one is selected automatically, which sets selectBarberID without a
				// tap.
				if(mBarberPageIndex==1)
					barberIconAdapter.clear();
				mBarberListView.setAdapter(barberIconAdapter);
				barberIconAdapter.add(barbers);
				barberIconAdapter.notifyDataSetChanged();
				if(mBarberPageIndex==1&&!barbers.isEmpty()){
					mParentView.setVisibility(View.VISIBLE);
					barberIconAdapter.setSelectPosition(0);
					initBarberInfoBySelected(barbers.get(0));
				}
				}
			}
			else
				showMsg(result.getNotice());
		}
	}

	/**
	 * Stores the barber's id, name and photo id as the selection and fills the details view. It
	 * then rebuilds the prize pager and comment list and re-binds the like, arrow, pager and tab
	 * listeners. Those listeners close over this barber's photo record and prize count, and the
	 * view always returns to the prize tab.
	 */
	private void initBarberInfoBySelected(BarberInfoBean barber)
	{
		mParentView.setVisibility(View.VISIBLE);
		final BarberInfoBean.EmployeePrivatePhoto empee = barber.getEmployeePrivatePhoto();
		final List<BarberInfoBean.EmployeeJobPhotos> prizes = barber.getEmployeeJobPhotos();
		final int mPrizeCount = prizes.size();
		final List<BarberInfoBean.BarberComment> comments = barber.getBarberComments();
		selectBarberID = barber.getCustomerId();
		selectBarberName = barber.getRealName();
		selectBarberPhotoID = empee.getPhotoId();
		mChoice = Choice.Barber;
		
		mBarberName.setText(barber.getRealName());
		mBarberLevel.setText("职位: " + empee.getPositionName());
		String html = empee.getDescription();
		// The description is HTML. An empty rendered result is shown as an empty string.
		mBarberDesc.setText(TextUtils.isEmpty(Html.fromHtml(html)) ? "" : Html.fromHtml(html));
		mBarberCollectNum.setText(String.valueOf(empee.getSubscribeNum()));
		mBarberCommentNum.setText(String.valueOf(empee.getCommentNum()));
		mBarberLikeNum.setText(String.valueOf(empee.getLikeNum()));
		mBarberLikeNum.setSelected(empee.isLike());
		// Mirrors the server's like flag. A tap on a liked barber sends addType 1 to remove the
		// like, otherwise it sends addType 0 and plays a scale animation.
		isBarberLike = empee.isLike();
		mBarberLikeNum.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (hasLogin()) {
					// The label stays disabled until the response arrives, so quick
					// repeated taps cannot send overlapping like requests.
					mBarberLikeNum.setEnabled(false);
					if (isBarberLike) {
						addBarberLike(empee,1);
					} else {
						ViewUtil.addScaleAnimation(mBarberLikeNum);
						addBarberLike(empee,0);
					}
				} else {
					 showToast("请登录~");
					Intent intent=new Intent(PreBookMainActivity.this,LoginActivity.class);
					startActivityForResult(intent, LIKE_CODE);
				}
			}
			
		});
		prizeAdapter = new PrebookMainPrizeAdapter(PreBookMainActivity.this, prizes);
		mPrizeImgPager.setAdapter(prizeAdapter);
		// With no comments the list gets a null adapter and shows the empty text view instead.
		if (comments.isEmpty())
		{
			mBarberCommentListView.setAdapter(null);
			mBarberCommentListView.setEmptyView(mCommentEmptyText);
		}
		else
		{
			this.commentAdapter = new PrebookMainBarberCommentAdapter(PreBookMainActivity.this, comments);
			mBarberCommentListView.setAdapter(commentAdapter);
		}

		mPrizeTitle.setSelected(true);
		mCommentTitle.setSelected(false);
		showAndHide(mPrizeLayout, mBarberCommentListView);
		leftSharp.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// The left arrow moves back only while the current index is above 0.
				int currentIndex = mPrizeImgPager.getCurrentItem();
				if (currentIndex > 0)
					mPrizeImgPager.setCurrentItem(currentIndex - 1, true);
			}
		});

		rightSharp.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				int currentIndex = mPrizeImgPager.getCurrentItem();
				// The right arrow moves forward while the index is below the prize count.
				// onPageSelected disables it on the last page, so with 3 prizes page 2 disables
				// it.
				if (currentIndex < mPrizeCount)
					mPrizeImgPager.setCurrentItem(currentIndex + 1, true);
			}
		});

		mPrizeImgPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			public void onPageSelected(int position)
			{
				leftSharp.setEnabled(position > 0);
				rightSharp.setEnabled(!(position == mPrizeCount - 1));
			}

			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
		// Returning to the prize tab slides the comment bar out and shows the booking bar again.
		mPrizeTitle.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				mPrizeTitle.setSelected(true);
				mCommentTitle.setSelected(false);
				showAndHide(mPrizeLayout, mBarberCommentListView);
				if(mBottomEditCommentBar.getVisibility() == View.VISIBLE){
					mBottomEditCommentBar.setVisibility(View.GONE);
					mBottomEditCommentBar.startAnimation(AnimationUtils.loadAnimation(PreBookMainActivity.this, R.anim.dialog_exit));
				}
				mBottomPrebookBar.setVisibility(View.VISIBLE);
				
			}
		});

		// The comment tab swaps the booking bar for the comment input bar, so the commit button is
		// hidden while comments are shown.
		mCommentTitle.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				mPrizeTitle.setSelected(false);
				mCommentTitle.setSelected(true);
				showAndHide(mBarberCommentListView, mPrizeLayout);
				mBottomEditCommentBar.setVisibility(View.VISIBLE);
				mBottomEditCommentBar.startAnimation(AnimationUtils.loadAnimation(PreBookMainActivity.this, R.anim.dialog_enter));
				if(mBottomPrebookBar.getVisibility() == View.VISIBLE){
					mBottomPrebookBar.setVisibility(View.GONE);
					mBottomPrebookBar.startAnimation(AnimationUtils.loadAnimation(PreBookMainActivity.this, R.anim.alpha_out));
				}
			}
		});
	}

	/**
	 * 加载商品服务列表
	 */
	private void loadProduct()
	{
		// Sends source 3, producttype 3, category 3 and ordertype 6 in ascending order, plus the
		// three product filters and the location and city code, 20 per page. A call while a
		// product request is running is ignored, so a filter reset made during a running request
		// only clears the list.
		if (!isLoadingProduct)
		{
			isLoadingProduct = true;

			Bundle jObj = new Bundle();
			jObj.putInt("customerid", ConvertToUtils.toInt(Constants.userId));
			jObj.putInt("source", 3);
			jObj.putDouble("longitude", location.getLongitude());
			jObj.putDouble("latitude", location.getLatitude());
			jObj.putInt("producttype", 3);
			jObj.putString("citycode", manager.getUserCityCode(null));
			jObj.putInt("category", 3);
			jObj.putString("version", versionName); // 版本号
			jObj.putInt("ordertype", 6);
			jObj.putBoolean("isasc", true);
			jObj.putInt("priceid", mPriceID);
			jObj.putInt("positionid", mJobLevelID);
			jObj.putString("zzmfcategoryname", mServiceName);
			jObj.putInt("pagesize", 20);
			jObj.putInt("pageindex", mProductPageIndex);
			ResponseClient.post("getproductindexlist", jObj,false, new JsonHttpResponseHandler(){
				public void onStart() {
					super.onStart();
					if(mProductPageIndex == 1)
						showLoading(R.string.please_wait);
				}; 
				public void onFinish() {
					super.onFinish();
					hideLoading();
					isLoadingProduct = false;
					mProductListView.onLoadMoreComplete();
				};
				public void onSuccess(org.json.JSONObject response) {
					super.onSuccess(response);
					LogUtil.d(TAG, "onSuccess:" + response);
					parserProductInfo(response);
				};
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					showEmptyView(getString(R.string.loading_server_failure)+",请重试");
				};
				public void onFailure(Throwable e, JSONObject errorResponse) {
					super.onFailure(e, errorResponse);
					showEmptyView(getString(R.string.analyse_data_failed));
				};
			});
		}
	}

	/**
	 * 解析商品服务列表
	 * 
	 * @param response
	 */
	protected void parserProductInfo(JSONObject response)
	{
		// Appends each successful page with addMore. Clearing for a new filter is done beforehand
		// by reSetLoadingProducts. An empty page, including a later one, shows the empty view.
		ProductListIndexManager manager = new ProductListIndexManager();
		ProductListIndexManager.Result result = manager.parseJson(response);
		if (result == null )
		{
			showEmptyView(getString(R.string.analyse_data_failed));
		}
		else
		{
			if (result.isSucceed())
			{
				isLoadProductSuccess=true;
				
				mProductListView.setCanLoadMore(result.isHasMore());
				
				List<ProductListIndexBean> mIndexBeans = result.getProductList();
				
				// Every successful page overwrites curTime. The time step reads it only once, when
				// loadTimeZone first runs.
				curTime = result.getServiceTime();
				if (TextUtils.isEmpty(curTime)) curTime = TimeUtil.getDateString(new Date(), "yyyy-MM-dd HH:mm:ss");
				
				if(mIndexBeans.isEmpty()){
					showEmptyView(null);
				}else{
					hideEmptyView();
					productAdapter.addMore(mIndexBeans);
					productAdapter.notifyDataSetChanged();
				}
			}
			else
				showMsg(result.getNotice());
		}
	}

	/**
	 * 根据产品编号加载商户列表
	 */
	private void loadPartnerByProductID(int productId)
	{
			// bigzonecode and districtcode stay null until an area is picked. isasc is true only
			// for ordertype 5 or 6.
			if (!isLoadingPartner)
			{
				isLoadingPartner = true;

				Bundle jObj = new Bundle();
				jObj.putInt("productid", productId);
				jObj.putInt("customerid", ConvertToUtils.toInt(Constants.userId));
				jObj.putInt("source", 3);
				jObj.putDouble("longitude", location.getLongitude());
				jObj.putDouble("latitude", location.getLatitude());
				jObj.putString("citycode", manager.getUserCityCode(null));
				jObj.putString("bigzonecode", bigZoneCode);
				jObj.putString("districtcode", districtCode);
				jObj.putInt("category", 3);
				jObj.putString("version", versionName); // 版本号
				jObj.putInt("ordertype", orderType);
				jObj.putBoolean("isasc", orderType == 5 || orderType == 6); // ordertype为5或6时升序
				jObj.putInt("pagesize", 20);
				jObj.putInt("pageindex", mPartnerPageIndex);
				ResponseClient.post("getpartnerbyproductid", jObj, false, new JsonHttpResponseHandler()
				{
					@Override
					public void onStart()
					{
						super.onStart();
						if (mPartnerPageIndex == 1)
							showLoading(R.string.please_wait);
					}

					@Override
					public void onFinish()
					{
						super.onFinish();
						hideLoading();
						isLoadingPartner = false;
						// 重置刷新控件
						mPartnerListView.onLoadMoreComplete();
					}

					@Override
					public void onSuccess(JSONObject response)
					{
						super.onSuccess(response);
						LogUtil.d(TAG, "loadPartnerByProductID-onSuccess: " + response);
						// The first successful response makes the area and sort filters clickable,
						// before the body is even parsed.
						mSortLayout.setClickable(true);
						mAreaLayout.setClickable(true);
						parserPartnerInfo(response);
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse)
					{
						super.onFailure(e, errorResponse);
						showEmptyView(getString(R.string.analyse_data_failed));
					}
					
					@Override
					public void onFailure(Throwable error, String content)
					{
						super.onFailure(error, content);
						showEmptyView(getString(R.string.loading_server_failure) + ",请重试");
					}
				});
		}

	}

	/**
	 * 解析商户列表数据
	 * 
	 * @param response
	 */
	protected void parserPartnerInfo(JSONObject response)
	{
		// Attaches the adapter on page 1 and appends every page. Clearing is done by
		// reSetLoadingPartner or by a product change before the fetch.
		PartnerListManager manager = new PartnerListManager();
		PartnerListManager.Result result = manager.parseJson(response);
		if (result == null)
			showEmptyView(getString(R.string.analyse_data_failed));
		else
		{
			if (result.isSucceed())
			{
				isLoadPartnerSuccess =true;
				mPartnerListView.setCanLoadMore(result.isHasMorePage());
				List<PartnerListBean> mListPartners = result.getPartnerList();
				if(mListPartners.isEmpty())
				{
					showEmptyView(null);
				}else
				{
					hideEmptyView();
					if(mPartnerPageIndex==1)
					mPartnerListView.setAdapter(partnerAdapter);
					partnerAdapter.addData(mListPartners);
					partnerAdapter.notifyDataSetChanged();
				}
				
			}
			else
				showMsg(result.getNotice());
		}
	}

	/**
	 * 加载时间区域
	 */
	private void loadTimeZone(String curTime)
	{
		// Builds a fresh time adapter and five day tabs. The tabs are computed from curTime by
		// TimeUtil.getFultureDateAndWeek with offsets 0 to 4, with data[0] as the date text and
		// data[1] as the weekday text. The success flag is set at the start, so both the time tab
		// and commitPreBook build the tabs only once.
		hideEmptyView();
		timeAdapter = new PrebookTimeAdapter(this);
		mTimeZoneGridView.setAdapter(timeAdapter);
		isLoadCurTimeSuccess=true;
		// The defaults match tab 0, which is the day of curTime, so a booking works without
		// tapping a day tab.
		selectDate = TimeUtil.getDateString(TimeUtil.getDateFromDateString(curTime), "MM-dd");
		selectWeek = TimeUtil.getDateString(TimeUtil.getDateFromDateString(curTime), "E");
		
		mTabTimeWeekView = new View[5];
		for (int i=0; i<5; i++) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View itemWeekView = inflater.inflate(R.layout.prebook_main_dateweek_item, mContentTimeZoneLayout, false);
			final String[] data = TimeUtil.getFultureDateAndWeek(curTime,i);
			((TextView)itemWeekView.findViewById(R.id.text_prebook_date)).setText(data[0]);
			((TextView)itemWeekView.findViewById(R.id.text_prebook_week)).setText(data[1]);
			
			// Tab 0 starts selected. The tag holds the tab's index so the shared click logic knows
			// which day was tapped.
			itemWeekView.setSelected(i==0);
			
			itemWeekView.setTag(i);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemWeekView.getLayoutParams();
			params.topMargin = DensityUtil.dip2px(this, 5.0f);
			mContentTimeZoneLayout.addView(itemWeekView,i);
			mTabTimeWeekView[i] = itemWeekView;
			itemWeekView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer index = (Integer) v.getTag();
					// Switching day clears the highlighted time cell and the chosen time, and tells
					// the adapter which day it now shows.
					timeAdapter.setSelectPosition(-1);
					selectTime = null;
					timeAdapter.setIndex(index);
					timeAdapter.notifyDataSetInvalidated();
					// Marks only the tapped tab as selected and copies its captured date and
					// weekday texts into the selection.
					for (int i=0; i<5; i++) {
						mTabTimeWeekView[i].setSelected(index==i);
						if (index == i) {
							LogUtil.e(TAG, "select-date-week: " + data[0] + ";" + data[1]);
							selectDate = data[0];
							selectWeek = data[1];
						}
					}
				}
			});
		}		
	}

	@Override
	public void onClick(View v)
	{
		// The step tabs check the earlier selections before switching: the barber tab needs a
		// product, the partner tab needs a barber and the time tab needs a partner. A step that
		// already loaded successfully is not fetched again.
		int id = v.getId();
		switch (id)
		{
			case R.id.text_product:
				Log.i(TAG, "text_product");
				mChoice = Choice.Product;
				showAndHideView(layoutProduct, layoutBarberInfo, layoutPartner, layoutTimeZone);
				setTopLableSelect(mProductTypeText, mPartnerTypeText, mBarberTypeText, mTimeZoneTypeText);
				if (!isLoadProductSuccess)
				{
					loadProduct();
				}
				break;
			case R.id.text_barber:
				Log.i(TAG, "text_barber");
				// A product tab tap sets mChoice to Product even before anything is picked, so the
				// product id check is what actually blocks this step.
				if (mChoice == Choice.Empty || selectedProductID == 0)
				{
					showToast("请选择服务项目");
					break;
				}
				mChoice = Choice.Barber;
				showAndHideView(layoutBarberInfo, layoutProduct, layoutPartner, layoutTimeZone);
				setTopLableSelect(mBarberTypeText, mPartnerTypeText, mProductTypeText, mTimeZoneTypeText);
				if (!isLoadBarberSuccess)
				{
					loadBarber();
				}
				break;
			case R.id.text_partner:
				if(selectBarberID==0){
					showToast("请选择美发师");
					break;
				}
				
				mChoice = Choice.Partner;
				showAndHideView(layoutPartner, layoutProduct, layoutBarberInfo, layoutTimeZone);
				setTopLableSelect(mPartnerTypeText, mBarberTypeText, mProductTypeText, mTimeZoneTypeText);
				// The partner list is fetched once per product; picking another product marks it
				// stale.
				if (!isLoadPartnerSuccess)
				{
					loadPartnerByProductID(selectedProductID);
				}
				Log.i("jdoe",selectedProductID+"id");
				break;
			case R.id.text_time:
				if(selectPartnerBean==null){
					showToast("请选择服务的商户");
					break;
				}
				mChoice = Choice.Time;
				showAndHideView(layoutTimeZone, layoutBarberInfo, layoutPartner, layoutProduct);
				setTopLableSelect(mTimeZoneTypeText, mPartnerTypeText, mProductTypeText, mBarberTypeText);
				if (!isLoadCurTimeSuccess)
				{
					loadTimeZone(curTime);
				}
				break;
			case R.id.comment_publish_btn:
				{
					publishComment(selectBarberID, selectBarberPhotoID);
				}
				break;
			// Retry reloads the list for the current step. The Time and Empty steps have no list
			// to reload.
			case R.id.empty_icon:
				if(mChoice == Choice.Barber){
					loadBarber();
				}
				if(mChoice == Choice.Product){
					loadProduct();
				}
				if(mChoice == Choice.Partner){
					loadPartnerByProductID(selectedProductID);
					Log.i("jdoe",selectedProductID+"id");
				}
				break;
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_prebook_commit:
				commitPreBook();
				break;
			default:
				break;
		}
	}

	/**
	 * Tracks whether the shown barber is liked. initBarberInfoBySelected sets it and each
	 * successful like or unlike response updates it.
	 */
	private boolean isBarberLike;
	/**
	 * 添加美发师的喜欢
	 * @param photo 
	 */
	private void addBarberLike(final BarberInfoBean.EmployeePrivatePhoto photo, final int addType) {
		// Sends liketype 1 and iscomment 2, with addType 0 to like or 1 to unlike. Every callback
		// re-enables the label that the click disabled.
		Bundle bundle = new Bundle();
		bundle.putInt("customerid", ConvertToUtils.toInt(Constants.userId));
		bundle.putInt("partnercustomerid", photo.getCustomerId());
		bundle.putString("photoid", photo.getPhotoId());
		bundle.putInt("liketype", 1);
		bundle.putInt("iscomment", 2);
		bundle.putInt("addtype", addType);
		ResponseClient.post("likeartnercustomeradd", bundle,false, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				LogUtil.i(TAG, "onsuccess: " + response);
				// The new count is derived from the label text rather than from the server. For
				// example, 5 becomes 6 on like and 4 on unlike, and an unlike from 1 or 0 gives 0.
				int count = ConvertToUtils.toInt(mBarberLikeNum.getText().toString().trim());
				mBarberLikeNum.setEnabled(true);
				ResponseStatus status = new ResponseStatus(response);
				if (status.isSucceed()) {
					if (addType == 0) {
						isBarberLike = true;
						showToast("喜欢成功！");
						mBarberLikeNum.setSelected(true);
						mBarberLikeNum.setText(String.valueOf(count+1));
					}else if(addType==1){
						showToast("取消成功！");
						isBarberLike = false;
						mBarberLikeNum.setSelected(false);
						mBarberLikeNum.setText(String.valueOf(count>1?count-1:0));
					}
				} else {
					showMsg(status.getNotice());
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.w(TAG, "onFailure: " + content);
				mBarberLikeNum.setEnabled(true);
				 showToast(R.string.loading_server_failure);
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				LogUtil.e(TAG, "onFailure: " + errorResponse);
				mBarberLikeNum.setEnabled(true);
				showToast(new ResponseStatus(errorResponse).getNotice());
			}
		});
	}

	/**
	 * 发表评论
	 * @param hairManID 被评价人ID
	 */
	private void publishComment(int hairManID, String photoID) {
		// Without a login the user is sent to LoginActivity and the text is kept for a second try.
		// Text that is empty after trimming is refused. Otherwise the comment is sent on the same
		// endpoint as likes, with iscomment 1 and addtype 0.
		if(!hasLogin()){
			 showToast("请登录~");
			Intent intent=new Intent(this,LoginActivity.class);
			startActivityForResult(intent, COMMENT_CODE);
		}else{
			if(TextUtils.isEmpty(getEditContent())){
				showToast("评论内容为空！");
			}else{
				KeyboardUtil.hideSoftInput(this);
				Bundle bundle = new Bundle();
				bundle.putInt("customerid", ConvertToUtils.toInt(Constants.userId));
				bundle.putString("customername", Constants.user.getNickName());
				bundle.putInt("partnercustomerid", hairManID);
				bundle.putString("photoid", photoID);
				bundle.putInt("liketype", 1);
				bundle.putInt("iscomment", 1);
				bundle.putInt("addtype", 0);
				bundle.putString("comment", getEditContent());
				ResponseClient.post("likeartnercustomeradd", bundle,false, new JsonHttpResponseHandler(){
					@Override
					public void onStart() {
						super.onStart();
						showLoading(R.string.please_wait);
					}
					@Override
					public void onFinish() {
						super.onFinish();
						hideLoading();
					}
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						LogUtil.i(TAG, "onsuccess: " + response);
						ResponseStatus status = new ResponseStatus(response);
						if (status.isSucceed()) {
							showToast("评论成功！");
							// Only a successful response clears the input, so after a failure the
							// text stays for another try.
							mEditText.setText(null);
						} else {
							showMsg(status.getNotice());
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.w(TAG, "onFailure: " + content);
						showToast(R.string.loading_server_failure);
					}
					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						LogUtil.e(TAG, "onFailure: " + errorResponse);
						showMsg(new ResponseStatus(errorResponse).getNotice());
					}
				});
			}
		}
	}

	/**
	 * 确定提交预约
	 */
	private void commitPreBook()
	{
		// Acts as a step machine on mChoice. Product opens the barber step, Barber opens the
		// partner step, Partner opens the time step and relabels the button, and Time submits.
		// Before each move it rechecks the selection of the step before it; for example, mChoice
		// Barber with selectBarberID 0 only shows a toast.
		if(mChoice == Choice.Empty || selectedProductID == 0){
			showToast("请选择服务项目");
		}else{
			if (mChoice == Choice.Product)
			{
				mLineBarber.setVisibility(View.VISIBLE);
				setTopLableSelect(mBarberTypeText, mPartnerTypeText, mProductTypeText, mTimeZoneTypeText);
				showAndHideView(layoutBarberInfo, layoutPartner, layoutProduct, layoutTimeZone);
				if (!isLoadBarberSuccess)
				{
					loadBarber();
				}
				mChoice = Choice.Barber;
			}
			else
			{
				if(selectBarberID==0){
					showToast("请选择美发师");
				}else if (mChoice == Choice.Barber)
				{
					mLinePartner.setVisibility(View.VISIBLE);
					showAndHideView(layoutPartner, layoutProduct, layoutBarberInfo, layoutTimeZone);
					setTopLableSelect(mPartnerTypeText, mProductTypeText, mBarberTypeText, mTimeZoneTypeText);
					if (!isLoadPartnerSuccess)
					{
						loadPartnerByProductID(selectedProductID);
					}
					Log.i("jdoe",selectedProductID+"id");
					mChoice = Choice.Partner;
				}
				else
				{
					if(selectPartnerBean==null){
						showToast("请选择服务的商户");
					}else if (mChoice == Choice.Partner)
					{
						mLineTimeZone.setVisibility(View.VISIBLE);
						mCommitPrebookBtn.setText(getString(R.string.prebook_commit));
						showAndHideView(layoutTimeZone, layoutBarberInfo, layoutProduct, layoutPartner);
						setTopLableSelect(mTimeZoneTypeText, mProductTypeText, mBarberTypeText, mPartnerTypeText);
						if (!isLoadCurTimeSuccess)
						{
							loadTimeZone(curTime);
						}
						mChoice = Choice.Time;
					}
					else
					{
						if(TextUtils.isEmpty(selectTime)){
							showToast("请选择预约时间");
						}else{
							if (hasLogin()) {
								commiting();
							}else{
								// Without a login the order is not sent. The user has to tap the
								// button again after logging in.
								OpenPageManager.openLogin(PreBookMainActivity.this);
							}
						}
						
					}
				}
			}
		}
		
	}

	private void commiting()
	{
		if (!isLoadCommiting)
		{
			isLoadCommiting = true;
			List<Integer> mProductIDs = new ArrayList<Integer>();
			mProductIDs.clear();
			mProductIDs.add(selectedProductID);
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			// The lexical comparison orders "MM-dd" strings by date when both are zero-padded. For
			// example, a chosen "01-02" on a device date of "12-30" compares lower, so the next
			// year is used.
			if (selectDate.compareTo(TimeUtil.getDateString(calendar.getTime(), "MM-dd")) < 0)
				year += 1;
			// The year comes from the device calendar, moved to the next year when the tab's day
			// is earlier in the year than today, while month and day come from the chosen
			// day tab in "MM-dd" form. The result has the shape "<year>-MM-dd <time cell text>".
			String dateString = year + "-"+selectDate + " " + selectTime;
			LogUtil.d(TAG, "dateString: " + dateString);
			Bundle bundle = new Bundle();
			bundle.putString("customerid", Constants.userId);
			bundle.putBoolean("isonline", true);
			bundle.putInt("count", 1);// 数量
			bundle.putString("msisdn", Constants.userMobile);
			// The single id is sent in list form with spaces removed. For example, product 123
			// becomes "[123]".
			bundle.putString("productid", mProductIDs.toString().replace(" ", ""));
			bundle.putInt("partnercustomerid", selectBarberID); // 指定美发师的编号
			bundle.putString("partnercustomername", selectBarberName); // 美发师姓名
			bundle.putString("contracttime", dateString); // 预约时间
			// The partner id is stored as a string and converted to an int with ConvertToUtils.
			bundle.putInt("contractpartnerId", ConvertToUtils.toInt(selectPartnerBean.getPartnerId()));
			bundle.putString("contractpartnername", selectPartnerBean.getPartnerName()); // 合作商名称
			bundle.putString("contractpartneraddress", selectPartnerBean.getAddress()); // 合作商地址
			bundle.putString("contractpartnertel", selectPartnerBean.getPhone()); // 合作商电话
			
			ResponseClient.post("createorder", bundle,false, new JsonHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
					showLoading("提交预约中...");
				}
				@Override
				public void onFinish() {
					super.onFinish();
					isLoadCommiting = false;
					hideLoading();
				}
				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					LogUtil.d(TAG, "commit-success:" + response);
					// A parsed but unsuccessful response shows its notice and leaves the user on this
					// page.
					CreateOrderBean order = new CreateOrderBean(response);
					if (order.isSucceed())
					{
						toPayPage(order);
					}
					else
						showMsg(new ResponseStatus(response).getNotice());
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					showToast(R.string.loading_server_failure);
				}
				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					super.onFailure(e, errorResponse);
					LogUtil.d(TAG, "commit-onFailure:" + errorResponse);
					showMsg(new ResponseStatus(errorResponse).getNotice());
				}
			});
		}
	}

	/**
	 * 跳转订单支付界面
	 * 
	 * @param order
	 */
	protected void toPayPage(CreateOrderBean order)
	{
		// Passes the order id back to the caller through setResult. It then opens OrderPayActivity
		// with the order summary (shop name, price label text, day, weekday and time, barber and
		// product list) and closes this screen.
		List<ProductListIndexBean> mSelectProductBeans = new ArrayList<ProductListIndexBean>();
		mSelectProductBeans.clear();
		mSelectProductBeans.add(selectProductBean);
		
		Intent intent = new Intent();
		intent.putExtra("order_id",order.getOrderId());
		setResult(RESULT_OK, intent);
		
		Intent payIntent = new Intent(this, OrderPayActivity.class);
		payIntent.putExtra("prebook_order_coming", true);
		payIntent.putExtra("order_id", order.getOrderId());
		payIntent.putExtra("name", selectPartnerBean.getPartnerName());
		payIntent.putExtra("quantity", 1);
		payIntent.putExtra("prebook_total_price", mTotalPriceTextView.getText().toString());
		payIntent.putExtra("prebook_time", selectDate + " "+selectWeek + " " + selectTime);
		payIntent.putExtra("prebook_barber", selectBarberName);
		payIntent.putExtra("prebook_products", (Serializable)mSelectProductBeans);
		startActivity(payIntent);
		finish();
	}

	/**
	 * 显示空布局
	 * @param tips
	 */
	private void showEmptyView(String tips)
	{
		// A null or empty tip shows the view but keeps the old text and does not re-wire the retry
		// icon.
		emptyView.setVisibility(View.VISIBLE);
		if(!TextUtils.isEmpty(tips)){
			mTipsTextView.setText(tips);
			findViewById(R.id.empty_icon).setOnClickListener(this);
		}
	}
	
	/**
	 * 隐藏空布局
	 */
	private void hideEmptyView(){
		emptyView.setVisibility(View.GONE);
	}
	
	/**
	 * 显示View，并隐藏其他几个View
	 * 
	 * @param showView
	 */
	private void showAndHideView(View showView, View hideView1, View hideView2, View hideView3)
	{
		// Starts the fade-out animation on each hidden view that is still visible before setting
		// all three to GONE. The shown view gets a slide-in animation.
		showView.setVisibility(View.VISIBLE);
		ViewUtil.addSlideTopAnimation(showView);
		if (hideView1.getVisibility() == View.VISIBLE)
			hideView1.startAnimation(AnimationUtils.loadAnimation(PreBookMainActivity.this, R.anim.alpha_out));
		if (hideView2.getVisibility() == View.VISIBLE)
			hideView2.startAnimation(AnimationUtils.loadAnimation(PreBookMainActivity.this, R.anim.alpha_out));
		if (hideView3.getVisibility() == View.VISIBLE)
			hideView3.startAnimation(AnimationUtils.loadAnimation(PreBookMainActivity.this, R.anim.alpha_out));
		hideView1.setVisibility(View.GONE);
		hideView2.setVisibility(View.GONE);
		hideView3.setVisibility(View.GONE);
	}

	private void setTopLableSelect(View selectedView, View v1, View v2, View v3)
	{
		selectedView.setSelected(true);
		v1.setSelected(false);
		v2.setSelected(false);
		v3.setSelected(false);
	}

	/**
	 * The fade-out only plays when the hidden view was visible, so calling it twice in a row does
	 * not animate again.
	 */
	private void showAndHide(View showView, View hideView)
	{
		if (hideView.getVisibility() == View.VISIBLE)
		{
			hideView.setVisibility(View.GONE);
			hideView.startAnimation(AnimationUtils.loadAnimation(PreBookMainActivity.this, R.anim.alpha_out));
		}
		showView.setVisibility(View.VISIBLE);
	}

	/**
	 * Disables load-more, goes back to page 1, clears the shown partners and fetches with the
	 * current area and sort values. The selected partner and its list highlight are not reset
	 * here.
	 */
	private void reSetLoadingPartner()
	{
		mPartnerListView.setCanLoadMore(false);
		mPartnerPageIndex = 1;
		partnerAdapter.getParterListBeans().clear();
		partnerAdapter.notifyDataSetChanged();
		loadPartnerByProductID(selectedProductID);
		Log.i("jdoe",selectedProductID+"resetid");
	}

	/**
	 * Same reset for the product list, using the current service, job level and price filters.
	 */
	private void reSetLoadingProducts()
	{
		mProductListView.setCanLoadMore(false);
		mProductPageIndex = 1;
		productAdapter.getmIndexBeans().clear();
		productAdapter.notifyDataSetChanged();
		loadProduct();

	}
	/**
	 * Trimmed text, so input made only of whitespace counts as empty in publishComment.
	 */
	private String getEditContent() {
		return mEditText.getText().toString().trim();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each login result shows a prompt that depends on the request code. Request code 101 gets
		// the booking prompt, and unknown codes go to the superclass.
		switch (requestCode) {
		case COMMENT_CODE:
			if (resultCode == RESULT_OK) {
				showToast("登录成功，请发布您的评论！");
			}
			break;
		case LIKE_CODE:
			if (resultCode == RESULT_OK) {
				showToast("登录成功，请重新喜欢~");
			}
			break;
		case 101:
			if(resultCode == RESULT_OK){
				showToast("登录成功，请提交您的预约信息！");
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
