/*
 * Shows a list of barbers passed in the intent and lets the user like or unlike each one's photo.
 * onCreate reads the list, then initViews wires the title, the back button and a ListView backed
 * by the inner adapter; tapping a row opens that barber's detail page. The adapter binds each
 * recycled row through a Holders object and gives the heart a click listener that calls
 * addLikeBarber. That method's server callback records the outcome in likeStates, which getView
 * reads on the next bind, so confirmed likes outlive row recycling and override the flag carried
 * by the bean.
 */
package com.evdazo.huilin.yiye.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.model.BarberInfoBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.ShowImageUtil;
import com.evdazo.huilin.yiye.util.ViewUtil;
import com.evdazo.huilin.yiye.widget.HighlightImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BarberMoreInfoListActivity extends BaseActivity {
    
    private String TAG = BarberMoreInfoListActivity.class.getSimpleName();
    
    private ListView mListView;
    /**
     * Set once in onCreate. The adapter exists only when this list is non-null, so getCount and
     * getItem read it without a check.
     */
    private List<BarberInfoBean> barbers;
    /**
     * Last server-confirmed like state per barber. getView reads it before falling back to the
     * bean's own flag, and lookups go through the bean's equals and hashCode.
     */
    private final Map<BarberInfoBean, Boolean> likeStates = new HashMap<BarberInfoBean, Boolean>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barber_more_info_list);
        // Unchecked cast of the serialized extra. When the extra is absent, a notice is shown and
        // initViews is skipped, so no adapter or click listeners are ever attached.
        barbers = (List<BarberInfoBean>) getIntent().getSerializableExtra("barber_info_list");
        if(barbers == null){
            showMsg("缺少美发师信息");
        } else {
            LogUtil.d(TAG, "barbers.size:"+barbers.size());
            initViews();
        }
    }
    
    
    private void initViews(){
        ((TextView)findViewById(R.id.tv_title)).setText("全部技术团队");
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BarberMoreInfoListActivity.this.finish();
            }
        });
        mListView = (ListView) findViewById(R.id.barber_more_info_listview);
        // Final so the item-click listener can read rows through it; getItem returns the same bean
        // that getView bound at that position.
        final BarberInfoAdapter adapter = new BarberInfoAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                BarberInfoBean barber = adapter.getItem(position);
                OpenPageManager.openBarberInfos(BarberMoreInfoListActivity.this, barber);
            }
        });
        
    }
    
    /**
     * Sends a like (addType 0) or a cancel (addType 1) for the barber's photo. On success the
     * barber's like state is stored, and the passed heart view changes its selected state if it
     * still shows that barber. The customer id is parsed from Constants.userId.
     */
    protected void addLikeBarber(final BarberInfoBean bean , final View view , final int addType){
        Bundle bundle = new Bundle();
        final BarberInfoBean.EmployeePrivatePhoto photo = bean.getEmployeePrivatePhoto();
        // Request fields are the current user, the photo's owner and the photo id, plus fixed
        // liketype and iscomment values; addtype carries the like or cancel choice.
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
                ResponseStatus status = new ResponseStatus(response);

                if (status.isSucceed()) {
                    if (addType == 0) {
                        showToast("喜欢成功！");
                        likeStates.put(bean, true);
                        // Reference comparison against the heart's tag. By the time the response
                        // arrives, the row may have been recycled for another barber; then only
                        // the map changes, and the next bind still shows the right state.
                        if (view.getTag() == bean) {
                            view.setSelected(true);
                        }
                    } else if (addType == 1){
                        showToast("取消成功！");
                        likeStates.put(bean, false);
                        if (view.getTag() == bean) {
                            view.setSelected(false);
                        }
                    }
                    
                } else{
                    // The server answered but refused the request, so its notice is shown and
                    // nothing is stored in the map.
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
            public void onFailure(Throwable error, JSONObject errorResponse) {
                super.onFailure(error, errorResponse);
                LogUtil.e(TAG, "onFailure: " + errorResponse);
                showMsg(new ResponseStatus(errorResponse).getNotice());
                
            }

        });
    }
    
    private class BarberInfoAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return barbers.size();
        }

        @Override
        public BarberInfoBean getItem(int position) {
            return barbers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids; the click handler looks rows up by position anyway.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder pattern: the inflated row keeps its Holders in its tag, so findViewById
            // runs only when a row is first created.
            Holders holders;
            if (convertView == null) {
                holders = new Holders();
                convertView = View.inflate(BarberMoreInfoListActivity.this,
                        R.layout.partner_barber_item, null);
                holders.icon = (ImageView) convertView.findViewById(R.id.partner_detail_barber_image);
                holders.name = (TextView) convertView.findViewById(R.id.partner_detail_barber_name);
                holders.desc = (TextView) convertView.findViewById(R.id.tv_partner_detail_barber_desc);
                holders.loveImage = (HighlightImageView) convertView.findViewById(R.id.img_detail_barber_like);
                holders.addone = (TextView) convertView.findViewById(R.id.tv_detail_barber_addone);

                convertView.setTag(holders);
            } else {
                holders = (Holders) convertView.getTag();
            }
            final BarberInfoBean barber = barbers.get(position);
            final BarberInfoBean.EmployeePrivatePhoto employee = barber.getEmployeePrivatePhoto();
            
            holders.name.setText(employee.getPartnerCustomerNickname());
            holders.desc.setText(employee.getDescription());
            // When images are turned off, any pending load for this recycled ImageView is
            // cancelled first, so a previous row's photo cannot arrive late. The view is then
            // cleared.
            if (ShowImageUtil.isShowImage(BarberMoreInfoListActivity.this)) {
                ImageLoader.getInstance().displayImage(employee.getPhotoUrl(), holders.icon);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holders.icon);
                holders.icon.setImageDrawable(null);
            }
            // Rows are recycled, so the heart state is reset on every bind from the last confirmed
            // like or cancel, or else the bean's flag.
            Boolean liked = likeStates.get(barber);
            holders.loveImage.setSelected(liked != null ? liked : employee.isLike());
            // Tagging the heart with its bean lets addLikeBarber's callback tell whether this view
            // still shows the barber it was tapped for.
            holders.loveImage.setTag(barber);
            // Final copy for the anonymous listener. A new listener replaces the old one on every
            // bind, so a recycled heart never acts for its previous barber.
            final Holders holdersRef = holders;
            holders.loveImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Chooses cancel (1) or like (0) from the heart's selected state, which
                    // follows each confirmed like or cancel.
                    if (holdersRef.loveImage.isSelected()) {
                        addLikeBarber(barber, holdersRef.loveImage , 1);
                    } else {
                        // The add-one animation plays only on a like and before the request, so it
                        // runs even if the server later refuses.
                        ViewUtil.showOneViewAnimation(holdersRef.addone, getApplicationContext());
                        addLikeBarber(barber, holdersRef.loveImage , 0);
                    }    
                }
            });
            
            return convertView;
        }
    }
    
    /**
     * Child views of one row, cached in the row's tag by getView.
     */
    private class Holders{
        ImageView icon;
        TextView name;
        TextView desc;
        HighlightImageView loveImage;
        TextView addone;
    }
}
