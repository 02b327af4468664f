/*
 * Starts a payment through the Alipay secure pay service and reports the outcome. pay stores the
 * order fields, builds the order string from them with getOrderInfo, and signs it with RSA. It
 * then passes the signed string to MobileSecurePayer along with mHandler and the RQF_PAY message
 * id. The result comes back as a message to mHandler, which closes the progress dialog, checks the
 * result signature and the trade status, and calls the listener from the latest pay call. A second
 * pay call before the first result arrives replaces the context and listener the handler uses.
 */
package com.evdazo.huilin.yiye.alipay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.util.LogUtil;

import java.net.URLEncoder;

public class AliPayManager {
	private final String TAG = AliPayManager.class.getSimpleName();

	private Activity mContext;
	/**外部订单号，商家网站订单系统中唯一的订单号**/
	private String mOutTradeNumber;
	/**订单名称**/
	private String mSubject;
	/**订单描述**/
	private String mBody;
	/**订单金额**/
	private double mTotalFee;
	/**服务器异步通知页面路径**/
	private String mNotifyUrl;
	private ResultListener mResultListener;

	private ProgressDialog mProgress = null;

	/**
	 * Created without a Looper argument, this handler runs messages on the thread that built the
	 * manager, and that thread must have a Looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The result arrives as the msg.obj string; any exception raised while handling it
				// is caught and printed by the outer catch.
				String strRet = (String) msg.obj;
				Log.e(TAG, strRet);
				switch (msg.what) {
				case AlixId.RQF_PAY: {

					closeProgress();


					BaseHelper.log(TAG, strRet);
					// 处理交易结果
					try {
						// 获取交易状态码
						String tradeStatus = "resultStatus={";
						// Takes the text between "resultStatus={" and "};memo=". For
						// "resultStatus={9000};memo=..." the start lands just after the brace, so
						// the status is "9000". If either marker is missing, substring throws and
						// the catch below shows the raw result in a dialog.
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);

						// 先验签通知
						ResultChecker resultChecker = new ResultChecker(strRet);
						// A return value of 1 means the signature did not verify, and the user
						// only sees a dialog; any other value goes on to the status check.
						int retVal = resultChecker.checkSign();
						// 验签失败
						if (retVal == 1) {
							BaseHelper
									.showDialog(
											mContext,
											"提示",
											mContext.getResources().getString(
													R.string.check_sign_failed),
											android.R.drawable.ic_dialog_alert);
						} else {
							// 验签成功。验签成功后再判断交易状态码
							if (tradeStatus.equals("9000")) {// 判断交易状态码，只有9000表示交易成功
								// Listener calls are skipped when pay was given a null listener.
								if(mResultListener != null){
									mResultListener.onSuccess(tradeStatus, "支付成功。" + tradeStatus);
								}
							} else {
								if(mResultListener != null){
									mResultListener.onFailure(tradeStatus, "支付失败。" + tradeStatus);
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						BaseHelper.showDialog(mContext, "提示", strRet,
								R.drawable.alipay_info);
					}

				}

					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();

			}

		}
	};

	/**
	 * Does nothing when the secure pay service is not detected. When partner or seller is blank,
	 * it shows a dialog without storing anything. The fields are set before getOrderInfo runs,
	 * because that method reads them.
	 */
	public void pay(Activity context, String outTradeNumber, String subject, String body, double totalFee, String notifyUrl, ResultListener resultListener) {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(context);
		//判断安全支付服务（MobileSecurePayService）是否存在
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if(isMobile_spExist){
			if(!checkInfo()){
				BaseHelper.showDialog(context, "提示", "缺少partner或者seller，请在应用中增加配置。", R.drawable.alipay_info);
			}else{
				mContext = context;
				mOutTradeNumber = outTradeNumber;
				mSubject = subject;
				mBody = body;
				mTotalFee = totalFee;
				mNotifyUrl = notifyUrl;
				mResultListener = resultListener;
				try {
					String orderInfo = getOrderInfo();
					String signType = getSignType();
					String strsign = sign(signType, orderInfo);
					LogUtil.d("sign:", strsign);
					// The signature is URL-encoded before being quoted into the final string,
					// which takes the form orderInfo&sign="..."&sign_type="RSA".
					strsign = URLEncoder.encode(strsign);
				
					// 完整的符合支付宝参数规范的订单信息
					String info = new StringBuilder(orderInfo)
							.append("&sign=").append("\"").append(strsign)
							.append("\"").append("&").append(getSignType())
							.toString();

					LogUtil.d("orderInfo:", info);

					MobileSecurePayer msp = new MobileSecurePayer();

					boolean bRet = msp.pay(info, mHandler, AlixId.RQF_PAY,
							mContext);

					// Any earlier progress dialog is closed first, so mProgress refers only to the
					// new one, which the handler closes when the result arrives.
					if (bRet) {
						// show the progress bar to indicate that we have started
						// paying.
						closeProgress();
						mProgress = BaseHelper.showProgress(mContext, null,
								"正在支付", false, true);
					} 
				} catch (Exception e) {
					// An exception while signing or starting the payment shows a short toast and
					// reports nothing to the listener.
					Toast.makeText(mContext, R.string.remote_call_failed,
							Toast.LENGTH_SHORT).show();
				}
			}
			
		}
		
	}
	
	
	/** 获取订单信息 */
	String getOrderInfo() {
		// Builds key="value" pairs joined by & in a fixed order. total_fee uses Java's double
		// text, so 12 becomes "12.0" and 0.01 stays "0.01".
		String strOrderInfo = "partner=" + "\"" + PartnerConfig.PARTNER + "\"";
		strOrderInfo += "&";
		strOrderInfo += "seller=" + "\"" + PartnerConfig.SELLER + "\"";
		strOrderInfo += "&";
		strOrderInfo += "out_trade_no=" + "\"" + mOutTradeNumber + "\"";
		strOrderInfo += "&";
		strOrderInfo += "subject=" + "\"" + mSubject + "\"";
		strOrderInfo += "&";
		strOrderInfo += "body=" + "\"" + mBody + "\"";
		strOrderInfo += "&";
		strOrderInfo += "total_fee=" + "\"" + mTotalFee + "\"";
		strOrderInfo += "&";
		strOrderInfo += "notify_url=" + "\"" + mNotifyUrl + "\"";
		return strOrderInfo;
	}
	
	/**
	 * check whether partner and seller are configured.
	 * 
	 */
	private static boolean checkInfo() {
		String partner = PartnerConfig.PARTNER;
		String seller = PartnerConfig.SELLER;
		// Both values must be non-null and non-empty for pay to go on.
		return partner != null && partner.length() > 0 && seller != null && seller
				.length() > 0;
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		return "sign_type=" + "\"" + "RSA" + "\"";
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param signType
	 *            签名方式
	 * @param content
	 *            待签名订单信息
	 */
	String sign(String signType, String content) {
		// Signs content with PartnerConfig.RSA_PRIVATE through Rsa.sign; pay then encodes the
		// result and appends it.
		return Rsa.sign(content, PartnerConfig.RSA_PRIVATE);
	}

	
	/**
	  * close the progress bar
	  * 关闭进度框
	  *
	  */
	 private void closeProgress() {
		 try {
			 // Clearing the reference makes later calls do nothing, so both pay and the handler
			 // can call this safely in any order.
			 if (mProgress != null) {
				 mProgress.dismiss();
				 mProgress = null;
			 }
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	 }
	 
	 /**
	  * onSuccess receives status "9000" once the signature checks out; onFailure receives any
	  * other status. Both get a message with the status appended.
	  */
	 public interface ResultListener {
		 public void onSuccess(String status, String message);
		 public void onFailure(String status, String message);
	 }
}
