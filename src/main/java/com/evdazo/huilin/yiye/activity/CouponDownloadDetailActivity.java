/*
 * Shows one coupon product and lets the user download it as an order, mark it as liked, share it,
 * and open related pages. onCreate reads the product id from the launching intent and fires the
 * detail request, plus the liked-state request when logged in. A successful detail response fills
 * couponDetail, and initData and loadDataWithComments both read that shared field. Download and
 * like need a login: without one they open the login page and record the pending action in
 * flagBtn, and onActivityResult resumes that action. Every server call shows or updates views from
 * its JsonHttpResponseHandler callbacks.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.App;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.CommentListManager;
import com.evdazo.huilin.yiye.manager.HasLikedManager;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.model.CommentListBean;
import com.evdazo.huilin.yiye.model.CreateOrderBean;
import com.evdazo.huilin.yiye.model.ProductDetailBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.DensityUtil;
import com.evdazo.huilin.yiye.util.DistanceUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PriceUtil;
import com.evdazo.huilin.yiye.util.ProductNameAndIntroductionUtil;
import com.evdazo.huilin.yiye.util.TimeUtil;
import com.evdazo.huilin.yiye.util.ViewUtil;
import com.evdazo.huilin.yiye.widget.CustomDialog;
import com.evdazo.huilin.yiye.widget.LinearLayoutWithFloatView;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class CouponDownloadDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Log tag for every LogUtil call in this class except the liked-state success log, which uses
	 * its own literal tag.
	 */
	final String TAG = CouponDownloadDetailActivity.class.getSimpleName();
	private TextView couponName, couponPolicyBriefs, couponPolicyDetails, couponPolicyBriefsCover;
	private TextView couponNearestBusinessName,couponNearestBusinessDistance,couponNearestBusinessAddress;
	private RatingBar mScoreRatingBar;
	private TextView mMoreCommentCountText;
	private LinearLayout mOtherCouponContent;
	private LinearLayout lin_comments;
	private View view_scan_more_comment;
	private View     mScrollViewLayout;
	private View     emptyView;
	private View     mParentLayout;
	private Button likeBtn;
	private View mFloatView;
	private TextView mAddOneText;
	private View mOtherCouponParentLayout;
	private TextView mScoreTextView;
	private String couponId;
	private ImageView couponImage;
	/**
	 * Records which action was waiting for login: 1 means download and 3 means like.
	 * onActivityResult reads it to resume that action after login.
	 */
	private int flagBtn;
	/**
	 * Holds the last order response, so that its order id can feed the success dialog.
	 */
	private CreateOrderBean createOrderBean;
	/**
	 * Set only when the detail response has result 1. Until then it stays null, and the null
	 * checks in onClick and onFinish depend on that.
	 */
	private ProductDetailBean couponDetail;
	private List<CommentListBean> commentListBeans;
	private  View  mCommentsAllLayout;
	
	/**
	 * Quantity sent with each order; no shown code changes it from 1.
	 */
	private  int count = 1;
	private final int PAGE_SIZE = 10;
	/**
	 * Page of comments to request; no shown code changes it, so only the first PAGE_SIZE comments
	 * are fetched.
	 */
	private int pageIndex = 1;
	/**
	 * Captured once when the activity is built, so the start and end checks compare against the
	 * time the page opened, not the time of the check.
	 */
	private Date currentDate = new Date();
	
	/**
	 * Copied from the application's current location just before each detail request and sent with
	 * it.
	 */
	private double longitude;
	private double latitude;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_download_detail);
		// Kept as a string; each request converts it with ConvertToUtils.toInt.
		couponId = getIntent().getStringExtra("productid");
		// Views must be bound before setImageWidth and the requests run, because those steps and
		// their callbacks use the fields set there.
		initViews();
		setImageWidth();
		requestCouponDetail();
	    if (hasLogin()) {
	    	// Uses couponId from the intent rather than couponDetail, so it can run alongside the
	    	// detail request without waiting for it.
	    	requestIfHadLiked();
		}
	}
	
	/**
	 * Binds every view field and registers this activity as click listener. Both download buttons
	 * and the like button share onClick.
	 */
	private void initViews() {
		((TextView)findViewById(R.id.tv_detail_title)).setText("优惠券信息");
		findViewById(R.id.btn_detail_back).setOnClickListener(this);
		findViewById(R.id.btn_detail_shared).setOnClickListener(this);
		emptyView = findViewById(R.id.empty_layout);
		likeBtn   = (Button) findViewById(R.id.btn_detail_like);
		likeBtn.setOnClickListener(this);
		mAddOneText = (TextView) findViewById(R.id.tv_detail_addone);
		couponName = (TextView) findViewById(R.id.couponname_text);
		couponPolicyBriefs  = (TextView) findViewById(R.id.float_coupon_policybriefs_text);
		couponPolicyBriefsCover  = (TextView) findViewById(R.id.float_cover_policybriefs_text);
		couponImage = (ImageView) findViewById(R.id.coupon_image);
		couponPolicyDetails = (TextView) findViewById(R.id.coupon_policydetail);
		couponNearestBusinessName = (TextView) findViewById(R.id.coupon_nearest_businessname_text);
		couponNearestBusinessDistance = (TextView) findViewById(R.id.coupon_distance_text);
		couponNearestBusinessAddress = (TextView) findViewById(R.id.coupon_nearest_businessaddress_text);
		mCommentsAllLayout = findViewById(R.id.lin_coupon_detail_comment_all);
		mScoreTextView  = (TextView) findViewById(R.id.tv_coupon_detail_product_score_average);
		mScoreRatingBar = (RatingBar) findViewById(R.id.ratingbar_coupon_detail_product_score_average);
		view_scan_more_comment = findViewById(R.id.view_scan_more_comment);
		view_scan_more_comment.setOnClickListener(this);
		mMoreCommentCountText = (TextView) findViewById(R.id.tv_coupon_detail_more_comment);
		lin_comments = (LinearLayout) findViewById(R.id.lin_comments);
		mParentLayout = findViewById(R.id.scrollParentLayout);
		mScrollViewLayout = findViewById(R.id.scrollLayout);
		mOtherCouponParentLayout = findViewById(R.id.lin_other_coupon_content);
		mOtherCouponContent = (LinearLayout) findViewById(R.id.lin_other_coupon);
		findViewById(R.id.download_button).setOnClickListener(this);
		findViewById(R.id.float_cover_download_button).setOnClickListener(this);
		findViewById(R.id.coupon_call).setOnClickListener(this);
		findViewById(R.id.rel_coupon_nearest_partner_info).setOnClickListener(this);
		findViewById(R.id.view_coupon_image_txt_detail_button).setOnClickListener(this);
		
		// The middle layout receives the float view, the scroll parent it floats within, and a
		// cover view. The cover view has its own brief text and download button, which initData
		// and setGroupBuyIsUsed keep in step with the main ones.
		LinearLayoutWithFloatView middleLayout = (LinearLayoutWithFloatView) findViewById(R.id.middle_content_layout);
		mFloatView   = middleLayout.findViewById(R.id.float_view);
		middleLayout.setFloatView(mFloatView);
		middleLayout.setFloatParentView(mScrollViewLayout);
		middleLayout.setCoverView(findViewById(R.id.float_cover_view));
	}
	
	public void showUI() {
		mParentLayout.setVisibility(View.VISIBLE);
	}
	
	public void showEmpty() {
		emptyView.setVisibility(View.VISIBLE);
	}
	
	public void hideEmpty() {
		emptyView.setVisibility(View.GONE);
	}
	
	/**
	 * Posts a createorder request for couponDetail's product with the stored user mobile, user id
	 * and count. It reads couponDetail, so it runs only after the detail has loaded.
	 */
	private void put2Package() {
		Bundle params = new Bundle();
		params.putString("msisdn", Constants.userMobile);
		params.putInt("customerid", ConvertToUtils.toInt(Constants.userId));
		params.putBoolean("isonline", true);
		params.putInt("productid", couponDetail.getProductId());
		params.putInt("count", count);
		ResponseClient.post("createorder", params, false,
				new JsonHttpResponseHandler() {
					/**
					 * 请求成功 回调
					 */
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						LogUtil.d(TAG, "onSuccess:" + response.toString());
						// A server reply can still report failure. isSucceed decides between the
						// success dialog and showing the server's notice.
						createOrderBean = new CreateOrderBean(response);
						if (createOrderBean.isSucceed()) {
							showToast("下载成功!");
							showDialogWithQuanInfo(createOrderBean.getOrderId());
						} else {
							showMsg(createOrderBean.getNotice());
						}
					}

					/**
					 * 请求失败 回调
					 */
					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						LogUtil.d(TAG, "putPackage onFailure:"+ errorResponse.toString());
						showMsg(errorResponse.optString("notice"));
						super.onFailure(e, errorResponse);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// This overload receives a non-JSON failure, so a fixed string resource is
						// shown instead of a notice.
						showMsg(CouponDownloadDetailActivity.this.getString(R.string.loading_server_failure));
						super.onFailure(error, content);
					}

					@Override
					public void onStart() {
						super.onStart();
						// The loading indicator opened here is closed in onFinish.
						showLoading("正在下载...");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						hideLoading();
					}

				});
	}

	/**
	 * Builds a confirmation dialog with the order id and the coupon's end date as yyyy-MM-dd.
	 * Confirming opens the order detail, with the id parsed to an int; cancelling does nothing.
	 */
	public void showDialogWithQuanInfo(final String orderId) {
		// Title and button text are static fields on CustomDialog, so they are assigned before the
		// dialog is constructed.
		CustomDialog.titleText  = "下载成功";
		CustomDialog.posBtnText = "查看详细";
		CustomDialog.CustomDialogCallBack callBack = new CustomDialog.CustomDialogCallBack() {
			@Override
			public void confirm() {	
				OpenPageManager.openOrderDetail(CouponDownloadDetailActivity.this, ConvertToUtils.toInt(orderId));
			}

			@Override
			public void cancel() {
			}

		};
		StringBuffer buffer = new StringBuffer();
		buffer.append("优惠券下载成功！").append("\n").append("订单号：").append(orderId)
				.append("\n").append(getString(R.string.coupon_validity_time,TimeUtil.getDateString(couponDetail.getEndDate(), "yyyy-MM-dd")));
		CustomDialog dialog = new CustomDialog(this, buffer.toString(), callBack);
		dialog.getWindow().setWindowAnimations(R.style.mydialogstyle);
		// Touches outside the dialog are ignored, but the back key still closes it because it is
		// cancelable.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
	}
	
	/**
	 * Sets the image height to 68% of the screen height minus 43 dp. For example, a 1920 px screen
	 * where 43 dp is 129 px gives (1920 - 129) * 0.68 = 1217.88, cast to 1217. Only the height
	 * changes; the width stays as the layout sets it.
	 */
	private void setImageWidth() {
		int screenHeight = Constants.screenHeight;
		ViewGroup.LayoutParams layoutpar = couponImage.getLayoutParams();
		layoutpar.height = (int) ((screenHeight - DensityUtil.dip2px(this, 43.0F)) * 0.68F);
		couponImage.setLayoutParams(layoutpar);
	}
	
	/**
	 * Fills the page from couponDetail, or shows the empty view when it is null. It runs from the
	 * detail success callback, after couponDetail is assigned.
	 */
	private void initData(){
		if (couponDetail==null) {
			showEmpty();
		}else {
			hideEmpty();
			showUI();
			
			((TextView)findViewById(R.id.coupon_validate)).setText(getString(R.string.coupon_validity_time,TimeUtil.getDateString(couponDetail.getEndDate(), "yyyy-MM-dd")));
			
			// The product name string is split into a name (index 0) and an introduction (index
			// 1). The introduction goes to both the float view and its cover copy.
			String[] product = ProductNameAndIntroductionUtil.getNameAndIntroduction(couponDetail.getProductName());
			couponName.setText(product[0]);
			couponPolicyBriefs.setText(product[1]);
			couponPolicyBriefsCover.setText(product[1]);
			couponPolicyDetails.setText(couponDetail.getDetail());
			// Both checks run and neither is an else branch. If the begin date is in the future
			// and the end date has passed, the later expired call replaces the not-started
			// background.
			if (isNotStartGroupBuy(couponDetail.getBeginDate())) {
				//未开始
				setGroupBuyIsUsed(0);
			}
			if (isEndGroupBuy(couponDetail.getEndDate())) {
				//结束
				setGroupBuyIsUsed(1);
			}
			// Only the first recent partner is shown. An empty list leaves the partner fields as
			// the layout set them.
			if (couponDetail.getRecentPartnerList().size()!=0) {
				couponNearestBusinessName.setText(couponDetail.getRecentPartnerList().get(0).getPartnerName());
				couponNearestBusinessDistance.setText(DistanceUtils.getDistance(this, couponDetail.getRecentPartnerList().get(0).getDistance()));
				couponNearestBusinessAddress.setText(couponDetail.getRecentPartnerList().get(0).getAddress());
			}
			
			List<ProductDetailBean.OtherProductList> mOtherProducts = couponDetail.getOtherProductsList();
			// A null or empty list hides the whole related section.
			if (mOtherProducts==null||mOtherProducts.size()==0) {
				mOtherCouponParentLayout.setVisibility(View.GONE);
			}else {
				mOtherCouponParentLayout.setVisibility(View.VISIBLE);
				final int len;
				// At most four related products are shown: a list of 7 gives len 4, and a list of
				// 3 gives 3.
				if (mOtherProducts.size()<5) len=mOtherProducts.size();
				else len=4;
				LayoutInflater inflater=LayoutInflater.from(this);
				for (int i = 0; i < len; i++) {
					ProductDetailBean.OtherProductList otherProductList = mOtherProducts.get(i);
					final int type = otherProductList.getProductType();
					final int id = otherProductList.getProductId();
					// Inflated with the container as parent but attachToRoot false, so layout
					// params come from the container while addView attaches the row explicitly.
					View view=inflater.inflate(R.layout.other_relation_product_list, mOtherCouponContent,false);
					TextView textView=(TextView) view.findViewById(R.id.relation_products_textview);
					textView.setText(otherProductList.getProductName());
					// id and type are captured as finals so each row opens its own product.
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							OpenPageManager.openProductInfo(CouponDownloadDetailActivity.this, id, type);
						}
					});
					mOtherCouponContent.addView(view);
				}
			}
			
			// The image is loaded only when a URL is present; otherwise the view keeps its layout
			// default.
			if (!TextUtils.isEmpty(couponDetail.getImageUrl())) {
				String imageUrl = couponDetail.getImageUrl();
				LogUtil.d(TAG, "loading-async-image: "+imageUrl);
				ImageLoader.getInstance().displayImage(imageUrl, couponImage);
			}
		}
	}
	
	/**
	 * Type 0 marks both download buttons as not started; any other value marks them expired. In
	 * both cases both buttons are disabled so they cannot create an order.
	 */
	public void setGroupBuyIsUsed(int type) {
		if (type==0) {
			findViewById(R.id.download_button).setBackgroundResource(R.drawable.btn_notstart);
			findViewById(R.id.download_button).setEnabled(false);
			findViewById(R.id.float_cover_download_button).setBackgroundResource(R.drawable.btn_notstart);
			findViewById(R.id.float_cover_download_button).setEnabled(false);
		}else {
			findViewById(R.id.download_button).setBackgroundResource(R.drawable.btn_expired);
			findViewById(R.id.download_button).setEnabled(false);
			findViewById(R.id.float_cover_download_button).setBackgroundResource(R.drawable.btn_expired);
			findViewById(R.id.float_cover_download_button).setEnabled(false);
		}
	}
	
	/**
	 * Returns true only when the begin date is at least one whole second after currentDate. The
	 * millisecond difference is divided by 1000, which truncates, so a begin date 500 ms ahead
	 * gives 0 and counts as started.
	 */
	private boolean isNotStartGroupBuy(Date beginDate){
		long d1 = beginDate.getTime();
		long d2 = currentDate.getTime();
		boolean flag = false;
		long diff = (d1 - d2) / 1000;
		if (diff > 0) {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Returns true when the end date is less than one whole second after currentDate, or earlier.
	 * An end date 999 ms ahead truncates to 0 and already counts as ended.
	 */
	private boolean isEndGroupBuy(Date endDate){
		long d1 = endDate.getTime();
		long d2 = currentDate.getTime();
		boolean flag = false;
		long diff = (d1 - d2) / 1000;
		if (diff<=0) {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Requests one page of comments for couponDetail's product and category. customerid and
	 * partnerid are sent as 0, and commenttype is fixed at 2. It needs couponDetail, so it runs
	 * right after initData.
	 */
	private void loadDataWithComments() {
		Bundle params = new Bundle();
		params.putInt("customerid", 0);
		params.putInt("productid", couponDetail.getProductId());
		params.putInt("partnerid", 0);
		params.putInt("commenttype", 2);
		params.putInt("categoryid", couponDetail.getCategory());
		params.putInt("pagesize", PAGE_SIZE);
		params.putInt("pageindex", pageIndex);
		ResponseClient.post("getcommentlist", params, false,
				new JsonHttpResponseHandler() {
			/**
			 * 请求成功 回调
			 */
			@Override
			public void onSuccess(JSONObject response) {
				LogUtil.d(TAG, "评论列表:"+response);
				CommentListManager manager = new CommentListManager();
				CommentListManager.Result result = manager.parseJson(response);
				// A null parse result means the response could not be read. A parsed result can
				// still report failure and carry a notice.
				if (result==null) {
					showMsg(R.string.analyse_data_failed);
				}else if (result.isSucceed()) {
					commentListBeans = result.getCommentList();
					setCommentsShow(commentListBeans);
				}else {
					showMsg(result.getNotice());
				}
				super.onSuccess(response);
			}
			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				LogUtil.d(TAG, "onFailure:"+errorResponse);
			}

		});
	}

	/**
	 * A null or empty list hides the whole comment block. Otherwise it fills the average score and
	 * rating bar from couponDetail's counts and appends up to three comment rows.
	 */
	protected void setCommentsShow(List<CommentListBean> listBeas) {
		if (listBeas==null) {
			mCommentsAllLayout.setVisibility(View.GONE);
		}else {
			int size = listBeas.size();
			// Hidden first, then shown again only when more than three comments arrived. For
			// example, 5 comments show 3 rows plus the more link with couponDetail's total count.
			view_scan_more_comment.setVisibility(View.GONE);
			final int len;
			if (size<=3) {
				len=size;
			}else {
				len=3;
			}
			if (size==0) {
				mCommentsAllLayout.setVisibility(View.GONE);
			}else {
				mScoreTextView.setText(getString(R.string.group_buy_product_score_average, PriceUtil.getStringRatingScore(couponDetail.getCommentCount(), couponDetail.getGoodCommentCount())));
				mScoreRatingBar.setRating(PriceUtil.getRatingScore(couponDetail.getCommentCount(), couponDetail.getGoodCommentCount()));
				mCommentsAllLayout.setVisibility(View.VISIBLE);
				if (size>3) {
					view_scan_more_comment.setVisibility(View.VISIBLE);
					mMoreCommentCountText.setText(getString(R.string.comment_list_scan_more,couponDetail.getCommentCount()));
				}
				LayoutInflater inflater=LayoutInflater.from(this);
				for (int i = 0; i < len; i++) {
					CommentListBean bean = listBeas.get(i);
					View itemView = inflater.inflate(R.layout.group_detail_comment_item, lin_comments,false);
					((TextView)itemView.findViewById(R.id.tv_group_detail_nickname)).setText(bean.getCustomerNickName());
					((RatingBar)itemView.findViewById(R.id.ratingbar_group_detail_comment)).setRating(bean.getOverallAssess());
					((TextView)itemView.findViewById(R.id.tv_group_detail_comment_content)).setText(bean.getCommentText());
					((TextView)itemView.findViewById(R.id.tv_group_detail_commment_time)).setText(TimeUtil.getTimeString(this, bean.getAddTime()));
					// Rows are appended to lin_comments without clearing it, so each call adds to
					// whatever rows are already there.
					lin_comments.addView(itemView);
				}
			}
		}
	}
	
	/**
	 * 去收藏，点击+1
	 */
	private void couponAddLike() {
		// Posts a managefavorites request for this product, with type 2 and optype 1 as fixed
		// values.
		Bundle params = new Bundle();
		params.putInt("customerid",ConvertToUtils.toInt(Constants.userId));
		params.putInt("id", couponDetail.getProductId());
		params.putInt("type", 2);
		params.putInt("optype", 1);
		ResponseClient.post("managefavorites", params, false,
				new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The +1 animation and the liked background are applied before any reply arrives.
				// Each failure path below sets the background back to btn_like.
				ViewUtil.showOneViewAnimation(mAddOneText,CouponDownloadDetailActivity.this);
				likeBtn.setBackgroundResource(R.drawable.btn_like_already);
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				ResponseStatus result = new ResponseStatus(response);
				if (result.isSucceed()) {
					showToast("成功添加到我的喜欢");
					// Disabling after success stops a second like. The liked-state check disables
					// it the same way on load.
					likeBtn.setEnabled(false);
				}else {
					showMsg(response.optString("notice"));
					likeBtn.setBackgroundResource(R.drawable.btn_like);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showToast("添加失败");
				likeBtn.setBackgroundResource(R.drawable.btn_like);
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				showMsg(errorResponse.optString("notice"));
				likeBtn.setBackgroundResource(R.drawable.btn_like);
				super.onFailure(e, errorResponse);
			}

		});
	}
	
	/**
	 * 判断是否已经收藏过，
	 */
	private void requestIfHadLiked() {
		// Queries the first favorites page (size 10) filtered to this product id. The result's
		// liked flag sets the like button's background and whether it is enabled.
		Bundle params = new Bundle();
		params.putInt("customerid",ConvertToUtils.toInt(Constants.userId));
		params.putInt("producttype", 1);
		params.putInt("pagesize", 10);
		params.putInt("pageindex", 1);
		params.putInt("productid",ConvertToUtils.toInt(couponId));
		ResponseClient.post("getfavoriteproduct", params, false,
				new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				LogUtil.d("requestIfHadLiked", "onSuccess:"+response);
				HasLikedManager manager = new HasLikedManager();
				HasLikedManager.Result result = manager.parserJson(response);
				// When parsing fails the button is left as the layout set it.
				if (result!=null) {
					if (!result.isHasLiked()) {
						LogUtil.d(TAG, "未喜欢");
						likeBtn.setBackgroundResource(R.drawable.btn_like);
						likeBtn.setEnabled(true);
					}else {
						LogUtil.d(TAG, "已喜欢");
						likeBtn.setBackgroundResource(R.drawable.btn_like_already);
						likeBtn.setEnabled(false);
					}
				}
			}
		});
	}
	
	/**
	 * Reads the application's current location and posts it with the product id. On result 1 it
	 * builds couponDetail, fills the page, then loads comments. Any other result, or a failure,
	 * shows the empty view.
	 */
	private void requestCouponDetail() {
		Bundle params = new Bundle();
        BDLocation location = ((App)getApplication()).getLocation();
		longitude = location.getLongitude();
		latitude  = location.getLatitude();
		params.putInt("productid",ConvertToUtils.toInt(couponId));
		params.putDouble("longitude", longitude);
		params.putDouble("latitude", latitude);
		ResponseClient.post("getproductdetail", params, false,
				new JsonHttpResponseHandler() {
					/**
					 * 开始请求 回调
					 */
					@Override
					public void onStart() {
						super.onStart();
						showLoading(R.string.loading_please_wait);
					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						LogUtil.d(TAG, "detail:"+response);
						try {
							if (response.optInt("result")==1) {
								couponDetail = new ProductDetailBean(response);
								initData();
								// Must follow the couponDetail assignment, because the comment
								// request and setCommentsShow both read couponDetail.
								loadDataWithComments();
							}else {
								showEmpty();
								// getString throws JSONException when notice is missing, and the
								// catch below turns that into a parse-failure toast.
								showMsg(response.getString("notice"));
							}
						} catch (JSONException e) {
							showToast(R.string.analyse_data_failed);
							e.printStackTrace();
						}
					}

					/**
					 * 请求失败 回调
					 */
					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						LogUtil.d(TAG+" onFailure"+errorResponse);
						showMsg(R.string.loading_server_failure);
						showEmpty();
						super.onFailure(e, errorResponse);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						LogUtil.d(TAG, "onFailure:"+content);
						showMsg(CouponDownloadDetailActivity.this.getString(R.string.loading_server_failure));
						showEmpty();
						super.onFailure(error, content);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						hideLoading();
						// While no detail has loaded, the empty icon becomes a retry button. The
						// empty_icon case in onClick hides the empty view and repeats this
						// request.
						if (couponDetail==null) {
							findViewById(R.id.empty_icon).setOnClickListener(CouponDownloadDetailActivity.this);
						}
						
					}
					
				});
	}
	
	/**
	 * Routes every click registered in initViews and onFinish. Actions that need couponDetail are
	 * guarded by a null check in most cases, and the partner actions also need a non-empty partner
	 * list.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.download_button:
		case R.id.float_cover_download_button:
			// Without a login, the download is remembered as flag 1 and resumed by
			// onActivityResult after a successful login.
			if (!hasLogin()) {
				OpenPageManager.openLogin(this);
				flagBtn = 1;
			}else {
				put2Package();
			}
			break;
		case R.id.rel_coupon_nearest_partner_info:
			if (couponDetail!=null&&couponDetail.getRecentPartnerList().size()>0) {
				ProductDetailBean.RecentPartner partner = couponDetail.getRecentPartnerList().get(0);
				OpenPageManager.openPartnerDetail(this,String.valueOf(partner.getPartnerId()));
			}
			break;
		case R.id.coupon_call:
			if (couponDetail!=null&&couponDetail.getRecentPartnerList().size()>0) {
				ProductDetailBean.RecentPartner partner = couponDetail.getRecentPartnerList().get(0);
				OpenPageManager.openSystemDialPage(this, partner.getPhone());
			}
			break;
		case R.id.view_coupon_image_txt_detail_button:
			if (couponDetail!=null) {
				OpenPageManager.openBrowserOfApp(this, couponDetail.getProductShow());
			}
			break;
		case R.id.view_scan_more_comment:
			Intent intent = new Intent(this, CommentListActivity.class);
			// The product id and category are passed as strings, and the list type is the fixed
			// string "3".
			intent.putExtra("comment_list_id", String.valueOf(couponDetail.getProductId()));
			intent.putExtra("comment_list_type", "3");
			intent.putExtra("add_comment_product_id",String.valueOf(couponDetail.getProductId()));
			intent.putExtra("add_comment_product_name",couponDetail.getProductName());
			intent.putExtra("category",String.valueOf(couponDetail.getCategory()));
			startActivity(intent);
			break;
		case R.id.empty_icon:
			emptyView.setVisibility(View.GONE);
			requestCouponDetail();
			break;
		case R.id.btn_detail_back:
			finish();
			break;
		case R.id.btn_detail_shared:
			if (couponDetail!=null) {
				showShareMenu("#精彩推荐#", couponDetail.getProductName(), couponDetail.getProductShow(),couponDetail.getImageUrl());
			}
			break;
		case R.id.btn_detail_like:
			if (couponDetail!=null) {
				if (hasLogin()) {
					couponAddLike();
				}else {
					OpenPageManager.openLogin(this);
					// Flag 3 lets onActivityResult resume the like after login.
					flagBtn = 3;
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 101:
			if (resultCode==RESULT_OK) {
				switch (flagBtn) {
				case 1:
					if (hasLogin()) {
						put2Package();
					}
					break;
					
				case 3:
					if (hasLogin()) {
						couponAddLike();
					}
					break;

				default:
					break;
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
