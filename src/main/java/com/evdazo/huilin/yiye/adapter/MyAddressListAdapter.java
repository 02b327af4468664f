/*
 * Lists the user's saved addresses and lets each row open the edit screen, delete the address
 * after a confirmation dialog, or make it the common address. Delete and set-common both go
 * through goMangerAddress. It posts the whole address to "addcustomeraddress" with a status code:
 * -1 to delete, 2 to make common. On a successful reply it updates the in-memory list and redraws.
 * The hosting BaseActivity supplies the loading indicator and toasts: the indicator is shown in
 * onStart and hidden in onFinish. A bean status of 2 marks the common address.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.activity.AddMyAddressActivity;
import com.evdazo.huilin.yiye.activity.BaseActivity;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.model.MyAddressListBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyAddressListAdapter extends BaseAdapter {

	/**
	 * Callers append with addData, which does not notify, or edit this same instance through
	 * getMyAddressList; success callbacks also remove from or restyle this list.
	 */
	private List<MyAddressListBean> myAddressList = new ArrayList<MyAddressListBean>();
	private String TAG=MyAddressListAdapter.class.getSimpleName();
	private BaseActivity context;
	public MyAddressListAdapter(BaseActivity context){
		this.context=context;
	}
	
	
	public void addData(List<MyAddressListBean> myAddressList){
		this.myAddressList.addAll(myAddressList);
	}
	
	public List<MyAddressListBean> getMyAddressList(){
		return myAddressList;
	}
	@Override
	public int getCount() {
		return myAddressList.size();
	}

	@Override
	public Object getItem(int position) {
		return myAddressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.my_address_list_item, null);
			holder.mDefaultAddr=(TextView)convertView.findViewById(R.id.textview_my_address_default);
			holder.name = (TextView) convertView.findViewById(R.id.textview_my_address_name);
			holder.address= (TextView) convertView.findViewById(R.id.textview_my_address_addr);
			holder.phone= (TextView) convertView.findViewById(R.id.textview_my_address_phone);
			holder.mEdit=(TextView)convertView.findViewById(R.id.textview_my_address_edit);
			holder.mDelete=(TextView)convertView.findViewById(R.id.textview_my_address_delete);
			holder.mSetDefault=(TextView)convertView.findViewById(R.id.textview_my_address_set_default);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MyAddressListBean bean = myAddressList.get(position);
		// Status 2 shows the common-address label and hides the set-common button; any other
		// status does the reverse. INVISIBLE keeps the space in both cases.
		holder.mDefaultAddr.setVisibility(bean.getStatus()==2?View.VISIBLE:View.INVISIBLE);
		holder.mSetDefault.setVisibility(bean.getStatus()==2?View.INVISIBLE:View.VISIBLE);
		
		holder.name.setText(bean.getBuyName());
		holder.address.setText(bean.getSendAddress());
		holder.phone.setText(bean.getBuyTelphone());
		holder.mEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//打开编辑地址界面
				Intent intent=new Intent(context,AddMyAddressActivity.class);
				intent.putExtra("is_edit", true);
				intent.putExtra("MyAddressListBean",bean);
				context.startActivity(intent);
			}
		});
		holder.mDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//删除地址
				showTipsDialog(context,bean);
			}
		});  
		holder.mSetDefault.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Status 2 asks the server to make this address the common one.
				goMangerAddress(bean,2,position);//设置常用地址
			}
		});
		return convertView;
	}
	
	
	private void showTipsDialog(final BaseActivity context,final MyAddressListBean bean){
		// These are static fields, so the values set here stay in place for any later CustomDialog
		// until something else overwrites them.
		CustomDialog.posBtnText = "确定";
		CustomDialog.titleText = "删除地址";
		CustomDialog.CustomDialogCallBack callBack = new CustomDialog.CustomDialogCallBack() {
			@Override
			public void confirm() {
				// Only confirm sends the delete request (status -1); cancel just closes the
				// dialog.
				goMangerAddress(bean,-1,-1);//删除地址
			}
			@Override
			public void cancel() {
			}
		};
		CustomDialog dialog = new CustomDialog(context, "确定要删除该地址？", callBack);
		dialog.show();
	}
	
	
	/**
	 * Sends every field of the bean unchanged except status, so the same endpoint handles both
	 * actions. The customer id comes from Constants.userId through ConvertToUtils.toInt, and
	 * street is always sent empty. The list changes only after the server reports success.
	 */
	protected void goMangerAddress(final MyAddressListBean bean,final int status,final int pos) {
		Bundle bundle = new Bundle();
		bundle.putInt("addressid", bean.getAddressId());
		bundle.putInt("customerid", ConvertToUtils.toInt(Constants.userId));
		bundle.putString("buyname", bean.getBuyName());
		bundle.putString("buytel", bean.getBuyTelphone());
		bundle.putString("provincecode", bean.getProvinceCode());
		bundle.putString("citycode", bean.getCityCode());
		bundle.putString("districtcode", bean.getDistrictCode());
		bundle.putString("street", "");//不填
		bundle.putString("zipcode", bean.getZipCode());
		bundle.putString("sendaddr", bean.getSendAddress());
		bundle.putInt("status", status);
		ResponseClient.post("addcustomeraddress", bundle, false, new JsonHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				// Only -1 and 2 show the loader; onFinish still calls hideLoading for any status.
				switch (status) {
				case -1:
					context.showLoading("删除中...");
					break;
				case 2:
					context.showLoading("设置中...");
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				LogUtil.d(TAG, "onSuccess: " + response);
				// ResponseStatus reads the outcome from the reply body. A reply that arrives but
				// reports failure shows the generic toast and leaves the list unchanged.
				ResponseStatus result = new ResponseStatus(response);
				if (result.isSucceed()) {
					switch (status) {
					case -1:
						context.showToast("删除成功！");
						// Removes by object, not by position, so the right entry still goes even
						// if rows shifted while the request was running.
						myAddressList.remove(bean);
						notifyDataSetChanged();
						break;
					case 2:
						// The statuses are set as the server now stores them (the old common address
						// turns to 1) before notifying, so getView redraws both labels from them.
						for (MyAddressListBean item : myAddressList) {
							if (item.getStatus() == 2) {
								item.setStatus(1);
							}
						}
						bean.setStatus(2);
						notifyDataSetChanged();
						context.showToast("设置常用地址成功！");
						break;
					default:
						break;
					}
				} else {
					context.showToast("操作失败~");
				}
			
			}

			@Override
			public void onFinish() {
				super.onFinish();
				context.hideLoading();
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				// This overload takes a plain-text body and shows the server-failure string
				// resource; the JSON overload below shows the generic failure toast instead.
				super.onFailure(error, content);
				LogUtil.d(TAG, "onError: " + content);
				context.showToast(R.string.loading_server_failure);
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				LogUtil.d(TAG, "onFailure: " + errorResponse);
				context.showToast("操作失败~");
			}
			
		});
	}
	
	
	private static class ViewHolder {
		TextView name;
		TextView address;
		TextView phone;
		TextView mEdit;
		TextView mDelete;
		TextView mSetDefault;
		TextView mDefaultAddr;
	}

}
