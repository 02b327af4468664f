/*
 * Shows a barber's profile with name, avatar, description and a row of work-photo thumbnails,
 * taken from one of two intent extras. The barber_info bean is always rendered first by initViews.
 * When is_single_partner_id is set, the favourite bean then overwrites the same views, or the
 * content is hidden if that bean is absent. jobsShow rebuilds the thumbnail row, and each
 * thumbnail opens the big-image screen at its own position. The like button posts a like for the
 * barber_info photo and locks itself once the server accepts it.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.model.BarberFavoriteBean;
import com.evdazo.huilin.yiye.model.BarberInfoBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.TimeUtil;
import com.evdazo.huilin.yiye.util.ViewUtil;
import com.evdazo.huilin.yiye.widget.HighlightImageView;
import com.evdazo.huilin.yiye.widget.HightLightButton;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * Description : 美发师介绍页面. <br/>
 */
public class BarberIntroduceDetailActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = BarberIntroduceDetailActivity.class.getSimpleName();

    private TextView addOne;

    private HightLightButton mBtnlike;

    private BarberInfoBean bean;

    private View emptyView;

    /**
     * When true, onCreate shows barberFavoriteBean instead of relying only on the barber_info
     * bean.
     */
    private boolean isSingleFavoriteID;

    private BarberFavoriteBean barberFavoriteBean;

    /**
     * The content container is hidden when favourite mode has no data to show.
     */
    private View mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barber_introduce_detail);
        Intent intent = getIntent();
        bean = (BarberInfoBean) intent.getSerializableExtra("barber_info");
        isSingleFavoriteID = intent.getBooleanExtra("is_single_partner_id", false);
        barberFavoriteBean = (BarberFavoriteBean) intent.getSerializableExtra("barber_favorite_info");
        LogUtil.i(TAG, "isSingleFavoriteID: " + isSingleFavoriteID);
        emptyView = findViewById(R.id.text_loading_tip);
        findViewById(R.id.btn_detail_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_detail_title)).setText("美发师介绍");

        // The share button is always hidden on this screen.
        findViewById(R.id.btn_detail_shared).setVisibility(View.GONE);

        mBtnlike = (HightLightButton) findViewById(R.id.btn_detail_like);
        mBtnlike.setOnClickListener(this);
        addOne = (TextView) findViewById(R.id.tv_detail_addone);

        findViewById(R.id.btn_prebook).setOnClickListener(this);

        mContent = findViewById(R.id.parent_content_layout);
        // initViews runs even in favourite mode; if a favourite bean is present, its values then
        // overwrite the same views, and jobsShow rebuilds the photo row.
        initViews(bean);
        if (isSingleFavoriteID) {
            // With the flag set but no favourite bean, the content is hidden and the loading tip
            // is shown instead.
            if (barberFavoriteBean == null) {
                mContent.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                // The like button is hidden in favourite mode, so liking can only happen with
                // barber_info data.
                mBtnlike.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.barber_info_name_textview)).setText(barberFavoriteBean.getBarberName());
                ImageView image = (ImageView) findViewById(R.id.barber_info_avatar_image);
                ImageLoader.getInstance().displayImage(barberFavoriteBean.getPhotoUrl(), image);
                ((TextView) findViewById(R.id.text_barber_info_introduce)).setText(barberFavoriteBean.getDescription());
                ((TextView) findViewById(R.id.barber_info_age_textview)).setText(barberFavoriteBean.getLikeNum() + "人喜欢");
                ((TextView) findViewById(R.id.barber_info_pos_textview)).setText("职位： " + barberFavoriteBean.getPositionName());
                ((TextView) findViewById(R.id.barber_info_area_textview)).setText(TimeUtil.getTimeLine(this, TimeUtil.getDateFromDateString(barberFavoriteBean
                                .getAddTime()))
                        + "添加");
                List<BarberInfoBean.EmployeeJobPhotos> employeeJobPhotos = barberFavoriteBean.getEmployeeJobPhotos();
                jobsShow(employeeJobPhotos);
            }
        }

    }

    private void initViews(BarberInfoBean bean) {
        if (bean != null) {
            // The loading tip is hidden only when a bean exists; otherwise it keeps its layout
            // state.
            emptyView.setVisibility(View.GONE);
            BarberInfoBean.EmployeePrivatePhoto employeePrivatePhoto = bean.getEmployeePrivatePhoto();
            ((TextView) findViewById(R.id.barber_info_name_textview)).setText(employeePrivatePhoto.getPartnerCustomerNickname());
            ImageView image = (ImageView) findViewById(R.id.barber_info_avatar_image);
            ImageLoader.getInstance().displayImage(employeePrivatePhoto.getPhotoUrl(), image);
            ((TextView) findViewById(R.id.text_barber_info_introduce)).setText(employeePrivatePhoto.getDescription());

            // A photo that is already liked gets the same look and locked state that a successful
            // addLike sets.
            if (employeePrivatePhoto.isLike()) {
                mBtnlike.setBackgroundResource(R.drawable.btn_like_already);
                mBtnlike.setClickable(false);
            }

            List<BarberInfoBean.EmployeeJobPhotos> employeeJobPhotos = bean.getEmployeeJobPhotos();
            jobsShow(employeeJobPhotos);
        }
    }

    private void jobsShow(final List<BarberInfoBean.EmployeeJobPhotos> employeeJobPhotos) {
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.layout_prize_list_content);
        // Clearing first means a second call replaces the row instead of appending to it, which
        // matters when onCreate calls this twice.
        contentLayout.removeAllViews();
        for (int i = 0; i < employeeJobPhotos.size(); i++) {
            BarberInfoBean.EmployeeJobPhotos employeeJobPhoto = employeeJobPhotos.get(i);
            // The loop index is copied into a final local so each listener keeps its own position;
            // the third thumbnail opens the viewer at index 2.
            final int index = i;
            View itemView = View.inflate(this, R.layout.barber_prize_item, null);
            HighlightImageView img = (HighlightImageView) itemView.findViewById(R.id.prize_image);
            ImageLoader.getInstance().displayImage(employeeJobPhoto.getPhotoUrl(), img);
            img.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BarberIntroduceDetailActivity.this, BarberPrizeBigImageActivity.class);
                    // The whole list is passed along with the index, so the viewer starts at the
                    // tapped photo and can reach the others.
                    intent.putExtra("barber_jobs_list", (Serializable) employeeJobPhotos);
                    intent.putExtra("current_index", index);
                    startActivity(intent);
                }
            });
            contentLayout.addView(itemView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_detail_back: // 返回
                finish();
                break;
            case R.id.btn_detail_like: // 喜欢
                // Ignored when no barber_info bean was supplied, since the request reads its
                // customer and photo ids.
                if (bean != null) {
                    addLike();
                }
                break;
        }
    }

    private void addLike() {
        Bundle params = new Bundle();
        BarberInfoBean.EmployeePrivatePhoto employeePrivatePhoto = bean.getEmployeePrivatePhoto();
        params.putInt("customerid", ConvertToUtils.toInt(Constants.userId));
        params.putInt("partnercustomerid", employeePrivatePhoto.getCustomerId());
        params.putString("photoid", employeePrivatePhoto.getPhotoId());
        // These three values are fixed and the same on every like request.
        params.putInt("liketype", 1);
        params.putInt("addtype", 0);
        params.putInt("iscomment", 2);
        ResponseClient.post("likeartnercustomeradd", params, false, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                LogUtil.i(TAG, "onsuccess: " + response);
                ResponseStatus status = new ResponseStatus(response);
                // On success the button switches to the liked look and stops taking clicks, so the
                // same photo is not liked twice from this screen.
                if (status.isSucceed()) {
                    showToast("喜欢成功！");

                    mBtnlike.setBackgroundResource(R.drawable.btn_like_already);
                    mBtnlike.setClickable(false);

                } else {
                    // The server's own notice is shown when it rejects the like.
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
                // The error body is read with ResponseStatus, so its notice is shown just as for a
                // rejected success response.
                showMsg(new ResponseStatus(errorResponse).getNotice());
            }

            @Override
            public void onStart() {
                super.onStart();
                // The "+1" animation plays as soon as the request starts, before any reply, so it
                // shows even if the like later fails.
                ViewUtil.showOneViewAnimation(addOne, getApplicationContext());
            }
        });
    }

}
