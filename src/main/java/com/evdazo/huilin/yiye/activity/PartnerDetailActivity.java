/*
 * Shows one partner's detail screen from the id in the intent extra "partnerid". On creation it
 * posts a "getpartnerdetail" request, and when logged in a "getfavoritepartner" request that sets
 * the like button's state. A successful detail response is stored in partnerDetailBean, and initUI
 * fills the header, the property icons, the partner's own products, the comments and the recent
 * products in that order. For category 3 with subcategory 140 a further request loads the barber
 * list into its own section. The map, phone, share, comment and other-info actions all read
 * partnerDetailBean and only show a toast while it is still null.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.App;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.adapter.ExplodeListImageAdapter;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.BarberInfoManager;
import com.evdazo.huilin.yiye.manager.HasLikedManager;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.manager.PartnerDetailManger;
import com.evdazo.huilin.yiye.manager.PartnerDetailManger.DetailResult;
import com.evdazo.huilin.yiye.model.BarberInfoBean;
import com.evdazo.huilin.yiye.model.BarberInfoBean.EmployeePrivatePhoto;
import com.evdazo.huilin.yiye.model.CommentBean;
import com.evdazo.huilin.yiye.model.CommentBean.CommentPhotoList;
import com.evdazo.huilin.yiye.model.PartnerDetailBean;
import com.evdazo.huilin.yiye.model.PartnerDetailBean.Product;
import com.evdazo.huilin.yiye.model.PartnerDetailBean.Property;
import com.evdazo.huilin.yiye.model.PartnerDetailBean.RecentProductList;
import com.evdazo.huilin.yiye.model.PartnerListBean.PartnerScore;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PriceUtil;
import com.evdazo.huilin.yiye.util.ProductNameAndIntroductionUtil;
import com.evdazo.huilin.yiye.util.ShowImageUtil;
import com.evdazo.huilin.yiye.util.TimeUtil;
import com.evdazo.huilin.yiye.util.ViewUtil;
import com.evdazo.huilin.yiye.util.map.NavigationUtil;
import com.evdazo.huilin.yiye.widget.HighlightImageView;
import com.evdazo.huilin.yiye.widget.HightLightButton;
import com.evdazo.huilin.yiye.widget.MyGridView;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PartnerDetailActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Request code for LoginActivity started from the like button; onActivityResult matches it to
	 * run addLike once login returns RESULT_OK.
	 */
	private static final int REQUESTCODE_FOR_LOGIN_ADDLIKE = 1;
	private final String TAG = PartnerDetailActivity.class.getSimpleName();
	private ImageView mWifiImageView;
	private ImageView mCardImageView;
	private ImageView mParkImageView;
	/** 内容为空 **/
	private View emptyView;
	private TextView mPartnerNameTextView, mRenJunTextView, mAddrTextView,
			mPhoneTextView;
	private RatingBar mScoreRatingBar,mAverageScoreRatingBar;
	private HightLightButton mLikeButton;
	private TextView mAddOneTextView;
	private ImageView mDetailPartnerLogoImageView;
	/**
	 * Raw string from the intent extra, null if the extra is absent. It is sent unchanged in the
	 * detail and favourite requests and converted with ConvertToUtils.toInt for the barber
	 * request.
	 */
	private String partnerId;
	/**
	 * Null until a detail response parses with a success flag and a non-null bean. Click handlers
	 * check it before acting, and the request's onStart uses it to show the spinner only on the
	 * first load.
	 */
	private PartnerDetailBean partnerDetailBean;
	/**
	 * Handler of the detail request in flight, or null. A new request cancels it before replacing
	 * it, and onFinish clears it.
	 */
	private JsonHttpResponseHandler mResponseHandler;
	private View mSelfGroupLayout;
	private LinearLayout mSelfGroupContent;
	private View mOtherDiscountLayout;
	private View mCommentsLayout;
	private LinearLayout mCommentsContent;
	private View mScanMoreGroupLayout;
	private View mMoreCommentsLayout;
	private LinearLayout mOtherDiscountContent;
	private View mBarberLayout;
	private LinearLayout mBarberContentLayout;
	/**
	 * Set from the barber response and passed whole to BarberMoreInfoListActivity by the barber
	 * "more" row.
	 */
	private List<BarberInfoBean> barbers;
	private View mBarberMoreLayout;
	private TextView mAverageScoreTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partner_detail);
		partnerId = getIntent().getStringExtra("partnerid");
		LogUtil.d(TAG, "partnerId is " + partnerId);
		initWidget();
		// The detail request goes out first. The liked check runs only when logged in, because it
		// reads the customer id from Constants.user.
		sendRequestForDetailPartner(partnerId);
		if (hasLogin()) {
			requestIfHadLiked();
		}
	}

	/**
	 * 初始化组件
	 */
	private void initWidget() {
		((TextView) findViewById(R.id.tv_detail_title)).setText("商户详情");
		findViewById(R.id.btn_detail_back).setOnClickListener(this);
		findViewById(R.id.btn_detail_shared).setOnClickListener(this);
		emptyView = findViewById(R.id.empty_layout);
		mLikeButton = (HightLightButton) findViewById(R.id.btn_detail_like);
		mLikeButton.setOnClickListener(this);
		mAddOneTextView = (TextView) findViewById(R.id.tv_detail_addone);
		mDetailPartnerLogoImageView = (ImageView) findViewById(R.id.iv_detail_icon_logo);
		mPartnerNameTextView = (TextView) findViewById(R.id.tv_detail_partnerName);
		mScoreRatingBar = (RatingBar) findViewById(R.id.ratingbar_detail_score);
		mRenJunTextView = (TextView) findViewById(R.id.tv_detail_renjun);
		mWifiImageView = (ImageView) findViewById(R.id.iv_detail_wifi);
		mCardImageView = (ImageView) findViewById(R.id.iv_detail_card);
		mParkImageView = (ImageView) findViewById(R.id.iv_detail_park);
		mAddrTextView = (TextView) findViewById(R.id.tv_detail_detailAddress);
		mPhoneTextView = (TextView) findViewById(R.id.tv_detail_phoneNumber);
		mSelfGroupLayout = findViewById(R.id.lin_detail_other_group_layout);
		mSelfGroupContent = (LinearLayout) findViewById(R.id.lin_detail_other_group);
		mScanMoreGroupLayout = findViewById(R.id.rel_partner_detail_scan_more);
		mBarberLayout = findViewById(R.id.lin_detail_barber_layout);
		mBarberContentLayout = (LinearLayout) findViewById(R.id.lin_detail_content_barber);
		// No click listener is attached here. setBarbers adds it only when there are more than two
		// barbers, so the matching case in onClick cannot fire before then.
		mBarberMoreLayout=findViewById(R.id.rel_partner_detail_barber_more);
		mCommentsLayout=findViewById(R.id.lin_partner_detail_comment_all);
		mCommentsContent=(LinearLayout)findViewById(R.id.lin_detail_comments);
		mAverageScoreTextView=(TextView) findViewById(R.id.tv_partner_detail_score_average);
		mAverageScoreRatingBar=(RatingBar)findViewById(R.id.ratingbar_partner_detail_score_average);
		mMoreCommentsLayout=findViewById(R.id.rel_scan_more_comment);
		mOtherDiscountLayout=findViewById(R.id.lin_detail_other_discount_layout);
		mOtherDiscountContent=(LinearLayout)findViewById(R.id.lin_detail_other_discount_content);
		// These rows, and the more-comments row below, dispatch through onClick by view id. The
		// retry icon's listener is attached later in showEmptyUI.
		findViewById(R.id.rel_partner_detail_addr).setOnClickListener(this);
		findViewById(R.id.rel_partner_detail_phone).setOnClickListener(this);
		findViewById(R.id.rel_partner_detail_scan_more).setOnClickListener(this);
		findViewById(R.id.rel_partner_detail_othertraffic).setOnClickListener(this);
		mMoreCommentsLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_partner_detail_addr:
			toMapForAddress();
			break;
		case R.id.rel_partner_detail_phone:
			dialPhone();
			break;
		case R.id.rel_partner_detail_othertraffic:
			openOthers();
			break;
		case R.id.rel_partner_detail_scan_more:
			openOtherSelfMoreGroup();
			break;
		// Sends the full barber list, including the two already shown on this screen, as one
		// Serializable extra.
		case R.id.rel_partner_detail_barber_more:
			Intent intent = new Intent(this, BarberMoreInfoListActivity.class);
			intent.putExtra("barber_info_list",
					(Serializable) barbers);
			startActivity(intent);
			break;
		case R.id.rel_scan_more_comment:
			openCommentList();
			break;
		// Retry from the error view: hides it and resends the detail request for the same
		// partnerId.
		case R.id.empty_icon: // 重新加载
			emptyView.setVisibility(View.GONE);
			sendRequestForDetailPartner(partnerId);
			break;
		case R.id.btn_detail_back:
			finish();
			break;
		case R.id.btn_detail_shared: // 分享信息
			sharedMsg();
			break;
		// A logged-out user is sent to LoginActivity first, and the like is resumed in
		// onActivityResult.
		case R.id.btn_detail_like: // 添加收藏
			if (hasLogin()) {
				addLike();
			} else {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivityForResult(loginIntent,
						REQUESTCODE_FOR_LOGIN_ADDLIKE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the full product list, not just the two rows shown here, under the key
	 * "partner_detail_more_group". It does nothing while the detail is not loaded.
	 */
	private void openOtherSelfMoreGroup() {
		if(partnerDetailBean!=null){
			List<Product> products = partnerDetailBean.getProducts();
			Intent intent = new Intent(this, OtherSelfMoreGroupActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("partner_detail_more_group",
					(Serializable) products);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
	}

	/**
	 * 发送网络请求
	 * 
	 * @param partnerId
	 */
	private void sendRequestForDetailPartner(String partnerId) {
		// Any exception raised while building or posting the request is only printed. In that case
		// no request goes out and the screen is left unchanged.
		try {
			BDLocation location = ((App) getApplication()).getLocation();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("imei", Constants.imei);
			jsonObject.put("msisdn", Constants.userMobile);
			jsonObject.put("partnerid", partnerId);
			jsonObject.put("longitude", location.getLongitude());
			jsonObject.put("latitude", location.getLatitude());
			// Cancelling the older handler keeps two responses from both reaching initUI. The
			// section builders append rows without clearing them, so a second response would
			// duplicate every row.
			if (mResponseHandler != null) {
				mResponseHandler.cancel();
			}
			mResponseHandler = new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					LogUtil.d(TAG, "success" + response);
					super.onSuccess(response);
					PartnerDetailManger detailManger = new PartnerDetailManger();
					DetailResult detailResult = detailManger
							.parserJson(response);
					// A null result means PartnerDetailManger could not parse the response, so the
					// error view and a parse-failure toast are shown.
					if (detailResult == null) {
						showEmptyUI();
						showToast(getResources().getString(
								R.string.analyse_data_failed));
					} else {
						// The server's success flag with a null bean only shows a toast and keeps
						// the error view hidden. A failure flag shows the server's notice text.
						if (detailResult.isSucceed()) {
							partnerDetailBean = detailResult
									.getParterDetailBean();
							if (partnerDetailBean != null) {
								initUI(partnerDetailBean);
							} else {
								showToast(getString(R.string.loading_server_failure));
							}

						} else {
							showMsg(detailResult.getNotice());
						}
					}

				}

				@Override
				public void onStart() {
					LogUtil.d("start");
					super.onStart();
					// The loading dialog appears only while nothing has been loaded yet.
					if (partnerDetailBean == null) {
						showLoading(getString(R.string.loading_please_wait));
					}

				}

				@Override
				public void onFinish() {
					// Clearing the field means the next sendRequestForDetailPartner call finds no
					// handler to cancel once this one has finished.
					hideLoading();
					mResponseHandler = null;
					super.onFinish();
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					LogUtil.d("failure" + errorResponse);
					super.onFailure(e, errorResponse);
					showEmptyUI();
				}

				// This failure variant also swaps the error view's tip for the server-failure
				// text. The JSON variant above keeps the layout's own tip.
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					showEmptyUI();
					((TextView) findViewById(R.id.empty_tip)).
						setText(getString(R.string.loading_server_failure));
				}
			};

			ResponseClient.post("getpartnerdetail", jsonObject, false,
					mResponseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化ui
	 * 
	 * @param mDetailBean
	 */
	private void initUI(PartnerDetailBean mDetailBean) {
		// Switches from the error view to the content layout before any field is filled.
		hideEmptyUI();
		showUI();

		// Category 3 with subcategory 140 triggers a separate barber request. Its result fills the
		// barber section later, asynchronously.
		if (mDetailBean.getCategory() == 3
				&& mDetailBean.getSubCategory() == 140) {
			// 理发
			loadBarberInfos();
		}

		mPartnerNameTextView.setText(mDetailBean.getParterName());

		// The header stars come from the good count and the comment count via
		// PriceUtil.getRatingScore. The same pair also drives the comment section's average.
		int goodNum = mDetailBean.getPartnerScore().getGoodNumber();
		int countNum = mDetailBean.getPartnerScore().getCommentNumber();
		float rating = PriceUtil.getRatingScore(countNum, goodNum);
		mScoreRatingBar.setRating(rating);

		PartnerScore mPartnerScore = mDetailBean.getPartnerScore();
		if (mPartnerScore != null) {
			String averagePrice = PriceUtil.getPersonalAvarege(mPartnerScore
					.getAveragePrice());
			mRenJunTextView.setText("人均：" + averagePrice + "元");
		} else {
			mRenJunTextView.setText("暂无均价");
		}

		// Each known property name sets its icon, and unknown or empty names are skipped. Icons
		// are only ever set here, never cleared, so an absent property leaves the layout's default
		// image.
		List<Property> mPropertys = mDetailBean.getPropertys();
		if (mPropertys != null) {
			for (Property prop : mPropertys) {
				String propName = prop.getProperty();
				LogUtil.d(TAG, "mPropertys:" + propName);
				if (!TextUtils.isEmpty(propName)) {
					if ("无线上网".equals(propName)) {
						mWifiImageView.setImageResource(R.drawable.icon_wifi);
					} else if ("免费停车".equals(propName)) {
						mParkImageView.setImageResource(R.drawable.icon_park);
					} else if (("可以刷卡").equals(propName)) {
						mCardImageView.setImageResource(R.drawable.icon_card);
					}
				}
			}

		}

		mAddrTextView.setText(mDetailBean.getAddress());
		mPhoneTextView.setText(mDetailBean.getPhoneNumber());

		// The logo is always requested, while product images in setSelfPartnerGroup depend on
		// ShowImageUtil.isShowImage.
		String imageUrl = mDetailBean.getIconUrl();
		ImageLoader.getInstance().displayImage(imageUrl,
				mDetailPartnerLogoImageView);
		
		// Each section builder decides its own visibility from its list.
		setSelfPartnerGroup(mDetailBean);
		setComments(mDetailBean,mPartnerScore);
		setRecentOtherGroup(mDetailBean);
	}

	/**
	 * Shows at most two of the partner's products, plus a "more" row when there are more than two.
	 * For example, 5 products give two rows, one separator and a visible more row, while 1 product
	 * gives one row and no separator. Rows are appended to mSelfGroupContent without removing
	 * earlier ones.
	 */
	private void setSelfPartnerGroup(PartnerDetailBean mDetailBean) {
		List<Product> products = mDetailBean.getProducts();
		// The more row is reset to hidden first, so only the size check below can make it visible.
		mScanMoreGroupLayout.setVisibility(View.GONE);
		if(products.size()!=0){
			mSelfGroupLayout.setVisibility(View.VISIBLE);
			if(products.size()>2){
				mScanMoreGroupLayout.setVisibility(View.VISIBLE);
			}
			int len;
			if(products.size()<=2){
				len=products.size();
			}else{
				len=2;
			}
			LayoutInflater inflater=LayoutInflater.from(this);
			for (int i = 0; i < len; i++) {
				final Product mProduct=products.get(i);
				final int type = mProduct.getProuductType();
				// The points row is made visible only for products that allow points; otherwise it
				// keeps the layout's visibility.
				boolean isPoint = mProduct.isProductAllowPoint();
				final String productId = mProduct.getProuductId();
				View view=inflater.inflate(
						R.layout.partner_detail_self_group_item,mSelfGroupContent,false);
				if (isPoint) {
					view.findViewById(R.id.lin_partner_detail_point_layout)
							.setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.tv_partner_detail_group_point)).setText(PriceUtil
									.getPriceStringWithOne(mProduct
											.getProductPoint()));
				}
				// Only element 0 of the split name is shown as the title. The detail line comes
				// from getProductDesc instead.
				String[] names=ProductNameAndIntroductionUtil.
						getNameAndIntroduction(mProduct
								.getProuductName());
				((TextView) view.findViewById(R.id.partner_detail_self_group_name))
						.setText(names[0]);
				((TextView) view.findViewById(R.id.tv_partner_detail_group_productdetail)).setText(mProduct.getProductDesc());
				((TextView) view.findViewById(R.id.partner_detail_group_sale_price))
						.setText(PriceUtil.getPriceString(mProduct
								.getProductOnlinePrice()));
				((TextView) view.findViewById(R.id.partner_detail_group_prime_price)).setText(
						getString(R.string.product_list_price_unit_n,
								PriceUtil.getPriceString(mProduct
										.getProductPrimePrice())));
				((TextView) view.findViewById(R.id.partner_detail_group_prime_price))
						.getPaint().setFlags(
								Paint.STRIKE_THRU_TEXT_FLAG
										| Paint.ANTI_ALIAS_FLAG);
				View priceLayout=view.findViewById(R.id.lin_partner_detail_group_price);
				ImageView downLoadImage=(ImageView) view.findViewById(R.id.partner_detail_download_ic);
				// Type 1 hides the price block and shows the download icon, and type 2 does the
				// reverse. Any other type leaves both as the layout defines them.
				switch (type) {
				case 1:
					priceLayout.setVisibility(View.GONE);
					downLoadImage.setVisibility(View.VISIBLE);
					break;
				case 2:
					priceLayout.setVisibility(View.VISIBLE);
					downLoadImage.setVisibility(View.GONE);
					break;
				}
				// When ShowImageUtil.isShowImage returns false, the product icon keeps the
				// layout's image.
				if (ShowImageUtil.isShowImage(this)) {
					ImageView imgView = (ImageView) view
							.findViewById(R.id.partner_detail_self_group_icon);
					ImageLoader.getInstance().displayImage(mProduct.getProductImageUrl(),
							imgView);
				}
				// The captured final type and productId let each row open its own product page.
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						OpenPageManager.openProductInfo(PartnerDetailActivity.this, productId, type);
					}
				});

				mSelfGroupContent.addView(view);
				// A 2-pixel separator goes between rows but not after the last one. With len 2, a
				// line follows row 0 only.
				if (i != len - 1) {
					View line = new View(this);
					line.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT, 2));
					line.setBackgroundResource(R.drawable.line_real);
					mSelfGroupContent.addView(line);
				}
			}
			
		}else{
			mSelfGroupLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Lists up to four recent products by name only, with no separators and no more row. For
	 * example, 6 items give 4 rows and 3 items give 3 rows. Rows are appended without clearing the
	 * container.
	 */
	private void setRecentOtherGroup(PartnerDetailBean mDetailBean) {
		List<RecentProductList>	recentProductList = mDetailBean.getRecentProductLists();
		if(recentProductList.size()!=0){
			mOtherDiscountLayout.setVisibility(View.VISIBLE);
			int len=4;
			if(recentProductList.size()<=4){
				len=recentProductList.size();
			}
			LayoutInflater inflater=LayoutInflater.from(this);
			for (int i = 0; i < len; i++) {
				final RecentProductList mRecentProduct = recentProductList.get(i);
				final int type=mRecentProduct.getRecentProductType();
				final String productId=mRecentProduct.getRecentProductId();
				View view=inflater.inflate(R.layout.other_relation_product_list,
						mOtherDiscountContent,false);
				((TextView) view.findViewById(R.id.relation_products_textview))
						.setText(mRecentProduct.getRecentProductName());
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						OpenPageManager.openProductInfo(PartnerDetailActivity.this, productId, type);
					}
				});
				mOtherDiscountContent.addView(view);
			}
			
		}else{
			mOtherDiscountLayout.setVisibility(View.GONE);
		}
	
	}

	/**
	 * The comment section shows only when the bean's list is non-empty and the score's comment
	 * number is above zero. It lists at most three comments, with a more row when the list holds
	 * over three. The average text and stars use the same good and comment counts as the header.
	 */
	private void setComments(PartnerDetailBean mDetailBean,
			PartnerScore mPartnerScore) {
		List<CommentBean> mCommentBeans = mDetailBean.getCommentList();
		if (mCommentBeans.isEmpty()) {
			mCommentsLayout.setVisibility(View.GONE);
		} else {
			// commentNum and count read the same value; commentNum is used for the visibility
			// check below.
			int commentNum=mPartnerScore.getCommentNumber();
			// Hidden first, so only a list longer than three shows the more-comments row.
			mMoreCommentsLayout.setVisibility(View.GONE);
			int good = mPartnerScore.getGoodNumber();
			int count = mPartnerScore.getCommentNumber();
			String score = PriceUtil.getStringRatingScore(count, good);
			float ratingScore = PriceUtil.getRatingScore(count, good);
			// A non-empty list with a comment number of 0 still hides the whole section.
			if (commentNum > 0) {
				mAverageScoreTextView.setText(getString(
						R.string.group_buy_product_score_average,
						score));
				mAverageScoreRatingBar.setRating(ratingScore);
				mCommentsLayout.setVisibility(View.VISIBLE);
				if(mCommentBeans.size()>3){
					mMoreCommentsLayout.setVisibility(View.VISIBLE);
				}
				int len;
				if(mCommentBeans.size()<=3){
					len=mCommentBeans.size();
				}else{
					len=3;
				}
				
				LayoutInflater inflater=LayoutInflater.from(this);
				for (int i = 0; i < len; i++) {
					CommentBean	commentBean=mCommentBeans.get(i);
					final List<CommentPhotoList> photos = commentBean.getPhotoList();
					View itemView=inflater.inflate(R.layout.group_detail_comment_item, mCommentsContent,false);
					MyGridView myGridView=(MyGridView) itemView.
							findViewById(R.id.gridview_images);
					((TextView) itemView.findViewById(
							R.id.tv_group_detail_nickname)).setText(
							commentBean.getNickName());
					((RatingBar) itemView.findViewById(
							R.id.ratingbar_group_detail_comment)).setRating(
							commentBean.getOverAllAssess());
					((TextView) itemView.findViewById(
							R.id.tv_group_detail_comment_content))
							.setText(commentBean.getContent());
					// The addTime string is parsed into a Date by TimeUtil, and
					// TimeUtil.getTimeString then formats it with this context.
					Date mDate = TimeUtil
							.getDateFromDateString(commentBean
									.getAddTime());
					((TextView) itemView.findViewById(
							R.id.tv_group_detail_commment_time))
							.setText(TimeUtil.getTimeString(this, mDate));
					// The photo grid is hidden for comments without photos. Otherwise its width
					// becomes 80% of Constants.screenWidth, e.g. 1080 gives 864.
					if (photos.isEmpty()) {
						myGridView.setVisibility(View.GONE);
					} else {
						myGridView.setVisibility(View.VISIBLE);						
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) myGridView
									.getLayoutParams();
							params.width = (int) (Constants.screenWidth * 0.8f);
							ExplodeListImageAdapter adapter=new ExplodeListImageAdapter(this, photos);
							myGridView.setAdapter(adapter);
							myGridView.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// Opens the image viewer with this comment's whole photo list,
									// starting at the tapped position.
									OpenPageManager.viewImageList(PartnerDetailActivity.this, photos, position);
								}
							});

					}
					mCommentsContent.addView(itemView);
				}
				
			} else {
				mCommentsLayout.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Posts partnerId and the user id, both converted to int, to "getpartnercustomerlist".
	 * Failures are only logged, so the barber section is not made visible.
	 */
	private void loadBarberInfos() {
		Bundle bundle = new Bundle();
		bundle.putInt("partnerid", ConvertToUtils.toInt(partnerId));
		bundle.putInt("customerid", ConvertToUtils.toInt(Constants.userId));
		ResponseClient.post("getpartnercustomerlist", bundle,
				false, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						LogUtil.d(TAG, "barber-success: " + response);
						parserBarberInfo(response);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, "onFailure" + content);
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						LogUtil.d(TAG, "barber-onError: " + errorResponse);
					}
				});
	}

	/**
	 * A null result means the parse failed and is only logged. On success the barbers field is set
	 * even when the list is empty, but the section is filled only for a non-empty list.
	 */
	protected void parserBarberInfo(JSONObject response) {
		BarberInfoManager manager = new BarberInfoManager();
		BarberInfoManager.Result result = manager.parseJSON(response);
		if (result == null) {
			LogUtil.d(TAG, "parser mistake");
		} else {
			if (result.isSucceed()) {
				barbers = result.getBarbers();
				if (!barbers.isEmpty()) {
					setBarbers(barbers);
				}
			} else {
				showMsg(result.getNotice());
			}
		}
	}

	/**
	 * Clears the container, unlike the other sections, and then adds up to two barbers. The more
	 * row and its listener appear only with over two. For example, 3 barbers give two rows and a
	 * more row that opens all 3.
	 */
	private void setBarbers(final List<BarberInfoBean> barbers) {
		mBarberLayout.setVisibility(View.VISIBLE);
		int count=2;
		if (barbers.size() > 2) {
			mBarberMoreLayout.setVisibility(View.VISIBLE);
			mBarberMoreLayout.setOnClickListener(this);
		}
		
		if(barbers.size()<=2){
			count=barbers.size();
		}
		mBarberContentLayout.removeAllViews();
		for (int i = 0; i < count; i++) {
			final BarberInfoBean bean = barbers.get(i);
			final EmployeePrivatePhoto employee = bean
					.getEmployeePrivatePhoto();
			
			// The row is inflated without a parent; addView below attaches it.
			View itemView = View.inflate(this, R.layout.partner_barber_item,
					null);
			((TextView) itemView
					.findViewById(R.id.partner_detail_barber_name))
					.setText(employee.getPartnerCustomerNickname());
			((TextView) itemView
					.findViewById(R.id.tv_partner_detail_barber_desc))
					.setText(employee.getDescription());
			ImageView image = (ImageView) itemView
					.findViewById(R.id.partner_detail_barber_image);
			ImageLoader.getInstance().displayImage(
					employee.getPhotoUrl(), image);
			final HighlightImageView highlightImageView = (HighlightImageView) itemView
					.findViewById(R.id.img_detail_barber_like);
			final TextView addOneText = (TextView) itemView
					.findViewById(R.id.tv_detail_barber_addone);
			// The heart starts in the selected state when the server reports this barber as
			// already liked.
			highlightImageView.setSelected(employee.isLike());
			highlightImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A selected heart sends addType 1 to undo the like. An unselected one plays
					// the +1 animation and sends addType 0. The heart's selected state changes
					// only after the server confirms, in addLikeBarber.
					if (highlightImageView.isSelected()) {
						addLikeBarber(bean, highlightImageView, 1);
					} else {
						ViewUtil.showOneViewAnimation(addOneText,
								getApplicationContext());
						addLikeBarber(bean, highlightImageView, 0);
					}

				}
			});
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					OpenPageManager.openBarberInfos(
							PartnerDetailActivity.this, bean);
				}
			});
			mBarberContentLayout.addView(itemView);
		}
	}

	/**
	 * Posts the viewer's id, the barber's customer id and photo id, and the fixed liketype and
	 * iscomment values, with addType, to "likeartnercustomeradd". On success view's selected state
	 * is set from addType: 0 selects it and 1 deselects it. Failures show a message and leave the
	 * state as it was.
	 */
	protected void addLikeBarber(BarberInfoBean bean, final View view,
			final int addType) {
		Bundle bundle = new Bundle();
		final EmployeePrivatePhoto photo = bean.getEmployeePrivatePhoto();
		bundle.putInt("customerid", ConvertToUtils.toInt(Constants.userId));
		bundle.putInt("partnercustomerid", photo.getCustomerId());
		bundle.putString("photoid", photo.getPhotoId());
		bundle.putInt("liketype", 1);
		bundle.putInt("iscomment", 2);
		bundle.putInt("addtype", addType);
		ResponseClient.post("likeartnercustomeradd", bundle, false,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						LogUtil.i(TAG, "onsuccess: " + response);
						ResponseStatus status = new ResponseStatus(response);
						if (status.isSucceed()) {
							if (addType == 0) {
								showToast("喜欢成功！");
								view.setSelected(true);
							} else if (addType == 1) {
								showToast("取消成功！");
								view.setSelected(false);
							}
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
						// The error body is read through ResponseStatus to show the server's
						// notice text.
						showMsg(new ResponseStatus(errorResponse).getNotice());
					}

				});

	}

	/**
	 * Queries the first page (size 10) of favourite partners for this partnerId. A null parse
	 * result counts as not liked. When already liked, the button is disabled with the liked
	 * background, so the partner cannot be added twice. No failure handler is overridden, so on
	 * error the button keeps the layout's state.
	 */
	private void requestIfHadLiked() {
		Bundle bundle = new Bundle();
		bundle.putInt("customerid", Constants.user.getCustomerId());
		bundle.putInt("pagesize", 10);
		bundle.putInt("pageindex", 1);
		bundle.putString("partnerid", partnerId);
		ResponseClient.post("getfavoritepartner", bundle,
				false, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						LogUtil.d("requestIfHadLiked", "onSuccess:"
								+ response);
						HasLikedManager likedManager = new HasLikedManager();
						HasLikedManager.Result result = likedManager.parserJson(response);
						if (result == null) {
							// 未喜欢
							mLikeButton.setEnabled(true);
							mLikeButton
									.setBackgroundResource(R.drawable.btn_like);
						} else {
							if (result.isHasLiked()) {
								LogUtil.d(TAG, "已喜欢");
								// 已喜欢
								mLikeButton.setEnabled(false);
								mLikeButton
										.setBackgroundResource(R.drawable.btn_like_already);
							} else {
								LogUtil.d(TAG, "未喜欢");
								// 未喜欢
								mLikeButton.setEnabled(true);
								mLikeButton
										.setBackgroundResource(R.drawable.btn_like);
							}
						}
					}
				});
	}

	/**
	 * 显示ui
	 */
	public void showUI() {
		findViewById(R.id.partner_detail_content_layout).setVisibility(
				View.VISIBLE);
	}

	/**
	 * 显示服务器错误ui
	 */
	public void showEmptyUI() {
		// The retry icon's listener is attached here, so the retry case in onClick works only
		// after the error view has been shown.
		emptyView.setVisibility(View.VISIBLE);
		findViewById(R.id.empty_icon).setOnClickListener(this);
	}

	/**
	 * 隐藏服务器错误ui
	 */
	public void hideEmptyUI() {
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * 分享
	 */
	private void sharedMsg() {
		// Builds the share text as the name followed by "；", then "地址：" and the address, then
		// "电话：" and the phone, each followed by "；". The address or phone part is skipped when
		// empty, so a partner without a phone yields "name；地址：addr；". The partner's show text and
		// icon URL go to showShareMenu with the text.
		if (partnerDetailBean != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(partnerDetailBean.getParterName()).append("；");
			if (!TextUtils.isEmpty(partnerDetailBean.getAddress())) {
				sb.append("地址：").append(partnerDetailBean.getAddress())
						.append("；");

			}
			if (!TextUtils.isEmpty(partnerDetailBean.getPhoneNumber())) {
				sb.append("电话：").append(partnerDetailBean.getPhoneNumber())
						.append("；");
			}
			showShareMenu("精彩推荐", sb.toString(),
					partnerDetailBean.getPartnerShow(),
					partnerDetailBean.getIconUrl());
		}
	}

	/**
	 * 开启评论列表
	 */
	private void openCommentList() {
		// partnerId is used both as the list id and as the partner id for adding a comment, and
		// the type is fixed at "1".
		if (partnerDetailBean != null) {
			Intent intent = new Intent(this, CommentListActivity.class);
			intent.putExtra("comment_list_id", String.valueOf(partnerId));
			intent.putExtra("comment_list_type", "1");
			intent.putExtra("add_comment_partner_id", String.valueOf(partnerId));
			intent.putExtra("add_comment_partner_name",
					String.valueOf(partnerDetailBean.getParterName()));
			startActivity(intent);
		} else {
			showToast(getString(R.string.partner_detail_info_isNull));
		}
	}

	/**
	 * 打开其它更详细的信息
	 */
	public void openOthers() {
		// The page opens only when the others text is non-empty; the description is passed along
		// with it.
		if (partnerDetailBean != null) {

			if (TextUtils.isEmpty(partnerDetailBean.getOthers())) {
				showToast(getString(R.string.partner_detail_other_info_isNull));
			} else {
				LogUtil.w(TAG, "others:" + partnerDetailBean.getOthers());
				Intent intent = new Intent(this, OtherInfoActivity.class);
				intent.putExtra("others", partnerDetailBean.getOthers());
				intent.putExtra("description",
						partnerDetailBean.getDescription());
				startActivity(intent);
			}

		} else {
			showToast(getString(R.string.partner_detail_info_isNull));
		}
	}

	/**
	 * 打开百度地图
	 */
	public void toMapForAddress() {

		// The "navigation starting" toast appears before the location check. If there is no
		// current location, a second toast replaces the navigation. Only the two coordinate pairs
		// reach NavigationUtil; the name and address are just logged.
		if (partnerDetailBean != null) {
			showToast("开始导航...");
			double eLongitude = partnerDetailBean.getLongitude();
			double eLatitude = partnerDetailBean.getLatitude();
			String name = partnerDetailBean.getParterName();
			String address = partnerDetailBean.getAddress();
			LogUtil.d(TAG, "经度：" + eLongitude);
			LogUtil.d(TAG, "纬度：" + eLatitude);
			LogUtil.d(TAG, "名称：" + name);
			LogUtil.d(TAG, "地址：" + address);
			BDLocation mLocation = ((App) getApplication()).getLocation();
			if (mLocation == null) {
				showToast("当前地址不可用,无法进行导航,请重新定位！");
			} else {
				NavigationUtil.startBaiduNavi(this, mLocation.getLongitude(),
						mLocation.getLatitude(), eLongitude, eLatitude);
			}
		} else {
			showToast(getString(R.string.partner_detail_info_isNull));
		}
	}

	/**
	 * 打电话
	 */
	public void dialPhone() {
		// Passes the partner's phone number to the system dial page through OpenPageManager.
		if (partnerDetailBean != null) {
			OpenPageManager.openSystemDialPage(this,
					partnerDetailBean.getPhoneNumber());
		} else {
			showToast(getString(R.string.partner_detail_info_isNull));
		}
	}

	/**
	 * 开启系统短信
	 */
	protected void openSystemSMS(String text) {
		// The "smsto:" URI carries no recipient, so only the body is pre-filled, through the
		// "sms_body" extra. A chooser with no title lets the user pick the app.
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.setData(Uri.parse("smsto:"));
		sendIntent.putExtra("sms_body", text);
		startActivity(Intent.createChooser(sendIntent, null));
	}

	/**
	 * 喜欢按钮
	 */
	private void addLike() {
		// Posts the customer id and partner id with fixed type and optype values to
		// "managefavorites". The +1 animation plays in onStart, before any response arrives. On
		// success the button is disabled with the liked background, and any exception while
		// reading the response shows the parse-failure message.
		if (partnerDetailBean == null) {
			showToast(getString(R.string.partner_detail_info_isNull));
		} else {
			LogUtil.w(TAG, "like partnerId is" + partnerDetailBean.getPartnerId());
			Bundle bundle = new Bundle();
			bundle.putInt("customerid", Constants.user.getCustomerId());
			bundle.putString("id", partnerDetailBean.getPartnerId());
			bundle.putInt("type", 1);
			bundle.putInt("optype", 1);
			ResponseClient.post("managefavorites", bundle, false,
					new JsonHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
							ViewUtil.showOneViewAnimation(mAddOneTextView,
									PartnerDetailActivity.this);
						}

						@Override
						public void onSuccess(JSONObject response) {
							LogUtil.d("like:" + response);
							try {
								ResponseStatus mResponseStatus = new ResponseStatus(
										response);
								if (mResponseStatus.isSucceed()) {
									showToast("成功添加到我的喜欢");
									mLikeButton
											.setBackgroundResource(R.drawable.btn_like_already);
									mLikeButton.setEnabled(false);
								} else {
									showMsg(mResponseStatus.getNotice());
								}
							} catch (Exception e) {
								showMsg(R.string.analyse_data_failed);
							}
							super.onSuccess(response);
						}

						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							showMsg(new ResponseStatus(errorResponse)
									.getNotice());
							super.onFailure(e, errorResponse);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							LogUtil.d("failure addlike" + content);
							super.onFailure(error, content);
							showToast(R.string.loading_server_failure);
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; other result codes are ignored and never reach the
		// superclass. The login request checks hasLogin again before liking.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_FOR_LOGIN_ADDLIKE:
				if (hasLogin()) {
					addLike();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
