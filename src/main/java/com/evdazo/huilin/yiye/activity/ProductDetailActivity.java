/*
 * Shows one group-buy product: the product id from the launching intent and the current location
 * go to the "getproductdetail" request, and its parsed result is kept in mDetail. A successful
 * result fills the price bar, the name, the refund flags, the partner, other deals and the image
 * gallery, then starts the comment request, which needs the detail's category. The price bar
 * exists twice, as an inline copy and a pinned copy shown while scrolled, and every price or
 * buy-button change is applied to both. The gallery auto-advances every five seconds through a
 * scheduled executor and the handler. Buying and liking first send the user to login, and resume
 * in onActivityResult; onDestroy stops the timer and recycles the bitmaps.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.evdazo.huilin.yiye.App;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.adapter.ExplodeListImageAdapter;
import com.evdazo.huilin.yiye.adapter.ImageDetailUrlAdapter;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.CommentListManager;
import com.evdazo.huilin.yiye.manager.HasLikedManager;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.manager.ProductDetailManager;
import com.evdazo.huilin.yiye.model.CommentBean;
import com.evdazo.huilin.yiye.model.CommentListBean;
import com.evdazo.huilin.yiye.model.ProductDetailBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.DistanceUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PriceUtil;
import com.evdazo.huilin.yiye.util.ProductNameAndIntroductionUtil;
import com.evdazo.huilin.yiye.util.ShowImageUtil;
import com.evdazo.huilin.yiye.util.TimeUtil;
import com.evdazo.huilin.yiye.util.ViewUtil;
import com.evdazo.huilin.yiye.widget.HighlightImageView;
import com.evdazo.huilin.yiye.widget.LinearLayoutFlowCoverView;
import com.evdazo.huilin.yiye.widget.MyGallery;
import com.evdazo.huilin.yiye.widget.MyGridView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Most handlers read mDetail, which stays null until a detail request succeeds, so click handlers
 * that can run before that check it first.
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = ProductDetailActivity.class.getSimpleName();
    /**
     * Request codes for the login screen, so onActivityResult knows whether to resume liking or
     * buying once the user has signed in.
     */
    private final int REQUESTCODE_LOGIN_LIKE = 1;
    private final int REQUESTCODE_LOGIN_BUY = 2;
    /**
     * Page size sent with both the comment request and the favourites request.
     */
    private final int PAGE_SIZE = 10;

    /**
     * 评论页索引
     */
    private int pageIndex = 1;

    /**
     * 评论列表
     */
    private List<CommentListBean> commentListBeans;

    /**
     * 产品ID
     */
    private String mProductId;

    // ------------------------top----------------------------
    // 喜欢
    private Button mLikeButton;
    // 加一喜欢
    private TextView mLikeAddText;
    /**
     * The pinned copy of the price and buy bar, shown by the flow-cover callbacks while the inline
     * bar is scrolled out of view.
     */
    private View mTopStayView;// 停靠view

    /**
     * 滚动视图
     */
    private ScrollView mScrollView;
    /** scrollview的最外层Layout */
    private View mScrollParentLayout;

    /**
     * 停靠视图
     */
    private LinearLayoutFlowCoverView mLinearLayoutFlowCoverView;
    /**
     * 价格联动布局
     */
    private View mStayView;

    /**
     * Parsed product detail; null until a detail request succeeds, and onFinish uses that null to
     * decide whether the empty view should offer a retry.
     */
    private ProductDetailBean mDetail;
    /***************** 空界面区域Start *************************/
    private View emptyView;
    private HighlightImageView emptyIcon;
    private TextView emptyText;

    /***************** 空界面区域End *************************/
    //评论列表控件
    private View mCommentsParentLayout;// 包含全部评论
    private RatingBar mScoreRatingBar;// 评论得分
    private TextView mScoreTextView;// 评论得分文字
    private TextView mMoreCountTextView;// 全部评论 文字
    private LinearLayout mLayoutComments;// 评论区域

    /**
     * 包含“该区域还有团购”
     */
    private View mOtherGroupParentLayout;
    /**
     * 该区域团购
     */
    private LinearLayout mOtherGroupLayout;

    /**
     * Cash part of a point price; left empty when the online price is zero so that only the point
     * value shows.
     */
    private String price;
    /**
     * Prime-price text with a strikethrough span, set on both copies of the price bar.
     */
    private SpannableString ss;

    /**
     * 滚动播放图片
     */
    private MyGallery groupBuyGallery;

    /**
     * One dot view per gallery image, rebuilt by setDots and highlighted by the gallery's
     * selection listener.
     */
    private ImageView[] imageViews;

    /**
     * 显示点
     */
    private ImageView dotImage;

    /**
     * 图片
     */
    private LinearLayout mDotsView;

    /**
     * Container of the dots row; hidden when there is only one image or when images are not shown
     * at all.
     */
    private View ImageDetailDotsLayout;

    /**
     * detail图片及gallery滚动显示
     */
    private ImageDetailUrlAdapter imageDetailUrlAdapter;

    /**
     * Product name split into name and introduction; index 0 and 1 are shown, and the whole array
     * is passed on to the big-image screen.
     */
    private String[] nameAndIntroductions;

    private View view_scan_more_comment;

    /**
     * Fixed when the activity is constructed, so the not-started and ended checks compare against
     * the time the screen was opened, not against the time fillData runs.
     */
    private Date currentDate = new Date();

    /**
     * Empty until fillData replaces it with the detail's image list.
     */
    private List<String> imageDetailUrls = new ArrayList<String>();

    /**
     * Message code for one auto-advance step of the gallery; onDestroy removes pending messages
     * with it.
     */
    private final int MESSAGE_FOR_AUTOCYCLE = 100;

    /**
     * Written by the scheduled task on its own thread and only passed to the handler through the
     * message, so the handler never reads this field.
     */
    private int selectedIndex = 0;

    /**
     * Runs on the scheduler thread, so it only works out the next index and hands it to the
     * handler, which moves the gallery on the main thread. The index wraps to 0 at the end of the
     * gallery: with 3 images and position 2 selected, 3 equals its count and it goes back to 0.
     */
    private Runnable command = new Runnable() {

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = MESSAGE_FOR_AUTOCYCLE;
            // Starts from the gallery's current selection, so a page the user swiped to by hand is
            // where the next automatic step begins.
            selectedIndex = groupBuyGallery.getSelectedItemPosition();
            selectedIndex++;
            if (selectedIndex >= groupBuyGallery.getCount()) {
                selectedIndex = 0;
            }
            msg.obj = selectedIndex;
            handler.sendMessage(msg);
        }
    };

    /**
     * Created on the thread that builds the activity, the main thread, so setSelection in
     * handleMessage runs where views may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_FOR_AUTOCYCLE:
                    // The boxed index built by the scheduled task; with 4 images and position 3
                    // selected it arrives as 0 and the gallery jumps back to the first image.
                    int index = (Integer) msg.obj;
                    groupBuyGallery.setSelection(index);

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handle of the repeating auto-advance task, kept so onDestroy can cancel it.
     */
    private ScheduledFuture<?> future;

    private ScheduledExecutorService ses;

    /**
     * Placeholder bitmap decoded once, used for every gallery slot until its image finishes
     * loading and as the fallback when a load yields nothing usable.
     */
    private Bitmap mDefaultBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        // The "id" extra is the only input the detail and comment requests need; onNewIntent
        // compares against it to decide whether another product was asked for.
        mProductId = getIntent().getStringExtra("id");
        LogUtil.e(TAG, "mProductId = " + mProductId);
        initViews();
        // The like state is requested only for a logged-in user, because the favourites request
        // sends the customer id of Constants.user.
        loadData();
        if (hasLogin()) {// 已登录
            requestIfHadLiked();
        }
    }

    /**
     * Looks up and wires every view once; the gallery starts with a single placeholder image and
     * the auto-advance timer starts here, before any data arrives.
     */
    private void initViews() {
        // titlebar
        ((TextView) findViewById(R.id.tv_detail_title)).setText("团购信息");

        // ------------------top--------------------------------
        findViewById(R.id.btn_detail_back).setOnClickListener(this);
        findViewById(R.id.btn_detail_shared).setOnClickListener(this);
        mLikeButton = (Button) findViewById(R.id.btn_detail_like);
        mLikeButton.setOnClickListener(this);
        mLikeAddText = (TextView) findViewById(R.id.tv_detail_addone);

        // 停靠view
        mStayView = findViewById(R.id.flow_view);
        mTopStayView = findViewById(R.id.cover_view);
        mLinearLayoutFlowCoverView = (LinearLayoutFlowCoverView) findViewById(R.id.linearlayout_flowcoverview);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        // 包含scrollview的最外层布局
        mScrollParentLayout = findViewById(R.id.scrollParentLayout);
        // 给停靠的购买按钮添加事件
        mStayView.findViewById(R.id.buy_button).setOnClickListener(this);
        // 停靠
        mLinearLayoutFlowCoverView.setStayView(mStayView, mScrollView, new LinearLayoutFlowCoverView.StayViewListener() {

            // The flow-cover view calls back when the inline price bar scrolls out of or back into
            // view; the pinned copy is shown and hidden to match.
            @Override
            public void onStayViewShow() {// 显示
                mTopStayView.setVisibility(View.VISIBLE);
                // The buy click listener is set on the pinned bar each time it appears, so its buy
                // button leads to the same onClick case as the inline one.
                mTopStayView.findViewById(R.id.buy_button).setOnClickListener(ProductDetailActivity.this);
            }

            @Override
            public void onStayViewGone() {// 消失
                mTopStayView.setVisibility(View.GONE);
            }
        });

        // ------------------空界面---------------------
        emptyView = findViewById(R.id.empty_layout);
        emptyIcon = (HighlightImageView) findViewById(R.id.empty_icon);
        emptyText = (TextView) findViewById(R.id.empty_tip);

        // --------------------------------------评论---------------------------
        // 包含全部评论布局
        mCommentsParentLayout = findViewById(R.id.lin_group_detail_comment_all);
        // 评论评分条
        mScoreRatingBar = (RatingBar) findViewById(R.id.ratingbar_group_detail_product_score_average);
        // 评论得分文字
        mScoreTextView = (TextView) findViewById(R.id.tv_group_detail_product_score_average);
        // 更多评论个数
        mMoreCountTextView = (TextView) findViewById(R.id.tv_group_detail_more_comment);
        // 查看全部评论
        view_scan_more_comment = findViewById(R.id.view_scan_more_comment);
        view_scan_more_comment.setOnClickListener(this);
        // 评论区域
        mLayoutComments = (LinearLayout) findViewById(R.id.lin_comments);
        // 该区域还有团购
        mOtherGroupParentLayout = findViewById(R.id.lin_other_group_content);
        mOtherGroupLayout = (LinearLayout) findViewById(R.id.lin_other_group);

        // ---------商家信息----------
        findViewById(R.id.rel_partner_info).setOnClickListener(this);
        findViewById(R.id.iv_group_detail_phone).setOnClickListener(this);
        // ---------------图文详情-------------
        findViewById(R.id.view_image_txt_detail_button).setOnClickListener(this);

        // ----------------------------产品图片滚动显示-------------------------

        groupBuyGallery = (MyGallery) findViewById(R.id.group_buy_gallery);

        ImageDetailDotsLayout = findViewById(R.id.image_detail_dots_layout);

        // Gallery height keeps a 480:269 ratio to the screen width, e.g. a 1080 px wide screen
        // gives 1080 / 480 * 269 = 605.25, truncated to 605 px.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) groupBuyGallery.getLayoutParams();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        lp.height = (int) (screenWidth * 1.f / 480 * 269);
        groupBuyGallery.setLayoutParams(lp);

        mDotsView = (LinearLayout) findViewById(R.id.image_detail_viewgroup);

        // Only decoded when still null, so the placeholder is shared by every gallery slot instead
        // of decoded per image.
        if (mDefaultBitmap == null) {
            mDefaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.product_detail_defaulr_image_bg);
        }

        // A one-item placeholder list gives the gallery an adapter right away; fillData later
        // replaces the list through the same adapter.
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        bitmaps.add(mDefaultBitmap);
        setImageShow(bitmaps);

        ses = Executors.newSingleThreadScheduledExecutor();
        // The first step runs 5 s after creation and each later one 5 s after the previous ends; a
        // gallery with one item keeps reselecting position 0.
        future = ses.scheduleWithFixedDelay(command, 5, 5, TimeUnit.SECONDS);

    }

    /**
     * 请求团购详情数据
     */
    private void loadData() {

        // Request parameters: the product id plus the latitude and longitude of the location held
        // by the App object, used server-side for partner distance.
        Bundle jObj = new Bundle();
        jObj.putString("productid", mProductId);
        BDLocation location = ((App) getApplication()).getLocation();
        jObj.putDouble("latitude", location.getLatitude());
        jObj.putDouble("longitude", location.getLongitude());

        ResponseClient.post("getproductdetail", jObj, false, new JsonHttpResponseHandler() {

            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                LogUtil.d(TAG, "onSuccess:" + response);
                // A null result means the response could not be parsed, which shows the empty view
                // with the parse-failure text.
                ProductDetailManager.Result result = new ProductDetailManager().parseJson(response);

                if (result == null) {
                    isShowEmptyUI(true);// 返回空界面
                    emptyText.setText(getString(R.string.analyse_data_failed)); // 解析数据失败！
                    return;
                }

                if (result.isSucceed()) {// 请求成功
                    mDetail = result.getProductDetail();
                    fillData();// 具体处理数据
                    // Comments are requested only after fillData, because the request sends
                    // mDetail's category and the comment view reads mDetail's comment counts.
                    loadDataWithComments();

                } else {
                    // 显示提示信息
                    showMsg(result.getNotice());
                }
            };

            // Error response with a JSON body: its notice is shown and the empty view replaces the
            // content.
            public void onFailure(Throwable e, org.json.JSONObject errorResponse) {
                super.onFailure(e, errorResponse);

                LogUtil.d(TAG, "onFailure:" + errorResponse);
                showMsg(new ResponseStatus(errorResponse).getNotice());
                isShowEmptyUI(true);
            }

            public void onStart() {
                super.onStart();
                showLoading(getString(R.string.loading_please_wait)); // 加载中，请稍后
            }

            // Runs after success or failure; if no detail was stored, the empty icon becomes a
            // retry button whose click reloads through onClick.
            public void onFinish() {
                super.onFinish();
                // 关闭加载动画
                hideLoading();

                // 给空界面添加点击监听
                if (mDetail == null) {
                    emptyIcon.setOnClickListener(ProductDetailActivity.this);
                }

            }

            // Failure with a plain-text body, e.g. no server reachable: shows the empty view with
            // the server-failure text.
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                isShowEmptyUI(true);// 返回空界面
                emptyText.setText(getString(R.string.loading_server_failure));
            };

        });

    }// ~ end loadData()

    /**
     * 显示主UI
     */
    public void showUI() {
        // The main scroll content stays hidden until fillData has valid data to show.
        mScrollParentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 设置界面显示或者空界面显示
     *
     * @param isShowEmpty
     */
    public void isShowEmptyUI(boolean isShowEmpty) {
        // True shows the empty view, false hides it; the main content is shown separately through
        // showUI.
        emptyView.setVisibility(isShowEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * 填充数据
     */
    private void fillData() {

        // Everything below reads the first recent partner, so an empty partner list stops here
        // with the empty view and a toast and leaves the rest of the page unfilled.
        if (mDetail.getRecentPartnerList().size() == 0) {
            showToast("缺少最近商家信息");
            isShowEmptyUI(true);// 返回空界面
            return;
        } else {
            isShowEmptyUI(false);// 隐藏空界面
            showUI();// 显示主界面
        }

        // 积点
        if (mDetail.isAllowPointBuy() && ConvertToUtils.toInt(mDetail.getPoint()) != 0) {

            // Point mode applies when point buying is allowed and the point value converts to a
            // nonzero int; the cash price layout is swapped for the point layout in both bars.
            mStayView.findViewById(R.id.price_layout).setVisibility(View.GONE);
            mTopStayView.findViewById(R.id.price_layout).setVisibility(View.GONE);
            mTopStayView.findViewById(R.id.point_layout).setVisibility(View.VISIBLE);
            mStayView.findViewById(R.id.point_layout).setVisibility(View.VISIBLE);
            ((TextView) mStayView.findViewById(R.id.point_value_textView)).setText(PriceUtil
                    .getPriceStringWithOne(mDetail.getPoint()));
            ((TextView) mTopStayView.findViewById(R.id.point_value_textView)).setText(PriceUtil
                    .getPriceStringWithOne(mDetail.getPoint()));

            // 现金
            price = mDetail.getOnlinePrice() != 0 ? PriceUtil.getPriceString(mDetail.getOnlinePrice()) : "";

            // 没有现金的显示
            if (mDetail.getOnlinePrice() == 0) {
                ((TextView) mTopStayView.findViewById(R.id.unit_point_sum_lable_textView))
                        .setText(getString(R.string.unit_point));
                ((TextView) mStayView.findViewById(R.id.unit_point_sum_lable_textView))
                        .setText(getString(R.string.unit_point));
                ((TextView) mTopStayView.findViewById(R.id.unit_yuan_lable_textView)).setVisibility(View.GONE);
                ((TextView) mStayView.findViewById(R.id.unit_yuan_lable_textView)).setVisibility(View.GONE);
            }

            ((TextView) mStayView.findViewById(R.id.pointPrice_textView)).setText(price);
            ((TextView) mTopStayView.findViewById(R.id.pointPrice_textView)).setText(price);

            // 原价隐藏
            ((TextView) mStayView.findViewById(R.id.prime_price_textView)).setVisibility(View.GONE);
            ((TextView) mTopStayView.findViewById(R.id.prime_price_textView)).setVisibility(View.GONE);
        } else {
            // 价格是否线下支付
            double currentPrice;
            // In cash mode the offline price is shown when offline payment is allowed, otherwise
            // the online price.
            if (mDetail.isAllowOfflinePay()) {
                currentPrice = mDetail.getOfflinePrice();
            } else {
                currentPrice = mDetail.getOnlinePrice();
            }

            // 设置隐藏与显示
            mStayView.findViewById(R.id.price_layout).setVisibility(View.VISIBLE);
            mTopStayView.findViewById(R.id.price_layout).setVisibility(View.VISIBLE);
            mTopStayView.findViewById(R.id.point_layout).setVisibility(View.GONE);
            mStayView.findViewById(R.id.point_layout).setVisibility(View.GONE);

            // 更新停靠view
            ((TextView) mStayView.findViewById(R.id.current_price_textView)).setText(PriceUtil
                    .getPriceString(currentPrice));
            ((TextView) mTopStayView.findViewById(R.id.current_price_textView)).setText(PriceUtil
                    .getPriceString(currentPrice));
            // The prime price is formatted through a string resource and the strikethrough spans
            // the whole text, from index 0 to its length.
            String primePriceString =
                    getString(R.string.product_list_price_unit_n, PriceUtil.getPriceString(mDetail.getPrimePrice()));
            ss = new SpannableString(primePriceString);
            ss.setSpan(new StrikethroughSpan(), 0, primePriceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) mStayView.findViewById(R.id.prime_price_textView)).setText(ss);
            ((TextView) mTopStayView.findViewById(R.id.prime_price_textView)).setText(ss);

        }

        // 团购名称及简介
        nameAndIntroductions = ProductNameAndIntroductionUtil.getNameAndIntroduction(mDetail.getProductName());

        ((TextView) findViewById(R.id.product_name_textView)).setText(nameAndIntroductions[0]);
        ((TextView) findViewById(R.id.product_introduction_textView)).setText(nameAndIntroductions[1]);

        // A product that allows refunds keeps the layout's default text and enabled icon; only the
        // unsupported case is changed here.
        if (!mDetail.isRefund()) {
            ((TextView) findViewById(R.id.refund_textView)).setText(getString(R.string.not_support_refund_7_days));
            findViewById(R.id.refund_imageView).setEnabled(false);
        }

        if (!mDetail.isExpiredRefund()) {
            ((TextView) findViewById(R.id.expired_refund_textView)).setText(getString(R.string.not_support_refund_expired));
            findViewById(R.id.expired_refund_imageView).setEnabled(false);
        }

        ((TextView) findViewById(R.id.n_people_has_bought_textView)).setText(getString(R.string.n_people_has_bought,
                mDetail.getOrderNumber()));
        ((TextView) findViewById(R.id.left_time_textView)).setText(TimeUtil.getLeftTimeString(this, mDetail.getEndDate()));

        // 合作商家
        ProductDetailBean.RecentPartner partner =
                mDetail.getRecentPartnerList().get(0);
        ((TextView) findViewById(R.id.partner_name_textView)).setText(partner.getPartnerName());
        ((TextView) findViewById(R.id.partner_distance_textView)).setText(DistanceUtils.getDistance(this,
                partner.getDistance()));
        ((TextView) findViewById(R.id.partner_address_textView)).setText(partner.getAddress());

        ((TextView) findViewById(R.id.group_buy_info_textView)).setText(!TextUtils.isEmpty(mDetail.getDetail()) ? mDetail
                .getDetail() : "暂无团购信息");
        ((TextView) findViewById(R.id.buy_need_know_textView)).setText(!TextUtils.isEmpty(mDetail.getTips()) ? mDetail
                .getTips() : "无");

        // 团购未开始或已结束需要进行处理 ----start------
        if (isNotStartGroupBuy(mDetail.getBeginDate())) {
            // If the begin date is still ahead and the end date has also passed, the second call
            // runs last and the expired style wins.
            setGroupBuyIsUsed(0);
        }
        if (isEndGroupBuy(mDetail.getEndDate())) {
            setGroupBuyIsUsed(1);
        }
        // ---end

        // --------------------------该区域还有团购---------------------------------
        setOtherGroup();
        // --------------------------图文详情---------------------------------

        // 图文详情图片，首张为团购主图
        imageDetailUrls = mDetail.getImageDetailListUrl();

        // The main image is inserted at index 0 of the detail's own list, so both the gallery and
        // the big-image screen start with it.
        imageDetailUrls.add(0, mDetail.getImageUrl());

        // Only the main image means nothing to page between, so the dots are hidden; setDots still
        // builds one dot.
        if (imageDetailUrls.size() == 1) {
            ImageDetailDotsLayout.setVisibility(View.GONE);
        }

        setDots(imageDetailUrls.size());

        // When images are turned off for this context the gallery and dots are hidden and no image
        // requests are made.
        if (ShowImageUtil.isShowImage(getApplicationContext())) {
            final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
            for (int i = 0; i < imageDetailUrls.size(); i++) {
                String imageUrl = imageDetailUrls.get(i);
                // Copied into a final local so each listener replaces its own slot; the loop
                // variable itself cannot be captured.
                final int index = i;
                // Each URL starts with the placeholder in its slot, so the list has one entry per
                // URL before any image arrives.
                bitmaps.add(mDefaultBitmap);
                ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        LogUtil.d(TAG, "onLoadingStarted");
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        LogUtil.d(TAG, "onLoadingFailed");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        LogUtil.d(TAG, "onLoadingComplete");
                        // Remove and add at the same index replace the slot in place, so the list
                        // keeps its size and order whichever image finishes first.
                        bitmaps.remove(index);
                        Bitmap bitmap = (null != loadedImage && !loadedImage.isRecycled()) ? loadedImage : mDefaultBitmap;
                        bitmaps.add(index, bitmap);
                        // The adapter already holds this same list through setImageShow, so
                        // notifying it is enough to show the new bitmap.
                        if (imageDetailUrlAdapter != null) {
                            imageDetailUrlAdapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        LogUtil.d(TAG, "onLoadingCancelled");
                    }
                });

            }

            // Hands the placeholder-filled list to the existing adapter; later load callbacks
            // change this list and only need a notify.
            setImageShow(bitmaps);

        } else {
            groupBuyGallery.setVisibility(View.GONE);
            ImageDetailDotsLayout.setVisibility(View.GONE);
        }

        groupBuyGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // With no URLs there are no dots to update, so a selection event does nothing.
                if (imageDetailUrls.size() == 0) {
                    return;
                }

                for (int i = 0; i < imageDetailUrls.size(); i++) {
                    // Highlights the dot of the selected page and resets every other dot; with 3
                    // images and position 1, dots 0 and 2 get the plain drawable.
                    imageViews[position].setBackgroundResource(R.drawable.dots_focused);
                    if (position != i) {
                        imageViews[i].setBackgroundResource(R.drawable.dots);

                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        groupBuyGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(ProductDetailActivity.this, BigImageActivity.class);
                // The cast requires the detail's image list to be an ArrayList, since
                // putStringArrayListExtra accepts only that type.
                ArrayList<String> imageLists = (ArrayList<String>) imageDetailUrls;
                intent.putStringArrayListExtra("imageDetail", imageLists);
                intent.putExtra("nameAndIntroduction", nameAndIntroductions);
                intent.putExtra("position", arg2);
                startActivity(intent);
            }
        });

    }// ~ end fillData();

    /**
     * 展示图片列表
     *
     * @param bitmaps
     */
    public void setImageShow(List<Bitmap> bitmaps) {
        // The first call creates the adapter and attaches it to the gallery; later calls swap the
        // bitmap list and refresh.
        if (imageDetailUrlAdapter == null) {
            imageDetailUrlAdapter = new ImageDetailUrlAdapter(this);
            imageDetailUrlAdapter.setBitmaps(bitmaps);
            groupBuyGallery.setAdapter(imageDetailUrlAdapter);
        } else {
            imageDetailUrlAdapter.setBitmaps(bitmaps);
            imageDetailUrlAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示所有点
     *
     * @param size 传入要显示点的个数
     */
    private void setDots(int size) {

        // Dots are added to mDotsView without clearing it first, so each call appends to whatever
        // the row already holds.
        imageViews = new ImageView[size];

        int mDotsSize = 10;
        // Dot size in pixels by screen width: up to 480 gives 8, 481 to 720 gives 12, wider gives
        // 18; these ranges cover every width, so the initial 10 is always replaced.
        if (Constants.screenWidth <= 480) {
            mDotsSize = 8;
        } else if (Constants.screenWidth > 480 && Constants.screenWidth <= 720) {
            mDotsSize = 12;
        } else if (Constants.screenWidth > 720) {
            mDotsSize = 18;
        }

        // The first dot starts focused to match the gallery's initial position 0.
        for (int i = 0; i < size; i++) {
            dotImage = new ImageView(this);
            dotImage.setLayoutParams(new LinearLayout.LayoutParams(mDotsSize, mDotsSize));
            imageViews[i] = dotImage;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.dots_focused);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.dots);
            }
            mDotsView.addView(imageViews[i]);

            // An invisible 10 by 5 view spaces the dots apart; it is added only between dots, so 3
            // dots give 5 children.
            TextView tv = new TextView(this);
            tv.setVisibility(View.INVISIBLE);
            tv.setLayoutParams(new LinearLayout.LayoutParams(10, 5));
            if (i != (size - 1)) {
                mDotsView.addView(tv);
            }
        }
    }

    /**
     * 填充该区域其它团购
     */
    private void setOtherGroup() {
        List<ProductDetailBean.OtherProductList> mOtherProducts = mDetail.getOtherProductsList();
        // A null or empty list hides the whole other-deals section.
        if (mOtherProducts != null && mOtherProducts.size() != 0) {
            mOtherGroupParentLayout.setVisibility(View.VISIBLE);
            // 如果其他团购不少于5条只显示4条
            int len =
                    mOtherProducts.size() < 5 ? mOtherProducts.size() : 4;

            LayoutInflater inflater = LayoutInflater.from(this);

            // At most 4 rows are shown: 3 deals give 3 rows, while 5 or more give 4.
            for (int i = 0; i < len; i++) {
                final ProductDetailBean.OtherProductList otherProductList = mOtherProducts.get(i);
                // Type and id are copied into finals so each row's click opens its own product.
                final int type = otherProductList.getProductType();
                final int id = otherProductList.getProductId();

                View view = inflater.inflate(R.layout.other_relation_product_list, mOtherGroupLayout, false);
                ((TextView) view.findViewById(R.id.relation_products_textview)).setText(otherProductList
                        .getProductName());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenPageManager.openProductInfo(ProductDetailActivity.this, id, type);
                    }
                });

                mOtherGroupLayout.addView(view);
            }
        } else {
            mOtherGroupParentLayout.setVisibility(View.GONE);
        }

    }

    // 团购未开始(type为0)或已结束时禁用购买按钮
    public void setGroupBuyIsUsed(int type) {
        // Type 0 shows the not-started background; any other value shows the expired one; both
        // disable the buy button in both price bars.
        if (type == 0) {
            mStayView.findViewById(R.id.buy_button).setBackgroundResource(R.drawable.btn_notstart);
            mStayView.findViewById(R.id.buy_button).setEnabled(false);
            mTopStayView.findViewById(R.id.buy_button).setBackgroundResource(R.drawable.btn_notstart);
            mTopStayView.findViewById(R.id.buy_button).setEnabled(false);
        } else {
            mStayView.findViewById(R.id.buy_button).setBackgroundResource(R.drawable.btn_expired);
            mStayView.findViewById(R.id.buy_button).setEnabled(false);
            mTopStayView.findViewById(R.id.buy_button).setBackgroundResource(R.drawable.btn_expired);
            mTopStayView.findViewById(R.id.buy_button).setEnabled(false);
        }
    }

    /**
     * 是否尚未开始团购
     *
     * @return
     */
    private boolean isNotStartGroupBuy(Date beginDate) {
        boolean flag = false;
        // The difference is truncated to whole seconds, so only a begin time at least one full
        // second after the screen was opened counts as not started; 900 ms ahead gives 0 and is
        // treated as started.
        long diff = (beginDate.getTime() - currentDate.getTime()) / 1000;
        if (diff > 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * 团购结束
     *
     * @return
     */
    private boolean isEndGroupBuy(Date endDate) {
        boolean flag = false;
        // Truncation toward zero makes an end time less than a second ahead count as ended too:
        // 800 ms ahead gives 0, which satisfies diff <= 0.
        long diff = (endDate.getTime() - currentDate.getTime()) / 1000;
        if (diff <= 0) {
            flag = true;
        }
        return flag;
    }

    // 请求评论
    private void loadDataWithComments() {
        // Asks for the first page of comments of this product; the zero customer and partner ids
        // are sent as they are.
        Bundle bundle = new Bundle();
        bundle.putInt("customerid", 0);// 客户ID
        bundle.putString("productid", mProductId);// 团购ID
        bundle.putInt("partnerid", 0);// 商家ID
        bundle.putInt("commenttype", 2);// 评论类型
        bundle.putInt("categoryid", mDetail.getCategory());// 团购分类ID
        bundle.putInt("pagesize", PAGE_SIZE);// 分页显示的页面大小
        // pageIndex is only read here, so this screen always requests page 1.
        bundle.putInt("pageindex", pageIndex);// 分页页面索引
        ResponseClient.post("getcommentlist", bundle, false, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                LogUtil.d(TAG, "评论列表:" + response);
                CommentListManager.Result result = new CommentListManager().parseJson(response);
                // A null parse result shows nothing, and the comment section keeps its layout
                // visibility.
                if (result != null) {// 请求成功
                    if (result.isSucceed()) {// 成功取数据
                        commentListBeans = result.getCommentList();
                        setCommentsShow(commentListBeans);

                    } else {
                        // 获取不到数据
                        showMsg(result.getNotice());
                    }
                }
                // The base handler runs after the list has been handled.
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                LogUtil.d(TAG, "onFailure:" + errorResponse);
                super.onFailure(e, errorResponse);
            }

        });

    }

    /**
     * Shows up to three comments from the returned page and sets the average score from the
     * detail's comment counts.
     */
    protected void setCommentsShow(List<CommentListBean> listBean) {

        // A null list hides the comment section; an empty list does the same through the size
        // check below.
        if (listBean == null) {
            mCommentsParentLayout.setVisibility(View.GONE);
        } else {
            int size = listBean.size();
            view_scan_more_comment.setVisibility(View.GONE);
            // With 10 comments returned, 3 rows are shown and the view-all link appears; with 2,
            // both are shown and the link stays hidden.
            int len = size <= 3 ? size : 3;

            if (size != 0) {// 评论不空时
                // The score text and rating bar both come from the detail's total and good comment
                // counts, not from the comments on this page.
                mScoreTextView.setText(getString(R.string.group_buy_product_score_average, PriceUtil
                        .getStringRatingScore(mDetail.getCommentCount(), mDetail.getGoodCommentCount())));
                mScoreRatingBar.setRating(PriceUtil.getRatingScore((mDetail.getCommentCount()),
                        (mDetail.getGoodCommentCount())));
                mCommentsParentLayout.setVisibility(View.VISIBLE);
                if (size > 3) {// 大于3条
                    view_scan_more_comment.setVisibility(View.VISIBLE);
                    mMoreCountTextView.setText(getString(R.string.comment_list_scan_more, mDetail.getCommentCount()));// 查看全部评论(56)
                }
                LayoutInflater inflater = LayoutInflater.from(this);
                for (int i = 0; i < len; i++) {
                    CommentListBean bean = listBean.get(i);

                    // Final so the grid's click listener can open this comment's photos at the
                    // tapped position.
                    final List<CommentBean.CommentPhotoList> photos = bean.getPhotoList();

                    View view = inflater.inflate(R.layout.group_detail_comment_item, mLayoutComments, false);

                    MyGridView myGridView = (MyGridView) view.findViewById(R.id.gridview_images);

                    ((TextView) view.findViewById(R.id.tv_group_detail_nickname)).setText(bean.getCustomerNickName());
                    ((RatingBar) view.findViewById(R.id.ratingbar_group_detail_comment)).setRating(bean
                            .getOverallAssess());
                    ((TextView) view.findViewById(R.id.tv_group_detail_comment_content)).setText(bean.getCommentText());
                    ((TextView) view.findViewById(R.id.tv_group_detail_commment_time)).setText(TimeUtil.getTimeString(
                            this, bean.getAddTime()));

                    // An empty photo list hides the grid; photos are assumed to be a non-null
                    // list.
                    if (photos.isEmpty()) {
                        myGridView.setVisibility(View.GONE);
                    } else {
                        myGridView.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) myGridView.getLayoutParams();
                        // The photo grid width is 80% of Constants.screenWidth, e.g. 720 px gives
                        // 576 px.
                        params.width = (int) (Constants.screenWidth * 0.8f);
                        ExplodeListImageAdapter adapter = new ExplodeListImageAdapter(this, photos);
                        myGridView.setAdapter(adapter);
                        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                OpenPageManager.viewImageList(ProductDetailActivity.this, photos, position);
                            }
                        });
                    }
                    mLayoutComments.addView(view);
                }
            } else {
                mCommentsParentLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Single click handler for every view this activity wires up; cases that use product data
     * guard against mDetail being null, except the view-all and detail cases, which are only
     * reachable once data is shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_scan_more_comment:
                // 查询更多
                Intent intent = new Intent(this, CommentListActivity.class);
                // The product id, comment type and category travel as strings.
                intent.putExtra("comment_list_id", String.valueOf(mProductId));
                intent.putExtra("comment_list_type", "2");
                intent.putExtra("add_comment_product_id", String.valueOf(mDetail.getProductId()));
                intent.putExtra("add_comment_product_name", String.valueOf(mDetail.getProductName()));
                intent.putExtra("category", String.valueOf(mDetail.getCategory()));
                startActivity(intent);
                break;
            case R.id.rel_partner_info:
                // The partner row can be tapped before any data arrives, so both the detail and a
                // first partner must exist.
                if (mDetail != null && mDetail.getRecentPartnerList().size() > 0) {
                    ProductDetailBean.RecentPartner partner =
                            mDetail.getRecentPartnerList().get(0);
                    OpenPageManager.openPartnerDetail(this, String.valueOf(partner.getPartnerId()));
                }
                break;
            // 打电话
            case R.id.iv_group_detail_phone:
                if (mDetail != null && mDetail.getRecentPartnerList().size() > 0) {
                    ProductDetailBean.RecentPartner partner =
                            mDetail.getRecentPartnerList().get(0);
                    OpenPageManager.openSystemDialPage(this, partner.getPhone());
                }
                break;
            case R.id.view_image_txt_detail_button:
                // 图文详情
                String mUrl = "http://m.shop.example/tuan/detail/" + mProductId + ".html";

                // If building or starting the full intent throws, a smaller intent with the two
                // prices and the product show URL is tried instead.
                try {
                    intent = new Intent(this, DetailsProductActivity.class);
                    intent.putExtra("currentPrice", mDetail.getOnlinePrice());
                    intent.putExtra("primePrice", mDetail.getPrimePrice());
                    intent.putExtra("maxNumber", mDetail.getMaxNumber());
                    intent.putExtra("nowNumber", mDetail.getNowNumber());
                    intent.putExtra("productId", mDetail.getProductId());
                    intent.putExtra("productName", mDetail.getProductName());
                    // 线下
                    intent.putExtra("offlinePrice", mDetail.getOfflinePrice());
                    // 积点
                    intent.putExtra("point", mDetail.getPoint());
                    intent.putExtra("isAllowPointBuy", mDetail.isAllowPointBuy());
                    // 退款
                    intent.putExtra("isRefund", mDetail.isRefund());
                    intent.putExtra("isExpiredRefund", mDetail.isExpiredRefund());
                    intent.putExtra("isAllowOfflinePay", mDetail.isAllowOfflinePay());
                    // 剩余时间
                    intent.putExtra("beginDate", mDetail.getBeginDate());
                    intent.putExtra("endDate", mDetail.getEndDate());
                    intent.putExtra("url", mUrl);
                    LogUtil.d("mDetail--------" + mDetail.getOnlinePrice() + mDetail.getPrimePrice());
                    startActivity(intent);
                } catch (Exception e) {
                    intent = new Intent(this, DetailsProductActivity.class);
                    intent.putExtra("currentPrice", mDetail.getOnlinePrice());
                    intent.putExtra("primePrice", mDetail.getPrimePrice());
                    intent.putExtra("url", mDetail.getProductShow());
                    startActivity(intent);
                }

                break;
            // EmptyUI点击事件
            case R.id.empty_icon:
                // Retry from the empty view: it is hidden and the whole detail request runs again.
                emptyView.setVisibility(View.GONE);
                loadData();
                break;
            case R.id.buy_button:// 购买按钮
                if (mDetail != null) {
                    // Buying needs stock left, the maximum minus the current number: max 100 and
                    // now 100 leaves 0, which only shows the out-of-stock toast.
                    if (mDetail.getMaxNumber() - mDetail.getNowNumber() > 0) {// 还有剩余库存
                        if (hasLogin()) {
                            buy();
                        } else {
                            // Without login the login screen opens for a result; onActivityResult
                            // calls buy after a successful login.
                            intent = new Intent(this, LoginActivity.class);
                            startActivityForResult(intent, REQUESTCODE_LOGIN_BUY);
                        }
                    } else {
                        showToast("库存不足,暂时无法购买~");
                    }

                }
                break;
            case R.id.btn_detail_back:// 返回
                finish();
                break;
            // Sharing uses the product name, show URL and main image, and is skipped until the
            // detail has loaded.
            case R.id.btn_detail_shared:
                if (mDetail != null) {
                    showShareMenu("#精彩推荐#", mDetail.getProductName(), mDetail.getProductShow(),
                            mDetail.getImageUrl());
                }
                break;
            case R.id.btn_detail_like:// 喜欢
                // Without login the login screen opens with the like request code, and
                // onActivityResult then sends the like.
                if (mDetail != null) {

                    if (hasLogin()) {// 已登录状态
                        performLike();// 向服务器请求增加"喜欢"
                    } else {
                        intent = new Intent(this, LoginActivity.class);
                        startActivityForResult(intent, REQUESTCODE_LOGIN_LIKE);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * 购买操作
     */
    private void buy() {
        // The point order screen opens when the point price is shown, as in fillData.
        if (mDetail.isAllowPointBuy() && ConvertToUtils.toInt(mDetail.getPoint()) != 0) {
            // The point order screen gets both prices, the point value and the point flag; the
            // regular order screen also gets the refund and offline-payment flags.
            Intent intent = new Intent(this, PointOrderCommitActivity.class);
            intent.putExtra("point_product_id", mDetail.getProductId());
            intent.putExtra("point_name", mDetail.getProductName());
            intent.putExtra("point_price_online", mDetail.getOnlinePrice());
            intent.putExtra("point_price_offline", mDetail.getOfflinePrice());
            intent.putExtra("point_value", mDetail.getPoint());
            intent.putExtra("point_support", mDetail.isAllowPointBuy());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, OrderCommitActivity.class);
            intent.putExtra("product_id", mDetail.getProductId());
            intent.putExtra("name", mDetail.getProductName());
            intent.putExtra("price_online", mDetail.getOnlinePrice());
            intent.putExtra("price_offline", mDetail.getOfflinePrice());
            intent.putExtra("refund_before_expired", mDetail.isRefund());
            intent.putExtra("refund_after_expired", mDetail.isExpiredRefund());
            intent.putExtra("allow_pay_offline", mDetail.isAllowOfflinePay());
            intent.putExtra("point_value", mDetail.getPoint());
            intent.putExtra("point_support", mDetail.isAllowPointBuy());
            startActivity(intent);
        }
    }

    /**
     * 提交喜欢网络请求
     */
    private void performLike() {

        // Adds this product to the user's favourites; the customer id is sent as a string here.
        Bundle bundle = new Bundle();
        bundle.putString("customerid", String.valueOf(Constants.user.getCustomerId()));
        bundle.putString("id", mProductId);
        bundle.putInt("type", 2);// 2：团购
        bundle.putInt("optype", 1);// 1：添加

        // The liked look is applied in onStart before the reply; every failure path restores the
        // plain like background, and success disables the button.
        ResponseClient.post("managefavorites", bundle, false, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                LogUtil.d(TAG, "onSuccess:" + response);
                ResponseStatus status = new ResponseStatus(response);
                // On success the button is disabled, so a second like cannot be sent from this
                // screen.
                if (status.isSucceed()) {// 已收藏
                    showToast("成功添加到我的喜欢");
                    mLikeButton.setEnabled(false);
                } else {
                    // 显示提示信息
                    showMsg(status.getNotice());
                    // A server refusal shows its notice and reverts the look set in onStart.
                    mLikeButton.setBackgroundResource(R.drawable.btn_like);
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                LogUtil.d(TAG, "onFailure:" + errorResponse);
                showMsg(errorResponse.optString("notice"));
                mLikeButton.setBackgroundResource(R.drawable.btn_like);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast("添加失败");
                mLikeButton.setBackgroundResource(R.drawable.btn_like);
                super.onFailure(error, content);
            }

            @Override
            public void onStart() {
                super.onStart();
                // 动画
                ViewUtil.showOneViewAnimation(mLikeAddText, ProductDetailActivity.this);
                // The liked background is set as soon as the request starts, together with the
                // plus-one animation.
                mLikeButton.setBackgroundResource(R.drawable.btn_like_already);

            }

        });
    }

    /**
     * 获取是否喜欢
     */
    private void requestIfHadLiked() {
        // Asks the favourites list, filtered by this product id, whether the user already liked
        // it; the customer id is sent as an int here.
        Bundle bundle = new Bundle();
        bundle.putInt("customerid", Constants.user.getCustomerId());
        bundle.putInt("producttype", 2);// 2：团购
        bundle.putInt("pagesize", PAGE_SIZE);
        bundle.putInt("pageindex", 1);
        bundle.putString("productid", mProductId);
        ResponseClient.post("getfavoriteproduct", bundle, false, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                LogUtil.d("requestIfHadLiked", "onSuccess:" + response);

                HasLikedManager.Result result = new HasLikedManager().parserJson(response);

                // A null parse result leaves the like button as it was.
                if (result != null) {
                    if (!result.isHasLiked()) {// 未喜欢
                        LogUtil.d(TAG, "未喜欢");
                        mLikeButton.setBackgroundResource(R.drawable.btn_like);
                        mLikeButton.setEnabled(true);
                    } else {
                        LogUtil.d(TAG, "已喜欢");
                        mLikeButton.setBackgroundResource(R.drawable.btn_like_already);
                        mLikeButton.setEnabled(false);
                    }
                }
            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUESTCODE_LOGIN_LIKE:
                // The pending action is resumed only if login returned RESULT_OK and a user is now
                // logged in; a cancelled login does nothing.
                if (resultCode == RESULT_OK && hasLogin()) {
                    performLike();
                }
                break;
            case REQUESTCODE_LOGIN_BUY:
                if (resultCode == RESULT_OK && hasLogin()) {
                    buy();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
        if (intent.hasExtra("id")) {
            String id = intent.getStringExtra("id");
            // Another product id opens that product's detail page; the same id leaves this screen
            // as it is.
            if (!id.equals(mProductId)) {// id不一致时，打开对应的团购详情
                OpenPageManager.openGroupBydetail(this, id);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the scheduler before clearing the handler, so the task cannot post a new
        // auto-advance message after the pending ones are removed.
        super.onDestroy();
        LogUtil.d(TAG, "destory");
        // 取消定时任务
        if (future != null && !future.isDone()) {
            LogUtil.d(TAG, "future Cancel");
            // cancel(true) interrupts a step that is running at that moment.
            future.cancel(true);
        }
        if (ses != null) {
            ses.shutdownNow();
        }
        // 清理handler中未处理的轮播消息
        if (handler.hasMessages(MESSAGE_FOR_AUTOCYCLE)) {
            // Drops any auto-advance step still queued, so the handler does not touch the gallery
            // after destruction.
            handler.removeMessages(MESSAGE_FOR_AUTOCYCLE);
        }

        // Bitmaps are recycled last, after the timer can no longer select gallery items.
        recyleBitmaps();

    }

    /**
     * Recycles the placeholder, then every adapter bitmap that is not yet recycled.
     */
    private void recyleBitmaps() {
        if (mDefaultBitmap != null) {
            mDefaultBitmap.recycle();
            mDefaultBitmap = null;
            LogUtil.d(TAG, "mDefaultBitmap recycle");
        }

        if (imageDetailUrlAdapter != null) {
            List<Bitmap> bitmaps = imageDetailUrlAdapter.getBitmaps();
            if (bitmaps != null) {
                for (Bitmap bitmap : bitmaps) {
                    // Slots still holding the placeholder are skipped because it was recycled just
                    // above, so each bitmap is recycled at most once.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        LogUtil.i(TAG, "bitmap recyle");
                        bitmap.recycle();
                    }
                }
            }
        }
    }
}
