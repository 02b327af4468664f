/*
 * Handles SMS in two ways. sendSMS sends a text directly, while openSmsEdit opens the system
 * composer with the recipient and body prefilled. The composer opens only when the SIM reports
 * ready and otherwise shows a short toast.
 */
package com.evdazo.huilin.yiye.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

public class SmsUtil {

	/**
	 * Returns true once sendTextMessage returns without throwing; no sent or delivery intents are
	 * passed, so delivery is never confirmed.
	 */
	public static boolean sendSMS(String phoneNumber,String message) {
		boolean flag = false;
		try {

			// ---sends an SMS message to another device---
			SmsManager sms = SmsManager.getDefault();
			sms.sendTextMessage(phoneNumber, null, message, null,null);
			flag = true;
		} catch (Exception e) {
			LogUtil.ex(e);
		}

		LogUtil.d("SmsUtil", "[" + phoneNumber + "]" + message + "(" + flag + ")");

		return flag;
	}

	/**
	 * 用Intent打开系统短信编辑界面，smsBody为预填的短信内容
	 */
	public static void openSmsEdit(Activity context, String smsTo, String smsBody) {
		try {
			if (isCanUseSim(context)) {
				// A null recipient becomes an empty "smsto:" address, so the user picks the number
				// in the composer.
				Uri uri = Uri.parse("smsto:" + (smsTo == null ? "" : smsTo));
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", smsBody);
				context.startActivity(it);
			} else {
				Toast.makeText(context, "请检查是否有电话卡", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			Toast.makeText(context, "抱歉，系统检测到您的设备不支持短信功能", Toast.LENGTH_SHORT).show();
		}

	}
	private static boolean isCanUseSim(Context context) {
        boolean isCanUse = false;
        try {
            TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Only SIM_STATE_READY counts; absent, locked or unknown states and any exception all
            // yield false.
            isCanUse = TelephonyManager.SIM_STATE_READY == mgr.getSimState();
        } catch (Exception e) {
            LogUtil.ex(e);
        }
        return isCanUse;
    }

}
